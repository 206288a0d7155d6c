/*
 * Backs a page overlay layer view. It loads the overlay's source image as the view background and
 * sends layer metric events through one reused event object. It also decides whether a touch at a
 * point should stop the pager from scrolling. Subclasses supply the layer's bounds, visibility,
 * moving state and their reaction to touches on free page space. When the overlay's hide value is
 * non-zero, the constructor subscribes the view to the root parent's free-space touches.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataLayer;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.PMTouchHandler;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.ObjectOverlay;

public abstract class ObjectView extends PageItemView<ObjectOverlay> {

	/**
	 * Stays null here; ObjectView11 sets it to the overlay id as a string and passes it to
	 * createLayerEvent.
	 */
	protected String mPageItemId;

	protected boolean mAlreadySent;

	private Bitmap mBackgroundBitmap;

	/**
	 * Forwards free-space touches to the subclass. It is registered only when hide is non-zero;
	 * hide values 1 and 2 are the ones with a hide animation.
	 */
	protected ViewPagerPage.OnTouchedFreeSpaceListener mOnTocuhedFreeSpace = new ViewPagerPage.OnTouchedFreeSpaceListener() {

		@Override
		public void onTouchedFreeSpace() {
			touchedFreeSpace();
		}
	};

	private MetricEvent mLayerMetricEvent;

	protected ObjectView(Context context, ObjectOverlay obj, ViewPagerPage.ParentInfo parent, IndexPath indexPath) {
		super(context, obj, parent, indexPath);
		loadBackground();
		if (mPageItem.getHide() != 0) {
			mParentInfo.getRootParent().addTouchedFreeSpaceListener(mOnTocuhedFreeSpace);
		}
	}

	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	/**
	 * Joins the current context's output folder path directly to the overlay's src, with no
	 * separator added, and loads the result as a file URL. Only completion is handled, so a failed
	 * or cancelled load leaves mBackgroundBitmap null and the background unset.
	 */
	protected void loadBackground() {
		String url = "file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getSrc();
		ImageLoaderWrapper.loadImage(url, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				//Nothing
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				//Nothing
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				onLoadBackgroundEnd(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				//Nothing
			}
		});
	}
	
	protected void createLayerEvent(boolean hideOriginated, String overlayId, EventDataLayer.EventDataLayerWhat what) {
		// The event is created on the first call with the publication and issue contexts of that
		// moment. Later calls only replace its data and send it again.
		if(mLayerMetricEvent == null) {
			mLayerMetricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.LAYER);
			mLayerMetricEvent.setPubCtx(VisorApp.getContext().getPubCtx());
			mLayerMetricEvent.setIssueCtx(VisorApp.getContext().getIssueCtx());
		}
		EventDataLayer data = new EventDataLayer(overlayId, what, hideOriginated);
		mLayerMetricEvent.setEventData(data);
		mLayerMetricEvent.send();
	}
	
	protected synchronized void sendMASStripEvent() {
		VisorApp.getContext().getPubCtx();
		VisorApp.getContext().getIssueCtx();
	}

	@Override
	protected void onPageLeave() {
		mAlreadySent = false;
	}

	public Bitmap getBackgroundBitmap() {
		return mBackgroundBitmap;
	}

	@Override
	protected void onRestart() {
	}

	public abstract float compatGetLeft();

	public abstract float compatGetRight();

	public abstract float compatGetTop();

	public abstract float compatGetBottom();

	public abstract boolean isVisible();

	public abstract boolean isMoving();

	public abstract void touchedFreeSpace();

	@Override
	public void onTapConfirmed() {
	}

	/**
	 * Movable 0 never blocks. Otherwise a layer that is moving, or that contains the point in its
	 * half-open bounds, blocks for any movable value other than 3. When it does not block itself,
	 * its children are asked, with the point shifted into local coordinates. Example: left 100,
	 * top 50, touch (130, 80) reaches children as (30, 30). Every child must be a PMTouchHandler.
	 */
	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dx, int pointerCount) {
		if(mPageItem.getMovable() == 0) {
			return false;
		}
		boolean isBlocking = false;
		if (isMoving() || (y >= compatGetTop() && y < compatGetBottom() && x >= compatGetLeft() && x < compatGetRight())) {
			if(mPageItem.getMovable() != 0 && mPageItem.getMovable() != 3) {
				isBlocking = true;
			} 
			final int sz = this.getChildCount();
			for (int i = 0; i < sz && !isBlocking; i++) {
				final PMTouchHandler child = (PMTouchHandler) this.getChildAt(i);
				isBlocking |= child.isAbleToScrollVertically(x - this.compatGetLeft(), y - this.compatGetTop(), dx, pointerCount);
			}
		}
		return isBlocking;
	}

	/**
	 * Differs from the vertical test in three ways: immobile overlays return false, the layer must
	 * also be visible, and any non-zero movable value blocks.
	 */
	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointerCount) {
		if (mPageItem.isImmobile()) {
			return false;
		}
		boolean isBlocking = false;
		if (isVisible() && (isMoving() || (y >= compatGetTop() && y < compatGetBottom() && x >= compatGetLeft() && x < compatGetRight()))) {
			if(mPageItem.getMovable() != 0) {
				isBlocking = true;
			} 
			final int sz = this.getChildCount();
			for (int i = 0; i < sz && !isBlocking; i++) {
				final PMTouchHandler child = (PMTouchHandler) this.getChildAt(i);
				isBlocking |= child.isAbleToScrollHorizontally(x - this.compatGetLeft(), y - this.compatGetTop(), dx, pointerCount);
			}
		}
		return isBlocking;
	}

	@Override
	protected void onAutoplay() {
	}

	/**
	 * Keeps the bitmap so dispatchDraw in subclasses can set it as the background again.
	 */
	protected void onLoadBackgroundEnd(Bitmap loadedImage) {
		mBackgroundBitmap = loadedImage;
		ViewCompat.setBackground(this, new BitmapDrawable(getResources(), loadedImage));
	}

	protected boolean hasHideAnimation() {
		return mPageItem.getHide() == 1 || mPageItem.getHide() == 2;
	}

}
