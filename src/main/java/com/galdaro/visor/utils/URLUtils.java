package com.galdaro.visor.utils;

import android.webkit.MimeTypeMap;

public class URLUtils {

    /**
     * The MIME type for the extension of the url's path, or null when it has none or it is
     * unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
