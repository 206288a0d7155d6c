/*
 * Records a start and an end Date and renders them either as an XML <timectx> fragment or as a
 * JSON object, adding the milliseconds between them. The no-argument constructor stamps the start
 * with the current time, so only the end needs setting when the interval finishes. The span exists
 * only once both dates are set.
 */
package com.galdaro.visor.metric.xml;

import com.galdaro.visor.utils.LangUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeCtx extends AbstractEvent implements Cloneable {
	public static String LOG_TAG = TimeCtx.class.getSimpleName();

	private Date mStart;
	private Date mEnd;

	public TimeCtx() {
		mStart = new Date();
	}

	public TimeCtx(Date mStart, Date mEnd) {
		super();
		this.mStart = mStart;
		this.mEnd = mEnd;
	}

	/**
	 * Returns end minus start in milliseconds, or null when either date is missing; e.g.
	 * 10:00:00.000 to 10:00:02.500 gives 2500, and an end before the start gives a negative span.
	 */
	private Long calculateTimeSpan() {
		Long spanInMillis = null;

		if (mEnd != null && mStart != null) {
			// getTime devuelve milliseconds
			spanInMillis = mEnd.getTime() - mStart.getTime();
		}

		return spanInMillis;
	}

	public void setStart(Date mStart) {
		this.mStart = mStart;
	}

	public void setEnd(Date mEnd) {
		this.mEnd = mEnd;
	}

	public String getStartValue() {
		return mStart != null ?
			"<start>" + LangUtils.Date.dateToStringInISO8601(mStart) + "</start>" : "";
	}

	public String getEndValue() {
		return mEnd != null ?
			"<end>" + LangUtils.Date.dateToStringInISO8601(mEnd) + "</end>" : "";
	}

	/**
	 * The span is recomputed on each call rather than stored, so later setStart or setEnd calls
	 * are reflected.
	 */
	public String getTimeSpanValue() {
		String value = "";
		Long ts = calculateTimeSpan();
		if (ts != null) {
			value = "<timespan>" + ts + "</timespan>";
		}
		return value;
	}

	public Date getStart() {
		return mStart;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone refers to the same Date instances as this object.
		return new TimeCtx(mStart, mEnd);
	}

	@Override
	public String toString() {
		return new StringBuffer()
			.append("<timectx>")
			.append(getStartValue())
			.append(getEndValue())
			.append(getTimeSpanValue())
			.append("</timectx>")
			.toString();
	}

	/**
	 * Recupera objeto TimeCtx a partir de representacion en JSON
	 */
	public static TimeCtx fromJSON(String jsonTimeCtx) {
		if (jsonTimeCtx == null) {
			return null;
		}

		// The no-argument constructor sets the start to now; the parsed start replaces it, but the
		// current time remains if parsing throws.
		TimeCtx timeCtx = new TimeCtx();

		try {
			JSONObject jsonObj = new JSONObject(jsonTimeCtx);

			// Only start and end are read; the timespan that toJSON writes is recomputed from
			// them.
			timeCtx.mStart = LangUtils.Date.stringToDateInISO8601(getJsonString(jsonObj, "start"));
			timeCtx.mEnd = LangUtils.Date.stringToDateInISO8601(getJsonString(jsonObj, "end"));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return timeCtx;
	}

	/**
	 * Convierte un TimeCtx en su representacion JSON
	 */
	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.putOpt("start", LangUtils.Date.dateToStringInISO8601(mStart));
			jsonObj.putOpt("end", LangUtils.Date.dateToStringInISO8601(mEnd));
			// putOpt leaves out the timespan key when either date is missing, because
			// calculateTimeSpan then returns null.
			jsonObj.putOpt("timespan", calculateTimeSpan());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return jsonObj;
	}
}
