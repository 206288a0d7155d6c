/*
 * Contract for one migration step, applied by a policy to an open database.
 */
package com.galdaro.visor.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

public interface UpgradeDB {

    void onUpgrade(SQLiteDatabase db);
}
