/*
 * Shows a slideshow page item as a paged view whose adapter is built from the item's slides, and
 * sends a slideshow metric when autoplay starts and on each page selection. Autoplay either hands
 * control to the adapter's Ken Burns mode or runs a Handler loop that advances one page per tick,
 * after initAutoPlayConfiguration picks a transformer. A user touch cancels that loop through
 * stopGallery, which restart and detach also use. With looping on, pager indices can exceed the
 * slide count, so they are reduced modulo the total before they are reported or read.
 */
package com.galdaro.visor.views.pageitems.slideshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.activities.IPVSlideShowFullScreen;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataSlide;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.CustomViewPager;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.adapters.SlideShowAdapter;
import com.galdaro.visor.views.pageitems.slideshow.transformers.DissolvePageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.DummyPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.FadePageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.FlipPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.SwipeDownPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.SwipeRightPageTransformer;
import com.galdaro.visor.views.pageitems.slideshow.transformers.SwipeUpPageTransformer;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;

public class IPVSlideShowView extends PageItemView<SlideShow> {
	

    private final CustomViewPager mPhotosPager;

    private SlideShowAdapter mPhotosAdapter;
    
    /**
     * Stays null until timed autoplay starts, so stopGallery does nothing before then.
     */
    private Handler mHandler;
    
	/**
	 * Page-change animation time in ms; it is also added to each autoplay delay, so a 1000 ms
	 * delay gives one advance every 1500 ms.
	 */
	private static final int DURATION=500;
	private int TIME_BETWEEN_SLIDES=1000;
	
	private boolean mIsEmbedded=true;
	
	private boolean mIsKenburns=false;
	
	private int mTotalSlides;
	
	private int mId;
	
