package com.galdaro.mas.android.library.v3.model;

import com.galdaro.mas.android.library.utils.PMLibSecurity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Not meant to be used directly.
 * 
 *
 */
public class MASEvent implements IMASEvent, IMASEvent.EventConstants {

	private HashMap<String, Set<String>> counterCollections;
	private static SimpleDateFormat dateFormatter;
	private long date;
	private String position;
	private boolean needPosition;
	private int eventId;
	private String[] parametersOrder;
	private String[] excludedParamsFromCopy;

	/**
	 * Hash map containing the parameters added to the object.
	 */
	protected HashMap<String, Object> extraParameters;
	protected boolean wasPlaying = false;
	private long startTime = 0;
	private long lastPlayTime = 0;
	private long users = 0;
	private long totalDuration = 0;
	private final Object timeLock = new Object();
	private Set<String> ofuscatedParameters, hiddenParameters;
	private Map<String, Integer> ofuscatedNumbers;

	
	/**
	 * Creates a new instance of <code>MASEvent</code> class using the specified <code>event id</code> and whether
	 * <code>position</code> is needed or not.
	 * 
	 * @param eventId the Event ID.
	 * @param needPosition if the Position is needed.
	 * @return a new instance of <code>MASEvent</code> class.
	 */
	public static IMASEvent newInstance(int eventId, boolean needPosition, String[] parametersOrder, String[] excludedParamsFromCopy){
		return new MASEvent(eventId, needPosition, parametersOrder,excludedParamsFromCopy);
	}

	/**
	 * Creates a new instance of <code>MASEvent</code> class using the specified <code>event id</code> and whether
	 * <code>position</code> is needed or not.
	 * 
	 * @param eventId the Event ID.
	 * @param needPosition if the Position is needed.
	 * @return a new instance of <code>MASEvent</code> class.
	 */
	public static IMASEvent newInstance(int eventId, boolean needPosition, String[] parametersOrder){
		return new MASEvent(eventId, needPosition, parametersOrder,null);
	}
	
	

