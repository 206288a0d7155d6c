/*
 * Keeps a process-wide list of external app descriptions and answers lookups by URL scheme against
 * it. Each description is a map with packageName, scheme and storeUrl keys. getResultFromData
 * fills the list from a property-list array or an array of maps and reports whether a given URL's
 * scheme is known. The URL lookup methods then read the same list. Entries accumulate across
 * calls, because nothing here clears the list.
 */
package es.galdaro.pmandroidutils;

import android.net.Uri;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ExternalAppUtils {
	private static ArrayList<ExternalApp> externalApps = new ArrayList<ExternalApp>();

	public static class ExternalApp {

		private static final String PACKAGE_NAME_KEY = "packageName";
		private static final String SCHEME_KEY = "scheme";
		private static final String STORE_URL_KEY = "storeUrl";

		private HashMap<String, String> mMapValue;

		public ExternalApp() {
		}

		public ExternalApp(HashMap<String, String> mapValue) {
			mMapValue = mapValue;
		}

		public String getSchemeIdentifier() {
			if (mMapValue != null) {
				return mMapValue.get(SCHEME_KEY);
			}
			return null;
		}

		public String getPackageName() {
			if (mMapValue != null) {
				return mMapValue.get(PACKAGE_NAME_KEY);
			}
			return null;
		}

		public String getStoreUrl() {
			if (mMapValue != null) {
				return mMapValue.get(STORE_URL_KEY);
			}
			return null;
		}
	}

	public static int getResultFromData(Object result, String scheme) {

		if(result instanceof NSArray){
			NSArray array = (NSArray) result;
			for(int i=0; i < array.count(); i++){
				NSObject nsObject = array.objectAtIndex(i);
				Object o = nsObject.toJavaObject();
				// The cast checks only that the item is a HashMap; its key and value types are not
				// checked here.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>)o;
				ExternalApp externalApp = new ExternalApp(map);
				externalApps.add(externalApp);
			}
		}
		else if(result instanceof HashMap[]){
			for (HashMap<String, String> map:(HashMap[])result) {
				ExternalApp externalApp = new ExternalApp(map);
				externalApps.add(externalApp);
			}
		}

		// Returns 1 when the scheme matches a stored entry and 0 otherwise, including when no
		// entries exist.
		int isExternalAppAvailable = 0;
		if (!externalApps.isEmpty()) {
			isExternalAppAvailable = checkExternalAppInInfo(externalApps, scheme);
		}
		return isExternalAppAvailable;
	}

	private static int checkExternalAppInInfo(ArrayList<ExternalApp> externalApps, String scheme) {
		int isAvailable = 0;
		scheme = Uri.parse(scheme).getScheme();
		for (ExternalApp externalApp:externalApps) {
			if (scheme != null && scheme.equals(externalApp.getSchemeIdentifier())) {
				isAvailable = 1;
			}
		}
		return isAvailable;
	}

	public static String getPackageNameFromUrl(String url) {
		String packageName = "";
		String scheme = Uri.parse(url).getScheme();
		if (!externalApps.isEmpty()) {
			// The loop does not stop at a match, so when several entries share a scheme the last
			// one's package name wins; with no match the result is the empty string.
			for (ExternalApp externalApp:externalApps) {
				if (scheme.equals(externalApp.getSchemeIdentifier())) {
					packageName = externalApp.getPackageName();
				}
			}
		}
		return packageName;
	}

	public static String getStoreUrlFromUrl(String url) {
		String storeUrl = "";
		String scheme = Uri.parse(url).getScheme();
		if (!externalApps.isEmpty()) {
			for (ExternalApp externalApp:externalApps) {
				if (scheme.equals(externalApp.getSchemeIdentifier())) {
					storeUrl = externalApp.getStoreUrl();
				}
			}
		}
		return storeUrl;
	}

	public static String getParamFromUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		String schemeBase = "://";
		return url.substring(scheme.length() + schemeBase.length());
	}
}
