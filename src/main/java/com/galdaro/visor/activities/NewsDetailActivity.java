/*
 * Shows a swipeable sequence of articles, one NewsDetailWebFragment per article id from the
 * intent's ITEMS array. It opens at a given position, which it takes from saved state on
 * recreation and from the intent otherwise. Each swipe to a new page, and each fresh launch, adds
 * a read weight to the interstitial-ad counter. The toolbar gets a logo chosen by channel name and
 * is coloured from the global payload configuration, with app resources as the fallback. The keys
 * it reads are public in initBundle so that other activities can build its intent.
 */
package com.galdaro.visor.activities;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.NewsDetailWebFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

public class NewsDetailActivity extends AppCompatActivity {

    private int[] mItemsId;
    private ViewPager mViewPager;
    private String mChannelName;
    private String mChannelProperties;
    private Menu mMenu;
    private Toolbar mToolbar;
    private String mNotificationUrl;
    private String mCampaignName;
    private String mCampaignKeyword;
    private String mChannelHost;



    private Object _adTop;
    private Object _adBottom;

    /**
     * Extra keys shared with launchers: SplashActivity uses ITEMS, POSITION, CHANNEL_NAME,
     * CHANNEL_PROPERTIES, NOTIFICATION_URL and IS_NOTIFICATION to forward a notification here.
     */
    public interface initBundle {
        String ITEMS = "itemsID";
        String POSITION = "position";
        String ITEM_ID = "id";
        String CHANNEL_NAME = "channelName";
        String CHANNEL_PROPERTIES = "channelProperties";
        String NOTIFICATION_URL = "notificationUrl";
        String QUERY_PARAMETER_CAMPAIGN = "pk_campaign";
        String QUERY_PARAMETER_KWD = "pk_kwd";
        String IS_NOTIFICATION = "Notificacion";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);
        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);

        //We increase the counter used to show interstitials ads
        if (savedInstanceState == null) {
            // Counted only on a fresh start, so recreating the activity, as after rotation, does
            // not count the same visit twice.
            InterstitialWrapper.addToInterstitialCount(NewsDetailActivity.this, "ReadNewsWeight");
        }

        int articlePosition = 0;

        // Phones are locked to portrait, while tablets, as the is_tablet resource reports, may
        // rotate.
        if (!NewsDetailActivity.this.getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(savedInstanceState != null) {
            // The saved position is what onSaveInstanceState stored, so the reader comes back on
            // the page it left and not on the one first opened.
            articlePosition = savedInstanceState.getInt(initBundle.POSITION);
        } else {
            articlePosition = getIntent().getExtras().getInt(initBundle.POSITION);
        }
        // ITEMS, channel and campaign values always come from the original intent, even on
        // recreation.
        mItemsId = getIntent().getExtras().getIntArray(initBundle.ITEMS);
        mChannelName = getIntent().getExtras().getString(initBundle.CHANNEL_NAME);
        mChannelProperties = getIntent().getExtras().getString(initBundle.CHANNEL_PROPERTIES);
        mNotificationUrl = getIntent().getExtras().getString(initBundle.NOTIFICATION_URL);
        mCampaignName = getIntent().getExtras().getString(initBundle.QUERY_PARAMETER_CAMPAIGN);
        mCampaignKeyword = getIntent().getExtras().getString(initBundle.QUERY_PARAMETER_KWD);

        NewsPageAdapter adapter = new NewsPageAdapter(getSupportFragmentManager());

        mMenu = null;

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The current item is set before the listener is added, so jumping to the start page does
        // not run onPageSelected and is not counted again.
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(articlePosition);
        mViewPager.addOnPageChangeListener(adapter);

        initToolbar();
    }

    private void initToolbar(){

        mToolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // The logo resource name is built from the channel, for example channel "Sports" gives
            // "toolbar_logo_channel_sports", and the default logo stays if none is found.
            Drawable logoDrawable = UIUtils.getToolbarLogo(NewsDetailActivity.this, "toolbar_logo_channel_".concat(mChannelName).toLowerCase(), ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (logoDrawable != null) {
                ((ImageView)mToolbar.findViewById(R.id.toolbar_logo_imageView)).setImageDrawable(logoDrawable);
            }

            //Set the navigation button colour
            String navigationBarButtons = AppConfig.getInstance().getColorByLevel("navigationBarButtons", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            Drawable backArrow = getResources().getDrawable(R.drawable.menu_arrow_left);
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same arrow resource.
            backArrow.mutate().setColorFilter(UIUtils.getColorIdentifier(navigationBarButtons), PorterDuff.Mode.SRC_ATOP);
            mToolbar.setNavigationIcon(backArrow);

            mToolbar.setTitleTextColor(ContextCompat.getColor(NewsDetailActivity.this, android.R.color.white));

            //Set the navigation bar color
            String navigationBarColor = AppConfig.getInstance().getColorByLevel("navigationBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            // An empty configured colour falls back to the app's colorPrimary.
            if (!navigationBarColor.isEmpty()) {
                mToolbar.setBackgroundColor(UIUtils.getColorIdentifier(navigationBarColor));
            } else { // default color
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Stored before super so the value is in the bundle that onCreate reads back.
        outstate.putInt(initBundle.POSITION, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outstate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button and closes the activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class NewsPageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public NewsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing fragment as stale and rebuild it
            // on a data-set change.
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(int i) {
            int itemPosition = i;
            // The pager position maps straight to an index in mItemsId, and the fragment also
            // receives that position.
            int articleId = mItemsId[itemPosition];

            return NewsDetailWebFragment.newInstance(mChannelName, mChannelProperties, articleId, itemPosition, mNotificationUrl);
        }

        @Override
        public int getCount() {
            // A missing ITEMS extra gives an empty pager, not a crash here.
            return mItemsId == null ? 0 : mItemsId.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Every page the user moves to counts as another read article toward the next
            // interstitial.
            InterstitialWrapper.addToInterstitialCount(NewsDetailActivity.this, "ReadNewsWeight");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
