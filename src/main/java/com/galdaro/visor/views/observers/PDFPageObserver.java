/*
 * Base class whose hooks do nothing; subclasses override only the autoplay or restart events they
 * need.
 */
package com.galdaro.visor.views.observers;

public abstract class PDFPageObserver {

    public void onAutoplay() {

    }

    public void onRestart() {

    }
}
