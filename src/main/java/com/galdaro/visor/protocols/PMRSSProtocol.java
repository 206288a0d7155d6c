/*
 * Serves pmrss URLs to a WebView from image files cached on disk, and downloads and saves an image
 * the first time it is requested. buildUriForImage turns a remote image URL into such a URL, with
 * the URL's hash code as the path and the URL itself in the remote parameter. resolve maps that
 * back to a file under the images folder and reads the remote parameter only when the file is
 * missing.
 */
package com.galdaro.visor.protocols;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.galdaro.rsslibrary.utils.Utils;
import com.galdaro.visor.utils.BitmapUtils;
import com.galdaro.visor.utils.URLUtils;

import es.galdaro.webwrapper.protocol.Protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Implementation of Protocol to store RSS images in files.
 *
 * Every image is saved as the file <ROOT_FOLDER>images/hashvalue.
 */
public class PMRSSProtocol implements Protocol {

    private final static String REMOTE_PARAM = "remote";
    private final static String PROTOCOL_PMRSS_URL = "pmrss";

    private final Context mContext;

    private final static String URI_IMAGES = "images";

    /**
     * Creates a PMRSS Protocol. This protocol implementation saves file in
     * either external or internal storage depending on the device.
     *
     * @param context Context of application.
     */
    public PMRSSProtocol(Context context) {
        mContext = context;
    }



    @Override
    public boolean canResolve(String url) {
        // Plain prefix test on the raw string, with no case folding and no check of what follows
        // the scheme.
        return url.startsWith(PROTOCOL_PMRSS_URL);
    }

    @Override
    public WebResourceResponse resolve(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        // A URL with no path segments, or one whose file cannot be found or created, yields null.
        if (pathSegments.size() > 0) {
            String path = getFinalPath(uri);

            if (path == null)
                return null;

            // The MIME type is taken from the whole URL string, query included, and the encoding
            // argument is passed empty.
            String mimeType = URLUtils.getMimeType(uri.toString());

            try {
                // The stream is handed to the response and is not closed here.
                FileInputStream is = new FileInputStream(path);
                return new WebResourceResponse(mimeType, "", is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getFinalPath(Uri uri) {
        String path = "";
        // Falls back to the app's internal files directory, with a trailing separator added, when
        // no external path is returned.
        String basePath = Utils.getExternalAppPath(mContext);
        if (basePath == null) {
            basePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        }
        for (String segment : uri.getPathSegments()) {
            // Each segment gets an images/ prefix; for the single segment built by
            // buildUriForImage, such as -12345, this gives basePath + images/-12345.
            path += URI_IMAGES + "/" + segment;
        }
        path = basePath + path;

        File file = new File(path);
        // Rejects any path whose canonical form lies outside basePath/images, such as one that
        // climbs out with .. segments; the check runs before both the existence test and any
        // download.
        if (!isInsideFolder(file, new File(basePath + URI_IMAGES))) {
            return null;
        }
        if (file.exists()) {
            return path;
        }

        Bitmap bitmap = null;
        try {
            String remoteURL = uri.getQueryParameter(REMOTE_PARAM);
            bitmap = downloadBitmap(remoteURL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing remote parameter or a failed download leaves bitmap null and returns null
        // without writing a file.
        if (bitmap == null) {
            return null;
        }
        try {
            // A failed save is only logged and the path is still returned, so the FileInputStream
            // in resolve then fails and resolve returns null.
            saveBitmapToFile(file, bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling folder such as images2 from matching the
            // prefix, and it also rejects the folder itself.
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void saveBitmapToFile(File file, Bitmap bitmap) throws FileNotFoundException {
        BitmapUtils.saveBitmapToFile(file, bitmap);
    }

    /**
     * An IllegalStateException from the download is logged and treated as no image.
     */
    protected Bitmap downloadBitmap(String remoteURL) throws IOException {
        try {
            return BitmapUtils.downloadBitmap(remoteURL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }


    public final static String buildUriForImage(String url) {
        try {
            String data = url.hashCode() + "?" + REMOTE_PARAM + "=" + URLEncoder.encode(url, "utf-8");
            return PROTOCOL_PMRSS_URL + "://" + URI_IMAGES + "/" + data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
