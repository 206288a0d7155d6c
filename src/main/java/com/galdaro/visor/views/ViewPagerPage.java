/*
 * Shows one publication page as a zoomable PDF view. The constructor builds it from a Page: it
 * loads the page PDF from the current context's output folder, passes the thumbnail path to
 * loadBackground, picks a fit mode and has PageItemFactory add the item views. Child views carry
 * ViewPagerPage.LayoutParams in unzoomed page units, and onMeasure and onLayout multiply these by
 * the current zoom and shift them by the offsets. Items without a view are drawn as cached icon
 * bitmaps. Taps are mapped back to page coordinates to hit those items, to notify free-space
 * listeners or to pick a zoom target. The mInfoAboutMe object gives children this page's zoom,
 * size and offsets, and onDetachedFromWindow releases the page, that object and the icon caches.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.observers.PDFPageObserver;
import com.galdaro.visor.views.pdfview.IPVPDFZoomableView;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The lint suppression is needed because the only constructor takes a Page and an IndexPath, so
 * this view cannot be inflated from XML and is always created in code.
 */
@SuppressLint("ViewConstructor")
public class ViewPagerPage extends IPVPDFZoomableView {

    /**
     * One icon for a viewless page item: a shared cached bitmap plus its top-left position in page
     * units already multiplied by the page scale and ZOOM_MIN.
     */
    public static class IconView
    {
        Bitmap iconBitmap;
        float x;
        float y;
    }

    /**
     * x, y, width and height are all in unzoomed page units; onMeasure and onLayout multiply them
     * by getZoom(), and both cast every non-GONE child's params to this type.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams
    {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y)
        {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Called from onSingleTapConfirmed when a tap hits no viewless page item.
     */
    public interface OnTouchedFreeSpaceListener
    {
        public void onTouchedFreeSpace();
    }

    /**
     * Handed to page items so they can read this page's zoom range, current and previous zoom,
     * size, offsets and page scale without holding the view's fields.
     */
    @SuppressWarnings("deprecation")
    public static interface ParentInfo
    {
        public Activity getActivity();
        public ViewPagerPage getRootParent();
        public float getCurrentZoom();
        public float getPrevZoom();
        public float getMaxZoom();
        public float getMinZoom();
        public int getParentWidth();
        public int getParentHeight();
        public int getLeftOffset();
        @Deprecated
        public int getTopOffset();
        public float getOwnScale();
    }

    /**
     * onAutoplay redraws and then starts autoplay on the visible PageItemView children; onRestart
     * resets the zoom and restarts every item.
     */
    private class PageObserver extends PDFPageObserver
    {
        @Override
        public void onAutoplay() {
            invalidate();
            startAutoplay();
        }

        @Override
        public void onRestart() {
            restart();
        }
    }

    private PageObserver mObserver = new PageObserver();

    /**
     * The tag takes the superclass's simple name, not this class's.
     */
    protected final static String LOG_TAG = IPVPDFZoomableView.class.getSimpleName();

    private GestureDetector mTapDetector;
    private Page mPage;

    /**
     * Hash of the full PDF path, used as the view id, so two pages built from the same path get
     * the same id.
     */
    private int mId = 0;

    /**
     * Starts empty and grows by one slot per add.
     */
    private Vector<OnTouchedFreeSpaceListener> mOnTouchedFreeSpaceListeners;

    // Transformation matrix of
    // Icons
    Matrix mIconsMatrix = new Matrix();

    // Painting variables
    Paint mPaint = new Paint();

    /**
     * Filled by the addRect methods and drawn in dispatchDrawWithZooming in insertion order.
     */
    private ArrayList<IconView> mIconViews = new ArrayList<IconView>(0);
    /**
     * Keyed only by resource path, so a later request for the same path reuses the first bitmap,
     * at the size it was first created with.
     */
    private HashMap<String, Bitmap> mIconBitmaps = new HashMap<String, Bitmap>(0);

