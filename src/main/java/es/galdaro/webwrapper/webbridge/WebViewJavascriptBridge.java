/*
 * Builds JavaScript calls that pass a JSON message with data and a handler name to
 * WebViewJavascriptBridge._handleMessageFromObjC in the page.
 */
package es.galdaro.webwrapper.webbridge;

import org.apache.commons.text.StringEscapeUtils;

public class WebViewJavascriptBridge {

    private final static String JAVASCRIPT_FUNCTION = "WebViewJavascriptBridge._handleMessageFromObjC('%s');";
    private final static String JAVASCRIPT_MESSAGE = "{\"data\":\"%s\",\"handlerName\":\"%s\"}";

    public static String callHandler(String handlerName) {
        // Sends empty data: for handler "ready" the result is
        // _handleMessageFromObjC('{"data":"","handlerName":"ready"}');. The handler name is
        // inserted unescaped.
        return String.format(JAVASCRIPT_FUNCTION, String.format(JAVASCRIPT_MESSAGE, "", handlerName));
    }

     public static String callHandler(String handlerName, String data) {
        // The data is escaped for the JSON string, then for the single-quoted script string.
        return String.format(JAVASCRIPT_FUNCTION, String.format(JAVASCRIPT_MESSAGE, StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeJson(data)), handlerName));
    }
}
