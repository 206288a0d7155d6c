/*
 * Shows favourite articles in a RecyclerView, using a tablet or phone row layout. updateData
 * replaces the list. Each bound row loads the article image with Glide, marks video or
 * image-gallery content with an icon based on the multimedia DAO, and on tablets adds a date and a
 * share button. Tapping a row looks up the article's channel through the content resolver, then
 * opens either the multimedia handler for media-list channels or NewsDetailActivity with every
 * article id and the tapped position.
 */
package com.galdaro.visor.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.MultimediaBundle;
import com.galdaro.rsslibrary.classes.dao.ArticleDAO;
import com.galdaro.rsslibrary.classes.dao.MultimediaDAO;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.activities.NewsDetailActivity;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.MultimediaContentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {

    /**
     * Holds the list passed to updateData itself, not a copy. Row positions, detail ids and click
     * lookups all index into it.
     */
    private ArrayList<Article> mArticles;
    private Context mContext;

    public FavoritesAdapter(Context context) {
        this.mContext = context;
        mArticles = new ArrayList<>();
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The is_tablet flag picks the row layout here. Each holder reads the same flag again to
        // know whether the date and share views exist.
        if (mContext.getResources().getBoolean(R.bool.is_tablet)) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_image_tablet, parent, false);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_image_left, parent, false);
        }
        return new FavoritesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FavoritesViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Every row is redrawn, because there is no per-item change information.
     */
    public void updateData(ArrayList<Article> articles) {
        this.mArticles = articles;
        notifyDataSetChanged();
    }

    /**
     * The ids are kept in list order, so the position passed with them to the detail screen points
     * at the tapped article.
     */
    private int[] getArticlesIds() {
        int[] ids = new int[mArticles.size()];

        for (int i = 0; i < mArticles.size(); i++)
            ids[i] = mArticles.get(i).getId();

        return ids;
    }

    public class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitleTextView;
        private TextView mDateTextView;
        private ImageView mImageView;
        private ImageView galleryImageView;
        private ImageView mShareImageView;

        /**
         * On phone rows, mDateTextView and mShareImageView stay null. Every use of them is guarded
         * by this flag.
         */
        private boolean isTablet;

        FavoritesViewHolder(View itemView) {
            super(itemView);

            isTablet = itemView.getContext().getResources().getBoolean(R.bool.is_tablet);

            itemView.setOnClickListener(this);
            itemView.setTag(getAdapterPosition());

            galleryImageView = (ImageView) itemView.findViewById(R.id.item_home_gallery_imageView);
            mImageView = (ImageView) itemView.findViewById(R.id.item_home_image);
            mTitleTextView = (TextView) itemView.findViewById(R.id.item_home_title);

            if (isTablet) {
                mDateTextView = (TextView) itemView.findViewById(R.id.item_home_date);
                mShareImageView = (ImageView) itemView.findViewById(R.id.item_home_share);
                // The share button and the row share one listener, and onClick tells them apart by
                // view id.
                mShareImageView.setOnClickListener(this);
            }
        }

        void bind(int position) {
            Article currentArticle = mArticles.get(position);

            // The same default drawable serves as both the loading placeholder and the error
            // image. The variable is then reused for the type icon.
            Drawable drawable = ResourceResolver.getDrawableByLevel(itemView.getContext(),
                    "news_list_img_default.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

            Glide.with(itemView.getContext())
                    .load(currentArticle.getImage())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(mImageView);

            // The icon is hidden explicitly in the default case, because a recycled holder may
            // still show the icon from an earlier row.
            switch (getGalleryType(itemView.getContext(), currentArticle)) {
                case 1: // video
                    drawable = ResourceResolver.getDrawableByLevel(itemView.getContext(),
                            "news_list_ic_video", ResourceResolver.Level.GLOBAL_PAYLOAD);
                    galleryImageView.setImageDrawable(drawable);
                    galleryImageView.setVisibility(View.VISIBLE);
                    break;
                case 2: // galeria de imagenes
                    drawable = ResourceResolver.getDrawableByLevel(itemView.getContext(),
                            "news_list_ic_image_gallery.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
                    galleryImageView.setImageDrawable(drawable);
                    galleryImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    galleryImageView.setVisibility(View.GONE);
                    break;
            }

            // On tablets this title is overwritten below by the front title.
            mTitleTextView.setText(currentArticle.getTitle());
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

            if (isTablet) {
                Date date = new Date(currentArticle.getPubDate());
                String dateFormat = AppConfig.getInstance().getRSSStringByLevel("list_date_format",
                        ResourceResolver.Level.GLOBAL_PAYLOAD);

                // The default pattern is used unless the configuration gives a non-empty pattern.
                // pubDate is taken as epoch milliseconds by Date(long).
                SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
                if (dateFormat != null && !dateFormat.isEmpty())
                    dt = new SimpleDateFormat(dateFormat, Locale.getDefault());


                mDateTextView.setText(dt.format(date));

                // Tablet rows show the front title on 3 lines at 18sp. Phone rows keep the plain
                // title on 4 lines at 16sp.
                mTitleTextView.setText(currentArticle.getFrontTitle());
                mTitleTextView.setLines(3);
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                mTitleTextView.setLines(4);
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        @Override
        public void onClick(View v) {
            Context context = itemView.getContext();
            // The position is read at click time, so it reflects the row's current place in the
            // adapter.
            int pos = getAdapterPosition();

            if (v.getId() == R.id.item_home_share) {
                // This builds the title, two HTML line breaks, then the link. Html.fromHtml turns
                // the breaks into newlines in the shared text.
                String share = mArticles.get(pos).getTitle() + ":<br/><br/>" + mArticles.get(pos).getLink();

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share));
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent,
                        ResourceResolver.getTextByLevel("toolbar_action_share")));
            } else {
                Channel channel = getChannelFromArticle(mArticles.get(pos).getChannelId());

                // If the article's channel cannot be loaded, the tap does nothing.
                if (channel == null) return;

                // Only media-list channels open the multimedia handler. Every other feed type
                // opens the news detail screen.
                switch (channel.getFeedType()) {
                    case Channel.CHANNEL_TYPE_MEDIA_LIST:
                        openMultimedia(context);
                        break;
                    default:
                        openNewsDetail(context, channel);
                        break;
                }
            }
        }

        private Channel getChannelFromArticle(int channelId) {
            ContentResolver resolver = mContext.getContentResolver();

            // Queries by primary key. The first row's id, name, properties and feed type are
            // copied into a new Channel, and the cursor is closed before returning.
            String where = "_id=?";

            Cursor cursor = resolver.query(DBContract.ChannelEntry.CONTENT_URI, null, where,
                    new String[]{String.valueOf(channelId)}, null);
            if (cursor == null) return null;

            cursor.moveToFirst();

            Channel channel = new Channel();
            channel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            channel.setName(cursor.getString(cursor.getColumnIndex("name")));
            channel.setChannelProperties(cursor.getString(cursor.getColumnIndex("channelProperties")));
            channel.setFeedType(cursor.getInt(cursor.getColumnIndex("feedType")));

            cursor.close();

            return channel;
        }

        private void openNewsDetail(Context context, Channel channel) {
            // The detail screen gets the ids of the whole list plus the tapped position, so it can
            // page through the other favourites.
            Intent intent = new Intent(itemView.getContext(), NewsDetailActivity.class)
                    .putExtra("itemsID", getArticlesIds())
                    .putExtra("position", getAdapterPosition())
                    .putExtra("channelName", channel.getName())
                    .putExtra("channelProperties", channel.getChannelProperties());
            context.startActivity(intent);
        }

        private void openMultimedia(Context context) {
            Article currentArticle = mArticles.get(getAdapterPosition());

            int id = currentArticle.getId();
            // The bundle is keyed by the item's own id and content type but filled with the
            // multimedia rows of its parent article id. The item is then marked as read.
            int parentId = currentArticle.getArticleId();
            int parentType = currentArticle.getContentType();

            MultimediaBundle bundle = new MultimediaBundle(id, parentType);
            MultimediaDAO dao = new MultimediaDAO(context.getContentResolver());
            bundle.addAll(dao.findAllByArticleId(parentId));

            MultimediaContentHelper.handleMultimedia(context, id, bundle);
            ArticleDAO.markItemAsRead(context.getContentResolver(), id);
        }

        // 1: tiene video, 2: galeria de imagenes, 0: ninguno
        private int getGalleryType(Context context, Article currentArticle) {
            // This builds the same bundle as openMultimedia, to count its images and videos.
            int id = currentArticle.getId();
            int parentId = currentArticle.getArticleId();
            int parentType = currentArticle.getContentType();

            int result = 0;
            MultimediaBundle bundle = new MultimediaBundle(id, parentType);
            MultimediaDAO dao = new MultimediaDAO(context.getContentResolver());
            bundle.addAll(dao.findAllByArticleId(parentId));

            int nImages = bundle.getImageCount();
            int nVideos = bundle.getVideoCount();

            // Videos take priority over images, and a gallery needs more than one image. For
            // example, 1 video with 5 images gives 1; 0 videos with 3 images gives 2; 0 videos
            // with 1 image gives 0.
            if (nVideos > 0)
                result = 1;
            else if (nImages > 1)
                result = 2;

            return result;
        }
    }
}
