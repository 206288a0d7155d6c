/*
 * Provides a horizontal strip of cells, each pairing a page-number label with an inner vertical
 * ListView that shows one group of pages from IssueItems through a CoverFlowAdapter. The number of
 * cells depends on the current device orientation. Inner adapters are kept by cell position in
 * mAdapters, so rebinding a cell reuses them. They are also kept by the item id of each group's
 * first page in a Hashtable, which isLoadThisItemId and refreshItemId use to find and redraw a
 * group. Clicks in an inner list are reported as (cell position, page index) through the
 * page-selected listener. After clearAll the adapter must not be used again.
 */
package com.galdaro.visor.views.adapters;

import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.CoverFlow;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for horizontal list
 */
public class HorizontalCoverItemAdapter extends BaseAdapter {

    private static final String LOG_TAG = "HorizontalCoverItemAdapter";

    private IssueItems mIssueItems;
    /**
     * Maps the item id of a group's first page to that group's inner adapter; only addToCache adds
     * entries, and removeFromCache does not touch mAdapters.
     */
    private Hashtable<Integer, CoverFlowAdapter> mCacheItemIdToAdapter;
    /**
     * Inner adapters by cell position; clearAdapters empties this map so the next bind builds new
     * adapters, but it leaves the id map untouched.
     */
    private SparseArray<CoverFlowAdapter> mAdapters = new SparseArray<CoverFlowAdapter>();

    private CoverFlow.OnPageSelectedListener mPageSelectedListener;

    private int mCoverNumeroPagBgColor;

    private boolean mHasCoverNumeroPagBgColor;

    private int mThumbWidth;

    // Save the mode to show in listview
    // one page or all.
    private int mCurrentNavMode;

    /**
     * To start the list in specific position
     */
    private int mStartAtIndex;


    /**
     * Constructor
     */
    public HorizontalCoverItemAdapter(IssueItems items, int width, int navMode) {
        super();
        mIssueItems = items;
        mCacheItemIdToAdapter = new Hashtable<Integer, CoverFlowAdapter>();

        final String numeroPagBgColor = AppConfig.getInstance().getBackgroundValueById("coverflowNumeroPagBg",
                ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE);
        // When no colour is configured, populateView leaves the label background
        // untouched. Color.parseColor throws if the configured string cannot be parsed.
        mCoverNumeroPagBgColor = numeroPagBgColor != null ? Color.parseColor(numeroPagBgColor) : -1;
        mHasCoverNumeroPagBgColor = numeroPagBgColor != null;
        mThumbWidth = width;
        mCurrentNavMode = navMode;
    }

    public void setNavigationMode(int newmode) {
        mCurrentNavMode = newmode;
    }

    private void addToCache(Integer itemId, CoverFlowAdapter cfa) {

        // Null ids are ignored because Hashtable rejects null keys with a NullPointerException.
        if (itemId == null) {
            return;
        }

        // Every access to the id map locks on the map itself, so checks and updates from the
        // public methods do not interleave.
        synchronized (mCacheItemIdToAdapter) {
            mCacheItemIdToAdapter.put(itemId, cfa);
        }
    }

    public void removeFromCache(Integer itemId) {

        if (itemId == null) {
            return;
        }

        synchronized (mCacheItemIdToAdapter) {
            mCacheItemIdToAdapter.remove(itemId);
        }
    }

    /**
     * Set the listener to detect any Single Click in any cover.
     * 
     * @param listener
     */
    public void setOnPageSelectedListener(CoverFlow.OnPageSelectedListener listener) {
        mPageSelectedListener = listener;
    }

    public boolean isLoadThisItemId(Integer itemId) {

        // The null check on the map also covers calls made after clearAll.
        if (itemId != null && mCacheItemIdToAdapter != null) {
            synchronized (mCacheItemIdToAdapter) {
                return mCacheItemIdToAdapter.containsKey(itemId);
            }
        }
        return false;
    }

