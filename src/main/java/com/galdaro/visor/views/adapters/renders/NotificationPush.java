/*
 * Renders one selectable push-notification row for a list adapter. render inflates the row layout
 * only when no view is offered for reuse, keeps the title, summary and checkbox views in a
 * ViewHolder stored as the view's tag, and fills them from the model and the selection flag. A
 * click flips both the checkbox and the stored flag. getValue returns the notification id, so the
 * row's value is that id.
 */
package com.galdaro.visor.views.adapters.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.views.adapters.SimpleRenderer;

public class NotificationPush extends SimpleRenderer<NotificationPushModel> {

    /**
     * View-type number for these rows; group headers use 0, so an adapter can keep the two row
     * kinds apart.
     */
    static public final int ITEM_VIEW_TYPE = 1;

    /**
     * Selection is kept in the renderer rather than the view, so a reused row is given this item's
     * check state on every render.
     */
    private boolean mIsSelected = false;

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
    public View render(LayoutInflater lytInflater, View view, ViewGroup parent) {
        // A null view means nothing can be reused. A reused view already carries its ViewHolder
        // tag, so findViewById runs only once per inflated row.
        if (view == null) {
            view = lytInflater.inflate(mLayoutId, parent, false);
            view.setTag(new ViewHolder(view));
        }

        populateView(view);

        return view;
    }

    private void populateView(View view) {
        ViewHolder holder = ViewHolder.from(view.getTag());
        holder.title.setText(mData.getTitle());
        holder.subtitle.setText(mData.getSubtitle());
        holder.checkBox.setChecked(isSelected());
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = ViewHolder.from(view.getTag());
        // The checkbox and the flag are toggled separately. They stay in step because populateView
        // set the checkbox from the flag.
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

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.summary);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        public static ViewHolder from(Object tag) {
            return (ViewHolder)tag;
        }
    }

}
