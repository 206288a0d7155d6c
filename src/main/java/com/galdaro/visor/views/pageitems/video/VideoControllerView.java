package com.galdaro.visor.views.pageitems.video;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.views.PageItemView;

import java.util.Locale;

/**
 * Video playback bar with play/pause, a seek bar between the elapsed and total time, and a full
 * screen button. show() adds it to the bottom of its anchor, and it removes itself after a few
 * seconds without use. User actions go to the VideoMediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {

    /** Whether the full screen button enters full screen or leaves it. */
    public enum ScreenModoButton {
        START_FULLSCREEN, EXIT_FULLSCREEN
    }

    public interface VideoMediaPlayerControl {
        void start();

        void seekTo(int pos);

        void pause();

        boolean isPlaying();

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        void fullscreen();
    }

    private static final int SHOW_TIMEOUT = 3000;
    private static final int PROGRESS_REFRESH = 1000;
    /** The seek bar runs from 0 to this value, whatever the duration. */
    private static final int PROGRESS_MAX = 1000;

    private ViewGroup mAnchor;
    private VideoMediaPlayerControl mPlayer;
    private ImageButton mPlayImg;
    private ImageButton mFullscreenImg;
    private SeekBar mProgressBar;
    private TextView mCurrentTimeLbl;
    private TextView mTotalTimeLbl;
    private boolean mDragging;
    private Handler mHandler = new Handler();

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes once a second for as long as the bar sits in its anchor.
            if (getParent() != null) {
                setProgress();
                updatePlayImg();
                mHandler.postDelayed(this, PROGRESS_REFRESH);
            }
        }
    };

    public VideoControllerView(Context context, ViewGroup anchor, ScreenModoButton screenModoButton, VideoMediaPlayerControl player) {
        super(context);
        mAnchor = anchor;
        mPlayer = player;
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);

        mPlayImg = (ImageButton) findViewById(R.id.video_controller_play_img);
        mPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePlayImg();
                show();
            }
        });

        mFullscreenImg = (ImageButton) findViewById(R.id.video_controller_fullscreen_img);
        mFullscreenImg.setImageResource(screenModoButton == ScreenModoButton.START_FULLSCREEN
                ? R.drawable.video_controller_fullscreen : R.drawable.video_controller_fullscreen_exit);
        mFullscreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.fullscreen();
            }
        });

        mProgressBar = (SeekBar) findViewById(R.id.video_controller_progress_seekbar);
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the bar's own refresh does not.
                if (fromUser) {
                    int position = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
                    mPlayer.seekTo(position);
                    mCurrentTimeLbl.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar stays while the user drags it.
                mDragging = true;
                mHandler.removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show();
            }
        });

        mCurrentTimeLbl = (TextView) findViewById(R.id.video_controller_current_time_label);
        mTotalTimeLbl = (TextView) findViewById(R.id.video_controller_total_time_label);
    }

    /**
     * Adds the bar to the bottom of the anchor if it is not there yet, and restarts the time after
     * which it hides.
     */
    public void show() {
        if (getParent() == null) {
            mAnchor.addView(this, createLayoutParams());
        }
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT);
    }

    private void hide() {
        mHandler.removeCallbacks(mProgressRunnable);
        mAnchor.removeView(this);
    }

    /**
     * A page item lays out only children with its own LayoutParams by gravity; a RelativeLayout
     * needs its bottom rule.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        if (mAnchor instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            return params;
        }
        return new PageItemView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPlayImg.setEnabled(enabled);
        mFullscreenImg.setEnabled(enabled);
        mProgressBar.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }

    private void setProgress() {
        if (mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgressBar.setProgress((int) ((long) PROGRESS_MAX * position / duration));
        }
        // The buffer comes as a percentage, so each point is a tenth of the bar.
        mProgressBar.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mCurrentTimeLbl.setText(stringForTime(position));
        mTotalTimeLbl.setText(stringForTime(duration));
    }

    private void updatePlayImg() {
        mPlayImg.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * For example 65,000 ms gives "1:05" and 3,725,000 ms gives "1:02:05".
     */
    private String stringForTime(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
