/*
 * Builds and dispatches analytics events through the MASClient singleton for reading activity in
 * the viewer: issues, pages, links, media, slideshows, hotspots, layers, strips, downloads,
 * purchases and article categorization. Stored events work as pairs: a start method creates an
 * IMASEvent, fills it with publication context ids through addIdsToEvent and stores it under a
 * key, and a later call pops it and passes it to sendEvent. Fixed keys in UniqueKeys allow one
 * such event at a time per kind, while a KeyPrefix joined with an item id gives one stored event
 * per item. Events pushed with the current page id as group are flushed together by
 * sendAllEventsFromPage, so that call must follow the page's start calls. One-shot interactions
 * build and send an event at once without storing it.
 */
package com.galdaro.visor.mas;

import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.MASClientHelper;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.visor.fragments.CabeceraFragment;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.Article;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.View360;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Clase con todos los métodos necesarios para el uso particular del MASClient en el visor
 *
 */
public class VisorMASHelper extends MASClientHelper {

	/**
	 * Event type ids passed as the first argument of MASEvent.newInstance. Several kinds share an
	 * id: the fullscreen and embedded slideshows both use EVENT_ID_READ_SLIDESHOW, and single
	 * hotspots and hotspot groups both use EVENT_ID_READ_HOTSPOT.
	 */
	static public int EVENT_ID_DOWNLOAD = 4;
	static public int EVENT_ID_CATEGORIZE = 23;
	static public int EVENT_ID_READ_PUBLICATION = 5;
	static public int EVENT_ID_READ_PAGE = 6;
	static public int EVENT_ID_READ_ARTICLE = 7;
	static public int EVENT_ID_READ_ART_LINK = 8;
	static public int EVENT_ID_READ_PAGE_LINK = 9;
	static public int EVENT_ID_READ_WEB_LINK = 10;
	static public int EVENT_ID_READ_HTMLWidget = 11;
	static public int EVENT_ID_READ_AUDIO = 12;
	static public int EVENT_ID_READ_VIDEO = 13;
	static public int EVENT_ID_READ_SLIDESHOW = 14;
	static public int EVENT_ID_READ_EMBEDDED = 15;
	static public int EVENT_ID_READ_HOTSPOT = 16;
	static public int EVENT_ID_READ_LAYER = 17;
	static public int EVENT_ID_READ_STRIP = 18;
	static public int EVENT_ID_READ_VISTA360 = 19;
	static public int EVENT_ID_READ_VISTA_PANORAMICA = 20;
	static public int EVENT_ID_NOTIFICATION = 21;
	static public int EVENT_ID_PURCHASE = 22;
	static public int EVENT_ID_CUSTOM_BUTTON = 24;


