/*
 * Renders a group name as a header row that cannot be selected. It inflates the layout once,
 * caches the title view in a holder and rebinds the text on every render. It reports view type 0,
 * is disabled, ignores taps and returns no value, so only option rows carry ids.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.adapter.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.mas.android.library.R;
import com.galdaro.mas.android.library.v3.notificationpreference.adapter.SimpleRenderer;

public class NotificationPushGroup extends SimpleRenderer<String> {


    public static final int ITEM_VIEW_TYPE = 0;

    /**
     * Uses the category header layout. The adapter passes its own layout instead, which must also
     * contain a TextView with id title.
     */
    public NotificationPushGroup(String data) {
        super(data, R.layout.preference_category);
    }

    public NotificationPushGroup(String data, int layoutId) {
        super(data, layoutId);
    }

    @Override
    public View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            item = inflater.inflate(mLayoutId, parent, false);
            item.setTag(new ViewHolder(item));
        }

        populateView(item);
        return item;

    }

    private void populateView(View target) {

        // mData is the group key taken from the model's map.
        ViewHolder.from(target.getTag()).name.setText(mData);
    }

    @Override
    public int getItemViewType() {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    static class ViewHolder {
        TextView name;

        public ViewHolder(View target) {
            name = (TextView) target.findViewById(R.id.title);
        }

        public static ViewHolder from(Object obj) {
            return (ViewHolder)obj;
        }

    }
}
