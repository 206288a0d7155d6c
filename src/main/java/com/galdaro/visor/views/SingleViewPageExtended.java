/*
 * Renders one publication page with a cover, a title, a download/read wheel, a separate purchase
 * wheel and a label, and reacts to taps on them. initView builds the views, reads colours and
 * icons from ResourceResolver and AppConfig, and ends by calling updateButtonStatus.
 * updateButtonStatus maps the DownloadStates held in mDummyState, plus the hasupdate flag of the
 * downloads row, to icons, texts and enabled flags. onClick reloads the state from DBWrapper and
 * then opens the publication, starts or resumes a download, or offers an update whose issue XML is
 * fetched and parsed on a worker thread. Unpurchased pages are sent to the menu's login tile or to
 * the activity's billing dialogs.
 */
package com.galdaro.visor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.activities.legacy.ContentMenuTilesFragment;
import com.galdaro.visor.activities.legacy.ProtecFragmentActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter.Source;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.FilesDescriptorStatus;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver.Level;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Observer;

/**
 * Serves as its own click listener for the cover and the download wheel, and is registered as an
 * Observer of ProgressiveDownload whenever a download or update download is started from onClick.
 */
public class SingleViewPageExtended extends SingleViewPage implements Observer, View.OnClickListener {
    private static final String LOG_TAG = "SingleViewPageExtended" ;
    /**
     * Icon drawn on the download wheel while the page is not purchased, so that wheel then acts as
     * a login prompt.
     */
    private Drawable mLoginIcon ;
    /**
     * Second wheel, separate from mDownloadProgress, whose taps go to onClickPurchase;
     * updateButtonStatus decides whether it is shown.
     */
    private ProgressWheel mDownloadProgressPurchase ;
    /**
     * Caption under the buttons; updateButtonStatus clears it first and then sets a text for the
     * current state.
     */
    private TextView mButtonDownloadText ;

    /**
     * Constructor, to be used when the layout is inflated from XML
     */
    public SingleViewPageExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleViewPageExtended(String key, AppCompatActivity context, PublicationType pt, Publication publication, String urlTPU, DownloadStates dm) {
        super(key, context, pt, publication, urlTPU, dm);

    }



