package com.galdaro.visor.metric;

public interface IEventProcess
{
    public void setup(IEventProcessCallback callback);

    /**
     * Devuelve la máscara de los tipos de eventos a los que se subscribe
     */
    public long getEventSubscribeMask();

    /**
     * A single bit identifying this processor. The manager ORs processors' bits together.
     */
    public int getMask();
}
