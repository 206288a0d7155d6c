/*
 * Provides an abstract Android ViewGroup for an interactive item on a page, which subclasses
 * extend by implementing the tap, autoplay, restart and network hooks. It lays out child views in
 * two ways: by gravity, or by absolute model coordinates multiplied by the current zoom. It draws
 * icons for child items that have no view of their own, paints PDF tiles requested from a shared
 * tile factory, and counts finished tile renders through a callback before invalidating. The
 * constructor registers the view as a network-state observer and builds its children. Detaching
 * from the window unregisters the observer and releases the model and icon state. Each hook that
 * throws ResourceNotFoundException runs inside a wrapper that hides the view when that happens.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.Tile;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.WebLinkView;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.WebLink;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * T is the page item model this view renders. The view receives network changes through Observer
 * and answers the pager's touch questions through PMTouchHandler.
 */
public abstract class PageItemView<T extends PageItem> extends ViewGroup implements Observer, PMTouchHandler {

    /**
     * Set as this view's tag by initView.
     */
    public static final String TAG = "PageItem";

    /**
     * Tile size in pixels, passed to the tile factory by paintTiles along with TILE_HEIGHT.
     */
    protected static final int TILE_WIDTH = 1024; // TODO: Condicionar a la densidad de pixels del dispositivo
    protected static final int TILE_HEIGHT = 1024; // TODO: Condicionar a la densidad de pixels del dispositivo
    protected static final int RED = 204;
    protected static final int GREEN = 204;
    protected static final int BLUE = 204;
    protected static final int ALPHA = 190;

    /**
     * Built in the constructor and fed every event from onTouchEvent.
     */
    protected GestureDetectorCompat mGestureDetector;
    /**
     * Created only when the model's showIcon flag is set.
     */
    protected ImageView mPlayIconImg;
    protected T mPageItem;
    /**
     * Source of zoom, offsets, own scale, root page and activity for this view.
     */
    protected ViewPagerPage.ParentInfo mParentInfo;
    /**
     * Stops startAutoplayChilds from starting the children twice; restartChilds clears it.
     */
    protected boolean mIsChildAutoplayed;
    /**
     * Holds the tiles of the latest paintTiles pass; each call clears it and replaces it.
     */
    protected Vector<Tile> mTiles;
    /**
     * Created by startAutoplay only when autoplay is nonzero, so every use checks for null.
     */
    private Handler mHandler;

    /**
     * Both PDF flags default to true; the constructor sets them from the device core count.
     */
    protected boolean drawPdf = true;
    protected boolean drawTargetPdf = true;
    /**
     * tilesSize is the number of tiles requested in the current pass and paintedTiles the number
     * reported done. When paintedTiles reaches tilesSize, the callback invalidates and resets the
     * count.
     */
    protected int tilesSize = 0;
    /**
     * Fixed at construction to the parent's zoom at that moment; mCurrentZoom follows the parent
     * on each size change.
     */
    protected float mMinZoom = 1;
    protected float mCurrentZoom = 1;
    /**
     * Passed to the tile factory with every bitmap request; it defaults to the path (0, 0).
     */
    protected IndexPath mIndexPath;
    protected int paintedTiles = 0;
    /**
     * Static, so all instances share it; every constructor reassigns it from the activity.
     */
    protected static TileFactory mTileFactory;
    /**
     * While this is false, paintTiles reports each tile it draws to onSuccess itself;
     * selfInvalidate sets it back to true.
     */
    protected boolean finishedDrawingTiles = true;
    /**
     * Filled by the addRect methods, drawn by dispatchDraw, and set to null on detach.
     */
    private ArrayList<ViewPagerPage.IconView> mIconViews = new ArrayList<>(0);
    /**
     * Icon bitmaps keyed by icon name, so each resource is loaded once per view.
     */
    private HashMap<String, Bitmap> mIconBitmaps = new HashMap<>(0);
    /**
     * One matrix reused for every icon on every draw.
     */
    Matrix mIconMatrix = new Matrix();

