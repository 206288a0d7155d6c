/*
 * Exposes the library's SQLite tables through Android's content provider interface, with one
 * collection URI and one numeric item URI per table. onCreate must run first: it sets up the
 * database helper, derives the authority from the application's package name and registers every
 * path in the shared static matcher. Each of query, insert, update and delete passes its URI and
 * arguments to getUriMatchArguments, which resolves the table and, for item URIs, the id
 * selection. A URI that resolves no table is rejected before any database is requested. Query
 * cursors are registered to watch the requested URI for change notifications.
 */
package com.galdaro.rsslibrary.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Keeps no per-request state: the matcher and authority are static, and mDBHelper is assigned in
 * onCreate and reused by every operation.
 */
public class DBContentProvider extends ContentProvider {
    // Must be equal to android:authorities in the manifest.
    public static String CONTENT_AUTHORITY;

    /**
     * Static and shared by all instances, and filled only in onCreate; until then every URI
     * matches NO_MATCH, so getType throws and the other operations find no table.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String TAG = "RSSProvider";
    private static final boolean LOGV = false;

    // URI's Identifications

    private static final int ARTICLE = 100;
    /**
     * Matcher codes: the hundreds digit picks the table and a trailing 1 marks the item URI that
     * carries a row id, so 501 is one section row and 500 the whole section table.
     */
    private static final int ARTICLE_ID = 101;
    private static final int MULTIMEDIA = 200;
    private static final int MULTIMEDIA_ID = 201;
    private static final int CHANNEL = 300;
    private static final int CHANNEL_ID = 301;
    private static final int CHANNELTREEPATH = 400;
    private static final int CHANNELTREEPATH_ID = 401;
    private static final int SECTION = 500;
    private static final int SECTION_ID = 501;
    private static final int SYNCHRONIZATION = 600;
    private static final int SYNCHRONIZATION_ID = 601;
    private static final int NEWSCATEGORY = 700;
    private static final int NEWSCATEGORY_ID = 701;
    private static final int CATEGORYARTICLES = 800;
    private static final int CATEGORYARTICLES_ID = 801;
    /**
     * Database helper.
     */
    private SQLiteOpenHelper mDBHelper;

