/*
 * Shows the publications of the last publication type in a horizontal pager, with a second pager
 * (horizontal or vertical, whichever the layout contains) listing the addons of the current
 * publication. Every page change is mirrored into the flow manager from VisorApp.getManager(): the
 * cursor is moved, the publication is marked selected, the arrow buttons are refreshed, and
 * reaching the last page asks the manager for the next batch. The fragment also observes addon
 * changes and reloads the addons pager on the UI thread when the changed position is the one on
 * screen. The static mIdPublicationSelected is written by newInstance and read during view
 * creation, so newInstance must run before the view is built. Subclasses supply the tablet or
 * mobile behaviour and decide addon visibility in updateVisibilityAddonsView.
 */
package com.galdaro.visor.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.adapters.WeeklyAdapter;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.banners.BannersManager;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.CollectionUtils;
import com.galdaro.visor.utils.MetricUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.ZoomOutPageTransformer;
import com.galdaro.visor.views.adapters.AddonsViewAdapter;
import com.galdaro.visor.views.adapters.SingleViewAdapter;
import com.galdaro.visor.views.adapters.VerticalAddonsViewAdapter;
import com.galdaro.visor.views.verticalviewpager.CircleIndicatorProxy;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.wrappers.UIWrapper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This class allows the viewer to display a single publication view for hybrid
 * apps (tablet AND phone).
 * 
 */
