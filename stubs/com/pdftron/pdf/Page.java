// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): a page as its media box and
// crop box, read from the file. Scaling multiplies both boxes; the stand-in draws no content.
// Pages are shared between the UI thread and the render threads, so every method is synchronized.
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

public class Page {

    private Rect mMediaBox;
    private Rect mCropBox;

    Page(Rect mediaBox, Rect cropBox) {
        mMediaBox = mediaBox.copy();
        mCropBox = cropBox.copy();
    }

    public synchronized double getPageWidth() throws PDFNetException {
        return Math.abs(mCropBox.getX2() - mCropBox.getX1());
    }

    public synchronized double getPageHeight() throws PDFNetException {
        return Math.abs(mCropBox.getY2() - mCropBox.getY1());
    }

    public synchronized void scale(double factor) throws PDFNetException {
        for (Rect box : new Rect[] {mMediaBox, mCropBox}) {
            box.setX1(box.getX1() * factor);
            box.setY1(box.getY1() * factor);
            box.setX2(box.getX2() * factor);
            box.setY2(box.getY2() * factor);
        }
    }

    public synchronized Rect getCropBox() throws PDFNetException {
        return mCropBox.copy();
    }

    public synchronized Rect getMediaBox() throws PDFNetException {
        return mMediaBox.copy();
    }

    public synchronized void setCropBox(Rect box) throws PDFNetException {
        mCropBox = box.copy();
    }

    public synchronized void setMediaBox(Rect box) throws PDFNetException {
        mMediaBox = box.copy();
    }

    /**
     * Maps the crop box's top-left corner (bottom-left when flipY is false) to device (0, 0), one
     * pixel per point. The stand-in always uses the crop box and no rotation.
     */
    public synchronized Matrix2D getDefaultMatrix(boolean flipY, int box, int angle) throws PDFNetException {
        double left = Math.min(mCropBox.getX1(), mCropBox.getX2());
        if (flipY) {
            return new Matrix2D(1, 0, 0, -1, -left, Math.max(mCropBox.getY1(), mCropBox.getY2()));
        }
        return new Matrix2D(1, 0, 0, 1, -left, -Math.min(mCropBox.getY1(), mCropBox.getY2()));
    }
}
