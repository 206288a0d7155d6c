/*
 * Moves a view inside a ViewPagerPage by rewriting the left or top margin of its layout params.
 * The view moves either with a touch drag (moveIt) or in timed steps posted through a Handler
 * (autoMove). Both paths pass an offset to doHorizontalMove or doVerticalMove. Those clamp the new
 * position between the minimum and the box size, report the min, max or middle zone to an optional
 * listener, and ask the parent to lay out again. mXPos and mYPos hold the current position that
 * both paths share, and only the HORIZONAL and VERTICAL types are moved by drags and steps.
 */
package com.galdaro.visor.views.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.views.ViewPagerPage;

public class MovableWorker8 extends MovableWorker{
	
	private static final String LOG_TAG = "MovableWorker8";
	private static final boolean DEBUG = true;
	
	/**
	 * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL, so onStartMotion fires
	 * once per gesture.
	 */
	private boolean mIsMoving;
	private View mView;
	private int mBoxHeight;
	private int mBoxWidth;
	/**
	 * Last touch point plus the parent's scroll, so the next offset is measured in page
	 * coordinates.
	 */
	private float mLastX;
	private float mLastY;
	/**
	 * Current margins in pixels; they start at 0 whatever the real margins are, and only autoMove
	 * reloads them from the layout params.
	 */
	private int mXPos;
	private int mYPos;
	private ViewPagerPage.LayoutParams mLayoutParams;
	/**
	 * Signed pixels per automatic step: a positive step runs toward the box size, a negative one
	 * toward the minimum.
	 */
	private int mStepBtwMove;
	private final Movable mMoveType;
	private OnViewMotionListener mOnViewMoveListener;
	/**
	 * Lowest allowed margin on each axis; the box width and height are the highest.
	 */
	private int mMinX;
	private int mMinY;
	private int mDelayms;
	
	
	

	/**
	 * The view must already carry ViewPagerPage.LayoutParams, since they are cast here and written
	 * on every move.
	 */
	public MovableWorker8(Movable moveType, View view, int boxWidth, int boxHeight, int minX, int minY){
		mMoveType = moveType;
		mView = view;
		mBoxHeight = boxHeight;
		mBoxWidth = boxWidth;
		mIsMoving = false;
		mLayoutParams = (ViewPagerPage.LayoutParams) mView.getLayoutParams();
		mMinX = minX;
		mMinY = minY;
	}
	public MovableWorker8(int moveType, View view, int boxWidth, int boxHeight, int minX, int minY){
		
		// 1 and any unknown value give FREE, 2 gives VERTICAL, 3 gives HORIZONAL and 4 gives
		// HORIZONTAL_OR_VERTICAL.
		switch(moveType){
			case 1:
				default:
					mMoveType = Movable.FREE;
				break;
			case 2:
				mMoveType = Movable.VERTICAL;
				break;	
			case 3:
				mMoveType = Movable.HORIZONAL;
				break;
			case 4:
				mMoveType = Movable.HORIZONTAL_OR_VERTICAL;
			break;
		
		}
		mView = view;
		mBoxHeight = boxHeight;
		mBoxWidth = boxWidth;
		mIsMoving = false;
		mMinX = minX;
		mMinY = minY;
		mLayoutParams =  (ViewPagerPage.LayoutParams) mView.getLayoutParams();
	}
	
	
	/**
	 * xOffset is added to the current position; offsets under one pixel are ignored so small jitter
	 * does not relayout.
	 */
	private void doHorizontalMove(float xOffset){
		
		if(Math.abs(xOffset) >= 1){
			// With an object size of 0 the margin stays within mMinX and mBoxWidth: for a minimum
			// of 10 and a width of 300, 320 becomes 300 and 5 becomes 10.
			mXPos = clamp(mXPos + (int)xOffset, 0, mBoxWidth, mMinX);
			
			if (mOnViewMoveListener != null){
				// The zone is tested on the clamped value, min before max, so MIN_POSITION wins if
				// both match.
				if (isInMinZone(mMinX, mXPos)){
					mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MIN_POSITION);
				} else if (isInMaxZone(mBoxWidth, mXPos)) {
					mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MAX_POSITION);
				} else {
					mOnViewMoveListener.onHorizontalPositionMove(MotionListenerPosition.MID_POSITION);
				}
			}
			
