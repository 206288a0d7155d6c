/*
 * Shows one publication as a page made of a cover, a title or date, a price or status label, and a
 * circular progress control whose icon follows the purchase and download state. The constructor
 * registers the view with LoginManager, ProgressiveDownload and the bookstore manager. It then
 * asks the billing service whether the publication is owned, either at once or after billing setup
 * finishes. update() takes three kinds of notification: a String id, an Integer login code, or a
 * ProgressiveDownload.ObserverValue. Each one ends in updateButtonStatus(), which turns
 * mIsPurchase and mDummyState into icons and the cover's enabled flag, while taps on the cover
 * start a purchase, a download or the reader.
 */
package com.galdaro.visor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.activities.legacy.ContentMenuTilesFragment;
import com.galdaro.visor.activities.legacy.ProtecFragmentActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.BillingItems;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.fragments.CabeceraFragment;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.onepf.oms.appstore.googleUtils.IabResult;

/**
 * View que muestra una sola publicación
 */
public class SingleViewPage extends RelativeLayout implements Observer, View.OnClickListener {
    private static final String LOG_TAG = "SingleViewPage";
    protected AppCompatActivity mParentActivity;
    protected Publication mPublication;
    protected TextView mPriceLabel;
    protected TextView mTitleLabel;
    protected TextView mDescription;
    protected ImageView mCover;
    protected ProgressWheel mDownloadProgress;
    protected DummyType mDummy;
    /**
     * Prefix joined with the dummy's cover path to build the cover image URL in initView.
     */
    protected String mUrlTPU;
    /**
     * Current download state for mKey. The constructor seeds it, then update(), onClick and
     * updateButtonStatus rewrite it, and updateButtonStatus reads it to choose the icon.
     */
    protected ProgressiveDownload.DownloadStates mDummyState;
    /**
     * Id passed to ProgressiveDownload, DBWrapper and the metric queue; update() ignores download
     * notifications whose id differs from it.
     */
    protected String mKey;
    protected PublicationType mPublicationType;
    protected Drawable mReadIcon;
    protected Drawable mResumeIcon;
    protected Drawable mForbiddenIcon;
    protected Drawable mBuyIcon;
    protected Drawable mDownloadIcon;
    /**
     * Ring colors parsed from config in initView and applied while a download is active; the idle
     * states set both rim and bar to transparent instead.
     */
    protected int mRimColor;
    protected int mBarColor;
    /**
     * Boxed so null can mean the purchase is still unknown. initView's first updateButtonStatus
     * call runs before the constructor assigns it, so that call hides the wheel, and isPurchased()
     * treats null as false.
     */
    protected Boolean mIsPurchase;
    /**
     * Billing answer from the last successful check, null before that. updateButtonStatus uses it
     * to choose between the forbidden and buy icons, and onClick hands it to the billing dialog.
     */
    protected BillingItems mBillingItems;
    /**
     * Purchase type recorded from the billing callback or from purchased().
     */
    private CabeceraFragment.PURCHASE_TYPE mDownloadType = null;
    // HOTFIX GIGYA: por si es usuario nuevo y hay un -3
    boolean wasNoneAtLeastOnce = false;
    /**
     * Static, so the first constructor call builds it and every later page shares that one
     * instance.
     */
    private static DisplayImageOptions mDisplayImageOptions;

    /**
     * Raw publication date that formatDate parses with the pattern yyyyMMdd.
     */
    private String mDatePubString;
    /**
     * Running byte total shown on the wheel. It resets to 0 when the first DOWNLOADING event stops
     * the spinner.
     */
    private long mBytesDownloaded;

