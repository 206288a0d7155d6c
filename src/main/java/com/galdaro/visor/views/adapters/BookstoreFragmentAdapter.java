/*
 * Binds bookstore cursor rows to list views and runs a select-then-delete workflow over them. A
 * custom ViewBinder fills the date text, the new/update sash, the cover image and the lock icon.
 * Covers come from a bitmap cache keyed by path hash, which the background LoadImage task fills.
 * getView styles new rows, attaches a ViewHolder and fades each row's background according to
 * whether its position is in coverPositions. Callers toggle selections with addOrRemovePosition.
 * performAction then slides out and collapses each selected row and calls the AnimationCallback
 * once the counted animations have ended, and finishActionMode clears the selection so getView
 * restores collapsed rows.
 */
package com.galdaro.visor.views.adapters;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseArray;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.galdaro.R;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.BookstoreFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.settings.AutoDeletePreference;
import com.galdaro.visor.utils.UIUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The adapter to handle the bookstore.
 */
public class BookstoreFragmentAdapter extends SimpleCursorAdapter implements AbsListView.RecyclerListener {


    /**
     * Returning true for the four view ids below tells SimpleCursorAdapter that the view is fully
     * bound, so its default text or image binding is skipped. Returning false for any other id
     * lets that default binding run.
     */
    private SimpleCursorAdapter.ViewBinder BookstoreViewBinder = new ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            if (view.getId() == R.id.edicionTV) {

                // The edition view is hidden on every bind, although its text is still filled in
                // below.
                view.setVisibility(View.GONE);
                String edicionString = cursor.getString(columnIndex);
                // formatDate yields null when publicationdate does not match the database pattern.
                String fechaStringFormat = formatDate(cursor.getString(cursor.getColumnIndex("publicationdate")));
                String finalresult = "";
                // Both branches give two lines: "edition\ndate" when edition text exists,
                // otherwise "date\n".
                if (edicionString != null && !edicionString.isEmpty()) {

                    finalresult = edicionString + "\n" + fechaStringFormat;
                } else {
                    finalresult += fechaStringFormat + "\n";
                }
                ((TextView) view).setText(finalresult);
                return true;
            }
            else if (view.getId() == R.id.bandaIV) {

                // The update flag takes priority: a nonzero hasupdate shows the update sash
                // whatever the bound column holds. Otherwise a column value of 0 shows the new
                // sash, and any other value clears the image.
                boolean hasupdate = cursor.getInt(cursor.getColumnIndex("hasupdate")) != 0;
                if (hasupdate) {
                    ((ImageView) view).setImageDrawable(SashBmpUpdate);

                } else {
                    if (cursor.getInt(columnIndex) == 0) {
                        ((ImageView) view).setImageDrawable(SashBmp);

                    } else {
                        ((ImageView) view).setImageDrawable(null);
                    }
                }

                return true;
            }
            else if (view.getId() == R.id.coverIV) {
                final ImageView imageView = (ImageView) view;
                // The full path is stored as the cover's tag. LoadImage reads it in its
                // constructor and compares it again when it finishes, so the tag must be set
                // before the task is created.
                String path = ResourcesManager.getInstance().getQuioscosLocalPath() + cursor.getString(columnIndex);
                imageView.setTag(path);
                int key = path.hashCode();
                Bitmap tmp = mCache.get(key);
                // On a cache hit, LoadImage's onPreExecute never runs, so the spinner is hidden
                // and the sash shown here directly.
                if (tmp != null) {
                    ViewGroup row = (ViewGroup) imageView.getParent();
                    row.findViewById(R.id.loadingPB).setVisibility(View.GONE);
                    row.findViewById(R.id.bandaIV).setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(tmp);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    LoadImage load = new LoadImage(parent);
                    load.execute();
                    // The cover stays invisible until LoadImage's onPostExecute shows the decoded
                    // bitmap.
                    imageView.setVisibility(View.INVISIBLE);
                }

                return true;
            }
            else if (view.getId() == R.id.indelible) {
                IndelibleInfo info;
                // Only a value of exactly 1 counts as indelible. The IndelibleInfo stored on the
                // icon carries the status to LockedListener, and getView adds the row position
                // afterwards.
                if (cursor.getInt(columnIndex) == 1) {
                    ((ImageView) view).setImageResource(R.drawable.menu_bookstore_indelible_yes);
                    info = new IndelibleInfo(Indelible.YES);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.menu_bookstore_indelible_no);
                    info = new IndelibleInfo(Indelible.NO);
                }

