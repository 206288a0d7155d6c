package com.galdaro.visor.utils;

import android.content.Context;

public class ResourcesUtils {

	/**
	 * Devuelve el identificador del resource que coincide con el string pasado por parametros
	 * */
	public static int getResourceId(Context context, String resourceName) {
		// Null returns 0, the same value getIdentifier uses for a resource that is not found.
		if (resourceName == null){
			return 0;
		}
		return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
	}


	public static String getColorNoAlpha(Context context, int idColor) {
		String colorText = context.getString(idColor);
		// Expects "#AARRGGBB". Cutting the first three characters drops '#' and the alpha pair:
		// "#80FF0000" becomes "#FF0000".
		return "#" + colorText.substring(3);
	}

}
