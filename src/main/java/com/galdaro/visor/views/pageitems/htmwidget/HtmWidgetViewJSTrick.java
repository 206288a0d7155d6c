/*
 * Embeds the page in a WebView like HtmWidgetView16, but after each page finish it also loads the
 * supplied script string as a URL into the same WebView. When VideoEnabledWebView reports a video
 * URL, onVideoFound replaces the WebView with a native Video page item. The WebView is stopped by
 * delayed runnables that pause it and load a blank page, queued in pairs. Each runnable checks
 * that mWeb still refers to the instance it was queued for. onRestart tears down and recreates the
 * WebView rather than reloading it, and fullscreen state is shared with the activity's full-video
 * layout.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemFactory;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.Video;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HtmWidgetViewJSTrick extends HtmWidgetView implements VideoEnabledWebView.OnVideoFoundListener {
    /**
     * Set to null by onVideoFound, and by onRestart until createWebView replaces it. loadWeb,
     * stopWebView, onDetachedFromWindow and onNetworkDisconnected check it for null.
     */
    private WebView mWeb;

    private String mJavascript;

    public boolean mIsDestroyed;
    private VideoEnabledWebChromeClient mWebChromeClient;
    private boolean mFullScreen;

    public HtmWidgetViewJSTrick(Context aContext, Htmwidget aHtmwidget, ViewPagerPage.ParentInfo aInfo, String aJavascript) {
        super(aContext, aHtmwidget, aInfo);
        mJavascript = aJavascript;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(Context aContext) {
        super.initView(aContext);

        if(mPageItem.isTransparent()){
            setBackgroundColor(Color.TRANSPARENT);
        }

        canSendVisitURL = false;

        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        VideoEnabledWebView videoEnabledWebView = new VideoEnabledWebView(getContext());
        // Registering this view lets the WebView call onVideoFound when it detects a video.
        videoEnabledWebView.mVideoFoundListener = this;
        mWeb = videoEnabledWebView;
        PageItemView.LayoutParams params = new PageItemView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWeb.setLayoutParams(params);
        mWebChromeClient = new VideoEnabledWebChromeClient(this, IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo);
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                mFullScreen = fullscreen;
                if (fullscreen) {
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(0xDD000000);
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(true);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = mWebChromeClient;
                } else {
                    if(mIsDestroyed) {
                        // Two stops run, at 100 ms and 1500 ms after fullscreen ends, and each one
                        // pauses and blanks the page again.
                        stopWebView(100);
                        stopWebView(1500);
                    }
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(Color.TRANSPARENT);
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(false);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = null;
                }
            }
        });
        mWeb.setWebChromeClient(mWebChromeClient);

        mWeb.setWebViewClient(new WebViewClient() {
            /**
             * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
             */
            @Override
            public void onPageFinished(WebView aView, String aUrl) {
                super.onPageFinished(aView, aUrl);
                createAndSendVisitURL();
                // Runs after the metric send on every finished page. The factory builds this class
                // only when the script is non-null and non-empty.
                mWeb.loadUrl(mJavascript);
            }
        });

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWeb.setVisibility(View.GONE);

        mWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if(mPageItem.isTransparent()){
            mWeb.setBackgroundColor(Color.TRANSPARENT);
        }
        // Index 0 puts the WebView behind any children already added to this view.
        addView(mWeb, 0);
    }

    @Override
    public void onTapConfirmed() {
        super.onTapConfirmed();
        loadWeb();
    }

    @Override
    protected void onAutoplay() {
        // The load is posted to run 50 ms later instead of during the autoplay call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWeb();
            }
        }, 50);
    }

    private void loadWeb() {
        if(!NetworkUtils.isConnected() && !mPageItem.isLocal()) {
            return;
        }
        if(mWeb == null) {
            return;
        }
        String url;

        // This is armed before the local-file check, so if the file is missing the flag stays true
        // and the next finished page sends the event.
        canSendVisitURL = true;
        if(mPageItem.isLocal()) {
            url = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getUrl();
            if(!IOUtils.existFile(url)){
                return;
            }
            url = "file://" + url;
        } else {
            url = mPageItem.getUrl();
        }
        mWeb.setVisibility(View.VISIBLE);
        mWeb.loadUrl(url);
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
        if(!NetworkUtils.isConnected() && mPageItem.getAutoplay() != 0) {
            aCanvas.drawARGB(190, 204, 204, 204);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsDestroyed = true;
        if(mWeb != null && !mFullScreen) {
            // Unlike HtmWidgetView16, detach never destroys the WebView here. It only queues the
            // pause-and-blank stops at 10 ms and 1500 ms.
            stopWebView(10);
            stopWebView(1500);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNetworkDisconnected() {
        if(mWeb != null && mWeb.getVisibility() == View.VISIBLE) {
            restart();
            if(mPageItem.getAutoplay() != 0) {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Set to true only for the duration of the teardown and reset at the end, so after a
        // restart a fullscreen exit queues no stops.
        mIsDestroyed = true;
        if(mWeb != null) {
            stopWebView(10);
            stopWebView(1500);
            // This removes every child, including a video added by onVideoFound. The stops queued
            // above do nothing once mWeb has been replaced below.
            removeAllViews();
            mWeb.destroy();
            mWeb = null;
        }
        // If onVideoFound already nulled mWeb, nothing is removed, so the native video stays and a
        // new hidden WebView is inserted beneath it.
        createWebView();
        mIsDestroyed = false;
    }

    @Override
    protected void onNetworkReEstablished() {
        if(mPageItem.getAutoplay() != 0) {
            loadWeb();
        }
    }

    void stopWebView(final int aDelay) {
        // The runnable does nothing if mWeb no longer holds the WebView it was queued for.
        if(mWeb != null) {
            final WebView web = mWeb;
            // The runnable is posted on the WebView itself, and the delay is in milliseconds.
            mWeb.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if(mWeb != web) {
                        return;
                    }
                    // Pauses the WebView through reflection and loads a blank page to stop playback
                    try {
                        // Looks up WebView's public no-argument onPause and invokes it on mWeb. If
                        // that throws, the blank page is not loaded and the exception is only
                        // printed.
                        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null).invoke(mWeb, (Object[])null);
                        // Loading the bundled asset page replaces the current content, which ends
                        // playback in the old page.
                        mWeb.loadUrl("file:///android_asset/empty.html");
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, aDelay);
        }
    }


    @Override
    public void onVideoFound(String url) {
        // The stop is queued before mWeb is nulled. It therefore finds the field changed and
        // does nothing.
        removeAllViews();
        stopWebView(0);
        mWeb.destroy();
        mWeb = null;
        // The video takes the widget's size and id, autoplays with controls shown, starts after 0,
        // has no icon, is remote and does not start fullscreen.
        Video video = new Video();
        video.setRegion(0, 0, mPageItem.getWidth(), mPageItem.getHeight());
        video.setUrl(url);
        video.setId(mPageItem.getId());
        video.setStartFullScreen(false);
        video.setAutoplay(1);
        video.setLocal(false);
        video.setShowControls(true);
        video.setStartafter(0);
        video.setShowIcon(false);
        ArrayList<PageItem> videos = new ArrayList<PageItem>(1);
        videos.add(video);
        // The one-element list goes to PageItemFactory along with this view and mInfoAboutMe, then
        // autoplay is started for the children.
        PageItemFactory.addPageItems(this, videos, mInfoAboutMe, null);
        startAutoplayChilds();
    }
}