    @Override
    public boolean onCreate()
    {
        // Each operation asks this helper for a readable or writable database when it runs.
        mDBHelper = new DBHelper(getContext());

        // The authority becomes "<package>.rsslibrary.provider", so each app embedding the library
        // gets its own, and it has to match android:authorities. DBContract builds BASE_URI from
        // this field when DBContract is initialized, so that must happen after this line. Reading
        // the PATH_ constants below does not initialize DBContract, because they are compile-time
        // string constants.
        CONTENT_AUTHORITY = getContext().getApplicationContext().getPackageName() + ".rsslibrary.provider";

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_ARTICLE, ARTICLE);
        // "#" matches one numeric segment, so article/42 yields ARTICLE_ID while article/abc
        // matches nothing.
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_ARTICLE + "/#", ARTICLE_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_MULTIMEDIA, MULTIMEDIA);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_MULTIMEDIA + "/#", MULTIMEDIA_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CHANNEL, CHANNEL);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CHANNEL + "/#", CHANNEL_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CHANNEL_TREE_PATH, CHANNELTREEPATH);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CHANNEL_TREE_PATH + "/#", CHANNELTREEPATH_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_SECTION, SECTION);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_SECTION + "/#", SECTION_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_SYNCHRONIZATION, SYNCHRONIZATION);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_SYNCHRONIZATION + "/#", SYNCHRONIZATION_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_NEWS_CATEGORY, NEWSCATEGORY);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_NEWS_CATEGORY + "/#", NEWSCATEGORY_ID);

        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CATEGORY_ARTICLES, CATEGORYARTICLES);
        sUriMatcher.addURI(CONTENT_AUTHORITY, DBContract.PATH_CATEGORY_ARTICLES + "/#", CATEGORYARTICLES_ID);

        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        // Collection codes map to the table's dir MIME type and item codes to its item type; an
        // unregistered URI throws instead of returning null.
        switch (sUriMatcher.match(uri)) {
            case ARTICLE:
                return DBContract.ArticleEntry.CONTENT_TYPE;
            case ARTICLE_ID:
                return DBContract.ArticleEntry.CONTENT_ITEM_TYPE;
            case MULTIMEDIA:
                return DBContract.MultimediaEntry.CONTENT_TYPE;
            case MULTIMEDIA_ID:
                return DBContract.MultimediaEntry.CONTENT_ITEM_TYPE;
            case CHANNEL:
                return DBContract.ChannelEntry.CONTENT_TYPE;
            case CHANNEL_ID:
                return DBContract.ChannelEntry.CONTENT_ITEM_TYPE;
            case CHANNELTREEPATH:
                return DBContract.ChannelTreePathEntry.CONTENT_TYPE;
            case CHANNELTREEPATH_ID:
                return DBContract.ChannelTreePathEntry.CONTENT_ITEM_TYPE;
            case SECTION:
                return DBContract.SectionEntry.CONTENT_TYPE;
            case SECTION_ID:
                return DBContract.SectionEntry.CONTENT_ITEM_TYPE;
            case SYNCHRONIZATION:
                return DBContract.SynchronizationEntry.CONTENT_TYPE;
            case SYNCHRONIZATION_ID:
                return DBContract.SynchronizationEntry.CONTENT_ITEM_TYPE;
            case NEWSCATEGORY:
                return DBContract.NewsCategoryEntry.CONTENT_TYPE;
            case NEWSCATEGORY_ID:
                return DBContract.NewsCategoryEntry.CONTENT_ITEM_TYPE;
            case CATEGORYARTICLES:
                return DBContract.CategoryArticlesEntry.CONTENT_TYPE;
            case CATEGORYARTICLES_ID:
                return DBContract.CategoryArticlesEntry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor retCursor;

        // Projection and sort order pass straight through; the selection passes through for
        // collection URIs and for article items, while the other item URIs replace it with the id
        // match.
        UriArgs uriMatchArguments = getUriMatchArguments(uri, projection, selection, selectionArgs, sortOrder);

        // A null table means the URI matched no registered path and fell to the default case of
        // getUriMatchArguments.
        if (uriMatchArguments.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        // Grouping and having are not offered by this provider, so both are passed as null.
        retCursor = mDBHelper.getReadableDatabase().query(
                uriMatchArguments.table, /* Table to Query */
                uriMatchArguments.proj,
                uriMatchArguments.where,
                uriMatchArguments.args,
                null,
                null,
                uriMatchArguments.order
        );

        // Loaders holding this cursor are told when a change is signalled on this same URI.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return retCursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        long _id = -1;

        // An insert has no selection or projection, so only the resolved table and the match code
        // are used.
        UriArgs uriMatchArguments = getUriMatchArguments(uri, null, null, null, null);

        if (uriMatchArguments.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // If the insert fails, the stack trace is printed, _id stays -1 and the returned URI ends
        // in "/-1" instead of an exception reaching the caller.
        try {
            _id = db.insertOrThrow(uriMatchArguments.table, null, values);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Only collection codes build a result, appending the new row id. For example, id 42
        // inserted through the article URI yields <base>/article/42. Item codes reach the default
        // case and throw.
        switch (uriMatchArguments.uriMatch) {
            case ARTICLE:
                return DBContract.ArticleEntry.buildArticleUri(String.valueOf(_id));
            case MULTIMEDIA:
                return DBContract.MultimediaEntry.buildMultimediaUri(String.valueOf(_id));
            case CHANNEL:
                return DBContract.ChannelEntry.buildChannelUri(String.valueOf(_id));
            case CHANNELTREEPATH:
                return DBContract.ChannelTreePathEntry.buildChannelTreePathUri(String.valueOf(_id));
            case SECTION:
                return DBContract.SectionEntry.buildSectionUri(String.valueOf(_id));
            case SYNCHRONIZATION:
                return DBContract.SynchronizationEntry.buildSynchronizationUri(String.valueOf(_id));
            case NEWSCATEGORY:
                return DBContract.NewsCategoryEntry.buildNewsCategory(String.valueOf(_id));
            case CATEGORYARTICLES:
                return DBContract.CategoryArticlesEntry.buildCategoryArtclesUri(String.valueOf(_id));
            default:
                throw new UnsupportedOperationException("Unknown table for uri: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Collection URIs apply the caller's selection as given, so a null selection updates every
        // row of the table. Item URIs other than article ignore it and target a single _id.
        UriArgs uriMatchArguments = getUriMatchArguments(uri, null, selection, selectionArgs, null);

        if (uriMatchArguments.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // Returns the number of rows SQLite reports as changed.
        return db.update(uriMatchArguments.table, /* Table to Update */
                values,
                uriMatchArguments.where,
                uriMatchArguments.args
        );
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Follows the same table and selection rules as update; a collection URI with a null
        // selection removes every row of its table.
        UriArgs uriMatchArguments = getUriMatchArguments(uri, null, selection, selectionArgs, null);

        if (uriMatchArguments.table == null)
            throw new UnsupportedOperationException("Unknown table for uri: " + uri);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        return db.delete(uriMatchArguments.table,
                uriMatchArguments.where,
                uriMatchArguments.args
        );
    }

    /**
     * Result bundle of one getUriMatchArguments call: the resolved table (null when nothing
     * matched), the match code, and the projection, selection, arguments and order to hand to
     * SQLite.
     */
    private class UriArgs
    {
        public String[] proj;
        public String where;
        public String[] args;
        public String table;
        public String order;
        public int uriMatch;
    }

    /**
     * The caller's values are copied in first, then the match code chooses the table; item codes
     * also set the selection on _id from the URI's last segment. An unmatched URI leaves the table
     * null, and every caller checks for that.
     */
    private UriArgs getUriMatchArguments(Uri uri, String[] proj, String where, String[] args, String order)
    {
        UriArgs uriArgs = new UriArgs();

        uriArgs.where = where;

        uriArgs.uriMatch = sUriMatcher.match(uri);
        uriArgs.args = args;
        uriArgs.order = order;
        uriArgs.proj = proj;

        switch (uriArgs.uriMatch) {
            case ARTICLE:
                uriArgs.table = DBContract.ArticleColumns.TABLE_NAME;
                break;
            case ARTICLE_ID:
                // Only the article item URI keeps a caller-supplied selection and its arguments,
                // joined by AND to the match on the URI's id, whose argument comes last.
                uriArgs.table = DBContract.ArticleColumns.TABLE_NAME;
                // Example: article/7 with selection "read=?" and args {"0"} gives "(read=?) AND
                // (_id=?)" with {"0","7"}; a null selection gives just "_id=?" with {"7"}.
                uriArgs.where = DatabaseUtils.concatenateWhere(uriArgs.where, DBContract.ArticleColumns._ID + "=?");
                uriArgs.args = DatabaseUtils.appendSelectionArgs(uriArgs.args, new String[]{ DBContract.ArticleEntry.getArticleId(uri) });
                break;
            case MULTIMEDIA:
                uriArgs.table = DBContract.MultimediaColumns.TABLE_NAME;
                break;
            case MULTIMEDIA_ID:
                uriArgs.table = DBContract.MultimediaColumns.TABLE_NAME;
                // From here on, item cases drop the caller's selection and args rather than
                // combining them, so multimedia/3 always queries "_id=?" with {"3"}.
                uriArgs.where = DBContract.MultimediaColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.MultimediaEntry.getMultimediaId(uri)};
                break;
            case CHANNEL:
                uriArgs.table = DBContract.ChannelColumns.TABLE_NAME;
                break;
            case CHANNEL_ID:
                uriArgs.table = DBContract.ChannelColumns.TABLE_NAME;
                uriArgs.where = DBContract.ChannelColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.ChannelEntry.getChannelId(uri)};
                break;
            case CHANNELTREEPATH:
                uriArgs.table = DBContract.ChannelTreePathColumns.TABLE_NAME;
                break;
            case CHANNELTREEPATH_ID:
                uriArgs.table = DBContract.ChannelTreePathColumns.TABLE_NAME;
                uriArgs.where = DBContract.ChannelTreePathColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.ChannelTreePathEntry.getChannelTreePathId(uri)};
                break;
            case SECTION:
                uriArgs.table = DBContract.SectionColumns.TABLE_NAME;
                break;
            case SECTION_ID:
                uriArgs.table = DBContract.SectionColumns.TABLE_NAME;
                uriArgs.where = DBContract.SectionColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.SectionEntry.getSectionId(uri)};
                break;
            case SYNCHRONIZATION:
                uriArgs.table = DBContract.SynchronizationColumns.TABLE_NAME;
                break;
            case SYNCHRONIZATION_ID:
                uriArgs.table = DBContract.SynchronizationColumns.TABLE_NAME;
                uriArgs.where = DBContract.SynchronizationColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.SynchronizationEntry.getSynchronizationId(uri)};
                break;
            case NEWSCATEGORY:
                uriArgs.table = DBContract.NewsCategoryColumns.TABLE_NAME;
                break;
            case NEWSCATEGORY_ID:
                uriArgs.table = DBContract.NewsCategoryColumns.TABLE_NAME;
                uriArgs.where = DBContract.NewsCategoryColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.NewsCategoryEntry.getNewsCategoryId(uri)};
                break;
            case CATEGORYARTICLES:
                uriArgs.table = DBContract.CategoryArticlesColumns.TABLE_NAME;
                break;
            case CATEGORYARTICLES_ID:
                uriArgs.table = DBContract.CategoryArticlesColumns.TABLE_NAME;
                uriArgs.where = DBContract.CategoryArticlesColumns._ID + "=?";
                uriArgs.args = new String[]{DBContract.CategoryArticlesEntry.getCategoryArticlesId(uri)};
                break;
            // Sets no table, so table stays null.
            default:
        }

        return uriArgs;
    }
}
