/*
 * Holds the table name, column names and column types for the event table, along with the CREATE
 * TABLE statement that MASDatabase runs on first open.
 */
package com.galdaro.mas.android.library.v3.saver.db;

public class MASDatabaseModel {
    public interface DB{
        String DB_SEPARATOR = ", ";
        String DB_TYPE_INT = " INTEGER";
        String DB_TYPE_TEXT = " TEXT";
        String DB_TYPE_DATE = " DATE";
    }

    public interface DB_EVENT{
        String TABLE_NAME = "metric";
        String CN_ID = "_id";
        String CN_DATA = "data";
        String CN_EVENT_ID = "eventId";
        String CN_POSITION = "position";
        String CN_DATE = "date";
        String CN_ERROR = "numErrors";

        /**
         * Builds "CREATE TABLE metric (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId INTEGER,
         * numErrors INTEGER DEFAULT 0 , position TEXT, date DATE, data TEXT)". Each type constant
         * carries its own leading space.
         */
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + CN_ID + DB.DB_TYPE_INT + " PRIMARY KEY AUTOINCREMENT" + DB.DB_SEPARATOR
                + CN_EVENT_ID + DB.DB_TYPE_INT + DB.DB_SEPARATOR
                + CN_ERROR + DB.DB_TYPE_INT + " DEFAULT 0 " + DB.DB_SEPARATOR
                + CN_POSITION + DB.DB_TYPE_TEXT + DB.DB_SEPARATOR
                + CN_DATE + DB.DB_TYPE_DATE + DB.DB_SEPARATOR
                + CN_DATA + DB.DB_TYPE_TEXT
                + ")";

    }
}
