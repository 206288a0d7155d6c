/*
 * Exposes onLoadFinished and jsHandler to page JavaScript and forwards each call, with its
 * arguments unchanged, to the MulticabeceraWebProvider passed to the constructor. The WebView
 * invokes them on a background thread, not the UI thread, so provider code that touches views must
 * post to the main thread.
 */
package com.galdaro.visor.web;

import android.webkit.JavascriptInterface;

import es.galdaro.webwrapper.webbridge.BaseJavaScriptInterface;
import es.galdaro.webwrapper.webbridge.BaseWebViewProvider;

public class MulticabeceraJSInterface extends BaseJavaScriptInterface{

	MulticabeceraWebProvider multicabeceraWebProvider;
	
	@JavascriptInterface
	public void onLoadFinished(){
		multicabeceraWebProvider.onLoadFinished();
	}
	
	@JavascriptInterface
	public void jsHandler(String typeAction, String data){ 
		// typeAction and data are handed over without parsing; the provider decides what they
		// mean.
		multicabeceraWebProvider.jsHandler(typeAction, data);
	}
	
	public MulticabeceraJSInterface(MulticabeceraWebProvider multicabeceraWebProvider) {
		this.multicabeceraWebProvider = multicabeceraWebProvider;
	}
	
	public static interface MulticabeceraWebProvider extends BaseWebViewProvider{
		
		/**
		 * Carga de la web terminada
		 */
		void onLoadFinished();
		
		/**
		 * Handler para recibir mensajes desde javascript
		 * @param typeAction
		 * @param jsonData
		 */
		void jsHandler(String typeAction, String jsonData);
		
	}
}
