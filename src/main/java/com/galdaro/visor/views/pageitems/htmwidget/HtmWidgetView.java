package com.galdaro.visor.views.pageitems.htmwidget;

import android.content.Context;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataHtmlWidget;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

/**
 * Base for HTML widgets. Subclasses enable canSendVisitURL, and createAndSendVisitURL then sends
 * one VISITURL event and clears the flag.
 */
public abstract class HtmWidgetView extends PageItemView<Htmwidget> {
    protected boolean canSendVisitURL;

    protected EventDataHtmlWidget mEventData;

    protected HtmWidgetView(Context aContext, Htmwidget aHtmwidget, ViewPagerPage.ParentInfo aInfo) {
        super(aContext, aHtmwidget, aInfo);

        // Built once per view. Autoplay counts only when it equals 1. A null id or autoplay value
        // throws here when unboxed.
        mEventData = new EventDataHtmlWidget(String.valueOf(mPageItem.getId().intValue()), mPageItem.getUrl(),mPageItem.getAutoplay().intValue() == 1,mPageItem.getLocal());
    }

    @Override
    protected void onPageLeave() {
    }

    @Override
    public void onTapConfirmed() {
        // The return ends only this method. Subclasses that call super still run the rest of their
        // override afterwards.
        if(!NetworkUtils.isConnected() && !mPageItem.isLocal()) {
            Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG).show();
            return;
        }
    }

    protected void createAndSendVisitURL() {
        // The flag is cleared even when cloning fails, so a failed event is not retried.
        if(canSendVisitURL) {

    		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITURL);
    		event.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());

    		try {
				// The event gets a clone of the current issue context rather than the shared
				// instance.
				IssueCtx issueCtx = ((IssueCtx)(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx().clone()));

				event.setEventData(mEventData);

				event.setIssueCtx(issueCtx);
				event.send();

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

            canSendVisitURL = false;
        }
    }

    /**
     * Reports that this View can scroll in the Y direction when the given point lies inside its bounds.
     */
    @Override
    public boolean isAbleToScrollVertically(float aTopX, float aTopY, float aReferenceX, int pointerCount) {
        // Left and top are inclusive, right and bottom exclusive. getLeft() and getTop() are
        // parent coordinates, so the point must be too. aReferenceX and pointerCount are ignored.
        return aTopX >= getLeft() && aTopX < getRight() && aTopY >= getTop() && aTopY < getBottom();
    }

    /**
     * Reports that this View can scroll in the X direction when the given point lies inside its bounds.
     */
    @Override
    public boolean isAbleToScrollHorizontally(float aTopX, float aTopY, float aReferenceX, int pointerCount) {
        return aTopX >= getLeft() && aTopX < getRight() && aTopY >= getTop() && aTopY < getBottom();
    }
}
