/*
 * Entry point for queuing events. It builds a MASSaver, starts the sender thread with a 20 s
 * initial wait, and listens for location fixes. Each send method stamps the last known position on
 * events that need one, maps them to database form and passes them to the matching save method. A
 * location fix records the new position, back-fills events from the last five minutes and ends the
 * thread's initial wait early.
 */
package com.galdaro.mas.android.library.v3.sender;

import android.content.Context;
import android.location.Location;

import com.galdaro.mas.android.library.utils.MASLocationReceiver;
import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.utils.MASEventMapper;
import com.galdaro.mas.android.library.v3.saver.IMASSaver;
import com.galdaro.mas.android.library.v3.saver.MASSaver;

import java.util.Locale;

public class MASSender implements MASLocationReceiver.OnLocationChangedListener {
    /**
     * Locale.US keeps a dot as the decimal separator; latitude 40.5 and longitude -3.7 become
     * "40.500000, -3.700000".
     */
    private static final String POSITION_FORMAT = "%f, %f";
    private IMASSaver database;
    private MASSenderThread senderThread;
    private MASLocationReceiver locationReceiver;
    private String lastPositionReceived;

    public MASSender(Context context, String secret, String deviceId, boolean fakeSend) {
        database = new MASSaver(context);
        senderThread = new MASSenderThread(secret, deviceId, database, context, fakeSend);
        senderThread.setInitWait(20000);
        senderThread.start();
        locationReceiver = new MASLocationReceiver(context);
        locationReceiver.setOnLocationChangedListener(this);
    }

    public void setServiceUrl(String url) {
        senderThread.setServiceUrl(url);
    }

    public void send(MASEvent event) {
        // lastPositionReceived is null until the first fix; such events can be given a position
        // later by setPositionForLastUnlocated.
        if (event.needPosition()) event.setPosition(lastPositionReceived);
        database.saveEvent(MASEventMapper.getDBEvent(event));
    }

    public void sendPriorityEvent(MASEvent event) {
        if (event.needPosition()) event.setPosition(lastPositionReceived);
        database.savePriorityEvent(MASEventMapper.getDBEvent(event));
    }

    public void sendUniqueEvent(MASEvent event) {
        if (event.needPosition()) event.setPosition(lastPositionReceived);
        database.saveUniqueEvent(MASEventMapper.getDBEvent(event));
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastPositionReceived = String.format(Locale.US, POSITION_FORMAT,
                    location.getLatitude(), location.getLongitude());
            // 300000 ms is a window of five minutes back from now.
            database.setPositionForLastUnlocated(lastPositionReceived, 300000);
        }
        // Runs even for a null location, so any location callback ends the initial wait.
        senderThread.skipInitWait();
    }

    public MASLocationReceiver getLocationReceiver() {
        return locationReceiver;
    }
}
