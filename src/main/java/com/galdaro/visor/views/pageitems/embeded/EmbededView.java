/*
 * Shows an embedded image as a bitmap that can be dragged and flung inside its item. It is scaled
 * by a zoom taken from the view height against the item height. bitmapX and bitmapY hold the image
 * offset in unscaled bitmap units; touch drags, the Scroller fling and computeScroll all change
 * them, and drawing multiplies them by mZoom. After each change, the offset is passed to overlay
 * children. When the item has a PDF, tiles are painted at the same offset over the bitmap.
 */
package com.galdaro.visor.views.pageitems.embeded;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.WebLinkView;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetView;
import com.galdaro.visor.views.pageitems.video.VideoView;
import com.galdaro.visor.xml.objects.Embeded;

public class EmbededView extends PageItemView<Embeded> implements View.OnTouchListener {

	private Bitmap mBitmap;
	/**
	 * x and y hold the last touch point in view pixels, bitmapX and bitmapY hold the bitmap-unit
	 * offset, and mZoom is view pixels per item unit, which stays 1 until the first size change.
	 */
	private float x,y, bitmapX, bitmapY, mZoom = 1;
	private final GestureDetectorCompat mGestureDetectorCompat;
	Scroller mScroller = new Scroller(getContext());

	public EmbededView(Context context, Embeded pageItem,  ViewPagerPage.ParentInfo parent, IndexPath indexPath) {
		super(context, pageItem, parent, indexPath);
		
		mBitmap = pageItem.getBitmap(VisorApp.getContext().getFullPathOutputFolder() + mPageItem.getSrc());

		// A zero embedded size means unspecified and is filled from the decoded bitmap.
		if (mPageItem.getEmbededh() == 0) {
			mPageItem.setEmbededh(mBitmap.getHeight());
		}
		if (mPageItem.getEmbededw() == 0) {
			mPageItem.setEmbededw(mBitmap.getWidth());
		}
		
		this.setOnTouchListener(this);

		mGestureDetectorCompat = new GestureDetectorCompat(context, mEmbeddedGestureDetector);
		
		x = this.getX();
		y = this.getY();

		// mZoom is still 1 here, so the starting offset equals the view's position.
		bitmapX = getX()/ mZoom;
		bitmapY = getY()/ mZoom;

		setWillNotDraw(false);
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a view 900 px tall for an item 600 high gives mZoom 1.5. The tile state is
		// reset so that dispatchDraw paints the bitmap again until the tiles are finished.
		mZoom = (float) getHeight() / (float) mPageItem.getHeight();

		paintedTiles = 0;
		finishedDrawingTiles = false;
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The detector is used only for flings; returning true keeps the rest of the gesture
		// coming to this view.
		mGestureDetectorCompat.onTouchEvent(event);
		
		return true;
	}

	@Override
	protected void onAutoplay() throws ResourceNotFoundException {

	}

	@Override
	protected void onNetworkDisconnected() throws ResourceNotFoundException {

	}

	@Override
	protected void onNetworkReEstablished() throws ResourceNotFoundException {

	}

	@Override
	protected void onTapConfirmed() throws ResourceNotFoundException { }

	@Override
	protected void onRestart() throws ResourceNotFoundException {

	}

	@Override
	protected void onPageLeave() {

	}

	@Override
	public boolean isAbleToScrollHorizontally(float downX, float downY, float distanceX, int pointerCount) {
		//Check for horizontal dragging

		if (downX > getLeft() && downX < getRight() && downY > getTop() && downY < getBottom()) {
			// True only if moving by distanceX keeps the image's left edge left of the view and
			// its right edge beyond it. Example: view 0-1000, zoom 1, bitmap 2000 wide, bitmapX
			// -500, distanceX 100 gives -600 < 0 and 1400 > 1000, so true.
			return (getLeft() + bitmapX - distanceX < getLeft()) && (getLeft() + (bitmapX + mBitmap.getWidth() - distanceX) * mZoom > getRight());
		} else {
			return false;
		}
	}

