/*
 * Vertical pager whose pages each show one addon group: a title and a horizontal HListView of the
 * group's dummy types, backed by an AddonsPageAdapter. The adapter is also the click listener of
 * every list, turning a tapped row into a click on its AddonsRowView.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.AddonsRowView;
import com.galdaro.visor.views.verticalviewpager.VerticalPagerAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class VerticalAddonsViewAdapter extends VerticalPagerAdapter implements AdapterView.OnItemClickListener {

	private List<DummyTypeListWrapper> mAddons;
	private Activity mActivity;

	public VerticalAddonsViewAdapter(List<DummyTypeListWrapper> addons) {
		this.mAddons = addons;
	}

	/**
	 * With the one-argument constructor the activity stays null and is passed as null to every
	 * AddonsPageAdapter.
	 */
	public VerticalAddonsViewAdapter(List<DummyTypeListWrapper> addons, Activity activity) {
		this.mAddons = addons;
		this.mActivity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		if (mAddons != null) {
			return mAddons.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View layout = inflater.inflate(R.layout.addons_page_vertical, container, false);
		HListView hlview = (HListView) layout.findViewById(R.id.addon_page_list);
		hlview.setBackgroundColor(Color.TRANSPARENT);
		hlview.setOnItemClickListener(this);
		hlview.setAdapter(new AddonsPageAdapter(mAddons.get(position).getDummyTypes(), mActivity));
		TextView text = (TextView) layout.findViewById(R.id.single_addon_page_title);
		// The title is hidden when this option returns true; otherwise it shows the group name,
		// styled at publication type level.
		if (AppConfig.getInstance().showAddonsName()) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(mAddons.get(position).getName());
			ResourceResolver.setStyleToTextViewByLevel(text, "single_addon_page_title", ResourceResolver.Level.PUBLICATION_TYPE);
		}
		container.addView(layout);
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Only swaps the list; existing pages keep their content until the pager rebuilds them.
	 */
	public void setAddons(List<DummyTypeListWrapper> addons) {
		this.mAddons = addons;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row of these lists is expected to be an AddonsRowView.
		AddonsRowView currentView = (AddonsRowView) view;
		currentView.click();

	}
}
