/*
 * Shows an audio page item that starts playback on a confirmed tap or on autoplay, and stops it on
 * restart, on network loss or when the network returns. Playback goes through the base view's
 * startPlaySound with either a local file path or the remote source. isPlaying records that
 * playSound has started playback, and the network-loss handler checks it before stopping.
 */
package com.galdaro.visor.views.pageitems.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Audio;

@SuppressLint("ViewConstructor")
public class AudioView extends PageItemView<Audio> {
	
	public static final String AUDIO_PLAY = "audioplay";
	
	private EventDataPlay mEventDataPlay;
	private boolean isPlaying = false;
	
	public AudioView(Context context, Audio pageItem,  ViewPagerPage.ParentInfo parent) {
		super (context, pageItem, parent);
		
		// Built once per view from the item's id, its source and whether autoplay equals 1; every
		// playback start passes this same object.
		mEventDataPlay = new EventDataPlay(String.valueOf( mPageItem.getId() ), mPageItem.getSource(), mPageItem.getAutoplay() == 1);
		
	}
	
	@Override
	public void onTapConfirmed() {
		playSound();
	}
	
	private void playSound() {
		// Remote sources need a connection while local files play offline; when offline and not
		// local, only a toast is shown and isPlaying stays unchanged.
		if (! NetworkUtils.isConnected() && !mPageItem.getLocal()) {
			Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG).show();
		} else {
			// Local items are resolved by prefixing the current context's output folder to the
			// source, while remote ones pass the source unchanged.
			startPlaySound( mPageItem.getLocal() ? VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getSource() : mPageItem.getSource(), mPageItem.getShowControls(), mPageItem.getLoop(), mEventDataPlay);
			
			isPlaying = true;
			
		}
		
	}
	
	protected void stopPlayback() {
		super.stopPlayback();
		
	}
	
	protected void onAutoplay() {
		playSound();
	}

	public void onRestart() {
		
		// Only autoplaying items or items without controls are stopped here, so items that show
		// controls keep playing.
		if (mPageItem.getAutoplay() == 1 || (!mPageItem.getShowControls())) {
			
			stopPlayback();
			
			isPlaying = false;
			
		}
		
	}
	
	@Override
	protected void onPageLeave() {
		
	}
	
	@Override
	protected void onNetworkDisconnected() {
		// Local playback does not depend on the network, so it keeps running.
		if (! mPageItem.getLocal() && isPlaying) {
			stopPlayback();
		}
	}

	@Override
	protected void onNetworkReEstablished() {
		// A returning network is handled like a restart, so autoplay or control-less items are
		// stopped, not resumed.
		onRestart();
	}

	@Override
	public boolean isAbleToScrollHorizontally(float downX, float downY,
			float distanceX, int page) {
		return false;
	}

	@Override
	public boolean isAbleToScrollVertically(float downX, float downY,
			float distanceY, int page) {
		return false;
	}
	
}
