/*
 * Models a slideshow position: an id, the current slide and the total slide count, kept as strings
 * exactly as received, plus an autoplay flag. toString concatenates optional XML elements into the
 * inherited content buffer for EventData to wrap, and toJSON and fromJSON exchange a flat JSON
 * object. The JSON key for the total is "totalSlide" while the XML element is "totalSlides". Both
 * JSON methods use the same key, so a toJSON result parses back with the count intact.
 */
package com.galdaro.visor.metric.xml.eventdata;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataSlide extends EventData{
	
	private String mId;
	private String mCurrSlide;
	private String mTotalSlides;
	private boolean mAutoplay;
	
	public static String LOG_TAG = EventDataSlide.class.getSimpleName();
	
	public EventDataSlide(String id,String currSlide, String totalSlides, boolean autoplay) {
		super();
		
		mId = id;
		mCurrSlide = currSlide;
		mTotalSlides = totalSlides;
		mAutoplay = autoplay;
	}

	/**
	 * Each optional element helper returns an empty string for a null field, so the element is
	 * omitted. Otherwise its text ends with a space separator.
	 */
	private String getIdValue(){
		if(mId != null){
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<id>").append(mId).append("</id> ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	private String getCurrSlideValue(){
		if(mCurrSlide != null){
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<currSlide>").append(mCurrSlide).append("</currSlide> ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	private String getTotalSlidesValue(){
		if(mTotalSlides != null){
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<totalSlides>").append(mTotalSlides).append("</totalSlides> ");
			return stringBuffer.toString();
		}
		return "";
	}
	
	/**
	 * Autoplay is always emitted, e.g. true gives "<autoplay>1</autoplay> ".
	 */
	private String getAutoplayValue(){
		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<autoplay>").append(mAutoplay? "1": "0").append("</autoplay> ");
		return stringBuffer.toString();
	}
	

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return new EventDataSlide(mId,mCurrSlide, mTotalSlides, mAutoplay);
	}
	
	@Override
	public String toString(){
		content = new StringBuffer("");
		content.append(getIdValue()).append(getCurrSlideValue()).append(getTotalSlidesValue()).append(getAutoplayValue());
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
		
		EventDataSlide eventDataSlide = null;
		try {
			final JSONObject jsonObject = new JSONObject(eventJSON);
			final String id = getJsonString(jsonObject, "id");
			// The slide numbers stay as text, with no numeric parsing or range check here, so a
			// value such as "3" passes through unchanged.
			final String currSlideValue = getJsonString(jsonObject, "currSlide");
			final String totalSlide = getJsonString(jsonObject, "totalSlide");
			final boolean autoplay = getJsonBoolean(jsonObject,"autoplay");

			eventDataSlide = new EventDataSlide(id, currSlideValue, totalSlide, autoplay);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}						
		return eventDataSlide;
    }
	
	@Override
	public Object toJSON(){
		final JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.putOpt("id", mId);
			jsonObject.putOpt("currSlide", mCurrSlide);
			// putOpt skips null strings, so only the fields that are present appear in the JSON.
			jsonObject.putOpt("totalSlide", mTotalSlides);
			jsonObject.putOpt("autoplay", mAutoplay);		
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return jsonObject;
	}

}
