// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): draws a page as blank white
// paper. Pixels inside the mapped crop box and clip are opaque white, the rest transparent.
package com.pdftron.pdf;

import android.graphics.Color;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

import java.util.Arrays;

public class PDFRasterizer {

    public PDFRasterizer() throws PDFNetException {
    }

    public void setCaching(boolean caching) {
    }

    public void setImageSmoothing(boolean smoothing) {
    }

    /** Fills width x height pixels of buffer, row by row with a stride of width. */
    public void rasterize(Page page, int[] buffer, int width, int height, boolean demultiply,
            Matrix2D deviceMatrix, Rect clip) throws PDFNetException {
        double[] area = deviceBounds(deviceMatrix, page.getCropBox());
        if (clip != null) {
            double[] clipArea = deviceBounds(deviceMatrix, clip);
            area = new double[] {Math.max(area[0], clipArea[0]), Math.max(area[1], clipArea[1]),
                    Math.min(area[2], clipArea[2]), Math.min(area[3], clipArea[3])};
        }
        int left = clamp(area[0], width);
        int top = clamp(area[1], height);
        int right = clamp(area[2], width);
        int bottom = clamp(area[3], height);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            Arrays.fill(buffer, row, row + width, 0);
            if (y >= top && y < bottom && left < right) {
                Arrays.fill(buffer, row + left, row + right, Color.WHITE);
            }
        }
    }

    public void destroy() throws PDFNetException {
    }

    /** {left, top, right, bottom} in device pixels of a page rectangle. */
    private static double[] deviceBounds(Matrix2D matrix, Rect rect) {
        double[] p = matrix.map(rect.getX1(), rect.getY1());
        double[] q = matrix.map(rect.getX2(), rect.getY2());
        return new double[] {Math.min(p[0], q[0]), Math.min(p[1], q[1]), Math.max(p[0], q[0]), Math.max(p[1], q[1])};
    }

    private static int clamp(double value, int max) {
        return (int) Math.max(0, Math.min(max, Math.round(value)));
    }
}
