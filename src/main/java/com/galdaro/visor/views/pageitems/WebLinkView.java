/*
 * Presents a tappable web-link area on a page. A confirmed tap is passed to the WebLink item
 * together with the page's root parent, and while the root parent asks for overlays, the view
 * tints itself by link type. It never claims horizontal or vertical scrolls. It also has a helper
 * that opens the link in WebActivity and a static builder for an email intent.
 */
package com.galdaro.visor.views.pageitems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.WebLink;

@SuppressLint("ViewConstructor")
public class WebLinkView extends PageItemView<WebLink> {

    private static final String LOG_TAG = WebLinkView.class.getSimpleName();

    public WebLinkView(Context context, WebLink link, ViewPagerPage.ParentInfo parentInfo) {
        super(context, link, parentInfo);
    }

    @Override
    public boolean isAbleToScrollHorizontally(float xPosition, float yPosition, float delta, int pointerCount) {
        return false;
    }

    @Override
    public boolean isAbleToScrollVertically(float xPosition, float yPosition, float delta, int pointerCount) {
        return false;
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onTapConfirmed() {
        // The WebLink item itself decides what the tap does, given the page's root parent.
        mPageItem.onSingleTap(mParentInfo.getRootParent());
    }

    @Override
    protected void onAutoplay() {

    }

    @Override
    protected void onPageLeave() {
    }

    @Override
    protected void onNetworkDisconnected() {

    }

    @Override
    protected void onNetworkReEstablished() {
        // Delegates to onRestart, whose body is empty.
        onRestart();
    }

    private void startFitScreen() {
        // The hosting Activity from the parent info is needed to launch WebActivity.
        Activity activity = mParentInfo.getActivity();

        String uriWebLinkLocal = "";
        // A local link joins the local storage root, the current context's payload path and the
        // href with no separators, so each part must supply its own slashes. A remote href is used
        // unchanged.
        if (mPageItem.getLocal()) {
            // If webLink is local we must obtain its uri first
            uriWebLinkLocal = ResourcesManager.getInstance().getQuioscosLocalPath() +
                    VisorApp.getInstance().manager.getCurrentContext().getTpupayloadPath() +
                    mPageItem.getHref();
        }
        else {
            // If webLink is not local then the uriWebLinkLocal is the href result of the webLink
            uriWebLinkLocal = mPageItem.getHref();
        }

        // WebActivity receives the resolved location under the extra key uri_web.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("uri_web", uriWebLinkLocal));
    }

    /**
     * Builds an ACTION_SEND intent with type "message/rfc822", which targets apps that handle
     * email. EXTRA_EMAIL and EXTRA_CC expect arrays, so the address and a given cc each go into a
     * one-element array.
     */
    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc leaves EXTRA_CC unset rather than adding a one-element array that holds null.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        }
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Logs at debug level when the garbage collector finalizes this view, after the parent
     * finalizer has run.
     */
    @SuppressWarnings("unused")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d(LOG_TAG, "finalize");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is set again on every draw: a translucent tint while the root parent asks
        // for overlays (one color for local links, another for remote ones), and transparent
        // otherwise. Child views are then drawn over it.
        if (mParentInfo.getRootParent().getPaintOverlays()) {
            if (mPageItem.getLocal()) {
                setBackgroundColor(Color.parseColor("#55FFFF00"));
            }
            else {
                setBackgroundColor(Color.parseColor("#550000FF"));
            }
        }
        else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        super.dispatchDraw(canvas);
    }
}
