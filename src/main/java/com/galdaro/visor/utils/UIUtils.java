package com.galdaro.visor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mikepenz.materialdrawer.Drawer;
import com.galdaro.R;
import com.galdaro.rsslibrary.classes.Channel;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UIUtils {

    /**
     * Muestra un {@link android.support.v7.app.AlertDialog} con el texto y mensaje recibidos.
     * @param context
     * @param title
     * @param message
     */
    public static void showAlertDialog(Context context, String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(ResourceResolver.getTextByLevel("text_update_accept"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        // The dialog closes through the button, the back key or a touch outside it.
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
	 * Cambia el color de la barra de estado (notifications bar) de la actividad según el color global.
	 */
	public static void changeStatusBarColor(AppCompatActivity activity) {

		//Coge el color de la statusbar.
		String statusBarColor = AppConfig.getInstance().getColorByLevel("statusBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		// The SDK check is needed because Window.setStatusBarColor only exists from Lollipop.
		if (!statusBarColor.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int colorStatusBar = getColorIdentifier(statusBarColor);
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(colorStatusBar);
		}
	}

	public static void setStatusBarColor(Drawer drawer) {
		//Coge el color de la statusbar.
		String statusBarColor = AppConfig.getInstance().getColorByLevel("statusBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		if (!statusBarColor.isEmpty()) {
			int colorStatusBar = getColorIdentifier(statusBarColor);
			drawer.getDrawerLayout().setStatusBarBackgroundColor(colorStatusBar);
		}
	}

	/**
	 * Cambia el color del fondo de la barra tareas (recents menu) de la actividad según el color global.
	 */
	public static void setTaskBarColor(Activity activity) {

		//Coge el color de la taskbar.
		String taskBarColor = AppConfig.getInstance().getColorByLevel("taskBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		// TaskDescription with a color exists only from Lollipop, which the SDK check guards.
		if (!TextUtils.isEmpty(taskBarColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String title = activity.getString(R.string.app_name);
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
			int colorTaskBar = getColorIdentifier(taskBarColor);
			activity.setTaskDescription(new ActivityManager.TaskDescription(title, icon, colorTaskBar));
		}
	}

    /**
     * A "#" is added only when the text contains none. Example: "ff0000" becomes "#ff0000".
     * Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    public static int getColorIdentifier(String newColorRaw) {

        String colorModded;
        if (!newColorRaw.contains("#")) {
            colorModded = "#" + newColorRaw;
        } else {
            colorModded = newColorRaw;
        }

        return Color.parseColor(colorModded);
    }

    /**
     * Devuelve el formateador de fecha de formato definido en el {@link Channel} recibido o,
     * si no está definido en el Channel, se usa uno global definido en globalpayload o,
     * si tampoco se ha definido en globalpayload, se usa el por defecto.
     *
     * @param channel {@link Channel}
     * @return {@link SimpleDateFormat} creado con el patrón de fecha correspondiente
     */
    public static SimpleDateFormat getDateFormatter(Channel channel) {

        //Formato de fecha a aplicar por defecto.
        String defaultChannelFormat = "dd/MM/yy HH:mm";

        //Preparar formatos para aplicar el que se quiera.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(defaultChannelFormat, Locale.getDefault());
        // Precedence is the channel format, then the global list_date_format, then "dd/MM/yy
        // HH:mm". An empty string counts as undefined.
        String channelFormat = getChannelDateFormatter(channel.getChannelProperties());
        String globalFormat = AppConfig.getInstance().getRSSStringByLevel("list_date_format", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (channelFormat != null && !channelFormat.isEmpty()) {
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException. There is
            // no fallback to the next format in that case.
            dateFormatter = new SimpleDateFormat(channelFormat, Locale.getDefault());

        } else if (globalFormat != null && !globalFormat.isEmpty()) {
            dateFormatter = new SimpleDateFormat(globalFormat, Locale.getDefault());
        }

        return dateFormatter;
    }

    /**
     * Devuelve el formato de fecha para los items de un canal determinado.
     * @param channelProperties Cadena JSON que contiene los atributos adicionales del canal con su formato de fecha para los items.
     *
     * @return String con el patrón de fecha correspondiente.
     */
    private static String getChannelDateFormatter(String channelProperties) {

        // Missing list_subtitle or list_date_format keys, or malformed JSON, are caught and give
        // null, which lets the caller fall back.
        String channelFormatDate = null;
        try {
            JSONObject jsonAdditionalAttribs = new JSONObject(channelProperties);
            JSONObject jsonAdditionalSubtitleAttribs = jsonAdditionalAttribs.getJSONObject("list_subtitle");
            channelFormatDate = jsonAdditionalSubtitleAttribs.getString("list_date_format");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelFormatDate;
    }

    /**
     * Devuelve un {@link Drawable} con el logo para el ActionBar. En tablet intenta usar
     * la versión con sufijo "_tablet" del logo y, si no existe, usa la normal.
     *
     * @param context contexto de la actividad sobre la que se está creando el ActionBar
     * @param logoFilename nombre del logo
     * @param levelSource nivel del que se obtiene la imagen
     * @return Drawable con el logo para el ActionBar, o null si no hay imagen
     */
    public static Drawable getToolbarLogo(Context context, String logoFilename, ResourceResolver.Level levelSource) {

        //Coger los bitmaps.
        Bitmap phoneLogo = getBitmapFile(context, logoFilename, levelSource);
        // On phones the tablet variable just holds the phone logo, so it is the single result for
        // both cases.
        Bitmap tabletLogo = phoneLogo;
        //Si es tablet, intenta cargar el _tablet.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Example: "logo" is looked up as "logo_tablet". When that image is missing, the phone
            // logo is used.
            String tabletNamed = logoFilename.concat("_tablet");
            Bitmap aLogo = getBitmapFile(context, tabletNamed, levelSource);
            if (aLogo != null) {
                tabletLogo = aLogo;
            }
        }

        // Returns null only when no usable image was found for the chosen name.
        if (tabletLogo == null) {
            return null;
        }

        return new BitmapDrawable(context.getResources(), tabletLogo);
    }

    private static Bitmap getBitmapFile(Context context, String filename, ResourceResolver.Level levelSource) {

        return ResourceResolver.getImageByLevel(context, filename, levelSource);
    }

    /**
     * Da el color de fondo a la tabbar.
     *
     * @param tabBar {@link LinearLayout} tabBar
     */
    public static void tintTabBarBackground(LinearLayout tabBar) {

        // White is used unless the config has a non-empty color for tabbarbackground.
        int tabBarBgColor = tabBar.getResources().getColor(R.color.white);
        Dict tabBarBgDict = AppConfig.getInstance().getPDFBackgroundDictByLevel("tabbarbackground", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (tabBarBgDict != null && tabBarBgDict.getConfiguration("color") != null) {
            String colorBgGlobalRaw = tabBarBgDict.getConfiguration("color").getValue();
            //Comprobación de seguridad.
            if (colorBgGlobalRaw != null && !colorBgGlobalRaw.isEmpty()) {
                tabBarBgColor = getColorIdentifier(colorBgGlobalRaw);
            }
        }
        //Si ya existe el diccionario con la configuración y el valor existe, lo usa. Si no, usa white.
        tabBar.setBackgroundColor(tabBarBgColor);
    }

    /**
     * Procede a cambiar el color en función de la configuración extraída de {@link AppConfig}.
     *
     * @param imageView {@link ImageView} imagen dle icono
     * @param textView {@link TextView} textview del texto
     */
    public static void tintSelectedTab(ImageView imageView, TextView textView) {

        int iconColor = imageView.getResources().getColor(R.color.black_50);
        Dict backgFontColorDict = AppConfig.getInstance().getPDFBackgroundDictByLevel("tabbaritemselectedicon", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (backgFontColorDict != null && backgFontColorDict.getConfiguration("color") != null) {
            String iconColorGlobalRaw = backgFontColorDict.getConfiguration("color").getValue();
            //Comprobación de seguridad.
            if (iconColorGlobalRaw != null && !iconColorGlobalRaw.isEmpty()) {
                iconColor = getColorIdentifier(iconColorGlobalRaw);
            }
        }

        int textColor = textView.getResources().getColor(R.color.black_50);
        Dict textFontColorDict = AppConfig.getInstance().getPDFBackgroundDictByLevel("tabbaritemselectedtext", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (textFontColorDict != null && textFontColorDict.getConfiguration("color") != null) {
            String textColorGlobalRaw = textFontColorDict.getConfiguration("color").getValue();
            //Comprobación de seguridad.
            if (textColorGlobalRaw != null && !textColorGlobalRaw.isEmpty()) {
                textColor = getColorIdentifier(textColorGlobalRaw);
            }
        }

        // mutate() keeps the color filter from tinting other views that share the same drawable
        // state.
        imageView.getDrawable().mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        textView.setTextColor(textColor);
        textView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Limpiar el conjunto de un item de la tabbar.
     *
     * @param imageView
     * @param textView
     */
    public static void cleanUnselectedTab(ImageView imageView, TextView textView) {

        // The unselected state uses black_10 and the normal-icon and normal-text keys, mirroring
        // tintSelectedTab. The NORMAL typeface undoes its BOLD.
        int iconColor = imageView.getResources().getColor(R.color.black_10);
        Dict backgFontColorDict = AppConfig.getInstance().getPDFBackgroundDictByLevel("tabbaritemnormalicon", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (backgFontColorDict != null && backgFontColorDict.getConfiguration("color") != null) {
            String iconColorGlobalRaw = backgFontColorDict.getConfiguration("color").getValue();
            //Comprobación de seguridad.
            if (iconColorGlobalRaw != null && !iconColorGlobalRaw.isEmpty()) {
                iconColor = getColorIdentifier(iconColorGlobalRaw);
            }
        }

        int textColor = textView.getResources().getColor(R.color.black_10);
        Dict textFontColorDict = AppConfig.getInstance().getPDFBackgroundDictByLevel("tabbaritemnormaltext", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if (textFontColorDict != null && textFontColorDict.getConfiguration("color") != null) {
            String textColorGlobalRaw = textFontColorDict.getConfiguration("color").getValue();
            //Comprobación de seguridad.
            if (textColorGlobalRaw != null && !textColorGlobalRaw.isEmpty()) {
                textColor = getColorIdentifier(textColorGlobalRaw);
            }
        }

        imageView.getDrawable().mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        textView.setTextColor(textColor);
        textView.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Muestra un SnackBar de duración larga, opcionalmente con botón OK para cerrarlo.
     *
     * @param context
     * @param viewWhereToShow view where to show the snackbar.
     * @param text text to show
     */
    public static void showSnackBar(Context context, View viewWhereToShow, String text, boolean showOkButton) {

        Snackbar snackBar = Snackbar.make(viewWhereToShow, text, Snackbar.LENGTH_LONG);

        // The background is set before show(), so the snackbar never appears with the default
        // color.
        setSnackBarBackground(snackBar);

        if (showOkButton) {
            setSnackBarDismissAction(context, snackBar);
        }

        snackBar.show();
    }

    public static void showIndefiniteSnackBar(Context context, View viewWhereToShow, String text) {

        // An indefinite snackbar always gets the OK action, since that is the only way for the
        // user to dismiss it.
        Snackbar snackBar = Snackbar.make(viewWhereToShow, text, Snackbar.LENGTH_INDEFINITE);

        setSnackBarBackground(snackBar);
        setSnackBarDismissAction(context, snackBar);

        snackBar.show();
    }

    private static void setSnackBarBackground(Snackbar snackBar) {

        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();

        // This uses the statusBar config color, so the snackbar matches the status bar. When that
        // color is empty, the default background is kept.
        String colorBgGlobalRaw = AppConfig.getInstance().getColorByLevel("statusBar", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
        //Asegurarse de que no sea ni null ni esté vacío.
        if (!TextUtils.isEmpty(colorBgGlobalRaw)) {
            //Damos color al fondo.
            snackBarView.setBackgroundColor(getColorIdentifier(colorBgGlobalRaw));
        }
    }

    private static void setSnackBarDismissAction(Context context, final Snackbar snackBar) {

        snackBar.setActionTextColor(context.getResources().getColor(android.R.color.white));
        // The action only dismisses the snackbar. The text color is set first so the OK label is
        // white on the configured background.
        snackBar.setAction(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                snackBar.dismiss();
            }
        });
    }
}
