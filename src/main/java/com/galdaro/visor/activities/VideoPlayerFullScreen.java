/*
 * Abstract base for full-screen video activities that play media through a bound PlayMediaService
 * instead of owning a MediaPlayer. A subclass calls bindService(). When the connection arrives,
 * the service is stored, the subclass's onServiceConnected hook runs, and only then does mBound
 * become true; every control call is gated on that flag. Listener fields hide the spinner and show
 * the controls when the media is prepared, record buffering, and close the screen on completion or
 * error. onBackPressed detaches these listeners from the service. For VideoPlayerFullScreen14
 * instances, setResults tells the caller whether playback was still running, had completed, or had
 * stopped.
 */
package com.galdaro.visor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;
import com.galdaro.visor.views.pageitems.video.VideoControllerView.ScreenModoButton;
import com.galdaro.visor.views.pageitems.video.VideoControllerView.VideoMediaPlayerControl;
import com.galdaro.visor.xml.objects.PageItem;

public abstract class VideoPlayerFullScreen extends MetricFragmentActivity {
	/**
	 * Result codes that setResults stores under EXTRA_CONTINUE_PLAYING for the caller.
	 */
	public static final int NO_CONTINUE_PLAY = 1;
	public static final int CONTINUE_PLAY = 0;
	public static final int PLAY_COMPLETED = 2;

	public static final String EXTRA_URI_VIDEO = "videoUri";
	public static final String EXTRA_CAME_FROM_EMBEDED = "cameFromEmbeded";
	public static final String EXTRA_EVENT_DATA = "eventData";
	public static final String EXTRA_EVENT_PAGEITEM = "pageItem";

	public static final String EXTRA_CONTINUE_PLAYING = "continuePlaying";
	private static final String LOG_TAG = VideoPlayerFullScreen.class.getSimpleName();

	/**
	 * Stays false until the service connects, and turns false again on disconnect. While false,
	 * the controller callbacks do nothing or return 0 or false.
	 */
	protected boolean mBound = false;
	protected PlayMediaService mMediaService;

	protected RelativeLayout mRootLayout;
	protected ProgressBar mSpiner;
	/**
	 * Last percentage reported by the buffering listener, returned unchanged by
	 * getBufferPercentage. It stays 0 until the first update arrives.
	 */
	protected int mBufferedPercent;
	/**
	 * Set on completion and cleared when the media is prepared again. setResults reads it to
	 * choose PLAY_COMPLETED over NO_CONTINUE_PLAY.
	 */
	protected boolean mCompleted;
	protected EventDataPlay mEventDataPlay;
	protected PageItem mPageItemPlay;
	protected String mUriVideo;
	protected boolean mCameFromEmbeded;
	protected int mContinuePlaying ;
	protected VideoControllerView mVideoControllerView;

	//region PROTECTED SERVICE CONNECTION
	protected ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			PlayMediaService.LocalBinder binder = (PlayMediaService.LocalBinder) service;
			mMediaService = binder.getService();

			// The subclass hook runs before mBound is set, so during the hook the mBound-gated
			// calls still behave as if unbound.
			VideoPlayerFullScreen.this.onServiceConnected(className, service);

