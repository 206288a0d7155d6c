package com.galdaro.visor.xml.objects;

import android.graphics.Rect;

/**
 * One region of an Art: its rectangle, the id of the art it belongs to and its ad data text.
 */
public class Region {

    private Rect rect;

    private int artId;

    private String adData;

    public Rect getRect() {
        return rect;
    }

    /**
     * Takes origin and size, as PageItem.setRegion does: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
     */
    public void setRect(int x, int y, int width, int height) {
        this.rect = new Rect(x, y, x + width, y + height);
    }

    public void setArtId(int artId) {
        this.artId = artId;
    }

    public void setAdData(String adData) {
        this.adData = adData;
    }

    @Override
    public String toString() {
        return "Region artId[" + artId + "] rect[" + rect + "] addata[" + adData + "]";
    }
}
