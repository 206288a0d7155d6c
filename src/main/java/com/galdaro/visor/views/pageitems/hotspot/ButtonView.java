/*
 * A hotspot button on a page that shows its normal image as background, switches to a highlighted
 * image while pressed, and on a confirmed tap toggles a separate target view. The target view is
 * built lazily on the first tap and added to the root parent with scaling. Its shown state lives
 * in mTargetVisible and is changed only through visibleTarget. Each toggle first sends a HOTSPOT
 * metric event, which is created once and then reused. A restart hides the target, restarts it and
 * detaches it, so the next tap builds a new one.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.xml.objects.Button;

@SuppressLint("ViewConstructor")
public class ButtonView extends PageItemView<Button> {

	private boolean mFirstTouch;
	/** Define si la vista del target está visible */
	private boolean mTargetVisible = false;
	private TargetButtonView mTargetView;
	private MetricEvent mEvent = null;


	public ButtonView(Context context, Button button, ViewPagerPage.ParentInfo parentInfo, boolean autoplay, IndexPath indexPath) {
		super(context, button, parentInfo, indexPath);

		// The normal image is requested at construction. With autoplay, a tap is simulated
		// straight away, so the target is built and shown as soon as the button exists.
		drawBackground(this, mPageItem.getButtonsrc());
		if(autoplay)
			onTapConfirmed();
	}


	/**
	 * Returns false only when the image name is empty. Otherwise it returns true as soon as the
	 * load is requested, not when it completes. The background is replaced only in
	 * onLoadingComplete, so a failed or cancelled load keeps whatever background was there before.
	 */
	private boolean drawBackground(final View sourceView, String image) {
		if(TextUtils.isEmpty(image))
			return false;


		ImageLoaderWrapper.loadImage("file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + image, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) 
			{
				ViewCompat.setBackground(sourceView, new BitmapDrawable(ButtonView.this.getResources(), loadedImage));
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) { }
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
		});
		return true;
	}



	/**
	 * Idempotent: the target is built only while mTargetView is null. onRestart and
	 * onDetachedFromWindow clear that field, which makes the next tap rebuild the target.
	 */
	private void initTargetView() {
		if(mTargetView == null) {

			TargetButton targetButton = mPageItem.getTargetButton();

			// Sin grupo, o si el grupo permite desactivarse a sí mismo, el target cierra el botón al pulsarlo
			if(mPageItem.getButtonGrp() == null
					|| mPageItem.getButtonGrp().getAllowselfdeactivate().compareTo("1") == 0) {
				// Registered only without a group or with allowselfdeactivate equal to "1".
				// Tapping the target then runs perfomAction, which hides it again. Without this
				// listener, tapping the target does not toggle it through this button.
				targetButton.setTargetButtonListener(new TargetButton.TargetButtonListener() {
					@Override
					public void onTapConfirmed() {
						perfomAction();
					}
				});
			}

			// The region must be set before the view is constructed, because the view is built
			// from this same TargetButton.
			targetButton.setRegion(mPageItem.getTargetx(), mPageItem.getTargety(), mPageItem.getTargetw(), mPageItem.getTargeth());
			
			mTargetView = new TargetButtonView11(IPVDualPagerActivity.getInstance(), targetButton, mParentInfo, mIndexPath);

			// The target is added to the root parent, not to this button, so it is laid out
			// against the root rather than inside the button.
			mParentInfo.getRootParent().addViewWithScale(mTargetView);
			
			if(mPageItem.getAlwaysontop())
			{// Si el targetbutton está configurado para estar siempre por encima, lo situamos arriba
				// This is called on the button itself, not on the target view.
				bringToFront();
			}
		}
	}


	@Override
	public void onTapConfirmed() {
		initTargetView();
		// In a group with two or more buttons, tapping again while the target is shown does
		// nothing, so the target cannot be closed that way. For example, in a group of 3 with the
		// target shown, the method returns. In a group of 1, it toggles the target off.
		if(mPageItem.getButtonGrp() != null && mTargetVisible && mPageItem.getButtonGrp().getPageItemChild().size() > 1)
		{// si el target ya está visible y el grupo tiene más de un botón, no hago nada
			return;
		}
		perfomAction();
		
	}	
		
	// Se encarga de realizar las tareas que se deben realizar al presionar el botón
	private void perfomAction() {
		// Order matters: the event is sent first, then the target is toggled. The two callbacks
		// run only when this toggle has just made the target visible.
		createAndSendHotSpotEvent();
		visibleTarget(!mTargetVisible);
		if(mTargetVisible) {
			mPageItem.onWillTargetVisible();
			mPageItem.onBringTarget();
    	} 
	}

	
	@Override
	protected boolean onTouchDown() {
		// Reports the touch as handled even when there is no highlighted image to draw.
		drawBackground(this, mPageItem.getHighlightedsrc());
		return true;
	}


	@Override
	protected boolean onTouchUp() {
		// Handled only if a normal image exists to restore.
		if(drawBackground(this, mPageItem.getButtonsrc()))
			 return true;
		else
			return false;
	}


	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dx, int pointerCount) {
		// The button never claims a scroll gesture, so the pager can always take vertical or
		// horizontal drags.
		return false;
	}


	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointerCount) {
		return false;
	}


	@Override
	protected void onPageLeave() {
		// Only ungrouped buttons reset mFirstTouch when the page is left.
		if(mPageItem.getButtonGrp() == null)
			mFirstTouch = true;
	}


	@Override
	protected void onAutoplay() { }


	@Override
	protected void onRestart() {
		if(mTargetView != null) {
			// The target is hidden while it is still attached, then restarted, then detached and
			// dropped, so initTargetView will create a fresh one.
			visibleTarget(false);
			mTargetView.restart();
			((ViewGroup) mTargetView.getParent()).removeView(mTargetView);
			mTargetView = null;
		}
	}


	/**
	 * Define si la view será visible o no
	 * (si se ha pulsado el botón que la hará visible o no)
	 * @param visible
	 */
	public void visibleTarget(boolean visible) {
		// Does nothing when the state is unchanged. When no target view exists yet, only the flag
		// changes.
		if(visible == mTargetVisible)
			return;
	
		if(mTargetView != null)
		{
			if(visible)
				mTargetView.drawBackground(mPageItem.getTargetsrc(), mPageItem.getTargetsrcHr());
			else
				mTargetView.hide();
		}
		mTargetVisible = visible;
	}


	@Override
	protected void onDetachedFromWindow() {
		// The target reference is dropped on detach, so a later onRestart finds null and skips
		// removal.
		mTargetView = null;
		super.onDetachedFromWindow();
	}


	protected void createAndSendHotSpotEvent() {
		if(mPageItem.getButtonGrp() == null)
		{
			if(mFirstTouch)
			{
				mFirstTouch = false;
			}
		}
		else
		{
			VisorApp.getContext().getPubCtx();
			VisorApp.getContext().getIssueCtx();
		}

		// The event is created once per button. Its publication and issue contexts are captured at
		// that first send, and its data is the page item id. Later taps resend the same object.
		if(mEvent == null) 
		{
			// Crea el evento 
			mEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.HOTSPOT);
			mEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
			mEvent.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());

			// Añade los identificadores
			EventDataID data = new EventDataID(Integer.toString(mPageItem.getId()));
			mEvent.setEventData(data);	
		}	
		// Envía el evento
		mEvent.send();
	}


	@Override
	protected void onNetworkReEstablished() {

	}


	@Override
	protected void onNetworkDisconnected() {

	}
}
