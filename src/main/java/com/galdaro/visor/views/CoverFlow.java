/*
 * A bottom-anchored panel of page thumbnails, with an optional row of section tabs, that slides up
 * over a translucent dimming view added to the same container. The constructor inflates the
 * layout, sizes the panel from the screen size, and picks the navigation mode from the orientation
 * (1 planillo, 2 bidimensional, 3 either, with a toggle button). It then adds the dimmer and
 * itself to the container and starts hidden offscreen. createAdapters must run before anything
 * that uses the thumbnail adapter; a moveToPage call made earlier is stored and replayed there.
 * show and hide animate translationY and the dimmer's alpha together and flip mIsCoverFlowOpen,
 * which gates touch handling here and in the dimmer.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.BitmapUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SimpleAnimatorListener;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.adapters.CoverFlowSectionsAdapter;
import com.galdaro.visor.views.adapters.HorizontalCoverItemAdapter;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Date;

/**
 * View principal que se encarga de manejar toda la parte del coverFlow.
 * Hereda de <code>RelativeLayout</code> y implementa el layout <code>cover_flow.xml</code> <br/>
 * Hace uso de los ViewAdapters <code>HorizontalCoverItemAdapter</code> y <code>CoverFlowSectionsAdapter</code>
 *
 * Los modelos de coverFlow de soportados son <strong>bidimension y planillo</strong>. El cual el de planillo promueve el de linear.
 *
 * La seccion superior des tinado al navegados de paginas muestra las paginas con su preview, junto con la lista de seccion que si existieran,
 * se muestra proporcionando el nombre de esta y su link a la pagina en la que coincide.
 *
 *
 */
public class CoverFlow extends RelativeLayout {

    private HListView mThumbnailList;
    private HListView mSectionsList;
    /**
     * Set as soon as a show or hide starts, not when the animation ends.
     */
    private boolean mIsCoverFlowOpen;
    private HorizontalCoverItemAdapter mThumbnailListAdapter;
    private CoverFlowSectionsAdapter mCoverflowSectionsAdapter;
    // Modos de navegacion: 1 planillo, 2 bidimensional, 3 ambos (con boton de cambio)
    private int mCurrentNavMode;
    /**
     * Mode used in landscape; mNavModeV is used in any other orientation.
     */
    private int mNavModeH;
    private int mNavModeV;
    /**
     * Thumbnail row width in pixels, computed by computeThumbnailScale from the first page's
     * thumbnail file.
     */
    private int mThumbWidth;
    /**
     * The root layout's height after initView has sized it; planillo mode animates back to this
     * value.
     */
    private int COVER_MODE_PLANILLO_HEIGHT;

    /** Animator to control show/hide operations */
    private AnimatorSet mAnimatorSet;
    /** Only transparent EmptyView to catch all touched and close the cover when it's open */
    private EmptyView mEmptyView;

    private RelativeLayout mRootLayout;
    private ImageView mChangeModeIcon;
    /**
     * Duration in milliseconds for show, hide and mode-change animations.
     */
    private static int ANIMATION_DURATION = 500;
    private DecelerateInterpolator sDecelerate;

    /**
     * Static, so every instance shares these two heights, and each new instance's initView
     * overwrites them.
     */
    public static int THUMBNAIL_IMAGE_HEIGHT;
    private static int THUMBNAILLIST_HEIGHT;

    //Indices de colocacion en pagina.
    int horzIndex;
    /**
     * Holds the position requested by moveToPage while no adapter exists, so that createAdapters
     * can replay it.
     */
    int vertIndex;

    /**
     * Constructor principal de la clase que requiere del <code>Context</code>en el cual se creamos y sus metodos de navegacion.
     * @param context Contexto de este View.
     * @param container Layout sobre el cual se desplegara el coverflow.
     * @param nav_mode_h Tipo de navegador.
     * @param nav_mode_v Tipo de navegados siempre vertical
     */
    public CoverFlow(Context context, RelativeLayout container, int nav_mode_h, int nav_mode_v) {
        super(context);
        mNavModeH = nav_mode_h;
        mNavModeV = nav_mode_v;
        // Provisional value; initView sets the real starting mode from the orientation.
        mCurrentNavMode = 1;

        sDecelerate = new DecelerateInterpolator();
        initView(container);
    }

