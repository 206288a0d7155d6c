/*
 * Holds file names of bundled images as string constants, grouped by the screen or widget whose
 * images they name. There is no state or behavior here, only public static final String literals.
 * Java inlines such constants into every class that uses them, so changing a value here requires
 * recompiling those classes to take effect. Each value must be spelled exactly like the image it
 * refers to, including case and extension.
 */
package com.galdaro.visor.specs;

/** 
 * This class provides the names of the images included in the app.
 */
public class ImagesNames {
	
	
	// Message bar
	public static final String MESSAGE_BACKGROUND = "messagebar_background.png";
	/**
	 * The background and the divider of the message bar are separate files.
	 */
	public static final String MESSAGE_DIVIDER = "messagebar_divider.png";
	
	// Single view images
	public static final String PLACEHOLDER_SINGLE_VIEW = "place_holder_singleview.png";
	/**
	 * SHADOW and the SOMBRA pair further down name different files, so replacing one image leaves
	 * the others as they are.
	 */
	public static final String SHADOW = "shadow.png";
	
	/**
	 * Standalone name outside the commented groups; like the others it is a plain .png file name.
	 */
	public static final String SPLASH_ICON = "splash_icon.png";
	
	// Dialog Loading
	public static final String DIALOG_LOADING_BG = "dialog_loading_bg.png";
	/**
	 * Background and logo of the loading dialog are separate images and can be replaced
	 * independently.
	 */
	public static final String DIALOG_LOADING_LOGO = "dialog_loading_logo.png";
	
	// Progressbar
	public static final String PROGRESSBAR_BG = "progressbar_bg.png";
	/**
	 * The background and primary images of the progress bar are separate files.
	 */
	public static final String PROGRESSBAR_PRIMARY = "progressbar_primary.png";
	
	// Place Holder
	public static final String PLACE_HOLDER = "place_holder.png";
	
	/**
	 * DEFAULT_COVER and PLACE_HOLDER name distinct files, so they are not interchangeable when
	 * swapping artwork.
	 */
	public static final String DEFAULT_COVER = "defaultcover.png";
	/**
	 * Unlike every other value in this class, this one carries no file extension.
	 */
	public static final String SASH_FREE = "kiosk_sash_free";
	public static final String CLOSE_ICON = "close_icon.png";
	public static final String PLAY_ICON = "play_icon.png";
	public static final String DELETE_ICON = "delete_icon.png";
	public static final String MENU_LIST_DIVIDER = "menu_list_divider.png";
	/**
	 * A .9.png suffix marks an Android nine-patch image, whose border markings define which
	 * regions stretch to fill the view; the other .9.png names in this class behave the same way.
	 */
	public static final String MENU_TITLE_SELECTED_BG = "menu_tile_selected_bg.9.png";
	public static final String IC_MENU_SHARE = "ic_menu_share.png";
	public static final String MENU_DETAILS_BG = "menu_details_bg.png";
            
    public static final String MENU_LOGIN_USER = "menu_login_user.png";
    public static final String MENU_LOGIN_LOCK = "menu_login_lock.png";
    /**
     * The modifier order final static means the same as static final, so this is a compile-time
     * constant like its neighbours.
     */
    public final static String MENU_LOGIN_EDITTEXT_BG = "menu_login_textedit_bg.9.png";
    public static final String MENU_LOGIN_BUTTON_BG = "menu_login_boton_bg.9.png";
    
    public static final String SOMBRA = "sombra.png";
    public static final String SOMBRA_GRANDE = "sombra_grande.png";
    /* COMPRAS TABS */
    public static final String COMPRAS_TAB_SELECTED = "compras_tab_selected.png";
    /**
     * The selected and unselected states of the tab each have their own file.
     */
    public static final String COMPRAS_TAB_UNSELECTED = "compras_tab_unselected.png";
    /* TECH VIEW IMAGES */
    public static final String AUDIO_BG = "audio_bg.png";
    public static final String AUDIO_ICON = "audio_icon.png";
    /**
     * Audio, video, web link, page link and slideshow each have a separate icon file.
     */
    public static final String VIDEO_ICON = "video_icon.png";
    public static final String WEBLINK_ICON = "weblink_icon.png";
    public static final String PAGE_LINK_ICON = "pagelink_icon.png";
    public static final String SLIDESHOW_ICON = "slideshow_icon.png";
    
