package com.galdaro.mas.android.library.v3.model;

import com.galdaro.mas.android.library.utils.PMLibSecurity;
import com.galdaro.mas.android.library.v3.model.utils.MASStringJoiner;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Not meant to be used directly.
 * 
 *
 */
public class MASEventHeader {

	private int version, platform, systemId, deviceTypeId, eventId, number;
	private	String secret, deviceId, position;
	private long date;
	private static SimpleDateFormat formatter;

	/**
	 * Constructs a new <code>MASEventHeader</code> object using default
	 * values and 4 as <code>version</code>.
	 */
	public MASEventHeader(){
		systemId = 0;
		version = 4;
		platform = 1;
		deviceTypeId = 0;
	}

	/**
	 * Sets the <code>eventId</code> to be used as event identifier when
	 * generating the header, then returns this instance of <code>MASEventHeader</code>
	 * to chain the method calls.
	 * 
	 * @param eventId the event identifier.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader eventId(int eventId){
		this.eventId = eventId;
		return this;
	}

	/**
	 * Sets the <code>number</code> of the event to use when generating the
	 * event header, then returns this instance of <code>MASEventHeader</code>
	 * to chain the method calls.
	 * 
	 * @param number the number of the event.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader number(int number){
		this.number = number;
		return this;
	}

	/**
	 * Sets the <code>secret</code> to use when generating the event
	 * header, then returns this instance of <code>MASEventHeader</code>
	 * to chain the method calls.
	 * 
	 * @param secret the MAS secret.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader secret(String secret){
		this.secret = secret;
		return this;
	}

	/**
	 * Sets the <code>deviceId</code> to use when generating the event
	 * header, then returns this instance of <code>MASEventHeader</code>
	 * to chain the method calls.
	 * 
	 * @param deviceId the device identifier.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader deviceId(String deviceId){
		this.deviceId = deviceId;
		return this;
	}

	/**
	 * Sets the <code>position</code> to use when creating the event
	 * header, then returns this instance of <code>MASEventHeader</code>
	 * to chain the method calls.
	 * 
	 * @param position the position.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader position(String position){
		this.position = position;
		return this;
	}

	/**
	 * Sets the <code>date</code> to use when generating the event header,
	 * then returns this instance of <code>MASEventHeader</code> to chain
	 * the method calls.
	 * 
	 * @param date the date of the event.
	 * @return this instance of <code>MASEventHeader</code>.
	 */
	public MASEventHeader date(long date){
		this.date = date;
		return this;
	}
	
	public String getDateString(){
		if(formatter == null){
			formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS z", Locale.US);
		}
		return formatter.format(new Date(date));
	}

	/**
	 * Creates the header for the event using all the specified parameters.
	 * 
	 * @return a <code>String</code> containing all the event data necessary
	 * for the protocol to work properly.
	 */
	public String create(){
		String mask = createMask();
		String dateString = getDateString();
		
		
		
		String header = MASStringJoiner.joinStrings(String.valueOf(systemId), mask, PMLibSecurity.encriptMetadataToHex(secret, 2), PMLibSecurity.encriptMetadataToHex(deviceId, 2), (position == null ? null : PMLibSecurity.encriptMetadataToHex(position, 2)), dateString);
		String securityHash = hash(mask + secret + deviceId + (position == null ? "" : position) + dateString);
		
		return MASStringJoiner.joinStrings(header, securityHash);
	}

	/**
	 * Gets the md5 hash for the specified <code>String</code>.
	 * 
	 * @param string the string to hash.
	 * @return the hash of the specified string.
	 */
	private String hash(String string){
		return new String(Hex.encodeHex(DigestUtils.md5(string)));
	}

	/**
	 * Creates the mask to use as the header base.
	 * 
	 * @return the mask.
	 */
	private String createMask(){
		/*
		 * Mira el tamaño máximo que puede tener cada campo
		 * Número máximo = (2^B)-1
		 * VERSION:				3	bits, máximo 7
		 * PLATFORM:			3	bits, máximo 7
		 * DEVICE_TYPE_ID:		3	bits, máximo 7
		 * EVENT_ID:			8	bits, máximo 255
		 * NUMBER:				15	bits, máximo 32767
		 *
		 *
		 * VERSION:	|	PLATFORM:	|	DEVICE_TYPE_ID: | EVENT_ID:				|	EVENT NUMBER
		 * 		3	|	3			|     3				|			8			|	   15
		 *
		 */

		return String.valueOf(
				(version << 29) | 
				(platform << 26) | 
				(deviceTypeId << 23) | 
				(eventId << 15) | 
				(number << 0));
	}
}
