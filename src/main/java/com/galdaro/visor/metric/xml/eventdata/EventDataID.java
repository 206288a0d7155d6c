/*
 * Carries a single identifier string, which EventData.fromJSON selects for page-link, strip,
 * hotspot and art-link events. It converts that identifier between an XML id element and a flat
 * JSON object with an "id" key.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataID extends EventData{
	
	private String mValue;
	public static String LOG_TAG = EventDataID.class.getSimpleName();

	public EventDataID(String value) {
		super();
		
		mValue = value;
	}	
	
	/**
	 * A null identifier renders as an empty id element instead of the text "null".
	 */
	private String getValue(){
		return (mValue != null)?mValue:"";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataID(mValue);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<id>").append(getValue()).append("</id>");
		
		return super.toString();
	}
	
/**
     * Parse this class from the JSON object
     * 
     * @param eventJSON the JSON string
     * @return the parsed event data, or null
     */
    public static EventData fromJSON(String eventJSON){

        // A null input returns null without parsing. Malformed JSON is caught and also yields
        // null.
        if (eventJSON == null) {return null;}
        
        EventDataID eventDataID = null;
        try {
            final JSONObject jsonObject = new JSONObject(eventJSON);
            final String value = getJsonString(jsonObject, "id");
            eventDataID = new EventDataID(value);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }                       
        return eventDataID;
    }
    
    @Override
    public Object toJSON(){
        final JSONObject jsonObject = new JSONObject();
        
        try {
        	// putOpt omits the key when the value is null, so a null identifier produces an empty
        	// JSON object.
        	jsonObject.putOpt("id", mValue);
            
        } catch (JSONException e) {            
            e.printStackTrace();
        }
        
        return jsonObject;
    }
}
