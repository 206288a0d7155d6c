/*
 * Records the largest bitmap height this view's canvas supports in the default shared preferences,
 * under KEY_MAX_BITMAP_SIZE. It does so on every draw and writes with apply, so the value is
 * written asynchronously.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class DummyCalculateCanvasView extends View {

    public static final String KEY_MAX_BITMAP_SIZE = "KEY_MAX_BITMAP_SIZE";
    private final Context mContext;

    public DummyCalculateCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the height limit is stored. The width limit is not read.
        int height = canvas.getMaximumBitmapHeight();

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefs.putInt(KEY_MAX_BITMAP_SIZE, height);
        prefs.apply();
    }
}
