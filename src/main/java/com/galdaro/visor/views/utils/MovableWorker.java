/*
 * Base for dragging a view: it defines the movement modes, the three zones a position can be
 * reported in, and listener callbacks with an empty default implementation. setSensitivityLimits
 * stores fractional multipliers. getSenseMinLimit and getSenseMaxLimit scale them by a size, and
 * isInMinZone and isInMaxZone test a position against the result. Subclasses supply isMoving.
 */
package com.galdaro.visor.views.utils;

public abstract class MovableWorker {

	public enum Movable{
		VERTICAL,
		HORIZONAL,
		HORIZONTAL_OR_VERTICAL,
		FREE
	}
	
	public enum MotionListenerPosition{
		MAX_POSITION,
		MID_POSITION,
		MIN_POSITION
	}
	
	public interface OnViewMotionListener{
		
		public void onStartMotion();
		public void onStopMotion();
		public void onDown();
		public void onFling(float velocityX, float velocityY);
		public void onVerticalPositionMove(MotionListenerPosition motionListenerPosition);
		public void onHorizontalPositionMove(MotionListenerPosition motionListenerPosition);
	}
	
	/**
	 * Empty bodies let a caller override only the callbacks it needs.
	 */
	public static class SimpleOnViewMotionListener implements OnViewMotionListener{

		@Override
		public void onStartMotion() {
			
		}

		@Override
		public void onStopMotion() {
			
		}
		
		@Override
		public void onDown() {
			
		}
		
		@Override
		public void onFling(float velocityX, float velocityY) {
			
		}

		@Override
		public void onVerticalPositionMove(MotionListenerPosition motionListenerPosition) {
			
		}

		@Override
		public void onHorizontalPositionMove(MotionListenerPosition motionListenerPosition) {
			
		}
		
	}
	
	/**
	 * Multipliers rather than pixels; both stay 0 until setSensitivityLimits is called.
	 */
	protected float mSenseMinLimit;
	protected float mSenseMaxLimit;
	
	/**
	 * Define los valores que se utilizan en el calculo de si una vista 
	 * está moviendose en el comienzo o final de su trayectoria
	 * 
	 */
	public void setSensitivityLimits(float senseMinLimit, float senseMaxLimit){
		mSenseMinLimit = senseMinLimit;
		mSenseMaxLimit = senseMaxLimit;
	}
	
	/**
	 * The cast truncates toward zero: size 200 with 0.1 gives 20.
	 */
	protected int getSenseMinLimit(int size){
		return (int) (size*mSenseMinLimit);
	}
	
	protected int getSenseMaxLimit(int size){	
		return (int) (size*mSenseMaxLimit);
	}
	
	/**
	 * The zone runs from limit up to limit scaled by the min multiplier: limit 100 with 1.2 gives
	 * 100..120; a limit of 0 leaves only position 0.
	 */
	protected boolean isInMinZone(int limit, int pos){
		return (pos >= limit && pos <= getSenseMinLimit(limit));
	}
	
	/**
	 * The zone runs from limit scaled by the max multiplier up to limit: limit 500 with 0.9 gives
	 * 450..500.
	 */
	protected boolean isInMaxZone(int limit, int pos){
		return (pos >= getSenseMaxLimit(limit) && pos <= limit);
	}
	
	public abstract boolean isMoving();
}
