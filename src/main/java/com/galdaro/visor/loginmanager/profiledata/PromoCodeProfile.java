/*
 * Login profile that adds a promo code to the user/password profile, both in its request maps and
 * in its JSON form.
 */
package com.galdaro.visor.loginmanager.profiledata;

import android.util.Log;

import com.galdaro.visor.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeProfile extends UserPasswordProfile {


    private static final String LOG_TAG = PromoCodeProfile.class.getSimpleName();

	protected final static String PROMOCODE_PARAM_NAME = "promocode";

	private String mPromoCode;
			
	public PromoCodeProfile(String iUser, String iPassword, String iPromoCode){
		super(iUser, iPassword);
		setPromoCode(iPromoCode);
	}

	public PromoCodeProfile(JSONObject iObject){
		super(iObject);
		setPromoCode(JSONUtils.getJsonString(iObject,PROMOCODE_PARAM_NAME));
	}

	public String getPromoCode() {
		return mPromoCode;
	}
	public void setPromoCode(String iPromoCode) {
		this.mPromoCode = iPromoCode;
	}
	
	@Override
	public boolean isParamsNull(){
		// True only when the user/password check fails and there is also no promo code. User "u",
		// null password and promo "P" give true && false = false.
		return super.isParamsNull() && getPromoCode() == null;
	}
	
	@Override
	public HashMap<String,String> getParamsForPost() {
		HashMap<String,String> superParams = super.getParamsForPost();
		superParams.put(PROMOCODE_PARAM_NAME, getPromoCode());

        superParams.put(JK_METRIC_DATA, getMetricData());
        superParams.put(JK_LOGOUT_DATA, getLogoutData());

        return superParams;
	}
	
	@Override
	public HashMap<String,String>  getParamsForGetUrl() {
		HashMap<String,String> superParams = super.getParamsForGetUrl();
		superParams.put(PROMOCODE_PARAM_NAME, getPromoCode());

        superParams.put(JK_METRIC_DATA, getMetricData());
        superParams.put(JK_LOGOUT_DATA, getLogoutData());
		return superParams;
	}
	
	@Override
	public String toJSON () {
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.putOpt(JK_OBJECT_TYPE, this.getClass().getSimpleName());
            jsonObject.put(JK_METRIC_DATA, getMetricData());
            jsonObject.put(JK_LOGOUT_DATA, getLogoutData());
            jsonObject.putOpt("user", getUser());
			jsonObject.putOpt("password",getPassword());
			jsonObject.putOpt(PROMOCODE_PARAM_NAME,getPromoCode());
		} catch (JSONException e) {
            Log.e(LOG_TAG, "Error al convertir a JSONObject", e);
		}
		return jsonObject.toString();
	}
}
