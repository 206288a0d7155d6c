package com.galdaro.visor.views;

/**
 * Classes that want to modify the default touch event handling to determine if the {@link ViewPager} can scroll
 * implements this interface.
 */
public interface PMTouchHandler {
	/**
	 * Called to determine if the view can consume this touch event and that the {@link ViewPager} should not
	 * intercept the current touch. One example of a case where this may occur is when a view supports
	 * vertical scrolling.
	 * 
	 * @param x position of the touch event on the x axis on this view
	 * @param y position of the touch event on the y axis on this view
	 * @return boolean if true the {@link ViewPager} should not intercept the touch event
	 */
	public boolean isAbleToScrollVertically(float x, float y, float dy, int pointerCount);

	/**
	 * Called to determine if the view can consume this touch event and that the {@link ViewPager} should not
	 * intercept the current touch. One example of a case where this may occur is when a view supports
	 * zooming and can pan left to right. This will prevent the {@link ViewPager} from switching pages until
	 * the panning or scaling translation has fully traveled to the left or to the right.
	 * 
	 * @param x position of the touch event on the x axis on this view
	 * @param y position of the touch event on the y axis on this view
	 * @return boolean if true the {@link ViewPager} should not intercept the touch event
	 */
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointerCount);

	/**
	 * Called to determine if the {@link ViewPager} can intercept the touch event or not. This should be implemented
	 * when a view exists that supports the default touch scrolling of the {@link ViewPager} and isAbleToScrollVertically
	 * and isAbleToScollHorizontally is using the default scroller check.
	 */

	public boolean canViewPagerIntercept(float viewPagerDiffleft, float viewPagerDifftop);

}
