/*
 * Opens named files either from the global payload found by ResourcesManager or from the app's raw
 * resources, returning null when the lookup does not find the file.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileResolver {
    /**
     * Obtiene un fichero de un recurso fichero de la carpeta globalpayload
     */
    public static InputStream getFilePathInGlobalPayloadByName(String name) throws FileNotFoundException {
        File file;
        // Null covers both a missing file and an IOException while opening it, which is swallowed.
        if ((file = ResourcesManager.getInstance().getPathOfGlobalpayload(name, false)) != null){
            try {
                return FileUtils.openInputStream(file);
            }catch (IOException e){
                return null;
            }
        }
        return null;
    }

    public static InputStream getFileInputInRawResourceByName(Context context, String name) throws IOException {
        // getIdentifier returns 0 when no raw resource has this name, which gives null.
        int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resourceId != 0) {
            return context.getResources().openRawResource(resourceId);
        }
        return null;
    }

}
