/*
 * Creates and opens the SQLite database file rssdata.db through Android's SQLiteOpenHelper, which
 * calls onCreate when the file is new and onUpgrade or onDowngrade when the stored version differs
 * from DATABASE_VERSION. onCreate builds the eight tables from the SQL string constants, linking
 * articles to channels, channels to sections, and multimedia and category links to articles.
 * Version changes are routed by the stored old version; DBVersions.INITIAL is the only handled
 * case and every other version is logged as an error.
 */
package com.galdaro.rsslibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdaro.rsslibrary.database.upgrade.policies.InitialUpgradePolicy;

/**
 * Original DBHelper class. This class was responsible for the
 * definition of the SQL constants and also created the Database if it didn't
 * exist or upgrade it in case of version updates.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "DBHelper";

    //Si cambia DATABASE_VERSION se debe llamar a onUpgrade
    private static final String DATABASE_NAME = "rssdata.db";
    /**
     * Equals DBVersions.INITIAL. SQLiteOpenHelper compares it with the version stored in the file
     * to choose between onCreate, onUpgrade and onDowngrade.
     */
    private static final int DATABASE_VERSION = 1;
    // Data types
    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DATE";
    private static final String INT_TYPE = " INTEGER";
    /**
     * Booleans are stored as INTEGER, since SQLite has no separate boolean type.
     */
    private static final String BOOLEAN_TYPE = " INTEGER";
    private static final String COMMA_SEP = ", ";

    private static final String SQL_CREATE_SECTION_TABLE =
            "CREATE TABLE Section(_id INTEGER PRIMARY KEY, name TEXT, orderNum INTEGER)";

    private static final String SQL_CREATE_CHANNEL_TABLE =
            "CREATE TABLE Channel(_id INTEGER PRIMARY KEY, name TEXT, enabled INTEGER, feedType INTEGER, feedSourceType INTEGER, lastModified TEXT, channelProperties TEXT, imageLeftOn TEXT, imageLeftOff TEXT, imageRightOn TEXT, imageRightOff TEXT, url TEXT, orderNum INTEGER, lastSync INTEGER, homeOrder INTEGER, locked INTEGER, sectionId TEXT,  FOREIGN KEY (sectionId) REFERENCES Section (_id))";

    private static final String SQL_CREATE_CHANNELTREEPATH_TABLE =
            "CREATE TABLE ChannelTreePath(_id INTEGER PRIMARY KEY, channelId INTEGER, channelAncestor INTEGER, priority INTEGER, synchronizationId INTEGER, depth INTEGER,  FOREIGN KEY (channelId) REFERENCES Channel (_id),  FOREIGN KEY (synchronizationId) REFERENCES Synchronization (_id))";

    private static final String SQL_CREATE_SYNCHRONIZATION_TABLE =
            "CREATE TABLE Synchronization(_id INTEGER PRIMARY KEY, syncDate DATE, lastModifiedDate DATE)";

    /**
     * _id is the row key, but Multimedia and CategoryArticles reference the separate articleId
     * column instead.
     */
    private static final String SQL_CREATE_ARTICLE_TABLE =
            "CREATE TABLE Article (_id INTEGER PRIMARY KEY, articleId INTEGER, pubDate INTEGER, lastModified DATE, location TEXT, title TEXT, frontTitle TEXT, frontSubTitle TEXT, frontLabel TEXT, body TEXT, author TEXT, parsed INTEGER, restricted INTEGER, xmlEncrypted INTEGER, guid TEXT, orderNum INTEGER, contentType INTEGER, favorite INTEGER, channelId INTEGER, xml TEXT, searchfield TEXT, image TEXT, link TEXT, read INTEGER, mediaType INTEGER, aux1 TEXT, aux2 TEXT, aux3 TEXT, aux4 TEXT, aux5 TEXT,  FOREIGN KEY (channelId) REFERENCES Channel (_id))";

    private static final String SQL_CREATE_MULTIMEDIA_TABLE =
            "CREATE TABLE Multimedia (_id INTEGER PRIMARY KEY, articleId INTEGER, mimeType TEXT, resourceType INTEGER, url TEXT, title TEXT, diskPath TEXT, quality TEXT, indexInXML INTEGER, teaser TEXT, preview TEXT, width INTEGER, height INTEGER,  FOREIGN KEY (articleId) REFERENCES Article (articleId))";

    private static final String SQL_CREATE_CATEGORY_TABLE =
            "CREATE TABLE NewsCategory(_id INTEGER PRIMARY KEY, categoryGroup TEXT, keyword TEXT)";

    /**
     * Links NewsCategory to Article; categoryId carries no declared foreign key, unlike articleId.
     */
    private static final String SQL_CREATE_CATEGORYARTICLES_TABLE =
            "CREATE TABLE CategoryArticles(_id INTEGER PRIMARY KEY, categoryId INTEGER, articleId INTEGER,  FOREIGN KEY (articleId) REFERENCES Article (articleId))";

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file has no version yet. Article is created before the Channel
     * table it references; SQLite accepts a foreign key that names a table not created yet.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ARTICLE_TABLE);
        db.execSQL(SQL_CREATE_MULTIMEDIA_TABLE);
        db.execSQL(SQL_CREATE_CHANNEL_TABLE);
        db.execSQL(SQL_CREATE_CHANNELTREEPATH_TABLE);
        db.execSQL(SQL_CREATE_SECTION_TABLE);
        db.execSQL(SQL_CREATE_SYNCHRONIZATION_TABLE);
        db.execSQL(SQL_CREATE_CATEGORY_TABLE);
        db.execSQL(SQL_CREATE_CATEGORYARTICLES_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dispatches on the version found in the file, not on the target, so each case describes
        // the structure the data starts from.
        switch (oldVersion) {
            case DBVersions.INITIAL:
                new InitialUpgradePolicy();
                break;
            default:
                Log.e(LOG_TAG, "Unable to upgrade the database from " + oldVersion + " to " + newVersion);
                break;
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. A file
     * stored at a higher version such as DBVersions.ANT reaches the default branch of onUpgrade
     * and is only logged.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
