package com.galdaro.rsslibrary.database.upgrade.policies;

import android.database.sqlite.SQLiteDatabase;

import com.galdaro.rsslibrary.database.upgrade.UpgradeDB;

/**
 * Class that implements the upgrade policies of the DB
 * to set it to the initial structure. This is the first
 * version of the structure of the DB.
 */
public class InitialUpgradePolicy implements UpgradeDB {

    /**
     * Version 1 is the schema built by DBHelper.onCreate, so no statements are needed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        // DO nothing
    }
}
