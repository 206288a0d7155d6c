/*
 * Plays a video full screen on a SurfaceView. onCreate reads the video URI, event data and page
 * item from the intent extras and registers a holder callback. When the surface is created, the
 * holder is stored and bindService is called. Once the service connects, any current playback is
 * stopped and reset, and the holder, URI and listeners are handed to the media service through
 * initPlayVideo. adjustVideoSize resizes the view so the video fits the screen at its own aspect
 * ratio.
 */
package com.galdaro.visor.activities.v8;

import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.mas.android.library.utils.VersionUtils;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.utils.DeviceUtils;

public class VideoPlayerFullScreen8 extends VideoPlayerFullScreen {

	/**
	 * Its click listener is the only way this activity brings the playback controls back.
	 */
	private SurfaceView mSurfaceView;
	/**
	 * Starts as the view's holder and is replaced with the holder passed to surfaceCreated. It is
	 * what onServiceConnected gives to the player.
	 */
	private SurfaceHolder mSurfaceHolder;

	private View.OnClickListener mSurfaceViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showControllersView();
		}
	};

    /**
     * The service is bound only after the surface exists, so the holder passed on in
     * onServiceConnected always has a created surface behind it.
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
    	@Override
    	public void surfaceCreated(SurfaceHolder holder) {
    		mSurfaceHolder = holder;
    		bindService();
    	}
    	@Override
    	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    	@Override
    	public void surfaceDestroyed(SurfaceHolder holder) {}
    };
    
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_video_player_fullscreen_8);

		mRootLayout = (RelativeLayout) findViewById(R.id.prueba_container);
		mSpiner = (ProgressBar) findViewById(R.id.activity_video_player_fullscreen_8_spinner);

		initSurfaceView();

		// This activity reads no continue-playing extras and always starts playback from the URI,
		// so the embedded-continuation flag is fixed to false.
		mCameFromEmbeded = false;
		// añadimos el spinner
		mSpiner.setVisibility(View.VISIBLE);
		// recuperamos los datos
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mUriVideo = extras.getString("videoUri");
			mEventDataPlay = EventDataPlay.fromJSON(extras.getString("eventData"));
			mPageItemPlay = extras.getParcelable("pageItem");
		}
	}

	private void initSurfaceView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.activity_video_player_fullscreen_8_surfaceView);
		mSurfaceView.setOnClickListener(mSurfaceViewClickListener);
		
		mSurfaceHolder = mSurfaceView.getHolder();
		// solo es necesario si es antes de la 3.0
		if (VersionUtils.isBeforeHoneycomb()) {
			// Before Android 3.0, a surface used for video playback had to be declared as a
			// push-buffer type. Later versions set this automatically.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
	}

	@Override
	protected void onServiceConnected(ComponentName name, IBinder service) {
		// mostrar seekbar y botones....
		if (mMediaService.isPlayingOrPreparing()) {
			mMediaService.stop();
			mMediaService.reset();
		}

		mMediaService.initPlayVideo(getApplicationContext(), mSurfaceHolder, mUriVideo,
				 mErrorListener, mBufferingUpdateListener, mCompletionListener, 
				 mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItemPlay);
		
		showControllersView();
	}

	@Override
	protected void adjustVideoSize(MediaPlayer mediaPlayer) {
		// ajustamos el tamaño del surface en base al tamaño de video que llega
		int svWidth = DeviceUtils.getScreenWidth();
		int svHeight = DeviceUtils.getScreenHeight();

		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		// A zero width or height means the video size is not known yet. The layout is left at full
		// screen, and no division by zero can happen.
		if (videoWidth > 0 && videoHeight > 0) {
			// The aspect ratios are compared by cross-multiplying, so no floating point is needed.
			// When the ratios are equal, neither branch runs and the view keeps the full screen
			// size.
			if (DeviceUtils.getScreenHeight() * videoWidth > DeviceUtils.getScreenWidth() * videoHeight) {
				// metemos la imagen con la anchura maxima de la pantalla y por tanto se reduce la altura
				svWidth = DeviceUtils.getScreenWidth();
				// For example, on a 1080x1920 screen with 1280x720 video, 1920*1280 > 1080*720, so
				// the width stays 1080 and the height becomes 1080*720/1280 = 607 after integer
				// division.
				svHeight = (DeviceUtils.getScreenWidth() * videoHeight) / videoWidth;
			} else if (DeviceUtils.getScreenHeight() * videoWidth < DeviceUtils.getScreenWidth() * videoHeight) {
				// metemos la imagen con la altura maxima de la pantalla y por tanto se reduce la anchura
				svHeight = DeviceUtils.getScreenHeight();
				// For example, on a 1920x1080 screen with 640x480 video, 1080*640 < 1920*480, so
				// the height stays 1080 and the width becomes 1080*640/480 = 1440.
				svWidth = (DeviceUtils.getScreenHeight() * videoWidth) / videoHeight;
			}

			// The existing layout params are changed in place, so the view only resizes once the
			// parent is asked to lay out again.
			mSurfaceView.getLayoutParams().width = svWidth;
			mSurfaceView.getLayoutParams().height = svHeight;
			mSurfaceView.getParent().requestLayout();
		}
	}
}
