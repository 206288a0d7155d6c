/*
 * Describes a layer action made of an identifier, whether it shows, hides or moves the layer, and
 * an autoplay flag. toString writes id, what and autoplay elements into the inherited content
 * buffer for EventData to wrap. toJSON and fromJSON use a flat object with "id", "what" and
 * "autoplay" keys, where "what" holds the lowercase action name from EventDataLayerWhat.getName.
 */
package com.galdaro.visor.metric.xml.eventdata;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataLayer extends EventData{
	
	private EventDataLayerWhat mWhat;
	private String mID;
private boolean mAutoplay;

	public static String LOG_TAG = EventDataLayer.class.getSimpleName();
	
	public EventDataLayer(String ID, EventDataLayerWhat what, boolean autoplay) {
		super();
		
		mWhat = what;
		mID = ID;
		mAutoplay = autoplay;
	}

	
	private String getIdValue(){
		if(mID != null){
			final StringBuffer stringBuffer = new StringBuffer();
			// Element helpers append a trailing space after each closing tag and drop the element
			// when its field is null.
			stringBuffer.append("<id>").append(mID).append("</id> ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	private String getWhatValue(){
		if(mWhat != null){
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<what>").append(mWhat.getName()).append("</what> ");
			return stringBuffer.toString();
		}
		return "";
	}

	private String getAutoplay(){
		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<autoplay>").append(mAutoplay? "1": "0").append("</autoplay> ");
		return stringBuffer.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataLayer(mID,mWhat, mAutoplay);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append(getIdValue()).append(getWhatValue()).append(getAutoplay());
		return super.toString();
	}
	
	
	/**
	 * Parse this class from the JSON object
	 * 
	 * @param eventJSON the JSON string
	 * @return the parsed event data, or null
	 */
	public static EventData fromJSON(String eventJSON){
		if (eventJSON == null) {return null;}
		
		EventDataLayer eventDataLayer = null;
		try {
			final JSONObject jsonObject = new JSONObject(eventJSON);
			final String id = getJsonString(jsonObject, "id");
			final String whatValue = getJsonString(jsonObject, "what");
			final EventDataLayerWhat what;
			// The action text is matched against the lowercase names. "hide" and "show" map
			// directly, and any other string, e.g. "slide", falls through to MOVE.
			if (whatValue.compareTo(EventDataLayerWhat.HIDE.getName()) == 0){
				what = EventDataLayerWhat.HIDE;
			} else if (whatValue.compareTo(EventDataLayerWhat.SHOW.getName()) == 0) {
					what = EventDataLayerWhat.SHOW;
			} else {
				what = EventDataLayerWhat.MOVE;
			}

			final boolean autoplay = getJsonBoolean(jsonObject,"autoplay");
			eventDataLayer = new EventDataLayer(id, what, autoplay);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataLayer;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			// The action is written with getName so that it matches fromJSON's comparison against
			// getName values.
			jsonObject.putOpt("what", mWhat.getName());
			jsonObject.putOpt("id", mID);
			jsonObject.putOpt("autoplay", mAutoplay);		
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	public enum EventDataLayerWhat{
		SHOW,
		HIDE,
    	MOVE;
		
    	/**
    	 * Locale.ENGLISH keeps the conversion independent of the default locale. Under a Turkish
    	 * default, for instance, HIDE would lowercase with a dotless i and no longer match "hide".
    	 */
    	public String getName(){
    		return name().toLowerCase(Locale.ENGLISH);
    	}
	}
}
