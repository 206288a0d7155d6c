/*
 * Feeds a horizontal pager in which each position is a VerticalViewPager over the pages returned
 * for that position, backed by its own PDFVerticalPagerAdapter. Each vertical adapter is cached
 * under the item id of its first page, so other code can ask whether an item is loaded or make it
 * redraw. The same id is stored as the pager's tag so destroyItem can drop the entry. A scroll
 * listener on every vertical pager reports page changes to the tile factory, the visit metrics and
 * the flow context, and tells the vertical adapter which page was entered and which was left.
 */
package com.galdaro.visor.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.ViewPagerPageEmpty;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Page;

import java.util.Hashtable;
import java.util.List;

public class PDFHorizontalPagerAdapter extends PagerAdapter {

    public static String LOG_TAG = "PDFHorizontalPagerAdapter";
    /**
     * Issue objects from xml configurations
     */
    private IssueItems mIssueItems;
    private SparseArray<VerticalViewPager> mViewPagers;
    /**
     * Maps item id to vertical adapter for every horizontal position currently instantiated.
     */
    private Hashtable<Integer, PDFVerticalPagerAdapter> mCacheItemIdToAdapter;
    /**
     * Vertical index at which the next instantiated pager opens; that single pager consumes it and
     * it is reset to 0.
     */
    public int startAt;

    /**
     * adds a vertical view pager adapter to an item id cache
     */
    private void addToCache(Integer itemId, PDFVerticalPagerAdapter adapter) {
        if (itemId == null) {
            return;
        }

        synchronized (mCacheItemIdToAdapter) {
            mCacheItemIdToAdapter.put(itemId, adapter);
        }
    }

    /**
     * removes a vertical view pager adapter from an item id cache
     */
    private void removeFromCache(Integer itemId) {
        if (itemId == null) {
            return;
        }

        synchronized (mCacheItemIdToAdapter) {
            mCacheItemIdToAdapter.remove(itemId);
        }
    }

    /**
     * checks if an item is load on this adapter
     */
    public boolean isLoadThisItemId(Integer itemId) {
        if (itemId == null || mCacheItemIdToAdapter == null) {
            return false;
        }

        synchronized (mCacheItemIdToAdapter) {
            return mCacheItemIdToAdapter.containsKey(itemId);
        }
    }

