/*
 * Shows a 360-degree item as a sequence of image frames, drawing the current frame scaled to the
 * view width and centered vertically. Dragging along the item's angle steps through the frames,
 * and a confirmed single tap toggles pause. Autoplay posts a Runnable on a Handler that advances
 * one frame per delay. mCurrentFrame, mPaused and the Handler are shared by the gesture listener,
 * the autoplay Runnable and the onAutoplay and onRestart hooks. A lazy metric starts when autoplay
 * starts, and an immediate metric can follow a drag.
 */
package com.galdaro.visor.views.pageitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataView360;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.View360;

import java.util.Date;

public class View360View extends PageItemView<View360> {

    // events
    private boolean eventAlreadySended = false;
    /**
     * Set by any scroll and cleared by tap up or a confirmed tap; onSingleTapUp checks it to
     * decide whether to send an immediate metric.
     */
    private boolean mIsScrolling;

    private Handler mHandler = new Handler();

    private Runnable mRunnableAutoplay = new Runnable() {
        @Override
        public void run() {
            // While paused, the Runnable neither advances nor reposts itself, which ends the chain
            // until a tap or onAutoplay posts it again.
            if (!mPaused) {
                mCurrentFrame++;
                // Past the last frame, looping wraps to 0 and non-looping steps back to the last
                // index. Example with 10 frames: index 10 becomes 0 when looping, otherwise 9.
                if (mCurrentFrame == mPageItem.getFrames().size()) {
                    mCurrentFrame = mPageItem.getLoop()? 0 : mCurrentFrame - 1;
                }

                updateFrame();

                // After the clamp above, the index is always below the size, so the Runnable
                // reposts itself after each delay, including while non-looping playback holds the
                // last frame.
                if (mCurrentFrame < mPageItem.getFrames().size()) {
                    mHandler.postDelayed(mRunnableAutoplay, mPageItem.getDelayms());
                }
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Drag distance accumulated since the last frame change, so slow drags still add up to a
        // whole step.
        private float accumulatedDistamceX;
        private float accumulatedDistamceY;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            accumulatedDistamceX += distanceX;
            accumulatedDistamceY += distanceY;

            mIsScrolling = true;

            // Any drag during autoplay pauses it and removes pending callbacks, so the Runnable
            // stops advancing frames under the finger.
            if (mPageItem.getAutoplay().intValue() == 1 && !mPaused) {
                mPaused = true;
                mHandler.removeCallbacksAndMessages(null);
            }

            // hip is the length of the accumulated drag. angle is the drag direction, taken from
            // acos of the negated x component, and its sign depends on the negated y component and
            // on whether the item angle is below or above PI. Example: an accumulated (-30, 0)
            // gives hip 30 and acos(1) = 0.
            double hip = Math.sqrt(Math.pow(accumulatedDistamceX, 2) + Math.pow(accumulatedDistamceY, 2));
            double angle = Math.acos(-accumulatedDistamceX / hip) *
                    (mPageItem.getAngle() < Math.PI && -accumulatedDistamceY < 0 ||
                            mPageItem.getAngle() > Math.PI && -accumulatedDistamceY > 0 ? -1 : 1);

            // projection is the drag length along the item's angle: dragging along it gives
            // positive steps, dragging against it gives negative ones. Each frame gets an equal
            // share of the width; 36 frames on a 720-pixel view gives 20 pixels per frame.
            double projection = hip * Math.cos(mPageItem.getAngle() - angle);
            double frameLenght = getWidth() / (double)mPageItem.getFrames().size();

            if (Math.abs(projection) > frameLenght) {
                // Whole frames moved, keeping the sign of the projection. A projection of -45 with
                // 20-pixel frames moves -2 frames, and the compound assignment truncates the
                // double into the int index.
                double framesMoved = Math.floor(Math.abs(projection) / frameLenght) * (projection < 0? -1 : 1);
                mCurrentFrame += framesMoved;

                // Below zero, looping wraps from the end (10 frames: -2 becomes 8) and non-looping
                // clamps to the first frame.
                if (mCurrentFrame < 0) {
                    if (mPageItem.getLoop()) {
                        mCurrentFrame = mPageItem.getFrames().size() + mCurrentFrame;
                    }
                    else {
                        mCurrentFrame = 0;
                    }
                }

                // At or past the end, looping wraps by modulo (10 frames: 12 becomes 2) and
                // non-looping clamps to the last frame.
                if (mCurrentFrame >= mPageItem.getFrames().size()) {
                    if (mPageItem.getLoop()) {
                        mCurrentFrame %= mPageItem.getFrames().size();
                    }
                    else {
                        mCurrentFrame = mPageItem.getFrames().size() - 1;
                    }
                }

                // The accumulation restarts after each step, so the leftover part of a frame is
                // dropped.
                accumulatedDistamceY = accumulatedDistamceX = 0;

                updateFrame();
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector go on to deliver scroll and tap
            // callbacks for this gesture.
            return true;
        }

        // First closes and sends any pending lazy metric. If a drag came before this tap, it also
        // sends an immediate non-lazy metric, then clears the drag flag.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // metrics
            // send lazy event
            sendLazyView360Metric();

            if (mIsScrolling) {
                // send event now
                createView360Metric(false);
            }

            mIsScrolling = false;

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed tap toggles pause. When resuming with autoplay on, any queued Runnable
            // is removed before one is posted, so only one autoplay chain runs.
            mPaused = !mPaused;

            if (!mPaused && mPageItem.getAutoplay().intValue() == 1) {
                mHandler.removeCallbacks(mRunnableAutoplay);
                mHandler.postDelayed(mRunnableAutoplay, mPageItem.getDelayms());
            }

            mIsScrolling = false;

            return true;
        }
    };

    /**
     * Field initializers run in declaration order after the superclass constructor, so the
     * listener above exists and getContext works when this detector is built.
     */
    private GestureDetectorCompat mGestureDetector = new GestureDetectorCompat(getContext(), mSimpleGestureListener);

    /**
     * Index into the item's frame list, kept between 0 and size - 1 by both the autoplay path and
     * the scroll path.
     */
    private int mCurrentFrame = 0;
    private BitmapDrawable mFrame;

    /**
     * Draw rectangle that is reused between draws; calculateFrameBounds is the only code that
     * changes it.
     */
    private Rect mFrameBounds = new Rect();
    private boolean mPaused;

    public View360View(Context context, View360 pageitem, ViewPagerPage.ParentInfo parentInfo) {
        super(context, pageitem, parentInfo);

        // Loads frame 0 right away, so dispatchDraw already has a drawable on the first draw.
        updateFrame();

        mPaused = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending autoplay callbacks before the Handler and the frame are set to null,
        // then closes any lazy metric still open.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mFrame = null;

        // events
        sendLazyView360Metric();

        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The frame is drawn after super.dispatchDraw, so it lies on top of any child views.
        calculateFrameBounds();

        mFrame.setBounds(mFrameBounds);
        mFrame.draw(canvas);
    }

    private void updateFrame() {
        // The frame is decoded from disk on every change; its path is the app's output folder
        // joined directly with the frame's src. invalidate then schedules a redraw with the new
        // drawable.
        String filePath = VisorApp.getContext().getFullPathOutputFolder() + mPageItem.getFrames().get(mCurrentFrame).getSrc();

        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        mFrame = new BitmapDrawable(getResources(), bmp);
        invalidate();
    }

    private void calculateFrameBounds() {
        // Recomputes only when the stored right edge differs from the width plus the parent's left
        // offset. The frame is fitted to the width and centered vertically: a 1000x500 frame in a
        // 500x400 view scales by 0.5 to a height of 250, giving a top of (400 - 250) / 2 = 75.
        if (mFrameBounds.right != getWidth() + mParentInfo.getLeftOffset()){
            float factor = (float) getWidth() / (float) mFrame.getIntrinsicWidth();
            int newHeight = (int) (mFrame.getIntrinsicHeight() * factor);
            int top = (int)Math.ceil((getHeight() - newHeight) / 2);

            mFrameBounds.set(0, top, getWidth(), newHeight + top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!eventAlreadySended) {
            eventAlreadySended = true;
        }

        // All touch handling goes through the gesture detector, and its result is what this view
        // reports as consumed.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onAutoplay() {
        // Starts the autoplay chain after one delay and stores a lazy metric event. A later
        // sendLazyView360Metric call sets that event's end time and sends it.
        mHandler.postDelayed(mRunnableAutoplay, mPageItem.getDelayms());

        createView360Metric(true);
    }

    @Override
    protected void onRestart() {
        // Restart cancels autoplay, closes the pending lazy metric and rewinds to frame 0
        // unpaused. Autoplay resumes only when onAutoplay runs again.
        mHandler.removeCallbacksAndMessages(null);

        sendLazyView360Metric();

        mCurrentFrame = 0;
        mPaused = false;
        updateFrame();

    }

    @Override
    public void onTapConfirmed() {

    }

    @Override
    protected void onPageLeave() {

    }

    @Override
    public boolean isAbleToScrollVertically(float x, float y, float direction, int pointerCount) {

        // Vertical scrolling is claimed only for points inside this view's bounds (left and top
        // inclusive, right and bottom exclusive), and only when the item angle is not negative.
        boolean includeHorizontalScroll = mPageItem.getAngle() >= 0;

        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();

        return includeHorizontalScroll && x >= left && x < right && y >= top && y < bottom;
    }

    @Override
    public boolean isAbleToScrollHorizontally(float x, float y, float direction, int pointerCount) {
        // Horizontal scrolling is claimed inside the same bounds, and only when the item angle is
        // at most 90.
        boolean includeVerticalScroll = mPageItem.getAngle() <= 90;

        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();

        return includeVerticalScroll && x >= left && x < right && y >= top && y < bottom;
    }

    @Override
    protected void onNetworkDisconnected() {

    }

    @Override
    protected void onNetworkReEstablished() {

    }

    /*
    // METRICS
    // View360
     */

    private void sendLazyView360Metric() {
        // Looks up the stored lazy VIEW360 event; if one exists, it is given the current time as
        // its end and sent.
        MetricEvent lazyViewEvent = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.VIEW360.getLiteral());
        if (lazyViewEvent != null) {
            lazyViewEvent.getTimeCtx().setEnd(new Date());
            lazyViewEvent.send();
        }
    }

    private void createView360Metric(boolean lazy) {
        // Both kinds of event carry the publication context, the issue context and the item id as
        // a string. The boolean passed to EventDataView360 matches the lazy flag.
        MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.VIEW360);
        metricEvent.setPubCtx(VisorApp.getContext().getPubCtx());
        metricEvent.setIssueCtx(VisorApp.getContext().getIssueCtx());

        if (!lazy) { // If lazy false then send event now
            metricEvent.setEventData(new EventDataView360("" + mPageItem.getId(),false));
            metricEvent.send();
        } else { // If lazy true then store the event to later send it
            metricEvent.setEventData(new EventDataView360("" + mPageItem.getId(),true));
            MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.VIEW360.getLiteral(), metricEvent);
        }
    }

}
