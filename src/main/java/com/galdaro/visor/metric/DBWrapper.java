/*
 * Wraps the metric events table behind the app's ContentResolver. Each row stores an event
 * serialised to JSON, an insert time, a delivery state and a position. Rows are inserted with a
 * given state, listed by state oldest first, and updated one at a time by id to mark them
 * delivered or to store a position. Rows can also be deleted by state and counted.
 */
package com.galdaro.visor.metric;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.utils.LangUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBWrapper {

    /**
     * Values stored in the "delivered" column; 0 means delivered.
     */
    public final static int DELIVERED_STATE = 0;
    public final static int NOT_DELIVERED_STATE = 1;
    public final static int PROCESSING_STATE = 2;

    /**
     * The state that deleteDeliveredEvent removes, fixed at DELIVERED_STATE (0).
     */
    private static int EVENT_PROCESSED = DELIVERED_STATE;

    private static ContentResolver getContentResolver() {
        return VisorApp.getInstance().getContentResolver();
    }

    public static boolean insertEvent(MetricEvent event, int delivered) {
        ContentValues values = new ContentValues();
        values.put("json", event.toJSON().toString());
        values.put("insert_date", (new Date()).getTime());
        values.put("delivered", delivered);
        // The row id is parsed from the URI returned by insert, with -1 as the default when
        // parsing fails, so a failed insert returns false.
        long eventId = LangUtils.Integer.valueOfWithDefaultValue(DBContract.EventEntry.getEventId(getContentResolver().insert(DBContract.EventEntry.CONTENT_URI, values)), -1);
        return (eventId != -1);
    }

    /**
     * Returns null, not an empty list, when the query yields no cursor or no rows, so callers must
     * check for null. Events come back in ascending insert_date order.
     */
    public static List<EventFromDB> selectEvent(int delivered) {
        String selection = "delivered = " + delivered;
        String selectionArgs[] = {};
        Cursor cursor = getContentResolver().query(DBContract.EventEntry.CONTENT_URI,
                new String[]{"_id", "json", "insert_date", "delivered", "position"},
                selection, selectionArgs,
                "insert_date asc ");

        if (cursor == null)
            return null;

        List<EventFromDB> events = null;

        // Column indexes are looked up once, before the loop, and reused for every row.
        if (cursor.moveToFirst()) {
            int indexId = cursor.getColumnIndex("_id");
            int indexJson = cursor.getColumnIndex("json");
            int indexInsertDate = cursor.getColumnIndex("insert_date");
            int indexDelivered = cursor.getColumnIndex("delivered");
            int indexPosition = cursor.getColumnIndex("position");
            events = new ArrayList<EventFromDB>();

            do {
                EventFromDB eventFromDB = new EventFromDB();
                eventFromDB.setId(cursor.getInt(indexId));
                eventFromDB.setJson(cursor.getString(indexJson));
                eventFromDB.setDate(cursor.getLong(indexInsertDate));
                eventFromDB.setDelivered(cursor.getInt(indexDelivered));
                eventFromDB.setPosition(cursor.getString(indexPosition));
                events.add(eventFromDB);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return events;
    }

    /**
     * Deletes every row whose state equals EVENT_PROCESSED and returns the number of rows removed.
     */
    public static int deleteDeliveredEvent(int delivered) {
        return getContentResolver().delete(DBContract.EventEntry.CONTENT_URI,
                "delivered = " + EVENT_PROCESSED, new String[]{});
    }

    /**
     * Sets the state of this event's row to DELIVERED_STATE, matched by _id, and returns the
     * number of rows updated.
     */
    public static int updateDelivered(EventFromDB event) {
        ContentValues cv = new ContentValues();
        cv.put("delivered", DELIVERED_STATE);

        return getContentResolver().update(DBContract.EventEntry.CONTENT_URI, cv, "_id=?", new String[] { event.getId()+""});

    }

    /**
     * Copies the event's position string into its row and returns the number of rows updated.
     */
    public static int updatePosition(EventFromDB event) {
        ContentValues cv = new ContentValues();
        cv.put("position", event.getPosition());

        return getContentResolver().update(DBContract.EventEntry.CONTENT_URI, cv, "_id=?", new String[] { event.getId()+""});

    }

    /**
     * Counts rows in every state. Returns 0 when the query yields no cursor.
     */
    public static int getEventsCount() {
        Cursor cursor = getContentResolver().query(DBContract.EventEntry.CONTENT_URI,
                new String[]{"_id"},null,null,
                "insert_date asc ");
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
