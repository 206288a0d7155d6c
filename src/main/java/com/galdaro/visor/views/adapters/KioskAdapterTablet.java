/*
 * Shows one ImageCell per publication type, with the cell layout chosen by the CellType given at
 * construction. Each bind sets the title, free band, sash corner and last date, then reloads the
 * cover. With the single-argument constructor the list stays null, so getCount throws.
 */
package com.galdaro.visor.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.ImageCell;
import com.galdaro.visor.views.ImageSashView;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class KioskAdapterTablet extends BaseAdapter {
	
	public static String LOG_TAG = "KioskAdapterTablet";
	
	/** ImageCell.CellType */
	private ImageCell.CellType mCellType;

    private boolean mCornerEnable;
    ImageSashView.CORNER_POSITION mCornerPosition;

	
	/** List of data. */
	private List<PublicationType> mPublicationTypes;
	
	/**
	 * Constructor
	 * CellType used to load the appropriate cell layout
	 */
	public KioskAdapterTablet(ImageCell.CellType type) {
		mCellType = type;
		initView();
	}

	/**
	 * Constructor
	 */
	public KioskAdapterTablet(ImageCell.CellType type, List<PublicationType> listPublications) {
		this(type);
		mPublicationTypes = listPublications;
		initView();
	}
	
	void initView() {
	    int valueSash = AppConfig.getFreeSashPosition();
        mCornerEnable = valueSash !=0;
        // Same mapping as the handset adapter: 0 turns the band off and selects the first
        // constant, and k greater than 0 selects constant k-1; the configured value must lie in
        // that range or the lookup throws.
        mCornerPosition = ImageSashView.CORNER_POSITION.values()[valueSash -  ((mCornerEnable)? 1 : 0)];
	}

	@Override
	public int getCount() {
		return  mPublicationTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mPublicationTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		View v = null;
		
		if (convertView == null) {			
			// Recycled views are cast to ImageCell below, so only cells of this adapter's type
			// should come back here.
			v = ImageCell.newInstance(parent.getContext(), mCellType);
		} 
		else {
			v = convertView;
		}
		
		// Configure the view depending the CellType
		final PublicationType pub = (PublicationType) getItem(position);
		final ImageCell cell = (ImageCell) v;
        
        cell.setTitle(pub.getName());
        // The band shows only when the sash is enabled in config and the publication is free.
        cell.setFree( mCornerEnable && pub.isFree());
        cell.setSashPosition(mCornerPosition);
        cell.setLastDate(pub.getLastPubDateFormatted());
        
        ResourceResolver.setStyleToTextViewByLevel(cell.getTitle(), "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);

        // The cover is removed from the image cache first, so each bind loads it again.
        ImageLoaderWrapper.clearImageFromCache(pub.getLastcoverthmbURL());
        ImageLoaderWrapper.displayImage(pub.getLastcoverthmbURL(), cell.getImageView());
       
		return v;
	}
	
}