    /**
     * Makes the vertical pager showing this item rebuild its pages; does nothing when the item is
     * not currently instantiated.
     */
    public void refreshItemId(Integer itemId) {
        if (itemId == null) {
            return;
        }

        synchronized (mCacheItemIdToAdapter) {
            PDFVerticalPagerAdapter adapter = mCacheItemIdToAdapter.get(itemId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void clearCaches() {
        mCacheItemIdToAdapter.clear();
        mViewPagers.clear();
    }

    public PDFHorizontalPagerAdapter(IssueItems issueItems) {
        this.mIssueItems = issueItems;
        this.mViewPagers = new SparseArray<>();
        startAt = 0;
        mCacheItemIdToAdapter = new Hashtable<>();
    }

    @Override
    public int getCount() {
        // The count depends on the current device orientation, so it can change on rotation.
        return mIssueItems.getTotalPageNumByOrientation(DeviceUtils.getDeviceOrientation());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        VerticalViewPager vp = (VerticalViewPager) object;
        // The tag was set to the first page's item id in instantiateItem.
        int itemId = (Integer) vp.getTag();

        removeFromCache(itemId);

        PDFVerticalPagerAdapter adapter = (PDFVerticalPagerAdapter) vp.getAdapter();
        // Drops the vertical adapter's page views and observers before the pager is detached.
        adapter.clearCache();
        mViewPagers.delete(position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        List<Page> pages = mIssueItems.getPages(position);
        boolean isFourThirds = mIssueItems.isFourThirds(container.getContext().getResources().getConfiguration().orientation);
        // Built before startAt is reset, so only this pager's index path carries the requested
        // start index.
        IndexPath indexPath = IndexPath.createIndexPath(position, startAt);
        PDFVerticalPagerAdapter adapter = new PDFVerticalPagerAdapter(pages, indexPath, isFourThirds);

        // Assumes at least one page per position, since the first page supplies both the cache key
        // and the tag.
        addToCache(pages.get(0).getItemId(), adapter);

        final VerticalViewPager vp = new VerticalViewPager(container.getContext(), mIssueItems);
        vp.setTag(pages.get(0).getItemId());
        vp.setAdapter(adapter);
        container.addView(vp);
        // Example: with startAt 3 the new pager opens at its fourth page, then startAt returns to
        // 0 so neighbours created later start at the top.
        if (startAt != 0) {
            vp.setCurrentItem(startAt);
            startAt = 0;
        }
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Vertical index captured when a drag starts; it starts at 0.
            private int prevIdx;

            @Override
            public void onPageSelected(int position1) {
                // The index path pairs this horizontal position with the newly selected vertical
                // page.
                IPVDualPagerActivity.getTileFactory().moveTo(IndexPath.createIndexPath(position, position1));
                VisorApp.getContext().setIndexStackPage(position1);
            }

            @Override
            public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A page change is handled only once scrolling stops: a drag from page 1
                        // that settles on page 2 calls startAndRestarPage(1, 2), while a drag that
                        // falls back to page 1 does nothing.
                        if (prevIdx != vp.getCurrentItem()) {
                            startAndRestarPage(prevIdx, vp.getCurrentItem());

                            prevIdx = vp.getCurrentItem();

                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        prevIdx = vp.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    default:

                        break;
                }
            }

            private void startAndRestarPage(int oldVal, int newVal) {
                PDFVerticalPagerAdapter adapter = (PDFVerticalPagerAdapter) vp.getAdapter();

                ViewGroup pageView = adapter.getPageAt(newVal);
                if (pageView != null) {
                    // Only ViewPagerPage views update metrics and context; a placeholder page
                    // changes nothing.
                    if (pageView instanceof ViewPagerPage) {
                        //Start send metrix calculation
                        IPVDualPagerActivity.sendEventVisitPage();
                        IPVDualPagerActivity.initEventVisitPage("normal");

                        // The item is looked up by the item id of the page now shown.
                        final Item item = mIssueItems.getItemById(((ViewPagerPage) pageView).getPage().getItemId());
                        updateIssuCtxOnFlowContext(item.getPagesForOrientation().get(0), item);

                        // Enter is signalled before leave, so an exception ignored in the leave
                        // call never skips the autoplay of the new page.
                        adapter.notifyPageEnter(newVal);
                        try {
                            adapter.notifyPageLeave(oldVal);
                        } catch (IllegalStateException isE) {
                            // ignored
                        }
                    } else if (pageView instanceof ViewPagerPageEmpty) {
                    }
                }
            }

            /**
             * Update issu context on the flow context
             *
             * @param page
             */
            private void updateIssuCtxOnFlowContext(Page page, Item item) {
                // Ids are passed as strings of their int value.
                IssueCtx.Item currentItemCtx = new IssueCtx.Item(String.valueOf(item.getId().intValue()), item.getName(), item.getSect());
                // The caller passes the item's first page, so this index is 0 on that path.
                int normalOrientationIndex = item.getPagesForOrientation().indexOf(page);
                // The fourth field is 1-based and the last is 0-based: with the vertical pager on
                // index 2 they read "3" and, while mViewPagers still holds this pager at this
                // position, "2".
                IssueCtx.Page currentPageCtx = new IssueCtx.Page(String.valueOf(page.getId().intValue()), page.getName(), normalOrientationIndex + "", vp.getCurrentItem() + 1 + "", item.getFirstPageIndexOrientation() + "", mViewPagers.get(position).getCurrentItem() + "");
                VisorApp.getManager().getCurrentContext().updateIssueCtx(currentItemCtx, currentPageCtx);
            }

        });
        startAt = 0;
        mViewPagers.put(position, vp);
        return vp;
    }

    public VerticalViewPager getViewPagerAt(int position) {
        return mViewPagers.get(position);
    }

    /**
     * getItemPosition(Object object) is called by PagerAdapter.notifyDataSetChanged()
     */
    @Override
    public int getItemPosition(Object object) {
        // Forces every horizontal page to be rebuilt on a data change, which also registers fresh
        // vertical adapters in the cache.
        return POSITION_NONE;
    }

}
