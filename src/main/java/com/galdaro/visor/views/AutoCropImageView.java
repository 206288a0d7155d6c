/*
 * Scales the image from its top-left corner so it fills the whole frame whenever the frame is
 * wider or taller than the drawable, and otherwise draws it at natural size, cropping whatever
 * spills past the right or bottom edge. setFrame recomputes the image matrix on every layout pass
 * before the frame is applied, and setImageBitmap reruns it with the current bounds so that a new
 * bitmap gets its scale at once.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Clase que se encarga del porcentaje correspondiente para hacer escalado del canvas y de la imagen que se introduzca.
 */
public class AutoCropImageView extends AppCompatImageView {

    public AutoCropImageView(Context context) {
        super(context);
    }

    public AutoCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float scale;

        float frameWidth = r - l;
        float frameHeight = b - t;

        float bitmapWidth = getDrawable().getIntrinsicWidth();
        float bitmapHeight = getDrawable().getIntrinsicHeight();

        // Uses the larger ratio so both sides are covered: a 1080x600 frame over a 540x800 bitmap
        // gives ratios 2 and 0.75, so the scale is 2 and the extra height is cropped.
        if(frameWidth > bitmapWidth || frameHeight > bitmapHeight) {
            scale = Math.max(frameWidth/bitmapWidth, frameHeight/bitmapHeight);
        }
        else {
            scale = 1f;
        }

        Matrix m = getImageMatrix();
        // setScale replaces any earlier transform on the matrix rather than adding to it, so
        // repeated layouts never compound the scale.
        m.setScale(scale, scale, 0, 0);
        setImageMatrix(m);

        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setFrame(getLeft(), getTop(), getRight(), getBottom());
    }

}
