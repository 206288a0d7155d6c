package com.galdaro.visor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class SystemUtils {

	private static final String TAG = "SystemUtils";

	/**
	 * Obtiene el número de núcleos del processador contando los dispositivos cpuN. <br>
	 * Si es imposible listarlos, devuelve 4. Si falla devuelve 1.
	 * 
	 * @return
	 */
	public static int getNumCores() {

		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {

				// Check if filename is "cpu", followed by a number
				if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// listFiles returns null when the directory is missing or cannot be read. That case
			// returns 4.
			if (files != null) {
				Log.d(TAG, "CPU Count: " + files.length);
				return files.length; // Return the number of cores (virtual CPU devices)
			} else
				return 4;
		} catch(Exception e) {
			// Print exception
			Log.d(TAG, "CPU Count: Failed.");
			e.printStackTrace();
			// Default to return 1 core
			return 1;
		}
	}
	
	/**
	 * Comprueba si la clase está ofuscada o no.
	 * Si no existe ninguna clase con el nombre recibido, devolvemos TRUE.
	 * 
	 * @param className
	 * @return
	 */
	public static boolean isObfuscated(String className) {

		try {
			// Returns true only when the class cannot be found. Other errors from loading or
			// initializing the class propagate to the caller.
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			return true;
		}

        return false;
	}

	/**
	 * Imprime la traza de una excepción creada con el texto recibido.
	 * @param text texto de la excepción
	 */
	public static void sendHandledException(String text) {

		// Nothing is thrown. The exception is only built so its trace can be printed.
		new RuntimeException(text).printStackTrace();
	}

	/**
	 * Imprime la traza de la excepción recibida.
	 *
	 * @param exception
	 */
	public static void sendHandledException(Exception exception) {

		exception.printStackTrace();
	}
}
