/*
 * Scrolls a single child larger than itself in both directions, driven by a gesture detector.
 * Drags move it through onScroll with distances trimmed to the child's edges, while flings run a
 * Scroller whose positions computeScroll clamps and applies frame by frame. onInterceptTouchEvent
 * takes a one-finger drag from the child only after it passes the touch slop, and only when a
 * ViewPagerPage child cannot scroll that way itself; multi-finger events are never intercepted.
 * Every scroll passes through scrollTo, which lets an InvalidateCallback decide whether the child
 * must redraw. With the 4:3 flag set and the app config enabling a fixed ratio, onMeasure shrinks
 * the measured size to that ratio.
 */
package com.galdaro.visor.views.pdfview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Page;

public class IPVScrollView extends FrameLayout implements PMTouchHandler {

    private static final String LOG_TAG = IPVScrollView.class.getCanonicalName();
    private static final boolean DEBUG = false;

    private static final int INVALID_POINTER = -1;

    /**
     * Receives the down event from onInterceptTouchEvent and later events from onTouchEvent; its
     * listener does all the scrolling.
     */
    protected GestureDetectorCompat mDragDetector;
    /**
     * Per-instance ratio flag and page, set by the four-argument constructor.
     */
    private boolean mFourThirds;
    private Page mPage;
    /**
     * Set once a one-finger move passes the slop while the child cannot scroll; from then on every
     * move is intercepted until up or cancel.
     */
    private boolean mIsBeingDragged;
    /**
     * Id of the pointer being tracked, or INVALID_POINTER when no gesture is in progress.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Last position of the active pointer; move deltas in onInterceptTouchEvent are measured from
     * it.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Paging touch slop in pixels that a move must exceed on either axis before a drag starts.
     */
    private int mTouchSlop;

    /**
     * Used only for fling animations; drags scroll directly through scrollBy.
     */
    private Scroller mScroller;
    private InvalidateCallback mInvalidateCallback;

    public IPVScrollView(Context context) {
        this(context, null);
    }

