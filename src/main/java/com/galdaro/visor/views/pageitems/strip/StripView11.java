/*
 * Moves a strip by translating itself with setX/setY on Honeycomb and later. Per-direction limits
 * are computed from layout and handed to a MovableWorker11, which turns touches and autoplay into
 * movement. Its listener reports reaching the maximum or minimum position, which opens the strip
 * (children autoplay) or closes it (children restart). It also reports flings, which drive a
 * Scroller that computeScroll applies frame by frame. Size changes recompute the limits, pass them
 * to the worker with the zoom ratio, and reset tile drawing.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.utils.MovableWorker;
import com.galdaro.visor.views.utils.MovableWorker11;
import com.galdaro.visor.xml.objects.Strip;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StripView11 extends StripView {
	
	public static final String LOG_TAG = "StripView11";
	public static final boolean DEBUG = false;
	
	private int mMaximumX;
	private int mMaximumY;
	private Scroller mScroller;
	private MovableWorker11 mMoveWorker;
	
	private int mMinimumX;
	
	private int mMinimumY;
	
	public StripView11(Context context, Strip pageItemModel, ViewPagerPage.ParentInfo parentInfo, IndexPath indexPath) {
		super(context, pageItemModel, parentInfo, indexPath);
		mScroller = new Scroller(context, new AccelerateInterpolator(1.5f));
		// In the constructor the view has not been laid out, so width and height are still zero
		// here. onSizeChanged later supplies the real limits.
		initMovableWorker();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stops any running fling because the limits it used are about to change.
		mScroller.forceFinished(true);
		
		if(mMoveWorker != null){
			switch (mPageItem.getDirection()) {
			case LEFT:
				mMaximumY = getHeight();
				mMaximumX = getWidth();
				mMinimumX = getLeft();
				mMinimumY = 0;
				break;
			case RIGHT:
				mMaximumY = getHeight();
				mMaximumX = getLeft() + getWidth();
				mMinimumX = mParentInfo.getParentWidth() - getWidth();
				
				mMinimumY = 0;
				break;
			case DOWN:
				mMaximumY = getTop() + getHeight();
				mMaximumX = getWidth();
				mMinimumX = 0;
				mMinimumY = mParentInfo.getParentHeight() - getHeight();
				break;
			default:
			case UP:
				mMaximumY = getHeight() + (getActualTopOffset() * 2);
				mMaximumX = getWidth();
				mMinimumX = 0;
				mMinimumY = getTop();
				break;
			}
			
			// For example, a current zoom of 2 over a previous zoom of 1 gives a ratio of 2. A
			// previous zoom of 0 yields infinity or NaN rather than an exception.
			float zoomRatio = mParentInfo.getCurrentZoom()/ mParentInfo.getPrevZoom();
			
			mMoveWorker.onSizeChanged(this, mMaximumY, mMaximumX, mMinimumX, mMinimumY, zoomRatio);
			// Clearing the tiles and the finished flag makes dispatchDraw show the image
			// background again until the tiles are repainted.
			mTiles = null;
		}
		
		finishedDrawingTiles = false;
		paintedTiles = 0;
	}
	
	//-- Movable worker init
	private void initMovableWorker(){
		
		float escondido;
		float visible;
		
		MovableWorker.Movable movable;
		
		// Any direction value not listed falls through to the UP limits. LEFT and UP use
		// sensitivity limits of 0.9 and 0.9, while RIGHT and DOWN use 1.1 and 0.95.
		switch (mPageItem.getDirection()) {
		case LEFT:
			mMaximumX = getWidth();
			mMaximumY = getHeight();
			mMinimumX = (int) getX();
			mMinimumY = 0;
			movable = MovableWorker.Movable.HORIZONAL;
			
			escondido = 0.9f;
			visible = 0.9f;
			
			break;
		case RIGHT:
			mMaximumX = (int) (getX() + getWidth());
			mMaximumY = getHeight();
			mMinimumX = mParentInfo.getParentWidth() - getWidth();
			mMinimumY = 0;
			movable = MovableWorker.Movable.HORIZONAL;
			
			escondido = 1.1f;
			visible = 0.95f;
			
			break;
		case DOWN:
			mMaximumX = getWidth();
			mMaximumY = (int) (getY() + getHeight());
			mMinimumX = 0;
			// Unlike onSizeChanged, this uses the screen height minus twice the root parent's
			// on-screen top offset.
			mMinimumY = DeviceUtils.getScreenHeight() - getHeight() - (getActualTopOffset()* 2);
			movable = MovableWorker.Movable.VERTICAL;
			
			escondido = 1.1f;
			visible = 0.95f;
			
			break;
		default:
		case UP:
			mMaximumX = getWidth();
			mMaximumY = getHeight() + (getActualTopOffset() * 2);
			mMinimumX = 0;
			mMinimumY = (int) getY();
			movable = MovableWorker.Movable.VERTICAL;
			
			escondido = 0.9f;
			visible = 0.9f;
			
			break;
		}
		
		
		mMoveWorker = new MovableWorker11(movable, this, mMaximumX, mMaximumY, mMinimumX, mMinimumY);
		mMoveWorker.setSensitivityLimits(escondido, visible);
		mMoveWorker.setOnViewMoveLisnter(mMotionListener);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// Only one axis is applied, chosen by disposition rather than direction.
		if(mScroller.computeScrollOffset()){
			if(mPageItem.getDisposition() == Strip.DispositionType.HORZ)
				setX(mScroller.getCurrX());
			else 
				setY(mScroller.getCurrY());

			ViewCompat.postInvalidateOnAnimation(this);
		}else{
			// Runs on every idle computeScroll, so the worker sees motion ended once the fling
			// finishes.
			if(mMoveWorker != null){
				mMoveWorker.setIsMoving(false);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mMoveWorker != null){
			mMoveWorker.cancelAutoMove();
			mMoveWorker.clearReference();
		}
	};
	
	private MovableWorker.OnViewMotionListener mMotionListener = 
		new MovableWorker.SimpleOnViewMotionListener() {	
			@Override
			public void onVerticalPositionMove(MovableWorker.MotionListenerPosition position) {
				// For UP, the maximum position opens and the minimum closes; DOWN is the reverse.
				// An UP strip that reaches the maximum twice opens once, and must reach the
				// minimum before it can open again.
				switch(position){
				case MAX_POSITION:
					if(mPageItem.getDirection() == Strip.DirectionType.UP && !mAutoPlayDone){
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();
					}else if(mPageItem.getDirection() == Strip.DirectionType.DOWN && !mRestartDone){
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					}
					break;
				case MIN_POSITION:
					if(mPageItem.getDirection() == Strip.DirectionType.UP && !mRestartDone){
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					}else if(mPageItem.getDirection() == Strip.DirectionType.DOWN && !mAutoPlayDone){
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();
					}
					break;
				}
			}
			
			@Override
			public void onHorizontalPositionMove(MovableWorker.MotionListenerPosition position) {
				// For LEFT, the maximum opens; for RIGHT, the minimum opens.
				switch(position){
				case MAX_POSITION:
					if(mPageItem.getDirection() == Strip.DirectionType.LEFT && !mAutoPlayDone){
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();
					}else if(mPageItem.getDirection() == Strip.DirectionType.RIGHT && !mRestartDone){
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					}
					break;
				case MIN_POSITION:
					if(mPageItem.getDirection() == Strip.DirectionType.LEFT && !mRestartDone){
						mRestartDone = true;
						mAutoPlayDone = false;
						onClose();
					}else if(mPageItem.getDirection() == Strip.DirectionType.RIGHT && !mAutoPlayDone){
						mAutoPlayDone = true;
						mRestartDone = false;
						onOpen();
					}
					break;
				}
			}
			
			@Override
			public void onStopMotion() {
				createAndSendStripEvent();
			}
			
			private void onOpen(){
				startAutoplayChilds();
				startMASStripEvent();
			}
			
			private void onClose(){
				restartChilds();
				stopMASStripEvent();
			}
			
			@Override
			public void onDown() {
				// A new touch stops the fling so the finger takes over the strip's position.
				mScroller.forceFinished(true);
			}
			
			@Override
			public void onFling(float velocityX, float velocityY) {
				fling((int) velocityX, (int) velocityY);
			}
		};
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result of super is ignored, and returning true keeps the whole gesture in this view.
		super.onTouchEvent(event);
		
		if(mMoveWorker == null){
			initMovableWorker();
		}
		mMoveWorker.moveIt(event);
		
		return true;
	}
	
	@Override
	protected void onAutoplay() {
		if(mMoveWorker == null){
			initMovableWorker();
		}
		mMoveWorker.autoMove(mPageItem.getStep(), mPageItem.getDelayms());
	}
	
	@Override
	protected void onRestart() {
		if(mMoveWorker != null){
			mMoveWorker.cancelAutoMove();
		}
		
		// Translation is reset to the layout position, undoing any drag or fling.
		setX(getLeft());
		setY(getTop());
	}
	
	@Override
	protected void onNetworkDisconnected() {

	}
	
	@Override
	protected void onNetworkReEstablished() {

	}
	
	@Override
	public void onTapConfirmed() {

	}
	
	private void fling(int velocityX, int velocityY) {
		int startX = (int) getX();
		int startY = (int) getY();
		
		mScroller.forceFinished(true);
		
		// Upper bounds subtract the size so the far edge stays within the maximum. For example, UP
		// with height 400 and a top offset of 50 gives a maximum Y of 500, so the fling stops at Y
		// 100.
		mScroller.fling(startX, startY, velocityX, velocityY, mMinimumX, mMaximumX - getWidth(), mMinimumY, mMaximumY - getHeight());
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public boolean isMoving() {
		// Returns false until a worker exists.
		return mMoveWorker != null && mMoveWorker.isMoving();
	}

	@Override
	public float compatGetLeft() {
		return getX();
	}

	@Override
	public float compatGetRight() {
		return getX() + getWidth();
	}

	@Override
	public float compatGetTop() {
		return getY();
	}

	@Override
	public float compatGetBottom() {
		return getY() + getHeight();
	}
	
	/**
	 * Returns the root parent's on-screen Y; the limits above double it.
	 */
	private int getActualTopOffset(){
		int []location = new int [2];
		
		mParentInfo.getRootParent().getLocationOnScreen(location);
		
		return location [1];
	}
	
	private int getActualLeftOffset(){
		int []location = new int [2];
		
		mParentInfo.getRootParent().getLocationOnScreen(location);
		
		return location [0];
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The item's image serves as a placeholder background until the tiles are finished, and
		// then the background turns transparent.
		if(!finishedDrawingTiles){
			com.galdaro.visor.utils.ViewCompat.setBackground(this, mPageItem.getImage());
		}else{
			setBackgroundColor(Color.TRANSPARENT);
		}
			
		// PDF tiles are painted before the children, so the children draw on top.
		if(drawPdf && mPageItem.hasPdf()){
			paintTiles(canvas, getWidth(), getHeight(), mPageItem.getId());
		}
		
		super.dispatchDraw(canvas);
	}
}
