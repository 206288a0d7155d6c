/*
 * Builds the purchase dialog, which has up to two tabs: a login tab and a purchase-list tab.
 * newInstance decides whether any tab applies and stores the items and callback in static fields.
 * It also gives the new fragment its activity and tab backgrounds, which onCreateView reads. So
 * the fragment must come from newInstance, not the bare constructor. onCreateView re-checks both
 * conditions to add the tabs, pick the opening tab and size the window. The static onSelectedItem
 * passes a chosen SKU and publication date to the stored callback and closes the dialog.
 */
package com.galdaro.visor.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ViewCompat;

public class DialogBillingFragment extends LoadingDialogFragment{

    public static interface DialogBillingFragmentCallback {
        void onSelectedItem(String sku, String pubdate);

    }
	
	/**
	 * Holds only the fragment most recently built by newInstance; onSelectedItem dismisses this
	 * one, so a newer instance replaces any earlier one.
	 */
	private static DialogFragment mCurrentDialog;

	private static DialogBillingFragmentCallback mCallback;
	/**
	 * Static, so each call to newInstance overwrites the items; onCreateView tests this value, not
	 * a per-instance copy.
	 */
	public static BillingItems mBillingItems;
	
	private Activity mActivity;
	private Drawable TAB_SELECTED_BACKGROUND;
	private Drawable TAB_BACKGROUND;

    // Contructor
	public DialogBillingFragment(){
        super();
        // Inicializamos el parámetro de mostrar título
        Boolean show= VisorApp.getInstance().config.getOptionValueBoolean("mostrarTituloVentanaCompras",ConfigCompacter.Source.PDF,ResourceResolver.Level.GLOBAL_PAYLOAD) ;
        // The title is hidden only when the option is explicitly false; a missing option (null) or
        // true keeps it shown.
        if (show!=null && !show) setShowTitle(false);
        else setShowTitle(true);
    }
	
	/**
	 * Método estático para crear una nueva instancia del Dialog de compras
	 * Muestra las compras únicas, las suscripciones y un login si se tiene productId única de publicación
     *
	 * @param activity Activity que lo solicita
	 * @param billingitems Items de compra a mostrar
	 * @param callback Callback a invocar al seleccionar un item
	 * @return el nuevo diálogo, o null si no hay ninguna pestaña que mostrar
	 */
	public static DialogBillingFragment newInstance(Activity activity, BillingItems billingitems, DialogBillingFragmentCallback callback){
        // Returns null when neither tab would be added, so callers must check for null before
        // showing the dialog.
        if (!isThereLoginTab(billingitems) && !isThereBillingTab(billingitems)) return null;
		mBillingItems = billingitems;
		mCallback = callback;
		DialogBillingFragment fragment = new DialogBillingFragment();
		mCurrentDialog = fragment;
		
		fragment.mActivity = activity;
		
		fragment.TAB_SELECTED_BACKGROUND = ResourceResolver.getDrawableByLevel(activity,"compras_tab_selected.png",ResourceResolver.Level.PUBLICATION_TYPE);
		fragment.TAB_BACKGROUND = ResourceResolver.getDrawableByLevel(activity,"compras_tab_unselected.png",ResourceResolver.Level.PUBLICATION_TYPE);;

		return fragment;
	}

    // If there are valid productId and service URL
    private static boolean isThereLoginTab(BillingItems billingitems) {
        boolean valid=true;
        // When billingitems is null the product id check is skipped, and only the service URL
        // decides whether the login tab appears.
        if (billingitems!=null && TextUtils.isEmpty(billingitems.getPublication().getProductid())) valid=false;
        String url = AppConfig.getInstance().getURLService("entitlementsService", ConfigCompacter.Source.PDF);
        if (TextUtils.isEmpty(url)) valid=false;
        return valid;
    }

