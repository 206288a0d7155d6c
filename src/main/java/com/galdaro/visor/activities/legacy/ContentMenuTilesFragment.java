/*
 * A deprecated fragment that lists menu tiles in a ListView and reports each tapped tile to its
 * host activity, which must implement OnSelectedListener. The tile list is read directly by the
 * adapter and the click listener, so it must be in place before onActivityCreated runs. On tablets
 * one tile at a time is flagged on; its index is kept in mLastItemSelectedIndex, saved in the
 * instance state and flagged again in onViewStateRestored. A background task can load the billing
 * inventory into mInventory, which the subscription checks then read.
 */
package com.galdaro.visor.activities.legacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.fragments.TileMenu.TileType;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ViewCompat;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.Inventory;

/**
 * This fragment shows a list of menu tiles.
 * 
 */
@Deprecated
public class ContentMenuTilesFragment extends Fragment {

	/**
	 * Tag used for the inventory loading log messages.
	 */
	public static String LOG_TAG = ContentMenuTilesFragment.class
			.getSimpleName();

	/**
	 * Callback
	 */
	public interface OnSelectedListener {
		/**
		 * Called on every tile click, and once for the first tile when a tablet list is first
		 * shown.
		 */
		public void onSelectedItem(TileMenu tile);
	}

	// constructor
	@SuppressLint("ValidFragment")
	private ContentMenuTilesFragment(boolean forTablet) {
		super();
		this.mIsForTablet = forTablet;
	}

	public ContentMenuTilesFragment() {
		super();
		this.mIsForTablet = DeviceUtils.isTabletHigherSevenInch();
	}

	public static ContentMenuTilesFragment newInstance(boolean forTablet) {
		return new ContentMenuTilesFragment(forTablet);
	}

	/**
	 * Caches the subviews of one row; it is stored as the row's tag so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		TextView tile;
		ImageView icon;
		ImageView selectedIcon;
		View divider;
	}

	// Listener to speak with the activity.
	private OnSelectedListener mListener;

	private ListView tilesList;
	private List<TileMenu> mTilesMenu;
	private TilesAdapter mTileAdapter;

	private boolean mIsForTablet;
	/**
	 * Divider of the most recently drawn unselected row, with its position in its tag; getView
	 * uses it to hide the line above a selected row.
	 */
	private View mPrevDivider;
	/**
	 * Index of the tile that is on in tablet mode; it must stay a valid index into mTilesMenu.
	 */
	private int mLastItemSelectedIndex = 0;

	private Inventory mInventory;
	/**
	 * Set while a LoadInvetoryTask runs so that loadInventory never starts a second one.
	 */
	private AtomicBoolean mIsLoadingInventory = new AtomicBoolean(false);

	// ----------------------
	// Lifecycle management
	// ----------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTileAdapter = new TilesAdapter();
		tilesList.setAdapter(mTileAdapter);

		tilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TileMenu tile = mTilesMenu.get(position);
				// On tablets, tapping a different non-WEB_LINK tile moves the selection: with 2
				// selected, tapping 4 turns tile 2 off, tile 4 on, redraws the rows and stores 4.
				// Web links are never marked selected.
				if (mIsForTablet && mLastItemSelectedIndex != position) {

					if (tile.getType() != TileType.WEB_LINK) {
						mTilesMenu.get(mLastItemSelectedIndex).off();
						mTilesMenu.get(position).on();
						mTileAdapter.notifyDataSetChanged();
						mLastItemSelectedIndex = position;
					}
				}

