/*
 * Lists editions, each in an EditionRowView showing the edition's name and a cover thumbnail
 * loaded from the app's base URL. Data arrives only through setEditions, and the count stays zero
 * until a list is set.
 */
package com.galdaro.visor.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.views.EditionRowView;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

public class EditionsListAdapter extends BaseAdapter {
	
	List<DummyType> mEditions;
	
	public void setEditions(List<DummyType> editions) {
		mEditions = editions;
	}

	@Override
	public int getCount() {
		return mEditions == null ? 0 : mEditions.size();
	}

	@Override
	public Object getItem(int position) {
		
		Object item = null;
		// Positions past the end give null instead of throwing, but a null list still throws here.
		if(mEditions.size() > position) {
			item = mEditions.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any recycled view is cast directly, so this adapter must only ever receive
		// EditionRowView instances back.
		EditionRowView v = (EditionRowView) convertView;
		
		if(v == null) {
			v = new EditionRowView(parent.getContext());
		} 
		
		final String nameEdition = mEditions.get(position).getName();	
		v.setTag(nameEdition);
		
		String urlbase = VisorApp.getContext().getUrlBase();
		// The thumbnail address is the base URL followed directly by the edition's cover path,
		// with no separator added.
		v.updateRow(nameEdition, urlbase + mEditions.get(position).getCoverthmb());
		
		return v;
	}

}
