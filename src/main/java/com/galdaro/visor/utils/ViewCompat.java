package com.galdaro.visor.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Picks the background setter by platform version. Both setBackground overloads behave the same
 * and do nothing for a null view.
 */
public class ViewCompat {

    /**
     * Convenience method to call {@link android.view.View#setBackground(android.graphics.drawable.Drawable)},
     * or its older equivalent on versions before Jelly Bean.
     * @param view  The view to set.
     * @param drawable Object of {@link android.graphics.drawable.Drawable} to set
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // setBackground exists only from Jelly Bean on, so older versions use the older setter and
        // the lint check is suppressed.
        if (VersionUtils.isBeforeJellyBean()) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Convenience method to call {@link android.view.View#setBackground(android.graphics.drawable.Drawable)},
     * or its older equivalent on versions before Jelly Bean.
     * @param view  The view to set.
     * @param drawable Object of {@link android.graphics.drawable.BitmapDrawable} to set
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, BitmapDrawable drawable){
        if (view == null) {
            return;
        }
        if (VersionUtils.isBeforeJellyBean()) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Clears the drawable's callback so it no longer refers back to the view it was drawn in. A
     * null drawable is ignored.
     */
    public static void unbindDrawable(Drawable d){
        if(d != null)
            d.setCallback(null);
    }
}
