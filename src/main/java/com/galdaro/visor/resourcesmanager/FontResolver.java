/*
 * Builds a Typeface from a font file in assets under fonts/, or from a file located by
 * ResourcesManager in the global, Tpupayload or issue payload. It returns null when the file is
 * not found.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class FontResolver {

    public static Typeface getFontInApplicationResourceByName(Context context, String name) {
        Typeface tf=null;
        try {
            // Any exception, such as a missing asset, is swallowed and leaves tf null.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        }
        catch (Exception e) {
        }
        return tf;
    }

    public static Typeface getFontInGlobalPayloadByName(Context context, String name){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfGlobalpayload(name, false)) != null){
            // Unlike the assets variant, failures from createFromFile are not caught here, so they
            // reach the caller.
            return Typeface.createFromFile(file);
        }else{
            return null;
        }
    }

    public static Typeface getFontInPublicationTypeByName(Context context, String name){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfTpupayload(name, false)) != null){
            return Typeface.createFromFile(file);
        }else{
            return null;
        }
    }

    public static Typeface getFontInIssueByName(Context context, String name){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfIssuepayload(name, false)) != null){
            return Typeface.createFromFile(file);
        }else{
            return null;
        }
    }
}
