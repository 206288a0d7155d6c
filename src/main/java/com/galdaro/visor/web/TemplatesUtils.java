package com.galdaro.visor.web;

import android.content.Context;

public class TemplatesUtils {

	/**
	 * Carpeta javascript
	 */
	public static final String FOLDER_JS = "webapp/js";
	
	/**
	 * Carpeta css
	 */
	public static final String FOLDER_CSS = "webapp/css";
	
	/**
	 * Carpeta html
	 */
	public static final String FOLDER_TEMPLATES = "webapp/templates";
	
	/**
	 * Carpeta app images
	 */
	public static final String FOLDER_IMAGES = "webapp/images";

	/**
	 * Ruta interna de una template dentro de la carpeta de templates
	 */
	public static String getInternalTemplates(Context context, String nameFile){
		// A plain file path with no scheme, under the app's files directory, such as
		// <filesDir>/webapp/templates/<nameFile>.
		return context.getFilesDir().getPath() + "/"+ TemplatesUtils.FOLDER_TEMPLATES +"/" +nameFile;
	}
	
	/**
	 * Base url para todos los assets de las templates
	 * @param context
	 * @return
	 */
	public static String getBaseUrlTemplates(Context context){
		// The trailing slash lets relative js, css and images paths inside a template resolve
		// against the webapp folder.
		return "file://" + context.getFilesDir().getPath() + "/" + "webapp" + "/";
	}
}
