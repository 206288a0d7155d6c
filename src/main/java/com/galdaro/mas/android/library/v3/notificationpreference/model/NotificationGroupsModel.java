/*
 * Holds notification options grouped under category names, plus a separate set of selected option
 * ids. Groups come from JSON or are put in directly. setNotificationPersisted(Set) marks matching
 * options as persisted and adds their ids to the set; setNotificationPersisted(boolean, String)
 * changes only the set. isNotificationPersisted, getNotificationSelected and
 * getNotificationUnSelected read that set, while getAllSurveysId reads the grouped options. Load
 * groups before calling setNotificationPersisted(Set), since it marks only options already
 * present.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de datos donde se guardará toda la información referente a las notificaciones(titulo, descripci[on]
 *
 */
public class NotificationGroupsModel {

    /**
     * Maps each category name to its options. Putting a name that already exists replaces the
     * earlier list, so duplicate category names keep only the last one.
     */
    private Map<String,List<NotificationPushModel>> mCategoriesGrouped;
    /**
     * Almacen en Cache de las categorias  seleccionadas
     */

    private Set<String> notificationsSelectedCache;

    public NotificationGroupsModel(){
        notificationsSelectedCache=new HashSet<>();
        mCategoriesGrouped=new HashMap<>();
    }

    /**
     * Carga todos los get categories grouped
     * @param categories contenido JSON nombre de los grupos
     * @throws JSONException En caso que no sea un contenido JSONValido
     */
    public NotificationGroupsModel(String categories) throws JSONException {
        notificationsSelectedCache=new HashSet<>();
        mCategoriesGrouped=new HashMap<>();
        // Expects an object whose categories array holds entries with a category string and an
        // options array. A missing key or wrong type throws JSONException. Each option object is
        // parsed by NotificationPushModel.
        JSONObject jsonObject1 = new JSONObject(categories);

        JSONArray jsonArray = jsonObject1.getJSONArray("categories");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObjectCategory = jsonArray.getJSONObject(i);
            String category = jsonObjectCategory.getString("category");
            JSONArray jsonArrayOptions = jsonObjectCategory.getJSONArray("options");
            List<NotificationPushModel> notificationOptionModels = new ArrayList<>();
            for (int j = 0; j < jsonArrayOptions.length(); j++) {
                JSONObject jsonObjectOption = jsonArrayOptions.getJSONObject(j);
                NotificationPushModel notificationPushModel=new NotificationPushModel(jsonObjectOption);
                notificationOptionModels.add(notificationPushModel);
            }
            // Same grouping step as addCategoriesGrouped, applied to each array entry.
            putGroupCategories(category,notificationOptionModels);
        }
    }


    /**
     * Notificacion agrupadas por categorias
     */

    public Map<String, List<NotificationPushModel>> getCategoriesGrouped() {
        return mCategoriesGrouped;
    }

    public void putGroupCategories(String keyCategory, List<NotificationPushModel> categoriesGrouped){
        // Stores the list itself, so later edits to the caller's list show through
        // getCategoriesGrouped.
        this.mCategoriesGrouped.put(keyCategory, categoriesGrouped);
    }


    public void setCategoriesGrouped( Map<String, List<NotificationPushModel>> mCategoriesGrouped) {
        // Replaces the whole map without touching the selected set, so ids selected for the old
        // options stay in it.
        this.mCategoriesGrouped = mCategoriesGrouped;
    }

    public void addCategoriesGrouped(JSONObject jsonObjectCategory) throws JSONException {
        String category = jsonObjectCategory.getString("category");
        JSONArray jsonArrayOptions = jsonObjectCategory.getJSONArray("options");
        List<NotificationPushModel> notificationOptionModels = new ArrayList<>();
        for (int j = 0; j < jsonArrayOptions.length(); j++) {
            JSONObject jsonObjectOption = jsonArrayOptions.getJSONObject(j);
            NotificationPushModel notificationPushModel=new NotificationPushModel(jsonObjectOption);
            notificationOptionModels.add(notificationPushModel);
        }
        putGroupCategories(category, notificationOptionModels);
    }


    /**
     * Adds only. Options whose ids are not in notificationPersisted keep their current flag and
     * set membership, and ids that match no option are ignored.
     */
    public void setNotificationPersisted(Set<String> notificationPersisted){
        Iterator<String> keyIatorator=this.getCategoriesGrouped().keySet().iterator();
        while (keyIatorator.hasNext()){
            String key=keyIatorator.next();
            Iterator<NotificationPushModel> valueIterator=this.getCategoriesGrouped().get(key).iterator();
            while (valueIterator.hasNext()){
                NotificationPushModel notificationPushModel=valueIterator.next();
                if(notificationPersisted.contains(notificationPushModel.getId())){
                    notificationPushModel.setIsPersisted(true);
                    notificationsSelectedCache.add(notificationPushModel.getId());
                }
            }

        }
    }

    public boolean isNotificationPersisted(String notificationId){
        // Reads only the selected set, not the option's persisted flag, so the two can differ
        // after setNotificationPersisted(boolean, String).
        return notificationsSelectedCache.contains(notificationId);

    }

    public void setNotificationPersisted(boolean markForPersist,String notificationPersisted){
        // Adding an id already present or removing an absent one leaves the set unchanged.
        if(markForPersist)notificationsSelectedCache.add(notificationPersisted);
        else notificationsSelectedCache.remove(notificationPersisted);
    }

    /**
     * Recuperar todos los ID de las encuestas
     */
    public Set<String> getAllSurveysId(){
        // Collects every option id across all groups; an id repeated in several groups appears
        // once.
        Set<String> surveysIds=new HashSet<>();

        Iterator<String> keysIterator=mCategoriesGrouped.keySet().iterator();
        while (keysIterator.hasNext()){
            String keyName=keysIterator.next();
            List<NotificationPushModel> notificationPushModelList=mCategoriesGrouped.get(keyName);
            Iterator<NotificationPushModel> notificationPushModelIterator=notificationPushModelList.iterator();
            while (notificationPushModelIterator.hasNext()){
                NotificationPushModel notificationPushModel=notificationPushModelIterator.next();
                surveysIds.add(notificationPushModel.getId());
            }
        }
        return surveysIds;
    }

    /**
     * Recuperar todos los objetos seleccionados de los items de interes
     * @return Listado de ID de las notificaciones encuesta Seleccion.
     */
    public Set<String> getNotificationSelected(){
        // Returns the live set, so a caller's changes alter this model's selection. It may also
        // hold ids that match no option.
        return notificationsSelectedCache;
    }

    /**
     * VAloraciones no seleccionada
     * @return Listado de ID de las Notificaiones o encuestas de interes.
     */
    public Set<String> getNotificationUnSelected(){
        Set<String> unSelected=new HashSet<>();
        Iterator<String> keyIterator=this.getCategoriesGrouped().keySet().iterator();
        while (keyIterator.hasNext()){
            String key=keyIterator.next();
            Iterator<NotificationPushModel>valueIterator=this.getCategoriesGrouped().get(key).iterator();
            while (valueIterator.hasNext()){
                NotificationPushModel notificationPushModel=valueIterator.next();
                // Example: options a, b and c with selected set {a, x} give {b, c}. x belongs to
                // no option, so it shows up only in getNotificationSelected.
                if(!notificationsSelectedCache.contains(notificationPushModel.getId())){
                    unSelected.add(notificationPushModel.getId());
                }
            }
        }
        return unSelected;
    }
}
