package com.galdaro.visor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.BookmarkInfo;
import com.galdaro.visor.fragments.BookstoreFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilidad para guardar datos en el SharedPreferences.
 * 
 */
public class SharedPreferencesWrapper {

	private static final String LOG_TAG = SharedPreferencesWrapper.class.getSimpleName();

	/**
	 * Each PDF gets its own preferences file named after the pdf argument, so both bookmark keys
	 * live in that file. apply() updates memory at once and writes to disk in the background.
	 */
	public static void updateOrCreateBookmark(String pdf, int itemId, int verticalPage) {

		SharedPreferences.Editor editor = VisorApp.getInstance().getSharedPreferences(pdf, Context.MODE_PRIVATE).edit();
		editor.putInt("item_id", itemId);
		editor.putInt("vertical_page", verticalPage);
		editor.apply();
	}

	/**
	 * Returns null unless both keys were saved. The getInt defaults never apply, because both keys
	 * are checked first.
	 */
	public static BookmarkInfo getBookmark(String pdf) {

		BookmarkInfo info = null;
		SharedPreferences sp = VisorApp.getInstance().getSharedPreferences(pdf, Context.MODE_PRIVATE);
		if (sp.contains("vertical_page") && sp.contains("item_id")) {
			info = new BookmarkInfo();
			info.item_id = sp.getInt("item_id", 1);
			info.vertical_page = sp.getInt("vertical_page", 0);
		}

		return info;
	}

	/**
	 * clear() empties the whole file named after the pdf, not only the two bookmark keys.
	 */
	public static void deleteBookmark(String pdf) {

		SharedPreferences.Editor editor = VisorApp.getInstance().getSharedPreferences(pdf, Context.MODE_PRIVATE).edit();
		editor.clear().apply();
	}

	/**
	 * Desactiva la autogeneración del custom btn de la PDF@V.
	 *
	 * @param storeId ID de la librería en la que se guarda la key para desactivar.
	 */
	public static void saveAutoCustomButtonDisabled(String storeId) {

		// The storeId value itself is the key, stored in the app's default preferences.
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences
				(VisorApp.getInstance()).edit();
		edit.putBoolean(storeId, true);
		edit.apply();
	}

	/**
	 * Indica si la autogeneración del custom button está desactivada.
	 *
	 * @param storeId ID de la librería.
	 * @return TRUE si la autogeneración del custom button está desactivada.
	 */
	public static boolean isAutoCustomButtonDisabled(String storeId) {

		// Returns false for any storeId that was never saved.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getBoolean(storeId, false);
	}

	/**
	 * Devuelve el nombre del PDF guardado en la key respectiva.
	 *
	 * @param storeId key respectiva a la librería.
	 */
	public static String getEditionByDefault(String storeId) {

		// Returns null, not an empty string, when no edition was saved for this storeId.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString(storeId, null);
	}

