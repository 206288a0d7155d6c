package com.galdaro.mas.android.library.v3;

import android.util.Log;

import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every helper goes through MASClient.MAS(), so each one throws IllegalStateException until the
 * client is initialised.
 */
public class MASClientHelper {
	
	
	/**
	 * Empty until the first startReadSection. Before then, resumeReadSection finds nothing and
	 * pauseLastSection fails in getEventLazy.
	 */
	private static String lastSectionEventKey="";

	
	public static interface GroupKeys {
		public static final String GROUP_READSECTION="GROUP_READSECITON";
	}
	public static interface KeyPrefix {
		public static final String VISIT_ARTICLE="VISITARTICLE";
		public static final String VISIT_AD="VISITAD";
		public static final String READSECTION="READSECTION";
	}
	
	public interface UniqueKeys {
		final static String WEB_LINK = ";*webLink*;";
	}
	
	/**
	 * Se usa un evento visitarticle para cada id único de artículo 
	 * @param articleID
	 * @param extraParams
	 */
	public static void startReadArticle( String articleID, String group, HashMap<String, Object> extraParams ) {
		// One lazy event per article id. The prefix keeps the key non-numeric, as pushEventLazy
		// requires, e.g. "VISITARTICLE42".
		String key=KeyPrefix.VISIT_ARTICLE + articleID;
		if ( MASClient.MAS().hasEventLazy(key) == false ) {
			// SE inicia si el evento no existe ya
			IMASEvent event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_READ_ARTICLE, false, IMASEvent.ParamOrders.READ_ARTICLE_ORDER);
			event.addExtraParameters(extraParams);
			
			// Agr articleID
			event.addExtraParameter("artId",articleID);			
			event.start();
			
			//Se asocia a agrupación si corresponde
			if (group!=null) {
				// With a group, the key is also listed under it, so sendGroupEvents and
				// pauseGroupEvents include this article.
				MASClient.MAS().pushEventLazy(group, key,event);
			} else {
				MASClient.MAS().pushEventLazy(key, event);	
			}
		} else {
			// Sino, resume de uno existente
			MASClient.MAS().getEventLazy(key).resume();			
		}
	}
	public static void startReadArticle( String articleID, HashMap<String, Object> extraParams) {
		startReadArticle(articleID, null, extraParams);
	}
	public static void stopReadArticle( String articleID ) {
		String key=KeyPrefix.VISIT_ARTICLE + articleID;		
		// Requires a prior startReadArticle for this id.
		MASClient.MAS().getEventLazy(key).pause();
	}
	public static void sendReadArticle( String articleID ) {
		String key=KeyPrefix.VISIT_ARTICLE + articleID;
		sendGenericEventIfExists(key);

		
	}

	
	/**
	 * Se crea/envía un evento share por cada evento llamado
	 * @param extraParams
	 */
	public static void sendShare( String articleID, HashMap extraParams ) {
		IMASEvent event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_SHARE, false, IMASEvent.ParamOrders.SHARE_ORDER);
		event.addExtraParameters(extraParams);
		
		
		// Agr artId
		event.addExtraParameter("artId", articleID);		

		MASClient.MAS().sendEvent(event);
		Log.d("MAS","MAS sendShare");
	}
	
	/**
	 * Se crea/envía un evento readurl por cada evento llamado
	 * @param extraParams
	 */
	public static void sendReadUrl(String url, HashMap extraParams) {
		IMASEvent event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_READ_URL, false, IMASEvent.ParamOrders.READ_URL_ORDER);
		event.addExtraParameters(extraParams);
		
		
		// Agr URL
		event.addExtraParameter("URL", url);
		
		MASClient.MAS().sendEvent(event);
		Log.d("MAS","MAS sendReadUrl");
	}
	
	/**
	 * Para detección de sección, usa un evento pasándosela como parametro en
	 * un grupo unico (READ_SECTION). Si ya existe uno para la sección, hace
	 * resume.
	 * 
	 * @param sectionID
	 * @param extraParams
	 */
	public static void startReadSection( String sectionID, HashMap extraParams ) {
		// Every stored section event is paused first, so at most the section being started or
		// resumed keeps running.
		pauseGroupEvents(GroupKeys.GROUP_READSECTION);

		// Distinct extra parameters give distinct events for the same section. E.g. {tpuIDsys:"a",
		// pubID:"p"} with section "s" gives "READSECTION_a__p___s".
		String pref=KeyPrefix.READSECTION + "_" + concatKeys(extraParams) +"_" + sectionID;

		lastSectionEventKey=pref;
        
		if ( MASClient.MAS().hasEventLazy(pref) == false ) {
			// SE inicia si el evento no existe ya
			IMASEvent event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_READ_SECTIONS, false, IMASEvent.ParamOrders.READ_SECTIONS_ORDER);
			event.addExtraParameters(extraParams);
			
			// Agrega sectionId
			event.addExtraParameter("section",sectionID);			
			
			event.start();
			MASClient.MAS().pushEventLazy(GroupKeys.GROUP_READSECTION, pref, event);
			Log.d("MAS","***" +" ReadSection" + " Se crea un nuevo evento:"+ sectionID);
			
		} else {
			// Sino, resume de uno existente
			MASClient.MAS().getEventLazy(pref).resume();			
			Log.d("MAS","***" +" ReadSection" + " Play:"+ sectionID);
		}
	}
	
	public static void resumeReadSection() {
		if (MASClient.MAS().hasEventLazy(lastSectionEventKey)) {
			MASClient.MAS().getEventLazy(lastSectionEventKey).resume();			
			Log.d("EVENTOS", "***" +" READSECTION" + " Play: "+lastSectionEventKey);
		} else {
			Log.d("eventos", "***" + " READSECTION" + " EVENTO NO EXISTE");
		}
	}

	public static void sendReadSection() {
				
		sendGroupEvents(GroupKeys.GROUP_READSECTION);		
	}
	
	
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////
	// /
	// / Ad
	// /
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////
	
	/**
	 * Start para ver adBanner, usando evento singleton
	 */
	public static void startReadAd( ) {
		if ( MASClient.MAS().hasEventLazy(KeyPrefix.VISIT_AD) == false ) {
			// SE inicia si el evento no existe ya
			IMASEvent event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_READ_AD, false, IMASEvent.ParamOrders.READ_AD_ORDER);
			event.start();

			MASClient.MAS().pushEventLazy(KeyPrefix.VISIT_AD, event);
		} else {
			// Sino, resume de uno existente
			MASClient.MAS().getEventLazy(KeyPrefix.VISIT_AD).resume();			
		}
	}


	
	public static void sendReadAdWithExtraParams( HashMap extraParams ) {
		IMASEvent event;
		if ( MASClient.MAS().hasEventLazy(KeyPrefix.VISIT_AD) == false ) {
			// Se crea si el evento no existe ya
			event = MASEvent.newInstance(IMASEvent.EventConstants.EVENT_ID_READ_AD, false, IMASEvent.ParamOrders.READ_AD_ORDER);

		} else {
			// The stored event is removed from lazy storage under VISIT_AD, then finished and sent.
			event = MASClient.MAS().popEventLazy(KeyPrefix.VISIT_AD);
			event.forcePause();
			event.finish();

		}
		event.addExtraParameters(extraParams);
		MASClient.MAS().sendEvent(event);

	}
	
	
	
	
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////
	// /
	// / Groups
	// /
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////	
	
     
    public static void sendGenericEventIfExists( String key ) {
    	if ( MASClient.MAS().hasEventLazy(key) ) {
			// Popped before sending, so one stored event is sent at most once per key.
			IMASEvent ev = MASClient.MAS().popEventLazy(key);
			ev.finish();
			MASClient.MAS().sendEvent(ev);
		}
    }
	public static void sendGroupEvents( String ownerID ) {
		ArrayList<IMASEvent> events = MASClient.MAS().popGroupEventsLazy(ownerID);
		sendEventArray(events);
	}
	
	/**
	 * Envia los eventos de los demás grupos
	 */
	public static void sendDiferentGroupEvents( String ownerID ) {

		ArrayList<IMASEvent> events = MASClient.MAS().popDifferentGroupEventsLazy(ownerID);		
		sendEventArray(events);
	}
	public static void pauseGroupEvents( String ownerID ) {
		// Uses get, not pop, so the paused events stay stored and can be resumed.
		ArrayList<IMASEvent> events = MASClient.MAS().getGroupEventsLazy(ownerID);			
		pauseEventArray(events);
	}
	
	/**
	 * Envia todos los eventos pues ya no pueden seguir creciendo
	 */
	public static void sendAllLazyEvents( ) {
		// Clears lazy storage only; group key lists remain.
		ArrayList<IMASEvent> events = MASClient.MAS().popAllLazyEvents();
		sendEventArray(events);
	}

	private static void sendEventArray(ArrayList<IMASEvent> events) {
		if (events!=null)
			for (IMASEvent ev:events) {
				ev.finish();
				MASClient.MAS().sendEvent(ev);
			}
	}
	private static void pauseEventArray(ArrayList<IMASEvent> events) {
		if (events!=null)
			for (IMASEvent ev:events) {
				ev.pause();

			}
	}

	public static void pauseLastSection() {
		MASClient.MAS().getEventLazy(lastSectionEventKey).pause();
		Log.d("MAS", "***" + " READSECTION" + " Pause");
	}
	
	/**
	 * Uses only the first five names of BASIC_ORDER_TIME; "timespan" is never part of the key. A
	 * missing name contributes an empty string, and a null map throws.
	 */
	public static String concatKeys(HashMap<String,String> extraParameters) {

	return (extraParameters.containsKey(MASClientHelper.BASIC_ORDER_TIME[0])?extraParameters.get(MASClientHelper.BASIC_ORDER_TIME[0]):"")+"_"+
	(extraParameters.containsKey(MASClientHelper.BASIC_ORDER_TIME[1])?extraParameters.get(MASClientHelper.BASIC_ORDER_TIME[1]):"")+"_"+
	(extraParameters.containsKey(MASClientHelper.BASIC_ORDER_TIME[2])?extraParameters.get(MASClientHelper.BASIC_ORDER_TIME[2]):"")+"_"+
	(extraParameters.containsKey(MASClientHelper.BASIC_ORDER_TIME[3])?extraParameters.get(MASClientHelper.BASIC_ORDER_TIME[3]):"")+"_"+
	(extraParameters.containsKey(MASClientHelper.BASIC_ORDER_TIME[4])?extraParameters.get(MASClientHelper.BASIC_ORDER_TIME[4]):"");
	}

	public static final String BASIC_ORDER_TIME[] = new String[] {"tpuIDsys","tpuID","pubID","edcID","addonID","timespan"};

	public static final String BASIC_ORDER_CAT_TIME[] = new String[] {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "pageItemId", "artIDs", "timespan"};

	public static final String BASIC_ORDER_CAT[] = new String[] {"tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "pageItemId", "artIDs"};

}
