/*
 * A bound service that owns one MediaPlayer, used for either audio or video. A client binds, gets
 * the instance through LocalBinder, and calls initPlayVideo or initPlayAudio. These store the
 * listeners and the metric data, reset the flags, and create a fresh player that prepares
 * asynchronously. The service registers itself as the prepared listener, so it marks the player
 * prepared before it forwards the callback to the client. The client then calls play(), which
 * opens a pending audio or video metric event, and stop() stamps that event's end time and sends
 * it. The boolean flags decide which player calls are attempted, so calls in the wrong state are
 * skipped instead of reaching MediaPlayer.
 */
package com.galdaro.visor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.Video;

import java.util.Date;

/**
 * Implements OnPreparedListener so that onPrepared can set mIsPrepared before the client's own
 * listener runs.
 */
public class PlayMediaService extends Service implements MediaPlayer.OnPreparedListener {

	/**
	 * Hands bound clients this service instance, so they call its methods directly instead of
	 * going through intents.
	 */
	public class LocalBinder extends Binder {
		public PlayMediaService getService() {
			return PlayMediaService.this;
		}
	}

	/**
	 * Called at the end of every stop(); each init call clears it, so it must be added after init.
	 */
	public interface PlayStopped {
		void onStop();
	}

	private static final String LOG_TAG = "PlayVideoService";
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Set by onPrepared and cleared by each init and by release; it guards getCurrentPosition,
	 * getDuration, stop and pause.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Prevents MediaPlayer.stop from being called twice for the same preparation.
	 */
	private boolean mIsStopped = false;
	/**
	 * Chooses whether play and stop create and send the video event or the audio event.
	 */
	private boolean mIsPlayingVideo;
	/**
	 * Set once prepareAsync has been issued and cleared by play() or by a failed setup; onPrepared
	 * leaves it set.
	 */
	private boolean mIsPreparing;

	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	private Surface mSurface;

	private MediaPlayer.OnBufferingUpdateListener bufferingLisnter;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	private MediaPlayer.OnErrorListener errorListener;

	private PlayStopped mPlayStopped;

	private EventDataPlay mEventDataPlay;
	/**
	 * Static, so every instance shares it and the static sendVideoPlayEvent can read it.
	 */
	private static PageItem mPageItem;

	private void createAudioPlayEvent() {
		// Publication context
		PubCtx pubCtx = VisorApp.getContext().getPubCtx();
		// Issue context
		IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();
		// Correspond pageItem
		boolean isAudio = mPageItem instanceof Audio;
		// If an audioplay event is already pending, as after a pause and resume, it is kept rather
		// than replaced.
		if (MetricManager.getInstance().containtLazyEvent("audioplay"))
			return;
		MetricEvent playEvent = MetricManager.getInstance().newEvent(
				MetricEvent.EventType.AUDIOPLAY);
		playEvent.setEventData(mEventDataPlay);
		playEvent.setPubCtx(pubCtx);
		playEvent.setIssueCtx(issueCtx);
		MetricManager.getInstance().addLazyEvent("audioplay", playEvent);
	}

	/**
	 * Stamps the end time on the pending audio event and sends it; nothing happens when no event
	 * is pending.
	 */
	public void sendAudioPlayEvent() {
		// Correspond pageItem
		boolean isAudio = mPageItem instanceof Audio;
		MetricEvent playEvent = MetricManager.getInstance().getLazyEvent(
				"audioplay");
		if (playEvent != null) {
			playEvent.getTimeCtx().setEnd(new Date());
			playEvent.send();
		}
	}

	/**
	 * Static, so it can be called without a bound instance; it uses the VIDEOPLAY literal as the
	 * lazy-event key.
	 */
	public static void sendVideoPlayEvent() {
		boolean isVideo = mPageItem instanceof Video;
		MetricEvent playEvent = MetricManager.getInstance().getLazyEvent(
				MetricEvent.EventType.VIDEOPLAY.getLiteral());
		if (playEvent != null) {
			playEvent.getTimeCtx().setEnd(new Date());
			playEvent.send();
		}
	}

	/**
	 * Unlike the audio case there is no check for a pending event, so every play() call, including
	 * a resume, calls addLazyEvent again under the VIDEOPLAY literal.
	 */
	private void createVideoPlayEvent() {
		// Publication context
		PubCtx pubCtx = VisorApp.getContext().getPubCtx();
		// Issue context
		IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();
		// Correspond pageItem
		boolean isVideo = mPageItem instanceof Video;
		MetricEvent playEvent = MetricManager.getInstance().newEvent(
				MetricEvent.EventType.VIDEOPLAY);
		playEvent.setEventData(mEventDataPlay);
		playEvent.setPubCtx(pubCtx);
		playEvent.setIssueCtx(issueCtx);
		MetricManager.getInstance().addLazyEvent(
				MetricEvent.EventType.VIDEOPLAY.getLiteral(), playEvent);
	}

