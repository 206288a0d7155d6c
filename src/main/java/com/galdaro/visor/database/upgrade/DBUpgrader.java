/*
 * Migrates the database one version at a time: upgrade walks each version number after the old one
 * up to and including the new one, asks createUpgrader for that number's policy and runs its
 * onUpgrade on the same database in ascending order, so each step sees the schema the previous
 * step left.
 */
package com.galdaro.visor.database.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdaro.visor.database.DBVersions;
import com.galdaro.visor.database.upgrade.policies.AntDBUpgradePolicy;
import com.galdaro.visor.database.upgrade.policies.BeeDBUpgradePolicy;
import com.galdaro.visor.database.upgrade.policies.CatDBUpgradePolicy;
import com.galdaro.visor.database.upgrade.policies.InitialUpgradePolicy;

/**
 * Upgrades the DDBB when a new version is installed,
 * applying the upgrade policy of every version in between.
 */

public class DBUpgrader {

    public static UpgradeDB createUpgrader(int version) {
        Log.i("FMA-TAG"," ============= Version:"+version);
        switch (version) {
            case DBVersions.INITIAL:
                return new InitialUpgradePolicy();
            case DBVersions.ANT:
                return new AntDBUpgradePolicy();
            case DBVersions.BEE:
                return new BeeDBUpgradePolicy();
            case DBVersions.CAT:
                return new CatDBUpgradePolicy();
            // Numbers without a policy give null, which upgrade skips rather than failing.
            default:
                return null;
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("FMA-TAG"," ============= Version:"+oldVersion+" === "+newVersion);
        // A database reporting OLD_CAT is treated as already at CAT, so the loop starts after CAT
        // and the CAT policy is not applied.
        if (oldVersion  == DBVersions.OLD_CAT ){
            oldVersion = DBVersions.CAT;
        }
        UpgradeDB upgradeDB ;
        for( int i = oldVersion+1 ; i <= newVersion ; i++ ) {
            upgradeDB = createUpgrader(i);
            if (upgradeDB!= null)
                upgradeDB.onUpgrade(db);
        }
    }
}
