/*
 * Fragment that lists the billing products. It reads the shared BillingItems from a static field
 * of DialogBillingFragment and binds it through BillingItemListAdapter. On a tap it resolves the
 * row's SKU and matched id and passes both to DialogBillingFragment.onSelectedItem.
 */
package com.galdaro.visor.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdaro.R;

public class BillingListTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.billing_list_tab, container, false);
		ListView lv = (ListView) view.findViewById(R.id.billingListView);

		lv.setBackgroundColor(Color.parseColor("#efefef"));

		// The static field must be set before this view is created, and the click listener keeps
		// this same instance even if the field changes later.
		final BillingItems billingItems = DialogBillingFragment.mBillingItems;

		lv.setAdapter(new BillingItemListAdapter(getActivity(), billingItems));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Resolves the SKU the same way the adapter does, so the tapped row and the SKU
				// agree.
				String sku = billingItems.getSKUForIndex(position);
				
				DialogBillingFragment.onSelectedItem(sku,billingItems.getOriginalIdForSKU(sku));
			
			}
		});

		return view;
	}
}
