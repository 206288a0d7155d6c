/*
 * Static helpers for streams, files, paths and storage folders on the device. Stream helpers work
 * on streams the caller passes in: convertStreamToString closes its stream, copyStream leaves both
 * open, and copyAssetFiles closes both. The name helpers getName, removeExtension, getBaseName and
 * getExtension only work on strings, and all build on indexOfLastSeparator and indexOfExtension.
 * The folder helpers choose between external and internal app storage through the VisorApp
 * singleton, so that application instance must exist before they are called. deleteFolder first
 * renames a folder, then deletes the renamed tree with children before parents.
 */
package com.galdaro.visor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.nostra13.universalimageloader.utils.L;
import com.galdaro.visor.application.VisorApp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

public class IOUtils {

	/**
	 * Reads the stream line by line and adds a newline after each line, so "a\r\nb" becomes
	 * "a\nb\n" and an empty stream gives "". The platform default charset is used.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}

		// Closing the reader also closes the wrapped stream, so getStringFromFile closing it again
		// in its finally block does nothing more.
		silentClose(reader);

		return sb.toString();
	}

	/**
	 * A missing file throws from the FileInputStream constructor before the try. Once the stream
	 * is open, the finally block closes it even when reading throws.
	 */
	public static String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret;
		try {
			ret = convertStreamToString(fin);
		}
		finally {
			silentClose(fin);
		}

