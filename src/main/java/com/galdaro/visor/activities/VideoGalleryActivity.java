/*
 * Shows an article's videos as a grid of thumbnails under a toolbar with favourite and share
 * actions. The caller passes the article id and the video URLs as extras. Tapping a thumbnail
 * opens YouTube URLs in a full-screen YouTube activity and any other URL in the app's video
 * player. The favourite state is kept in the "favorite" column of the article row, reached through
 * the content resolver. It is read back after each toggle so the menu item always matches what was
 * stored, and toggling to favourite and sharing both add to the interstitial count.
 */
package com.galdaro.visor.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.ads.InterstitialWrapper;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

import java.util.ArrayList;

public class VideoGalleryActivity extends AppCompatActivity {

    public static final String ARG_ARTICLE_ID = "articleId";
    public static final String ARG_URLS = "urls";

    /**
     * Row _id used for the favourite query, the favourite update and the share lookup; it stays 0
     * when the intent has no extras.
     */
    private int mArticleId;
    /**
     * Backs the grid directly: the adapter's count and every row read this list rather than items
     * stored in the adapter.
     */
    private ArrayList<String> mUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        UIUtils.changeStatusBarColor(this);
        UIUtils.setTaskBarColor(this);
        initToolbar();

        if (getIntent().getExtras() != null) {
            mArticleId = getIntent().getExtras().getInt(ARG_ARTICLE_ID);
            mUrls = getIntent().getExtras().getStringArrayList(ARG_URLS);
        }

        GridView gridView = findViewById(R.id.video_gallery_gridview);
        // The resource id 0 goes unused because getView inflates its own item layout.
        final VideoGalleryAdapter adapter = new VideoGalleryAdapter(this, 0);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);

        // The menu is shared with the news detail screen, so the favourite item is looked up
        // defensively before it is updated.
        MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
        if (favoriteItem != null) {
            updateFavoriteItem(favoriteItem);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_favorite:
                ContentValues values = new ContentValues();
                // Writes the opposite of the checked state, which mirrors the database from the
                // last refresh. A checked item therefore writes 0 and an unchecked one writes 1.
                values.put("favorite", item.isChecked() ? 0 : 1);
                getContentResolver().update(DBContract.ArticleEntry.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(mArticleId)});
                // Re-reads the row, so from here the item's checked state is the newly stored
                // value.
                updateFavoriteItem(item);
                // Counts only the change to favourite, not removing a favourite.
                if (item.isChecked()) {
                    InterstitialWrapper.addToInterstitialCount(this, "FavouriteWeight");
                }
                return true;
            case R.id.menu_share:
                share();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The title is hidden and the back arrow is tinted with the configured button colour.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.video_gallery_toolBar);

        // Set toolbar color
        String color = AppConfig.getInstance().getColorByLevel("navigationBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (!color.isEmpty()) {
            toolbar.setBackgroundColor(UIUtils.getColorIdentifier(color));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);

            String buttonsColor = AppConfig.getInstance().getColorByLevel("navigationBarButtons", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
            Drawable backArrow = getResources().getDrawable(R.drawable.menu_arrow_left);
            backArrow.mutate().setColorFilter(UIUtils.getColorIdentifier(buttonsColor), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(backArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void updateFavoriteItem(MenuItem item) {
        boolean favorite = isFavorite(getContentResolver(), mArticleId);
        item.setIcon(favorite ? R.drawable.menu_favorite : R.drawable.menu_non_favorite);
        String favoriteTitle = ResourceResolver.getTextByLevel("toolbar_action_favorite");
        String nonFavoriteTitle = ResourceResolver.getTextByLevel("toolbar_action_non_favorite");
        item.setTitle(favorite ? favoriteTitle : nonFavoriteTitle);
        item.setTitleCondensed(favorite ? favoriteTitle : nonFavoriteTitle);
        item.setChecked(favorite);
        // This runs on every refresh, including when the menu is first built, so the interstitial
        // count is added only by the toggle in onOptionsItemSelected.
    }

    private boolean isFavorite(ContentResolver contentResolver, int articleId) {
        Cursor cursor = contentResolver.query(
                DBContract.ArticleEntry.CONTENT_URI,
                new String[]{"favorite"},
                "_id=?",
                new String[]{String.valueOf(articleId)},
                null
        );
        // A null cursor is treated as not favourite.
        if (cursor == null) {
            return false;
        }

        // No matching row, or any value other than 1, counts as not favourite.
        boolean isFavorite = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();

        return isFavorite;
    }

    private void share() {
        // Loads the article again by id so the share text uses its stored title and body.
        Article article = new ArticleDAO().findByItemId(getContentResolver(), mArticleId);
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, article.getTitle())
                .putExtra(Intent.EXTRA_TEXT, article.getBody())
                .setType("text/plain");
        intent = Intent.createChooser(intent, ResourceResolver.getTextByLevel("toolbar_action_share"));
        startActivity(intent);

        // The count is added as soon as the chooser opens, whatever the user then picks.
        InterstitialWrapper.addToInterstitialCount(this, "ShareWeight");
    }

    private final class VideoGalleryAdapter extends ArrayAdapter<String> {

        VideoGalleryAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Row count is simply the list size, for example three URLs give three grid cells.
            return mUrls.size();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // A recycled view reuses the holder stored in its tag, which skips the lookups done in
            // the constructor.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_gallery_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // AppConfig turns the video URL into a thumbnail URL.
            String thumbnailUrl = AppConfig.getInstance().getThumbnailUrl(getContext(), mUrls.get(position));
            // The same placeholder shows while the thumbnail loads and stays if loading fails.
            Drawable placeholderDrawable = ResourceResolver.getDrawableByLevel(getContext(), "news_list_img_default.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
            Glide.with(getContext())
                    .load(thumbnailUrl)
                    .asBitmap()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .into(holder.thumbnail);

            // A new listener is set on every bind so a recycled view opens the video for its
            // current position.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mUrls.get(position);
                    Intent i;
                    // YouTube URLs are reduced to a video id for the full-screen YouTube activity.
                    if (AppConfig.getInstance().isYouTubeVideo(getContext(), url)) {
                        String youTubeVideoId = AppConfig.getInstance().getYoutubeId(getContext(), mUrls.get(position));
                        i = YoutubeFullscreenActivity.createIntent(getContext(), youTubeVideoId, 0, true);
                    } else {
                        // Any other URL goes to the player under the "videoUrl" extra.
                        i = new Intent(getContext(), VideoPlayerActivity.class).putExtra("videoUrl", url);
                    }
                    startActivity(i);
                }
            });

            // The video overlay icon is set again on each bind, for new and recycled views alike.
            Drawable drawable = ResourceResolver.getDrawableByLevel(getContext(), "news_list_ic_video", ResourceResolver.Level.GLOBAL_PAYLOAD);
            holder.icon.setImageDrawable(drawable);

            return convertView;
        }
    }

    /**
     * Caches the two image views of an item so each inflated view finds them only once.
     */
    private class ViewHolder {
        ImageView thumbnail;
        ImageView icon;

        public ViewHolder(View view) {
            thumbnail = view.findViewById(R.id.video_gallery_thumbnail);
            icon = view.findViewById(R.id.video_gallery_icon);
        }
    }
}
