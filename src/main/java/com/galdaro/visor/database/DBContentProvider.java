/*
 * Exposes the SQLite tables of data.db through content URIs under the app's package name. onCreate
 * opens the helper and registers every path with the matcher. It must run before the matcher or
 * the DBContract URIs are used. Each of query, insert, update and delete passes its URI through
 * getUriMatchArguments. That method picks the table and, for item URIs, adds an _id filter taken
 * from the last path segment. An unmatched URI leaves the table null, and every operation then
 * throws UnsupportedOperationException.
 */
package com.galdaro.visor.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DBContentProvider extends ContentProvider {
    private static final String TAG = "PDFProvider";
    private static final boolean LOGV = false;
    /**
     * Set to the package name in onCreate. DBContract reads it when that class initializes, so it
     * is null before the provider has been created.
     */
    public static String CONTENT_AUTHORITY;

    // Uri match codes.
    private static final int DOWNLOAD = 100;
    private static final int DOWNLOAD_ID = 101;
    private static final int PUBDESCRIPTORS = 200;
    private static final int PUBDESCRIPTORS_ID = 201;
    private static final int PUBDESCRIPTORS_FOR_DOWNLOAD = 202;
    private static final int EVENT = 300;
    private static final int EVENT_ID = 301;
    private static final int BILLING = 400;
    private static final int BILLING_ID = 401;

    /**
     * Owns the database; readable and writable handles are requested from it per call.
     */
    private SQLiteOpenHelper mDBHelper;
    /**
     * Static and empty until onCreate adds the paths below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        mDBHelper = new DBHelper(getContext());
        CONTENT_AUTHORITY = getContext().getPackageName();
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_DOWNLOAD, DOWNLOAD);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_DOWNLOAD + "/*", DOWNLOAD_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_PUBDESCRIPTORS, PUBDESCRIPTORS);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_PUBDESCRIPTORS + "/#", PUBDESCRIPTORS_ID);
        // This path has no item form, and insert has no case for it.
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_PUBDESCRIPTORSFORDOWNLOAD, PUBDESCRIPTORS_FOR_DOWNLOAD);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_METRIC, EVENT);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_METRIC + "/#", EVENT_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_BILLING, BILLING);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_BILLING + "/#", BILLING_ID);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs map to the dir MIME type and item URIs to the item type, both defined in
        // DBContract.
        switch (sUriMatcher.match(uri)) {
            case DOWNLOAD:
                return DBContract.DownloadEntry.CONTENT_TYPE;
            case DOWNLOAD_ID:
                return DBContract.DownloadEntry.CONTENT_ITEM_TYPE;
            case PUBDESCRIPTORS:
                return DBContract.PubDescriptorsEntry.CONTENT_TYPE;
            case PUBDESCRIPTORS_ID:
                return DBContract.PubDescriptorsEntry.CONTENT_ITEM_TYPE;
            case EVENT:
                return DBContract.EventEntry.CONTENT_TYPE;
            case EVENT_ID:
                return DBContract.EventEntry.CONTENT_ITEM_TYPE;
            case BILLING:
                return DBContract.BillingEntry.CONTENT_TYPE;
            case BILLING_ID:
                return DBContract.BillingEntry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Projection, selection, arguments and sort order pass through unchanged, except that item
        // URIs add their _id condition.
        final UriArgs uriArgs = getUriMatchArguments(uri, projection, selection, selectionArgs, sortOrder);
        if (uriArgs.table == null) {
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);
        }

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Cursor cursor = db.query(uriArgs.table, uriArgs.proj, uriArgs.where, uriArgs.args, null, null, uriArgs.order);
        // Registers the cursor to observe content-change notifications sent for this exact URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        final UriArgs uriArgs = getUriMatchArguments(uri, null, null, null, null);
        if (uriArgs.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            id = db.insertOrThrow(uriArgs.table, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only the four collection URIs have a case here; any other matched URI reaches default
        // and throws after the insert above has run.
        switch (uriArgs.uriMatch) {
            case DOWNLOAD:
                return DBContract.DownloadEntry.buildDownloadUri(String.valueOf(id));
            case PUBDESCRIPTORS:
                return DBContract.PubDescriptorsEntry.buildPubDescriptorsUri(String.valueOf(id));
            case EVENT:
                return DBContract.EventEntry.buildEventUri(String.valueOf(id));
            case BILLING:
                return DBContract.BillingEntry.buildEventUri(String.valueOf(id));
            default:
                throw new UnsupportedOperationException("Unknown table for uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        final UriArgs uriArgs = getUriMatchArguments(uri, null, where, args, null);
        if (uriArgs.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns the number of rows changed; item URIs restrict the update to one _id.
        return db.update(uriArgs.table, values, uriArgs.where, uriArgs.args);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        final UriArgs uriArgs = getUriMatchArguments(uri, null, where, args, null);
        if (uriArgs.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete(uriArgs.table, uriArgs.where, uriArgs.args);
    }

    /**
     * Unmatched URIs (NO_MATCH) fall through the switch with table still null; callers check for
     * that.
     */
    private UriArgs getUriMatchArguments(Uri uri, String[] proj, String where, String[] args, String order) {
        UriArgs uriArgs = new UriArgs();
        uriArgs.where = where;
        uriArgs.uriMatch = sUriMatcher.match(uri);
        uriArgs.args = args;
        uriArgs.order = order;
        uriArgs.proj = proj;

        switch (uriArgs.uriMatch) {
            case DOWNLOAD:
                uriArgs.table = DBContract.DownloadColumns.TABLE_NAME;
                break;
            case DOWNLOAD_ID:
                uriArgs.table = DBContract.DownloadColumns.TABLE_NAME;
                // The caller's selection is kept and combined. For example, where "read=?" with
                // args ["1"] on download/7 becomes "(read=?) AND (_id=?)" with args ["1","7"].
                uriArgs.where = DatabaseUtils.concatenateWhere(uriArgs.where, DBContract.DownloadColumns._ID + "=?");
                uriArgs.args = DatabaseUtils.appendSelectionArgs(uriArgs.args, new String[]{DBContract.DownloadEntry.getDownloadId(uri)});
                break;
            case PUBDESCRIPTORS:
                uriArgs.table = DBContract.PubDescriptorsColumns.TABLE_NAME;
                break;
            case PUBDESCRIPTORS_FOR_DOWNLOAD:
                // Naming two tables gives a cross join, so the caller's selection has to supply
                // the condition linking the rows.
                uriArgs.table = DBContract.PubDescriptorsColumns.TABLE_NAME + ", " + DBContract.DownloadColumns.TABLE_NAME;
                break;
            case PUBDESCRIPTORS_ID:
                uriArgs.table = DBContract.PubDescriptorsColumns.TABLE_NAME;
                // Unlike DOWNLOAD_ID, this case replaces any caller selection and arguments with
                // the _id condition alone.
                uriArgs.where = DBContract.PubDescriptorsColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.PubDescriptorsEntry.getPubDescriptorsId(uri)};
                break;
            case EVENT:
                uriArgs.table = DBContract.MetricColumns.TABLE_NAME;
                break;
            case EVENT_ID:
                // As with PUBDESCRIPTORS_ID, the caller's selection and arguments are replaced
                // rather than combined.
                uriArgs.where = DBContract.MetricColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.EventEntry.getEventId(uri)};
                uriArgs.table = DBContract.MetricColumns.TABLE_NAME;
                break;
            case BILLING:
                uriArgs.table = DBContract.BillingColumns.TABLE_NAME;
                break;
            case BILLING_ID:
                uriArgs.where = DBContract.BillingColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.BillingEntry.getBillingId(uri)};
                uriArgs.table = DBContract.BillingColumns.TABLE_NAME;
                break;
        }

        return uriArgs;
    }

    /**
     * Per-call bundle of the resolved match code, table and query pieces handed back to each
     * operation.
     */
    private class UriArgs {
        public int uriMatch;
        public String[] proj;
        public String table;

        //Where
        public String where;
        public String[] args;
        public String order;
    }

}
