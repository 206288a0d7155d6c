/*
 * Plays one YouTube video with the YouTube Android Player API. createIntent packs the video id, a
 * start offset in milliseconds and an autoplay flag, and onCreate reads them back. The player view
 * is initialized with an API key from the app configuration, and a toast appears when the key is
 * missing or initialization fails. The video is cued in a minimal style; once it loads, the player
 * seeks and optionally plays, and the default style returns when an ad or the video starts.
 */
package com.galdaro.visor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

public class YoutubeFullscreenActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,
																			 YouTubePlayer.PlayerStateChangeListener {

	private static final String LOG_TAG = YoutubeFullscreenActivity.class.getSimpleName();
	private static final String VIDEO_ID_KEY = "videoId";
	private static final String SEEK_TO_MILLISECONDS_KEY = "seekToMilliseconds";
	private static final String AUTO_PLAY_KEY = "autoPlay";

	private String videoId;
	private int seekToMilliseconds;
	private boolean autoPlay;
	private YouTubePlayer player;

	/**
	 * A millis value of 0 or less starts from the beginning, because onLoaded only seeks when the
	 * value is positive.
	 */
	public static Intent createIntent(Context context, String videoId, int millis, boolean autoPlay) {
		Intent i = new Intent(context, YoutubeFullscreenActivity.class);
		i.putExtra(VIDEO_ID_KEY, videoId);
		i.putExtra(SEEK_TO_MILLISECONDS_KEY, millis);
		i.putExtra(AUTO_PLAY_KEY, autoPlay);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_video);
		UIUtils.setTaskBarColor(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras the fields keep their defaults: a null id, 0 ms and no autoplay.
		if (bundle != null) {
			videoId = bundle.getString(VIDEO_ID_KEY);
			seekToMilliseconds = bundle.getInt(SEEK_TO_MILLISECONDS_KEY);
			autoPlay = bundle.getBoolean(AUTO_PLAY_KEY);
		}

		YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		AppConfig appConfig = AppConfig.getInstance();
		String youtubeApiKey = appConfig.getCommonStringByLevel("youtubeApiKey", ResourceResolver.Level.GLOBAL_PAYLOAD);
		// Without a key the player is never initialized, so none of the player callbacks below
		// run.
		if (youtubeApiKey != null && !youtubeApiKey.isEmpty()) {
			playerView.initialize(youtubeApiKey, this);
		} else {
			Toast.makeText(this, "Error initializing YouTube", Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "The key youtubeApiKey can not be null or empty");
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		// Only a fresh player is cued, styled and given this listener. The listener is what
		// delivers onLoaded and the style switches.
		if (!wasRestored) {
			// Cueing loads the video without playing it, so onLoaded decides whether to seek and
			// whether to play.
			player.cueVideo(videoId);
			player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			player.setPlayerStateChangeListener(this);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		Toast.makeText(this, "Error initializing YouTube", Toast.LENGTH_SHORT).show();
		Log.e(LOG_TAG, "YouTube player initialization failed: " + errorReason);
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(String s) {
		// With seekToMilliseconds 0 no seek happens; with 30000 the video starts at 30 seconds.
		if (seekToMilliseconds > 0) {
			player.seekToMillis(seekToMilliseconds);
		}
		if (autoPlay) {
			player.play();
		}
	}

	@Override
	public void onAdStarted() {
		// Restores the full controls that were hidden by the minimal style set at initialization.
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
	}

	@Override
	public void onVideoStarted() {
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
	}

	@Override
	public void onVideoEnded() {
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason errorReason) {
	}

}