	/**
	 * Returns a binder that gives clients direct access to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release the player resources.
		release();
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return super.bindService(service, conn, flags);
	}

	/**
	 * Returns 0 before preparation and after release, because the player is queried only when it
	 * exists and is prepared.
	 */
	public int getCurrentPosition() {
		int res = 0;
		if (isInitialized() && mIsPrepared)
			res = mMediaPlayer.getCurrentPosition();
		return res;
	}

	public int getDuration() {
		int res = 0;
		if (isInitialized() && mIsPrepared)
			res = mMediaPlayer.getDuration();
		return res;
	}

	public SurfaceHolder getHolder() {
		return mHolder;
	}

	/**
	 * Surface-holder variant; playVideo uses a non-null mHolder in preference to mSurface.
	 */
	public void initPlayVideo(Context ctx, SurfaceHolder holder, String path,
			MediaPlayer.OnErrorListener errorListener,
			MediaPlayer.OnBufferingUpdateListener bufferingLisnter,
			MediaPlayer.OnCompletionListener completionListener,
			MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener,
			EventDataPlay mEventDataPlay, PageItem mPageItem) {

		mHolder = holder;
		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.videoSizeChangedListener = videoSizeChangedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = mEventDataPlay;
		PlayMediaService.mPageItem = mPageItem;
		// Each new playback clears the stop listener and the prepared and stopped flags, so state
		// from a previous clip does not carry over.
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;

		playVideo(ctx, path);
	}

	public void initPlayVideo(Context ctx, Surface surface, String path,
			MediaPlayer.OnErrorListener errorListener,
			MediaPlayer.OnBufferingUpdateListener bufferingLisnter,
			MediaPlayer.OnCompletionListener completionListener,
			MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener,
			EventDataPlay mEventDataPlay, PageItem mPageItem) {

		this.mSurface = surface;
		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.videoSizeChangedListener = videoSizeChangedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = mEventDataPlay;
		PlayMediaService.mPageItem = mPageItem;
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;

		playVideo(ctx, path);
	}

	/**
	 * Audio variant; it takes no video-size listener, and playAudio gives the player no display.
	 */
	public void initPlayAudio(String path,
			MediaPlayer.OnErrorListener errorListener,
			MediaPlayer.OnBufferingUpdateListener bufferingLisnter,
			MediaPlayer.OnCompletionListener completionListener,
			MediaPlayer.OnPreparedListener preparedListener,
			EventDataPlay mEventDataPlay, PageItem mPageItem) {

		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = mEventDataPlay;
		PlayMediaService.mPageItem = mPageItem;
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;

		playAudio(path);
	}

	public void addPlayStoppedListener(PlayStopped listener) {
		mPlayStopped = listener;
	}

	public boolean isInitialized() {
		return mMediaPlayer != null;
	}

	public boolean isPlayingOrPreparing() {
		return isPlaying() || isPreparing();
	}

	public boolean isPlaying() {
		if (mMediaPlayer == null)
			return false;

		boolean res = false;
		try {
			res = mMediaPlayer.isPlaying();
		} catch (final IllegalStateException e) {
			// Player in an invalid state: report as not playing
		}
		return res;
	}

	/**
	 * The metric event is sent first, whatever the player's state. The player is then stopped if
	 * allowed, and finally the stop listener is notified.
	 */
	public void stop() {
		if (mIsPlayingVideo)
			sendVideoPlayEvent();
		else
			sendAudioPlayEvent();

		try {
			// The player is stopped only after preparation and only once; an IllegalStateException
			// from a player in a bad state is swallowed.
			if (mMediaPlayer != null && mIsPrepared && !mIsStopped) {
				mIsStopped = true;
				mMediaPlayer.stop();
			}

			// After a stop, the next stop() without a new video init sends the audio event.
			mIsPlayingVideo = false;
		} catch (final IllegalStateException e) {
			// Player in an invalid state: nothing to stop
		}

		if (mPlayStopped != null) {
			mPlayStopped.onStop();
		}

	}

	public void pause() {
		try {
			if (mMediaPlayer != null && mIsPrepared) {
				mMediaPlayer.pause();
			}
		} catch (final IllegalStateException e) {
			// Player in an invalid state: nothing to pause
		}
	}

	public boolean isPreparing() {
		return mIsPreparing;
	}

