/*
 * Resolves text strings: one method reads an Android string resource by name and returns null when
 * none exists, and the other asks the current flow context for a key and falls back to the key
 * itself.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;

import com.galdaro.visor.application.VisorApp;

public class TextResolver {

	public static String getTextInApplicationResourceByName(final String key) {
		String text = null;
		Context context = VisorApp.getInstance().getApplicationContext();
		final int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id != 0) {
			// Existe el código en la aplicación
			text = context.getString(id);
		} 

		return text;
	}

	public static String getTextInGlobalpayloadResourceByName(final String key) {
		String text = VisorApp.getInstance().manager.getCurrentContext().getTextForKey(key);
		if (text == null) {
			text = key;
		}

		return text;
	}
	
}
