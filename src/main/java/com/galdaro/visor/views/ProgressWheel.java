package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download button: a disc in the background colour, a rim, a bar along the rim that grows
 * with the progress, and an icon in the middle. While it spins (the size of the download is not
 * known yet) a short arc turns around the rim instead of the bar.
 */
public class ProgressWheel extends View {

    private static final float RIM_WIDTH_DP = 4;
    /** Length in degrees of the turning arc, and the degrees it turns each frame. */
    private static final int SPIN_ARC = 90;
    private static final int SPIN_STEP = 6;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();

    private Drawable mDrawable;
    private long mMaxProgress = 100;
    private long mProgress;
    private boolean mSpinning;
    private int mSpinAngle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float rimWidth = RIM_WIDTH_DP * getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(rimWidth);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(rimWidth);
        mBgPaint.setColor(Color.TRANSPARENT);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setColor(Color.DKGRAY);
    }

    public void setBgColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /**
     * The icon in the middle; null shows none.
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    public void setMaxProgress(long maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * Progress in the units of setMaxProgress; the bar is full once it reaches the maximum.
     */
    public void setProgress(long progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Back to no progress.
     */
    public void resetCount() {
        setProgress(0);
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        mSpinAngle = 0;
        invalidate();
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cx = getPaddingLeft() + width / 2f;
        final float cy = getPaddingTop() + height / 2f;
        final float halfRim = mRimPaint.getStrokeWidth() / 2;
        // The rim's stroke is centred on the circle, so the radius leaves room for its outer half.
        final float radius = Math.min(width, height) / 2f - halfRim;
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, radius, mBgPaint);
        canvas.drawCircle(cx, cy, radius, mRimPaint);
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Arcs start at the top and go clockwise.
        if (mSpinning) {
            canvas.drawArc(mCircle, mSpinAngle - 90, SPIN_ARC, false, mBarPaint);
            mSpinAngle = (mSpinAngle + SPIN_STEP) % 360;
            postInvalidateOnAnimation();
        } else if (mMaxProgress > 0) {
            final float sweep = 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress;
            canvas.drawArc(mCircle, -90, sweep, false, mBarPaint);
        }

        if (mDrawable != null) {
            // The icon keeps its proportions and fits inside the rim; one with no size of its own
            // fills that square.
            final float box = 2 * (radius - halfRim);
            float iconWidth = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : box;
            float iconHeight = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : box;
            final float scale = Math.min(box / iconWidth, box / iconHeight);
            iconWidth *= scale;
            iconHeight *= scale;
            mDrawable.setBounds((int) (cx - iconWidth / 2), (int) (cy - iconHeight / 2),
                    (int) (cx + iconWidth / 2), (int) (cy + iconHeight / 2));
            mDrawable.draw(canvas);
        }
    }
}
