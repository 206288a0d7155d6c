/*
 * Shows a horizontal pager of publications. Each page is a cover image, loaded from the manager's
 * base URL plus the cover path, with a date label styled and coloured from issue-level
 * configuration. Page width is set so about 5.2 pages fit in portrait and 7.2 in landscape, or all
 * pages share the width when there are fewer items. A cover tap reports the page position to the
 * listener, and replacing the list rebuilds every page.
 */
package com.galdaro.visor.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.xml.objects.Publication;

import java.util.List;

public class WeeklyAdapter extends PagerAdapter {

    private List<Publication> mItems;
    private final OnItemClickListener mListener;
    private Context mContext;

    /**
     * Reciprocal of the first page's width. For example, 3 items in portrait give width 1/3 and so
     * 3 pages, and 10 items in landscape give 7.2.
     */
    public float getActualPagesOnScreen() {
        return 1 / getPageWidth(0);
    }

    public float getExpectedPagesOnScreen() {

        boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape ? 7.2f : 5.2f;
    }

    public WeeklyAdapter(List<Publication> items, Context context, OnItemClickListener listener) {
        mItems = items;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.weekly_item, container, false);

        TextView textView = view.findViewById(R.id.weekly_item_text);
        textView.setText(mItems.get(position).getFormattedDate());
        ResourceResolver.setStyleToTextViewByLevel(textView, "wv_itemtext", ResourceResolver.Level.ISSUE);

        ImageView imageView = (ImageView) view.findViewById(R.id.weekly_item_image);
        ImageLoaderWrapper.displayImage(VisorApp.getManager().getUrlTPU() + mItems.get(position).getCover(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(position);
            }
        });

        // A null value leaves the layout's own card background. Any non-null value must be a
        // colour string that Color.parseColor accepts.
        String value = AppConfig.getInstance().getBackgroundValueById("wv_textBackgroundColor", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE);

        if (value != null) {
            view.findViewById(R.id.weekly_item_cardview).setBackgroundColor(Color.parseColor(value));
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and rebuild every page on
     * notifyDataSetChanged, including the call in setPublications.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * All pages share one width. With fewer items than the expected count, for example 4 against
     * 5.2, each page takes 1/4. Otherwise each page takes 1/5.2 or 1/7.2, so part of a page shows
     * at the edge.
     */
    @Override
    public float getPageWidth(int position) {

        float result;

        float viewPages = getExpectedPagesOnScreen();

        if(getCount() < viewPages) {
            result = (float) 1 / (float) getCount();
        } else {
            result = (float) 1 / viewPages;

        }

        return result;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setPublications(List<Publication> publications) {
        mItems = publications;
        notifyDataSetChanged();
    }

}
