/*
 * Declares one operation asking an implementer to move to an integer position.
 */
package com.galdaro.visor.pdfrender;

public interface IViewPagerBlockingQueue {

    void moveTo(int position);
}
