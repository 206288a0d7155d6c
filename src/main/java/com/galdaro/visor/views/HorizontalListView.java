/*
 * Builds one child view per adapter row inside onLayout, but only when mDataChanged is set:
 * setAdapter and the data observer set it and request a layout. Each layout pass then places the
 * rows left to right, computes mMaxScrollX from their total width, and clamps the scroll to it.
 * Touches go to the gesture detector. Drags scroll the list within that range, and taps are mapped
 * to a row through the scroll offset.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose rows stand side by side and scroll horizontally with the finger. A tap on a row
 * goes to the OnItemClickListener. Every row of the adapter is built, so it suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** True until the rows have been built again from the adapter. */
    private boolean mDataChanged;
    /** How far the rows can scroll: their total width less the width shown. */
    private int mMaxScrollX;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Setting the flag and requesting a layout makes the next onLayout rebuild every row
            // from the adapter.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the scroll grows and later
                // rows come into view.
                scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll turns the tap into content coordinates, the space of the
                // children's left and right. For example, a tap at 100 with scroll 300 gives 400,
                // which hits a row spanning 350 to 500.
                final int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is the adapter position, because onLayout adds one child
                        // per position, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // The new adapter's rows start from the left edge; onChanged then flags a rebuild and
        // requests a layout.
        scrollTo(0, 0);
        mDataObserver.onChanged();
    }

    /**
     * No row is ever selected.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row at position to the left edge, as far as the rows allow.
     */
    @Override
    public void setSelection(int position) {
        // The child index equals the adapter position only after a layout has built the rows.
        final View child = getChildAt(position);
        if (child != null) {
            scrollTo(clampScrollX(child.getLeft() - getPaddingLeft()), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mDataChanged) {
            removeAllViewsInLayout();
            final int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // No view is recycled: convertView is null, so the adapter builds each row anew.
                final View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }

        // Each row keeps its own width and gets the height of the list.
        final int height = bottom - top - getPaddingTop() - getPaddingBottom();
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly. MATCH_PARENT and WRAP_CONTENT are negative, so they
            // measure unspecified and the row takes its natural width.
            final int widthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec, 0, params.height));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, rows ending at 1000 with right padding 20 in a view 600 wide give 420.
        // Content narrower than the view gives 0.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // Keeps the current scroll inside the new range, for example after the rows shrink.
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private int clampScrollX(int scrollX) {
        return Math.max(0, Math.min(scrollX, mMaxScrollX));
    }
}
