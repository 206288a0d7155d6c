/*
 * Renders one tile of a PDF page into a pixel buffer borrowed from the render cache, then reports
 * the tile through a callback. A worker thread first hands in its own rasterizer and pixel array
 * through run(PDFRasterizer, int[]), and only then does the no-argument run() do the work. The
 * transparent flag picks the path: a fresh PDFDraw into a bitmap, or the worker's rasterizer under
 * a translated matrix. Both paths copy pixels into the cache buffer with the tile width as row
 * stride. In the finally block the buffer is released and the tile cleaned.
 */
package com.galdaro.visor.pdfrender.threadpool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDraw;
import com.pdftron.pdf.PDFRasterizer;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.RenderCache;
import com.galdaro.visor.pdfrender.Tile;

public class RenderTask implements Runnable {

    private static final String LOG_TAG = "RenderTask";
    private static final boolean verbose = false;
    /**
     * Set only by run(PDFRasterizer, int[]) and owned by the calling worker thread, which reuses
     * both objects for every task it runs, so their contents are overwritten each time.
     */
    PDFRasterizer mRasterizer;
    int[] mPixels;
    private RenderCache mCache;
    private RenderTaskCallback mTileCallback;
    private Tile mTile;
    private IndexPath mIndexPath;
    private boolean mTransparent;
    private boolean mBackground;
    /* test */
    private boolean printDebugInfo = false;

    /**
     * Static factory that copies the arguments without checking them; the rasterizer and pixel
     * array stay unset until run(PDFRasterizer, int[]) is called.
     */
    public static RenderTask init(Tile tile, RenderTaskCallback callback, RenderCache cache, IndexPath indexPath, boolean transparent, boolean background) {
        RenderTask renderTask = new RenderTask();
        renderTask.mTile = tile;
        renderTask.mTileCallback = callback;
        renderTask.mCache = cache;
        renderTask.mIndexPath = indexPath;
        renderTask.mTransparent = transparent;
        renderTask.mBackground = background;

        return renderTask;
    }

    public int getPageId() {
        return mTile.getPageId();
    }

    public IndexPath getIndexPath() {
        return mIndexPath;
    }

    /**
     * @see com.galdaro.visor.pdfrender.Tile#getId()
     */
    public String getId() {
        return mTile.getId();
    }

    public boolean isPrior() {
        return mTile.isPrior();
    }

    /**
     * Stores the caller's rasterizer and pixel buffer before rendering; calling the no-argument
     * run() directly leaves them unset.
     */
    public void run(PDFRasterizer rasterizer, int[] pixels) {
        mRasterizer = rasterizer;
        mPixels = pixels;
        run();
    }

