/*
 * Tablet variant of the kiosk: inflates a layout holding a GridView and tints it from the
 * configured kiosk color. The grid is filled with the flow manager's publication types by
 * KioskAdapterTablet, using cells with the title below the image. Taps go straight to the
 * inherited onItemClick, and the base class's refresh calls reach the adapter. Offline, it shows
 * the permanent no-connection bar and leaves the grid without an adapter; the column count is
 * re-read whenever the configuration changes.
 */
package com.galdaro.visor.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.ImageCell;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.adapters.KioskAdapterTablet;

public class KioskFragmentTablet extends KioskFragment {

	private KioskAdapterTablet mAdapter;

	private GridView mGridView;

	public KioskFragmentTablet() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		//inflate and save layout
		View view = inflater.inflate(R.layout.fragment_kioskgrid, container, false);

		//retrieve FlowManager
		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
		}

		//get gridview
		mGridView = (GridView) view.findViewById(R.id.grid_view);

		//set listener
		mGridView.setOnItemClickListener(this);

		String background = AppConfig.getInstance().getBackgroundValueById("kioskBackground"
				, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
		// The color is applied only for a non-empty configured value; otherwise the layout's own
		// background stays.
		if (background != null && !background.isEmpty()) {
			int color = UIUtils.getColorIdentifier(background);
			mGridView.setBackgroundColor(color);
		}

		//get adapter
		mAdapter = new KioskAdapterTablet(ImageCell.CellType.IMAGE_BOTTOM_TITLE,
				VisorApp.getManager().getPublicationTypes());

		applyPauseOnScrollListener();

		// Clears any existing bar so only one no-connection bar shows; tapping it resets the app.
		// The grid gets a null adapter and stays empty until the view is rebuilt.
		if (!NetworkUtils.isConnected()) {
			if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
				VisorApp.getInstance().clearMessage();
			}
			VisorApp.getInstance().showNoConnectionMessagePermanently(getActivity(),
					new MessageBar.OnMessageClickListener() {
						@Override
						public void onMessageClick(Parcelable token) {
							VisorApp.getInstance().resetApp(getActivity(), true);
						}
					});

			mGridView.setAdapter(null);
		} else {
			//set adapter
			mGridView.setAdapter(mAdapter);
		}

		//return view
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The null check covers a change arriving when no view has been created; the integer
		// resource is read again so the grid uses the value resolved for the new configuration.
		if (mGridView != null) {
			int numColumns = getResources().getInteger(R.integer.gridview_numColumns);
			mGridView.setNumColumns(numColumns);
		}
	}

	@Override
	void notifyDataSetChange() {
		// mAdapter is set in onCreateView, which runs before the base class calls this from
		// onViewStateRestored and onResume.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	void applyPauseOnScrollListener() {
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderWrapper.getInstance(), true, true) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					// Each time scrolling comes to rest, the kiosk interaction metric runnable
					// from the base class executes; image loading is paused during scrolls and
					// flings.
					mThread.run();
				}
			}
		});
	}

}