    /**
     * The steps run in dependency order: mPage must be set before computeScale and the fit and
     * colour reads. mInfoAboutMe comes from a field initializer, so it already exists when the
     * page items are added last.
     */
    public ViewPagerPage(Context context, Page page, IndexPath indexPath, boolean fourThirds)
    {
        super(context, IPVDualPagerActivity.getTileFactory(), indexPath, fourThirds);
        this.mFourThirds = fourThirds;
        mTapDetector = new GestureDetector(context,mTapGestureListener);
        mPage = page;

        setZoomingAllowed(mPage.getZoomable());

        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        setBackgroundColor(Color.parseColor(mPage.getBckcolor()));

        String pagePDF = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder()+mPage.getPdf();
        mId = pagePDF.hashCode();
        setId(mId);
        loadPDFPage(pagePDF);
        String pagePDFPreview = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder()+mPage.getThmb();
        computeScale();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadBackground(pagePDFPreview);

        mOnTouchedFreeSpaceListeners = new Vector<OnTouchedFreeSpaceListener>(0, 1);

        // Page items receive mInfoAboutMe so they can read this page's zoom and offsets at any
        // time.
        PageItemFactory.addPageItems(this, mPage.getPageItems(), mInfoAboutMe, indexPath);
    }

    /**
     * With the fixed 4:3 setting, screen orientation decides the fit: 1024x768 is landscape, so
     * the page fits height. Otherwise the page's own fit value decides: "v" fits height, "h" fits
     * width, and anything else fits nothing.
     */
    public void computeScale(){
        int width = DeviceUtils.getScreenWidth();
        int height = DeviceUtils.getScreenHeight();
        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
            if (height<width) { //4:3 landscape
                setPageFitMode(PageFitMode.FIT_HEIGHT);
            } else { //4:3 portrait
                setPageFitMode(PageFitMode.FIT_WIDTH);
            }
        }
        else {
            String fit = mPage.getFit();
            if (fit.compareTo("v") == 0) {
                setPageFitMode(PageFitMode.FIT_HEIGHT);
            } else if (fit.compareTo("h") == 0) {
                setPageFitMode(PageFitMode.FIT_WIDTH);
            } else {
                setPageFitMode(PageFitMode.FIT_NONE);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }


    public Page getPage()
    {
        return mPage;
    }

    public Activity getParentActivity()
    {
        return mInfoAboutMe.getActivity();
    }

    /**
     * After the normal measure, a 4:3 page under the fixed-ratio setting is shrunk to a 4:3 or 3:4
     * box inside the measured size. Children are then measured at exactly their page size times
     * the zoom.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wPage = mPage.getWidth();
        // The page height covers getPagNumPerPage pages stacked together, so it is divided to get
        // one page: 2048 high with 2 per page gives 1024. A square page counts as portrait.
        int hPage = mPage.getHeight()/mPage.getPagNumPerPage();

        boolean landscapePage = wPage>hPage;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {

            // Width-limited case: 1200x800 has a ratio of 1.5 ≥ 1.333, so a landscape page becomes
            // (int)(800*4/3) = 1066 x 800 and a portrait page becomes 600 x 800.
            if (((float) (measuredWidth)) / ((float) (measuredHeight)) >= 4.0f / 3.0f) { //en este caso nos limita el ancho
                if (landscapePage) { //ajunstamos (4:3) landscape
                    setMeasuredDimension((int) ((float) measuredHeight * 4.0f / 3.0f), measuredHeight);
                } else {
                    setMeasuredDimension((int) ((float) measuredHeight * 3.0f / 4.0f), measuredHeight); //ajustamos (3:4) portrait
                }
            }
            else
            {
                // Height-limited case: 600x1000 has a ratio of 1.667, so a landscape page becomes
                // 600x450 and a portrait page becomes 600x800.
                if (((float) (measuredHeight)) / ((float) (measuredWidth)) >= 4.0f / 3.0f) { //en este caso nos limita el alto
                    if (landscapePage) { //ajunstamos (4:3) landscape
                        setMeasuredDimension(measuredWidth, (int) ((float) measuredWidth * 3.0f / 4.0f));
                    } else {
                        setMeasuredDimension(measuredWidth, (int) ((float) measuredWidth * 4.0f / 3.0f)); //ajustamos (3:4) portrait
                    }
                } else {
                    // Ratio lies between 3:4 and 4:3: for 1000x900, a landscape page gets 1000x750
                    // and a portrait page gets 675x900, so each stays inside the measured box.
                    if (landscapePage) { // ajustamos en landscape
                        setMeasuredDimension(measuredWidth, (int) ((float) measuredWidth * 3.0f / 4.0f));
                    } else { //ajustamos portrait

                        setMeasuredDimension((int) ((float) measuredHeight * 3.0f / 4.0f), measuredHeight);
                    }
                }
            }
        }

        // Children are measured exactly at page size times zoom: lp.width 200 at zoom 1.5 gives
        // 300 px.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                int childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec((int) ((lp.width) * getZoom()), MeasureSpec.EXACTLY);
                int childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec((int) ((lp.height) * getZoom()), MeasureSpec.EXACTLY);
                view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }


    /**
     * When a long press ends, the overlays turn off. The tap detector sees each event first.
     * Because onDown returns true, ACTION_DOWN counts as handled and never reaches super, while
     * moves still reach super when the detector's callbacks return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if(mIsLongPress)
            {
                mIsPaintOverlays = false;
                invalidate();
            }
            mIsLongPress = false;
        }
    	return mTapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The view is removed from any current parent first, because addView throws for a view that
     * already has one. Its ViewPagerPage.LayoutParams are scaled in place by the page scale, e.g.
     * x 100 at scale 1.5 becomes 150, so calling this twice on one view scales it twice.
     */
    public void addViewWithScale(View view)
    {
        if(view.getParent() != null) ((ViewGroup)view.getParent()).removeView(view);

        float scale = getIpadScale(mPage.getWidth());

        ViewPagerPage.LayoutParams params = (ViewPagerPage.LayoutParams)view.getLayoutParams();

        params.x = (int)(params.x * scale);
        params.y = (int)(params.y * scale);
        params.width = (int)(params.width  * scale);
        params.height = (int)(params.height  * scale);
        view.setLayoutParams(params);

        addView(view);
    }

    /**
     * The icon is scaled to width x height and placed in rect by gravity: 1 left-bottom, 2
     * left-top, 3 right-top, 4 centre, anything else right-bottom. For rect (100,100,300,200) with
     * a 40x20 icon and gravity 4, x = 200-20 = 180 and y = 150-10 = 140.
     */
    public void addRectWithScaleIconAndSize(Rect rect, int iconGravity, int width, int height, String path)
    {
        IconView iconView = new IconView();

        iconView.iconBitmap = mIconBitmaps.get(path);
        if(iconView.iconBitmap == null) {
            Drawable resource = ResourceResolver.getDrawableByLevel(getContext(), path, ResourceResolver.Level.ISSUE);
            // The resolved drawable must be a BitmapDrawable, or this cast throws.
            iconView.iconBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)resource).getBitmap(),width, height, false);
            mIconBitmaps.put(path, iconView.iconBitmap);
        }

        switch (iconGravity) {
            case 2: // left top
                iconView.x = rect.left;
                iconView.y = rect.top;
                break;
            case 3: // right top
                iconView.x = rect.right - width;
                iconView.y = rect.top;
                break;
            case 1: // left bottom
                iconView.x = rect.left;
                iconView.y = rect.bottom - height;
                break;
            case 4: // center
                iconView.x = rect.exactCenterX() - (width/2.0f);
                iconView.y = rect.exactCenterY() - (height/2.0f);
                break;
            default: // right bottom
                iconView.x = rect.right - width;
                iconView.y = rect.bottom- height;
                break;
        }

        // The position is multiplied by pageScale*ZOOM_MIN here, and dispatchDrawWithZooming
        // scales the canvas by zoom/ZOOM_MIN. ZOOM_MIN cancels out, so on screen the position
        // equals page units times pageScale times zoom.
        float scale = getIpadScale(mPage.getWidth())*ZOOM_MIN;

        iconView.x *= scale;
        iconView.y *= scale;

        mIconViews.add(iconView);
    }

    /**
     * Same placement as addRectWithScaleIconAndSize, except the cached bitmap is used at its own
     * size, and its width and height set the offsets.
     */
    public void addRectWithScaleAndIcon(Rect rect, int iconGravity, String path)
    {
        IconView iconView = new IconView();

        iconView.iconBitmap = mIconBitmaps.get(path);
        if(iconView.iconBitmap == null) {
            Drawable resource = ResourceResolver.getDrawableByLevel(getContext(), path, ResourceResolver.Level.ISSUE);
            iconView.iconBitmap = ((BitmapDrawable)resource).getBitmap();
            mIconBitmaps.put(path, iconView.iconBitmap);
        }

        switch (iconGravity) {
            case 2: // left top
                iconView.x = rect.left;
                iconView.y = rect.top;
                break;
            case 3: // right top
                iconView.x = rect.right - iconView.iconBitmap.getWidth();
                iconView.y = rect.top;
                break;
            case 1: // left bottom
                iconView.x = rect.left;
                iconView.y = rect.bottom - iconView.iconBitmap.getHeight();
                break;
            case 4: // center
                iconView.x = rect.exactCenterX() - (iconView.iconBitmap.getWidth()/2.0f);
                iconView.y = rect.exactCenterY() - (iconView.iconBitmap.getHeight()/2.0f);
                break;
            default: // right bottom
                iconView.x = rect.right - iconView.iconBitmap.getWidth();
                iconView.y = rect.bottom- iconView.iconBitmap.getHeight();
                break;
        }

        float scale = getIpadScale(mPage.getWidth())*ZOOM_MIN;

        iconView.x *= scale;
        iconView.y *= scale;

        mIconViews.add(iconView);
    }

    public void addTouchedFreeSpaceListener(OnTouchedFreeSpaceListener listener)
    {
        mOnTouchedFreeSpaceListeners.add(listener);
    }

    public void removeTouchedFreeSpaceListener(OnTouchedFreeSpaceListener listener)
    {
        mOnTouchedFreeSpaceListeners.remove(listener);
    }

    /**
     * The layout arguments are ignored. Each child goes to page position times zoom plus the
     * offset and margin: lp.x 100, zoom 2, left offset 30 and no margin give left 230, and a width
     * of 50 gives right 330.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childLeft = (int) ((lp.x) * getZoom() + getLeftOffset()) + lp.leftMargin;
                int childTop = (int) ((lp.y) * getZoom() + getTopOffset()) + lp.topMargin;
                child.layout(childLeft, childTop,
                        (int) (childLeft + ((lp.width) * getZoom())),
                        (int) (childTop + ((lp.height) * getZoom())));
            }
        }
    }


    /**
     * Nothing is drawn unless the page has viewless items. The translate and scale are bracketed
     * by save and restore so they do not leak into later drawing.
     */
    @Override
    protected void dispatchDrawWithZooming(Canvas canvas)
    {
        List<PageItem> itemList =  mPage.getPageItemsWithoutView();
        if (itemList.isEmpty()) return;

        // this code draws icons stored in rects defined in xml for pageItemsNoView
        canvas.save();
        canvas.translate(mLeftOffset, mTopOffset);

        // Icon positions already include ZOOM_MIN, so only the zoom beyond the minimum is applied
        // here; the bitmaps themselves are drawn at zoom/ZOOM_MIN of their size.
        final float scaleFactor = getZoom() / ZOOM_MIN;
        canvas.scale(scaleFactor, scaleFactor);

        for(IconView view : mIconViews)
        {
            // setTranslate replaces the whole matrix, so the previous icon's offset never adds up.
            mIconsMatrix.setTranslate(view.x, view.y);
            canvas.drawBitmap(view.iconBitmap, mIconsMatrix, null);
        }
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // from Android M on, the pdf canvas is reused and only restored when it was saved
        if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (canvas.getSaveCount() > 1)){
            canvas.restore();
        }

        getIpadScale(mPage.getWidth());
        getZoom();
    }

    /**
     * Used memory is total minus free, and available is the max heap minus used: with 256 MB max,
     * 100 MB total and 40 MB free, used is 60 MB and available is 196 MB. The text is drawn in red
     * at 22 px.
     */
    private void printMemory(Canvas canvas) {
        Runtime info = Runtime.getRuntime();
        long usedBytes = (info.totalMemory() - info.freeMemory());
        long freeBytes = info.maxMemory() - usedBytes;
        mPaint.setTextSize(22);
        mPaint.setColor(Color.RED);
        StringBuilder text = new StringBuilder()
                .append("usedMem: ").append(format(usedBytes)).append(" availableMem: ").append(format(freeBytes));
        canvas.drawText(text.toString(), 10, 18, mPaint);
    }

    /**
     * Whole numbers with grouping separators from the default locale: 1234567.8 becomes
     * "1,234,568" in an English locale.
     */
    protected String format(double amount)
    {
        DecimalFormat df = new DecimalFormat("###,###,###");
        return df.format(amount);
    }

    /**
     * The parent gets the page colour too, so any area left around a page that onMeasure shrank to
     * 4:3 matches the page. The parent must be a View for the cast.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((View)getParent()).setBackgroundColor(Color.parseColor(mPage.getBckcolor()));

    }

    /**
     * Unbinds the background drawable and drops the page, the parent info and both icon
     * collections. The cached bitmaps are cleared from the map, not recycled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewCompat.unbindDrawable(getBackground());
        setBackgroundColor(Color.TRANSPARENT);

        mPage = null;
        mInfoAboutMe = null;

        mIconViews.clear();
        mIconViews = null;

        mIconBitmaps.clear();
        mIconBitmaps = null;
    }


    /**
     * Exposes this page's zoom, size and offsets to page items.
     */
    private ParentInfo mInfoAboutMe = new ParentInfo() {

        @Override
        public float getMinZoom() {
            return ViewPagerPage.this.getZoomMin();
        }

        @Override
        public float getMaxZoom() {
            return ViewPagerPage.this.getZoomMax();
        }

        @Override
        public float getCurrentZoom() {
            return ViewPagerPage.this.getZoom();
        }

        @Override
        public float getPrevZoom() {
            return ViewPagerPage.this.getLastZoom();
        }

        @Override
        public int getParentWidth() {
            return ViewPagerPage.this.getWidth();
        }

        @Override
        public int getParentHeight() {
            return ViewPagerPage.this.getHeight();
        }

        // Returns the raw inherited top offset field.
        @Deprecated
        @Override
        public int getTopOffset() {
            return mTopOffset;
        }

        @Override
        public int getLeftOffset() {
            return mLeftOffset;
        }

        @Override
        public ViewPagerPage getRootParent() {
            return ViewPagerPage.this;
        }

        // Returns the pager activity's static instance, not an activity taken from this view's
        // context.
        @Override
        public Activity getActivity() {
            return IPVDualPagerActivity.getInstance();
        }

        // Reads mPage through the outer instance, so it depends on the page still being set.
        @Override
        public float getOwnScale() {
            return getIpadScale(ViewPagerPage.this.mPage.getWidth());
        }
    };

    /**
     * True from a long press until the finger lifts or the gesture is cancelled.
     */
    public boolean getPaintOverlays()
    {
    	return mIsPaintOverlays;
    }


    /**
     * Only visible PageItemView children start; other child types and GONE views are skipped.
     */
    public void startAutoplay()
    {
        int count = getChildCount();
        for(int i = 0; i < count; ++i)
        {
            View v = getChildAt(i);
            if(v.getVisibility() == View.GONE) continue;

            if(v instanceof PageItemView) ((PageItemView) v).startAutoplay();
        }
    }

    /**
     * The zoom is reset first. Unlike startAutoplay, every PageItemView is left and restarted
     * here, including GONE ones.
     */
    public void restart()
    {
        resetScale();
        int count = getChildCount();
        for(int i = 0; i < count; ++i)
        {
            View v = getChildAt(i);
            if(v instanceof PageItemView)
            {
                ((PageItemView) v).onPageLeave();
                ((PageItemView) v).restart();
            }
        }
    }

    public PDFPageObserver getPageObserver()
    {
        return mObserver;
    }

    private GestureDetector.SimpleOnGestureListener mTapGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // When zoomed in, a double tap animates back to ZOOM_MIN around the tap over 450 ms. At
        // minimum zoom the tap goes to page units: x 530, left offset 50, zoom 1 and page scale
        // 1.5 give (530-50)/1/1.5 = 320. It then zooms to the smallest art-link region there, or
        // to the tapped point.
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            float ipadScale = getIpadScale(mPage.getWidth());

            if(getZoom() != ZOOM_MIN)
            {
                float x = e.getX();
                float y = e.getY();
                zoomToSmoothly(ZOOM_MIN, x, y, 450);
            }
            else
            {
                int x = (int) ((e.getX() - mLeftOffset) / getZoom() / ipadScale);
                int y = (int) ((e.getY() - mTopOffset) / getZoom() / ipadScale);
                List<PageItem> itemList = mPage.getPageItemForType(ArtLink.class);
                if(itemList != null)
                {
                    // zoom to smallest link region
                    Rect link = null;
                    // Region areas are compared as width times height, so of two regions of
                    // 400x300 and 100x100 containing the tap, the 10000 one wins.
                    int minSquare = Integer.MAX_VALUE;
                    for (PageItem item : itemList) {
                        Rect rect = ((ArtLink) item).intoSmallestRegion(x, y);
                        if (rect != null) {
                            int square = rect.width() * rect.height();
                            if (square < minSquare) {
                                link = rect;
                                minSquare = square;
                            }
                        }
                    }

                    if(link != null)
                    {
                        // The copy keeps the link's own rect unchanged. It is scaled back to
                        // on-screen size by zoom times page scale, without the offsets.
                        Rect linkOnScreen = new Rect(link);
                        linkOnScreen.left = (int)(linkOnScreen.left * (getZoom() * ipadScale));
                        linkOnScreen.right =(int)(linkOnScreen.right * (getZoom() * ipadScale));
                        linkOnScreen.top = (int)(linkOnScreen.top * (getZoom() * ipadScale));
                        linkOnScreen.bottom = (int)(linkOnScreen.bottom * (getZoom() * ipadScale));
                        zoomToRect(linkOnScreen, 300);
                        return true;
                    }
                }

                // zoom to point on screen if nothing is found to zoom
                int xOnScreen = (int)e.getX();
                int yOnScreen = (int)e.getY();
                zoomToPoint(new Point(xOnScreen, yOnScreen), 300);
            }

            return true;
        }

        // Returning true makes this view claim the gesture on ACTION_DOWN, so it keeps receiving
        // the later events.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mIsLongPress = true;
            mIsPaintOverlays = true;
            invalidate();
        }

        // Scans from the end, so when regions overlap the item listed last wins.
        private PageItem canSomePageItemConsume(List<PageItem> itemList, int x, int y)
        {
            if (!itemList.isEmpty()) {
                for (int i = itemList.size() - 1; i > -1; --i) {
                    PageItem item = itemList.get(i);
                    Rect contains = item.intoRegion(x, y);
                    if (contains != null) {
                        return item;
                    }
                }
            }
            return null;
        }

        // Fires only once the double-tap timeout has passed, so it does not also run for a double
        // tap. A tap that misses every viewless item notifies each free-space listener in order.
        // It always reports the tap as consumed.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            double ipadScale = getIpadScale(mPage.getWidth());

            int x = (int) ((e.getX() - mLeftOffset) / getZoom() / ipadScale);
            int y = (int) ((e.getY() - mTopOffset) / getZoom() / ipadScale);

           List<PageItem> itemList = mPage.getPageItemsWithoutView();

            PageItem consumedItem = canSomePageItemConsume(itemList, x, y);
            if(consumedItem != null) {
                consumedItem.onSingleTap(ViewPagerPage.this);
                return true;
            }

           for( OnTouchedFreeSpaceListener listener : mOnTouchedFreeSpaceListeners)
           {

               listener.onTouchedFreeSpace();
           }

            return true;
        }
    };


    /**
     * True if super or any child can scroll, and the loop stops at the first true. Every child
     * must implement PMTouchHandler, or the cast throws.
     */
    @Override
    public boolean isAbleToScrollVertically(float xStart, float yStart, float dy, int pointerCount) {

        boolean result = super.isAbleToScrollVertically(xStart, yStart, dy, pointerCount);

        final int count = getChildCount();
        for(int i = 0; i < count && !result; ++i)
        {
            result = ((PMTouchHandler)getChildAt(i)).isAbleToScrollVertically(xStart, yStart, dy, pointerCount);
        }



        return result;
    }

    @Override
    public boolean isAbleToScrollHorizontally(float xStart, float yStart, float dx, int pointerCount) {

        boolean result = super.isAbleToScrollHorizontally(xStart, yStart, dx, pointerCount);

        final int count = getChildCount();
        for(int i = 0; i < count && !result; ++i)
        {
            result = ((PMTouchHandler)getChildAt(i)).isAbleToScrollHorizontally(xStart, yStart, dx, pointerCount);
        }

        return result;
    }

    /**
     * Always lets the pager take the gesture, wherever it starts.
     */
    @Override
    public boolean canViewPagerIntercept(float aX, float aY) {
        return true;
    }
}
