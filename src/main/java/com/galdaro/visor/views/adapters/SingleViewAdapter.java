/*
 * Builds one page per publication for a pager. Creating a page also starts addon downloads for
 * that publication's default dummy, hands the publication list to the billing service when one
 * exists, and reads the download state for a product id formed from the flow context, publication
 * and dummy ids. The page type depends on the showLoginButton option.
 */
package com.galdaro.visor.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.views.SingleViewPageExtended;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class SingleViewAdapter extends PagerAdapter {

	private AppCompatActivity mActivity;
	private List<Publication> mPublications;

	public SingleViewAdapter(final List<Publication> publications, final AppCompatActivity activity) {
		this.mPublications = publications;
		this.mActivity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPublications.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Publication mPub = mPublications.get(position);
		DummyType mDum = mPub.getDummyByDefault(VisorApp.getManager().getCurrentContext().getCurrentEdc());
		VisorApp.getManager().downloadAddonsForCurrentTPU(mPub, mDum, VisorApp.getContext().getCurrentEdc(), position);
		FlowContext mFlowContext = VisorApp.getManager().getCurrentContext();
		PublicationType mType = mFlowContext.getCurrentTPU();
		// The same inputs give the same id, which is also the key for the download state read
		// below.
		final String idProduct = IDUtils.generatedInternalId(mFlowContext.getIdSys(), mFlowContext.getIdTpu(), mPub.getId(), mDum.getId());

		final VisorBillingService service = VisorBillingService.getInstance();
		if (service != null) {
			service.setPublications(mPublications);
		}
		final ProgressiveDownload.DownloadStates state = ProgressiveDownload.getInstance().getStateForId(idProduct);
		SingleViewPage page;
		// The option can be missing; both null and false choose the plain page.
		boolean show = (VisorApp.getInstance().config.getOptionValueBoolean("showLoginButton", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD) != null
				&& VisorApp.getInstance().config.getOptionValueBoolean("showLoginButton", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD));
		if (show) {
			page = new SingleViewPageExtended(idProduct, mActivity, mType, mPub, (VisorApp.getManager().getUrlTPU()), state);
		} else {
			page = new SingleViewPage(idProduct, mActivity, mType, mPub, (VisorApp.getManager().getUrlTPU()), state);
		}

		container.addView(page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Replacing the list rebuilds every page, since getItemPosition reports all existing pages as
	 * gone.
	 */
	public void setPublications(List<Publication> publications) {
		mPublications = publications;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces each page to be recreated on a data change, so the downloads and billing setup
		// run again for every rebuilt page.
		return POSITION_NONE;
	}
}
