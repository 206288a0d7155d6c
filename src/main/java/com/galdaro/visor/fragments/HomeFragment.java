/*
 * Shows the articles of one channel in a swipe-to-refresh grid, with an optional ad banner under
 * it. The channel id and name come from saved state or from the arguments set by newInstance.
 * updateData resolves mChannel from the database and fills the adapter, and onCreateView then
 * reads that channel's cell_type property to choose the grid layout. If the payload carries a
 * banner id, an ad view is added, and the refresh list's bottom margin grows or shrinks depending
 * on whether the ad loads. The host activity drives the progress wheel through startProgressWheel
 * and stopSyncProgressWheel, and it drives reloads through setUserVisibleHint and
 * updateChannelIfEmpty.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.galdaro.R;
import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.classes.dao.ChannelDBDAO;
import com.galdaro.visor.activities.NewsDetailActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.adapters.HomeGridAdapter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.mas.MASMetricsHelper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.ErrorCustomView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	public static final String CHANNEL_ID_KEY = "channelId";
	public static final String CHANNEL_NAME_KEY = "channelName";

	private static final String CELL_TYPE = "cell_type";

	private View mView;
	private PublisherAdView mPublisherAdView;

	private HomeGridAdapter mAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private Channel mChannel;

	private boolean mIsTablet;
	private DeviceUtils.Orientation mOrientation;

	/**
	 * Stays 0 when the fragment is built with the no-argument newInstance; updateData then falls
	 * back to the first stored channel.
	 */
	private int mChannelId;
	private String mChannelName = "";
	private int channelCellType;

	/**
	 * Holds the id of the channel's only article when updateData finds exactly one; -1 means none
	 * was found, so no auto-open happens.
	 */
	private int onlyOneArticle = -1;

	// Añadidos para Publicidad:
	private static String bannerInMainId = "";
	/**
	 * Static, so the last payload map read is shared by every HomeFragment instance.
	 */
	private static HashMap<String, Object> mAdvertisingMap;
	private RelativeLayout mPublisherAdViewLayout;
	/**
	 * Banner height in dp, overwritten from the payload's BannerHeight entry; onAdLoaded doubles
	 * it on tablets before converting it to pixels.
	 */
	private Integer bannerHeight = 50;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	public static HomeFragment newInstance(int channelId, String channelName) {
		HomeFragment fragment = new HomeFragment();

		Bundle args = new Bundle();
		args.putInt(CHANNEL_ID_KEY, channelId);
		args.putString(CHANNEL_NAME_KEY, channelName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the arguments, so the channel chosen before a recreation
		// survives it.
		if (savedInstanceState != null) {
			mChannelId = savedInstanceState.getInt(CHANNEL_ID_KEY);
			mChannelName = savedInstanceState.getString(CHANNEL_NAME_KEY);
		} else {
			Bundle args = getArguments();
			if (args != null) {
				mChannelId = args.getInt(CHANNEL_ID_KEY);
				mChannelName = args.getString(CHANNEL_NAME_KEY);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CHANNEL_ID_KEY, mChannelId);
		outState.putString(CHANNEL_NAME_KEY, mChannelName);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 	Primero chequeamos si hay Channels o Secciones. Si no hay Channels o Secciones devolvemos un layout
		// 	de Error y salimos.
		if (!AppConfig.getInstance().hasSectionsAndChannels()) {
			// With no sections or channels, an error view is returned early and none of the fields
			// below are initialised.
			String errorText = ResourceResolver.getTextByLevel("error_no_hay_rss");
			return new ErrorCustomView(getContext(), container, errorText);
		}
		// ToolBar
		initToolbar();
		mIsTablet = getResources().getBoolean(R.bool.is_tablet);
		mOrientation = DeviceUtils.getDeviceOrientation();
		mView = inflater.inflate(R.layout.fragment_home, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline no sync starts, so the wheel is stopped here; otherwise the sync's
				// completion is expected to call stopSyncProgressWheel.
				if (NetworkUtils.isConnected()) {
					// The app config decides whether a pull refreshes every channel or only this
					// fragment's channel.
					if (AppConfig.getInstance().loadAllChannels()) {
						RSSLibraryManager.getInstance().doSync(getActivity());
					} else {
						RSSLibraryManager.getInstance().doSyncForChannel(getActivity(), mChannelId);
					}
				} else {
					String message = ResourceResolver.getTextByLevel("text_toast_connection_lost");
					UIUtils.showSnackBar(getContext(), mView, message, true);

					stopSyncProgressWheel();
				}
			}
		});

		ViewerPlusActivity vpa = (ViewerPlusActivity) getActivity();
		// Restores the spinner when the fragment's view is created while an activity-wide sync is
		// already running.
		if (vpa.isRefreshing()) {
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		}

		if (AppConfig.getInstance().getSectionsAndChannels(ResourceResolver.Level.APPLICATION_RESOURCE) != null) {
			// Must run before the cell_type lookup below, because that is where mChannel and
			// mAdapter are set.
			updateData();
		}

		channelCellType = 0;

		// We get the value of "default_item_type" inside the "cell_type" object of the channel properties.
		// See example below:
		// "cell_type": {
		//  	"default_item_type": "0"
		// }
		String channelProperties = mChannel.getChannelProperties();
		// An empty properties string keeps cell type 0; malformed JSON or a missing cell_type key
		// is logged and also keeps 0.
		if (!channelProperties.isEmpty()) {
			try {
				channelCellType = new JSONObject(channelProperties).getJSONObject(CELL_TYPE).getInt("default_item_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		GridLayoutManager glm = null;

		// "cell_type" = 0 and "is_tablet" = false; we show cards with the next layout:
		// 1 card span size 12 first place,
		// 2 cards span size 6 second place,
		// the rest of the cards span size 12
		if (channelCellType == 0 && !mIsTablet) {
			glm = new GridLayoutManager(getContext(), 12);
			glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					switch (position) {
						case 0:
							return 12;
						case 1:
						case 2:
							return 6;
						default:
							return 12;
					}
				}
			});
		} else {
			// Span equals the column count here (4 of 4 on tablets with a non-zero cell type, 6 of
			// 6 on phones), so each card fills its row.
			glm = mIsTablet ? new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false) : new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
			glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return getColumnsSpan();
				}
			});
		}

		// Tablet with "cell_type" = 0: plain 3-column grid
		if (mIsTablet && channelCellType == 0) {
			// Replaces the manager built above, so tablets with cell type 0 get three equal cells
			// per row with the default span of 1.
			glm = new GridLayoutManager(getContext(), 3);
		}

		RecyclerView rv = (RecyclerView) mView.findViewById(R.id.home_recyclerView);
		rv.setAdapter(mAdapter);
		rv.setLayoutManager(glm);

		// Cargamos los parámetros de publicidad contenidos en el payload: Aqui comprobamos si hay publicidad.
		mAdvertisingMap = AppConfig.getInstance().getAdvertisingMap();

		if (mAdvertisingMap != null) {
			// Comprobamos que el id del banner no sea nulo ni una cadena vacía.
			bannerInMainId = (String) mAdvertisingMap.get("BannerInMainId");
			// Read together with the id; the height is only used once an ad actually loads.
			bannerHeight =(Integer) mAdvertisingMap.get("BannerHeight");
			// A missing or empty banner id skips the ad entirely, so the container keeps its
			// layout defaults.
			if ((bannerInMainId != null) && !bannerInMainId.equalsIgnoreCase("")) {
				loadpublisherAdViewProgramatically(AdSize.SMART_BANNER, bannerInMainId);
			}
		}

		// When the selected channel holds a single article, its detail screen opens straight away
		// instead of a one-card grid.
		if (mAdapter.getItemCount() == 1 && onlyOneArticle != -1 && vpa.channelSelectedID == mChannelId) {
			openNewsDetail(getActivity(), onlyOneArticle);
		}

		return mView;
	}

	/**
	 * Builds the ad view in code inside publisherAdViewLayout and requests an ad for the given
	 * size and unit id. The listener resizes the container and adjusts the refresh list's margin
	 * once the outcome is known.
	 */
	private void loadpublisherAdViewProgramatically(final AdSize adSize, final String bannerId){
		final RelativeLayout adContainer = (RelativeLayout) mView.findViewById(R.id.publisherAdViewLayout);
		adContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		final PublisherAdView mAdView = new PublisherAdView(getContext());
		mPublisherAdView = mAdView;
		// The bottom margin is captured before any ad callback, so success adds the banner height
		// once and failure restores the original value.
		final int baseBottomMargin = ((ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams()).bottomMargin;
		mAdView.setAdSizes(adSize);
		mAdView.setAdUnitId(bannerId);

		adContainer.addView(mAdView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				// Para que el swipeRefreshView tenga el espacio correcto, le vamos a añadir en su margin el height del adContainer:
				adContainer.setVisibility(View.VISIBLE);
				mAdView.setVisibility(View.VISIBLE);
				int adHeight = bannerHeight;
				if (mIsTablet) {
					adHeight = bannerHeight *2;
					}

				// For example, 50 dp on a 480 dpi phone becomes 150 px; on a tablet it is doubled
				// to 100 dp first.
				int heightInPixels = Math.round(convertDpToPixel(adHeight, getContext()));

				adContainer.getLayoutParams().height = heightInPixels;

				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams();
				// Pushes the list up by the banner height so the ad does not cover the last cards.
				marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, baseBottomMargin + heightInPixels);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				adContainer.setVisibility(View.GONE);
				mAdView.setVisibility(View.GONE);
				// Need to reset the bottom margin of SwipeRefreshLayout:
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams();
				marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, baseBottomMargin);
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
			}
		});
	}

	/**
	 * Scales by densityDpi / 160, the baseline density; 10 dp at 320 dpi gives 20 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	public void onDestroyView() {
		if (mPublisherAdView != null) {
			// Destroying the ad view before the view hierarchy goes away releases it, and clearing
			// the field stops a later view from using the old one.
			mPublisherAdView.destroy();
			mPublisherAdView = null;
		}
		super.onDestroyView();
	}

	public void updateChannelIfEmpty(int id) {
		// Triggers a sync for the given channel only once the adapter exists and still shows no
		// articles.
		if (mAdapter != null && mAdapter.getItemCount() == 0) {
			RSSLibraryManager.getInstance().doSyncForChannel(getActivity(), id);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reports the visit only for a visible page nested in a parent fragment with a resolved
		// channel.
		if (getUserVisibleHint() && mChannel != null && getParentFragment() != null) {
			MASMetricsHelper.sendChannelVisited(mChannel);
		}
	}

	private void initToolbar() {
		Toolbar toolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		if (toolBar != null) {
			ImageView ivToolbarLogo = (ImageView) toolBar.findViewById(R.id.toolbar_logo_imageView);
			// Adds 100 px of right padding to the logo.
			ivToolbarLogo.setPadding(0,0,100,0);
			Drawable logo = UIUtils.getToolbarLogo(getContext(), "toolbar_logo", ResourceResolver.Level.GLOBAL_PAYLOAD);
			if (logo != null) {
				ivToolbarLogo.setImageDrawable(logo);
			}
		}
	}

	private int getColumnsSpan() {
		// Span per item for the non-phone-cell-type-0 grids: tablets return 3 or 4 depending on
		// orientation when cell type is 0, and 4 otherwise; phones return 6.
		return mIsTablet ? channelCellType == 0 ? mOrientation == DeviceUtils.Orientation.LANDSCAPE ? 3 : 4 : mOrientation == DeviceUtils.Orientation.LANDSCAPE ? 4 : 4 : 6;
	}

	public void updateData() {
		Channel[] channels = null;
		ChannelDBDAO channelDBDAO = new ChannelDBDAO(getContext().getContentResolver());
		channels = channelDBDAO.findAllChannels();
		// The first stored channel is the fallback; the loop replaces it with the one whose id
		// matches mChannelId, if any.
		if (channels.length > 0) {
			mChannel = channels[0];
		}
		for (Channel channel: channels) {
			if (channel.getId() == mChannelId) {
				mChannel = channel;
				break;
			}
		}

		Article[] arrArticles = null;
		ArticleDAO articleDAO = new ArticleDAO();
		// Articles are sorted by orderNum ascending, then by newest publication date first.
		arrArticles = articleDAO.findByChannelIdWithOrder(getContext().getContentResolver(), mChannel.getId(), "orderNum asc, pubDate desc");

		// The adapter is created once and reused; later calls only swap its data.
		if (mAdapter == null) {
			mAdapter = new HomeGridAdapter(new ArrayList<Article>(), mChannel);
		}

		if (channels.length > 0) {
			arrArticles = articleDAO.findByChannelIdWithOrder(getContext().getContentResolver(), mChannel.getId(), "orderNum asc, pubDate desc");
		}

		if (arrArticles != null) {
			if (mAdapter != null) {
				mAdapter.updateData(Arrays.asList(arrArticles));

				if (arrArticles.length > 0) {
					// Remembers a lone article so onCreateView can open it directly.
					if (arrArticles.length == 1) {
						onlyOneArticle = arrArticles[0].getId();
					}
					// Hides the placeholder image once the channel has at least one article.
					mView.findViewById(R.id.home_empty_imageview).setVisibility(View.GONE);
				}
			}
		}
	}

	private void openNewsDetail(Context context, int articleId) {
		// Sends a one-element id list at position 0, so the detail screen pages over just this
		// article.
		int[] itemsID = {articleId};

		int position = 0;

		Intent newsIntent = new Intent(context, NewsDetailActivity.class);

		newsIntent.putExtra("itemsID", itemsID)
				.putExtra("position", position)
				.putExtra("channelName", mChannel.getName())
				.putExtra("channelProperties", mChannel.getChannelProperties());

		context.startActivity(newsIntent);
	}

	public void startProgressWheel() {
		if (mSwipeRefreshLayout != null) {
			// The app config decides whether the spinner is shown at all during a sync.
			if (AppConfig.getInstance().showSwipeRefresh()) {
				mSwipeRefreshLayout.setRefreshing(true);
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	public void stopSyncProgressWheel() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Reloads only once the view exists; a hint arriving before onCreateView just records
		// visibility.
		if (getView() != null) {
			if (isVisibleToUser) {
				updateData();
				ViewerPlusActivity vpa = (ViewerPlusActivity) getActivity();
				// Clears a spinner left running after the activity-wide refresh has finished while
				// this page was off screen.
				if (vpa.isRefreshing() == false && mSwipeRefreshLayout.isRefreshing()) {
					stopSyncProgressWheel();
				}
			}
		}

		// Runs even without a view, so a visible hint sends the visit metric as soon as a channel
		// is known.
		if (getUserVisibleHint() && mChannel != null) {
			MASMetricsHelper.sendChannelVisited(mChannel);
		}
	}
}