	public void play() {
		// The isPlaying check stops repeated calls from restarting playback or creating extra
		// metric events.
		if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			mIsPreparing = false;
			if (mIsPlayingVideo)
				createVideoPlayEvent();
			else
				createAudioPlayEvent();
		}
	}

	/**
	 * Any previous player is released first; if the data source or preparation setup throws, the
	 * error is logged and mIsPreparing stays false.
	 */
	private void playAudio(String path) {
		try {
			release();
			mIsPlayingVideo = false;

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(errorListener);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.setDataSource(path);

			// Returns at once; onPrepared on this service fires later, and the client must not
			// call play before then.
			mMediaPlayer.prepareAsync();
			mIsPreparing = true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "error: " + e.getMessage(), e);
			mIsPreparing = false;
		}
	}

	/**
	 * Video takes a URI string parsed with Uri.parse and passes null request headers.
	 */
	private void playVideo(Context ctx, String path) {
		try {
			// An existing player is released here before a new one is created.
			if (mMediaPlayer != null) {
				release();
				mMediaPlayer = null;
			}

			mMediaPlayer = new MediaPlayer();
			mIsPlayingVideo = true;
			mMediaPlayer.setDataSource(ctx, Uri.parse(path), null);

			Log.d(LOG_TAG, "Reproduciendo path " + path);

			// A non-null holder takes precedence; otherwise the stored Surface, which may be null,
			// becomes the output.
			if (mHolder != null) {
				mMediaPlayer.setDisplay(mHolder);
			} else {
				mMediaPlayer.setSurface(mSurface);
			}
			mMediaPlayer.setOnBufferingUpdateListener(bufferingLisnter);
			mMediaPlayer.setOnErrorListener(errorListener);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.prepareAsync();

			mIsPreparing = true;

		} catch (Exception e) {
			Log.e(LOG_TAG, "error: " + e.getMessage(), e);
			mIsPreparing = false;
		}
	}

	/**
	 * Returns the player to its idle state but leaves mIsPrepared and the other flags as they
	 * were.
	 */
	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
	}

	/**
	 * The field is cleared, so isInitialized() returns false after release.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cleared even when there is no player, so position and duration read 0 afterwards.
		mIsPrepared = false;
	}

	/**
	 * Requires an initialized player; these direct calls do no null check.
	 */
	public void seekTo(int position) {
		mMediaPlayer.seekTo(position);
	}

	public void setHolder(SurfaceHolder holder) {
		mHolder = holder;
		mSurface = null;
		mMediaPlayer.setDisplay(mHolder);
	}

	public void setSurface(Surface surface) {
		mSurface = surface;
		mHolder = null;
		mMediaPlayer.setSurface(surface);
	}

	public Surface getSurface() {
		return mSurface;
	}

	public void setOnBufferingLisnter(
			MediaPlayer.OnBufferingUpdateListener bufferingLisnter) {
		this.bufferingLisnter = bufferingLisnter;
		if (mMediaPlayer != null)
			mMediaPlayer.setOnBufferingUpdateListener(this.bufferingLisnter);
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
		if (mMediaPlayer != null)
			mMediaPlayer.setOnCompletionListener(this.completionListener);
	}

	/**
	 * Only stored, because the service stays the player's prepared listener and forwards to this
	 * one in onPrepared.
	 */
	public void setOnPreparedListener(
			MediaPlayer.OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnErrorListener(
			MediaPlayer.OnErrorListener errorListener) {
		this.errorListener = errorListener;
		if (mMediaPlayer != null)
			mMediaPlayer.setOnErrorListener(this.errorListener);
	}

	public void setLoop(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	public void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
		this.videoSizeChangedListener = videoSizeChangedListener;
		if (mMediaPlayer != null)
			mMediaPlayer
					.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
	}

	public boolean isPlayingVideo() {
		return mIsPlayingVideo;
	}

	/**
	 * Shows a toast for what=MEDIA_ERROR_SERVER_DIED (100) with extra=MEDIA_ERROR_IO (-1004), but
	 * not for what=MEDIA_ERROR_UNKNOWN (1) with the same extra, nor for any other extra.
	 */
	public static void handlerMediaPlayerError(int what, int extra) {

		// Only I/O errors on a known error type are reported to the user
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN
				&& extra == MediaPlayer.MEDIA_ERROR_IO) {

			Context context = VisorApp.getInstance().getApplicationContext();
			Toast.makeText(context,
					android.R.string.VideoView_error_text_unknown,
					Toast.LENGTH_LONG).show();
		}

	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * The flag is set before forwarding, so the client's callback can already read the duration
	 * and position.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		mIsPrepared = true;
		if (preparedListener != null) {
			preparedListener.onPrepared(player);
		}
	}
}