    public IPVScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, INVALID_POINTER);
    }

    public IPVScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragDetector = new GestureDetectorCompat(context, mScrollGestureListener);
        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * This is the only constructor that sets the page, and onMeasure reads the page on every pass.
     */
    public IPVScrollView(Context context, boolean fourByThree, Page p) {
        this(context);
        mFourThirds = fourByThree;
        mPage=p;
    }

    /**
     * Forces a 4:3 (or 3:4) measured size when the fixed ratio is enabled,
     * oriented according to whether the page is landscape.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        boolean isLandscape;
        // A page counts as landscape when its width exceeds its height divided by the pages per
        // page. For example, a page 800 wide and 1200 high with 2 per page gives 800 > 600, so it
        // is landscape.
        isLandscape = (mPage.getWidth() > ((mPage.getHeight()/mPage.getPagNumPerPage())));

        final float viewHeight = getMeasuredHeight();
        final float viewWidth = getMeasuredWidth();
        float xySize;

        // The measured size is rewritten only when the instance flag and the app-wide setting are
        // both on; otherwise the FrameLayout's own result stands.
        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
            // A view at least 4:3 wide keeps its height. For example, a 1200x800 view with a
            // landscape page becomes 1066x800.
            if (viewWidth / viewHeight >= 4.f / 3.f) {
                if (isLandscape) {
                    xySize = 4.f * viewHeight / 3.f;
                    setMeasuredDimension((int) xySize, (int) viewHeight);
                } else {
                    xySize = 3.f * viewHeight / 4.f;
                    setMeasuredDimension((int) xySize, (int) viewHeight);
                }
            } else if (viewHeight / viewWidth >= 4.f / 3.f) {
                if (isLandscape) {
                    xySize = 3.f * viewWidth / 4.f;
                    setMeasuredDimension((int) viewWidth, (int) xySize);
                } else {
                    xySize = 4.f * viewWidth / 3.f;
                    setMeasuredDimension((int) viewWidth, (int) xySize);
                }
            } else {
                // Between the two ratios, a landscape page keeps the width and a portrait page
                // keeps the height. For example, a 900x1000 view with a portrait page becomes
                // 750x1000.
                if (isLandscape) {
                    xySize = 3.f * viewWidth / 4.f;
                    setMeasuredDimension((int) viewWidth, (int) xySize);
                } else {
                    xySize = 3.f * viewHeight / 4.f;
                    setMeasuredDimension((int) xySize, (int) viewHeight);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances a running fling to the current time and returns false once
        // it has finished.
        if (mScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            // An axis on which the child does not overflow stays at offset zero.
            final int x = existHorizontalScroll() ? mScroller.getCurrX() : 0;
            final int y = existVerticalScroll() ? mScroller.getCurrY() : 0;

            if (oldX != x || oldY != y) {
                // The fling is bounded by the child's full size, so its position is clamped here
                // to child size minus view size.
                final int xAux = clamp(x, getWidth(), getChildAt(0).getWidth());
                final int yAux = clamp(y, getHeight(), getChildAt(0).getHeight());
                scrollTo(xAux, yAux);
                // Requests another frame so the fling keeps advancing; once the position stops
                // changing, no further frame is requested.
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollTo(getScrollX(), getScrollY());
    }

    public void setInvalidateCallback(InvalidateCallback invalidateCallback) {
        mInvalidateCallback = invalidateCallback;
    }

    private boolean canScrollVertically(float distanceY) {
        if (!existVerticalScroll()) {
            return false;
        }

        // A negative distance moves toward the start and needs a positive offset; a positive
        // distance needs content left beyond the visible end.
        if (distanceY < 0) {
            return getScrollY() > 0;
        } else {
            return (getScrollY() + getHeight()) < getChildAt(0).getHeight();
        }
    }

    private boolean canScrollHorizontally(float distanceX) {
        if (!existHorizontalScroll()) {
            return false;
        }

        if (distanceX < 0) {
            return getScrollX() > 0;
        } else {
            return (getScrollX() + getWidth()) < getChildAt(0).getWidth();
        }
    }

    public boolean existVerticalScroll() {
        if (getChildCount() == 0) {
            return false;
        }
        return getChildAt(0).getHeight() > getHeight();
    }

    public boolean existHorizontalScroll() {
        if (getChildCount() == 0) {
            return false;
        }
        return getChildAt(0).getWidth() > getWidth();
    }

    private final GestureDetector.SimpleOnGestureListener mScrollGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A finger landing stops any running fling, and returning true keeps the detector
            // reporting the scroll and fling events that follow.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are the previous finger position minus the current one, so a finger moving
            // up gives a positive distanceY and moves the content offset down.
            int x = 0;
            int y = 0;

            if (existVerticalScroll()) {
                y = computeDistanceAllow((int) distanceY, getScrollY(), getHeight(), getChildAt(0).getHeight(), 0);
            }

            if (existHorizontalScroll()) {
                x = computeDistanceAllow((int) distanceX, getScrollX(), getWidth(), getChildAt(0).getWidth(), 0);
            }

            // Returns false when both axes are already at their limits, so the step counts as
            // unused.
            if (x != 0 || y != 0) {
                scrollBy(x, y);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the content offset moves against the finger; the
            // upper bounds are the child's full size, which computeScroll trims.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0,
                    getChildAt(0).getWidth(), 0, getChildAt(0).getHeight());
            ViewCompat.postInvalidateOnAnimation(IPVScrollView.this);
            return true;
        }
    };

    @Override
    public void scrollTo(int x, int y) {
        boolean invalidate = false;
        if (mInvalidateCallback != null) {
            // The callback runs before super.scrollTo changes getScrollX and getScrollY, so it
            // sees both the old and the new offsets.
            invalidate = mInvalidateCallback.needInvalidate(getScrollX(), getScrollY(), x, y);
        }
        super.scrollTo(x, y);
        if (invalidate && getChildCount() > 0) {
            getChildAt(0).invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        // Pinch
        if (pointerCount > 1) {
            // When one finger of a multi-touch gesture lifts, tracking moves to another pointer;
            // the event itself is still not intercepted, which leaves pinches to the child.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEventCompat.ACTION_POINTER_UP) {
                onSecondaryPointerUp(event);
            }
            return false;
        }
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger. We want to intercept this
         * motion.
         */
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // The end of a gesture clears the drag state so the next down starts fresh.
        if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            mIsBeingDragged = false;
            mActivePointerId = INVALID_POINTER;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mIsBeingDragged = false;
                // The down is fed to the detector here because after a later move is intercepted,
                // onTouchEvent only receives the events that follow it.
                mDragDetector.onTouchEvent(event);
                break;
            }

            case MotionEvent.ACTION_MOVE:
                final int activePointerId = mActivePointerId;
                if (activePointerId != INVALID_POINTER) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    // The tracked pointer is absent from this event, so nothing is decided.
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float y = MotionEventCompat.getY(event, pointerIndex);
                    float dx = x - mLastMotionX;
                    float dy = y - mLastMotionY;
                    float xDiff = Math.abs(dx);
                    float yDiff = Math.abs(dy);

                    // If the child can scroll in the dominant direction, the move is left to it.
                    // The reference point then follows the finger, so the slop is measured afresh
                    // from here.
                    if (canScroll(this, false, (int) dx, (int) dy, (int) x, (int) y, event.getPointerCount())) {
                        mLastMotionX = x;
                        mLastMotionY = y;
                        return false;
                    }

                    // A move past the slop on either axis starts a drag, and the return below then
                    // intercepts it.
                    if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                        mIsBeingDragged = true;
                        mLastMotionX = x;
                        mLastMotionY = y;
                    }
                }
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down that touches a screen edge is refused, so the rest of that gesture does not reach
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        return mDragDetector.onTouchEvent(event);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            // TODO: Make this decision more intelligent.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    protected boolean canScroll(View v, boolean checkV, int dx, int dy, int x, int y, int pointerCount) {
        // Only a single ViewPagerPage child is consulted; any other child never blocks
        // interception.
        if (getChildCount() == 1 && getChildAt(0) instanceof ViewPagerPage) {
            final ViewPagerPage group = (ViewPagerPage) getChildAt(0);
            // Touch coordinates are shifted by the scroll offset into the child's content space.
            final int scrollabsoluteX = x + v.getScrollX();
            final int scrollabsoluteY = y + v.getScrollY();

            // The axis with the larger move is checked, and ties go horizontal. The delta is
            // negated to turn finger movement into a scroll distance; for example, dx -12 and dy 5
            // asks horizontally with distance 12.
            if (Math.abs(dx) < Math.abs(dy)) {
                return group.isAbleToScrollVertically(scrollabsoluteX, scrollabsoluteY, -dy, pointerCount);
            } else {
                return group.isAbleToScrollHorizontally(scrollabsoluteX, scrollabsoluteY, -dx, pointerCount);
            }
        }

        return false;
    }

    @Override
    public boolean isAbleToScrollVertically(float x, float y, float distance, int pointerCount) {
        // The coordinates and pointer count are ignored; only the current offset and the child
        // size decide.
        return canScrollVertically(distance);
    }

    @Override
    public boolean isAbleToScrollHorizontally(float x, float y, float distance, int pointerCount) {
        return canScrollHorizontally(distance);
    }

    /**
     * Positions past the end snap to childSize minus size, and negative ones snap to zero. For
     * example, with size 1000 and childSize 1500, 700 becomes 500 and -30 becomes 0.
     */
    public static int clamp(int position, int size, int childSize) {
        if (position > 0) {
            final int rest = (position + size) - childSize;
            return rest >= 0 ? (childSize - size) : position;
        } else if (position < 0) {
            return position <= 0 ? 0 : position;
        }
        return position;
    }

    /**
     * Trims a scroll step so the offset stays between limit and childSize minus size; the callers
     * pass limit 0. With scrolled 450, size 1000 and childSize 1500, a step of 80 becomes 50 and a
     * step of -500 becomes -450.
     */
    private int computeDistanceAllow(int distance, int scrolled, int size, int childSize, int limit) {
        if (distance < limit) {
            if (scrolled == limit) {
                distance = 0;
            } else if (scrolled + distance < limit) {
                distance = -scrolled;
            }
        } else {
            final int rest = (scrolled + size) - childSize;

            if (rest == 0) {
                distance = limit;
            } else if (rest + distance > 0) {
                distance = childSize - (scrolled + size);
            }
        }
        return distance;
    }

    public interface InvalidateCallback {
        /**
         * Receives the offsets before and after a scrollTo and returns whether the child must be
         * invalidated.
         */
        boolean needInvalidate(float oldX, float oldY, float x, float y);
    }

    public interface GestureCallback {

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onLongPress();

        boolean onDoubleTap(MotionEvent e);
    }

    @Override
    public boolean canViewPagerIntercept(float x, float y) {
        return true;
    }
}
