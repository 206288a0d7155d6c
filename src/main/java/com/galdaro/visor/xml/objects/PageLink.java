/*
 * A tappable page item that, on a single tap, sends the reader to a target item and page and then
 * records the jump as metrics. The metric event carries the id of the page the tap came from.
 * After that, the running page-visit event is sent and a new one is started with the origin
 * "pageLink".
 */
package com.galdaro.visor.xml.objects;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.views.ViewPagerPage;

public class PageLink extends PageItem {

	private static final long serialVersionUID = -6946837274698138627L;
	private Integer pageid;
	private Integer itemid;
	private Integer id;

	/**
	 * Both targets start at 0. Because setPageId ignores null, pageid never becomes null, while
	 * setItemid accepts null.
	 */
	public PageLink() {
		this.setItemid(0);
		this.setPageId(0);
	}


	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getItemid() {
		return itemid;
	}
	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}
	public Integer getPageid() {
		return pageid;
	}
	/**
	 * A null argument leaves the previous page id in place, which after construction is 0.
	 */
	public void setPageId(Integer pageid) {
		if (pageid!=null)
			this.pageid = pageid;
	}

	@Override
	public void onSingleTap(ViewPagerPage viewPage) {
		// Read before navigating, so the metric records the page the link sits on, not the page it
		// points to.
		Integer pageSource = viewPage.getPage().getId();
		IPVDualPagerActivity.getInstance().reader.goToPage(getItemid(), getPageid());

		// Envio de métricas
		PubCtx pubCtx = VisorApp.getContext().getPubCtx();
		IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();
		MetricEvent ev = MetricManager.getInstance().newEvent(MetricEvent.EventType.PAGELINK);
		ev.setEventData(new EventDataID(String.valueOf(pageSource)));
		ev.setPubCtx(pubCtx);
		ev.setIssueCtx(issueCtx);
		ev.send();

		// The current visit event is closed first, then a new visit event is opened labelled with
		// this link as its origin.
		IPVDualPagerActivity.sendEventVisitPage();
		IPVDualPagerActivity.initEventVisitPage("pageLink");
	}

	@Override
	public String toString() {
		return "PageLink [id=" + id + ", itemid=" + itemid
				+ ", region=" + region + ", showIcon=" + showIcon
				+ ", autoplay=" + autoplay + ", startafter=" + startafter
				+ ", iconpos=" + iconpos + "]";
	}

	@Override
	public String getIconName() {
		return "pagelink_icon.png";
	}
	
}
