/*
 * Defines the schema of data.db and hands it to SQLiteOpenHelper. Each CREATE TABLE string is put
 * together from the DBContract names and the type fragments here. On a fresh install onCreate runs
 * all four strings. When the stored version differs from DATABASE_VERSION, in either direction,
 * the change goes to DBUpgrader.
 */
package com.galdaro.visor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdaro.visor.database.upgrade.DBUpgrader;

/**
 * Clase que maneja las operaciones sobre la BD
 */
public class DBHelper extends SQLiteOpenHelper {


    /**
     * SQLiteOpenHelper compares this with the version stored in the file to choose onCreate,
     * onUpgrade or onDowngrade.
     */
    public static final int DATABASE_VERSION = DBVersions.CAT;

    public static final String DATABASE_NAME = "data.db";


    /**
     * Each fragment starts with a space so it can be appended straight after a column name.
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INTEGER";
    /**
     * SQLite has no boolean storage class, so flags are declared INTEGER and hold 0 or 1.
     */
    public static final String BOOLEAN_TYPE = " INTEGER";
    /**
     * In SQLite a declared DATE type gets NUMERIC affinity, not a separate date type.
     */
    public static final String DATE_TYPE = " DATE";
    public static final String COMMA_SEP = ", ";
    /**
     * _id as INTEGER PRIMARY KEY aliases the rowid, so the id that insert returns is the _id the
     * provider puts into item URIs.
     */
    public static final String SQL_CREATE_DOWNLOAD_TABLE =
            "CREATE TABLE " + DBContract.DownloadColumns.TABLE_NAME + " (" +
                    DBContract.DownloadColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_PUBNAME + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_EDITIONNAME + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_PUBDATE + DATE_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_ISSUEPATH + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_COVERPATH + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_DOWNLOADDATE + DATE_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_READ + INT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_LOCKED + INT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_PDFSECURITYVERSION + INT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_PUBCTX + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_CHECK_DATE + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_ABSOLUTE_ISSUE_URL + TEXT_TYPE + COMMA_SEP +
                    DBContract.DownloadColumns.COLUMN_NAME_HAS_UPDATE + INT_TYPE +
                    " )";

    /**
     * The comma after the last column introduces a table constraint linking downloadId to
     * Descargas.internalId, both text columns.
     */
    public static final String SQL_CREATE_PUBLICATIONDESCRIPTORS_TABLE =
            "CREATE TABLE " + DBContract.PubDescriptorsColumns.TABLE_NAME + " (" +
                    DBContract.PubDescriptorsColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_DOWNID + TEXT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_FILEURL + TEXT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_DOWNL + INT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_FILETYPE + INT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_PRECSIZE + INT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_CHECK_DATE + TEXT_TYPE + COMMA_SEP +
                    DBContract.PubDescriptorsColumns.COLUMN_NAME_HAS_UPDATE + INT_TYPE + COMMA_SEP +
                    " FOREIGN KEY (" + DBContract.PubDescriptorsColumns.COLUMN_NAME_DOWNID + ") REFERENCES " +
                    DBContract.DownloadColumns.TABLE_NAME + " (" + DBContract.DownloadColumns.COLUMN_NAME_ID + ")" +
                    ")";

    /**
     * One row per metric event: its JSON body, insert date, a delivered flag and a position.
     */
    public static final String SQL_CREATE_METRIC_TABLE =
            "CREATE TABLE " + DBContract.MetricColumns.TABLE_NAME + " (" +
                    DBContract.MetricColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DBContract.MetricColumns.COLUMN_NAME_JSON + TEXT_TYPE + COMMA_SEP +
                    DBContract.MetricColumns.COLUMN_NAME_INSERT_DATE + DATE_TYPE + COMMA_SEP +
                    DBContract.MetricColumns.COLUMN_NAME_DELIVERED + INT_TYPE + COMMA_SEP +
                    DBContract.MetricColumns.COLUMN_NAME_POSITION + TEXT_TYPE +
                    ")";


    /**
     * Stores billing records: date, SKU, publication date, a consumed flag, JSON, signature, type
     * and a verified flag.
     */
    public static final String SQL_CREATE_BILLING_TABLE =
            "CREATE TABLE " + DBContract.BillingColumns.TABLE_NAME + "(" +
                    DBContract.BillingColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_DATE_BILLING + DATE_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_SKU_BILLING + TEXT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_PUBDATE_BILLING + TEXT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_CONSUMED_BILLING + INT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_JSON_BILLING + TEXT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_SIGNATURE_BILLING + TEXT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_TYPE_BILLING + TEXT_TYPE + COMMA_SEP +
                    DBContract.BillingColumns.COLUMN_NAME_VERIFIED_BILLING + INT_TYPE +
                    ")";

    /**
     * Constructor de la clase
     *
     * @param context el contexto
     */
    public DBHelper(Context context) {
        // A null cursor factory keeps the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no tables yet. PubDescriptors can be created before Descargas
     * because SQLite checks a foreign-key target only when rows are written.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PUBLICATIONDESCRIPTORS_TABLE);
        db.execSQL(SQL_CREATE_DOWNLOAD_TABLE);
        db.execSQL(SQL_CREATE_METRIC_TABLE);
        db.execSQL(SQL_CREATE_BILLING_TABLE);
    }

    /**
     * All schema changes between versions are delegated to DBUpgrader.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBUpgrader.upgrade(db, oldVersion, newVersion);
    }

    /**
     * The default SQLiteOpenHelper downgrade throws. Here a downgrade takes the upgrade path, with
     * oldVersion greater than newVersion.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
