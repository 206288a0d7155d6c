/*
 * Feeds a RecyclerView with article cards for one channel. onCreateViewHolder reads the channel's
 * JSON properties to pick a card layout, and the nested holder fills the title, teaser, author,
 * date, media badge and a Glide-loaded image from the article list. The chosen cell type and the
 * Context live in adapter fields that holders read later, so onCreateViewHolder must run before
 * any holder is built or bound. Both the adapter and the holder cap the system font scale at 1.0
 * before inflating. A tap either shares the article as plain text or opens a detail or multimedia
 * screen, depending on the channel's feed type.
 */
package com.galdaro.visor.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.galdaro.visor.activities.NewsDetailActivity;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.MultimediaContentHelper;
import com.galdaro.visor.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.HomeGridViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and read by both adjustFontScale methods and the
     * holder constructor. It is null until the first view holder is created.
     */
    private Context context;
    private List<Article> mArticles;
    private Channel mChannel;

    private static final String CELL_TYPE = "cell_type";
    private static final int CELL_PRIMARY_IMAGE = 0;
    private static final int CELL_REGULAR_IMAGE = 1;
    /**
     * Layout choice read from the channel properties: 0 is the image card, 1 the card without
     * image and 2 the full-image card; any other value falls back to the image card. It is set on
     * every onCreateViewHolder and read by bind, so all holders see the latest value.
     */
    private int channelCellType;

    public HomeGridAdapter(List<Article> mArticles, Channel channel) {
        this.mArticles = mArticles;
        this.mChannel = channel;
    }

    @Override
    public HomeGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before the holder is constructed, because HomeGridViewHolder's
        // constructor calls adjustFontScale, which reads this field.
        context = parent.getContext();
        adjustFontScale(context.getResources().getConfiguration());

        View itemView;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            channelCellType = 0;
            // Expects JSON such as {"cell_type":{"default_item_type":2}}. An empty string, a
            // missing key or malformed JSON leaves the type at 0, since the exception is only
            // logged.
            String channelProperties = mChannel.getChannelProperties();
            if (!channelProperties.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(channelProperties);
                    JSONObject properties = jsonObject.getJSONObject(CELL_TYPE);
                    channelCellType = properties.getInt("default_item_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On tablets each cell type maps to one layout, whatever the row position.
            switch (channelCellType) {
                case 0:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone, parent, false);
                    break;
                case 1:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_without_image, parent, false);
                    break;
                case 2:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_full_image, parent, false);
                    break;
                default:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone, parent, false);
            }
        }
        else {
            channelCellType = 0;
            String channelProperties = mChannel.getChannelProperties();
            if (!channelProperties.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(channelProperties);
                    JSONObject properties = jsonObject.getJSONObject(CELL_TYPE);
                    channelCellType = properties.getInt("default_item_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (channelCellType) {
                case 0:
                        // viewType equals the adapter position (see getItemViewType). For type 0,
                        // the first row gets the primary layout, rows 1 and 2 get the standard
                        // image card, and every later row gets the left-image card.
                        if (viewType == 0) {
                            itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone_primary, parent, false);
                        } else if (viewType == 1 || viewType == 2) {
                            itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone, parent, false);
                        } else {
                            itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone_left, parent, false);
                        }
                    break;
                case 1:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_without_image, parent, false);
                    break;
                case 2:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_full_image, parent, false);
                    break;
                default:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_image_smartphone, parent, false);
            }
        }
        return new HomeGridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeGridViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Swaps the list reference and rebinds every row. channelCellType is not re-read here; that
     * happens only when new holders are created.
     */
    public void updateData(List<Article> articles) {
        mArticles = articles;
        notifyDataSetChanged();
    }

    public class HomeGridViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleTextView;
        private final TextView authorTextView;
        private final ImageView shareButton;
        private final ImageView galleryIndicatorImageView;
        private final TextView dateView;
        private final TextView teaserTextView;

        /**
         * Registers the holder as click listener for the whole row and, when the layout has one,
         * for the share button; onClick tells them apart by view id.
         */
        HomeGridViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setTag(getAdapterPosition());
            adjustFontScale(context.getResources().getConfiguration());

            galleryIndicatorImageView = itemView.findViewById(R.id.item_home_gallery_imageView);
            imageView = itemView.findViewById(R.id.item_home_image);
            titleTextView = itemView.findViewById(R.id.item_home_title);
            authorTextView = itemView.findViewById(R.id.item_home_author);
            teaserTextView = itemView.findViewById(R.id.item_home_teaser);
            dateView = itemView.findViewById(R.id.item_home_date);

            shareButton = itemView.findViewById(R.id.item_home_share);
            if (shareButton != null) {
                shareButton.setOnClickListener(this);
            }
        }

        /**
         * Fills the row for the article at the given position. The teaser text is set only in the
         * two branches below, so other cell types keep whatever the layout holds.
         */
        void bind(int position) {
            Article entry = mArticles.get(position);
            Drawable errorPlaceHolder = ResourceResolver.getDrawableByLevel(itemView.getContext(), "news_list_img_default.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

            titleTextView.setText(entry.getTitle());
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            // Only the first row of a type 0 channel gets a teaser. A title longer than 80
            // characters, for example 95, limits the teaser to one line.
            if (channelCellType == CELL_PRIMARY_IMAGE && position == 0) {
                if (entry.getTitle().length() > 80) {
                    teaserTextView.setMaxLines(1);
                }
                teaserTextView.setText(entry.getFrontSubTitle());
                teaserTextView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // For type 1, the author line collapses when the article has no author, and a title
            // longer than 55 characters cuts the teaser to one line.
            if (channelCellType == CELL_REGULAR_IMAGE) {
                if (entry.getAuthor() != null) {
                    authorTextView.setText(entry.getAuthor());
                    authorTextView.setVisibility(View.VISIBLE);
                } else {
                    authorTextView.setVisibility(View.GONE);
                }

                if (entry.getTitle().length() > 55) {
                    teaserTextView.setMaxLines(1);
                }
                teaserTextView.setText(entry.getFrontSubTitle());
                teaserTextView.setEllipsize(TextUtils.TruncateAt.END);
            }

            itemView.getContext().getResources().getBoolean(R.bool.is_tablet);

            // Gives 1 when the article has any video, 2 when it has more than one image, and
            // otherwise 0. For example, one video and four images give 1, and one image with no
            // video gives 0.
            int galleryType = getGalleryType(itemView.getContext(), entry);

            switch (galleryType) {
                case 1:
                    Drawable videoIcon = ResourceResolver.getDrawableByLevel(itemView.getContext(), "news_list_ic_video", ResourceResolver.Level.GLOBAL_PAYLOAD);
                    galleryIndicatorImageView.setImageDrawable(videoIcon);
                    galleryIndicatorImageView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Drawable galleryIcon = ResourceResolver.getDrawableByLevel(itemView.getContext(), "news_list_ic_image_gallery.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
                    galleryIndicatorImageView.setImageDrawable(galleryIcon);
                    galleryIndicatorImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    galleryIndicatorImageView.setVisibility(View.GONE);
            }


            // An image value of exactly two newlines is treated as no image. The first multimedia
            // image URL is then looked up and stored on the article, so later binds of the same
            // Article object use it directly.
            if (entry.getImage().equals("\n\n")) {
                String image = getImgFromArticle(itemView.getContext());
                entry.setImage(image);
            }

            // Loads the image as a centre-cropped bitmap and caches both the source and the
            // resized result on disk. The default list drawable shows while loading and on
            // failure.
            Glide.with(itemView.getContext())
                    .load(entry.getImage())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorPlaceHolder)
                    .error(errorPlaceHolder)
                    .into(imageView);

            // Only layouts that include a date view show a date. The date is formatted with the
            // channel's formatter and then sized at a fixed 13sp.
            if (dateView != null) {
                SimpleDateFormat formatter = UIUtils.getDateFormatter(mChannel);
                Date date = new Date(entry.getPubDate());
                dateView.setText(formatter.format(date));
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }

        /**
         * Same logic as the adapter's adjustFontScale. It caps fontScale at 1.0, resets
         * scaledDensity to the plain density and pushes the change into the resources. For
         * example, fontScale 1.3 on a density 3.0 screen becomes fontScale 1.0 with scaledDensity
         * 3.0. Scales at or below 1.0 are left as they are, and the Configuration passed in is
         * edited in place.
         */
        public void adjustFontScale(Configuration configuration) {
            if (configuration.fontScale > 1.0) {
                configuration.fontScale = 1.0f;
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                context.getResources().updateConfiguration(configuration, metrics);
            }
        }

        /**
         * A tap on the share button sends the title and link as plain text through a chooser. Any
         * other tap on the row opens content according to the channel's feed type, and unknown
         * types are handled like articles.
         */
        @Override
        public void onClick(View view) {
            Context context = itemView.getContext();

            if (view.getId() == R.id.item_home_share) {

                // The markup is converted to plain text by Html.fromHtml before it goes into
                // EXTRA_TEXT.
                String text = mArticles.get(getAdapterPosition()).getTitle() + ":<br/></br/>"
                        + mArticles.get(getAdapterPosition()).getLink();

                Intent share = new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString())
                        .setType("text/plain");

                share = Intent.createChooser(share, ResourceResolver.getTextByLevel("toolbar_action_share"));
                context.startActivity(share);

            } else {
                int channelCategory = mChannel.getFeedType();

                switch (channelCategory) {
                    case Channel.CHANNEL_TYPE_ARTICLES:
                        openNewsDetail(context);
                        break;
                    case Channel.CHANNEL_TYPE_MEDIA_LIST:
                        openMultimedia(context);
                        break;
                    default:
                        openNewsDetail(context);
                }
            }
        }

        /**
         * Passes the ids of every article in list order, the tapped index into that id array, and
         * the channel's name and raw properties.
         */
        private void openNewsDetail(Context context) {
            context.startActivity(new Intent(context, NewsDetailActivity.class)
                    .putExtra("itemsID", getArticlesIds())
                    .putExtra("position", getAdapterPosition())
                    .putExtra("channelName", mChannel.getName())
                    .putExtra("channelProperties", mChannel.getChannelProperties()));
        }

        /**
         * Collects the multimedia rows stored under the article's parent id (getArticleId) and
         * returns the first image URL, or an empty string when there is none. It reads the article
         * at the holder's adapter position, not the position given to bind.
         */
        private String getImgFromArticle(Context context){

            Article article = mArticles.get(getAdapterPosition());
            int articleId = article.getId();
            int parentId = article.getArticleId();
            int parentType = article.getContentType();
            String imgUrl = "";

            MultimediaBundle multimediaBundle = new MultimediaBundle(articleId, parentType);
            MultimediaDAO dao = new MultimediaDAO(context.getContentResolver());
            multimediaBundle.addAll(dao.findAllByArticleId(parentId));
            if(multimediaBundle.getImageUrls() != null && !multimediaBundle.getImageUrls().isEmpty()) {
                if(multimediaBundle.getImageUrls().get(0) != null) {
                    imgUrl = multimediaBundle.getImageUrls().get(0);
                }
            }

            return  imgUrl;
        }

        /**
         * Builds the same multimedia bundle as getGalleryType and hands it to
         * MultimediaContentHelper. It then marks the article read by its own id.
         */
        private void openMultimedia(Context context) {
            Article article = mArticles.get(getAdapterPosition());
            int articleId = article.getId();
            int parentId = article.getArticleId();
            int parentType = article.getContentType();

            MultimediaBundle multimediaBundle = new MultimediaBundle(articleId, parentType);
            MultimediaDAO dao = new MultimediaDAO(context.getContentResolver());
            multimediaBundle.addAll(dao.findAllByArticleId(parentId));
            MultimediaContentHelper.handleMultimedia(context, articleId, multimediaBundle);

            ArticleDAO.markItemAsRead(context.getContentResolver(), articleId);
        }

        /**
         * Builds a bundle from all multimedia stored under the article's parent id and counts it,
         * with a content-resolver query on every call and so on every bind. Videos take priority
         * over images, and a single image does not count as a gallery.
         */
        private int getGalleryType(Context context, Article article) {
            int articleId = article.getId();
            int parentId = article.getArticleId();
            int parentType = article.getContentType();

            MultimediaBundle multimediaBundle = new MultimediaBundle(articleId, parentType);
            MultimediaDAO dao = new MultimediaDAO(context.getContentResolver());
            multimediaBundle.addAll(dao.findAllByArticleId(parentId));

            int imageCount = multimediaBundle.getImageCount();
            int videoCount = multimediaBundle.getVideoCount();

            if (videoCount > 0) {
                return 1;
            }
            else if (imageCount > 1){
                return 2;
            }

            return 0;
        }
    }

    /**
     * Copies the article ids in list order; an empty list gives an empty array.
     */
    private int[] getArticlesIds() {

        int[] ids = new int[mArticles.size()];
        for (int i = 0; i < mArticles.size(); i++) {
            ids[i] = mArticles.get(i).getId();
        }

        return ids;
    }

    /**
     * Each position is its own view type, which lets onCreateViewHolder pick a layout by position.
     * As a result, a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Adapter-level copy of the holder's font cap, run before inflating. It uses the context
     * field, so it must follow the assignment in onCreateViewHolder.
     */
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }
}
