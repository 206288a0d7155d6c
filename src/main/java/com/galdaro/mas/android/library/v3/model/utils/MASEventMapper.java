package com.galdaro.mas.android.library.v3.model.utils;

import com.galdaro.mas.android.library.v3.model.MASEvent;
import com.galdaro.mas.android.library.v3.model.MASEventDB;
import com.galdaro.mas.android.library.v3.model.MASEventHeader;

/**
 * Class with static methods to do different conversions between SDK different data models
 */
public class MASEventMapper {
    
    /**
     * Method that returns a DBEvent ready to be stored on database from a MASEvent
     * 
     * @param event - the MASEvent to be stored
     * @return - the DBEvent ready to be stored
     */
    public static MASEventDB getDBEvent(MASEvent event){
        MASEventDB dbevent = new MASEventDB();
        // Event values are stored as one '|'-separated string, and null values become empty
        // fields.
        dbevent.setData(MASStringJoiner.joinStringArray(event.getOrderedValues()));
        dbevent.setDate(event.getDate());
        dbevent.setEventId(event.getEventId());
        dbevent.setPosition(event.getPosition());

        return dbevent;
    }
    
    /**
     * Method that transforms a DBEvent into an Event string ready to be send
     * 
     * @param dbevent - the DBEvent to be transformed
     * @param number - the number to be used on the Event Header
     * @param device - the device id to be used on the Event Header
     * @param hashmaster - the hashmaster to be used on the Event Header
     * @return - A String with the dbevent data
     */
    public static String toMetricString(MASEventDB dbevent, int number, String device, String hashmaster){
        // The stored data follows the header after a '|', so header H and data "a|b" give "H|a|b".
        // With null data the header is returned alone.
        String res = new MASEventHeader().date(dbevent.getDate()).position(dbevent.getPosition())
                .eventId(dbevent.getEventId()).number(number).deviceId(device).secret(hashmaster).create();
        
        String rest = dbevent.getData();
        if(rest != null)
            res = MASStringJoiner.joinStrings(res,rest);
        return res;
    }
    
   
}
