/*
 * Lays out publication types two per row for handsets: row n shows item 2n on the left and item
 * 2n+1 on the right. On the last row of an odd-sized list the right cell is hidden. Each cover's
 * tag holds its list index, and one shared click handler passes that index to the
 * KioskListAdapterListener. The free-sash setting and the row count are read once, in the
 * constructor. Date labels are bound only if date display was enabled when the row was inflated.
 */
package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.ImageSashView;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class KioskAdapterMobile extends BaseAdapter {
	
	public static String LOG_TAG = "KioskAdapterMobile";
	
	/**
	 * Listener for click events on KioskListAdapter.
	 */
	public interface KioskListAdapterListener {
		void onClick(int position);
	}
	
    private class OnCoverClick implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set on each bind; after clear() the listener is null
            // and a click throws.
            mListener.onClick( ( Integer ) v.getTag() );
        }
    }
	
    private boolean mCornerEnable;
    ImageSashView.CORNER_POSITION mCornerPosition;
    
	private List<PublicationType> mPublicationTypes;	
	private KioskListAdapterListener mListener;
    private int mCount;

    private OnCoverClick onCoverClick;

	
	public KioskAdapterMobile(List<PublicationType> listPublications, KioskListAdapterListener listener) {

	    onCoverClick = new OnCoverClick();

	    final int valueSash = AppConfig.getFreeSashPosition();
	    // A value of 0 turns the band off and selects the first constant; a value k greater than 0
	    // selects constant k-1, so 3 gives values()[2]. The value must lie between 0 and the
	    // number of constants, or the lookup throws.
	    mCornerEnable = (valueSash != 0);
	    mCornerPosition = ImageSashView.CORNER_POSITION.values()[valueSash - ((mCornerEnable) ? 1 : 0)];
	    
	    mPublicationTypes = listPublications;
	    mListener = listener;
	    
	    // Rows are the item count divided by two, rounded up: 5 items give 2, plus 1 for the odd
	    // item, so 3 rows. The list size is read only here.
	    mCount  = mPublicationTypes.size()/ 2;
	    if ( ( mPublicationTypes.size() % 2 ) != 0 ) {
	        mCount++;
	    }
    }
	
	@Override
	public int getCount() {
		return mCount; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = null;
		ViewHolder views  = null;
		
		if (convertView == null) {
			
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.kiosk_fragment_row_mobile, parent, false);
			
			views = new ViewHolder();
			views.leftCover = (ImageSashView)v.findViewById(R.id.handsetkiosk_fragment_left_cover);
			views.leftTitle = (TextView)v.findViewById(R.id.handsetkiosk_fragment_left_title);
			
			views.rightCell = (LinearLayout)v.findViewById(R.id.handsetkiosk_fragment_cell_right);
			views.rightCover = (ImageSashView)v.findViewById(R.id.handsetkiosk_fragment_right_cover);
			views.rightTitle = (TextView)v.findViewById(R.id.handsetkiosk_fragment_right_title);

			// check if is active date config kiosk
			boolean showDateConfig = AppConfig.getInstance().showLastDateKiosk();				
							
			// Load new views 
			if(showDateConfig){								
				views.leftDate  = (TextView) v.findViewById(R.id.handsetkiosk_fragment_left_date);
				views.rightDate = (TextView) v.findViewById(R.id.handsetkiosk_fragment_rigth_date);
			}	  
			
			v.setTag(views);
			
		} else {
			
			v = convertView;
			views = (ViewHolder) v.getTag();
		}
		
		
		// Define the left position 
        int index = ((position) * 2);
        PublicationType pub = mPublicationTypes.get(index);

        views.leftTitle.setText(pub.getName());
        ResourceResolver.setStyleToTextViewByLevel(views.leftTitle, "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);

        // The date field is null when dates were disabled when this row was inflated.
        if (views.leftDate != null) {
			ResourceResolver.setStyleToTextViewByLevel(views.leftDate, "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
            views.leftDate.setVisibility(View.VISIBLE);
			views.leftDate.setText(pub.getLastPubDateFormatted());
		}
        
        // Removing the cover from the image cache first makes every bind fetch the cover again
        // instead of reusing the cached bitmap.
        ImageLoaderWrapper.clearImageFromCache(pub.getLastcoverthmbURL());
        ImageLoaderWrapper.displayImage(pub.getLastcoverthmbURL(), views.leftCover);
        views.leftCover.setShowBand(mCornerEnable && pub.isFree());
        views.leftCover.setSashPosition(mCornerPosition);
        // The tag carries the list index for the click handler.
        views.leftCover.setTag(index);

        // Set listener
        views.leftCover.setOnClickListener(onCoverClick);  
                
        // With 5 items, mCount is 3, so row 2 shows only item 4 and the right cell is hidden.
        if ( ( position == ( mCount - 1 ) ) && ( ( mPublicationTypes.size() % 2 ) != 0 ) ) {
            views.rightCell.setVisibility(View.GONE);
		} else {
		    // The cell is made visible again because a recycled row may have been hidden on an odd
		    // last row.
		    views.rightCell.setVisibility(View.VISIBLE);
            
		    // Load the next item
            index++;
            pub = mPublicationTypes.get(index);             
            views.rightTitle.setText(pub.getName());
            ResourceResolver.setStyleToTextViewByLevel(views.rightTitle, "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);
            
            ImageLoaderWrapper.clearImageFromCache(pub.getLastcoverthmbURL());
            ImageLoaderWrapper.displayImage(pub.getLastcoverthmbURL(), views.rightCover);
            views.rightCover.setShowBand(mCornerEnable && pub.isFree());
            views.rightCover.setSashPosition(mCornerPosition);
            views.rightCover.setTag(index);
            
            // Click listener
            views.rightCover.setOnClickListener(onCoverClick);
            
            if (views.rightDate != null) {
 				ResourceResolver.setStyleToTextViewByLevel(views.rightDate, "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
                views.rightDate.setVisibility(View.VISIBLE);
 				views.rightDate.setText(pub.getLastPubDateFormatted());
 			}
		}
		
		return v;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	static private class ViewHolder {
		
		public ImageSashView leftCover;
		public TextView leftTitle;
		public TextView leftDate;
		public LinearLayout rightCell;
		public ImageSashView rightCover;
		public TextView rightTitle;
		public TextView rightDate;
	}
	
	/**
	 * After this, getView throws; getCount still returns the count computed in the constructor.
	 */
	public void clear() {
		mListener = null;
		mPublicationTypes = null;
	}
	
}