			mBound = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared, so later mBound-gated calls stop reaching the service.
			mBound = false;
		}
	};
	//endregion

	//region PROTECTED LISTENERS
	protected OnVideoSizeChangedListener mVideoSizeChangedListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			adjustVideoSize(mp);
		}
	};

	protected MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBufferedPercent = percent;
		}
	};

	protected OnCompletionListener mCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			PlayMediaService.sendVideoPlayEvent();
			mCompleted = true;
			// mCompleted is set before onBackPressed, so setResults sees it. The player has
			// stopped by then, so isPlaying is false and the result becomes PLAY_COMPLETED.
			onBackPressed();
		}
	};

	protected MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mSpiner.setVisibility(View.GONE);
			// If the media is prepared before the service connects, the spinner still disappears,
			// but play and the controls are skipped.
			if (mBound) {
				mMediaService.play();
				/** Add controls**/
				showControllersView();
				mCompleted = false;
			}

		}
	};

	protected OnErrorListener mErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String message = ResourceResolver.getTextByLevel("literal_video_error");
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			// The first switch logs by what and the second by extra, so each error logs two lines.
			// For example, what=MEDIA_ERROR_UNKNOWN with extra=MEDIA_ERROR_IO logs "unknown media
			// playback error" and then "IO media error".
			switch (what) {
				default:
					Log.e(LOG_TAG, "generic video playback error (" + what + "," + extra + ")");
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.e(LOG_TAG, "server connection died");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Log.e(LOG_TAG, "unknown media playback error");
					break;
			}
			switch (extra) {
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					Log.e(LOG_TAG, "unsupported media content");
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					Log.e(LOG_TAG, "media error, malformed");
					break;
				case MediaPlayer.MEDIA_ERROR_IO:
					Log.e(LOG_TAG, "IO media error");
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					Log.e(LOG_TAG, "media timeout error");
					break;
				default:
					Log.e(LOG_TAG, "unknown playback error " + "(" + what + "," + extra + ")");
			}
			// The service stops calling back into this finishing activity. Returning true keeps
			// MediaPlayer from also invoking the completion listener.
			mMediaService.setOnErrorListener(null);
			finish();
			return true;
		}
	};
	//endregion

	protected VideoMediaPlayerControl mVideoControllerCallback = new VideoMediaPlayerControl() {

		@Override
		public void start() {
			if (mBound) {
				mMediaService.play();
			}
		}

		@Override
		public void seekTo(int position) {
			if (mBound) {
				mMediaService.seekTo(position);
			}
		}

		@Override
		public void pause() {
			if (mBound) {
				mMediaService.pause();
			}
		}

		@Override
		public boolean isPlaying() {
			if (mBound) {
				return mMediaService.isPlaying();
			} else
				return false;
		}

		@Override
		public int getDuration() {
			if (mBound) {
				return mMediaService.getDuration();
			} else
				return 0;
		}

		@Override
		public int getCurrentPosition() {
			if (mBound) {
				return mMediaService.getCurrentPosition();
			} else
				return 0;
		}

		@Override
		public int getBufferPercentage() {
			// Not gated on mBound, because the value comes from the buffering listener rather than
			// from the service.
			return mBufferedPercent;
		}

		@Override
		public void fullscreen() {
			// The controller's fullscreen button leaves full screen here. It is routed through
			// onBackPressed so the result is set and the listeners are detached.
			VideoPlayerFullScreen.this.onBackPressed();
		}
	};

	//region LIFECYCLE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			// Restores the flow context saved by onSaveInstanceState before a subclass builds its
			// views.
			VisorApp.getManager().restoreFlowContext(savedInstanceState);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActivityCompat.overridePendingTransition(VideoPlayerFullScreen.this, R.anim.activity_in_up, R.anim.hold);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		VisorApp.getManager().saveFlowContext(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mBound) {
			// The video is re-fitted through the subclass hook, but only when a service is bound
			// to supply the MediaPlayer.
			adjustVideoSize(mMediaService.getMediaPlayer());
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		setResults();
		super.onBackPressed();
		// Clearing the listeners stops the service from calling back into a finishing activity.
		// The null check covers a back press that comes before the service has connected.
		if (mMediaService != null) {
			mMediaService.setOnErrorListener(null);
			mMediaService.setOnPreparedListener(null);
			mMediaService.setOnBufferingLisnter(null);
			mMediaService.setOnCompletionListener(null);
			mMediaService.setOnVideoSizeChangedListener(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoControllerCallback.pause();

		if (mBound) {
			mMediaService.pause();
		}
		// Plays the slide-out exit animation.
		ActivityCompat.overridePendingTransition(VideoPlayerFullScreen.this, R.anim.hold, R.anim.activity_out_up);
		// The play event is sent only when this screen was not opened from the embedded player.
		if(!mCameFromEmbeded)
			PlayMediaService.sendVideoPlayEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the same connection object that bindService() passed in.
		unbindService(mConnection);
	}
	//endregion

	//region HELPERS
	protected void bindService() {
		bindService(new Intent(VideoPlayerFullScreen.this, PlayMediaService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void setResults() {
		// Only VideoPlayerFullScreen14 writes a result; other subclasses return none.
		if (this instanceof VideoPlayerFullScreen14) {
			// Reuses the launching intent as the result, so the caller gets its own extras back
			// along with the status.
			Intent resultIntent = getIntent();
			// The checks run in a fixed order. Still playing gives CONTINUE_PLAY (0); otherwise a
			// completed video gives PLAY_COMPLETED (2); anything else gives NO_CONTINUE_PLAY (1).
			if (mBound && mMediaService.isPlaying()) {
				resultIntent.putExtra(EXTRA_CONTINUE_PLAYING, CONTINUE_PLAY);
			} else {
				if (mCompleted) {
					resultIntent.putExtra(EXTRA_CONTINUE_PLAYING, PLAY_COMPLETED);
				} else {
					resultIntent.putExtra(EXTRA_CONTINUE_PLAYING, NO_CONTINUE_PLAY);
				}
			}
			setResult(RESULT_OK,resultIntent);
		}
	}

	protected void showControllersView() {
		// The controller is created once and reused on later prepares. It attaches to mRootLayout,
		// which this class never assigns, so a subclass has to set it.
		if (mVideoControllerView == null)
			mVideoControllerView = new VideoControllerView(getApplicationContext(), mRootLayout, ScreenModoButton.EXIT_FULLSCREEN, mVideoControllerCallback);
		mVideoControllerView.show();
	}

	//endregion

	abstract protected void onServiceConnected(ComponentName className, IBinder service);
	/**
	 * Subclasses size the video surface from the player's current video dimensions.
	 */
	abstract protected void adjustVideoSize(MediaPlayer mp);
}
