/*
 * Migrates Descargas to the ANT schema: adds a zeroed locked column, rebuilds the table through a
 * backup copy, then rewrites downloaddate and publicationdate from epoch-millisecond text into
 * ISO-8601 style strings, reading every row into a map keyed by internalId before any update.
 */
package com.galdaro.visor.database.upgrade.policies;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.upgrade.UpgradeDB;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class exposes one method
 * that is used to upgrade the DDBB When a new version is installed
 */

public class AntDBUpgradePolicy implements UpgradeDB {

    /**
     * One formatter per policy instance, reused for every date; the quoted T and Z are literal
     * text, not zone output.
     */
    private SimpleDateFormat mSimpleDateFormat;
    public static final String SQL_ADD_COLUMN_LOCKED =
            "ALTER TABLE Descargas ADD COLUMN locked INTEGER";
    public static final String SQL_CREATE_DOWNLOAD_TABLE =
            "CREATE TABLE Descargas (_id INTEGER PRIMARY KEY, publicationname TEXT, editionname TEXT, internalId TEXT, publicationdate DATE, issuepath TEXT, coverpath TEXT, downloaddate DATE, read INTEGER, locked INTEGER, pubctx TEXT )";
    public static final String SQL_UPDATE_LOCKED_COLUMN = "UPDATE Descargas SET locked=0";

    public AntDBUpgradePolicy() {
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db) {

        // Steps run in order: add the locked column, set locked, rebuild the table, then rewrite
        // the dates.
        db.execSQL(SQL_ADD_COLUMN_LOCKED);
        // ALTER TABLE leaves the new column NULL in existing rows, so every row is set to 0 here.
        db.execSQL(SQL_UPDATE_LOCKED_COLUMN);
        dropColumnSection(db);
        convertDateTypeColumns(db);
    }

    /**
     * Recreates Descargas by copying into t1_backup, dropping and recreating the table, and
     * copying back; the final INSERT uses SELECT *, which works only because both tables declare
     * the same columns in the same order.
     */
    private void dropColumnSection(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t1_backup " +
                "(_id INTEGER PRIMARY KEY, publicationname TEXT, editionname TEXT, internalId TEXT, publicationdate DATE, issuepath TEXT, coverpath TEXT, downloaddate DATE, read INTEGER, locked INTEGER, pubctx TEXT);");
        // This column list includes locked, so the copied rows keep the locked value from the old
        // table.
        db.execSQL("INSERT INTO t1_backup (_id, publicationname, editionname, internalId, publicationdate, issuepath, coverpath, downloaddate, read, locked, pubctx) SELECT _id, publicationname, editionname, internalId, publicationdate, issuepath, coverpath, downloaddate, read, locked, pubctx FROM Descargas;");
        db.execSQL("DROP TABLE Descargas");
        db.execSQL("CREATE TABLE Descargas (_id INTEGER PRIMARY KEY, publicationname TEXT, editionname TEXT, internalId TEXT, publicationdate DATE, issuepath TEXT, coverpath TEXT, downloaddate DATE, read INTEGER, locked INTEGER, pubctx TEXT )");
        db.execSQL("INSERT INTO Descargas SELECT * FROM t1_backup;");
        db.execSQL("DROP TABLE t1_backup");
    }

    private void convertDateTypeColumns(SQLiteDatabase db) {
        String[] dateColumns = new String[]{"downloaddate", "publicationdate"};
        // All values are collected before any update, so the query cursor is finished and closed
        // before rows start changing.
        Map<String, ContentValues> updatedData = getAllPublications(db, dateColumns);
        updateTable(db, updatedData, dateColumns);
    }

    private void updateTable(SQLiteDatabase db, Map<String, ContentValues> toUpdate,
                             String[] dateColumns) {
        // Rows sharing an internalId collapse to one map entry holding the last row read, and that
        // entry is then written to every row with that id.
        for (String cvStringId : toUpdate.keySet()) {
            db.update("Descargas", toUpdate.get(cvStringId),
                    "internalId=?", new String[]{cvStringId});
        }
    }

    private Map<String, ContentValues> getAllPublications(SQLiteDatabase db,
                                                          String[] dateColumns) {
        String[] columns = new String[dateColumns.length + 1];
        columns[0] = "internalId";
        for (int i = 1; i < columns.length; i++) {
            columns[i] = dateColumns[i - 1];
        }
        // Empty selection, group, having and order strings add no clauses, so every row of
        // Descargas is read.
        Cursor cursor = db.query("Descargas", columns, "", new String[0], "", "", "");
        Map<String, ContentValues> values = new HashMap<>();
        while (cursor.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < dateColumns.length; i++) {
                contentValues.put(columns[i + 1], formatDate(cursor.getString(i + 1)));
            }
            values.put(cursor.getString(0), contentValues);
        }
        cursor.close();
        return values;
    }

    private String formatDate(String stringDate) {
        // The stored value must be epoch milliseconds as decimal text; null or non-numeric text
        // makes Long.parseLong throw NumberFormatException and ends the upgrade. For example "0"
        // gives 1970-01-01T00:00:00.000Z when the default time zone is UTC.
        return mSimpleDateFormat.format(new Date(Long.parseLong(stringDate)));
    }
}
