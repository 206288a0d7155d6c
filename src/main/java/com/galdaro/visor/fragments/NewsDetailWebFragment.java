/*
 * Shows one stored feed article inside a fragment. A cursor loader keyed by the article's row id
 * reads that row and copies it into an Article, and its multimedia rows are gathered. A mustache
 * template is then compiled into one WebView or, when a detail banner is configured, into two
 * WebViews: the first two paragraphs go in the upper one and the rest in the lower one, with the
 * banner between them. Page scripts call back through NewsDetailJSInterface to launch media,
 * YouTube or sharing, using launch actions that addMultimedia prepares before the page is
 * compiled. Link taps become mail, viewer or browser intents, file inputs open a camera-or-gallery
 * chooser answered in onActivityResult, and the favorite and read flags are written back to the
 * article content provider.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.MultimediaBundle;
import com.galdaro.rsslibrary.classes.dao.MultimediaDAO;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.rsslibrary.utils.StringUtils;
import com.galdaro.rsslibrary.utils.Utils;
import com.galdaro.visor.activities.VideoPlayerActivity;
import com.galdaro.visor.activities.YoutubeFullscreenActivity;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.bridge.NewsDetailJSInterface;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.mas.MASMetricsHelper;
import com.galdaro.visor.protocols.PMRSSProtocol;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.MultimediaContentHelper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.ResourcesUtils;
import com.galdaro.visor.utils.WebIntentHandler;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.webbridge.BaseWrapperBridge;
import es.galdaro.webwrapper.webkit.PMWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the provider that the page's JavaScript bridge calls, and as the callbacks of a loader
 * whose id is the article's row id, so that one id both names the loader and selects the row.
 */
