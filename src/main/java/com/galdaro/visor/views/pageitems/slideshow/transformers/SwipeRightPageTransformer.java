package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Doubling the counter-translation mirrors each page's horizontal position. For example, the
 * incoming page at 0.5 shows half a width to the left, so it enters from the left. This pairs with
 * MOVE_TYPE.LEFT_RIGHT.
 */
public class SwipeRightPageTransformer implements ViewPager.PageTransformer {
	
	@Override

	public void transformPage(View view, float position) {
	
		int pageWidth = view.getWidth();
		
		if(position <=-1f){ //[-infinity,-1] is Off-Screen to Left
			view.setAlpha(0.0f);
		}
		else if(position==0){//[0,0] this page is the current view
			//set transparency to 1
			view.setAlpha(1.0f);	
			//set position X to 0 so it's the one active
			view.setTranslationX(0);
			view.setTranslationY(0);
			
		}
		else if (position <= 0) { //[-1,0) is the current page in process of getting out
				
			final float alpha = 1.0f;	
			// The outgoing page at -0.5 shows half a width to the right, so it leaves rightwards.
			view.setTranslationX(pageWidth * -position*2f);
			view.setAlpha(alpha);			
		}
		
		
		else if(position ==1){	
			view.setAlpha(0f);
		}
		
		else if (position <= 1) { // [0,1) is the next page in process of getting out 
			
			final float alpha = 1;
			view.setTranslationX(pageWidth * -position*2f);
			view.setAlpha(alpha);	
		}
		
		else { // (1,+Infinity], The next page is complete Out-Screen to the Right
			view.setAlpha(0.0f);
		}
		
		
	}

}
