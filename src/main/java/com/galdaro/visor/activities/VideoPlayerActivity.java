/*
 * Plays a video from a URL onto a SurfaceView through a VideoPlayer wrapper, and hides a progress
 * bar once playback is about to start or an error occurs. The URL comes from the launching intent,
 * or from the saved bundle after recreation. The lifecycle callbacks start, pause and release the
 * player, and a configuration change re-fits the video to the screen width and shows the controls.
 * When no URL is available, no player is built, so each later callback skips its null-guarded
 * player work.
 */
package com.galdaro.visor.activities;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.utils.VideoPlayer;

// Activity que permite reproducir un video a partir de una url, adaptado al ancho de la pantalla
public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, VideoPlayer.OnVideoStartPlaying {

    public static final String ARG_VIDEO_URL = "videoUrl";
    private static final String LOG_TAG = VideoPlayerActivity.class.getSimpleName();
    private SurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private VideoPlayer mVideoPlayer;
    private String mVideoUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        UIUtils.setTaskBarColor(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSurfaceView = (SurfaceView) findViewById(R.id.activity_video_player_surfaceView);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_video_player_progressBar);

        // On first creation the URL comes from the intent extras. After recreation it comes from
        // the bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mVideoUrl = bundle.getString(ARG_VIDEO_URL);
            }
        } else {
            mVideoUrl = savedInstanceState.getString(ARG_VIDEO_URL);
        }

        // A null or empty URL never builds a player, so mVideoPlayer stays null and every
        // lifecycle method below skips it. showError(0, 0) then logs zeros as the error codes.
        if (mVideoUrl != null && !mVideoUrl.isEmpty()) {
            initViews(mVideoUrl);
        } else {
            showError(0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Stores the URL under the key onCreate reads back, so a recreated activity rebuilds the
        // player for the same video. A null URL is stored as null and leads to the error path
        // again.
        out.putString(ARG_VIDEO_URL, mVideoUrl);
        super.onSaveInstanceState(out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so start() is called on first launch as well as
        // on return from the background.
        if (mVideoPlayer != null) {
            mVideoPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mVideoPlayer != null) {

            // Releases the player before the activity is torn down. A null player means none was
            // ever built, because the URL was missing.
            mVideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mVideoPlayer != null) {
            // Without this call the video keeps its old size after a rotation, because this method
            // is what re-fits it to the new width.
            mVideoPlayer.adjustVideoSizeToFitWidth();
            mVideoPlayer.showVideoControls();
        }
    }

    private void initViews(String videoUrl) {
        // The listeners are set right after construction. The activity itself receives both the
        // error and the start callbacks.
        mVideoPlayer = new VideoPlayer(mSurfaceView, videoUrl);
        mVideoPlayer.setOnErrorListener(this);
        mVideoPlayer.setmOnVideoStartPlaying(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Dismiss progress and show error
        mProgressBar.setVisibility(View.GONE);
        // Also hides the spinner, because after an error no start callback is expected to hide it.
        showError(what, extra);
        // Returning false lets the view call onCompletionListener
        return false;
    }

    @Override
    public void onVideoWillStartPlaying() {
        // Playback is about to begin, so the loading indicator is removed.
        mProgressBar.setVisibility(View.GONE);
    }

    private void showError(int what, int extra) {
        Toast.makeText(this,"Can't play the video", Toast.LENGTH_SHORT).show();
        // The error codes are only logged; the user sees the same short message for every failure.
        Log.e(LOG_TAG, "Error: " + what + ". Extra: " + extra);
    }

}
