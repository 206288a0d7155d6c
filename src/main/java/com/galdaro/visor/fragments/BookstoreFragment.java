/*
 * Shows the user's downloaded publications in a grid, fed by a CursorLoader on the downloads
 * content URI. The query keeps only entries with enough downloaded descriptors, sorts them by an
 * order saved in preferences, and can filter them by publication date. A tap opens a publication
 * and marks it read, or first offers to fetch a pending update. A long press starts a contextual
 * action mode for selecting and deleting several entries. The sort and date dialogs, lock toggles,
 * read updates, finished downloads and deletions all refresh the grid by restarting loader id 0
 * with this fragment as its callbacks.
 */
package com.galdaro.visor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.activities.legacy.ProtecFragmentActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.views.ErrorCustomView;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.adapters.BookstoreFragmentAdapter;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The fragment is its own loader callbacks, download observer, grid click listener and adapter
 * animation callback. Because of this, each refresh path ends in a restartLoader call on id 0
 * inside this class.
 */
public class BookstoreFragment extends Fragment
        implements SlideMenuFragmentListener, LoaderManager.LoaderCallbacks<Cursor>, Observer,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        BookstoreFragmentAdapter.AnimationCallback, ProtecFragmentActivity.MenuFragmentVisibilityListener {

    public static String LOG_TAG = "BookstoreFragment";

    /**
     * Written only while the action mode is active. On restore, a missing key reads as false, so
     * no action mode is rebuilt.
     */
    private static final String KEY_ON_ACTION_MODE = "actionmode";
    /**
     * Holds the selected adapter positions copied into mPositions when the action mode was
     * destroyed.
     */
    private static final String KEY_POSITIONS = "positions";

    private Toolbar mToolbar;
    private GridView mList;
    private LinearLayout mTabBar;
    private BookstoreFragmentAdapter mAdapter;
    /**
     * Maps each adapter position to its internalId, in the order of the last loaded cursor.
     * Deletion indexes it by adapter position, so it must come from the same load the grid
     * currently shows.
     */
    private String[] mIdsList;
    private LinearLayout mEmptyView;
    private ProgressBar mLoadingBar;
    protected ActionMode mActionMode;
    /**
     * Guards mDBFinish and mAnimationFinish. The UI thread and the delete worker thread both set
     * them, and whichever finishes second triggers the refresh.
     */
    private Object mLock = new Object();
    private boolean mDBFinish = false;
    private boolean mAnimationFinish = false;
    private AsyncQuery mAsyncQuery;
    /**
     * Set by dismissAndRefresh so that the next onLoadFinished closes the action mode once the
     * post-delete list is showing.
     */
    private boolean mDismissAfterLoad;
    /**
     * Tracks whether the action mode should survive a pause and recreation. It is kept apart from
     * mActionMode because onPause ends the mode but puts this flag back.
     */
    private boolean onActionMode = false;
    private String mMultipleSelectedText;
    private String mOneSelectedText;
    /**
     * Wraps mSendLibraryInteraction but is only invoked through run(). Thread.run with a Runnable
     * target calls that Runnable directly, so the event is sent on the calling UI thread. It stays
     * null when no kiosk URL is configured.
     */
    private Thread mThreadSendEventLibraryInteraction;
    private ImageView mDownloadsImageView;
    private TextView mDownloadsTextView;
    private ImageView mKioskImageView;
    private TextView mKioskTextView;
    private TextView mEmptyViewTextView;
    private ImageView mEmptyViewImageView;
    /**
     * Bundle key for the date filter passed to onCreateLoader. Its value is a yyyy-MM-dd string.
     */
    private static final String FIND_DATE = "find_date";

    /**
     * The ordinal of each constant is what gets stored in preferences. checkSelectedOption also
     * matches it to the radio button's child index in the order dialog. Reordering the constants
     * would change what stored values and dialog rows mean.
     */
    public enum BookstoreOrder {
        PUBLICATION_TYPE_AZ,
        PUBLICATION_TYPE_ZA,
        PUBLICATION_DATE_NEW_OLD,
        PUBLICATION_DATE_OLD_NEW,
        DOWNLOAD_DATE_NEW_OLD,
        DOWNLOAD_DATE_OLD_NEW,
    }

    /**
     * Snapshot of the selected positions, refreshed in onDestroyActionMode and written to the
     * saved state while onActionMode is true.
     */
    ArrayList<Integer> mPositions = new ArrayList<>();

    private Runnable mSendLibraryInteraction = new Runnable() {
        @Override
        public void run() {
            ProtecFragmentActivity.sendEventLibraryInteraction();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add the sort and calendar items to the toolbar menu.
        setHasOptionsMenu(true);
        ((ViewerPlusActivity) getActivity()).setLateralMenuSelected(LateralMenuItem.LateralMenuDefault.LateralMenuDownloads.getItemOrder(), LateralMenuItem.LateralMenuDefault.LateralMenuDownloads.getItemLabel());
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // With no kiosk URL, no interaction thread or query handler is created. onCreateView then
        // returns the error view and onActivityCreated starts no loader, so the list listeners
        // that use these fields never exist.
        String url = AppConfig.getInstance().getQuioscoUrl();
        if (url != null) {
            mThreadSendEventLibraryInteraction = new Thread(mSendLibraryInteraction);
            mAsyncQuery = new AsyncQuery(getActivity(), getLoaderManager(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an active selection is saved. Otherwise the bundle stays untouched and onCreateView
        // restores nothing.
        if (onActionMode) {
            outState.putBoolean(KEY_ON_ACTION_MODE, onActionMode);
            outState.putIntegerArrayList(KEY_POSITIONS, mPositions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isKioskTabEnabled = AppConfig.getInstance().isKioskTabEnabled();
        // The tab bar belongs to the activity's layout, not to this fragment's view. onResume
        // shows it with the Downloads tab highlighted and onDetach hides it again.
        if (isKioskTabEnabled) {
            mTabBar = (LinearLayout) getActivity().findViewById(R.id.kiosk_tab);
            mKioskImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_imageView);
            mKioskTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_kiosk_textView);
            mDownloadsImageView = (ImageView) mTabBar.findViewById(R.id.kiosk_tab_downloads_imageView);
            mDownloadsTextView = (TextView) mTabBar.findViewById(R.id.kiosk_tab_downloads_textView);
        }

        String url = AppConfig.getInstance().getQuioscoUrl();
        // Same kiosk URL check as in onCreate and onActivityCreated. All three must agree, because
        // the fields set up only in the non-null case are used by the list built below.
        if (url == null) {
            String text = ResourceResolver.getTextByLevel("error_no_hay_quiosco");
            return new ErrorCustomView(getContext(), container, text);
        }

        View v = inflater.inflate(R.layout.fragment_bookstore, container, false);

        // The toolbar may not have been found yet in onCreate. It is looked up again here because
        // the logo padding below needs it.
        if (mToolbar == null) {
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        ImageView toolbar_logo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView);
        toolbar_logo.setPadding(0, 0, 0, 0);

        String bookstoreBackgroundColor = AppConfig.getInstance().getColorByLevel("bookstoreBackground", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD );
        v.setBackgroundColor(UIUtils.getColorIdentifier(bookstoreBackgroundColor));

        mList = (GridView) v.findViewById(R.id.kiosko_list);
        mList.setOnItemLongClickListener(this);
        mList.setOnItemClickListener(this);
        mEmptyView = (LinearLayout) v.findViewById(R.id.kiosko_empty);
        mEmptyViewImageView = (ImageView) v.findViewById(R.id.kiosko_empty_imageView);
        mEmptyViewTextView = (TextView) v.findViewById(R.id.kiosko_empty_textView);
        customizeEmptyImage();
        customizeEmptyLabel();
        mLoadingBar = (ProgressBar) v.findViewById(R.id.kiosko_loading);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The library-interaction event is sent once scrolling stops, not on every scroll
                // frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mThreadSendEventLibraryInteraction.run();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //do nothing
            }
        });

        // Picks which text view gets the publication name, depending on whether titles are
        // configured to show below the cover.
        int pubNameLayout = (AppConfig.getInstance().showTitleDown()) ? R.id.pubnameTV_down : R.id.pubnameTV;

        mAdapter = new BookstoreFragmentAdapter(
                getActivity(),
                R.layout.bookstore_item_new,
                null,
                new String[]{"coverpath",
                        "read",
                        "publicationname",
                        "editionname",
                        "locked",
                        "internalId",
                        "hasupdate"},
                new int[]{
                        R.id.coverIV,
                        R.id.bandaIV,
                        pubNameLayout,
                        R.id.edicionTV,
                        R.id.indelible},
                0
        );
        // The adapter is also the grid's recycler listener, so it gets told when item views leave
        // the screen.
        mList.setRecyclerListener(mAdapter);
        mAdapter.setOnLockedChangedListener(new BookstoreFragmentAdapter.OnLockedChangedListener() {
            @Override
            public void onLockedChange(int position, boolean isLocked) {
                // Moves the adapter's cursor to the toggled row to read its internalId. The new
                // locked flag is written to the database, and the loader restart reloads the grid
                // so it shows the stored value.
                Cursor cursor = mAdapter.getCursor();
                cursor.moveToPosition(position);
                int idx = cursor.getColumnIndex("internalId");
                DBWrapper.setPublicationLocked(cursor.getString(idx), isLocked);
                getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
            }
        });
        mList.setAdapter(mAdapter);
        // Registers for progressive download events so that a publication becoming readable
        // reloads the list. onDestroyView removes it to match.
        ProgressiveDownload.getInstance().addObserver(this);


        if (savedInstanceState != null) {
            boolean onActionMode = savedInstanceState.getBoolean(KEY_ON_ACTION_MODE, false);
            // Rebuilds the action mode after recreation. The saved positions are pushed into the
            // adapter before the title update, so the count in the title matches the restored
            // selection.
            if (onActionMode) {
                BookstoreFragment.this.onActionMode = true;
                mActionMode = getActivity().startActionMode(mActionModeCallback);
                ArrayList<Integer> positions = savedInstanceState.getIntegerArrayList(KEY_POSITIONS);
                mAdapter.addPositions(positions);
                mAdapter.notifyDataSetChanged();
                updateActionModeTitle();
            }
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the activity's menu already contains the refresh item. This screen hides it
        // rather than removing it.
        MenuItem item = menu.findItem(R.id.item_refresh);
        item.setVisible(false);
        inflater.inflate(R.menu.bookstore_sort_menu, menu);
        String toolbarItemsColor = AppConfig.getInstance().getColorByLevelWithoutDefault("navigationBarButtons", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD );
        String toolbarItemsColorConfig = AppConfig.getInstance().getColorByLevelWithoutDefault("navigationBarMenuButtons", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD );

        MenuItem moreItem = menu.findItem(R.id.action_more);
        Drawable drawableOverflow = moreItem.getIcon();

        MenuItem bookstore_sort_item = menu.findItem(R.id.bookstore_sort_item);
        bookstore_sort_item.setTitle(ResourceResolver.getTextByLevel("bookstore_menu_title_sort"));
        Drawable drawableBookStoreMenuSort = ResourceResolver.getDrawableByLevel(getContext(), "menu_bookstore_sort_icon", ResourceResolver.Level.GLOBAL_PAYLOAD);

        MenuItem bookstore_calendar_item = menu.findItem(R.id.bookstore_calendar_item);
        bookstore_calendar_item.setTitle(ResourceResolver.getTextByLevel("bookstore_menu_title_find"));
        Drawable drawableBookStoreMenuCalendar = ResourceResolver.getDrawableByLevel(getContext(), "menu_book_calendar_icon", ResourceResolver.Level.GLOBAL_PAYLOAD);

        // Missing or empty button color falls back to white.
        if (toolbarItemsColor == null || toolbarItemsColor.isEmpty()) {
            toolbarItemsColor = "#ffffff";
        }

        // The menu-button color falls back to the general button color. So with neither
        // configured, all three icons end up white.
        if (toolbarItemsColorConfig == null || toolbarItemsColorConfig.isEmpty()) {
            toolbarItemsColorConfig = toolbarItemsColor;
        }

        // mutate() gives each drawable its own state, so the tint does not spread to other users
        // of the same drawable resource. The sort and calendar icons use the menu-button color,
        // while the overflow icon uses the general button color.
        drawableBookStoreMenuSort.mutate().setColorFilter(UIUtils.getColorIdentifier(toolbarItemsColorConfig), PorterDuff.Mode.SRC_ATOP);
        drawableBookStoreMenuCalendar.mutate().setColorFilter(UIUtils.getColorIdentifier(toolbarItemsColorConfig), PorterDuff.Mode.SRC_ATOP);
        drawableOverflow.mutate().setColorFilter(UIUtils.getColorIdentifier(toolbarItemsColor), PorterDuff.Mode.SRC_ATOP);

        bookstore_sort_item.setIcon(drawableBookStoreMenuSort);
        bookstore_calendar_item.setIcon(drawableBookStoreMenuCalendar);
        moreItem.setIcon(drawableOverflow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Both custom items are handled here and return true. Any other item is passed on to
            // the superclass.
            case R.id.bookstore_sort_item:
                showOrderDialog();
                return true;
            case R.id.bookstore_calendar_item:
                showCalendarFinderDialog();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the find-by-date dialog. On accept, the loader restarts either with a date filter or
     * with none, depending on the switch.
     */
    private void showCalendarFinderDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_bookstore_calendar);
        dialog.setCanceledOnTouchOutside(true);

        final TextView title = (TextView) dialog.findViewById(R.id.tv_find_by_date);
        title.setText(ResourceResolver.getTextByLevel("bookstore_calendar_menu_title"));

        TextView acceptButton = (TextView) dialog.findViewById(R.id.dialog_bookstore_order_accept_textView);
        acceptButton.setText(ResourceResolver.getTextByLevel("text_update_accept"));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Switch switchButton = (Switch) dialog.findViewById(R.id.switch_find_publication_date);
                // With the switch on, the picked day is formatted as yyyy-MM-dd. DatePicker and
                // Calendar both count months from zero, so the month passes through unchanged. The
                // filter exists only in this loader's bundle, so any later restart that passes
                // null shows the full list again.
                if (switchButton.isChecked()) {
                    DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.picker_find_date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                    Bundle bundle = new Bundle();
                    bundle.putString(FIND_DATE, date);
                    getLoaderManager().restartLoader(0, bundle, BookstoreFragment.this);
                } else {
                    getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showOrderDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_bookstore_order);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_bookstore_order_title);
        title.setText(ResourceResolver.getTextByLevel("text_pref_bookstore_downloads_order_title"));

        TextView acceptButton = (TextView) dialog.findViewById(R.id.dialog_bookstore_order_accept_textView);
        acceptButton.setText(ResourceResolver.getTextByLevel("text_update_accept"));
        // Accept only closes the dialog. Each radio change has already been saved and applied.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialog_bookstore_order_radioGroup);
        initRadioButtons(radioGroup);
        // Clearing first and checking the saved option before the listener is attached means this
        // initial selection neither rewrites the preference nor reloads the list.
        radioGroup.clearCheck();
        checkSelectedOption(radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice saves its enum ordinal. The restart then calls getDownloadsOrder,
                // which reads that ordinal back as the new sort clause.
                switch (checkedId) {
                    case R.id.dialog_bookstore_order_pub_type_az_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.PUBLICATION_TYPE_AZ.ordinal());
                        break;
                    case R.id.dialog_bookstore_order_pub_type_za_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.PUBLICATION_TYPE_ZA.ordinal());
                        break;
                    case R.id.dialog_bookstore_order_pub_date_new_old_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.PUBLICATION_DATE_NEW_OLD.ordinal());
                        break;
                    case R.id.dialog_bookstore_order_pub_date_old_new_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.PUBLICATION_DATE_OLD_NEW.ordinal());
                        break;
                    case R.id.dialog_bookstore_order_download_date_new_old_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.DOWNLOAD_DATE_NEW_OLD.ordinal());
                        break;
                    case R.id.dialog_bookstore_order_download_date_old_new_radioButton:
                        SharedPreferencesWrapper.setBookstoreOrder(BookstoreOrder.DOWNLOAD_DATE_OLD_NEW.ordinal());
                        break;
                }
                getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
            }
        });
        dialog.show();
    }

    /**
     * Checks the child whose index equals the saved ordinal. This needs the radio buttons laid out
     * in the same order as the BookstoreOrder constants, with no other children before them.
     */
    private void checkSelectedOption(RadioGroup radioGroup) {
        int orderPreference = SharedPreferencesWrapper.getBookstoreOrder();
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (i == orderPreference) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                radioGroup.check(radioButton.getId());
            }
        }
    }

    /**
     * Gives each of the six radio buttons its configured label. The buttons are found by id, so
     * this step does not depend on their order in the layout.
     */
    private void initRadioButtons(RadioGroup radioGroup) {
        RadioButton pubTypeAz = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_pub_type_az_radioButton);
        pubTypeAz.setText(ResourceResolver.getTextByLevel("text_bookstore_order_publication_type_az"));

        RadioButton pubTypeZa = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_pub_type_za_radioButton);
        pubTypeZa.setText(ResourceResolver.getTextByLevel("text_bookstore_order_publication_type_za"));

        RadioButton pubDateNewOld = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_pub_date_new_old_radioButton);
        pubDateNewOld.setText(ResourceResolver.getTextByLevel("text_bookstore_order_publication_date_new_old"));

        RadioButton pubDateOldNew = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_pub_date_old_new_radioButton);
        pubDateOldNew.setText(ResourceResolver.getTextByLevel("text_bookstore_order_publication_date_old_new"));

        RadioButton downloadDateNewOld = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_download_date_new_old_radioButton);
        downloadDateNewOld.setText(ResourceResolver.getTextByLevel("text_bookstore_order_download_date_new_old"));

        RadioButton downloadDateOldNew = (RadioButton) radioGroup.findViewById(R.id.dialog_bookstore_order_download_date_old_new_radioButton);
        downloadDateOldNew.setText(ResourceResolver.getTextByLevel("text_bookstore_order_download_date_old_new"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mTabBar is set only when the kiosk tab is enabled, hence the null check.
        if (mTabBar != null)
            mTabBar.setVisibility(View.GONE);
    }

    private void customizeEmptyImage() {
        Drawable drawableByLevel = ResourceResolver.getDrawableByLevel(getContext(), "menu_bookstore_empty_icon.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
        mEmptyViewImageView.setImageDrawable(drawableByLevel);
    }

    private void customizeEmptyLabel() {
        mEmptyViewTextView.setText(ResourceResolver.getTextByLevel("text_menu_bookstore_empty"));
        String warningNoPubDownloadColor = AppConfig.getInstance().getColorByLevel("warningNoPubDownloadColor", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD );
        mEmptyViewTextView.setTextColor(UIUtils.getColorIdentifier(warningNoPubDownloadColor));
    }

    @Override
    public void onDestroyView() {
        // Balances the addObserver call in onCreateView, so download events stop reaching a
        // fragment whose views are gone.
        ProgressiveDownload.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = AppConfig.getInstance().getQuioscoUrl();
        // The loader is started only when the kiosk URL exists. Without it there is no grid to
        // fill.
        if (url != null)
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle extras) {

        // Publications with enough downloaded descriptors, or with all of them downloaded
        final int localFileEntryIndex = 3;
        // Keeps a download when at least three of its descriptors are downloaded, or when all of
        // them are. For example, 3 of 10 is shown, 2 of 2 is shown, and 2 of 10 is hidden.
        String selectionLocal = "( SELECT count(*) FROM PubDescriptors WHERE downloadId=internalId AND downloaded = 1 )"
                + " >= " + localFileEntryIndex
                + " OR ( SELECT count(*) FROM PubDescriptors WHERE downloadId=internalId AND downloaded = 1 )"
                + " = ( SELECT count(*) FROM PubDescriptors WHERE downloadId=internalId)";

        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                DBContract.DownloadEntry.CONTENT_URI,
                null,
                selectionLocal,
                null,
                getDownloadsOrder());

        // For a date search, the base selection is wrapped in parentheses and combined with a LIKE
        // on publicationdate. Without the parentheses, the OR in the base clause would bind looser
        // than the AND and let non-matching dates through. The date is wrapped in % signs so it
        // matches anywhere in the stored value.
        if (extras != null && extras.get(FIND_DATE) != null) {
            String selection = cursorLoader.getSelection();
            String clause = "publicationdate like ?";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(clause).append(" AND (");
            stringBuilder.append(selection).append(")");
            cursorLoader.setSelection(stringBuilder.toString());

            String[] newSelection = new String[]{String.valueOf("%" + extras.get(FIND_DATE) + "%")};
            cursorLoader.setSelectionArgs(newSelection);
        }
        return cursorLoader;
    }

    /**
     * Turns the saved ordinal into a SQL ORDER BY clause. Sorting by name uses download date as a
     * tie-breaker, so issues of one publication appear newest-download first. The saved value must
     * fall within the enum's range for the values() lookup.
     */
    private String getDownloadsOrder() {
        int order = SharedPreferencesWrapper.getBookstoreOrder();
        BookstoreOrder bookstoreOrder = BookstoreOrder.values()[order];
        switch (bookstoreOrder) {
            case PUBLICATION_TYPE_AZ:
                return "publicationname asc, downloaddate desc";
            case PUBLICATION_TYPE_ZA:
                return "publicationname desc, downloaddate desc";
            case PUBLICATION_DATE_NEW_OLD:
                return "publicationdate desc";
            case PUBLICATION_DATE_OLD_NEW:
                return "publicationdate asc";
            case DOWNLOAD_DATE_NEW_OLD:
                return "downloaddate desc";
            case DOWNLOAD_DATE_OLD_NEW:
                return "downloaddate asc";
            default:
                return "downloaddate desc";
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loading bar is hidden as soon as any result arrives, even an empty one.
        mLoadingBar.setVisibility(GridView.GONE);
        if (data != null) {
            // Rebuilds the position-to-id table from this cursor. It is sized to the row count so
            // every adapter position has an entry.
            mIdsList = new String[data.getCount()];
            if (data.moveToFirst()) {
                int rowIdIdx = data.getColumnIndex("internalId");
                int i = 0;
                do {
                    mIdsList[i++] = data.getString(rowIdIdx);
                } while (data.moveToNext());
            } else {
                //Para que el listView pinte esto vacio hay que ponerlo asi
                mList.setEmptyView(mEmptyView);
            }
        }

        // swapCursor hands the new cursor to the adapter without closing the old one. The
        // LoaderManager owns and closes loader cursors.
        mAdapter.swapCursor(data);

        // Set only by dismissAndRefresh after a delete. Ending the action mode here, once the
        // reloaded list is in place, makes the reverse selection animation run on the updated
        // grid.
        if (mDismissAfterLoad) { //En el caso de que se haga un delete
            mDismissAfterLoad = false;
            dismissActionMode();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The callback may come from the download code's thread. Only READY_FOR_READING matters
        // here, and it is moved to the UI thread before the loader restart.
        ProgressiveDownload.ObserverValue observerValue = (ProgressiveDownload.ObserverValue) data;
        switch (observerValue.getStatus()) {
            case READY_FOR_READING:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Every tap counts as library interaction, even one that only changes the selection.
        mThreadSendEventLibraryInteraction.run();
        // In action mode a tap toggles the item's selection instead of opening it. Removing the
        // last selected item ends the action mode.
        if (mActionMode != null) {
            mAdapter.addOrRemovePosition(view, position);
            updateActionModeTitle();
            if (mAdapter.getDeletedList().size() == 0) {
                dismissActionMode();
            }
            return;
        }
        final Cursor cursor = mAdapter.getCursor();
        if (cursor.moveToPosition(position)) {
            int index = cursor.getColumnIndex("hasupdate");
            int number = cursor.getInt(index);
            // A non-zero hasupdate means a newer version exists, so the user is asked first
            // instead of the publication opening straight away.
            boolean hasUpdate = (number != 0);
            if (hasUpdate) {
                final String internalId = cursor.getString(cursor.getColumnIndex("internalId"));
                final String issueURL = cursor.getString(cursor.getColumnIndex("absoluteissueurl"));
                // The download state is read once, when the dialog is built. It decides both the
                // negative button and what the update thread does later.
                final ProgressiveDownload.DownloadStates mDummyState = DBWrapper.getStateForDownload(internalId);
                final ResourcesManager resManager = ResourcesManager.getInstance();
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(ResourceResolver.getTextByLevel("text_update_title"));
                dialog.setMessage(ResourceResolver.getTextByLevel("text_update_available_pub"));
                dialog.setPositiveButton(ResourceResolver.getTextByLevel("text_dialog_update_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The update runs on a worker thread. It downloads the issue descriptor to
                        // a temporary path named after the internalId, parses it, and writes the
                        // first issue into the database tables.
                        if (NetworkUtils.isConnected()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String issuePath = "quioscos/temp/" + internalId;
                                        File file = resManager.getResourceFromURL(issueURL, issuePath);
                                        IssueParserSax2 parser = new IssueParserSax2(new FileInputStream(file));
                                        IssueItems pub = parser.parse().get(0);
                                        DBWrapper.updateDatabaseTables(internalId, pub);

                                        // Only these two states start a progressive download of
                                        // the new version. The observer is registered again for
                                        // it, and java.util.Observable skips an observer that is
                                        // already registered. Any other state just opens the copy
                                        // already on the device.
                                        if (mDummyState == ProgressiveDownload.DownloadStates.CAN_UPDATE ||
                                                mDummyState == ProgressiveDownload.DownloadStates.MUST_UPDATE) {
                                            ProgressiveDownload.getInstance().addObserver(BookstoreFragment.this);
                                            startDownload(true, internalId);
                                        } else {  //Para todo lo demás madre tierra
                                            Log.e(LOG_TAG, "You shouldn't be here.");
                                            openPublicationById(internalId);
                                        }

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        openPublicationById(internalId);
                                    }
                                }
                            }).start();
                        } else {
                            // Without a connection no download is tried. A dismissable notice is
                            // shown instead.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.text_disconnected_info);
                            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            AlertDialog createDialog = builder.create();
                            createDialog.setCanceledOnTouchOutside(true);
                            createDialog.show();
                        }
                    }
                });
                // CAN_UPDATE offers reading the current version as the alternative. MUST_UPDATE
                // only allows cancelling, and any other state gets no negative button at all.
                if (mDummyState == ProgressiveDownload.DownloadStates.CAN_UPDATE) {
                    dialog.setNegativeButton(ResourceResolver.getTextByLevel("text_update_read"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPublicationById(internalId);
                        }
                    });
                } else if (mDummyState == ProgressiveDownload.DownloadStates.MUST_UPDATE) {
                    dialog.setNegativeButton(ResourceResolver.getTextByLevel("text_update_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                dialog.setCancelable(true);
                AlertDialog createDialog = dialog.create();
                createDialog.setCanceledOnTouchOutside(true);
                createDialog.show();
            } else {
                // No update pending, so the row the cursor points at opens directly.
                openPublication(cursor);
            }
        } else {
            Log.e("BookstoreFragment", "Error al mover el cursor");
        }
    }

    /**
     * Needs the cursor already positioned on the row to open.
     */
    private void openPublication(Cursor cursor) {
        String rowId = cursor.getString(cursor.getColumnIndex("_id"));
        int collIndex = cursor.getColumnIndex("pdfsecurityversion");
        int pdf_security_version = cursor.getInt(collIndex);

        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        Uri uri = DBContract.DownloadEntry.buildDownloadUri(rowId);
        // Marking the row read runs asynchronously through the content resolver. When it
        // completes, AsyncQuery restarts the loader so the read band is updated.
        mAsyncQuery.startUpdate(AsyncQuery.UPDATE_READ,
                null,
                uri,
                cv,
                null, null);

        // The internalId is split into its component ids. Together with the issue path and pubctx,
        // they build the manager context that the pager activity reads after launch.
        String internalID = cursor.getString(cursor.getColumnIndex("internalId"));
        String idSys = IDUtils.getIdSys(internalID);
        String idTPU = IDUtils.getIdTPU(internalID);
        String idPub = IDUtils.getIdPub(internalID);
        String idDummy = IDUtils.getIdDummy(internalID);
        String publicationPath = cursor.getString(cursor.getColumnIndex("issuepath"));
        String pubCtx = cursor.getString(cursor.getColumnIndex("pubctx"));
        VisorApp.getManager().createContextFrom(idSys, idTPU, idPub, idDummy, publicationPath, pubCtx);
        Intent i = new Intent(getActivity(), IPVDualPagerActivity.class);
        i.putExtra("comeFromBookstore", true);
        i.putExtra("pdf_security_version", pdf_security_version);
        getActivity().startActivity(i);
    }

    /**
     * Starts fetching the issue items for the given dummy id and handles only failures here. The
     * activity null check covers the fragment having been detached before the callback arrives.
     */
    private void startDownload(final boolean isProgressiveDownload, final String dummyId) {
        IFlowManager manager = VisorApp.getManager();
        manager.getIssueItemsForDummy(dummyId, false, isProgressiveDownload, new IFlowManager.AdapterFlowManagerCallback() {
            @Override
            public void onError(final Throwable exception) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows the permanent no-connection bar, unless one is
                        // already showing, so repeated errors do not stack messages. Tapping it
                        // resets the app.
                        if (NetworkUtils.isNetworkException(exception) &&
                                !VisorApp.getInstance().isShowingNoConnectionMessage()) {
                            VisorApp.getInstance().showNoConnectionMessagePermanently(getActivity(), new MessageBar.OnMessageClickListener() {
                                @Override
                                public void onMessageClick(Parcelable token) {
                                    VisorApp.getInstance().resetApp(getActivity(), false);
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    /**
     * Can be called from the update worker thread. Posting to the grid moves the cursor access and
     * activity launch onto the UI thread.
     */
    private void openPublicationById(final String internalId) {
        mList.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mAdapter.getCursor();
                // With no usable cursor, or an id not found in it, nothing is opened.
                if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                    return;
                }
                int idx = cursor.getColumnIndex("internalId");
                do {
                    if (internalId.equals(cursor.getString(idx))) {
                        openPublication(cursor);
                        return;
                    }
                } while (cursor.moveToNext());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            // The Downloads logo is only applied when one is configured. It is applied in onResume
            // so it replaces whatever logo another screen left on the shared toolbar.
            Drawable toolbarLogo = UIUtils.getToolbarLogo(getContext(), "toolbar_logo_downloads", ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (toolbarLogo != null) {
                ImageView toolbar_logo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo_imageView);
                toolbar_logo.setImageDrawable(toolbarLogo);
                toolbar_logo.setPadding(0, 0, 10, 0);
            }
        }

        if (mTabBar != null) {
            mTabBar.setVisibility(View.VISIBLE);
            UIUtils.cleanUnselectedTab(mKioskImageView, mKioskTextView);
            UIUtils.tintSelectedTab(mDownloadsImageView, mDownloadsTextView);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false while a mode is active lets the long press fall through as a normal
        // click, which toggles the selection.
        if (mActionMode != null) {
            return false;
        }
        onActionMode = true;
        mActionMode = getActivity().startActionMode(mActionModeCallback);
        mAdapter.addOrRemovePosition(view, position);
        updateActionModeTitle();
        return true;
    }

    @Override
    public void onPause() {
        // Ending the action mode runs onDestroyActionMode, which clears onActionMode. The flag is
        // set back afterwards so that the following onSaveInstanceState still records the
        // selection.
        boolean keepActionMode = onActionMode && mActionMode != null;
        dismissActionMode();
        onActionMode = keepActionMode;
        super.onPause();
    }

    @Override
    public void onSlideMenuClosing() {
        dismissActionMode();
    }

    @Override
    public View getViewAtPosition(int position) {
        // Converts an adapter position to an on-screen child index. For example, with first
        // visible position 12, position 15 maps to child 3. Positions that are not on screen
        // return null.
        int childPosition = position - mList.getFirstVisiblePosition();
        if (childPosition < 0 || childPosition >= mList.getChildCount()) {
            return null;
        }
        return mList.getChildAt(childPosition);
    }

    @Override
    public void onAnimationEnd() {
        // Sets the animation half of the delete handshake. If the database half is already done,
        // this refreshes right away on the calling thread.
        synchronized (mLock) {
            mAnimationFinish = true;
            if (mDBFinish) {
                dismissAndRefresh();
            }
        }
    }

    /**
     * Called from the delete worker thread. If the animation half is already done, the refresh is
     * posted to the UI thread, and it is skipped when the fragment has lost its activity.
     */
    public void onDatabaseEnd() {
        synchronized (mLock) {
            mDBFinish = true;
            final Activity activity = getActivity();
            if (mAnimationFinish && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndRefresh();
                    }
                });
            }
        }
    }

    private void dismissActionMode() {
        // finish() leads to onDestroyActionMode, which does the cleanup and sets mActionMode to
        // null.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void dismissAndRefresh() {
        // The flag is set before the restart, so the load it triggers is the one that ends the
        // action mode.
        mDismissAfterLoad = true;
        if (getActivity() != null) {
            getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
        }
    }

    private void updateActionModeTitle() {
        int amount = mAdapter.getDeletedList().size();
        // Only counts above one use the plural text, so 0 and 1 both use the singular label. For
        // example, three selections give "3 " followed by the plural text. Both labels are looked
        // up once and then cached.
        if (amount > 1) {
            if (mMultipleSelectedText == null)
                mMultipleSelectedText = ResourceResolver.getTextByLevel("text_delete_multiple_selected");
            mActionMode.setTitle(amount + " " + mMultipleSelectedText);
        } else {
            if (mOneSelectedText == null)
                mOneSelectedText = ResourceResolver.getTextByLevel("text_delete_single_selected");
            mActionMode.setTitle(amount + " " + mOneSelectedText);
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.bookstore_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the system the menu built in onCreateActionMode needs no
            // update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.cab_action_delete:
                    // Both handshake flags are reset before any work starts, so results from an
                    // earlier delete cannot trigger this refresh.
                    onActionMode = false;
                    mAnimationFinish = false;
                    mDBFinish = false;
                    final Collection<Integer> deletedList = mAdapter.getDeletedList();
                    // Pressing delete with nothing selected only undoes the selection animation
                    // and closes the mode.
                    if (deletedList.size() == 0) {
                        mAdapter.startReverseAnimationSelectedRows(BookstoreFragment.this);
                        dismissActionMode();
                    } else {
                        // Each selected position is mapped to its id through mIdsList, and any
                        // running download of that publication is cancelled before deletion. The
                        // delete runs on a worker thread that reports back through onDatabaseEnd.
                        final String[] ids = new String[deletedList.size()];
                        int i = 0;
                        for (Integer position : deletedList) {
                            ProgressiveDownload.getInstance().ifIsDownloadingCancel(mIdsList[position]);
                            ids[i++] = mIdsList[position];
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VisorApp.getManager().deleteDummys(ids);
                                onDatabaseEnd();
                            }
                        }).start();
                        // The animation half is marked done right away. The refresh then waits
                        // only for the database worker.
                        onAnimationEnd();
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Copies the selection into mPositions before the adapter clears it. onPause closes
            // the action mode, and onSaveInstanceState runs after onPause, so mPositions holds the
            // selection when it is saved. onPause restores onActionMode on that path.
            onActionMode = false;
            // mPositions is replaced, not appended to, so it always holds exactly the selection of
            // the mode just closed.
            mPositions.clear();
            mPositions.addAll(mAdapter.getDeletedList());
            mAdapter.startReverseAnimationSelectedRows(BookstoreFragment.this);
            mAdapter.finishActionMode();
            mActionMode.finish();
            // Clearing the reference makes taps open publications again and allows a new long
            // press to start a mode.
            mActionMode = null;
        }
    };

    @Override
    public void onVisibilityChange(boolean isDrawerOpened) {
        // Opening the drawer starts the library-visit end event, and closing it sends that event.
        if (isDrawerOpened)
            ProtecFragmentActivity.initEventVisitLibraryEnd();
        else
            ProtecFragmentActivity.sendEventVisitLibraryEnd();
    }

    /**
     * Runs the mark-as-read update off the UI thread. On completion it restarts loader 0 through
     * the stored LoaderManager and callbacks.
     */
    private static class AsyncQuery extends AsyncQueryHandler {
        public AsyncQuery(Context context, LoaderManager lm,
                          LoaderManager.LoaderCallbacks<Cursor> cb) {
            super(context.getContentResolver());
            manager = lm;
            callbacks = cb;
        }

        /**
         * Token that tells the read-flag update apart in onUpdateComplete. Other tokens cause no
         * reload.
         */
        public final static int UPDATE_READ = 1;
        LoaderManager manager;
        LoaderManager.LoaderCallbacks<Cursor> callbacks;

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case UPDATE_READ:
                    manager.restartLoader(0, null, callbacks);
                    break;
            }
        }
    }
}
