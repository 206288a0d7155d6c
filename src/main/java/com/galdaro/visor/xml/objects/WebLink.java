package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.widget.Toast;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWebLink;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.WebLinkView;

/**
 * A page item that, when tapped, opens its href in WebActivity or, for a mailto: href, opens an
 * email composer.
 */
public class WebLink extends PageItem {

	private static final long serialVersionUID = -3319059924324159900L;

	public static final String WEBLINK_VISITURL = "weblink_visiturl";

	private Integer id;

	private String href;

	private Boolean local;

	{

		// Every WebLink starts with its icon shown; a later setShowIcon call can still turn it
		// off.
		this.setShowIcon(true);
	}

	@Override
	public Integer getId() {

		return id;
	}

	@Override
	public void setId(Integer id) {

		this.id = id;
	}

	/**
	 * Height and width are raised to at least 48 before the base class stores them, so 30x100
	 * becomes 48x100. Both must be non-null, because they are unboxed for the comparison.
	 */
	@Override
	public void setRegion(Integer x, Integer y, Integer width, Integer height) {

		// Tamaño mínimo de 48 para el web link
		if (width < MIN_WIDTH) {

			width = MIN_WIDTH;
		}

		if (height < MIN_HEIGHT) {

			height = MIN_HEIGHT;
		}

		super.setRegion(x, y, width, height);
	}

	public String getHref() {

		return href;
	}

	public void setHref(String href) {

		this.href = href;
	}

	public Boolean getLocal() {

		return local;
	}

	public void setLocal(Boolean local) {

		this.local = local;
	}

	public boolean isMailTo() {

		return MailTo.isMailTo(this.href);
	}

	@Override
	public void onSingleTap(ViewPagerPage page) {

		// si no hay conexión, no cargamos la url
		if (!NetworkUtils.isConnected()) {
			// Offline taps only show a toast: no mail composer, no web page and no VISITURL event.
			Toast.makeText(
					page.getContext(),
					ResourceResolver.getTextByLevel("text_disconnected_info"),
					Toast.LENGTH_LONG).show();
		} else {

			// Mail links record no metric event and are started through IPVDualPagerActivity, not
			// the page's activity.
			if (this.isMailTo()) {

				MailTo mt = MailTo.parse(this.getHref());
				Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
				IPVDualPagerActivity.getInstance().startActivity(i);

			} else {

				// The VISITURL event is queued before WebActivity starts.
				this.createWebLinkEvent();
				this.startFitScreen(page);
			}
		}
	}

	private void createWebLinkEvent() {

		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITURL);
		event.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
		try {
			// The event gets a clone of the current issue context, not the shared object. If
			// cloning fails, the event is only traced and never added. getId() must be non-null
			// here.
			IssueCtx ic = (IssueCtx) VisorApp.getInstance().manager.getCurrentContext()
					.getIssueCtx().clone();
			event.setEventData(new EventDataWebLink(String.valueOf(this.getId().intValue()), this.getHref()));
			event.setIssueCtx(ic);
			MetricManager.getInstance().addLazyEvent(WebLink.WEBLINK_VISITURL, event);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	private void startFitScreen(ViewPagerPage page) {

		Activity activity = page.getParentActivity();
		String uri;

		// getLocal() is unboxed, so local must be set. Local hrefs are plain concatenations of the
		// kiosk path, the payload path and href, so any separators must already be in those parts.
		if (this.getLocal()) {

			uri = ResourcesManager.getInstance().getQuioscosLocalPath()
					+ VisorApp.getInstance().manager.getCurrentContext().getTpupayloadPath()
					+ this.getHref();

		} else {

			uri = this.getHref();
		}

		Intent i = new Intent(activity, WebActivity.class);
		i.putExtra("uri_web", uri);
		i.putExtra("fromwebLink", true);
		i.putExtra("autoscale", true);
		i.putExtra("artlink", this.getArticles());
		i.putExtra("pageItemId", this.getId());
		activity.startActivity(i);
	}

	/**
	 * The single address is wrapped in a one-element array. The message/rfc822 type limits the
	 * chooser to apps that handle mail messages.
	 */
	private Intent newEmailIntent(String address, String subject, String body, String cc) {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (cc != null) {
			intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });
		}
		intent.setType("message/rfc822");
		return intent;
	}

	@Override
	public String toString() {

		return "WebLink [id=" + id + ", href=" + href + ", local=" + local + ", region=" + region
				+ ", showIcon=" + showIcon + ", autoplay=" + autoplay + ", startafter="
				+ startafter + ", iconpos=" + iconpos + "]";
	}

	@Override
	public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo, IndexPath indexpath) {
		return new WebLinkView(context, this, parentInfo);
	}

	@Override
	public String getIconName() {
		return "weblink_icon.png";
	}

}