				// The listener is told even when the tapped tile is already selected, is a web
				// link or the device is a phone.
				mListener.onSelectedItem(tile); // notify to activity
			}
		});

		// on tablet, select the first tile by default
		if (mIsForTablet) {
			// Needs at least one tile, or get(0) throws. If the first tile is a web link nothing
			// is reported and the index stays 0; the on flag itself is set later in
			// onViewStateRestored.
			if (mTilesMenu.get(0).getType() != TileType.WEB_LINK) {
				mListener.onSelectedItem(mTilesMenu.get(0));
				mLastItemSelectedIndex = 0;
			}
		}
	}

	private void changeBackground(View view) {
		// The background bitmap comes from the global payload level; wrapping it with
		// getResources() gives the drawable the screen density.
		Bitmap bm = ResourceResolver.getImageByLevel(getActivity(),
				"menu_content_menu_tiles_bg.png",
				ResourceResolver.Level.GLOBAL_PAYLOAD);

		BitmapDrawable background = new BitmapDrawable(getResources(), bm);
		ViewCompat.setBackground(view, background);
	}

	/**
	 * Returns true as soon as any key grants any of the matches, and false when either list is
	 * empty. Keys and matches are dot-separated paths; a key is passed to isAccessible as the
	 * content, so a key "news.*" grants the match "news.sports.today".
	 */
	private static boolean isAccesibleFromGooglePlaySubs(List<String> keys,
			List<String> matchs) {

		boolean result = false;

		for (int i = 0; !result && i < keys.size(); i++) {
			String[] key = keys.get(i).split("\\.");
			for (int j = 0; j < matchs.size() && !result; j++) {
				result = isAccessible(matchs.get(j).split("\\."), key);
			}
		}

		return result;
	}

	/**
	 * Compares match against content segment by segment. Example: content "news.sports" and match
	 * "news" share "news", but content is longer and its next segment "sports" is not "*", so the
	 * result is false. A longer match with an equal prefix is allowed: content "a.b" grants
	 * "a.b.c".
	 */
	private static boolean isAccessible(String[] match, String[] content) {
		boolean result = true;

		// compare only as many dot-separated segments as the shorter one has
		int maxChildren = content.length < match.length ? content.length
				: match.length;

		for (int i = 0; i < maxChildren; i++) {
			// a wildcard allows everything below it
			if (content[i].equals("*")) {
				result = true;
				break;
			} else {
				// allow if equals otherwise deny the reading of this item
				if (!match[i].equals(content[i])) {
					result = false;
					break;
				}
			}

		}

		// a longer content only matches if the next segment is a wildcard
		if (content.length > match.length && result) {
			// content[match.length] exists here because content is longer than match.
			if (content[match.length].equals("*")) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	private boolean userHasPurchaseSubscriptions() {
		// False until an inventory has loaded, so a running or failed load counts as no
		// subscription.
		return mInventory != null && mInventory.getAllOwnedSkus("subs").size() > 0;
	}
	
	/**
	 * Adds the built-in tiles whose type is not already in the list. Tools and About are appended,
	 * while Refresh, Login, Settings and Bookstore are each inserted at index 0, so starting from
	 * an empty list with tools enabled and an entitlements service set the result is Bookstore,
	 * Settings, Login, Refresh, Tools, About.
	 */
	private void checkStaticTiles() {
		boolean hasTools = false;
		boolean hasAbout = false;
		boolean hasRefresh = false;
		boolean hasLogin = false;
		boolean hasSettings = false;
		boolean hasBookstore = false;

		for (TileMenu t : mTilesMenu) {
			switch (t.getType()) {
			case ABOUT:
				hasAbout = true;
				break;
			case BOOKSTORE:
				hasBookstore = true;
				break;
			case LOGIN:
				hasLogin = true;
				break;
			case REFRESH:
				hasRefresh = true;
				break;
			case SETTINGS:
				hasSettings = true;
				break;
			case TOOLS:
				hasTools = true;
				break;
			default:
				break;
			}
		}

		// Add Tools button if previously not set and tools are enabled
		if (!hasTools && VisorApp.getInstance().config.displayTools()) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.TOOLS,
					null,
					ResourceResolver
							.getTextByLevel("text_tools_title"),
					"tools_icon.png", "tools_icon.png");
			mTilesMenu.add(tMenu);
		}
		
		// Add About button if previously not set
		if (!hasAbout) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.ABOUT,
					null,
					ResourceResolver
							.getTextByLevel("text_about_title"),
					"menu_acerca_icon_off.png",
					"menu_acerca_icon_on.png");
			mTilesMenu.add(tMenu);
		}

		// Add Refresh button if previously not set
		if (!hasRefresh) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.REFRESH,
					null,
					ResourceResolver
							.getTextByLevel("text_refresh_title"),
					"menu_refresh_icon_off.png",
					"menu_refresh_icon_on.png");
			mTilesMenu.add(0, tMenu);
		}

		// Add Login button if previously not set
		if (!hasLogin) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.LOGIN,
					null,
					ResourceResolver
							.getTextByLevel("text_login_title"),
					"menu_login_icon_off.png",
					"menu_login_icon_on.png");

			// The Login tile is added only when a non-blank entitlements service URL is configured
			// in the PDF source.
			String entitlementService = AppConfig.getInstance().getURLService(
					"entitlementsService", ConfigCompacter.Source.PDF);

			if (entitlementService != null
					&& !TextUtils.isEmpty(entitlementService.trim())) {
				mTilesMenu.add(0, tMenu);
			}
		}

		// Add Settings button if previously not set
		if (!hasSettings) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.SETTINGS,
					null,
					ResourceResolver
							.getTextByLevel("text_settings"),
					"menu_configura_icon_off.png",
					"menu_configura_icon_on.png");
			mTilesMenu.add(0, tMenu);
		}

		// Add mi Carpeta button if previously not set
		if (!hasBookstore) {
			TileMenu tMenu = new TileMenu(
					TileMenu.TileType.BOOKSTORE,
					null,
					ResourceResolver
							.getTextByLevel("text_myfolder_title"),
					"menu_micarpeta_icon_off.png",
					"menu_micarpeta_icon_on.png");
			mTilesMenu.add(0, tMenu);
		}
	}

	private void removeInvisibleTiles() {
		Iterator<TileMenu> it = mTilesMenu.iterator();
		// Removing through the iterator keeps the loop valid while tiles whose isVisible is false
		// are dropped.
		while (it.hasNext()) {
			if (!it.next().isVisible()) {
				it.remove();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "TilesSelected" and read back in onViewStateRestored.
		outState.putInt("TilesSelected", mLastItemSelectedIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			mLastItemSelectedIndex = savedInstanceState.getInt("TilesSelected",
					0);
		}

		// mark the restored tile as selected
		if (mIsForTablet && mTilesMenu.get(mLastItemSelectedIndex).getType() != TileType.WEB_LINK) {
			mTilesMenu.get(mLastItemSelectedIndex).on();
		}
	}

	public synchronized void loadInventory() {
		// The method is synchronized and the flag is checked and set inside it, so concurrent
		// callers start only one task; calls made while it runs just log.
		if (!mIsLoadingInventory.get()) {
			mIsLoadingInventory.set(true);
			new LoadInvetoryTask().execute();
			Log.d(LOG_TAG, "Se inicia carga de inventario");
		} else {
			Log.d(LOG_TAG, "Carga inventario en curso");
		}
	}

	private class LoadInvetoryTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the worker thread. If the query throws IabException, mInventory keeps
				// its previous value; the flag is cleared in both cases.
				mInventory = VisorBillingService.getInstance(getActivity())
						.queryInventoryAsync();
			} catch (IabException e) {
				e.printStackTrace();
			}

			mIsLoadingInventory.set(false); // Done!
			return null;
		}

	}

	// ------------------------------
	// End lifecycle management
	// ------------------------------

	// ------------------------------
	// Handle listener notifications
	// ------------------------------

	// Make sure our parent activity implements the OnSelectedListener
	// callback interface
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time with a
			// ClassCastException naming the activity.
			mListener = (OnSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnURLSelectedListener");
		}
	}

	private class TilesAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		TilesAdapter() {
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mTilesMenu.size();
		}

		@Override
		public Object getItem(int position) {
			return mTilesMenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the selected-row background
			// is set once per inflated row and reused afterwards.
			if (vi == null) {

				vi = mInflater.inflate(R.layout.content_menu_tiles_row, null);

				holder = new ViewHolder();
				holder.tile = (TextView) vi
						.findViewById(R.id.content_menu_tiles_row_text);
				holder.icon = (ImageView) vi
						.findViewById(R.id.content_menu_tiles_row_icon);
				holder.selectedIcon = (ImageView) vi
						.findViewById(R.id.content_menu_tiles_row_select_icon);
				Drawable background = ResourceResolver.getDrawableByLevel(
						getActivity(), "menu_tile_selected_bg.9.png",
						ResourceResolver.Level.GLOBAL_PAYLOAD);
				ViewCompat.setBackground(holder.selectedIcon, background);
				holder.divider = vi
						.findViewById(R.id.content_menu_tiles_bot_divider);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			TileMenu menuTile = mTilesMenu.get(position);
			holder.tile.setText(menuTile.getDisplayText());
			if (TextUtils.isEmpty(menuTile.getIcon())) {
				holder.icon.setImageDrawable(null);
			} else {
				holder.icon
						.setImageDrawable(ResourceResolver.getDrawableByLevel(
								getActivity(), menuTile.getIcon(),
								ResourceResolver.Level.GLOBAL_PAYLOAD));
			}

			// Read for every row drawn; a missing option (null) is treated as true, so shadows are
			// drawn.
			final Boolean shadowType = AppConfig.getInstance()
					.getOptionValueBoolean("settingsTitleShadow",
							ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
			// Selected styling is used only on tablets; on phones every row takes the unselected
			// branch.
			if (menuTile.isOn() && mIsForTablet) {

				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.tile.setTextColor(Color.WHITE);
				ResourceResolver.setStyleToTextViewByLevel(holder.tile,
						"menu_tiles_selected_font",
						ResourceResolver.Level.GLOBAL_PAYLOAD, false);
				if (shadowType == null || shadowType) {
					holder.tile.setShadowLayer(1, -1, -1, Color.BLACK);
				} else {
					holder.tile.setShadowLayer(0, 0, 0, Color.BLACK);
				}
				// A selected row shows no bottom divider and, when the row above was drawn first,
				// hides that row's divider too.
				holder.divider.setVisibility(View.GONE);
				// mPrevDivider is the divider of the last unselected row that was drawn. It is
				// hidden only when it belongs to the row just above the selected one.
				if (mPrevDivider != null && Integer.valueOf(position - 1).equals(mPrevDivider.getTag())) {
					mPrevDivider.setVisibility(View.GONE);
				}

			} else {
				holder.selectedIcon.setVisibility(View.INVISIBLE);
				holder.tile.setTextColor(Color.parseColor("#7d7e7c"));
				ResourceResolver.setStyleToTextViewByLevel(holder.tile,
						"menu_tiles_unselected_font",
						ResourceResolver.Level.GLOBAL_PAYLOAD, false);
				if (shadowType == null || shadowType) {
					holder.tile.setShadowLayer(2, 1, 1, Color.WHITE);
				} else {
					holder.tile.setShadowLayer(0, 0, 0, Color.BLACK);
				}
				// On tablets an unselected row also hides its own divider when the next row is on,
				// which covers the case where the selected row is drawn first. Example: with row 3
				// selected, row 2's divider is hidden either way.
				holder.divider.setVisibility(mIsForTablet && position + 1 < mTilesMenu.size()
						&& mTilesMenu.get(position + 1).isOn() ? View.GONE : View.VISIBLE);
				holder.divider.setTag(position);
				mPrevDivider = holder.divider;
			}

			return vi;
		}
	}

	/**
	 * Simulates a click on each tile of the given type, so the click listener moves the selection
	 * and notifies the activity. If several tiles share the type, each is clicked in list order
	 * and the last one stays selected.
	 */
	public void selectItem(TileType tileType) {
		for(TileMenu tm : mTilesMenu) {
			if(tm.getType().equals(tileType)) {
				int selection = mTilesMenu.indexOf(tm);
				tilesList.performItemClick(tilesList, selection, tilesList.getItemIdAtPosition(selection));
			}
		}
	}
}