    private static boolean isThereBillingTab(BillingItems billingitems) {
        boolean valid=false;
        if ((billingitems!=null && billingitems.getItemCount()>0)) valid=true;
        return valid;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final FragmentTabHost tabHost = (FragmentTabHost) inflater.inflate(R.layout.dialog_billing, container, false);
		// setup must run before any addTab call, or the host has no content container or fragment
		// manager for the tab fragments.
		tabHost.setup(mActivity, getChildFragmentManager(), R.id.realtabcontent);
		
		// Paints the current tab with the selected background and every other tab with the
		// unselected one. It also hides the soft keyboard, for example one left open by the login
		// form.
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener(){
		    @Override
		    public void onTabChanged(String tabId){
		    	View currentTab = tabHost.getCurrentTabView();
		        for(int i=0;i<tabHost.getTabWidget().getTabCount();i++){
		            View tab = tabHost.getTabWidget().getChildTabViewAt(i);
		            if(tab == currentTab) {
                        ViewCompat.setBackground(tab,TAB_SELECTED_BACKGROUND);
		            }
		            else{
                        ViewCompat.setBackground(tab,TAB_BACKGROUND);
		            }

                    // Ocultamos el teclado de logueo.
                    View view = getDialog().getWindow().getCurrentFocus();

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

		        }
		    }
		};
		tabHost.setOnTabChangedListener(tabChangeListener);
		getDialog().setCanceledOnTouchOutside(true);
	
		if (isThereLoginTab(mBillingItems)){
            String title=ResourceResolver.getTextByLevel("text_dialog_billing_login");

            Boolean customLogin=AppConfig.getInstance().getOptionValueBoolean("customLogin",ConfigCompacter.Source.COMMON,ResourceResolver.Level.GLOBAL_PAYLOAD);

            // The login tab uses CustomLoginFragment when the option is true, otherwise
            // LoginFragment; a null option would fail the unboxing here.
            tabHost.addTab(
                    tabHost.newTabSpec("login")
                            .setIndicator(title), customLogin ? CustomLoginFragment.class : LoginFragment.class, null);
		}

		if (isThereBillingTab(mBillingItems)){
            String title=ResourceResolver.getTextByLevel("text_dialog_billing_buy");

            tabHost.addTab(
                    tabHost.newTabSpec("compra")
                            .setIndicator(title),
                    BillingListTab.class, null);
    	}
		
		
		int nTabs = tabHost.getTabWidget().getTabCount();
		
		// With two tabs, login sits at index 0 and purchase at index 1, so the purchase tab opens
		// first. With one tab, index 0 is whichever tab was added.
		if (nTabs == 2){
			tabHost.setCurrentTab(1); 
		}else
			tabHost.setCurrentTab(0); 
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextSize(23.0f);
		}

		// A single tab needs no selector strip, so it is hidden; the tab content still shows.
		if (nTabs == 1){
			//cuando solo hay un tab no mostraremos el que se usa para seleccionar un tab
             tabHost.getTabWidget().setVisibility(View.GONE);
		}
		getDialog().setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_title"));

        Rect rectangle= new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // Example: if the visible frame starts at 50 px and the content view top is at 106 px, the
        // title bar height is 56 px.
        int titleBarHeight= contentViewTop - statusBarHeight;

        int dialogHeight=0;
        if(AppConfig.getInstance().usePromoCode()) {
            // The configured height is capped by the screen height minus the title bar. For
            // example, 800 px configured, a 720 px screen and a 56 px bar give 664 px.
            dialogHeight= (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_height_promocode), DeviceUtils.getScreenHeight() - titleBarHeight);
        }else{
            dialogHeight= (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_height), DeviceUtils.getScreenHeight() - titleBarHeight);
        }
        // The width is only capped by the full screen width, with no title-bar adjustment.
        int dialogWidth= (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_width), DeviceUtils.getScreenWidth());

        getDialog().getWindow().setLayout(dialogWidth,dialogHeight);
        return  tabHost;
	}
	

	/**
	 * Does nothing if no callback was given, and then the dialog is not dismissed either.
	 */
	public static void onSelectedItem(String sku, String pubdate) {
		if (mCallback != null) {
			mCallback.onSelectedItem(sku, pubdate);
			mCurrentDialog.dismiss();
		}
	}
	
}
