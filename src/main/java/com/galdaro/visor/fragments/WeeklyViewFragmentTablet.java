/*
 * Builds the tablet weekly reading screen. newInstance chooses this fragment or the mobile one
 * from the layout size and finds the starting publication. onCreateView adds a dimming overlay and
 * two side panels, addons and editions, that slide in from the right beside their buttons. In
 * weekly mode it also adds a bottom strip whose pager loads more publications as the user nears
 * its end. Each panel's open state lives in one flag that only its button's click listener flips,
 * so closing code goes through performClick to keep the flags in step with the animations.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.R;
import com.galdaro.visor.adapters.WeeklyAdapter;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.HorizontalListView;
import com.galdaro.visor.views.adapters.EditionsListAdapter;
import com.galdaro.visor.wrappers.UIWrapper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;

import java.util.List;

/**
 * Tablet fragment that also acts as the click listener for items in the weekly strip, which jump
 * the main pager to the chosen publication.
 */
public class WeeklyViewFragmentTablet extends SingleViewFragment implements WeeklyAdapter.OnItemClickListener {

	private boolean mIsOpenAddon = false;

	private boolean mIsOpenEdition = false;

	protected LinearLayout mEditionsPanel;

	protected ImageView mAddonButton;
	protected ImageView mEditionButton;

	protected EditionsListAdapter mEditionsAdapter;

	protected int mPanelWidth, mPanelHeight;

	protected View mEmptyView;

	protected float mAddonsPanelWidth;

	private View mScrollView;
	/**
	 * Distance in pixels that pushes the weekly strip off screen, from 250dp; at a density of 2.0
	 * that is 500px.
	 */
	private float translationDp;

	private boolean isScrollViewOpen = false;

	/**
	 * Large layouts get this class with the weekly layout, and other devices get the mobile
	 * single-view fragment. Either way the list is stored on the fragment.
	 */
	public static SingleViewFragment newInstance(List<Publication> publications) {
		SingleViewFragment f;
		if (DeviceUtils.isUsingLargeLayout()) {
			f = new WeeklyViewFragmentTablet();
			f.mLayoutId = R.layout.weekly;
		} else {
			f = new SingleViewFragmentMobile();
			f.mLayoutId = R.layout.single;
		}
		f.mPublications = publications;
		return f;
	}

	
	/**
	 * The weekly flag is set before delegating so either variant sees it. The loop finds the index
	 * whose id equals the given one: with ids [5, 8, 9] and id 8 it stops at 1, and an id not in
	 * the list leaves i equal to size, which falls back to 0.
	 */
	public static SingleViewFragment newInstance(List<Publication> publications, int idPublicationSelected) {

		SingleViewFragment.isWeekly = true;
		SingleViewFragment f = newInstance(publications);
		int i = 0;
		int position;
		int size = f.mPublications.size();
		for (; i < size; i++) {
			if (f.mPublications.get(i).getId().equals(idPublicationSelected)) {
				break;
			}
		}
		position = i == size ? 0 : i;
		mIdPublicationSelected = position;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = super.onCreateView(inflater, container, savedInstanceState);

		// The panel sizes must be read before initAddonsViews, because the positioning methods
		// size their layout params from them.
		mPanelWidth = (int) getResources().getDimension(R.dimen.weekly_addon_panel_width);
		mPanelHeight = (int) getResources().getDimension(R.dimen.weekly_addon_panel_height);

		// Found before initAddonsViews, since setPositionEditionsPanel lays this panel out.
		mEditionsPanel = (LinearLayout) ret.findViewById(R.id.weekly_editions_panel);

		ViewGroup singleMainLayout = (ViewGroup) ret.findViewById(R.id.single_main_layout);
		// The translucent black overlay goes in at child index 3 of the main layout and starts
		// fully transparent. It fades in while a panel is open and takes the touches meant to
		// close it.
		mEmptyView = new ViewClickListener(ret.getContext());
		mEmptyView.setBackgroundColor(0x99000000);
		mEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		singleMainLayout.addView(mEmptyView, 3);

		initAddonsViews(ret);
		initEditionsViews();

		setVisibilityAddonsView(false);

		// Only weekly mode has the bottom strip, its toggle button, its bar and the publication
		// pager.
		if (isWeekly) {
			translationDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources()
					.getDisplayMetrics());
			
			// The scroll view starts hidden below the screen
			mScrollView = ret.findViewById(R.id.weekly_horiz_scrollview);
			// The open flag is a field, so a view rebuilt while the strip was open keeps it on
			// screen.
			if (!isScrollViewOpen)
				mScrollView.setTranslationY(translationDp);

			ImageView view = (ImageView) ret.findViewById(R.id.weekly_scrollview_button);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap animates the strip down off screen or back up to zero over 500ms,
					// then flips the flag.
					if (isScrollViewOpen)
						mScrollView.animate().translationY(translationDp).setDuration(500)
								.setInterpolator(new AccelerateInterpolator());					
					else
						mScrollView.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateInterpolator());