                view.setTag(info);

                // INVISIBLE rather than GONE keeps the icon's space in the row when the lock
                // preference is off.
                if (mShowLockIcon) {
                    view.setOnClickListener(new LockedListener());
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * Set by performAction and cleared by finishActionMode. While it is true, getView collapses
     * selected rows instead of restoring them.
     */
    private boolean onAnimation = false;
    /**
     * Holds selected adapter positions as boxed Integers. Being a LinkedList, contains is a linear
     * scan. getDeletedList hands this same collection out.
     */
    private Collection<Integer> coverPositions;
    private Drawable SashBmp, SashBmpUpdate;
    /**
     * Bitmaps keyed by the cover path's hashCode. LoadImage adds entries and this class never
     * removes them.
     */
    private SparseArray<Bitmap> mCache;
    private SimpleDateFormat DateFormatter, DBDateFormatter;
    /**
     * Both colours are static, so every adapter instance shares them and the most recently
     * constructed adapter's values win.
     */
    private static int BACKGROUND_COLOR;
    private static int BACKGROUND_COLOR_SELECTED;
    private OnLockedChangedListener mOnLockedChanged;
    private AnimationCallback mCallback;
    private boolean mShowLockIcon;
    /**
     * Counts row collapses still pending. onAnimationEnd counts it down and fires mCallback when
     * it reaches zero.
     */
    private int numAnimations;


    @SuppressWarnings("deprecation")
    public BookstoreFragmentAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to, int flags) {

        // The binder must be installed after super so that bindView routes the mapped columns
        // through BookstoreViewBinder.
        super(context, layout, c, from, to, flags);

        setViewBinder(BookstoreViewBinder);

        // DateFormatter shows the day and the full month name in the device locale.
        // DBDateFormatter parses stored timestamps with a literal 'T' and 'Z'.
        DateFormatter = new SimpleDateFormat("dd MMMM", Locale.getDefault());

        DBDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        coverPositions = new LinkedList<>();


        SashBmp = ResourceResolver.getDrawableByLevel(context, "menu_bookstore_sash_new.png", ResourceResolver.Level.PUBLICATION_TYPE);
        SashBmpUpdate = ResourceResolver.getDrawableByLevel(context, "menu_bookstore_sash_update.png", ResourceResolver.Level.PUBLICATION_TYPE);
        mCache = new SparseArray<>();

        String selectedBackground = AppConfig.getInstance().getBackgroundValueById("rowSelectedBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (selectedBackground != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read. A
            // missing value falls back to the actionModeItem colour resource.
            BACKGROUND_COLOR_SELECTED = Color.parseColor(selectedBackground);
        } else {
            BACKGROUND_COLOR_SELECTED = ContextCompat.getColor(mContext, R.color.actionModeItem);
        }

        // Colour 0 is fully transparent ARGB, so unselected rows show whatever is behind them.
        BACKGROUND_COLOR = 0;

        AppConfig.getInstance().getBackgroundValueById("coverSelectedBg", ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);


        // The persisted auto-delete preference is read once here and decides whether the lock icon
        // shows for this adapter's whole life.
        mShowLockIcon = AutoDeletePreference.getPersistentValue(mContext);
    }

