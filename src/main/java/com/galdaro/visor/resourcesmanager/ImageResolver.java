/*
 * Decodes a Bitmap either from a drawable in the app package or from an image file found by
 * ResourcesManager in the global, Tpupayload or issue payload. It returns null when nothing is
 * found.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.ResourceUtils;

import java.io.File;

public class ImageResolver {
    public static Bitmap getImageInApplicationResourceByName(Context context, String name){
        String aux = null;
        // Nine-patch names lose the whole .9.png suffix, so button.9.png looks up the drawable
        // button. The substring assumes the name contains .9.png and throws otherwise.
        if(ResourceUtils.isNinePatch(name)){
            aux = name.substring(0, name.lastIndexOf(".9.png"));
        }else{
            aux = IOUtils.removeExtension(name);
        }

        int resourceId = context.getResources().getIdentifier(aux, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown drawable name, which yields null.
        if (resourceId != 0) {
            return BitmapFactory.decodeResource(context.getResources(), resourceId);
        }else{
            return null;
        }
    }

    public static Bitmap getImageInGlobalPayloadByName(Context context, String name){
        File file;
        // These payload lookups pass true as the second flag, while the font and config resolvers
        // pass false. decodeFile returns null if the file cannot be decoded.
        if ((file = ResourcesManager.getInstance().getPathOfGlobalpayload(name, true)) != null){
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }else{
            return null;
        }
    }

    public static Bitmap getImageInPublicationTypeByName(Context context, String name){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfTpupayload(name, true)) != null){
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }else{
            return null;
        }
    }

    public static Bitmap getImageInIssueByName(Context context, String name){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfIssuepayload(name, true)) != null){
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }else{
            return null;
        }
    }

}
