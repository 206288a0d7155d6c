// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): a rectangle in page points
// (x1, y1) to (x2, y2).
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Rect {

    private double mX1, mY1, mX2, mY2;

    public Rect(double x1, double y1, double x2, double y2) throws PDFNetException {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    private Rect() {
    }

    /** A rectangle made inside the stand-in, where nothing can fail. */
    static Rect box(double x1, double y1, double x2, double y2) {
        Rect rect = new Rect();
        rect.mX1 = x1;
        rect.mY1 = y1;
        rect.mX2 = x2;
        rect.mY2 = y2;
        return rect;
    }

    Rect copy() {
        return box(mX1, mY1, mX2, mY2);
    }

    public double getX1() {
        return mX1;
    }

    public double getY1() {
        return mY1;
    }

    public double getX2() {
        return mX2;
    }

    public double getY2() {
        return mY2;
    }

    public void setX1(double x1) {
        mX1 = x1;
    }

    public void setY1(double y1) {
        mY1 = y1;
    }

    public void setX2(double x2) {
        mX2 = x2;
    }

    public void setY2(double y2) {
        mY2 = y2;
    }
}
