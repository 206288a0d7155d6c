package com.galdaro.visor.activities.v14;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;

/**
 * TextureView requires API 14. The SurfaceView variant of this screen is VideoPlayerFullScreen8.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoPlayerFullScreen14 extends VideoPlayerFullScreen {

	private TextureView mTextureView;
	private Surface mSurface;
	
	private View.OnClickListener mTextureViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mostrar el controller view
			showControllersView();
		}
	};
	
	private TextureView.SurfaceTextureListener mSurfaceTextureLisnter = new TextureView.SurfaceTextureListener() {
		
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// The Surface built on the texture is released here, and returning true lets the view
			// release the SurfaceTexture itself when it is destroyed.
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			return true;
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// The service is bound only once the texture exists, so onServiceConnected always has
			// a Surface to hand to the player.
			mSurface = new Surface(surface);
			bindService();
		}
	};
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_video_player_fullscreen_14);

		mRootLayout = (RelativeLayout) findViewById(R.id.prueba_container);
		mSpiner = (ProgressBar) findViewById(R.id.activity_video_player_fullscreen_14_spinner);
		mVideoControllerView = new VideoControllerView(getApplicationContext(), mRootLayout,
				VideoControllerView.ScreenModoButton.EXIT_FULLSCREEN, mVideoControllerCallback);
		
		initTextureView();
		
		// recuperamos los datos
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			mCameFromEmbeded = extras.getBoolean("cameFromEmbeded", false);
			if(mCameFromEmbeded){
				mContinuePlaying = extras.getInt("continuePlaying", NO_CONTINUE_PLAY);
			} else {
				// añadimos el spinner
				mSpiner.setVisibility(View.VISIBLE);
				mUriVideo = extras.getString("videoUri");
				mEventDataPlay = EventDataPlay.fromJSON(extras.getString("eventData"));
				mPageItemPlay = extras.getParcelable("pageItem");
			}
		}
		
	}

	private void initTextureView() {
		mTextureView = (TextureView) findViewById(R.id.activity_video_player_fullscreen_14_textureView);
		// ajustamos el tamaño del surface
		if (mCameFromEmbeded && mBound) {
		    adjustVideoSize(mMediaService.getMediaPlayer());
		}
		
		mTextureView.setSurfaceTextureListener(mSurfaceTextureLisnter);
		mTextureView.setOnClickListener(mTextureViewClickListener);
	}
	
	@Override
	protected void onServiceConnected(ComponentName name, IBinder service) {
		// Coming from the embedded player, the service keeps its current playback, and only the
		// surface and the listeners move to this screen.
		if(mCameFromEmbeded){
			// enviamos el surface y los callBack al servicio
			mMediaService.setSurface(mSurface);
			adjustVideoSize(mMediaService.getMediaPlayer());
			mMediaService.setOnBufferingLisnter(mBufferingUpdateListener);
			mMediaService.setOnCompletionListener(mCompletionListener);
			mMediaService.setOnPreparedListener(mPreparedListener);
			mMediaService.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
			//continuar la reproduccion
			if(mContinuePlaying == CONTINUE_PLAY){
				// iniciar el play
				mMediaService.play();
			} else {
				// Any value other than 0, including the default 1 when the extra is missing, ends
				// paused after about 100 ms of playback.
				mMediaService.play();
				
				// breve espera entre el play y el pause
				try {
					// Blocks the calling thread. An interruption is ignored and the pause still
					// runs.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				mMediaService.pause();
			}
			showControllersView();
		} else {
			// A fresh start stops and resets whatever the service was playing before it loads
			// mUriVideo.
			if(mMediaService.isPlayingOrPreparing()){
				mMediaService.stop();
				mMediaService.reset();
			}
			
			mMediaService.initPlayVideo(getApplicationContext(), mSurface, mUriVideo, mErrorListener, 
					mBufferingUpdateListener, mCompletionListener, mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItemPlay);
			
		}
		mBound = true;
	}

	@Override
	protected void adjustVideoSize(MediaPlayer mediaPlayer) {
		// ajustamos el tamaño del surface en base al tamaño de video que llega
		int textureViewWidth = DeviceUtils.getScreenWidth();
		int textureViewHeight = DeviceUtils.getScreenHeight();
		
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		
		if (videoWidth > 0 && videoHeight > 0) {
			
			// Cross-multiplying compares aspect ratios without dividing. For a 1080x1920 screen
			// and a 1280x720 video, 1920*1280 > 1080*720, so the width is 1080 and the height is
			// 1080*720/1280 = 607 after truncation. Equal ratios match neither branch and keep the
			// full screen size.
			if (DeviceUtils.getScreenHeight() * videoWidth > DeviceUtils.getScreenWidth() * videoHeight ) {
				// metemos la imagen con la anchura maxima de la pantalla y por tanto se reduce la altura
				textureViewWidth = DeviceUtils.getScreenWidth();
				textureViewHeight = (DeviceUtils.getScreenWidth()* videoHeight) / videoWidth;
			} else if (DeviceUtils.getScreenHeight() * videoWidth < DeviceUtils.getScreenWidth() * videoHeight) {
				// metemos la imagen con la altura maxima de la pantalla y por tanto se reduce la anchura
				textureViewHeight = DeviceUtils.getScreenHeight();
				textureViewWidth = (DeviceUtils.getScreenHeight()* videoWidth) / videoHeight;
			}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
			params.width = textureViewWidth;
			params.height = textureViewHeight;
			mTextureView.setLayoutParams(params);
		}
	}

	
}
