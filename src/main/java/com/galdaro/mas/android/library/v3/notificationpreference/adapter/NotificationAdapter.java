/*
 * Flattens a NotificationGroupsModel into one position-indexed list of renderers: each group name
 * becomes a header row followed by one checkable row per option. The constructor builds the list
 * once. getView, getItemViewType and isEnabled each delegate to the renderer at the position, and
 * onClick forwards a row tap to it.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.mas.android.library.v3.notificationpreference.adapter.renders.NotificationPush;
import com.galdaro.mas.android.library.v3.notificationpreference.adapter.renders.NotificationPushGroup;
import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationGroupsModel;
import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationPushModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para representar la información como lista de cabeceras y opciones
 */
public class NotificationAdapter extends BaseAdapter {

    private static final String LOG_TAG = "NotificationAdapter";
    private LayoutInflater mInflater;

    /**
     * Holds rows in display order. With groups A:[a1,a2] and B:[b1] visited in that order,
     * positions 0 to 4 are header A, a1, a2, header B and b1.
     */
    private List<SimpleRenderer<?>> mItems;


    /**
     * Group order follows the key iteration of the map from getCategoriesGrouped. layoutId is used
     * only for header rows; option rows inflate their own fixed layout.
     */
    public NotificationAdapter(LayoutInflater inflater, NotificationGroupsModel notificationCategoryModel,int layoutId ) {
        mInflater = inflater;

        mItems = new ArrayList<SimpleRenderer<?>>();
        for(String group:notificationCategoryModel.getCategoriesGrouped().keySet()){

            mItems.add(new NotificationPushGroup(group,layoutId));
            List<NotificationPushModel> notificationPushModelList=notificationCategoryModel.getCategoriesGrouped().get(group);
            for(NotificationPushModel notificationPushModel:notificationPushModelList){
                NotificationPush notificationPush=new NotificationPush(notificationPushModel);
                // Options already marked persisted start checked; the rest keep the unselected
                // default.
                if(notificationPushModel.isPersisted()){
                    notificationPush.setIsSelected(true);
                }
                mItems.add(notificationPush);
            }
        }
    }

    /**
     * Position must be below getCount(). Taps on header rows do nothing.
     */
    public void onClick(int position, View v, long id) {
        mItems.get(position).onClick(v);
    }


    @Override
    public int getItemViewType(int position) {
         return getItem(position).getItemViewType();
    }


    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public SimpleRenderer<?> getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from hashCode, which none of the shown renderer classes override.
        return mItems.get(position).hashCode();
    }


    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).render(mInflater,convertView,parent);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above every ITEM_VIEW_TYPE in use (0 for headers, 1 for options), because
        // recycled views are pooled per type.
        return 2 ;
    }


}
