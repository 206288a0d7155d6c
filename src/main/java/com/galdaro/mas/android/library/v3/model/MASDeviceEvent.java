/*
 * Builds the device-description event, whose id is EVENT_ID_DEVICE, and fills its parameters at
 * construction from the package context, Build and the default time zone. The setters later
 * overwrite single parameters and store booleans as "1" or "0". Two device events count as equal
 * when push token, sandbox flag and time zone all match, ignoring case, so other fields such as
 * model or app version do not affect equality.
 */
package com.galdaro.mas.android.library.v3.model;

import android.content.Context;
import android.os.Build;

import com.galdaro.mas.android.library.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MASDeviceEvent extends MASEvent {
	
	private static final String DEVICE_KEY_OS_IDFV = "IDFV";
	private static final String DEVICE_KEY_OS_ADVID = "ADVID";
	private static final String DEVICE_KEY_APP_VERSION = "APP_Version";
	private static final String DEVICE_KEY_PACKAGE = "package";
	private static final String DEVICE_KEY_LOCALE = "locale";
	private static final String DEVICE_KEY_MODEL = "Model";
	private static final String DEVICE_KEY_MANUFACTURER = "Manufacturer";
	private static final String DEVICE_KEY_OS = "OS";
	private static final String DEVICE_KEY_OS_VERSION = "OS_Version";
	private static final String DEVICE_KEY_PUSH = "PUSH identifier";
	private static final String DEVICE_KEY_SANDBOX = "Sandbox";
	private static final String DEVICE_KEY_CHANGE = "change";
	/**
	 * Key order handed to MASEvent; the push identifier comes first.
	 */
	private static final String[] ORDER = new String[] {
		DEVICE_KEY_PUSH,
		DEVICE_KEY_MODEL,
		DEVICE_KEY_MANUFACTURER,
		DEVICE_KEY_OS,
		DEVICE_KEY_OS_VERSION,
		DEVICE_KEY_OS_IDFV,
		DEVICE_KEY_OS_ADVID,
		DEVICE_KEY_SANDBOX,
		DEVICE_KEY_APP_VERSION,
		DEVICE_KEY_CHANGE,
		DEVICE_KEY_PACKAGE,
		DEVICE_KEY_LOCALE
	};

	/**
	 * Kept so that copy() can run the constructor again.
	 */
	private Context mContext;

	public MASDeviceEvent(Context context) {
		super(IMASEvent.EventConstants.EVENT_ID_DEVICE, true, ORDER, null);
		this.mContext = context;
		addExtraParameter(DEVICE_KEY_OS_IDFV, null);
		addExtraParameter(DEVICE_KEY_OS_ADVID, null);
		addExtraParameter(DEVICE_KEY_APP_VERSION, AndroidUtils.getAppVersion(context));
		// The package name and the push identifier go through addOfuscatedExtraParameter instead
		// of the plain setter.
		addOfuscatedExtraParameter(DEVICE_KEY_PACKAGE, context.getPackageName());
		addExtraParameter(DEVICE_KEY_MODEL, Build.MODEL);
		addExtraParameter(DEVICE_KEY_MANUFACTURER, Build.MANUFACTURER);
		addExtraParameter(DEVICE_KEY_OS, "Android");
		addExtraParameter(DEVICE_KEY_OS_VERSION, Build.VERSION.RELEASE);
		addOfuscatedExtraParameter(DEVICE_KEY_PUSH, null);
		addExtraParameter(DEVICE_KEY_SANDBOX, "0");
		addExtraParameter(DEVICE_KEY_CHANGE, "1");
		addExtraParameter(DEVICE_KEY_LOCALE, TimeZone.getDefault().getID());
	}
	
	public void setPushToken(String token) {
		addOfuscatedExtraParameter(DEVICE_KEY_PUSH, token);
	}
	
	public void setSandbox(boolean sandbox) {
		addExtraParameter(DEVICE_KEY_SANDBOX, sandbox ? "1" : "0");
	}
	
	public void setChange(boolean change) {
		addExtraParameter(DEVICE_KEY_CHANGE, change ? "1" : "0");
	}
	
	/**
	 * The constructor reads the default zone once; calling this picks up a zone that has changed
	 * since then.
	 */
	public void updateTimeZone() {
		addExtraParameter(DEVICE_KEY_LOCALE, TimeZone.getDefault().getID());
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals = (o instanceof MASDeviceEvent);
		if (equals) {
			MASDeviceEvent e = (MASDeviceEvent) o;
			equals = isNullOrEqual(this.getExtraParameter(DEVICE_KEY_PUSH), e.getExtraParameter(DEVICE_KEY_PUSH));
			if (equals) {
				equals = isNullOrEqual(this.getExtraParameter(DEVICE_KEY_SANDBOX), e.getExtraParameter(DEVICE_KEY_SANDBOX));
			}
			if (equals) {
				equals = isNullOrEqual(this.getExtraParameter(DEVICE_KEY_LOCALE), e.getExtraParameter(DEVICE_KEY_LOCALE));
			}
		}
		return equals;
	}
	
	/**
	 * Two nulls match and a single null does not; otherwise the comparison ignores case, so "UTC"
	 * equals "utc".
	 */
	private boolean isNullOrEqual(String one, String two) {
		if (one == null) {
			return (two == null);
		} else if (two == null) {
			return false;
		}
		return one.equalsIgnoreCase(two);
	}

	@Override
	public MASDeviceEvent copy() {
		// The new event starts from fresh constructor values, then every entry of this event's
		// extraParameters overwrites them, so copied values win for each key present here.
		MASDeviceEvent event = new MASDeviceEvent(this.mContext);
		HashMap<String, Object> extras = new HashMap<String, Object>();
		for (Map.Entry<?, ?> entry : this.extraParameters.entrySet()) {
			extras.put((String) entry.getKey(), entry.getValue());
		}
		event.addExtraParameters(extras);
		return event;
	}
	
}
