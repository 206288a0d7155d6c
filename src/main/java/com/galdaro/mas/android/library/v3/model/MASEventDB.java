package com.galdaro.mas.android.library.v3.model;

/**
 * One stored MAS event, as a row of the metric table: its database id, event id, date,
 * position and the '|'-joined parameter values.
 */
public class MASEventDB {

    private int id;
    private int eventId;
    private long date;
    private String data;
    private String position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "MASEventDB [id=" + id + ", eventId=" + eventId + ", date=" + date
                + ", position=" + position + ", data=" + data + "]";
    }
}