	@Override
	public boolean isAbleToScrollVertically(float downX, float downY, float distanceY, int pointerCount) {
		//Check for vertical dragging
		if (downX > getLeft() && downX < getRight() && downY > getTop() && downY < getBottom()) {
			return (getTop() + bitmapY - distanceY < getTop()) && (getTop() + (bitmapY + mBitmap.getHeight() - distanceY) * mZoom > getBottom());
		} else {
			return false;
		}
	}

	private final GestureDetector.SimpleOnGestureListener mEmbeddedGestureDetector = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			fling((int)velocityX, (int)velocityY);
			return true;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN returns true, which consumes it before onTouchEvent; MOVE returns false, so
		// onTouchEvent and the fling detector also receive it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A new drag stops any running fling so the two don't both move the offset.
				mScroller.forceFinished(true);

				float newX = event.getX();
				float newY = event.getY();

				// Finger movement is converted to bitmap units: 30 px at zoom 1.5 is 20 units.
				float deltaX = (newX-x) / mZoom;
				float deltaY = (newY-y) / mZoom;

				// Each axis moves only while the image still covers the view on that axis, so its
				// edges never pull inside the view.
				if ((getLeft() + bitmapX + deltaX < getLeft()) && (getLeft() + (bitmapX + mBitmap.getWidth() + deltaX) * mZoom > getRight())){
					bitmapX += deltaX;
				}
				if ((getTop() + bitmapY + deltaY < getTop()) && (getTop() + (bitmapY + mBitmap.getHeight() + deltaY) * mZoom > getBottom())){
					bitmapY += deltaY;
				}

				this.invalidate();

				notifyChildren();
				x = event.getX();
				y = event.getY();
				break;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bitmap is painted until the tiles report finished, after which the background is
		// made transparent.
		if (!finishedDrawingTiles) {
			paintBitmap(canvas);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		boolean hasPdf = mPageItem.hasPdf();
		if (drawPdf && hasPdf) {
			canvas.save();
			// Tiles are shifted by the offset in pixels and sized to the embedded dimensions times
			// the zoom.
			canvas.translate(bitmapX * mZoom, bitmapY * mZoom);
			paintTiles(canvas, mPageItem.getEmbededw() * mZoom, mPageItem.getEmbededh() * mZoom, mPageItem.getId());
			canvas.restore();
		}
		// Children are drawn last, so the overlays appear above the bitmap and the tiles.
		super.dispatchDraw(canvas);
	}

	private void paintBitmap(Canvas canvas) {

		canvas.save();
		// Scaling before translating means the translation is in bitmap units and gets multiplied
		// by the zoom.
		canvas.scale(mZoom, mZoom);
		canvas.translate(bitmapX, bitmapY);
		canvas.drawBitmap(mBitmap, new Matrix(), null);
		canvas.restore();

	}

	private void fling(int velocityX, int velocityY) {
		mScroller.forceFinished(true);
		// The fling range runs from (view size - bitmap size * zoom) / zoom up to 0 on each axis.
		// Example: view 1000 px, bitmap 2000, zoom 1 gives -1000..0.
		mScroller.fling((int) bitmapX, (int) bitmapY, velocityX, velocityY,
				(int) ((this.getWidth() - mBitmap.getWidth() * mZoom) / mZoom), 0,
				(int) ((this.getHeight() - mBitmap.getHeight() * mZoom) / mZoom), 0);
		ViewCompat.postInvalidateOnAnimation(EmbededView.this);

	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Runs for each animation frame while the fling lasts; an axis updates only when the
		// bitmap is larger than the item on that axis.
		if (mScroller.computeScrollOffset()) {
			if (mPageItem.getWidth() < mBitmap.getWidth()) {
				bitmapX = mScroller.getCurrX();
			}
			if (mPageItem.getHeight() < mBitmap.getHeight()) {
				bitmapY = mScroller.getCurrY();
			}
			ViewCompat.postInvalidateOnAnimation(this);
			notifyChildren();
		}
	}

	private void notifyChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			
			if (view instanceof HtmWidgetView || view instanceof VideoView || view instanceof WebLinkView) {
				PageItemView<?> vistaPageItem = (PageItemView<?>)view;
				// Offsets are sent in bitmap units, not pixels.
				vistaPageItem.notifyScrollPosition(bitmapX, bitmapY);
			}
		}
	}

}
