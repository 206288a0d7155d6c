/*
 * Checked exception raised when a template file path does not exist on disk, with the usual
 * message and cause constructors.
 */
package es.galdaro.webwrapper.compiler;

public class TemplateNotFoundException extends Exception {

    public TemplateNotFoundException(String message) {
        super(message);
    }

    public TemplateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemplateNotFoundException(Throwable cause) {
        super(cause);
    }
}
