package com.galdaro.visor.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom out: while it moves, a page shrinks to MIN_SCALE and fades to MIN_ALPHA, and it is kept
 * next to the page that comes in. Pages further than one place away are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        if (position < -1 || position > 1) { // off screen
            view.setAlpha(0f);
            return;
        }

        final int pageWidth = view.getWidth();
        final int pageHeight = view.getHeight();

        // Full size at rest, MIN_SCALE once the page has moved 15 % of the way.
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        final float horzMargin = pageWidth * (1 - scaleFactor) / 2;

        // The shrunk page is moved toward the centre, so the gap to its neighbour stays small.
        if (position < 0) {
            view.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            view.setTranslationX(-horzMargin + vertMargin / 2);
        }
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        // The alpha follows the scale: MIN_ALPHA at MIN_SCALE, 1 at full size.
        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
