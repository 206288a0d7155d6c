/*
 * Flattens grouped notifications into one list for a ListView, where each group key becomes a
 * header renderer followed by one renderer per notification in that group. Every list callback
 * (view type, enabled state, view creation and clicks) is passed to the renderer at the given
 * position, so the adapter itself only holds the flat list.
 */
package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.views.adapters.renders.NotificationPush;
import com.galdaro.visor.views.adapters.renders.NotificationPushGroup;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Flat list in display order; with groups A (two notifications) and B (one), positions 0 to 4
     * are header A, A's two items, header B, then B's item.
     */
    private List<SimpleRenderer<?>> mItems;

    private static final String LOG_TAG = "NotificationAdapter";

    public NotificationAdapter(LayoutInflater inflater, NotificationGroupsModel notificationGroupsModel) {

        mInflater = inflater;

        mItems = new ArrayList<>();

        // Group order follows the iteration order of the map's key set.
        List<String> keys = new ArrayList<>(notificationGroupsModel.getCategoriesGrouped().keySet());

        for (String key : keys) {

            NotificationPushGroup notificationGroup = new NotificationPushGroup(key);
            mItems.add(notificationGroup);

            // The cast through the raw List reads the stored value as a notification list; element
            // types are only checked when the loop below reads each element.
            List<NotificationPushModel> localNotifications =
                    (List<NotificationPushModel>) (List) notificationGroupsModel.getCategoriesGrouped().get(key);

            for (NotificationPushModel notification : localNotifications) {

                NotificationPush notificationPush = new NotificationPush(notification);

                // Persisted notifications start out selected.
                if (notification.isPersisted()) {

                    notificationPush.setIsSelected(true);

                }

                mItems.add(notificationPush);

            }
        }
    }

    public void onClick(int position, View view, long l) {
        mItems.get(position).onClick(view);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Renderers must report view types 0 or 1, since ListView recycles views per type and
        // expects types from 0 to this count minus one.
        return 2;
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
        // Ids come from the renderer's hashCode rather than from its position.
        return mItems.get(position).hashCode();
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).render(mInflater, convertView, parent);
    }

}