    private void initView(RelativeLayout container) {
        LayoutInflater.from(getContext()).inflate(R.layout.cover_flow, this, true);

        mRootLayout = (RelativeLayout) findViewById(R.id.cover_flow_main_layout);
        mThumbnailList = (HListView) findViewById(R.id.coverFlowItems);
        mSectionsList = (HListView) findViewById(R.id.coverFlowSections);


        // En pulgadas aproximadamente.
        if (DeviceUtils.getDiagonalInchesRounded() < 7) {
            // Takes the longer screen side, so the panel gets the same height in portrait and
            // landscape.
            int screenHeigthView = DeviceUtils.getScreenHeight() > DeviceUtils.getScreenWidth() ? DeviceUtils.getScreenHeight() : DeviceUtils.getScreenWidth();
            // 35% of that side: a long side of 1280 gives a height of 448.
            mRootLayout.getLayoutParams().height = (int) (screenHeigthView * 0.35f);

            // Heights under 200 are raised to 200, so a long side of 500 gives 175, which
            // becomes 200.
            if (mRootLayout.getLayoutParams().height < 200) {
                mRootLayout.getLayoutParams().height = 200;
            }

            // The list loses a fixed 50 converted units of the panel height for the section row,
            // and the image loses a further 35 for its caption.
            THUMBNAILLIST_HEIGHT = mRootLayout.getLayoutParams().height - (int) DeviceUtils.convertDPIFromDevice(50);
            THUMBNAIL_IMAGE_HEIGHT = THUMBNAILLIST_HEIGHT - (int) DeviceUtils.convertDPIFromDevice(35);
        } else {
            // On 7-inch and larger screens these heights are fixed, and the root layout keeps its
            // height from the inflated layout.
            THUMBNAIL_IMAGE_HEIGHT = (int) DeviceUtils.convertDPIFromDevice(235);
            THUMBNAILLIST_HEIGHT = (int) DeviceUtils.convertDPIFromDevice(270);
        }

        COVER_MODE_PLANILLO_HEIGHT = mRootLayout.getLayoutParams().height;

        mChangeModeIcon = (ImageView) findViewById(R.id.cover_flow_btn_change_nav);
        mChangeModeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only switches between planillo (1) and bidimensional (2), never to 3.
                int targetMode = mCurrentNavMode == 1 ? 2 : 1;
                changeNavModeTo(targetMode);
            }
        });

        // Seteando color de fondo de items y secciones.
        if (AppConfig.getInstance().getBackgroundValueById("coverflowItemBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE) != null) {
            // Each configured value is read twice; Color.parseColor throws
            // IllegalArgumentException if the string is not a valid color.
            int backgroundColorPageBar = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("coverflowItemBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE));
            setBackgroundColor(backgroundColorPageBar);
        }
        if (AppConfig.getInstance().getBackgroundValueById("coverflowSectionBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE) != null) {
            int backgroundColorSections = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("coverflowSectionBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE));
            mSectionsList.setBackgroundColor(backgroundColorSections);
        }


        RelativeLayout.LayoutParams layoutParams;
        // Mode 3 starts in planillo and is the only branch that calls updateImageButton, so in
        // modes 1 and 2 the button keeps the visibility set by the layout.
        if (getNavMode() == 1) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, COVER_MODE_PLANILLO_HEIGHT);
            mCurrentNavMode = 1;
        } else if (getNavMode() == 2) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getCoverFlowBidimensionalHieght());
            mCurrentNavMode = 2;
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, COVER_MODE_PLANILLO_HEIGHT);
            mCurrentNavMode = 1;
            updateImageButton();
        }

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);

        mEmptyView = new EmptyView(getContext());
        LayoutParams emptyViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(emptyViewLp);
        // The dimmer is added before the panel, so it sits under the panel in the container's
        // z-order and catches touches everywhere else.
        container.addView(mEmptyView);
        container.addView(this);

        hideInmediately();
    }

    /**
     * Hides the toggle unless the current orientation allows both modes; otherwise it loads the
     * icon matching the active mode from issue-level resources.
     */
    private void updateImageButton(){
        if(getNavMode() != 3){
            mChangeModeIcon.setVisibility(GONE);
        } else {
            mChangeModeIcon.setVisibility(VISIBLE);
            String name = mCurrentNavMode == 1 ? "cover_flow_btn_navegador_planillo.png" : "cover_flow_btn_navegador_secuencial.png";
            Bitmap bitmapItem = ResourceResolver.getImageByLevel(getContext(), name, ResourceResolver.Level.ISSUE);
            mChangeModeIcon.setImageBitmap(bitmapItem);
        }
    }

    private void changeNavModeTo(int targetMode) {
        // Called even when the mode does not change, so a rotation into or out of mode 3 still
        // updates the button.
        updateImageButton();
        if (targetMode == mCurrentNavMode) {
            return;
        }
        if (targetMode == 2) {
            changeNavModeBidimensional();
            mCurrentNavMode = 2;
        } else if (targetMode == 1) {
            changeNavMovePlanillo();
            mCurrentNavMode = 1;
        } else {
            // Reached when targetMode is 3 after a rotation; a bidimensional panel replays its
            // animation to refit to 80% of the new screen height, and the current mode is kept.
            if (mCurrentNavMode == 2) {
                changeNavModeBidimensional();
            }
        }
        updateImageButton();
        // Requires createAdapters to have run, because the adapter is dereferenced here.
        mThumbnailListAdapter.setNavigationMode(mCurrentNavMode);
    }

    /**
     * Mueve el coverFlow a la pagina indicada con los parametros de navegados introducicos.
     * @param item indice horizontal
     * @param vertical indice vertical
     */
    public void moveToPage(int item, int vertical) {
        if(mThumbnailListAdapter == null) {
            horzIndex = item;
            vertIndex = vertical;
        } else {
            // Planillo scrolls horizontally only; bidimensional first tells the adapter which
            // vertical index to start at, then scrolls.
            if (mCurrentNavMode == 1) {
                mThumbnailList.setSelectionFromLeft(item, 0);
            } else {
                mThumbnailListAdapter.setStartAtIndex(vertical);
                mThumbnailList.setSelectionFromLeft(item, 0);
            }
        }
    }

    /**
     * Oculta el coverFlow dependiendo de la version del sistema operativo.
     */
    @SuppressLint("NewApi")
    private void hideInmediately() {
        // Uses the layout params' height because the view has not been measured yet, so
        // getHeight() would still be 0.
        if (VersionUtils.isHoneycombOrHigher()) {
            // 1st version of hide method, call when Android Version is greater than or equals Honeycomb(3.0)
            setTranslationY(getLayoutParams().height);
            mEmptyView.setAlpha(0f);
        } else {
            // Before Honeycomb, a 1 ms nineoldandroids animation sets translationY and alpha,
            // since the view setters are not available there.
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", getLayoutParams().height),
                    ObjectAnimator.ofFloat(mEmptyView, "alpha", 0f));
            mAnimatorSet.setDuration(1);
            mAnimatorSet.start();
        }
        mIsCoverFlowOpen = false;
    }

    /**
     * Oculta el coverflow con un efecto subida de CoverFlow.
     */
    public void hide() {

        // Closes the lazy metric event that show registered, stamping its end time before sending;
        // if no event is pending, nothing is sent.
        MetricEvent event = MetricManager.getInstance().getLazyEvent("visitnavigator");
        if (event != null) {
            event.getTimeCtx().setEnd(new Date());
            event.send();
        }

        mAnimatorSet = new AnimatorSet();
        // Slides the panel down by its measured height, which pushes it fully below the
        // container's bottom edge, and fades the dimmer out at the same time.
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", getHeight()),
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 0f));
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.start();
        mIsCoverFlowOpen = false;
    }

    /**
     * Muestra el coverFlow con un efecto de bajada de CoverFlow.
     */
    public void show() {
        // Registers the navigator-visit event that hide later completes and sends.
        MetricManager.getInstance().addLazyEvent("visitnavigator",
                ReaderJournal.createVisitNavigatorEvent());
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0),
                ObjectAnimator.ofFloat(mEmptyView, "alpha", 1f));
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.start();
        mIsCoverFlowOpen = true;
    }

    /**
     * Cambia el modo de navegados de CoverFlow a Bidimensional.
     */
    public void changeNavModeBidimensional() {
        // Clears the adapter's cached content before resizing; each animation frame then notifies
        // the adapter so rows rebuild at the new height.
        mThumbnailListAdapter.clearAdapters();

        // Grows from the current height to 80% of the screen height; each frame sets both this
        // view's height and the root layout's height, then requests a layout.
        Animator heightMotion = ValueAnimator.ofInt(getHeight(), getCoverFlowBidimensionalHieght());
        ((ValueAnimator) heightMotion).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
                mThumbnailListAdapter.notifyDataSetChanged();
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mRootLayout.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });

        // Pushes the thumbnail list down by 10% of its height: a list of 348 px ends with a top
        // margin of 34.
        Animator marginMotion = ValueAnimator.ofInt(0, (int) (THUMBNAILLIST_HEIGHT * 0.1f));
        ((ValueAnimator) marginMotion).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams lp = (LayoutParams) mThumbnailList.getLayoutParams();
                lp.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mThumbnailList.requestLayout();
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(heightMotion, marginMotion);
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.setInterpolator(sDecelerate);
        mAnimatorSet.start();
    }

    /**
     * Cambia el modo de navegados a planillo.
     */
    public void changeNavMovePlanillo() {
        // Mirrors the bidimensional change, but clears the adapter only once the shrink has
        // finished rather than at the start.
        Animator heightMotion = ValueAnimator.ofInt(getHeight(), COVER_MODE_PLANILLO_HEIGHT);
        ((ValueAnimator) heightMotion).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mRootLayout.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });

        Animator topMargin = ValueAnimator.ofInt((int) (THUMBNAILLIST_HEIGHT * 0.1f), 0);
        ((ValueAnimator) topMargin).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams lp = (LayoutParams) mThumbnailList.getLayoutParams();
                lp.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mThumbnailList.requestLayout();
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(heightMotion, topMargin);
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.setInterpolator(sDecelerate);
        mAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mThumbnailListAdapter.clearAdapters();
                mThumbnailListAdapter.notifyDataSetChanged();
            }
        });
        mAnimatorSet.start();
    }


    private int getCoverFlowBidimensionalHieght() {
        // For example, a screen height of 1920 gives 1536.
        return (int) (DeviceUtils.getScreenHeight() * 0.8f);
    }

    private int getNavMode() {
        // Landscape uses the horizontal mode and every other orientation uses the vertical one.
        if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) {
            return mNavModeH;
        }
        return mNavModeV;
    }


    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mThumbnailListAdapter.setOnPageSelectedListener(onPageSelectedListener);
    }

    public void refreshItemId(Integer pageIndex) {
        mThumbnailListAdapter.refreshItemId(pageIndex);
    }

    public boolean isCoverFlowOpen() {
        return mIsCoverFlowOpen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // While closed, the panel's children get no touches and false lets the event go to
        // whatever lies beneath.
        if (mIsCoverFlowOpen)
            return super.dispatchTouchEvent(motionEvent);
        else
            return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the dimmer reference and empties both adapters; the sections adapter may be null
        // when the issue has no sections.
        mEmptyView = null;
        mThumbnailListAdapter.clearAll();
        if(mCoverflowSectionsAdapter != null) {
            mCoverflowSectionsAdapter.clear();
            mCoverflowSectionsAdapter = null;
        }
        mThumbnailListAdapter = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the mode for the new orientation, then clears the adapter and recomputes the
        // thumbnail width from the first page so rows match the new layout.
        changeNavModeTo(getNavMode());

        // Clear adapters and recalculate the thumbnail scale
        mThumbnailListAdapter.clearAdapters();

        Page firstPage = mThumbnailListAdapter.getFirstPaget();
        if (firstPage != null)
            computeThumbnailScale(firstPage);

        mThumbnailListAdapter.notifyDataSetChanged();
        // Pushes the recomputed width; the static list height from initView is reused unchanged.
        mThumbnailListAdapter.setRowWidth(mThumbWidth);

        if (mCoverflowSectionsAdapter != null)
            mCoverflowSectionsAdapter.notifyDataSetChanged();
    }

    // Indica si el adaptador ya tiene cargado el item con ese id.
    public boolean itemIdDownloaded(Integer pageNumber) {
        return mThumbnailListAdapter.isLoadThisItemId(pageNumber);
    }

    /**
     * Compute the scale of the thumbnail, this is based in view width/height and the thumbnail size (used for 1st page)
     *
     * @param page pagina cuya miniatura sirve de referencia
     */
    private void computeThumbnailScale(Page page) {
        // Reads the pixel size of the thumbnail file under the app output folder; both dimensions
        // go through the same device conversion.
        String fullPath = VisorApp.getContext().getFullPathOutputFolder() + page.getThmb();
        int height = (int) DeviceUtils.convertDPIFromDevice(BitmapUtils.getBitmapFileHeight(fullPath));
        mThumbWidth = BitmapUtils.getBitmapFileWidth(fullPath);
        mThumbWidth = (int) DeviceUtils.convertDPIFromDevice(mThumbWidth);


        float percent;
        int extraForTextView = (int) DeviceUtils.convertDPIFromDevice(35);
        // Scale that makes the thumbnail image fit the list height after the caption space: a list
        // of 348, caption space 70 and a height of 300 give 0.927.
        percent = (float) (THUMBNAILLIST_HEIGHT - extraForTextView) / (float) height;

        // The compound assignment truncates back to int, so a width of 200 becomes 185 in that
        // example.
        mThumbWidth *= percent;
    }

    /**
     * Must run before any method that uses mThumbnailListAdapter; it expects at least one page in
     * the first group of the issue.
     */
    public void createAdapters(IssueItems issueItems) {

        // Compute the thumb width (based in 1st page)
        computeThumbnailScale(issueItems.getPages(0).get(0));

        mThumbnailListAdapter = new HorizontalCoverItemAdapter(issueItems, mThumbWidth, mCurrentNavMode);
        mThumbnailList.setAdapter(mThumbnailListAdapter);

        // The sections row gets an adapter and click handling only when the issue defines
        // sections.
        if (issueItems.getSections().size() > 0) {
            mCoverflowSectionsAdapter = new CoverFlowSectionsAdapter(getContext(), issueItems);
            mSectionsList.setAdapter(mCoverflowSectionsAdapter);

            mSectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Resets every currently attached tab to the unselected background and font;
                    // the tapped position is also recorded in the adapter for rows that are bound
                    // later.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        Drawable drawable = ResourceResolver.getDrawableByLevel(getContext(), "coverflow_seccion_no_select_bg.png", ResourceResolver.Level.ISSUE);
                        ViewCompat.setBackground(parent.getChildAt(i), drawable);

                        CoverFlowSectionsAdapter.ViewHolder vh = CoverFlowSectionsAdapter.ViewHolder.from(parent.getChildAt(i).getTag());

                        ResourceResolver.setStyleToTextViewByLevel(vh.option, "coverflowSectionDefaultFont", ResourceResolver.Level.ISSUE);
                    }

                    ViewCompat.setBackground(view, ResourceResolver.getDrawableByLevel(getContext(), "coverflow_seccion_select_bg.png", ResourceResolver.Level.ISSUE));

                    CoverFlowSectionsAdapter.ViewHolder vh = CoverFlowSectionsAdapter.ViewHolder.from(view.getTag());
                    ResourceResolver.setStyleToTextViewByLevel(vh.option, "coverflowSectionSelectFont", ResourceResolver.Level.ISSUE);

                    mCoverflowSectionsAdapter.setmItemSelected(position);

                    // Scrolls the thumbnails so that the section's page sits at the left edge.
                    int itemId = mCoverflowSectionsAdapter.getSections().get(position).getPagina();
                    mThumbnailList.setSelectionFromLeft(itemId, 0);

                }

            });
        }

        // Replays any position stored by moveToPage before the adapter existed.
        moveToPage(horzIndex, vertIndex);
    }


    /**
     * Full-size overlay in translucent black (alpha 0x99) placed behind the panel; hidden by
     * fading its alpha to 0 while it stays in the hierarchy.
     */
    class EmptyView extends View {
        public EmptyView(Context context) {
            super(context);
            setBackgroundColor(0x99000000);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // If CoverFlow is showing, it will be hide. Otherwise it will be propagated
            if (mIsCoverFlowOpen) {
                hide();
                return true;
            }
            return false;
        }
    }

    /**
     * Callback given to the thumbnail adapter through setOnPageSelectedListener.
     */
    public interface OnPageSelectedListener {
        public void onPageSelected(int pageNumber, int durationAnimPlay);
    }
}