    public void refreshItemId(Integer itemId) {

        if (itemId == null) {
            return;
        }

        synchronized (mCacheItemIdToAdapter) {

            // Ids with no cached adapter are ignored; a hit redraws only that group's thumbnails.
            CoverFlowAdapter cfa = mCacheItemIdToAdapter.get(itemId);

            if (cfa != null) {
                cfa.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {

        // The count is worked out again on every call from the current orientation, so after a
        // rotation the strip must be refreshed for the count and the bound cells to agree.
        final DeviceUtils.Orientation orientation = DeviceUtils.getDeviceOrientation();
        return mIssueItems.getTotalPageNumByOrientation(orientation);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = null;
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.cover_flow_horizontal_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);

            // Listeners are attached only when a cell is first inflated; reused cells keep theirs.
            initView(v);

        } else {
            v = convertView;
        }

        // Get next list of pages to draw on the adapter
        final List<Page> pages = mIssueItems.getPages(position);

        final ViewHolder viewHolder = ViewHolder.from(v.getTag());
        populateView(viewHolder, pages, position);
        return v;
    }

    private void initView(View v) {

        final ViewHolder viewHolder = ViewHolder.from(v.getTag());

        if (VersionUtils.isGingerbreadOrHigher()) {
            // setOverScrollMode exists from API level 9 (Gingerbread), so older devices skip it.
            viewHolder.listPage.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        viewHolder.listPage.setOnItemClickListener(new CoverFlowItemSelected());
        
    }

    private void populateView(final ViewHolder viewHolder, final List<Page> listPages, final int position) {

        viewHolder.listPage.setPadding(5, 0, 5, 0);
        // The cell position is stored on the inner list at each bind, so a recycled list reports
        // its current cell when a page in it is clicked.
        viewHolder.listPage.setTag(position);
        viewHolder.listPage.getLayoutParams().width = mThumbWidth;

        // Set the page number
        final Page firstPage = listPages.get(0);
        final String pageNumberString = getPageNumberFormatted(firstPage.getName());
        viewHolder.pageName.setText(pageNumberString);

        // With no colour configured, the label keeps the background from its layout.
        if (mHasCoverNumeroPagBgColor) {
            viewHolder.pageName.setBackgroundColor(mCoverNumeroPagBgColor);
        }

        // Set style
        ResourceResolver.setStyleToTextViewByLevel(viewHolder.pageName, "coverflowNumeroPagFont",
                ResourceResolver.Level.ISSUE);

        // In navigation mode 1 each list shows a single cover,
        // otherwise it shows all the pages of its group.
        int length = mCurrentNavMode == 1 ? 1 : listPages.size();

        // A cached adapter only gets its count updated, so a change of navigation mode takes
        // effect; its page list is not replaced, so a new group at the same position appears only
        // after clearAdapters.
        if (mAdapters.get(position) != null) {
            mAdapters.get(position).setCount(length);
            mAdapters.get(position).notifyDataSetChanged();
            viewHolder.listPage.setAdapter(mAdapters.get(position));
        } else {
            CoverFlowAdapter adapter = new CoverFlowAdapter(viewHolder.listPage.getContext(), listPages, length);
            // Only new adapters enter the id map; if the first page's item id is null, addToCache
            // skips it.
            addToCache(listPages.get(0).getItemId(), adapter);
            viewHolder.listPage.setAdapter(adapter);
            mAdapters.put(position, adapter);
        }
 
        // Set position
        viewHolder.listPage.smoothScrollToPosition(mStartAtIndex);
    }

    /**
     * 
     * Use Regular Expression to get the page number in the title
     * 
     * @param pageName
     * @return
     */
    private String getPageNumberFormatted(String pageName) {

        // Matches an optional word of letters (including á or Á) followed by a space, then a
        // number or a range. For "Page 12 - 13", group 1 is "Page " and group 3 is "12 - 13". The
        // pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("(([a-z\u00e1A-Z\u00C1])+ )?(\\d+( ?- ?\\d+)?)");
        Matcher matcher = pattern.matcher(pageName);

        final boolean hidePageNumber = AppConfig.getInstance().hidePageNumberText();

        // The name is cut down to the number only when the config hides page-number text and the
        // pattern matches; otherwise it is returned unchanged.
        if (matcher.find() && hidePageNumber) {
            pageName = matcher.group(3);
        }

        return pageName;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d(LOG_TAG, "finalize");
    }

    static class ViewHolder {

        ListView listPage;
        TextView pageName;

        public ViewHolder(View v) {
            listPage = (ListView) v.findViewById(R.id.listView1);
            pageName = (TextView) v.findViewById(R.id.cover_flow_label_page_name);
        }

        public static ViewHolder from(Object inst) {
            return (ViewHolder) inst;
        }
    }

    /**
     * ClickListener CoverFlow.
     */
    private class CoverFlowItemSelected implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mPageSelectedListener != null) {
                // The tag is the cell position set in populateView, and position is the page index
                // within that cell's group.
                Integer row = (Integer) parent.getTag();
                mPageSelectedListener.onPageSelected(row, position);
            }
        }
    }

    public void clearAdapters() {
        mAdapters.clear();
    }

    /**
     * 
     * @param width
     */
    public void setRowWidth(int width) {
        mThumbWidth = width;
    }

    public Page getFirstPaget() {
        Page rt = null;

        // Returns null when there are no items or the first group is missing or empty.
        if (mIssueItems != null && mIssueItems.getPages(0) != null && mIssueItems.getPages(0).size() != 0) {
            rt = mIssueItems.getPages(0).get(0);
        }

        return rt;
    }

    /**
     * Afterwards getCount, getView, clearAdapters and the cache methods that lock on the map
     * throw, because the fields they use are null.
     */
    public void clearAll() {
        mIssueItems = null;

        mAdapters.clear();
        mAdapters = null;

        mCacheItemIdToAdapter.clear();
        mCacheItemIdToAdapter = null;
        mPageSelectedListener = null;
    }


    /**
     * Set position to start.
     * 
     * @param index
     */
    public void setStartAtIndex(int index) {
        mStartAtIndex = index;
    }
}
