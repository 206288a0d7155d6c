package com.galdaro.visor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.xml.objects.IssueItems;

/**
 * Horizontal pager of the reader's columns. It leaves a horizontal drag to the page under the
 * finger while that page, or a page item on it, can still move that way (see
 * {@link PMTouchHandler}), and a pinch to the zoomable page.
 */
public class IPViewPager extends ViewPager {

    /**
     * Pointers down in the move being checked. PMTouchHandler takes it as its last argument; with
     * more than one the zoomable page keeps the gesture.
     */
    private int mPointerCount;

    /**
     * The issue items are not needed to page; the reader builds its pager with them.
     */
    public IPViewPager(Context context, IssueItems issueItems) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mPointerCount = ev.getPointerCount();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * ViewPager hands in x and y local to v; a PMTouchHandler takes them in its parent's
     * coordinates, as ViewPagerPage passes them on to its page items.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof PMTouchHandler && ((PMTouchHandler) v).isAbleToScrollHorizontally(
                x + v.getLeft(), y + v.getTop(), -dx, mPointerCount)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
