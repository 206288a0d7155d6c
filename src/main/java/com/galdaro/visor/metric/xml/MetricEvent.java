package com.galdaro.visor.metric.xml;

import android.util.Log;

import com.galdaro.visor.metric.xml.eventdata.EventData;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase supone un hit de metrica o un evento de metrica.
 * Se serializa (y deserializa) en XML y JSON.
 * Las clases que componen MetricEvent se encargan de hacer lo mismo.
 */
public class MetricEvent implements Cloneable
{
	/** Log tag */
	public static String LOG_TAG = "MetricEventXML";
	
	/**
	 * Enumeración con todos los tipos de eventos de metrica.
	 */
	public enum EventType
	{
		/**
		 * Declaration order matters. getMask uses the ordinal, so inserting or reordering values
		 * shifts every later mask.
		 */
		APPLAUNCH,						// 		Inicio de aplicación.
		
		VISITSPLASH,					// 		Visita de splash.
		
		APPACTIVATE,					// 		Vuelta a la aplicación.
		
		APPDESACTIVATE,					// 		Aplicación en desactivo.
		
		ITEMPURCHASED,					//		Creada cada vez que se compra item.
		
		ISSUEDOWNLOAD,					//		Creada cada vez que se inicia una descarga de una edición.
		
		ISSUEDOWNLOADEND,				//		Creada cada vez que se termina una descarga de una edición. 
		
		ISSUEDELETION,					//		Creados cada vez que se hace una eliminación de una edición. 
		
		VISITISSUESTART,				//		Entrada en publicación abierta. 
		VISITISSUEEND,					//		Salida de publicación. 
		VISITPAGE,						//		Página visitada. 
		
		VISITNAVIGATOR,					//		Navigator abierto. 
		VISITURL,						//		URL visitada. 
		SLIDESHOW,
		PAGELINK,
		AUDIOPLAY,
		VIDEOPLAY,
		EMBEDDED,
		LAYER,
		ARTLINK,
		
		VISITKIOSKEND,					//	Aplicación en kiosco.
		KIOSKINTERACTION,				//	Interacción con kiosco.
		
		VISITLIBRARYEND,				//	Aplicación en libros.
		LIBRARYINTERACTION,				//	Interacción con libro.
		
		STRIP,							//	Actividad sobre tira.
		VIEW360,						//	Actividad sobre 360.
		HOTSPOT,						//	Click sobre hotspot.
		;
		
		/**
		 * Método que devuelve el nombre en minúsculas del tipo de evento.
		 * @return
		 */
		public String getLiteral()
		{
			// Locale.ENGLISH keeps the result independent of the device language, so VISITPAGE
			// always becomes "visitpage".
			return this.toString().toLowerCase(Locale.ENGLISH);
		}
		
		/**
		 * Método para obtener una máscara de bits del tipo de evento.
		 * @return
		 */
		public int getMask()
		{
			// The int shift gives a distinct positive bit only for ordinals up to 30. For example,
			// ordinal 3 gives 8.
			return 1 << ordinal();
		}
		
		/**
		 * Método para obtener toda la máscara de TODOS los eventos posibles.
		 * @return
		 */
		public static long allEventsMask()
		{
			// With the 27 declared values this is 2^27 - 1 = 134217727. The shift is done in int,
			// so it has the same 30-ordinal limit as getMask.
			long mask = 0;
			
			for(int i = 0; i < values().length; i++)
				mask |= 1 << i;
			
			return mask;
		}
		
		/**
		 * Método para obtener un literal con todos los eventos posibles.
		 * @return
		 */
		public static String allEventsLiteral()
		{
			return "allevents";
		}
	};
	
	/**
	 * Interfaz para invocar al método send.
	 * La implementación valdrá como un "callback".
	 *
	 */
	public interface ISend
	{
		/**
		 * Envio del evento.
		 */
		public void Send();
		
	}
		
	/**
	 * Constructor por defecto.
	 * Sin argumentos y dejando el tipo de evento sin inicializar.
	 */
	public MetricEvent()
	{
		
	}
	
