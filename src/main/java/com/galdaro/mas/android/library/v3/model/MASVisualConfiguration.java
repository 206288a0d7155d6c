package com.galdaro.mas.android.library.v3.model;

/**
 * Class that defines the layout of the content view, setting
 * up the resources for the different views.
 * 
 * Not meant to be used.
 *
 */
public class MASVisualConfiguration {

	int logoImageResource, backgorundImageResource, titleImageReosurce;
	/**
	 * @param logoImageResource
	 * @param titleImageReosurce
	 * @param backgorundImageResource
	 */
	public MASVisualConfiguration(int logoImageResource, int titleImageReosurce, int backgorundImageResource) {
		this.logoImageResource = logoImageResource;
		this.titleImageReosurce = titleImageReosurce;
		this.backgorundImageResource = backgorundImageResource;
	}
	/**
	 * @return the logoImageResource
	 */
	public int getLogoImageResource() {
		return logoImageResource;
	}
	/**
	 * @return the titleImageReosurce
	 */
	public int getTitleImageReosurce() {
		return titleImageReosurce;
	}
	/**
	 * @return the backgorundImageResource
	 */
	public int getBackgorundImageResource() {
		return backgorundImageResource;
	}
	
	
}
