package com.galdaro.rsslibrary.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Abstraction that allow to implement any set of SQL statements
 * to upgrade the DB.
 */
public interface UpgradeDB {
    /**
     * Implementations run their statements against the database they are handed.
     */
    public void onUpgrade(SQLiteDatabase db);
}
