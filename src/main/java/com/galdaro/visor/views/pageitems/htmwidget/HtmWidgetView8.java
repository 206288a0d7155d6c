/*
 * Renders the widget without embedding a WebView: it shows a play icon from an issue-level
 * drawable, and a tap opens WebActivity with the resolved URL. After starting that activity it
 * arms and sends one visit metric. The autoplay, restart and network hooks are left empty, so only
 * a tap does anything.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.xml.objects.Htmwidget;

public class HtmWidgetView8 extends HtmWidgetView {
    private boolean eventAlreadySended = false;


    protected HtmWidgetView8(Context aContext, Htmwidget aHtmwidget, ViewPagerPage.ParentInfo aInfo) {
        super(aContext, aHtmwidget, aInfo);
        
        setBackgroundColor(Color.TRANSPARENT);

        // Overrides the item's own icon settings before initIconPlay, so this variant always shows
        // the icon.
        mPageItem.setShowIcon(true);
        mPageItem.setIconpos(4);
        initIconPlay(80, 60);
    }

    @Override
    protected Drawable loadIconOfItem() {
        return  ResourceResolver.getDrawableByLevel(getContext(),"htmwidget_video_fullscreen.png", ResourceResolver.Level.ISSUE);
        
    }

    @Override
    public void onTapConfirmed() {
        // The base method's early return when offline ends only the base method. Execution here
        // continues to build the URL and open WebActivity.
        super.onTapConfirmed();

        if(!eventAlreadySended) {
            eventAlreadySended = true;
            VisorApp.getContext().getPubCtx();
            VisorApp.getContext().getIssueCtx();
        }


        String url;
        if(mPageItem.isLocal()) {
            url = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getUrl();

            // A missing local file ends the tap with no activity and no metric.
            if(!IOUtils.existFile(url)){
                return;
            }
            url = "file://" + url;
        } else {
            url = mPageItem.getUrl();
        }

        Intent openWeb = new Intent(mParentInfo.getActivity(),WebActivity.class);
        // The URL and a flag marking the source as an htmwidget travel as Intent extras under
        // these keys.
        openWeb.putExtra("uri_web", url);
        openWeb.putExtra("fromHtmwidget",true);
        mParentInfo.getActivity().startActivity(openWeb);
        // Arming just before the send makes each tap that reaches this point send one visit event.
        canSendVisitURL = true;
        createAndSendVisitURL();
    }

    @Override
    protected void onAutoplay() throws ResourceNotFoundException {
    }

    @Override
    protected void onRestart() throws ResourceNotFoundException {
    }

    @Override
    protected void onNetworkDisconnected() throws ResourceNotFoundException {
    }

    @Override
    protected void onNetworkReEstablished() throws ResourceNotFoundException {
    }

}
