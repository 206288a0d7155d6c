package com.galdaro.mas.android.library.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase helper para realizar determinadas operaciones con JSONObject
 *
 */
public class JSONUtils {
	/**
	 * Obtiene para una clave el valor en un String de un objeto JSONObject pasado como argumento
	 * @param jo JSONObject que contiene los datos a consultar
	 * @param key clave a consultar el valor
	 * @param defaultValue valor devuelto en caso de no existir la clave en JSONObject o en caso de error
	 * @return el valor para la clave solicitada o defaultValue
	 */
	public static String get(JSONObject jo, String key, String defaultValue) {
		try {
			return (jo.has(key))?jo.getString(key):defaultValue;
		} catch(JSONException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
	
	/**
	 * Obtiene para una clave su JSONObject en caso de existir 
	 * @param jo JSONObject que contiene los datos a consultar
	 * @param key clave de la que obtener el JSONObject
	 * @return el JSONObject correspondiente a la clave pasada como argumento, en caso de no existir o de error retorna null
	 */
	public static JSONObject get(JSONObject jo, String key) {
		try {
			return (jo.has(key))?(JSONObject) jo.get(key):null;
		} catch(JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Obtiene el String en formato JSON para el JSONObject pasado como argumento
	 * @param jo JSONObject que contiene los datos a consultar
	 * @param indent identado a establecer en el String devuelto
	 * @return el String en formato JSON con el identado establecido como argumento, o vacío en caso de error
	 */
	public static String getString (JSONObject jo, int indent) {
		String jRes;
		try {
			jRes = jo.toString(indent);
		} catch (JSONException e) {
			e.printStackTrace();
			jRes = "";
		}
		return jRes;
	}

}
