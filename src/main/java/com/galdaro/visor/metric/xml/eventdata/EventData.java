package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.metric.xml.AbstractEvent;
import com.galdaro.visor.metric.xml.MetricEvent;

/**
 * Base for event payloads; subclasses fill content and then call this toString, so the eventdata
 * wrapper tag is written in one place.
 */
public abstract class EventData extends AbstractEvent implements Cloneable{
	
	//Sub-info class qualifier
	protected StringBuffer content;

	
	/**
	 * A null content gives an empty buffer, so the output is "<eventdata></eventdata>" rather than
	 * containing "null".
	 */
	private StringBuffer getContentValue() {
		
		return (content != null)? content: new StringBuffer("");
	}

	
	@Override
	public String toString(){
		
		return new 
		StringBuffer("<eventdata>").append(getContentValue()).append("</eventdata>").toString();
	}
	
	@Override
	public abstract Object clone() throws CloneNotSupportedException;
	
	/**
	 * Factory method to create the object corresponding to the appropriated JSON data and parse the object from the JSON string
	 * 
	 * @param type the event type
	 * @param eventJSON the JSON string
	 * @return the parsed event data, or null
	 */
	public static EventData fromJSON(MetricEvent.EventType type, String eventJSON){
		EventData eventData = null;
		
		switch (type) {
			// Web links and HTML widgets both arrive as VISITURL. The web link parser runs first
			// because it returns null when there is no "weblink" object, and only then is the
			// widget form tried.
			case VISITURL:
				eventData = EventDataWebLink.fromJSON(eventJSON);
				if(eventData == null) {
					eventData = EventDataHtmlWidget.fromJSON(eventJSON);
				}
				break;
			case VIDEOPLAY:
			case AUDIOPLAY:				
				eventData = EventDataPlay.fromJSON(eventJSON);
				break;
			case SLIDESHOW:
				eventData = EventDataSlide.fromJSON(eventJSON);
				break;
			case ISSUEDOWNLOAD:
			case ISSUEDOWNLOADEND:
			case VISITNAVIGATOR:
			case ITEMPURCHASED:
			case VISITPAGE:
			case KIOSKINTERACTION:
			case VISITKIOSKEND:
				eventData = EventDataWhat.fromJSON(eventJSON);
				break;
			case PAGELINK:
			case STRIP:
			case HOTSPOT:
			case ARTLINK:
				eventData = EventDataID.fromJSON(eventJSON);
				break;
			case VIEW360:
				eventData = EventDataView360.fromJSON(eventJSON);
				break;
			case LAYER:
				eventData = EventDataLayer.fromJSON(eventJSON);
				break;
				
			case APPLAUNCH:
				eventData = EventDataAppLaunch.fromJSON(eventJSON);
				break;
			//Not Implemented
			default:
				break;
		}
		
		return eventData;
	}
	
	public abstract Object toJSON();

}