    /**
     * Order matters here. The fields that initView reads (mDummy, mUrlTPU, mKey, mPublication) are
     * set first, and the download descriptor is started so initView can seed the bar. The purchase
     * check runs only after the layout is inflated, because its callback writes to mPriceLabel.
     */
    public SingleViewPage(String key, AppCompatActivity parentActivity,
                          PublicationType publicationType, Publication publication,
                          String urlTPU, ProgressiveDownload.DownloadStates dummyState) {
        super(parentActivity);
        mParentActivity = parentActivity;

        // Picks the dummy for the current edition; its id and cover path are used throughout the
        // page.
        mDummy = publication.getDummyByDefault(VisorApp.getManager().getCurrentContext().getCurrentEdc());
        mUrlTPU = urlTPU;
        mDummyState = dummyState;
        mKey = key;
        mDatePubString = publication.getDate();
        mPublicationType = publicationType;
        mPublication = publication;
        LoginManager.getInstance().addObserver(this);
        ProgressiveDownload.getInstance().addObserver(this);

        // The returned descriptor carries the total and downloaded byte counts for the bar; it may
        // be null, and initView checks for that.
        ProgressiveDownload.FilesDescriptorStatus filesDescriptorStatus = ProgressiveDownload.getInstance().start(mKey, null, null);
        VisorApp.getManager().addBookstoreObserver(this);

        if (mDisplayImageOptions == null) {
            mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.place_holder_singleview)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        initView(filesDescriptorStatus);
        initImages();
        parentActivity.registerForContextMenu(this);

        // A READ or readable-while-downloading state means the issue is already held, so billing
        // is skipped and the button is repainted now. In every other state mIsPurchase stays false
        // until billing answers.
        if (mDummyState == ProgressiveDownload.DownloadStates.READ ||
                mDummyState == ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING) {
            mIsPurchase = true;
            updateButtonStatus();
        } else {
            mIsPurchase = false;
            // If setup is not finished, the check waits in a setup listener; onDetachedFromWindow
            // removes the service's setup listeners.
            if (VisorBillingService.getInstance().isSetupFinished()) {
                checkBillingPublication(mPublicationType, mPublication);
            } else {
                VisorBillingService.getInstance().addOnFinishedListener(
                        new VisorBillingService.BillingServiceSetupListener() {
                            @Override
                            public void onFinished() {
                                checkBillingPublication(mPublicationType, mPublication);
                            }
                        }
                );
            }
        }

        // Reports the starting purchase flag so the manager's add-on permission is in sync from
        // construction on.
        setAllowDownloadAddons(mIsPurchase);
    }

    /**
     * Sets mIsPurchase and writes the price label, checking cases in order. Billing items with a
     * count of 0 give the cannot-download text. Purchased with no price gives an empty label, and
     * purchased with a price gives the shop text plus a period. Null items, or a first publication
     * with a subscription, give an empty label. A null price gives the subscription-only text, and
     * otherwise the price itself is shown.
     */
    private void updateDatePubLabel(boolean purchase, String priceLabel, BillingItems billingItems) {
        String str = formatDate();
        mIsPurchase = purchase;

        //1) Si no hay precios => texto_no_se_puede_descargar
        //2) Si la publicación es la primera y hay suscripción => no indicar nada
        //   En otro caso, indicar precio
        String suscriptionText = "";
        if (billingItems != null && billingItems.getItemCount() == 0) {
            suscriptionText = ResourceResolver.getTextByLevel("text_can_not_download");
        } else {
            if (mIsPurchase && TextUtils.isEmpty(priceLabel)) {
                suscriptionText = ""; //Estoy suscrito y no hay precio
            } else if (mIsPurchase) {
                suscriptionText = ResourceResolver.getTextByLevel("text_shop") + ".";
            } else if (billingItems == null || (billingItems != null && (billingItems.publicationIsFirst() && billingItems.areThereSuscription()))) {
                suscriptionText = "";
            } else if (priceLabel == null) {
                suscriptionText = ResourceResolver.getTextByLevel("text_only_subscription");
            } else {
                suscriptionText = priceLabel;
            }
        }

        mPriceLabel.setText(suscriptionText);
    }

    /**
     * Builds the internal id from the system id, publication type id, publication id and an empty
     * suffix. It is called after billing results, after purchases and in each state branch of
     * updateButtonStatus, so the add-on permission follows the purchase flag.
     */
    private void setAllowDownloadAddons(boolean allow) {
        VisorApp.getManager().downloadAddonAllowed(allow, IDUtils.generatedInternalId(VisorApp.getManager().getCurrentContext().getIdSys(), mPublicationType.getId(), mPublication.getId(), ""));
    }