    /**
     * Converts a database timestamp to display form. On a ParseException it prints the stack trace
     * and returns null.
     */
    private String formatDate(String date) {
        Date fecha = null;
        try {
            fecha = DBDateFormatter.parse(date);
            return DateFormatter.format(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clearing both leaves getView free to restore any row whose holder still records an
     * originalHeight.
     */
    public void finishActionMode() {
        onAnimation = false;
        coverPositions.clear();

    }

    /**
     * Toggles a position and fades that row's background to match. The remove(position) call uses
     * Collection.remove(Object) with the boxed value, so it removes that position's value and not
     * an element at that index.
     */
    public void addOrRemovePosition(final View view, final int position) {
        if (coverPositions.contains(position)) {
            coverPositions.remove(position);
        } else {
            coverPositions.add(position);
        }
        ViewHolder holder = ViewHolder.from(view.getTag());
        int color = BACKGROUND_COLOR;
        if (coverPositions.contains(position)) {
            color = BACKGROUND_COLOR_SELECTED;
        }
        setBackground(holder, color);
    }

    public void addPositions(ArrayList<Integer> lista) {
        // No duplicate check is made. LinkedList.remove(Object) drops only the first copy, so a
        // position added twice stays selected after one toggle.
        coverPositions.addAll(lista);
    }


    public Collection<Integer> getDeletedList() {
        // The live collection is returned, so changes made by the caller change the selection.
        return coverPositions;
    }

    /**
     * Does nothing, and never calls the callback, when the selection is empty. Each selected
     * position with a visible view gets a 600 ms slide followed by a 600 ms collapse. Start delays
     * grow by 80 ms per position, including positions without a view: for three positions whose
     * middle one has no view, the delays are 0 and 160 ms.
     */
    public void performAction(AnimationCallback callback) {
        final Collection<Integer> deletedList = getDeletedList();
        if (deletedList.size() != 0) {
            onAnimation = true;
            numAnimations = 0;
            int offset = 0;
            mCallback = callback;
            AnimatorSet set = new AnimatorSet();
            Collection<Animator> animators = new LinkedList<Animator>();
            for (int position : deletedList) {
                View v = callback.getViewAtPosition(position);
                if (v != null) {
                    animators.add(getAnimatorForView(v, offset, 600, 600));
                    // numAnimations counts started animators. The callback fires when the last
                    // collapse ends.
                    numAnimations++;
                }
                offset += 80;
            }
            set.playTogether(animators);
            set.start();
        }

    }

    /**
     * Fades every visible selected row back to BACKGROUND_COLOR and counts each one in
     * numAnimations. The selection itself is left in place.
     */
    public void startReverseAnimationSelectedRows(BookstoreFragment callback) {
        final Collection<Integer> deletedList = getDeletedList();

        for (int position : deletedList) {
            View v = callback.getViewAtPosition(position);
            if (v != null) {
                ViewHolder holder = ViewHolder.from(v.getTag());
                setBackground(holder, BACKGROUND_COLOR);
                numAnimations++;
            }
        }

    }

    /**
     * Reached only from the end of a collapse whose slide duration was positive. The > 0 guard
     * keeps extra calls from driving the count below zero, and the callback fires once on the step
     * to zero.
     */
    private void onAnimationEnd() {
        if (numAnimations > 0) {
            numAnimations--;
            if (numAnimations == 0 && mCallback != null) {
                mCallback.onAnimationEnd();
            }
        }
    }

    /**
     * Builds a two-phase removal: a horizontal slide (duration) that starts a height collapse
     * (duration2) when it ends. The starting height goes into the holder so getView can restore
     * the row later.
     */
    private Animator getAnimatorForView(final View view, long delay, int duration, int duration2) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int startHeight = view.getHeight();
        final ViewHolder holder = ViewHolder.from(view.getTag());
        holder.originalHeight = startHeight;

        // setFrameDelay is static, so the 25 ms frame delay applies to every animator of this
        // library in the process, not just these.
        ValueAnimator.setFrameDelay(25);
        // Height shrinks to 1 rather than 0, and the end listener then also sets the view GONE.
        final ValueAnimator animator2 = ValueAnimator.ofInt(startHeight, 1).setDuration(duration2);
        // translationX is width minus the animated value: for a 480 px wide row, the value runs
        // from 480 to 1 and the row moves from 0 to 479 px to the right.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getWidth(), 1).setDuration(duration);

        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lp.height = 1;
                view.setLayoutParams(lp);
                view.setVisibility(View.GONE);
                // Zero-duration collapses started from getView skip this, so they never count down
                // numAnimations.
                if (duration > 0) {
                    BookstoreFragmentAdapter.this.onAnimationEnd();
                }
            }
        });

        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator2.start();

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewHelper.setTranslationX(view, view.getWidth() - (float) valueAnimator.getAnimatedValue());

            }
        });
        // With no slide duration, only the collapse animator is returned and the delay is applied
        // to it.
        if (duration > 0) {
            animator.setStartDelay(delay);
            return animator;
        } else {
            animator2.setStartDelay(delay);
            return animator2;
        }
    }

    /**
     * The work is posted to the parent so it runs after layout, when getHitRect gives real bounds.
     * Each side grows by 40 px: a 48x48 icon at (10,10) gets the touch rect (-30,-30)-(98,98). A
     * View holds one TouchDelegate, so this replaces any previous one on the parent.
     */
    private void increaseViewDelegateSize(final View v) {

        final View parent = (View) v.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {

                final Rect r = new Rect();
                v.getHitRect(r);

                r.top -= 40;
                r.bottom += 40;
                r.left -= 40;
                r.right += 40;

                final TouchDelegate touchDelegate = new TouchDelegate(r, v);
                if (View.class.isInstance(v.getParent())) {
                    ((View) v.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // super.getView binds through the ViewBinder first, which sets the lock icon's
        // IndelibleInfo tag that is read further down.
        View rowView = super.getView(position, convertView, parent);
        View _locker = rowView.findViewById(R.id.indelible);
        ViewHolder holder;
        // Styling and the ViewHolder are set up only for newly inflated rows. Recycled rows keep
        // both.
        if (convertView == null) {

            TextView title = (TextView) rowView.findViewById(R.id.pubnameTV);
            ResourceResolver.setStyleToTextViewByLevel(title, "menu_bookstore_nombre_publicacion_font", ResourceResolver.Level.GLOBAL_PAYLOAD);
            String colorTitle = AppConfig.getInstance().getColorByLevel("bookstoreTitleText", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            title.setTextColor(UIUtils.getColorIdentifier(colorTitle));

            TextView bottomDate = (TextView) rowView.findViewById(R.id.edicionTV);
            ResourceResolver.setStyleToTextViewByLevel(bottomDate, "menu_bookstore_edicion_date_font", ResourceResolver.Level.GLOBAL_PAYLOAD);
            String colorSubTitle = AppConfig.getInstance().getColorByLevel("bookstoreSubtitleText", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            bottomDate.setTextColor(UIUtils.getColorIdentifier(colorSubTitle));

            TextView bottomText = (TextView) rowView.findViewById(R.id.pubnameTV_down);
            bottomText.setTextColor(UIUtils.getColorIdentifier(colorTitle));

            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
            increaseViewDelegateSize(_locker);
        } else {
            holder = ViewHolder.from(rowView.getTag());
        }


        // The binder creates a fresh IndelibleInfo on every bind, so the position must be written
        // here each time for LockedListener to report the right row.
        IndelibleInfo info = IndelibleInfo.from(_locker.getTag());
        info.position = position;
        _locker.setTag(info);

        // Colours animate from the holder's current colour, so a recycled row whose selection
        // state differs fades over 300 ms instead of switching at once.
        if (coverPositions.contains(position)) {
            setBackground(holder, BACKGROUND_COLOR_SELECTED);
        } else {
            setBackground(holder, BACKGROUND_COLOR);
        }
        // A selected row that scrolls back into view while deletion runs is hidden and collapsed
        // at once, with no slide and a 1 ms collapse.
        if (onAnimation && coverPositions.contains(position)) {
            rowView.setVisibility(View.INVISIBLE);
            getAnimatorForView(rowView, 0, 0, 1).start();
        } else {
            int originalHeight = holder.originalHeight;
            // A nonzero originalHeight marks a row that was collapsed earlier. Once animation mode
            // is off, its translation and height are restored and the marker is reset to 0.
            if (!onAnimation && originalHeight > 0) {
                ViewHelper.setTranslationX(rowView, 0);
                ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
                layoutParams.height = originalHeight;
                rowView.setLayoutParams(layoutParams);
                holder.originalHeight = 0;
            }
            rowView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * This listener must be set before any lock icon is clicked, since LockedListener calls it
     * unconditionally.
     */
    public void setOnLockedChangedListener(OnLockedChangedListener listener) {
        this.mOnLockedChanged = listener;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Do nothing.
    }

    @SuppressWarnings("deprecation")
    private void setBackground(final ViewHolder holder, int color) {
        android.animation.ValueAnimator colorAnimator = android.animation.ValueAnimator.ofObject(new ArgbEvaluator(), holder.currentBackgroundColor, color);
        colorAnimator.setDuration(300);
        colorAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animator) {
                // The holder is updated every frame, so an animation started later begins from the
                // colour actually on screen.
                holder.currentBackgroundColor = (int) animator.getAnimatedValue();
                holder.rootLayout.setBackgroundColor(holder.currentBackgroundColor);
            }
        });
        colorAnimator.start();
    }

    public interface OnLockedChangedListener {
        void onLockedChange(int position, boolean locked);
    }

    public interface AnimationCallback {
        void onAnimationEnd();

        View getViewAtPosition(int position);
    }

    private enum Indelible {
        YES, NO
    }

    /**
     * Tag object on the lock icon that pairs its current status with the adapter position that
     * getView writes.
     */
    private static class IndelibleInfo {
        private Indelible indelibleStatus;
        private int position;

        public IndelibleInfo(Indelible action) {
            indelibleStatus = action;
        }

        public static IndelibleInfo from(Object object) {
            return (IndelibleInfo) object;
        }
    }

    private static class ViewHolder {

        private final View rootLayout;
        public int currentBackgroundColor;
        /**
         * Height before collapse. 0 means the row has not been collapsed, or has already been
         * restored.
         */
        private int originalHeight;

        public ViewHolder(View rootView) {
            rootLayout = rootView.findViewById(R.id.layout);
        }

        public static ViewHolder from(Object object) {
            return (ViewHolder) object;
        }

        public static void resetView(Object o) {
        }
    }

    private class LockedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            IndelibleInfo info = IndelibleInfo.from(v.getTag());
            if (info.indelibleStatus == Indelible.YES) {
                ((ImageView) v).setImageResource(R.drawable.menu_bookstore_indelible_no);
                info.indelibleStatus = Indelible.NO;
            } else {
                ((ImageView) v).setImageResource(R.drawable.menu_bookstore_indelible_yes);
                info.indelibleStatus = Indelible.YES;
            }
            mOnLockedChanged.onLockedChange(info.position, info.indelibleStatus == Indelible.YES);
            v.setTag(info);
        }
    }

    /**
     * Decodes a cover file off the main thread. Its constructor captures the row's cover, sash and
     * spinner views and the cover's current tag path, and onPostExecute caches the result and
     * shows it only if the tag still matches.
     */
    private class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private ImageView cover, sash;
        private ProgressBar progressBar;
        private String path;
        private int width, height;

        public LoadImage(ViewGroup v) {
            cover = (ImageView) v.findViewById(R.id.coverIV);
            sash = (ImageView) v.findViewById(R.id.bandaIV);
            progressBar = (ProgressBar) v.findViewById(R.id.loadingPB);

            path = cover.getTag().toString();
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            cover.setVisibility(View.INVISIBLE);
            sash.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(Object... param) {
            Bitmap bmp = null;
            File f = new File(path);
            if (f.exists()) {
                bmp = BitmapFactory.decodeFile(f.getAbsolutePath());

                // Paths containing "suplemento" in any letter case are scaled by 3.9: a 100x150
                // bitmap becomes 390x585.
                if (bmp != null && path.toLowerCase().contains("suplemento")) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int) ((float) bmp.getWidth() * 3.9), (int) ((float) bmp.getHeight() * 3.9), true);
                }
            }

            if (bmp == null) {
                Canvas tempCanvas = new Canvas();
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (result != null) {
                // The bitmap is cached even when the row has since been recycled, so the next bind
                // of that path hits the cache.
                mCache.put(path.hashCode(), result);
            }

            // Si el cover se ha reemplazado por otro tag (por reciclado) salimos
            if (!cover.getTag().toString().equals(path)) {
                return;
            }

            if (result != null && cover != null) {

                progressBar.setVisibility(View.GONE);
                sash.setVisibility(View.VISIBLE);
                cover.setImageBitmap(result);
                cover.setVisibility(View.VISIBLE);

            } else {
                // A failed or missing decode hides both the cover and the spinner, leaving the
                // sash hidden as well.
                cover.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
