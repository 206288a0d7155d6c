/*
 * Models a video or audio playback event with an id, a media URL and an autoplay flag;
 * EventData.fromJSON routes both play types here. It renders three XML elements into the inherited
 * content buffer and maps to and from a flat JSON object with "id", "url" and "autoplay" keys. The
 * class is also Serializable.
 */
package com.galdaro.visor.metric.xml.eventdata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataPlay extends EventData implements Serializable{
	
	private String mID;
	private String mUrl;
	private boolean mAutoplay;
	
	public static String LOG_TAG = EventDataPlay.class.getSimpleName();
	
    private static final long serialVersionUID = 3887636763603257410L;

	public EventDataPlay(String id,String url, boolean autoplay) {
		super();
		
		mID = id;
		mUrl = url;
		mAutoplay = autoplay;
	}

	
	/**
	 * String.valueOf turns a null id into the literal text "null", so the element is always
	 * present. The same holds for the URL below.
	 */
	private String getIDValue(){
		return String.valueOf(mID);
	}
	
	private String getURLValue(){
	    return String.valueOf(mUrl);
	}
	
	private String getAutoplayValue(){
		// Autoplay is rendered as "1" or "0" in XML but stored as a JSON boolean by toJSON.
		return mAutoplay? "1": "0";
	}



	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataPlay(mID,mUrl, mAutoplay);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<id>").append(getIDValue()).append("</id> ").
		append("<url>").append(getURLValue()).append("</url> ").
		append("<autoplay>").append(getAutoplayValue()).append("</autoplay> ");
		return super.toString();
	}
	
	/**
	 * Parse this class from the JSON object
	 * 
	 * @param eventJSON the JSON string
	 * @return the parsed event data, or null
	 */
	public static EventDataPlay fromJSON(String eventJSON){
		// This parser returns the concrete EventDataPlay type, which still satisfies callers that
		// expect EventData.
		if (eventJSON == null) {return null;}
		
		EventDataPlay eventDataPlay = null;
		try {
			final JSONObject jsonObject = new JSONObject(eventJSON);
			final String id = getJsonString(jsonObject, "id");
			final String url = getJsonString(jsonObject, "url");
			final Boolean autoplay = getJsonBoolean(jsonObject, "autoplay");
			eventDataPlay = new EventDataPlay(id, url, autoplay);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataPlay;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.putOpt("id", mID);
			jsonObject.putOpt("url", mUrl);
			jsonObject.putOpt("autoplay", mAutoplay);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	
}