	/**
	 * Gets the Event ID.
	 * 
	 * @return the {@linkplain #eventId}.
	 */
	public int getEventId() {
		return eventId;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent setDate(long date){
		this.date = date;
		return this;
	}

	/**
	 * Gets the Date.
	 * 
	 * @return the {@linkplain #date}.
	 */
	public long getDate() {
		return date;
	}

	/**
	 * Gets the Position.
	 * 
	 * @return the {@linkplain #position}.
	 */
	public String getPosition() {
		return position;
	}
	
	/**
	 * Sets the Position.
	 * 
	 * @param position the position to set.
	 */
	public void setPosition(String position) {
		this.position = position;
	}
	
	/**
	 * Checks if the Position is needed.
	 * 
	 * @return the {@linkplain #needPosition}.
	 */
	public boolean needPosition() {
		return needPosition;
	}

	/**
	 * Creates a new <code>MASEvent</code> instance using the specified params.
	 * 
	 * @param eventId the Event ID.
	 * @param needPosition whether the position is needed or not.
	 */
	protected MASEvent(int eventId, boolean needPosition, String [] parametersOrder, String[] excludedParamsFromCopy) {
		this.eventId = eventId;
		this.needPosition = needPosition;
		this.parametersOrder = parametersOrder;
		this.excludedParamsFromCopy = excludedParamsFromCopy;
		this.setCurrentDate();
		extraParameters = new HashMap<String, Object>();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent setCurrentDate(){
		return setDate(System.currentTimeMillis());
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent addExtraParameter(String key, Object value) {

		extraParameters.put(key, value);

		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent addExtraParameters(HashMap<String, Object> extra) {

		for(String key : extra.keySet()){
			addExtraParameter(key, extra.get(key));
		}

		return this;
	}

	@Override
	public IMASEvent addOfuscatedExtraParameter(String key, Object value) {
		return addOfuscatedExtraParameterWithNumber(key, value, 2);
	}

	@Override
	public IMASEvent addOfuscatedExtraParameterWithNumber(String key, Object value, int number) {
		if(ofuscatedParameters == null ){
			ofuscatedParameters = new HashSet<String>();
		}

		if(ofuscatedNumbers == null){
			ofuscatedNumbers = new HashMap<String, Integer>();
		}

		ofuscatedParameters.add(key);
		ofuscatedNumbers.put(key, number);
		return addExtraParameter(key, value);
	}
	
	@Override
	public IMASEvent addHiddenExtraParameter(String key, Object value) {
		if(hiddenParameters == null ){
			hiddenParameters = new HashSet<String>();
		}

		hiddenParameters.add(key);
		return addExtraParameter(key, value);
	}

	@Override
	public IMASEvent addCounterExtraParameter(String key) {
		extraParameters.put(key, 0);
		return this;
	}

	@Override
	public IMASEvent concatExtraParameter(String key, String value, String separator) {
		StringBuffer buff = (StringBuffer) extraParameters.get(key);
		if(buff == null){
			buff = new StringBuffer(value);
			extraParameters.put(key, buff);
		} else {
			buff.append(separator).append(value);
		}

		return this;
	}


	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent concatExtraParameter(String key, int[] array, String separator) {
		if(array != null){
			StringBuffer buff = (StringBuffer) extraParameters.get(key);
			int start = 0;
			if(buff == null){
				buff = new StringBuffer();
				extraParameters.put(key, buff);
				if(array.length > 0){
					buff.append(array[0]);
					start = 1;
				}
			}
			if(array.length > 0){
				for(int i = start; i < array.length; i++){
					buff.append(separator).append(array[i]);
				}
			}
		}

		return this;
	}


	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent incCounter(String key) {
		Integer old = (Integer) extraParameters.get(key);
		extraParameters.put(key, old + 1);

		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent incCounter(String key, String value){
		if(counterCollections == null){
			counterCollections = new HashMap<String, Set<String>>();
		}
		if(counterCollections.containsKey(key)){
			if(counterCollections.get(key).add(value)){
				incCounter(key);
			}
		} else {
			counterCollections.put(key, new HashSet<String>());
			counterCollections.get(key).add(value);
			incCounter(key);
		}
		return this;
	}


	/**
	 * Gets the value of the extra parameter as a <code>String</code>.
	 * 
	 * @param key the parameter key.
	 * @return the parameter value, or <code>null</code> if it is not set.
	 */
	public String getExtraParameter(String key){
		Object o = extraParameters.get(key);
		if(o == null){
			return null;
		} else {
			return o.toString();
		}
	}

	public String getExtraParameter(String key, String def){
		Object o = extraParameters.get(key);
		if(o == null){
			return def;
		} else {
			return o.toString();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent start(){

		synchronized (timeLock) {
			startTime = System.currentTimeMillis();
			lastPlayTime = startTime;
			users = 1;
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent resume(){
		synchronized (timeLock) {
			if(startTime == 0){
				start();
			} else {
				if(users == 0) {
					lastPlayTime = System.currentTimeMillis();
				}
				users = users + 1;
			}
		}

		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent pause(){
		synchronized (timeLock) {
			if(users > 0){
				users = users - 1;
				if(users == 0){
					totalDuration += System.currentTimeMillis() - lastPlayTime;
				}
			}
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent pauseBackground(){
		synchronized (timeLock) {
			if(users > 0){
				wasPlaying = true;
				users = users - 1;
				if(users == 0){
					totalDuration += System.currentTimeMillis() - lastPlayTime;
				}
			}
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent resumeBackground(){
		wasPlaying = false;
		setCurrentDate();
		synchronized (timeLock) {
			if(startTime == 0){
				start();
			} else {
				if(users == 0) {
					lastPlayTime = System.currentTimeMillis();
				}
				users = users + 1;
			}
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent forcePause(){
		synchronized (timeLock) {
			if(users > 0){
				users = 0;
				totalDuration += System.currentTimeMillis() - lastPlayTime;
			}
		}
		return this;
	}



	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent finish(){
		return finish("timespan");
	}


	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent finish(String key){
		if(extraParameters.containsKey(key) && !(extraParameters.get(key) instanceof Long)){
			throw new IllegalArgumentException("The key [ " + key + " ] is already in use.");
		} else if(startTime != 0){
			long span;
			if(totalDuration == 0){
				// No pausas previas
				span = System.currentTimeMillis() - startTime;
			} else {
				span = totalDuration;
				if(users > 0){
					span += System.currentTimeMillis() - lastPlayTime;
				}
			}
			extraParameters.put(key, span);
			startTime = 0;
			totalDuration = 0;
		}

		return this;
	}


	/**
	 * {@inheritDoc}.
	 */
	@Override
	public IMASEvent copy(){

		IMASEvent newEvent = MASEvent.newInstance(eventId, needPosition, parametersOrder);
		
		newEvent.setWasPlaying(wasPlaying);
		
		HashMap<String, Object> extra = new HashMap<String, Object>();
		
		Iterator<Map.Entry<String, Object>> it = extraParameters.entrySet().iterator();
		
		if(excludedParamsFromCopy == null){
			while(it.hasNext()){
				Map.Entry<String, Object> pair = it.next();
				extra.put(pair.getKey(), pair.getValue());
			}
		}else{
			while(it.hasNext()){
				Map.Entry<String, Object> pair = it.next();
				if(!Arrays.asList(excludedParamsFromCopy).contains(pair.getKey()))
					extra.put(pair.getKey(), pair.getValue());
			}
		}

		newEvent.addExtraParameters(extra);

		return newEvent;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean getWasPlaying() {
		return wasPlaying;
	}

	/**
	 * Sets whether the event was playing in background or not.
	 * @param wasPlaying whether the event was playing or not.
	 */
	@Override
	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}

	/**
	 * Gets the ordered array of values for the event following the order specified in <code>parametersOrder</code>.
	 * 
	 * @return the ordered array of values for the event following the order specified in <code>parametersOrder</code>.
	 */
	public String[] getOrderedValues(){
		String [] values = new String[parametersOrder.length];
		Integer ofuscatedNumber = null;

		int i = 0;
		for(String parameter : parametersOrder){
			if(hiddenParameters == null || !hiddenParameters.contains(parameter)){
				if(ofuscatedParameters != null && ofuscatedParameters.contains(parameter)) {
					String value = getExtraParameter(parameter, "");
					if(value != null){
						ofuscatedNumber = ofuscatedNumbers.get(parameter);
						value = PMLibSecurity.encriptMetadataToHex(value, ofuscatedNumber);
					}
					values[i++] = value;
				} else {
					values[i++] = getExtraParameter(parameter, "");
				}	
			}
		}

		return values;
	}

	@Override
	public String toString() {

		if(dateFormatter == null){
			dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS z", Locale.US);
		}

		try {
			JSONObject object = new JSONObject(this.extraParameters);
			object.put("id", this.eventId);
			object.put("date", dateFormatter.format(date));
			object.put("position", position);
			return object.toString(4);
		}catch (Exception e){
			e.printStackTrace();
			return "[ ERROR ]";
		}
	}
}
