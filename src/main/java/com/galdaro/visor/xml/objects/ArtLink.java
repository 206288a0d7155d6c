/*
 * Clickable page item that links rectangular regions on a page to an HTML file named by hRef.
 * addRegion parses region strings into rectangles, grows a bounding box around all of them and
 * indexes each rectangle by its right edge in a sorted map. intoRegion and intoSmallestRegion
 * reject points outside the box at once, then use the map to skip rectangles lying wholly left of
 * the point. A single tap opens the linked file in WebActivity when it exists.
 */
package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.views.ViewPagerPage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ArtLink extends PageItem implements Serializable {

    private static final long serialVersionUID = 4643440728242704429L;

    public static final String TAG = "ArtLink";

    public static final String ARTLINK_EVENT = "artlinkevent";


    // Related resource
    private String hRef;

    // Region related
    private String b, l, r, t;
    /**
     * Rectangles in the order added; only regions whose four strings parsed appear here.
     */
    private List<Rect> regionList = new ArrayList<Rect>();

    /**
     * Union of all added rectangles, null until the first successful addRegion; both hit-test
     * methods read it without a null check, so at least one region must be added first.
     */
    private Rect globalRegion = null;
    /**
     * Maps each right edge to the rectangles ending there, ascending by key, so tailMap(x) yields
     * only rectangles whose right edge is at or beyond x.
     */
    private SortedMap<Integer, List<Rect>> cachePosXRegionList = new TreeMap<Integer, List<Rect>>();

    public String gethRef() {
        return hRef;
    }

    public void sethRef(String href) {
        this.hRef = href;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public List<Rect> getRegionList() {
        return regionList;
    }

    /**
     * Width and height are offsets from the corner, so "10","20","30","40" gives Rect(10, 20, 40,
     * 60), indexed under right edge 40. All four strings are parsed before any state changes, so a
     * NumberFormatException returns false and leaves the list, box and index untouched.
     */
    public boolean addRegion(String x1, String y1, String width, String height) {
        try {
            int ix1 = Integer.valueOf(x1);
            int iy1 = Integer.valueOf(y1);
            int ix2 = Integer.valueOf(width) + ix1;
            int iy2 = Integer.valueOf(height) + iy1;

            Rect rect = new Rect(ix1, iy1, ix2, iy2);
            regionList.add(rect);

            // Regiones globales
            if (globalRegion == null)
                globalRegion = new Rect(ix1, iy1, ix2, iy2);
            else {
                // Widens the box to cover the new rectangle; after (10,20,40,60) and then
                // (50,0,70,30) it becomes (10,0,70,60).
                globalRegion.left = Math.min(globalRegion.left, ix1);
                globalRegion.top = Math.min(globalRegion.top, iy1);
                globalRegion.right = Math.max(globalRegion.right, ix2);
                globalRegion.bottom = Math.max(globalRegion.bottom, iy2);
            }

            // Cache para referencia en las regiones por posición
            List<Rect> xRectsPoint = cachePosXRegionList.get(ix2);
            if (xRectsPoint == null) {
                xRectsPoint = new ArrayList<Rect>();
                cachePosXRegionList.put(ix2, xRectsPoint);
            }
            xRectsPoint.add(rect);

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the first containing rectangle in ascending right-edge order, and in insertion order
     * within one edge. If rectangles ending at 40 and at 70 both contain point (35,30), the one
     * ending at 40 is returned. Returns null when none contains the point.
     */
    @Override
    public Rect intoRegion(int x, int y) {
        Rect res = null;

        boolean isInRegion = globalRegion.contains(x, y);
        if (isInRegion) {
            // Solo se miran las regiones cuyo borde derecho no queda a la izquierda del punto
            SortedMap<Integer, List<Rect>> rectsInX = cachePosXRegionList.tailMap(x);
            // Comprueban que se contiene el punto entre ellas
            for (List<Rect> rectPerN : rectsInX.values())
                for (Rect r : rectPerN)
                    if (r.contains(x, y)) {
                        return r;
                    }
        }

        return res;
    }

    /**
     * Scans the same candidates but keeps the one with the least width times height; the strict
     * less-than keeps the earlier one when areas are equal. Containing rectangles of 30x40 and
     * 20x10 yield the 20x10 one.
     */
    public Rect intoSmallestRegion(int x, int y) {
        Rect smallestRegion = null;

        boolean isInRegion = globalRegion.contains(x, y);
        if (isInRegion) {
            // Solo se miran las regiones cuyo borde derecho no queda a la izquierda del punto
            SortedMap<Integer, List<Rect>> rectsInX = cachePosXRegionList.tailMap(x);
            // Comprueban que se contiene el punto entre ellas
            int smallSizeArea = Integer.MAX_VALUE;
            for (List<Rect> rectPerN : rectsInX.values())
                for (Rect r : rectPerN)
                    if (r.contains(x, y)) {
                        int sizeArea = r.width() * r.height();
                        if (sizeArea < smallSizeArea) {
                            smallestRegion = r;
                            smallSizeArea = sizeArea;
                        }
                    }
        }

        return smallestRegion;
    }



    /**
     * Funcion por defecto que se activa al pulsar sobre el ArtLink.
     * Abre el recurso (pagina html) en WebActivity.
     * En caso de que se quiera tratar de manera especial el abrir la pagina
     * hay que modificar la funcion.
     */
    @Override
    public void onSingleTap(ViewPagerPage pagePager) {
        Activity context = pagePager.getParentActivity();

        // ArtLink
        String htmlPath = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + gethRef(); // File
        if (new File(htmlPath).exists()) {
            Intent intent = new Intent(context, WebActivity.class);
            // The item id is sent under both "id_artlink" and "pageItemId", and getArticles() is
            // sent under "artlink".
            intent.putExtra("uri_web", "file://" + htmlPath);
            intent.putExtra("fromartLink", true);
            intent.putExtra("id_artlink", getId());
            intent.putExtra("artlink", getArticles());
            intent.putExtra("pageItemId", getId());
            context.startActivity(intent);
        } else {
            Log.d(TAG, "No existe el recurso ArtLink: " + htmlPath);
        }
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ArtLink href[").append(hRef)
                .append("] id[").append(id)
                .append("] showicon[").append(showIcon)
                .append("] b[").append(b)
                .append("] l[").append(l)
                .append("] r[").append(r)
                .append("] t[").append(t)
                .append("]").append('\n');

        if (regionList!=null) {
            for (Rect rect:regionList) {
                builder.append(rect).append("\n");
            }
        }
        return builder.toString();
    }

}
