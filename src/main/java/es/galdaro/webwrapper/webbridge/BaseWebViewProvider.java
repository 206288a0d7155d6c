package es.galdaro.webwrapper.webbridge;

/**
 * Interfaz para establecer comunicación entre Clases heredadas de BaseWebView y la WebView
 */
public interface BaseWebViewProvider {

}