    @Override
    public void run() {
        Page page = mTile.getPage();
        Bitmap bmp = null;
        PDFDraw draw = null;
        try {
            // The buffer is looked up by page id, zoom and tile position, and the same four values
            // are passed to releaseBuffer in the finally block.
            Bitmap buffer = mCache.getEmptyBuffer(String.valueOf(mTile.getPageId()), mTile.getZoom(), mTile.getPositionX(), mTile.getPositionY());
            // Clears leftovers from earlier use, since a render smaller than the buffer writes
            // only its top-left region.
            buffer.eraseColor(Color.TRANSPARENT);

            // Background tasks keep the page geometry as it is instead of applying the tile zoom.
            if (!mBackground) {
                scalePdf(page, mTile.getZoom());
            }
            int renderWidth = mTile.getRect().width();
            int renderHeight = mTile.getRect().height();
            if (mTransparent){
                draw = new PDFDraw();
                draw.setPageTransparent(true);
                draw.setAntiAliasing(true);
                draw.setPageBox(5);
                // The crop box is narrowed to the tile only when the tile is not a single small
                // tile at the origin; such a tile renders the whole page.
                if (mTile.getPositionX() != 0 || mTile.getPositionY() != 0
                        || renderWidth >= mTile.TILE_WIDTH || renderHeight >= mTile.TILE_HEIGHT){
                    page.setCropBox(mTile.getRectTRONNew(page));
                }
                draw.setImageSize(renderWidth, renderHeight, true);
                bmp = draw.getBitmap(page);

                // Copies renderWidth by renderHeight pixels into the top-left of mPixels with a
                // stride of TILE_WIDTH; for example, with a render width of 200 and a tile width
                // of 256, the last 56 entries of each row are left untouched.
                bmp.getPixels(mPixels, 0, mTile.TILE_WIDTH, 0, 0, renderWidth, renderHeight);
                // The cache may have recycled the buffer during rendering; writing into a recycled
                // bitmap would throw, so the copy is skipped.
                if (!buffer.isRecycled()) {
                    buffer.setPixels(mPixels, 0, mTile.TILE_WIDTH, 0, 0, renderWidth, renderHeight);
                }
                // Destroyed and set to null here, so the finally block does not destroy it a
                // second time.
                draw.destroy();
                draw = null;
            }
            else {
                //Página que cabe en un único tile: se escala la página al ancho del tile
                if (mTile.getPositionX() == 0 && mTile.getPositionY() == 0
                        && renderWidth < mTile.TILE_WIDTH && renderHeight < mTile.TILE_HEIGHT ) {
                    // Example: a render width of 300 on a page 600 units wide gives 0.5. When the
                    // zoom was already applied above, the page width read here is the scaled one.
                    float scale = (float)renderWidth/(float)page.getPageWidth();
                    scalePdf(page, scale);
                }
                // Translating by the tile's negative left and top moves the tile origin to pixel
                // (0,0); with left = 512, page content at x = 512 lands in column 0.
                Matrix2D matrix = page.getDefaultMatrix(true, 0, 0);
                matrix.translate(-mTile.mRect.left, -mTile.mRect.top);

                // Fills the whole TILE_WIDTH by TILE_HEIGHT area of mPixels, so the copy below
                // moves the full tile.
                mRasterizer.rasterize(page, mPixels, mTile.TILE_WIDTH, mTile.TILE_HEIGHT, true, matrix, mTile.getRectTRON());
                if (!buffer.isRecycled()) {
                    buffer.setPixels(mPixels, 0, mTile.TILE_WIDTH, 0, 0, mTile.TILE_WIDTH, mTile.TILE_HEIGHT);
                }
            }
        } catch (Exception e) {
            mTileCallback.onError(mTile);
            Log.e(LOG_TAG, "Exception al pintar tile.", e);
            e.printStackTrace();
        } finally {
            mCache.releaseBuffer(String.valueOf(mTile.getPageId()), mTile.getZoom(), mTile.getPositionX(), mTile.getPositionY());
            if (bmp != null) bmp.recycle();
            if (draw != null) {
                try {
                    draw.destroy();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Exception al liberar PDFDraw.", ex);
                }
            }
            mTile.clean();
        }
        mTileCallback.onSuccess(mTile);
    }
    /**
     * Scales the page content, then multiplies every corner of the crop box and the media box by
     * the same factor so the boxes still match the content; for example, a crop box from 0 to 612
     * becomes 0 to 1224 at scale 2. A PDFNetException is only logged, which can leave the page
     * partly scaled.
     */
    private void scalePdf(Page page, float scale) {
        try {
            Rect cropRect = page.getCropBox();
            Rect MediaRect = page.getMediaBox();

            page.scale((double)scale);

            double new_x1 = cropRect.getX1() * scale;
            double new_x2 = cropRect.getX2() * scale;
            double new_y1 = cropRect.getY1() * scale;
            double new_y2 = cropRect.getY2() * scale;
            cropRect.setX1(new_x1);
            cropRect.setX2(new_x2);
            cropRect.setY1(new_y1);
            cropRect.setY2(new_y2);
            page.setCropBox(cropRect);

            new_x1 = MediaRect.getX1()*scale;
            new_x2 = MediaRect.getX2()*scale;
            new_y1 = MediaRect.getY1()*scale;
            new_y2 = MediaRect.getY2()*scale;
            MediaRect.setX1(new_x1);
            MediaRect.setX2(new_x2);
            MediaRect.setY1(new_y1);
            MediaRect.setY2(new_y2);
            page.setMediaBox(MediaRect);
        } catch (PDFNetException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void drawBorders(Canvas canvas){
        Paint paint = new Paint();
        Path path = new Path();

        // The outline runs from the tile's local origin to its right and bottom edges.
        RectF r = new RectF(0,0,mTile.mRect.right, mTile.mRect.bottom);
        path.addRect(r, Path.Direction.CCW);

        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        canvas.drawPath(path, paint);
    }
    private void drawTextOverTile(Canvas canvas, int lineNumber, String text ){
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15);

        //Rectangulo de fondo
        int fondoX1 = 7;
        int fondoY1 = (lineNumber -1) * 20 + 5;
        int fondoX2 = (int)paint.measureText(text) + fondoX1 +1 + 5;
        int fondoY2 = lineNumber * 20 + 5;

        canvas.drawRect(fondoX1, fondoY1, fondoX2, fondoY2, paint);

        //texto
        paint.setColor(Color.BLACK);
        int padding = lineNumber * 20;
        canvas.drawText(text, 10, padding, paint);
    }

    /**
     * indica si es la misma tarea por el id. Hace una cmparación igual que la función {@link com.galdaro.visor.pdfrender.Tile#equals(Object)
     * equals} de {@link com.galdaro.visor.pdfrender.Tile#getId() este} campo.
     * @param o un objeto con el que comparar
     * @return <code>true</code> si el objeto es una tarea y tiene el mismo id. En otro caso, <code>false</code>.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RenderTask) {
            return this.mTile.equals(((RenderTask)o).mTile);
        }
        // Any object that is not a RenderTask, null included, is logged and treated as unequal.
        Log.e("TileFactory", "Error inesperado en el equals");
        return false;
    }

    /**
     * Implemented by whoever created the task; receives the rendered tile, or the tile whose
     * rendering threw.
     */
    public interface RenderTaskCallback {
        void onSuccess(Tile tile);
        void onError(Tile tile);
    }
}
