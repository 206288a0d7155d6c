package com.galdaro.visor.views.pageitems.slideshow.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages are held in place and rotated about their centre on the Y axis. During each half of the
 * scroll only one page is visible.
 */
public class FlipPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		
		final int pageWidth = view.getWidth();
		
		if(position <=-1f){ //[-infinity,-1] is Off-Screen to Left
			view.setAlpha(0.0f);
		}
		else if(position==0){//[0,0] this page is the current view
			//set transparency to 1
			view.setAlpha(1f);	
			//set position X to 0 so it's the one active
			view.setTranslationX(0);
			view.setRotationY(0);
			
		}
		else if (position <= 0) { //[-1,0) is the current page in process of getting out
			view.setTranslationX(pageWidth * -position);
			// Past halfway the rotation passes 90°, so the page is hidden instead of showing its
			// back.
			if (position < -0.5f) { //Hide the current page at the limit
	        	view.setAlpha(0.0f);          
	        } 
			else {
        	     view.setAlpha(1f);	
        	     view.setPivotX(view.getMeasuredWidth() * 0.5f);
        	     view.setPivotY(view.getMeasuredHeight() * 0.5f);
        	     // For example, -0.25 gives -45°.
        	     view.setRotationY(180.0f * (position));
        	}			
			
		}
		
		
		else if(position ==1){	
			view.setAlpha(0f);
		}
		
		else if (position <= 1) { // [0,1) is the next page in process of getting out 
			
			view.setTranslationX(pageWidth * -position);
			// Same for the incoming page: it is visible only below 0.5, and 0.25 gives 45°.
			if (position >= 0.5f) { //Hide the current page at the limit
				view.setAlpha(0.0f);          
			} 
			else {
				view.setAlpha(1f);
				view.setPivotX(view.getMeasuredWidth() * 0.5f);
	            view.setPivotY(view.getMeasuredHeight() * 0.5f);
	            view.setRotationY(180.0f * (position));
			}	
		}
		
		else { // (1,+Infinity], The next page is complete Out-Screen to the Right
			view.setAlpha(0.0f);
		}
		
		
	}

}
