/*
 * Shows the enabled channels of one section as swipeable pages, each with a matching tab. onCreate
 * finds the section of the requested channel through the content provider. It then loads that
 * section's enabled channels, skipping feedType 5, into mChannels and picks the starting tab. That
 * list must be filled before onCreateView, which builds the tabs and the pager adapter from it.
 * Each page change updates the current channel, the activity's side menu, the toolbar and an
 * interstitial counter. Config decides whether the tab strip is shown with themed colors or
 * hidden, in which case the toolbar title shows the channel name.
 */
package com.galdaro.visor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.rsslibrary.RSSLibraryManager;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.adapters.ChannelPagerAdapter;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

import java.util.ArrayList;

public class ChannelsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Used both for the newInstance argument and for saved state, so a recreated fragment reopens
     * on the channel last selected rather than the one first requested.
     */
    public static final String CHANNEL_ID_KEY = "channelId";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ChannelPagerAdapter mAdapter;
    /**
     * Index into both mChannels and the tabs; the two share the same order, so one index serves
     * both.
     */
    private int mCurrentTab = 0;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    /**
     * Read once in onCreate; onPageScrolled reads the config flag again instead of using this
     * field.
     */
    private boolean mIsTabEnabled;
    /**
     * mChannelId stays 0 when no argument is given.
     */
    private int mChannelId, mSectionId;
    private ArrayList<Channel> mChannels;

    public ChannelsFragment() {
    }

    /**
     * No argument is set, so mChannelId stays 0 and the section comes from a row with _id 0 if one
     * exists, otherwise section 0.
     */
    public static ChannelsFragment newInstance() {
        return new ChannelsFragment();
    }

    public static ChannelsFragment newInstance(int channelId) {

        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putInt(CHANNEL_ID_KEY, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments because onPageSelected keeps mChannelId current
        // while swiping.
        if (savedInstanceState != null) {
            mChannelId = savedInstanceState.getInt(CHANNEL_ID_KEY);
        } else {

            Bundle args = getArguments();
            if (args != null) {
                mChannelId = args.getInt(CHANNEL_ID_KEY);
            }

        }
        // Order matters: the section is resolved first, then that section's channels are loaded,
        // and only then can getTabPosition search the filled list.
        mChannels = new ArrayList<>();
        mSectionId = getSectionFromChannel(mChannelId);
        getChannelsFromDatabase(mSectionId);
        // A channel not in the list, for example a disabled one, falls back to tab 0.
        mCurrentTab = getTabPosition(mChannelId);
        mIsTabEnabled = AppConfig.getInstance().isChannelsTabEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CHANNEL_ID_KEY, mChannelId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channels, container, false);
        // The toolbar and action bar belong to the host activity, and the next line requires that
        // host to be a ViewerPlusActivity.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mActionBar = ((ViewerPlusActivity) getActivity()).getSupportActionBar();

        mTabLayout = (TabLayout) rootView.findViewById(R.id.main_tabLayout);
        initTabLayout();
        mViewPager = (ViewPager) rootView.findViewById(R.id.main_viewPager);

        for (Channel channel : mChannels) {
            mTabLayout.addTab(mTabLayout.newTab().setText(channel.getName()));
        }
        mAdapter = new ChannelPagerAdapter(mChannels, getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setupWithViewPager(mViewPager, true);

        // Runs after the tabs exist because updateToolbar reads the current tab's text for the
        // title.
        if (!mIsTabEnabled) {
            hideLogo();
            updateToolbar();
        }
        // Syncs every channel, or when config says otherwise only the first channel of this
        // section; an empty list syncs nothing.
        if(AppConfig.getInstance().loadAllChannels()){
            RSSLibraryManager.getInstance().doSync(getActivity());
        } else if (!mChannels.isEmpty()) {
            Channel channel = mChannels.get(0);
            RSSLibraryManager.getInstance().doSyncForChannel(getActivity(),channel.getId());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Applies the tab chosen in onCreate or updatePager; getTabAt gives null for a missing
            // index, such as tab 0 of an empty section, and the resulting exception is only
            // logged.
            mTabLayout.getTabAt(mCurrentTab).select();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not reload mChannels, so a channel from another section maps to tab 0 of the current
     * list; onPageSelected updates mChannelId only if the selection actually moves the pager.
     */
    public void updatePager(int channelId, int sectionId) {
        mSectionId = sectionId;
        mCurrentTab = getTabPosition(channelId);
        try {
            mTabLayout.getTabAt(mCurrentTab).select();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
        if (!mIsTabEnabled) {
            updateToolbar();
        }
    }

    /**
     * Each of the three colors uses the configured name when it is non-empty and the resource
     * default otherwise; for example, a null channelsTabText gives white text.
     */
    private void initTabLayout() {
        if (!mIsTabEnabled) {
            mTabLayout.setVisibility(View.GONE);

        } else {

            AppConfig config = AppConfig.getInstance();
            ConfigCompacter.Source source = ConfigCompacter.Source.COMMON;
            ResourceResolver.Level level = ResourceResolver.Level.GLOBAL_PAYLOAD;

            int defaultTabColor = ContextCompat.getColor(getContext(), R.color.primary_dark);
            String tabColorName = config.getColorByLevel("channelsTabBackground", source, level);
            int tabColor = tabColorName != null && !tabColorName.isEmpty() ? UIUtils.getColorIdentifier(tabColorName) : defaultTabColor;

            int defaultTextColor = ContextCompat.getColor(getContext(), R.color.white);
            String textColorName = config.getColorByLevel("channelsTabText", source, level);
            int textColor = textColorName != null && !textColorName.isEmpty() ? UIUtils.getColorIdentifier(textColorName) : defaultTextColor;

            int defaultIndicatorColor = ContextCompat.getColor(getContext(), R.color.white);
            String indicatorColorName = config.getColorByLevel("channelsTabIndicator", source, level);
            int indicatorColor = indicatorColorName != null && !indicatorColorName.isEmpty() ? UIUtils.getColorIdentifier(indicatorColorName) : defaultIndicatorColor;

            mTabLayout.setBackgroundColor(tabColor);
            mTabLayout.setTabTextColors(ColorStateList.valueOf(textColor));
            mTabLayout.setSelectedTabIndicatorColor(indicatorColor);
            // The indicator height is in pixels, so it does not scale with screen density.
            mTabLayout.setSelectedTabIndicatorHeight(6);
        }

    }

    /**
     * A linear search where the first match wins; an unknown id or an empty list gives 0, so the
     * first channel is shown.
     */
    private int getTabPosition(int channelId) {

        for (int idx = 0; idx < mChannels.size(); idx++) {
            if (mChannels.get(idx).getId() == channelId) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * If several rows matched, the last one read would win; no row gives section 0. The cursor is
     * closed on both paths.
     */
    private int getSectionFromChannel(int channelId) {
        Cursor cursor = getContext().getContentResolver().query(DBContract.ChannelEntry.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(channelId)}, null);
        int section = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                section = cursor.getInt(cursor.getColumnIndex("sectionId"));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return section;
    }

    private void getChannelsFromDatabase(int sectionId) {
        // Both placeholders are bound as strings: enabled becomes "1", and feedType is compared
        // against the literal '5'.
        String where = "enabled=? AND feedType!='5' AND sectionId=?";
        String[] args = new String[]{String.valueOf(1), String.valueOf(sectionId)};
        Cursor cursor = getContext().getContentResolver().query(DBContract.ChannelEntry.CONTENT_URI, null, where, args, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Only id, name and url are copied into each Channel, in the order the provider
                // returns the rows.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                Channel channel = new Channel();
                channel.setId(id);
                channel.setName(name);
                channel.setUrl(url);
                mChannels.add(channel);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Assumes the toolbar contains the logo view whenever the toolbar exists.
     */
    private void hideLogo() {
        if (mToolbar != null) {
            ImageView logo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView);
            logo.setVisibility(View.GONE);
        }

    }

    /**
     * The title is the current tab's text; a missing tab raises a NullPointerException, which is
     * caught and logged.
     */
    private void updateToolbar() {
        if (mActionBar != null) {
            try {
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setTitle(mTabLayout.getTabAt(mCurrentTab).getText().toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the page at the pager's current index, which is obtained through the adapter's
     * instantiateItem; the instanceof test also skips a null result.
     */
    public void updateData() {
        HomeFragment fragment = ((HomeFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem()));
        if (fragment instanceof HomeFragment) {
            fragment.updateData();
        }
    }

    /**
     * Same lookup as updateData, forwarding the start of the progress wheel.
     */
    public void startProgressWheel() {
        HomeFragment fragment = ((HomeFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem()));
        if (fragment instanceof HomeFragment) {
            fragment.startProgressWheel();
        }
    }

    /**
     * Same lookup again, forwarding the stop.
     */
    public void stopSyncProgressWheel() {
        HomeFragment fragment = ((HomeFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem()));
        if (fragment instanceof HomeFragment) {
            fragment.stopSyncProgressWheel();
        }
    }

    /**
     * Runs on every scroll frame with position set to the leftmost visible page. For a channel
     * named "Sports" it first tries "toolbar_logo_channel_sports".
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        boolean appTAbs = AppConfig.getInstance().isChannelsTabEnabled();
        if (mToolbar != null && appTAbs) {
            ImageView logo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView);
            String logoName = "toolbar_logo_channel_" + mChannels.get(position).getName().toLowerCase();
            Drawable logoDrawable = UIUtils.getToolbarLogo(getContext(), logoName, ResourceResolver.Level.GLOBAL_PAYLOAD);
            // Fall back to the generic logo when the channel has none of its own
            if (logoDrawable == null) {
                logoDrawable = UIUtils.getToolbarLogo(getContext(), "toolbar_logo", ResourceResolver.Level.GLOBAL_PAYLOAD);
            }

            logo.setImageDrawable(logoDrawable);
        }
    }

    /**
     * Order matters: state and the side menu are updated first, then the page loads its data if it
     * is empty, and then updateToolbar reads the new mCurrentTab. Each change adds to the
     * "ChangeChannelWeight" interstitial count.
     */
    @Override
    public void onPageSelected(int position) {
        this.mCurrentTab = position;
        Channel channel = mChannels.get(mCurrentTab);
        int channelId = channel.getId();
        mChannelId = channelId;
        String channelName = channel.getName();
        ((ViewerPlusActivity) getActivity()).setLateralMenuSelected(channelId, channelName);

        HomeFragment fragment = ((HomeFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem()));
        if (fragment instanceof HomeFragment) {
            fragment.updateChannelIfEmpty(channelId);
        }
        if (!mIsTabEnabled) {
            updateToolbar();
        }
        InterstitialWrapper.addToInterstitialCount(getActivity(), "ChangeChannelWeight");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Undoes the toolbar changes made in onCreateView when tabs are hidden: the title is switched
     * off and the logo is shown again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (!mIsTabEnabled) {
            if (mActionBar != null) {
                mActionBar.setDisplayShowTitleEnabled(false);
            }
            if (mToolbar != null) {
                ImageView logo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView);
                logo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set in onCreate and changed by updatePager, so it reflects the last section passed in even
     * though mChannels is not reloaded.
     */
    public int getSectionId() {
        return mSectionId;
    }
}