		return ret;
	}

	/**
	 * Sends a HEAD request and returns true only for a 200 answer. Any other code, a malformed URL
	 * or a network failure prints the stack trace and gives false.
	 */
	public static boolean existsURL(String sURL) {

		try {
			// Redirects are off for this connection only, so a redirect answer counts as not
			// existing.
			HttpURLConnection con = (HttpURLConnection) new URL(sURL).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");

			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true only when a non-null closeable closed without an IOException. Null, or a failed
	 * close that is printed and not thrown, gives false.
	 */
	public static boolean silentClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
				return true;
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isDirectory(String path) {
		return (new File(path)).isDirectory();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed, so
	 * the caller keeps ownership of both.
	 */
	public static void copyStream(InputStream a_in, OutputStream a_out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = a_in.read(buffer, 0, 1024)) != -1)
			a_out.write(buffer, 0, len);
	}

	/**
	 * Adds up the lengths of regular files below directory, using an explicit stack instead of
	 * recursion, so nesting depth does not grow the call stack. Example: a folder holding a
	 * 10-byte file and a subfolder with a 5-byte file. The first pop adds 10 and pushes the
	 * subfolder, the second pop adds 5, and the result is 15.
	 */
	public static long folderSize(File directory) {
		Stack<File> stack = new Stack<File>();
		long length = 0;

		stack.clear();
		stack.push(directory);

		while (!stack.isEmpty()) {
			File dir = stack.pop();
			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					stack.push(files[i]);
				}
				else {
					length += files[i].length();
				}
			}
		}
		return length;
	}

	public static boolean isFile(String path) {
		return (new File(path)).isFile();
	}

	/**
	 * mkdirs also creates missing parents. It returns false when the directory already exists, so
	 * false alone does not mean the path is unusable.
	 */
	public static boolean createDirectoryStructure(String _path) {
		File dir = new File(_path);
		return dir.mkdirs();
	}

	public static boolean isMountedSDCard() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static String getSDCardPath() {
		return android.os.Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * File.separator is '/' on Android. A name with no separator gives -1, and getName then
	 * returns the whole string.
	 */
	private static int indexOfLastSeparator(String filename) {
		if (filename == null) {
			return -1;
		}
		return filename.lastIndexOf(File.separator);
	}

	/**
	 * Gives the index of the last dot only when it comes after the last separator. For
	 * "dir.v2/file" the dot at 3 comes before the separator at 6, so the result is -1 and the
	 * folder's dot is not read as an extension.
	 */
	private static int indexOfExtension(String filename) {
		if (filename == null) {
			return -1;
		}
		int extensionPos = filename.lastIndexOf(".");
		int lastSeparator = indexOfLastSeparator(filename);
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	/**
	 * Removes the folder part first, then the extension: "a/b/photo.jpg" gives "photo.jpg" and
	 * then "photo".
	 */
	public static String getBaseName(String filename) {
		return removeExtension(getName(filename));
	}

	public static String removeExtension(String filename) {
		if (filename == null) {
			return null;
		}
		// Only the last dot counts, so "archive.tar.gz" becomes "archive.tar".
		int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		}
		else {
			return filename.substring(0, index);
		}
	}

	public static String getName(String filename) {
		if (filename == null) {
			return null;
		}
		int index = indexOfLastSeparator(filename);
		// With no separator, index is -1 and substring(0) returns the whole string. A trailing
		// separator gives an empty name.
		return filename.substring(index + 1);
	}

	/**
	 * Returns file extension or empty string
	 * 
	 * @param filename
	 *            file name
	 * @return file extension or empty string
	 */
	public static String getExtension(String filename) {
		// No null check is made here, because indexOfExtension returns -1 for null, so null gives
		// "". For "notes.tar.gz" the result is "gz".
		int index = indexOfExtension(filename);
		if (index == -1) {
			return "";
		}
		else {
			return filename.substring(index + 1);
		}
	}

	/**
	 * Provides support for new method in API >= 9
	 * 
	 */
	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		// Below API 9 the platform method does not exist, so storage counts as removable, and
		// getDiskCacheDir then uses the internal cache.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * 
	 * @param context
	 *            context whose package name is used
	 * @return The directory on the external filesystem in which this
	 *         application's files are placed, or null if it can't be created
	 */
	private static File getExternalFilesDir(Context context) {
		// Builds <external storage>/Android/data/<package>/files by hand and creates it on first
		// use. null is returned when it cannot be created.
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "files");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				return null;
			}
			try {
				// The .nomedia file tells media scanners to skip this folder. If it cannot be
				// created, that is only logged and the directory is still returned.
				new File(appCacheDir, ".nomedia").createNewFile();
			}
			catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	public static boolean existFile(String filePath) {
		return (new File(filePath)).exists();
	}

	public static File getFilesDirectory() {
		File appFilesDir = null;
		// Uses the external files directory when storage is mounted and the folder exists or can
		// be created. Otherwise it uses the app's internal files directory.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			appFilesDir = IOUtils.getExternalFilesDir(VisorApp.getInstance());
		}
		if (appFilesDir == null) {
			appFilesDir = VisorApp.getInstance().getFilesDir();
		}
		if (appFilesDir == null) {
			L.w("Can't define system cache directory!");
			appFilesDir = VisorApp.getInstance().getFilesDir();
		}

		return appFilesDir;
	}

	/**
	 * Appends the current time in milliseconds to the path, renames the folder to that name, then
	 * deletes the renamed tree. For "/data/x" at time 12345 the new name is "/data/x12345". A path
	 * that does not exist is left alone.
	 */
	public static void deleteFolder(String folderPath) throws IOException {
		File dir = new File(folderPath);

		if (dir.exists()) {

			// The new directory name after moving.
			String newDir = folderPath.concat(String.valueOf(System.currentTimeMillis()));
			File to = new File(newDir);

			// renaming the original directory.
			dir.renameTo(to);
			// all files under originalDir is now moved to newDir now deleting
			// the newDir recursively
			deleteRecursive(to);
		}
	}

	/**
	 * Deletes children before their parent, because File.delete removes only empty directories.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static boolean hasExternalStorage() {
		// getExternalFilesDir(null) returns null when shared storage is not available, and that
		// null is the test used here.
		return (VisorApp.getInstance().getExternalFilesDir(null) != null);
	}

	/**
	 * Cuts at the last '/': "/a/b/c" gives "/a/b". A path with no slash, or with its only slash at
	 * index 0, gives "/".
	 */
	public static String getParentFolderOfPath(String path) {

		int finalBarIndex = path.lastIndexOf("/");
		if (finalBarIndex > 0) {
			return path.substring(0, finalBarIndex);
		}

		return "/";
	}

	/**
	 * Applies the one-level version numLevels times and stops early at "/". For "/a/b/c", 2 levels
	 * give "/a" and 5 give "/". Zero or a negative count returns the path unchanged.
	 */
	public static String getParentFolderOfPath(String path, int numLevels) {

		String cutPath = path;

		for (int i = 0; i < numLevels; i++) {

			cutPath = getParentFolderOfPath(cutPath);

			if (cutPath.equals("/"))
				break;
		}

		return cutPath;
	}

	public static File findFileWithName(String rootDir, String fileName) {

		// Removes one trailing slash, so "root/" and "root" both look for "root/name". Only that
		// direct child is checked, and null is returned when it does not exist.
		if (rootDir.endsWith("/"))
			rootDir = rootDir.substring(0, rootDir.length() - 1);
		File f = new File(rootDir + "/" + fileName);
		if (f.exists())
			return f;

		return null;
	}

	public static String getDiskCacheDir() {
		// Uses the external cache only when storage is built in and mounted. Otherwise the
		// internal cache directory is used.
		if (!isExternalStorageRemovable() && isMountedSDCard()) {
			return VisorApp.getInstance().getExternalCacheDir().getPath();
		}
		return VisorApp.getInstance().getCacheDir().getPath();
	}

	/**
	 * Check how much usable space is available at a given path.
	 * 
	 * @param path
	 *            The path to check
	 * @return The space available in bytes
	 */
	@SuppressLint("NewApi")
	public static double getAvailableSize(String path) {
		// The result is in bytes. When VersionUtils reports Jelly Bean MR2 or higher, the long
		// getters are used. On older versions the int block counts are cast to double before they
		// are multiplied, so the product cannot overflow int.
		StatFs stat = new StatFs(path);
		double availableSpace = -1.0;
		if (VersionUtils.isJellyBeanMr2OrHigher()) {
			availableSpace = (double) stat.getAvailableBlocksLong() * (double) stat.getBlockSizeLong();
		}
		else {
			availableSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		}
		return availableSpace;
	}

	// Copies the assets under the given path into the same path inside the app's files directory
	public static void copyAssets(String path, Context context) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			// If listing fails, files stays null, and only the target directory is created.
			files = assetManager.list(path);
		}
		catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}

		String fileFullPath = context.getFilesDir().toString();
		fileFullPath = fileFullPath + "/" + path + "/";
		File file = null;
		file = new File(fileFullPath);

		if (!file.exists())
			file.mkdirs();

		if (files != null)
			for (String filename : files) {

				InputStream in = null;
				OutputStream out = null;

				try {
					in = assetManager.open(path + "/" + filename);
					File outFile = new File(file, filename);
					out = new FileOutputStream(outFile);
					copyAssetFiles(in, out);
				}
				catch (IOException e) {
					Log.e("tag", "Failed to copy asset file: " + filename, e);
				}
				finally {
					if (in != null) {
						try {
							in.close();
						}
						catch (IOException e) {
							// NOOP
						}
					}
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException e) {
							// NOOP
						}
					}
				}

			}
	}

	/**
	 * Copies in 1024-byte chunks, then closes input, flushes out and closes it. Every exception,
	 * including a null stream, is printed and not thrown, so nothing reaches the caller.
	 */
	public static void copyAssetFiles(InputStream input, OutputStream out) {
		try {

			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			input.close();
			out.flush();
			out.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
