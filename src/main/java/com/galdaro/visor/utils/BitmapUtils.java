package com.galdaro.visor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Width in pixels of the image in the file, or -1 when it cannot be decoded.
     */
    public static int getBitmapFileWidth(String path) {
        return decodeBounds(path).outWidth;
    }

    /**
     * Height in pixels of the image in the file, or -1 when it cannot be decoded.
     */
    public static int getBitmapFileHeight(String path) {
        return decodeBounds(path).outHeight;
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Writes the bitmap as PNG, creating the file's folder when it is missing.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws FileNotFoundException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            IOUtils.silentClose(out);
        }
    }

    /**
     * GETs url and decodes the answer; null when it is no image.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        InputStream in = new HTTPResourceLoader().getInputStreamFromPath(url);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
