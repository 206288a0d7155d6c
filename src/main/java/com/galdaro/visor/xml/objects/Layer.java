/*
 * Groups ObjectOverlay children under one layer id and exposes the union of their articles. Adding
 * an overlay links it back to this layer, which lets an overlay without its own id report the
 * layer's id. The article array and the id array are computed once and cached in the inherited
 * fields.
 */
package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Layer extends PageItem {

    private static final long serialVersionUID = -3389842474511382591L;
    private Integer id;

    private List<ObjectOverlay> mObjects;

    public Layer() {
        mObjects = new ArrayList<ObjectOverlay>();
    }

    @Override
    public Integer getId() {
        // A missing id reads as 0 instead of null.
        return (id == null) ? 0 : id.intValue();
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public void addObjectOverlay(ObjectOverlay object) {
        // ObjectOverlay.getId falls back to this back-link when the overlay has no id of its own.
        object.setParentLayer(this);
        mObjects.add(object);
    }

    public List<ObjectOverlay> getObjects() {
        return mObjects;
    }

    @Override
    public String toString() {
        return "Layer [mObjects=" + mObjects + "]";
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public synchronized int[] getArticlesId() {
        // Built once from getArticles when the layer has objects; an empty layer returns whatever
        // articlesId already holds, which may be null.
        if (mObjects.size() > 0 && articlesId == null) {
            Article[] arti = getArticles();

            articlesId = new int[arti.length];
            for (int i = 0; i < arti.length; i++) {
                articlesId[i] = arti[i].getArtId();
            }
        }
        return articlesId;
    }

    @Override
    public Article[] getArticles() {
        // The first call fixes the result, so overlays added later are not merged in. Duplicates
        // are dropped by Article's equals and hashCode, and the array order follows the HashSet,
        // not the order of the overlays.
        if (articles == null) {
            if (mObjects.size() == 0) {
                articles = emptyArticles;
            }
            else {
                // Collect the distinct articles of all the layer's objects
                HashSet<Article> set = new HashSet<>();
                for (final ObjectOverlay objOver : mObjects) {
                    Article[] arti = objOver.getArticles();
                    if (arti != null) {
                        for (Article a : arti) {
                            set.add(a);
                        }
                    }
                }
                articles = new Article[set.size()];
                set.toArray(articles);
            }
        }
        return articles;
    }

}
