/*
 * Holds the outcome of one login request, parsed from a plist response dictionary: the result
 * code, the message, lower-cased product codes, an action number and the profile data. When the
 * response code contains "OK", the metric and logout sections of the dictionary are converted to
 * JSON and set on the profile. The profile is then saved as JSON in encrypted preferences under
 * "json". The no-argument constructor reads that JSON back, so a profile can outlive the process.
 * isLogged and isProductAvailable both depend on the code containing "OK", and logout wipes the
 * stored preferences along with every field.
 */
package com.galdaro.visor.loginmanager;

import android.annotation.SuppressLint;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.utils.PListUtils;
import com.galdaro.visor.utils.SecurePreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class Login {

	private static String PREFERENCE_NAME = "login";
	/**
	 * Every SecurePreferences built in this class uses this name and key, so reads and writes must
	 * keep the same pair to reach the saved profile.
	 */
	private static String PREFERENCE_ENCRYPT_KEY = "PLACEHOLDER_ENCRYPT_KEY";

	String mCode;
	String mMessage;
	HashSet<String> mProducts;
	ProfileData mData;

	int mAction;

	/**
	 * All fields are null or 0, so both isLogged() and hasProfileData() return false.
	 */
	public static Login initDummyLogin() {
		Login dummyLogin = new Login(null, null);
		dummyLogin.clearValues();
		return dummyLogin;
	}

	/**
	 * Only the profile is restored; mCode stays null, so this object reports isLogged() false
	 * until a server response produces a new Login.
	 */
	public Login() {
		SecurePreferences mPreferences = new SecurePreferences(VisorApp
				.getInstance(), PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);

		String json = mPreferences.getString("json");

		this.mData = ProfileData.loadFromJSON(json);
	}

	public Login(Dict dict, ProfileData profileData) {
		if (dict != null) {
			this.mCode = this.getString(dict,
					"code");
			this.mMessage = this.getString(dict,
					"msg");
			this.mProducts = getProductsArray(dict,
					"output");
			this.mData = profileData;
			// A missing "action" entry gives 0; a non-numeric value throws NumberFormatException
			// out of the constructor.
			this.mAction = this.getString(dict, "action") == null ? 0
					: Integer.parseInt(this.getString(dict, "action"));

			SecurePreferences mPreferences = new SecurePreferences(VisorApp
					.getInstance(), PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY,
					true);
			// The check is contains, not equals, so a code such as "LOGIN_OK" counts as success. A
			// null code or a null dict skips persistence, leaving any earlier saved JSON
			// untouched.
			if (this.mCode != null && this.mCode.contains("OK")) {
				if (dict.getConfigMap().containsKey(
						ProfileData.JK_METRIC_DATA)) {
					Map map2 = dict.getConfigMap();

					Dict val = (Dict) map2.get(ProfileData.JK_METRIC_DATA);
					// The nested plist Dict is converted to a JSON string through PListUtils
					// before it is stored on the profile.
					String s = PListUtils.plistToJSON(val.getConfigMap())
							.toString();
					this.mData.setMetricData(s);

				}
				if (dict.getConfigMap().containsKey(ProfileData.JK_LOGOUT_DATA)) {
					this.mData.setlogoutData(PListUtils.plistToJSON(
							((Dict) dict.getConfigMap().get(ProfileData.JK_LOGOUT_DATA))
									.getConfigMap()).toString());
				}
				// Persisted only on success, which makes the no-argument constructor return this
				// profile at the next start.
				mPreferences.put("json", this.mData.toJSON());
			}
		}
	}

	/**
	 * Returns null when the dict has no entry for the key.
	 */
	private String getString(Dict responseDict, String key) {
		com.longevitysoft.android.xml.plist.domain.String postString = responseDict
				.getConfiguration(key);
		String postStringValue = null;
		if (postString != null) {
			postStringValue = postString.getValue();
		}
		return postStringValue;
	}

	private void clearValues() {
		this.mCode = null;
		this.mMessage = null;
		this.mProducts = null;
		this.mData = null;
		this.mAction = 0;
	}

	/**
	 * The lint suppression covers toLowerCase being called without an explicit locale.
	 */
	@SuppressLint("DefaultLocale")
	public HashSet<String> getProductsArray(Dict responseDict, String key) {
		HashSet<String> productList;
		// A missing array yields an empty set rather than null. Non-string elements are skipped,
		// and values are lower-cased, so lookups must also use lower case.
		Array a = responseDict.getConfigurationArray(key);
		if (a == null) {
			productList = new HashSet<String>(0);
		} else {
			Iterator<PListObject> itr = a.iterator();
			productList = new HashSet<String>(a.size());
			PListObject object;
			while (itr.hasNext()) {
				object = itr.next();
				if (object instanceof com.longevitysoft.android.xml.plist.domain.String) {
					productList.add(((com.longevitysoft.android.xml.plist.domain.String) object)
							.getValue().toLowerCase());

				}
			}
		}
		return productList;
	}

	public boolean isLogged() {
		if (this.mCode != null) {
			return this.mCode.contains("OK");
		} else {
			return false;
		}
	}

	public String getCode() {
		return this.mCode;
	}

	public String getMessage() {
		return this.mMessage;
	}

	/**
	 * For a dummy Login or one restored from preferences, mCode is null. isLogged() is then false
	 * and short-circuits, so the unset mProducts is never read.
	 */
	public boolean isProductAvailable(String productCodeToCompare) {

		return this.isLogged()
				&& (this.mProducts.contains(productCodeToCompare));

	}

	public int getmAction() {
		return mAction;
	}

	/**
	 * Clearing the whole preference file removes the saved "json", so a later no-argument Login
	 * has no stored profile to load.
	 */
	public void logout() {
		SecurePreferences mPreferences = new SecurePreferences(VisorApp
				.getInstance(), PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);
		mPreferences.clear();
		this.clearValues();
	}

	public ProfileData getProfileData() {
		return mData;
	}

	public boolean hasProfileData() {
		return mData != null;
	}

}