	/**
	 * Guarda el PDF por defecto de la key respectiva de la librería.
	 *
	 * @param storeId key respectiva a la librería.
	 * @param filename nombre del magazine/PDF.
	 */
	public static void saveEditionByDefault(String storeId, String filename) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString(storeId, filename);
		edit.apply();
	}

	/**
	 * Devuelve el timestamp del último envío UE.
	 *
	 * @return timestamp del último envío UE
	 */
	public static Long getLastUEPushSent() {

		// Returns a boxed Long. It is 0 when nothing has been saved yet, so a first check treats
		// the last send as being at epoch 0.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getLong("sp_ue_last_sent", 0);
	}

	/**
	 * Guarda el timestamp del último envío UE.
	 *
	 * @param timestamp del último envío UE
	 */
	public static void saveLastUEPushSent(long timestamp) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putLong("sp_ue_last_sent", timestamp);
		edit.apply();
	}

	/**
	 * Devuelve el timestamp de la última vez que se mostró el diálogo de login.
	 *
	 * @return timestamp de la última vez que se mostró el diálogo de login
	 */
	public static long getLastLoginDialogShown() {

		// Returns 0 when the dialog has never been recorded as shown.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getLong("sp_last_login_shown", 0);
	}

	/**
	 * Devuelve el versionCode de la aplicación guardado anteriormente. Si no hay ninguno,
	 * devuelve -1
	 *
	 * @return versionCode de la aplicación porparte de SharedPreferences. Si no hay, es -1
	 */
	public static int getLastVersionCodeApp() {

		// -1 means no version code has been stored yet.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getInt("sp_last_version_code", -1);
	}

	/**
	 * Guarda el timestamp de la última vez que se mostró el diálogo de login.
	 *
	 * @param timestamp
	 */
	public static void saveLastLoginDialogShown(long timestamp) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putLong("sp_last_login_shown", timestamp);
		edit.apply();
	}

	/**
	 * Guarda el versionCode de la aplicación.
	 *
	 * @param versionCode
	 */
	public static void saveLastVersionCodeApp(int versionCode) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putInt("sp_last_version_code", versionCode);
		edit.apply();
	}

	/**
	 * Guarda el UID de Gigya
	 * @param uid cadena con el UID
	 */
	public static void setGigyaUID(String uid) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("uid", uid);
		edit.apply();
	}

	/**
	 * Devuelve el UID de Gigya
	 * @return UID
	 */
	public static String getGigyaUID() {

		// The default is an empty string, so callers cannot tell a value cleared by clearGigyaData
		// from one that was never set.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("uid", "");
	}

	/**
	 * Guarda el email del usuario en Gigya.
	 * @param email
	 */
	public static void setGigyaEmail(String email) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("email", email);
		edit.apply();
	}

	/**
	 * Recupera de la memoria persistente el email de usuario registrado.
	 *
	 * @return email recuperado
	 */
	public static String getGigyaEmail() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("email", "");
	}

	public static void setGigyaUsername(String username) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("username", username);
		edit.apply();
	}

	public static String getGigyaUsername() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("username", "");
	}

	public static void setGigyaNickname(String nickname) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("nickname", nickname);
		edit.apply();
	}

	public static String getGigyaNickname() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("nickname", "");
	}

	public static void setGigyaPhotoURL(String photourl) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("photoURL", photourl);
		edit.apply();
	}

	public static String getGigyaPhotoURL() {
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("photoURL", "");
	}

	public static void setGigyaProfileURL(String profileurl) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("profileURL", profileurl);
		edit.apply();
	}

	public static String getGigyaProfileURL() {
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("profileURL", "");
	}

	public static void setGigyaThumbnailURL(String thumbnailurl) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("thumbnailURL", thumbnailurl);
		edit.apply();
	}

	public static String getGigyaThumbnailURL() {
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("thumbnailURL", "");
	}

	/**
	 * Writes empty strings instead of removing the keys, so every getter returns "" either way. A
	 * single apply() stores all seven together.
	 */
	public static void clearGigyaData() {
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("uid", "");
		edit.putString("email", "");
		edit.putString("username", "");
		edit.putString("nickname", "");
		edit.putString("photoURL", "");
		edit.putString("profileURL", "");
		edit.putString("thumbnailURL", "");
		edit.apply();
	}

	/**
	 * Devuelve el JSON del último globalpayload comprobado y recuperado de SharedPreferences.
	 * @return JSON del último globalpayload
	 */
	public static String getGlobalpayloadLastModifiedJson() {

		//Valor por defecto.
		String defaultJson = getDefaultJson();
		// The default JSON is rebuilt on every call, even when a stored value exists.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("globalpayloadLastModifiedJSON", defaultJson);
	}

	/**
	 * Obtiene el JSON con el valor inicial Last-Modified para inicializar un globalpayload
	 * posterior.
	 *
	 * @return JSON con el valor inicial para Last-Modified.
	 */
	private static String getDefaultJson() {
		//Sacar JSON por defecto.
		String defaultJson = "";
		// If JSON building throws, the method returns "" instead of the default object.
		JSONObject defaultJsonObject = new JSONObject();
		try {
			//Preparar JSON por defecto.
			defaultJsonObject.put("host", "http://www.example.com");
			defaultJsonObject.put("ETag", "");
			defaultJsonObject.put("lastModified", 697600800000L);
			//Obtener string del JSON por defecto.
			defaultJson = defaultJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return defaultJson;
	}

	/**
	 * Guarda el último globalpayload comprobado y recuperado en SharedPreferences.
	 * @param goodPayloadJson
	 */
	public static void setGlobalPayloadLastModified(String goodPayloadJson) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		// The string is stored as given, with no JSON check.
		edit.putString("globalpayloadLastModifiedJSON", goodPayloadJson);
		edit.apply();
	}

	/**
	 * Devuelve el timestamp (ms) de la última vez en la que se sacó la app a background.
	 * @return
	 */
	public static long getTimeUserWentBackground() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getLong("pref_time_user_went_background", 0);
	}

	/**
	 * Guarda el timestamp de ahora en la marca persistente de sacar la app a background.
	 */
	public static void setTimeUserWentBackgroundNow() {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		// Uses wall-clock milliseconds, so changing the device clock shifts any elapsed time
		// computed from this mark.
		edit.putLong("pref_time_user_went_background", System.currentTimeMillis());
		edit.apply();
	}

	/**
	 * Devuelve el tamaño de fuente para navegar en el detalle de la noticia.
	 * @return tamaño actual de fuente
	 */
	public static int getNewsDetailTextSize() {

		// 3 is used until the user saves a size.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getInt("sp_newsDetailTextSize", 3);
	}

	/**
	 * Guarda el cambio de tamaño de letra del usuario para leer noticias.
	 * @param newSize
	 */
	public static void setNewsDetailTextSize(int newSize) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putInt("sp_newsDetailTextSize", newSize);
		edit.apply();
	}

	/**
	 * Guarda el TokenId generado para las RSS con el MAS.
	 *
	 * @param tokenId
	 */
	public static void setRssMASTokenId(String tokenId) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("sp_rssMasTokenId", tokenId);
		edit.apply();
	}

	/**
	 * Devuelve el TokenId generado para las RSS con el MAS.
	 *
	 * @return TokenId de las RSS con el MAS
	 */
	public static String getRssMASTokenId() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("sp_rssMasTokenId", "");
	}

	/**
	 * Guarda el TokenId generado para la PDF@V con el MAS.
	 * 
	 * @param tokenId
	 */
	public static void setEPaperMASTokenId(String tokenId) {
		
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putString("sp_ePaperMasTokenId", tokenId);
		edit.apply();
	}

	/**
	 * Devuelve el TokenId generado para la PDF@V concreta con el MAS.
	 * 
	 * @return token de la PDF@V en concreto
	 */
	public static String getEPaperMASTokenId() {

		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getString("sp_ePaperMasTokenId", "");
	}

	/**
	 * Guarda el modo de ordenación de ediciones de la librería.
	 *
	 * @param order ID en int del modo de ordenación seleccionado.
	 */
	public static void setBookstoreOrder(int order) {

		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance()).edit();
		edit.putInt("sp_bookstoreDefaultOrder", order);
		edit.apply();
	}

	/**
	 * Devuelve el modo de ordenación de ediciones de la librería.
	 *
	 * @return ID del modo de ordenación de ediciones de la librería.
	 */
	public static int getBookstoreOrder() {

		// The order is stored by enum ordinal. Reordering or inserting BookstoreOrder constants
		// changes what previously saved values mean.
		return PreferenceManager
				.getDefaultSharedPreferences(VisorApp.getInstance())
				.getInt("sp_bookstoreDefaultOrder",
						BookstoreFragment.BookstoreOrder.DOWNLOAD_DATE_NEW_OLD.ordinal());
	}
}
