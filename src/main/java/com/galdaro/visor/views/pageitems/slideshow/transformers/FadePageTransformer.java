package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages are pinned in place against the scroll, and only their alpha changes.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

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
		
			// The outgoing page is gone by -0.5. For example, -0.25 gives 0.5.
			final float alpha = Math.max( 2* position + 1, 0.0f);
			view.setAlpha(alpha);	
			//[infinity,0] the next page is being taken as the current
			view.setTranslationX(pageWidth * -position);
		}
		
		else if(position ==1){	
			view.setAlpha(1f);
		}
		
		else if (position <= 1) { // [0,1) is the next page in process of getting out
			// The incoming alpha is 1 - 2 × position, which reaches 0 at 0.5. For example, 0.25
			// gives 0.5.
			view.setAlpha(Math.max(1- 2*position, 0.0f));
			view.setTranslationX(pageWidth * -position);

			
		}
		
		else { // (1,+Infinity], The next page is complete Out-Screen to the Right
			view.setAlpha(0.0f);
		}
		
	}

}
