package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The horizontal scroll is cancelled and replaced by vertical movement. This pairs with
 * MOVE_TYPE.BOTTOM_TOP.
 */
public class SwipeUpPageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		
		final int pageWidth = view.getWidth();
		final int pageHeight = view.getHeight();
		
		if(position <=-1f){ //[-infinity,-1] is Off-Screen to Left
			view.setAlpha(0.0f);
		}
		else if(position==0){ //[0,0] this page is the current view			
			view.setAlpha(1.0f);	//set transparency to 1
			view.setTranslationX(0);	//set position X to 0 so it's the one active
			view.setTranslationY(0);			
		}
		else if (position <= 0) { //[-1,0) is the current page in process of getting out
			
			final float alpha = 1.0f;
			view.setTranslationX(pageWidth * -position);
			view.setAlpha(alpha);			
			// The outgoing page moves up. For example, -0.5 gives -0.5 × height.
			view.setTranslationY( pageHeight*position );
			
		}
		
		
		else if(position ==1){	
			view.setAlpha(0.0f);
		}
		
		else if (position <= 1) { // [0,1) is the next page in process of getting out 
			
			final float alpha = 1;
			view.setTranslationX(pageWidth * -position);
			view.setAlpha(alpha);
			// The incoming page comes from below. For example, 0.5 gives +0.5 × height.
			view.setTranslationY( pageHeight*position );
		}
		
		else { // (1,+Infinity], The next page is complete Out-Screen to the Right
			view.setAlpha(0.0f);
		}
		
		
	}

}