    /**
     * Queries the billing service for this publication and routes the answer back into the page.
     */
    private void checkBillingPublication(PublicationType publicationType, Publication publication) {
        Log.d(LOG_TAG, "checkBillingPublication: " + publication);

        VisorBillingService.AdapterBillingServiceCallback billingServiceCallback = new VisorBillingService.AdapterBillingServiceCallback() {
            // Order matters: updateDatePubLabel sets mIsPurchase, which updateButtonStatus and
            // setAllowDownloadAddons then read.
            @Override
            public void onSuccessIsPurchase(final boolean purchase, final String priceLabel, BillingItems billingItems, CabeceraFragment.PURCHASE_TYPE purchaseType) {
                mBillingItems = billingItems;
                updateDatePubLabel(purchase, priceLabel, billingItems);
                updateButtonStatus();
                setAllowDownloadAddons(mIsPurchase);
                setDownloadType(purchaseType);
            }

            @Override
            public void onError(IabResult result, final String error, final Throwable ex) {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("View", "Error conectando a Google play " + error, ex);
                        mPriceLabel.setText(ResourceResolver.getTextByLevel("text_can_not_download"));
                        setAllowDownloadAddons(false);
                        mIsPurchase |= false;
                        updateButtonStatus();
                    }
                });
            }
        };

        VisorBillingService.getInstance().checkBillingPublication(publicationType, publication, billingServiceCallback);
    }

    /**
     * Loads the shadow image and the five state icons. This runs after initView, so the
     * updateButtonStatus call inside initView can set a null icon for a READ state; the
     * constructor's later updateButtonStatus call repaints with the loaded icons.
     */
    private void initImages() {
        ImageView img = (ImageView) findViewById(R.id.single_sombra);
        img.setImageBitmap(ResourceResolver.getImageByLevel(getContext(), "sombra_grande.png", ResourceResolver.Level.PUBLICATION_TYPE));
        mDownloadIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_download_icon.png", ResourceResolver.Level.ISSUE);
        mReadIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_read_icon.png", ResourceResolver.Level.ISSUE);
        mResumeIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_resume_icon.png", ResourceResolver.Level.ISSUE);
        mForbiddenIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_forbidden_icon.png", ResourceResolver.Level.ISSUE);
        mBuyIcon = ResourceResolver.getDrawableByLevel(getContext(), "publicacion_buy_icon.png", ResourceResolver.Level.ISSUE);
    }

    /**
     * Only calls super: no layout is inflated and no fields or observers are set here.
     */
    public SingleViewPage(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates single_page into this view, styles the labels, starts the cover image load and
     * prepares the progress wheel. The title is the publication name, or else the formatted date,
     * or else the dummy name.
     */
    protected void initView(ProgressiveDownload.FilesDescriptorStatus filesDescriptorStatus) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.single_page, this, true);
        mPriceLabel = (TextView) findViewById(R.id.single_price);
        ResourceResolver.setStyleToTextViewByLevel(mPriceLabel, "single_price", ResourceResolver.Level.PUBLICATION_TYPE);
        mTitleLabel = (TextView) findViewById(R.id.single_title);
        String fechaText = getPubNameOrDate();
        if (TextUtils.isEmpty(fechaText)) {
            fechaText = mDummy.getName();
        }
        // Publicación con edición: mostrar la edición junto a la fecha
        if (mPublication.getDummiesList().size() > 1 && !TextUtils.isEmpty(VisorApp.getContext().getCurrentEdc())) {
            fechaText += " " + VisorApp.getContext().getCurrentEdc();
        }
        mTitleLabel.setText(fechaText);
        ResourceResolver.setStyleToTextViewByLevel(mTitleLabel, "single_date", ResourceResolver.Level.PUBLICATION_TYPE);
        mDescription = (TextView) findViewById(R.id.single_description);
        ResourceResolver.setStyleToTextViewByLevel(mDescription, "single_description", ResourceResolver.Level.PUBLICATION_TYPE);

        mDescription.setVisibility(GONE);
        mCover = (ImageView) findViewById(R.id.single_cover);

        ImageLoaderWrapper.displayImage(mUrlTPU + mDummy.getCoverOrCoverThumb(), mCover);

        mDownloadProgress = (ProgressWheel) findViewById(R.id.single_progress_download);
        mDownloadProgress.setVisibility(GONE);
        // Optional background color for the wheel, applied only when config returns one.
        String colorBg = AppConfig.getInstance().getBackgroundValueById("publicacion_download_icon_bg", ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE);
        if (colorBg != null) {
            mDownloadProgress.setBgColor(Color.parseColor(colorBg));
        }
        // Seeds the bar with bytes already on disk so a page reopened mid-download shows the real
        // fraction.
        if (filesDescriptorStatus != null) {
            mDownloadProgress.setMaxProgress(filesDescriptorStatus.getTotalBytesForDownload());
            mDownloadProgress.setProgress(filesDescriptorStatus.getBytesDownloaded());
        }
        mCover.setOnClickListener(this);
        // The second argument is the fallback color string used when config has no value for the
        // key.
        mRimColor = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("publicacion_rim_download_color", "#330097D6", ResourceResolver.Level.ISSUE));
        mBarColor = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("publicacion_progress_download_color", "#FFFF0000", ResourceResolver.Level.ISSUE));
        // First repaint, which happens while mIsPurchase may still be null.
        updateButtonStatus();
    }

    /**
     * Falls back to the formatted date when the name is empty. The result can be an empty string
     * when there is no name and the date fails to parse.
     */
    protected String getPubNameOrDate() {
        String name = mPublication.getName();

        if (TextUtils.isEmpty(name)) {
            name = formatDate();
        }

        return name;
    }

    /**
     * Parses mDatePubString as yyyyMMdd and re-renders it in the device's medium date format. For
     * example, "20150312" becomes the locale's medium form of 12 March 2015. A parse failure is
     * logged and yields "".
     */
    private String formatDate() {

        SimpleDateFormat parser;

        try {
            // Any error while building the formatter also yields an empty string instead of
            // propagating.
            parser = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        } catch (Exception e) {
            return "";
        }

        Date d = null;

        try {
            d = parser.parse(mDatePubString);
        } catch (ParseException e) {
            Log.i("View", "mDatePubString [" + mDatePubString + "]", e);
            e.printStackTrace();
            return "";
        }

        java.text.DateFormat format = DateFormat.getMediumDateFormat(getContext());
        return format.format(d);
    }

    /**
     * Central renderer that maps the purchase flag and mDummyState to the wheel's icon, colors,
     * spin state and visibility, and to the cover's enabled flag. newState may be null; only
     * DOWNLOADING has an effect.
     */
    protected void updateButtonStatus(ProgressiveDownload.DownloadStates newState) {
        // Hasta el primer NONE, el icono depende del estado de compra
        if (wasNoneAtLeastOnce == false && (mDummyState == ProgressiveDownload.DownloadStates.READ || mDummyState == ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING)) {
            mIsPurchase = true;
        } else if (wasNoneAtLeastOnce == false) {
            if (mIsPurchase == null) {
                mDownloadProgress.setVisibility(GONE);
                return;
            } else if (!mIsPurchase && (mBillingItems == null || mBillingItems.getOriginalIdForType(null) == null)) {
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.setDrawable(mForbiddenIcon);
                return;
            } else if (!mIsPurchase) {
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.setDrawable(mBuyIcon);
                return;
            }
        }

        // Reaching this point, even once, switches the page permanently to state-only rendering.
        wasNoneAtLeastOnce = true;

        // Expects one downloads row for mKey. With no row, hasUpdate stays false and only an error
        // is logged, and the cursor is always closed before the switch.
        Cursor publication = DBWrapper.getDownloadedPubs(mKey);
        boolean hasUpdate = false;

        if (publication.getCount() < 1) {
            Log.e(LOG_TAG, "There must be only one pub");
        } else {
            publication.moveToFirst();
            hasUpdate = publication.getInt(publication.getColumnIndex("hasupdate")) != 0;
        }
        publication.close();

        // A forced DOWNLOADING wins, and otherwise a row with hasupdate set becomes CAN_UPDATE.
        // Example: state READ, hasupdate 1 and no argument becomes CAN_UPDATE, which shows the
        // download icon.
        if (newState != null && newState == ProgressiveDownload.DownloadStates.DOWNLOADING) {
            mDummyState = ProgressiveDownload.DownloadStates.DOWNLOADING;
        } else if (hasUpdate) {
            mDummyState = ProgressiveDownload.DownloadStates.CAN_UPDATE;
        }

        boolean enabled;
        // Every listed state marks the page as purchased and re-reports the add-on permission.
        switch (mDummyState) {
            case READ:
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.setDrawable(mReadIcon);
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
                enabled = true;
                break;
            case NEED_RESUME:
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mResumeIcon);
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
                enabled = true;
                break;
            // NONE shows the download icon on a cleared, transparent ring, ready for a fresh
            // download.
            case NONE:
                wasNoneAtLeastOnce = true;
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);
                mDownloadProgress.resetCount();
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mDownloadIcon);
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
                enabled = true;
                break;
            case MUST_UPDATE:
            case CAN_UPDATE:
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);
                mDownloadProgress.resetCount();
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mDownloadIcon);
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
                enabled = true;
                break;
            case DOWNLOADING_AND_READY_FOR_READING:
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.setDrawable(mReadIcon);
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
                enabled = true;
                break;
            // DOWNLOADING has no break, so after starting the spinner it falls into default and
            // leaves the cover disabled during the download; unlisted states also disable it.
            case DOWNLOADING:
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(VISIBLE);
                mDownloadProgress.setDrawable(null);
                if (!mDownloadProgress.isSpinning()) {
                    mDownloadProgress.spin();
                }
                mIsPurchase = true;
                setAllowDownloadAddons(mIsPurchase);
            default:
                enabled = false;
                break;
        }
        mCover.setEnabled(enabled);
    }

    /**
     * Repaints without forcing a state.
     */
    public void updateButtonStatus() {
        updateButtonStatus(null);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A String is an id: only one equal to mKey, ignoring case, reloads the state from
        // ProgressiveDownload and repaints.
        if (data instanceof String) {
            final String id = (String) data;

            if (mParentActivity != null && id.equalsIgnoreCase(mKey)) {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDummyState = ProgressiveDownload.getInstance().getStateForId(mKey);
                        updateButtonStatus();
                    }
                });
            }

        } else if (data instanceof Integer) {

            // HTTP_ERROR and PARSER_ERROR skip the fragment refresh, and LOGOUT_SUCCESS also
            // refreshes SingleViewFragment. Every Integer still falls through to the purchase
            // reset below.
            if ((Integer) data == LoginManager.HTTP_ERROR
                    || (Integer) data == LoginManager.PARSER_ERROR) {
                // ignore
            } else if ((Integer) data == LoginManager.LOGOUT_SUCCESS && mParentActivity != null) {
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SingleViewFragment singleViewFragment = (SingleViewFragment) mParentActivity.getSupportFragmentManager().findFragmentByTag("SingleViewFragment");
                        if (singleViewFragment != null) singleViewFragment.notifyDataSetChanged();
                    }
                });
            }

            // Runs for every Integer. It clears the purchase flag, reloads the stored download
            // state, repaints, and queries billing again so the label and icon match the new login
            // state.
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsPurchase = false;
                    mDummyState = DBWrapper.getStateForDownload(mKey);
                    updateButtonStatus();

                    checkBillingPublication(mPublicationType, mPublication);

                }
            });

            // Re-add the login observer
            LoginManager.getInstance().addObserver(this);

        } else {

            // Any other payload is cast to ObserverValue; a payload of a different type would
            // throw ClassCastException.
            final ProgressiveDownload.ObserverValue obsVal = (ProgressiveDownload.ObserverValue) data;

            // Events for other downloads are ignored.
            if (!obsVal.getId().equals(mKey)) return;

            switch (obsVal.getStatus()) {
                case TOTAL_SIZE:
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadProgress.setDrawable(null);
                            mDownloadProgress.setRimColor(mRimColor);
                            mDownloadProgress.setBarColor(mBarColor);
                            // t[0] is applied as progress and t[1] as maximum. Non-zero progress
                            // means part of the issue is already there, so the read icon appears
                            // and the state becomes readable. Example: {2000, 10000} puts the bar
                            // at 20%.
                            long[] t = (long[]) obsVal.getValue();
                            if (t[0] != 0) {
                                mDownloadProgress.setEnabled(true);
                                mDownloadProgress.setDrawable(mReadIcon);
                                mDownloadProgress.setMaxProgress(t[1]);
                                mDownloadProgress.setProgress(t[0]);
                                mDummyState = ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
                            } else {
                                mDownloadProgress.setMaxProgress(t[1]);
                            }
                        }
                    });

                    break;
                case DOWNLOADING:
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The value is a Hashtable holding a Long under bytes_downloaded.
                            // Example: with the spinner on, events of 300 then 500 bytes reset the
                            // total to 0, then show 300, then 800.
                            Long bytesDownloaded = (Long) ((Hashtable) obsVal.getValue()).get("bytes_downloaded");
                            // The first progress event ends the indeterminate spin and restarts
                            // the bar from 0; each event then adds the size of one more file.
                            if (mDownloadProgress.isSpinning()) {
                                mDownloadProgress.stopSpinning();
                                mBytesDownloaded = 0;
                            }
                            mBytesDownloaded += bytesDownloaded;
                            mDownloadProgress.setProgress(mBytesDownloaded);
                        }
                    });
                    break;
                case READY_FOR_READING:
                    // The state changes right away in the caller's thread; only the repaint is
                    // posted.
                    mDummyState = ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButtonStatus();
                        }
                    });

                    break;
                case FINISHED_SUCCESS:
                    mDummyState = DownloadStates.READ;

                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButtonStatus();
                        }
                    });
                    break;
                case FINISHED_FAILED:

                    // Maps the active state back on failure: DOWNLOADING goes to NONE,
                    // readable-while-downloading goes to NEED_RESUME, and CAN_UPDATE goes to
                    // MUST_UPDATE. Other states are kept.
                    if (mDummyState == ProgressiveDownload.DownloadStates.DOWNLOADING) {
                        mDummyState = ProgressiveDownload.DownloadStates.NONE;
                    } else if (mDummyState == ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING) {
                        mDummyState = ProgressiveDownload.DownloadStates.NEED_RESUME;
                    } else if (mDummyState == ProgressiveDownload.DownloadStates.CAN_UPDATE) {
                        mDummyState = ProgressiveDownload.DownloadStates.MUST_UPDATE;
                    }

                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Throwable ex = (Throwable) obsVal.getValue();

                            // A network failure shows the permanent no-connection bar, unless one
                            // is already showing, and a tap on it resets the app. Aborts and other
                            // errors both force NONE, overriding the mapping above.
                            if (NetworkUtils.isNetworkException(ex)) {
                                if (!VisorApp.getInstance().isShowingNoConnectionMessage()) {
                                    VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity, new MessageBar.OnMessageClickListener() {
                                        @Override
                                        public void onMessageClick(Parcelable parcelable) {
                                            VisorApp.getInstance().resetApp(mParentActivity, false);
                                        }
                                    });
                                }
                            } else if (ex instanceof ProgressiveDownload.DownloadAbortException) {
                                mDummyState = ProgressiveDownload.DownloadStates.NONE;

                                Log.i(LOG_TAG, "Descarga cancelada");
                            } else {
                                // Error indeterminado
                                mDummyState = ProgressiveDownload.DownloadStates.NONE;
                                Log.e(LOG_TAG, "Error en la descarga de la publicación.", ex);
                            }

                            updateButtonStatus();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Null, meaning billing has not answered yet, counts as not purchased.
     */
    protected boolean isPurchased() {
        return mIsPurchase != null ? mIsPurchase : false;
    }

    @Override
    public void onClick(View v) {
        mCover.setEnabled(false);
        // Reloads the state from the database, except that a readable-while-downloading state in
        // memory survives a stored NEED_RESUME, so such a tap opens the issue instead of resuming.
        DownloadStates ddState = DBWrapper.getStateForDownload(mKey);
        if (mDummyState == DownloadStates.DOWNLOADING_AND_READY_FOR_READING
                && ddState == DownloadStates.NEED_RESUME) {
            mDummyState = DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
        } else {
            mDummyState = ddState;
        }

        // Records this dummy as selected before any branch runs.
        VisorApp.getManager().setIdDummySelected(mDummy.getId());

        if (!isPurchased()) {
            //Comprar publicación
            Log.i(LOG_TAG, "Comprar la publicación");

            // When hasGigyaData() is true, the purchase path selects the LOGIN tile of the menu
            // fragment in either activity type. Otherwise only ViewerPlusActivity shows the
            // billing dialog, passing this page and the cached billing items.
            if (AppConfig.getInstance().hasGigyaData()) {
                if (mParentActivity instanceof ProtecFragmentActivity) {
                    ContentMenuTilesFragment menuFragment = (ContentMenuTilesFragment) ((ProtecFragmentActivity) mParentActivity).getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);
                    if (menuFragment != null) {
                        menuFragment.selectItem(TileMenu.TileType.LOGIN);
                    }
                }

                if (mParentActivity instanceof ViewerPlusActivity) {
                    ContentMenuTilesFragment menuFragment = (ContentMenuTilesFragment) ((ViewerPlusActivity) mParentActivity).getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);
                    if (menuFragment != null) {
                        menuFragment.selectItem(TileMenu.TileType.LOGIN);
                    }
                }
            } else {
                if (mParentActivity instanceof ViewerPlusActivity) {
                    ((ViewerPlusActivity) mParentActivity).showDialogBilling(this, mBillingItems);
                }
            }

            mCover.setEnabled(true);
        } else if (mDummyState != DownloadStates.DOWNLOADING) {
            DownloadStates newState = DownloadStates.DOWNLOADING;
            boolean partialDownload = false;

            // NONE starts a full download, and NEED_RESUME starts a partial one with a retry
            // metric. READ and readable states open the reader, the update states also open the
            // reader, and any other state is reported and repainted.
            switch (mDummyState) {
                case NONE:
                    partialDownload = false;
                    break;
                case MUST_UPDATE:
                case CAN_UPDATE:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
                    builder.setMessage(ResourceResolver.getTextByLevel("text_update_available_pub"));
                    // When connected, this forces the DOWNLOADING look, then a worker thread
                    // fetches the issue descriptor from the stored absoluteissueurl into
                    // quioscos/temp/<key>. It parses the first issue, updates the tables, and
                    // starts a background download only when descriptors need updating; otherwise
                    // it marks the state READ. Any throwable opens the current issue instead.
                    builder.setPositiveButton(ResourceResolver.getTextByLevel("text_dialog_update_button"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (NetworkUtils.isConnected()) {
                                updateButtonStatus(DownloadStates.DOWNLOADING);
                                try {

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ResourcesManager resMgr = ResourcesManager.getInstance();
                                                Cursor dbCursor = DBWrapper.getDownloadedPubs(mKey);
                                                if (dbCursor != null && dbCursor.moveToFirst()) {
                                                    String absIssueUrl = dbCursor.getString(dbCursor.getColumnIndex("absoluteissueurl"));
                                                    dbCursor.close();
                                                    File tempFile = resMgr.getResourceFromURL(absIssueUrl, "quioscos/temp/" + mKey);
                                                    IssueParserSax2 parser = new IssueParserSax2(new FileInputStream(tempFile));
                                                    IssueItems issueItems = parser.parse().get(0);
                                                    DBWrapper.updateDatabaseTables(mKey, issueItems);
                                                    if (DBWrapper.checkUpdatablePubDescriptors()) {
                                                        mDummyState = DownloadStates.DOWNLOADING;
                                                        VisorApp.getContext().getPubCtx();
                                                        ProgressiveDownload.getInstance().addObserver(SingleViewPage.this);
                                                        startDownload(true);
                                                    } else {
                                                        mDummyState = ProgressiveDownload.DownloadStates.READ;
                                                    }

                                                } else {
                                                    if (dbCursor != null) dbCursor.close();
                                                    Log.e(LOG_TAG, "'downloads' cursor is null or empty");
                                                }
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                                openPublication();
                                            }
                                        }
                                    }).start();

                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                AlertDialog.Builder warningDialog = new AlertDialog.Builder(getContext());
                                warningDialog.setTitle(R.string.text_dialog_billing_warning);
                                warningDialog.setMessage(R.string.text_disconnected_info);
                                warningDialog.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                warningDialog.setCancelable(true);
                                AlertDialog alertDialog = warningDialog.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            }
                        }
                    });
                    // CAN_UPDATE offers reading the existing copy as the negative button, while
                    // MUST_UPDATE only offers cancel.
                    if (mDummyState == DownloadStates.CAN_UPDATE) {
                        builder.setNegativeButton(ResourceResolver.getTextByLevel("text_update_read"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPublication();
                            }
                        });
                    } else if (mDummyState == DownloadStates.MUST_UPDATE) {
                        builder.setNegativeButton(ResourceResolver.getTextByLevel("text_update_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    // The dialog is built but not shown; the publication opens directly
                    openPublication();
                    updateButtonStatus();
                    return;
                case READ:
                case DOWNLOADING_AND_READY_FOR_READING:
                    openPublication();
                    updateButtonStatus();
                    return;
                case NEED_RESUME:
                    partialDownload = true;
                    // Sets partialDownload, so the generic download metric below is skipped; the
                    // retry metric was sent here instead.
                    sendMetricEventIssueDownload("retry");
                    break;
                default:
                    SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState.name());
                    updateButtonStatus();
                    return;
            }
            // Set before the listener and download start, so the repaint at the end shows the
            // spinner and disables the cover.
            mDummyState = newState;

            if (!partialDownload) {
                PubCtx eventContext = VisorApp.getContext().getPubCtx();
                sendMetricEventIssueDownload(null);
            }
            // Registers for progress events before startDownload so early events reach update().
            ProgressiveDownload.getInstance().addObserver(this);
            startDownload(false);
            updateButtonStatus();

        } else {
            // A tap during an active download only re-enables the cover.
            mCover.setEnabled(true);
        }
    }

    /**
     * Opens the dual pager reader with the security version stored for the current dummy, then
     * marks that dummy as read in the database.
     */
    protected void openPublication() {
        Intent i = new Intent(mParentActivity, IPVDualPagerActivity.class);
        i.putExtra("pdf_security_version", DBWrapper.getSecurityVersionFor(VisorApp.getContext().getUniqueKeyOfCurrentDummy()));
        mParentActivity.startActivity(i);

        // marcado como "Leido"
        DBWrapper.markDummyAsRead(VisorApp.getContext().getUniqueKeyOfCurrentDummy());
    }

    /**
     * Requests the issue items for mKey through the manager, passing backgroundDownload through;
     * it is true only on the update path from onClick. Only the error callback is handled here.
     */
    protected void startDownload(boolean backgroundDownload) {
        VisorApp.getManager().getIssueItemsForDummy(mKey, false, backgroundDownload, new IFlowManager.AdapterFlowManagerCallback() {
            @Override
            public void onError(final Throwable ex) {
                // The state is set before the post so the repaint sees NONE, which restores the
                // download icon.
                mDummyState = ProgressiveDownload.DownloadStates.NONE;
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkException(ex) && !VisorApp.getInstance().isShowingNoConnectionMessage()) {
                            VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity, new MessageBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick(Parcelable parcelable) {
                                    VisorApp.getInstance().resetApp(mParentActivity, false);
                                }
                            });
                        }
                        updateButtonStatus();
                    }
                });
            }
        }
        );
    }

    /**
     * Sends an ISSUEDOWNLOAD event with the current publication context and queues an
     * ISSUEDOWNLOADEND clone as a lazy event under mKey. The clone is taken before the detail is
     * attached, so only the start event carries it, for example "retry" when resuming.
     */
    protected void sendMetricEventIssueDownload(String detailWhat) {
        PubCtx ctx = VisorApp.getManager().getCurrentContext().getPubCtx();
        MetricEvent evt = MetricManager.getInstance()
                .newEvent(MetricEvent.EventType.ISSUEDOWNLOAD)
                .setPubCtx(ctx);
        MetricEvent endEvt = evt.cloneEvent();
        endEvt.setType(MetricEvent.EventType.ISSUEDOWNLOADEND);
        MetricManager.getInstance().addLazyEvent(mKey, endEvt);
        if (detailWhat != null) {
            EventDataWhat edw = new EventDataWhat(detailWhat);
            evt.setEventData(edw);
        }
        evt.send();
    }

    /**
     * Result of a purchase attempt. On success it sets the flag, stores the type, clears the label
     * (a null price with null items gives an empty label) and shows a success dialog. On failure
     * it shows the message unless that message is empty or errorCode is -1005, and both paths then
     * sync the add-on permission and repaint.
     */
    public void purchased(boolean result, String message, CabeceraFragment.PURCHASE_TYPE purchaseType, int errorCode) {

        if (result) {
            mIsPurchase = true;
            setDownloadType(purchaseType);

            updateDatePubLabel(result, null, null);

            AlertDialog.Builder warningDialog = new AlertDialog.Builder(mParentActivity);
            warningDialog.setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_success_title"));
            warningDialog.setMessage(ResourceResolver.getTextByLevel("text_dialog_billing_success"));
            warningDialog.setCancelable(true);
            warningDialog.setPositiveButton("Ok", null);
            warningDialog.create().show();
        } else {
            if (!TextUtils.isEmpty(message) && errorCode != -1005) {
                AlertDialog.Builder warningDialog = new AlertDialog.Builder(mParentActivity);
                warningDialog.setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_warning"));
                warningDialog.setMessage(message);
                warningDialog.setCancelable(true);
                warningDialog.setPositiveButton("Ok", null);
                warningDialog.create().show();
            }
        }

        setAllowDownloadAddons(result);

        updateButtonStatus();
    }

    public void setDownloadType(CabeceraFragment.PURCHASE_TYPE downloadType) {
        this.mDownloadType = downloadType;
    }

    /**
     * Undoes the constructor's three registrations so the singletons stop notifying a detached
     * view. It also cancels a pending cover load and drops the billing service's setup listeners.
     */
    @Override
    protected void onDetachedFromWindow() {
        ProgressiveDownload.getInstance().deleteObserver(this);
        LoginManager.getInstance().deleteObserver(this);
        VisorApp.getManager().removeBookstoreObserver(this);

        if (mCover != null) ImageLoaderWrapper.cancelDisplayTask(mCover);

        VisorBillingService.getInstance().removeSetupListeners();
        super.onDetachedFromWindow();
    }
}