    @Override
    protected void initView(FilesDescriptorStatus fds) {
        // Attaches the layout to this view (attachToRoot is true), so every findViewById below
        // searches that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.single_page_extended, this, true);

        mPriceLabel = (TextView) findViewById(R.id.single_price);
        ResourceResolver.setStyleToTextViewByLevel(mPriceLabel,"single_price", Level.PUBLICATION_TYPE);

        mButtonDownloadText = (TextView) findViewById(R.id.button_text);
        mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_read_state")) ;
        // Si no hay nombre, se usa el del dummy.
        mTitleLabel = (TextView) findViewById(R.id.single_title);

        String title = getPubNameOrDate();
        // TextUtils.isEmpty is true for both null and a zero-length name, so either case falls
        // back to the dummy's name.
        if (TextUtils.isEmpty(title)) {
            title = mDummy.getName();
        }

        // Si hay más de un dummy y hay edc le añado el edc al título.
        if (mPublication.getDummiesList().size() > 1 && !TextUtils.isEmpty(VisorApp.getContext().getCurrentEdc())) {
            // For example, a title "March" with current edc "B" becomes "March B"; with a single
            // dummy the edc is never appended.
            title = title + " " + VisorApp.getContext().getCurrentEdc();
        }

        mTitleLabel.setText(title);

        ResourceResolver.setStyleToTextViewByLevel(mTitleLabel,"single_date", Level.PUBLICATION_TYPE);

        mDescription = (TextView) findViewById(R.id.single_description);
        ResourceResolver.setStyleToTextViewByLevel(mDescription,"single_description", Level.PUBLICATION_TYPE);
        // The description view is always hidden on this page, whatever its style.
        mDescription.setVisibility(View.GONE);

        mCover = (ImageView) findViewById(R.id.single_cover);
        // mUrlTPU is used as a prefix, so the cover path from the dummy must be relative to it.
        ImageLoaderWrapper.displayImage(mUrlTPU + mDummy.getCoverOrCoverThumb(), mCover);

        mDownloadProgress = (ProgressWheel) findViewById(R.id.single_progress_download);
        mDownloadProgress.setVisibility(View.GONE);
        // A null result leaves the wheel's own background; a non-null value must be a string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        String colorBg = AppConfig.getInstance().getBackgroundValueById("publicacion_download_icon_bg", Source.PDF, Level.ISSUE);
        if(colorBg != null){
            mDownloadProgress.setBgColor(Color.parseColor(colorBg));
        }


        // Loaded here but only drawn when updateButtonStatus finds mIsPurchase false.
        mLoginIcon = ResourceResolver.getDrawableByLevel(getContext(),"menu_login_user.png", Level.ISSUE) ;
        mDownloadProgressPurchase = (ProgressWheel) findViewById(R.id.single_progress_purchase);
        // The purchase wheel starts visible with the buy icon; updateButtonStatus at the end of
        // this method hides it for most states.
        mDownloadProgressPurchase.setDrawable(mBuyIcon);
        mDownloadProgressPurchase.setVisibility(View.VISIBLE);

        if(colorBg != null){
            mDownloadProgressPurchase.setBgColor(Color.parseColor(colorBg));
        }

        // With no status object the wheel keeps its default range; otherwise, for example, 500000
        // of 2000000 bytes starts it a quarter of the way.
        if (fds != null) {
            mDownloadProgress.setMaxProgress(fds.getTotalBytesForDownload());
            mDownloadProgress.setProgress(fds.getBytesDownloaded());
        }

        mCover.setOnClickListener(this);

        mDownloadProgress.setOnClickListener(this);
        // Purchase taps go through onClickPurchase, not onClick, so they skip the state reload
        // that onClick performs.
        mDownloadProgressPurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPurchase();
            }
        });

        // ARGB literal: alpha 0x33 is 51 of 255, so the rim is roughly 20% opaque; these two
        // colours are applied only in the NEED_RESUME, DOWNLOADING and
        // DOWNLOADING_AND_READY_FOR_READING states.
        String rimColor = "#330097D6";
        AppConfig appConfig = AppConfig.getInstance();
        mRimColor = Color.parseColor(appConfig.getBackgroundValueById("publicacion_rim_download_color", rimColor, Level.ISSUE));
        String barColor = "#FFFF0000";
        mBarColor = Color.parseColor(appConfig.getBackgroundValueById("publicacion_progress_download_color", barColor, Level.ISSUE));
        // Runs last so that every view and colour it touches has already been assigned.
        updateButtonStatus();
    }



    /**
     * Records the selected dummy and, only when isPurchased() is false, routes to login or
     * billing; a purchased page makes this a no-op apart from that record.
     */
    public void onClickPurchase(){

        VisorApp.getManager().setIdDummySelected(mDummy.getId());

        if (!isPurchased()) {
            Log.i(LOG_TAG,"Comprar la publicación");

            // When this AppConfig check is true, the user is sent to the LOGIN tile of the menu
            // fragment found by its tag in whichever supported activity hosts the page; no
            // purchase starts here.
            if(AppConfig.getInstance().hasGigyaData()){

                if(mParentActivity instanceof  ProtecFragmentActivity){
                    ProtecFragmentActivity pfa = (ProtecFragmentActivity) mParentActivity;
                    ContentMenuTilesFragment cmt = (ContentMenuTilesFragment) pfa.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);

                    // The fragment lookup can return null when the menu is not attached, in which
                    // case nothing happens.
                    if(cmt != null){
                        cmt.selectItem(TileMenu.TileType.LOGIN);
                    }
                }

                if(mParentActivity instanceof  ViewerPlusActivity){
                    ViewerPlusActivity vpa = (ViewerPlusActivity) mParentActivity;
                    ContentMenuTilesFragment cmt = (ContentMenuTilesFragment) vpa.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);

                    if(cmt != null){
                        cmt.selectItem(TileMenu.TileType.LOGIN);
                    }
                }
            }else{
                // Billing is only reachable inside ViewerPlusActivity; in other hosts this branch
                // does nothing.
                if(mParentActivity instanceof ViewerPlusActivity){
                    Log.i(LOG_TAG,"mBillingItems = " + mBillingItems);
                    if(mBillingItems != null){

                        // Exactly one billing item buys it directly; any other count, for example
                        // 3, shows the billing dialog to choose.
                        if(mBillingItems.getItemCount() == 1){
                            Log.i(LOG_TAG,"Comprar directamente");
                            ((ViewerPlusActivity) mParentActivity).purchaseItem(this, mBillingItems);
                        }else{
                            Log.i(LOG_TAG,"Mostrar login y compras");
                            ((ViewerPlusActivity) mParentActivity).showDialogBilling(this, mBillingItems);
                        }

                    }else{
                        Log.i(LOG_TAG,"ocultar boton");
                        // With no billing items the download wheel is hidden.
                        mDownloadProgress.setVisibility(View.GONE);
                    }
                }
            }
            // Re-enables the download wheel after any unpurchased path.
            mDownloadProgress.setEnabled(true);
        }
    }

    @Override
    protected void updateButtonStatus(DownloadStates dm) {
        // Cleared first so that states with no caption of their own, such as DOWNLOADING, show an
        // empty label.
        mButtonDownloadText.setText("") ;

        // A state that already reads as readable counts as purchased even before NONE has ever
        // been seen.
        if (!wasNoneAtLeastOnce && (mDummyState == DownloadStates.READ ||
                mDummyState == DownloadStates.DOWNLOADING_AND_READY_FOR_READING)) {
            mIsPurchase = true;
        }

        mDownloadProgressPurchase.setDrawable(mBuyIcon);

        // Until this gate is passed once, the purchase flag decides the look; once passed,
        // wasNoneAtLeastOnce stays true and later calls skip this check.
        if (!wasNoneAtLeastOnce) {

            // mIsPurchase is a nullable Boolean; null hides both wheels and stops here.
            if (mIsPurchase == null) {

                mDownloadProgress.setVisibility(View.GONE);
                mDownloadProgressPurchase.setVisibility(View.GONE);

                return;

            }else if (!mIsPurchase) {

                // Not purchased: the download wheel shows the login icon and text, and the cover
                // is disabled so it cannot open the publication.
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgressPurchase.setVisibility(View.GONE);

                mDownloadProgress.setDrawable(mLoginIcon);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("lateral_menu_login"));
                mCover.setEnabled(false);

                // The purchase wheel is shown again only when the billing items give a non-null id
                // list for a null type.
                if(mBillingItems != null) {
                    List<String> iapId = mBillingItems.getOriginalIdForType(null);
                    if(iapId != null){
                        mDownloadProgressPurchase.setVisibility(View.VISIBLE);
                    }
                }

                return;
            }
        }

        // Reached only when purchased or already past the gate, so the page is treated as
        // purchased from now on.
        this.wasNoneAtLeastOnce = true;


        boolean canBeUpdated = false ;
        // With zero rows canBeUpdated stays false and the state is left as it was; with one or
        // more rows only the first row's hasupdate is read.
        Cursor c = DBWrapper.getDownloadedPubs(mKey);

        if (c.getCount() >= 1) {

            c.moveToFirst() ;
            canBeUpdated = c.getInt(c.getColumnIndex("hasupdate")) != 0 ;

        }else {
            Log.e(LOG_TAG, "There must be only one pub");
        }
        // The cursor is closed before the state switch so no path leaves it open.
        c.close();

        // dm only matters when it is DOWNLOADING; for example
        // updateButtonStatus(DownloadStates.DOWNLOADING) from the update dialog forces the
        // spinning wheel even if the row still has its update flag.
        if (dm != null && dm == DownloadStates.DOWNLOADING) {
            mDummyState = DownloadStates.DOWNLOADING ;
        } else if (canBeUpdated) {
            mDummyState = DownloadStates.CAN_UPDATE ;
        }

        boolean isPub = false ;
        // Every case except DOWNLOADING and default sets isPub true, which later enables the
        // cover.
        switch (mDummyState) {

            case READ:
                isPub = true ;
                // Transparent rim and bar show just the read icon with no progress ring.
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setDrawable(mReadIcon);
                mDownloadProgressPurchase.setVisibility(View.GONE);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_read_state"));
                mDownloadProgress.setEnabled(true);
                mIsPurchase = true;
                break;

            // A partial download shows the coloured ring frozen at its progress with the resume
            // icon.
            case NEED_RESUME:
                isPub = true ;
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mResumeIcon);
                mDownloadProgressPurchase.setVisibility(View.GONE);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_resume_state"));
                mDownloadProgress.setEnabled(true);
                mIsPurchase = true;
                break;

            case DOWNLOADING_AND_READY_FOR_READING:
                isPub = true ;
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setDrawable(mReadIcon);
                mDownloadProgressPurchase.setVisibility(View.GONE);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_read_state"));
                mDownloadProgress.setEnabled(true);
                mIsPurchase = true;
                break;

            case DOWNLOADING:
                // La portada queda deshabilitada mientras se descarga
                isPub = false ;
                mDownloadProgress.setRimColor(mRimColor);
                mDownloadProgress.setBarColor(mBarColor);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setDrawable(null);
                // Checking first avoids restarting the spin on every redraw during a download.
                if (!mDownloadProgress.isSpinning()) {
                    mDownloadProgress.spin();
                }
                // The wheel is disabled while downloading; onClick also returns early for this
                // state.
                mDownloadProgress.setEnabled(false);
                mIsPurchase = true;
                mDownloadProgressPurchase.setVisibility(View.GONE);

                break ;

            case NONE:
                isPub = true ;
                // Marks the gate as passed, so later calls go straight to the state switch.
                wasNoneAtLeastOnce = true ;
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);
                // Clears earlier progress so a fresh download starts from an empty ring.
                mDownloadProgress.resetCount();
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mDownloadIcon);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_download_state"));
                mDownloadProgress.setEnabled(true);
                mIsPurchase = true;
                mDownloadProgressPurchase.setVisibility(View.GONE);
                break;

            case MUST_UPDATE:
            case CAN_UPDATE:
                isPub = true ;
                mDownloadProgress.setRimColor(Color.TRANSPARENT);
                mDownloadProgress.setBarColor(Color.TRANSPARENT);

                // Borro información previa
                mDownloadProgress.resetCount();

                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setDrawable(mDownloadIcon);
                mButtonDownloadText.setText(ResourceResolver.getTextByLevel("button_download_download_state"));
                mDownloadProgress.setEnabled(true);
                mIsPurchase = true;
                mDownloadProgressPurchase.setVisibility(View.GONE);
                break;

            default:
                isPub = false ;
                break;
        }
        // Applies after the switch, so a state that falls to default also disables the cover.
        mCover.setEnabled(isPub);

        // A logged-in user never sees the purchase wheel, whatever the state set above.
        if(LoginManager.getInstance().isLogged()){
            mDownloadProgressPurchase.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {

        // Disabled at once so repeated taps are ignored while this tap is handled; each early
        // return below re-enables it.
        mDownloadProgress.setEnabled(false);

        // Si se está descargando y ya se puede leer, se mantiene ese estado aunque la base de
        // datos indique que la descarga está sin terminar.
        DownloadStates dummyStateOld = DBWrapper.getStateForDownload(mKey) ;

        // Keeps the readable-while-downloading state instead of the NEED_RESUME read from the
        // database; every other combination takes the database value.
        if (mDummyState == DownloadStates.DOWNLOADING_AND_READY_FOR_READING &&
                dummyStateOld == DownloadStates.NEED_RESUME) {
            mDummyState = DownloadStates.DOWNLOADING_AND_READY_FOR_READING ;
        } else {
            mDummyState = dummyStateOld ;
        }

        // Stores the selected dummy before any branch, so login, billing and download paths all
        // see it.
        VisorApp.getManager().setIdDummySelected(mDummy.getId());

        // Same routing as onClickPurchase, except that outside that AppConfig branch the billing
        // dialog always gets null items here.
        if (!isPurchased()) {

            if(AppConfig.getInstance().hasGigyaData()){

                if(mParentActivity instanceof  ProtecFragmentActivity){
                    ProtecFragmentActivity pfa = (ProtecFragmentActivity) mParentActivity;
                    ContentMenuTilesFragment cmt = (ContentMenuTilesFragment ) pfa.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);

                    if(cmt != null){
                        cmt.selectItem(TileMenu.TileType.LOGIN);
                    }
                }

                if(mParentActivity instanceof  ViewerPlusActivity){
                    ViewerPlusActivity vpa = (ViewerPlusActivity) mParentActivity;
                    ContentMenuTilesFragment cmt = (ContentMenuTilesFragment ) vpa.getSupportFragmentManager().findFragmentByTag(ContentMenuTilesFragment.LOG_TAG);

                    if(cmt != null){
                        cmt.selectItem(TileMenu.TileType.LOGIN);
                    }
                }
            }else{
                if(mParentActivity instanceof ViewerPlusActivity){
                    Log.i(LOG_TAG,"mBillingItems = " + mBillingItems);
                    Log.i(LOG_TAG,"No esta comprado , evento de login");
                    ((ViewerPlusActivity) mParentActivity).showDialogBilling(this, null);
                }
            }

            // Re-enabled and stopped here, so an unpurchased page never starts a download or opens
            // the publication.
            mDownloadProgress.setEnabled(true);
            return ;
        }


        // A tap during a download only re-enables the wheel.
        if (mDummyState == DownloadStates.DOWNLOADING) {
            mDownloadProgress.setEnabled(true);
            return;
        }

        // Set only by NEED_RESUME, so a resumed download sends the "retry" metric and skips the
        // null-argument metric sent for a first download.
        boolean isRetry = false ;
        switch (mDummyState) {

            case READ: case DOWNLOADING_AND_READY_FOR_READING:
                openPublication();

                break;

            // No break: after the retry metric, control falls into NONE and the same download
            // start runs.
            case NEED_RESUME:
                sendMetricEventIssueDownload("retry");
                isRetry = true ;
                // continúa como NONE
            case NONE:
                // Set before startDownload so the redraw at the end of onClick shows the spinning
                // state.
                mDummyState = DownloadStates.DOWNLOADING ;

                if (!isRetry) {
                    VisorApp.getContext().getPubCtx();
                    sendMetricEventIssueDownload(null);
                }
                // Registering before startDownload lets notifications raised once the download
                // starts reach this page.
                ProgressiveDownload.getInstance().addObserver(this);
                // false here, while the update path passes true.
                startDownload(false);

                break;
            case MUST_UPDATE:case CAN_UPDATE:


                // The dialog always offers an update button; its second button depends on whether
                // the update is optional or required.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
                builder.setMessage(ResourceResolver.getTextByLevel("text_update_available_pub"));
                builder.setPositiveButton(ResourceResolver.getTextByLevel("text_dialog_update_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Without a network connection an information dialog is shown instead, and
                        // mDummyState is left as it was.
                        dialog.dismiss();
                        if(NetworkUtils.isConnected()){

                            // Shows the spinning wheel at once, before the worker thread has
                            // fetched anything.
                            updateButtonStatus(DownloadStates.DOWNLOADING);

                            // Redraws the button when the worker starts no update download.
                            final Runnable redrawButton = new Runnable() {
                                @Override
                                public void run() {
                                    updateButtonStatus();
                                }
                            };
                            // The fetch, parse and database work run off the UI thread; only the
                            // button redraw is posted back with runOnUiThread.
                            try{
                                Thread updateThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Se descarga el xml en temp del quiosco, se actualiza la base de datos y, si hay descriptores actualizables, se lanza la descarga.
                                            ResourcesManager man = ResourcesManager.getInstance() ;
                                            // A new cursor is read here because the one in
                                            // updateButtonStatus is already closed.
                                            Cursor c =  DBWrapper.getDownloadedPubs(mKey) ;

                                            // A null or empty cursor skips the update, reloads the
                                            // state from the database and redraws the button.
                                            if (c != null && c.moveToFirst()) {
                                                // The issue XML is fetched from the row's
                                                // absoluteissueurl into a temporary path named after
                                                // mKey, for example "quioscos/temp/" + mKey.
                                                File magazinesIssueXML =  man.getResourceFromURL(c.getString(c.getColumnIndex("absoluteissueurl")),"quioscos/temp/" + mKey);
                                                c.close();

                                                // Only the first parsed item updates the database;
                                                // an empty result throws and is handled by the catch
                                                // below, as is any failed fetch.
                                                IssueParserSax2 issueParser2 = new IssueParserSax2(new FileInputStream(magazinesIssueXML)) ;

                                                // Parseamos el xml
                                                IssueItems item = issueParser2.parse().get(0);
                                                // Actualizar la base de datos
                                                DBWrapper.updateDatabaseTables(mKey, item);

                                                // The update download starts only when some
                                                // descriptor can be updated, and startDownload gets
                                                // true in that case. Otherwise the page returns to
                                                // READ and the button is redrawn, which shows
                                                // CAN_UPDATE again while the downloads row keeps its
                                                // update flag.
                                                if (DBWrapper.checkUpdatablePubDescriptors()) {
                                                    // Update path: state becomes DOWNLOADING and this
                                                    // page observes ProgressiveDownload before
                                                    // startDownload(true) runs.
                                                    mDummyState = DownloadStates.DOWNLOADING;
                                                    VisorApp.getContext().getPubCtx();
                                                    ProgressiveDownload.getInstance().addObserver(SingleViewPageExtended.this);
                                                    startDownload(true);

                                                } else {
                                                    // No updatable descriptor: the state returns to READ
                                                    // before the redraw.
                                                    mDummyState = DownloadStates.READ;
                                                    mParentActivity.runOnUiThread(redrawButton);
                                                }
                                            } else {
                                                // Closes a non-null cursor that had no rows.
                                                if (c != null) c.close();
                                                Log.e(LOG_TAG, "'downloads' cursor is null or empty");
                                                mDummyState = DBWrapper.getStateForDownload(mKey);
                                                mParentActivity.runOnUiThread(redrawButton);
                                            }
                                        }catch (Throwable e){
                                            // Any failure in the worker, including parse errors,
                                            // ends by opening the publication as it is.
                                            e.printStackTrace();
                                            openPublication();
                                        }
                                    }
                                });

                                // The thread is started here; a RuntimeException thrown while
                                // creating or starting it is only printed.
                                updateThread.start();
                            }catch(RuntimeException e){
                                e.printStackTrace();
                            }

                        }else{
                            // Offline warning with a single OK button; it can be dismissed by
                            // tapping outside.
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                            builder2.setTitle(R.string.text_dialog_billing_warning);
                            builder2.setMessage(R.string.text_disconnected_info);
                            builder2.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);

                            AlertDialog dialog2 = builder2.create();
                            dialog2.setCanceledOnTouchOutside(true);
                            dialog2.show();
                        }



                    }
                });
                // Chosen from the state when the tap is handled: CAN_UPDATE lets the user read the
                // current copy, MUST_UPDATE only cancels.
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
                // Cancelling or tapping outside closes the dialog with no action.
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                break;

            default:
                // Any other state is reported by name through sendHandledException and nothing
                // else happens.
                SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState.name()) ;
                break;
        }

        // Runs right after the branch above, before any dialog answer, so the button reflects
        // mDummyState as it is now.
        updateButtonStatus();
    }
}
