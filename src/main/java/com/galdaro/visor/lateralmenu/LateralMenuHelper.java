/*
 * Static helpers that build and style the lateral drawer menu. Default items come from AppConfig,
 * RSS items come from sections and channels read through the content provider, and colors, icons
 * and header images are resolved at the global payload level of ResourceResolver. getRSSList and
 * getFirstRSS follow the same path: read all sections into Section objects, close that cursor,
 * then query each section's channels through getChannelsForSection and turn each channel into a
 * PRIMARY item styled by setChannelIcons, setDefaultColors and, when present, the channel's JSON
 * properties. Because the channel properties are applied after the default colors, a channel's own
 * style overrides the global menu colors.
 */
package com.galdaro.visor.lateralmenu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mikepenz.materialdrawer.DrawerBuilder;
import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.rsslibrary.classes.Section;
import com.galdaro.rsslibrary.database.DBContract;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.utils.WebIntentHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class LateralMenuHelper {

    /**
     * Key of the nested object inside a channel's properties JSON that holds its menu colors.
     */
    private static final String STYLE_KEY = "style";

    /**
     * Gets the list of drawerItems defined META
     * @see AppConfig
     */
    public static LateralMenuList getList(Context context,String key){
        // The list is tagged DEFAULT, and items are added only after sorting, so their order
        // follows each default type's item order. For example, orders 3, 1, 2 end up as 1, 2, 3.
        LateralMenuList lateralMenuList = new LateralMenuList(context, LateralMenuList.LIST_TAG.DEFAULT);
        ArrayList<LateralMenuItem> metaList = AppConfig.getInstance().getItems(context,key);
        Collections.sort(metaList, new LateralMenuComparator());
        for(LateralMenuItem item : metaList)
            lateralMenuList.add(item);

        return lateralMenuList;
    }

    /**
     * Sets the drawer (slider) background color defined on global styles
     */
    public static void setDrawerBackgroundColorByConfig(DrawerBuilder drawerBuilder){
        // The color is read from the common config at the global payload level. An empty string
        // means none is configured, and the builder keeps its own background.
        String menuBackground = AppConfig.getInstance().getColorByLevel("menuBackground",
                ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if(!menuBackground.isEmpty())
            drawerBuilder.withSliderBackgroundColor(UIUtils.getColorIdentifier(menuBackground));
    }

    /**
     * Sets the selected background color defined on global styles
     */
    public static void setDefaultColors(LateralMenuItem item){
        // The selected background is applied only when configured. The four text and icon colors
        // below are passed through as read, even when empty.
        String menuSelectedBackground = AppConfig.getInstance().getColorByLevel("menuSelectedBackground",
                ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        if(!menuSelectedBackground.isEmpty())
            item.setSelectedColor(menuSelectedBackground);

        item.setSelectedTextColor(AppConfig.getInstance().getColorByLevel("menuText", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD),
                AppConfig.getInstance().getColorByLevel("menuSelectedText", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD),
                AppConfig.getInstance().getColorByLevel("menuIcon", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD),
                AppConfig.getInstance().getColorByLevel("menuSelectedIcon", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD));
    }

    /**
     * Retrieves the icon with the given name from the global payload resources
     */
    public static Drawable getLateralMenuIcon(Context ctx,String iconName){
        return ResourceResolver.getDrawableByLevel(ctx, iconName, ResourceResolver.Level.GLOBAL_PAYLOAD);
    }

    /**
     * Retrieves a LateralMenuItem with default settings
     */
    public static LateralMenuItem getLateralMenuDefaultItem(Context context,
                                                            LateralMenuItem.LateralMenuDefault itemDefault,
                                                            int resourceItemName)
    {
        // Resolves the string resource id to its text and delegates to the String overload.
        return getLateralMenuDefaultItem(context, itemDefault, context.getString(resourceItemName));
    }

    /**
     * Retrieves a LateralMenuItem with default settings
     */
    public static LateralMenuItem getLateralMenuDefaultItem(Context context,
                                                            LateralMenuItem.LateralMenuDefault itemDefault,
                                                            String name)
    {
        // Default items are always PRIMARY. The item id reuses the default's order, and the icon
        // name is lateral_menu_ plus the lowercased identifier, so identifier HOME looks up
        // lateral_menu_home.
        LateralMenuItem item = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.PRIMARY,
                name);
        item.setItemId(itemDefault.getItemOrder());
        item.setIcon(getLateralMenuIcon(context, "lateral_menu_" + itemDefault.getItemIdentifier().toLowerCase()));
        setDefaultColors(item);

        return item;
    }

    /**
     * Sets the height of the header menu
     */
    public static void setHeaderHeight(Context context, View headerView){
        // Looks up the platform status bar height dimension by name. An id of 0 means it is not
        // available, and the header is left unchanged.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarHeightId>0){
            //SetUp for menu
            int height = context.getResources().getDimensionPixelSize(statusBarHeightId);
            View sliderHeader = headerView.findViewById(R.id.custom_header_inner_layout);
            // The cast requires the inner header's layout params to be LinearLayout params,
            // otherwise it throws ClassCastException. A top margin equal to the status bar height
            // pushes the header content below the bar; for example, a 72 px status bar gives a 72
            // px top margin.
            LinearLayout.LayoutParams sliderHeaderParams = (LinearLayout.LayoutParams) sliderHeader.getLayoutParams();
            sliderHeaderParams.setMargins(0,height,0,0);
            // The params must be set again so the new margin takes effect in layout.
            sliderHeader.setLayoutParams(sliderHeaderParams);
        }
    }

    /**
     * Sets the logo on the header menu
     */
    public static void setHeaderLogo(Context context, View headerView){
        Bitmap headerIcon = ResourceResolver.getImageByLevel(context,"lateral_menu_header_logo", ResourceResolver.Level.GLOBAL_PAYLOAD);
        // When no logo resource exists, the header keeps whatever image its layout already shows.
        if(headerIcon!=null) {
            ImageView headerImgView = (ImageView) headerView.findViewById(R.id.custom_header_imageView);
            headerImgView.setImageBitmap(headerIcon);
        }
    }


    /**
     * Returns the channel item to open first. Sections are walked in cursor order, and the first
     * channel whose section order or own order is 0 is picked. It is built like a getRSSList entry
     * but always tagged RSS. Returns null when no channel matches or no sections exist.
     */
    public static LateralMenuItem getFirstRSS(Context context) {
        LateralMenuItem item = null;
        // Get all the rss feed channels
        Cursor sectionCursor = context.getContentResolver().query(DBContract.SectionEntry.CONTENT_URI,
                null, null, null, null);
        LateralMenuList list = new LateralMenuList(context, LateralMenuList.LIST_TAG.RSS);
        ArrayList<Section> sections = new ArrayList<>();
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if(sectionCursor!=null && sectionCursor.moveToFirst()){

            do{

                int id = sectionCursor.getInt(sectionCursor.getColumnIndex("_id"));
                String name = sectionCursor.getString(sectionCursor.getColumnIndex("name"));
                int order = sectionCursor.getInt(sectionCursor.getColumnIndex("orderNum"));
                Section section = new Section(name, order);
                section.setId(id);
                sections.add(section);

            }while(sectionCursor.moveToNext());

        }
        // The section cursor is closed before any channel query runs, so only one cursor is open
        // at a time.
        if(sectionCursor!=null)
            sectionCursor.close();

        if(sections.size()>0){
            for (Section section : sections){
                // Section Name
                LateralMenuItem section_name = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.DIVIDER,
                        section.getName());
                section_name.setTag(LateralMenuItem.ITEM_TAG.RSS);
                list.add(section_name);

                // Channel for the section
                ArrayList<Channel> channelList = getChannelsForSection(context,section);
                for (Channel channel: channelList){
                    LateralMenuItem channel_entry = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.PRIMARY,
                            channel.getName());
                    // A zero order on either side selects the channel. For example, section
                    // orderNum 2 with channel orderNum 0 matches, while section 1 with channel 3
                    // does not. Returning here skips all later channels and sections.
                    if(section.getOrderNum() == 0 || channel.getOrderNum()==0){
                        channel_entry.setUrl(channel.getUrl());
                        channel_entry.setItemId(channel.getId());
                        channel_entry.setTag(LateralMenuItem.ITEM_TAG.RSS);
                        setChannelIcons(context, channel, channel_entry);
                        setDefaultColors(channel_entry);
                        item = channel_entry;

                        // The channel's JSON style is applied only when non-empty, and after the
                        // default colors so that it overrides them.
                        String properties = channel.getChannelProperties();
                        if(!properties.isEmpty())
                            setChannelProperties(properties,channel_entry);

                        return item;
                    }
                }
            }
        }

        return item;
    }

    /**
     * Creates and retrieves the list of rss channels from available sections
     */
    public static LateralMenuList getRSSList(Context context) {
        // Get all the rss feed channels
        Cursor sectionCursor = context.getContentResolver().query(DBContract.SectionEntry.CONTENT_URI,
                null, null, null, null);
        // Produces a flat list in which each section contributes a SECTION_HEADER item followed by
        // its channels, in the order the provider returns them, since no sort order is passed.
        LateralMenuList list = new LateralMenuList(context, LateralMenuList.LIST_TAG.RSS);
        ArrayList<Section> sections = new ArrayList<>();
        // An empty or null cursor leaves sections empty, and an empty list is returned.
        if(sectionCursor!=null && sectionCursor.moveToFirst()){

            do{

                int id = sectionCursor.getInt(sectionCursor.getColumnIndex("_id"));
                String name = sectionCursor.getString(sectionCursor.getColumnIndex("name"));
                int order = sectionCursor.getInt(sectionCursor.getColumnIndex("orderNum"));
                Section section = new Section(name, order);
                section.setId(id);
                sections.add(section);

            }while(sectionCursor.moveToNext());

        }
        // Closed before the per-section channel queries begin.
        if(sectionCursor!=null)
            sectionCursor.close();

        if(sections.size()>0){
            for (Section section : sections){
                // Section Name
                LateralMenuItem section_name = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.SECTION_HEADER,
                        section.getName());
                section_name.setTag(LateralMenuItem.ITEM_TAG.RSS);
                list.add(section_name);

                // Channel for the section
                ArrayList<Channel> channelList = getChannelsForSection(context,section);
                // Channels are added regardless of their enabled flag.
                for (Channel channel: channelList){
                    LateralMenuItem channel_entry = new LateralMenuItem(context, LateralMenuItem.ITEM_TYPE.PRIMARY,
                            channel.getName());
                    // URL and id are set for every channel, whichever tag it gets below.
                    channel_entry.setUrl(channel.getUrl());
                    channel_entry.setItemId(channel.getId());
                    // Feed type 5 channels are opened as web links and are not selectable
                    if (channel.getFeedType() != 5) {
                        channel_entry.setTag(LateralMenuItem.ITEM_TAG.RSS);
                    } else {
                        channel_entry.setTag(LateralMenuItem.ITEM_TAG.RSS_WEB);
                        channel_entry.setSelectable(false);
                    }
                    // Icons come first, then the global colors, then the per-channel style, so
                    // per-channel colors win over global ones.
                    setChannelIcons(context, channel, channel_entry);
                    setDefaultColors(channel_entry);

                    String properties = channel.getChannelProperties();
                    if(!properties.isEmpty())
                        setChannelProperties(properties,channel_entry);

                    list.add(channel_entry);
                }
            }
        }

        return list;
    }

    /**
     * Queries channels whose sectionId equals the section's id, passed as a bound argument, and
     * copies each row's columns into a Channel. Returns an empty list when the cursor is null or
     * has no rows.
     */
    private static ArrayList<Channel> getChannelsForSection(Context context, Section section) {
        ArrayList<Channel> items = new ArrayList<>();
        int section_id = section.getId();
        Cursor channelCursor = context.getContentResolver().query(DBContract.ChannelEntry.CONTENT_URI,
                null,
                "sectionId =?",
                new String[]{String.valueOf(section_id)},
                null);

        if(channelCursor!=null && channelCursor.moveToFirst()){
            do{
                int id = channelCursor.getInt(channelCursor.getColumnIndex("_id"));
                String name = channelCursor.getString(channelCursor.getColumnIndex("name"));
                int enabled = channelCursor.getInt(channelCursor.getColumnIndex("enabled"));
                int feedType = channelCursor.getInt(channelCursor.getColumnIndex("feedType"));
                int feedSourceType = channelCursor.getInt(channelCursor.getColumnIndex("feedSourceType"));
                long lastModified = channelCursor.getLong(channelCursor.getColumnIndex("lastModified"));
                String properties = channelCursor.getString(channelCursor.getColumnIndex("channelProperties"));
                String imgLeftOn = channelCursor.getString(channelCursor.getColumnIndex("imageLeftOn"));
                String imgLeftOff = channelCursor.getString(channelCursor.getColumnIndex("imageLeftOff"));
                String url = channelCursor.getString(channelCursor.getColumnIndex("url"));
                int orderNum = channelCursor.getInt(channelCursor.getColumnIndex("orderNum"));
                int sectionId = channelCursor.getInt(channelCursor.getColumnIndex("sectionId"));

                Channel channel = new Channel();
                channel.setId(id);
                channel.setName(name);
                // The enabled column is stored as an integer: only 1 maps to true, and 0 or any
                // other value maps to false.
                channel.setEnabled(enabled==1);
                channel.setFeedType(feedType);
                channel.setFeedSourceType(feedSourceType);
                channel.setLastModified(lastModified);
                channel.setChannelProperties(properties);
                channel.setImageLeftOn(imgLeftOn);
                channel.setImageLeftOff(imgLeftOff);
                channel.setUrl(url);
                channel.setOrderNum(orderNum);
                channel.setSectionId(sectionId);

                items.add(channel);

            }while(channelCursor.moveToNext());

        }
        // Closed only after every row has been copied into a Channel.
        if(channelCursor!=null)
            channelCursor.close();
        return items;
    }

    /**
     * Uses imageLeftOn for both the normal and the selected icon, resolved from global payload
     * resources. Falls back to the bundled lateral_menu_channel drawable when the name is null or
     * empty. imageLeftOff is not consulted.
     */
    public static void setChannelIcons(Context context, Channel channel, LateralMenuItem channel_entry) {
        String name = channel.getImageLeftOn();

        Drawable icon, selected_icon;
        if(name!=null && !name.isEmpty()){
            icon = LateralMenuHelper.getLateralMenuIcon(context,name);
            selected_icon = LateralMenuHelper.getLateralMenuIcon(context,name);
        }
        else{
            icon = ContextCompat.getDrawable(context, R.drawable.lateral_menu_channel);
            selected_icon = ContextCompat.getDrawable(context, R.drawable.lateral_menu_channel);
        }

        channel_entry.setIcon(icon);
        channel_entry.setSelectedIcon(selected_icon);
    }


    //########################################## Channel Properties

    /**
     * Applies the style of the channel properties to the item
     * @param jsonString		JSON String with the data to process
     */
    private static void setChannelProperties(String jsonString, LateralMenuItem item){
        // Expects an object with a style object holding five string colors. getJSONObject and
        // getString throw JSONException when a key is missing, which aborts the remaining steps
        // and keeps the colors already set.
        if(!jsonString.isEmpty()){
            try {
                JSONObject channelObj = new JSONObject(jsonString);
                JSONObject channelStyleJSON = channelObj.getJSONObject(STYLE_KEY);

                String menuSelectedBackground = channelStyleJSON.getString("menuSelectedBackground");
                if(!menuSelectedBackground.isEmpty())
                    item.setSelectedColor(menuSelectedBackground);

                // If menuSelectedBackground is present but menuText is missing, the background is
                // already applied while the text and icon colors stay as they were.
                String menuText = channelStyleJSON.getString("menuText");
                String menuSelectedText = channelStyleJSON.getString("menuSelectedText");
                String menuIcon = channelStyleJSON.getString("menuIcon");
                String menuSelectedIcon = channelStyleJSON.getString("menuSelectedIcon");

                item.setSelectedTextColor(menuText, menuSelectedText, menuIcon, menuSelectedIcon);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces a default item's label with the resolved text for the five known identifiers. A
     * null identifier, an unknown identifier, or an empty resolved text leaves the existing label.
     */
    public static void setItemLabelByKey(LateralMenuItem.LateralMenuDefault item){
        // Required before the switch, because switching on a null String throws
        // NullPointerException.
        if(item.getItemIdentifier()==null)
            return;

        String label = null;

        switch (item.getItemIdentifier())
        {
            case "HOME":
                label = ResourceResolver.getTextByLevel("lateral_menu_home");
                break;
            case "KIOSK":
                label = ResourceResolver.getTextByLevel("lateral_menu_kiosk");
                break;
            case "DOWNLOADS":
                label = ResourceResolver.getTextByLevel("lateral_menu_downloads");
                break;
            case "FAVORITES":
                label = ResourceResolver.getTextByLevel("lateral_menu_favorites");
                break;
            case "SETTINGS":
                label = ResourceResolver.getTextByLevel("lateral_menu_settings");
                break;
            default: break;
        }

        // TextUtils.isEmpty covers both null and "", so an unknown key or an unresolved text keeps
        // the current label.
        if(!TextUtils.isEmpty(label))
            item.setItemLabel(label);
    }

    /**
     * Fullscreen items, and devices below API 15, open the URL through
     * WebIntentHandler.openWebIntent, with the item label passed for two of its arguments. All
     * other items try a Chrome Custom Tab.
     */
    static void handleWebIntent(Context context, LateralMenuItem item){
        String url = item.getUrl();
        boolean isFullscreen = item.isFullScreen();
        // Url can be opened in ChromeCustomTab or a Webview
        if(isFullscreen || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            WebIntentHandler.openWebIntent(context, true, url, true, isFullscreen, item.getLabel(), item.getLabel());
        } else {
            try {
                // The cast requires context to be an Activity, otherwise it throws
                // ClassCastException. When no activity can handle the tab, a short toast saying
                // the URL cannot be opened is shown instead.
                WebIntentHandler.openChromeCustomTab((Activity) context, url);
            } catch(ActivityNotFoundException e){
                Toast.makeText(context,"No se puede abrir la url",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
