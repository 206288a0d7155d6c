package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-dissolve: translating against the scroll pins both pages in place, and only alpha changes.
 */
public class DissolvePageTransformer implements ViewPager.PageTransformer {
	
	private static final float IN_ACCELERATION=.5f;
	private static final float OUT_ACCELERATION=.2f;

	@Override
	public void transformPage(View view, float position) {
	
		int pageWidth = view.getWidth();
		
		if(position < -1.0f){ //[-infinity,-1) is Off-Screen to Left 
			view.setAlpha(0.0f);
		}
		else if(position==0){//[0,0] this page is the current view
			//set transparency to 1
			view.setAlpha(1f);	
			//set position X to 0 so it's the one active
			view.setTranslationX(0);
		}
		else if (position <= 0) { //[-1,0) is the current page in process of getting out
			// The outgoing page fades linearly and reaches 0 at -0.8. For example, -0.3 gives 0.5.
			final float alpha=Math.max(0.8f + position, 0.0f);
			view.setAlpha(alpha);
			
			//[infinity,0] the next page is being taken as the current
			view.setTranslationX(pageWidth * -position);
		}
		
		else if(position ==1){	
			view.setAlpha(1f);
		}
		
		else if (position <= 1) { // [0,1) is the next page in process of getting out 
		
			// The incoming page stays fully opaque up to 0.5. For example, 0.75 gives 0.75.
			final float alpha = Math.min(1 + IN_ACCELERATION - position,1f);
			view.setAlpha(alpha);			
			view.setTranslationX(pageWidth * -position);
		}
		
		else { // (1,+Infinity], The next page is complete Out-Screen to the Right
			view.setAlpha(0.0f);
		}
		
		
	}

}
