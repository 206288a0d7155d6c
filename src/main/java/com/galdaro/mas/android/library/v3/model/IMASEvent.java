/*
 * Declares the contract of a trackable event. It holds the constant tables shared by event types:
 * ids, parameter keys, access codes and per-type key orders. Its methods set dates, drive a start,
 * pause, resume and finish timing cycle, and add or combine extra parameters. Every mutating
 * method returns IMASEvent, so calls can be chained, and copy() yields a separate event, as
 * MASDeviceEvent shows.
 */
package com.galdaro.mas.android.library.v3.model;

import java.util.HashMap;

public interface IMASEvent {
	
	/**
	 * MASFilter groups its rules by these event ids, and MASDebugger matches its per-event
	 * settings and names against them; MASDeviceEvent uses EVENT_ID_DEVICE.
	 */
	interface EventConstants {
		String KEY_ID = "id";
		String KEY_DATE = "date";
		/**
		 * Written in SimpleDateFormat pattern letters: day-month-year, then 24-hour time with
		 * milliseconds, then the time zone.
		 */
		String KEY_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss.SSS z";
		String KEY_POSITION = "position";
		/**
		 * Two %f placeholders, each printed with six decimals: 1.5 and 2.25 become "1.500000,
		 * 2.250000" under a locale that uses a dot.
		 */
		String KEY_POSITION_FORMAT = "%f, %f";
		String KEY_TIMESPAN = "timespan";
		int EVENT_ID_DEVICE = 1;
		int EVENT_ID_APP_ACTIVATE = 2;
		int EVENT_ID_APP_DEACTIVATE = 3;
		int EVENT_ID_APP_DOWNLOAD = 4;
		int EVENT_ID_READ_ARTICLE = 7;
		int EVENT_ID_CATEGORIZE = 23;
		int EVENT_PUSH_NOTIFICATION = 21;
		int EVENT_ID_READ_AD = 25;
		int EVENT_ID_SHARE = 26;
		int SYNCHRONIZE = 27;
		int EVENT_ID_READ_URL = 28;
		int EVENT_ID_READ_SECTIONS = 29;
	}

	/**
	 * Key strings for extra parameters; the same strings make up the ParamOrders arrays.
	 */
	interface ParamNames {
		String TPU_IDSYS = "tpuIDsys";
		String TPU_ID = "tpuID";
		String TPU_NAME = "tpuName";
		String PUB_ID = "pubID";
		String PUB_NAME = "pubName";
		String EDC_ID = "edcID";
		String EDC_NAME = "edcName";
		String ADDON_ID = "addonID";
		String ADDON_NAME = "addonName";
		String USER = "user";
		String USUARIO = "usuario";
		String PUB_DATE = "pubDate";
		String ACCES_TYPE = "accesType";
		String ART_ID = "artId";
		String ART_IDS = "artIDs";
		String TITLE = "title";
		String SECTION = "section";
		String URL = "URL";
		String TIMESPAN = "timespan";
		String ADDATA_ID = "addataId";
		String METADATA = "metadata";
		String POSITION = "position";
		String CATEGORIZE = "categorize";
		String CLICKED = "clicked";
		String SOCIAL_ID = "socialId";
		String URLTYPE = "urlType";
		String JSON = "JSON";
		String PAGEITEM_ID = "pageItemId";
	}

	/**
	 * Access type codes are kept as strings rather than ints.
	 */
	interface AccessType {
		String SUBS_INTERNA = "0";
		String SUBS_STORE = "1";
		String PROD_STORE = "2";
		String FREE = "3";
	}

	interface EventStackId {
		String KEY_READ_ARTICLE = "readArticleOrder";
		String KEY_GROUP_READSECTION = "kReadSection";
	}

	/**
	 * Each array lists the parameter keys of one event type in order, in the same form as the
	 * ORDER array that MASDeviceEvent passes to the MASEvent constructor; EMPTY_ORDER lists none.
	 */
	interface ParamOrders {
		String[] EMPTY_ORDER = new String[] { };
		String[] DOWNLOAD_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.TPU_NAME,
				ParamNames.PUB_ID,
				ParamNames.PUB_NAME,
				ParamNames.PUB_DATE,
				ParamNames.EDC_ID,
				ParamNames.EDC_NAME,
				ParamNames.ADDON_ID,
				ParamNames.ADDON_NAME,
				ParamNames.ACCES_TYPE,
				ParamNames.USER
		};
		String[] READ_ARTICLE_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.ART_ID,
				ParamNames.TIMESPAN,
				ParamNames.TITLE,
				ParamNames.SECTION,
				ParamNames.URL
		};
		String[] READ_AD_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.ART_ID,
				ParamNames.ADDATA_ID,
				ParamNames.METADATA,
				ParamNames.TIMESPAN,
				ParamNames.SECTION,
				ParamNames.POSITION,
				ParamNames.CLICKED,
				ParamNames.URL
		};
		String[] SHARE_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.ART_ID,
				ParamNames.TITLE,
				ParamNames.SOCIAL_ID,
				ParamNames.URL
		};
		String[] READ_URL_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.ART_ID,
				ParamNames.SECTION,
				ParamNames.TITLE,
				ParamNames.URL,
				ParamNames.URLTYPE,
				ParamNames.CATEGORIZE
		};
		String[] CATEGORIZE_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.ART_ID,
				ParamNames.CATEGORIZE
		};
		String[] READ_SECTIONS_ORDER = new String[] {
				ParamNames.TPU_IDSYS,
				ParamNames.TPU_ID,
				ParamNames.PUB_ID,
				ParamNames.EDC_ID,
				ParamNames.ADDON_ID,
				ParamNames.SECTION,
				ParamNames.TIMESPAN
		};
		/**
		 * Synchronization carries a single JSON parameter.
		 */
		String[] SYNCHRONIZE_ORDER = new String[] {
				ParamNames.JSON
		};
	}

	IMASEvent setDate(long date);
	IMASEvent setCurrentDate();
	
	IMASEvent start();
	
	IMASEvent pause();

	IMASEvent resume();
	
	IMASEvent pauseBackground();
	
	IMASEvent resumeBackground();
	
	IMASEvent forcePause();
	
	void setWasPlaying(boolean wasPlaying);
	
	boolean getWasPlaying();
	
	IMASEvent finish(String timespanKey);
	
	IMASEvent finish();
	
	IMASEvent addExtraParameter(String key, Object extra);
	
	IMASEvent addHiddenExtraParameter(String key, Object extra);
	
	IMASEvent addOfuscatedExtraParameter(String key, Object extra);
	
	IMASEvent addOfuscatedExtraParameterWithNumber(String key, Object extra, int number);
	
	IMASEvent addExtraParameters(HashMap<String, Object> extras);
	
	IMASEvent addCounterExtraParameter(String key);
	
	IMASEvent incCounter(String key);
	IMASEvent incCounter(String mainKey, String subMainKey);
	
	IMASEvent concatExtraParameter(String key, int[] array, String separator);
	
	IMASEvent concatExtraParameter(String key, String value, String separator);

	/**
	 * Copy event
	 * @return the copied event
	 */
	IMASEvent copy();
	
}
