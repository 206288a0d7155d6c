/*
 * An abstract view for the region a button reveals. It forwards taps on itself to the listener
 * that the owning button may have set on the TargetButton, starts autoplay of its children on
 * creation and on autoplay, and asks its children whether a drag at a point can scroll. Subclasses
 * supply drawBackground, which shows the image and records the PDF, and hide.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;

@SuppressLint("ViewConstructor")
public abstract class TargetButtonView extends PageItemView<TargetButton> {

	private final String LOG_TAG = TargetButtonView.class.getSimpleName();

	public TargetButtonView(Context context, TargetButton target, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		super(context, target, parentInfo, indexPath);

		// Children begin autoplay as soon as the view is built, before any background is shown.
		startAutoplayChilds();
		// NO Debe pintar su pdf asociado si el Button no tiene pdf de target
		if(mPageItem.getButton().hasTargetPdf() == false)
			drawTargetPdf = false;
	}


	@Override
	public void onTapConfirmed() {
		TargetButton.TargetButtonListener targetTouchListener = mPageItem.getTargetButtonListener();
		// Taps are ignored when no listener was registered. ButtonView registers one only for
		// ungrouped buttons or groups that allow self-deactivation.
		if(targetTouchListener != null) {
			targetTouchListener.onTapConfirmed();
		}
	}


	@Override
	protected void onAutoplay() {
		startAutoplayChilds();		
	}

	
	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dx, int pointerCount) {
		boolean ret = false;
		// The point is in parent coordinates and must fall inside this view (left and top
		// inclusive, right and bottom exclusive). It is shifted to local coordinates and offered
		// to each child until one accepts. For example, with left 100 and top 50, the point
		// (130,70) reaches the children as (30,20). Every child must implement PMTouchHandler.
		if(y >= getTop() && y < getBottom() && x >= getLeft() && x < getRight())
		{
			int i = 0;
			int c = getChildCount();
			while(i < c && !ret)
			{
				View v = getChildAt(i);
				ret = ((PMTouchHandler)v).isAbleToScrollVertically(x - getLeft(), y - getTop(), dx, pointerCount);
				i++;
			}
		}
		return ret;
	}


	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointerCount) {
		boolean ret = false;
		// The same hit test and child search as the vertical case, applied to horizontal
		// scrolling.
		if(y >= getTop() && y < getBottom() && x >= getLeft() && x < getRight())
		{
			int i = 0;
			int c = getChildCount();
			while(i < c && !ret)
			{
				View v = getChildAt(i);
				ret = ((PMTouchHandler)v).isAbleToScrollHorizontally(x - getLeft(), y - getTop(), dx, pointerCount);
				i++;
			}
		}
		return ret;
	}


	@Override
	protected void onPageLeave() { }

	@Override
	protected void onRestart() { }


	protected abstract boolean drawBackground(String image, String pdf);
	protected abstract void hide();
	@Override
	protected void onNetworkReEstablished() { }
	@Override
	protected void onNetworkDisconnected() { }


	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only logs when the view is finalized.
		Log.d(LOG_TAG, "finalize");		
	}

}
