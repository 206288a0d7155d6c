package com.galdaro.visor.metric;

import com.galdaro.visor.metric.xml.MetricEvent;

/**
 * One row of the stored metric events: the event JSON written by DBWrapper.insertEvent, its insert
 * time, delivery state and position.
 */
public class EventFromDB {

    private int id;
    private String json;
    private long date;
    private int delivered;
    private String position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Insert time in epoch milliseconds.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The stored JSON turned back into the event.
     */
    public MetricEvent getMetricEvent() {
        return MetricEvent.fromJSON(json);
    }

    /**
     * The event's XML, the input of metric.xsl.
     */
    public String getXML() {
        return getMetricEvent().toString();
    }
}