	/**
	 * Constructor con parámetro.
	 * Se especifica en la llamada al constructor el tipo de evento.
	 * @param type
	 */
	public MetricEvent(EventType type)
	{
		// A null type is ignored and mType stays null. getTypeValue then writes no type attribute.
		if(type != null)
			mType = type;
	}
	
	/**
	 * Establecer referencia a la implementación del envío del evento.
	 * @param sendImplementation
	 */
	public void setSendImplementation(ISend sendImplementation)
	{
		mSendImplementation = sendImplementation;
	}
	
	/**
	 * Invoca la implementación de envío establecida, si la hay.
	 */
	public void send()
	{
		// Does nothing when no implementation has been set.
		if(mSendImplementation != null)
			mSendImplementation.Send();
	}
	
	/**
	 * Creación attr tipo de evento.
	 * @return
	 */
	private String getTypeValue()
	{
		if(mType != null)
		{
			StringBuffer typeValue = new StringBuffer();
			typeValue.append(" type=\"");
			typeValue.append(mType.getLiteral());
			typeValue.append("\"");
			return typeValue.toString();
		}
		return "";
	}
	
	/**
	 * Contenido validado del elemento eventData.
	 * @return
	 */
	private String getEventDataValue()
	{
		return (mEventData != null)?mEventData.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento timeCtx.
	 * @return
	 */
	public String getTimeCtxValue()
	{
		return (mTimeCtx != null)?mTimeCtx.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento issueCtx.
	 * @return
	 */
	public String getIssueCtxValue()
	{
		return (mIssueCtx != null)?mIssueCtx.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento pubCtx.
	 * @return
	 */
	public String getPubCtxValue()
	{
		return (mPubCtx != null)?mPubCtx.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento mAppCtx.
	 * @return
	 */
	public String getAppCtxValue()
	{
		return (mAppCtx != null)?mAppCtx.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento deviceCtx.
	 * @return
	 */
	public String getDeviceCtxValue()
	{
		return (mDeviceCtx != null)?mDeviceCtx.toString() + "\n":"";
	}
	
	/**
	 * Contenido validado del elemento DeviceInfo.
	 * @return
	 */
	public String getDeviceInfoValue()
	{
		return (mDeviceInfo != null)?mDeviceInfo.toString() + "\n":"";
	}

	/**
	 * Contenido validado del elemento LoginCtx.
	 * @return loginCtx String
	 */
	public String getLoginCtxValue(){return (mLoginCtx != null)?mLoginCtx.toString() + "\n":"";}
	
	/**
	 * setType
	 * @param type
	 * @return
	 */
	public MetricEvent setType(EventType type)
	{
		mType = type;
		return this;
	}
	
	/**
	 * setEventData
	 * @param value
	 * @return
	 */
	public MetricEvent setEventData(EventData value)
	{
		mEventData = value;
		return this;
	}
	
	/**
	 * setTimeCtx
	 * @param value
	 * @return
	 */
	public MetricEvent setTimeCtx(TimeCtx value)
	{
		mTimeCtx = value;
		return this;
	}

	/**
	 * setIssueCtx
	 * @param value
	 * @return
	 */
	public MetricEvent setIssueCtx(IssueCtx value)
	{
		mIssueCtx = value;
		return this;
	}
	
	/**
	 * setPubCtx
	 * @param value
	 * @return
	 */
	public MetricEvent setPubCtx(PubCtx value)
	{
		mPubCtx = value;
		return this;
	}
	
	/**
	 * setAppCtx
	 * @param value
	 */
	public MetricEvent setAppCtx(AppCtx value)
	{
		mAppCtx = value;
		return this;
	}
	
	/**
	 * setDeviceCtx
	 * @param value
	 * @return
	 */
	public MetricEvent setDeviceCtx(DeviceCtx value)
	{
		mDeviceCtx = value;
		return this;
	}
	
	/**
	 * setDeviceInfo
	 * @param value
	 * @return
	 */
	public MetricEvent setDeviceInfo(DeviceInfo value)
	{
		mDeviceInfo = value;
		return this;
	}

	/**
	 * SetLoginCtx
	 * @param loginCtx LoginCtx
	 * @return MetricEvent
	 */
	public MetricEvent setLoginCtx(LoginCtx loginCtx)
	{
		mLoginCtx = loginCtx;
		return this;
	}
	
	/**
	 * getEventData
	 * @return
	 */
	public EventData getEventData()
	{
		return mEventData;
	}
	
	/**
	 * getType
	 * @return
	 */
	public EventType getType() 
	{
	    return mType;
	}
	
	/**
	 * getTimeCtx
	 * @return
	 */
	public TimeCtx getTimeCtx()
	{
		return mTimeCtx;
	}

	public PubCtx getPubCtx(){return mPubCtx;};

	/**
	 * getDeviceCtx
	 * @return
	 */
	public DeviceCtx getDeviceCtx(){return mDeviceCtx;}

	public LoginCtx getmLoginCtx(){return mLoginCtx;}

	/**
	 * clone
	 * @return
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Each part is copied through its own clone. The send implementation is not copied, so the
		// clone sends nothing until one is set.
		MetricEvent clone = new MetricEvent(mType);
		clone.setEventData((EventData) ((mEventData != null)?mEventData.clone():null));
		clone.setTimeCtx((TimeCtx) ((mTimeCtx != null)?mTimeCtx.clone():null));
		clone.setIssueCtx((IssueCtx) ((mIssueCtx != null)?mIssueCtx.clone():null));
		clone.setPubCtx((PubCtx) ((mPubCtx != null)?mPubCtx.clone():null));
		clone.setAppCtx((AppCtx) ((mAppCtx != null)?mAppCtx.clone():null));
		clone.setDeviceCtx((DeviceCtx) ((mDeviceCtx != null)?mDeviceCtx.clone():null));
		clone.setDeviceInfo((DeviceInfo) ((mDeviceInfo != null)?mDeviceInfo.clone():null));
		clone.setLoginCtx((LoginCtx) ((mLoginCtx != null)?mLoginCtx.clone():null));
		return clone;
	}
	
	/**
	 * cloneEvent
	 * @return
	 */
	public MetricEvent cloneEvent()
	{
		// Stays null when any clone call throws CloneNotSupportedException.
		MetricEvent metricEvent = null;
		try 
		{
			metricEvent = (MetricEvent) clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			Log.e(LOG_TAG, "Error en la llamada clone()");
		}
		
		return metricEvent;
	}
	
	/**
	 * Generación string XML representativo del elemento.
	 * @return
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Only the XML declaration is followed by a newline; the stylesheet instruction is not.
		// Children then appear in this fixed order, each ending in a newline.
		sb.append("<?xml version=\"1.0\"?>");
		sb.append("\n");
		sb.append("<?xml-stylesheet type=\"text/xsl\" href=\"metric.xsl\"?>");
		sb.append("<metricevent");
		sb.append(getTypeValue());
		sb.append(">");
		sb.append("\n");
		
		sb.append(getEventDataValue());

		sb.append(getTimeCtxValue());
		sb.append(getIssueCtxValue());
		sb.append(getPubCtxValue());
		sb.append(getAppCtxValue());
		sb.append(getDeviceCtxValue());
		sb.append(getDeviceInfoValue());
		sb.append(getLoginCtxValue());
		sb.append("</metricevent>");
		
		return sb.toString();
	}
	
	/**
	 * Buscar un valor en un JSONObject.
	 * @param jsonMetricEvent
	 * @param keyName
	 * @return
	 */
	private static String getValue(JSONObject jsonMetricEvent, String keyName)
	{
		try 
		{
			// getString turns a nested object into its JSON text, which the child fromJSON methods
			// parse again. A missing key gives null.
			return jsonMetricEvent.getString(keyName);
		} 
		catch (JSONException e) 
		{
			return null;
		}
	}
	
	/**
	 * Devolver un MetricEvent a partir de un string JSON.
	 * Este método hace el parsing, desciende por los elementos y varias veces invoca el fromJSON de elementos hijos.
	 * @param sJSONMetricEvent
	 * @return
	 */
	public static MetricEvent fromJSON(String sJSONMetricEvent)
	{
		MetricEvent metricEvent = null;
		
		try 
		{
			// The event is created before parsing, so text that fails to parse yields an empty
			// event rather than null.
			metricEvent = new MetricEvent();
			JSONObject jsonMetricEvent = new JSONObject(sJSONMetricEvent);
			
			//Establecer cada uno de los atributos llamando a cada fromJSON correspondiente.
			
			//Tipo
			metricEvent.mType = MetricEvent.EventType.valueOf(getValue(jsonMetricEvent, "-type"));
			//Evento
			metricEvent.mEventData = EventData.fromJSON(metricEvent.mType, getValue(jsonMetricEvent, "eventData"));
			//Contexto de tiempo
			metricEvent.mTimeCtx = TimeCtx.fromJSON(getValue(jsonMetricEvent, "timectx"));
			//Contexto de issue
			metricEvent.mIssueCtx = IssueCtx.fromJSON(getValue(jsonMetricEvent, "issuectx"));
			//Contexto de publicación.
			metricEvent.mPubCtx = PubCtx.fromJSON(getValue(jsonMetricEvent, "pubctx"));
			//Contexto de aplicación
			metricEvent.mAppCtx = AppCtx.fromJSON(getValue(jsonMetricEvent, "appctx"));
			//Contexto de dispositivo
			metricEvent.mDeviceCtx = DeviceCtx.fromJSON(getValue(jsonMetricEvent, "devicectx"));
			//Info de dispositivo
			metricEvent.mDeviceInfo = DeviceInfo.fromJSON(getValue(jsonMetricEvent, "deviceinfo"));
			//Info de login
			metricEvent.mLoginCtx = LoginCtx.fromJSON(getValue(jsonMetricEvent, "loginctx"));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return metricEvent;
	}
	
	/**
	 * Transformar todo el MetricEvent en JSON.
	 * Cada método toJSON de los elementos hijos realizará su conversión a JSON correspondiente y la concatena aquí.
	 * @return
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonMetricEvent = new JSONObject();
		try 
		{
			// When turned to text, the enum appears as its upper-case name, the form valueOf reads
			// back. The lower-case literal is used only in XML.
			jsonMetricEvent.put("-type", mType);
			// Absent parts are left out, and fromJSON reads a missing key back as null.
			if(mEventData!=null)
				jsonMetricEvent.put("eventData", mEventData.toJSON());
			
			if(mTimeCtx != null)
				jsonMetricEvent.put("timectx", mTimeCtx.toJSON());
			if(mIssueCtx != null)
				jsonMetricEvent.put("issuectx", mIssueCtx.toJSON());
						
			if(mPubCtx != null)
				jsonMetricEvent.put("pubctx", mPubCtx.toJSON());
			if(mAppCtx != null)
				jsonMetricEvent.put("appctx", mAppCtx.toJSON());		
			if(mDeviceCtx != null)
				jsonMetricEvent.put("devicectx", mDeviceCtx.toJSON());
			if(mDeviceInfo != null)
				jsonMetricEvent.put("deviceinfo", mDeviceInfo.toJSON());
			if(mLoginCtx != null)
				jsonMetricEvent.put("loginctx", mLoginCtx.toJSON());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return jsonMetricEvent;
	}
	
	//Elementos MetricEvent.
	private EventType mType;
	private EventData mEventData;
	private TimeCtx mTimeCtx;
	private IssueCtx mIssueCtx;
	private PubCtx mPubCtx;
	private AppCtx mAppCtx;
	private DeviceCtx mDeviceCtx;
	private DeviceInfo mDeviceInfo;
	private LoginCtx mLoginCtx;
	
	//Implementación del envío del evento.
	private ISend mSendImplementation;
}
