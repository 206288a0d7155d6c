/*
 * Shows an embedded image that is too large for a bitmap by placing it in an HTML page inside an
 * observable WebView, which does the scaling and scrolling. The constructor reads only the image
 * bounds to fill in missing embedded sizes, and then load builds the HTML and adds the WebView as
 * the bottom child. The page is loaded on each size change and again on restart. WebView scroll
 * offsets are negated and passed to overlay children so they move with the image.
 */
package com.galdaro.visor.views.pageitems.embeded;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.WebLinkView;
import com.galdaro.visor.views.pageitems.htmwidget.HtmWidgetView;
import com.galdaro.visor.views.pageitems.video.VideoView;
import com.galdaro.visor.xml.objects.Embeded;

/**
 * Class to load embedded content that is bigger than the device can render into a Bitmap.
 * For instance: 5000x5000 bitmaps.
 */
public class EmbededAsHtmlView extends PageItemView<Embeded> implements EmbeddedObservableWebview.OnScrollChangeListener{
	
	public EmbededAsHtmlView(Context context, Embeded pageItem, ViewPagerPage.ParentInfo parent) {
		super (context, pageItem, parent);

		// With inJustDecodeBounds, only the image header is read, giving outWidth and outHeight
		// without allocating pixel memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(VisorApp.getContext().getFullPathOutputFolder() + mPageItem.getSrc(), options);
		
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		// A zero embedded size means unspecified and is filled from the image; this must happen
		// before load, which compares these sizes with the item's size.
		if (mPageItem.getEmbededh() == 0) {
			mPageItem.setEmbededh(imageHeight);
		}
		if (mPageItem.getEmbededw() == 0) {
			mPageItem.setEmbededw(imageWidth);
		}
		
		load();
	}

	private static String IMG_SRC = "{img_src}";
	private static String TEMPLATE = "<!DOCTYPE html><html><body style=\"margin:0px;padding:0px\"><img src=\"" + IMG_SRC + "\" {value}></body></html>";
	private EmbeddedObservableWebview mImgBackground;
	private String uri;
	
	@SuppressLint("NewApi")
	private void load() {
		mImgBackground = new EmbeddedObservableWebview(getContext());
		LayoutParams backgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgBackground.setLayoutParams(backgroundParams);

		// The img src is an absolute path in the output folder, which setAllowFileAccess below
		// lets the WebView read.
		uri = TEMPLATE.replace( IMG_SRC, VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getSrc());

		// Picks the sizing attribute: height 100% when the embedded height equals the item height,
		// otherwise width 100% when the widths match, otherwise the third attribute string.
		// Example: embedded 3000x800 in an item 1200x800 gives height="100%".
		if (mPageItem.getEmbededh() == mPageItem.getHeight()) {
			uri = uri.replace("{value}", "height=\"" + (100) + "%\"");
		} else if (mPageItem.getEmbededw() == mPageItem.getWidth()) {
			uri = uri.replace("{value}", "width=\"" + (100) + "%\"");
		} else {
			uri = uri.replace("{value}", "stryle=\"zoom=" + (100) + "%;\"");
		}

		WebSettings settings = mImgBackground.getSettings();
		settings.setAllowFileAccess(true);

		if (VersionUtils.isGingerbreadMr1OrHigher()) {
			// On these versions the WebView draws in software and bypasses its cache.
			mImgBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		mImgBackground.setVerticalScrollBarEnabled(false);
		mImgBackground.setHorizontalScrollBarEnabled(false);
		
		// Detaches itself on the first touch so later touches pass straight through
		mImgBackground.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				VisorApp.getContext().getPubCtx();
				mImgBackground.setOnTouchListener(null);
				return false;
			}
		});

		mImgBackground.setOnScrollChangeListener(this);	
		
		mImgBackground.setBackgroundColor(Color.TRANSPARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		// Index 0 puts the WebView beneath the overlay children that notifyChildren updates.
		this.addView(mImgBackground, 0);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// resize occurred: load
		if(mImgBackground != null) {
			mImgBackground.loadDataWithBaseURL("file:///android_asset/", uri, "text/html", "utf-8", null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event flagged as touching a screen edge is refused; all other events go to the
		// base class's gesture detector.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onAutoplay() {
	}

	@Override
	protected void onNetworkDisconnected() {
	}

	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	public void onTapConfirmed() {
	}

	@Override
	protected void onRestart() {
		// Blanks the WebView first and then loads the same HTML again.
		mImgBackground.loadUrl("about:blank");
		mImgBackground.loadDataWithBaseURL("file:///android_asset/", uri, "text/html", "utf-8", null);
	}

	@Override
	protected void onPageLeave() {
	}

	@Override
	public boolean isAbleToScrollHorizontally(float downX, float downY,
			float distanceX, int page) {
		//Check for horizontal dragging
		if (mPageItem.getEmbededw() > getWidth()) {
			return (downX >= getLeft() && downX < getRight() && downY >= getTop() && downY < getBottom());
		} else {
			return false;
		}
	}

	@Override
	public boolean isAbleToScrollVertically(float downX, float downY,
			float distanceY, int page) {
		//Check for vertical dragging
		if (mPageItem.getEmbededh() > getHeight()) {
			return (downX >= getLeft() && downX < getRight() && downY >= getTop() && downY < getBottom());
		}
		return false;
	}
	
	private void notifyChildren(int l, int t) {
		// Only HtmWidgetView, VideoView and WebLinkView children receive the offset, so the
		// WebView child and any others are skipped.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			
			if (view instanceof HtmWidgetView || view instanceof VideoView || view instanceof WebLinkView) {
				PageItemView<?> vistaPageItem = (PageItemView<?>)view;
				vistaPageItem.notifyScrollPosition(l, t);
			}
		}
	}
	@Override
	public void onScrollChange(WebView webView, int scrollX, int scrollY,
			int oldX, int oldY) {

		invalidate();
		// Negated so that overlays move opposite to the scroll: a WebView scrolled to scrollX 100
		// sends -100.
		notifyChildren((-scrollX), (-scrollY));
	}
	
}
