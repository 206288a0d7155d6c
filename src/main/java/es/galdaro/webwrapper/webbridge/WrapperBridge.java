/*
 * Operations a bridge offers for driving a WebView and its lifetime, ending with onDestroy.
 */
package es.galdaro.webwrapper.webbridge;

public interface WrapperBridge {

    void loadUrl(String url);

    void evaluteJavaScriptExpression(String expression);

    void registerHtmlCallback(BaseWebViewProvider provider);

    void unRegisterHtmlCallback();

    void onDestroy();

}
