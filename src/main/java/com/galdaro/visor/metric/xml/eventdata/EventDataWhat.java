/*
 * Carries one "what" string, which EventData.fromJSON routes here for download, navigator,
 * purchase, page-visit and kiosk events. It renders the string as a what XML element and converts
 * it to and from a flat JSON object with a "what" key.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataWhat extends EventData{
	
	private String mValue;
	public static String LOG_TAG = EventDataWhat.class.getSimpleName();

	public EventDataWhat(String value) {
		super();
		
		mValue = value;
	}	
	
	/**
	 * A null value renders as an empty what element.
	 */
	private String getValue(){
		return (mValue != null)?mValue:"";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataWhat(mValue);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<what>").append(getValue()).append("</what>");
		
		return super.toString();
	}
	
	
	/**
	 * Parse this class from the JSON object
	 * 
	 * @param eventJSON the JSON string
	 * @return the parsed event data, or null
	 */
	public static EventData fromJSON(String eventJSON){

		// Null input returns null. A JSONException from malformed text is printed and also yields
		// null.
		if (eventJSON == null) {return null;}
		
		EventDataWhat eventDataWhat = null;
		try {
			final JSONObject jsonObject = new JSONObject(eventJSON);
			final String value = getJsonString(jsonObject, "what");
			eventDataWhat = new EventDataWhat(value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataWhat;
	}
	
	@Override
	public Object toJSON(){
        final JSONObject jsonObject = new JSONObject();
        
        try {
			// putOpt leaves the key out when the value is null, producing an empty object.
			jsonObject.putOpt("what", mValue);
        } catch (JSONException e) {            
            e.printStackTrace();
        }
        
        return jsonObject;
	}
}
