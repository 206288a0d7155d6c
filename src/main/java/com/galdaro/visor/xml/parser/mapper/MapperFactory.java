package com.galdaro.visor.xml.parser.mapper;

import com.galdaro.visor.xml.objects.Art;
import com.galdaro.visor.xml.objects.ArtLink;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.ButtonGrp;
import com.galdaro.visor.xml.objects.Embeded;
import com.galdaro.visor.xml.objects.Htmwidget;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Layer;
import com.galdaro.visor.xml.objects.ObjectOverlay;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageLink;
import com.galdaro.visor.xml.objects.Region;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.objects.Slide;
import com.galdaro.visor.xml.objects.SlideShow;
import com.galdaro.visor.xml.objects.Strip;
import com.galdaro.visor.xml.objects.Video;
import com.galdaro.visor.xml.objects.View360;
import com.galdaro.visor.xml.objects.WebLink;
import com.galdaro.visor.xml.parser.mapper.manual.ArtLinkXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ArtXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.AudioXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ButtonGroupXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ButtonXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.EmbeddedXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.FrameXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.HtmWidgetXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.IssueItemsXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ItemXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.LayerXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ObjectOverlayXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.PageLinkXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.PageXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.RegionXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.ResourceXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.SlideShowXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.SlideXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.StripXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.VideoXMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.View360XMLManualMapper;
import com.galdaro.visor.xml.parser.mapper.manual.WebLinkXMLManualMapper;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Registry holding one shared mapper per model class, keyed by the class's simple name.
 */
public class MapperFactory {

	private static Map<String, Mapper<?, ?>> mappers;

	@SuppressWarnings("unchecked")
	public static <T> Mapper<T, Attributes> createMapper(Class<T> c) {

		// The map is built on first use, and again after release().
		if (mappers == null) {
			createMapper();
		}

		// Keys are simple names, so classes with the same simple name in different packages would
		// share one entry.
		Mapper<?, ?> result = mappers.get(c.getSimpleName());

		// A class with no registered mapper throws IllegalArgumentException instead of returning
		// null.
		if (result == null) {
			throw new IllegalArgumentException("No existe un mapper para la clase "
					+ c.getSimpleName());
		}

		// The unchecked cast relies on each mapper being registered under the class it builds. A
		// mismatch surfaces as ClassCastException in the caller.
		return (Mapper<T, Attributes>) result;
	}

	/**
	 * Drops every mapper instance. The next createMapper(Class) builds fresh ones.
	 */
	public static void release() {
	
	    if (mappers != null) {
	
	        mappers.clear();
	        mappers = null;
	    }
	}

	/**
	 * Each instance here is shared by every caller until release(), so mappers must not keep
	 * per-parse state. A new model class needs an entry here or lookups for it throw.
	 */
	private static void createMapper() {

		mappers = new HashMap<String, Mapper<?, ?>>();

		ArtLinkXMLManualMapper artLink = new ArtLinkXMLManualMapper();
		mappers.put(ArtLink.class.getSimpleName(), artLink);

		ArtXMLManualMapper art = new ArtXMLManualMapper();
		mappers.put(Art.class.getSimpleName(), art);

		AudioXMLManualMapper audio = new AudioXMLManualMapper();
		mappers.put(Audio.class.getSimpleName(), audio);

		ButtonGroupXMLManualMapper btnGrp = new ButtonGroupXMLManualMapper();
		mappers.put(ButtonGrp.class.getSimpleName(), btnGrp);

		ButtonXMLManualMapper btn = new ButtonXMLManualMapper();
		mappers.put(Button.class.getSimpleName(), btn);

		EmbeddedXMLManualMapper embeded = new EmbeddedXMLManualMapper();
		mappers.put(Embeded.class.getSimpleName(), embeded);

		// The nested class is keyed by its simple name "Frame", not "View360.Frame".
		FrameXMLManualMapper frame = new FrameXMLManualMapper();
		mappers.put(View360.Frame.class.getSimpleName(), frame);

		HtmWidgetXMLManualMapper htmWidget = new HtmWidgetXMLManualMapper();
		mappers.put(Htmwidget.class.getSimpleName(), htmWidget);

		IssueItemsXMLManualMapper issueItems = new IssueItemsXMLManualMapper();
		mappers.put(IssueItems.class.getSimpleName(), issueItems);

		ItemXMLManualMapper item = new ItemXMLManualMapper();
		mappers.put(Item.class.getSimpleName(), item);

		LayerXMLManualMapper layer = new LayerXMLManualMapper();
		mappers.put(Layer.class.getSimpleName(), layer);

		ObjectOverlayXMLManualMapper objOverlay = new ObjectOverlayXMLManualMapper();
		mappers.put(ObjectOverlay.class.getSimpleName(), objOverlay);

		PageLinkXMLManualMapper pageLink = new PageLinkXMLManualMapper();
		mappers.put(PageLink.class.getSimpleName(), pageLink);

		PageXMLManualMapper page = new PageXMLManualMapper();
		mappers.put(Page.class.getSimpleName(), page);

		ResourceXMLManualMapper rsrc = new ResourceXMLManualMapper();
		// The resource mapper is keyed under RsrcType, the class callers pass in.
		mappers.put(RsrcType.class.getSimpleName(), rsrc);

		RegionXMLManualMapper region = new RegionXMLManualMapper();
		mappers.put(Region.class.getSimpleName(), region);

		SlideShowXMLManualMapper slideShow = new SlideShowXMLManualMapper();
		mappers.put(SlideShow.class.getSimpleName(), slideShow);

		SlideXMLManualMapper slide = new SlideXMLManualMapper();
		mappers.put(Slide.class.getSimpleName(), slide);

		StripXMLManualMapper strip = new StripXMLManualMapper();
		mappers.put(Strip.class.getSimpleName(), strip);

		VideoXMLManualMapper video = new VideoXMLManualMapper();
		mappers.put(Video.class.getSimpleName(), video);

		View360XMLManualMapper view360 = new View360XMLManualMapper();
		mappers.put(View360.class.getSimpleName(), view360);

		WebLinkXMLManualMapper webLink = new WebLinkXMLManualMapper();
		// A second put with an existing key would silently replace the earlier mapper.
		mappers.put(WebLink.class.getSimpleName(), webLink);
	}
}
