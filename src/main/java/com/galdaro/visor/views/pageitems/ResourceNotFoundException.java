/*
 * Unchecked exception for a missing resource. It offers the four usual RuntimeException
 * constructors, so callers need not declare it.
 */
package com.galdaro.visor.views.pageitems;

public class ResourceNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 2828418648271781256L;

    public ResourceNotFoundException() {
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }
}
