/*
 * Static helpers for stream, file, web and Android storage tasks. convertStreamToString reads text
 * line by line, and getStringFromFile builds on it for a path. silentClose is the shared way to
 * close streams without throwing: the readers and the process cleanup in waitAndRelease use it.
 * The private indexOfLastSeparator and indexOfExtension drive the filename splitters getName,
 * removeExtension, getBaseName and getExtension. The remaining methods pick the app files
 * directory on external or internal storage, size or delete folder trees, and copy bundled assets
 * to disk.
 */
package com.galdaro.rsslibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

import org.apache.commons.io.FileUtils;

public final class IOUtils {
    /**
     * Log tag for the storage and folder-deletion helpers; the asset copiers log under "tag"
     * instead.
     */
    private static final String TAG = "IOUtils";

    /******************************************************************************************************* DATA UTILS */

    public static String convertStreamToString(InputStream is) throws IOException {
        // No charset is given, so bytes are decoded with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips "\n" and "\r\n", and every line gets "\n" back, including the
                // last. For example "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
        } finally {
            // Closing the reader also closes the wrapped stream, so the caller's InputStream is
            // closed once this returns or throws.
            silentClose(reader);
        }
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        // The stream was already closed through the reader, and closing a FileInputStream twice
        // has no further effect.
        silentClose(fin);
        return ret;
    }

    /******************************************************************************************************** WEB UTILS */

    public static boolean existsURL(String urlName) {
        boolean resul = false;
        try {
            // Redirects are off for this connection only. A redirect status therefore counts as
            // not existing, as does any exception.
            HttpURLConnection con = (HttpURLConnection) new URL(urlName).openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            // getResponseCode sends the HEAD request. Only exactly 200 gives true, so 204 or 404
            // give false.
            resul = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            // A malformed URL or a network failure also ends here, leaving the result false.
            e.printStackTrace();
        }
        return resul;
    }

    /******************************************************************************************************** JAVA CLOSE */

    public static boolean silentClose(Closeable closeable) {
        // Returns true only when a non-null closeable closes without an IOException; null gives
        // false and logs nothing.
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /******************************************************************************************************** JAVA FILES */


    public static boolean isDirectory(String dir) {
        return new File(dir).isDirectory();
    }

    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        // Neither stream is closed or flushed here; the caller keeps ownership of both.
        final byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    public static long folderSize(File dir) {
        // Walks the tree with an explicit stack instead of recursion, so deep folder trees do not
        // deepen the call stack.
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();
        dirlist.push(dir);
        long result = 0;
        while (!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();
            // dir and every subdirectory must be readable directories, since listFiles returns
            // null for anything else.
            File[] fileList = dirCurrent.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory())
                    dirlist.push(fileList[i]);
                else
                    result += fileList[i].length();
            }
        }
        return result;
    }

    public static boolean isFile(String name) {
        return new File(name).isFile();
    }

    public static boolean createDirectoryStructure(String name) {
        // mkdirs also returns false when the directory already exists.
        return new File(name).mkdirs();
    }

    public static boolean isMountedSDCard() {
        String storageState = Environment.getExternalStorageState();
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it gives false here.
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        return filename.lastIndexOf(File.separator);
    }

    private static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(".");
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator is not an extension. For "dir.v2/file", the dot is at 3
        // and the separator at 6, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static String getBaseName(String filename) {
        // Only the last extension is stripped: "/sdcard/pics/photo.tar.gz" gives name
        // "photo.tar.gz" and base "photo.tar". A hidden name such as ".cfg" gives an empty base.
        return removeExtension(getName(filename));
    }

    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        }
        return filename.substring(0, index);
    }

    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfLastSeparator(filename);
        // With no separator the index is -1, so the whole string is returned.
        return filename.substring(index + 1);
    }

    public static String getExtension(String filename) {
        // Unlike the other splitters, a null filename gives "" here, not null; "name." also gives
        // "".
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    /******************************************************************************************************* ANDROID FILES */

    private static File getExternalFilesDir(Context context) {
        File sdDir = new File(Environment.getExternalStorageDirectory(), "Android");
        File dataDir = new File(sdDir, "data");
        // Builds <external storage>/Android/data/<package>/files by hand from the external storage
        // root.
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "files");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.d(TAG, "Unable to create external cache directory");
                // A null return lets getFilesDirectory fall back to internal storage.
                return null;
            }
            try {
                // A .nomedia file keeps Android's media scanner out of the directory. It is only
                // created when the directory is newly made, and its result is not checked.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Can't create \".nomedia\" file in application external cache directory", e);
            }
        }
        return appCacheDir;
    }

    public static boolean existFile(String path) {
        return new File(path).exists();
    }

    public static File getFilesDirectory(Context context) {
        File appFilesDir = null;
        // External storage is used only when it is mounted writable; otherwise the internal files
        // directory is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appFilesDir = getExternalFilesDir(context);
        }

        if (appFilesDir == null) {
            appFilesDir = context.getFilesDir();
        }

        if (appFilesDir == null) {
            Log.d(TAG, "Can't define system cache directory!");
            appFilesDir = context.getFilesDir();
        }

        return appFilesDir;
    }

    public static void deleteFolderByCommand(String path) throws IOException {
        File dir = new File(path);
        if (dir.exists()) {
            // exec receives an argument array, not a shell line, so a path containing spaces needs
            // no quoting. mv and rm must be available on the device.
            Runtime runtime = Runtime.getRuntime();
            try {

                // Renaming first frees the original path at once. Each command is waited for
                // before the next step runs.
                String pathAux = path + String.valueOf(System.currentTimeMillis());
                waitAndRelease(runtime.exec(new String[]{"mv", path, pathAux}));

                waitAndRelease(runtime.exec(new String[]{"rm", "-r", pathAux}));
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it. If the interrupt comes
                // during mv, the rm step is skipped.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The three process streams are closed and the process destroyed even when waitFor is
     * interrupted.
     */
    private static void waitAndRelease(Process process) throws InterruptedException {
        try {
            process.waitFor();
        } finally {
            silentClose(process.getOutputStream());
            silentClose(process.getInputStream());
            silentClose(process.getErrorStream());
            process.destroy();
        }
    }

    public static boolean deleteFolder(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            File newName = new File(path + System.currentTimeMillis());
            // If the rename fails, newName does not exist, so nothing is deleted and false is
            // returned with the original path intact.
            dir.renameTo(newName);
            if (newName.isDirectory()) {
                File[] dirFiles = newName.listFiles();
                for (File file : dirFiles) {
                    if (file.isDirectory()) {
                        // Each subdirectory goes through the same rename-then-delete path under
                        // its own timestamped name.
                        deleteFolder(file.getAbsolutePath());
                    } else {
                        file.delete();
                    }
                }
            }
            // The result reflects only this final delete; a child left behind makes it false,
            // because a non-empty directory cannot be deleted.
            return newName.delete();
        }
        return false;
    }


    public static boolean hasExternalStorage(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is not available.
        return context.getExternalFilesDir(null) != null;
    }

    public static String getParentFolderOfPath(String fullPath) {
        // Splits on "/" only. "/a/b" gives "/a", "/a/b/" gives "/a/b", and both "/a" and "a" give
        // "/".
        int pos = fullPath.lastIndexOf("/");
        if (pos > 0) fullPath = fullPath.substring(0, pos);
        else fullPath = "/";

        return fullPath;
    }

    public static String getParentFolderOfPath(String fullPath, int parents) {

        // Climbs at most parents levels and stops early at "/". For example ("/a/b/c", 2) gives
        // "/a", and parents <= 0 returns the path unchanged.
        while (parents > 0) {
            --parents;

            fullPath = getParentFolderOfPath(fullPath);
            if (fullPath.equals("/")) break;
        }

        return fullPath;
    }

    public static File findFileWithName(String basePath, String finRelativePath) {
        File out = null;
        // Joins the two parts with "/" and returns null when nothing exists there.
        File file = new File(basePath + "/" + finRelativePath);
        if (file.exists()) {
            out = file;
        }
        return out;
    }


    /**
     * Public static method to copy all files from the root of the assets
     * folder
     */
    public static void copyAllAssets(Context myContext, String targetLocation) {

        AssetManager assetManager = myContext.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        // Each root asset is copied on its own, so a failed entry is logged and the loop moves on
        // to the next.
        if (files != null) for (String filename : files) {
            try {
                InputStream in = assetManager.open(filename);
                File outFile = new File(targetLocation + "/" + filename);
                FileUtils.copyInputStreamToFile(in, outFile);
                in.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    /**
     * Public static method to copy a single file from the asset folder
     */
    public static void copyAsset(Context myContext, String filename, String targetLocation) {

        AssetManager assetManager = myContext.getAssets();
        try {
            InputStream in = assetManager.open(filename);
            File outFile = new File(targetLocation + "/" + filename);
            FileUtils.copyInputStreamToFile(in, outFile);
            in.close();
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        }
    }

    /**
     * Public method to copy the files and directories from assets
     * recursively
     */
    public static void copyAssetFileOrDir(Context myContext, String asset, String target) {
        AssetManager assetManager = myContext.getAssets();
        try {
            String assets[] = assetManager.list(asset);
            // An empty asset directory also lists zero entries and takes this file branch.
            if (assets.length == 0) {
                // Asset is a file
                copyAsset(myContext, asset, target);
            } else {
                // Asset is a directory
                File dir = new File(target + "/" + asset);
                if (!dir.exists()) {
                    // mkdir creates one level only. The parent exists because each directory is
                    // made before its children are visited.
                    dir.mkdir();
                }
                for (String element : assets) {
                    // The child path stays relative to the assets root while target stays fixed,
                    // so "fonts/a.ttf" lands at target/fonts/a.ttf.
                    copyAssetFileOrDir(myContext, asset + "/" + element, target);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }
}
