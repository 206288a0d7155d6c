package com.galdaro.visor.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.pageitems.slideshow.transformers.SwipeUpPageTransformer;
import com.galdaro.visor.xml.objects.IssueItems;

/**
 * ViewPager turned on its side: its pages follow each other vertically and a vertical drag pages.
 * ViewPager still lays the pages out side by side; the page transformer draws each one below the
 * one before, and the pager reads its touch events with the axes swapped. It never claims a
 * horizontal drag, so an outer horizontal pager gets those, and it leaves a vertical drag to a
 * page that can still pan that way (see {@link PMTouchHandler}).
 */
public class VerticalViewPager extends ViewPager {

    /**
     * Pointers down in the move being checked. PMTouchHandler takes it as its last argument; with
     * more than one the zoomable page keeps the gesture (a pinch).
     */
    private int mPointerCount;

    /**
     * The issue items are not needed to page; a column of the reader is built with them.
     */
    public VerticalViewPager(Context context, IssueItems issueItems) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new SwipeUpPageTransformer());
        // The edge glow of ViewPager is drawn at the left and right edges, which are not the ends here.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mPointerCount = ev.getPointerCount();
        final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The pages get the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    /**
     * The pages only move vertically, so an outer horizontal pager may take any horizontal drag.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * ViewPager asks this with the swapped event: dx is the vertical move and (y, x) the touch
     * point, each scaled as in swapXY. The pages are asked in their own axes.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        final float width = getWidth();
        final float height = getHeight();
        return canScrollVertically(this, (int) (dx * height / width), (int) (y * width / height),
                (int) (x * height / width));
    }

    /**
     * Whether v, or a view under (x, y) inside it, can still move its content for a finger move of
     * dy. x and y are local to v; a PMTouchHandler takes them in its parent's coordinates, as
     * ViewPagerPage passes them on to its page items. The pages of this pager are found where the
     * page transformer draws them.
     */
    private boolean canScrollVertically(View v, int dy, int x, int y) {
        if (v instanceof PMTouchHandler && ((PMTouchHandler) v).isAbleToScrollVertically(
                x + v.getLeft(), y + v.getTop(), -dy, mPointerCount)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                final int childX = (int) (x + group.getScrollX() - child.getLeft() - child.getTranslationX());
                final int childY = (int) (y + group.getScrollY() - child.getTop() - child.getTranslationY());
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                        && canScrollVertically(child, dy, childX, childY)) {
                    return true;
                }
            }
        }
        return v != this && v.canScrollVertically(-dy);
    }

    /**
     * Swaps the axes of the event in place, each scaled to the other's length, so that
     * ViewPager's horizontal paging follows vertical moves. A second call gives the event back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }
}
