/*
 * Loads the IPVconfig.plist configuration from one of four places: the app's assets, or the file
 * returned by ResourcesManager's global, Tpupayload or issue payload lookups. Each method opens
 * the source and hands the stream to PListUtils.parsePlist. When the source cannot be opened, it
 * logs an error and returns null, and callers choose which location to query and handle null
 * themselves.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.PList;
import com.galdaro.visor.utils.PListUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ConfigResolver {
    private static final String LOG_TAG = ConfigResolver.class.getSimpleName();

    /**
     * Reads from the root of the assets folder. An IOException from open is caught here, so the
     * open step itself never raises the declared FileNotFoundException.
     */
    public static PList getConfigInApplicationResourceByName(Context context) throws FileNotFoundException {
        InputStream is;
        try {
            is = context.getAssets().open("IPVconfig.plist");
        }catch(IOException e){
            Log.e(LOG_TAG,"No se ha podido abrir el archivo IPVConfig.plist de la carpeta assets");
            return null;
        }
        return PListUtils.parsePlist(is);
    }

    public static PList getConfigInGlobalPayloadByName(){
        File file;
        // Every payload lookup in this class passes false as the second argument. A null File
        // means the payload has no IPVconfig.plist, and the method then returns null without
        // logging.
        if ((file = ResourcesManager.getInstance().getPathOfGlobalpayload("IPVconfig.plist", false)) != null) {
            try {
                return PListUtils.parsePlist(new FileInputStream(file));
            }catch(FileNotFoundException e){
                Log.e(LOG_TAG,"No se ha podido abrir el archivo IPVconfig.plist de la carpeta globalpayload_plus_android");
            }
        }
        return null;
    }

    public static PList getConfigInPublicationTypeByName(){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfTpupayload("IPVconfig.plist", false)) != null) {
            try {
                return PListUtils.parsePlist(new FileInputStream(file));
            }catch(FileNotFoundException e){
                Log.e(LOG_TAG,"No se ha podido abrir el archivo IPVconfig.plist de la carpeta tpupayload_plus_android");
            }
        }
        return null;
    }

    public static PList getConfigInIssueByName(){
        File file;
        if ((file = ResourcesManager.getInstance().getPathOfIssuepayload("IPVconfig.plist", false)) != null) {
            try {
                return PListUtils.parsePlist(new FileInputStream(file));
            }catch(FileNotFoundException e){
                Log.e(LOG_TAG,"No se ha podido abrir el archivo IPVconfig.plist de la carpeta issuepayload_plus_android");
            }
        }
        return null;
    }
}