    public static final String BACKGROUND_SINGLE = "single_bg.png";
    public static final String BACKGROUND_KIOSKO = "background_kiosco.png";
    /* MEDIA PLAYER */
    public static final String MEDIA_PAUSE = "media_pause.png";
    public static final String MEDIA_PLAY = "media_play.png";
    /**
     * The screen-mode and exit-fullscreen images are separate files from the pause and play
     * images.
     */
    public static final String MEDIA_EXIT_FULLSCREEN = "media_exit_fullscreen.png";
    public static final String HTMLWIDGET_VIDEO_FULLSCREEN = "htmwidget_video_fullscreen.png";
    public static final String MEDIA_SCREEN_MODE = "media_screen_mode.png";
    /* TOOLS */
    public final static String TOOLS_ICON = "tools_icon.png";
    
    //Cover Flow Buttons
    public static final String COVERFLOW_SECTION_SELECTED_BG = "coverflow_seccion_select_bg.png";
    /**
     * Selected and not-selected section backgrounds are two files, one per state.
     */
    public static final String COVERFLOW_SECTION_NOT_SELECTED_BG = "coverflow_seccion_no_select_bg.png";
    public static final String COVERFLOW_BTN_SECUENCIAL = "cover_flow_btn_navegador_secuencial.png";
    public static final String COVERFLOW_BTN_PLANILLO = "cover_flow_btn_navegador_planillo.png";
    public static final String COVERFLOW_REVEAL_ICON = "coverflow_reveal_icon.png";
    
    /**
     * The indelible yes/no and sash new/update pairs each split the two states of one marker into
     * two separate files.
     */
    public final static String MENU_BOOKSTORE_SELECTED_COVER = "menu_bookstore_selected_cover.png"; 
    public final static String MENU_BOOKSTORE_EMPTY_ICON = "menu_bookstore_empty_icon.png"; 
    public final static String MENU_BOOKSTORE_INDELIBLE_YES = "menu_bookstore_indelible_yes.png"; 
    public final static String MENU_BOOKSTORE_INDELIBLE_NO = "menu_bookstore_indelible_no.png";
    public final static String MENU_BOOKSTORE_SASH_NEW = "menu_bookstore_sash_new.png";
    public final static String MENU_BOOKSTORE_SASH_UPDATE = "menu_bookstore_sash_update.png";
    
    public final static String MENU_DELETE = "menu_delete.png";

    /**
     * Single image used as the bordered background of the update dialog.
     */
    public final static String DIALOG_UPDATE_BORDER_BACKGROUND = "dialog_update_border_background.png";
    
    //Publicacion
    public final static String PUBLICACION_READ_ICON = "publicacion_read_icon.png";
    public final static String PUBLICACION_DOWNLOAD_ICON = "publicacion_download_icon.png";
    public final static String PUBLICACION_RESUME_ICON = "publicacion_resume_icon.png";
    public final static String PUBLICACION_BUY_ICON = "publicacion_buy_icon.png";
    public final static String PUBLICACION_FORBIDDEN_ICON = "publicacion_forbidden_icon.png";
    public final static String PUBLICACION_BOTON_EDICIONES = "publicacion_boton_ediciones.png";
    public final static String PUBLICACION_BOTON_EDICIONES_TABLET = "publicacion_boton_ediciones_tablet.png";
    public final static String PUBLICACION_BOTON_SUPLEMENTOS = "publicacion_boton_suplementos.png";
    /**
     * The horizontal and vertical variants are separate nine-patch files, one per direction.
     */
    public final static String PUBLICACION_EDICIONES_HORIZ = "ediciones_horiz.9.png";
    public final static String PUBLICACION_EDICIONES_VERT = "ediciones_vert.9.png";
    /**
     * The tablet variants are files distinct from the unsuffixed names above, so each can carry
     * its own artwork.
     */
    public final static String PUBLICACION_SUPLEMENTOS_VERTICAL_TABLET = "publicacion_boton_suplementos_vertical_tablet.png";
    public final static String PUBLICACION_EDICIONES_VERTICAL_TABLET = "publicacion_boton_ediciones_vertical_tablet.png";
    /**
     * AVANCE and RETROCESO form a pair of separate button images for the single view.
     */
    public final static String PUBLICACION_SINGLE_BOTON_AVANCE = "publicacion_single_boton_avance.png";    
    public final static String PUBLICACION_SINGLE_BOTON_RETROCESO = "publicacion_single_boton_retroceso.png";
    /**
     * These two suplementos names are also nine-patch images, with separate horizontal and
     * vertical files.
     */
    public final static String SUPLEMENTOS_HORIZ = "suplementos_horiz.9.png";
    public final static String SUPLEMENTOS_VERT = "suplementos_vert.9.png";
}
