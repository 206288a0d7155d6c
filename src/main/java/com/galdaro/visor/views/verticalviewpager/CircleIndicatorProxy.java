/*
 * A ViewPager that holds no pages of its own and forwards getAdapter and setOnPageChangeListener
 * to a VerticalViewPager, so a component that accepts only a ViewPager can read that pager's
 * adapter and follow its page changes.
 */
package com.galdaro.visor.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class CircleIndicatorProxy extends ViewPager {
	
	private VerticalViewPager mVerticalViewPager;

	public CircleIndicatorProxy(Context context, VerticalViewPager verticalViewPager){
		super(context);
		mVerticalViewPager = verticalViewPager;
	}
	
	@Override
	public PagerAdapter getAdapter(){
		return mVerticalViewPager.getAdapter();
	}
	
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener changeListener) {
		// The listener is registered on the vertical pager, not on this instance.
		mVerticalViewPager.setOnPageChangeListener(changeListener);
	}
}
