// Stand-in for the YouTube Android Player API (it needs the YouTube app's player service, which
// can't be had here): a FrameLayout. initialize, which the app calls with its key, hands over on
// the main looper a plain player that plays nothing and shows the cued video's id in plain text:
// cueing reports the video loading and loaded, play reports it started (and marks the id with a
// play sign).
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView mVideo;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideo = new TextView(context);
        mVideo.setTextColor(Color.WHITE);
        mVideo.setGravity(Gravity.CENTER);
        addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        private PlayerStateChangeListener mListener;
        private String mVideoId;

        @Override
        public void cueVideo(final String videoId) {
            mVideoId = videoId;
            mVideo.setText(videoId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onLoading();
                        mListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void seekToMillis(int milliseconds) {
        }

        @Override
        public void play() {
            mVideo.setText("\u25B6 " + mVideoId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onVideoStarted();
                    }
                }
            });
        }
    }
}
