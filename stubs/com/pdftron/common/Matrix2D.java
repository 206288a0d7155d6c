// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): an affine matrix
// [a b c d h v] that maps page points to device pixels.
package com.pdftron.common;

public class Matrix2D {

    private final double a, b, c, d;
    private double h, v;

    public Matrix2D(double a, double b, double c, double d, double h, double v) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.h = h;
        this.v = v;
    }

    /** Moves every mapped point by (x, y) in device space. */
    public void translate(double x, double y) {
        h += x;
        v += y;
    }

    /** The device point {x', y'} of the page point (x, y). */
    public double[] map(double x, double y) {
        return new double[] {a * x + c * y + h, b * x + d * y + v};
    }
}