	public IPVSlideShowView(Context context, SlideShow slideshow, ViewPagerPage.ParentInfo par, 
			boolean embedded, IndexPath indexPath) {	
		super(context, slideshow,par,indexPath);
		mTotalSlides = mPageItem.getSlides().size();
		mId = mPageItem.getId();
		mIsEmbedded=embedded;
		if (!mIsEmbedded && mPageItem.getShowIcon())
			mPlayIconImg.setVisibility(GONE);
		TIME_BETWEEN_SLIDES=slideshow.getDelayms();
		// Ken Burns is used only when embedded, on Honeycomb or later, with autoplay nonzero and
		// the KENBURNS effect; the adapter receives this value when initPhotoPager builds it.
		mIsKenburns = mIsEmbedded && VersionUtils.isHoneycombOrHigher() && mPageItem.getAutoplay() != 0
				&& mPageItem.getAutoplayfxType() == SlideShow.TRANSITION_TYPE.KENBURNS;
		// Each touch on the pager goes to the view's gesture detector first, so taps on the pager
		// are still detected while the pager handles swiping.
		mPhotosPager = new CustomViewPager(getContext(), mPageItem.shouldAllowSwipe()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				//first we redirect the event to the gesture detector to handle the onTap event
				IPVSlideShowView.this.mGestureDetector.onTouchEvent(event);
				return super.onTouchEvent(event);
			}
		};
		initPhotoPager();
	}
	
	/**
	 * Must run after mPhotosPager exists; the pager is added at child index 0, so later children
	 * draw over it.
	 */
	void initPhotoPager() {
		mPhotosPager.setDuration(DURATION);
		mPhotosPager.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.mPhotosPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the pager go on to handle the touch; when swiping is not
				// allowed, the autoplay loop keeps running.
				if(!mPageItem.shouldAllowSwipe()){
					return false;
				}
				// A user touch ends autoplay and switches to a no-op transformer with
				// right-to-left movement, so manual swipes don't use the autoplay effect.
				stopGallery();
				mPhotosPager.setPageTransformer(true, new DummyPageTransformer());				
				mPhotosPager.setMoveType(CustomViewPager.MOVE_TYPE.RIGHT_LEFT);
				return false;
			}
		});
		
		this.mPhotosPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			

				// Passes the raw pager position; createSlideShowEvent wraps it into slide range
				// itself.
				createSlideShowEvent(mId, position, mTotalSlides);
				
				VisorApp.getContext().getPubCtx();
				VisorApp.getContext().getIssueCtx();
				boolean slideShowEmbedded= mIsEmbedded;
				
			
				int pos=position;
								
				// With looping, e.g. 5 slides and position 7 give slide index 2.
				if(mPageItem.getLoop()&& mPhotosPager.getCurrentItem() >= mTotalSlides){
					pos= position % mTotalSlides;
				}
				Slide position_slide= mPageItem.getSlides().get(pos);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		this.mPhotosAdapter = new SlideShowAdapter(mPageItem.getSlides(), mPageItem.getLoop(),mIsEmbedded,mIsKenburns, mIndexPath, mParentInfo,mPageItem.getId());
		this.mPhotosPager.setAdapter(mPhotosAdapter);
		
		this.addView(this.mPhotosPager, 0);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * SETS THE TYPE OF TRANSITION ACCORDING TO THE SPECIFIED ONE
	 */	
	void initAutoPlayConfiguration() {
		// Non-embedded slideshows use SWIPE_LEFT, which has no case and keeps the pager's current
		// transformer.
		SlideShow.TRANSITION_TYPE transition_type=SlideShow.TRANSITION_TYPE.SWIPE_LEFT;//the default one
		if (mIsEmbedded) 
			transition_type = mPageItem.getAutoplayfxType();
		
		switch (transition_type) {

		case FLIP:
			// Clipping is turned off on this view and on the pager so the rotated page can draw
			// outside its bounds.
			this.setClipChildren(false);
			mPhotosPager.setClipChildren(false);
			mPhotosPager.setPageTransformer(true, new FlipPageTransformer());
			 
			break;

		case DISSOLVE:
			mPhotosPager.setPageTransformer(true, new DissolvePageTransformer());
			break;

		case FADE:
			// The black background shows while both pages are faded.
			mPhotosPager.setBackgroundColor(Color.BLACK);
			mPhotosPager.setPageTransformer(true, new FadePageTransformer());
			break;

		case SWIPE_DOWN:
			mPhotosPager.setMoveType(CustomViewPager.MOVE_TYPE.TOP_BOTTOM);
			mPhotosPager.setPageTransformer(true, new SwipeDownPageTransformer());
			break;

		case SWIPE_UP:
			mPhotosPager.setMoveType(CustomViewPager.MOVE_TYPE.BOTTOM_TOP);
			mPhotosPager.setPageTransformer(true, new SwipeUpPageTransformer());
			break;

		case SWIPE_RIGHT:
			mPhotosPager.setMoveType(CustomViewPager.MOVE_TYPE.LEFT_RIGHT);
			mPhotosPager.setPageTransformer(true, new SwipeRightPageTransformer());
			break;

		case KENBURNS:
			mIsKenburns=true;
			break;
			
		default:
			break;
		}
	}
	/**
	 * Sets the Current Photo according the Specified Photo Index
	 */
	public void setCurrentPhoto(int pos){
		this.mPhotosPager.setCurrentItem(pos);
	}
	
	
	/**
	 * Builds a SLIDESHOW metric with the current publication and issue contexts, then sends the
	 * id, slide index, total as strings and whether autoplay is nonzero. E.g. looping with 4
	 * slides at pager index 9 reports index 1.
	 */
	public void createSlideShowEvent(int id, int currentpos, int totalslides){
		int pos=currentpos;
		
		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.SLIDESHOW);
		event.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
		event.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());
		
		if(mPageItem.getLoop()&& mPhotosPager.getCurrentItem() >= totalslides){
			pos= currentpos % totalslides;
		}
		
		EventDataSlide data= new EventDataSlide(String.valueOf(id), String.valueOf(pos), String.valueOf(totalslides), mPageItem.getAutoplay()!=0?true:false);   				
		event.setEventData(data);
		event.send();

		
	}
	
	
	/**
	 * stops the carousel and frees all the resources
	 */
	void stopGallery() {
		if (mHandler != null) {
			// A null token removes every pending callback, including the next scheduled advance; a
			// fake drag that is in progress is then ended.
			mHandler.removeCallbacksAndMessages(null);
			synchronized (this.mPhotosPager) {
				if (this.mPhotosPager.isFakeDragging())
					this.mPhotosPager.endFakeDrag();
			}
		}
	}


	@Override
	protected void onAutoplay() {			
		// Autoplay start is always reported as slide 0.
		createSlideShowEvent(mId, 0, mTotalSlides);
		
		if (mIsKenburns) {
			if (mPhotosPager != null)
				mPhotosAdapter.startKenburns();
		}
		else {
			
			// Page transformers rely on Honeycomb view properties, so on older devices paging
			// keeps its default look.
			if(VersionUtils.isHoneycombOrHigher()){
				initAutoPlayConfiguration();
			}
			
			
			mHandler = new Handler();
			// The first advance waits getStartafter ms; each later one waits TIME_BETWEEN_SLIDES +
			// DURATION.
			mHandler.postDelayed(new Runnable() {

				public void run() {
					mPhotosPager.setCurrentItem(
							mPhotosPager.getCurrentItem() + 1, true);
					if (keepAnimating())
						mHandler.postDelayed(this, TIME_BETWEEN_SLIDES + DURATION);
				}
				
				// Without looping, rescheduling continues only while the current index is below
				// the slide count; with looping, the loop never stops on its own.
				private boolean keepAnimating() {
					SlideShow slideShow = mPageItem;
					return ((slideShow != null && slideShow.getLoop()) || mPhotosPager
																			.getCurrentItem() < mPageItem
																									.getSlides()
																									.size());
				}

			}, mPageItem.getStartafter());			
			
		}
	}

	@Override
	protected void onPageLeave() {
	}

	@Override
	public void onRestart() {
		if (mIsKenburns)
			mPhotosAdapter.restartKenburns();
		else {
			stopGallery();
			// Looping is turned off and the adapter refreshed before the unanimated jump to index
			// 0, then looping is restored and refreshed again. The jump therefore happens while
			// the non-looping item set is in place.
			mPhotosAdapter.setLoop(false);
			mPhotosAdapter.notifyDataSetChanged();
			mPhotosPager.setCurrentItem(0,false);
			mPhotosAdapter.setLoop(mPageItem.getLoop());
			mPhotosAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
	
		// Autoplay is cancelled and the pager is detached from the adapter before the adapter is
		// cleared and notified; the superclass is called last.
		stopGallery();
		mPhotosPager.setAdapter(null);
		mPhotosAdapter.clear();
		mPhotosAdapter.notifyDataSetChanged();
		super.onDetachedFromWindow();
	}
	
	@Override 
	public void onTapConfirmed(){
		if(mIsEmbedded){
			// When embedded, a tap opens the full-screen activity only in FULLSCREEN_AND_EMBEDDED
			// mode. It passes the current pager index, the slideshow as a Parcelable and both
			// contexts. When not embedded, a tap finishes the hosting activity.
			if(mPageItem.getShowMode()==SlideShow.SHOW_MODE.FULLSCREEN_AND_EMBEDDED){
				Intent i = new Intent(getContext(),IPVSlideShowFullScreen.class);
				i.putExtra("START_PHOTO_INDEX", mPhotosPager == null ? 0 : mPhotosPager.getCurrentItem());
				i.putExtra("SLIDE_SHOW", (Parcelable) mPageItem);
				i.putExtra("PUB_CTX", VisorApp.getContext().getPubCtx());
				i.putExtra("ISSUE_CTX", VisorApp.getContext().getIssueCtx());
				this.mParentInfo.getActivity().startActivity(i);
			}
		}
		else {
			
				this.mParentInfo.getActivity().finish();
		}
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Consumes the touch only when swiping is allowed; otherwise it returns false and the
		// event goes back up.
		boolean shouldallowswipe=mPageItem.shouldAllowSwipe();
		if(shouldallowswipe){
			super.onTouchEvent(ev);
		}
		return shouldallowswipe;

	}


	@Override
	protected void onNetworkDisconnected() {
		
	}

	
	@Override
	protected void onNetworkReEstablished() {
		
	}

	
	@Override
	public boolean isAbleToScrollVertically(float globalY, float localY,
			float vector, int touchSlop) {
		
		// This view never claims vertical scrolls.
		return false;
	}

	@Override
	public boolean isAbleToScrollHorizontally(float globalX, float globalY,
			float vector, int touchSlop) {
		// A horizontal scroll is claimed only when swiping is allowed and the point lies inside
		// left/top-inclusive, right/bottom-exclusive bounds; vector and touchSlop are ignored.
		boolean swipeAllowed = this.mPageItem.shouldAllowSwipe();
		boolean ret = false;
		if(swipeAllowed){
			ret =  globalX >= getLeft()
					 && (globalX < getRight())
					 && (globalY >= getTop())
					 && (globalY < getBottom());
		}
		
		return ret;
	}

	public int getCurrentSlide(){
		int ret=0;
		// E.g. looping with 3 slides at pager index 4 returns 1; otherwise the pager index is
		// returned unchanged.
		if(mPageItem.getLoop()&& mPhotosPager.getCurrentItem() >= mTotalSlides){
			ret = mPhotosPager.getCurrentItem() % mTotalSlides;
		}else{
			ret = mPhotosPager.getCurrentItem();
		}
			
		return ret;
	}
	
}