    /**
     * Counts successful tile renders under a lock on the callback object itself. For example, with
     * tilesSize 4, the fourth onSuccess posts an invalidate and starts the count again from zero.
     */
    private RenderTask.RenderTaskCallback renderingCallback = new RenderTask.RenderTaskCallback() {
        @Override
        public void onSuccess(Tile tile) {
            synchronized (this) {
                paintedTiles++;
                // The tilesSize > 0 check means nothing is invalidated before the first paintTiles
                // call, or for a pass with no tiles.
                if ((tilesSize > 0) && (paintedTiles >= tilesSize)) {
                    selfInvalidate();
                }
            }
        }

        private void selfInvalidate() {
            // postInvalidate works from any thread, so the callback need not arrive on the UI
            // thread.
            postInvalidate();
            finishedDrawingTiles = true;
            // Reset so the next pass counts from zero.
            paintedTiles = 0;
        }

        @Override
        public void onError(Tile tile) {
        }
    };

    /**
     * ParentInfo handed to this view's children. It forwards zoom, offsets, root, activity and own
     * scale from this view's parent, but reports this view's own width and height as the parent
     * size.
     */
    protected ViewPagerPage.ParentInfo mInfoAboutMe = new ViewPagerPage.ParentInfo() {

        @Override
        public float getMinZoom() {
            return mParentInfo.getMinZoom();
        }

        @Override
        public float getMaxZoom() {
            return mParentInfo.getMaxZoom();
        }

        @Override
        public float getCurrentZoom() {
            return mParentInfo.getCurrentZoom();
        }

        @Override
        public float getPrevZoom() {
            return mParentInfo.getPrevZoom();
        }

        @Override
        public int getParentWidth() {
            return getWidth();
        }

        @Override
        public int getParentHeight() {
            return getHeight();
        }

        @Override
        public int getLeftOffset() {
            return mParentInfo.getLeftOffset();
        }

        @Override
        public int getTopOffset() {
            return mParentInfo.getTopOffset();
        }

        @Override
        public ViewPagerPage getRootParent() {
            return mParentInfo.getRootParent();
        }

        @Override
        public Activity getActivity() {
            return mParentInfo.getActivity();
        }

        @Override
        public float getOwnScale() {
            return mParentInfo.getOwnScale();
        }
    };

