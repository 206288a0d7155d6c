/*
 * Exposes the app's configuration, read from plist dictionaries that a ConfigCompacter holds once
 * per resource level. The application resource config is loaded when the singleton is built; the
 * issue, publication-type and global payload configs arrive later through loadPayloadInLevel and
 * can be dropped again with the clear methods. Most getters ask the compacter for one key under a
 * source (COMMON, PDF or RSS) and a level, cast the result to the expected type, and substitute a
 * default when nothing is found. Other methods turn button, menu-block and advertising
 * dictionaries into LateralMenuItem lists or flat maps, and route URLs to installed apps or the
 * store. YouTube patterns are read from ConfigJson rather than from the compacter.
 */
package com.galdaro.visor.flowmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.True;
import com.galdaro.R;
import com.galdaro.mas.android.library.utils.IOUtils;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.config.ConfigJson;
import com.galdaro.visor.lateralmenu.LateralMenuHelper;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.lateralmenu.LateralMenuList;
import com.galdaro.visor.resourcesmanager.ConfigResolver;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.PListUtils;
import com.galdaro.visor.utils.SystemUtils;

import es.galdaro.pmandroidutils.ExternalAppUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

/**
 * Clase para obtener toda la configuración de la aplicación.
 * <p/>
 * Al ser una clase singleton se puede acceder a ella en cualquier punto de la aplicación a través
 * del método <code>getInstance()</code>
 * <p/>
 */
public class AppConfig {

    /**
     * Keys looked up in the plist dictionaries. The public ones are shared with other classes so
     * that they read the same entries. Several keys share a string: ADS_BANNER_IN_MAIN_ID and
     * AD_BANNER_DFP_IN_MAIN_ID are both "BannerInMainId", and OPTIONS_KEY and
     * LATERAL_MENU_OPTIONS_ID are both "options".
     */
    public static final String ADS_BANNER_DFP_TARGET = "BannerDfpTarget";
    public static final String ADS_BANNER_HEIGHT = "BannerHeight";
    public static final String ADS_BANNER_ID = "BannerId";
    public static final String ADS_BANNER_IN_MAIN = "BannerInMain";
    public static final String ADS_BANNER_IN_MAIN_DFP_EXTRA = "BannerDfpTargetExtra";
    public static final String ADS_BANNER_IN_MAIN_ID = "BannerInMainId";
    public static final String ADS_BANNER_IN_NEWS_DETAIL = "BannerInNewsDetail";
    public static final String ADS_BANNER_IN_NEWS_DETAIL_EXTRA = "BannerDfpTargetExtraDetail";
    public static final String ADS_BANNER_IN_NEWS_DETAIL_ID = "BannerInNewsDetailId";
    public static final String ADS_BANNER_TYPE = "BannerType";
    public static final String ADVERTISING = "advertising";
    public static final String AD_BANNER_DFP_IN_MAIN_ID = "BannerInMainId";
    public static final String AD_INTERSTITIAL_COUNTER = "InterstitialCounter";
    public static final String AD_INTERSTITIAL_ID = "InterstitialId";
    public static final String AD_INTERSTITIAL_TIME = "InterstitialTime";
    public static final String AD_INTERSTITIAL_TYPE = "InterstitialType";
    public static final String AD_INTERSTITIAL_WEIGHTS = "InterstitialWeights";
    public static final String AD_INTERSTITIAL_WEIGHT_BACK = "BackWeight";
    public static final String AD_INTERSTITIAL_WEIGHT_CHANGE_CHANNEL = "ChangeChannelWeight";
    public static final String AD_INTERSTITIAL_WEIGHT_FAVOURITE = "FavouriteWeight";
    public static final String AD_INTERSTITIAL_WEIGHT_READ_NEWS = "ReadNewsWeight";
    public static final String AD_INTERSTITIAL_WEIGHT_SHARE = "ShareWeight";
    public static final String AD_SERVER = "advserver";
    public static final String AD_SERVER_ID = "idserver";
    public static final String AD_SERVER_INTERSTITIAL_DFP_TARGET = "InterstitialDfpTarget";
    public static final String AD_SERVER_NAME = "adname";
    public static final String ALL_EVENTS = "allevents";
    private static final String ANALYTICS_KEY = "AnalyticsID";
    public static final String APP_TYPE = "appType";
    private static final String APP_USER_AGENT_ID = "appUserAgent";
    private static final String ARS_CODES_KEY = "arscodes";
    private static final String ASPECT_RATIO_FOUR_THIRDS = "aspectRatioFourThirds";
    private static final String AUTO_PLAY_KEY = "autoplay";
    public static final String BACKGROUNDS_KEY = "background";
    private static final String BANNER_EN_SAFARI_ID = "bannerEnSafari";
    public static final String BOOKSTORE_BACKGROUND_COLOR = "bookstoreBackground";
    public static final String BOOKSTORE_SUBTITLE_TEXT_KEY = "bookstoreSubtitleText";
    public static final String BOOKSTORE_TITLE_TEXT_KEY = "bookstoreTitleText";
    private static final String BOTH = "both";
    public static final String CHANNELS_TAB_BACKGROUND = "channelsTabBackground";
    public static final String CHANNELS_TAB_ENABLED = "channelsTabEnabled";
    public static final String CHANNELS_TAB_INDICATOR = "channelsTabIndicator";
    public static final String CHANNELS_TAB_TEXT = "channelsTabText";
    public static final String CHANNEL_DEFAULT_ITEM_TYPE = "default_item_type";
    public static final String CHANNEL_FIRST_ITEM_TYPE = "first_item_type";
    public static final String CHANNEL_NEWS_FRONT_TITLE_DATE_FORMAT_KEY = "frontTitleDateFormat";
    public static final String CHANNEL_NEWS_FRONT_TITLE_KEY = "frontTitle";
    public static final String CHANNEL_NEWS_FRONT_TITLE_TAG_KEY = "tag";
    public static final String COLORS_KEY = "colors";
    public static final String COLOR_BACKGROUND_FOUR_THIRDS = "fourThirdsBackground";
    public static final String COLOR_FONT_ID = "color";
    private static final String CONDITIONS_KEY = "conditions";
    public static final String CUSTOM_BOTTOMS_KEY = "customButtons";
    private static final String CUSTOM_BUTTON_DEFAULT_ICON_KEY = "lateral_menu_custom_button";
    public static final String CUSTOM_LOGIN_FRAGMENT = "customLogin";
    private static final String CUSTOM_LOGIN_MESSAGE = "loginMessage";
    private static final String DATE_FORMAT = "dateFormat";
    public static final String DEFAULT_AUTO_DELETE_RSS = "defaultAutoDeleteRSS";
    private static final String DEFAULT_EDITION = "edicionPorDefecto";
    private static final String DEFAULT_FONT_ID = "visorFontDefault";
    public static final String DETAIL_DATE_FORMAT_KEY = "detail_date_format";
    public static final boolean DISABLE_PAGE_ITEM_DEBUG = true;
    public static final String ENTITLEMENTS_SERVICE_ID = "entitlementsService";
    public static final String EVENTS_KEY = "events";
    private static final String EVENTS_TTL = "eventTTL";
    public static final String EXIT_ON_BACK_HOME = "exitOnBackHome";
    public static final String FONTS_KEY = "font";
    private static final String FREE_SASH_POSITION = "freeImageMosaico";
    private static final String FULL_SCREEN_KEY = "fullScreen";
    private static final String GCM_SENDER_ID = "gcmSenderID";
    private static final String GIGYA_API_KEY = "gigyaAPIKey";
    private static final String GIGYA_DATA_KEY = "gigya";
    private static final String GIGYA_PROFILE_UPDATE_SCREEN = "profileUpdateScreen";
    private static final String GIGYA_REGISTRATION_LOGIN_SCREEN = "registrationLoginScreen";
    private static final String GIGYA_SERVER = "gigyaServer";
    private static final String GPLAY_BILLING_PUBLIC_KEY = "gpkey";
    private static final String HERRAMIENTAS_ID = "herramientas";
    public static final String HIDE_PAGE_NUMBER_TEXT = "hidePageNumberText";
    private static final String HOURS_AVAILABLE_KEY = "hoursAvailable";
    private static final String ICON_KEY = "icon";
    public static final String INPUT_DATE_FORMAT_KEY = "inputDateFormat";
    public static final String ISAPI_SERVICE_ID = "registrar_iphone";
    private static final String IS_FROM_ITER = "fromIter";
    private static final String LATERAL_MENU_BLOCK_KEY = "bloque";
    public static final String LATERAL_MENU_HOME_ID = "home";
    public static final String LATERAL_MENU_ICON_PREFIX = "lateral_menu_";
    private static final String LATERAL_MENU_ITEMS_KEY = "items";
    private static final String LATERAL_MENU_KEY = "lateralMenu";
    private static final String LATERAL_MENU_KEY_KEY = "key";
    public static final String LATERAL_MENU_LOGIN_ID = "login";
    private static final String LATERAL_MENU_NAME_KEY = "name";
    public static final String LATERAL_MENU_OPTIONS_ID = "options";
    private static final String LATERAL_MENU_ORDER_KEY = "order";
    public static final String LATERAL_MENU_RSS_ID = "library";
    public static final String LATERAL_MENU_SELECTED_ICON_KEY = "_selected";
    public static final String LIST_DATE_FORMAT_KEY = "list_date_format";
    public static final String LOAD_ALL_CHANNELS = "loadAllChannels";
    public static final String LOGOUT_URL = "logoutURL";
    private static final String LOG_TAG = "AppConfig";
    private static final String MAS_API_KEY_EPAPER = "MASApiKeyEPaper";
    private static final String MAS_API_KEY_RSS = "MASApiKeyRSS";
    private static final String MAX_EVENTS_IN_QUEUE = "maxEventsInQueue";
    public static final String MENU_BACKGROUND_COLOR_KEY = "menuBackground";
    public static final String MENU_HEADER_BACKGROUND_COLOR_KEY = "menuHeaderBackground";
    public static final String MENU_HEADER_COLOR_TEXT = "menuHeaderText";
    public static final String MENU_ICON_COLOR_KEY = "menuIcon";
    public static final String MENU_LOGIN_BACKGROUND_COLOR_KEY = "loginBackground";
    public static final String MENU_LOGIN_TEXT_COLOR_KEY = "loginText";
    public static final String MENU_SELECTED_BACKGROUND_COLOR_KEY = "menuSelectedBackground";
    public static final String MENU_SELECTED_ICON_COLOR_KEY = "menuSelectedIcon";
    public static final String MENU_SELECTED_TEXT_COLOR_KEY = "menuSelectedText";
    public static final String MENU_TEXT_COLOR_KEY = "menuText";
    private static final String MOBILE = "mobile";
    private static final String MULTICABECERA_WEBVIEW = "multicabeceraWebView";
    public static final String NAME_FONT_ID = "fontName";
    public static final String NAVIGATION_BAR_BUTTONS_COLOR_KEY = "navigationBarButtons";
    public static final String NAVIGATION_BAR_COLOR_KEY = "navigationBar";
    public static final String NAVIGATION_BAR_LINE_COLOR_KEY = "navigationBarBottomLine";
    public static final String NAVIGATION_BAR_MENU_BUTTONS_COLOR_KEY = "navigationBarMenuButtons";
    public static final String NONE = "none";
    private static final String NO_ACCESS_MESSAGE_KEY = "NAMessage";
    private static final String OPEN_ON_BROWSER = "openOnBrowser";
    public static final String OPTIONS_KEY = "options";
    private static final String ORDER_KEY = "order";
    public static final String OUTPUT_DATE_FORMAT_KEY = "outputDateFormat";
    private static final String POST_OR_GET_ENTLITEMENTS = "loginMethodPost";
    private static final String PRODUCTS_CODES_KEY = "prodscodes";
    private static final String PRODUCTS_KEY = "products";
    private static final String PUB_UPDATE_TIME = "updatableTime";
    public static final boolean PUSH_ENABLED = true;
    private static final String QUIOSCO_BASE_FROM_OPTIONS = "viewer_base";
    public static final String RELOGIN_TIME = "reloginTime";
    private static final String RETRIES_BEFORE_DISCARD = "retriesBeforeDiscard";
    private static final String SANDBOX = "sandbox";
    private static final String SEND_APP_CONTEXT = "sendAppCtx";
    private static final String SEND_DEVICE_CONTEXT = "sendDeviceCtx";
    private static final String SEND_DEVICE_INFO = "sendDeviceInfo";
    public static final String SEND_EVENT_LIST_KEY = "sendEventList";
    public static final String SHOW_AUTO_LOGIN_DISABLE_BUTTON = "showAutoLoginDisableButton";
    private static final String SHOW_DATE_KIOSK = "lastDateMosaico";
    private static final String SHOW_ICONS_MENU_LATERAL_ID = "showIconsMenuLateral";
    public static final String SHOW_LOGIN_BUTTON = "showLoginButton";
    public static final String SHOW_LOGIN_DIALOG_TIME = "showLoginDialogTime";
    public static final String SHOW_SWIPE_REFRESH = "showSwipeRefresh";
    public static final String SHOW_TITLE_DIALOG_BILLING = "mostrarTituloVentanaCompras";
    public static final String SHOW_TITLE_DOWN = "showTitleDown";
    public static final String SIGN_UP_URL = "signUpUrl";
    private static final String SIZE_FONT_ID = "size";
    public static final String SPLASH_BACKGROUND_COLOR_KEY = "splashBackground";
    private static final String START_IN_RSS = "startInRSS";
    public static final String STATUS_BAR_COLOR_KEY = "statusBar";
    private static final String SUBSCRIPTION_CODES_KEY = "suscriptioncodes";
    private static final String TABLET = "tablet";
    public static final String TAB_BAR_BACKGROUND_KEY = "tabbarbackground";
    private static final String TAB_BAR_ENABLED = "tabBarEnabled";
    public static final String TAB_BAR_ITEM_NORMAL_ICON_KEY = "tabbaritemnormalicon";
    public static final String TAB_BAR_ITEM_NORMAL_TEXT_KEY = "tabbaritemnormaltext";
    public static final String TAB_BAR_ITEM_SELECTED_ICON_KEY = "tabbaritemselectedicon";
    public static final String TAB_BAR_ITEM_SELECTED_TEXT_KEY = "tabbaritemselectedtext";
    public static final String TASK_BAR_COLOR_KEY = "taskBar";
    public static final String THUMBNAIL_PATTERN_KEY = "thumbnailPattern";
    private static final String TITLE_KEY = "title";
    public static final String URLS_KEY = "URL";
    private static final String URL_KEY = "url";
    private static final String USE_PROMO_CODE = "promocode";
    private static final String VERIFY_TRANSACTION = "verify_transaction";
    public static final String WARNING_NO_PUB_DOWNLOAD_COLOR = "warningNoPubDownloadColor";
    private static final String WEEKLY_VIEW_ID = "weeklyView";
    public static final String YOUTUBE_API_KEY_KEY = "youtubeApiKey";
    public static final String YOUTUBE_KEY = "youtube";
    public static final String YOUTUBE_PATTERN_KEY = "youtubePattern";

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * AppConfig.
     */
    private static volatile AppConfig _instance = null;
    /**
     * Shared state: it is replaced on each hasGigyaData call, and the getGigya* getters read
     * whatever that call last stored.
     */
    private static HashMap<String, String> gigyaHashMap = new HashMap<>();

