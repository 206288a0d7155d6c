/*
 * A floating audio control bar with play/pause, close, a seek bar and an elapsed-time label. The
 * constructor inflates the layout, sizes and pins the bar, wires the views and prepares a fade-out
 * animation. The host pushes state in through setMaxProgress, updateProgress,
 * setIndeterminateProgressBar and setPlaying. Clicks and user seeks go out through the callbacks.
 * Closing fades the bar out, then clears it and calls the close callback.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;

public class PlaybakControlsView extends RelativeLayout implements View.OnClickListener {


    private ImageView mPlayImg;
    private ImageView mCloseImg;
    private SeekBar   mProgressBar;
    private TextView mTimeLbl;
    /**
     * Cleared in onDetachedFromWindow, so the callbacks are only held while the view is attached.
     */
    private IPVDualPagerActivity.IPlaybakControlsCallbacks mPlaybakCallbacks;
    /**
     * Total duration in milliseconds, used by updateProgress as the denominator for the bar
     * position.
     */
    private int mMaxProgress;
    private Animation aFadeOut;
    /**
     * Kept locally rather than read from the player; it is flipped on each play click and set by
     * setPlaying.
     */
    private boolean mIsPlaying;

    public PlaybakControlsView(Context context, IPVDualPagerActivity.IPlaybakControlsCallbacks playbakCallbacks) {
        super(context);
        this.mPlaybakCallbacks = playbakCallbacks;
        mIsPlaying = false;
        initView();
        aFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        // When the fade ends, the label and bar are cleared and the host is told to close. The
        // animation is then reset so a later closeControls can run it again.
        aFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                resetViews();
                mPlaybakCallbacks.close();
                aFadeOut.reset();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
    }

    /**
     * Needs the layout already inflated, which is why initView calls it last. Seeking stays
     * disabled until setMaxProgress is called.
     */
    private void bindToUI() {
        mPlayImg = (ImageView) findViewById(R.id.audio_play_img);
        mPlayImg.setOnClickListener(this);
        mPlayImg.setImageDrawable(ResourceResolver.getDrawableByLevel(this.getContext(),"play_icon.png", ResourceResolver.Level.ISSUE));
        mProgressBar = (SeekBar) findViewById(R.id.audio_progress_seekbar);
        mProgressBar.setOnSeekBarChangeListener(new ProgressBarChangeListener());
        mProgressBar.setEnabled(false);
        mCloseImg = (ImageView) findViewById(R.id.audio_close_img);
        mCloseImg.setOnClickListener(this);
        mTimeLbl = (TextView) findViewById(R.id.audio_time_label);
    }

    public void reset(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    /**
     * Leaves the indeterminate state and enables seeking once a duration is known.
     */
    public void setMaxProgress(int maxProgress) {
        mProgressBar.setIndeterminate(false);
        mProgressBar.setEnabled(true);
        this.mMaxProgress = maxProgress;
    }

    /**
     * For example, msec 65000 with a max of 130000 sets the label to "1:05" and the bar to 50.
     */
    public void updateProgress(int msec) {
        mTimeLbl.setText("" + milliSecondsToTimer(msec) );
        mProgressBar.setProgress(computeProgressPercentage(msec, mMaxProgress));

    }

    public void closeControls(){
        mProgressBar.setIndeterminate(false);
        // The fade, and so the close callback, only runs when the bar is not already GONE.
        if(getVisibility() != View.GONE)
        startAnimation(aFadeOut);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPlaybakCallbacks = null;
    }



    /**
     * Both values are cut to whole seconds before dividing, so 65500 of 130900 gives 65/130, which
     * is 50. A total under one second makes the divisor zero. The double result is then NaN or
     * Infinity, and intValue turns those into 0 or Integer.MAX_VALUE.
     */
    public int computeProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = Double.valueOf(0);

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    private void initView(){

        // The bar is 450 dp wide by 40 dp high, with the width capped at the screen width. For
        // example, at density 2 it is 900 by 80 px, or 720 px wide on a 720 px screen.
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (40 * density);
        int width = (int) (450 * density);

        LayoutInflater.from(getContext()).inflate(R.layout.audio_controls, this, true);
         if(DeviceUtils.getScreenWidth() <= width){
             width = DeviceUtils.getScreenWidth();
         }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0,10,0,0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(params);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_bg));
       bindToUI();
    }

    /**
     * Hours appear only when nonzero, and only the seconds are zero-padded, so 65000 gives "1:05".
     */
    private String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String timer = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000));
        // Add hours if there
        if (hours > 0) {
            timer = hours + ":";

        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = timer + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding with GONE clears the label and bar, so the controls reopen at "0:00".
        if(visibility == View.GONE){
            resetViews();
        }
        super.setVisibility(visibility);
    }

    private void resetViews(){
        mTimeLbl.setText("0:00");
        mProgressBar.setProgress(0);
    }

    public void setPlaying(){
        mIsPlaying = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // Chooses pause or play from the local flag, then flips the flag.
            case R.id.audio_play_img:
                if(mIsPlaying){
                    mPlaybakCallbacks.pause();
                } else {
                    mPlaybakCallbacks.play();
                }
                mIsPlaying = !mIsPlaying;
                break;
            case R.id.audio_close_img:
                closeControls();
                break;
        }
    }

    /**
     * Shows a busy bar and blocks seeking until setMaxProgress re-enables it.
     */
    public void setIndeterminateProgressBar() {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setEnabled(false);
    }

    private class ProgressBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            // only react to changes made by the user
            if(fromUser){
                mPlaybakCallbacks.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //no implementation
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //no implementation
        }
    }





}
