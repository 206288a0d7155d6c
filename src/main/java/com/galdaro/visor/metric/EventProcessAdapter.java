/*
 * Abstract Thread subclass implementing IEventProcess; it declares no members itself.
 */
package com.galdaro.visor.metric;

public abstract class EventProcessAdapter extends Thread implements IEventProcess {

}