public abstract class SingleViewFragment extends Fragment implements
        View.OnClickListener, Observer {

    public static final String TAG = "SingleViewFragment";

    /**
     * Backing list for the publication pager and the reference for updateButtons; it is replaced
     * by the manager's list in initViews, onViewStateRestored and after a successful loadNext.
     */
    protected List<Publication> mPublications = new LinkedList<Publication>();
    /**
     * Layout inflated in onCreateView; it is saved under LAYOUT_ID and read back, so a layout
     * chosen before the first creation survives recreation.
     */
    protected int mLayoutId = R.layout.single;
    protected ViewPager mViewPager;
    /**
     * An adapter for the horizontal addons views.
     */
    protected AddonsViewAdapter mHorizAddonsAdapter;
    /**
     * An adapter for the vertical addons views.
     */
    protected VerticalAddonsViewAdapter mVertAddonsAdapter;
    /**
     * A pager for the vertical addons views.
     */
    protected VerticalViewPager mVertAddonsPager;

    /**
     * Horizontal addons pager, non-null only when the layout contains single_addons_pager; the
     * vertical pager and adapter then stay null. Every addons helper below checks the horizontal
     * side first.
     */
    protected ViewPager mAddonsPager;
    protected LinearLayout mAddonsPanel;
    
    /**
     * Not assigned in this class; the weekly scrolling code only touches it when it is non-null.
     */
    protected ViewPager mPreviousEditionsViewPager;
    
    /**
     * Receives the refreshed publication list in loadNext when the kiosk is weekly and the
     * previous-editions pager exists.
     */
    protected WeeklyAdapter mWeeklyAdapter;

    /**
     * Page dots for the addons pager, bound directly to the horizontal pager or through a
     * CircleIndicatorProxy for the vertical one.
     */
    protected CirclePageIndicator mCircleIndicator;

    /**
     * Created only while null in initViews, so a recreated view reuses the same adapter; onAttach
     * notifies it when it already exists.
     */
    protected SingleViewAdapter mSingleViewAdapter;

    private ImageButton mBackwardBtn;
    private ImageButton mForwardBtn;

    private TextView mKioskTextView;
    private TextView mDownloadsTextView;
    private ImageView mKioskImageView;
    private ImageView mDownloadsImageView;
    private LinearLayout mTabBar;

    /**
     * Position in the publication list, not an id, of the page shown first. Being static, it is
     * shared by every instance: newInstance writes it and onCreateView and initViews read it.
     */
    protected static int mIdPublicationSelected = 0;

    /**
     * Shown while the next batch of publications loads and faded out on success or error.
     */
    private ProgressBar mLoadBar;
    /**
     * Both fades are created in initAnimation, which runs before initViews because updateButtons
     * starts them.
     */
    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView and
     * onViewStateRestored.
     */
    private static final String CURRENT_VIEWPAGER_INDEX = "viewpager_idx";
    private static final String CURRENT_ADDONSPAGER_INDEX = "addonpager_idx";
    private static final String LAYOUT_ID = "layout_id";

    protected static final int ANIMATIONS_DURATION = 350;
    
    /**
     * Exists only when the layout has the banner WebView; a new ad is requested each time the
     * publication pager settles.
     */
    private BannersManager bannerMngr; 
    private WebView bannerWebView;

    /**
     * Whether we are displaying weekly publications.
     */
    public static boolean isWeekly;

    /**
     * The framework recreates fragments through a public no-argument constructor, so a recreated
     * instance does not get the list passed to newInstance; onViewStateRestored reloads it from
     * the manager instead.
     */
    public SingleViewFragment() {

    }

    /**
     * Creates a new instance of the SingleViewFragment (depending on if the
     * device is a tablet or phone).
     * 
     * @param publications
     *            list of publications of the viewer
     * @return an instance of SingleViewFragment
     */
    public static SingleViewFragment newInstance(List<Publication> publications) {
        
        // An integer resource equal to 1 selects the mobile subclass; any other value selects the
        // tablet one.
        SingleViewFragment f = null;
        if (VisorApp.getInstance().getResources()
                .getInteger(R.integer.layout_taking) != 1) {
            f = new SingleViewFragmentTablet();
        } else {
            f = new SingleViewFragmentMobile();
        }
        // The caller's list is stored as the fragment's list without copying.
        f.mPublications = publications;
        return f;
    }

    /**
     * Creates a new instance of the SingleViewFragment with a specific
     * publication selected.
     * 
     * @param publications
     *            the publications available for the view
     * @param selectedPublication
     *            the id of the publication that must be selected (only one).
     * @return an instance of SingleViewFragment
     */
    public static SingleViewFragment newInstance(
            List<Publication> publications, int selectedPublication) {
        // Searches for the position whose publication id equals selectedPublication, which reaches
        // equals as a boxed int. Example: ids 10, 20, 30 and selectedPublication 20 stop the loop
        // at i = 1.
        SingleViewFragment f = newInstance(publications);

        int i = 0;
        for (int j = f.mPublications.size(); i < j
                && !f.mPublications.get(i).getId().equals(selectedPublication); ++i)
            ;
        // When no id matches, the loop ends at i == size and the first publication is selected.
        if (i == f.mPublications.size()) {
            mIdPublicationSelected = 0;
        } else {
            mIdPublicationSelected = i;
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // INITIALIZE VARIABLES

        if (savedInstanceState != null) {
            // The saved layout wins over the field's default on recreation.
            mLayoutId = savedInstanceState.getInt(LAYOUT_ID, mLayoutId);
        }
        View v = inflater.inflate(mLayoutId, container, false);
        // Animations must exist before initViews, since updateButtons starts them.
        initAnimation();
        initViews(v);

        // The manager cursor is moved first, so the selection logic sees the same position the
        // pager is about to show.
        VisorApp.getManager().moveTo(mIdPublicationSelected);
        // SELECTION ON THE VIEW IT'S MADE IN THIS LINE
        mViewPager.setCurrentItem(mIdPublicationSelected);

        // With a single publication the first page is already the last one and no page change
        // reports it, so the next batch is requested here.
        if (mPublications.size() == 1) {
            loadNext(0);
        }

        // The tab bar belongs to the activity layout, not to this fragment's view; it is only
        // looked up when the kiosk tab is enabled.
        if (AppConfig.getInstance().isKioskTabEnabled()) {
            mTabBar = (LinearLayout) getActivity().findViewById(
                        R.id.kiosk_tab);
            
            mKioskImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_imageView);
            mKioskTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_textView);
            mDownloadsImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_downloads_imageView);
            mDownloadsTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_downloads_textView);        
        }

        if (mTabBar != null) {
            mTabBar.setVisibility(View.VISIBLE);
            // The kiosk tab is highlighted and the downloads tab cleared while this view is shown;
            // onDetach hides the bar again.
            UIUtils.tintSelectedTab(mKioskImageView, mKioskTextView);
            UIUtils.cleanUnselectedTab(mDownloadsImageView, mDownloadsTextView);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        //Refresh title
        setToolbarLogo();
        
        // The background-update receiver is registered only when updatable hours are configured;
        // onPause checks the same condition before unregistering.
        if (AppConfig.getInstance().getUpdatableHours() > 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.galdaro.UPDATE_UI_FROM_BACKGROUND");
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppConfig.getInstance().getUpdatableHours() > 0) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught and printed.
            try{
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registration here pairs with removal in onDetach; while attached, addon changes reach
        // update().
        VisorApp.getManager().addAddonsObserver(this);
        // The adapter already exists when the fragment is attached again after an earlier view
        // creation, so its data is refreshed.
        if (mSingleViewAdapter != null) {
            mSingleViewAdapter.notifyDataSetChanged();
            notifyDataSetChangedAddonsAdapter();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VisorApp.getManager().removeAddonsObserver(this);

        if (mTabBar != null) {
            mTabBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getAddonsCurrentItem gives 0 when neither addons pager exists, so a valid int is always
        // stored.
        outState.putInt(CURRENT_VIEWPAGER_INDEX, mViewPager.getCurrentItem());
        outState.putInt(CURRENT_ADDONSPAGER_INDEX, getAddonsCurrentItem());
        outState.putInt(LAYOUT_ID, mLayoutId);
        super.onSaveInstanceState(outState);
        
        // A no-connection message still on screen is cleared before the state is saved.
        if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
            VisorApp.getInstance().clearMessage();
        }
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Steps run in order: the publications are reloaded before the pager position is set so
		// the page exists; that page's addons are loaded before the indicator and the addons
		// position are restored.
		if(savedInstanceState != null){
            mPublications = VisorApp.getManager().getPublicationsForLastTPU();
	        mSingleViewAdapter.setPublications(mPublications);
			mViewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_VIEWPAGER_INDEX));
			setAddonsToAdapter(VisorApp.getManager().getCurrentAddons(mViewPager.getCurrentItem()));
			notifyDataSetChangedAddonsAdapter();
			mCircleIndicator.notifyDataSetChanged();
			setAddonPagePosition(savedInstanceState.getInt(CURRENT_ADDONSPAGER_INDEX));
			updateButtons(mViewPager.getCurrentItem());
		}
		else{
		    // With no saved state, the manager cursor is set to the first publication.
		    VisorApp.getManager().moveTo(0);
		}
		// Runs on both paths, so the subclass decides addon visibility after every restore.
		updateVisibilityAddonsView();
		super.onViewStateRestored(savedInstanceState);
		
	}
    
    /*
     * Asks the user to refresh the UI when a background update is announced.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only the background-update action opens the dialog; the texts are resolved by level.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galdaro.UPDATE_UI_FROM_BACKGROUND")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
                builder.setMessage(ResourceResolver.getTextByLevel("text_update_available_general"));
                builder.setPositiveButton(ResourceResolver.getTextByLevel("text_update_accept"),
                        new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Accepting refreshes the publication pages through the adapter;
                                // the dialog offers no other button.
                                dialog.dismiss();
                                mSingleViewAdapter.notifyDataSetChanged();
                            }
                        });
                builder.show();
    
            }
        }
    };

    /**
     * Changes the default logo of the toolbar for a publication specific one.
     */
    private void setToolbarLogo() {
        // Without a current publication type or a logo name, the toolbar is left unchanged.
        PublicationType tpu = VisorApp.getContext().getCurrentTPU();
        if (tpu == null) {
            return;
        }
        
        String logo = tpu.getLogo();
        if (logo == null || logo.isEmpty()) {
            return;
        }
        
        // The extension is stripped and the name lowercased and prefixed. Example: "Diario.png"
        // becomes "toolbar_logo_pub_diario". The replace is case-sensitive, so ".PNG" stays.
        logo = logo.replace(".png", "");
        logo = logo.replace(".jpg", "");
        logo = "toolbar_logo_pub_" + logo.toLowerCase();
        Drawable drawable = UIUtils.getToolbarLogo(getContext(), logo, ResourceResolver.Level.PUBLICATION_TYPE);
        
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }

        // Falls back to the global kiosk logo; if that is also missing, the toolbar keeps its
        // current image.
        if (drawable == null) {
            drawable = UIUtils.getToolbarLogo(getContext(), "toolbar_logo_kiosk", ResourceResolver.Level.GLOBAL_PAYLOAD);
            
            if (drawable == null) {
                return;
            }
        }
        
        ((ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView)).setImageDrawable(drawable);
    }

    /**
     * Initialize the animation used when publications change.
     */
    private void initAnimation() {
        // Both fades come from the platform's stock animations and are reused by every button and
        // the load bar.
        mFadeInAnim = AnimationUtils.loadAnimation(getActivity()
                .getBaseContext(), android.R.anim.fade_in);

        mFadeOutAnim = AnimationUtils.loadAnimation(getActivity()
                .getBaseContext(), android.R.anim.fade_out);

    }

    /**
     * Initialize all the widgets used in the fragment.
     * 
     * @param v
     *            the view where the widgets are defined
     */
    protected void initViews(View v) {
        mBackwardBtn = (ImageButton) v.findViewById(R.id.single_backward_btn);
        // Both arrows route to onClick, which moves the pager one page back or forward.
        mBackwardBtn.setOnClickListener(this);
        mForwardBtn = (ImageButton) v.findViewById(R.id.single_fordward_btn);
        mForwardBtn.setOnClickListener(this);
        mViewPager = (ViewPager) v.findViewById(R.id.single_viewpager);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        Context ctx = mViewPager.getContext();

        // Arrow images are looked up by file name at the publication-type level.
        UIWrapper.setImageBitmap(mBackwardBtn,
        		"publicacion_single_boton_retroceso" + ".png", ResourceResolver.Level.PUBLICATION_TYPE);
        UIWrapper.setImageBitmap(mForwardBtn,
        		"publicacion_single_boton_avance" + ".png", ResourceResolver.Level.PUBLICATION_TYPE);

        View mainLayout = v.findViewById(R.id.single_main_layout);
        // The kiosk background is applied only when the configured colour is a non-empty string.
        String color = AppConfig.getInstance().getBackgroundValueById(
                "kioskBackground", ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (color != null && !color.isEmpty()) {
            mainLayout.setBackgroundColor(UIUtils.getColorIdentifier(color));
        }

        // Uses mPublications as it stands here, before it may be replaced by the manager's list
        // further down.
        updateButtons(mIdPublicationSelected);

        // setPageTransformer exists only from Honeycomb on, so older versions page without the
        // zoom effect.
        if (VersionUtils.isHoneycombOrHigher()) {
            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
        
        mViewPager.setOnPageChangeListener(new PageChangeListener());

        mLoadBar = (ProgressBar) v.findViewById(R.id.single_loading_bar);

        mAddonsPanel = (LinearLayout) v.findViewById(R.id.single_addons_panel);
        ViewCompat.setBackground(mAddonsPanel,
                ResourceResolver.getDrawableByLevel(ctx, "suplementos_vert" + ".9.png",
                        ResourceResolver.Level.PUBLICATION_TYPE));

        //Initialize the horizontal or vertical viewers depending on the layout.
        mAddonsPager = null;
        mHorizAddonsAdapter = null;

        mVertAddonsPager = null;
        mVertAddonsAdapter = null;

        //Initialize the right viewer to display addons (vertical or horizontal) 
        if (v.findViewById(R.id.single_addons_pager) != null) { //Horizontal viewers
            mAddonsPager = (ViewPager) v.findViewById(R.id.single_addons_pager);
            
            // The publication pager gets its adapter only further down, so this reads the pager's
            // initial item when loading that page's addons.
            mHorizAddonsAdapter = new AddonsViewAdapter(VisorApp.getManager()
                    .getCurrentAddons(mViewPager.getCurrentItem()), getActivity());
            mAddonsPager.setAdapter(mHorizAddonsAdapter);
        } else { //Vertical viewers
            mVertAddonsPager = (VerticalViewPager) v.findViewById(R.id.single_addons_vert_pager);
            mVertAddonsAdapter = new VerticalAddonsViewAdapter(VisorApp
                    .getManager().getCurrentAddons(mViewPager.getCurrentItem()), getActivity());
            mVertAddonsPager.setAdapter(mVertAddonsAdapter);
        }
        //Initialize the publications viewer
        if (mSingleViewAdapter == null) {
            // The list given to newInstance is replaced by the manager's publications for the last
            // publication type; any activity that is not an AppCompatActivity stops here with a
            // RuntimeException.
            mPublications = VisorApp.getManager().getPublicationsForLastTPU();
            if(getActivity() instanceof AppCompatActivity) {
                mSingleViewAdapter = new SingleViewAdapter(mPublications,
                        (AppCompatActivity) getActivity());
            } else {
                throw new RuntimeException(getActivity().getClass().getSimpleName() + " does not extend AppCompatActivity");
            }
           
        }
        // On later view creations the existing adapter is attached to the new pager.
        mViewPager.setAdapter(mSingleViewAdapter);

        //initialize the indicator
        mCircleIndicator = (CirclePageIndicator) v.findViewById(R.id.single_addons_tittles);
        
        // Centers the circle (indicator)    
        mCircleIndicator.setCentered(true);
               
        //Color indicator
        String color_fill = AppConfig.getInstance().getBackgroundValueById(
                "publicacion_addon_page_indicator_fill", ConfigCompacter.Source.PDF, ResourceResolver.Level.PUBLICATION_TYPE);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only null
        // is checked beforehand.
        if (color_fill != null) {
            mCircleIndicator.setFillColor(Color.parseColor(color_fill));
        }
        
        String color_stroke = AppConfig.getInstance().getBackgroundValueById(
                "publicacion_addon_page_indicator_stroke", ConfigCompacter.Source.PDF, ResourceResolver.Level.PUBLICATION_TYPE);
        if (color_stroke != null) {
            mCircleIndicator.setStrokeColor(Color.parseColor(color_stroke));
        }

        //Indicator is set to the proper viewer (vertical or horizontal)
        if (mAddonsPager != null) {
            // The indicator expects a ViewPager, so the vertical pager is wrapped in a proxy for
            // it to follow.
            mCircleIndicator.setViewPager(mAddonsPager);
        } else {
            mCircleIndicator.setViewPager(new CircleIndicatorProxy(ctx, mVertAddonsPager));
        }
        // Redraws the dots for the addons count just loaded.
        mCircleIndicator.notifyDataSetChanged();
        
        bannerWebView = (WebView) v.findViewById(R.id.bannerSingleWebView);
        
        // The banner is optional and is only requested when the layout includes its WebView.
        if(bannerWebView != null) {
            bannerMngr = new BannersManager(getActivity());
            bannerMngr.requestAd(bannerWebView);
        }
    }

    /**
     * Method of sorting list of editions with ids list.
     *
     * @param editions list with editions.
     * @param ids list with order ids.
     * @return
     * If params are valid the method return sorted editions list, otherwise method return params as it is.
     */
    public static List<DummyType> sortEditions(List<DummyType> editions, List<String> ids){
        // Null, empty and single-element lists are returned unchanged, as are lists with no order
        // ids.
        if (editions == null || editions.size() <= 1) {
            return editions;
        }

        // Check if there is order in addons list
        if (CollectionUtils.isEmpty(ids)) {
            return editions;
        }

        // Names mirror the editions one to one and are swapped together, so an index in names
        // always points to the same edition.
        List<String> names = new LinkedList<String>();

        for(DummyType edition : editions){
            names.add(edition.getName());
        }

        List<String> result = (List<String>)CollectionUtils.intersect(names, ids);

        // Each name in the intersection is moved, in the order intersect returns, to position i.
        // Example: names A, B, C and result C, A give C, B, A after i = 0 and C, A, B after i = 1.
        // Editions not in the intersection end up after the ordered ones, and the list passed in
        // is reordered in place.
        for (int i = 0; i < result.size(); ++i) {
            int position = names.indexOf(result.get(i));
            if(position > -1 && position != i && position < names.size()) {
                Collections.swap(editions, position, i);
                Collections.swap(names, position, i);
            }
        }

        return editions;
    }

    @Override
    public void onClick(View v) {
        // The manager is moved before the pager; a pager move to a different item also triggers
        // onPageSelected, which updates the buttons and selection.
        int index = mViewPager.getCurrentItem();
        if (v.getId() == R.id.single_backward_btn) {
            --index;
            VisorApp.getManager().moveTo(index);
            mViewPager.setCurrentItem(index);
        } else if (v.getId() == mForwardBtn.getId()) {
            ++index;
            VisorApp.getManager().moveTo(index);
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Only the adapter's list changes; mPublications, which updateButtons measures, stays as it
     * is.
     */
    public void setPublications(List<Publication> publications) {
        mSingleViewAdapter.setPublications(publications);
    }

    @Override
    public void update(Observable model, Object data) {
        // Only int[] payloads are handled, with the first element holding the position whose
        // addons changed. The position is checked on the calling thread and again on the UI
        // thread, since the page may change in between.
        if (data instanceof int[]) {

            final int position = ((int[]) data)[0];
            if (mViewPager != null && mViewPager.getCurrentItem() == position) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewPager.getCurrentItem() == position) {
                            updateAddons();
                        }
                    }
                });
            }
        }

    }

    /**
     * Updates the addons available on the addons viewer.
     */
    protected void updateAddons() {
        // The addons of the page now shown are loaded, shown or hidden by the subclass, redrawn
        // with their dots, and the addons pager returns to its first page.
        setAddonsToAdapter(VisorApp.getManager().getCurrentAddons(
                mViewPager.getCurrentItem()));
        updateVisibilityAddonsView();
        notifyDataSetChangedAddonsAdapter();
        mCircleIndicator.notifyDataSetChanged();
        setAddonPagePosition(0);
    }
    
    /**
     * Sets the position of the addons pager (horizontal or vertical).
     * 
     * @param position
     *            the page to show
     */
    protected void setAddonPagePosition(int position){
        // Horizontal is preferred; with no addons pager the call does nothing.
        if (mAddonsPager != null) {
            mAddonsPager.setCurrentItem(position);
        } else if (mVertAddonsPager != null) {
            mVertAddonsPager.setCurrentItem(position);
        }
    }

    /**
     * Updates the adapter of the addons viewer (horizontal or vertical).
     * 
     * @param addons
     *            the list of addons to add
     */
    protected void setAddonsToAdapter(List<DummyTypeListWrapper> addons){
        // Only one adapter is non-null after initViews; with neither, the addons are dropped.
        if (mHorizAddonsAdapter != null) {
        
            mHorizAddonsAdapter.setAddons(addons);
        } else if (mVertAddonsAdapter != null) {
            mVertAddonsAdapter.setAddons(addons);
        }
    }

    /**
     * Notifies changes in the addons of the current page to the pager (either
     * vertical or horizontal).
     */
    protected void notifyDataSetChangedAddonsAdapter(){

        // Follows the same horizontal-first choice as setAddonsToAdapter, so the notified adapter
        // is the one that got the data.
        if (mHorizAddonsAdapter != null) {
            mHorizAddonsAdapter.notifyDataSetChanged();
        } else if (mVertAddonsAdapter != null) {
            mVertAddonsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the number of items on the addons viewer.
     * 
     * @return the item count, or 0 if there is no addons adapter
     */
    protected int getAddonsAdapterCount() {

        // Reports the adapter chosen in initViews, or 0 when none exists.
        if (mHorizAddonsAdapter != null) {
            return mHorizAddonsAdapter.getCount();
        } else if (mVertAddonsAdapter != null) {
            return mVertAddonsAdapter.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Returns the current item on the addons viewer (horizontal or vertical).
     * 
     * @return the current item, or 0 if there is no addons pager
     */
    protected int getAddonsCurrentItem() {
        // Used by onSaveInstanceState to keep the addons page across recreation.
        if (mAddonsPager != null) {
            return mAddonsPager.getCurrentItem();
        } else if (mVertAddonsPager != null) {
            return mVertAddonsPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * Loads the next pages and shows a progress bar while the pages
     * are being loaded.
     * 
     * @param i
     *            the position of the publication to select once loaded.
     */
    protected void loadNext(final int i) {
        // Does nothing when the manager reports no further publications, so the load bar only
        // appears when a request is made.
        if (VisorApp.getManager().hasNext()) {
            mLoadBar.startAnimation(mFadeInAnim);
            mLoadBar.setVisibility(View.VISIBLE);

            VisorApp.getManager().getNextPublicationsForLastTPU(
                    new IFlowManager.AdapterFlowManagerCallback() {

                        @Override
                        public void onSuccess() {
                            // The field is replaced on the callback's thread, then the adapter and
                            // views are updated on the UI thread. The activity check skips all UI
                            // work when the fragment is no longer attached.
                            mPublications = 
                                    VisorApp.getManager().getPublicationsForLastTPU();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mSingleViewAdapter.setPublications(mPublications);

                                        // The publication at i, the page that triggered loading,
                                        // is taken from the refreshed list and marked as selected.
                                        Publication lastPub = 
                                                VisorApp.getManager()
                                                        .getPublicationsForLastTPU()
                                                        .get(i);

                                        mLoadBar.startAnimation(mFadeOutAnim);
                                        mLoadBar.setVisibility(View.GONE);
                                        // Forward is shown again because more pages now follow the
                                        // one that hid it.
                                        mForwardBtn
                                                .startAnimation(mFadeInAnim);
                                        mForwardBtn
                                                .setVisibility(View.VISIBLE);
                                        VisorApp.getManager()
                                                .setPublicationSelected(
                                                        lastPub.getId());

                                        mSingleViewAdapter.notifyDataSetChanged();
                                
                                // The previous-editions pager is re-aligned. Example in portrait:
                                // current item 10 and edition item 5 give 10 - 3 = 7, which is not
                                // below 5, so it moves to 10 - 2 = 8; with edition item 9 it stays
                                // at 9.
                                if(isWeekly && mPreviousEditionsViewPager != null){
                                	mWeeklyAdapter.setPublications(mPublications);
                                	
                                	int currentItem = mViewPager.getCurrentItem();
                                	int epItem = mPreviousEditionsViewPager.getCurrentItem();
                                
                                	int ratio = 3;
                                	
                                	// Portrait keeps the edition offset at 2 pages, landscape at
                                	// 3.
                                	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                		ratio = 2;
                                	}
                                	
                                	if(currentItem-3 < epItem){
                                		mPreviousEditionsViewPager.setCurrentItem(epItem,true);
                                	}
                                	else{
                                		mPreviousEditionsViewPager.setCurrentItem(currentItem-ratio, true);
                                	}
                                }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final Throwable exception) {
                            // The load bar is always hidden; the no-connection message appears
                            // only for a network failure and only when one is not already shown.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mLoadBar
                                                .startAnimation(mFadeOutAnim);
                                        mLoadBar.setVisibility(View.GONE);

                                        if (NetworkUtils
                                                .isNetworkException(exception)
                                                && !VisorApp.getInstance()
                                                .isShowingNoConnectionMessage()) {
                                            VisorApp
                                                    .getInstance()
                                                    .showNoConnectionMessagePermanently(
                                                            getActivity(),
                                                            new MessageBar.OnMessageClickListener() {

                                                                @Override
                                                                public void onMessageClick(
                                                                        Parcelable token) {
                                                                    // Tapping the permanent message resets the app from
                                                                    // this activity.
                                                                    VisorApp
                                                                            .getInstance()
                                                                            .resetApp(
                                                                                    getActivity(),
                                                                                    false);
                                                                }
                                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Notifies changes in datasets to the single view's adapter.
     */
    public void notifyDataSetChanged(){
        mSingleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the state of the backward and forward buttons. Backward is
     * displayed as long as we aren't at the beginning of the list, forward is
     * displayed as long as we aren't at the end of the list.
     * 
     * @param position
     *            the position we are currently at.
     */
    private void updateButtons(int position) {
        // At position 0 there is nothing before, so backward is removed from the layout.
        if (position == 0) {
            mBackwardBtn.startAnimation(mFadeOutAnim);
            mBackwardBtn.setVisibility(View.GONE);
        } else {
            mBackwardBtn.startAnimation(mFadeInAnim);
            mBackwardBtn.setVisibility(View.VISIBLE);
        }

        // Forward is hidden but keeps its space. Example: with 5 publications, position 4 hides
        // it; an empty list gives size - 1 = -1, which no position matches, so forward stays
        // visible.
        if (position == mPublications.size() - 1) {
            mForwardBtn.startAnimation(mFadeOutAnim);
            mForwardBtn.setVisibility(View.INVISIBLE);
        } else {
            mForwardBtn.startAnimation(mFadeInAnim);
            mForwardBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the visibility of the addons views. Each fragment must implement this (mobile and tablet)
     */
    protected abstract void updateVisibilityAddonsView();
    
    /**
     * This class allows the viewer to react when the current page
     * changes.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) { }

        @Override
        public void onPageSelected(int i) {
            // Keeps the manager cursor and selected publication in step with the page shown,
            // reading the publication from the manager's current list.
            VisorApp.getManager().moveTo(i);
            Publication lastPub = VisorApp.getManager()
                    .getPublicationsForLastTPU().get(i);
            VisorApp.getManager().setPublicationSelected(lastPub.getId());
            updateButtons(i);
            // Arriving on the last page requests the next batch; loadNext hides the load bar and
            // shows forward again once it arrives.
            if (i == mPublications.size() - 1) {
                loadNext(i);
            }
            
            //If the current kiosk is weekly we need to move the other viewpager
            if(isWeekly){
            	if(mPreviousEditionsViewPager != null){
            		int ratio = 3;
	            	
	            	// The offset is 2 pages in portrait and 3 in landscape.
	            	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	            		ratio = 2;
	            	}
	            	
	            	// Example in landscape: page 5 moves the editions pager to 2, while page 2
	            	// gives -1 and leaves it where it is.
	            	int epItem = i-ratio;
	            	
	            	if(epItem >= 0){
	            		mPreviousEditionsViewPager.setCurrentItem(epItem, true);
	            	}
            	}
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Work is done only once scrolling has settled: a new banner, a kiosk interaction
            // metric, and the addons of the settled page, which also resets the addons pager to
            // its first page.
            if (i == ViewPager.SCROLL_STATE_IDLE) {
                if (bannerMngr != null) {
                    bannerMngr.requestAd(bannerWebView);
                }
                
                MetricUtils.sendEventKioskInteraction(true, "single");
                updateAddons();
            }

        }
    }
}
