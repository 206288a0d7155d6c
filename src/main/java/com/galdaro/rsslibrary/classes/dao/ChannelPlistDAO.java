/*
 * Turns a plist array of channel dictionaries into Channel objects. findAllChannels walks the
 * array held since construction and reads the scalar fields through PListUtils. It hands each
 * entry's channel_properties dictionary to getPropertiesJSON, which rebuilds it as a fixed-layout
 * JSON object that is stored on the Channel as a string. Every other ChannelDAO operation here
 * throws UnsupportedOperationException.
 */
package com.galdaro.rsslibrary.classes.dao;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.utils.PListUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPlistDAO extends ChannelDAO {

    /**
     * Top-level keys looked up in each channel dictionary of the plist.
     */
    private static final String CHANNEL_PROPERTIES_KEY = "channel_properties";
    private static final String CHANNEL_NAME_KEY = "name";
    private static final String CHANNEL_ENABLED_KEY = "enable";
    private static final String CHANNEL_FEEDTYPE_KEY = "feed_type";
    private static final String CHANNEL_FEEDSOURCETYPE_KEY = "feedSourceType";
    private static final String CHANNEL_URL_KEY = "url";
    private static final String CHANNEL_LOCKED_KEY = "locked";
    private static final String CHANNEL_IMAGELEFTON_KEY = "image_on";
    private static final String CHANNEL_IMAGELEFTOFF_KEY = "image_off";
    private static final String CHANNEL_HOMEORDER_KEY = "homeOrder";

    /**
     * These keys serve twice: they are read from channel_properties and they are also the property
     * names of the generated JSON. Renaming one changes both the plist key expected and the JSON
     * key produced.
     */
    private static final String STYLE_KEY = "style";
    private static final String SHOW_EXTERNAL_DETAIL_KEY = "show_external_detail";
    private static final String TOOLBAR_ACTIVE_KEY = "toolbarActive";


    private static final String LIST_SUBTITLE_TAG = "list_subtitle";
    private static final String TAG_KEY = "tag";


    private static final String NEWS_IMAGE_HIDDEN_KEY = "news_image_hidden";
    private static final String SHOW_EXTRA_MULTIMEDIA_KEY = "show_extra_multimedia";
    private static final String MENU_ICON_COLOR_KEY = "menuIcon";
    private static final String MENU_TEXT_COLOR_KEY = "menuText";
    private static final String MENU_SELECTED_BACKGROUND_COLOR_KEY = "menuSelectedBackground";
    private static final String MENU_SELECTED_ICON_COLOR_KEY = "menuSelectedIcon";
    private static final String MENU_SELECTED_TEXT_COLOR_KEY = "menuSelectedText";

    private static final String LIST_DATE_FORMAT_KEY = "list_date_format";
    private static final String CELL_TYPE_KEY = "cell_type";
    private static final String FIRST_ITEM_TYPE_KEY = "first_item_type";
    private static final String DEFAULT_ITEM_TYPE_KEY = "default_item_type";

    /**
     * Source array given at construction; when it is null, findAllChannels returns null.
     */
    private Array mArray;

    public ChannelPlistDAO(Array array) {
        this.mArray = array;
    }


    /**
     * Single lookups, enabled filtering and all writes are not supported by this plist source and
     * throw UnsupportedOperationException.
     */
    @Override
    public Channel findById(int id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Channel[] findAllEnabledChannels() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds one Channel per array entry, in array order, so the result length equals
     * mArray.size(); returns null rather than an empty array when no array was given.
     */
    @Override
    public Channel[] findAllChannels() {
        Channel[] channels;

        if (mArray != null) {
            channels = new Channel[mArray.size()];
            for (int index = 0, size = mArray.size(); index < size; index++) {
                // Each entry must be a Dict; any other plist type fails here with
                // ClassCastException.
                Dict dict = (Dict) mArray.get(index);
                Channel channel = new Channel();

                String name = PListUtils.getString(dict, CHANNEL_NAME_KEY);
                boolean enabled = PListUtils.getBoolean(dict, CHANNEL_ENABLED_KEY);
                int feedType = PListUtils.getInteger(dict, CHANNEL_FEEDTYPE_KEY);
                int feedSourceType = PListUtils.getInteger(dict, CHANNEL_FEEDSOURCETYPE_KEY);
                // A missing channel_properties entry gives null, which getPropertiesJSON turns
                // into the all-default JSON; a present value that is not a Dict fails the cast.
                JSONObject properties = getPropertiesJSON((Dict) dict.getConfigMap().get(CHANNEL_PROPERTIES_KEY));
                String imageOn=PListUtils.getString(dict, CHANNEL_IMAGELEFTON_KEY);
                String imageOff=PListUtils.getString(dict, CHANNEL_IMAGELEFTOFF_KEY);
                String url = PListUtils.getString(dict, CHANNEL_URL_KEY);
                int homeOrder = PListUtils.getInteger(dict, CHANNEL_HOMEORDER_KEY);
                boolean locked = PListUtils.getBoolean(dict, CHANNEL_LOCKED_KEY);

                channel.setName(name);
                channel.setEnabled(enabled);
                channel.setFeedType(feedType);
                channel.setFeedSourceType(feedSourceType);
                // lastModified and lastSync are stamped with the load time, not taken from the
                // plist; the two separate clock reads may differ slightly.
                channel.setLastModified(System.currentTimeMillis());
                // getPropertiesJSON returns a JSONObject on every path, so a properties string is
                // always stored.
                channel.setChannelProperties(properties.toString());
                channel.setImageLeftOn(imageOn);
                channel.setImageLeftOff(imageOff);
                channel.setUrl(url);
                // orderNum is the entry's position in the array, starting at 0, while homeOrder is
                // the plist's own value.
                channel.setOrderNum(index);
                channel.setLastSync(System.currentTimeMillis());
                channel.setHomeOrder(homeOrder);
                channel.setLocked(locked);

                channels[index] = channel;
            }
        } else {
            channels = null;
        }

        return channels;
    }

    /**
     * Normalises a channel_properties dictionary into JSON with a fixed layout: style,
     * list_subtitle and cell_type objects plus toolbarActive and show_external_detail flags.
     * Values start as defaults (empty strings, false, 0) and are replaced only where the matching
     * dictionary exists. For a null or empty input the result is: style with five empty colour
     * strings and two false flags, list_subtitle with an empty tag and list_date_format, cell_type
     * with both item types 0, and both top-level flags false.
     */
    private JSONObject getPropertiesJSON(Dict properties){

        JSONObject propertiesJSON = new JSONObject();
        JSONObject styleJSON = new JSONObject();



        JSONObject listSubtitleJSON = new JSONObject();
        JSONObject cellTypeJSON = new JSONObject();
        String tag = "";
        String listDateFormat = "";
        boolean newsImageHidden = false, showExtraMultimedia = false;
        String menuIcon="", menuText="", menuSelectedBackground="", menuSelectedIcon="", menuSelectedText="";
        int firstItemType = 0, defaultItemType = 0;
        boolean toolbarActive = false , showExternalDetail = false;

        try{
            // Null or empty properties skip every read, so all defaults are kept.
            if(properties != null && !properties.getConfigMap().isEmpty()) {
                Dict style = (Dict) properties.getConfigMap().get(STYLE_KEY);
                if(style != null) {
                    menuSelectedBackground = PListUtils.getString(style, MENU_SELECTED_BACKGROUND_COLOR_KEY);
                    menuSelectedText = PListUtils.getString(style, MENU_SELECTED_TEXT_COLOR_KEY);
                    menuSelectedIcon = PListUtils.getString(style, MENU_SELECTED_ICON_COLOR_KEY);
                    menuIcon = PListUtils.getString(style, MENU_ICON_COLOR_KEY);
                    menuText = PListUtils.getString(style, MENU_TEXT_COLOR_KEY);
                    newsImageHidden = PListUtils.getBoolean(style, NEWS_IMAGE_HIDDEN_KEY);
                    showExtraMultimedia = PListUtils.getBoolean(style, SHOW_EXTRA_MULTIMEDIA_KEY);
                }

                // The tag and date format stay empty strings when list_subtitle is absent.
                Dict listSubtitle = (Dict) properties.getConfigMap().get(LIST_SUBTITLE_TAG);
                if(listSubtitle != null) {
                    tag = PListUtils.getString(listSubtitle, TAG_KEY);
                    listDateFormat = PListUtils.getString(listSubtitle, LIST_DATE_FORMAT_KEY);
                }

                // first_item_type and default_item_type stay 0 when cell_type is absent.
                Dict cellType = (Dict) properties.getConfigMap().get(CELL_TYPE_KEY);
                if(cellType != null) {
                    firstItemType = PListUtils.getInteger(cellType, FIRST_ITEM_TYPE_KEY);
                    defaultItemType = PListUtils.getInteger(cellType, DEFAULT_ITEM_TYPE_KEY);
                }

                // These two flags sit directly in channel_properties, not inside style.
                toolbarActive = PListUtils.getBoolean(properties, TOOLBAR_ACTIVE_KEY);
                showExternalDetail = PListUtils.getBoolean(properties, SHOW_EXTERNAL_DETAIL_KEY);
            }

            // Every key is written whether or not it was read, so readers of the stored string see
            // the full layout unless a JSONException interrupts.
            styleJSON.put(MENU_SELECTED_BACKGROUND_COLOR_KEY, menuSelectedBackground);
            styleJSON.put(MENU_SELECTED_ICON_COLOR_KEY, menuSelectedIcon);
            styleJSON.put(MENU_SELECTED_TEXT_COLOR_KEY, menuSelectedText);
            styleJSON.put(MENU_ICON_COLOR_KEY, menuIcon);
            styleJSON.put(MENU_TEXT_COLOR_KEY, menuText);
            styleJSON.put(NEWS_IMAGE_HIDDEN_KEY, newsImageHidden);
            styleJSON.put(SHOW_EXTRA_MULTIMEDIA_KEY, showExtraMultimedia);


            listSubtitleJSON.put(TAG_KEY, tag);
            listSubtitleJSON.put(LIST_DATE_FORMAT_KEY, listDateFormat);

            cellTypeJSON.put(FIRST_ITEM_TYPE_KEY, firstItemType);
            cellTypeJSON.put(DEFAULT_ITEM_TYPE_KEY, defaultItemType);

            propertiesJSON.put(STYLE_KEY, styleJSON);
            propertiesJSON.put(LIST_SUBTITLE_TAG, listSubtitleJSON);
            propertiesJSON.put(CELL_TYPE_KEY, cellTypeJSON);
            propertiesJSON.put(TOOLBAR_ACTIVE_KEY, toolbarActive);
            propertiesJSON.put(SHOW_EXTERNAL_DETAIL_KEY, showExternalDetail);

        } catch (JSONException e) {
            // The trace is printed and the exception is swallowed; the object built so far is
            // returned and may lack the keys that were not yet put.
            e.printStackTrace();
        }

        return propertiesJSON;
    }


    @Override
    public void save(Channel[] channels) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateEnableForChannelsId(int[] channelIds, boolean[] enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean insertOrUpdate(Channel[] channels) {
        throw new UnsupportedOperationException();
    }
}