					isScrollViewOpen = !isScrollViewOpen;
				}
			});
			
			Bitmap weeklyButtonBg = ResourceResolver.getImageByLevel(getContext(), "wv_coverflowshowbutton.png",
					Level.GLOBAL_PAYLOAD);
			view.setImageBitmap(weeklyButtonBg);

			ImageView barView = (ImageView) ret.findViewById(R.id.bar);
			Bitmap barBg = ResourceResolver.getImageByLevel(getContext(), "wv_coverflowtopbar.png", Level.GLOBAL_PAYLOAD);
			barView.setImageBitmap(barBg);

			mWeeklyAdapter = new WeeklyAdapter(mPublications, getContext(), this);
			mPreviousEditionsViewPager = ((ViewPager) ret.findViewById(R.id.weekly_viewpager));
			mPreviousEditionsViewPager.setAdapter(mWeeklyAdapter);
			mPreviousEditionsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Checked only when a drag or fling settles. More is loaded when the adapter
					// has fewer items than fit on screen, or when the current item is the last one
					// that still fills the screen. With 10 publications and 4 per screen, settling
					// on item 6 calls loadNext(6).
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						int actualPosition = mPreviousEditionsViewPager.getCurrentItem();
						int actualPages = (int) mWeeklyAdapter.getActualPagesOnScreen();
						if(mWeeklyAdapter.getCount() < actualPages
								|| actualPosition == mPublications.size()-actualPages) {
							loadNext(actualPosition);
						}
					}
				}
			});
			mPreviousEditionsViewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops parent views from taking the gesture so horizontal drags stay with
					// this pager.
					mPreviousEditionsViewPager.requestDisallowInterceptTouchEvent(true);
					
                    // When every item already fits on screen the pager cannot scroll, so no settle
                    // event would come. A move gesture loads more instead and is consumed.
                    if (mWeeklyAdapter.getCount() <= mWeeklyAdapter.getActualPagesOnScreen())
                    	if(event.getAction()==MotionEvent.ACTION_MOVE) {
                    		loadNext(mPreviousEditionsViewPager.getCurrentItem());
                    		return true;
                    	}
                    return false;
				}
			});

			// Fills the strip at creation when the list is shorter than the adapter expects to
			// show.
			if(mPublications.size() < mWeeklyAdapter.getExpectedPagesOnScreen()) {
				loadNext(mPreviousEditionsViewPager.getCurrentItem());
			}
		}

		return ret;
	}

	// Dimming overlay that closes the open panels when touched outside of them
	class ViewClickListener extends View {
		/**
		 * Reused rects that hold each panel's hit box on every touch.
		 */
		Rect mAddonsRect = new Rect();
		Rect mEditionsRect = new Rect();

		public ViewClickListener(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// While either panel is open the overlay consumes every touch, so nothing behind it
			// reacts. Only an ACTION_UP outside every open panel closes them.
			if (mIsOpenAddon || mIsOpenEdition) {
				mAddonsPanel.getHitRect(mAddonsRect);
				mEditionsPanel.getHitRect(mEditionsRect);
				if (!(mIsOpenAddon && mAddonsRect.contains((int) event.getX(), (int) event.getY()))
						&& !(mIsOpenEdition && mEditionsRect.contains((int) event.getX(), (int) event.getY()))) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						forceClosePanels();
					}
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Picking a strip item shows that page in the main pager and slides the strip away with the
	 * same 500ms animation as its toggle button.
	 */
	@Override
	public void onItemClick(int position) {
		mViewPager.setCurrentItem(position);
		mScrollView.animate().translationY(translationDp).setDuration(500).setInterpolator(new AccelerateInterpolator());
		isScrollViewOpen = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The rebuilt view places both panels in their closed position. Closing them first resets
		// the open flags to match, and the detach/attach pair then inflates the layout again for
		// the new configuration.
		forceClosePanels();
		if (!isDetached()) {
			getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	/**
	 * Both panels are first placed off screen. Each button then toggles its own panel, passing
	 * whether the other panel is closed so the overlay changes only when no other panel keeps it
	 * visible.
	 */
	protected void initAddonsViews(View v) {
		setPositionAddonsPanel();
		setPositionEditionsPanel();	

		mAddonButton = (ImageView) v.findViewById(R.id.single_addons_button);
		if (mAddonButton != null) {
			ResourceResolver.setImageBitmapByLevel(mAddonButton, "publicacion_boton_suplementos_vertical_tablet.png",
					Level.PUBLICATION_TYPE);

			mAddonButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					animateOpenTransition(mIsOpenAddon, !mIsOpenEdition, mAddonButton, mAddonsPanel);
					mIsOpenAddon = !mIsOpenAddon;
				}
			});
		}

		mEditionButton = (ImageView) v.findViewById(R.id.single_edition_button);
		if (mEditionButton != null) {
			ResourceResolver.setImageBitmapByLevel(mEditionButton, "publicacion_boton_ediciones_vertical_tablet.png",
					Level.PUBLICATION_TYPE);

			mEditionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					animateOpenTransition(mIsOpenEdition, !mIsOpenAddon, mEditionButton, mEditionsPanel);
					mIsOpenEdition = !mIsOpenEdition;
				}
			});
		}

		setVisibilityAddonsView(false);
	}
	
	/**
	 * Fills the editions list from the current publication's dummies, ordered by sortEditions
	 * against the current TPU's editions. Choosing one closes the panels, makes it the current
	 * edition, refreshes the main adapter and reloads the addons and editions.
	 */
	void initEditionsViews() {
		mEditionsAdapter = new EditionsListAdapter();
		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication()
				.getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));

		UIWrapper
				.setBackground(mEditionsPanel, "ediciones_horiz.9.png", Level.PUBLICATION_TYPE);

		HorizontalListView listview = (HorizontalListView) mEditionsPanel.findViewById(R.id.editions_list_view);
		listview.setAdapter(mEditionsAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				forceClosePanels();

				VisorApp.getContext().setEdition((String) v.getTag());

				mSingleViewAdapter.notifyDataSetChanged();

				updateAddons();
			}
		});
	}
	
	/**
	 * setVisibilityAddonsView reads the addons adapter's count directly, so the call is skipped
	 * until that adapter exists.
	 */
	@Override
	protected void updateVisibilityAddonsView() {
		if (mVertAddonsAdapter != null)
			setVisibilityAddonsView(true);
	}

	@Override
	protected void updateAddons() {
		super.updateAddons();

		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication()
				.getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
		mEditionsAdapter.notifyDataSetChanged();
	}

	/**
	 * The overlay is reset to transparent at once. A button's enabled state and alpha change only
	 * when its target state differs from the current one, so repeat calls do not animate again.
	 * The addons button needs at least one addon, and the editions button needs more than one
	 * dummy in the current publication.
	 */
	void setVisibilityAddonsView(boolean animate) {
		boolean hasAddons = true;
		if (mVertAddonsAdapter.getCount() == 0) {
			hasAddons = false;
		}

		ObjectAnimator.ofFloat(mEmptyView, "alpha", new float[] { 0.0f }).setDuration(0).start();

		if (mAddonButton.isEnabled() != hasAddons) {
			mAddonButton.setEnabled(hasAddons);
			ObjectAnimator.ofFloat(mAddonButton, "alpha", new float[] { (hasAddons) ? 1.0f : 0.0f })
					.setDuration((animate) ? ANIMATIONS_DURATION : 0).start();
		}

		boolean editionsButtonVisibility = false;
		FlowContext context = VisorApp.getContext();
		if (context != null) {
			Publication publication = context.getCurrentPublication();
			if (publication != null) {
				List<DummyType> editions = publication.getDummiesList();
				editionsButtonVisibility = editions != null && editions.size() > 1;
			}
		}

		if (mEditionButton.isEnabled() != editionsButtonVisibility) {
			mEditionButton.setEnabled(editionsButtonVisibility);
			
			ObjectAnimator.ofFloat(mEditionButton, "alpha",
					new float[] { (editionsButtonVisibility) ? 1.0f : 0.0f }).setDuration((animate) ? ANIMATIONS_DURATION : 0).start();
		}
	}

	/**
	 * Clicks go through the buttons' own listeners, so each close animation also flips its flag.
	 */
	void forceClosePanels() {
		if (mIsOpenAddon) {
			mAddonButton.performClick();
		}
		if (mIsOpenEdition) {
			mEditionButton.performClick();
		}
	}

	/**
	 * Anchored to the parent's top right under a top margin. A zero-length animator shifts it
	 * right by its width so it starts off screen, and it is hidden during the move so the jump is
	 * not seen.
	 */
	protected void setPositionAddonsPanel() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
		lp.topMargin = (int) getResources().getDimension(R.dimen.weekly_addon_panel_top_margin);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAddonsPanel.setLayoutParams(lp);

		mAddonsPanel.setVisibility(View.INVISIBLE);
		ObjectAnimator.ofFloat(mAddonsPanel, "translationX", new float[] { mPanelWidth }).setDuration(0).start();
		mAddonsPanel.setVisibility(View.VISIBLE);
	}

	protected void setPositionEditionsPanel() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPanelWidth, mPanelHeight);
		// The editions panel lines up with the top of its button rather than taking a fixed
		// margin.
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.single_edition_button);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mEditionsPanel.setLayoutParams(lp);

		mEditionsPanel.setVisibility(View.INVISIBLE);
		ObjectAnimator.ofFloat(mEditionsPanel, "translationX", new float[] { mPanelWidth }).setDuration(0).start();
		mEditionsPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Closing moves the button back to zero and the panel right by mPanelWidth. Opening moves the
	 * button left by the same width, so it stays beside the panel sliding in to zero. With a 300px
	 * panel, opening leaves the button at -300 and the panel at 0. The overlay fades only when
	 * closeOther is true.
	 */
	protected void animateOpenTransition(boolean isOpen, boolean closeOther, View button, View panel) {
		if (isOpen) {
			ObjectAnimator.ofFloat(button, "translationX", new float[] { 0f }).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(panel, "translationX", new float[] { mPanelWidth }).setDuration(ANIMATIONS_DURATION).start();
			if (closeOther)
				ObjectAnimator.ofFloat(mEmptyView, "alpha", new float[] { 0.0f }).setDuration(ANIMATIONS_DURATION).start();
		} else {
			ObjectAnimator.ofFloat(button, "translationX", new float[] { -mPanelWidth }).setDuration(ANIMATIONS_DURATION).start();
			ObjectAnimator.ofFloat(panel, "translationX", new float[] { 0f }).setDuration(ANIMATIONS_DURATION).start();
			if (closeOther)
				ObjectAnimator.ofFloat(mEmptyView, "alpha", new float[] { 1.0f }).setDuration(ANIMATIONS_DURATION).start();
		}
	}
}
