/*
 * Unchecked exception whose four constructors only forward an optional message and cause to
 * RuntimeException, so methods can throw it without declaring it.
 */
package com.galdaro.visor.database.upgrade;

public class DataBaseVersionNotImplemented  extends RuntimeException{

    private static final long serialVersionUID = -4714540892695193016L;

    public DataBaseVersionNotImplemented() {
        super();
    }

    public DataBaseVersionNotImplemented(String message, Throwable cause) {
        super(message, cause);
    }

    public DataBaseVersionNotImplemented(String detailMessage) {
        super(detailMessage);
    }

    public DataBaseVersionNotImplemented(Throwable cause) {
        super(cause);
    }
}
