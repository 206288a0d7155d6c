/*
 * A list row showing one addon's cover and optional name, which drives download, update and
 * reading from a single DownloadStates value. click() reloads the stored state and then opens the
 * reader, starts a download through the flow manager, or asks the user about an update.
 * updateButtonStatus() turns the state into progress bar visibility. The row registers with
 * ProgressiveDownload and the bookstore observers, and update() feeds progress and state changes
 * back through the parent activity's runOnUiThread. onDetachedFromWindow() removes those
 * registrations and cancels the cover load.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager.AdapterFlowManagerCallback;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.views.MessageBar.OnMessageClickListener;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddonsRowView extends RelativeLayout implements Observer {

	private TextView mName;
	AutoCropImageView mCover;
	ProgressBar mProgressBar;
    /**
     * Supplies the id, name and cover thumbnail path for this row.
     */
    public DummyType mDummy;
	private Activity mParentActivity;
    /**
     * Key used for database lookups and downloads, and to filter out observer messages that belong
     * to other rows.
     */
    private String mKey;
	/**
	 * Current state of the addon. click(), the download callbacks and update() all change it, and
	 * updateButtonStatus() reads it.
	 */
	private DownloadStates mDummyState;
    /**
     * Running sum of the byte counts from DOWNLOADING messages, used as the progress bar value. It
     * is reset to 0 when a download starts or finishes successfully.
     */
    private int mAmountDownload;
	private static final String LOG_TAG = "AddonsRowView";

	/**
	 * Leaves every field at its default: no layout is inflated, no observer is registered and no
	 * dummy or key is set.
	 */
	public AddonsRowView(Context context){
		super(context);
	}

	/**
	 * mDummy and mDummyState must be assigned before initView(), because initView() reads the
	 * dummy's name and updateButtonStatus() switches on the state.
	 */
	public AddonsRowView(Context context, String key, Activity activity, DummyType dummy, DownloadStates state) {
        super(context);
        mDummy = dummy;
        mParentActivity = activity;
        mKey = key;
        mAmountDownload = 0;
        mDummyState = state;

		initView();

        // Removed again in onDetachedFromWindow().
        VisorApp.getInstance().manager.addBookstoreObserver(this);

        ImageLoaderWrapper.displayImage(VisorApp.getContext().getUrlBase() + mDummy.getCoverthmb(), mCover);
	}

	/**
	 * Inflates the row into this layout (attachToRoot is true), so findViewById on this view finds
	 * the children.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.addons_row, this, true);
		
		mName = (TextView) findViewById(R.id.addons_row_name);
        if (AppConfig.getInstance().showAddonsName()) {
            mName.setText(mDummy.getName());
            ResourceResolver.setStyleToTextViewByLevel(mName, "single_addon_page_title", ResourceResolver.Level.PUBLICATION_TYPE);
        } else {
            mName.setVisibility(GONE);
        }
        
        // The static SingleViewFragment.isWeekly flag picks either the weekly or the single cover
        // dimensions.
        int width = (int) getResources().getDimension(SingleViewFragment.isWeekly ? R.dimen.weekly_addon_cover_width :
                R.dimen.single_addon_cover_width);
        int height = (int) getResources().getDimension(SingleViewFragment.isWeekly ? R.dimen.weekly_addon_cover_height :
                R.dimen.single_addon_cover_height);
        // These params replace whatever the layout XML gave the cover. When the name is shown, the
        // cover is placed below it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (AppConfig.getInstance().showAddonsName()) {
            params.addRule(RelativeLayout.BELOW, mName.getId());
        }
        mCover =(AutoCropImageView) findViewById(R.id.addons_row_cover);
        mCover.setLayoutParams(params);
		mProgressBar = (ProgressBar) findViewById(R.id.addons_row_progress);
		
		// If the initial state is DOWNLOADING_AND_READY_FOR_READING, this call already starts
		// ProgressiveDownload for mKey.
		updateButtonStatus();
	}
	
	/**
	 * Decides from the state stored in the database, not the cached field, so a change made
	 * elsewhere is honoured. Permission failures and DOWNLOADING return before the final
	 * updateButtonStatus().
	 */
	public void click() {
        VisorApp.getManager().setIdAddonSelected(mDummy.getId());
        mDummyState = DBWrapper.getStateForDownload(mKey);

        switch (mDummyState) {

        case DOWNLOADING_AND_READY_FOR_READING:
        case READ:
            openPublication();
            break;

        // NONE has no break. After the permission check it falls through into the NEED_RESUME
        // download path.
        case NONE:
            if(!VisorApp.getManager().canDownloadAddon()){
                // User does not have permissions to download an addon...
                return;
            }
            
            VisorApp.getManager().getCurrentContext().getPubCtx();
            
        // The state is set to DOWNLOADING and the observer is added before the request, so the
        // updateButtonStatus() at the end shows a zeroed, visible bar and early progress messages
        // are not lost.
        case NEED_RESUME:

            // Set status to DOWNLOADING in the view and register this view as an observer of the downloading's progress
            mDummyState = DownloadStates.DOWNLOADING;
            ProgressiveDownload.getInstance().addObserver(this);

            // Start Downloading
            VisorApp.getInstance().manager.getIssueItemsForDummy(mKey, true, false, new AdapterFlowManagerCallback() {
                @Override
                public void onError(Throwable error) {
                    if (NetworkUtils.isNetworkException(error)) {
                        mParentActivity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Prevents a second no-connection message when one is already
                                // showing.
                                if(!VisorApp.getInstance().isShowingNoConnectionMessage()){
                                    VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity, new OnMessageClickListener(){

                                        @Override
                                        public void onMessageClick(Parcelable token) {
                                            // User wants to reload the app, as for some reason, it failed
                                            VisorApp.getInstance().resetApp(mParentActivity, false);
                                        }
                                        
                                    });
                                }
                            }
                        });
                    }
                    mParentActivity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mDummyState = DownloadStates.NONE;
                            updateButtonStatus();
                        }
                    });
                }
            });

            break;

        // Both update states share one dialog. The positive button refreshes the issue data and
        // may start an update download. The negative button depends on the state, see below.
        case CAN_UPDATE:
        case MUST_UPDATE:
        {
            if(!VisorApp.getManager().canDownloadAddon()){
                // User does not have permissions to download an addon...
                return;
            }
            
            AlertDialog.Builder builderDialog = new AlertDialog.Builder(getContext());
            builderDialog.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
            builderDialog.setMessage(ResourceResolver.getTextByLevel("text_update_available_pub"));

            // Agregamos botones
            builderDialog.setPositiveButton(ResourceResolver.getTextByLevel("text_dialog_update_button"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Connectivity is checked on the UI thread before any worker is started.
                    // Without a connection, only an information dialog is shown.
                    if(NetworkUtils.isConnected()){
                        // Update the publication info in another thread.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ResourcesManager rm = ResourcesManager.getInstance();
                                    
                                    // The cursor is closed in the finally block even when the
                                    // early return below ends the worker without a download.
                                    Cursor c = DBWrapper.getDownloadedPubs(mKey);
                                    
                                    File issuesXML = null;
                                    try {
                                    if (c != null && c.moveToFirst()) {
                                        String xmlUrl = c.getString(c.getColumnIndex("absoluteissueurl"));
                                        
                                        // Downloads the issue XML from the stored absolute URL
                                        // into quioscos/temp/<key>.
                                        issuesXML = rm.getResourceFromURL(xmlUrl, "quioscos/temp/" + mKey);
                                    } else {
                                        Log.e(LOG_TAG, "'addons' cursor is null or empty");
                                        return;
                                    }
                                    } finally {
                                        if (c != null) {
                                            c.close();
                                        }
                                    }

                                    FileInputStream issuesStream = new FileInputStream(issuesXML);
                                    List<?> parsedIssueItems;
                                    try {
                                        IssueParserSax2 issueParser = new IssueParserSax2(issuesStream);
                                        parsedIssueItems = issueParser.parse();
                                    } finally {
                                        issuesStream.close();
                                    }
                                    // The first parsed item is cast to IssueItems. Any Throwable
                                    // in fetching, parsing or updating falls back to
                                    // openPublication() in the catch below.
                                    IssueItems issueItems = (IssueItems) parsedIssueItems.get(0);
                                    
                                    DBWrapper.updateDatabaseTables(mKey, issueItems);
                                    
                                    // The download starts only if the database reports updatable
                                    // descriptors. The state is set on this worker thread and the
                                    // bar is not refreshed here; it becomes visible once a
                                    // TOTAL_SIZE message arrives.
                                    if(DBWrapper.checkUpdatablePubDescriptors()){
                                        VisorApp.getManager().getCurrentContext().getPubCtx();
                                        ProgressiveDownload.getInstance().addObserver(AddonsRowView.this);
                                        mDummyState = DownloadStates.DOWNLOADING;
                                        startUpdateDownload();
                                    }

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    openPublication();
                                }
                            }
                        });
                        thread.start();
                    } else {
                        // User does not have a connection
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.text_disconnected_info);

                        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }
                }
            });

            // CAN_UPDATE offers reading the current version instead, while MUST_UPDATE only offers
            // cancelling.
            if (mDummyState == DownloadStates.CAN_UPDATE) {
                builderDialog.setNegativeButton(ResourceResolver.getTextByLevel("text_update_read"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPublication();
                    }
                });

            } else if (mDummyState == DownloadStates.MUST_UPDATE) {
                builderDialog.setNegativeButton(ResourceResolver.getTextByLevel("text_update_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            builderDialog.setCancelable(true);
            AlertDialog dialog = builderDialog.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            break;
        }

        // A tap during a download does nothing and skips the final refresh.
        case DOWNLOADING:
            return;

        default:
            SystemUtils.sendHandledException("Estado no contemplado: " + mDummyState);
            break;
        }

        // After the download path the state is DOWNLOADING, so the bar is reset and shown. After
        // the update dialog the state is unchanged, so the bar is hidden.
        updateButtonStatus();
	}

	/**
	 * Maps the state to the progress bar. NEED_RESUME leaves the bar untouched, and unknown states
	 * are reported through SystemUtils.
	 */
	public void updateButtonStatus() {
        switch (mDummyState) {

        case DOWNLOADING:
            mAmountDownload = 0;
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(VISIBLE);
            break;

        case DOWNLOADING_AND_READY_FOR_READING:
        {
            // Besides the view change, this state registers the row and starts ProgressiveDownload
            // for mKey with both extra arguments null.
            ProgressiveDownload.getInstance().addObserver(this);
            ProgressiveDownload.getInstance().start(mKey, null, null);
            break;
        }

        case CAN_UPDATE:
        case MUST_UPDATE:
        case READ:
        case NONE:
            mProgressBar.setVisibility(INVISIBLE);
            break;

        case NEED_RESUME:
            break;

        default:
            SystemUtils.
            sendHandledException("Estado no contemplado: " + mDummyState);
                break;

        }
    }

	/**
	 * Handles two message shapes. A String is an id whose state is re-read from
	 * ProgressiveDownload, compared ignoring case. Any other data is cast to ObserverValue and
	 * matched with equals.
	 */
	@Override
    public void update(Observable observable, Object data) {
        if (data instanceof String) {

            String id = (String) data;

            if (mParentActivity != null && id.equalsIgnoreCase(mKey)) {

                mParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The state is read on the UI thread just before the refresh, so the view
                        // reflects the latest ProgressiveDownload state.
                        mDummyState = ProgressiveDownload.getInstance().getStateForId(mKey);
                        updateButtonStatus();
                    }
                });
            }
        } else {
            final ObserverValue obsVal = (ObserverValue) data;

            // This is not our Asset. Ignore message...
            if (!obsVal.getId().equals(mKey)) {
                return;
            }

            switch (obsVal.getStatus()) {
            // The new state comes from the manager by dummy id, not by key. The bar is hidden
            // directly, without updateButtonStatus().
            case FINISHED_SUCCESS:

                mParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDummyState = VisorApp.getManager().getStateOfDummy(mDummy.getId());
                        mAmountDownload = 0;
                        mProgressBar.setVisibility(INVISIBLE);
                    }
                });
                break;


                case READY_FOR_READING:
                    // Set on the observer's calling thread with no view refresh. click() reads the
                    // database state anyway.
                    mDummyState = DownloadStates.DOWNLOADING_AND_READY_FOR_READING;
                    break;

                case TOTAL_SIZE:

                    mParentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The second element of the long array is taken as the total and
                            // narrowed to int to become the bar maximum.
                            long[] value = (long[]) obsVal.getValue();
                            mProgressBar.setMax(Long.valueOf(value[1]).intValue());
                            mProgressBar.setVisibility(VISIBLE);
                        }
                    });
                    break;

                case DOWNLOADING:

                    mParentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                           // Each message carries an increment that is added to the running sum.
                           // For example, chunks of 4096 and then 2048 bytes set the progress to
                           // 6144.
                           Long bytesDownloaded = (Long) ((Hashtable) obsVal.getValue()).get("bytes_downloaded");
                           mAmountDownload += bytesDownloaded.intValue();
                           mProgressBar.setProgress(mAmountDownload);
                        }
                    });
                    break;

            case FINISHED_FAILED:

                mParentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A failed download returns the row to NONE so the next click starts over.
                        mDummyState = DownloadStates.NONE;
                        mProgressBar.setVisibility(INVISIBLE);
                    }
                });
                break;

            case STARTING_OPERATION:
            case WAITING:
                    // Do nothing
                break;

            default:
                SystemUtils.sendHandledException("Estado no contemplado: " + obsVal.getStatus());
                break;
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Deregisters from every observable so a detached row gets no further updates. Cancelling
        // the cover task keeps a pending image from being set on this view.
        ProgressiveDownload.getInstance().deleteObserver(this);
        LoginManager.getInstance().deleteObserver(this);
        VisorApp.getManager().removeBookstoreObserver(this);
        
        if (mCover != null) {
            ImageLoaderWrapper.cancelDisplayTask(mCover);
        }
        
        super.onDetachedFromWindow();
    }
    
    /**
     * Same request as the download path in click(), but with the third flag true. Errors are
     * handled the same way: an optional no-connection message, then the row resets to NONE.
     */
    private void startUpdateDownload() {
        VisorApp.getInstance().manager.getIssueItemsForDummy(mKey, true, true, new AdapterFlowManagerCallback() {
            @Override
            public void onError(Throwable error) {
                if(NetworkUtils.isNetworkException(error)){
                    mParentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!VisorApp.getInstance().isShowingNoConnectionMessage()) {
                                VisorApp.getInstance().showNoConnectionMessagePermanently(mParentActivity, new OnMessageClickListener(){

                                    @Override
                                    public void onMessageClick(Parcelable token) {
                                        // User wants to reload the app, as for some reason, it failed
                                        VisorApp.getInstance().resetApp(mParentActivity, false);
                                    }
                                });
                            }
                        }
                    });
                } 
                
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDummyState = DownloadStates.NONE;
                        updateButtonStatus();
                    }
                });
                
            }
        });
    }

    /**
     * Passes the security version stored for mKey to the reader. It then marks as read the app's
     * current dummy key, which click() does not set directly.
     */
    private void openPublication() {
        Intent intent = new Intent(mParentActivity, IPVDualPagerActivity.class);
        intent.putExtra("pdf_security_version", com.galdaro.visor.database.DBWrapper.getSecurityVersionFor(mKey));
        mParentActivity.startActivity(intent);
        // The key comes from VisorApp's context, not from mKey.
        DBWrapper.markDummyAsRead(VisorApp.getContext().getUniqueKeyOfCurrentDummy());
    }

}
