/*
 * Renders a section header that shows a string in the category layout. It uses the same pattern as
 * the notification rows: inflate once, then keep the holder as the view's tag.
 */
package com.galdaro.visor.views.adapters.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.views.adapters.SimpleRenderer;

public class NotificationPushGroup extends SimpleRenderer<String> {

    /**
     * Header view type 0, distinct from the notification rows' 1, so that adapters can tell the
     * two row kinds apart.
     */
    static public final int ITEM_VIEW_TYPE = 0;

    public NotificationPushGroup(String data) {
        super(data, R.layout.preference_category);
    }

    @Override
    public View render(LayoutInflater lytInflater, View view, ViewGroup parent) {
        if (view == null) {
            view = lytInflater.inflate(mLayoutId, parent, false);
            view.setTag(new ViewHolder(view));
        }

        populateView(view);

        return view;
    }

    private void populateView(View view) {
        ViewHolder holder = ViewHolder.from(view.getTag());
        holder.name.setText(mData);
    }

    @Override
    public String getValue() {
        // Headers carry no value, so a caller reading getValue gets null for them.
        return null;
    }

    @Override
    public int getItemViewType() {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled() {
        // Reported as disabled, and onClick below does nothing, so the header never acts as a
        // selectable item.
        return false;
    }

    @Override
    public void onClick(View view) {
        //Empty override
    }

    static class ViewHolder {
        TextView name;

        public ViewHolder(View view) {
            name = (TextView)view.findViewById(R.id.title);
        }

        public static ViewHolder from(Object tag) {
            return (ViewHolder)tag;
        }
    }

}
