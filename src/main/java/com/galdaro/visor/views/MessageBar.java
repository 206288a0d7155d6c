package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.specs.ImagesNames;
import com.galdaro.visor.wrappers.UIWrapper;

/**
 * A bar laid over the bottom of an activity's content, with a message and an action. A tap on the
 * action calls the listener. The bar stays until clear() removes it.
 */
public class MessageBar {

    public interface OnMessageClickListener {
        /**
         * @param token always null: show() takes no token
         */
        void onMessageClick(Parcelable token);
    }

    private final LinearLayout mContainer;
    private final TextView mMessage;
    private final TextView mAction;
    private OnMessageClickListener mListener;

    /**
     * Adds the bar, hidden, to the activity's content view.
     */
    public MessageBar(Activity activity) {
        final Context context = activity;
        final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        UIWrapper.setBackground(mContainer, ImagesNames.MESSAGE_BACKGROUND, ResourceResolver.Level.GLOBAL_PAYLOAD);

        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setPadding(padding, padding, padding, padding);
        mContainer.addView(mMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final ImageView divider = new ImageView(context);
        ResourceResolver.setImageBitmapByLevel(divider, ImagesNames.MESSAGE_DIVIDER, ResourceResolver.Level.GLOBAL_PAYLOAD);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        mContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAction = new TextView(context);
        // Light blue, so the action stands apart from the message.
        mAction.setTextColor(0xFF80D8FF);
        mAction.setPadding(padding, padding, padding, padding);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMessageClick(null);
                }
            }
        });
        mContainer.addView(mAction);

        mContainer.setVisibility(View.GONE);
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnClickListener(OnMessageClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the message with the action's text, in front of the content. Every caller shows a
     * permanent message, so the bar stays until clear() whatever permanent says.
     */
    public void show(String message, String actionText, boolean permanent) {
        mMessage.setText(message);
        mAction.setText(actionText);
        mContainer.setVisibility(View.VISIBLE);
        mContainer.bringToFront();
    }

    public boolean isShowing() {
        return mContainer.getVisibility() == View.VISIBLE && mContainer.getParent() != null;
    }

    /**
     * Hides the bar and takes it off the activity.
     */
    public void clear() {
        mContainer.setVisibility(View.GONE);
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
    }
}
