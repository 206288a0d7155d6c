/*
 * Carries one flag, whether the app crashed on its previous launch, and converts it between an XML
 * fragment and a JSON object. toString fills the inherited content buffer, and EventData then
 * wraps it in an eventdata element. fromJSON reads the same "crashed-last-time" key with the same
 * "1"/"0" string values that toJSON writes, so toJSON output parses back to an equal flag.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataAppLaunch extends EventData{

	private boolean mIsCrashed;	
	public static String LOG_TAG = EventDataAppLaunch.class.getSimpleName();
	
	public EventDataAppLaunch(boolean isCrashed) {
		super();
		
		mIsCrashed = isCrashed;		
	}
	
	
	/**
	 * Encodes the flag as "1" or "0" for both the XML text and the JSON value.
	 */
	private String getIsCrashedValue() {
				
		return 	mIsCrashed? "1": "0";
	}
	


	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataAppLaunch(mIsCrashed);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<crashed-last-time>").append(getIsCrashedValue()).append("</crashed-last-time>");
		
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
		
		EventDataAppLaunch eventDataAppLaunch = null;
		try {
			JSONObject jsonObject = new JSONObject(eventJSON);
			final String crashed = getJsonString(jsonObject, "crashed-last-time");
			
			// Only the exact string "1" means crashed, so any other value such as "true" gives
			// false. A null value leaves the result null.
			if(crashed != null && crashed.equals("1")){
				eventDataAppLaunch = new EventDataAppLaunch(true);
			}
			else if(crashed != null){
				eventDataAppLaunch = new EventDataAppLaunch(false);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataAppLaunch;	
	}	
	
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
				jsonObject.putOpt("crashed-last-time", getIsCrashedValue());		
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}

}
