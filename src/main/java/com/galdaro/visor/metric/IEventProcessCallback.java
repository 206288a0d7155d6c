package com.galdaro.visor.metric;

import java.util.List;

/**
 * Callback mediante el que un IEventProcess se comunica con el gestor de eventos
 */
public interface IEventProcessCallback
{

    /**
     * Devuelve una lista de todos los eventos con el mask deseado
     * @param mask Se envia el mask deseado para el EventDB
     * @return Se devuelve una lista de todos los eventos deseados.
     */
    public List<EventFromDB> getEventForMask(int mask);

    /**
     * Marca un evento como entregado
     * @param event El evento
     */
    public void eventDelivered(EventFromDB event);

    /**
     * Stores the event's updated position.
     */
    public void eventPositionUpdated(EventFromDB event);

    /**
     * Indica que un proceso en concreto ha finalizado
     * @param mask El proceso que ha terminado
     */
    public void eventProcessTerminated(int mask);

    /**
     * Blocks while there is no connection and returns false only if that wait is interrupted.
     */
    boolean checkNetworkAvailability();

}
