/*
 * Migrates to the BEE schema inside one transaction: creates PubDescriptors, adds
 * pdfsecurityversion to Descargas and fills it, then removes paused downloads. Paused ids come
 * from PubDescriptors rows with downloaded = 0, are built into a quoted list, used to delete each
 * publication's files through ResourcesManager and then spliced into the two DELETE statements.
 */
package com.galdaro.visor.database.upgrade.policies;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galdaro.visor.database.upgrade.UpgradeDB;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.security.PDFSecurityFactory;

/**
 * This class exposes one method
 * that is used to upgrade the DDBB When a new version is installed
 */

public class BeeDBUpgradePolicy implements UpgradeDB {

    /**
     * The ? is replaced as text by a quoted id list, not bound, so one statement can match several
     * ids.
     */
    public static final String SQL_DELETE_DOWNLOAD_PAUSED =
            "DELETE FROM Descargas WHERE internalId IN (?) ";
    public static final String SQL_DELETE_DESCRIPTORS_DOWNLOADID =
            "DELETE FROM PubDescriptors WHERE downloadId IN (?)";

    public static final String SQL_ADD_COLUMN_LOCKED =
            "ALTER TABLE Descargas ADD COLUMN pdfsecurityversion INTEGER";
    /**
     * Built once when the class loads, from the ordinal of the current PDF security version.
     */
    public static final String SQL_UPDATE_LOCKED_COLUMN = "UPDATE Descargas SET pdfsecurityversion= "+
            PDFSecurityFactory.CURRENT_PDF_SECURITY_VERSION.ordinal();

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // Without setTransactionSuccessful, endTransaction rolls back, so an exception in any step
        // undoes all of them.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE PubDescriptors (_id INTEGER PRIMARY KEY, downloadId TEXT, fileurl TEXT, downloaded INTEGER, fileType INTEGER, precalculatedsize INTEGER, checkdate TEXT, hasupdate INTEGER,  FOREIGN KEY (downloadId) REFERENCES Descargas (internalId))");
            db.execSQL(SQL_ADD_COLUMN_LOCKED);
            db.execSQL(SQL_UPDATE_LOCKED_COLUMN);
            deletePublicationsPaused(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deletePublicationsPaused(SQLiteDatabase db) {
        String publicationsDownloadedPaused = getPublicationsDownloadedPaused(db);
        if( !TextUtils.isEmpty(publicationsDownloadedPaused) ){
            // Files go first because their issuepath is read from the Descargas rows that the next
            // statement deletes.
            deleteResourcesPublicationPaused(db, publicationsDownloadedPaused);
            db.execSQL(SQL_DELETE_DOWNLOAD_PAUSED.replace("?", publicationsDownloadedPaused));
            db.execSQL(SQL_DELETE_DESCRIPTORS_DOWNLOADID.replace("?", publicationsDownloadedPaused));
        }
    }

    private void deleteResourcesPublicationPaused(SQLiteDatabase db, String publicationPaused) {
        Cursor cursor = db.query("Descargas",
                new String[]{"issuepath"},
                "internalId IN ( " + publicationPaused +
                " )", new String[0], null, null, null);
        if( cursor != null && cursor.moveToFirst()) {
            do {
                ResourcesManager.getInstance().deleteDummy(cursor.getString(0));
            }while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the quoted, comma separated ids of the downloads not yet completed,
     * or null if there are none.
     */
    private String getPublicationsDownloadedPaused(SQLiteDatabase db) {

        // Grouping by downloadId yields each unfinished id once, however many of its files are
        // pending.
        Cursor cursor = db.query("PubDescriptors", new String[]{
                        "downloadId"}, "downloaded=?",
                new String[]{"0"}, "downloadId",
                null, null);
        String result = null;
        if( cursor != null && cursor.moveToFirst()){
            String values = "";
            do {
                // Single quotes are doubled for SQL; ids A and O'B build ",'A','O''B'" and
                // substring(1) drops the leading comma. String.valueOf turns a NULL id into the
                // text null.
                values = values + ",'" + String.valueOf(cursor.getString(0)).replace("'", "''") + "'";
            }while (cursor.moveToNext());
            result = values.substring(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
