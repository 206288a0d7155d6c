package com.galdaro.visor.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

/**
 * A cell of the tablet kiosk: a publication's cover, which may carry the "free" sash, with its
 * title below and, when the kiosk shows dates, the date of its last issue.
 */
public class ImageCell extends LinearLayout {

    public enum CellType {
        /** The cover with the title below it. */
        IMAGE_BOTTOM_TITLE
    }

    private final ImageSashView mImageView;
    private final TextView mTitle;
    /** Null when the kiosk does not show dates. */
    private TextView mDate;

    /**
     * IMAGE_BOTTOM_TITLE is the only cell type.
     */
    public static ImageCell newInstance(Context context, CellType type) {
        return new ImageCell(context);
    }

    private ImageCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mImageView = new ImageSashView(context);
        // The sash is placed for a cover scaled to fit and centred, with the view's bounds around it.
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setAdjustViewBounds(true);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (AppConfig.getInstance().showLastDateKiosk()) {
            mDate = new TextView(context);
            mDate.setGravity(Gravity.CENTER_HORIZONTAL);
            ResourceResolver.setStyleToTextViewByLevel(mDate, "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
            addView(mDate, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Shows or hides the "free" sash on the cover.
     */
    public void setFree(boolean free) {
        mImageView.setShowBand(free);
        mImageView.invalidate();
    }

    public void setSashPosition(ImageSashView.CORNER_POSITION position) {
        mImageView.setSashPosition(position);
        mImageView.invalidate();
    }

    /**
     * Shown only when the kiosk shows dates.
     */
    public void setLastDate(String date) {
        if (mDate != null) {
            mDate.setText(date);
        }
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
