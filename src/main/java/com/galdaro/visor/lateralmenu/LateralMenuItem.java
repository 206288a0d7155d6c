package com.galdaro.visor.lateralmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.BookstoreFragment;
import com.galdaro.visor.fragments.FavoritesFragment;
import com.galdaro.visor.fragments.HomeFragment;
import com.galdaro.visor.fragments.SettingsEmptyFragment;
import com.galdaro.visor.fragments.ToolsFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LateralMenuItem class helps to manage Menu Items
 * that will be inserted into lateral sidebar menu.
 */
public class LateralMenuItem {

    private static final String LOG_TAG = LateralMenuItem.class.getSimpleName();

    // Item types
    public enum ITEM_TYPE {
        DIVIDER, SECTION_HEADER, PRIMARY, SECONDARY;
    }

    // Item identifiers defaults
    public final static String HOME_ID = "HOME";
    public final static String KIOSK_ID = "KIOSK";
    public final static String DOWNLOADS_ID = "DOWNLOADS";
    public final static String FAVORITES_ID = "FAVORITES";
    public final static String SETTINGS_ID = "SETTINGS";
    public final static String TOOLS_ID = "TOOLS";
    public final static String LOGIN_ID = "LOGIN";


    // Drawer Item
    private IDrawerItem mDrawerItem;
    // Item Type
    private ITEM_TYPE mItemType;
    // Label text
    private String mLabelText;
    // Item Tag
    private ITEM_TAG mTag;
    // URL
    private String mUrl;
    // NO COMPRAR
    private List<String> mSubscriptionCodes;
    // NO COMPRAR
    private List<String> mArsCodes;
    // COMPRAR
    private List<String> mGooglePlayShopsCodes;
    // Markets hours
    private String mAvailableHours;
    // Opened by browser
    private boolean mOpenOnBrowser;
    // Full screen
    private boolean mFullScreen;
    // Is this item selectable
    private boolean mIsSelectable;
    // Is this item enabled
    private boolean mIsEnabled;
    // Menu Item ID
    private int mItemId;
    // Menu Item Key
    private String mItemKey;
    // No access message
    private String mNoAccessMessage;
    // Is this menu item executing the autoplay
    private int mAutoPlay;
    // Default menu item
    private LateralMenuDefault mDefaultType;
    // Ordering
    private int mOrder;

    // Application context
    private Context mContext;


    /**
     * Constructor to create a lateral menu item with a label. It'll be a PRIMARY or a SECONDARY item.
     *
     * @param context
     * @param itemType
     * @param labelText
     */
    public LateralMenuItem(Context context, ITEM_TYPE itemType, String labelText) {
        mContext = context;
        mItemType = itemType;
        mLabelText = labelText;
        // mContext, mItemType and mLabelText must be assigned before this call because
        // getDrawerItem() reads all three. It also stores the new item in mDrawerItem itself.
        mDrawerItem = getDrawerItem();
        mSubscriptionCodes = new ArrayList<>();
        mArsCodes = new ArrayList<>();
        mGooglePlayShopsCodes = new ArrayList<>();
    }

    /**
     * Constructor to create a lateral menu item with a DIVIDER or SECTION_HEADER type.
     * @param context
     * @param itemType
     * @param drawerItem
     */
    public LateralMenuItem(Context context, ITEM_TYPE itemType, IDrawerItem drawerItem) {
        mContext = context;
        mItemType = itemType;
        // The label stays null with this constructor. The given drawer item is used as it is, and
        // its class is not checked against itemType.
        mDrawerItem = drawerItem;
        mSubscriptionCodes = new ArrayList<>();
        mArsCodes = new ArrayList<>();
        mGooglePlayShopsCodes = new ArrayList<>();
    }

