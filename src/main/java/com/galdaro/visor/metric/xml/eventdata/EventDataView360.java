/*
 * Models a 360-degree view event with an identifier and an autoplay flag. toString writes id and
 * autoplay elements into the inherited content buffer before EventData wraps them in an eventdata
 * element. toJSON and fromJSON map the same two fields to a flat JSON object with "id" and
 * "autoplay" keys.
 */
package com.galdaro.visor.metric.xml.eventdata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataView360 extends EventData implements Serializable{
	
	private String mID;
	private boolean mAutoplay;
	
	public static String LOG_TAG = EventDataView360.class.getSimpleName();
	
    private static final long serialVersionUID = 3887636763603257410L;

	public EventDataView360(String id, boolean autoplay) {
		super();
		
		mID = id;
		mAutoplay = autoplay;
	}

	
	/**
	 * String.valueOf turns a null id into the text "null", so the id element is never empty or
	 * omitted.
	 */
	private String getIDValue(){
		return String.valueOf(mID);
	}
	
	
	private String getAutoplayValue(){
		return mAutoplay? "1": "0";
	}



	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataView360(mID, mAutoplay);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<id>").append(getIDValue()).append("</id> ").
		append("<autoplay>").append(getAutoplayValue()).append("</autoplay> ");
		return super.toString();
	}
	
	/**
	 * Parse this class from the JSON object
	 * 
	 * @param eventJSON the JSON string
	 * @return the parsed event data, or null
	 */
	public static EventDataView360 fromJSON(String eventJSON){
		// Returns null for null input, or when JSON parsing throws, in which case the stack trace
		// is printed.
		if (eventJSON == null) {return null;}
		
		EventDataView360 eventDataView360 = null;
		try {
			final JSONObject jsonObject = new JSONObject(eventJSON);
			final String id = getJsonString(jsonObject, "id");
			
			final Boolean autoplay = getJsonBoolean(jsonObject, "autoplay");
			eventDataView360 = new EventDataView360(id, autoplay);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataView360;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.putOpt("id", mID);
			// Autoplay goes out as a JSON boolean, whereas the XML form uses "1" and "0".
			jsonObject.putOpt("autoplay", mAutoplay);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	
}
