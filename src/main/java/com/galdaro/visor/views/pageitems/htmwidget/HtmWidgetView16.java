package com.galdaro.visor.views.pageitems.htmwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.VideoEnabledWebChromeClient;
import com.galdaro.visor.views.VideoEnabledWebView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

@SuppressLint("ViewConstructor")
public class HtmWidgetView16 extends HtmWidgetView {
    private WebView mWeb;

    /**
     * Only stopWebView sets this, and nothing in this class clears it. Once it is true, loadWeb
     * still makes the WebView visible but stops calling loadData or loadUrl.
     */
    private boolean mWasRestarted;

    /**
     * Set to true on detach and in onRestart and never reset here. The fullscreen-exit callback
     * reads it to decide whether to destroy or stop the WebView.
     */
    public boolean mIsDestroyed;
    private VideoEnabledWebChromeClient mWebChromeClient;
    /**
     * Holds the last value passed to toggledFullscreen. onDetachedFromWindow destroys the WebView
     * only while this is false.
     */
    private boolean mFullScreen;

    public HtmWidgetView16(Context aContext, Htmwidget aHtmwidget, ViewPagerPage.ParentInfo aInfo) {
        super(aContext, aHtmwidget, aInfo);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(Context aContext) {
        super.initView(aContext);
        
        if(mPageItem.isTransparent()){
            setBackgroundColor(Color.TRANSPARENT);
        }
        
        // loadWeb arms this only for non-YouTube URLs, so pages that finish before then, and every
        // YouTube load, send no visit metric.
        canSendVisitURL = false;
        
        createWebView();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        mWeb = new VideoEnabledWebView(getContext());
        PageItemView.LayoutParams params = new PageItemView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWeb.setLayoutParams(params);
        // The full-video layout belongs to the activity and is shared by every widget, so the
        // callback below writes activity-wide state.
        mWebChromeClient = new VideoEnabledWebChromeClient(this, IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo);
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                mFullScreen = fullscreen;
                if (fullscreen) {
                    // ARGB black with alpha 0xDD, about 87% opaque, covering the page behind the
                    // fullscreen video.
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setBackgroundColor(0xDD000000);
                    IPVDualPagerActivity.getInstance().mCurrentWebChromeClient = mWebChromeClient;
                    IPVDualPagerActivity.getInstance().reader.mLayoutFullVideo.setClickable(true);
                } else {
                    // Detach skips destroy while in fullscreen. Exiting fullscreen is where the
                    // deferred destroy (or, if still attached, the deferred stop) takes place.
                    if(mIsDestroyed) {
                        // A null window token means the view is no longer attached, so destroying
                        // is final. If it is still attached, it is only reloaded.
                        if(getWindowToken() == null) {
                            mWeb.destroy();
                        } else {
                            stopWebView();
                        }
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
                // Sends only if canSendVisitURL is true, and that call clears it. Later page
                // finishes, such as the reload from stopWebView, send nothing until loadWeb arms
                // it again.
                createAndSendVisitURL();
            }
        });

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

        // If loadWeb returns early because the device is offline with a remote item or a local
        // file is missing, the WebView stays hidden.
        mWeb.setVisibility(View.GONE);

        // The listener removes itself on the first touch
        mWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aEvent) {
                // Returning false lets the WebView still handle this first touch.
                mWeb.setOnTouchListener(null);
                return false;
            }
        });
        if(mPageItem.isTransparent()){
            mWeb.setBackgroundColor(Color.TRANSPARENT);
        }
        addView(mWeb);
    }

    @Override
    public void onTapConfirmed() {
        super.onTapConfirmed();
        loadWeb();
    }

    @Override
    protected void onAutoplay() {
        loadWeb();
    }

    @SuppressLint("NewApi")
    private void loadWeb() {
        // Nothing loads and the view stays hidden. onNetworkReEstablished retries only for
        // autoplay items.
        if(!NetworkUtils.isConnected() && !mPageItem.isLocal()) {
            return;
        }
        String url = mPageItem.getUrl();
        boolean isYouTubeVideo = AppConfig.getInstance().isYouTubeVideo(getContext(), url);

        if(isYouTubeVideo){
            String videoId = AppConfig.getInstance().getYoutubeId(getContext(), url);
            String data = mPageItem.getYouTubeHtml(getContext(), videoId);
            if(!mWasRestarted) {
                mWeb.loadData(data, "text/html", "UTF-8");
            }
        } else {
            canSendVisitURL = true;

            if(mPageItem.isLocal()) {
                url = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + url;

                if(!IOUtils.existFile(url)){
                    return;
                }
                url = "file://" + url;
            }

            if(!mWasRestarted) {
                mWeb.loadUrl(url);
            }
        }

        mWeb.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
        // Draws a grey veil (alpha 190, RGB 204,204,204) over the children while offline, but only
        // for autoplay items.
        if(!NetworkUtils.isConnected() && mPageItem.getAutoplay() != 0) {
            aCanvas.drawARGB(190, 204, 204, 204);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before the fullscreen check so that a later fullscreen exit knows to finish the
        // teardown.
        mIsDestroyed = true;
        // While fullscreen the WebView is kept alive. The fullscreen callback destroys it later.
        if(mWeb != null && !mFullScreen) {
            mWeb.destroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNetworkDisconnected() {
        // Acts only on a widget that loadWeb has already shown.
        if(mWeb.getVisibility() == View.VISIBLE) {
            restart();
            if(mPageItem.getAutoplay() != 0) {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Unlike detach, this does not destroy the WebView. It reloads it through stopWebView,
        // which also makes later loadWeb calls skip loading.
        mIsDestroyed = true;
        if(mWeb != null) {
            stopWebView();
        }
    }

    @Override
    protected void onNetworkReEstablished() {
        if(mPageItem.getAutoplay() != 0) {
            loadWeb();
        }
    }

    @SuppressLint("NewApi")
    void stopWebView() {
       if(mWeb != null) {
           mWasRestarted = true;
           mWeb.reload();
       }
   }
}
