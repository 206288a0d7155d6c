/*
 * Shows a looping slideshow of image files with a slow zoom-and-pan on each picture and a
 * crossfade between two layers, called main and back. A KenBurnsLoopThread calls onDraw(float,
 * float) with one eased ratio per layer. That method turns each ratio into a scale-and-translate
 * matrix and a paint alpha, detects when a layer's pass starts or ends, and asks for a redraw,
 * after which onDraw(Canvas) paints both layers in the current stacking order. Decoded bitmaps
 * live in a four-slot cache filled by LoadImageTask, and each layer prefetches its next picture
 * when its pass begins. The size callback and every pass read mImagesPath, so setBitmaps must be
 * called before the view is sized or started.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.galdaro.visor.utils.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Main class for 'Ken Burns Effect' View, a simple animation of an image that zooms to a center point
 * 
 */
@SuppressLint("WrongCall")
public class KenBurnsView extends View {

    private KenBurnsLoopThread gameLoopThread;

    /**
     * The cache pointers wrap modulo this size.
     */
    final private int CACHE_SIZE = 4;

    /**
     * Slots 0 and 2 belong to the main layer and slots 1 and 3 to the back layer, since each
     * pointer starts on its own parity and only ever steps by 2 modulo CACHE_SIZE.
     */
    Bitmap mCache[];

    // Paths of the images to display
    String[] mImagesPath;

    /**
     * Length of one zoom pass in milliseconds, handed to the loop thread on start.
     */
    private int DURATION = 8000;

    /**
     * Over a full pass the scale grows from the initial scale by this amount, e.g. from 1.0 to
     * 1.15.
     */
    private float SCALE_INCREMENT = 0.15f;

    Random random = new Random();

    Matrix mainMatrix = new Matrix();

    Paint mainPaint = new Paint();

    /**
     * Target translation reached at ratio 1, set to a negated random value within the zoomed
     * picture's overhang so that at full zoom the picture still covers the view.
     */
    int mainFinalX = 0;
    int mainFinalY = 0;
    float mainInitialScale;

    private int mainCachePointer = 0;
    /**
     * Index in mImagesPath of the next picture the main layer will prefetch; it steps by 2, so
     * with 5 paths main shows 0, 2, 4, 1, 3.
     */
    private int mainNextIdsPointer;

    final int mainX = 0;
    final int mainY = 0;

    /**
     * Extra pixels a picture must exceed the view by on each axis before calculateInitialScale
     * leaves it unscaled.
     */
    private static final int MIN_PADDING = 30;

    /**
     * -1 is neither 0 nor positive, so no start or finish edge fires until a ratio of exactly 0
     * has been recorded.
     */
    private float lastMainInterpolatedRatio = -1;

    Matrix backMatrix = new Matrix();

    Paint backPaint = new Paint();

    int backFinalX = 0;
    int backFinalY = 0;
    float backInitialScale;

    /**
     * Starts at 1 so the back layer uses the odd cache slots.
     */
    private int backCachePointer = 1;
    private int backNextIdsPointer;

    final int backX = 0;
    final int backY = 0;

    private float lastBackInterpolatedRatio = -1;


    boolean started = false;

    /**
     * Decides draw order: true paints back first and main over it.
     */
    boolean mMainOnTop = true;

    public KenBurnsView(Context context) {
        super(context);
        create(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context);
    }