			mLayoutParams.leftMargin = mXPos;
			mView.setLayoutParams(mLayoutParams);
			mView.getParent().requestLayout();
		}
	}
	
	/**
	 * A zero limit is matched exactly; any other limit is left to the base class test.
	 */
	@Override
	protected boolean isInMinZone(int minXPosibility, int currentX){
		boolean result = false;
		if (minXPosibility == 0){
			result = minXPosibility == currentX;
		} else{
			result = super.isInMinZone(minXPosibility, currentX);
		}
		return result;
	}
	@Override
	protected boolean isInMaxZone(int maxXPosibility, int currentX){
		boolean result = false;
		if (maxXPosibility == 0){
			result = maxXPosibility == currentX;
		} else{
			result = super.isInMaxZone(maxXPosibility, currentX);
		}
		return result;
	}
	
	private void doVerticalMove(float yOffset){
		if(Math.abs(yOffset) >= 1){
			// Same clamp as the horizontal move, within mMinY and mBoxHeight.
			mYPos = clamp(mYPos + (int)yOffset, 0, mBoxHeight, mMinY);
			if (mOnViewMoveListener != null){
				if (isInMinZone(mMinY, mYPos)){
					mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MIN_POSITION);
				} else if (isInMaxZone(mBoxHeight, mYPos)) {
					mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MAX_POSITION);
				} else {
					mOnViewMoveListener.onVerticalPositionMove(MotionListenerPosition.MID_POSITION);
				}
			}
			
			mLayoutParams.topMargin = mYPos;
			mView.setLayoutParams(mLayoutParams);
			mView.getParent().requestLayout();
		}
	}
	
	public void moveIt(MotionEvent event) {
		switch (event.getAction() ){
			case MotionEvent.ACTION_DOWN:
				// The parent's scroll is added so offsets stay right if the page scrolls during
				// the drag; a finger going down also stops any automatic move.
				mLastX = event.getX() + ((ViewPagerPage) mView.getParent()).parentGetScrollX();
				mLastY = event.getY() + ((ViewPagerPage) mView.getParent()).parentGetScrollY();
				cancelAutoMove();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			break;
			case MotionEvent.ACTION_MOVE:
				
				if (!mIsMoving){
					if (mOnViewMoveListener != null){
						mOnViewMoveListener.onStartMotion();
					}
					mIsMoving = true;
				}
								
				ViewPagerPage parent = (ViewPagerPage) mView.getParent();
				// Events whose scroll-adjusted Y equals the last one are skipped entirely, and
				// mLastX is not updated for them either.
				if(event.getY() + parent.parentGetScrollY() != mLastY){
					
					// Both points carry the parent's scroll, so the offset is in the page's own
					// coordinates and a scroll counts only by how much it changed.
					float xOffset = event.getX() + parent.parentGetScrollX() - mLastX;
					float yOffset = event.getY() + parent.parentGetScrollY() - mLastY;
					
					switch (mMoveType){
						case HORIZONAL:
							doHorizontalMove(xOffset);
						break;
						case VERTICAL:
							doVerticalMove(yOffset);
						break;
						default:
						break;
					}
					mLastX = event.getX() + parent.parentGetScrollX();
					mLastY = event.getY() + parent.parentGetScrollY();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			// onStopMotion is sent even when no ACTION_MOVE began a motion.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mOnViewMoveListener != null){
					mOnViewMoveListener.onStopMotion();
				}
				mIsMoving = false;
				break;
		}
	}
	
	
	/**
	 * Reloads the position from the margins and posts the first step, delayed when delayms is
	 * positive; steps pending from an earlier call are not removed here.
	 */
	public void autoMove(int stepBtwMove, int delayms){
		if(DEBUG) Log.d(LOG_TAG, "animacion iniciada.");
		mStepBtwMove = stepBtwMove;
		mDelayms = delayms;
		mXPos = mLayoutParams.leftMargin;
		mYPos = mLayoutParams.topMargin;
		Message msg = mHandler.obtainMessage(AUTO_MOVE);
		if (delayms > 0){
			mHandler.sendMessageDelayed( msg, delayms);
		}else{
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Removes every pending step of this worker's handler.
	 */
	public void cancelAutoMove(){
		if(DEBUG) Log.d(LOG_TAG, "animacion cancelada.");
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void doAutoMove(int newXPos, int newYPos){
		// The move methods take offsets, not absolute positions.
		final int xOffset = newXPos - mXPos;
		final int yOffset = newYPos - mYPos;
		switch (mMoveType){
			case HORIZONAL:
				doHorizontalMove(xOffset);
				break;
			case VERTICAL:
				doVerticalMove(yOffset);
				break;
			default:
				break;
		}
		// Steps keep being posted while one still moves the view (newXPos - xOffset and newYPos -
		// yOffset are where it was); the handler ends the run once no coordinate changes.
		if (mXPos != newXPos - xOffset || mYPos != newYPos - yOffset){
			Message msg = mHandler.obtainMessage(AUTO_MOVE);
			mHandler.sendMessageDelayed( msg, mDelayms);
		}	
	}

	private static final int AUTO_MOVE = 0;
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that creates this
	 * worker, and steps run there. For example, from 0 with a step of 40 and a width of 100, the X
	 * margin goes 40, then 80, then 120 clamped to 100; that matches the target, and the run ends.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int newXPos = mXPos;
			int newYPos = mYPos;
			
			// The target follows the sign of the step: the box size when positive, the minimum
			// otherwise; a step of 0 leaves the position unchanged and ends the run at once.
			int maxWidth = mStepBtwMove > 0 ? mBoxWidth : mMinX;
			int maxHeight = mStepBtwMove > 0 ?mBoxHeight : mMinY;
				if (mMoveType != Movable.VERTICAL){
					if (mXPos != maxWidth){
						newXPos = mXPos + mStepBtwMove;
					} else {
						newXPos = mXPos;
					}
				}
				if (mMoveType != Movable.HORIZONAL){
					if (mYPos != maxHeight){
						newYPos = mYPos + mStepBtwMove;
					} else {
						newYPos = mYPos;
					}
				}
				
			if (newYPos != mYPos || newXPos != mXPos){		
				if(DEBUG) Log.d(LOG_TAG, "animacion: nuevo movimiento");
				doAutoMove(newXPos, newYPos);
			} else {
				if(DEBUG) Log.d(LOG_TAG, "animacion finalizada.");
			}
		}
	};
	
	/**
	 * Stops any automatic move, takes the new limits, and scales the margins the type may use by
	 * reductionRate, truncated to int (200 at 0.5 gives 100); mXPos and mYPos keep their old
	 * values until autoMove reloads them.
	 */
	public void onSizeChanged(int newViewWidth, int newViewHeight, int minX, int minY, float reductionRate){
		cancelAutoMove();
		setBoxHeight(newViewHeight);
		setBoxWidth(newViewWidth);
		mMinX = minX;
		mMinY = minY;
		boolean newMoved = false;
		if (mMoveType != Movable.VERTICAL ){
			mLayoutParams.leftMargin = (int) (mLayoutParams.leftMargin * reductionRate);
			newMoved = true;
		}
		if (mMoveType != Movable.HORIZONAL ){
			mLayoutParams.topMargin = (int) (mLayoutParams.topMargin *reductionRate);
			newMoved = true;
		}
		if (newMoved){
			mView.setLayoutParams(mLayoutParams);
			mView.getParent().requestLayout();
		}
	}
	
	
	/**
	 * Zeroes the tracked position without touching the margins, so the next drag is computed from
	 * 0.
	 */
	public void reset(int width, int height){
		setBoxWidth(width);
		setBoxHeight(height);
		mXPos = 0;
		mYPos = 0;
	}

	public void setBoxHeight(int boxHeight) {
		this.mBoxHeight = boxHeight;
	}

	public void setBoxWidth(int boxWidth) {
		this.mBoxWidth = boxWidth;
	}
	
	public void setOnViewMoveLisnter(OnViewMotionListener onViewMoveListener){
		mOnViewMoveListener = onViewMoveListener;
	}
	
	public @Override boolean isMoving() {
		return mIsMoving;
	}
	
	/**
	 * Pins value to minLimit when below it, and to parentXSize - objectXSize when above minLimit
	 * and reaching that end; a value equal to minLimit is returned as is.
	 */
	private int clamp(int value, int objectXSize, int parentXSize, int minLimit){
		
		if (value > minLimit){
			
			if (value + objectXSize >= parentXSize){
				value = parentXSize - objectXSize;
			}
		}else if (value < minLimit){
			if (value <= minLimit){
				value = minLimit;
			}
		}
		return value;
	}
}
