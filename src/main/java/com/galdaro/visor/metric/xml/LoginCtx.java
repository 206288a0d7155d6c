package com.galdaro.visor.metric.xml;

import android.text.TextUtils;
import android.util.Log;

import com.galdaro.visor.loginmanager.LoginManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase guarda la información del login en la aplicación.
 * 
 */
public class LoginCtx extends AbstractEvent implements Cloneable
{
	/** Log tag */
	private static final String LOG_TAG = "LoginCtx";
	JSONObject metricDataJSON;

	public LoginCtx()
	{
		try {
			// Any null along the current-login chain is caught, leaving metricDataJSON null and
			// the context empty.
			if(LoginManager.getInstance().getCurrentLogin().getProfileData().getMetricData()!= null)
			{
				this.metricDataJSON = new JSONObject(LoginManager.getInstance().getCurrentLogin().getProfileData().getMetricData());
			}
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clonar elemento.
	 * @return
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// This reads the current login again instead of copying this object's data, so the copy
		// can differ from the original.
		return new LoginCtx();
	}

	/**
	 * Buildear un string que representa elemento en XML.
	 * @return
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Without metric data nothing is written, not even the enclosing tags.
		if(metricDataJSON != null){
			sb.append("<loginctx>");

			Iterator<String> iterator = metricDataJSON.keys();

			while(iterator.hasNext())
			{
				String key = iterator.next();
				try {
					sb.append("<key>" + TextUtils.htmlEncode(key) + "</key><string>" +  TextUtils.htmlEncode(metricDataJSON.getString(key))+"</string>");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			sb.append("</loginctx>");

		}
		return sb.toString();
	}

	/**
	 * Crear elemento de contexto a partir de un string JSON.
	 * @param sJSONLoginCtx
	 * @return
	 */
	public static LoginCtx fromJSON(String sJSONLoginCtx)
	{
		if (sJSONLoginCtx == null)
			return null;

		LoginCtx loginCtx = new LoginCtx();
		try
		{
			// The constructor has already loaded the current login's data. If parsing fails, that
			// data stays in place.
			loginCtx.metricDataJSON = new JSONObject(sJSONLoginCtx);

		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "Error al convertir String a JSONObject", e);
		}
		return loginCtx;
	}

	/**
	 * Devolver un JSON que representa a este elemento.
	 * @return
	 */
	public JSONObject toJSON()
	{
		// Returns the held object itself, or null when there is no metric data.
		return metricDataJSON;
	}
}
