/*
 * Runs a developer tools screen that manages a list of kiosk entries, each a title plus a base
 * URL, and offers debug actions. The list is read from private shared preferences in onCreate and
 * shown through an inner adapter. The add button and a long-press dialog edit it, and it is
 * written back in onPause and before a reload. mItems and mIndexItemSelected are shared by the
 * adapter and every handler, and the index has to keep pointing at the row whose selected flag is
 * set. Reloading stores the chosen URL so restoreLastKioskURL can apply it to AppConfig after the
 * app restarts, while other buttons reset the database, clear purchases, toggle HTTP header
 * logging or show device information.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The fragment is the listener for its own buttons and list rows, so onClick tells the sources
 * apart by view id.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Preference key for the URL of the kiosk chosen at the last reload; onClick writes it and
	 * getSavedKioskURL reads it.
	 */
	private final static String LAST_URL_KEY = "savedURL";
	/**
	 * Preference key holding the serialized kiosk list in the format produced by getKiosks.
	 */
	private static final String QUIOSCOS = "HerramientasQUIOSCOS";
	/**
	 * Title given to the default kiosk that is created when no list is stored.
	 */
	private static final String CONFIG_FILE_NAME = "config";
	private Button mAdd;
	private Button mRecargar;
	private Button mBorrarBD;
	private QuioscoAdapter mAdapter;
	/**
	 * Backing list for the adapter; every change to it is followed by notifyDataSetChanged so the
	 * ListView matches.
	 */
	private List<Quiosco> mItems;
	private EditText mQuioscoName;
	private EditText mQuioscoURL;
	/**
	 * Position of the selected row in mItems, or -1 when no row is selected.
	 */
	private int mIndexItemSelected = -1;
	private Toolbar mToolbar;

	private Button mBorrarCompras;
	private Button mHTTP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leemos el listado de quioscos
		createKiosksFromSharedPreferences();

		mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tools, container, false);

		bindToUI(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mToolbar != null) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saving on every pause keeps additions and deletions even when the user leaves without
		// reloading; it uses the same preference file that the loader reads.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String kiosks = getKiosks();
		editor.putString(QUIOSCOS, kiosks);
		editor.apply();
	}

	private void createKiosksFromSharedPreferences() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
		String kiosks = preferences.getString(QUIOSCOS, null);
		mItems = new ArrayList<>();

		// With nothing stored, null or empty, one kiosk pointing at the current payload base is
		// created and selected. Stored kiosks all load unselected, and the index stays -1.
		if (kiosks == null || kiosks.compareTo("") == 0) {
			Quiosco quiosco = new Quiosco(CONFIG_FILE_NAME,
					AppConfig.getInstance().getPayloadBase());
			quiosco.selected = true;
			mIndexItemSelected = 0;
			mItems.add(quiosco);

		} else {
			String[] elements = kiosks.split("@#@");

			for (int i = 0; i < elements.length; i++) {
				Quiosco q = new Quiosco(elements[i].split("%&/")[0],
						elements[i].split("%&/")[1]);
				mItems.add(q);
			}
		}

	}

	/**
	 * Writes each kiosk as title, "%&/", url, "@#@". An empty list gives "", which the loader
	 * treats as no data and replaces with the default kiosk.
	 */
	private String getKiosks() {
		String kiosks = "";
		for (Quiosco q : mItems) {
			if (q.saveToPreferences)
				kiosks += q.title + "%&/" + q.url + "@#@";
		}

		return kiosks;
	}

	private void bindToUI(View view) {
		Button button;
		button = (Button) view.findViewById(R.id.herramientas_show_eventlog_debug);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (Button) view.findViewById(R.id.herramientas_show_info);

		if (button != null) {
			button.setOnClickListener(this);
		}

		mAdapter = new QuioscoAdapter();
		ListView listView = (ListView) view.findViewById(R.id.tools_kiosks_listView);
		if (listView != null) {
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			listView.setAdapter(mAdapter);
		}

		mRecargar = (Button) view.findViewById(R.id.herramientas_recargar);
		if (mRecargar != null) {
			mRecargar.setOnClickListener(this);
		}

		mAdd = (Button) view.findViewById(R.id.tools_add_kiosk_button);
		if (mAdd != null) {
			mAdd.setOnClickListener(this);
		}

		mBorrarBD = (Button) view.findViewById(R.id.herramientas_borrarBBDD);
		if (mBorrarBD != null) {
			mBorrarBD.setOnClickListener(this);
		}

		mBorrarCompras = (Button) view
				.findViewById(R.id.herramientas_borrarCompras);
		if (mBorrarCompras != null) {
			mBorrarCompras.setOnClickListener(this);
		}

		mQuioscoName = (EditText) view.findViewById(R.id.tools_kiosk_name_editText);

        mQuioscoURL = (EditText) view.findViewById(R.id.tools_kiosk_url_editText);

		// Registration state is read once, when the view is built, and the text is not refreshed
		// afterwards.
		boolean isRegistered = GCMRegistrar.isRegisteredOnServer(getContext());
		TextView textView = (TextView) view
				.findViewById(R.id.tools_notifications_textView);

		if (textView != null) {
			StringBuilder sb = new StringBuilder();
            sb.append("Las notificaciones APNS están activadas");
			sb.append((isRegistered ? ". Se" : ". No se"));
			sb.append(" ha registrado en el servidor.");

			textView.setText(sb.toString());
		}

		// HTTPCapture
		mHTTP = (Button) view.findViewById(R.id.herramientas_cabeceras_http);
		// Sets the label from the current system property before any click can change it.
		updateHTTPButton();
		mHTTP.setOnClickListener(this);

	}

	/**
	 * The headers logging property serves as the on/off flag: an absent or empty value means off.
	 */
	private void updateHTTPButton() {

		if (TextUtils.isEmpty(System
				.getProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers"))) {
			mHTTP.setText(getString(R.string.text_tools_http_off));
		} else {
			mHTTP.setText(getString(R.string.text_tools_http_on));
		}

	}

	/**
	 * Static so it can run without a fragment instance, reading the same preference file the
	 * fragment writes.
	 */
	private static String getSavedKioskURL(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE);

		if (sharedPreferences != null)
			return sharedPreferences.getString(LAST_URL_KEY, null);

		return null;
	}

	/**
	 * Applies the URL saved by the reload button to AppConfig; if none was saved, the
	 * configuration is left unchanged.
	 */
	public static void restoreLastKioskURL(Context context) {
		String savedKiosk = getSavedKioskURL(context);
		if (savedKiosk != null)
			AppConfig.getInstance().setQuioscoBaseUrl(savedKiosk);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == mAdd.getId()) {
			if (mQuioscoURL.getText().length() > 0
					&& mQuioscoName.getText().length() > 0) {
				String url = mQuioscoURL.getText().toString();
				if (!url.endsWith("/"))
					url += "/";

				if (!URLUtil.isValidUrl(url)) {
					Toast.makeText(getActivity(), "URL inválida",
							Toast.LENGTH_LONG).show();
				} else {
					Quiosco q = new Quiosco(mQuioscoName.getText().toString(),
							url);
					// indexOf relies on Quiosco.equals, which compares titles only, so an existing
					// name is replaced in place and keeps its selection flag whatever its URL.
					int index = mItems.indexOf(q);
					if (index != -1) {
						q.selected = mItems.get(index).selected;
						mItems.set(index, q);
					} else {
						// Only the first kiosk added to an empty list becomes selected
						// automatically; a selected row moves down with the rest.
						if (mItems.size() == 0) {
							q.selected = true;
							mIndexItemSelected = 0;
						} else if (mIndexItemSelected > -1)
							mIndexItemSelected++;
						mItems.add(0, q);
					}

					mAdapter.notifyDataSetChanged();

					// Fields are cleared only after a successful add; after an invalid URL they
					// keep their text so it can be corrected.
					mQuioscoName.setText("");
					mQuioscoURL.setText("");
				}
			} else {
				Toast.makeText(getActivity(),
						"¡¡¡Campo nombre o URL vacio!!!", Toast.LENGTH_LONG)
						.show();
			}
		} else if (v.getId() == mBorrarBD.getId()) {
			// Only the database is reset; the kiosk list lives in shared preferences and is not
			// touched.
			DBWrapper.reset();

			Toast.makeText(getActivity(), "BBDD borrada", Toast.LENGTH_LONG)
					.show();
		} else if (v.getId() == mRecargar.getId()) {
			// Nothing happens without a selected row. The list and the chosen URL are saved before
			// resetApp, so they are there when restoreLastKioskURL reads LAST_URL_KEY after the
			// restart.
			if (mIndexItemSelected > -1) {

				SharedPreferences preferences = getActivity()
						.getSharedPreferences(ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				String kiosks = getKiosks();
				editor.putString(QUIOSCOS, kiosks);

				editor.putString(LAST_URL_KEY, mItems.get(mIndexItemSelected).url);

				editor.apply();


				VisorApp.getInstance().resetApp(getActivity(), true);
			}

		} else if (v.getId() == mBorrarCompras.getId()) {

			// Clearing purchases needs the billing service instance; any Throwable it raises is
			// printed and reported in a dialog instead of propagating.
			if (VisorBillingService.getInstance() != null) {
				try {
					VisorBillingService.getInstance()
							.debugClearGooglePlay();

					Toast.makeText(getActivity(),
							"Compras borradas", Toast.LENGTH_LONG).show();
				} catch (Throwable e) {
					e.printStackTrace();
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(
							getActivity())
							.setTitle(
									"Se ha producido una excepción")
							.setNeutralButton(
									getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					alertDialog.show();
				}
			} else {
				Toast.makeText(
						getActivity(),
						"El servicio de compras no ha sido inicializado",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == mHTTP.getId()) {

			// These levels and the SimpleLog selection are set on every click; only the headers
			// property below is toggled, so the levels stay raised after switching off.
			Logger.getLogger("org.apache.http.wire").setLevel(
					java.util.logging.Level.FINEST);
			Logger.getLogger("org.apache.http.headers").setLevel(
					java.util.logging.Level.FINEST);
			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.SimpleLog");
			System.setProperty(
					"org.apache.commons.logging.simplelog.showdatetime",
					"true");
			// Flips the flag: absent or empty becomes "debug", anything else becomes "", which
			// updateHTTPButton then shows as off.
			if (TextUtils
					.isEmpty((System
							.getProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers")))) {
				System.setProperty(
						"org.apache.commons.logging.simplelog.log.org.apache.http.headers",
						"debug");
			} else {
				System.setProperty(
						"org.apache.commons.logging.simplelog.log.org.apache.http.headers",
						"");
			}

			updateHTTPButton();

		} else if (v.getId() == (R.id.herramientas_show_info)) {
			ShowInfoDialogFragment fragment = new ShowInfoDialogFragment();
			fragment.show(getActivity().getSupportFragmentManager(), "dialog");
		} else if (v.getId() == (R.id.herramientas_show_eventlog_debug)) {

		}
	}

	/**
	 * Show device information dialog.
	 */
	public static class ShowInfoDialogFragment extends DialogFragment {

		/**
		 * The integer resource is picked by the resource system for the current configuration, so
		 * its value shows which layout folder is in use; for example 4 maps to "layout-sw600dp",
		 * and values outside 1 to 8 give "unknown".
		 */
		public static String getLayout(Context context) {
			int layout = context.getResources()
					.getInteger(R.integer.layout_taking);

			switch (layout) {
			case 1:
				return "layout";
			case 2:
				return "layout-large";
			case 3:
				return "layout-large-land";
			case 4:
				return "layout-sw600dp";
			case 5:
				return "layout-sw600dp-land";
			case 6:
				return "layout-sw720dp";
			case 7:
				return "layout-sw720dp-land";
			case 8:
				return "layout-sw480dp";
			default:
				return "unknown";
			}
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			DisplayMetrics dm = getResources().getDisplayMetrics();

			float density = getResources().getDisplayMetrics().density;
			// Converts pixels to density-independent units: a 1080 by 1920 pixel screen at density
			// 3.0 gives 360 by 640.
			float dpHeight = dm.heightPixels / density;
			float dpWidth = dm.widthPixels / density;

			final String msg = "OS versión : " + Build.VERSION.RELEASE + "\n"
					+ "Device : " + Build.DEVICE + "  -  " + Build.DEVICE
					+ "\n" + "Screen : W " + DeviceUtils.getScreenWidth()
					+ " x H: " + DeviceUtils.getScreenHeight() + "\n"
					+ "Screen DPI : W " + dpWidth + " x H: " + dpHeight + "\n"
					+ "Resolution : " + dm.density + " - DPI: "
					+ getResources().getDisplayMetrics().densityDpi + "\n"
					+ "Layout : " + getLayout(getContext()) + "\n"
					+ "Orientation : "
					+ DeviceUtils.getDeviceOrientationString() + "\n"
					+ "Diagonal Inches : " + DeviceUtils.getDiagonalInchesRounded() + "("
					+ DeviceUtils.getDiagonalInches() + ")" + "\n"
					+ "isTabletHigherSevenInch : " + DeviceUtils.isTabletHigherSevenInch() + "\n"
					+ "isTabletSevenInchOrLower : " + DeviceUtils.isTabletSevenInchOrLower() + "\n"
					+ "isUsingLargeLayout : " + DeviceUtils.isUsingLargeLayout();

			return new AlertDialog.Builder(getContext())
					.setTitle("Información del dispositivo")
					.setMessage(msg)
					.setPositiveButton("Enviar por correo",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends the collected text through a chooser so the user picks
									// the mail app; the subject carries the app name.
									Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("text/plain");
									i.putExtra(Intent.EXTRA_EMAIL,
											new String[] { "tech@company.example" });
									i.putExtra(Intent.EXTRA_SUBJECT,
											"Información Dispositivo - "
													+ AppUtils.getAppName(getContext()));
									i.putExtra(Intent.EXTRA_TEXT, msg);
									startActivity(Intent.createChooser(i,
											"Enviar email"));
								}
							})
					.setNegativeButton("Cerrar",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the row that is already selected does nothing; otherwise the new row is flagged
		// first and the old one cleared after.
		if (mIndexItemSelected != position) {
			Quiosco quiosco = mItems.get(position);
			quiosco.selected = true;
			mItems.set(position, quiosco);

			// When no row was selected the index is -1, so get throws; the catch lets the new
			// selection still take effect.
			try {
				Quiosco q = mItems.get(mIndexItemSelected);
				q.selected = false;
				mItems.set(mIndexItemSelected, q);
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}

			mIndexItemSelected = position;


			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Inflates a fresh row on each call and reads its data straight from mItems.
	 */
	private class QuioscoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View v = inflater.inflate(R.layout.herramientas_row, null);

			TextView title = (TextView) v
					.findViewById(R.id.herramientas_list_title);
			TextView url = (TextView) v.findViewById(R.id.herramientas_list_url);

			Quiosco q = (Quiosco) getItem(i);

			title.setText(q.title);
			url.setText(q.url);

			// A kiosk whose URL equals the active payload base is green, which wins over the
			// yellow of the selected flag; all other rows are white.
			if (q.url.equals(AppConfig.getInstance().getPayloadBase())) {
				v.setBackgroundColor(Color.GREEN);
			} else if (q.selected) {
				v.setBackgroundColor(Color.YELLOW);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
			return v;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

		// Offers delete, cancel and edit for the long-pressed row; position is captured final for
		// the button callbacks.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mItems.remove(position);
				// the selected row's index follows it up; deleting the selected row selects none
				if (position < mIndexItemSelected)
					mIndexItemSelected--;
				else if (position == mIndexItemSelected)
					mIndexItemSelected = -1;
				mAdapter.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing
			}
		});

		builder.setNeutralButton("Editar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Edit only copies the entry into the input fields; adding it again under the same
				// title then replaces it through the title match.
				Quiosco quiosco = mItems.get(position);
				mQuioscoName.setText(quiosco.title);
				mQuioscoURL.setText(quiosco.url);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setMessage("¿Quieres borrar el quiosco?");
		dialog.show();
		return false;
	}

	/**
	 * Every instance created in this class keeps saveToPreferences true, so getKiosks writes all
	 * of them.
	 */
	private class Quiosco {
		public boolean selected = false;
		public boolean saveToPreferences = true;
		public String title;
		public String url;

		public Quiosco(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public boolean equals(Object o) {
			// Equality uses the title alone, compared with compareTo.
			return ((Quiosco) o).title.compareTo(title) == 0;
		}
	}

}
