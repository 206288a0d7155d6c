package com.galdaro.visor.utils;

import com.galdaro.visor.application.VisorApp;

public class ResourceUtils {

	public static final String NINE_PATCH_EXTENSION = ".9.png";

	private static int getResourceByName(final String name,final String type){
		final VisorApp app = VisorApp.getInstance();
		// getIdentifier returns 0 when no resource has this name and type.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/**
	 * Returns the identifier of the resource that matches the string passed by parameters
	 */
	public static int getIdDrawableByName(final String name) {
		return getResourceByName(name,"drawable");
	}

	/**
	 * Returns the identifier of the resource that matches the string passed by parameters
	 */
	public static int getIdStringByName(final String name) {
		return getResourceByName(name,"string");
	}
	
	/**
	 * @param raw what file
	 * @return always -1
	 */
	public static int getIdRawByName(final String raw) {
		// Raw resources are not resolved here. Every name gives -1, which is never a valid id.
		return -1;
	}

	/**
	 * @param name name of the file
	 * @return true if the name ends with the 9-patch extension
	 */
	public static boolean isNinePatch(final String name) {
		// Case-sensitive: "bg.9.PNG" is not matched. A null name throws.
		return name.endsWith(NINE_PATCH_EXTENSION);
	}
}
