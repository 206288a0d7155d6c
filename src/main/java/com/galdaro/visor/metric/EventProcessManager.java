/*
 * Coordinates event processors with the event database. The constructor creates the processors,
 * registers for network changes and records connectivity, then sets each processor's bit in
 * mCurrentProcessMask, hands itself over as its callback and starts it. eventAdded stores an event
 * and signals notEmpty; processors block in getEventForMask until rows exist for their mask or
 * their bit is cleared, and in checkNetworkAvailability until update reports a connection.
 * Database access and both conditions share one static lock, and the process mask and
 * delivered-value cache also use the cache's monitor.
 */
package com.galdaro.visor.metric;

import android.net.NetworkInfo;
import android.util.Log;
import android.util.SparseIntArray;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.NetworkUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class EventProcessManager implements IEventProcessCallback, Observer
{

    private static final boolean DEBUG = false;
    /**
     * Tipo de eventos a procesar
     * Por base de datos, google, etc
     * Debe ser un binario
     */
    private int mCurrentProcessMask = 0;

    /**
     * Tipos de procesos que manejan cada tipo de evento
     */
    private SparseIntArray mCacheEventTypeToDeliveredValue = new SparseIntArray();

    private EventProcessAdapter[] mProcessorEvent;

    /**
     * Static, so every instance shares it; DEBUG being false makes it non-fair.
     */
    private static final ReentrantLock lock = new ReentrantLock(DEBUG);

    /**
     * Indica si el teléfono tiene conexión de red
     */
    private boolean isConnected = false;

    private static final String LOG_TAG = "EventProcessManager";

    /**
     * Awaited in getEventForMask while a mask has no events; signalled by eventAdded and
     * terminatedProcess.
     */
    private final Condition notEmpty = lock.newCondition();
    /**
     * Awaited in checkNetworkAvailability while offline; signalled by update when a connection
     * appears.
     */
    private final Condition notConnected = lock.newCondition();

    public EventProcessManager()
    {
        mProcessorEvent = new EventProcessAdapter[]
                {
                        new EventProcessGoogle()
                };

        // isConnected is read before the processors start, since each one waits for a network
        // change while it is false.
        lock.lock();
        try
        {
            VisorApp.getInstance().registerNetworkStateObserver(this);
            this.isConnected = NetworkUtils.isConnected();
        }
        finally
        {
            lock.unlock();
        }

        // A processor's bit and callback are set before it starts, because its run uses both right
        // away.
        for (EventProcessAdapter process : mProcessorEvent)
        {
            mCurrentProcessMask |= process.getMask();
            process.setup(this);
            process.setPriority(Thread.MIN_PRIORITY);
            process.start();
        }
    }

    /**
     * Unregisters the network observer when the manager is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        VisorApp.getInstance().deleteNetworkStateObserver(this);
        super.finalize();
    }

    /**
     * Purges rows in the delivered state; both callers hold the lock.
     */
    private void deleteEventsProcessed()
    {
        int n = DBWrapper.deleteDeliveredEvent(DBWrapper.DELIVERED_STATE);

        if (n > 0)
            Log.d(LOG_TAG, "Se han borrado " + n + " eventos. ");
    }

    /**
     * ORs together the masks of processors whose subscribe mask includes the type, memoised by the
     * type's mask. Example: if only EventProcessGoogle subscribes the value is 1; with no
     * subscriber it is 0, which is cached too.
     */
    public int getDeliveredValue(MetricEvent.EventType eventType)
    {
        synchronized (mCacheEventTypeToDeliveredValue)
        {
            Integer deliveredValue = 0;
            if (mCacheEventTypeToDeliveredValue.indexOfKey(eventType.getMask()) >= 0)
            {
                return mCacheEventTypeToDeliveredValue.get(eventType.getMask());
            }

            for (EventProcessAdapter process : mProcessorEvent)
            {
                if ((process.getEventSubscribeMask() & eventType.getMask()) != 0L)
                {
                    deliveredValue |= process.getMask();
                }
            }

            mCacheEventTypeToDeliveredValue.put(eventType.getMask(), deliveredValue);
            return deliveredValue;
        }
    }

    /**
     * Interrupts each processor, clears its bit and signals notEmpty once for it, so a processor
     * waiting in getEventForMask wakes, finds its mask terminated and gets null.
     */
    public void terminatedProcess()
    {
        if (mProcessorEvent == null)
            return;

        lock.lock();
        try
        {
            for (EventProcessAdapter process : mProcessorEvent)
            {
                process.interrupt();

                //Marcamos como done al proceso para que el DB Wrapper pueda seguir borrando eventos.
                eventProcessTerminated(process.getMask());
                notEmpty.signal();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void eventAdded(MetricEvent event, int typeMask)
    {
        lock.lock();
        try
        {
            DBWrapper.insertEvent(event, typeMask);
            Log.i(LOG_TAG, "EventAdded: " + event.getType());

            // signalAll, because every processor waits on this one condition for its own mask.
            notEmpty.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Obtiene una lista de todos los eventos con el tipo de procesamiento indicado.
     * Sólo espera si es necesario (no hay datos y el procesamiento no ha terminado).
     * Devuelve null si no hay eventos y el procesamiento ha terminado, o si se interrumpe la espera.
     *
     * @param mask tipo de procesamiento
     * @return lista de eventos, o null
     */
    @Override
    public List<EventFromDB> getEventForMask(int mask)
    {
        List<EventFromDB> lEvent;
        try
        {
            // Acquiring interruptibly lets an interrupted processor give up with null instead of
            // queueing for the lock.
            lock.lockInterruptibly();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "Error al bloquear EventProcessAdapter with mask: " + mask);
            return null;
        }

        try
        {
            do
            {
                // The query is repeated after each wake-up, since a signal may have been meant for
                // another mask.
                lEvent = DBWrapper.selectEvent(mask);
                if (lEvent == null && !isProcessTerminated(mask))
                {
                    Log.i(LOG_TAG, "EventProcessAdapter with state: " + mask + " blocked");
                    try
                    {
                        notEmpty.await();
                        Log.i(LOG_TAG, "EventProcessAdapter with state: " + mask + " unblocked");
                    }
                    catch (InterruptedException e)
                    {
                        // Passes the wake-up on to another waiter so a signal received together
                        // with the interrupt is not lost.
                        notEmpty.signal();
                        Log.e(LOG_TAG, "Error al bloquear EventProcessAdapter with mask: " + mask);
                        return null;
                    }

                    continue;
                }
                break;
            } while (true);

            if (lEvent != null)
            {
                lEvent.size();
            }

            // The purge runs before this batch is marked with updateDelivered, so the batch is not
            // removed by it.
            deleteEventsProcessed();
            if (lEvent != null && lEvent.size() > 0)
            {
                for (EventFromDB e : lEvent)
                {
                    DBWrapper.updateDelivered(e);
                }
            }

            return lEvent;

        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void eventDelivered(EventFromDB event)
    {
        lock.lock();
        try
        {
            // A row count other than 1 is only logged.
            int rows = DBWrapper.updateDelivered(event);
            if (rows != 1)
            {
                Log.e(LOG_TAG, "Se esperaba actualizar 1 row y se han actualizado " + rows);
            }
            deleteEventsProcessed();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void eventPositionUpdated(EventFromDB event)
    {
        // Runs without taking the lock, unlike eventDelivered.
        int rows = DBWrapper.updatePosition(event);
        if (rows != 1)
        {
            Log.e(LOG_TAG, "Se esperaba actualizar 1 row y se han actualizado " + rows);
        }
    }

    @Override
    public void eventProcessTerminated(int mask)
    {
        synchronized (mCacheEventTypeToDeliveredValue)
        {
            // Example: process mask 1 and mask 1 give 1 & ~1 = 0, so getEventForMask stops waiting
            // for mask 1.
            mCurrentProcessMask &= ~mask;
            mCacheEventTypeToDeliveredValue.clear();
        }
    }

    @Override
    public boolean checkNetworkAvailability()
    {
        try
        {
            lock.lockInterruptibly();
        }
        catch (InterruptedException e)
        {
            Log.e(LOG_TAG, "Error al bloquear EventProcessAdapter: " + this.toString(), e);
            return false;
        }

        try
        {
            // Waits until isConnected is true, reading it again after every wake-up, and it
            // returns false only when interrupted.
            while (!isConnected)
            {
                Log.d(LOG_TAG, "Adapter dormido por falta de conexión.");
                notConnected.await();
                Log.d(LOG_TAG, "Adapter despertado.");
            }

            return true;
        }
        catch (InterruptedException e)
        {
            // Hands the signal on to another waiter before returning false.
            notConnected.signal();
            Log.e(LOG_TAG, "Error al bloquear EventProcessAdapter: " + this.toString(), e);
        }
        finally
        {
            lock.unlock();
        }

        return false;
    }

    /**
     * Comprueba si un proceso está activo o no
     *
     * @param mask El proceso que se quiere comprobar
     * @return True si el proceso ha terminado, False de lo contrario
     */
    private boolean isProcessTerminated(int mask)
    {
        // Example: mask 2 against a process mask of 1 gives 2 & 1 = 0, so mask 2 counts as
        // terminated.
        return (mask & mCurrentProcessMask) == 0;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if(observable instanceof NetworkStateObservable)
        {
            NetworkInfo networkInfo = (NetworkInfo) data;
            lock.lock();
            try
            {
                // A null NetworkInfo counts as disconnected; waiters are signalled only on
                // connect, while a disconnect just makes later checks block.
                isConnected = networkInfo != null && networkInfo.isConnected();
                if(isConnected)
                {
                    Log.i(LOG_TAG, "Connection ON");
                    notConnected.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    @Override
    public String toString()
    {
        String info = "";
        // Shows the process mask and each processor's name and subscribe mask in binary.
        info += "mCurrentProcessMask: [" + LangUtils.Integer.displayBinaryString(mCurrentProcessMask) + "]\n";
        info += "mProcessorEvent: [" + (mProcessorEvent == null ? 0 : mProcessorEvent.length) + "]\n";
        for (EventProcessAdapter e : mProcessorEvent)
        {
            String mask = LangUtils.Integer.displayBinaryString(e.getEventSubscribeMask());
            info += " # [" + e.getName() + "] mask: [" + mask + "]\n";
        }

        return info;
    }

}
