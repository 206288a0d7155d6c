/*
 * Pages through a list of slides, optionally without end. With looping on, the count is
 * Integer.MAX_VALUE and each position maps onto a slide by modulo. With Ken Burns on, position 0
 * shows a KenBurnsView animating every slide image, and all other positions show a GalleryView.
 * The Ken Burns view is held only through a soft reference, so startKenburns and restartKenburns
 * do nothing once it has been collected.
 */
package com.galdaro.visor.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.GalleryView;
import com.galdaro.visor.views.KenBurnsView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Slide;

import java.lang.ref.SoftReference;
import java.util.List;

public class SlideShowAdapter extends PagerAdapter {

	private List<Slide> mSlides;
	/**
	 * Taken once from the list at construction; looping needs at least one slide, since positions
	 * are reduced modulo this count.
	 */
	private final int mSlidesCount;
	private Boolean mLoop;
	private boolean mKenburns;

	private boolean mIsEmbbed;

	public SlideShowAdapter(List<Slide> slides, boolean loop, boolean isEmbedded, boolean kenburns, IndexPath indexPath, ViewPagerPage.ParentInfo parent, int position) {
		this.mSlides = slides;
		this.mIsEmbbed = isEmbedded;
		this.mSlidesCount = slides.size();
		mLoop = loop;
		mKenburns = kenburns;
		mIndexPath = indexPath;
		mParentInfo = parent;
		mParentId = position;
	}

	public void setLoop(boolean loop) {
		this.mLoop = loop;
	}

	@Override
	public int getCount() {
		if (mLoop) {
			return Integer.MAX_VALUE;
		} else {
			return mSlidesCount;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof KenBurnsView) {
			KenBurnsView kenBurns = (KenBurnsView) object;
			// Stops the animation before the view is detached.
			kenBurns.stop();
		}
		((ViewPager) container).removeView((View) object);
	}

	private SoftReference<KenBurnsView> mKenburnsView;
	private final IndexPath mIndexPath;
	private final ViewPagerPage.ParentInfo mParentInfo;
	private final int mParentId;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		int posit = position;
		if (mLoop) {
			// Example: with 3 slides, position 7 shows slide 7 % 3 = 1.
			posit = position % mSlidesCount;
		}
		Slide slide = mSlides.get(posit);
		if (position == 0 && mKenburns) {
			if (position > mSlidesCount - 1) {
				view = new GalleryView(container.getContext(), slide, mIsEmbbed, mIndexPath, mParentInfo, mParentId);
			} else {
				KenBurnsView kenBurnsView = new KenBurnsView(container.getContext());
				view = kenBurnsView;
				kenBurnsView.setBitmaps(getSlidesPath());
				mKenburnsView = new SoftReference<KenBurnsView>((KenBurnsView) view);
			}
		} else {
			view = new GalleryView(container.getContext(), slide, mIsEmbbed, mIndexPath, mParentInfo, mParentId);
		}

		container.addView(view);
		return view;
	}

	private String[] getSlidesPath() {
		// The array size comes from the stored count, so it must match the current list size.
		String[] slidesUrl = new String[mSlidesCount];
		int i = 0;
		for (Slide slide : mSlides) {
			slidesUrl[i++] = slide.getFszeFullPath();
		}
		return slidesUrl;
	}

	public void startKenburns() {
		if (mKenburnsView != null) {
			final KenBurnsView kenburns = mKenburnsView.get();
			if (kenburns != null)
				kenburns.start();
		}
	}

	public void clear() {
		// After this no item can be created, since instantiateItem reads the list.
		mSlides = null;

	}

	public void restartKenburns() {
		if (mKenburnsView != null) {
			final KenBurnsView kenburns = mKenburnsView.get();
			if (kenburns != null)
				kenburns.restart();
		}
	}

}
