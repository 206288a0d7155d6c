/*
 * A WebView that passes each scroll position change on to at most one listener, after the
 * WebView's own handling. Setting a listener replaces the previous one, and null turns
 * notification off.
 */
package com.galdaro.visor.views.pageitems.embeded;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EmbeddedObservableWebview extends WebView {

	private OnScrollChangeListener onScrollChangeListener;

	public EmbeddedObservableWebview(Context context) {
		super(context);
	}

	public EmbeddedObservableWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmbeddedObservableWebview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangeListener(
			OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	public OnScrollChangeListener getOnScrollChangeListener() {
		return onScrollChangeListener;
	}

	public interface OnScrollChangeListener {
		/**
		 * Gets the new offsets in scrollX and scrollY and the previous ones in oldX and oldY.
		 */
		void onScrollChange(WebView webView, int scrollX, int scrollY,
				int oldX, int oldY);
	}

}
