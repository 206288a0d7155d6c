/*
 * Declares one callback that implementers receive when the slide menu is closing.
 */
package com.galdaro.visor.fragments;

public interface SlideMenuFragmentListener {

	public void onSlideMenuClosing();
}
