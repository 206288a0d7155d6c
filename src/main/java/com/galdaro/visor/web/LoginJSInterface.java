/*
 * A JavaScript bridge whose two @JavascriptInterface methods pass calls from page script straight
 * to the LoginWebProvider given at construction. WebView calls these methods on its own background
 * thread, so a provider must move any UI work to the main thread.
 */
package com.galdaro.visor.web;

import android.webkit.JavascriptInterface;

import es.galdaro.webwrapper.webbridge.BaseJavaScriptInterface;
import es.galdaro.webwrapper.webbridge.BaseWebViewProvider;

public class LoginJSInterface extends BaseJavaScriptInterface{

	LoginWebProvider loginWebProvider;
	
	@JavascriptInterface
	public void onLoadFinished(){
		loginWebProvider.onLoadFinished();
	}
	
	@JavascriptInterface
	public void jsHandler(String typeAction, String data){ 
		loginWebProvider.jsHandler(typeAction, data);
	}
	
	public LoginJSInterface(LoginWebProvider loginWebProvider) {
		this.loginWebProvider = loginWebProvider;
	}
	
	public static interface LoginWebProvider extends BaseWebViewProvider{
		
		/**
		 * Carga de login terminada.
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
