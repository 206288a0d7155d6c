package com.galdaro.mas.android.library.utils;

/**
 * Clase helper para realizar operacioens comunes de parseo en la librería
 * @hide
 */
public class ParseUtils {
	public static long ParseLongWithDefaultValue(String value, long defaultValue){
		if (value!=null){
			try{
				return Long.parseLong(value);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
}
