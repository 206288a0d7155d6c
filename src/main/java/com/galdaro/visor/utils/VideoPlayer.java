/*
 * Three flags carry the player's state between the platform callbacks: mOpened makes the data
 * source open only once, mPrepared guards each MediaPlayer query and action, and mStartRequested
 * remembers whether playback is wanted. The caller builds the player and should set the error
 * listener before the surface appears, so that an open failure reaches it. It may then call start
 * and pause at any time, and calls release last, after which every guarded query answers 0 and
 * nothing restarts.
 */
package com.galdaro.visor.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays a video url on a SurfaceView with its own MediaPlayer, fitted to the screen width, with
 * the platform's playback controls. The video opens once the surface exists and plays once it is
 * prepared, if start() was asked for by then.
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaController.MediaPlayerControl {

    public interface OnVideoStartPlaying {
        void onVideoWillStartPlaying();
    }

    private SurfaceView mSurfaceView;
    private String mUrl;
    private MediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnVideoStartPlaying mOnVideoStartPlaying;
    /**
     * Set on the first surfaceCreated, so that a surface recreated after surfaceDestroyed only
     * rebinds the display; MediaPlayer rejects setDataSource outside its idle state.
     */
    private boolean mOpened;
    /**
     * Cleared by release, which also stops any later size fit or control display.
     */
    private boolean mPrepared;
    /**
     * The last start or pause request, read by onPrepared to decide whether playback begins.
     */
    private boolean mStartRequested;
    private int mBufferPercentage;

    public VideoPlayer(SurfaceView surfaceView, String url) {
        mSurfaceView = surfaceView;
        mUrl = url;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaController = new MediaController(surfaceView.getContext());
        mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView(surfaceView);
        // A tap on the video brings the controls back after they hide.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoControls();
            }
        });
        surfaceView.getHolder().addCallback(this);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        // Kept as well for surfaceCreated, which reports a failed setDataSource through it with
        // MEDIA_ERROR_IO as the extra.
        mOnErrorListener = listener;
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setmOnVideoStartPlaying(OnVideoStartPlaying onVideoStartPlaying) {
        mOnVideoStartPlaying = onVideoStartPlaying;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs on every new surface, including one recreated after surfaceDestroyed detached the
        // old one.
        mMediaPlayer.setDisplay(holder);
        if (!mOpened) {
            mOpened = true;
            try {
                mMediaPlayer.setDataSource(mSurfaceView.getContext(), Uri.parse(mUrl));
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                // Without a listener an open failure stays silent, the player never prepares, and
                // a start request stays pending.
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, because the size fit and the controls both do nothing while it is false.
        mPrepared = true;
        adjustVideoSizeToFitWidth();
        // Fires on every prepare, whether or not start was requested.
        if (mOnVideoStartPlaying != null) {
            mOnVideoStartPlaying.onVideoWillStartPlaying();
        }
        if (mStartRequested) {
            mp.start();
        }
        showVideoControls();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercentage = percent;
    }

    /**
     * Safe before the video is prepared: it then starts as soon as it is.
     */
    @Override
    public void start() {
        mStartRequested = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // Cleared even before preparing, so onPrepared will not begin playback.
        mStartRequested = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void release() {
        // Removed first, so a later surfaceCreated does not reach the released player.
        mSurfaceView.getHolder().removeCallback(this);
        mMediaController.hide();
        mPrepared = false;
        mMediaPlayer.release();
    }

    /**
     * The view takes the screen width and the height that keeps the video's aspect. For example a
     * 1280x720 video on a 1080 px wide screen gets 1080x607.
     */
    public void adjustVideoSizeToFitWidth() {
        int videoWidth = mPrepared ? mMediaPlayer.getVideoWidth() : 0;
        int videoHeight = mPrepared ? mMediaPlayer.getVideoHeight() : 0;
        // A zero size, as for media without video, leaves the layout untouched.
        if (videoWidth > 0 && videoHeight > 0) {
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            params.width = DeviceUtils.getScreenWidth();
            // The product is taken before the division so that only the final integer division
            // rounds down.
            params.height = params.width * videoHeight / videoWidth;
            mSurfaceView.setLayoutParams(params);
        }
    }

    public void showVideoControls() {
        if (mPrepared) {
            mMediaController.show();
        }
    }

    @Override
    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The last percent from onBufferingUpdate, 0 until the first update arrives.
        return mBufferPercentage;
    }

    /**
     * All three answers are true, so the controller enables its pause and seek buttons.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }
}
