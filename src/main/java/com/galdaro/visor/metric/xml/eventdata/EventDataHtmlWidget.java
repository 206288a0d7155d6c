/*
 * Holds an HTML widget reference (id, URL, autoplay and local flags) and converts it between an
 * XML element with attributes and a JSON object nested under the "htmwidget" key. toString builds
 * the element into the inherited content buffer before EventData wraps it. fromJSON reads the same
 * nested object that toJSON writes. EventData.fromJSON tries this parser for VISITURL events only
 * after the web-link parser returns null.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataHtmlWidget extends EventData{
	
	private String mId;
	private String mURL;
	private boolean mAutoplay;
	private boolean mLocal;
	
	public static String LOG_TAG = EventDataHtmlWidget.class.getSimpleName();

	public EventDataHtmlWidget(String id,String url, boolean autoplay, boolean local) {
		super();
		
		mId = id;
		mURL = url;
		mAutoplay = autoplay;
		mLocal = local;
	}
	
	/**
	 * Each attribute helper ends its text with a trailing space so the helpers can be
	 * concatenated. A null id leaves the attribute out entirely.
	 */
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
			// Ampersands are escaped so the URL is legal inside an XML attribute, e.g. "p?a=1&b=2"
			// becomes "p?a=1&amp;b=2".
			stringBuffer.append("url=\"").append(mURL.replaceAll("&", "&amp;")).append("\" ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	private String getAutoplayValue(){
		final StringBuffer stringBuffer = new StringBuffer();
		// The boolean attributes are always emitted, as "1" or "0", because they cannot be absent.
		final String autoplay = mAutoplay? "1": "0";
		stringBuffer.append("autoplay=\"").append(autoplay).append("\" ");
		return stringBuffer.toString();
	}
	
	private String getLocalValue(){
		final StringBuffer stringBuffer = new StringBuffer();
		final String local = mLocal? "1": "0";
		stringBuffer.append("local=\"").append(local).append("\" ");
		return stringBuffer.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataHtmlWidget(mId,mURL,mAutoplay,mLocal);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append("<htmwidget ").
		append(getIdValue()).append(getUrlValue()).append(getAutoplayValue()).append(getLocalValue()).append(" />");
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
		
		EventDataHtmlWidget eventDataHtmlWidget = null;
		try {
			final JSONObject jsonObjecFull = new JSONObject(eventJSON);
			// getJSONObject throws JSONException when the "htmwidget" key is missing or is not an
			// object. The catch below then leaves the result null.
			final JSONObject jsonObject = jsonObjecFull.getJSONObject("htmwidget");
			final String id = getJsonString(jsonObject, "id");
			final String url = getJsonString(jsonObject, "url");
			final Boolean autoplay = getJsonBoolean(jsonObject, "autoplay");
			final Boolean local = getJsonBoolean(jsonObject, "local");
			eventDataHtmlWidget = new EventDataHtmlWidget(id, url, autoplay, local);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataHtmlWidget;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			final JSONObject jsonHtmlWidget = new JSONObject();
				// putOpt skips null values, so a null id or URL is left out of the JSON rather
				// than written as null.
				jsonHtmlWidget.putOpt("id", mId);
				jsonHtmlWidget.putOpt("url", mURL);
				jsonHtmlWidget.putOpt("autoplay", mAutoplay);
				jsonHtmlWidget.putOpt("local", mLocal);
			jsonObject.putOpt("htmwidget", jsonHtmlWidget);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}

}
