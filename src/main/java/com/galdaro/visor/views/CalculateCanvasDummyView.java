/*
 * A view that draws nothing itself: on each draw it asks the canvas for its maximum bitmap height
 * and width, and it obtains the default shared preferences through the context it kept at
 * construction.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vista auxiliar que consulta el tamaño maximo de bitmap del canvas al dibujarse.
 */
public class CalculateCanvasDummyView extends View {

    /**
     * Kept so that onDraw can look up the default shared preferences.
     */
    private final Context mContext;

    public CalculateCanvasDummyView(Context context, AttributeSet s) {
        super(context, s);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getMaximumBitmapHeight();
        canvas.getMaximumBitmapWidth();

        PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
