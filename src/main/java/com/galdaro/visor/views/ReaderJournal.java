/*
 * Shows an issue's PDF pages in a horizontal pager whose positions hold vertical pagers, with a
 * cover-flow page picker and a full-screen video layer stacked above it. Callers construct the
 * view, call setActivity and initView; initView builds the pager and cover flow, then
 * onIssueItemsLoaded installs the adapter, restores the bookmark or the first page, and hooks
 * swipe handling. Swipes, cover-flow picks, links and rotations all end in goToPosition or
 * startAndRestartPage, which update the shared flow context, visit events and the metrics helper.
 * The field prevIdx carries the last settled horizontal index between the pager listener and these
 * methods, and download progress arrives through the Observer callback.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.database.BookmarkInfo;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.mas.MASMetricsHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.adapters.PDFHorizontalPagerAdapter;
import com.galdaro.visor.views.adapters.PDFVerticalPagerAdapter;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Page;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as the cover flow's selection listener and as an observer of ProgressiveDownload.
 * Navigation has two modes: when getNextPagByOrientation() is 0, a horizontal index is an item and
 * a vertical index is a page within it; otherwise each horizontal index is one page, and an item's
 * pages start at its getFirstPageIndexOrientation().
 */
public class ReaderJournal extends RelativeLayout implements CoverFlow.OnPageSelectedListener, Observer {

    public static final String VISITNAVIGATOR_TAG = "visitnavigator";
    /**
     * Set by initView and set to null on detach, so the methods below depend on the view being
     * attached and initialised.
     */
    private IssueItems mIssueItems;
    private IPViewPager mViewPager;
    private PDFHorizontalPagerAdapter mViewPagerAdapter;
    /**
     * Held softly; update() posts its UI work through get(), so setActivity must run before
     * download updates arrive.
     */
    private SoftReference<Activity> mParentActivity;
    private PlaybakControlsView mPlaybakControls;
    public LinearLayout mLayoutFullVideo;
    private ImageButton mShowCoverFlowBtn;
    private CoverFlow mCoverFlow;
    /**
     * Set to true when a navigation comes from the cover flow or goToPage, whose callers handle
     * the visit events themselves. The next startAndRestartPage then skips the "normal" event pair
     * once and clears the flag.
     */
    private boolean mCoverOrPageLinkOrigin;
    public ReaderJournal(Context context) {
        this(context, null);
    }

    public ReaderJournal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderJournal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Order matters: the pager and cover flow must exist before onIssueItemsLoaded sets adapters
     * on them. The video layout is added last, so RelativeLayout draws it above the pager and the
     * reveal button.
     */
    public void initView(IssueItems issueItems){

        setContentDescription("ReaderJournal");

        mIssueItems = issueItems;
        initViewPager();
        initCoverFlow();

        // The colour is applied only when the config defines one; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        String backgroundColor = AppConfig.getInstance().getBackgroundValueById("fourThirdsBackground",
                                        ConfigCompacter.Source.PDF,
                                        ResourceResolver.Level.ISSUE);
        if(backgroundColor != null){

            setBackgroundColor(Color.parseColor(backgroundColor));
        }

