/*
 * Leaves each page untouched, replacing autoplay effects once the user touches the slideshow.
 */
package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DummyPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		
	}

}
