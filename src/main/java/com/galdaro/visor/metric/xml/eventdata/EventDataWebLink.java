/*
 * Holds a web link (id and URL) and converts it between a self-closing weblink XML element with
 * attributes and a JSON object nested under the "weblink" key. toString fills the inherited
 * content buffer before EventData wraps it. For VISITURL events EventData.fromJSON tries this
 * parser first and falls back to the HTML-widget parser when it returns null. Returning null for a
 * missing "weblink" object is therefore what lets that fallback happen.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataWebLink extends EventData{
	
	private String mId;
	private String mURL;
	
	public static String LOG_TAG = EventDataWebLink.class.getSimpleName();

	
	public EventDataWebLink(String id,String url) {
		super();
		
		mId = id;
		mURL = url;
	}
	
	private String getIdValue() {
		if(mId != null){
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("id=\"").append(mId).append("\" ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	private String getUrlValue(){
		if(mURL != null){
			final StringBuffer stringBuffer = new StringBuffer();
			// Escaping & keeps the attribute valid XML, e.g. "q?a=1&b=2" becomes "q?a=1&amp;b=2".
			stringBuffer.append("url=\"").append(mURL.replaceAll("&", "&amp;")).append("\" ");
			return stringBuffer.toString();
		}
		return "";
	}



	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataWebLink(mId,mURL);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<weblink ").append(getIdValue()).append(getUrlValue()).append(" />");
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
		
		EventDataWebLink eventDataWeblink = null;
		try {
			final JSONObject jsonObjecFull = new JSONObject(eventJSON);
			final JSONObject jsonObject = getJsonObject(jsonObjecFull, "weblink"); 

			// No weblink object means the JSON describes something else, so null is returned to
			// let EventData.fromJSON try the next type.
			if(jsonObject == null) return null;

			final String id = getJsonString(jsonObject, "id");
			final String url = getJsonString(jsonObject, "url");

			eventDataWeblink = new EventDataWebLink(id, url);

		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataWeblink;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			final JSONObject jsonWebLink = new JSONObject();
				// The nested layout mirrors what fromJSON reads. putOpt drops a null id or URL
				// entry.
				jsonWebLink.putOpt("id", mId);
				jsonWebLink.putOpt("url", mURL);
			jsonObject.putOpt("weblink", jsonWebLink);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}

}
