/*
 * Collects string constants for the preferences screen. Some name stored entries or categories.
 * Others are text keys: RssSyncPreference and RssStoragePreference pass their TITLE and SUMMARY
 * keys to ResourceResolver.getTextByLevel to get display text. All of them are compile-time
 * constants that are inlined into the classes using them, so callers must be recompiled after a
 * value changes.
 */
package com.galdaro.visor.specs;

/** This class stores the keys for the preferences window.
 */
public class PreferencesKeys {
	
	public static final String KEY_PREF_CATEGORY_RATE_US = "key_pref_category_rate_us";
	/**
	 * The category title and the item title of the rate-us group have different values, so each
	 * can resolve to its own text.
	 */
	public static final String KEY_PREF_RATE_US_CATEGORY_TITLE = "pref_rateus_category_title";
	public static final String KEY_PREF_RATE_US = "key_pref_rate_us";
	public static final String KEY_PREF_RATE_US_TITLE = "pref_rateus_title_pref_title";

	public static final String KEY_MUST_UPDATE_APP = "key_must_update_app";
	
	public static final String KEY_PREF_CATEGORY_EDC_DEFAULT = "key_pref_category_edc_default";
	
	public static final String KEY_PREF_DEFAULT_KIOSK = "key_pref_default_kiosk";
	public static final String KEY_PREF_DEFAULT_KIOSK_TITLE = "text_pref_category_kiosk_title";
	
	public static final String KEY_PREF_RSS = "key_pref_rss";
	public static final String KEY_PREF_RSS_TITLE = "text_pref_category_rss";
	/**
	 * This value begins with pref_ rather than key_pref_, so references to the stored entry must
	 * use the literal exactly as written.
	 */
	public static final String KEY_PREF_RSS_NETWORK = "pref_rss_network_only_wifi";
	public static final String KEY_PREF_RSS_NETWORK_TITLE = "text_pref_network_title";
	
	public static final String KEY_PREF_CATEGORY_ABOUT = "key_pref_category_about";
	/**
	 * The title of the about category and the title of the about item are separate keys, so the
	 * header and the row can show different text.
	 */
	public static final String KEY_PREF_CATEGORY_ABOUT_TITLE = "pref_about_title";
	public static final String KEY_PREF_ABOUT = "key_pref_about";
	public static final String KEY_PREF_ABOUT_TITLE = "pref_about_title_pref_title";
	
	public static final String KEY_PREF_AUTO_DELETE_DATE_TYPE = "key_pref_auto_delete_date_type";
	public static final String KEY_PREF_AUTO_DELETE_DATE_TYPE_TITLE = "text_pref_auto_delete_date_type_title";
	public static final String KEY_PREF_AUTO_DELETE_DATE_TYPE_SUMMARY = "text_pref_auto_delete_date_type_summary";
	
	/**
	 * The value prefix here is pref_key_, the reverse of the key_pref_ form used by most keys in
	 * this class.
	 */
	public static final String KEY_PREF_AUTO_DELETE_TIME_LAPSE = "pref_key_auto_delete_time_lapse";
	public static final String KEY_PREF_AUTO_DELETE_TIME_LAPSE_TITLE = "text_pref_auto_delete_title";
	public static final String KEY_PREF_AUTO_DELETE_TIME_LAPSE_SUMMARY = "text_pref_auto_delete_lapse_summary";
	
	public static final String KEY_PREF_CONFIGURE_PUSH_TITLE = "text_pref_configure_push_title";
	public static final String KEY_PREF_CONFIGURE_PUSH_SUMMARY = "text_pref_configure_push_summary";
	
	/**
	 * Same literal as RssSyncPreference.PREF_KEY; the two must stay equal, or code using this
	 * constant would address a different stored entry than the preference writes.
	 */
	public static final String KEY_PREF_RSS_SYNC = "pref_rss_synchronization_key";	
	public static final String KEY_PREF_RSS_SYNC_TITLE = "text_pref_synchronization_title";
	/**
	 * RssSyncPreference.updateSummary adds a colon to the text fetched with this key before
	 * showing it.
	 */
	public static final String KEY_PREF_RSS_SYNC_SUMMARY = "text_pref_synchronization_summary";
	/**
	 * Its value differs from KEY_PREF_RSS_SYNC, so the record of the last synchronization and the
	 * chosen sync option never share a key.
	 */
	public static final String PREFS_LAST_SYNC_KEY = "pref_rss_last_synchronization_key";
	
	
	/**
	 * RssStoragePreference.updateSummary appends a colon to the text resolved from this key.
	 */
	public static final String KEY_PREF_RSS_STORAGE_SETTINGS_SUMMARY = "text_pref_storage_summary";
    public static final String KEY_PREF_RSS_STORAGE_SETTINGS_TITLE = "text_pref_storage_title";
    /**
     * Equal to RssStoragePreference.PREF_KEY; keeping the two literals identical is what makes
     * both refer to the same saved storage choice.
     */
    public static final String KEY_PREF_RSS_STORAGE_SETTINGS = "pref_rss_storage_settings_key";
	
	public static final String KEY_PREF_RSS_TEXT_SIZE = "key_pref_rss_text_size";
	public static final String KEY_PREF_RSS_TEXT_SIZE_TITLE = "text_pref_text_size_title";
	
	public static final String KEY_PREF_KIOSK = "key_pref_kiosk";
	public static final String KEY_PREF_KIOSK_TITLE = "text_pref_category_kiosk";
	public static final String KEY_PREF_PUSH_NOTIFICATIONS = "key_pref_push_notifications";
	public static final String KEY_PREF_PUSH_NOTIFICATIONS_TITLE = "text_pref_category_configure_push";
}
