/*
 * Embeds a video page item in a TextureView and drives playback through the media service held
 * statically on IPVDualPagerActivity. A tap or autoplay either launches the full-screen activity
 * for items that start full screen, or calls openVideo, which moves to PREPARING, shows a spinner
 * and hands the service this view's surface and listeners. onPrepared then attaches the surface,
 * starts playback and enables the controller, whose fullscreen action pauses the service, opens
 * the full-screen activity and reattaches listeners and surface when it returns. onRestart returns
 * everything to IDLE, where dispatchDraw paints the poster beneath the children.
 */
package com.galdaro.visor.views.pageitems.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

/**
 * Implementation of VideoView class for API 14 or above
 * 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoView14 extends VideoView
{

    /** Player states. */
    private enum State
    {
        /**
         * IDLE holds before playback and after a reset, PREPARING between openVideo and
         * onPrepared, and PLAYING from onPrepared until onRestart.
         */
        IDLE, PREPARING, PLAYING, PAUSE;
    }
    
    /**
     * Stays null for items that start full screen, because the constructor only assigns IDLE in
     * the embedded case; dispatchDraw treats null like IDLE.
     */
    private State mCurrentState;
    /**
     * True while the full-screen activity owns playback; onPrepared reads it to decide whether to
     * hand this view's surface to the service.
     */
    private Boolean mIsFullscreen = false;
    
    private TextureView mTextureView;
    private Matrix mTextureTransform = new Matrix();
    /**
     * Created from the TextureView's SurfaceTexture once it is available and null before that;
     * passed to the service by openVideo, onPrepared and the full-screen result, and released on
     * detach.
     */
    private Surface mSurface;
    
    /**
     * Video dimensions read by adjustVideoAspect to compare the video's shape with the view's.
     */
    private int mVideoWidth;
    private int mVideoHight;
    
    private ProgressBar mSpiner;

    /**
     * Latest percentage from the buffering listener, reported to the controller through
     * getBufferPercentage.
     */
    private int mBufferedPercent;
    /**
     * Filled asynchronously by drawPoster; stays null until loading succeeds, so nothing is
     * painted before then.
     */
    private Drawable mPosterDrawable;
    
    /**
     * Created lazily by openVideo only when the item shows controls, and removed and nulled by
     * onRestart, so each new playback gets a fresh controller.
     */
    private VideoControllerView mMediaController;

    /** Listener to know play switch from service is stopped */
    private PlayMediaService.PlayStopped mPlaybackStopped = new PlayMediaService.PlayStopped()
    {
        @Override
        public void onStop() {
            // A stop reported by the service resets this view the same way a completed playback
            // does.
            onRestart();
        }
    };
    
    /**
     * Implementation of mVideoController;
     */
    private VideoControllerView.VideoMediaPlayerControl mVideoController = new VideoControllerView.VideoMediaPlayerControl()
    {
        
        // Each control call is forwarded to the shared media service, except the buffer
        // percentage, which comes from this view's own listener.
        @Override
        public void start()
        {
            IPVDualPagerActivity.mMediaService.play();
        }
        
        @Override
        public void seekTo(int pos)
        {
            IPVDualPagerActivity.mMediaService.seekTo(pos);
        }
        
        @Override
        public void pause()
        {
            IPVDualPagerActivity.mMediaService.pause();
        }
        
        @Override
        public boolean isPlaying()
        {
            return  IPVDualPagerActivity.mMediaService.isPlaying();
        }
        
        @Override
        public int getDuration()
        {
            return IPVDualPagerActivity.mMediaService.getDuration();
        }
        
        @Override
        public int getCurrentPosition()
        {
            return IPVDualPagerActivity.mMediaService.getCurrentPosition();
        }
        
        @Override
        public int getBufferPercentage()
        {
            return mBufferedPercent;
        }
        
        /**
         * Open FullScreen from this state
         */
        @Override
        public void fullscreen()
        {
            // Set before pausing, so a prepare callback arriving meanwhile skips attaching the
            // embedded surface.
            synchronized (mIsFullscreen)
            {
                mIsFullscreen = true;
            }
            
            Intent fullscreenIntent = new Intent(getContext(), VideoPlayerFullScreen14.class);
            fullscreenIntent.putExtra("cameFromEmbeded", true);
            
            /* Tell fullscreen whether to continue playing: 0 if playing, 1 otherwise */
            if(IPVDualPagerActivity.mMediaService.isPlaying())
            {
                fullscreenIntent.putExtra("continuePlaying", VideoPlayerFullScreen.CONTINUE_PLAY);
            }
            else
            {
                fullscreenIntent.putExtra("continuePlaying", VideoPlayerFullScreen.NO_CONTINUE_PLAY);
            }
            // The full-screen activity receives the play event data as a JSON string and the item
            // itself through a Parcelable cast.
            fullscreenIntent.putExtra("eventData", mEventDataPlay.toJSON().toString());
            fullscreenIntent.putExtra("pageItem", (Parcelable) mPageItem);
            
            // Paused before the launch; the full-screen side decides from the continuePlaying
            // extra whether to resume.
            IPVDualPagerActivity.mMediaService.pause();
            
            /* Open FullScreen. If comes Result, update this view*/
            IPVDualPagerActivity.getInstance().startActivityForResult(fullscreenIntent, 1,new IPVDualPagerActivity.ActivityResult(){
                @Override
                public void onResult(int requestCode, int resultCode, Intent intent)
                {
                    // Only request code 1, the one passed below, with RESULT_OK is handled;
                    // any other result leaves mIsFullscreen true, so onPrepared keeps skipping
                    // this view's surface.
                    if(requestCode == 1 && resultCode == Activity.RESULT_OK)
                    {
                        synchronized (mIsFullscreen)
                        {
                            mIsFullscreen = false;
                        }
                        
                        // The returned flag picks how to resume: CONTINUE_PLAY reattaches this
                        // view's buffering, completion, prepared and size listeners and plays,
                        // NO_CONTINUE_PLAY changes nothing, PLAY_COMPLETED restarts the view and
                        // any other value returns at once.
                        int continuePlaying = intent.getExtras().getInt("continuePlaying",VideoPlayerFullScreen.NO_CONTINUE_PLAY);
                        switch (continuePlaying)
                        {
                            case VideoPlayerFullScreen.CONTINUE_PLAY:
                                IPVDualPagerActivity.mMediaService.setOnBufferingLisnter(mBufferingUpdateListener);
                                IPVDualPagerActivity.mMediaService.setOnCompletionListener(mCompletionListener);
                                IPVDualPagerActivity.mMediaService.setOnPreparedListener(mPreparedListener);
                                IPVDualPagerActivity.mMediaService.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
                                IPVDualPagerActivity.mMediaService.play();
                                break;
                            case VideoPlayerFullScreen.NO_CONTINUE_PLAY:
                                break;
                            case VideoPlayerFullScreen.PLAY_COMPLETED:
                                restart();
                                return;
                            default:
                                return;
                        }
                        
                        // Reached only for CONTINUE_PLAY and NO_CONTINUE_PLAY, so the embedded
                        // texture shows the video again in both cases.
                        IPVDualPagerActivity.mMediaService.setSurface(mSurface);
                    }
                }
            });
            
            // Zero enter and exit animations make the switch to full screen immediate.
            ActivityCompat.overridePendingTransition(IPVDualPagerActivity.getInstance(), 0, 0);
        }
    };

    /**
     * Surface related listener
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureLisnter = new TextureView.SurfaceTextureListener()
    {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Returning true lets TextureView release the SurfaceTexture, per the
            // TextureView contract.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Wraps the texture in a Surface the service can render into; calls that pass mSurface
            // before this runs pass null.
            VideoView14.this.mSurface = new Surface(surface);
        }
    };

    /**
     * Media player listener Manager see {@link MediaPlayer}
     */
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        // Size changes are ignored here; mVideoWidth and mVideoHight are not updated by this
        // listener.
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            mBufferedPercent = percent;
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp)
        {
            // Only a completion while PLAYING resets the view; completions in any other state are
            // ignored.
            if (mCurrentState == State.PLAYING)
            {
                onRestart();
            }
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
    {

        /**
         * Attaches the surface unless fullscreen has taken over playback, then starts playing
         */
        public void onPrepared(MediaPlayer mp)
        {
            // Marked PLAYING first, so a later completion or stop resets the view and onRestart
            // sends the play event.
            mCurrentState = State.PLAYING;
            
            synchronized (mIsFullscreen)
            {
                if(!mIsFullscreen)
                {
                    IPVDualPagerActivity.mMediaService.setSurface(mSurface);
                }
            }
            
            IPVDualPagerActivity.mMediaService.play();
            
            clearSpinerLoading();

            // Reveals the texture that onRestart hid.
            if (mTextureView.getVisibility() == View.INVISIBLE)
            {
                mTextureView.setVisibility(View.VISIBLE);
            }

            if (mMediaController != null)
            {
                // The controller was created disabled in openVideo and becomes usable only once
                // playback is ready.
                mMediaController.setEnabled(true);
                mMediaController.show();
            }
        }
    };

    /**
     * Constructor
     * 
     * @param context
     * @param video
     * @param parentInfo
     */
    public VideoView14(Context context, Video video, ViewPagerPage.ParentInfo parentInfo) {
        super(context, video, parentInfo);
        
        // Start-full-screen items play in a separate activity, so no texture view is added and
        // mCurrentState stays null.
        if(!mPageItem.getStartFullScreen())
        {
            initViews();
            mCurrentState = State.IDLE;
        }
        
        // The poster is loaded only when the item names one; otherwise dispatchDraw paints nothing
        // beneath the children.
        if(!TextUtils.isEmpty(mPageItem.getPoster()))
        {
            drawPoster();
        }
    }
    
    private void initViews()
    {
        // The texture fills the parent, and the listener captures its surface once it exists.
        mTextureView = new TextureView(getContext());
        mTextureView.setLayoutParams(new PageItemView.LayoutParams(PageItemView.LayoutParams.MATCH_PARENT, PageItemView.LayoutParams.MATCH_PARENT));
        mTextureView.setSurfaceTextureListener(mSurfaceTextureLisnter);
        this.addView(mTextureView);
    }
    
    @Override
    public void onTapConfirmed()
    {
        // Remote videos need a connection; local items play offline, and a disconnected remote tap
        // only shows the toast.
        if (!NetworkUtils.isConnected() && !mPageItem.getLocal())
        {
            Toast.makeText(
                    getContext(),
                    ResourceResolver.getTextByLevel("text_disconnected_info"),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (mPageItem.getStartFullScreen())
        {
            // Nothing plays embedded yet, so the full-screen activity gets the video URI directly
            // instead of a continue flag.
            Intent fullscreenIntent = new Intent(getContext(), VideoPlayerFullScreen14.class);
            fullscreenIntent.putExtra("cameFromEmbeded", false);
            fullscreenIntent.putExtra("videoUri", getVideoUri());
            fullscreenIntent.putExtra("eventData", mEventDataPlay.toJSON().toString());
            fullscreenIntent.putExtra("pageItem", (Parcelable) mPageItem);
            IPVDualPagerActivity.getInstance().startActivity(fullscreenIntent);
        }
        else
        {
            if(mPlayIconImg != null)
            {
                mPlayIconImg.setVisibility(View.GONE);
            }
            
            // The first tap from IDLE opens the video; taps while preparing or playing only show
            // the controller when controls are enabled.
            if (mCurrentState == State.IDLE)
            {
                openVideo();
            }
            else 
            {
                if (mPageItem.getShowControls()) 
                {
                    mMediaController.show();
                }
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Detaching drops the poster, unregisters listeners from the shared service and releases
        // the surface.
        super.onDetachedFromWindow();
        
        mPosterDrawable = null;
        
        clearMediaListeners();
        
        mSpiner = null;
        
        if (mSurface != null)
        {
            mSurface.release();
            mSurface = null;
            mSurfaceTextureLisnter = null;
        }
    }
    
    @Override
    protected void onNetworkDisconnected()
    {
        // Losing the connection resets the view only when the service is actually playing.
        if (IPVDualPagerActivity.mMediaService.isPlaying())
        {
            restart();
        }
    }
    
    @Override
    protected void onNetworkReEstablished()
    {
    }
    
    @Override
    protected void onAutoplay()
    {
        // Mirrors onTapConfirmed, but a disconnected remote item returns silently without a toast,
        // and the play icon is hidden in both branches.
        if (!NetworkUtils.isConnected() && !mPageItem.getLocal())
        {
            return;
        }
        else
        {
            if(mPlayIconImg != null)
            {
                mPlayIconImg.setVisibility(View.GONE);
            }
            
            if (mPageItem.getStartFullScreen())
            {
                Intent fullscreenIntent = new Intent(getContext(), VideoPlayerFullScreen14.class);
                fullscreenIntent.putExtra("cameFromEmbeded", false);
                fullscreenIntent.putExtra("videoUri", getVideoUri());
                fullscreenIntent.putExtra("eventData", mEventDataPlay.toJSON().toString());
                fullscreenIntent.putExtra("pageItem", (Parcelable) mPageItem);
                IPVDualPagerActivity.getInstance().startActivity(fullscreenIntent);
            }
            else
            {
                openVideo();
            }
        }  
    }

    /**
     * Resets the player and returns this view to its idle state.
     */
    @Override
    protected void onRestart()
    {
        // Resetting the shared service stops whatever it had loaded before the view returns to
        // IDLE.
        IPVDualPagerActivity.mMediaService.reset();
        this.setBackgroundColor(Color.TRANSPARENT);
        
        if(mTextureView != null)
        {
            mTextureView.setVisibility(View.INVISIBLE);
        }
        
        // Checked before the state becomes IDLE, so a play event is sent only when leaving
        // PLAYING, not from PREPARING or IDLE.
        if(mCurrentState == State.PLAYING)
        {
            PlayMediaService.sendVideoPlayEvent(); 
        }
        
        mCurrentState = State.IDLE;

        // Clears any aspect transform applied to the texture.
        if(mTextureTransform != null)
        {
            mTextureTransform.reset();
        }
        
        if(mMediaController != null)
        {
            // Removed and nulled so the next openVideo builds a new, initially disabled
            // controller.
            removeView(mMediaController);
            mMediaController = null;
        }
        
        clearSpinerLoading();
        
        if(mPlayIconImg != null)
        {
            mPlayIconImg.setVisibility(View.VISIBLE);
        }
        
        // Listeners are cleared last, so the service no longer calls back into this now idle view.
        clearMediaListeners();
    }
    
    /**
     * Removes this view's listeners from the media service
     */
    private void clearMediaListeners()
    {
        // The service may be null here, for example when this runs from onDetachedFromWindow.
        if(IPVDualPagerActivity.mMediaService != null)
        {
            IPVDualPagerActivity.mMediaService.setOnErrorListener(null);
            IPVDualPagerActivity.mMediaService.setOnPreparedListener(null);
            IPVDualPagerActivity.mMediaService.setOnBufferingLisnter(null);
            IPVDualPagerActivity.mMediaService.setOnCompletionListener(null);
            IPVDualPagerActivity.mMediaService.setOnVideoSizeChangedListener(null);
        }
    }
    
    /**
     * Show loading spinner
     */
    private void showSpinerLoading()
    {
        // The spinner is created once and reused: 100 by 100, centred, indeterminate.
        if (mSpiner == null)
        {
            mSpiner = new ProgressBar(getContext());
            mSpiner.setIndeterminate(true);
            PageItemView.LayoutParams params = new PageItemView.LayoutParams(100, 100);
            params.gravity = Gravity.CENTER;
            mSpiner.setLayoutParams(params);
        }

        addView(mSpiner);
    }

    private void clearSpinerLoading()
    {
        // Called when preparation finishes and on every reset.
        removeView(mSpiner);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The poster shows only while idle (or always for start-fullscreen items) and is drawn
        // before the children, so it sits beneath the texture and controls.
        if(mPosterDrawable != null && (mCurrentState == null || mCurrentState == State.IDLE))
        {
            // Bounds are reset to the current view size on each draw, so the poster stretches to
            // fill the view.
            mPosterDrawable.setBounds(0, 0, getWidth(), getHeight());
            mPosterDrawable.draw(canvas);
        }
        
        super.dispatchDraw(canvas);
    }
    
    /**
     * Poster drawing.
     */
    private void drawPoster()
    {
        if(mPosterDrawable == null)
        {
            // The poster URI is a file path made from the current context's output folder plus the
            // item's poster name; on success postInvalidate, callable from any thread, makes
            // dispatchDraw paint it, while failure or cancellation leaves the poster null.
            ImageLoaderWrapper.loadImage("file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getPoster(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
                {
                    mPosterDrawable = new BitmapDrawable(getResources(), loadedImage);
                    postInvalidate();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }
            });
        }
    }
    
    /**
     *  Open Normal and not fullscreen Video
     */
    private void openVideo()
    {
        // The service is shared, so any other video that is playing or preparing is stopped before
        // it is reused for this item.
        if(IPVDualPagerActivity.mMediaService.isPlayingOrPreparing())
        {
            IPVDualPagerActivity.mMediaService.stop();
        }
        mCurrentState = State.PREPARING;
        
        // A black background and the spinner cover the view until onPrepared hides the spinner.
        this.setBackgroundColor(Color.BLACK);
        showSpinerLoading();

        if (mMediaController == null && mPageItem.getShowControls())
        {
            // Created disabled with a start-fullscreen button; it drives the service through
            // mVideoController.
            mMediaController = new VideoControllerView(getContext(),this, VideoControllerView.ScreenModoButton.START_FULLSCREEN,mVideoController);
            mMediaController.setEnabled(false);
        }
        
        // The service receives the current surface, the URI and this view's listeners; registering
        // mPlaybackStopped lets a stop from elsewhere reset this view.
        IPVDualPagerActivity.mMediaService.initPlayVideo(getContext(), mSurface, getVideoUri(), null, mBufferingUpdateListener, mCompletionListener, mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItem);
        IPVDualPagerActivity.mMediaService.addPlayStoppedListener(mPlaybackStopped);
    }
    
    /**
     * Applies a transform matrix to preserve textureView scale relation to videoSize
     */
    private void adjustVideoAspect()
    {
        // The matrix is reset to identity after being read, so each call starts from an unscaled
        // texture.
        mTextureView.getTransform(mTextureTransform);
        mTextureTransform.reset();
        
        float scaleY = 1;
        float scaleX = 1;
        float y = 0;
        float x = 0;

        // A wider-than-view video shrinks vertically and is centred by y. Example: view 800x600,
        // video 1600x600 gives 1600*600 > 800*600, scaleY = 800/1600 = 0.5 and y = (600 - 300) / 2
        // = 150. A taller video shrinks horizontally instead, and equal shapes keep scale 1.
        if(mVideoWidth * getHeight() > getWidth() * mVideoHight) 
        {
            scaleY = (float)getWidth() / (float)mVideoWidth;
            y = (getHeight() - (getHeight() * scaleY)) / 2;
        } 
        else if(mVideoWidth * getHeight() < getWidth() * mVideoHight) 
        {
            scaleX = (float)getHeight() / (float)mVideoHight;
            x = (getWidth() - (getWidth() * scaleX)) / 2;
        }

        // Pre-translating and then pre-scaling makes the matrix scale points first and then shift
        // them by x and y.
        mTextureTransform.preTranslate(x, y);
        mTextureTransform.preScale(scaleX, scaleY);

        mTextureView.setTransform(mTextureTransform);  
    }
}
