/*
 * Wraps one SQLite table of pending events through SQLiteOpenHelper. It creates the table from
 * MASDatabaseModel, counts rows, returns the oldest row, and inserts, deletes and updates rows.
 * Each query method holds one private monitor, so calls from different threads on the same
 * instance run one at a time. Rows are ordered by their autoincrement _id, so getNext hands them
 * out in insertion order.
 */
package com.galdaro.mas.android.library.v3.saver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdaro.mas.android.library.v3.model.MASEventDB;
import com.galdaro.mas.android.library.v3.saver.db.MASDatabaseModel.DB_EVENT;

public class MASDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "metricMAS";
    private static final int DATABASE_VERSION = 1;
    /**
     * Monitor shared by every query method of this instance.
     */
    private final Object lock = new Object();

    public MASDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_EVENT.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding all stored events, and recreates it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + DB_EVENT.TABLE_NAME);
        onCreate(db);
    }

    public int getCount() {
        synchronized (lock) {
            String countQuery = "SELECT count(*) FROM " + DB_EVENT.TABLE_NAME;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            int count = 0;
            // An empty cursor leaves count at 0.
            if (cursor.moveToFirst()) count = cursor.getInt(0);
            cursor.close();
            return count;
        }
    }

    public void delete(int id) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // The id is bound as a selection argument; if no row has that id, nothing is deleted.
            db.delete(DB_EVENT.TABLE_NAME, DB_EVENT.CN_ID + " = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    public void deleteAllEventId(int eventId){
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Removes every row with this eventId, so saveUniqueEvent can insert one fresh row.
            db.delete(DB_EVENT.TABLE_NAME, DB_EVENT.CN_EVENT_ID + " = ?",
                    new String[]{String.valueOf(eventId)});
        }
    }

    public void updateNonLocatedEvents(String position, long minDate) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put(DB_EVENT.CN_POSITION, position);
            SQLiteDatabase db = getWritableDatabase();
            // Only rows with no position and a date inside the window are touched. Example:
            // minDate 300000 at now 1000000 updates rows whose position is null and whose date is
            // at least 700000; rows that already have a position keep it.
            db.update(DB_EVENT.TABLE_NAME, values, DB_EVENT.CN_POSITION + " IS NULL AND " + DB_EVENT.CN_DATE +
                            " >= ?", new String[]{String.valueOf(System.currentTimeMillis() - minDate)});
        }
    }

    public void increaseErrorCount(int id){
        synchronized (lock) {
            // id is an int, so concatenating it yields only a numeric literal in the SQL. The
            // counter starts from the table default of 0.
            String updateQuery = "UPDATE " + DB_EVENT.TABLE_NAME + " SET " + DB_EVENT.CN_ERROR + " = " + DB_EVENT.CN_ERROR + " + 1 " +
                    " WHERE " + DB_EVENT.CN_ID + " = " + id;
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(updateQuery);
        }
    }

    public MASEventDB getNext() {
        synchronized (lock) {
            SQLiteDatabase db = getReadableDatabase();
            // The smallest _id is the oldest inserted row; if the table is empty, the cursor has
            // no row and null is returned.
            Cursor cursor = db.rawQuery("SELECT * FROM " + DB_EVENT.TABLE_NAME + " ORDER BY " + DB_EVENT.CN_ID + " asc LIMIT 1", null);
            MASEventDB event = null;
            if (cursor.moveToFirst()) {
                event = new MASEventDB();
                event.setId(cursor.getInt(cursor.getColumnIndex(DB_EVENT.CN_ID)));
                event.setEventId(cursor.getInt(cursor.getColumnIndex(DB_EVENT.CN_EVENT_ID)));
                event.setDate(cursor.getLong(cursor.getColumnIndex(DB_EVENT.CN_DATE)));
                event.setData(cursor.getString(cursor.getColumnIndex(DB_EVENT.CN_DATA)));
                event.setPosition(cursor.getString(cursor.getColumnIndex(DB_EVENT.CN_POSITION)));
            }
            cursor.close();
            return event;
        }
    }

    public void insert(MASEventDB event) {
        synchronized (lock) {
            ContentValues value = new ContentValues();
            value.put(DB_EVENT.CN_EVENT_ID, event.getEventId());
            value.put(DB_EVENT.CN_POSITION, event.getPosition());
            value.put(DB_EVENT.CN_DATE, event.getDate());
            value.put(DB_EVENT.CN_DATA, event.getData());
            SQLiteDatabase db = getWritableDatabase();
            // _id and numErrors are left out, so SQLite assigns the next id and the default 0.
            db.insert(DB_EVENT.TABLE_NAME, null, value);
        }
    }
}
