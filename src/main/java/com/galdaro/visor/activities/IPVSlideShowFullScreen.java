/*
 * Shows one slideshow full screen, built from the SlideShow, issue and publication contexts and
 * start photo index passed as intent extras. onCreate restores the app's flow context if the
 * activity is being recreated. It then picks an enter animation from the slideshow's full-screen
 * effect type and makes an IPVSlideShowView the whole content view. onPause applies the matching
 * exit animation, and onSaveInstanceState saves the flow context for the next onCreate.
 * FakeParentInfo stands in for a pager page as the view's parent: it reports the screen size, zero
 * offsets and a fixed zoom of 1.
 */
package com.galdaro.visor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;
import com.galdaro.visor.xml.objects.SlideShow;

public class IPVSlideShowFullScreen extends MetricFragmentActivity {

	public static final String ISSUE_CTX = "ISSUE_CTX";
	public static final String PUB_CTX = "PUB_CTX";
	public static final String SLIDE_SHOW = "SLIDE_SHOW";
	public static final String START_PHOTO_INDEX = "START_PHOTO_INDEX";
	
	private IPVSlideShowView slideShowView;
	private PubCtx mPubCtx;
	private IssueCtx mIssueCtx;
	
	private SlideShow mSlideShow;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restores what onSaveInstanceState stored through saveFlowContext, so a recreated
			// activity gets back the manager's flow state.
			VisorApp.getManager().restoreFlowContext(savedInstanceState);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle bundle = getIntent().getExtras();
		
		mSlideShow = (SlideShow) bundle.getParcelable(SLIDE_SHOW);
		mIssueCtx = (IssueCtx) bundle.getSerializable(ISSUE_CTX);
		mPubCtx = (PubCtx) bundle.getSerializable(PUB_CTX);
		// Bundle.getInt returns 0 when the key is absent, so the slideshow then starts at its
		// first photo.
		int startPhotoIndex = bundle.getInt(START_PHOTO_INDEX);
		   
		// FLIP and SWIPEU share the slide-up entrance, while DISSOLVE fades in; any other type
		// keeps the system's default transition.
		switch (mSlideShow.getFullscreenfxType()) {
			case FLIP:
			case SWIPEU:
				ActivityCompat.overridePendingTransition (this, R.anim.activity_in_up, R.anim.hold);
				break;
				
			case DISSOLVE:
				ActivityCompat.overridePendingTransition (this, R.anim.activity_in_dissolve, R.anim.hold);
				break;
				
			default:
				break;
		}
		
		// The view gets a FakeParentInfo instead of a real pager page, and a fixed index path of
		// (0, 0).
		slideShowView = new IPVSlideShowView(getBaseContext(), 
				mSlideShow,
				new FakeParentInfo(),
				false, 
				IndexPath.createIndexPath(0, 0));
		
		// Sets the start photo before the view is attached, so the first frame already shows the
		// chosen photo.
		slideShowView.setCurrentPhoto(startPhotoIndex);
		
		slideShowView
			.setLayoutParams(new PageItemView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));		
		
		setContentView(slideShowView);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Reads the slideshow from the intent again instead of using mSlideShow, and the exit
		// animations mirror the entrance ones chosen in onCreate.
		Bundle bundle = getIntent().getExtras();
		SlideShow slideShow = bundle.getParcelable(SLIDE_SHOW);
		
		switch (slideShow.getFullscreenfxType()) {
			case FLIP:
			case SWIPEU:
				ActivityCompat.overridePendingTransition (this, R.anim.hold, R.anim.activity_out_up);
				break;
			case DISSOLVE:
				ActivityCompat.overridePendingTransition (this, R.anim.hold, R.anim.activity_out_dissolve);
				break;
			default:
				break;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super so the flow context is added to the same bundle that onCreate receives
		// on recreation.
		VisorApp.getManager().saveFlowContext(outState);
	}
	
	/**
	 * Makes the full screen the slideshow's parent: width and height come from the device screen,
	 * offsets are 0 and there is no root page.
	 */
	class FakeParentInfo implements ViewPagerPage.ParentInfo {

		//Screen width
		@Override
		public int getParentWidth() {		
			return DeviceUtils.getScreenWidth();
		}
		
		
		@Override
		public int getParentHeight() {
			return DeviceUtils.getScreenHeight();
		}

		@Override
		public Activity getActivity() {
			return IPVSlideShowFullScreen.this;
		}

		@Override
		public float getCurrentZoom() {
			// Current, previous, min and max zoom and own scale all return 1, so the view always
			// sees an unzoomed parent with no zoom range.
			return 1.0f;
		}
		
		@Override
		public int getTopOffset() {
			return 0;
		}

		@Override
		public int getLeftOffset() {
			return 0;
		}

		@Override
		public float getOwnScale() {
			return 1.0f;
		}

		@Override
		public float getPrevZoom() {
			return 1.0f;
		}

		@Override
		public ViewPagerPage getRootParent() {
			// There is no enclosing pager page here, so callers get null for the root parent.
			return null;
		}

		@Override
		public float getMinZoom() {
			return 1.0f;
		}

		@Override
		public float getMaxZoom() {
			return 1.0f;
		}
		
	}
}
