/*
 * Adapts a BillingItems collection to a list view with one row per product. Each position maps to
 * a SKU through BillingItems, and each row shows the store price, a display title and, for
 * subscriptions only, a description.
 */
package com.galdaro.visor.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdaro.R;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class BillingItemListAdapter extends BaseAdapter { 
	
	private Context mContext;
	
	private BillingItems mBillingItems;
	
	public BillingItemListAdapter(Context context,
			BillingItems billingItems) {
		mContext = context;
		mBillingItems = billingItems;
	}

	@Override
	public int getCount() {
		
		return mBillingItems.getItemCount();
	}

	@Override
	public Object getItem(int position) {		
		return mBillingItems.getSKUForIndex(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parrent) {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused.
		View view = inflater.inflate(R.layout.billing_list_item, parrent, false);
		
		String sku = mBillingItems.getSKUForIndex(position);
		
		SkuDetails productDetail = mBillingItems.getDetail(sku);

		
		TextView billingItemDescription = (TextView) view.findViewById(R.id.billingItemDescription);
		TextView billingItemTitle = (TextView) view.findViewById(R.id.billingItemTitle);
		TextView billingItemPrice = (TextView) view.findViewById(R.id.billingItemPrice);
	
		billingItemPrice.setText(productDetail.getPrice());

		billingItemTitle.setText(mBillingItems.getLiteralForSKU(sku));
		
		// TextView only runs a marquee while it is selected, so this takes effect when the layout
		// uses marquee ellipsizing.
		billingItemTitle.setSelected(true);
		
		if(mBillingItems.isSubscription(sku)) {
			// The description is shown only if the title does not already contain it. For example,
			// the title "Monthly plan" with the description "Monthly" hides the description.
			boolean isDescAddicional = (productDetail != null) ? !productDetail.getTitle().contains(productDetail.getDescription()) : false; 
			if(isDescAddicional) {
				billingItemDescription.setText(productDetail.getDescription());
			}else{
				billingItemDescription.setVisibility(View.GONE);
			}
		}else{
			billingItemDescription.setVisibility(View.GONE);
		}
		return view;
	}
}
