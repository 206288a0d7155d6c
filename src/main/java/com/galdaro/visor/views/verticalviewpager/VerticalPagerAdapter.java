package com.galdaro.visor.views.verticalviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a {@link VerticalViewPager}. The pager is a ViewPager turned on its side, so its pages
 * are supplied exactly as a PagerAdapter supplies them.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
