package com.galdaro.visor.pdfrender;

/**
 * Runnable with a sticker with the runnable position in a stack order.
 */
public abstract class ViewPagerRunnable implements Runnable {

	/**
	 * A sticker used to specify when a task is created -> to specify the position the task was pushed from the thread
	 */
	private int mPosition;
	
	/**
	 * The constructro with mandatory position sticker
	 * @param position	The sticker
	 */
	public ViewPagerRunnable(int position) {
		// Fixed at construction. The queue uses it to choose the stack and to drop tasks outside
		// the current window.
		this.mPosition = position;
	}
	
	/**
	 * 
	 * @return	The sticker of this task
	 */
	public int getPosition() {
		return this.mPosition;
	}
}
