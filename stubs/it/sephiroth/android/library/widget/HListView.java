// Stand-in for the HListView library's horizontal list (not served by a registry): a small real
// horizontal list. It holds one child view per adapter item, laid out left to right and rebuilt
// when the adapter's data change; a horizontal drag scrolls it, and a tap on an item goes to the
// OnItemClickListener with the item's position and id.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Unlike the library's list, which creates views only for the items on screen and recycles them,
 * this stub gives every adapter item a child view and rebuilds all of them on each data change,
 * and a drag moves the content only while the finger moves, with no fling afterward.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    private final int mTouchSlop;
    private ListAdapter mAdapter;
    private int mContentRight;
    private int mPendingPosition = -1;
    private int mPendingLeft;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        scrollTo(0, 0);
        fillChildren();
    }

    /**
     * Scrolls so that the item at position stands x pixels from the left edge, as far as the list
     * can scroll. Takes effect at the next layout.
     */
    public void setSelectionFromLeft(int position, int x) {
        mPendingPosition = position;
        mPendingLeft = x;
        requestLayout();
    }

    private void fillChildren() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        boolean reuse = count > 0 && mAdapter.getViewTypeCount() == 1;
        for (int i = 0; i < count; i++) {
            // A view is handed back for reuse only by its index, and only when the adapter reports
            // a single view type, so the library's per-type recycling of views is absent.
            View child = mAdapter.getView(i, reuse && i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, childWidthSpec, heightMeasureSpec);
            contentWidth += child.getMeasuredWidth();
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        mContentRight = left + getPaddingRight();
        if (mPendingPosition >= 0 && mPendingPosition < getChildCount()) {
            scrollToClamped(getChildAt(mPendingPosition).getLeft() - mPendingLeft);
        } else {
            scrollToClamped(getScrollX());
        }
        mPendingPosition = -1;
    }

    private void scrollToClamped(int x) {
        int max = Math.max(0, mContentRight - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(event.getX());
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event.getX());
                if (mDragging) {
                    scrollToClamped(getScrollX() + (int) (mLastX - event.getX()));
                    mLastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    clickItemAt(event.getX() + getScrollX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void startDragIfMoved(float x) {
        if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void clickItemAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
