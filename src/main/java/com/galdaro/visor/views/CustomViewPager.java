/*
 * A ViewPager whose touch handling and page-scroll speed can be changed at runtime. A move type
 * picks an EventModifier, and every touch event is remapped through it before ViewPager sees it,
 * so vertical or mirrored swipes drive the normal horizontal paging. The touchEnable flag, set
 * only through the three-argument constructor, makes both intercept and touch handling return
 * false. setDuration swaps in a scroller that uses a fixed animation length.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    public enum MOVE_TYPE {LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM,BOTTOM_TOP}
    private boolean touchEnable = true;
    /**
     * Passed to every FixedSpeedScroller from setDuration, so page transitions move at a constant
     * rate.
     */
    LinearInterpolator mInterpolator = new LinearInterpolator();
    private float mLastMotionX;
    private float mLastMotionY;
    public EventModifier mModifier;

    public CustomViewPager(Context context) {
        super(context);

    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public CustomViewPager(Context context, boolean touchEnable) {
        super(context);
        this.touchEnable = touchEnable;
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller field. If the field is absent or
     * cannot be set, the exception is caught and the call does nothing, so the default scroller
     * stays in place.
     */
    public void setDuration(int momentumSpeed) {
        try {
            Field scroller;
            scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSpeedScroller(getContext(),mInterpolator,momentumSpeed));
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) { }
    }

    /**
     * Uses the vertical position, scaled by width/height, as the horizontal coordinate. For
     * example, with width 400, height 800 and y 600, the factor is 0.5 and x becomes 300, so an
     * upward swipe (falling y) reads as a leftward swipe.
     */
    class SwipeUpModifier implements  EventModifier {
        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            float mult = (CustomViewPager.this.getWidth() / (float)CustomViewPager.this.getHeight());
            float newY = ev.getY() * mult;
            return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), newY, ev.getX(), ev.getMetaState());
        }
    }

    /**
     * Flips y before scaling it into the horizontal range. With height 800, width 400 and y 600,
     * the result is (800 - 600) * 0.5 = 100, so a downward swipe reads as a leftward swipe.
     */
    class SwipeDownModifier implements EventModifier {
        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            float mult = (CustomViewPager.this.getWidth() / (float)CustomViewPager.this.getHeight());
            float newY = ((ev.getY() - CustomViewPager.this.getHeight()) * -1) * mult;
            return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), newY, ev.getX(), ev.getMetaState());
        }
    }

    /**
     * Mirrors x across the view width (width 400, x 100 becomes 300), so a left-to-right swipe
     * pages the way a right-to-left one does.
     */
    class SwipeRightModifier implements EventModifier {
        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            float newX = ((ev.getX() - CustomViewPager.this.getWidth()) * -1);
            return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), newX, ev.getY(), ev.getMetaState());
        }
    }

    /**
     * RIGHT_LEFT is ViewPager's native direction, so it clears the modifier and events pass
     * through unchanged.
     */
    public void setMoveType(MOVE_TYPE type) {
        switch(type) {
            case RIGHT_LEFT:
                mModifier = null;
                break;
            case LEFT_RIGHT:
                mModifier = new SwipeRightModifier();
                break;
            case TOP_BOTTOM:
                mModifier = new SwipeDownModifier();
                break;
            case BOTTOM_TOP:
                mModifier = new SwipeUpModifier();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change with zero width is dropped, so ViewPager never lays out its pages for a
        // zero width.
        if (w != 0) super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets children receive the gesture when touch is disabled.
        if(!isTouchEnable()){
            return false;
        }

        MotionEvent modEvent = null;
        if( mModifier != null ) {
            modEvent = mModifier.modifyEvent(ev);
        }

        MotionEvent verticalEv = (modEvent != null) ? modEvent : ev;
        final float y = verticalEv.getY();
        final float x = verticalEv.getX();
        switch (verticalEv.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                final int dy = (int)Math.abs(y -mLastMotionY);
                final int dx = (int)Math.abs(x -mLastMotionX);
        }
        // The copy came from MotionEvent.obtain, so it is returned to the pool here. The original
        // event is still the one passed to super.
        if(modEvent != null) {modEvent.recycle();};
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event is replaced by the remapped copy before ViewPager handles it. The copy is
        // owned here and recycled once super returns.
        if( mModifier != null ) {
            MotionEvent modEvent = mModifier.modifyEvent(ev);
            boolean ret = super.dispatchTouchEvent(modEvent);
            modEvent.recycle();
            return ret;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isTouchEnable()){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ignores whatever duration ViewPager asks for and always animates for mDuration milliseconds.
     * That is 1000 when built without an explicit duration, as the flywheel constructor is.
     */
    class FixedSpeedScroller extends Scroller {

        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context,Interpolator interpolator,int duration) {
            super(context,interpolator);
            mDuration = duration;
        }

        @SuppressLint("NewApi")
        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Returns a newly obtained event that the caller must recycle.
     */
    interface EventModifier {
        MotionEvent modifyEvent(MotionEvent ev);
    }
}
