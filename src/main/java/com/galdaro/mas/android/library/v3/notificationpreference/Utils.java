package com.galdaro.mas.android.library.v3.notificationpreference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galdaro.mas.android.library.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class Utils {

	public static boolean isConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Convierte un {@link InputStream} a un {@link String}
	 *
	 * @param is el inputStream
	 * @return string del inputStream
	 * @throws IOException
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		IOUtils.silentClose(reader);
		return sb.toString();
	}

	/**
	 * Obtiene el contenido de un fichero en String
	 *
	 * @param filePath
	 * @throws IOException
	 */
	public static String getStringFromFile(String filePath) throws IOException {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		try {
			return convertStreamToString(fin);
		} finally {
			IOUtils.silentClose(fin);
		}
	}

	/**
	 * Lee la respuesta de la request como una cadena.
	 *
	 * @param entity La respuesta del servidor.
	 * @return El cuerpo en formato String.
	 * @throws IOException
	 */
	public static String getResponseBody(final InputStream entity) throws IOException, ParseException {

		if (entity == null) return "";

		final Reader reader = new InputStreamReader(entity, "UTF-8");
		final StringBuilder stringBuilder = new StringBuilder();

		try {
			final char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) stringBuilder.append(buffer, 0, read);
		} finally {
			reader.close();
			entity.close();
		}
		return stringBuilder.toString();
	}

	/**
	 * Elimina una carpeta
	 *
	 * @param foldername
	 * @throws IOException
	 */
	public static void deleteFolder(String foldername) throws IOException {
		File directory = new File(foldername);
		if (directory.exists()) {
			Runtime rt = Runtime.getRuntime();
			try {
				String temp = foldername.concat(String.valueOf(System.currentTimeMillis()));
				rt.exec(new String[] { "mv", foldername, temp }).waitFor();
				rt.exec(new String[] { "rm", "-r", temp });
			} catch (IOException e) {
				Log.w("Utils", e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.w("Utils", e);
			}
		}

	}

	/**
	 * Formatea desde un String
	 *
	 * @param dateToFormat
	 * @throws java.text.ParseException
	 */
	public static Date parseString(String dateToFormat, String format) throws ParseException {
		DateFormat formatter;

		formatter = new SimpleDateFormat(format, Locale.US);
		return formatter.parse(dateToFormat);
	}

	/**
	 * Get Application Package Name.
	 *
	 * @param context
	 */
	public static String getAppPackageName(Context context) {
		String packageName = null;
		try {
			packageName = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Joins the "toString" representations of the elements
	 * of the collection, separated by the given separator.
	 *
	 * @param collection the collection to be stringified
	 * @param separator  the separator
	 * @return a string representation of the collection
	 */
	public static <T> String toString(Collection<? extends T> collection, String separator) {
		String string = "";
		Iterator<? extends T> iterator = collection.iterator();
		while (iterator.hasNext()) {
			string += iterator.next().toString();
			if (iterator.hasNext())
				string += separator;
		}
		return string;
	}

}
