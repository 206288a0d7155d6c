/*
 * Page item holding one overall rectangle and a set of Region objects, each of whose rectangles is
 * copied into a separate Rect list when the region is added. The class reports no icon and matches
 * no point in hit tests. Its text form lists the rectangle and then each region.
 */
package com.galdaro.visor.xml.objects;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Art extends PageItem implements Serializable {

    private static final long serialVersionUID = -6016821749642129329L;

    public static final String TAG = "ArtLink";

    public static final String ARTLINK_EVENT = "artlinkevent";

    protected Rect rect;

    /**
     * Region objects in insertion order, printed one per line by toString.
     */
    protected List<Region> regionList = new ArrayList<Region>();

    /**
     * Kept index-aligned with regionList by addRegion, and returned by getRegionList.
     */
    protected List<Rect> regionRects = new ArrayList<Rect>();

    private String metadata;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setRect (int left, int top, int right, int bottom) {
        this.rect = new Rect(left, top, right, bottom);
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Returns the Rect list held by this item rather than the Region objects, so a caller that
     * modifies it changes this item's state.
     */
    public List<Rect> getRegionList() {
        return regionRects;
    }

    /**
     * Appends to both lists in one call, so index i in each list refers to the same region.
     */
    public void addRegion(Region region) {
        regionList.add(region);
        regionRects.add(region.getRect());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (rect!=null)
        builder.append("Art id[").append(id)
                .append("] showicon[").append(showIcon)
                .append("] Region [")
                .append(rect.left).append(", ").append(rect.top).append(", ")
                .append(rect.right).append(", ").append(rect.bottom).append("]")
                .append("\n");
        else
        builder.append("Art id[").append(id)
                .append("] showicon[").append(showIcon)
                .append("] Region [")
                .append(" RECT is null]")
                .append("\n");
        if (regionList!=null) {
            for (Region region:regionList) {
                builder.append(region).append("\n");
            }
        }
        return builder.toString();
    }

    @Override
    public String getIconName() {
        return null;
    }

    /**
     * Returns null for every point, so a hit test never resolves to a region of this item.
     */
    @Override
    public Rect intoRegion(int x,int y){
        return null;
    }

}
