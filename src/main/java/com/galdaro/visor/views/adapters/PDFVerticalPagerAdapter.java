/*
 * Supplies the vertical list of pages for one item. A page whose PDF file is present locally
 * becomes a ViewPagerPage wrapped in an IPVScrollView and registered with a page observable, so
 * the horizontal adapter can start autoplay when the page is entered and restart it when the page
 * is left. A page without a file becomes a placeholder showing the page name. The inner page views
 * are kept by position for getPageAt, and destroyItem and clearCache release them together with
 * the tile factory entry and the observers.
 */
package com.galdaro.visor.views.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.ViewPagerPageEmpty;
import com.galdaro.visor.views.observers.PDFPageObservable;
import com.galdaro.visor.views.pdfview.IPVScrollView;
import com.galdaro.visor.views.verticalviewpager.VerticalPagerAdapter;
import com.galdaro.visor.xml.objects.Page;

import java.io.File;
import java.util.List;

public class PDFVerticalPagerAdapter extends VerticalPagerAdapter {

    /**
     * Holds the inner page view, not the scroller added to the container, so getPageAt lets
     * callers test for ViewPagerPage.
     */
    private SparseArray<ViewGroup> mPagesView;
    private List<Page> mPages;

    private IndexPath mIndexPath;

    private PDFPageObservable mPageObservable;

    /**
     * Fixed at construction from the page list size.
     */
    private int mPageNumber;

    private final boolean mIsFourThirds;

    public PDFVerticalPagerAdapter(List<Page> pages, IndexPath indexPath, boolean isFourThirds) {
        this.mPagesView = new SparseArray<>();
        this.mPageObservable = new PDFPageObservable();
        this.mPages = pages;
        this.mPageNumber = mPages.size();
        this.mIndexPath = indexPath;
        this.mIsFourThirds = isFourThirds;
    }

    @Override
    public int getCount() {
        return mPageNumber;
    }

    public ViewGroup getPageAt(int position) {
        return mPagesView.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = mPages.get(position);

        if (pdfExist(page)) {
            // The index path has its vertical index set to this position.
            ViewPagerPage pdfView = new ViewPagerPage(container.getContext(), page, mIndexPath.setV(position), mIsFourThirds);
            pdfView.setTag(position);

            IPVScrollView scroller = new IPVScrollView(container.getContext(), mIsFourThirds, page);
            scroller.addView(pdfView);
            scroller.setInvalidateCallback(pdfView);
            scroller.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            container.addView(scroller);

            // Observers are keyed by position, matching the positions passed to notifyPageEnter
            // and notifyPageLeave.
            mPageObservable.registerObserver(pdfView.getPageObserver(), position);
            mPagesView.put(position, pdfView);
            return scroller;
        } else {
            ViewPagerPageEmpty pdfView = new ViewPagerPageEmpty(container.getContext());
            pdfView.setInfoText(page.getName());
            container.addView(pdfView);
            mPagesView.put(position, pdfView);
            return pdfView;
        }
    }

    private boolean pdfExist(Page mPage) {
        // The three parts are joined with no separator added, so each must carry its own slashes.
        String path = ResourcesManager.getInstance().getQuioscosLocalPath()
                + VisorApp.getInstance().manager.getCurrentContext().getOutputPath()
                + mPage.getPdf();

        File pdfFile = new File(path);
        return pdfFile.exists();
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        // Releases the tile factory's entry for this page's index path before the view is removed.
        IPVDualPagerActivity.getTileFactory().destroyPosition(mIndexPath.setV(position));
        ViewGroup pageLayout = (ViewGroup) view;
        ((ViewGroup) collection).removeView(pageLayout);
        try {
            // Placeholder pages never registered an observer; an IllegalStateException from
            // unregistering is ignored.
            mPageObservable.unregisterObserver(position);
        } catch (IllegalStateException isE) {
            // ignored
        }
        mPagesView.remove(position);
    }

    public void clearCache() {
        mPagesView.clear();
        mPageObservable.unregisterAll();
    }

    public void notifyPageLeave(int position) {
        mPageObservable.notifyRestart(position);
    }

    public void notifyPageEnter(int position) {
        mPageObservable.notifyStartAutoplay(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * getItemPosition(Object object) is called by PagerAdapter.notifyDataSetChanged()
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
