/*
 * Phone variant of the kiosk: inflates a ListView as the whole view, tints its background from the
 * configured kiosk color and fills it with the flow manager's publication types through
 * KioskAdapterMobile. Row clicks come from the adapter's own listener and are forwarded to the
 * shared onItemClick with only the position set. Offline, it shows a permanent no-connection bar
 * and leaves the list without an adapter.
 */
package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.adapters.KioskAdapterMobile;

public class KioskFragmentMobile extends KioskFragment {

	private KioskAdapterMobile mAdapter;
	private ListView mListView;

	public KioskFragmentMobile() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//inflate layout
		mListView = (ListView) inflater.inflate(R.layout.fragment_kiosklist, container, false);

		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
		}

		String background = AppConfig.getInstance().getBackgroundValueById("kioskBackground"
				, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
		// The color is applied only for a non-empty configured value; otherwise the layout's own
		// background stays.
		if (background != null && !background.isEmpty()) {
			int color = UIUtils.getColorIdentifier(background);
			mListView.setBackgroundColor(color);
		}

		//get adapter
		mAdapter = new KioskAdapterMobile(VisorApp.getManager().getPublicationTypes(),
				new KioskAdapterMobile.KioskListAdapterListener() {

					@Override
					public void onClick(int position) {
						// onItemClick reads only position, so null for both views and 0 for the id
						// are enough.
						onItemClick(null, null, position, 0);
					}
				});

		applyPauseOnScrollListener();

		// Any existing bar is cleared first so a single no-connection bar shows, and tapping it
		// resets the app. The list gets a null adapter, so it stays empty until the view is
		// rebuilt.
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

			mListView.setAdapter(null);
		} else {
			//set adapter
			mListView.setAdapter(mAdapter);
		}

		return mListView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	void applyPauseOnScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderWrapper.getInstance(), true, true) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					// Each time scrolling comes to rest, the kiosk interaction metric runnable
					// from the base class executes; the listener also pauses image loading during
					// scrolls and flings.
					mThread.run();
				}
			}
		});
	}

	/**
	 * Left empty, so the base class's calls from onViewStateRestored and onResume do not refresh
	 * the list.
	 */
	@Override
	void notifyDataSetChange() {
	}

}