    /**
     * Default instance initializator
     * 
     * @param context the context to be used
     */
    private void create(Context context) {
        this.setClickable(true);
        // The thread is created but not started; start() runs it.
        gameLoopThread = new KenBurnsLoopThread(this);

        mCache = new Bitmap[CACHE_SIZE];

        for (int i = 0; i < CACHE_SIZE; i++) {
            // 1x1 placeholders give onDraw(Canvas) and the recycle in onPostExecute a real bitmap
            // before any picture arrives, and a width of 1 marks slot 0 as not yet loaded for
            // onSizeChanged.
            mCache[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }

        // The back layer starts invisible, so only the main picture shows until the first
        // crossfade.
        backPaint.setAlpha(0);
        mainInitialScale = 1f;
    }

    /**
     *  Method called automatically when the animation has been started.
     */
    private void onMainAnimationStarted() {

        // prefetch the next image in the series
        fetchImage((mainCachePointer + 2) % CACHE_SIZE, mImagesPath[mainNextIdsPointer]);

        // upadte the initial scale and position for the view
        if (mainInitialScale == -1) {
            mainInitialScale = 1f;
        } else
            mainInitialScale = calculateInitialScale(mCache[mainCachePointer], getWidth(), getHeight());

        // The zoomed picture's overhang past the view; the pan target is drawn from [0, range) and
        // negated.
        int randXRange = (int) (mCache[mainCachePointer].getWidth() * (mainInitialScale + SCALE_INCREMENT) - getWidth());
        int randYRange = (int) (mCache[mainCachePointer].getHeight() * (mainInitialScale + SCALE_INCREMENT) - getHeight());

        mainFinalX = -random.nextInt(randXRange);
        mainFinalY = -random.nextInt(randYRange);
    }

    /**
     * Same steps as onMainAnimationStarted for the back layer, using its own slots and image
     * index.
     */
    private void onBackAnimationStarted() {

        // prefetch the next image in the series
        fetchImage((backCachePointer + 2) % CACHE_SIZE, mImagesPath[backNextIdsPointer]);

        // upadte the initial scale and position for the view
        backInitialScale = calculateInitialScale(mCache[backCachePointer], getWidth(), getHeight());

        int randXRange = (int) (mCache[backCachePointer].getWidth() * (backInitialScale + SCALE_INCREMENT) - getWidth());
        int randYRange = (int) (mCache[backCachePointer].getHeight() * (backInitialScale + SCALE_INCREMENT) - getHeight());

        backFinalX = -random.nextInt(randXRange);
        backFinalY = -random.nextInt(randYRange);
    }

    private float calculateInitialScale(Bitmap bitmap, float dstWidth, float dstHeight) {

        int diffWidth = (int) (bitmap.getWidth() - (dstWidth + MIN_PADDING));
        int diffHeight = (int) (bitmap.getHeight() - (dstHeight + MIN_PADDING));

        // e.g. a 500x400 bitmap in a 480x320 view gives diffWidth -10 and diffHeight 50; since not
        // both are positive and width has less slack, the scale is (480+30)/500 = 1.02, so the
        // tighter axis just covers the view plus padding.
        return (diffWidth > 0 && diffHeight > 0) ? 1f : diffWidth < diffHeight ? (dstWidth + MIN_PADDING)
                / bitmap.getWidth() : (dstHeight + MIN_PADDING) / bitmap.getHeight();
    }

    /**
     * The main pass has ended, so the back layer is drawn on top, and main moves to its other
     * cache slot, which was prefetched when the pass began, and to the picture after that.
     */
    private void onMainAnimationFinished() {
        mMainOnTop = false;
        mainCachePointer = (mainCachePointer + 2) % CACHE_SIZE;
        mainNextIdsPointer = (mainNextIdsPointer + 2) % mImagesPath.length;
    }

    private void onBackAnimationFinished() {
        mMainOnTop = true;
        backCachePointer = (backCachePointer + 2) % CACHE_SIZE;
        backNextIdsPointer = (backNextIdsPointer + 2) % mImagesPath.length;
    }

    /**
     * The most imortant method of this class, this is called from the animation thread with the interpolated ratios to be
     * applied to the draw of the images
     * 
     * @param mainInterpolatedRatio interpolated ratio of the main image in the interval [0, 1]
     * @param backInterpolatedRatio interpolated ratio of the back image in the interval [0, 1]
     */
    protected synchronized void onDraw(float mainInterpolatedRatio, float backInterpolatedRatio) {

        // CALCULATE THE NEXT MATRIX TO APPLY TO THE MAIN IMAGE
        if (lastMainInterpolatedRatio == 0 && mainInterpolatedRatio > 0) {
            // A ratio rising from exactly 0 marks a new pass; this picks the new start scale and
            // pan target before they are used below.
            onMainAnimationStarted();
        }

        // Now setup the followwing instructions to pre draw the matrix
        float currentScale = mainInitialScale + SCALE_INCREMENT * mainInterpolatedRatio;
        // Linear pan from (mainX, mainY) to the random target as the ratio goes from 0 to 1.
        float currentX = mainX + (mainFinalX - mainX) * mainInterpolatedRatio;
        float currentY = mainY + (mainFinalY - mainY) * mainInterpolatedRatio;

        // Scale is applied before the translation, so the offset is in view pixels, not bitmap
        // pixels.
        mainMatrix.reset();
        mainMatrix.postScale(currentScale, currentScale);
        mainMatrix.postTranslate(currentX, currentY);

        // Crossfade over the last quarter of the pass: at ratio 0.875 this is 127, giving back
        // alpha min(227, 255) = 227 and main alpha 128; at ratio 1 main reaches 0 and back 255.
        // The +100 keeps the incoming layer ahead of the outgoing one.
        int elapsedAlpha = (int) ((255 * (mainInterpolatedRatio - 0.75f) / 0.25f));

        if (mainInterpolatedRatio > 0.75) {
            backPaint.setAlpha(Math.min(elapsedAlpha + 100, 255));

            mainPaint.setAlpha(255 - elapsedAlpha);
        }

        // A ratio dropping back to 0 marks the end of the pass.
        if (lastMainInterpolatedRatio > 0 && mainInterpolatedRatio == 0) {
            onMainAnimationFinished();
        }

        // Stored last so the next call can detect the 0 edges.
        lastMainInterpolatedRatio = mainInterpolatedRatio;

        // CALCULATE THE NEXT MATRIX TO APPLY TO THE BACK IMAGE

        if (lastBackInterpolatedRatio == 0 && backInterpolatedRatio > 0) {
            onBackAnimationStarted();
        }

        float backCurrentScale = backInitialScale + SCALE_INCREMENT * backInterpolatedRatio;
        float backCurrentX = backX + (backFinalX - backX) * backInterpolatedRatio;
        float backCurrentY = backY + (backFinalY - backY) * backInterpolatedRatio;

        backMatrix.reset();
        backMatrix.postScale(backCurrentScale, backCurrentScale);
        backMatrix.postTranslate(backCurrentX, backCurrentY);

        // Same curve as above with the paints swapped, so the back layer's final quarter fades
        // main in and back out.
        float backElapsedAlpha = 255 * (backInterpolatedRatio - 0.75f) / 0.25f;

        if (backInterpolatedRatio > 0.75) {
            mainPaint.setAlpha(Math.min((int) backElapsedAlpha + 100, 255));

            backPaint.setAlpha(255 - (int) backElapsedAlpha);
        }

        if (lastBackInterpolatedRatio > 0 && backInterpolatedRatio == 0) {
            onBackAnimationFinished();
        }

        lastBackInterpolatedRatio = backInterpolatedRatio;

        // and finally calls the method tath will dra the image
        postInvalidate();
    }

    /**
     * Runs on the UI thread; being synchronized with onDraw(float, float), it never reads the
     * matrices, paints or pointers halfway through one of that method's updates.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Whichever layer is drawn second covers the other, so mMainOnTop chooses which picture
        // the fading one is laid over.
        if (mMainOnTop) {
            canvas.drawBitmap(mCache[backCachePointer], backMatrix, backPaint);
            canvas.drawBitmap(mCache[mainCachePointer], mainMatrix, mainPaint);
        } else {
            canvas.drawBitmap(mCache[mainCachePointer], mainMatrix, mainPaint);
            canvas.drawBitmap(mCache[backCachePointer], backMatrix, backPaint);
        }
    }

    /**
     * onDraw(float, float) runs on the loop thread, so the load is posted to the main looper, and
     * the AsyncTask is created and executed there.
     */
    private void fetchImage(final int position, final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                new LoadImageTask(position, false, KenBurnsView.this).execute(path);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // if the thread is new and has width & height
        if (w != 0 && h != 0 && gameLoopThread.getState() == Thread.State.NEW && mCache[0] != null
                && mCache[0].getWidth() == 1) {

            // Loads only once the view has a size, before the loop has started, and while slot 0
            // still holds the 1x1 placeholder; each task reads the view size when built, so a zero
            // size would cap decoding near 20 pixels.
            new LoadImageTask(0, true, this).execute(mImagesPath[0]);

            // fetch the next image in the cue
            new LoadImageTask(1, false, this).execute(mImagesPath.length > 1 ? mImagesPath[1] : mImagesPath[0]);
        }
    }

    /**
     * The first call sets running before starting the thread so its loop does not exit at once,
     * then hands it the pass length; later calls build a new thread only if the current one never
     * started or has ended.
     */
    public void start() {
        if (!started) {
            started = true;
            // run the thread forever
            gameLoopThread.setRunning(true);
            gameLoopThread.start();
            gameLoopThread.startAnimation(DURATION, true);
        } else {
            Thread.State state = gameLoopThread.getState();
            if (state == Thread.State.NEW || state == Thread.State.TERMINATED) {
                gameLoopThread = new KenBurnsLoopThread(this);

                gameLoopThread.setRunning(true);
                gameLoopThread.start();
                gameLoopThread.startAnimation(DURATION, true);
            }
        }
    }

    /**
     * Stops the loop thread without starting a new one and resets both layers to the first two
     * pictures; start() can then run a new thread once the old one has ended.
     */
    public void restart() {

        if (gameLoopThread != null)
            gameLoopThread.stopAnimation();

        // reset caches pointers
        mainCachePointer = 0;
        backCachePointer = 1;

        // reset indexes
        mainNextIdsPointer = 2 % mImagesPath.length;
        // e.g. with 3 paths these give 2 and 0, so after slots 0 and 1 show pictures 0 and 1, main
        // prefetches picture 2 and back wraps to picture 0.
        backNextIdsPointer = 3 % mImagesPath.length;

        // reset animation pointers
        lastMainInterpolatedRatio = 0;
        // With both last ratios at 0, the next positive ratio counts as a fresh pass and triggers
        // each start callback.
        lastBackInterpolatedRatio = 0;

        // reset matrix and clear alpha
        mainInitialScale = 1f;

        mainMatrix.setScale(1f, 1f);
        backMatrix.setScale(1f, 1f);

        mainPaint.setAlpha(255);
        backPaint.setAlpha(0);

        // if the view dimentsions are already calculated force thread load
        if (getLayoutParams() != null) {
            // A non-null getLayoutParams() is taken as the sign that the view is in a layout; slot
            // 0 redraws when it lands, and slot 1 loads without a redraw.
            new LoadImageTask(0, true, KenBurnsView.this).execute(mImagesPath[0]);

            // Fetch the following bitmap
            new LoadImageTask(1, false, KenBurnsView.this).execute(mImagesPath.length > 1 ? mImagesPath[1]
                    : mImagesPath[0]);
        }

        postInvalidate();
    }

    public void stop() {
        if (gameLoopThread != null)
            gameLoopThread.stopAnimation();
    }

    /**
     * Set the Drawables to display on the background
     * 
     * @param paths the drawables to display
     */
    public void setBitmaps(String[] paths) {
        this.mImagesPath = paths;

        if (mCache != null) {
            if (getLayoutParams() != null) {
                // Load first
                new LoadImageTask(0, true, this).execute(mImagesPath[0]);

                // Fetch the following bitmap
                new LoadImageTask(1, false, this).execute(mImagesPath.length > 1 ? mImagesPath[1] : mImagesPath[0]);
            }

            // AsyncTask results arrive on the main thread, where execute must also be called, so
            // these placeholders are set before either task above delivers and are then replaced
            // by the loaded pictures.
            for (int i = 0; i < CACHE_SIZE; i++) {
                mCache[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
        }

        // Set the next pointers.
        mainNextIdsPointer = 2 % mImagesPath.length;
        // Main's next picture is index 2 and back's is 3, wrapped by the path count; a single path
        // gives 0 for both.
        backNextIdsPointer = 3 % mImagesPath.length;
    }

    /**
     * Decodes one image file at a sample size fitted to the view and swaps it into a given cache
     * slot on the main thread.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        int mPosition;
        boolean mPostInvalidate;

        int maxWidth;
        int maxHeight;

        public LoadImageTask(int position, boolean postInvalidate, View tView) {
            super();
            mPosition = position;
            mPostInvalidate = postInvalidate;
            // The view size plus 20 pixels is read at construction, so the task must be built
            // after layout.
            maxWidth = tView.getWidth() + 20;
            maxHeight = tView.getHeight() + 20;
        }

        @Override
        protected Bitmap doInBackground(String... path) {

            InputStream in = null;

            try {

                BitmapFactory.Options o = new BitmapFactory.Options();

                in = new FileInputStream(path[0]);
                // This first pass fills o.outWidth and o.outHeight; the stream is reopened below
                // because this decode consumed it.
                BitmapFactory.decodeStream(in, null, o);
                in.close();

                int scale = 1;

                in = new FileInputStream(path[0]);

                int finalWidth;
                int finalHeight;

                // The shorter side is fitted: e.g. a 2000x3000 file for a 480x800 view gives
                // maxWidth 500, finalHeight 750 and scale max(4, 4) = 4, so the decoder samples
                // down to about 500x750.
                if (o.outWidth <= o.outHeight) {
                    finalWidth = maxWidth;
                    finalHeight = (int) ((float) finalWidth * o.outHeight / o.outWidth);
                } else {
                    finalHeight = maxHeight;
                    finalWidth = (int) ((float) finalHeight * o.outWidth / o.outHeight);
                }

                scale = Math.max(o.outWidth / finalWidth, o.outHeight / finalHeight);

                // Decode bitmap with inSampleSize set
                o.inSampleSize = scale;

                Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);

                // A null decode or a caught file error yields a 1x1 bitmap, so a bad path still
                // gives onPostExecute a bitmap to store.
                return bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            } catch (IOException e) {
                e.printStackTrace();
                return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            } finally {
                IOUtils.silentClose(in);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; the slot's previous bitmap is recycled right after being
            // replaced, so no other code may keep drawing it.
            Bitmap oldBitmap = mCache[mPosition];
            mCache[mPosition] = result;
            oldBitmap.recycle();

            // Only the first-picture load redraws at once; prefetched pictures appear on the
            // loop's next redraw.
            if (mPostInvalidate)
                KenBurnsView.this.postInvalidate();
            System.gc();
        }
    }
}
