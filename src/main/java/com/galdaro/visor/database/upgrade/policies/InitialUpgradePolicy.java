package com.galdaro.visor.database.upgrade.policies;

import android.database.sqlite.SQLiteDatabase;

import com.galdaro.visor.database.upgrade.UpgradeDB;

/**
 * This class exposes one method
 * that is used to upgrade the DDBB When a new version is installed
 */

public class InitialUpgradePolicy implements UpgradeDB {

    /**
     * Version 211 is the baseline and needs no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        //Nothing
    }
}
