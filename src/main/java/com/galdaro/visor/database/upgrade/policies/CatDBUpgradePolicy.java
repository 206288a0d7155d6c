/*
 * Migrates to the CAT schema inside one transaction: adds checkdate, absoluteissueurl and
 * hasupdate columns to Descargas and creates the Metric and Billing tables, committing only if
 * every statement succeeds.
 */
package com.galdaro.visor.database.upgrade.policies;

import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.upgrade.UpgradeDB;

/**
 * This class exposes one method
 * that is used to upgrade the DDBB When a new version is installed
 */

public class CatDBUpgradePolicy implements UpgradeDB {

    private static final String SQL_ADD_COLUMN_CHECK_DATE_PUBDESCRIPTOR =
            "ALTER TABLE PubDescriptors ADD COLUMN checkdate TEXT";
    private static final String SQL_ADD_COLUMN_HAS_UPDATE_PUBDESCRIPTOR =
            "ALTER TABLE PubDescriptors ADD COLUMN hasupdate INTEGER";

    private static final String SQL_ADD_COLUMN_CHECK_DATE =
            "ALTER TABLE Descargas ADD COLUMN checkdate TEXT";
    private static final String SQL_ADD_COLUMN_HAS_UPDATE =
            "ALTER TABLE Descargas ADD COLUMN hasupdate INTEGER";

    private static final String SQL_ADD_COLUMN_ISSUE_URL =
            "ALTER TABLE Descargas ADD COLUMN absoluteissueurl TEXT";

    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful and rolls
        // all of them back, so no half-altered schema is committed.
        db.beginTransaction();
        try {
            // The added columns start NULL in existing rows; no statement here fills them.
            db.execSQL(SQL_ADD_COLUMN_CHECK_DATE);
            db.execSQL(SQL_ADD_COLUMN_ISSUE_URL);
            db.execSQL(SQL_ADD_COLUMN_HAS_UPDATE);
            db.execSQL("CREATE TABLE Metric (_id INTEGER PRIMARY KEY, " +
                    "json TEXT, insert_date DATE, delivered INTEGER, position TEXT)");
            db.execSQL("CREATE TABLE Billing(_id INTEGER PRIMARY KEY, date DATE, sku TEXT, pubdate " +
                    "TEXT, consumed INTEGER, json TEXT, signature TEXT, type TEXT, verified " +
                    "INTEGER)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