    /**
     * Posted by startAutoplay after the model's startafter delay; it runs the autoplay hook
     * through its exception wrapper.
     */
    private Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            onSecureAutoplay();
        }
    };
    /**
     * Shared by every tile drawn; paintTiles sets antialiasing, filtering and dithering on it.
     */
    protected Paint mTilePaint = new Paint();

    /**
     * Delegates with a null index path, which the full constructor turns into (0, 0).
     */
    protected PageItemView(Context context, T pageItem, ViewPagerPage.ParentInfo parentInfo) throws ResourceNotFoundException {
        this(context, pageItem, parentInfo, null);
    }

    /**
     * mParentInfo is assigned before the children are built, because addView reads its own scale
     * to scale their layout params. initView runs before addPageItems, so the play icon is added
     * ahead of the model's children.
     */
    protected PageItemView(Context context, T pageItem, ViewPagerPage.ParentInfo parentInfo, IndexPath ip) throws ResourceNotFoundException {
        super(context);
        // PDF drawing starts enabled only on devices with more than one core.
        drawPdf = SystemUtils.getNumCores() > 1;
        drawTargetPdf = SystemUtils.getNumCores() > 1;
        mParentInfo = parentInfo;
        mPageItem = pageItem;
        // The listener reads mParentInfo and mPageItem when events arrive, not when it is built.
        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        initView(context);
        // Children receive mInfoAboutMe, so they see this view's size as their parent size.
        PageItemFactory.addPageItems(this, mPageItem.getPageItemChild(), mInfoAboutMe, ip);
        // Removed again in onDetachedFromWindow.
        VisorApp.getInstance().registerNetworkStateObserver(this);
        mIsChildAutoplayed = false;
        mTileFactory = IPVDualPagerActivity.getTileFactory();
        // Snapshot of the parent's zoom, used as the minimum zoom for tile requests.
        mMinZoom = mParentInfo.getCurrentZoom();
        mCurrentZoom = mMinZoom;
        this.mIndexPath = ip;
        if (this.mIndexPath == null) {
            this.mIndexPath = IndexPath.createIndexPath(0, 0);
        }
        // A model without a PDF turns off drawPdf even on multicore devices; drawTargetPdf is left
        // unchanged.
        if (!mPageItem.hasPdf()) {
            drawPdf = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refreshes mCurrentZoom after the parent's zoom may have changed the view size.
        computeNewScalePdf();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int left, top;
        int width, height;
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                    final int parentLeft = getPaddingLeft();
                    final int parentRight = r - l - getPaddingRight();
                    final int parentTop = getPaddingTop();
                    final int parentBottom = b - t - getPaddingBottom();
                    left = getPaddingLeft();
                    top = getPaddingTop();
                    // A gravity of -1 means none: the child goes to the top-left of the padding
                    // and its margins are ignored.
                    if (lp.gravity != -1) {
                        final int hgrav = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                        final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;

                        switch (hgrav) {
                            case Gravity.LEFT:
                                left = parentLeft + lp.leftMargin;
                                break;
                            case Gravity.CENTER_HORIZONTAL:
                                // For example, a width of 1000 with no padding, a child 200 wide
                                // and zero margins gives left = (1000 - 200) / 2 = 400.
                                left = parentLeft + (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                left = parentRight - width - lp.rightMargin;
                                break;
                            default:
                                left = parentLeft + lp.leftMargin;
                                break;
                        }

                        switch (vgrav) {
                            case Gravity.TOP:
                                top = parentTop + lp.topMargin;
                                break;
                            case Gravity.CENTER_VERTICAL:
                                top = parentTop + (parentBottom - parentTop - height) / 2 + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                top = parentBottom - height - lp.bottomMargin;
                                break;
                            default:
                                top = parentTop + lp.topMargin;
                                break;
                        }
                        child.layout(left, top, left + width, top + height);
                    } else {
                        child.layout(left, top, left + width, top + height);
                    }
                } else {
                    // A child without PageItemView.LayoutParams must carry
                    // ViewPagerPage.LayoutParams, or this cast throws.
                    ViewPagerPage.LayoutParams lp = (ViewPagerPage.LayoutParams) child.getLayoutParams();
                    // For example, x 100, width 200 and zoom 1.5 give left 150 and right 150 + 300
                    // = 450.
                    left = (int) (lp.x * mParentInfo.getCurrentZoom());
                    top = (int) (lp.y * mParentInfo.getCurrentZoom());
                    int bottom = (int) (top + lp.height * mParentInfo.getCurrentZoom());
                    int right = (int) (left + lp.width * mParentInfo.getCurrentZoom());
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.LayoutParams lp = child.getLayoutParams();

                int childWidthMeasureSpec;
                int childHeightMeasureSpec;

                if (lp.width != LayoutParams.MATCH_PARENT && lp.width != 0) {
                    if (lp.width == LayoutParams.WRAP_CONTENT) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED);
                    } else {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (lp.width * mParentInfo.getCurrentZoom()),
                                MeasureSpec.EXACTLY);
                    }
                } else {
                    childWidthMeasureSpec = widthMeasureSpec;
                }

                if (lp.height != LayoutParams.MATCH_PARENT && lp.height != 0) {
                    if (lp.height == LayoutParams.WRAP_CONTENT) {
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                                MeasureSpec.UNSPECIFIED);
                    } else {
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (lp.height * mParentInfo.getCurrentZoom()),
                                MeasureSpec.EXACTLY);
                    }
                } else {
                    childHeightMeasureSpec = heightMeasureSpec;
                }

                // A child spec whose int value is larger than this view's spec is replaced by this
                // view's spec.
                if (childWidthMeasureSpec > widthMeasureSpec) {
                    childWidthMeasureSpec = widthMeasureSpec;
                }

                if (childHeightMeasureSpec > heightMeasureSpec) {
                    childHeightMeasureSpec = heightMeasureSpec;
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // mPageItem is null after detach, and nothing more is drawn then.
        if (mPageItem == null) {
            return;
        }

        final List<PageItem> pageItemsWithoutView = mPageItem.getPageItemsWithoutView();
        // Icons are drawn only when the model has child items without views.
        if (!pageItemsWithoutView.isEmpty()) {
            canvas.save();
            // Icon positions are stored at the minimum zoom, so scaling by current / min makes
            // them follow the zoom: min 1 and current 2 doubles them.
            canvas.scale(mParentInfo.getCurrentZoom() / mParentInfo.getMinZoom(), mParentInfo.getCurrentZoom() / mParentInfo.getMinZoom());
            for (ViewPagerPage.IconView iconView : mIconViews) {
                mIconMatrix.setTranslate(iconView.x, iconView.y);
                canvas.drawBitmap(iconView.iconBitmap, mIconMatrix, null);
            }
            canvas.restore();
        }
    }

    @Override
    public void addView(View child) {
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // ViewPagerPage params are multiplied in place by the own scale, so model coordinates
        // become this view's units; for example, scale 0.5 turns x 200 into 100.
        if (child.getLayoutParams() instanceof ViewPagerPage.LayoutParams) {
            float s = 1;
            // With no parent info yet, the scale stays 1.
            if (mParentInfo != null) {
                s = mParentInfo.getOwnScale();
            }
            ViewPagerPage.LayoutParams layoutParams = (ViewPagerPage.LayoutParams) child.getLayoutParams();
            layoutParams.x *= s;
            layoutParams.y *= s;
            layoutParams.width *= s;
            layoutParams.height *= s;
            child.setLayoutParams(layoutParams);
        }
        super.addView(child);
    }

    /**
     * Looks up or loads the icon, places it against the rectangle according to the position code,
     * and stores the position scaled by own scale times minimum zoom so dispatchDraw can draw it.
     */
    public void addRectWithScaleIconAndSize(final Rect boundingRect, final int position, final int iconWidth, final int iconHeight, final String iconName) {
        //Antes de añadir el icono tenemos que calcular donde hay que ponerlo.
        final ViewPagerPage.IconView iconView = new ViewPagerPage.IconView();
        iconView.iconBitmap = mIconBitmaps.get(iconName);
        if (iconView.iconBitmap == null) {
            // The resolved drawable must be a BitmapDrawable for this cast to succeed.
            final Bitmap bitmapIcon = ((BitmapDrawable) ResourceResolver.getDrawableByLevel(getContext(), iconName, ResourceResolver.Level.ISSUE)).getBitmap();
            // The source's own width and height are passed, so the bitmap size stays the same
            // before it is cached.
            iconView.iconBitmap = Bitmap.createScaledBitmap(bitmapIcon, bitmapIcon.getWidth(), bitmapIcon.getHeight(), false);
            mIconBitmaps.put(iconName, iconView.iconBitmap);
        }

        //Uso el tamaño del icono para saber donde hay que ponerlo
        switch (position) {
            // Position codes: 1 is bottom-left, 2 top-left, 3 top-right, 4 centred, and any other
            // value bottom-right, matching the gravity choice in initIconPlay.
            case 1:
                iconView.x = boundingRect.left;
                iconView.y = boundingRect.bottom - iconView.iconBitmap.getHeight();
                break;
            case 2:
                iconView.x = boundingRect.left;
                iconView.y = boundingRect.top;
                break;
            case 3:
                iconView.x = boundingRect.right - iconView.iconBitmap.getWidth();
                iconView.y = boundingRect.top;
                break;
            case 4:
                // For example, a rectangle spanning x 0 to 100 with an icon 20 wide gives x = 50 -
                // 10 = 40.
                iconView.x = boundingRect.exactCenterX() - ((float) iconView.iconBitmap.getWidth() / 2);
                iconView.y = boundingRect.exactCenterY() - ((float) iconView.iconBitmap.getHeight() / 2);
                break;
            default:
                iconView.x = boundingRect.right - iconView.iconBitmap.getWidth();
                iconView.y = boundingRect.bottom - iconView.iconBitmap.getHeight();
                break;
        }

        //Vamos a dibujar el icono escalado con el zoom
        float totalZoom = mParentInfo.getOwnScale() * mParentInfo.getMinZoom();
        iconView.x *= totalZoom;
        iconView.y *= totalZoom;

        mIconViews.add(iconView);
    }

    /**
     * Same placement as addRectWithScaleIconAndSize, but it caches the resource's bitmap as it is.
     */
    public void addRectWithScaleAndIcon(final Rect boundingRect, final int position, final String iconName) {
        //Antes de añadir el icono tenemos que calcular donde hay que ponerlo.
        final ViewPagerPage.IconView iconView = new ViewPagerPage.IconView();
        iconView.iconBitmap = mIconBitmaps.get(iconName);
        if (iconView.iconBitmap == null) {
            iconView.iconBitmap = ((BitmapDrawable) ResourceResolver.getDrawableByLevel(getContext(), iconName, ResourceResolver.Level.ISSUE)).getBitmap();
            mIconBitmaps.put(iconName, iconView.iconBitmap);
        }

        //Uso el tamaño del icono para saber donde hay que ponerlo
        switch (position) {
            case 1:
                iconView.x = boundingRect.left;
                iconView.y = boundingRect.bottom - iconView.iconBitmap.getHeight();
                break;
            case 2:
                iconView.x = boundingRect.left;
                iconView.y = boundingRect.top;
                break;
            case 3:
                iconView.x = boundingRect.right - iconView.iconBitmap.getWidth();
                iconView.y = boundingRect.top;
                break;
            case 4:
                iconView.x = boundingRect.exactCenterX() - ((float) iconView.iconBitmap.getWidth() / 2);
                iconView.y = boundingRect.exactCenterY() - ((float) iconView.iconBitmap.getHeight() / 2);
                break;
            default:
                iconView.x = boundingRect.right - iconView.iconBitmap.getWidth();
                iconView.y = boundingRect.bottom - iconView.iconBitmap.getHeight();
                break;
        }

        //Vamos a dibujar el icono escalado con el zoom
        float totalZoom = mParentInfo.getOwnScale() * mParentInfo.getMinZoom();
        iconView.x *= totalZoom;
        iconView.y *= totalZoom;

        mIconViews.add(iconView);
    }

    /**
     * Tags the view, sets its ViewPagerPage params from the model's size and x, y coordinates, and
     * adds the play icon when the model asks for one.
     */
    protected void initView(Context context) throws ResourceNotFoundException {
        setTag(TAG);
        setLayoutParams(new ViewPagerPage.LayoutParams(mPageItem.getWidth(), mPageItem.getHeight(), mPageItem.getCoordinateX(), mPageItem.getCoordinateY()));
        if (mPageItem.getShowIcon()) {
            // Square icon whose side is the dimension resource, converted to whole pixels.
            final int icSize = (int) (context.getResources().getDimension(R.dimen.page_item_ic_size));
            initIconPlay(icSize, icSize);
        }
    }

    /**
     * The params are PageItemView.LayoutParams, so addView leaves them unscaled and onLayout
     * places the icon by gravity. The icon is added disabled.
     */
    protected void initIconPlay(int width, int heigth) {
        mPlayIconImg = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(width, heigth);
        switch (mPageItem.getIconpos()) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 2:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 4:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        mPlayIconImg.setLayoutParams(lp);
        mPlayIconImg.setEnabled(false);
        ViewCompat.setBackground(mPlayIconImg, loadIconOfItem());
        addView(mPlayIconImg);
    }

    /**
     * Resolves the model's icon name at ISSUE level; subclasses may override this to supply
     * another drawable.
     */
    protected Drawable loadIconOfItem() {
        final String iconName = mPageItem.getIconName();
        return ResourceResolver.getDrawableByLevel(getContext(), iconName, ResourceResolver.Level.ISSUE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            intercepted = true;
        }
        final boolean propagate = mGestureDetector.onTouchEvent(event);
        if (!propagate && intercepted) {
            return onTouchUp();
        }
        return propagate;
    }

    /**
     * Each onSecure wrapper runs one hook and hides the view if the hook throws
     * ResourceNotFoundException.
     */
    private void onSecureTapConfirmed() {
        try {
            onTapConfirmed();
        } catch (ResourceNotFoundException e) {
            handleException(e);
        }
    }

    private void onSecureAutoplay() {
        try {
            onAutoplay();
        } catch (ResourceNotFoundException e) {
            handleException(e);
        }
    }

    private void onSecureRestart() {
        try {
            onRestart();
        } catch (ResourceNotFoundException e) {
            handleException(e);
        }
    }

    private void onSecureNetworkReEstablished() {
        try {
            onNetworkReEstablished();
        } catch (ResourceNotFoundException e) {
            handleException(e);
        }
    }

    private void onSecureNetworkDisconnected() {
        try {
            onNetworkDisconnected();
        } catch (ResourceNotFoundException e) {
            handleException(e);
        }
    }

    private void handleException(ResourceNotFoundException e) {
        // A GONE view is also skipped by its parent's layout and measure, so it takes no space.
        setVisibility(View.GONE);
    }

    /**
     * Returning true here makes the view take ACTION_DOWN, which it must do to receive the rest of
     * the gesture.
     */
    protected boolean onTouchDown() {
        return true;
    }

    protected boolean onTouchUp() {
        return true;
    }

    /**
     * With autoplay nonzero, the runnable is posted after startafter milliseconds; the children
     * are started whether or not this item autoplays. new Handler() binds to the calling thread's
     * Looper.
     */
    public void startAutoplay() {
        if (mPageItem.getAutoplay() != 0) {
            mHandler = new Handler();
            mHandler.postDelayed(mAutoPlayRunnable, mPageItem.getStartafter());
        }
        startAutoplayChilds();
    }

    protected void startAutoplayChilds() {
        // The children are started once; restartChilds clears the flag again.
        if (!mIsChildAutoplayed) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof PageItemView<?>) {
                    ((PageItemView<?>) child).startAutoplay();
                }
            }
            mIsChildAutoplayed = true;
        }
    }

    /**
     * Cancels any pending autoplay first, then restarts the children, which also clears their
     * started flag, then runs this item's restart hook.
     */
    public void restart() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        restartChilds();
        onSecureRestart();
    }

    protected void restartChilds() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PageItemView<?>) {
                ((PageItemView<?>) child).restart();
            }
        }
        mIsChildAutoplayed = false;
    }

    /**
     * Playback goes through the activity singleton, which is also given this item's model.
     */
    protected void startPlaySound(String sound, boolean loop, boolean checkAudioFocus, EventDataPlay eventDataPlay) {
        IPVDualPagerActivity.getInstance().playSound(sound, loop, checkAudioFocus, eventDataPlay, mPageItem);
    }

    protected void stopPlayback() {
        IPVDualPagerActivity.getInstance().stopPlayback();
    }

    /**
     * Null network info counts as disconnected.
     */
    private void handleNetworkStateChanged(NetworkInfo networkInfo) {
        if ((networkInfo != null) && networkInfo.isConnected()) {
            onSecureNetworkReEstablished();
        } else {
            onSecureNetworkDisconnected();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        VisorApp.getInstance().deleteNetworkStateObserver(this);
        mPageItem = null;
        mIconViews = null;
        mIconBitmaps.clear();
        mIconBitmaps = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        ViewCompat.unbindDrawable(getBackground());
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NetworkStateObservable) {
            handleNetworkStateChanged((NetworkInfo) data);
        }
    }

    protected void computeNewScalePdf() {
        mCurrentZoom = mParentInfo.getCurrentZoom();
    }

    /**
     * Rounds half up to the given number of decimals through BigDecimal: round(2.5f, 0) gives 3
     * and round(1.25f, 1) gives 1.3.
     */
    private float round(float valor, int decimales) {
        return BigDecimal.valueOf(valor).setScale(decimales, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    protected void paintTiles(Canvas canvas, float scrollX, float scrollY, int level) {
        // Alpha 0 makes the fill fully transparent.
        canvas.drawARGB(0, 255, 255, 255);

        if (mTiles != null) {
            mTiles.clear();
        }

        // Tiles for this zoom level and scroll position, sized TILE_WIDTH by TILE_HEIGHT.
        mTiles = mTileFactory.getTilesWItemCopy(
                mPageItem,
                level,
                scrollX,
                scrollY,
                TILE_WIDTH,
                TILE_HEIGHT,
                mMinZoom,
                mCurrentZoom);
        // Locks the same object that onSuccess locks, so the reset cannot interleave with a
        // success count.
        synchronized (renderingCallback) {
            tilesSize = mTiles.size();
            paintedTiles = 0;
        }
        final Matrix tileMatrix = new Matrix();
        mTilePaint.setAntiAlias(true);
        mTilePaint.setFilterBitmap(true);
        mTilePaint.setDither(true);
        for (Tile tile : mTiles) {
            // The callback is handed to the factory with each request. A null bitmap means nothing
            // is drawn for that tile in this pass.
            Bitmap tileImage = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback,
                                                            mPageItem.isTransparent(), false);
            if (tileImage != null) {
                tileMatrix.reset();
                // Each tile is drawn at its own x and y.
                tileMatrix.preTranslate(tile.getTileX(), tile.getTileY());
                canvas.drawBitmap(tileImage, tileMatrix, mTilePaint);
                // Released right after drawing, once the canvas has used it.
                mTileFactory.releaseBitmapBuffer(tile);

                // Si no hemos acabado de dibujar tiles, puede ser que no hayan pasado todos por el renderingCallback.onSuccess(...)
                // Por lo que por las dudas forzamos a registrar los tiles ya pintados
                if (!finishedDrawingTiles) {
                    renderingCallback.onSuccess(tile);
                }
            }
        }
    }

    /**
     * Moves the view to its model origin plus the scroll offset, both multiplied by the own scale.
     * For example, x 100, scroll -40 and scale 0.5 give 50 + (-20) = 30; the scroll part is
     * truncated toward zero.
     */
    public void notifyScrollPosition(float scrollX, float scrollY) {
        final float x = mPageItem.getCoordinateX() * mParentInfo.getOwnScale();
        final float y = mPageItem.getCoordinateY() * mParentInfo.getOwnScale();

        final int scrollDeltaX = (int) (scrollX * mParentInfo.getOwnScale());
        final int scrollDeltaY = (int) (scrollY * mParentInfo.getOwnScale());

        final ViewPagerPage.LayoutParams layoutParams = (ViewPagerPage.LayoutParams) getLayoutParams();
        layoutParams.x = (int) (x + scrollDeltaX);
        layoutParams.y = (int) (y + scrollDeltaY);

        setLayoutParams(layoutParams);
        // requestLayout makes the parent lay the view out again at the new x and y.
        requestLayout();
    }

    @Override
    public boolean canViewPagerIntercept(float x, float y) {
        return true;
    }

    /**
     * In this class, these five throwing hooks are called only through the onSecure wrappers.
     */
    protected abstract void onNetworkReEstablished() throws ResourceNotFoundException;

    protected abstract void onNetworkDisconnected() throws ResourceNotFoundException;

    protected abstract void onTapConfirmed() throws ResourceNotFoundException;

    protected abstract void onAutoplay() throws ResourceNotFoundException;

    protected abstract void onRestart() throws ResourceNotFoundException;

    protected abstract void onPageLeave();

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageItem.getPageItemChild() == null) {
            return;
        }

        for (PageItem pageItem : mPageItem.getPageItemChild()) {
            if (pageItem instanceof WebLink) {
                WebLinkView webLinkView = (WebLinkView) ((WebLink) pageItem).getItemView(getContext(), mParentInfo, mIndexPath);
                webLinkView.invalidate();
            } else if (pageItem instanceof PageLink) {
                if (mParentInfo.getRootParent().getPaintOverlays()) {
                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#55FFFF00"));
                    Rect r = new Rect();
                    r.set(pageItem.getRegion());
                    // The region is in page units. For example, a parent width of 540 over a page
                    // width of 1080 gives 0.5, so left 100 and right 300 become 50 and 150.
                    scale(r, (float) mParentInfo.getParentWidth() / mParentInfo.getRootParent()
                                                                               .getPage().getWidth());
                    canvas.drawRect(r, paint);
                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Scales the rectangle in place; adding 0.5 before truncating rounds positive values half up.
     * For example, left 101 at scale 0.5 gives 51. A scale of exactly 1 leaves it untouched.
     */
    public static void scale(Rect r, float scale) {
        if (scale != 1.0f) {
            r.left = (int) ((r.left * scale) + .5f);
            r.top = (int) ((r.top * scale) + .5f);
            r.right = (int) ((r.right * scale) + .5f);
            r.bottom = (int) ((r.bottom * scale) + .5f);
        }
    }

    /*
     * Gets notified of touch events
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return onTouchDown();
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            int eventX = 0;
            int eventY = 0;
            double ownScale = mParentInfo.getOwnScale();
            eventX = (int) (e.getX() / mParentInfo.getCurrentZoom() / ownScale);
            eventY = (int) (e.getY() / mParentInfo.getCurrentZoom() / ownScale);

            final List<PageItem> pageItemsWithoutView = mPageItem.getPageItemsWithoutView();
            if (!pageItemsWithoutView.isEmpty()) {
                // Searching from last to first means later items win where regions overlap.
                for (int i = pageItemsWithoutView.size() - 1; i > -1; i--) {
                    PageItem pageItem = pageItemsWithoutView.get(i);
                    if (pageItem.intoRegion(eventX, eventY) != null) {
                        pageItem.onSingleTap(mParentInfo.getRootParent());
                        return true;
                    }
                }
            }
            onTouchUp();
            onSecureTapConfirmed();
            return false;
        }
    }

    /**
     * Declares its own gravity field, which hides the inherited FrameLayout one; onLayout reads
     * this field, and -1 means no gravity.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
            gravity = -1;
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }
    }
}
