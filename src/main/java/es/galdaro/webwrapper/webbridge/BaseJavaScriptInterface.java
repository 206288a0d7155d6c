/*
 * Empty base object intended to be exposed to page JavaScript.
 */
package es.galdaro.webwrapper.webbridge;

public class BaseJavaScriptInterface {

    public BaseJavaScriptInterface() {
    }

}