	/**
	 * Si no existe el evento de botón personalizado lo crea y lo inicia; si existe lo reanuda.
	 */
	static public void startCustomButton(String name, String URL) {
		// The literal equals UniqueKeys.CUSTOM_BUTTON, so only one custom button event is tracked
		// at a time; a second call while it is still stored resumes the first event and ignores
		// the new name and URL.
		if (!MASClient.MAS().hasEventLazy(";*custom_button*;")) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_CUSTOM_BUTTON, true, CUSTOM_BUTTON_ORDER);
			event.addExtraParameter(ParamNames.NAME, name);
			event.addExtraParameter("URL", URL);
			event.start();
			MASClient.MAS().pushEventLazy(";*custom_button*;", event);
		}
		else {
			MASClient.MAS().getEventLazy(";*custom_button*;").resume();
		}
	}

	/**
	 * Sends immediately with a timespan of "0" instead of timing the visit; the stored event from
	 * startCustomButton is sent by the no-argument sendCustomButton instead.
	 */
	static public void sendCustomButton(String name, String URL) {
		// No tiene la clave "*custom_button*" para que se pueda disparar el evento 
		IMASEvent event = MASEvent.newInstance(EVENT_ID_CUSTOM_BUTTON, true, CUSTOM_BUTTON_ORDER);
		event.addExtraParameter(ParamNames.NAME, name);
		event.addExtraParameter("URL", URL);
		event.addExtraParameter("timespan", "0");
		MASClient.MAS().sendEvent(event);
	}

	/**
	 * Opens the issue reading session; the two counter parameters are raised by
	 * incReadIssuePageCounter and incReadIssueArtCounter while the issue is open. It must run
	 * before the increment, pause and send methods, which fetch the event by the same fixed key
	 * without checking that it exists.
	 */
	static public void startReadIssue(PubCtx pubCtx) {
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_PUBLICATION, true, READ_PUBLICATION_ORDER);
		addIdsToEvent(pubCtx, event);
		event.addCounterExtraParameter(ParamNames.NUM_PAGE);
		event.addCounterExtraParameter(ParamNames.NUM_ARTICLE);
		event.start();
		MASClient.MAS().pushEventLazy(UniqueKeys.READ_ISSUE, event);
	}

	/**
	 * Counts a page against the open issue event, passing the current page id; isCtx.getPage()
	 * must not be null here.
	 */
	static public void incReadIssuePageCounter(IssueCtx isCtx) {
		MASClient.MAS().getEventLazy(UniqueKeys.READ_ISSUE).incCounter(ParamNames.NUM_PAGE, isCtx.getPage().mId);
	}

	/**
	 * Same as the page counter but for the article counter, again passing the current page id.
	 */
	static public void incReadIssueArtCounter(IssueCtx isCtx) {
		MASClient.MAS().getEventLazy(UniqueKeys.READ_ISSUE).incCounter(ParamNames.NUM_ARTICLE, isCtx.getPage().mId);
	}

	/**
	 * Pops, finishes and sends the issue event; unlike sendReadPage there is no existence check,
	 * so startReadIssue must have run first.
	 */
	static public void sendReadIssue() {
		MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(UniqueKeys.READ_ISSUE).finish());
	}

	/**
	 * Pauses the issue event through pauseBackground while it stays stored, so a later
	 * sendReadIssue still finds it.
	 */
	static public void pauseBackgroundReadIssue() {
		MASClient.MAS().getEventLazy(UniqueKeys.READ_ISSUE).pauseBackground();
	}

	/**
	 * Records the orientation at the moment the page event starts; publication ids and page
	 * numbers are attached later by setContextToReadPage, which only finds the event if this ran
	 * first.
	 */
	static public void startReadPage() {
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_PAGE, false, READ_PAGE_ORDER);
		event.addExtraParameter(ParamNames.ORIENTATION, (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) ? "landscape" : "portrait");
		MASClient.MAS().pushEventLazy(UniqueKeys.READ_PAGE, event.start());
	}

	static public void setContextToReadPage(PubCtx pbCtx, IssueCtx isCtx) {
		// Capturamos todas las excepciones
		try {
			// Does nothing when no page event is stored. Any exception, such as a null isCtx or a
			// page index that is not numeric, is swallowed, leaving whatever parameters were
			// already added.
			if (MASClient.MAS().hasEventLazy(UniqueKeys.READ_PAGE)) {
				IMASEvent event = MASClient.MAS().getEventLazy(UniqueKeys.READ_PAGE);
				addIdsToEvent(pbCtx, event);
				if (isCtx.getPage() != null) {
					// Indexes are held as zero-based strings and reported one-based: an
					// mVertPageIndex of "0" becomes vertPagNum 1, and "2" becomes 3.
					event.addExtraParameter(ParamNames.VERT_PAGE_NUM, Integer.parseInt(isCtx.getPage().mVertPageIndex) + 1);
					event.addExtraParameter(ParamNames.HORZ_PAGE_NUM, Integer.parseInt(isCtx.getPage().mHorzPageIndex) + 1);
					event.addExtraParameter(ParamNames.PAG_NAME, isCtx.getPage().mName);
					// Añadimos también el id de la página
					event.addExtraParameter("pageId", isCtx.getPage().mId);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when no page event is stored, so calling it twice or before startReadPage sends
	 * nothing.
	 */
	static public void sendReadPage() {
		if (MASClient.MAS().hasEventLazy(UniqueKeys.READ_PAGE)) {
			IMASEvent event = MASClient.MAS().popEventLazy(UniqueKeys.READ_PAGE);
			MASClient.MAS().sendEvent(event.finish());
		}
	}

	/**
	 * Crea el evento de descarga y lo guarda con el identificador dado
	 * 
	 * @param id
	 *            Identificador de la descarga
	 */
	static public void startDownloadEvent(String id, PubCtx pubCtx, CabeceraFragment.PURCHASE_TYPE purchaseType) {
		// The event is stored under the caller's id rather than a fixed key, so several downloads
		// can be tracked at once; existsDownloadEvent and sendDownloadEvent look it up by the same
		// id.
		IMASEvent event = MASEvent.newInstance(EVENT_ID_DOWNLOAD, true, DOWNLOAD_ORDER);
		// A null purchaseType leaves accesType out; each handled type maps to a
		// DOWNLOAD_PURCHASE_TYPES code, e.g. STORE_SUBSCRIPTION gives "1", FREE gives "3", and
		// both in-app types share "2".
		if (purchaseType != null) {
			switch (purchaseType) {
			case INAPP_CONSUMABLE:
			case INAPP_NONCONSUMABLE:
				event.addExtraParameter("accesType", String.valueOf(DOWNLOAD_PURCHASE_TYPES.INAPP));
				break;
			case STORE_SUBSCRIPTION:
				event.addExtraParameter("accesType", String.valueOf(DOWNLOAD_PURCHASE_TYPES.SUS_STORE));
				break;
			case INT_SUBSCRIPTION:
				event.addExtraParameter("accesType", String.valueOf(DOWNLOAD_PURCHASE_TYPES.SUS_INT));
				break;
			case FREE:
				event.addExtraParameter("accesType", String.valueOf(DOWNLOAD_PURCHASE_TYPES.FREE));
				break;
			default:
				// Any other PURCHASE_TYPE constant aborts the call before the event is stored.
				throw new IllegalArgumentException("Tipo de acceso (" + purchaseType + ") no soportado.");
			}
		}
		// Unlike addIdsToEvent, names and the publication date are added too; a missing context
		// part yields empty strings rather than leaving the parameter out.
		PubCtx.Tpu tpu = pubCtx.getTpu();
		event.addExtraParameter("tpuIDsys", (tpu != null) ? tpu.getIdSys() : "");
		event.addExtraParameter("tpuID", (tpu != null) ? tpu.getId() : "");
		event.addExtraParameter("tpuName", (tpu != null) ? tpu.getName() : "");

		PubCtx.Pub pub = pubCtx.getPub();
		event.addExtraParameter("pubID", (pub != null) ? pub.getId() : "");
		event.addExtraParameter("pubName", (pub != null) ? pub.getName() : "");
		event.addExtraParameter("pubDate", (pub != null) ? pub.getDate() : "");

		PubCtx.Edc edc = pubCtx.getEdc();
		event.addExtraParameter("edcID", (edc != null) ? edc.getId() : "");
		event.addExtraParameter("edcName", (edc != null) ? edc.getName() : "");

		PubCtx.Addon addon = pubCtx.getAddon();
		event.addExtraParameter("addonID", (addon != null) ? addon.getId() : "");
		event.addExtraParameter("addonName", (addon != null) ? addon.getName() : "");
		// Adds the user only for user-and-password logins.
		addUserToEvent(event);
		MASClient.MAS().pushEventLazy(id, event);
	}

	/**
	 * @see VisorMASHelper#startDownloadEvent(String, PubCtx, CabeceraFragment.PURCHASE_TYPE)
	 * @param id
	 */
	static public boolean existsDownloadEvent(String id) {
		return MASClient.MAS().hasEventLazy(id);
	}

	/**
	 * Pops and sends the stored download event; a missing id is reported through
	 * SystemUtils.sendHandledException instead of throwing.
	 */
	static public void sendDownloadEvent(String id) {
		if (MASClient.MAS().hasEventLazy(id)) {
			MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(id));
		} else {
			SystemUtils.sendHandledException("Envío de evento de descarga perdido: " + id);
		}
	}

	/**
	 * Categorize events for the linked articles go out first, then a timed link event is stored
	 * under the fixed ART_LINK key until sendArtLink; a negative itemIdentifier leaves pageItemId
	 * out.
	 */
	static public void startArtLink(PubCtx pubCtx, int itemIdentifier, Article[] article) {
		sendCategorize(pubCtx, article);
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_ART_LINK, false, BASIC_ORDER_CAT_TIME);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, article);
		if (itemIdentifier >= 0)
			event.addExtraParameter("pageItemId", String.valueOf(itemIdentifier));
		event.start();
		MASClient.MAS().pushEventLazy(UniqueKeys.ART_LINK, event);
	}

	static public void sendArtLink() {
		// No existence check, so startArtLink must come first.
		MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(UniqueKeys.ART_LINK).finish());
	}

	/**
	 * Envio del evento page link
	 * 
	 * @param pubCtx
	 * @param pageLink
	 */
	static public void sendPageLink(PubCtx pubCtx, PageLink pageLink) {
		// One-shot: the categorize events and the page link event are sent at once with no stored
		// state.
		sendCategorize(pubCtx, pageLink.getArticles());
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_PAGE_LINK, false, BASIC_ORDER_CAT);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, pageLink.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(pageLink.getId()));
		MASClient.MAS().sendEvent(event);
	}

	/**
	 * Stored under the fixed WEB_LINK key; sendWebLink pops, finishes and sends it.
	 */
	static public void startWebLink(PubCtx pubCtx, int itemIdentifier, Article[] articles, String url) {
		sendCategorize(pubCtx, articles);
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_WEB_LINK, false, WEBLINK_ORDER);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, articles);
		event.addExtraParameter("pageItemId", String.valueOf(itemIdentifier));
		event.addExtraParameter("URL", url);
		event.start();
		MASClient.MAS().pushEventLazy(UniqueKeys.WEB_LINK, event);
	}

	static public void sendWebLink() {
		MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(UniqueKeys.WEB_LINK).finish());
	}

	/**
	 * Builds the same parameters as startWebLink but sends right away, without storing and without
	 * categorize events.
	 */
	static public void sendWebLinkNoTime(PubCtx pubCtx, int itemIdentifier, Article[] articles, String url) {
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_WEB_LINK, false, WEBLINK_ORDER);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, articles);
		event.addExtraParameter("pageItemId", String.valueOf(itemIdentifier));
		event.addExtraParameter("URL", url);
		event.start();
		MASClient.MAS().sendEvent(event);
	}

	static public void sendHtmlWidget(PubCtx pubCtx, Htmwidget htmwidget) {
		sendCategorize(pubCtx, htmwidget.getArticles());
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_HTMLWidget, false, BASIC_ORDER_CAT);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, htmwidget.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(htmwidget.getId()));
		MASClient.MAS().sendEvent(event);
	}

	static public void startAudioEvent(PubCtx pubCtx, Audio audio) {
		sendCategorize(pubCtx, audio.getArticles());
		// Keys are per item, e.g. an audio with id 7 is stored as "AUDIO7", so different audios
		// are tracked apart. The event is built and started on every call, but when the key
		// already exists the new one is dropped and the stored event keeps its original start.
		String key = KeyPrefix.AUDIO + audio.getId();
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_AUDIO, false, BASIC_ORDER_CAT_TIME);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, audio.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(audio.getId()));
		event.start();
		if (!MASClient.MAS().hasEventLazy(key))
			MASClient.MAS().pushEventLazy(key, event);
	}

	/**
	 * Does nothing if the audio has no stored event, e.g. when sendAudioEvent runs twice.
	 */
	static public void sendAudioEvent(Audio audio) {
		String key = KeyPrefix.AUDIO + audio.getId();
		if (MASClient.MAS().hasEventLazy(key)) {
			MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(key).finish());
		}
	}

	/**
	 * Mirrors startAudioEvent with the VIDEO prefix, e.g. id 7 gives the key "VIDEO7".
	 */
	static public void startVideoEvent(PubCtx pubCtx, Video video) {
		sendCategorize(pubCtx, video.getArticles());
		String key = KeyPrefix.VIDEO + video.getId();
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_VIDEO, false, BASIC_ORDER_CAT_TIME);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, video.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(video.getId()));
		event.start();
		if (!MASClient.MAS().hasEventLazy(key))
			MASClient.MAS().pushEventLazy(key, event);
	}

	static public void sendVideoEvent(Video video) {
		String key = KeyPrefix.VIDEO + video.getId();
		if (MASClient.MAS().hasEventLazy(key)) {
			MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(key).finish());
		}
	}

	/**
	 * Only one fullscreen slideshow is tracked under FS_SLIDESHOW; a later call reuses the stored
	 * event, keeping its original ids and pageItemId, and only appends articles and calls start
	 * again.
	 */
	static public void startFullScreenSlideShow(PubCtx pubCtx, SlideShow slideShow, int image) {
		sendCategorize(pubCtx, slideShow.getArticles());
		IMASEvent event = null;
		if (MASClient.MAS().hasEventLazy(UniqueKeys.FS_SLIDESHOW)) {
			event = MASClient.MAS().getEventLazy(UniqueKeys.FS_SLIDESHOW);
		} else {
			event = MASEvent.newInstance(EVENT_ID_READ_SLIDESHOW, false, BASIC_ORDER_CAT_TIME, new String[] { "artIDs" });
			addIdsToEvent(pubCtx, event);
			event.addExtraParameter("pageItemId", String.valueOf(slideShow.getId()));
			MASClient.MAS().pushEventLazy(UniqueKeys.FS_SLIDESHOW, event);
		}
		// image must be a valid slide index whenever the slideshow has slides; that slide's
		// article ids are appended to artIDs separated by ",".
		if (slideShow.getSlides().size() > 0) {
			event.concatExtraParameter("artIDs", slideShow.getSlides().get(image).getArticlesId(), ",");
		}
		event.start();
	}

	/**
	 * Fetches without checking, so startFullScreenSlideShow must have stored the event first.
	 */
	static public void addArtIdToFullScreenSlideShow(Slide newSlide) {
		MASClient.MAS().getEventLazy(UniqueKeys.FS_SLIDESHOW).concatExtraParameter("artIDs", newSlide.getArticlesId(), ",");
	}

	/**
	 * The missing-event branch is reported as a handled exception instead of throwing.
	 */
	static public void sendFullScreenSlideShow() {
		if (MASClient.MAS().hasEventLazy(UniqueKeys.FS_SLIDESHOW)) {
			MASClient.MAS().sendEvent(MASClient.MAS().popEventLazy(UniqueKeys.FS_SLIDESHOW).finish());
		} else {
			SystemUtils
					.sendHandledException("Error en el envío del evento SlideShow en Fullscreen. Se produce cuando se abren dos galerías al mismo tiempo.");
		}
	}

	/**
	 * Each embedded slideshow gets its own key, e.g. id 3 gives "EM3", grouped under the current
	 * page id so sendAllEventsFromPage sends it; the first slide's articles seed artIDs and later
	 * slides are added by addArtIdToEmbeddedSlideShow. isCtx.getPage() must not be null.
	 */
	static public void startEmbeddedSlideShow(PubCtx pubCtx, IssueCtx isCtx, SlideShow slideShow) {
		sendCategorize(pubCtx, slideShow.getArticles());
		String key = KeyPrefix.EM_SLIDESHOW + slideShow.getId();
		String pagPrefix = isCtx.getPage().getIdValue();
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_SLIDESHOW, false, BASIC_ORDER_CAT_TIME, new String[] { "artIDs" });
		addIdsToEvent(pubCtx, event);
		event.addExtraParameter("pageItemId", String.valueOf(slideShow.getId()));
		if (slideShow.getSlides().size() > 0) {
			event.concatExtraParameter("artIDs", slideShow.getSlides().get(0).getArticlesId(), ",");
		}
		event.start();
		if (!MASClient.MAS().hasEventLazy(key))
			MASClient.MAS().pushEventLazy(pagPrefix, key, event);
	}

	/**
	 * Requires the event stored by startEmbeddedSlideShow for the same slideshow.
	 */
	static public void addArtIdToEmbeddedSlideShow(SlideShow slideShow, Slide newSlide) {
		String key = KeyPrefix.EM_SLIDESHOW + slideShow.getId();
		MASClient.MAS().getEventLazy(key).concatExtraParameter("artIDs", newSlide.getArticlesId(), ",");
	}

	/**
	 * Unlike the other one-shot senders, no categorize events are sent for embedded items.
	 */
	static public void sendEmbedded(PubCtx pubCtx, Embeded embedded) {
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_EMBEDDED, false, BASIC_ORDER_CAT);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, embedded.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(embedded.getId()));
		MASClient.MAS().sendEvent(event);
	}

	static public void sendHotspot(PubCtx pubCtx, Button button) {
		sendCategorize(pubCtx, button.getArticles());
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_HOTSPOT, false, BASIC_ORDER_CAT);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, button.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(button.getId()));
		MASClient.MAS().sendEvent(event);
	}

	/**
	 * Created once per group key, e.g. group id 12 gives "BG12", and grouped under the page id;
	 * later calls only send categorize events. artIDs grows as addArtIdToHotspotGroup runs for
	 * each button.
	 */
	static public void startHotspotGroup(PubCtx pubCtx, IssueCtx isCtx, ButtonGrp buttonGrp) {
		sendCategorize(pubCtx, buttonGrp.getArticles());
		String key = KeyPrefix.BUTTON_GROUP + buttonGrp.getId();
		if (!MASClient.MAS().hasEventLazy(key)) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_HOTSPOT, false, BASIC_ORDER_CAT);
			addIdsToEvent(pubCtx, event);
			// No tiene artículos por eso hacemos un concat desde el evento de impresión
			event.addExtraParameter("pageItemId", String.valueOf(buttonGrp.getId()));
			String pagPrefix = isCtx.getPage().getIdValue();
			MASClient.MAS().pushEventLazy(pagPrefix, key, event);
		}
	}

	/**
	 * Finds the group event through the button's parent group id, so startHotspotGroup for that
	 * group must have run.
	 */
	static public void addArtIdToHotspotGroup(Button button) {
		String key = KeyPrefix.BUTTON_GROUP + button.getButtonGrp().getId();
		MASClient.MAS().getEventLazy(key).concatExtraParameter("artIDs", button.getArticlesId(), ",");
	}

	/**
	 * Keyed by the parent layer, not the object, so all objects of one layer share one event: the
	 * first creates it with its own articles and pageItemId, later ones only append their article
	 * ids.
	 */
	static public void startLayer(PubCtx pubCtx, IssueCtx isCtx, ObjectOverlay overlayObject) {
		sendCategorize(pubCtx, overlayObject.getArticles());
		String key = KeyPrefix.LAYER + overlayObject.getParentLayer().getId();
		if (!MASClient.MAS().hasEventLazy(key)) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_LAYER, false, BASIC_ORDER_CAT);
			addIdsToEvent(pubCtx, event);
			addArtsId(event, overlayObject.getArticles());
			event.addExtraParameter("pageItemId", String.valueOf(overlayObject.getId()));
			String pagPrefix = isCtx.getPage().getIdValue();
			MASClient.MAS().pushEventLazy(pagPrefix, key, event);
		} else {
			MASClient.MAS().getEventLazy(key).concatExtraParameter("artIDs", overlayObject.getArticlesId(), ",");
		}
	}

	/**
	 * Created once per strip, e.g. id 4 gives "ST4", and grouped under the page id; start runs on
	 * every call, so after stopStrip paused it the same event is started again, and it is sent by
	 * sendAllEventsFromPage.
	 */
	static public void startStrip(PubCtx pubCtx, IssueCtx issueCtx, Strip strip) {
		sendCategorize(pubCtx, strip.getArticles());
		String key = KeyPrefix.STRIP + strip.getId();
		if (!MASClient.MAS().hasEventLazy(key)) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_STRIP, false, BASIC_ORDER_CAT_TIME);
			addIdsToEvent(pubCtx, event);
			addArtsId(event, strip.getArticles());
			event.addExtraParameter("pageItemId", String.valueOf(strip.getId()));
			String pagPrefix = issueCtx.getPage().getIdValue();
			MASClient.MAS().pushEventLazy(pagPrefix, key, event);
		}
		MASClient.MAS().getEventLazy(key).start();
	}

	/**
	 * Does nothing when the strip has no stored event.
	 */
	static public void stopStrip(Strip strip) {
		String key = KeyPrefix.STRIP + strip.getId();
		if (MASClient.MAS().hasEventLazy(key)) {
			MASClient.MAS().getEventLazy(key).pause();
		}
	}

	static public void send360View(PubCtx pubCtx, View360 view) {
		sendCategorize(pubCtx, view.getArticles());
		IMASEvent event = MASEvent.newInstance(EVENT_ID_READ_VISTA360, false, BASIC_ORDER_CAT);
		addIdsToEvent(pubCtx, event);
		addArtsId(event, view.getArticles());
		event.addExtraParameter("pageItemId", String.valueOf(view.getId()));
		MASClient.MAS().sendEvent(event);
	}

	/**
	 * Envía todos los eventos pendientes agrupados bajo la página del contexto
	 * 
	 * @param isCtx
	 */
	static public void sendAllEventsFromPage(IssueCtx isCtx) {
		// The page id must match the group id used by the start methods; each returned event is
		// finished and sent, and a null result means nothing was grouped.
		ArrayList<IMASEvent> events = MASClient.MAS().popGroupEventsLazy(String.valueOf(isCtx.getPage().getIdValue()));
		if (events != null) {
			Iterator<IMASEvent> iterator = events.iterator();
			while (iterator.hasNext()) {
				MASClient.MAS().sendEvent(iterator.next().finish());
			}
		}
	}

	/**
	 * Enviar el categorize para un conjunto de artículos
	 * 
	 * @param pubCtx
	 * @param articles
	 */
	static public void sendCategorize(PubCtx pubCtx, Article[] articles) {
		// articles must not be null, since the loop dereferences it; one event is built per
		// article but only those with metadata are sent, e.g. three articles of which one has null
		// metadata send two events.
		for (Article article : articles) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_CATEGORIZE, false, CATEGORIZE_ORDER);
			addIdsToEvent(pubCtx, event);
			event.addExtraParameter("categorize", article.getMetadata());
			event.addExtraParameter("artId", String.valueOf(article.getArtId()));
			// Solo se envía el evento si el artículo tiene metadatos
			if (article.getMetadata() != null)
				MASClient.MAS().sendEvent(event);
		}
	}

	/**
	 * Sends the event stored by startCustomButton through the inherited sendGenericEventIfExists,
	 * using the same literal key.
	 */
	static public void sendCustomButton() {
		sendGenericEventIfExists(";*custom_button*;");
	}

	/**
	 * At most one purchase is tracked under the fixed key; a second call while it is stored
	 * resumes it rather than creating a new one.
	 */
	static public void startPurchase(PubCtx pubCtx) {
		if (!MASClient.MAS().hasEventLazy(";*purchase*;")) {
			IMASEvent event = MASEvent.newInstance(EVENT_ID_PURCHASE, true, PURCHASE_ORDER);
			addIdsToEvent(pubCtx, event);
			MASClient.MAS().pushEventLazy(UniqueKeys.PURCHASE, event);
		} else {
			MASClient.MAS().getEventLazy(";*purchase*;").resume();
		}
	}

	/**
	 * Drops the stored purchase without sending it, and does nothing if none is stored.
	 */
	static public void discardPurchase() {
		if (MASClient.MAS().hasEventLazy(UniqueKeys.PURCHASE)) {
			MASClient.MAS().popEventLazy(UniqueKeys.PURCHASE);
		}
	}

	/**
	 * The codes differ from DOWNLOAD_PURCHASE_TYPES: a store subscription is "0" here but "1" in
	 * the download event.
	 */
	static public void sendPurchase(CabeceraFragment.PURCHASE_TYPE purchaseType) {
		if (MASClient.MAS().hasEventLazy(UniqueKeys.PURCHASE)) {
			IMASEvent event = MASClient.MAS().popEventLazy(UniqueKeys.PURCHASE);
			switch (purchaseType) {
			case INAPP_CONSUMABLE:
				event.addExtraParameter(ParamNames.PURCHASE_TYPE, String.valueOf(PURCHASE_EVENT_PURCHASE_TYPES.INAPP_CONSUMABLE));
				break;
			case INAPP_NONCONSUMABLE:
				event.addExtraParameter(ParamNames.PURCHASE_TYPE, String.valueOf(PURCHASE_EVENT_PURCHASE_TYPES.INAPP_NONCONSUMABLE));
				break;
			case STORE_SUBSCRIPTION:
				event.addExtraParameter(ParamNames.PURCHASE_TYPE, String.valueOf(PURCHASE_EVENT_PURCHASE_TYPES.SUS_STORE));
				break;
			// INT_SUBSCRIPTION and FREE reach this branch; the event has already been popped, so
			// it is neither sent nor kept. A null purchaseType throws NullPointerException at the
			// switch.
			default:
				throw new IllegalArgumentException("Tipo no contemplado en el evento purchase " + purchaseType);
			}
			event.finish();
			MASClient.MAS().sendEvent(event);
		}
	}

	/**
	 * Adds the five context ids that every event built here shares; a missing part gives an empty
	 * string, e.g. a context without an addon sends addonID "".
	 */
	private static void addIdsToEvent(PubCtx pubCtx, IMASEvent event) {
		PubCtx.Tpu tpu = pubCtx.getTpu();
		event.addExtraParameter("tpuIDsys", (tpu != null) ? tpu.getIdSys() : "");
		event.addExtraParameter("tpuID", (tpu != null) ? tpu.getId() : "");

		PubCtx.Pub pub = pubCtx.getPub();
		event.addExtraParameter("pubID", (pub != null) ? pub.getId() : "");

		PubCtx.Edc edc = pubCtx.getEdc();
		event.addExtraParameter("edcID", (edc != null) ? edc.getId() : "");

		PubCtx.Addon addon = pubCtx.getAddon();
		event.addExtraParameter("addonID", (addon != null) ? addon.getId() : "");
	}

	/**
	 * Only user-and-password profiles add the "usuario" parameter, passed through
	 * addOfuscatedExtraParameter; other profile types add nothing.
	 */
	static private void addUserToEvent(IMASEvent event) {
		ProfileData profileData = LoginManager.getInstance().getCurrentLogin().getProfileData();
		if (profileData instanceof UserPasswordProfile) {
			UserPasswordProfile profile = (UserPasswordProfile) profileData;
			event.addOfuscatedExtraParameter("usuario", profile.getUser());
		}
	}

	/**
	 * Joins article ids with ", ", e.g. ids 5, 9 and 12 give "5, 9, 12"; a null or empty array
	 * stores artIDs as null.
	 */
	private static void addArtsId(IMASEvent event, Article[] articles) {
		String artIds = null;
		if (articles != null && articles.length >= 1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(articles[0].getArtId());
			for (int i = 1; i < articles.length; i++) {
				buffer.append(", ");
				buffer.append(articles[i].getArtId());
			}
			artIds = buffer.toString();
		}
		event.addExtraParameter("artIDs", artIds);
	}

	// Lanzar el aviso de la presentacion de secciones
	static public void startReadSection(PubCtx pbCtx, IssueCtx pgCtx) {
		// Montamos los extraparameteres
		HashMap<String, String> extraparameters = new HashMap<String, String>();
		// Missing context parts are stored as null here, unlike the empty strings used by
		// addIdsToEvent.
		extraparameters.put("tpuIDsys", pbCtx.getTpu() == null ? null : pbCtx.getTpu().getIdSys());
		extraparameters.put("tpuID", pbCtx.getTpu() == null ? null : pbCtx.getTpu().getId());
		extraparameters.put("pubID", pbCtx.getPub() == null ? null : pbCtx.getPub().getId());
		extraparameters.put("edcID", pbCtx.getEdc() == null ? null : pbCtx.getEdc().getId());
		extraparameters.put("addonID", pbCtx.getAddon() == null ? null : pbCtx.getAddon().getId());

		// Passes the section of the current item, or null when there is no item, to the inherited
		// overload.
		startReadSection(pgCtx.getItem() != null ? pgCtx.getItem().getSect() : null, extraparameters);
	}

	// ---------------------------------------------------------------------
	// Propiedades
	// ---------------------------------------------------------------------

	interface UniqueKeys {

		/**
		 * Fixed keys for event kinds tracked one at a time; the literal strings in
		 * startCustomButton and startPurchase equal CUSTOM_BUTTON and PURCHASE.
		 */
		static final String ART_LINK = ";*artLink*;";
		static final String WEB_LINK = ";*webLink*;";
		static final String PURCHASE = ";*purchase*;";
		static final String FS_SLIDESHOW = ";*fsSlideShow*;";
		static final String READ_ISSUE = ";*readIssue*;";
		static final String READ_PAGE = ";*readPage*;";
		static final String CUSTOM_BUTTON = ";*custom_button*;";
	}

	/**
	 * Prefixes joined with an item id to give per-item keys, so one event is stored per audio,
	 * video, embedded slideshow, button group, layer or strip.
	 */
	interface KeyPrefix extends MASClientHelper.KeyPrefix {

		// ID de otros eventos
		static final String AUDIO = "AUDIO";
		static final String VIDEO = "VIDEO";
		static final String EM_SLIDESHOW = "EM";
		static final String BUTTON_GROUP = "BG";
		static final String LAYER = "LAYER_";
		static final String STRIP = "ST";
	}

	/**
	 * Parameter name sequences passed as the third argument of MASEvent.newInstance for the
	 * matching event kinds; the other sequences used here come from MASClientHelper.
	 */
	public static final String[] READ_PUBLICATION_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "timespan", ParamNames.NUM_PAGE, ParamNames.NUM_ARTICLE };

	public static final String[] CUSTOM_BUTTON_ORDER = { ParamNames.NAME, "URL", "timespan" };

	public static final String[] PURCHASE_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", ParamNames.PURCHASE_TYPE };

	public static final String[] READ_PAGE_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "timespan", ParamNames.VERT_PAGE_NUM,
			ParamNames.HORZ_PAGE_NUM, ParamNames.ORIENTATION, ParamNames.PAG_NAME };

	public static final String[] DOWNLOAD_ORDER = { "tpuIDsys", "tpuID", "tpuName", "pubID", "pubName", "pubDate", "edcID",
			"edcName", "addonID", "addonName", "accesType", "usuario" };

	public static final String[] WEBLINK_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "pageItemId", "artIDs",
			"timespan", "URL" };

	public static final String[] CATEGORIZE_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "artId", "categorize" };

	/**
	 * Codes for the download event's accesType parameter, chosen in startDownloadEvent.
	 */
	public interface DOWNLOAD_PURCHASE_TYPES {

		int SUS_INT = 0;
		int SUS_STORE = 1;
		int INAPP = 2;
		int FREE = 3;
	}

	/**
	 * Codes for the purchase event's purchaseType parameter, chosen in sendPurchase; the numbering
	 * differs from DOWNLOAD_PURCHASE_TYPES.
	 */
	public interface PURCHASE_EVENT_PURCHASE_TYPES {

		int SUS_STORE = 0;
		int INAPP_CONSUMABLE = 1;
		int INAPP_NONCONSUMABLE = 2;
	}

	/**
	 * Parameter names added on top of those inherited from IMASEvent.ParamNames; NUM_PAGE and
	 * NUM_ARTICLE name the counters of the issue event.
	 */
	interface ParamNames extends IMASEvent.ParamNames {

		static final String NAME = "name";
		static final String NUM_PAGE = "numPage";
		static final String NUM_ARTICLE = "numArt";

		// Orientación de la página al inicio del evento
		static final String ORIENTATION = "orientation";

		// Compra
		static final String PURCHASE_TYPE = "purchaseType";

		// Seguimiento de páginas
		static final String VERT_PAGE_NUM = "vertPagNum";
		static final String HORZ_PAGE_NUM = "horzPagNum";
		static final String PAG_NAME = "pagName";
	}
}
