/*
 * Pages a ViewPager over a list of DummyTypeListWrapper groups. instantiateItem inflates one page
 * per group: a transparent ListView backed by an AddonsPageAdapter over that group's DummyTypes,
 * plus a title view. This class is also the item-click listener of every page's list and forwards
 * each click to the tapped AddonsRowView. Because getItemPosition returns POSITION_NONE, every
 * page is destroyed and rebuilt whenever the pager is told the data changed.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.AddonsRowView;

import java.util.List;

/**
 * The type Addons viewpager adapter
 */
public class AddonsViewAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private List<DummyTypeListWrapper> mAddons;
    private Activity mActivity;

    /**
     * mActivity stays null with this constructor, and that null is handed to every page's
     * AddonsPageAdapter.
     */
    public AddonsViewAdapter(List<DummyTypeListWrapper> addons) {
        this.mAddons = addons;
    }

    public AddonsViewAdapter(List<DummyTypeListWrapper> addons, Activity activity) {

        this.mAddons = addons;
        this.mActivity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page root that instantiateItem added and returned, so removing it
        // undoes that addView.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {

        // A null list counts as zero pages.
        if (this.mAddons != null) {
            return this.mAddons.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The layout is inflated without attaching it, because addView below adds it once.
        // Returning the view also makes it the page's key object, which isViewFromObject compares
        // by identity.
        View row = inflater.inflate(R.layout.addons_page_horizontal, container, false);

        ListView listView = (ListView) row.findViewById(R.id.addon_page_list);
        listView.setBackgroundColor(Color.TRANSPARENT);
        // The cast in onItemClick holds because AddonsPageAdapter builds every row as an
        // AddonsRowView.
        listView.setOnItemClickListener(this);
        listView.setAdapter(new AddonsPageAdapter(this.mAddons.get(position).getDummyTypes(), this.mActivity));

        TextView textTV = (TextView) row.findViewById(R.id.single_addon_page_title);
        // When showAddonsName is true the title is hidden. Otherwise it shows the group name and
        // the style resolved for "single_addon_page_title".
        if (AppConfig.getInstance().showAddonsName()) {
            textTV.setVisibility(View.GONE);
        } else {
            textTV.setText(this.mAddons.get(position).getName());
            ResourceResolver.setStyleToTextViewByLevel(textTV, "single_addon_page_title", ResourceResolver.Level.PUBLICATION_TYPE);
        }

        container.addView(row);
        return row;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Only the reference is replaced. The pager must be told the data changed, and POSITION_NONE
     * then rebuilds every page from the new list.
     */
    public void setAddons(List<DummyTypeListWrapper> addons) {
        this.mAddons = addons;

    }

    /**
     * Event to click in one item
     *
     * @param adapterView The view
     * @param view        The clicked row view
     * @param position    The position
     * @param l           The row id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ((AddonsRowView) view).click();

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged rebuilds all
        // of them rather than keeping the current ones.
        return POSITION_NONE;
    }
}
