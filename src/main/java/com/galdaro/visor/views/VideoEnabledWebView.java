package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView whose pages can report a video they hold. A script loaded into the page calls
 * VideoEnabledWebView.onVideoFound(url) from JavaScript, and mVideoFoundListener gets the url on
 * the UI thread.
 */
public class VideoEnabledWebView extends WebView {

    public interface OnVideoFoundListener {
        void onVideoFound(String url);
    }

    /**
     * Global name page scripts use to reach the Java interface.
     */
    private static final String INTERFACE_NAME = "VideoEnabledWebView";

    public OnVideoFoundListener mVideoFoundListener;

    public VideoEnabledWebView(Context context) {
        super(context);
        addVideoInterface();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addVideoInterface();
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void addVideoInterface() {
        addJavascriptInterface(new VideoInterface(), INTERFACE_NAME);
    }

    public class VideoInterface {
        /**
         * Called on the WebView's JavaScript thread, so the listener is reached through the main
         * looper: it changes views.
         */
        @JavascriptInterface
        public void onVideoFound(final String url) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoFoundListener != null) {
                        mVideoFoundListener.onVideoFound(url);
                    }
                }
            });
        }
    }
}
