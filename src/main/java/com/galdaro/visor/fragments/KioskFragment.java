/*
 * Base fragment for the kiosk screen, which lists publication types and opens the one the user
 * picks. Subclasses supply the list or grid, its scroll listener and the data refresh; this class
 * handles the lifecycle and the click flow. onResume starts CheckPubUpdateService and, when
 * updatable hours are above zero, registers a receiver that shows an update dialog; onPause
 * unregisters it. A click checks connectivity first, then shows the loading dialog and asks the
 * flow manager for the chosen type's publications. The callback then opens the publication screen,
 * falls back to home, or shows a toast, and dismisses the loading dialog on each path.
 */
package com.galdaro.visor.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.lateralmenu.LateralMenuHelper;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.CheckPubUpdateService;
import com.galdaro.visor.utils.MetricUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

import java.util.List;

public abstract class KioskFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String LOG_TAG = KioskFragment.class.getSimpleName();

	private FragmentManager mFragmentManager;

	/**
	 * Built in onCreate from mSendKioskInterEvent; both subclasses' scroll listeners invoke it
	 * whenever scrolling comes to rest.
	 */
	protected Thread mThread;
	private Runnable mSendKioskInterEvent = new Runnable() {

		@Override
		public void run() {
			// Reports a kiosk interaction metric tagged "mosaic", fired from the scroll-idle
			// handlers through mThread.
			MetricUtils.sendEventKioskInteraction(false, "mosaic");
		}

	};

	/**
	 * Registered in onResume and unregistered in onPause, in both cases only when the configured
	 * updatable hours are above zero, so it listens only while the fragment is resumed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.galdaro.UPDATE_UI_FROM_BACKGROUND")) {
				// Show update dialog to user
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
				alertDialog.setMessage(ResourceResolver.getTextByLevel("text_update_available_general"));

				// Setting OK Button
				alertDialog.setPositiveButton(ResourceResolver.getTextByLevel("text_update_accept"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				// The UPDATE_UI_ACTION_RESPONSE broadcast goes out right after the dialog is
				// shown, not when the user presses its button.
				context.sendBroadcast(new Intent(CheckPubUpdateService.UPDATE_UI_ACTION_RESPONSE));
			}

		}
	};

	/**
	 * Creates mThread and caches the activity's support fragment manager, which later hosts the
	 * loading dialog and every fragment pushed from a click; getActivity() must be non-null at
	 * this point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//thread
		mThread = new Thread(mSendKioskInterEvent);

		//get fragment manager
		mFragmentManager = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Only a recreated fragment has saved state; the flow context is restored before
		// notifyDataSetChange so the subclass refreshes against it.
		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
		}

		notifyDataSetChange();

	}

	@Override
	public void onResume() {
		super.onResume();

		// The update service is started on every resume, whatever the updatable hours setting
		// checked below.
		Intent updateIntent = new Intent(getActivity(), CheckPubUpdateService.class);
		getActivity().startService(updateIntent);

		if (AppConfig.getInstance().getUpdatableHours() > 0) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galdaro.UPDATE_UI_FROM_BACKGROUND");
			getActivity().registerReceiver(receiver, intentFilter);
		}

		notifyDataSetChange();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Clears the no-connection message bar before state is saved; both subclasses show it
		// again in onCreateView while still offline.
		if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
			VisorApp.getInstance().clearMessage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Mirrors the condition used in onResume, so only a receiver that could have been
		// registered is removed.
		if (AppConfig.getInstance().getUpdatableHours() > 0) {
			try {
				// the receiver may not have been registered
				getActivity().unregisterReceiver(receiver);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (!NetworkUtils.isConnected()) {
			boolean containsDownloads = false;
			List<LateralMenuItem> items = LateralMenuHelper.getList(getContext()
					, "home").getItems();
			// Ends true only if some "home" menu item has key DOWNLOADS; the break stops a later
			// non-matching item from resetting the flag, e.g. keys [HOME, DOWNLOADS, SETTINGS]
			// stop at the second item with true.
			for(LateralMenuItem item : items) {
				containsDownloads = item.getItemKey().equals("DOWNLOADS");
				if (containsDownloads) {
					break;
				}
			}

			// With a downloads entry, the kiosk is swapped for BookstoreFragment with no back
			// stack entry; the toast shows either way and the click goes no further.
			if (containsDownloads) {
				BookstoreFragment fragment = new BookstoreFragment();
				replaceFragment(fragment);
			}

			String message = ResourceResolver.getTextByLevel("text_toast_connection_lost");
			Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
			toast.show();

			return;
		}

		//show loading
		LoadingDialogFragment.show(mFragmentManager);

		// position indexes the flow manager's publication type list, the same list both adapters
		// are built from, so adapter rows and this list must keep the same order.
		final PublicationType tpuSelected = VisorApp.getInstance().manager.getPublicationTypes().get(position);

		// Captured before the asynchronous request so onError can post its UI work through it.
		final FragmentActivity mActivity = this.getActivity();

		VisorApp.getInstance().manager.getPublicationsForTPU(tpuSelected.getId(), new IFlowManager.AdapterFlowManagerCallback() {
			@Override
			public void onSuccess() {
				Fragment fragment = new CabeceraFragment();

				if(VisorApp.getInstance().config.isWeeklyView()){
					 // The weekly view gets the last fetched publications and the type id parsed
					 // as an int; a non-numeric id throws NumberFormatException here.
					 fragment = WeeklyViewFragmentTablet.newInstance(VisorApp.getInstance().manager.getPublicationsForLastTPU(), Integer.parseInt(tpuSelected.getId()));
				}

				((ViewerPlusActivity) KioskFragment.this.getActivity()).setCurrentFragment(fragment);
				// Added rather than replaced and put on the back stack, so back returns to this
				// kiosk.
				addFragment(fragment);

				//dismiss loading
				LoadingDialogFragment.dismissDialogFragment(mFragmentManager);
			}
			@Override
			public void onError(final Throwable exception) {
				exception.printStackTrace();

				// runOnUiThread posts the error handling to the main thread, or runs it at once if
				// already there.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A network failure (a not-found one is also logged) sends the user back
						// to HomeFragment; an InvalidateXMLException still opens the publication
						// screen as on success; any other error only shows a toast and leaves the
						// kiosk in place.
						if (NetworkUtils.isNetworkException(exception)) {
							if (NetworkUtils.isNotFoundException(exception)) {
								Log.e(LOG_TAG, "ipad_publications not found", exception);
							}
							//return home fragment
							HomeFragment fragment = HomeFragment.newInstance();
							((ViewerPlusActivity) getActivity()).setCurrentFragment(fragment);
							replaceFragment(fragment);
						} else if (exception instanceof InvalidateXMLException) {
							Fragment fragment = new CabeceraFragment();

							if(VisorApp.getInstance().config.isWeeklyView()){
								fragment = WeeklyViewFragmentTablet.newInstance(VisorApp.getInstance().manager.getPublicationsForLastTPU(),Integer.parseInt(tpuSelected.getId()));
							}

							((ViewerPlusActivity) getActivity()).setCurrentFragment(fragment);
							addFragment(fragment);
						} else {
							exception.printStackTrace();
							String message = ResourceResolver.getTextByLevel("literal_login_error_http");
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}

						//dismiss loading
						LoadingDialogFragment.dismissDialogFragment(mFragmentManager);
					}
				});
			}
		});
	}

	/**
	 * Swaps out the content with no back stack entry, tagged with the fragment's simple class
	 * name.
	 */
	private void replaceFragment(Fragment fragment) {
		mFragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Stacks the fragment over the content and records the transaction under its simple class
	 * name, so back pops it.
	 */
	private void addFragment(Fragment fragment) {
		mFragmentManager.beginTransaction()
				.add(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
				.addToBackStack(fragment.getClass().getSimpleName())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Each subclass calls this from its onCreateView once its scrolling view exists.
	 */
	abstract void applyPauseOnScrollListener();

	/**
	 * Called from onViewStateRestored and onResume, both after onCreateView, so implementations
	 * can rely on their view and adapter being set.
	 */
	abstract void notifyDataSetChange();

}