        mLayoutFullVideo = new LinearLayout(getContext());
        mLayoutFullVideo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mLayoutFullVideo);

        // Restores or picks the starting page before the first visit is reported, so
        // sendPageVisited reads the final position.
        onIssueItemsLoaded();
        sendPageVisited("Page", null);
    }
    public void initViewPager(){
        // The pager is sized to its content and centred, so the background colour shows around
        // pages that don't fill the view.
        mViewPager = new IPViewPager(getContext(), mIssueItems);
        addView(mViewPager);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mViewPager.setLayoutParams(lp);
    }
    /**
     * Builds the reveal button, pinned to the bottom centre, and the cover flow it opens. The
     * click listener reads mCoverFlow only when clicked, so assigning the cover flow after the
     * listener is set is fine.
     */
    private void initCoverFlow(){
        mShowCoverFlowBtn = new ImageButton(getContext());
        Drawable d = ResourceResolver.getDrawableByLevel(getContext(), "coverflow_reveal_icon.png", ResourceResolver.Level.ISSUE);
        ViewCompat.setBackground(mShowCoverFlowBtn, d);
        mShowCoverFlowBtn.setScaleType(ImageButton.ScaleType.FIT_END);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mShowCoverFlowBtn.setLayoutParams(lp);
        mShowCoverFlowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCoverFlow.show();
            }
        });
        addView(mShowCoverFlowBtn);

        mCoverFlow = new CoverFlow(getContext(), ReaderJournal.this, mIssueItems.getNavmodeh(), mIssueItems.getNavmodev());
    }

    public void setActivity(Activity activity){
        mParentActivity = new SoftReference<>(activity);
    }
    /**
     * Reads mLayoutFullVideo, which exists only after initView has run.
     */
    public boolean isLayoutFullVideoVisible(){
        return mLayoutFullVideo.getVisibility() == View.VISIBLE;
    }


    /**
     * Registers for download progress when the current issue is still downloading, then starts
     * either at the bookmarked position or at the first page of the first item.
     */
    public void onIssueItemsLoaded(){

        FlowContext flowContext = VisorApp.getInstance().manager.getCurrentContext();
        // Observation is registered only while a download is in progress; onDetachedFromWindow
        // removes it.
        if (ProgressiveDownload.getInstance().isDownloading(flowContext.getUniqueKeyOfCurrentDummy())){
            ProgressiveDownload.getInstance().addObserver(this);
        }

        BookmarkInfo bookmark = SharedPreferencesWrapper.getBookmark(flowContext.getUniqueKeyOfCurrentDummy());
        // A bookmark whose item is no longer in the issue is ignored, and the else branch starts
        // from the first page.
        if (bookmark != null && mIssueItems.getItemById(bookmark.item_id) != null) {
            // Primera somos inicializados por el ultimo horizontalPage y verticalPage visto.
            int firstIndexPage = mIssueItems.getItemById(bookmark.item_id).getFirstPageIndexOrientation();;
            // Seeding prevIdx with the target index means the first idle callback after this jump
            // sees no change and sends no extra visit event.
            prevIdx = firstIndexPage;

            mViewPagerAdapter = new PDFHorizontalPagerAdapter(mIssueItems);
            mViewPager.setAdapter(mViewPagerAdapter);

            // isOnConfigurationChanged is false here, so in item mode an out-of-range vertical
            // page falls back to the bookmark's own vertical_page.
            goToPosition(firstIndexPage, bookmark.vertical_page, false);
        } else {

            mViewPagerAdapter = new PDFHorizontalPagerAdapter(mIssueItems);
            mViewPager.setAdapter(mViewPagerAdapter);

            // Tomé el primer item y su primera pagina
            Page p = mIssueItems.getItems().get(0).getPagesForOrientation().get(0);
            updateIssueCtxOnFlowContext(p, mIssueItems.getItems().get(0));

            flowContext.setPageID(p.getId());
            VisorApp.getContext().setItemId(p.getItemId());
            // Persists the first page as the bookmark, so the next load takes the bookmark branch.
            IPVDualPagerActivity.saveOrCreateCurrentBookmark();
            prevIdx = 0;
        }

        // Tracks swipes: the index before a drag is recorded, and when the pager settles on a
        // different index the context, page events and metrics are updated.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageSelected(int position) {

                // Moves the tile factory to the new column's current vertical page as soon as a
                // page is selected, before scrolling settles.
                VerticalViewPager activeVerticalPager = mViewPagerAdapter.getViewPagerAt(position);
                if(activeVerticalPager != null){
                    IndexPath activePDFPage = IndexPath.createIndexPath(position, activeVerticalPager.getCurrentItem());
                    IPVDualPagerActivity.getTileFactory().moveTo(activePDFPage);
                }
                System.gc();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                switch(state){

                    // Records the index the user drags away from, so the idle case can tell
                    // whether the drag changed pages.
                    case ViewPager.SCROLL_STATE_DRAGGING: // 1

                        prevIdx = mViewPager.getCurrentItem();
                        break;

                    case ViewPager.SCROLL_STATE_IDLE: // 0

                        // Settling back on the same index (for example a drag released without a
                        // page change) does nothing.
                        if(prevIdx != mViewPager.getCurrentItem()){
                            VerticalViewPager activeVerticalPager = mViewPagerAdapter.getViewPagerAt(mViewPager.getCurrentItem());
                            if(activeVerticalPager != null){
                                PDFVerticalPagerAdapter v = (PDFVerticalPagerAdapter)activeVerticalPager.getAdapter();
                                ViewGroup tmpVp = v.getPageAt(activeVerticalPager.getCurrentItem());
                                if(tmpVp != null && tmpVp instanceof ViewPagerPage){
                                    ViewPagerPage vpp = (ViewPagerPage)tmpVp;

                                    // In page mode this turns the flat index into a position
                                    // inside the item: if the item starts at flat index 10 and the
                                    // pager is at 12, indexPage is 2. In item mode it stays 0.
                                    int indexPage = mIssueItems.getNextPagByOrientation()==0 ? 0
                                            : mViewPager.getCurrentItem()- mIssueItems.getItemById(vpp.getPage().getItemId()).getFirstPageIndexOrientation();

                                    VisorApp.getContext().setIndexStackPage(indexPage);
                                    VisorApp.getContext().setPageID(vpp.getPage().getId());
                                    VisorApp.getContext().setItemId(vpp.getPage().getItemId());
                                }
                            }

                            // prevIdx still holds the old index here, so startAndRestartPage can
                            // send a leave event to the old column before prevIdx moves on.
                            startAndRestartPage(prevIdx, mViewPager.getCurrentItem());
                            prevIdx = mViewPager.getCurrentItem();
                            sendPageVisited("Page", null);
                        }
                        break;
                }
            }
        });

        mCoverFlow.createAdapters(mIssueItems);
        mCoverFlow.setOnPageSelectedListener(this);
    }

    private int prevIdx;
    /**
     * Ends the visit to the page at prevIdx and starts the one at currIdx: it sends or opens visit
     * events, refreshes the issue context, then calls notifyPageLeave on the old column and
     * notifyPageEnter on the new one. The column at currIdx must exist, since vp is used without a
     * null check.
     */
    private void startAndRestartPage(final int prevIdx, final int currIdx){

        VerticalViewPager vp = mViewPagerAdapter.getViewPagerAt(currIdx);
        PDFVerticalPagerAdapter pa = (PDFVerticalPagerAdapter)vp.getAdapter();
        ViewGroup v = pa.getPageAt(vp.getCurrentItem());

        // A column that a jump has just rebuilt gets its pages at its first layout, so the page
        // is entered after that layout.
        if(v == null && vp.isLayoutRequested()){
            vp.post(new Runnable() {
                @Override
                public void run() {
                    startAndRestartPage(prevIdx, currIdx);
                }
            });
            return;
        }

        // Only ViewPagerPage pages take part; with any other page type, no events or enter/leave
        // calls are made.
        if(v != null && v instanceof ViewPagerPage){

            // A swipe closes the previous visit event and opens a "normal" one. After a cover-flow
            // or link jump, those callers have already done this, so the flag is only cleared.
            if(!mCoverOrPageLinkOrigin) IPVDualPagerActivity.sendEventVisitPage();
            if(!mCoverOrPageLinkOrigin) {
                IPVDualPagerActivity.initEventVisitPage("normal");
            } else {
                mCoverOrPageLinkOrigin = false;
            }

            ViewPagerPage vpp = (ViewPagerPage)v;
            Item item =  mIssueItems.getItemContainPage(vpp.getPage().getId());
            Page page =  vpp.getPage();
            updateIssueCtxOnFlowContext(page, item);

            // The old column may already be destroyed by the adapter, in which case no leave
            // notification is sent.
            vp = mViewPagerAdapter.getViewPagerAt(prevIdx);
            if(vp != null){
                pa = (PDFVerticalPagerAdapter)vp.getAdapter();
                pa.notifyPageLeave(mViewPagerAdapter.getViewPagerAt(prevIdx).getCurrentItem());
            }

            vp = mViewPagerAdapter.getViewPagerAt(currIdx);
            pa = (PDFVerticalPagerAdapter)vp.getAdapter();
            pa.notifyPageEnter(vp.getCurrentItem());
        }
    }

    /**
     * Builds, but does not send, a navigator visit event tagged "pageNavigator" with the current
     * publication context.
     */
    public static MetricEvent createVisitNavigatorEvent() {
        MetricEvent me = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITNAVIGATOR);
        me.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
        me.setEventData(new EventDataWhat("pageNavigator"));
        Log.d("Metricas", "Se crea visitnavigator "+me.toString());
        return me;
    }

    /**
     * Reports the visible page to MASMetricsHelper. "Page" sends one event per page number in the
     * page's name, "Article" sends one article event with articleName; any other action sends
     * nothing. It also re-syncs the adapter's startAt and, in item mode, the column's vertical
     * position.
     */
    public void sendPageVisited(String action, @Nullable String articleName){
        int horizontalPage = getHorizontalPage();
        int verticalPage = getVerticalPage();

        Item item;
        Page page;
        if(mIssueItems.getNextPagByOrientation() == 0){
            item = mIssueItems.getItems().get(horizontalPage);

            int pageIndex = verticalPage;
            // A vertical index past the item's page count for this orientation falls back to 0,
            // for example index 3 in a 2-page item.
            if(item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation()) <= verticalPage) pageIndex=0;

            // startAt is set in both cases; the column is also moved directly only when it is the
            // one on screen and it exists.
            if( mViewPager.getCurrentItem() == horizontalPage) {
                mViewPagerAdapter.startAt = pageIndex;
                if(mViewPagerAdapter.getViewPagerAt(horizontalPage) != null)
                    mViewPagerAdapter.getViewPagerAt(horizontalPage).setCurrentItem(pageIndex);
            } else {
                mViewPagerAdapter.startAt = pageIndex;
            }

            // An item without pages for this orientation leaves page null, and nothing is
            // reported.
            if(item.getPagesForOrientation().size()>0){
                page = item.getPagesForOrientation().get(pageIndex);
            } else {
                page = null;
            }
        } else {
            // In page mode, an index beyond the page count for this orientation wraps to the first
            // page.
            if (horizontalPage >= mIssueItems.getTotalPageNumByOrientation(DeviceUtils.getDeviceOrientation())) {
                horizontalPage = 0;
            }
            item = mIssueItems.getItemById(mIssueItems.getPages(horizontalPage).get(0).getItemId());

            int newVerticalPage = verticalPage;
            if(item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation()) <= verticalPage) newVerticalPage = 0;
            // The flat index of the visible page is the horizontal index plus the clamped vertical
            // offset.
            page = mIssueItems.getPages(horizontalPage + newVerticalPage).get(0);
        }

        if(page != null){

            String pubTpc = VisorApp.getContext().getPubCtx().getTpu().getName();
            String pubEdition = VisorApp.getContext().getPubCtx().getEdc().getName();
            String pubDate = VisorApp.getContext().getPubCtx().getPub().getDate();
            String[] pageName = getPageNumberFormatted(page.getName());
            String section = item.getSect();


            switch(action){
                case "Page":
                    // For a spread named "12-13", events go out for "12" and "13", and the last
                    // number takes the item's facing section when one is set.
                    for (String curPage : pageName) {
                        if (pageName.length > 1
                                && curPage.equals(pageName[pageName.length-1])
                                && !TextUtils.isEmpty(item.getFacingSect()) ) {
                            section = item.getFacingSect();
                        }

                        MASMetricsHelper.sendPageVisited(pubTpc, pubEdition, pubDate, curPage, section);
                    }
                    break;

                case "Article":
                    // Articles are reported against the first page number only, so a spread
                    // "12-13" reports "12".
                    MASMetricsHelper.sendEPaperArticleVisited(pubTpc, pubEdition, pubDate, pageName[0], section, articleName);
                    break;
            }

        }
    }
    /**
     * Strips spaces, then keeps the first number or number range found, after optional leading
     * letters. For example "Página 12-13" becomes "Página12-13", group 3 is "12-13", and the
     * result is {"12","13"}. A name with no digits comes back whole, minus spaces.
     */
    private String[] getPageNumberFormatted(String pageName){
        //dejamos solo numeros, quitamos espacios,pagina,letras etc..
        String itemsString = pageName.replace(" ", "");
        Pattern MY_PATTERN = Pattern.compile("(([a-z\u00e1A-Z\u00c1])+)?(\\d+(-?\\d+)?)");
        Matcher m = MY_PATTERN.matcher(itemsString);
        if(m.find()) itemsString = m.group(3);

        return (itemsString.contains("-")) ? itemsString.split("-") : new String[]{itemsString};
    }
    /**
     * Stops download observation and clears the adapter's caches. After this, mIssueItems is null,
     * so this view should not navigate again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ProgressiveDownload.getInstance().deleteObserver(this);

        mIssueItems = null;
        mViewPagerAdapter.clearCaches();
    }

    /**
     * Handles a cover-flow pick: it closes the current visit event, jumps, then opens a
     * "pageNavigator" event. The flag stops the pager's idle callback from opening a duplicate
     * "normal" event for the same jump.
     */
    @Override
    public void onPageSelected(int horizontalPage, int verticalPage) {

        mCoverOrPageLinkOrigin = true;

        mCoverFlow.hide();
        IPVDualPagerActivity.sendEventVisitPage();

        goToPosition(horizontalPage, verticalPage, false);
        IPVDualPagerActivity.initEventVisitPage("pageNavigator");
    }

    public int getHorizontalPage(){
        return mViewPager.getCurrentItem();
    }
    /**
     * Returns 0 when the current column has no vertical pager, for example before the adapter has
     * built it.
     */
    public int getVerticalPage(){
        return  mViewPagerAdapter.getViewPagerAt(getHorizontalPage()) == null ? 0 : mViewPagerAdapter.getViewPagerAt(getHorizontalPage()).getCurrentItem();
    }
    /**
     * Moves both pagers and the cover flow to a position, clamping an out-of-range vertical page,
     * then writes the page, item and vertical index into the global context.
     * isOnConfigurationChanged chooses 0 over the bookmark as the fallback vertical page.
     */
    private void goToPosition(int horizontalPage, int verticalPage, boolean isOnConfigurationChanged){
        Item item;
        Page currentPage;
        int verticalPosition = verticalPage;
        if(mIssueItems.getNextPagByOrientation() == 0){
            item = mIssueItems.getItems().get(horizontalPage);

            // If the requested vertical page is beyond this item's page count, this falls back to
            // the stored bookmark's vertical_page, or to 0 after a rotation. It relies on a
            // bookmark existing for the current key.
            if(item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation()) <= verticalPage) {
                // Se debe mostrar una vertical page distinta a la actual por lo
                // que debemos avisar al VisitPageEvent que ese verticalPage debe ser
                // reseteado
                Log.i("TAG", "1.- Tenemos que saber el verticalPage del shares");
                if(isOnConfigurationChanged){
                    verticalPosition = 0;
                }else{
                    verticalPosition = SharedPreferencesWrapper.getBookmark(VisorApp.getContext().getUniqueKeyOfCurrentDummy()).vertical_page;
                }
            }

            // If the column is already on screen, it is moved directly as well as through startAt.
            // Otherwise only startAt is set and the horizontal pager is switched, so a newly built
            // column can take its vertical position from startAt.
            if( mViewPager.getCurrentItem() == horizontalPage) {

                mViewPagerAdapter.startAt = verticalPosition;
                if(mViewPagerAdapter.getViewPagerAt(horizontalPage) != null)
                    mViewPagerAdapter.getViewPagerAt(horizontalPage).setCurrentItem(verticalPosition);

            } else {

                mViewPagerAdapter.startAt = verticalPosition;
                mViewPager.setCurrentItem(horizontalPage);
            }

            mCoverFlow.moveToPage(horizontalPage, verticalPosition);
            // Rebinds the adapter so existing columns pick up the new startAt and position.
            mViewPagerAdapter.notifyDataSetChanged();

            if(item.getPagesForOrientation().size()>0){
                // verticalPosition may come from the bookmark without a bounds check, so the
                // bookmark must fit this item.
                currentPage = item.getPagesForOrientation().get(verticalPosition);
            } else {
                currentPage = null;
            }
        } else {
            if (horizontalPage >= mIssueItems.getTotalPageNumByOrientation(DeviceUtils.getDeviceOrientation())) {
                horizontalPage = 0;
            }
            item = mIssueItems.getItemById(mIssueItems.getPages(horizontalPage).get(0).getItemId());

            if(item.getNumPageByCurrentOrientation(DeviceUtils.getDeviceOrientation()) <= verticalPosition) {
                // Se debe mostrar una vertical page distinta a la actual por lo
                // que debemos avisar al VisitPageEvent que ese verticalPage debe ser
                // reseteado
                Log.i("TAG", "2.0.- Tenemos que saber el verticalPage del shares: "+verticalPosition);
                // In page mode, rotations and any non-portrait orientation reset to the item's
                // first page; only portrait without rotation uses the bookmark's vertical page.
                if(isOnConfigurationChanged || !DeviceUtils.getDeviceOrientation().equals(DeviceUtils.Orientation.PORTRAIT)){
                    verticalPosition = 0;
                }else{
                    verticalPosition = SharedPreferencesWrapper.getBookmark(VisorApp.getContext().getUniqueKeyOfCurrentDummy()).vertical_page;
                }

                Log.i("TAG", "2.1.- Tenemos que saber el verticalPage del shares: "+verticalPosition);
            }

            // Page mode has no inner vertical move: the target is the flat index, item start plus
            // offset, for example 10 + 2 = 12.
            mViewPager.setCurrentItem(horizontalPage + verticalPosition);

            mCoverFlow.moveToPage(horizontalPage+verticalPosition, 0);
            mViewPagerAdapter.notifyDataSetChanged();

            currentPage = mIssueItems.getPages(horizontalPage + verticalPosition).get(0);
        }

        if(currentPage != null){
            VisorApp.getContext().setIndexStackPage(verticalPosition);
            VisorApp.getContext().setPageID(currentPage.getId());
            VisorApp.getContext().setItemId(item.getId());

            // Runs after the pagers have moved, because the page context records
            // mViewPager.getCurrentItem() and getVerticalPage().
            updateIssueCtxOnFlowContext(currentPage, item);
        }
    }

    /**
     * Jumps to the item's page with that id, or to its first page when it has none. It is treated
     * as a link navigation for visit events.
     */
    public void goToPage(int itemId, int pageId) {

        mCoverOrPageLinkOrigin = true;

        Item item = mIssueItems.getItemById(itemId);
        goToPosition(item.getFirstPageIndexOrientation(), Math.max(item.getIndexPageWithId(pageId), 0), false);
    }

    /**
     * Replaces the flow context's issue item and page data. The page entry holds the page's index
     * within the item (List.indexOf gives -1 if absent), the 1-based pager position, and the raw
     * horizontal and vertical indices.
     */
    private void updateIssueCtxOnFlowContext(Page page, Item item){
        if(VisorApp.getContext().getIssueCtx().getItem() != null) {
            boolean item_sect_not_equals = !item.getSect().equals(VisorApp.getContext().getIssueCtx().getItem().getSect());
        }

        IssueCtx.Item itemctx = new IssueCtx.Item(String.valueOf(item.getId().intValue()), item.getName(), item.getSect());

        int vPage = item.getPagesForOrientation().indexOf(page);
        IssueCtx.Page pagectx = new IssueCtx.Page(String.valueOf(page.getId().intValue()), page.getName(), String.valueOf(vPage), String.valueOf(mViewPager.getCurrentItem()+1), String.valueOf(getHorizontalPage()), String.valueOf(getVerticalPage()));

        FlowContext issueContext = VisorApp.getInstance().manager.getCurrentContext();
        issueContext.updateIssueCtx(itemctx, pagectx);
    }
    /**
     * After a rotation, removes playback controls, rebinds the adapter and returns to the same
     * item's stored vertical index with the rotation fallback. It then restarts the visit event as
     * "normal" and posts autoplay to run after the pending relayout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mPlaybakControls != null) {
            removeView(mPlaybakControls);
            mPlaybakControls = null;
        }

        if(mViewPagerAdapter != null){
            mViewPagerAdapter.notifyDataSetChanged();
        }
        // An item id not found in the issue skips the repositioning, the events and autoplay.
        Item lastItem = mIssueItems.getItemById(VisorApp.getContext().getItemId());
        if (lastItem != null) {
            int firstIndexPage = lastItem.getFirstPageIndexOrientation();
            Log.i("TAG-FMA", "onConfigurationChanged");
            goToPosition(firstIndexPage , VisorApp.getContext().getIndexStackPage(), true);
            IPVDualPagerActivity.sendEventVisitPage();
            IPVDualPagerActivity.initEventVisitPage("normal");
            System.gc();
            // A Handler with no Looper argument uses the calling thread's looper, here the UI
            // thread, so startAutoplay runs after the relayout triggered by the rotation.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {

                    startAutoplay();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Handles download progress for the current issue only. When an item finishes arriving,
        // the pager's and cover flow's views of that item are refreshed on the UI thread, since
        // this callback may come from another thread.
        final ProgressiveDownload.ObserverValue value = (ProgressiveDownload.ObserverValue)data;
        final FlowContext flowContext = VisorApp.getManager().getCurrentContext();
        if(value.getId().equals(flowContext.getUniqueKeyOfCurrentDummy())){

            if (value.getStatus() == ProgressiveDownload.PublicationDownloadState.DOWNLOADING) {

                Hashtable table = (Hashtable)value.getValue();
                Object itemIdObj = table.get("item_id");
                // Progress entries without an item id are ignored.
                if(itemIdObj == null) return;

                final Integer itemId = (Integer)itemIdObj;

                // Only items the adapter has loaded, or the cover flow reports as downloaded, are
                // refreshed.
                if(mViewPagerAdapter.isLoadThisItemId(itemId)){
                    mParentActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewPagerAdapter.refreshItemId(itemId);
                        }
                    });
                }

                if(mCoverFlow.itemIdDownloaded(itemId)){

                    mParentActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCoverFlow.refreshItemId(itemId);
                        }
                    });
                }
            }
        }
    }


    /**
     * Moves the tile factory to the visible page and starts autoplay on it when it is a
     * ViewPagerPage; if the current column does not exist, nothing happens.
     */
    public void startAutoplay(){
        VerticalViewPager vp = mViewPagerAdapter.getViewPagerAt(mViewPager.getCurrentItem());
        if(vp != null) {
            PDFVerticalPagerAdapter a = (PDFVerticalPagerAdapter) vp.getAdapter();
            ViewGroup v = a.getPageAt(vp.getCurrentItem());
            IPVDualPagerActivity.getTileFactory().moveTo(
                    IndexPath.createIndexPath(mViewPager.getCurrentItem(),vp.getCurrentItem()));

            if( v != null && v instanceof ViewPagerPage) {
                ((ViewPagerPage) v).startAutoplay();
            }
        }
    }
}