    /**
     * Method to create a drawer item depending his type using the item label text
     * @return IDrawerItem
     */
    private IDrawerItem getDrawerItem() {

        // A null item type makes this switch throw NullPointerException.
        switch(this.mItemType) {

            case DIVIDER:
                mDrawerItem = new DividerDrawerItem();
                break;

            case SECTION_HEADER:
                // Header text color comes from the common config at GLOBAL_PAYLOAD level.
                String colorName = AppConfig.getInstance().getColorByLevel("menuHeaderText",
                        ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
                mDrawerItem = getSectionDrawerItem(mLabelText, true, colorName);
                break;

            case PRIMARY:
                mDrawerItem = getPrimaryDrawerItem(mContext, mLabelText);
                break;

            case SECONDARY:
                mDrawerItem = getSecondaryDrawerItem(mContext, mLabelText);
                break;
        }

        // Returns the same object just stored in mDrawerItem.
        return mDrawerItem;
    }

    /**
     * Method to create a DRAWER ITEM with a SECTION TEXT HEADER
     * @param text
     * @param divider
     * @param textColorName
     * @return a section drawer item
     */
    private SectionDrawerItem getSectionDrawerItem(String text, boolean divider, String textColorName){
        int textColorId = UIUtils.getColorIdentifier(textColorName);
        return new SectionDrawerItem()
                .withName(text)
                .withDivider(divider)
                .withTextColor(textColorId);
    }

    /**
     * Method to crate a PRIMARY DRAWER ITEM with a TEXT LABEL
     * @param context
     * @param text
     * @return a primary drawer item
     */
    private PrimaryDrawerItem getPrimaryDrawerItem(Context context, String text) {
        // No icons are set and the item starts enabled.
        return getPrimaryDrawerItem(context, text, null, null, true);
    }
    /**
     * Method to crate a PRIMARY DRAWER ITEM with a TEXT LABEL, icon vector path and selected icon vector
     * @param context
     * @param text
     * @param iconVectorPath
     * @param selectedIconVectorPath
     * @param enabled
     * @return a primary drawer item
     */
    private PrimaryDrawerItem getPrimaryDrawerItem(Context context, String text, @Nullable String iconVectorPath,
                                                   @Nullable String selectedIconVectorPath, boolean enabled) {
        PrimaryDrawerItem item = new PrimaryDrawerItem()
                .withName(text);
        // A null or empty path leaves the item without that icon.
        if (iconVectorPath != null && !iconVectorPath.isEmpty()) {
            // The normal icon is resolved at APPLICATION_RESOURCE level. The selected icon here,
            // and both icons of secondary items, pass a null level.
            item.withIcon(ResourceResolver.getDrawableByLevel(context, iconVectorPath, ResourceResolver.Level.APPLICATION_RESOURCE));
        }
        if (selectedIconVectorPath != null && !selectedIconVectorPath.isEmpty()) {
            item.withSelectedIcon(ResourceResolver.getDrawableByLevel(context, selectedIconVectorPath, null));
        }
        item.withEnabled(enabled);

        return item;
    }

    /**
     * Method to crate a SECONDARY DRAWER ITEM with a TEXT LABEL
     * @param context
     * @param text
     * @return SecondaryDrawerItem
     */
    private SecondaryDrawerItem getSecondaryDrawerItem(Context context, String text) {
        // No icons are set and the item starts enabled.
        return getSecondaryDrawerItem(context, text, null, null, true);
    }
    /**
     * Method to crate a SECONDARY DRAWER ITEM with a TEXT LABEL, icon vector path and selected icon vector
     * @param context
     * @param text
     * @param iconVectorPath
     * @param selectedIconVectorPath
     * @param enabled
     * @return SecondaryDrawerItem
     */
    private SecondaryDrawerItem getSecondaryDrawerItem(Context context, String text, @Nullable String iconVectorPath,
                                                       @Nullable String selectedIconVectorPath, boolean enabled) {
        SecondaryDrawerItem item =  new SecondaryDrawerItem()
                .withName(text);
        if(iconVectorPath != null && !iconVectorPath.isEmpty()) {
            item.withIcon(ResourceResolver.getDrawableByLevel(context, iconVectorPath, null));
        }
        if(selectedIconVectorPath != null && !selectedIconVectorPath.isEmpty()) {
            item.withSelectedIcon(ResourceResolver.getDrawableByLevel(context, selectedIconVectorPath, null));
        }
        item.withEnabled(enabled);

        return item;
    }

    //|----------------------------------------------------------|
    //|                     SETTERS                              |
    //|----------------------------------------------------------|
    public void setContext(Context context) {
        mContext = context;
    }
    public void setLabel(String label) {
        mLabelText = label;
    }
    public void setItemKey(String itemKey) { mItemKey = itemKey; }
    public void setOrder(int order) { mOrder = order; }

    public String getLabel() {
        return mLabelText;
    }
    public IDrawerItem getItem() {
        return mDrawerItem;
    }
    public String getItemKey() {
        return mItemKey;
    }
    public int getOrder() {
        return mOrder;
    }

    public void setItem(IDrawerItem item) {
        mDrawerItem = item;
    }

    /**
     * Method that set the selected item text color
     * for text color, selected text color, icon color and selected icon color.
     * @param textColor
     * @param selectedTextColor
     * @param iconColor
     * @param selectedIconColor
     */
    public void setSelectedTextColor(String textColor, String selectedTextColor, String iconColor, String selectedIconColor) {
        BaseDrawerItem item;
        // Only primary and secondary items take these colors. Section headers and dividers are
        // left unchanged.
        if(mDrawerItem instanceof  PrimaryDrawerItem) {
            item = (PrimaryDrawerItem) mDrawerItem;
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            item = (SecondaryDrawerItem) mDrawerItem;
        } else {
            return;
        }

        // Tinting is turned on even when all four colors are empty. Every argument must be
        // non-null, and an empty string leaves that color slot as it was.
        item.withIconTintingEnabled(true);
        if(!textColor.isEmpty()) {
            item.withTextColor(UIUtils.getColorIdentifier(textColor));
        }
        if(!selectedTextColor.isEmpty()) {
            item.withSelectedTextColor(UIUtils.getColorIdentifier(selectedTextColor));
        }
        if (!iconColor.isEmpty()) {
            item.withIconColor(UIUtils.getColorIdentifier(iconColor));
        }
        if(!selectedIconColor.isEmpty()) {
            item.withSelectedIconColor(UIUtils.getColorIdentifier(selectedIconColor));
        }
    }

    /**
     * Method that set a icon resource ID to the drawer item.
     * Must be an primary or secondary drawer item.
     * @param iconId Resource Id
     */
    public void setIcon(int iconId) {
        // When the config hides lateral menu icons, the icon is dropped, so a later getIcon()
        // returns null. Section headers and dividers are ignored as well.
        if(VisorApp.getInstance().config.displayIconsMenuLateral()) {
            if( mDrawerItem instanceof PrimaryDrawerItem) {
                ((PrimaryDrawerItem) mDrawerItem).withIcon(iconId);
            } else if( mDrawerItem instanceof SecondaryDrawerItem) {
                ((SecondaryDrawerItem) mDrawerItem).withIcon(iconId);
            }
        }
    }

    /**
     * Method that set a icon to the drawer item.
     * Must be an primary or secondary drawer item.
     * @param icon Drawable object
     */
    public void setIcon(Drawable icon) {
        if(VisorApp.getInstance().config.displayIconsMenuLateral()) {
            if(mDrawerItem instanceof PrimaryDrawerItem) {
                ((PrimaryDrawerItem) mDrawerItem).withIcon(icon);
            } else if(mDrawerItem instanceof SecondaryDrawerItem) {
                ((SecondaryDrawerItem) mDrawerItem).withIcon(icon);
            }
        }
    }

    /**
     * Method to obtain the item drawable
     * @return Drawable object
     */
    public Drawable getIcon() {
        // Returns null when no icon is set or when the item is neither primary nor secondary.
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            if(((PrimaryDrawerItem) mDrawerItem).getIcon() != null) {
                return ((PrimaryDrawerItem) mDrawerItem).getIcon().getIcon();
            }
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            if(((SecondaryDrawerItem) mDrawerItem).getIcon() != null) {
                return ((SecondaryDrawerItem) mDrawerItem).getIcon().getIcon();
            }
        }

        return null;
    }

