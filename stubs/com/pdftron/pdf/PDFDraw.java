// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): draws a page as blank paper
// of exactly the requested image size, white, or transparent when the page is drawn transparent.
package com.pdftron.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pdftron.common.PDFNetException;

public class PDFDraw {

    private boolean mPageTransparent;
    private int mWidth;
    private int mHeight;

    public PDFDraw() throws PDFNetException {
    }

    public void setPageTransparent(boolean transparent) {
        mPageTransparent = transparent;
    }

    public void setAntiAliasing(boolean antiAliasing) {
    }

    /** The stand-in always draws the crop box. */
    public void setPageBox(int box) {
    }

    /** The image is always width x height, whatever keepAspect says. */
    public void setImageSize(int width, int height, boolean keepAspect) {
        mWidth = width;
        mHeight = height;
    }

    public Bitmap getBitmap(Page page) throws PDFNetException {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(mPageTransparent ? Color.TRANSPARENT : Color.WHITE);
        return bitmap;
    }

    public void destroy() throws PDFNetException {
    }
}