public class NewsDetailWebFragment extends Fragment implements NewsDetailJSInterface.NewsDetailWebProvider,
        LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Deferred media action. addMultimedia builds it when the page is compiled, and it runs later
     * when the bridge reports a tap on the primary or secondary media element.
     */
    private interface OnLaunchMediaInterface
    {
        void onLaunchMedia();
    }

    private static final String LOG_TAG = NewsDetailWebFragment.class.getSimpleName();
    /**
     * These keys are shared by the creation arguments and the saved instance state, so onCreate
     * can read its values from either bundle in the same way.
     */
    private static final String ITEM_ID = "id";
    private static final String POSITION = "position";
    private static final String CHANNEL_NAME = "channelName";
    private static final String NOTIFICATION_URL = "notificationUrl";
    private static final String CHANNEL_PROPERTIES = "channelProperties";
    private static final String TAG = NewsDetailWebFragment.class.getSimpleName();
    /**
     * Created on the first refreshLoader call, and its being non-null is what makes later calls
     * restart the loader instead of initialising it. It is not attached to a view here; the loader
     * callbacks only swap cursors into it.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * The second WebView is shown only when a detail banner is configured, and then it holds the
     * paragraphs after the second one.
     */
    private WebView mDetailWebView, mDetailWebViewSecond;
    private ProgressBar mProgressBar;
    private String mChannelName;
    private int mItemId;
    private int mPosition;
    private String mNotificationUrl;
    private String mChannelProperties;
    /**
     * Null until onLoadFinished has read exactly one row. The page builders, share, the media
     * launchers and setUserVisibleHint all read it.
     */
    private Article mCurrentArticle;
    private OnLaunchMediaInterface mMainMediaLaunchInterface;
    private OnLaunchMediaInterface mSecondaryMediaLaunchInterface;
    /**
     * Filled in onLoadFinished before the page is built, because the launchers created in
     * addMultimedia read the video and image URLs from it when they run.
     */
    private MultimediaBundle multimediaBundle;
    /**
     * onActivityResult matches results against INPUT_FILE_REQUEST_CODE, so this code must stay
     * equal to that one for the answer to the Lollipop chooser to reach mFilePathCallback.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * The pending answer channel for a page file input on Lollipop and later. It is replaced in
     * onShowFileChooser and set back to null once onActivityResult has delivered a value.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * A "file:"-prefixed path of the photo file made for the camera. onActivityResult returns it
     * when a successful result carries no intent data.
     */
    private String mCameraPhotoPath;
    private View view;
    private Object _adTop;
    /**
     * Typed as Object because it holds either an AdView or a PublisherAdView, so onDestroy checks
     * the concrete type before calling destroy.
     */
    private Object _adBottom;
    /**
     * Set in onCreateView and read in onLoadFinished to choose between the split page with a
     * banner and the single page.
     */
    private Boolean adsConfigured = false;


    private static final int INPUT_FILE_REQUEST_CODE = 1;

    /*- to support uploading to the browser -*/
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The file URI that the camera is told to write to by the pre-Lollipop chooser. It is returned
     * when the result intent is null.
     */
    private Uri mCapturedImageURI = null;

    private static HashMap<String, Object> mAdvertisingMap;

    private static String bannerInMainId = "";

    public NewsDetailWebFragment()
    {

    }

    /**
     * Keeps every value in the arguments bundle so it survives recreation. When the bundle lacks
     * the position key, onCreate reads the position as -1.
     */
    public static NewsDetailWebFragment newInstance(String channelName, String channelProperties, int id, int position, String notificationUrl)
    {
        final NewsDetailWebFragment fragment = new NewsDetailWebFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(CHANNEL_NAME, channelName);
        arguments.putString(CHANNEL_PROPERTIES, channelProperties);
        arguments.putInt(ITEM_ID, id);
        arguments.putInt(POSITION, position);
        arguments.putString(NOTIFICATION_URL, notificationUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments. It carries the same keys, written by
        // onSaveInstanceState, so either source fills the fields in the same way.
        Bundle args = null;
        if (savedInstanceState != null)
        {
            args = savedInstanceState;
        }
        else if (getArguments() != null)
        {
            args = getArguments();
        }
        if (args != null)
        {
            mChannelName = args.getString(CHANNEL_NAME);
            mChannelProperties = args.getString(CHANNEL_PROPERTIES);
            mItemId = args.getInt(ITEM_ID);
            mPosition = args.getInt(POSITION, -1);
            mNotificationUrl = args.getString(NOTIFICATION_URL);
        }
        // Without this call onCreateOptionsMenu is not invoked, and the favorite and share items
        // never reach this fragment.
        setHasOptionsMenu(true);

        // Only send the tracking if we are the final destination view
        if (this.getUserVisibleHint() && mCurrentArticle != null)
        {
            MASMetricsHelper.sendRssArticleVisited(mCurrentArticle.getLink(),
                    mCurrentArticle.getTitle(),
                    mNotificationUrl);
        }
    }

    /**
     * The update is posted to the UI thread because callers include the compile listeners. When
     * the fragment is detached, getActivity() is null and nothing happens.
     */
    private void showLoadingProgressBar(final boolean show)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }


    private LinearLayout layoutBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout supplies the progress bar, both WebViews and the banner container
        // that the rest of this method looks up.
        view = inflater.inflate(R.layout.news_detail_fragment, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.detail_progressbar);

        mProgressBar.setVisibility(View.VISIBLE);

        mDetailWebView = (WebView) view.findViewById(R.id.detail_webview);
        mDetailWebViewSecond = (WebView) view.findViewById(R.id.detail_webview_second);



        // Both WebViews get the same settings, and each gets its own chrome client and link
        // client.
        configureWebView(getActivity(), mDetailWebView);
        configureWebView(getActivity(), mDetailWebViewSecond);

        // Each bridge links one WebView's page to its own NewsDetailJSInterface, which calls back
        // into this fragment for media, YouTube and share taps. The local references are not kept
        // afterwards.
        BaseWrapperBridge bridge = new BaseWrapperBridge(mDetailWebView, new NewsDetailJSInterface(this));
        BaseWrapperBridge bridgeSecond = new BaseWrapperBridge(mDetailWebViewSecond, new NewsDetailJSInterface(this));

        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .build();

        // The first call creates the adapter and initialises the loader. When the view is rebuilt
        // while the adapter still exists, the query is restarted instead.
        refreshLoader();




        // Banner settings are read from the shared advertising map. Each cast assumes the stored
        // value type, and a missing key simply gives null.
        Map advertisingMap = AppConfig.getInstance().getAdvertisingMap();
        String adUnitId = (String) advertisingMap.get("BannerId");
        String adDetailUnitId = (String) advertisingMap.get("BannerInNewsDetailId");
        Boolean bannerInNewsDetail = (Boolean) advertisingMap.get("BannerInNewsDetail");
        Integer bannerType = (Integer) advertisingMap.get("BannerType");
        String dfpTarget = (String) advertisingMap.get("BannerDfpTarget");
        Integer bannerHeight = (Integer) advertisingMap.get("BannerHeight");
        Map extras = (Map) advertisingMap.get("BannerDfpTargetExtraDetail");


        // A non-empty detail-specific unit id replaces the general one. For example, BannerId "A"
        // with BannerInNewsDetailId "B" uses "B", while an empty "B" keeps "A".
        if (adDetailUnitId != null && adDetailUnitId.length() > 0) {
            adUnitId = adDetailUnitId;
        }




        layoutBanner = (LinearLayout) view.findViewById(R.id.publisherAdViewLayoutNewsDetail);

        // A banner is built only when the detail flag is true and a unit id is present. In every
        // other case the banner area and the second WebView are hidden, so the article renders as
        // a single page.
        if(bannerInNewsDetail != null && bannerInNewsDetail && adUnitId.length() > 0)
        {
            // bannerType is an ordinal index into ADS_BANNER_TYPES. For example, 0 selects the
            // first constant, while a negative, null or too large value falls to the else branch.
            if (bannerType != null && bannerType >= 0 && bannerType < AppConfig.ADS_BANNER_TYPES.values().length)
            {
                // This is set before the switch, so an enum value that matches neither case still
                // counts as configured, and onLoadFinished will split the page.
                adsConfigured = true;

                switch (AppConfig.ADS_BANNER_TYPES.values()[bannerType])
                {
                    case ADMOB:
                        // In the AdMob branch, a load failure hides only the ad view and leaves
                        // the container's visibility unchanged.
                        final AdView ad = new AdView(getContext());
                        ad.setAdUnitId(adUnitId);
                        ad.setAdSize(AdSize.BANNER);

                        layoutBanner.addView(ad);

                        AdRequest adRequestBottom  = new AdRequest.Builder()
                                .build();

                        ad.loadAd(adRequestBottom);

                        // Kept so that onDestroy can release the ad view.
                        _adBottom = ad;

                        ad.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                ad.setVisibility(View.GONE);
                            }
                        });

                        break;
                    case DFP:
                        final PublisherAdView dfpAd = new PublisherAdView(getContext());
                        dfpAd.setAdUnitId(adUnitId);
                        // DFP sizes come from getCustomBannerSize, which holds a single smart
                        // banner.
                        dfpAd.setAdSizes(getCustomBannerSize());

                        Bundle extrasDFP = new Bundle();

                        // The configured target name becomes a key whose value is the channel
                        // name. For example, target "section" with channel "Sports" sends
                        // section=Sports.
                        if (dfpTarget != null && dfpTarget.length() > 0)
                            extrasDFP.putString(dfpTarget, mChannelName);

                        // Every entry of the extra map is copied as a string pair, so its keys and
                        // values must be Strings or the casts throw ClassCastException.
                        if(extras != null) {
                            Set set = extras.entrySet();
                            Iterator iterator = set.iterator();
                            while(iterator.hasNext()) {
                                Map.Entry mentry = (Map.Entry)iterator.next();
                                extrasDFP.putString((String) mentry.getKey(),(String) mentry.getValue());
                            }
                        }

                        layoutBanner.addView(dfpAd);
                        // The targeting bundle is attached as network extras for the AdMob adapter
                        // class.
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extrasDFP)
                                .build();

                        dfpAd.loadAd(adRequest);
                        _adBottom=dfpAd;

                        // A DFP load shows both the ad and its container, and a failure hides
                        // both, so the banner area takes no room when nothing loads.
                        dfpAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                dfpAd.setVisibility(View.VISIBLE);
                                layoutBanner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                dfpAd.setVisibility(View.GONE);
                                layoutBanner.setVisibility(View.GONE);
                            }
                        });

                        break;
                    default:
                        break;
                }
            } else
            {
                adsConfigured = false;
                layoutBanner.setVisibility(View.GONE);
                mDetailWebViewSecond.setVisibility(View.GONE);
            }
        } else
        {
            adsConfigured = false;

            layoutBanner.setVisibility(View.GONE);
            mDetailWebViewSecond.setVisibility(View.GONE);
        }

        return view;
    }

    /***
     * Ad sizes used for the news detail banner.
     * @return ad sizes
     */
    public static AdSize[] getCustomBannerSize() {
        return new AdSize[]{AdSize.SMART_BANNER};
    }

    /**
     * Builds a DFP view inside the banner container, centred horizontally and loaded with a
     * request that has no targeting. The listener ties the visibility of the container and the ad
     * to the load result.
     */
    private void loadpublisherAdViewProgramatically(AdSize adSizes, String adUnitId) {
       final RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.publisherAdViewLayoutNewsDetail);
        adContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        final PublisherAdView mAdView = new PublisherAdView(getContext());
        mAdView.setAdSizes(adSizes);
        mAdView.setAdUnitId(adUnitId);
        adContainer.addView(mAdView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Releases whichever ad views were created. The fields are typed Object, so each one is
     * checked against PublisherAdView first and then AdView before destroy is called.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (_adTop != null || _adBottom != null) {

            if (_adTop != null) {
                if (_adTop instanceof PublisherAdView) {
                    ((PublisherAdView) _adTop).destroy();
                } else if (_adTop instanceof AdView) {
                    ((AdView) _adTop).destroy();
                }
            }

            if (_adBottom != null) {

                if (_adBottom instanceof PublisherAdView) {
                    ((PublisherAdView) _adBottom).destroy();
                } else if (_adBottom instanceof AdView) {
                    ((AdView) _adBottom).destroy();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onCreate reads back, so a recreated fragment queries the same
        // article.
        outState.putInt(ITEM_ID, mItemId);
        outState.putString(CHANNEL_NAME, mChannelName);
        outState.putString(CHANNEL_PROPERTIES, mChannelProperties);
        outState.putInt(POSITION, mPosition);
        outState.putString(NOTIFICATION_URL, mNotificationUrl);
    }

    /**
     * The loader id is mItemId, and onCreateLoader reuses it as the selection argument, so one
     * number both names the loader and selects the row.
     */
    private void refreshLoader()
    {
        if (mAdapter == null)
        {
            mAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.news_detail_fragment,
                    null, // no cursor at init
                    new String[]{
                            "title",
                            "pubDate",
                            "image",
                            "xml",
                    },
                    new int[]{R.id.title, R.id.pubdate, R.id.image, R.id.desc},
                    0);

            getLoaderManager().initLoader(mItemId, null, this);
        }
        else
        {
            getLoaderManager().restartLoader(mItemId, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The favorite item may be missing from the inflated menu, so the item is updated only
        // when findItem finds it.
        final MenuItem menuItem = menu.findItem(R.id.menu_favorite);
        if (menuItem != null)
        {
            updateFavoriteItem(menuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_favorite:
                // The checked flag mirrors the stored value from the last updateFavoriteItem call,
                // and the write inverts it. For example, checked true stores favorite=0 and
                // checked false stores favorite=1.
                final boolean checked = item.isChecked();
                final ContentValues values = new ContentValues();
                values.put("favorite", checked ? 0 : 1);
                getActivity().getContentResolver().update(
                        DBContract.ArticleEntry.CONTENT_URI,
                        values,
                        "_id=?",
                        new String[]{String.valueOf(mItemId)});
                // The item is refreshed from the provider after the write, so isChecked below
                // reflects the new stored state. Only a change to favorite raises the interstitial
                // count.
                updateFavoriteItem(item);
                if (item.isChecked()) {
                    InterstitialWrapper.addToInterstitialCount(getActivity(), "FavouriteWeight");
                }
                return true;
            case R.id.menu_share:
                share();
                return true;
            default:
                return false;
        }
    }

    /**
     * Queries the provider for the stored flag, then sets the icon, the localized title, the
     * condensed title and the checked state all from that one value.
     */
    private void updateFavoriteItem(final MenuItem item)
    {
        final boolean isFavorite = isFavorite(getActivity().getContentResolver(), mItemId);
        item.setIcon(isFavorite ? R.drawable.menu_favorite : R.drawable.menu_non_favorite);
        final String favoriteLevel = ResourceResolver.getTextByLevel("toolbar_action_favorite");
        final String nonFavoriteLevel = ResourceResolver.getTextByLevel("toolbar_action_non_favorite");
        item.setTitle(isFavorite ? favoriteLevel : nonFavoriteLevel);
        item.setTitleCondensed(isFavorite ? favoriteLevel : nonFavoriteLevel);
        item.setChecked(isFavorite);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args)
    {
        // An id of -1 hides the progress bar and clears the adapter at once. A loader for "_id=-1"
        // is still returned.
        if (id == -1)
        {
            mProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.swapCursor(null);
        }
        else
        {
            // The bar stays visible until the upper page's compile listener hides it.
            showLoadingProgressBar(true);
        }

        return new CursorLoader(
                getActivity(),
                DBContract.ArticleEntry.CONTENT_URI,
                null,
                "_id=?",
                new String[]{String.valueOf(id)},
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Only a single matching row renders. With zero rows nothing else happens, and the
        // progress bar shown by onCreateLoader stays visible.
        if (data.getCount() == 1)
        {
            // setArticleData reads from the current row, so the cursor must be on row 0 first.
            if (!data.moveToPosition(0))
                throw new IllegalStateException("couldn't move cursor to position 0");

            mAdapter.swapCursor(data);
            mCurrentArticle = new Article();
            setArticleData(mCurrentArticle, data);

            // initialize our multimedia bundle
            multimediaBundle = new MultimediaBundle(mCurrentArticle.getId(), mCurrentArticle.getContentType());
            MultimediaDAO dao = new MultimediaDAO(getActivity().getContentResolver());
            multimediaBundle.addAll(dao.findAllByArticleId(mCurrentArticle.getArticleId()));

            // in case we are the destination, send the tracking
            if ( this.getUserVisibleHint())
            {
                MASMetricsHelper.sendRssArticleVisited(mCurrentArticle.getLink(), mCurrentArticle.getTitle(), mNotificationUrl);
                // mark as read
                if (!mCurrentArticle.isRead())
                {
                    markItemAsRead(mCurrentArticle.getId());
                }
            }

            // The split page needs the second WebView and the banner shown, and the single page
            // hides both. The visibility is set again here after the async load.
            if (adsConfigured) {
                mDetailWebViewSecond.setVisibility(View.VISIBLE);
                layoutBanner.setVisibility(View.VISIBLE);
                createHtmlFrameworkWithAds();
            } else {
                layoutBanner.setVisibility(View.GONE);
                mDetailWebViewSecond.setVisibility(View.GONE);
                createHtmlFramework();
            }


        }
    }

    /**
     * Only navigations that have a hit-test result, such as a tapped link, are handled. Everything
     * without one returns true and is blocked, except that "//" protocol-relative URLs return
     * false and load inside the WebView.
     */
    private class NewsWebClient extends PMWebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0)
            {
                if (url.startsWith("//"))
                    return false;

                if (url.startsWith("mailto:"))
                {
                    // substring(7) removes the seven-character "mailto:" prefix, and the rest is
                    // passed as the recipient array of a send intent.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
                    startActivity(intent);
                    return true;
                }

                // The check is made on the raw URL, so only URLs ending exactly in ".pdf" go to a
                // viewer app. One with a query string after ".pdf" falls through to the browser
                // branch.
                if (url.endsWith(".pdf"))
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                // Jelly Bean and later open a Chrome custom tab, and earlier versions use the
                // generic web intent helper.
                if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    WebIntentHandler.openChromeCustomTab(getActivity(), url);
                }
                else
                {
                    WebIntentHandler.openWebIntent(getContext(), false, url, true, false, "", "");
                }
            }
            return true;
        }
    }

    /**
     * Copies every column of the current cursor row into the article by column name. The xml
     * column is also cleaned as it is copied.
     */
    private void setArticleData(Article article, Cursor data)
    {
        article.setId(data.getInt(data.getColumnIndex("_id")));
        article.setArticleId(data.getInt(data.getColumnIndex("articleId")));
        article.setPubDate(data.getLong(data.getColumnIndex("pubDate")));
        article.setLastModified(data.getLong(data.getColumnIndex("lastModified")));
        article.setLocation(data.getString(data.getColumnIndex("location")));
        article.setTitle(data.getString(data.getColumnIndex("title")));
        article.setFrontTitle(data.getString(data.getColumnIndex("frontTitle")));
        article.setFrontSubTitle(data.getString(data.getColumnIndex("frontSubTitle")));
        article.setFrontLabel(data.getString(data.getColumnIndex("frontLabel")));
        article.setBody(data.getString(data.getColumnIndex("body")));
        article.setAuthor(data.getString(data.getColumnIndex("author")));
        article.setBody(data.getString(data.getColumnIndex("body")));
        article.setParsed(data.getInt(data.getColumnIndex("parsed")) == 1);
        article.setRestricted(data.getInt(data.getColumnIndex("restricted")) == 1);
        article.setXmlEncrypted(data.getString(data.getColumnIndex("xmlEncrypted")));
        article.setGuid(data.getString(data.getColumnIndex("guid")));
        article.setOrderNum(data.getInt(data.getColumnIndex("orderNum")));
        article.setContentType(data.getInt(data.getColumnIndex("contentType")));
        article.setFavorite(data.getInt(data.getColumnIndex("favorite")) == 1);
        article.setChannelId(data.getInt(data.getColumnIndex("channelId")));

        // Removing target="_blank" and target="_new" makes these links ordinary navigations, which
        // NewsWebClient handles, instead of new-window requests.
        String xml =  data.getString(data.getColumnIndex("xml")).replace("target=\"_blank\"", "").replace("target=\"_new\"", "");
        article.setXml(xml);
        article.setSearchField(data.getString(data.getColumnIndex("searchfield")));
        article.setImage(data.getString(data.getColumnIndex("image")));
        article.setLink(data.getString(data.getColumnIndex("link")));
        article.setRead(data.getInt(data.getColumnIndex("read")) == 1);
        article.setMediaType(data.getInt(data.getColumnIndex("mediaType")));

        article.setAux1(data.getString(data.getColumnIndex("aux1")));
        article.setAux2(data.getString(data.getColumnIndex("aux2")));
        article.setAux3(data.getString(data.getColumnIndex("aux3")));
        article.setAux4(data.getString(data.getColumnIndex("aux4")));
        article.setAux5(data.getString(data.getColumnIndex("aux5")));

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    /**
     * Queries the single-article URI for its favorite column. A null cursor counts as not
     * favorite, and the cursor is closed before returning.
     */
    private boolean isFavorite(final ContentResolver cr, final int itemId)
    {
        final Uri uri = DBContract.ArticleEntry.buildArticleUri(String.valueOf(itemId));
        final Cursor c = cr.query(uri, new String[]{"favorite"}, null, null, null);
        if (c == null)
            return false;
        c.moveToFirst();
        boolean favorite = c.getInt(0) == 1;
        c.close();
        return favorite;
    }

    /**
     * Html.fromHtml turns the two <br/> tags into line breaks, so the plain-text share reads as
     * the title and a colon, a blank line, then the link. Each share also adds to the interstitial
     * count with the "ShareWeight" key.
     */
    @SuppressWarnings("deprecation")
    private void share()
    {
        final String text = mCurrentArticle.getTitle() + ":<br/><br/>" + mCurrentArticle.getLink();
        startActivity(Intent.createChooser(new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString())
                        .setType("text/plain"),
                ResourceResolver.getTextByLevel("toolbar_action_share")));
        InterstitialWrapper.addToInterstitialCount(getActivity(), "ShareWeight");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(final Context appContext, final WebView wv)
    {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        makeMediumDefaultZoom(settings);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        settings.setSupportMultipleWindows(true);
        // Despite its name, this turns off both file-URL access flags on Jelly Bean and later.
        allowUniversalAccessWhereSupported(settings);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // An explicit database path is set only below KitKat. The app cache path reuses the same
        // private "databases" directory.
        setDatabasePath(appContext, settings);
        settings.setAppCachePath(appContext.getApplicationContext()
                .getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(false);

        // Text zoom is fixed at 100%, leaving text size to the template's defaultFontSize value.
        makeTextZoom(settings, 100);

        wv.setHorizontalScrollBarEnabled(false);
        wv.setFocusable(true);

        wv.setWebChromeClient(new CustomizedChromeClient());

        // Custom client that overrides shouldOverrideUrlLoading to handle the clicks
        PMWebViewClient basicClient = new NewsWebClient();
        // Add all supported protocols
        basicClient.addProtocol(new PMRSSProtocol(appContext));
        wv.setWebViewClient(basicClient);

    }

    /**
     * Below KitKat the WebView database goes to the app's private "databases" directory, and on
     * later versions this does nothing.
     */
    private void setDatabasePath(Context appContext, WebSettings settings)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            settings.setDatabasePath(appContext.getApplicationContext()
                    .getDir("databases", Context.MODE_PRIVATE).getPath());
        }
    }

    /**
     * The MEDIUM default zoom density is applied only below KitKat.
     */
    private void makeMediumDefaultZoom(WebSettings s)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            s.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    /**
     * setTextZoom is called only from Ice Cream Sandwich on, so older devices keep their default
     * text size.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void makeTextZoom(WebSettings s, int zoom)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            s.setTextZoom(zoom);
        }
    }

    /**
     * The file-URL access flags exist only from Jelly Bean on, so earlier versions keep their
     * defaults.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void allowUniversalAccessWhereSupported(WebSettings settings)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Splitting on "</p>" removes the closing tags. For example, "<p>A</p><p>B</p><p>C</p>" gives
     * ["<p>A","<p>B","<p>C"], so the upper page gets "<p>A<p>B" and the lower page gets "<p>C".
     * Only the upper page carries the title, date, image, author and media flags.
     */
    private void createHtmlFrameworkWithAds() {

        final Map<String, Object> params = new HashMap<>();

        // The default pattern is replaced by the configured one when that is non-empty. A
        // publication time of 0 renders as an empty date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String strDateFormat = AppConfig.getInstance().getRSSStringByLevel("detail_date_format", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (strDateFormat != null && !strDateFormat.isEmpty()) {
            dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        }
        long timeInMillis = mCurrentArticle.getPubDate();
        String formattedPubDate = (timeInMillis == 0) ? "" : dateFormat.format(new Date(timeInMillis));

        // The stored text size defaults to 4 here, while the single-page builder defaults to 3.
        // The same value goes to both pages of the split.
        int originalSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sp_newsDetailTextSize", 4);

        String headlineCapitalized = StringUtils.capitalizeFirstLetter(formattedPubDate);
        String[] allParagraphs = mCurrentArticle.getXml().split("</p>");
        String stringWithoutAds = "";
        String stringWithAds = "";

        for (int i = 0; i < allParagraphs.length; i++) {
            if (i < 2) {
                stringWithoutAds += allParagraphs[i];
            } else {
                stringWithAds += allParagraphs[i];
            }
        }

        params.put("title", mCurrentArticle.getTitle());
        params.put("isAndroid", true);
        params.put("pubDate", headlineCapitalized);
        params.put("content", buildNewsContent(stringWithoutAds));
        params.put("channelName", mChannelName);
        params.put("accImg", "accImg");
        params.put("channelClassName", StringUtils.transliterate(mChannelName));
        params.put("defaultFontSize", String.valueOf(originalSize));

        if (!mCurrentArticle.getImage().isEmpty()) {

            // An image field of exactly "\n\n" is replaced by the first image URL from the
            // multimedia rows, or by "" when there is none.
            if (mCurrentArticle.getImage().equals("\n\n")) {
                mCurrentArticle.setImage(getImgFromArticle(getContext()));
            }

            String url = mCurrentArticle.getImage();

            String cacheDir = Utils.getExternalAppPath(getContext());

            File cacheDirectory = new File(cacheDir + "images/");
            // The cache name is the URL's hashCode in decimal, which can be negative, such as
            // "-1234", and it sits under images/ of the external app path.
            String fileName = String.valueOf(url.hashCode());

            String outUri = cacheDirectory + "/" + fileName;
            File file = new File(outUri);

            // The raw URL is used first. It is swapped for the protocol URI when the device is
            // online or a copy is already cached, so offline pages without a copy keep the plain
            // URL.
            params.put("imgUrl", url);

            // Online the protocol fetches and keeps the image; offline it serves a kept one.
            if (NetworkUtils.isConnected() || file.exists()) {
                params.put("imgUrl", PMRSSProtocol.buildUriForImage(url));
            }
        }

        params.put("author", mCurrentArticle.getAuthor());
        params.put("authorTextColor", ResourcesUtils.getColorNoAlpha(getActivity(), R.color.accent));

        String channelNameDetail = AppConfig.getInstance().getColorByLevel("statusBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (channelNameDetail != null && !channelNameDetail.isEmpty()) {
            params.put("channelNameColor", channelNameDetail);
        }

        // Must run before compile so the media flags are in params and the bridge's click handlers
        // have launchers to call.
        addMultimedia(params);

        // Compiling is asynchronous. The progress bar is hidden only when the upper page's HTML is
        // ready.
        WebWrapper.getInstance().compile("news_detail.mustache", params, new CompileListener() {
            @Override
            public void onCompileFinish(String html) {

                showLoadingProgressBar(false);
                // Clear cache to avoid consuming old data
                mDetailWebView.clearCache(false);

                mDetailWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // The base URL points at files/webapp/, so relative paths in the HTML, such as
                // images/video_icon_youtube.png, resolve there.
                mDetailWebView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/",
                        html,
                        "text/html",
                        "utf-8",
                        null);
            }
        });


        // The lower page receives only its content, the font size and the platform flag, with no
        // title, date, image or media.
        final Map<String, Object> paramsSecond = new HashMap<>();
        paramsSecond.put("content", buildNewsContent(stringWithAds));

        paramsSecond.put("defaultFontSize", String.valueOf(originalSize));
        paramsSecond.put("isAndroid", true);
        WebWrapper.getInstance().compile("news_detail.mustache", paramsSecond, new CompileListener() {
            @Override
            public void onCompileFinish(String html) {

                // Clear cache to avoid consuming old data
                mDetailWebViewSecond.clearCache(false);

                mDetailWebViewSecond.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                mDetailWebViewSecond.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/",
                        html,
                        "text/html",
                        "utf-8",
                        null);
            }
        });

    }
    /**
     * Builds the same template parameters as the split version but passes the whole cleaned body,
     * and loads only the upper WebView.
     */
    private void createHtmlFramework()
    {

        final Map<String, Object> params = new HashMap<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String strDateFormat = AppConfig.getInstance().getRSSStringByLevel("detail_date_format", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if(strDateFormat != null && !strDateFormat.isEmpty()) {
            dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        }
        long timeInMillis = mCurrentArticle.getPubDate();
        String formattedPubDate = (timeInMillis == 0) ? "" : dateFormat.format(new Date(timeInMillis));

        int originalSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("sp_newsDetailTextSize", 3);

        String headlineCapitalized = StringUtils.capitalizeFirstLetter(formattedPubDate);

        params.put("title", mCurrentArticle.getTitle());
        params.put("isAndroid", true);
        params.put("pubDate", headlineCapitalized);
        params.put("content", buildNewsContent(mCurrentArticle.getXml()));
        params.put("channelName", mChannelName);
        params.put("accImg", "accImg");
        params.put("channelClassName", StringUtils.transliterate(mChannelName));
        params.put("defaultFontSize", String.valueOf(originalSize));

        // The image handling matches the split version: a "\n\n" placeholder is resolved from
        // multimedia, and the protocol URI is used when online or already cached.
        if(!mCurrentArticle.getImage().isEmpty()) {

            if (mCurrentArticle.getImage().equals("\n\n")) {
                mCurrentArticle.setImage(getImgFromArticle(getContext()));
            }

            String url = mCurrentArticle.getImage();

            String cacheDir = Utils.getExternalAppPath(getContext());

            File cacheDirectory = new File(cacheDir + "images/");
            String fileName = String.valueOf(url.hashCode());

            String outUri = cacheDirectory + "/" + fileName;
            File file = new File(outUri);


            params.put("imgUrl", url);

            // Online the protocol fetches and keeps the image; offline it serves a kept one.
            if (NetworkUtils.isConnected() || file.exists()) {
                params.put("imgUrl", PMRSSProtocol.buildUriForImage(url));
            }
        }

        params.put("author", mCurrentArticle.getAuthor());
        params.put("authorTextColor", ResourcesUtils.getColorNoAlpha(getActivity(), R.color.accent));

        String channelNameDetail = AppConfig.getInstance().getColorByLevel("statusBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if(channelNameDetail != null && !channelNameDetail.isEmpty()) {
            params.put("channelNameColor", channelNameDetail);
        }

        addMultimedia(params);

        WebWrapper.getInstance().compile("news_detail.mustache", params, new CompileListener() {
            @Override
            public void onCompileFinish(String html) {

                showLoadingProgressBar(false);
                // Clear cache to avoid consuming old data
                mDetailWebView.clearCache(false);

                mDetailWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                mDetailWebView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/",
                        html,
                        "text/html",
                        "utf-8",
                        null);
            }
        });

    }
    /**
     * Builds a separate multimedia bundle from the provider instead of reusing multimediaBundle,
     * and returns its first image URL, or "" when the list is null, empty or begins with null.
     */
    private String getImgFromArticle(final Context context) {

        int articleId = mCurrentArticle.getId();
        int id = mCurrentArticle.getArticleId();
        int type = mCurrentArticle.getContentType();
        MultimediaBundle mediaBundle = new MultimediaBundle(articleId, type);
        mediaBundle.addAll(new MultimediaDAO(context.getContentResolver()).findAllByArticleId(id));
        List<String> imgs = mediaBundle.getImageUrls();
        String firstImg;
        if(imgs != null && !imgs.isEmpty() && imgs.get(0) != null){
            firstImg = imgs.get(0);
        } else firstImg="";

        return firstImg;

    }


    /**
     * contentType is used as an ordinal of Article.MEDIA_TYPE, so values()[type] throws for an
     * out-of-range number. Types ordered before IMAGE_SINGLE add nothing. Single video, video
     * gallery and mixed return early, and all other types at or after IMAGE_SINGLE fall through to
     * the default viewer below.
     */
    private void addMultimedia(final Map<String, Object> params)
    {
        int type = mCurrentArticle.getContentType();
        Article.MEDIA_TYPE mediatypeEnum = Article.MEDIA_TYPE.values()[type];

        if (mCurrentArticle.getContentType() >= Article.MEDIA_TYPE.IMAGE_SINGLE.ordinal())
        {
            params.put("multimediaType", mCurrentArticle.getContentType());
            switch (mediatypeEnum)
            {
                case IMAGE_GALLERY:

                    params.put("mediaTypeGallery", true);
                    break;
                case VIDEO_SINGLE:
                {
                    params.put("mediaTypeVideo", true);
                    // Requires at least one video URL. The intent is built now, so a tap only
                    // starts it.
                    final Intent videoIntent = handleMediaIntent(multimediaBundle.getVideoUrls().get(0));
                    mMainMediaLaunchInterface = new OnLaunchMediaInterface()
                    {
                        @Override
                        public void onLaunchMedia()
                        {
                            getActivity().startActivity(videoIntent);
                        }
                    };
                    return;
                }
                case VIDEO_GALLERY:

                    params.put("mediaTypeVideo", true);
                    mMainMediaLaunchInterface = new OnLaunchMediaInterface()
                    {
                        @Override
                        public void onLaunchMedia()
                        {
                            // Index 0 opens the multimedia helper at the first item.
                            MultimediaContentHelper.handleMultimedia(getContext(),
                                    mCurrentArticle.getId(),
                                    multimediaBundle,
                                    0);
                        }
                    };
                    return;
                case MIXED:
                {
                    params.put("mediaTypeVideo", true);

                    // The gallery flag and a secondary launcher that opens at index 1 are added
                    // only when there is more than one image. For example, two images and one
                    // video give the gallery flag, with the primary launcher playing the single
                    // video directly.
                    if (multimediaBundle.getImageCount() > 1)
                    {
                        params.put("mediaTypeGallery", true);
                        mSecondaryMediaLaunchInterface = new OnLaunchMediaInterface()
                        {
                            @Override
                            public void onLaunchMedia()
                            {
                                MultimediaContentHelper.handleMultimedia(getContext(),
                                        mCurrentArticle.getId(),
                                        multimediaBundle,
                                        1);
                            }
                        };
                    }

                    // With more than one video, the primary tap opens the helper at index 0. With
                    // exactly one, it plays that video directly, and with none no primary launcher
                    // is set.
                    if (multimediaBundle.getVideoCount() > 1)
                    {
                        mMainMediaLaunchInterface = new OnLaunchMediaInterface()
                        {
                            @Override
                            public void onLaunchMedia()
                            {
                                MultimediaContentHelper.handleMultimedia(getContext(),
                                        mCurrentArticle.getId(),
                                        multimediaBundle,
                                        0);
                            }
                        };
                    }
                    else if (multimediaBundle.getVideoUrls() != null && multimediaBundle.getVideoUrls().size() > 0)
                    {
                        final Intent videoIntent = handleMediaIntent(multimediaBundle.getVideoUrls().get(0));
                        mMainMediaLaunchInterface = new OnLaunchMediaInterface()
                        {
                            @Override
                            public void onLaunchMedia()
                            {
                                getActivity().startActivity(videoIntent);
                            }
                        };
                    }
                    return;
                }
                default:
                    break;
            }

            // Image galleries and any other media open the default multimedia viewer
            mMainMediaLaunchInterface = new OnLaunchMediaInterface()
            {
                @Override
                public void onLaunchMedia()
                {
                    MultimediaContentHelper.handleMultimedia(getContext(),
                            mCurrentArticle.getId(),
                            multimediaBundle);
                }
            };
        }
    }

    /**
     * YouTube URLs open the fullscreen YouTube activity with the extracted id. Any other URL goes
     * to VideoPlayerActivity as the "videoUrl" extra.
     */
    private Intent handleMediaIntent(String url)
    {
        if (AppConfig.getInstance().isYouTubeVideo(getContext(), url))
        {
            String youtubeId = AppConfig.getInstance().getYoutubeId(getContext(), url);
            return YoutubeFullscreenActivity.createIntent(getActivity(), youtubeId, 0, true);
        }
        else
        {
            return new Intent(getActivity(), VideoPlayerActivity.class).putExtra("videoUrl", url);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // May run before the article has loaded. In that case the row id comes from the arguments,
        // and tracking is skipped because the link and title are still null.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {

            // Resolve the article to mark as read, from the loaded article or the arguments
            int _articleId = -1;
            String _origURL = null;
            String _title = null;

            if (mCurrentArticle == null && this.getArguments() != null)
            {
                _articleId = this.getArguments().getInt(ITEM_ID);

            } else if (mCurrentArticle != null)
            {
                _articleId = mCurrentArticle.getId();
                _origURL = mCurrentArticle.getLink();
                _title = mCurrentArticle.getTitle();
            }

            // The read flag is written whenever the page becomes visible. With neither an article
            // nor arguments, the id stays -1.
            markItemAsRead(_articleId);

            // Track the view of the RSS
            if (!TextUtils.isEmpty(_origURL) && !TextUtils.isEmpty(_title))
            {
                MASMetricsHelper.sendRssArticleVisited(_origURL, _title, mNotificationUrl);
            }
        }
    }

    /**
     * Sets read=1 on the row with this _id through the content provider, and does nothing while
     * the fragment has no context.
     */
    private void markItemAsRead(int itemId)
    {
        final ContentValues values = new ContentValues();
        values.put("read", 1);
        if (getContext() != null)
        {
            getContext().getContentResolver().update(
                    DBContract.ArticleEntry.CONTENT_URI,
                    values,
                    "_id=?",
                    new String[]{String.valueOf(itemId)});
        }
    }

    /**
     * Called by the bridge when the page's main media element is tapped. It does nothing if
     * addMultimedia set no launcher.
     */
    @Override
    public void onPrimaryMultimediaClick()
    {
        if (mMainMediaLaunchInterface != null)
        {
            mMainMediaLaunchInterface.onLaunchMedia();
        }
    }

    /**
     * Called for the secondary media element, which only mixed articles with more than one image
     * provide.
     */
    @Override
    public void onSecondaryMultimediaClick()
    {
        if (mSecondaryMediaLaunchInterface != null)
        {
            mSecondaryMediaLaunchInterface.onLaunchMedia();
        }
    }

    /**
     * Called from the onclick handlers that buildYoutubeHtml places in the page, with the video id
     * as written into that HTML.
     */
    @Override
    public void launchYoutube(String videoId)
    {
        final Intent intent = YoutubeFullscreenActivity.createIntent(getActivity(), videoId, 0, true);
        getActivity().startActivity(intent);
    }

    /**
     * The link argument is not used, and the current article's title and link are shared.
     */
    @Override
    public void shareItem(String link)
    {
        share();
    }

    /**
     * Removes one leading four-character "<br>". It then replaces each match of the configured
     * YouTube regex, whose first group must capture the video id, with a clickable thumbnail
     * block. Matcher.quoteReplacement keeps any "$" or "\" in that HTML from being read as group
     * references.
     */
    private String buildNewsContent(String body)
    {

        String youTubeUrlRegEx = AppConfig.getInstance().getRegexForYouTube(getContext());
        String thumbnailPattern = AppConfig.getInstance().getThumbnailPatternForYouTube(getContext());

        // Strip a leading line break from the body
        if (body.startsWith("<br>"))
        {
            body = body.substring(4);
        }

        if(youTubeUrlRegEx != null) {

            Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
            Matcher matcher = compiledPattern.matcher(body);
            StringBuffer content = new StringBuffer();

            while (matcher.find()) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();

                String videoId = matcher.group(1);// Video id is captured in the 1st group.
                String imageUrl = "";
                if (!TextUtils.isEmpty(thumbnailPattern) && videoId != null) {
                    // Each "[videoId]" in the thumbnail pattern becomes the id. For example,
                    // "thumbs/[videoId].jpg" with id "abc" gives "thumbs/abc.jpg".
                    imageUrl = thumbnailPattern.replaceAll("\\[videoId\\]", videoId);
                }
                matcher.appendReplacement(content, Matcher.quoteReplacement(buildYoutubeHtml(videoId, imageUrl)));
            }
            body = matcher.appendTail(content).toString();
        }
        return body;
    }

    /**
     * Both images call launchYoutube through jsBridge, and onerror hides an image that fails to
     * load. With no thumbnail URL, a bundled default background is used.
     */
    private String buildYoutubeHtml(String youtubeId, String imageUrl)
    {
        String videoHtml = "";

        if (imageUrl.isEmpty())
        {
            videoHtml =  "<div class=\"detail_image_container\">" +
                    "<img  class=\"detail_image\" onerror='this.style.display = \"none\"' alt=\"\" src=\"images/video_default_background_big.png\" " +
                    "onclick=\" jsBridge.callHandler('launchYoutube', '" + youtubeId + "')\" />" +
                    "<img  class=\"media-icon-main\" onerror='this.style.display = \"none\"' alt=\"\" src=\"images/video_icon_youtube.png\" " +
                    "onclick=\"jsBridge.callHandler('launchYoutube', '" + youtubeId + "')\" /></div>" +
                    "<br />";
        }
        else
        {
            videoHtml = "<div class=\"detail_image_container\">" +
                    "<img  class=\"detail_image\" onerror='this.style.display = \"none\"' alt=\"\" src=\"" + imageUrl + "\" onclick=\"jsBridge.callHandler('launchYoutube', '" + youtubeId + "')\" />" +
                    "<img  class=\"media-icon-main\" onerror='this.style.display = \"none\"' alt=\"\" src=\"images/video_icon_youtube.png\" onclick=\"jsBridge.callHandler('launchYoutube', '" + youtubeId + "')\" /></div>" +
                    "<br />";
        }

        return videoHtml;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Lollipop and later answer mFilePathCallback, while KitKat and earlier answer
        // mUploadMessage. Unmatched codes or missing callbacks go to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null)
            {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // check that the response is a good one
            if (resultCode == Activity.RESULT_OK)
            {
                // A successful camera capture may return no intent data, so the path of the file
                // made for the camera is used.
                if (data == null)
                {
                    // if there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null)
                    {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
                else
                {
                    String dataString = data.getDataString();
                    if (dataString != null)
                    {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // A value is always delivered, null on cancel or on missing data, so the page's
            // pending file request is answered before the callback is cleared.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mUploadMessage == null)
            {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri result = null;

            try
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // With no intent data, the camera output URI prepared in openFileChooser is
                    // returned.
                    result = data == null ? mCapturedImageURI : data.getData();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    private class CustomizedChromeClient extends WebChromeClient
    {
        /**
         * Makes a temporary file named from "JPEG_", the current time as yyyyMMdd_HHmmss, an
         * underscore and a random suffix, ending in ".jpg", in the public pictures directory.
         */
        private File createImageFile() throws IOException
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName,  ".jpg",  storageDir);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            // An older pending request is answered with null before being replaced, so only one
            // callback is outstanding at a time.
            if (mFilePathCallback != null)
            {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null)
            {
                // Create the File where the photo should go
                File photoFile = null;
                try
                {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                }
                catch (IOException ex)
                {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null)
                {
                    // The "file:" prefix lets onActivityResult parse the path directly as a URI.
                    mCameraPhotoPath = "file:"  + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                else
                {
                    // If the photo file could not be made, the camera option is dropped and only
                    // gallery selection is offered.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null)
            {
                intentArray = new Intent[]{takePictureIntent};
            }
            else
            {
                intentArray = new Intent[0];
            }

            // The chooser's main intent picks an image from content providers, and the camera,
            // when available, is added as an extra initial choice.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, ResourceResolver.getTextByLevel("search_text"));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);

            // Returning true means this client has taken charge of answering filePathCallback,
            // which onActivityResult does.
            return true;
        }

        /**
         * All three openFileChooser signatures lead to the two-argument form. The accept type and
         * capture values are not used.
         */
        public void openFileChooser(final ValueCallback<Uri> uploadMsg)
        {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture)
        {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType)
        {
            mUploadMessage = uploadMsg;

            // App folder inside the public pictures directory
            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

            if (!imageStorageDir.exists())
            {
                // Create the folder if it does not exist yet
                imageStorageDir.mkdirs();
            }

            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

            Log.d(LOG_TAG, "OpenFileChooser -> File: " + file);

            // Saved so that onActivityResult can return the camera output when the result intent
            // is null.
            mCapturedImageURI = Uri.fromFile(file);

            // Camera capture image intent
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, ResourceResolver.getTextByLevel("search_text"));

            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            // The result is handled in onActivityResult
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

        }
    }

}
