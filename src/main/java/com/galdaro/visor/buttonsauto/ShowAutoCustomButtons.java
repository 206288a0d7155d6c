/*
 * Opens a configured URL in WebActivity after a short delay each time the app returns to the
 * foreground, until the user opts out. insertAutoCustomButton builds the instance and loads the
 * button. The host activity must then forward its resume, pause, result and destroy callbacks, so
 * that this object observes AppEnterForeground only while its activity is active. Once a launch is
 * queued, it stops observing. When the web screen returns, a dialog asks whether to keep showing
 * it, and a yes stores a per-URL opt-out in shared preferences so that later instances start
 * disabled.
 */
package com.galdaro.visor.buttonsauto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.Constants;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import java.util.Observable;
import java.util.Observer;

public class ShowAutoCustomButtons implements Observer {

    /**
     * Milliseconds between a foreground notification and the opening of the web screen.
     */
    private static final long SHOW_DELAY = 700;
    /**
     * True when there is no button or its URL was opted out; show, the dialog and observer
     * registration then return early.
     */
    private boolean mDisabled;
    private Activity mActivity;
    private LateralMenuItem mCustomButton;

    /**
     * Its callback does nothing; the handler only runs the posted delayed launch on the looper of
     * the thread that builds this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    private ShowAutoCustomButtons(Activity activity){
        mActivity = activity;
        mDisabled = false;
    }

    public static ShowAutoCustomButtons insertAutoCustomButton(Activity activity, Context context){
        ShowAutoCustomButtons showAutoCustomButtons = new ShowAutoCustomButtons(activity);
        showAutoCustomButtons.setCustomButton(AppConfig.getInstance().getAutomaticCustomButton(context));
        return showAutoCustomButtons;
    }

    private void setCustomButton(LateralMenuItem customButton){
        mCustomButton = customButton;
        if(mCustomButton != null) {
            // The opt-out is stored per URL, so a newly configured URL starts enabled again.
            mDisabled = isDisabled(mCustomButton.getUrl());
        }else{
            mDisabled = true;
        }
    }

    public void show(){
        if(mDisabled | !NetworkUtils.isConnected()){
            return;
        }

        show(SHOW_DELAY);
    }

    /**
     * A delay of zero still posts the launch, so it always runs on a later pass of the handler's
     * looper.
     */
    public void show(long delay){
        if(mDisabled || !NetworkUtils.isConnected()){
            return;
        }


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed while the launch was pending
                if(mActivity == null){
                    return;
                }
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("uri_web", mCustomButton.getUrl());
                intent.putExtra("autoscale", true);
                intent.putExtra("fullScreen", mCustomButton.isFullScreen());
                intent.putExtra("custombuttonlabel", mCustomButton.getLabel());
                // The request code identifies this launch in the activity's result callback.
                mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_AUTO_CUSTOM_BUTTONS);
            }
        }, delay);

        // Observation stops as soon as the launch is queued, so further foreground events cannot
        // queue duplicate launches; it resumes through onResumeActivity or a no answer in the
        // dialog.
        unregisterObserver();
    }

    private static boolean isDisabled(String url){
        return SharedPreferencesWrapper.isAutoCustomButtonDisabled(url);
    }

    private void disabledButton(){
        SharedPreferencesWrapper.saveAutoCustomButtonDisabled(mCustomButton.getUrl());
        mDisabled = true;
    }

    private void registerObserver(){
        if(mDisabled){
            return;
        }

        VisorApp.getInstance().registerAppEnterForegroundObserver(this);
    }

    private void unregisterObserver(){
        if(mDisabled){
            return;
        }

        VisorApp.getInstance().deleteAppEnterForegroundObserver(this);
    }

    public void onResumeActivity(){
        registerObserver();
    }

    public void onPauseActivity(){
        unregisterObserver();
    }

    public void onActivityResult(){
        if(mDisabled){
            return;
        }

        new AlertDialog.Builder(mActivity)
                .setMessage(ResourceResolver.getTextByLevel("text_dialog_auto_custom_button"))
                .setPositiveButton(ResourceResolver.getTextByLevel("text_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Unregistering must happen before disabling, because unregisterObserver
                        // does nothing once mDisabled is true; the registerObserver that follows
                        // then returns without registering.
                        unregisterObserver();
                        disabledButton();
                        registerObserver();
                    }
                })
                .setNegativeButton(ResourceResolver.getTextByLevel("text_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        registerObserver();
                    }
                })
                .show();
    }

    /**
     * Clearing the activity makes any launch still pending in the handler find null and skip.
     */
    public void onDestroyActivity(){
        unregisterObserver();
        mActivity = null;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Other observables are ignored; each foreground event received while registered tries
        // another launch through show().
        if(observable instanceof  AppEnterForeground){
            show();
        }
    }
}
