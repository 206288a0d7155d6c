/*
 * Sends kiosk interaction metrics and handles a pending visit-end event that the metric manager
 * stores under its type literal. initEventVisitKioskEnd must run before sendEventVisitKioskEnd,
 * which does nothing when no pending event is found. The init call creates an event only when none
 * is stored yet.
 */
package com.galdaro.visor.utils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;

import java.util.Date;

public class MetricUtils {

    public static void sendEventKioskInteraction(boolean pubCtx, String valor) {
        
        //Se crea el evento.
        MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.KIOSKINTERACTION);
        
        //Un simple objeto what
        metricEvent.setEventData(new EventDataWhat(valor));
        
        //Si se quiere enviar el publicationContext
        if (pubCtx) {
            // Takes the publication context from the app's current flow context, so a current
            // context must exist when pubCtx is true.
            metricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
        }
        
        //Se envia el evento
        metricEvent.send();
    }

    public static void sendEventVisitKioskEnd(String valor) {
        //Se obtiene el evento
        MetricEvent metricEvent = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral());
        
        if (metricEvent != null) {
            // The end time is the moment this method runs.
            metricEvent.getTimeCtx().setEnd(new Date());
            
            metricEvent.setEventData(new EventDataWhat(valor));
            
            metricEvent.send();
        }
    }

    public static void initEventVisitKioskEnd() {
        // This check stops repeated init calls from replacing an event that is already stored.
        if (!MetricManager.getInstance().containtLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral())) {
            //Se crea el evento.
            MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITKIOSKEND);
            
            MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral(), metricEvent);
        }        
    }
}
