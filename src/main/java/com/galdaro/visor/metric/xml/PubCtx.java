/*
 * Holds a context made of four optional parts: a Tpu built from a PublicationType, a Pub built
 * from a Publication, an Edc and an Addon, each a nested class of plain strings. toString builds
 * an XML fragment by wrapping each part's own toString output in <pubctx> tags, and each part
 * writes only the attributes whose fields are non-null. toJSON and fromJSON convert to and from a
 * JSON object keyed "tpu", "pub", "edc" and "addon". Inside those nested objects, each attribute
 * key has a leading "-". clone rebuilds every part through that part's own clone, so the copy
 * holds its own part objects.
 */
package com.galdaro.visor.metric.xml;

import android.text.TextUtils;

import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any of the four parts may be null; the *Value getters turn a missing part into an empty string
 * so toString can append all four without checks.
 */
public class PubCtx extends AbstractEvent implements Cloneable, Serializable {
	public static String LOG_TAG = PubCtx.class.getSimpleName();

	private static final long serialVersionUID = 6893283353715465929L;

	private Tpu mTpu;
	private Pub mPub;
	private Edc mEdc;
	private Addon mAddon;

	public PubCtx() {
	}

	public PubCtx(Tpu mTpu, Pub mPub, Edc mEdc, Addon mAddon) {
		super();
		this.mTpu = mTpu;
		this.mPub = mPub;
		this.mEdc = mEdc;
		this.mAddon = mAddon;
	}

	/**
	 * Each setter returns this so that calls can be chained.
	 */
	public PubCtx setTpu(Tpu mTpu) {
		this.mTpu = mTpu;
		return this;
	}
	public PubCtx setPub(Pub mPub) {
		this.mPub = mPub;
		return this;
	}
	public PubCtx setEdc(Edc mEdc) {
		this.mEdc = mEdc;
		return this;
	}
	public PubCtx setAddon(Addon mAddon) {
		this.mAddon = mAddon;
		return this;
	}

	public Tpu getTpu() {
		return mTpu;
	}
	public Pub getPub() {
		return mPub;
	}
	public Edc getEdc() {
		return mEdc;
	}
	public Addon getAddon() {
		return mAddon;
	}

	/**
	 * Yields the part's XML from its toString, or an empty string when the part is absent, so a
	 * PubCtx holding only a Pub renders as <pubctx><pub .../></pubctx>.
	 */
	public String getTpuValue() {
		return mTpu != null ? mTpu.toString() : "";
	}
	public String getPubValue() {
		return mPub != null ? mPub.toString() : "";
	}
	public String getEdcValue() {
		return mEdc != null ? mEdc.toString() : "";
	}
	public String getAddonValue() {
		return mAddon != null ? mAddon.toString() : "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance instead of calling super.clone, and clones each non-null part,
		// so setters on the copy or the original never reach the other's parts.
		PubCtx pubCtx = new PubCtx();

		pubCtx.setTpu(mTpu != null ? (Tpu)mTpu.clone() : null);
		pubCtx.setPub(mPub != null ? (Pub)mPub.clone() : null);
		pubCtx.setEdc(mEdc != null ? (Edc)mEdc.clone() : null);
		pubCtx.setAddon(mAddon != null ? (Addon)mAddon.clone() : null);

		return pubCtx;
	}

	@Override
	public String toString() {
		return new StringBuffer()
			.append("<pubctx>")
			.append(getTpuValue())
			.append(getPubValue())
			.append(getEdcValue())
			.append(getAddonValue())
			.append("</pubctx>")
			.toString();
	}

