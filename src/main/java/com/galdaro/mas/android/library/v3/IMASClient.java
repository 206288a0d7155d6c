/*
 * Declares the client contract for event tracking. It covers identity tokens, endpoint and sandbox
 * selection, immediate and unique sends, and a keyed store of deferred "lazy" events that can be
 * sorted into named groups. It also covers push-notification registration, notification preference
 * screens, and debugger and exception-handler hooks. Setters that return IMASClient allow calls to
 * be chained. The interface fixes only signatures, so each implementation decides the behaviour.
 */
package com.galdaro.mas.android.library.v3;

import android.app.Activity;
import android.content.Context;

import com.galdaro.mas.android.library.utils.PMAppStateUtil;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.model.IMASEvent;
import com.galdaro.mas.android.library.v3.model.MASVisualConfiguration;
import com.galdaro.mas.android.library.v3.notificationpreference.MASPreferences;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragment;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragmentSupport;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMASClient {

    // Own Methods

    public String getAppSecret();

    public String getMASClientToken();

    public IMASClient setServiceUrl(String strServiceURL);

    public IMASClient setSandbox(boolean sandboxes);

    public void sendEvent(IMASEvent event);

    public void sendUniqueEvent(IMASEvent event);

    public void addOnAppChangedListener(PMAppStateUtil.OnAppStateChangedListener listener);

    public MASVisualConfiguration getMASVisualConfiguration();

    /**
     * Callback that receives exceptions reported through the handler set with setExceptionHandler.
     */
    public interface IExceptionHandler {
        public void onExceptionRaised(Exception e);
    }

    public void setExceptionHandler(IExceptionHandler exceptionHandler);

    //Filter Methods

    public IMASFilter getFilter();

    public void setFilter(IMASFilter filter);

    public void removeFilter();

    //Group Storage Methods

    public HashMap<String, IMASEvent> getAllLazyEvents();

    public IMASEvent popEventLazy(String sectionName);

    public IMASEvent getEventLazy(String sectionName);

    public ArrayList<IMASEvent> popAllLazyEvents();

    /**
     * The group argument is a key into the map returned by getGroupStorage, where each group name
     * maps to a list of lazy-event keys.
     */
    public ArrayList<IMASEvent> popGroupEventsLazy(String group);

    public ArrayList<IMASEvent> popDifferentGroupEventsLazy(String group);

    public ArrayList<IMASEvent> getGroupEventsLazy(String group);

    /**
     * MASAppStateHelper removes entries from the returned map and from its lists while iterating
     * over them, so it relies on mutating the map that this method returns.
     */
    public HashMap<String,ArrayList<String>> getGroupStorage();

    public boolean hasEventLazy(String uniqueEvent);

    /**
     * Unlike the two overloads below, the caller supplies no key here and receives a String back.
     */
    public String pushEventLazy(IMASEvent event);

    public void pushEventLazy(String uniqueKey, IMASEvent event);

    public void pushEventLazy(String group, String uniqueKey, IMASEvent event);

    /**
     * MASAppStateHelper calls this at session end with only the events that were still playing,
     * replacing the whole stored map.
     */
    public void setLazyEvents(HashMap<String, IMASEvent> eventMap);

    /**
     * The event type exposes getWasPlaying, which MASAppStateHelper checks to decide which lazy
     * events to keep and resume.
     */
    public ArrayList<IMASEvent> getWasPlayingEvents();

    //Notification Methods

    public MASPreferences getMASPreferences();

    public NotificationsFragmentSupport getNotificationFragmentSupport();

    public NotificationsFragment getNotificationFragment();

    public NotificationsFragmentSupport getNotificationFragmentSupport(int layoutId);

    public NotificationsFragment getNotificationFragment(int layoutId);

    public boolean isNotificationEnabled(boolean forced);

    /**
     * Returns the client so it can be chained with setServiceUrl, setSandbox and setPushToken.
     */
    public IMASClient registerForPushNotifications(Context context, String senderId, int iconResId, Class<? extends Activity> destinationClass);

    public IMASClient setPushToken(String pushToken);

    /**
     * MASAppStateHelper reads a client flag named ignoreNextSessionExpiry. While it is set, the
     * helper schedules no session end on background and sends no activate event on the next
     * foreground, and then clears the flag.
     */
    public void setIgnoreNextSessionExpiry(boolean ignore);

    public void setDebugger(IMASDebugger debugger);

    public IMASDebugger getDebugger();

    public void setMASPreferencesSandobox(Context context, String urlBase, String urlVersion);

}
