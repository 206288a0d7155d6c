/*
 * Handles a strip page item's touch routing and its metric event. A touch counts as vertical or
 * horizontal scrolling when the strip is moving or the point lies inside its bounds, which
 * subclasses report through the compat getters. The strip then claims the gesture itself if its
 * disposition matches that axis, or else asks its children. While moving, it intercepts every
 * touch. The metric event is built once and re-sent with the item's id on each call.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.content.Context;
import android.view.MotionEvent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Strip;

public abstract class StripView extends PageItemView<Strip> {

	/**
	 * The subclass clears one of these flags when the other is set, so they pair "opened" against
	 * "closed". They start as not opened and already restarted, so the first position change can
	 * only open.
	 */
	protected boolean mAutoPlayDone = false;
	protected boolean mRestartDone = true;
	
	private MetricEvent mStriMetricEvent;

	protected static final float PERCENTAGE_ERROR = 0.8f;
	
	
	protected StripView(Context context, Strip pageItemModel, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		super(context, pageItemModel, parentInfo, indexPath);
	}
	
	/**
	 * The publication and issue contexts are captured only on the first call. Later calls reuse
	 * the same event and only replace its data before sending.
	 */
	protected void createAndSendStripEvent(){
		if(mStriMetricEvent == null){
			mStriMetricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.STRIP);
			mStriMetricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
			mStriMetricEvent.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());
		}
		
		EventDataID data = new EventDataID(String.valueOf(this.mPageItem.getId())); 
		mStriMetricEvent.setEventData(data);
		mStriMetricEvent.send();
	}
	
	protected void startMASStripEvent() {
		VisorApp.getContext().getPubCtx();
		VisorApp.getContext().getIssueCtx();
    }
	
	protected void stopMASStripEvent(){
		
	}
	
	@Override
	protected void onTapConfirmed() {
		
	}

	@Override
	protected void onPageLeave() {
		
	}

	@Override
	protected void onNetworkDisconnected() {
		
	}

	@Override
	protected void onNetworkReEstablished() {
		
	}

	@Override
	protected void onRestart() {
		
	}
	
	@Override
	protected void onAutoplay() {
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the gesture while moving keeps children from receiving touches in the middle of a
		// drag or fling.
		return isMoving();
	}
	
	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dx, int pointerCount) {
		
		boolean scroll = isMoving();
		
		// When already moving, the bounds test is skipped. The test is half-open, so a point
		// exactly on the right or bottom edge counts as outside.
		if(scroll || (y >= compatGetTop() && y < compatGetBottom()
			&& x >= compatGetLeft() && x < compatGetRight())){
			
			// If the disposition matches, the loop never runs. Otherwise children are asked in
			// order until one says yes.
			scroll = mPageItem.getDisposition() == Strip.DispositionType.VERT; 
			
			final int childCount = getChildCount();
			for(int i = 0; i < childCount && !scroll; i++){
				// Every child must implement PMTouchHandler, or this cast throws.
				final PMTouchHandler child =  (PMTouchHandler) getChildAt(i);
				// Subtracting the strip's left and top gives the child coordinates relative to the
				// strip.
				scroll = child.isAbleToScrollVertically(x- compatGetLeft(), y - compatGetTop(), dx, pointerCount);
			}
		}
		
		return scroll;
	}
	
	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointerCount) {
		
		boolean scroll = isMoving();
		
		if(scroll || (y >= compatGetTop() && y < compatGetBottom()
			&& x >= compatGetLeft() && x < compatGetRight())){
			// Mirrors the vertical check, but for the HORZ disposition.
			scroll = mPageItem.getDisposition() == Strip.DispositionType.HORZ;
			
			final int childCount = getChildCount();
			for(int i = 0; i < childCount && !scroll; i++){
				final PMTouchHandler child =  (PMTouchHandler) getChildAt(i);
				scroll = child.isAbleToScrollHorizontally(x - compatGetLeft(), y - compatGetTop(), dx, pointerCount);
			}
		}
		
		return scroll;
	}
	
	@Override
	public boolean canViewPagerIntercept(float x, float y) {
		return true;
	}

	/**
	 * These report the strip's edges in parent coordinates, including any translation, so hit
	 * tests follow the moved strip.
	 */
	public abstract float compatGetLeft();
	public abstract float compatGetRight();
	public abstract float compatGetTop();
	public abstract float compatGetBottom();
	
	public abstract boolean isMoving();
}