	/**
	 * Convierte una representacion en JSON en un objeto {@link PubCtx}
	 */
	public static PubCtx fromJSON(String data) {
		// A null input yields null, but malformed JSON is only printed and yields a PubCtx whose
		// parts are all still null rather than null itself.
		if (data == null) {
			return null;
		}

		PubCtx pubCtx = new PubCtx();

		try {
			JSONObject jsonObj = new JSONObject(data);

			// Each part's nested object is handed as a string to that part's own fromJSON, which
			// returns null for a null string.
			pubCtx.mTpu = Tpu.fromJSON(getJsonString(jsonObj, "tpu"));
			pubCtx.mPub = Pub.fromJSON(getJsonString(jsonObj, "pub"));
			pubCtx.mEdc = Edc.fromJSON(getJsonString(jsonObj, "edc"));
			pubCtx.mAddon = Addon.fromJSON(getJsonString(jsonObj, "addon"));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return pubCtx;
	}

	/**
	 * Convierte un objeto {@link PubCtx} en su representacion JSON
	 */
	public Object toJSON() {
		JSONObject jsonObj = new JSONObject();

		try {
			// putOpt skips an entry whose value is null, so absent parts are left out of the
			// object instead of being written as JSON null.
			jsonObj.putOpt("tpu", mTpu != null ? mTpu.toJSON() : null);
			jsonObj.putOpt("pub", mPub != null ? mPub.toJSON() : null);
			jsonObj.putOpt("edc", mEdc != null ? mEdc.toJSON() : null);
			jsonObj.putOpt("addon", mAddon != null ? mAddon.toJSON() : null);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Wrapper para el elemento <pub>
	 */
	public static class Pub implements Cloneable, Serializable {
		private static final long serialVersionUID = 2160647604566197804L;

		private String mId;
		private String mStoreproductid;
		private String mProductid;
		private String mConsumid;
		private String mNum;
		private String mDate;
		private String mName;

		/**
		 * Concatenating with an empty string turns the id into its string form, e.g. an int id of
		 * 42 becomes "42".
		 */
		public Pub(Publication pub) {
			mId = pub.getId() + "";
			mStoreproductid = pub.getStoreproductid();
			mProductid = pub.getProductid();
			mNum = pub.getNum();
			mDate = pub.getDate();
			mName = pub.getName();
		}

		public Pub(String mId, String mStoreproductid, String mProductid,
				String mConsumid, String mNum, String mDate, String mName) {
			super();
			this.mId = mId;
			this.mStoreproductid = mStoreproductid;
			this.mProductid = mProductid;
			this.mConsumid = mConsumid;
			this.mNum = mNum;
			this.mDate = mDate;
			this.mName = mName;
		}

		/**
		 * Plain getters return an empty string for a null field, while each *Value getter returns
		 * a ready XML attribute ending in a space, or nothing when the field is null.
		 */
		public String getId() {
			return mId != null ? mId : "";
		}

		public String getIdValue() {
			return mId != null ? "id=\"" + mId + "\" " : "";
		}

		public String getStoreproductidValue() {
			return mStoreproductid != null ? "storeproductid=\"" + mStoreproductid + "\" " : "";
		}

		public String getProductidValue() {
			return mProductid != null ? "productid=\"" + mProductid +"\" " : "";
		}

		public String getConsumidValue() {
			return mConsumid != null ? "consumid=\"" + mConsumid + "\" " : "";
		}

		public String getNumValue() {
			return mNum != null ? "num=\"" + mNum + "\" " : "";
		}

		public String getDateValue() {
			return mDate != null ? "date=\"" + mDate + "\" " : "";
		}

		public String getDate() {
			return mDate != null ? mDate : "";
		}

		/**
		 * Only the name goes through TextUtils.htmlEncode, which escapes characters such as & and
		 * < so the attribute stays well formed; "A&B" becomes name="A&amp;B".
		 */
		public String getNameValue() {
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\" " : "";
		}

		public String getName() {
			return mName != null ? mName : "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return new Pub(mId, mStoreproductid, mProductid, mConsumid, mNum, mDate, mName);
		}

		@Override
		public String toString() {
			// Pub("7", null, "p1", null, "3", null, "A&B") renders as <pub id="7" productid="p1"
			// num="3" name="A&amp;B" />, with the space before "/>" coming from the last
			// attribute.
			return new StringBuffer()
				.append("<pub ")
				.append(getIdValue())
				.append(getStoreproductidValue())
				.append(getProductidValue())
				.append(getConsumidValue())
				.append(getNumValue())
				.append(getDateValue())
				.append(getNameValue())
				.append("/>")
				.toString();
		}

		/**
		 * Convierte una representacion JSON de un pub en un objeto {@link Pub}
		 */
		public static Pub fromJSON(String jsonPub) {
			if (jsonPub == null) {
				return null;
			}

			// pub is only assigned after a successful parse, so malformed JSON yields null here,
			// unlike PubCtx.fromJSON.
			Pub pub = null;

			try {
				JSONObject jsonObj = new JSONObject(jsonPub);

				// These "-" prefixed keys match the ones toJSON writes, so the two methods
				// round-trip a Pub.
				String id = getJsonString(jsonObj, "-id");
				String storeproductid = getJsonString(jsonObj, "-storeproductid");
				String productid = getJsonString(jsonObj, "-productid");
				String consumid = getJsonString(jsonObj, "-consumid");
				String num = getJsonString(jsonObj, "-num");
				String date = getJsonString(jsonObj, "-date");
				String name = getJsonString(jsonObj, "-name");

				pub = new Pub(id, storeproductid, productid, consumid, num, date, name);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return pub;
		}

		/**
		 * Convierte un objeto {@link Pub} en su representacion JSON
		 */
		public Object toJSON() {
			JSONObject jsonObj = new JSONObject();

			try {
				// putOpt leaves out null fields, so a Pub without a consumid has no "-consumid"
				// key.
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-storeproductid", mStoreproductid);
				jsonObj.putOpt("-productid", mProductid);
				jsonObj.putOpt("-consumid", mConsumid);
				jsonObj.putOpt("-num", mNum);
				jsonObj.putOpt("-date", mDate);
				jsonObj.putOpt("-name", mName);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return jsonObj;
		}
	}

	/**
	 * Wrapper para el elemento <edc>
	 */
	public static class Edc implements Cloneable, Serializable {
		private static final long serialVersionUID = 610082386717348509L;

		private String mId;
		private String mName;

		public Edc(String mId, String mName) {
			super();
			this.mId = mId;
			this.mName = mName;
		}

		/**
		 * Unlike the getters of Pub, Addon and Tpu, these return the raw field, which may be null.
		 */
		public String getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public String getIdValue() {
			return mId != null ? "id=\"" + mId + "\" " : "";
		}

		public String getNameValue() {
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\" " : "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return new Edc(mId, mName);
		}

		@Override
		public String toString() {
			// Edc("3", "x") renders as <edc id="3" name="x"  /> with two spaces before "/>",
			// because each attribute already ends with one.
			return new StringBuffer()
				.append("<edc ")
				.append(getIdValue())
				.append(getNameValue())
				.append(" />")
				.toString();
		}

		/**
		 * Convierte una representacion JSON de un edc en un objeto {@link Edc}
		 */
		public static Edc fromJSON(String jsonEdc) {
			if (jsonEdc == null) {
				return null;
			}

			// Stays null when parsing throws, so malformed JSON yields null.
			Edc edc = null;

			try {
				JSONObject jsonObj = new JSONObject(jsonEdc);

				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");

				edc = new Edc(id, name);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return edc;
		}

		/**
		 * Convierte un objeto {@link Edc} en su representacion JSON
		 */
		public Object toJSON() {
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return jsonObj;
		}
	}

	/**
	 * Wrapper para el elemento <addon>
	 */
	public static class Addon implements Cloneable, Serializable {
		private static final long serialVersionUID = -2414242723682058835L;

		private String mId;
		private String mName;

		public Addon(String mId, String mName) {
			super();
			this.mId = mId;
			this.mName = mName;
		}

		public String getId() {
			return mId != null ? mId : "";
		}

		/**
		 * Addon attributes carry no trailing space; toString inserts a single space between id and
		 * name instead.
		 */
		public String getIdValue() {
			return mId != null ? "id=\"" + mId +"\"" : "";
		}

		public String getName() {
			return mName != null ? mName : "";
		}

		public String getNameValue() {
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\"" : "";
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return new Addon(mId, mName);
		}

		@Override
		public String toString() {
			// Addon("5", "y") renders as <addon id="5" name="y" />.
			return new StringBuffer()
				.append("<addon ")
				.append(getIdValue())
				.append(" ")
				.append(getNameValue())
				.append(" />")
				.toString();
		}

		/**
		 * Convierte una representacion en JSON de un addon en un objeto {@link Addon}
		 */
		public static Addon fromJSON(String jsonAddon) {
			// Returns null for null input, and also for malformed JSON, since addon is only
			// assigned after a successful parse.
			Addon addon = null;

			if (jsonAddon == null) {
				return null;
			}

			try {
				JSONObject jsonObj = new JSONObject(jsonAddon);

				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");

				addon = new Addon(id, name);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return addon;
		}

		/**
		 * Convierte un objeto {@link Addon} en su representacion en JSON
		 */
		public Object toJSON() {
			JSONObject jsonObj = new JSONObject();

			try {
				// putOpt omits null fields, so the resulting object holds only the keys that have
				// values.
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return jsonObj;
		}
	}

	/**
	 * Wrapper para el elemento <tpu>. Las propiedades que queden de valores nulos no
	 * se representan en el xml
	 */
	public static class Tpu extends AbstractEvent implements Cloneable, Serializable {
		private static final long serialVersionUID = -6498297828172746408L;

		private String mIdSys;
		private String mId;
		private String mName;

		/**
		 * Takes idsys and name from the PublicationType as they are and turns its id into a string
		 * by concatenation.
		 */
		public Tpu(PublicationType pt) {
			mIdSys = pt.getIdsys();
			mId = pt.getId() + "";
			mName = pt.getName();
		}

		public Tpu(String mIdSys, String mId, String mName) {
			super();
			this.mIdSys = mIdSys;
			this.mId = mId;
			this.mName = mName;
		}

		public String getIdSys() {
			return mIdSys != null ? mIdSys : "";
		}

		public String getIdSysValue() {
			return mIdSys != null ? "idsys=\"" + mIdSys + "\" " : "";
		}

		public String getIdValue() {
			return mId != null ? "id=\"" + mId + "\" " : "";
		}

		public String getId() {
			return mId != null ? mId : "";
		}

		public String getNameValue() {
			return mName != null ? "name=\"" + TextUtils.htmlEncode(mName) + "\" " : "";
		}

		/**
		 * Returns the raw field, so it can be null, unlike getIdSys and getId, which return an
		 * empty string.
		 */
		public String getName() {
			return mName;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return new Tpu(mIdSys, mId, mName);
		}

		@Override
		public String toString() {
			// Tpu("s1", "2", "News") renders as <tpu idsys="s1" id="2" name="News" />.
			return new StringBuffer()
				.append("<tpu ")
				.append(getIdSysValue())
				.append(getIdValue())
				.append(getNameValue())
				.append("/>")
				.toString();
		}

		/**
		 * Convierte una representacion en JSON de un tpu en un objeto {@link Tpu}
		 */
		public static Tpu fromJSON(String jsonTpu) {
			if (jsonTpu == null) {
				return null;
			}

			// Stays null when parsing throws, so malformed JSON yields null.
			Tpu tpu = null;

			try {
				JSONObject jsonObj = new JSONObject(jsonTpu);

				// These keys mirror the ones toJSON writes, so the two methods round-trip a Tpu.
				String idSys = getJsonString(jsonObj, "-idsys");
				String id = getJsonString(jsonObj, "-id");
				String name = getJsonString(jsonObj, "-name");

				tpu = new Tpu(idSys, id, name);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return tpu;
		}

		/**
		 * Convierte un objeto {@link Tpu} en su representacion JSON
		 */
		public Object toJSON() {
			JSONObject jsonObj = new JSONObject();

			try {
				// putOpt skips null fields, so absent properties produce no key.
				jsonObj.putOpt("-idsys", mIdSys);
				jsonObj.putOpt("-id", mId);
				jsonObj.putOpt("-name", mName);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return jsonObj;
		}
	}
}
