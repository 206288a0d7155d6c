/*
 * Background loop that sends queued events one at a time. It first waits up to the configured
 * initial delay, which skipInitWait can cut short. Then, until stopped, it waits for network,
 * takes the next event from the saver, formats it with the persisted counter, device id and
 * secret, and runs the send on this same thread. Success increments the counter and deletes the
 * event; failure logs and sleeps 5 s, leaving the event to be picked again. setInitWait must be
 * called before start for the initial wait to happen.
 */
package com.galdaro.mas.android.library.v3.sender;

import android.content.Context;

import com.galdaro.mas.android.library.utils.MASNetworkReceiver;
import com.galdaro.mas.android.library.utils.PersistedCounter;
import com.galdaro.mas.android.library.utils.ThreadUtils;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.debugger.MASDebugger;
import com.galdaro.mas.android.library.v3.model.MASEventDB;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;
import com.galdaro.mas.android.library.v3.saver.IMASSaver;

public class MASSenderThread extends Thread {
    private final static String STORE_KEY = "com.galdaro.mas.android.library.counter";
    private final static String VALUE_KEY = "sendEventCounter";
    private final static String DEFAULT_SERVICE_URL = "http://metrics.example/registrareventos";

    private String secret;
    private String serviceUrl = DEFAULT_SERVICE_URL;
    private boolean fakeSend;
    private String deviceId;
    private IMASSaver dataProvider;
    /**
     * volatile so a stopIt call from another thread is seen. The loop checks it only between
     * sends, so a thread blocked in getNextEvent keeps waiting.
     */
    private volatile boolean stopped = false;
    private PersistedCounter counter;
    private MASNetworkReceiver networkStatusReader;
    private long initWaitMillis;
    /**
     * Non-null only from setInitWait until the initial wait ends; it is the monitor used both for
     * the wait and for skipInitWait's notify.
     */
    private Object initWaiter;


    public MASSenderThread(String secret, String deviceId, IMASSaver dataProvider, Context context, boolean fakeSend) {
        this.secret = secret;
        this.deviceId = deviceId;
        this.dataProvider = dataProvider;
        this.fakeSend = fakeSend;
        counter = new PersistedCounter(context, STORE_KEY, VALUE_KEY, 10);
        networkStatusReader = MASNetworkReceiver.register(context);
        setName("MAS - SenderThread [0]");
    }

    public void setServiceUrl(String url){
        this.serviceUrl = url;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stopIt() {
        this.stopped = true;
    }

    public void setInitWait(long initWaitMillis) {
        this.initWaitMillis = initWaitMillis;
        initWaiter = new Object();
    }

    public void skipInitWait(){
        // Local copy because run clears the field; after that, this method does nothing.
        Object waiter = initWaiter;
        if(waiter!=null){
            synchronized (waiter){
                waiter.notify();
                // Zeroing the delay also covers a skip that comes before run reaches the wait: run
                // then reads 0 and does not wait at all.
                initWaitMillis = 0;
            }
        }
    }

    @Override
    public void run() {
        if(initWaiter != null) {
            synchronized (initWaiter) {
                try {
                    // wait ends on the timeout or on notify, whichever comes first. An interrupt
                    // is printed and the loop starts anyway.
                    if (initWaitMillis > 0) {
                        initWaiter.wait(initWaitMillis);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            initWaiter = null;
        }

        while (!isStopped()) {
            if (networkStatusReader.waitForNetworkIsAvailable()) {
                final MASEventDB nextEvent = dataProvider.getNextEvent();
                // The counter value is read before the send and incremented only on success, so a
                // retried event is formatted with the same value.
                final String metricString = MASEventMapper.toMetricString(nextEvent, counter.getValue(), deviceId, secret);
                // run() is called directly, so the send and its callbacks happen on this thread,
                // and the next event is fetched only after this one finishes.
                MASSenderRunnable.runInstance(serviceUrl, fakeSend, metricString, new MASSenderRunnable.IMASSenderRunnable() {
                    @Override
                    public void onSendSucceded() {
                        counter.increment();
                        dataProvider.deleteEvent(nextEvent);
                        MASDebugger.log(fakeSend ?
                                IMASDebugger.LOG_PHASE.FAKE_SENT : IMASDebugger.LOG_PHASE.SENT, nextEvent.getEventId(), nextEvent.toString());
                    }

                    @Override
                    public void onSendFailed() {
                        MASDebugger.log(IMASDebugger.LOG_PHASE.SEND_FAILED, nextEvent.getEventId(), nextEvent.toString());
                        // The sleep delays the retry; the event was not deleted, so it comes back
                        // from getNextEvent unless a priority event arrives first.
                        ThreadUtils.silentSleep(5000);
                    }
                }).run();
            } else {
                // No network: try again after 5 s.
                ThreadUtils.silentSleep(5000);
            }
        }
        // Reached only after stopIt has been called.
        networkStatusReader.unregister();
    }
}
