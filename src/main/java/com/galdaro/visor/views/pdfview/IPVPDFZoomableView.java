/*
 * Shows one PDF page as a grid of rendered tiles drawn over a low-resolution background bitmap,
 * and zooms it by pinch, by an animated zoom to a point or rect, or by an immediate jump. Zoom is
 * held as a committed scale (mCurrentScale) times a transient factor (mAmountPinchScale). While a
 * gesture or animation runs, dispatchDraw applies that factor to the canvas. computeNewScale then
 * folds it into the committed scale, rescales the page, recomputes the centring offsets and
 * scrolls the parent ViewGroup, whose scroll position is the viewport, so the pivot stays put. The
 * factor then returns to 1 and a relayout is requested. loadPDFPage must run before
 * setPageFitMode, and loadBackground switches on the fit mode that setPageFitMode stores.
 */
package com.galdaro.visor.views.pdfview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.Tile;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.PMTouchHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class IPVPDFZoomableView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        IPVScrollView.InvalidateCallback, PMTouchHandler {

    /**
     * Margins added around a zoom target in getRectToZoom and zoomToPoint: the width margin goes
     * on both sides, the top margin only above.
     */
    private static final float ZOOM_WIDTH_MARGIN = 15;
    private static final float ZOOM_TOP_MARGIN = 20;
    static final int NUM_ITERATIONS = 10;
    /**
     * Tile size in pixels, passed to the tile factory and used by needInvalidate to detect when
     * scrolling crosses a tile boundary.
     */
    public static final int TILE_WIDTH = 1024;
    public static final int TILE_HEIGHT = 1024;
    /**
     * Requested zoom area in page pixels at ZOOM_MIN, drawn in red only when mDoPaintZoomRect is
     * set.
     */
    private RectF mZoomRect;
    private Paint mZoomRectPaint;
    /**
     * Tiles for the current committed zoom; null means paintTiles rebuilds the list on the next
     * draw, and computeNewScale nulls it after each zoom change.
     */
    private Vector<Tile> mTiles;
    /**
     * Tiles captured while zoom equalled ZOOM_MIN; paintThumbnail stretches them as a sharper
     * fallback layer once the view is zoomed in.
     */
    private Vector<Tile> mZeroZoomTiles;
    /**
     * Committed zoom: page pixels per PDF point, so a 612-point page at 1.5 is 918 pixels wide.
     */
    private float mCurrentScale = 1.0f;
    /**
     * Zoom before the last commit or fit computation, returned by getLastZoom.
     */
    public float mPreviewScale;
    /**
     * Visible area in this view's coordinates, refreshed at each dispatchDraw before any tile is
     * tested against it.
     */
    private Rect mTileVisibleRect = new Rect();
    /**
     * Transient multiplier over mCurrentScale while pinching or animating, 1 when idle; the
     * translate amounts are only used by the zoomToRect animation.
     */
    private float mAmountPinchScale = 1.0f, mAmountTranslateX, mAmountTranslateY;
    /**
     * onScaling marks a pinch or zoomToSmoothly and onAutomaticScaling marks zoomToRect; they pick
     * the dispatchDraw transform and make onInterceptTouchEvent take the touch stream.
     */
    private boolean onScaling, onAutomaticScaling;
    /**
     * Upper zoom bound, always ZOOM_MIN times MULTIPLO_SCALE after a fit computation.
     */
    private float ZOOM_MAX;
    protected float ZOOM_MIN;
    /**
     * With ZOOM_MIN 1.2, for example, ZOOM_MAX becomes 7.8.
     */
    private static final float MULTIPLO_SCALE = 6.5f;
    /**
     * Page size in points, rounded up to whole points by loadPDFPage.
     */
    protected float mOriginalPDFPageWidth;
    protected float mOriginalPDFPageHeight;
    /**
     * Zoom pivot in view coordinates, from the pinch focus or the zoom call.
     */
    protected float mScalePivotX;
    protected float mScalePivotY;
    /**
     * Page 1 of the most recently opened document, replaced on every computeNewScale.
     */
    private Page mPDFPage;
    /**
     * Every document opened by getPDFDoc, kept open until onDetachedFromWindow closes them all.
     */
    private final List<PDFDoc> mPDFDocs = new ArrayList<PDFDoc>();
    private Matrix mTileMatrix;
    /**
     * Tile owner id handed to the tile factory; setId stores it here without calling the View
     * implementation.
     */
    private int mId;

    /**
     * Per instance: each view keeps the value from its own last measure or rescale.
     */
    @Deprecated
    public int mLeftOffset;
    /**
     * Vertical centring offset, set like mLeftOffset; zero once the page is at least screen height
     * or fixed 4:3 mode applies.
     */
    @Deprecated
    public int mTopOffset;

    /**
     * Zoom area after getRectToZoom's margins and clamping, drawn in blue only when
     * mDoPaintZoomRect is set.
     */
    private RectF mZoomedRect;
    private Paint mZoomedRectPaint;
    protected PageFitMode mPageFitMode;
    /**
     * Read by needInvalidate for the right edge of the viewport when scrolling right.
     */
    private int mScreenWidth; // Ancho de la view
    private int mScreenHeight; // Alto de la view
    private int mRealScreenWidth;
    /**
     * Used by needInvalidate for the bottom edge of the viewport when scrolling down.
     */
    private int mRealScreenHeight; // Alto real de la view, se usa para la precarga de tiles
    /**
     * Identifies this page to the tile factory, for buffer lookups and for cancelling its render
     * tasks.
     */
    private IndexPath mIndexPath;
    private TileFactory mTileFactory;
    /**
     * Document path, reopened by getPDFDoc on every load and rescale.
     */
    private String mPath;
    private String mBackgroundPath;
    private ScaleGestureDetector mScaleDetector;
    protected GestureDetectorCompat mGestureDetector;
    protected boolean mIsLongPress;

    /**
     * Background bitmap drawn under the tiles; mInitialThumbScale maps its pixels to screen pixels
     * at ZOOM_MIN, and mThumbnailMatrix adds the offsets and the current zoom.
     */
    private Bitmap mThumbnail;
    private Paint mThumbPaint;
    private Matrix mThumbnailMatrix;
    private float mInitialThumbScale;

    /**
     * Gate read by isZoomingAllowed; zoomTo, zoomToSmoothly and both touch handlers check it.
     */
    private boolean mScaleAllowed = true;

    /**
     * Leaves the tile factory, scale detector and overlay paints unset; the four-argument
     * constructor is the one that sets them up.
     */
    public IPVPDFZoomableView(Context context) {
        super(context);

    }

    /**
     * Created on the constructing thread, so animation frames posted here run on the UI thread.
     */
    private Handler mHandler = new Handler();
    Paint mTilePaint = new Paint();
    /**
     * When a tile finishes rendering, this schedules a redraw and sets pintado so invalidate keeps
     * polling; render errors are ignored.
     */
    private RenderTask.RenderTaskCallback renderingCallback = new RenderTask.RenderTaskCallback() {

        @Override
        public void onSuccess(Tile tile) {
            postInvalidate();
            pintado = true;
        }

        @Override
        public void onError(Tile tile) {
        }
    };

    /**
     * True when a visible tile had no bitmap in the last paintTiles pass, or after a render
     * success. invalidating is set when the retry loop starts, and nothing in this class clears
     * it.
     */
    boolean pintado = false;
    boolean invalidating = false;

    protected boolean mIsPaintOverlays = false;

    private static final boolean ENABLE_PERFORMANCE = false;

    /**
     * Besides the normal invalidate, this starts a polling loop when tiles are pending, so tiles
     * that finish between callbacks still get drawn.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        if (pintado && !invalidating) {
            invalidating = true;

            final Runnable runnableCallback = new Runnable() {
                int count = 0;

                @Override
                public void run() {
                    // count++ is tested before it increments, so at most 15 redraws are posted:
                    // the first after 450 ms, then one every 350 ms while pintado stays true.
                    if (pintado && count++ < 15) {
                        Log.d("Tile", " [ " + count + " ]\u00a0[  POST  AGAIN  ] ");
                        postInvalidate();
                        postDelayed(this, 350);
                    } else {
                        Log.d("Tile", "\u00a0[  POST FINISH  ] ");
                    }
                }
            };
            postDelayed(runnableCallback, 450);


        }

    }

    long[] times = new long[NUM_ITERATIONS];
    int currentTile = 0;
    int currentIteration = 0;

    /**
     * Prepares paints, the scale detector and the cached screen sizes; the page itself is loaded
     * later through loadPDFPage.
     */
    public IPVPDFZoomableView(Context context, TileFactory factory, IndexPath indexPath, boolean pFourThirds) {
        super(context);
        mFourThirds = pFourThirds;
        mZoomRect = new RectF();
        mZoomRectPaint = new Paint();
        mZoomRectPaint.setColor(Color.RED);
        mZoomRectPaint.setAlpha(70);

        mZoomedRect = new RectF();
        mZoomedRectPaint = new Paint();
        mZoomedRectPaint.setColor(Color.BLUE);
        mZoomedRectPaint.setAlpha(70);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);

        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mTileFactory = factory;
        initPDFAttributes();
        mScreenWidth = DeviceUtils.getScreenWidth();
        mScreenHeight = DeviceUtils.getFullScreenHeight();

        mRealScreenHeight = DeviceUtils.getScreenHeight();
        mRealScreenWidth = DeviceUtils.getScreenWidth();

        mIndexPath = indexPath;

    }

    /**
     * When true, dispatchDraw overlays mZoomRect in red and mZoomedRect in blue, scaled from
     * ZOOM_MIN to the current zoom.
     */
    private boolean mDoPaintZoomRect = false;

    /**
     * Sizes the view to the scaled page plus its centring offset. Example: a 600-point page at
     * zoom 1.6 is 960 px; on a 1080 px screen the left offset is 60 and the measured width 1020.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        getMeasuredWidth();
        getMeasuredHeight();

        int newWidth = Math.round(mOriginalPDFPageWidth * getZoom());
        int newHeight = Math.round(mOriginalPDFPageHeight * getZoom());

        //Controlamos el offset
        if (newHeight < DeviceUtils.getScreenHeight()) {
            mTopOffset = (DeviceUtils.getScreenHeight() - newHeight) / 2;
            // An odd gap of 1 px gives an offset of 0, so the size grows by 1 to fill the screen,
            // e.g. 1079 becomes 1080.
            if ( mTopOffset == 0) {
                newHeight ++;
            }
        } else {
            mTopOffset = 0;
        }
        if (newWidth < DeviceUtils.getScreenWidth()) {
            mLeftOffset = (DeviceUtils.getScreenWidth() - newWidth) / 2;
            if (mLeftOffset == 0) {
                newWidth ++;
            }
        } else {
            mLeftOffset = 0;
        }

        // Los pdf fixedRatio43 no se centran
        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
            mTopOffset = 0;
            mLeftOffset = 0;
        }

        // Measures again with EXACTLY specs so the parent scrolls over the scaled size, with the
        // offset included.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(newWidth + mLeftOffset, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight + mTopOffset, MeasureSpec.EXACTLY));




        // Rebuilt here because onMeasure runs after every zoom commit; the translate is set first
        // and preScale applies scaling before it, so offsets stay unscaled.
        if (mThumbnailMatrix != null) {
            mThumbnailMatrix.reset();
            // Primero se aplica el desplazamiento para que se calcule el pivote correctamente, teniendo mTopOffset y mLeftOffset funcionales
            mThumbnailMatrix.setTranslate(mLeftOffset, mTopOffset);

            // Después escalo, claro.
            float factor = (mInitialThumbScale * getZoom()) / ZOOM_MIN;
            mThumbnailMatrix.preScale(factor, factor);
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mScreenWidth = DeviceUtils.getScreenWidth();
        mScreenHeight = DeviceUtils.getFullScreenHeight();
        mRealScreenHeight = DeviceUtils.getScreenHeight();
    }

    /**
     * Writes mZoomRect, the red overlay, despite the method name.
     */
    private void setZoomedRect(Rect mRect) { // Para pintarlo
        mZoomRect.left = mRect.left;
        mZoomRect.right = mRect.right;
        mZoomRect.top = mRect.top;
        mZoomRect.bottom = mRect.bottom;
    }

    /**
     * Writes mZoomedRect, the blue overlay.
     */
    private void setZoomededRect(Rect mRect) { // Para pintarlo
        mZoomedRect.left = mRect.left;
        mZoomedRect.right = mRect.right;
        mZoomedRect.top = mRect.top;
        mZoomedRect.bottom = mRect.bottom;
    }

    /**
     * Viewport is the parent's scroll position plus the screen size, with only the right and
     * bottom edges clipped to this view's size.
     */
    private void setVisibleRect(Rect mRect) {

        int right = parentGetScrollX() + DeviceUtils.getScreenWidth();
        int bottom = parentGetScrollY() + DeviceUtils.getScreenHeight();
        mRect.set(parentGetScrollX(), parentGetScrollY(), right > getWidth() ? getWidth() : right,
                bottom > getHeight() ? getHeight() : bottom);
    }

    /**
     * Draw order: transient zoom transform, visible rect, background bitmap, ZOOM_MIN tiles,
     * current tiles, subclass hook, children, debug overlays, then margin bands in the background
     * colour.
     */
    @Override
    protected void dispatchDraw(Canvas canvas){
        canvas.save();

        float topOffset = mTopOffset;
        float leftOffset = mLeftOffset;
        if (onScaling) {
            // How far the pivot moves when scaled: a factor of 1.5 with pivot 400 gives 200.
            float focusX = (getAmountPinchScale() - 1) * mScalePivotX;
            float focusY = (getAmountPinchScale() - 1) * mScalePivotY;

            int width = DeviceUtils.getScreenWidth();
            int height = DeviceUtils.getScreenHeight();

            if (!mFourThirds || !AppConfig.getInstance().isFixedRatio43()) {
                // Recomputed offsets are half the screen space the scaled page leaves empty, and
                // zero once it fills the screen.
                topOffset = Math.max(height - (getHeight() + mTopOffset) * getAmountPinchScale(), 0) / 2;
                leftOffset = Math.max(width - (getWidth() + mLeftOffset) * getAmountPinchScale(), 0) / 2;
                float desiredScrollX = parentGetScrollX() + focusX;
                float desiredScrollY = parentGetScrollY() + focusY;

                float scaledWidth = (getWidth() + mLeftOffset) * getAmountPinchScale();
                float scaledHeight = (getHeight() + mTopOffset) * getAmountPinchScale();

                // The first shift is the larger of the new offset and how far the scaled page's
                // far edge would fall inside the screen after scrolling by the pivot shift; the
                // second is the smaller of that scroll and the negated offset.
                canvas.translate(Math.max(desiredScrollX + width - scaledWidth, leftOffset),
                        Math.max(desiredScrollY + height - scaledHeight, topOffset));

                canvas.translate(Math.min(desiredScrollX, -leftOffset), Math.min(desiredScrollY, -topOffset));
            }

            // Both fixed-ratio and centred pages scale about the pivot.
            canvas.scale(getAmountPinchScale(), getAmountPinchScale(), mScalePivotX,
                    mScalePivotY);
        } else if (onAutomaticScaling) {
            canvas.translate(-mAmountTranslateX, -mAmountTranslateY);
            canvas.scale(getAmountPinchScale(), getAmountPinchScale());
        }

        // Aquí se establece el RECT VISIBLE. Debe ser previo a todos
        // los renders
        setVisibleRect(mTileVisibleRect);

        // The background bitmap goes first; once zoomed in, the stretched ZOOM_MIN tiles cover it
        // before the current tiles are drawn on top.
        if ((mThumbnail != null) && (mThumbnailMatrix != null)) {
            canvas.drawBitmap(mThumbnail, mThumbnailMatrix, mThumbPaint);
            if (getZoom() > ZOOM_MIN) paintThumbnail(canvas);
        }
        paintTiles(canvas);

        // Drawn with the same transient transform as the tiles.
        dispatchDrawWithZooming(canvas);
        super.dispatchDraw(canvas);

        canvas.translate(0, 0);

        /**
         * Imprime el zoom realizado o el zoom siguiente
         */

        if (mDoPaintZoomRect && mZoomRect != null) {
            // Overlay rects are in ZOOM_MIN pixels, so they scale by current zoom over ZOOM_MIN.
            float previous = getZoom() / ZOOM_MIN;

            canvas.drawRect(mZoomRect.left * previous, mZoomRect.top * previous, mZoomRect.right
                    * previous, mZoomRect.bottom * previous, mZoomRectPaint);

        }
        if (mDoPaintZoomRect && mZoomedRect != null) {

            float previous = getZoom() / ZOOM_MIN;
            canvas.drawRect(mZoomedRect.left * previous, mZoomedRect.top * previous,
                    mZoomedRect.right * previous, mZoomedRect.bottom * previous,
                    mZoomedRectPaint);

        }

        // Bands cover the top and left margins. Dividing the draw-time offset by the pinch factor
        // makes them start far enough out to still reach the screen edge after the canvas scale.
        canvas.drawRect(0, -topOffset / getAmountPinchScale(), getWidth(), mTopOffset, mBackgroundPaint);
        canvas.drawRect(-leftOffset / getAmountPinchScale(), 0, mLeftOffset, getHeight(), mBackgroundPaint);
        canvas.restore();
    }

    /**
     * Subclass hook drawn after the tiles and before the children, under the current zoom
     * transform.
     */
    protected void dispatchDrawWithZooming(Canvas canvas) {

    }

    /**
     * Feeds the scale detector and takes the event stream from the children while a pinch or rect
     * zoom is running.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isZoomingAllowed()) {
            mScaleDetector.onTouchEvent(ev);
        }
        return onAutomaticScaling || onScaling;
    }

    /**
     * Touches within 400 ms of a scale end are swallowed, so fingers lifting after a pinch or zoom
     * are not read as a tap or scroll.
     */
    private long scalingEnd;
    private static final long IGNORING_TIME_ON_SCALING_END = 400;

    /**
     * Returns false when zooming is disabled, letting the parent handle the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ((System.currentTimeMillis() - scalingEnd) < IGNORING_TIME_ON_SCALING_END) {
            return true;
        }
        if (isZoomingAllowed()) {
            return mScaleDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Immediate zoom. The factor must be set before computeNewScale reads it, and reset to 1
     * afterwards so the next draw does not apply it twice. Example: zoom 2 to desired 1 gives
     * factor 0.5. The result is not clamped to the zoom range.
     */
    protected void zoomTo(float desiredScale, float focusX, float focusY) {
        if (!isZoomingAllowed()) return;
        mScalePivotX = focusX;
        mScalePivotY = focusY;
        setAmountPinchScale(desiredScale / getZoom());

        ViewCompat.postInvalidateOnAnimation(IPVPDFZoomableView.this);
        computeNewScale();
        // Call it when the layout positions have to be updated after the
        // scale has been
        // applied.
        setAmountPinchScale(1.0f);
        updateLayoutWithNewScale();
    }

    /**
     * Animates the factor linearly from 1 to desiredScale/zoom over speed milliseconds, one frame
     * per handler post. Example: zoom 1, desired 2, speed 300: at 150 ms the factor is 1.5. The
     * completion handler commits the zoom.
     */
    protected void zoomToSmoothly(final float desiredScale, final float focusX,
                                  final float focusY, final float speed) {
        if (!isZoomingAllowed()) return;
        onScaling = true;
        mScalePivotX = focusX;
        mScalePivotY = focusY;

        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float elapsed = Math.min(speed, currentTime - startTime);

                float amount = (((desiredScale / getZoom()) - 1) * elapsed) / speed;

                setAmountPinchScale(1 + amount);
                if (elapsed < speed) {
                    ViewCompat.postInvalidateOnAnimation(IPVPDFZoomableView.this);
                    mHandler.post(this);

                } else {
                    dobleTapZoomAnimationCompleted();
                    onScaling = false;
                }
            }
        });
    }

    /**
     * Expects rect in page pixels at ZOOM_MIN. It returns the absolute zoom that makes the rect
     * plus margins fill the screen width, widening the rect to respect ZOOM_MAX and shifting it to
     * stay within the page.
     */
    private float getRectToZoom(Rect rect, Rect target) {
        target.set(rect);

        target.left -= ZOOM_WIDTH_MARGIN;
        target.right += ZOOM_WIDTH_MARGIN;
        target.top -= ZOOM_TOP_MARGIN;

        int screenWidth = DeviceUtils.getScreenWidth();
        float width = screenWidth * ZOOM_MIN;
        float height = DeviceUtils.getScreenHeight() * ZOOM_MIN;

        float targetScale = width / target.width();

        // Example: ZOOM_MIN 1, screen 1080, a 40 px target gives 27 > 6.5. desiredWidth becomes
        // 166.15 and dx 63.07; the int fields truncate, so left 100 becomes 36 and right 140
        // becomes 203, giving scale 1080/167 ≈ 6.47.
        if (targetScale > ZOOM_MAX) {
            // Se ensancha el rect para que la escala no supere ZOOM_MAX
            float desiredWidth = (width / ZOOM_MAX);

            float dx = (desiredWidth - target.width()) / 2;
            target.left -= dx;
            target.right += dx;
            targetScale = width / target.width();
        }

        setZoomedRect(target);

        // A target starting inside the left margin is pushed right; one past the screen's right
        // edge is pulled back, then moved right by the left offset.
        if (target.left < mLeftOffset) {
            int v = mLeftOffset - target.left;
            target.left += v;
            target.right += v;
        } else if (target.right > screenWidth) {
            int v = target.right - screenWidth;
            target.left -= v;
            target.left += mLeftOffset;
            target.right -= v;
            target.right += mLeftOffset;
        }

        // A target above the top margin is pushed down. Otherwise, if a screen height at
        // targetScale from the top would pass the page bottom, top is raised by the excess over
        // targetScale and lowered by the top offset; bottom is left unchanged.
        if (target.top < mTopOffset) {
            int v = mTopOffset - target.top;
            target.top += v;
            target.bottom += v;
        } else if ((target.top * targetScale + height) > (mOriginalPDFPageHeight
                * ZOOM_MIN * targetScale)) {
            int v = (int) (target.top * targetScale + height - mOriginalPDFPageHeight * ZOOM_MIN
                    * targetScale);
            target.top -= (v / targetScale);
            target.top += mTopOffset;
        }
        setZoomededRect(target);

        return targetScale;
    }

    /**
     * Builds a 10×10 rect starting 15 px left of the point (floored at 0) and 20 px above it,
     * raised further by half a screen height at ZOOM_MAX. Example: screen 1920, ZOOM_MAX 6.5, y
     * 500 gives top 480 − 147.69 → 332.
     */
    protected void zoomToPoint(Point point, float speed) {
        Rect rect = new Rect();

        rect.left = (int) (point.x - ZOOM_WIDTH_MARGIN >= 0 ? point.x - ZOOM_WIDTH_MARGIN : 0);
        rect.top = (int) (point.y - ZOOM_TOP_MARGIN);

        rect.top -= DeviceUtils.getScreenHeight() / ZOOM_MAX / 2;
        rect.top = rect.top >= 0 ? rect.top : 0;

        rect.right = rect.left + 10;
        rect.bottom = rect.top + 10;

        zoomToRect(rect, speed);
    }

    // Hago esto para que no intercepte el viewpager en el doble tap
    private class RemParentInterceptRunnable implements Runnable {

        @Override
        public void run() {
            // Releases the parent intercept block set by zoomToRect, posted 100 ms after the
            // animation so the tail of a double tap is not taken by the parent.
            getParent().requestDisallowInterceptTouchEvent(false);
        }

    }

    /**
     * Animated zoom to a rect with an accelerate/decelerate curve. The canvas is shifted by
     * mAmountTranslate and scaled from the origin; at the end the parent is scrolled to the final
     * shift, then the zoom is committed.
     */
    protected void zoomToRect(final Rect rect, final float speed) {
        setZoomedRect(rect);

        final Rect target = new Rect();
        final float targetScale = getRectToZoom(rect, target);
        onAutomaticScaling = true;
        onScaling = false;

        // Keeps the parent from intercepting touches for the whole animation.
        getParent().requestDisallowInterceptTouchEvent(true);

        // Zero pivot reduces computeNewScale's scroll correction to the offset term alone.
        mScalePivotX = 0.0f;
        mScalePivotY = 0.0f;

        final float totalDX = target.left - parentGetScrollX();
        final float totalDY = target.top - parentGetScrollY();

        final long startTime = System.currentTimeMillis();

        // Example: zoom 2 and target 6 give scaleDiff 2, so the factor runs from 1 to 3.
        final float scaleDiff = (targetScale / getZoom()) - 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float elapsed = Math.min(speed, currentTime - startTime);
                float f = mInterpolator.getInterpolation(elapsed / speed);

                // f eases from 0 to 1; at f = 1 the translation equals target.left times the final
                // factor, minus the scroll.
                setAmountPinchScale(1 + (scaleDiff * f));

                float currentDX = totalDX - (f * totalDX);
                float currentDY = totalDY - (f * totalDY);

                mAmountTranslateX = (target.left * getAmountPinchScale()) - currentDX
                        - parentGetScrollX();
                mAmountTranslateY = (target.top * getAmountPinchScale()) - currentDY
                        - parentGetScrollY();

                if (elapsed < speed) {
                    invalidate();
                    mHandler.post(this);
                } else {
                    onAutomaticScaling = false;
                    // Scrolls so the target's scaled corner lands at the screen origin, before
                    // computeNewScale applies its own correction and clamp.
                    parentScrollTo((int) (mAmountTranslateX + parentGetScrollX()),
                            (int) (mAmountTranslateY + parentGetScrollY()));
                    dobleTapZoomAnimationCompleted();
                    mHandler.postDelayed(new RemParentInterceptRunnable(), 100);
                }
            }
        });

    }

    /**
     * Scale
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Detector factors are per event, so they multiply into the running factor, and the pivot
        // follows the fingers.
        setAmountPinchScale(getAmountPinchScale() * detector.getScaleFactor());
        mScalePivotX = detector.getFocusX();
        mScalePivotY = detector.getFocusY();
        // Keeps the committed zoom times the factor inside [ZOOM_MIN, ZOOM_MAX].
        constraintAmountPinchScale();

        ViewCompat.postInvalidateOnAnimation(this);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Stops the parent from intercepting while two fingers scale; onScaling switches
        // dispatchDraw to the pinch transform.
        getParent().requestDisallowInterceptTouchEvent(true);
        onScaling = true;

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Records the end time for the touch-swallowing window, commits the pinch and resets the
        // factor.
        getParent().requestDisallowInterceptTouchEvent(false);
        scalingEnd = System.currentTimeMillis();
        computeNewScale();
        // Call it when the layout positions have to be updated after the scale
        // has been applied.
        setAmountPinchScale(1.0f);
        updateLayoutWithNewScale();
    }

    public float getZoom() {
        return mCurrentScale;
    }

    private void setZoom(float mCurrentScale) {
        this.mCurrentScale = mCurrentScale;
    }

    public float getAmountPinchScale() {
        return mAmountPinchScale;
    }

    public void setAmountPinchScale(float pAmountPinchScale) {
        mAmountPinchScale = pAmountPinchScale;
    }

    public float getZoomMin() {
        return ZOOM_MIN;
    }

    public float getZoomMax() {
        return ZOOM_MAX;
    }

    /**
     * Zoom before the last commit or fit computation.
     */
    public float getLastZoom() {
        return mPreviewScale;
    }

    public float getOriginalPDFPageWidth() {
        return mOriginalPDFPageWidth;
    }

    public float getOriginalPDFPageHeight() {
        return mOriginalPDFPageHeight;
    }

    public int getTopOffset() {
        return mTopOffset;
    }

    public int getLeftOffset() {
        return mLeftOffset;
    }

    /**
     * Stored for the tile factory rather than passed to the View implementation.
     */
    @Override
    public void setId(int id) {
        mId = id;

    }

    /**
     * Centramos el documento al tamaño por defecto
     */
    public void resetScale() {
        // Pivot at the page centre at minimum zoom, then the parent scrolls back to the origin.
        zoomTo(ZOOM_MIN, mOriginalPDFPageWidth * ZOOM_MIN / 2, mOriginalPDFPageHeight * ZOOM_MIN
                / 2);
        parentScrollTo(0, 0);
    }

    /**
     * FIT_NONE behaves like FIT_WIDTH both here and in loadBackground.
     */
    public enum PageFitMode {
        FIT_WIDTH, FIT_HEIGHT, FIT_NONE;
    }

    /**
     * The mode is stored before the null check, so even a throwing call leaves it set.
     */
    public void setPageFitMode(PageFitMode pMode) {
        mPageFitMode = pMode;
        if (mPDFPage == null) {
            throw new IllegalStateException(
                    "No se puede setear el tipo de Page Fit antes de llamar al m\u00e9todo loadPDFPAge");
        } else {
            switch (pMode) {
                case FIT_WIDTH:
                    computePDFScaleFitWitdh();
                    break;
                case FIT_HEIGHT:
                    // Example: screen 1080×1920, page 612×792: the zoom is 2.42 and the width 1483
                    // > 1080, so fit width is used instead.
                    float zoomEnHeight = DeviceUtils.getScreenHeight() / mOriginalPDFPageHeight;
                    boolean laPaginaNoCabeEnWidth = (int) (mOriginalPDFPageWidth * zoomEnHeight) > DeviceUtils
                            .getScreenWidth();
                    if (laPaginaNoCabeEnWidth) {
                        computePDFScaleFitWitdh();
                    } else {
                        computePDFScaleFitHeight();
                    }
                    break;
                case FIT_NONE:
                    computePDFScaleFitNone();
                    break;
            }
        }
    }

    /**
     * Ratio of page width to a reference width; 0 selects 1024 in landscape or 768 in portrait, so
     * a 768-point page in portrait gives 1.0.
     */
    public float getIpadScale(int refScreenWith) {
        int pantallaRef = refScreenWith;
        if (pantallaRef == 0) {
            pantallaRef = DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE ? 1024 : 768;
        }
        return getOriginalPDFPageWidth() / pantallaRef;
    }

    /**
     * The parent must be a ViewGroup; its scroll position is the viewport that all offsets and
     * clamps refer to.
     */
    protected void parentScrollTo(int x, int y) {
        ((ViewGroup) getParent()).scrollTo(x, y);
    }

    public int parentGetScrollX() {
        return ((ViewGroup) getParent()).getScrollX();
    }

    public int parentGetScrollY() {
        return ((ViewGroup) getParent()).getScrollY();
    }

    // Las subclases pueden sobrescribirlo para actualizar el layout tras el escalado
    protected void updateLayoutWithNewScale() {
        // The relayout runs onMeasure, which resizes the view and rebuilds the thumbnail matrix
        // for the new zoom.
        requestLayout();
    }

    /**
     * Easing curve for zoomToRect.
     */
    AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Smooths scaled tile bitmaps and their edges.
     */
    private void initPDFAttributes() {
        mTileMatrix = new Matrix();
        mTilePaint.setAntiAlias(true);
        mTilePaint.setFilterBitmap(true);
        mTilePaint.setDither(true);

    }

    /**
     * Commits the transient factor. It reopens the document, scales a fresh page 1 to the current
     * zoom, cancels pending non-priority tiles, clears the tile list, then multiplies the zoom,
     * page, crop box and media box by the factor.
     */
    private void computeNewScale() {

        try {
            mPDFPage = getPDFDoc().getPage(1);
            mPDFPage.scale(getZoom());
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mTileFactory.destroyNonPriorTasksForPosition(mIndexPath);

        onScaling = false;

        mTiles = null;

        mPreviewScale = getZoom();

        setZoom(getZoom() * getAmountPinchScale());

        try {
            com.pdftron.pdf.Rect cropBox = mPDFPage.getCropBox();
            com.pdftron.pdf.Rect mediaBox = mPDFPage.getMediaBox();
            mPDFPage.scale(getAmountPinchScale());
            cropBox.setX1(cropBox.getX1() * getAmountPinchScale());
            cropBox.setX2(cropBox.getX2() * getAmountPinchScale());
            cropBox.setY1(cropBox.getY1() * getAmountPinchScale());
            cropBox.setY2(cropBox.getY2() * getAmountPinchScale());
            mPDFPage.setCropBox(cropBox);

            mediaBox.setX1(mediaBox.getX1() * getAmountPinchScale());
            mediaBox.setX2(mediaBox.getX2() * getAmountPinchScale());
            mediaBox.setY1(mediaBox.getY1() * getAmountPinchScale());
            mediaBox.setY2(mediaBox.getY2() * getAmountPinchScale());
            mPDFPage.setMediaBox(mediaBox);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        // Offsets change here only when the page is smaller than the screen; the next onMeasure
        // sets them in every case.
        int height = DeviceUtils.getScreenHeight();
        if (mOriginalPDFPageHeight * getZoom() < height) {
            mTopOffset = (height - Math.round(mOriginalPDFPageHeight * getZoom())) / 2;
        }

        int width = DeviceUtils.getScreenWidth();
        if (mOriginalPDFPageWidth * getZoom() < width) {
            mLeftOffset = (width - Math.round(mOriginalPDFPageWidth * getZoom())) / 2;
        }

        // Los pdf fixedRatio43 no se centran
        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
            mTopOffset = 0;
            mLeftOffset = 0;
        }

        if (mThumbnailMatrix != null) {
            mThumbnailMatrix.setTranslate(mLeftOffset, mTopOffset);
        }

        // Only the factor is applied here; onMeasure later rebuilds the thumbnail matrix from the
        // committed zoom.
        if (mThumbnail != null) {
            mThumbnailMatrix.preScale(getAmountPinchScale(), getAmountPinchScale());
        }

        // Scroll actual más el desplazamiento necesario para mantener el foco del escalado
        int desiredScrollX = parentGetScrollX()
                + (int) (mScalePivotX * getAmountPinchScale() - mScalePivotX - getAmountPinchScale()
                        * mLeftOffset);
        int desiredScrollY = parentGetScrollY()
                + (int) (mScalePivotY * getAmountPinchScale() - mScalePivotY - getAmountPinchScale()
                        * mTopOffset);

        // Clamp these so we don't scroll off into space
        parentScrollTo(IPVScrollView.clamp(desiredScrollX, ((ViewGroup) getParent()).getWidth(),
                (int) (getWidth() * getAmountPinchScale())), IPVScrollView.clamp(desiredScrollY,
                ((ViewGroup) getParent()).getHeight(), (int) (getHeight() * getAmountPinchScale())));

    }

    /**
     * Opens and unlocks the document at mPath through the security type of the current activity on
     * every call. Each document is kept until the view is detached, as tiles may still draw its page.
     */
    private PDFDoc getPDFDoc() throws PDFNetException, IOException {
        PDFDoc doc = PDFSecurityFactory.createInstance(
                IPVDualPagerActivity.getInstance().getPDSecurityType()).unlock(mPath);
        mPDFDocs.add(doc);
        return doc;
    }

    /**
     * Closes every document opened for this view; a failed close is logged and the loop continues.
     * Clearing the list keeps a later detach from closing them again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (PDFDoc doc : mPDFDocs) {
            try {
                doc.close();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
        mPDFDocs.clear();
    }

    /**
     * Example: zoom 2, ZOOM_MAX 6.5, factor 4 gives 8, clamped to 6.5, so the factor becomes 3.25.
     * A result exactly on a bound is also rewritten, with no change.
     */
    private void constraintAmountPinchScale() {
        float temp = getZoom() * getAmountPinchScale();
        float minOverMax = Math.max(ZOOM_MIN, temp);
        float maxOverMin = Math.min(ZOOM_MAX, minOverMax);
        // Si el zoom resultante se sale de [ZOOM_MIN, ZOOM_MAX] se ajusta al límite
        if (maxOverMin == ZOOM_MAX || maxOverMin == ZOOM_MIN) {
            temp = maxOverMin;
            setAmountPinchScale(temp / getZoom());
        }
    }

    /**
     * Calcular el zoom mínimo (comparamos anchos). Dibujamos con el zoom
     * calculado Dibujar el zoom... FINISH
     */
    private void computePDFScaleFitWitdh() {
        // Example: screen 1080, page 612 gives ZOOM_MIN 1.765 and ZOOM_MAX 11.47.
        ZOOM_MIN = (float) DeviceUtils.getScreenWidth() / mOriginalPDFPageWidth;
        ZOOM_MAX = ZOOM_MIN * MULTIPLO_SCALE;

        // Asigna el preview antes de modificar zoom actual
        mPreviewScale = getZoom();
        setZoom(ZOOM_MIN);

        // Asigna el zoom actual una vez definido
        try {
            mPDFPage.scale(ZOOM_MIN);

        } catch (PDFNetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Calcular el zoom mínimo (comparamos altos). Dibujamos con el zoom
     * calculado Dibujar el zoom... FINISH
     */
    private void computePDFScaleFitHeight() {
        // Starts from a fit to height; screens at least 4:3 use a 4:3 area instead, with integer
        // division before the float conversion.
        int screenWidth = DeviceUtils.getScreenWidth();
        int screenHeight = DeviceUtils.getScreenHeight();
        ZOOM_MIN = (float) DeviceUtils.getScreenHeight() / mOriginalPDFPageHeight;

        // 1.3333334F is the float nearest 4/3. Example: 1920×1080 gives 1440 divided by page
        // width; a portrait 1080×1920 gives 1440 divided by page height.
        if ((float) screenWidth / screenHeight >= 1.3333334F) {
            ZOOM_MIN = ((float) ((screenHeight * 4) / 3)) / mOriginalPDFPageWidth;
        } else if ((float) screenHeight / screenWidth >= 1.3333334F) {
            ZOOM_MIN = ((float) ((screenWidth * 4) / 3)) / mOriginalPDFPageHeight;
        }

        ZOOM_MAX = ZOOM_MIN * MULTIPLO_SCALE;

        // Unlike the fit-width case, the zoom is set before the preview, so mPreviewScale equals
        // the new minimum.
        setZoom(ZOOM_MIN);
        mPreviewScale = getZoom();

        // Asigna el zoom actual una vez definido
        try {
            mPDFPage.scale(ZOOM_MIN);

        } catch (PDFNetException e) {
            e.printStackTrace();
        }

    }

    private void computePDFScaleFitNone() {
        computePDFScaleFitWitdh();
    }

    /**
     * Stores the path for every later reopening. If opening fails, the error is logged and the
     * page and its size stay unset, so setPageFitMode throws afterwards.
     */
    protected void loadPDFPage(String path) {
        mPath = path;

        try {
            mPDFPage = getPDFDoc().getPage(1);

            mOriginalPDFPageWidth = (int) Math.ceil(mPDFPage.getPageWidth());
            mOriginalPDFPageHeight = (int) Math.ceil(mPDFPage.getPageHeight());

        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Together with the fixed 4:3 config flag, turns off centring offsets.
     */
    protected boolean mFourThirds;

    /**
     * Builds the tile list lazily for the current size and zoom. Visible tiles are fetched and
     * drawn at their position plus offsets; a missing bitmap sets pintado so the invalidate loop
     * keeps polling.
     */
    private void paintTiles(Canvas canvas) {
        if (mTiles == null) {
            mTiles = mTileFactory.getTiles(mPDFPage, mId, getWidth(), getHeight(), TILE_WIDTH,
                    TILE_HEIGHT, ZOOM_MIN, mCurrentScale);
            // Exact float equality; dobleTapZoomAnimationCompleted snaps near-minimum zooms to
            // ZOOM_MIN so this can match.
            if (getZoom() == ZOOM_MIN)
                mZeroZoomTiles = mTiles;
        }
        Bitmap bitmap;

        // Reset per pass, so pintado reflects only this pass plus any render success afterwards.
        pintado = false;
        for (Tile tile : mTiles) {
            if (IPVPDFZoomableView.intersects(mTileVisibleRect, tile.mRect)) {
                bitmap = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback, false,
                        true);
                if (bitmap != null) {
                    mTileMatrix.reset();
                    mTileMatrix.preTranslate(tile.getTileX() + mLeftOffset, tile.getTileY()
                            + mTopOffset);
                    canvas.drawBitmap(bitmap, mTileMatrix, mTilePaint);
                    mTileFactory.releaseBitmapBuffer(tile);
                }
                else {
                    pintado = true;
                }
            } else {
                // Off-screen priority tiles are still requested so they render ahead of scrolling;
                // any ready buffer is released at once.
                if (tile.isPrior()) {
                    bitmap = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback,
                            false, true);
                    if (bitmap != null) {
                        mTileFactory.releaseBitmapBuffer(tile);
                    }
                }
            }
        }
    }

    /**
     * Edges are inclusive, so touching rects count as intersecting, unlike Rect.intersects.
     */
    public static boolean intersects(Rect rect, Rect rectTile) {
        return ((rect.left <= rectTile.right) && (rectTile.left <= rect.right)
                && (rect.top <= rectTile.bottom) && (rectTile.top <= rect.bottom));
    }

    Rect zoomedRect = new Rect();

    /**
     * Scales a ZOOM_MIN tile rect to the current zoom (truncated to int) before a strict
     * intersection test.
     */
    private boolean intersects(Rect rect, Rect rectTile, float previousScale) {
        zoomedRect.set((int) (rectTile.left * previousScale), (int) (rectTile.top * previousScale),
                (int) (rectTile.right * previousScale), (int) (rectTile.bottom * previousScale));

        return (Rect.intersects(rect, zoomedRect));
    }

    Matrix m = new Matrix();

    Matrix mThumbMatrix = new Matrix();

    /**
     * Stretches the ZOOM_MIN tiles by zoom over ZOOM_MIN. Offsets are divided by that ratio before
     * the scaled canvas applies, so they land unscaled.
     */
    private void paintThumbnail(Canvas canvas) {

        Bitmap bitmap;
        float previous = getZoom() / ZOOM_MIN;

        mThumbMatrix.setScale(previous, previous);
        canvas.scale(previous, previous);

        for (Tile tile : mZeroZoomTiles) {
            if (intersects(mTileVisibleRect, tile.mRect, previous)) {
                bitmap = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback, false,
                        true);
                if (bitmap != null) {
                    m.reset();
                    m.preTranslate(tile.getTileX(), tile.getTileY());
                    m.postTranslate(((float) mLeftOffset / previous), (mTopOffset / previous));

                    canvas.drawBitmap(bitmap, m, mTilePaint);
                    mTileFactory.releaseBitmapBuffer(tile);
                }

            }
        }
        // Undoes the scale by its reciprocal rather than with save and restore.
        canvas.scale(1 / previous, 1 / previous);

    }

    /**
     * Reads the memory cache first and falls back to decoding the file; with no bitmap nothing is
     * set up and no background is drawn.
     */
    protected void loadBackground(String path) {
        mBackgroundPath = path;
        mThumbnail = ImageLoaderWrapper.getInstance().getMemoryCache().get(mBackgroundPath);
        if (mThumbnail == null) {
            mThumbnail = BitmapFactory.decodeFile(mBackgroundPath);
        }
        if (mThumbnail != null) {
            // Para mas calidad
            mThumbPaint = new Paint();
            mThumbPaint.setFilterBitmap(true);

            mThumbnailMatrix = new Matrix();
            // mInitialThumbScale mirrors the page fit so the bitmap matches the page at ZOOM_MIN.
            // Example: fit width, screen 1080, a 540 px thumbnail gives 2.0.
            int realWidth = DeviceUtils.getScreenWidth();
            int realHeight = DeviceUtils.getScreenHeight();
            switch (mPageFitMode) {
                case FIT_WIDTH:
                case FIT_NONE:
                    // Los pdf del 43 necesitan el width correcto.
                    if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
                        // Example: 1920×1080 in fixed 4:3 mode scales the thumbnail width to 1440
                        // px.
                        if ((float) realWidth / realHeight > 1.3333334F) {
                            mInitialThumbScale = (float) (realHeight * 4 / 3)
                                    / (float) mThumbnail.getWidth();
                        } else
                            mInitialThumbScale = (float) DeviceUtils.getScreenWidth()
                                    / (float) mThumbnail.getWidth();
                    } else
                        mInitialThumbScale = (float) DeviceUtils.getScreenWidth()
                                / (float) mThumbnail.getWidth();

                    break;
                case FIT_HEIGHT:
                    // Los pdf del 43 necesitan el width correcto.
                    if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
                        if ((float) realWidth / realHeight > 1.3333334F) {
                            mInitialThumbScale = (float) (realHeight * 4 / 3)
                                    / (float) mThumbnail.getWidth();
                            break;
                        }
                        // The portrait 4:3 case scales by thumbnail height, matching
                        // computePDFScaleFitHeight's portrait branch.
                        if ((float) realHeight / realWidth > 1.3333334F) {
                            mInitialThumbScale = (float) (realWidth * 4 / 3)
                                    / (float) mThumbnail.getHeight();
                            break;
                        }
                    }

                    // Fits the height and falls back to width when too wide, matching
                    // setPageFitMode's FIT_HEIGHT choice.
                    mInitialThumbScale = (float) DeviceUtils.getScreenHeight()
                            / (float) mThumbnail.getHeight();
                    if ((int) ((float) mThumbnail.getWidth() * mInitialThumbScale) > DeviceUtils
                            .getScreenWidth()) {
                        mInitialThumbScale = (float) DeviceUtils.getScreenWidth()
                                / (float) mThumbnail.getWidth();
                    }

                    break;
            }

        }
    }

    /**
     * Shared completion for both animations: it opens the touch-swallowing window and commits the
     * zoom.
     */
    private void dobleTapZoomAnimationCompleted() {
        scalingEnd = System.currentTimeMillis();
        computeNewScale();

        // Truncated to two decimals, so 1.7647 and 1.7651 both give 1.76 and the zoom snaps to
        // ZOOM_MIN; the page and offsets already used the unsnapped value.
        double mCurScaleTwoDecimal = Math.floor((getZoom() * 100)) / 100;
        double mMinScaleTwoDecimal = Math.floor((ZOOM_MIN * 100)) / 100;
        // Si coinciden con dos decimales, se toma como la misma.
        if (mCurScaleTwoDecimal == mMinScaleTwoDecimal) {
            setZoom(ZOOM_MIN);
        }

        // Call it when the layout positions have to be updated after the scale
        // has been applied.
        setAmountPinchScale(1.0f);

        updateLayoutWithNewScale();

    }

    @Override
    public void setBackgroundColor(int pBackgroundColor) {
        // Keeps the margin bands drawn in dispatchDraw the same colour as the view background.
        super.setBackgroundColor(pBackgroundColor);
        mBackgroundPaint.setColor(pBackgroundColor);
    }

    Paint mBackgroundPaint;

    /**
     * True when a scroll crosses a tile boundary on its leading edge: the left or top edge when
     * moving back, the viewport's right or bottom edge when moving forward. Example: x 900 to 1100
     * with width 1080 gives 1 then 2.
     */
    @Override
    public boolean needInvalidate(float oldX, float oldY, float newX, float newY) {
        boolean forceInvalidate = false;

        if (newX < oldX) {
            // Si cambiamos de tile horizontal
            if (Math.floor(oldX / TILE_WIDTH) != Math.floor(newX / TILE_WIDTH)) {
                forceInvalidate = true;
            }
        } else if (newX > oldX) {
            if (Math.floor((oldX + mScreenWidth) / TILE_WIDTH) != Math.floor((newX + mScreenWidth)
                    / TILE_WIDTH)) {
                forceInvalidate = true;
            }
        }

        if (newY < oldY) {
            // Si cambiamos de tile vertical
            if (Math.floor(oldY / TILE_HEIGHT) != Math.floor(newY / TILE_HEIGHT)) {
                forceInvalidate = true;
            }
        } else if (newY > oldY) {
            if ((Math.floor((oldY + mRealScreenHeight) / TILE_HEIGHT) != Math
                    .floor((newY + mRealScreenHeight) / TILE_HEIGHT))) {
                forceInvalidate = true;
            }
        }

        return forceInvalidate;
    }

    public boolean isZoomingAllowed() {
        return mScaleAllowed;
    }

    /**
     * Activa o desactiva el zoom en la vista.
     */
    public void setZoomingAllowed(boolean isAllowed) {
        // zoomToRect does not read this flag.
        mScaleAllowed = isAllowed;
    }


    @Override
    public boolean isAbleToScrollHorizontally(float parentMotionX, float currentMotionX, float position, int pointerCount) {
        // Reports true only when two or more pointers are down.
        return pointerCount > 1;
    }

    @Override
    public boolean isAbleToScrollVertically(float parentMotionY, float currentMotionY, float position, int pointerCount) {
        return pointerCount > 1;
    }


}
