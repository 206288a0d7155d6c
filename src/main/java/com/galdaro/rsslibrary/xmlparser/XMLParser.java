package com.galdaro.rsslibrary.xmlparser;

import android.content.Context;

import com.galdaro.rsslibrary.classes.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Utilizar esta clase para realizar el parseo.
 */
public class XMLParser {

    private static final String CHARSET_PREFIX      = "charset=";
    private static final String UTF8                = "UTF-8";
    private static final String REQUEST_METHOD_GET  = "GET";

    private Channel      	mChannel;
    private Context            mContext;
    private int                newElements = 0;
    private long               mTimeThreshold;
    private JSONObject 	 	   mChannelJSONUpdate;
    private HttpURLConnection  mConnection;

    public XMLParser(Channel pChannel, long elementThreshold, Context context) {
        this.mChannel = pChannel;
        this.mContext = context;
        this.mTimeThreshold = elementThreshold;
    }

    /**
     * Returns the channel id on success and -1 if connecting or parsing throws. Feed types other
     * than 0 and 6 are not parsed, yet still return the id, with newElements left at 0 and the
     * update JSON null.
     */
    public int parse() {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // No resolver entidades externas del feed remoto
            try {
                // Failures to set these features are swallowed, so parsing goes on with the
                // factory defaults.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            SAXParser  sp = spf.newSAXParser();

            // Tipos de feed 0 y 6 se procesan como articulos
            switch (mChannel.getFeedType()) {

                case Channel.CHANNEL_TYPE_ARTICLES:
                case Channel.CHANNEL_TYPE_MEDIA_LIST:
                    XMLHandlerArticle handlerNew = new XMLHandlerArticle(mTimeThreshold, mChannel);
                    try {
                        sp.parse(getInputStream() , handlerNew); // Se inicia el parsing
                    } finally {
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                    }

                    newElements = handlerNew.getNewElements();
                    mChannelJSONUpdate = handlerNew.getChannelUpdateJSON();

                    break;
            }

        } catch (Exception e) {
            // Si hay alguna exepcion del parseo, devolvemos -1
            e.printStackTrace();
            return -1;
        }

        // CANAL PROCESADO
        return mChannel.getId();
    }

    private InputSource getInputStream() throws IOException {
        URL url = new URL(mChannel.getUrl());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        mConnection = urlConnection;
        urlConnection.setRequestMethod(REQUEST_METHOD_GET);

        InputStream stream = urlConnection.getInputStream();
        InputSource source = new InputSource(stream);
        // The encoding comes from the Content-Type header, so the parser decodes the bytes as the
        // server declares; without one, the parser detects it from the document.
        source.setEncoding(getCharsetFromContentType(urlConnection.getContentType()));

        return source;
    }

    /**
     * "text/xml; Charset=iso-8859-1" gives "ISO-8859-1". A null header or a header with no charset
     * parameter gives null. If there are several charset parameters, the last one wins.
     */
    private String getCharsetFromContentType(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] parts = contentType.split(";");
        String charset = "";
        for (String part : parts) {
            part = part.trim();
            // The prefix match ignores case, and the value is upper-cased.
            if (part.toLowerCase().startsWith(CHARSET_PREFIX)) {
                charset = part.substring(CHARSET_PREFIX.length()).replace("\"", "").trim().toUpperCase();
            }
        }
        if (charset.isEmpty() || charset.equals("")) {
            charset = null;
        }
        return charset;
    }

    public int getNewElements() {
        return newElements;
    }

    public JSONObject getChannelUpdateJSON() {
        return mChannelJSONUpdate;
    }
}
