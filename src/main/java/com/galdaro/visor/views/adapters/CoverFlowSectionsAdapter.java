/*
 * Builds one labelled row per section of an issue, with the section name as the label. The row at
 * mItemSelected gets the selected background image and font, and all other rows get the default
 * ones, both resolved at issue level. Changing the selection through setmItemSelected does not
 * redraw anything, so the caller must refresh the list afterwards. After clear() the issue and
 * inflater are null, so any later getCount, getView or getSections call throws a
 * NullPointerException.
 */
package com.galdaro.visor.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Section;

import java.util.List;

public class CoverFlowSectionsAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private IssueItems mIssueItem;
	/**
	 * Index of the highlighted section; it starts at 0, so the first section is highlighted until
	 * a caller changes it.
	 */
	public int mItemSelected;
	
	public int getmItemSelected() {
		return mItemSelected;	
	}

	public void setmItemSelected(int mItemSelected) {
		this.mItemSelected = mItemSelected;
	}
	
	public CoverFlowSectionsAdapter(Context context, IssueItems issue) {
		mLayoutInflater = LayoutInflater.from(context);
		mIssueItem = issue;
		mItemSelected = 0;
	}
	
	@Override
	public int getCount() {	
		// The count reads the issue's section list on every call, so it follows changes to that
		// list.
		return mIssueItem.getSections().size();
	}	
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
				
		ViewHolder viewHolder;
		
		if ( convertView == null ) {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied to the row.
			convertView = mLayoutInflater.inflate(R.layout.cover_flow_sections, null);
			viewHolder = new ViewHolder();
			viewHolder.option  = (TextView) convertView.findViewById(R.id.cover_flow_sections_label);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = ViewHolder.from(convertView.getTag());
		}
		
		final Context ctx = convertView.getContext();
		Bitmap backgroundImg = null;
		
		// Background and font are set again on every bind, in both branches, so a recycled row
		// never keeps the highlight of the position it showed before.
		if (mItemSelected == position) {
			backgroundImg = ResourceResolver.getImageByLevel(ctx, "coverflow_seccion_select_bg.png",
                    ResourceResolver.Level.ISSUE);
			ResourceResolver.setStyleToTextViewByLevel(viewHolder.option, "coverflowSectionSelectFont",
                    ResourceResolver.Level.ISSUE);
		} else {
			backgroundImg = ResourceResolver.getImageByLevel(ctx, "coverflow_seccion_no_select_bg.png",
                    ResourceResolver.Level.ISSUE);
			ResourceResolver.setStyleToTextViewByLevel(viewHolder.option, "coverflowSectionDefaultFont",
                    ResourceResolver.Level.ISSUE);
		}
		
		// set background
		ViewCompat.setBackground(convertView, new BitmapDrawable(ctx.getResources(), backgroundImg));
		
		// Show the section name
		viewHolder.option.setText(mIssueItem.getSections().get(position).getSectionName());
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView option; 
		
		/**
		 * Only casts the tag that getView stored on the inflated row.
		 */
		public static ViewHolder from(Object obj) {
			return (ViewHolder) obj;
		}
	}
	
	public void clear() {
		mIssueItem = null;
		mLayoutInflater = null;
	}

    public List<Section> getSections() {
        return mIssueItem.getSections();
    }

}
