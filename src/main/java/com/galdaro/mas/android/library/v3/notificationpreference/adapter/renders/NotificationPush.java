/*
 * Renders one notification option as a row with a title, a subtitle and a checkbox. The checked
 * state is kept in mIsSelected rather than in the view. render reuses a recycled row when given
 * one and rebinds it from the model and the flag; onClick toggles both the flag and the checkbox
 * together.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.adapter.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdaro.mas.android.library.R;
import com.galdaro.mas.android.library.v3.notificationpreference.adapter.SimpleRenderer;
import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationPushModel;

public class NotificationPush extends SimpleRenderer<NotificationPushModel> {

    /**
     * Checked state for this option only. Neither the model's persisted flag nor the model's
     * selection set is changed here.
     */
    private boolean mIsSelected = false;

    public static final int ITEM_VIEW_TYPE = 1;

    public NotificationPush(NotificationPushModel data) {
        super(data, R.layout.pushnotification_row);
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public View render(LayoutInflater inflater, View convertView, ViewGroup parent) {

        View item = convertView;

        if (item == null) {
            item = inflater.inflate(mLayoutId, parent, false);
            // The holder caches the three child views so that rebinding skips the lookups. A
            // recycled convertView carries this same holder type because the adapter reuses rows
            // only within view type 1.
            item.setTag(new ViewHolder(item));
        }

        populateView(item);
        return item;

    }

    private void populateView(View target) {

        ViewHolder holder = ViewHolder.from(target.getTag());
        holder.title.setText(mData.getTitle());
        holder.subtitle.setText(mData.getSubtitle());
        // The checkbox is set from the flag on every bind, so a recycled row does not keep the
        // previous option's check.
        holder.checkBox.setChecked(isSelected());
    }

    @Override
    public void onClick(View view) {
        // The view must be a row produced by render; otherwise the tag cast fails.
        ViewHolder holder = ViewHolder.from(view.getTag());
        // The checkbox and the flag are flipped separately. They stay in step because populateView
        // last set the checkbox from the flag.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        setIsSelected(!isSelected());

    }

    @Override
    public String getValue() {
        return mData.getId();
    }

    @Override
    public int getItemViewType() {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        CheckBox checkBox;

        public ViewHolder(View target) {
            title = (TextView) target.findViewById(R.id.title);
            subtitle = (TextView) target.findViewById(R.id.summary);
            checkBox = (CheckBox) target.findViewById(R.id.checkbox);
        }

        public static ViewHolder from(Object obj) {
            return (ViewHolder)obj;
        }

    }
}
