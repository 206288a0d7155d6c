/*
 * Configures the shared MAS client returned by MASClient.MAS(). The exception handler prints each
 * reported exception. Two filters are built from rules keyed by event id: one sets conditions for
 * page reads and categorisations, and the other discards a fixed list of app events. A debugger
 * maps event ids to readable names for logging. Each method builds its object completely and only
 * then hands it to the client. initFilter and initToolsFilter both pass their result to the same
 * setFilter call.
 */
package com.galdaro.visor.mas;

import com.galdaro.mas.android.library.v3.IMASClient;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.debugger.MASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.filter.MASFilter;
import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleInt;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleNeverValid;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleString;
import com.galdaro.mas.android.library.v3.model.IMASEvent;

public class MASInitializer {

    /**
     * The handler only prints the stack trace and does not rethrow, so exceptions the client
     * reports never reach the caller.
     */
    private static void initExceptionHandler() {
        MASClient.MAS().setExceptionHandler(new IMASClient.IExceptionHandler() {
            @Override
            public void onExceptionRaised(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Read-page events must carry a "timespan" value of at least 3000; an event with 2500 fails
     * the rule. Categorise events must have an "artId" not already seen. All other event ids get
     * no rule from this filter.
     */
    private static void initFilter() {
        IMASFilter filter = MASFilter.createFilter();

        //Establecemos espera
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE, MASRuleInt.equalOrGreater("timespan", 3000));

        //No guardo eventos repe de categorizacion de noti
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_CATEGORIZE, MASRuleString.unique("artId"));
        // Install only after both rules are added, so the client never holds a half-built filter.
        MASClient.MAS().setFilter(filter);
    }

    /**
     * Builds a filter that rejects every app event id listed below, twenty in all. Ids left out of
     * the list, such as the library's device and app activation events, get no rule here.
     */
    private static void initToolsFilter() {
        IMASFilter filter = MASFilter.createFilter();
        // One rule instance is shared by all twenty ids; this works because the rule always
        // discards and keeps no per-event data.
        IMASRule alwaysDiscardRule = MASRuleNeverValid.discardAlways();
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_DOWNLOAD, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PUBLICATION, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_ARTICLE, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_ART_LINK, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE_LINK, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_WEB_LINK, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_HTMLWidget, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_AUDIO, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VIDEO, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_SLIDESHOW, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_EMBEDDED, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_HOTSPOT, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_LAYER, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_STRIP, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VISTA360, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VISTA_PANORAMICA, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_PURCHASE, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_CATEGORIZE, alwaysDiscardRule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_CUSTOM_BUTTON, alwaysDiscardRule);

        // The client receives this filter through the same setFilter call that initFilter uses.
        MASClient.MAS().setFilter(filter);

    }

    /**
     * Gives each event id a label for the debugger's log, covering both library constants and the
     * app's own ids. Purchase and custom-button events get no name here. The log type is set to
     * NORMAL before the debugger is attached.
     */
    public static void initDebugger() {
        IMASDebugger debugger = MASDebugger.createDebugger();
        debugger.setEventName(IMASEvent.EventConstants.EVENT_ID_DEVICE,"DEVICE_INFO");
        debugger.setEventName(IMASEvent.EventConstants.EVENT_ID_APP_ACTIVATE,"APP_ACTIVATE");
        debugger.setEventName(IMASEvent.EventConstants.EVENT_ID_APP_DEACTIVATE,"APP_DEACTIVATE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_ARTICLE, "READ_ARTICLE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_CATEGORIZE,"CATEGORIZE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_DOWNLOAD, "DOWNLOAD");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PUBLICATION, "READ_ISSUE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PAGE, "READ_PAGE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_ART_LINK, "ART_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PAGE_LINK, "PAGE_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_WEB_LINK, "WEB_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_HTMLWidget, "HTMLWidget");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_AUDIO, "AUDIO");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VIDEO, "VIDEO");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_SLIDESHOW, "SLIDESHOW");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_EMBEDDED, "EMBEDDED");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_HOTSPOT, "HOTSPOT");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_LAYER, "LAYER");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_STRIP, "STRIP");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VISTA360, "360View");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VISTA_PANORAMICA, "PanoramicView");
        debugger.setEventName(IMASEvent.EventConstants.EVENT_ID_READ_SECTIONS, "READ_SECTIONS");
        debugger.setLogType(IMASDebugger.EVENT_LOG_TYPE.NORMAL);
        // Attached last, so every name mapping and the log type are already in place when the
        // client starts using it.
        MASClient.MAS().setDebugger(debugger);
    }
}