    /**
     * Set only by getYoutubeId and getYoutubePattern; the other YouTube helpers call
     * ConfigJson.getInstance each time without keeping the result.
     */
    private ConfigJson mConfigJson;
    /**
     * Holds the config of every level; every lookup in this class goes through it, so replacing or
     * clearing a level here changes what all later getters return.
     */
    private ConfigCompacter mConfigCompacter = new ConfigCompacter();

    /**
     * Seeds the compacter with the application resource config when the singleton is created, so
     * app-level lookups work before any payload is loaded; VisorApp.getInstance() must already
     * return the application at that point.
     */
    private AppConfig() {
        mConfigCompacter.setConfigInApp(ResourceResolver.getConfigFileByLevel(VisorApp.getInstance(), ResourceResolver.Level.APPLICATION_RESOURCE));
    }

    /**
     * Feeds the config of one level into the compacter, taking it from ConfigResolver by level.
     * Issue, publication-type and global payload levels are set as they are returned; any other
     * level re-reads the application resource config.
     */
    public void loadPayloadInLevel(ResourceResolver.Level level) {
        switch (level) {
            case ISSUE:
                mConfigCompacter.setConfigInIssuePayload(ConfigResolver.getConfigInIssueByName());
                break;
            case PUBLICATION_TYPE:
                mConfigCompacter.setConfigInTPUPayload(ConfigResolver.getConfigInPublicationTypeByName());
                break;
            case GLOBAL_PAYLOAD:
                mConfigCompacter.setConfigInGlobalPayload(ConfigResolver.getConfigInGlobalPayloadByName());
                break;
            case APPLICATION_RESOURCE:
            default:
                try {
                    mConfigCompacter.setConfigInApp(ConfigResolver.getConfigInApplicationResourceByName(VisorApp.getInstance()));
                } catch (FileNotFoundException e) {
                    // getConfigInApplicationResourceByName threw before setConfigInApp was called,
                    // so the compacter keeps the application config it already had.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Devuelve la instancia el singleton de AppConfig, la crea si es la primera vez que se llama.
     *
     * @return La instancia singleton de AppConfig
     */
    public static AppConfig getInstance() {
        // Double-checked locking: the unsynchronized check avoids taking the lock once the
        // instance exists, and the second check inside the lock stops two threads that both saw
        // null from building two instances.
        if (_instance == null) {
            synchronized (AppConfig.class) {
                if (_instance == null)
                    _instance = new AppConfig();
            }
        }
        return _instance;
    }

    /**
     * Devuelve la clave pública de facturación de Google Play.
     *
     * @return La clave pública definida en la configuración.
     */
    public String getGPlayBillingPublicKey() {
        // Read only from the application resource level; null when the key is absent.
        return (String) mConfigCompacter.getCommonOptionsByLevel(GPLAY_BILLING_PUBLIC_KEY, ConfigCompacter.Type.STRING, ResourceResolver.Level.APPLICATION_RESOURCE);
    }

    /**
     * Devuelve la url a la que se debe acceder para verificar las transacciones.
     *
     * @return La Url a acceder para verificar las transacciones.
     */
    @Nullable
    public String getVerifyTransaction() {
        // Looked up among the PDF URLs at application resource level; when missing, the absence is
        // logged as an error and callers get null.
        final String urlPostVerify = mConfigCompacter.getPDFUrlByLevel(VERIFY_TRANSACTION, ResourceResolver.Level.APPLICATION_RESOURCE);
        if (urlPostVerify != null)
            return urlPostVerify;
        Log.e(LOG_TAG, "No se ha definido la variable " + VERIFY_TRANSACTION + " en config");
        return null;
    }

    /**
     * Devuelve el boolean de la propertyList que indica si se deben cargar los Banners desde Safari
     *
     * @return Boolean para cargar los Banners desde Safari
     */
    public Boolean isBannerEnSafari() {
        // A missing value maps to false, so the result is never null even though the return type
        // is Boolean.
        final Boolean value = (Boolean) mConfigCompacter.getCommonOptionsByLevel(BANNER_EN_SAFARI_ID, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    /**
     * Indica si se debe mostrar la fecha en el quiosco.
     *
     * @return boolean
     */
    public Boolean showLastDateKiosk() {
        // Read from the PDF options at global payload level; absent means false.
        final Boolean valueMosaico = (Boolean) mConfigCompacter.getPDFOptionsByLevel(SHOW_DATE_KIOSK, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return valueMosaico != null ? valueMosaico : false;
    }

    /**
     * Método que nos devuelve un string con el formato de fecha global
     * de los issues.
     *
     * @return String
     */
    public String getDateFormat() {
        // Falls back to "yyyy-MM-dd" when the global payload defines no dateFormat.
        String dateFormat = (String) mConfigCompacter.getCommonOptionsByLevel(DATE_FORMAT, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return dateFormat != null ? dateFormat : "yyyy-MM-dd";
    }

    /**
     * Indica si está activada la vista semanal de los issues.
     *
     * @return boolean
     */
    public Boolean isWeeklyView() {
        // Read from the PDF options at global payload level; absent means false.
        final Boolean weeklyView = (Boolean) mConfigCompacter.getPDFOptionsByLevel(WEEKLY_VIEW_ID, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return weeklyView != null ? weeklyView : false;
    }

    /**
     * Devuelve si la opcion esta activada, debe tener en cuenta el AspectRatioFourThirds para mostrarlo o no para móvile y/o tablets.
     *
     * @return boolean
     */
    public Boolean isFixedRatio43() {
        // Reads the aspect ratio setting as a string at issue level and combines it with the
        // device class. For example "tablet" on a device that isTabletHigherSevenInch reports as a
        // tablet gives true and on a phone gives false; "mobile" is the reverse; "both" is always
        // true; "none", any other string, or no value gives false.
        final boolean isTablet = DeviceUtils.isTabletHigherSevenInch();
        final String aspectRatio = (String) mConfigCompacter.getPDFOptionsByLevel(ASPECT_RATIO_FOUR_THIRDS, ConfigCompacter.Type.STRING, ResourceResolver.Level.ISSUE);
        if (aspectRatio != null) {
            switch (aspectRatio) {
                case BOTH:
                    return true;
                case TABLET:
                    return isTablet;
                case MOBILE:
                    return !isTablet;
                case NONE:
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Indica si se desea usar el webView multicabecera.
     *
     * @return boolean
     */
    public Boolean isMulticabeceraWebView() {
        // Read from the PDF options at global payload level; absent means false.
        final Boolean multicabeceraWebView = (Boolean) mConfigCompacter.getPDFOptionsByLevel(MULTICABECERA_WEBVIEW, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return multicabeceraWebView != null ? multicabeceraWebView : false;
    }

    /**
     * Devuelve el tiempo de expiración para refrescar el global payload.
     *
     * @return int tiempo en horas.
     */
    public int getUpdatableHours() {
        // The cast unboxes to int, so updatableTime must be present as an integer in the PDF
        // options at global payload level.
        return (Integer) mConfigCompacter.getPDFOptionsByLevel(PUB_UPDATE_TIME, ConfigCompacter.Type.INTEGER, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * Obtiene la key para el objeto ENUM de Diccionarios
     *
     * @param dictionary El diccionario para el que necesitamos la key.
     * @return la key.
     */
    @Nullable
    private static String getKeyForDict(DICTIONARIES dictionary) {
        // Maps each DICTIONARIES constant to the plist key of its dictionary; GIGYA has no case
        // here and falls to the default, returning null.
        switch (dictionary) {
            case OPTIONS:
                return OPTIONS_KEY;
            case FONT:
                return FONTS_KEY;
            case EVENTS:
                return EVENTS_KEY;
            case URL:
                return URLS_KEY;
            case BACKGROUNDS:
                return BACKGROUNDS_KEY;
            case CUSTOM_BUTTONS:
                return CUSTOM_BOTTOMS_KEY;
            default:
                return null;
        }
    }

    /**
     * Configuración que nos indica si la url proporcionada es la que se debe usar para reproducir video en el browser.
     *
     * @param url Url a comprobar.
     * @return La información de configuración necesaria para mostrar el video.
     */
    @Nullable
    public VideoRegex videoRegex(final String url) {
        // Reads "videoRegex" at issue level as an array of string maps and returns the first entry
        // whose regex matches the whole URL; null when the option is missing or no entry matches.
        final Object videoRegexConfig = mConfigCompacter.getPDFOptionsByLevel("videoRegex",
                ConfigCompacter.Type.ARRAY_HASHMAP_STRING, ResourceResolver.Level.ISSUE);
        return videoRegexConfig != null ? VideoRegex.matches(url, videoRegexConfig) : null;
    }

    /**
     * Configuración que nos indica la información que hay que mandar al ad server.
     *
     * @return La información para el adServer
     */
    @Nullable
    public Map<String, Object> getAdServer() {
        // Flattens the COMMON adserver dictionary at issue level into plain Java values; null, not
        // an empty map, when that dictionary is absent.
        final Map<String, Object> data = new HashMap<>();
        Dict adServerDic = mConfigCompacter.getAdServerByLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.ISSUE);
        if (adServerDic != null) {
            Map<String, PListObject> configMap = adServerDic.getConfigMap();
            for (Map.Entry<String, PListObject> entry : configMap.entrySet()) {
                // String entries are copied by value; entries of any other type besides DICT are
                // dropped.
                if (entry.getValue().getType() == PListObjectType.STRING) {
                    data.put(entry.getKey(), adServerDic.getConfiguration(entry.getKey()).getValue());
                } else if (entry.getValue().getType() == PListObjectType.DICT) {
                    Map<String, Object> dictionary = new HashMap<>();
                    final Dict dic = (Dict) adServerDic.getConfigurationObject(entry.getKey());
                    for (Map.Entry<String, PListObject> innerEntry : dic.getConfigMap().entrySet()) {
                        if (innerEntry.getValue().getType() == PListObjectType.STRING) {
                            dictionary.put(innerEntry.getKey(), dic.getConfiguration(innerEntry.getKey()).getValue());
                        }
                    }
                    data.put(entry.getKey(), dictionary);
                }
            }
        } else {
            return null;
        }
        return data;
    }

    /**
     * Obtiene el valor de entrada de una opción por clave.
     * Si no encuentra la clave devuelve false
     *
     * @param key    La clave del valor que queremos obtener
     * @param source El origen de configuración en el que está la clave.
     * @return El contenido de la clave
     */
    public Boolean getOptionValueBoolean(@NonNull String key, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Picks the lookup by source and turns a missing value into false, so the result is never
        // null; only a stored true yields true.
        final boolean defaultVal = false;
        Boolean value;
        switch (source) {
            case PDF:
                Object opt = mConfigCompacter.getPDFOptionsByLevel(key, ConfigCompacter.Type.BOOLEAN, level);
                value = opt != null && (Boolean) opt ? true : defaultVal;
                break;
            case RSS:
                opt = mConfigCompacter.getRSSOptionsByLevel(key, ConfigCompacter.Type.BOOLEAN, level);
                value = opt != null && (Boolean) opt ? true : defaultVal;
                break;
            case COMMON:
            default:
                opt = mConfigCompacter.getCommonOptionsByLevel(key, ConfigCompacter.Type.BOOLEAN, level);
                value = opt != null && (Boolean) opt ? true : defaultVal;
                break;
        }
        return value;
    }

    /**
     * Obtiene el valor de entrada de una opción por clave.
     *
     * @param key    La clave del valor que queremos obtener
     * @param source El origen de configuración en el que está la clave.
     * @return El contenido de la clave
     */
    public int getOptionValueInteger(@NonNull String key, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Each branch unboxes the lookup to int, so the key must exist as an integer for the given
        // source and level.
        switch (source) {
            case PDF:
                return (Integer) mConfigCompacter.getPDFOptionsByLevel(key, ConfigCompacter.Type.INTEGER, level);
            case RSS:
                return (Integer) mConfigCompacter.getRSSOptionsByLevel(key, ConfigCompacter.Type.INTEGER, level);
            case COMMON:
            default:
                return (Integer) mConfigCompacter.getCommonOptionsByLevel(key, ConfigCompacter.Type.INTEGER, level);
        }
    }

    /**
     * Obtiene el contenido de la clave para los colores, usando el valor por defecto si no existe.
     *
     * @param key    La clave del valor que queremos obtener
     * @param source El origen de configuración en el que está la clave.
     * @return El contenido de la clave
     */
    @Nullable
    public String getColorByLevel(@NonNull String key, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Only the COMMON source holds colors; PDF or RSS logs a warning and returns null. The
        // true argument asks the compacter to use its default when the key has no color.
        switch (source) {
            case COMMON:
                return mConfigCompacter.getCommonColorByLevelWithDefault(key, level, true);
            default:
                Log.w(LOG_TAG, "Los colores no se han definido para la clave " + source.toString());
                return null;
        }
    }

    /**
     * Obtiene el contenido de la clave para los colores, sin usar valor por defecto.
     *
     * @param key    La clave del valor que queremos obtener
     * @param source El origen de configuración en el que está la clave.
     * @return El contenido de la clave
     */
    @Nullable
    public String getColorByLevelWithoutDefault(@NonNull String key, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Same lookup as getColorByLevel but passes false, so a key with no color is not replaced
        // by the compacter's default.
        switch (source) {
            case COMMON:
                return mConfigCompacter.getCommonColorByLevelWithDefault(key, level, false);
            default:
                Log.w(LOG_TAG, "Los colores no se han definido para la clave " + source.toString());
                return null;
        }
    }

    /**
     * Indica si podemos gestionar una url mediante una aplicación consultando el globalpayload.
     * <code><choice starts_with="appLINK" package_name="COM.ABC.app" app_link="abc://"/></code>
     *
     * @param context Contexto de la aplicación
     * @param url     Url a comprobar
     * @return boolean
     */
    public static boolean handledByExternalApp(Context context, String url) {
        // Reads externalAppSchemes from the global payload and lets ExternalAppUtils rate the URL
        // against it; only a result of 1 opens the app and returns true. A missing list maps to -1
        // and so to false. It reads _instance directly, so getInstance() must have run first; any
        // exception is printed and also gives false.
        try {
            final HashMap[] globalPayloadMap = (HashMap[]) _instance.mConfigCompacter.getCommonOptionsByLevel("externalAppSchemes",
                    ConfigCompacter.Type.ARRAY_HASHMAP_STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
            // A switch on the rating, with -1 standing for an absent list so that it falls into
            // the default branch.
            switch (globalPayloadMap != null ? ExternalAppUtils.getResultFromData(globalPayloadMap, url) : -1) {
                case 1:
                    openExternalApp(context, url);
                    return true;
                default:
                    return false;
            }
        } catch (Exception se) {
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the installed app found from the package name that ExternalAppUtils extracts from the
     * URL; when no launch intent exists it falls back to the store. An empty package name does
     * nothing, and exceptions are printed.
     */
    private static void openExternalApp(Context context, String url) {
        try {
            String packageName = ExternalAppUtils.getPackageNameFromUrl(url);
            if (!packageName.isEmpty()) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    String parameters = ExternalAppUtils.getParamFromUrl(url);
                    if (!parameters.isEmpty()) {
                        intent.setData(Uri.parse("http://" + packageName + "/" + parameters));
                    }
                    context.startActivity(intent);
                } else {
                    openPlayStore(context, packageName, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: details page first, and on ActivityNotFoundException opens a browser URL
     * instead. FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an
     * Activity.
     */
    private static void openPlayStore(Context context, String packageName, String url) {
        try {
            Intent launchPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            launchPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchPlayStore);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // The store URL carried in the original URL wins; when it is null or empty, the public
            // Play Store details page for the package is used.
            String storeUrl = ExternalAppUtils.getStoreUrlFromUrl(url);
            Intent launchViewStore;
            if (storeUrl != null && !storeUrl.isEmpty()) {
                launchViewStore = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            } else {
                launchViewStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            launchViewStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchViewStore);
        }
    }

    /**
     * Devuelve el boolean de la propertyList que indica si se debe mostrar la herramienta o no
     *
     * @return Boolean que indica si mostrar las herramientas
     */
    public boolean displayTools() {
        // Read at application resource level only; absent means false.
        final Boolean displayTools = (Boolean) mConfigCompacter.getCommonOptionsByLevel(HERRAMIENTAS_ID, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.APPLICATION_RESOURCE);
        return displayTools != null ? displayTools : false;
    }

    /**
     * Determina si hay que mostrar iconos en las celdas del menú lateral
     *
     * @return boolean
     */
    public boolean displayIconsMenuLateral() {
        final Boolean displayIcons = (Boolean) mConfigCompacter.getCommonOptionsByLevel(SHOW_ICONS_MENU_LATERAL_ID, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        // Unlike most flags here, a missing value means icons are shown.
        return displayIcons != null ? displayIcons : true;
    }

    /**
     * Indica si la aplicación arranca en el RSS; si no está definido devuelve true
     *
     * @return boolean
     */
    public boolean startInRSS() {
        final Boolean startInRss = (Boolean) mConfigCompacter.getCommonOptionsByLevel(START_IN_RSS, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.APPLICATION_RESOURCE);
        // Read at application resource level; a missing value makes the app start in RSS.
        return startInRss != null ? startInRss : true;
    }

    /**
     * Devuelve la url por defecto de quioscos
     *
     * @return String url
     */
    @Nullable
    public String getQuioscoUrl() {
        if (getPDFBlock(ResourceResolver.Level.GLOBAL_PAYLOAD) != null) {
            if (getPayloadBase().endsWith("xml")) {
                return getPayloadBase();
            }
            return getPayloadBase() + "ipad_publication_types.xml";
        }
        return null;
    }

    /**
     * Devuelve la Url base de la que se obtiene el globalpayload.
     *
     * @return String Url base de payload.
     */
    @Nullable
    public String getPayloadBase() {
        // Reads viewer_base from the COMMON URLs at application resource level, so the value must
        // be set there for endsWith to run.
        final String queryUrl = mConfigCompacter.getCommonUrlByLevel(AppConfig.QUIOSCO_BASE_FROM_OPTIONS, ResourceResolver.Level.APPLICATION_RESOURCE);
        return !queryUrl.endsWith("/") && !queryUrl.endsWith("xml") ? queryUrl + "/" : queryUrl;
    }

    /**
     * Actualiza la variable viewer_base con la url actualizada del global payload.
     *
     * @param url La Url actualizada.
     */
    public void setQuioscoBaseUrl(String url) {
        // Writes the new base into the URL dictionary of the application resource config, so later
        // getPayloadBase, getQuioscoUrl, getGlobalPayloadPath and resolveServiceUrl calls use it.
        mConfigCompacter.setConfigInArrayForLevel(URLS_KEY, QUIOSCO_BASE_FROM_OPTIONS, url, ConfigCompacter.Source.COMMON, ResourceResolver.Level.APPLICATION_RESOURCE);
    }

    /**
     * Builds the global payload zip URL from the payload base.
     */
    String getGlobalPayloadPath() {
        String payloadUrl = getPayloadBase();
        if (payloadUrl.endsWith("xml")) {
            payloadUrl = payloadUrl.split("xml_epaper/")[0];
        }
        return payloadUrl + "globalpayload_plus_android.zip";
    }


    /**
     * Devuelve el valor de un ID en concreto. Si este no existe en BackgroundsById.xml devuelve el
     * valor por defecto.
     *
     * @param id           El ID del que deseamos obtener el valor.
     * @param defaultValue El valor por defecto en caso de que este ID no exista o no este definido.
     * @return El valor del ID o el valor por defecto en caso de que no exista este ID.
     */
    @NonNull
    public String getBackgroundValueById(@NonNull String id, @NonNull String defaultValue, @NonNull ResourceResolver.Level level) {
        // Looks only in the PDF backgrounds and returns defaultValue when the id has no value at
        // that level.
        String value = mConfigCompacter.getPDFBackgroundByLevel(id, level);
        return value != null ? value : defaultValue;
    }

    /**
     * Devuelve el valor de un ID en concreto para el origen de configuración indicado.
     *
     * @param id     El ID del que deseamos obtener el valor.
     * @param source El origen de configuración donde queremos buscar.
     * @return El valor del ID o null en caso de que no exista este ID.
     */
    @Nullable
    public String getBackgroundValueById(@NonNull String id, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Same lookup as above but by source, with no fallback: null means no value at that level.
        switch (source) {
            case PDF:
                return mConfigCompacter.getPDFBackgroundByLevel(id, level);
            case RSS:
                return mConfigCompacter.getRSSBackgroundByLevel(id, level);
            case COMMON:
            default:
                return mConfigCompacter.getCommonBackgroundByLevel(id, level);
        }
    }


    /**
     * Devuelve el valor de una key para un font en concreto.
     *
     * @param fontId El ID de la Font.
     * @param key    La key que estamos buscando.
     * @param level  El nivel en el que queremos buscar.
     * @return El valor de la key para este ID.
     */
    @Nullable
    public String getFontValueById(@NonNull String fontId, @NonNull String key, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // Uses the default font when fontId has no entry.
        return getFontValueById(fontId, key, true, source, level);
    }

    /**
     * Devuelve el valor de una key para un font en concreto.
     *
     * @param fontId     El ID de la Font.
     * @param key        La key que estamos buscando.
     * @param useDefault Indica si se debe coger el valor por defecto.
     * @param level      El nivel en el que queremos buscar.
     * @param source     El origen de configuración donde queremos buscar
     * @return El valor de la key para este ID.
     */
    @Nullable
    public String getFontValueById(@NonNull String fontId, @NonNull String key, boolean useDefault, @NonNull ConfigCompacter.Source source, @NonNull ResourceResolver.Level level) {
        // fontId is checked despite @NonNull; a null fontId or key gives null.
        if (fontId != null) {
            Dict visorFont = mConfigCompacter.getFontByLevel(fontId, source, level);
            // With useDefault, a missing font is replaced by the visorFontDefault entry; without
            // it, the method returns null at once.
            if (visorFont == null && useDefault) {
                visorFont = mConfigCompacter.getFontByLevel(DEFAULT_FONT_ID, source, level);
            } else if (visorFont == null) {
                return null;
            }

            // The key must be present in the chosen font dictionary; if neither the font nor the
            // default exists, the result is null.
            if (visorFont != null && key != null && visorFont.getConfigMap().containsKey(key))
                return visorFont.getConfiguration(key).getValue();
        }

        return null;
    }

    /**
     * Obtiene todos los botones definidos en la clave "customButtons" con
     * su correspondiente imagen.
     *
     * @param context El contexto de la aplicación.
     */
    @Nullable
    public LateralMenuList getCustomButtons(@NonNull Context context) {
        // Builds one PRIMARY item per entry of the COMMON customButtons array at global payload
        // level. Every element must be a Dict, because of the cast. With no array, an empty list
        // is returned, not null.
        final LateralMenuList lateralMenuList = new LateralMenuList(context, LateralMenuList.LIST_TAG.CUSTOM_BUTTONS);
        Array customButtons = mConfigCompacter.getCustomButtonsByLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (customButtons != null) {
            for (int i = 0; i < customButtons.size(); i++) {
                Dict customButton = (Dict) customButtons.get(i);
                LateralMenuItem item = getCustomButton(context, customButton);
                // The item id is the button's position in the array, so reordering the config
                // changes the ids.
                item.setItemId(i);
                lateralMenuList.add(item);
            }
        }
        return lateralMenuList;
    }

    /**
     * Obtiene un botón custom con todas sus configuraciones.
     *
     * @param context El contexto de la aplicación.
     * @param dict    El diccionario con los parámetros del botón custom
     */
    @NonNull
    private LateralMenuItem getCustomButton(@NonNull Context context, @NonNull Dict dict) {
        // The button's title becomes the item's label; the remaining settings come from
        // setCustomButtonParameters.
        String name = PListUtils.getString(dict, TITLE_KEY);
        LateralMenuItem item = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.PRIMARY, name);
        setCustomButtonParameters(context, item, dict);
        return item;
    }

    /**
     * Asigna al item todas las configuraciones del botón custom.
     *
     * @param context El contexto de la aplicación.
     * @param dict    El diccionario con los parámetros del botón custom
     */
    private void setCustomButtonParameters(Context context, LateralMenuItem item, Dict dict) {
        // Copies every setting of a custom button dictionary onto the item, using defaults where
        // entries are missing.
        String img = PListUtils.getString(dict, ICON_KEY);
        final Drawable imgRessource;
        if (img != null && !img.isEmpty()) {
            // The extension is stripped before the lookup, so "promo.png" is searched as "promo"
            // among the global payload drawables.
            img = FilenameUtils.removeExtension(img);
            // Obtenemos la imagen del globalpayload.
            imgRessource = ResourceResolver.getDrawableByLevel(context, img, ResourceResolver.Level.GLOBAL_PAYLOAD);
        } else {
            // With no icon name, the bundled lateral_menu_custom_button drawable is used.
            imgRessource = ContextCompat.getDrawable(context, R.drawable.lateral_menu_custom_button);
        }

        String url = PListUtils.getString(dict, URL_KEY);
        boolean isFullScreen = PListUtils.getBoolean(dict, FULL_SCREEN_KEY);
        int order = PListUtils.getInteger(dict, ORDER_KEY);
        int autoPlay = PListUtils.getInteger(dict, AUTO_PLAY_KEY);
        boolean openOnBrowser = PListUtils.getBoolean(dict, OPEN_ON_BROWSER);

        String noAccessMessage = "";
        ArrayList<String> arsCodes = new ArrayList<>();
        ArrayList<String> subscriptionCodes = new ArrayList<>();
        ArrayList<String> gpCodes = new ArrayList<>();
        String hoursAvailable = "";

        // Access conditions are optional. Without them the message stays "" and all code lists
        // stay empty, so the item carries no access restriction data.
        final Dict conditions = (Dict) dict.getConfigMap().get(CONDITIONS_KEY);
        if (conditions != null) {
            noAccessMessage = PListUtils.getString(conditions, NO_ACCESS_MESSAGE_KEY);
            // An empty NAMessage is replaced by a fixed English text, so a button with conditions
            // always has a message.
            if (noAccessMessage.isEmpty())
                noAccessMessage = "You do not have access to this content.";
            // Suscriptores ARs
            fillArrayList(conditions, ARS_CODES_KEY, arsCodes);
            // Suscriptores del propio grupo
            fillArrayList(conditions, SUBSCRIPTION_CODES_KEY, subscriptionCodes);
            // Suscriptores de GooglePlay
            final Dict prodCodes = (Dict) conditions.getConfigMap().get(PRODUCTS_CODES_KEY);
            // Store product codes and hoursAvailable sit in a nested prodscodes dictionary inside
            // conditions.
            if (prodCodes != null) {
                fillArrayList(prodCodes, PRODUCTS_KEY, gpCodes);
                hoursAvailable = PListUtils.getString(prodCodes, HOURS_AVAILABLE_KEY);
            }
        }

        // Default colors are applied before the fields below are set.
        LateralMenuHelper.setDefaultColors(item);

        item.setTag(LateralMenuItem.ITEM_TAG.CUSTOM_BUTTON);
        // Custom buttons are tagged CUSTOM_BUTTON and cannot be selected.
        item.setSelectable(false);
        item.setIcon(imgRessource);
        item.setUrl(url);
        item.setFullScreen(isFullScreen);
        item.setOrder(order);
        item.setAutoPlay(autoPlay);
        item.setOpenedByBrowser(openOnBrowser);
        item.setNoAccessMessage(noAccessMessage);

        if (!arsCodes.isEmpty()) {
            for (String ar : arsCodes)
                item.addArsCode(ar);
        }

        if (!subscriptionCodes.isEmpty()) {
            for (String subscription : subscriptionCodes)
                item.addSubscriptionCode(subscription);
        }

        if (!gpCodes.isEmpty())
            item.setGooglePlayShopsCodes(gpCodes, hoursAvailable);
    }

    /**
     * Appends the non-empty strings of the array under key to list; a missing array leaves list
     * unchanged. For ["A1", "", "B2"] it adds "A1" and "B2".
     */
    private void fillArrayList(Dict dict, String key, ArrayList<String> list) {
        final Array array = dict.getConfigurationArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String code = PListUtils.getString(array.get(i));
                if (!code.isEmpty())
                    list.add(code);
            }
        }
    }

    /**
     * Obtiene el primer botón custom de aparición automática.
     *
     * @param context El contexto de la aplicación.
     */
    @Nullable
    public LateralMenuItem getAutomaticCustomButton(@NonNull Context context) {
        // Returns the first button with autoplay equal to 1 that does not open in the browser, or
        // null when none qualifies or there is no array. Unlike getCustomButtons, no item id is
        // assigned.
        Array customButtons = mConfigCompacter.getCustomButtonsByLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (customButtons != null) {
            for (int i = 0; i < customButtons.size(); i++) {
                final Dict customButton = (Dict) customButtons.get(i);
                final int autoPlay = PListUtils.getInteger(customButton, AUTO_PLAY_KEY);
                final boolean openOnBrowser = PListUtils.getBoolean(customButton, OPEN_ON_BROWSER);
                // autoplay must be exactly 1; any other integer, or openOnBrowser set, skips the
                // button.
                if (autoPlay == 1 && !openOnBrowser) {
                    return getCustomButton(context, customButton);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Indica si se debe mostrar el nombre del suplemento o no.
     */
    public boolean showAddonsName() {
        // Reads labelSuplementoDummy from the PDF options at global payload level; false when
        // absent.
        final Boolean value = getOptionValueBoolean("labelSuplementoDummy", ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    /**
     * Indica si el usuario debera introducir un código promocional en la app
     *
     * @return boolean
     */
    public boolean usePromoCode() {
        // Reads promocode from the COMMON options at global payload level; false when absent.
        final Boolean value = getOptionValueBoolean(USE_PROMO_CODE, ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    /**
     * Devuelve el servicio (config/urls) por id
     *
     * @param idService id
     * @return String servicio url (config/urls)
     */
    @Nullable
    public String getURLService(@NonNull String idService, ConfigCompacter.Source source) {
        // All three sources are read at application resource level only; COMMON is also used for
        // any source not listed.
        switch (source) {
            case PDF:
                return mConfigCompacter.getPDFUrlByLevel(idService, ResourceResolver.Level.APPLICATION_RESOURCE);
            case RSS:
                return mConfigCompacter.getRSSUrlByLevel(idService, ResourceResolver.Level.APPLICATION_RESOURCE);
            case COMMON:
            default:
                return mConfigCompacter.getCommonUrlByLevel(idService, ResourceResolver.Level.APPLICATION_RESOURCE);
        }
    }

    /**
     * The url of a service of the config; a relative one, such as "/login/entitlements", is
     * resolved against viewer_base, so that it follows the kiosk base that the Tools screen sets.
     */
    public String resolveServiceUrl(@NonNull String url) {
        return URI.create(getPayloadBase()).resolve(url).toString();
    }

    /**
     * useragent definido en config
     * formato: packagename/versionName/HANDSET
     * formato: packagename/versionName/TABLET
     *
     * @return String useragent
     */
    public String getUserAgentFormatted() {
        // The configured appUserAgent replaces the package name when it is set; only an empty or
        // missing value falls back to the package name.
        String virtualUA = (String) mConfigCompacter.getCommonOptionsByLevel(APP_USER_AGENT_ID, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (TextUtils.isEmpty(virtualUA)) {
            virtualUA = AppUtils.getAppPackageName(VisorApp.getInstance());
            if (TextUtils.isEmpty(virtualUA)) {
                Log.e(LOG_TAG, "No se encontro el packageName");
            }
        }
        String versionName = AppUtils.getAppVersion(VisorApp.getInstance());
        if (TextUtils.isEmpty(versionName)) {
            Log.e(LOG_TAG, "No se encontro el versionName");
            versionName = "";
        }
        // The device class uses the same test as isFixedRatio43, so both agree on what counts as a
        // tablet.
        final String devName = DeviceUtils.isTabletHigherSevenInch() ? "TABLET" : "HANDSET";

        // For example "com.x.app/2.1/HANDSET"; an empty version name leaves the middle empty, as
        // in "com.x.app//TABLET".
        return virtualUA + "/" + versionName + "/" + devName;
    }

    /**
     * Obtiene el userAgent definido en la configuración, o una cadena vacía si no existe.
     *
     * @return UserAgent
     */
    private String getUserAgent() {
        // Unlike getUserAgentFormatted, there is no package-name fallback; a missing value becomes
        // "" so the endsWith checks below can run.
        String userAgent = (String) mConfigCompacter.getCommonOptionsByLevel(APP_USER_AGENT_ID, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return TextUtils.isEmpty(userAgent) ? "" : userAgent;
    }

    /**
     * Obtiene el mensaje definido por el cliente para mostrar en el fragmento del login.
     *
     * @return Mensaje para el fragmento de login.
     */
    public String getCustomLoginMessage() {
        // Never null: a missing or empty message is returned as "".
        String customLoginMessage = (String) mConfigCompacter.getCommonOptionsByLevel(CUSTOM_LOGIN_MESSAGE, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return TextUtils.isEmpty(customLoginMessage) ? "" : customLoginMessage;
    }

    /**
     * Indica si se ignoran todas las compras y subscripciones.
     * Si es <code>(userAgent)</code> <code>.endsWith("_TotalFree")</code> podemos saber de forma
     * rápida que esto es así.
     *
     * @return boolean
     */
    public static boolean ignoreAllShops() {
        // True only when the configured appUserAgent ends with "_TotalFree"; with no user agent
        // set, "" gives false.
        return getInstance().getUserAgent().endsWith("_TotalFree");
    }

    /**
     * Indica si se ignoran las compras de mercado, esto es lo mismo que indicar que las subscripciones
     * son subscripciones internas.
     * Si es <code>(userAgent)</code> <code>.endsWith("_InternalSubsOnly")</code> podemos saber de forma
     * rápida que esto es así.
     *
     * @return boolean
     */
    public static boolean ignoreMarketShops() {
        // True only when the configured appUserAgent ends with "_InternalSubsOnly".
        return getInstance().getUserAgent().endsWith("_InternalSubsOnly");
    }

    /**
     * Obtiene el valor GCMSenderID de las opciones de configuración.
     *
     * @return GCMSenderID
     */
    public String getGCMSenderId() {
        // Read only from the application resource level.
        return (String) mConfigCompacter.getCommonOptionsByLevel(GCM_SENDER_ID, ConfigCompacter.Type.STRING, ResourceResolver.Level.APPLICATION_RESOURCE);
    }

    /**
     * Devuelve los items (botones) del bloque que se pase
     *
     * @param context Contexto de la aplicación
     * @param bloque  Bloque del menú lateral
     * @return Devuelve la lista de elementos del bloque
     */
    public ArrayList<LateralMenuItem> getItems(Context context, String bloque) {
        // Walks the COMMON lateralMenu array at application resource level, takes every block
        // whose bloque value equals the argument uppercased, and turns each of its items into a
        // PRIMARY LateralMenuItem in config order.
        ArrayList<LateralMenuItem> itemList = new ArrayList<>();
        final Dict config = mConfigCompacter.getSourceForLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.APPLICATION_RESOURCE);
        // The lateralMenu array must exist, since its size is read without a null check.
        Array itemListDict = (Array) config.getConfigMap().get(LATERAL_MENU_KEY);
        for (int i = 0; i < itemListDict.size(); i++) {
            Dict myDict = (Dict) itemListDict.get(i);
            // Only the argument is uppercased: "main" finds a block written "MAIN" but not one
            // written "Main". Several matching blocks are all added.
            if (PListUtils.getString(myDict, LATERAL_MENU_BLOCK_KEY).equals(bloque.toUpperCase())) {
                Array array = (Array) myDict.getConfigMap().get(LATERAL_MENU_ITEMS_KEY);
                for (int j = 0; j < array.size(); j++) {

                    Dict dictLateralMenu = (Dict) array.get(j);
                    String key = PListUtils.getString(dictLateralMenu, LATERAL_MENU_KEY_KEY);
                    String name = PListUtils.getString(dictLateralMenu, LATERAL_MENU_NAME_KEY);
                    int order = PListUtils.getInteger(dictLateralMenu, LATERAL_MENU_ORDER_KEY);

                    // The uppercased key selects a LateralMenuDefault entry, whose label is first
                    // set from the config name and then passed to setItemLabelByKey.
                    LateralMenuItem.LateralMenuDefault item = LateralMenuItem.LateralMenuDefault.getItem(key.toUpperCase());
                    item.setItemLabel(name);
                    LateralMenuHelper.setItemLabelByKey(item);
                    item.setItemOrder(order);
                    LateralMenuItem lateralMenuItem = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.PRIMARY, item.getItemLabel());
                    lateralMenuItem.setDefaultType(item);
                    // The item id is the configured order, not the position in the list.
                    lateralMenuItem.setItemId(item.getItemOrder());
                    lateralMenuItem.setTag(LateralMenuItem.ITEM_TAG.withKey(key));
                    lateralMenuItem.setItemKey(key);
                    // The icon name is the prefix plus the lowercased key: key "Home" looks up
                    // "lateral_menu_home".
                    String imageName = LATERAL_MENU_ICON_PREFIX + key.toLowerCase();
                    Drawable icon = LateralMenuHelper.getLateralMenuIcon(context, imageName);
                    lateralMenuItem.setIcon(icon);
                    // check colors
                    LateralMenuHelper.setDefaultColors(lateralMenuItem);
                    itemList.add(lateralMenuItem);
                }
            }
        }
        return itemList;
    }

    /**
     * Indica si estan definidas las propiedades de Gigya en la configuración
     *
     * @return boolean
     */
    public boolean hasGigyaData() {
        // Reloads the map from the application resource config on each call. It must run before
        // any getGigya* getter, which only read the map stored here; it also reads _instance
        // directly.
        gigyaHashMap = (HashMap) _instance.mConfigCompacter.getCommonOptionsByLevel(GIGYA_DATA_KEY, ConfigCompacter.Type.HASHMAP_STRING, ResourceResolver.Level.APPLICATION_RESOURCE);
        return gigyaHashMap != null && !gigyaHashMap.isEmpty();
    }

    /**
     * Null when the map has no gigyaAPIKey entry.
     */
    public String getGigyaApiKey() {
        return gigyaHashMap.get(GIGYA_API_KEY);
    }

    public String getGigyaServer() {
        return gigyaHashMap.get(GIGYA_SERVER);
    }

    public String getGigyaRegistrationLoginScreen() {
        String screenSet = gigyaHashMap.get(GIGYA_REGISTRATION_LOGIN_SCREEN);
        // A missing or empty screen set falls back to "Default-RegistrationLogin";
        // getGigyaProfileUpdateScreen below uses the same fallback.
        if (screenSet == null || screenSet.isEmpty())
            screenSet = "Default-RegistrationLogin";
        return screenSet;
    }

    public String getGigyaProfileUpdateScreen() {
        String screenSet = gigyaHashMap.get(GIGYA_PROFILE_UPDATE_SCREEN);
        if (screenSet == null || screenSet.isEmpty())
            screenSet = "Default-RegistrationLogin";
        return screenSet;
    }

    /**
     * These static helpers read _instance directly, so getInstance() must have run before them.
     * loginMethodPost is read from the COMMON options at global payload level and is false when
     * absent.
     */
    public static boolean getEntitlementsPost() {
        return _instance.mConfigCompacter.getBooleanWithDefault(OPTIONS_KEY, POST_OR_GET_ENTLITEMENTS,
                false, ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * sandbox is read from the COMMON options at global payload level; false when absent.
     */
    public static boolean isSandbox() {
        return _instance.mConfigCompacter.getBooleanWithDefault(OPTIONS_KEY, SANDBOX,
                false, ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * Reads edicionPorDefecto from the PDF options at global payload level.
     */
    static String getDefaultEdition() {
        return _instance.mConfigCompacter.getString(OPTIONS_KEY, DEFAULT_EDITION,
                ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * Accepts 0 to 4 and defaults to 0 when unset. Any value outside that range is reported as a
     * handled exception and replaced by 0; for example 5 gives 0.
     */
    public static int getFreeSashPosition() {
        final int value = _instance.mConfigCompacter.getIntegerWithDefault(OPTIONS_KEY, FREE_SASH_POSITION,
                0, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (value < 0 || value > 4) {
            SystemUtils.sendHandledException(new IllegalArgumentException("El valor de freeImageMosaico está fuera de rango."));
            return 0;
        }
        return value;
    }

    public String getMASApiKeyRSS() {
        return (String) mConfigCompacter.getCommonOptionsByLevel(MAS_API_KEY_RSS, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    public String getMASApiKeyEPaper() {
        return (String) mConfigCompacter.getCommonOptionsByLevel(MAS_API_KEY_EPAPER, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    public String getAnalyticsKey() {
        return (String) mConfigCompacter.getCommonOptionsByLevel(ANALYTICS_KEY, ConfigCompacter.Type.STRING, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * Both event getters pass straight through to the compacter.
     */
    public Set<String> getSendEvents() {
        return mConfigCompacter.getSendEvents();
    }

    public Map<String, PListObject> getEvents() {
        return mConfigCompacter.getEvents();
    }

    public boolean getSendAppCtx() {
        // These flags read the events map of the application's config object; a flag that is
        // missing counts as true, and any value other than a plist True counts as false.
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        return settings.get(SEND_APP_CONTEXT) == null || settings.get(SEND_APP_CONTEXT) instanceof True;
    }

    public boolean getSendDevCtx() {
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        return settings.get(SEND_DEVICE_CONTEXT) == null || settings.get(SEND_DEVICE_CONTEXT) instanceof True;
    }

    public boolean getSendDeviceInfo() {
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        return settings.get(SEND_DEVICE_INFO) == null || settings.get(SEND_DEVICE_INFO) instanceof True;
    }

    public int getMaxEventsInQueue(int defaultValue) {
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        // A present value must be a plist Integer, given the cast; a missing one returns the
        // caller's default.
        return settings.get(MAX_EVENTS_IN_QUEUE) == null ? defaultValue : ((com.longevitysoft.android.xml.plist.domain.Integer) settings.get(MAX_EVENTS_IN_QUEUE)).getValue();
    }

    public int getRetriesBeforeDiscard(int defaultValue) {
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        return settings.get(RETRIES_BEFORE_DISCARD) == null ? defaultValue : ((com.longevitysoft.android.xml.plist.domain.Integer) settings.get(RETRIES_BEFORE_DISCARD)).getValue();
    }

    public long getEventsTTL(long defaultValue) {
        Map<String, PListObject> settings = VisorApp.getInstance().config.getEvents();
        // The stored Integer is narrowed with intValue and then widened to long; a missing value
        // returns defaultValue.
        return settings.get(EVENTS_TTL) == null ? defaultValue : ((com.longevitysoft.android.xml.plist.domain.Integer) settings.get(EVENTS_TTL)).getValue().intValue();
    }

    /**
     * These three clear methods drop the config of one level in the compacter; the next
     * loadPayloadInLevel call for that level fills it again.
     */
    void clearIssueConfig() {
        mConfigCompacter.clearIssueConfig();
    }

    void clearTPUConfig() {
        mConfigCompacter.clearTPUConfig();
    }

    void clearGlobalpayloadConfig() {
        mConfigCompacter.clearGlobalpayloadConfig();
    }

    /**
     * The RSS source dictionary at the given level holds the sections and channels.
     */
    public Dict getSectionsAndChannels(ResourceResolver.Level level) {
        return mConfigCompacter.getSourceForLevel(ConfigCompacter.Source.RSS, level);
    }

    public boolean hasSectionsAndChannels() {
        Dict rssConfig = getSectionsAndChannels(ResourceResolver.Level.APPLICATION_RESOURCE);
        // Checks only the application resource level; the "sections" array must exist there, and
        // the result is true when it has at least one entry.
        Array array = (Array) rssConfig.getConfigMap().get("sections");
        return !array.isEmpty();
    }

    /**
     * getQuioscoUrl uses a null result at global payload level to mean there is no kiosk.
     */
    public Dict getPDFBlock(ResourceResolver.Level level) {
        return mConfigCompacter.getSourceForLevel(ConfigCompacter.Source.PDF, level);
    }

    public String getPDFStringByLevel(@NonNull String key, ResourceResolver.Level level) {
        return (String) mConfigCompacter.getPDFOptionsByLevel(key, ConfigCompacter.Type.STRING, level);
    }

    public String getRSSStringByLevel(@NonNull String key, ResourceResolver.Level level) {
        return (String) mConfigCompacter.getRSSOptionsByLevel(key, ConfigCompacter.Type.STRING, level);
    }

    public String getCommonStringByLevel(@NonNull String key, ResourceResolver.Level level) {
        return (String) mConfigCompacter.getCommonOptionsByLevel(key, ConfigCompacter.Type.STRING, level);
    }

    /**
     * Obtiene el Dict de BackgroundsById.xml para el nivel indicado
     *
     * @return Dict
     */
    @Nullable
    public Dict getPDFBackgroundDictByLevel(String id, ResourceResolver.Level level) {
        return mConfigCompacter.getPDFBackgroundDictByLevel(id, level);
    }

    public boolean isYouTubeVideo(Context context, String url) {
        try {
            // Compiles the ConfigJson YouTube regex case-insensitively and requires it to match
            // the whole URL; a JSONException gives false.
            Pattern p = Pattern.compile(ConfigJson.getInstance(context).getRegexForYouTube(), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            return m.matches();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getYoutubeId(Context context, String url) {
        try {
            mConfigJson = ConfigJson.getInstance(context);
            String pattern = mConfigJson.getRegexForYouTube();
            // Compiled case-sensitively, and find() accepts a match anywhere in the URL, unlike
            // isYouTubeVideo.
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);

            if (matcher.find()) {
                // The regex must have a capturing group; group 1 is taken as the video id.
                return matcher.group(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getRegexForYouTube(Context context) {
        try {
            return ConfigJson.getInstance(context).getRegexForYouTube();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getThumbnailPatternForYouTube(Context context) {
        try {
            return ConfigJson.getInstance(context).getThumbnailForYouTube();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same regex as getRegexForYouTube, and also keeps the ConfigJson instance in
     * mConfigJson.
     */
    public String getYoutubePattern(Context context) {
        try {
            mConfigJson = ConfigJson.getInstance(context);
            return mConfigJson.getRegexForYouTube();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when no id can be taken from the URL.
     */
    public String getThumbnailUrl(Context context, String url) {
        String thumbPattern = getThumbnailPatternForYouTube(context);
        String videoId = getYoutubeId(context, url);
        if (videoId == null)
            return null;
        return thumbPattern.replaceAll("\\[videoId\\]", videoId);
    }

    /**
     * Wraps the videoRegex entry whose regex matched a URL; instances are built only by matches,
     * always with isVideo true.
     */
    public static class VideoRegex {
        private HashMap<String, String> mMapValue;
        private boolean mIsVideo = false;
        static final String REGEX_KEY = "regex";
        static final String JAVASCRIPT_KEY = "javascript";

        VideoRegex(HashMap<String, String> hashMap, boolean isVideo) {
            mMapValue = hashMap;
            mIsVideo = isVideo;
        }

        /**
         * Loads the script named under "javascript" as a string, looking first in the global
         * payload files and then in the assets; null when there is no map, no name, or no file in
         * either place.
         */
        public String getJavascript() {
            if (mMapValue == null)
                return null;
            String filename = mMapValue.get(JAVASCRIPT_KEY);
            InputStream is = null;
            if (filename != null) {
                // Se busca primero en el globalpayload y, si no está, en los assets.
                is = ResourcesManager.getInstance().getFileInAssetsFromGlobalpayload(filename);
                if (is == null)
                    is = ResourcesManager.getInstance().getFileInAssets(filename);
            }
            // The script file is read whole into one String.
            return is != null ? IOUtils.streamToString(is) : null;
        }

        @Nullable
        private static VideoRegex matches(String url, Object object) {
            final HashMap[] data = (HashMap[]) object;
            for (HashMap hashMap : data) {
                String regex = (String) hashMap.get(REGEX_KEY);
                try {
                    if (url.matches(regex)) {
                        return new VideoRegex(hashMap, true);
                    }
                } catch (PatternSyntaxException ignored) {
                }
            }
            return null;
        }

        public boolean isVideo() {
            return mIsVideo;
        }
    }

    public enum ADS_BANNER_TYPES {
        ADMOB,
        DFP,
        HTML
    }

    public enum ADS_INTERSTITIAL_TYPE {
        ADMOB,
        DFP
    }

    public enum CONFIG_TYPE {
        STRING,
        METRIC,
        ADVERTISING,
        OPTION,
        SIDE_MENU
    }

    /**
     * Private names for the config dictionaries; getKeyForDict turns them into plist keys.
     */
    private enum DICTIONARIES {
        OPTIONS,
        FONT,
        EVENTS,
        URL,
        BACKGROUNDS,
        CUSTOM_BUTTONS,
        GIGYA
    }

    /**
     * Copies the COMMON advertising dictionary at global payload level into a flat map under the
     * same key names; null when there is no such dictionary. Values read from missing entries come
     * from PListUtils as they are returned.
     */
    public HashMap<String, Object> getAdvertisingMap() {
        HashMap<String, Object> adsMap;
        Dict advConfig = mConfigCompacter.getAdvertisingByLevel(ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (advConfig == null) {
            return null;
        } else {
            adsMap = new HashMap<>();

            Boolean bannerInMain = PListUtils.getBoolean(advConfig, ADS_BANNER_IN_MAIN);
            String bannerInMainId = PListUtils.getString(advConfig, ADS_BANNER_IN_MAIN_ID);
            Boolean bannerInDetail = PListUtils.getBoolean(advConfig, ADS_BANNER_IN_NEWS_DETAIL);
            String bannerInDetailId = PListUtils.getString(advConfig, ADS_BANNER_IN_NEWS_DETAIL_ID);

            String IntersticialId = PListUtils.getString(advConfig, AD_INTERSTITIAL_ID);
            int IntersticialType = PListUtils.getInteger(advConfig, AD_INTERSTITIAL_TYPE);
            int IntersticialTime = PListUtils.getInteger(advConfig, AD_INTERSTITIAL_TIME);
            int IntersticialCounter = PListUtils.getInteger(advConfig, AD_INTERSTITIAL_COUNTER);

            String BannerId = PListUtils.getString(advConfig, ADS_BANNER_ID);
            int BannerType = PListUtils.getInteger(advConfig, ADS_BANNER_TYPE);
            int BannerHeight = PListUtils.getInteger(advConfig, ADS_BANNER_HEIGHT);
            String BannerDfpTarget = PListUtils.getString(advConfig, ADS_BANNER_DFP_TARGET);

            adsMap.put(ADS_BANNER_IN_MAIN, bannerInMain);
            adsMap.put(ADS_BANNER_IN_NEWS_DETAIL, bannerInDetail);
            adsMap.put(ADS_BANNER_IN_NEWS_DETAIL_ID, bannerInDetailId);
            adsMap.put(AD_BANNER_DFP_IN_MAIN_ID, bannerInMainId);

            adsMap.put(AD_INTERSTITIAL_ID, IntersticialId);
            adsMap.put(AD_INTERSTITIAL_TYPE, IntersticialType);
            adsMap.put(AD_INTERSTITIAL_TIME, IntersticialTime);
            adsMap.put(AD_INTERSTITIAL_COUNTER, IntersticialCounter);

            adsMap.put(ADS_BANNER_ID, BannerId);
            adsMap.put(ADS_BANNER_TYPE, BannerType);
            adsMap.put(ADS_BANNER_HEIGHT, BannerHeight);
            adsMap.put(ADS_BANNER_DFP_TARGET, BannerDfpTarget);

            // The weights map is added only when InterstitialCounter is above 0 and an
            // InterstitialWeights dictionary exists; otherwise the map has no InterstitialWeights
            // key at all.
            if (IntersticialCounter > 0) {
                Dict intersticialWeightsMap = (Dict) advConfig.getConfigMap().get(AD_INTERSTITIAL_WEIGHTS);
                if (intersticialWeightsMap != null) {
                    int changeChannelWeight = PListUtils.getInteger(intersticialWeightsMap, AD_INTERSTITIAL_WEIGHT_CHANGE_CHANNEL);
                    int readNewsWeight = PListUtils.getInteger(intersticialWeightsMap, AD_INTERSTITIAL_WEIGHT_READ_NEWS);
                    int backWeight = PListUtils.getInteger(intersticialWeightsMap, AD_INTERSTITIAL_WEIGHT_BACK);
                    int shareWeight = PListUtils.getInteger(intersticialWeightsMap, AD_INTERSTITIAL_WEIGHT_SHARE);
                    int favouriteWeight = PListUtils.getInteger(intersticialWeightsMap, AD_INTERSTITIAL_WEIGHT_FAVOURITE);

                    HashMap<String, Object> internalMap = new HashMap<>();
                    internalMap.put(AD_INTERSTITIAL_WEIGHT_CHANGE_CHANNEL, changeChannelWeight);
                    internalMap.put(AD_INTERSTITIAL_WEIGHT_READ_NEWS, readNewsWeight);
                    internalMap.put(AD_INTERSTITIAL_WEIGHT_BACK, backWeight);
                    internalMap.put(AD_INTERSTITIAL_WEIGHT_SHARE, shareWeight);
                    internalMap.put(AD_INTERSTITIAL_WEIGHT_FAVOURITE, favouriteWeight);
                    adsMap.put(AD_INTERSTITIAL_WEIGHTS, internalMap);
                }
            }
        }
        return adsMap;
    }

    /**
     * Read from the COMMON options at global payload level; a missing value means the tab is
     * enabled.
     */
    public Boolean isChannelsTabEnabled() {
        final Boolean value = (Boolean) mConfigCompacter.getCommonOptionsByLevel(CHANNELS_TAB_ENABLED, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : true;
    }

    /**
     * These three flags are read from the COMMON options at global payload level; a missing value
     * means false.
     */
    public Boolean exitOnBackHome() {
        final Boolean value = (Boolean) mConfigCompacter.getCommonOptionsByLevel(EXIT_ON_BACK_HOME, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    public Boolean showSwipeRefresh() {
        final Boolean value = (Boolean) mConfigCompacter.getCommonOptionsByLevel(SHOW_SWIPE_REFRESH, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    public Boolean loadAllChannels() {
        final Boolean value = (Boolean) mConfigCompacter.getCommonOptionsByLevel(LOAD_ALL_CHANNELS, ConfigCompacter.Type.BOOLEAN, ResourceResolver.Level.GLOBAL_PAYLOAD);
        return value != null ? value : false;
    }

    /**
     * Unlike the neighbouring flags, no explicit default is passed to the compacter here.
     */
    public boolean isKioskTabEnabled() {
        return mConfigCompacter.getBoolean(OPTIONS_KEY, TAB_BAR_ENABLED, ConfigCompacter.Source.PDF, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    public boolean hidePageNumberText() {
        // hidePageNumberText and showTitleDown are read at issue level from the PDF options;
        // isFromIter reads the RSS options at application resource level. All three default to
        // false.
        return mConfigCompacter.getBooleanWithDefault(OPTIONS_KEY, HIDE_PAGE_NUMBER_TEXT, false, ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE);
    }

    public boolean isFromIter() {
        return mConfigCompacter.getBooleanWithDefault(OPTIONS_KEY, IS_FROM_ITER, false, ConfigCompacter.Source.RSS, ResourceResolver.Level.APPLICATION_RESOURCE);
    }

    public boolean showTitleDown() {
        return mConfigCompacter.getBooleanWithDefault(OPTIONS_KEY, SHOW_TITLE_DOWN, false, ConfigCompacter.Source.PDF, ResourceResolver.Level.ISSUE);
    }
}
