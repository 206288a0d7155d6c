/*
 * Chooses and starts the viewer activity for an article's media, based on the bundle's content
 * type and the kind of media requested. The content type is used as an index into
 * Article.MEDIA_TYPE. Mixed bundles go to video screens only when video is requested, and
 * otherwise go to the image gallery. A single video opens the YouTube fullscreen player when
 * AppConfig recognises a YouTube URL, and the built-in video player otherwise.
 */
package com.galdaro.visor.utils;

import android.content.Context;
import android.content.Intent;

import com.galdaro.rsslibrary.classes.Article;
import com.galdaro.rsslibrary.classes.MultimediaBundle;
import com.galdaro.visor.activities.ImageGalleryActivity;
import com.galdaro.visor.activities.VideoGalleryActivity;
import com.galdaro.visor.activities.VideoPlayerActivity;
import com.galdaro.visor.activities.YoutubeFullscreenActivity;
import com.galdaro.visor.flowmanager.AppConfig;

public class MultimediaContentHelper {

    /**
     * These requested kinds only change the result for MIXED bundles.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;

    public static void handleMultimedia(Context context, int articleId, MultimediaBundle multimedia) {
        // Shows video when there are video URLs, otherwise images.
        handleMultimedia(context, articleId, multimedia,
                (multimedia == null || multimedia.getVideoUrls().isEmpty()) ? TYPE_IMAGE : TYPE_VIDEO);
    }

    public static void handleMultimedia(Context context, int articleId, MultimediaBundle multimedia, int type) {
        // getContentType is used as an ordinal, so it must be inside the enum's range. A constant
        // not listed in the switch starts nothing.
        Article.MEDIA_TYPE mediaType = Article.MEDIA_TYPE.values()[multimedia.getContentType()];

        switch (mediaType) {
            case MIXED:
                {
                    // With TYPE_VIDEO, more than one video opens the video gallery and otherwise
                    // the first video plays. For any other type there is no break, so MIXED falls
                    // through to the image gallery.
                    if (type == TYPE_VIDEO) {
                        if (multimedia.getVideoCount() > 1) { 
                            startVideoGalleryActivity(context, articleId, multimedia);
                        }
                        else {
                            startVideoActivity(context, multimedia);
                        }
                        break;
                    }
                }
            case IMAGE_SINGLE:
            case IMAGE_GALLERY:
                {
                    startImageGalleryActivity(context, articleId, multimedia);
                }
                break;
            case VIDEO_GALLERY:
                {
                    startVideoGalleryActivity(context, articleId, multimedia);
                } 
                break;
            case VIDEO_SINGLE:
                {
                    startVideoActivity(context, multimedia);
                }
                break;
        }

    }

    private static void startVideoActivity(Context context, MultimediaBundle multimedia) {
        // Only the first URL is played. A YouTube link is reduced to its id for
        // YoutubeFullscreenActivity; any other link is passed as the videoUrl extra.
        String videoPath = multimedia.getVideoUrls().get(0);
        Intent i = AppConfig.getInstance().isYouTubeVideo(context, videoPath) ? 
                   YoutubeFullscreenActivity.createIntent(context,AppConfig.getInstance().getYoutubeId(context, videoPath) , 0, true) : 
                   new Intent(context, VideoPlayerActivity.class).putExtra("videoUrl", videoPath);
               
        context.startActivity(i);
    }

    private static void startImageGalleryActivity(Context context, int articleId, MultimediaBundle multimedia) {        
        // The image gallery gets the bundle's titles under cutLines, along with the image URLs and
        // the article id.
        Intent i = new Intent(context, ImageGalleryActivity.class)
                .putExtra("articleId", articleId)
                .putExtra("cutLines", multimedia.getTitles())
                .putExtra("urls", multimedia.getImageUrls());
        context.startActivity(i);
    }

    private static void startVideoGalleryActivity(Context context, int articleId, MultimediaBundle multimedia) {
        // The video gallery gets only the article id and the video URLs, with no titles.
        Intent i = new Intent(context, VideoGalleryActivity.class)
                .putExtra("articleId", articleId)
                .putExtra("urls", multimedia.getVideoUrls());

        context.startActivity(i);
    }
}