    /**
     * Method that set a selected icon to the drawer item.
     * Must be an primary or secondary drawer item.
     * @param selectedIcon
     */
    public void setSelectedIcon(Drawable selectedIcon) {
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            ((PrimaryDrawerItem) mDrawerItem).withSelectedIcon(selectedIcon);
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            ((SecondaryDrawerItem) mDrawerItem).withSelectedIcon(selectedIcon);
        }
    }
    /**
     * Method to obtain the item selected drawable
     * @return Drawable object
     */
    public Drawable getSelectedIcon() {
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            if(((PrimaryDrawerItem) mDrawerItem).getSelectedIcon() != null) {
                return ((PrimaryDrawerItem) mDrawerItem).getSelectedIcon().getIcon();
            }
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            if(((SecondaryDrawerItem) mDrawerItem).getSelectedIcon() != null) {
                return ((SecondaryDrawerItem) mDrawerItem).getSelectedIcon().getIcon();
            }
        }

        return null;
    }

    /**
     * Method to set a selected background color to the lateral menu item.
     * @param color
     */
    public void setSelectedColor(String color) {
        // The color is looked up even when the item type takes no selected color.
        int colorId = UIUtils.getColorIdentifier(color);
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            ((PrimaryDrawerItem) mDrawerItem).withSelectedColor(colorId);
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            ((SecondaryDrawerItem) mDrawerItem).withSelectedColor(colorId);
        }
    }

    public void setEnabled(boolean isEnabled) {
        // Only the wrapper's flag changes here. The drawer item keeps the enabled state it was
        // built with.
        mIsEnabled = isEnabled;
    }
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Method that set the TAG of the item.
     * This tag is used in the IDrawerItem objects for menu item clicking purpose
     * @param tag
     */
    public void setTag(ITEM_TAG tag) {
        // The tag is also written into the drawer item so that a click on the drawer can be mapped
        // back to this item.
        mTag = tag;
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            ((PrimaryDrawerItem) mDrawerItem).withTag(mTag);
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            ((SecondaryDrawerItem) mDrawerItem).withTag(mTag);
        } else if(mDrawerItem instanceof SectionDrawerItem) {
            ((SectionDrawerItem) mDrawerItem).withTag(mTag);
        } else if(mDrawerItem instanceof DividerDrawerItem) {
            ((DividerDrawerItem) mDrawerItem).withTag(mTag);
        }
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }
    public void setSelectable(boolean selectable) {
        // Only primary and secondary drawer items receive the flag. For section headers and
        // dividers only the wrapper field changes.
        mIsSelectable = selectable;
        if(mDrawerItem instanceof PrimaryDrawerItem) {
            ((PrimaryDrawerItem) mDrawerItem).withSelectable(mIsSelectable);
        } else if(mDrawerItem instanceof SecondaryDrawerItem) {
            ((SecondaryDrawerItem) mDrawerItem).withSelectable(mIsSelectable);
        }
    }
    public ITEM_TAG getTag() {
        return mTag;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
    public String getUrl() {
        return mUrl;
    }

    public void setOpenedByBrowser(boolean openedByBrowser) {
        mOpenOnBrowser = openedByBrowser;
    }
    public boolean isOpenedByBrowser() {
        return mOpenOnBrowser;
    }
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }
    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setAutoPlay(int autoPlay) { mAutoPlay = autoPlay; }
    public int getAutoPlay() { return mAutoPlay; }

    /**
     * NO COMPRAR
     * Methods that handles the flow of new subscriptions codes
     * @param subscriptionCode
     */
    public void addSubscriptionCode(String subscriptionCode) {
        // Duplicates are kept and insertion order is preserved.
        mSubscriptionCodes.add(subscriptionCode);
    }
    public List<String> getSubscriptionCodes() { return mSubscriptionCodes; }

    /**
     * NO COMPRAR
     * Methods that handles the flow of ARS codes
     * @param arsCode
     */
    public void addArsCode(String arsCode) {
        mArsCodes.add(arsCode);
    }
    public List<String> getArsCodes() { return mArsCodes; }

    /**
     * COMPRAR
     * Method that handles the flow of Google Play Shops Codes
     * @param codes
     */
    public void setGooglePlayShopsCodes(ArrayList<String> codes, String availableHours) {
        // The given list is kept itself, not copied, so later changes by the caller show through
        // here. A null list makes getGooglePlayShopsCodes() return null.
        mGooglePlayShopsCodes = codes;
        mAvailableHours = availableHours;
    }
    public List<String> getGooglePlayShopsCodes() { return mGooglePlayShopsCodes; }

    /**
     * Method that set the no access message string for
     * the menu item
     * @param message
     */
    public void setNoAccessMessage(String message) {
        mNoAccessMessage = message;
    }
    public String getNoAccessMessage() {
        return mNoAccessMessage;
    }

    /**
     * COMPRAR
     * Method that provides the hours in which user is able to pay
     * @return
     */
    public String getAvailableHours() { return mAvailableHours; }

    public void setDefaultType(LateralMenuDefault type) {
        mDefaultType = type;
    }

    public LateralMenuDefault getDefaultType() {
        return mDefaultType;
    }

    public void setItemId(int id) {
        mItemId = id;
        // A drawer item must already be set. The same id becomes the identifier the drawer uses
        // for this entry.
        mDrawerItem.withIdentifier(mItemId);
    }

    public int getItemId() { return mItemId; }

    //|-------------------------- ITEM TYPES ------------------------------------|

    public enum ITEM_TAG {
        HOME,
        KIOSK,
        DOWNLOADS,
        FAVORITES,
        SETTINGS,
        TOOLS,
        ABOUT,
        LOGIN,
        RSS,
        RSS_WEB,
        SECTION_HEADER,
        CUSTOM_BUTTON,
        DIVIDER;

        /**
         * Matches the constant name exactly and is case-sensitive. An unknown or null key returns
         * null.
         */
        public static ITEM_TAG withKey(String key) {
            for(ITEM_TAG item : ITEM_TAG.values()) {
                if(item.name().equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    //|------------------------ DEFAULT ITEMS ------------------------|
    public static enum LateralMenuDefault {
        /**
         * Each fragment is created once, when this enum is first loaded, and that same instance is
         * returned for the rest of the process. Kiosk has no fragment, so getItemFragment()
         * returns null for it until setItemFragment() is called.
         */
        LateralMenuHome(HOME_ID, 0, HomeFragment.newInstance()),
        LateralMenuKiosk(KIOSK_ID, 1, null),
        LateralMenuDownloads(DOWNLOADS_ID, 2, new BookstoreFragment()),
        LateralMenuFavorites(FAVORITES_ID, 3, new FavoritesFragment()),
        LateralMenuSettings(SETTINGS_ID, 4, new SettingsEmptyFragment()),
        LateralMenuTools(TOOLS_ID, 5, new ToolsFragment()),
        // The login block's item: its screen depends on the config, like the kiosk's.
        LateralMenuLogin(LOGIN_ID, 6, null);

        private String mItemIdentifier;
        private int mItemOrder;
        /**
         * Set only through setItemLabel(), and null until then.
         */
        private String mItemLabel;
        private Fragment mItemFragment;

        // Hash map for internal items
        public static final Map<String, LateralMenuDefault> mDefaultItems
                = new HashMap<String, LateralMenuItem.LateralMenuDefault>();

        static {
            // Enum static blocks run only after every constant has been built, so values() is
            // complete here. A duplicate identifier would silently overwrite the earlier entry in
            // the map.
            for(LateralMenuDefault item : LateralMenuDefault.values()) {
                mDefaultItems.put(item.getItemIdentifier(), item);
            }
        }

        private LateralMenuDefault(String identifier, int order, Fragment fragment) {
            mItemIdentifier = identifier;
            mItemOrder = order;
            mItemFragment = fragment;
        }

        public String getItemIdentifier() {
            return mItemIdentifier;
        }
        public int getItemOrder () { return mItemOrder; }
        /**
         * This changes the shared enum constant, so the new order is seen by every user of it for
         * the rest of the process.
         */
        public void setItemOrder(int order) { mItemOrder = order; }
        public String getItemLabel() { return mItemLabel; }
        public void setItemLabel(String label) { mItemLabel = label; }
        public static LateralMenuDefault getItem(String identifier) {
            return mDefaultItems.get(identifier);
        }
        public Fragment getItemFragment() {  return mItemFragment; }
        public void setItemFragment(Fragment fragment) { mItemFragment = fragment; }
    }

    /**
     * Method that handles the click event
     */
    public void onClick() {

        String url = getUrl();
        // Intercept specific external app cases
        if(AppConfig.handledByExternalApp(mContext, url)) {
            return;
        }

        if(isOpenedByBrowser()) {

            // Open the item within the browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        } else {
            // Open item inside the application
            LateralMenuHelper.handleWebIntent(mContext, this);
        }
    }
}
