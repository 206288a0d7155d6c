/*
 * Performs HTTP(S) requests with HttpURLConnection to save a download into a folder, read a text
 * body by GET or POST, open a raw response stream, or read a resource size with HEAD. Each request
 * method escapes the path with UrlHelper, runs initializeSSLContext, and opens a connection with
 * the same timeouts and User-Agent. It then checks the response code and reads the body. Cookies
 * live in the application-wide cookie store from VisorApp: updateCookies writes Set-Cookie values
 * into it after a response, and some methods put stored cookies back into a Cookie header. How a
 * 404 is reported differs per method.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.UrlHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Loads a resource from the location specified by the path by using the HTTP protocol
 */
public class HTTPResourceLoader implements IResourceLoader {
	/**
	 * Milliseconds, applied separately as the connect timeout and the read timeout. A request may
	 * wait 10 s to connect and then up to 10 s on each blocked read.
	 */
	private static final int TIME_OUT=10000;
	private static final String LOG_TAG = HTTPResourceLoader.class.getSimpleName();

	// HTTP 307 Temporary Redirect
	private static final int HTTP_TEMP_REDIRECT = 307;

	private final String RESPONSE_HEADER_COOKIES = "Set-Cookie";

	private final String REQUEST_METHOD_HEAD = "HEAD";
	private final String REQUEST_METHOD_GET = "GET";
	private final String REQUEST_METHOD_POST = "POST";

	/**
	 * Despite the prefix, getSize reads this as a response header.
	 */
	private final String REQUEST_PROPERTY_CONTENT_LENGTH = "Content-Length";
	private final String REQUEST_PROPERTY_USER_AGENT = "User-Agent";
	private final String REQUEST_PROPERTY_COOKIE = "Cookie";

	/**
	 * Sent as the User-Agent header by every request method.
	 */
	private String userAgent;
	private CookieManager mCookieManager;

	/**
	 * Takes the formatted user agent from AppConfig. The request methods use the cookie store from
	 * VisorApp directly rather than this cookie manager.
	 */
	public HTTPResourceLoader() {
		this.userAgent = AppConfig.getInstance().getUserAgentFormatted();
		this.mCookieManager = VisorApp.getInstance().getCookieManager();
	}
	
	/**
	 * Leaves mCookieManager null; cookie handling in the request methods does not depend on it.
	 */
	public HTTPResourceLoader(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * destinationFile is treated as a directory and is created together with its parents. The body
	 * is written to a file inside it named by IOUtils.getName of the escaped URL, replacing any
	 * file of that name.
	 */
	public File getFileFromPathAndSave(String path, File destinationFile) throws Resources.NotFoundException, IOException {
		String p = UrlHelper.stringByAddingPercentEscapesUsingEncoding(path);

        initializeSSLContext(VisorApp.getInstance().getApplicationContext());

        URL url = new URL(p);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
		conn.setRequestMethod(REQUEST_METHOD_GET);
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setRequestProperty(REQUEST_PROPERTY_USER_AGENT, userAgent);

		// set the cookies if it exists. Only the cookies of this host are sent, since
		// updateCookies stores each under the address that set it.
		List<HttpCookie> hostCookies = VisorApp.getInstance().getCookieStore().get(URI.create(url.toString()));
		if (hostCookies.size() > 0) {
			conn.setRequestProperty(REQUEST_PROPERTY_COOKIE, TextUtils.join(";", hostCookies));
		}

        // Only 307 and 404 are logged; no response code stops the method here.
        int responseCode = conn.getResponseCode();
        switch(responseCode){
			case HTTP_TEMP_REDIRECT:
				Log.w(LOG_TAG, "Temporary Redirect (check cookies)");
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				Log.e(LOG_TAG, "Error code [" + responseCode + "] - " + path);
				break;
		}

        //Crea fichero en disco
		destinationFile.mkdirs();
		File file = new File(destinationFile.getAbsolutePath() + "/" + IOUtils.getName(p));
		
		// Opening the body before creating the output file matters. For a 404 or another error
		// code getInputStream throws, so no empty file is left, though the directory made above
		// stays.
		InputStream inputStream = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		// Both streams are closed even if copying fails. The partly written file is not deleted,
		// and updateCookies is then skipped.
		try {
			IOUtils.copyStream(inputStream, fos);
		}finally{
			IOUtils.silentClose(fos);
			IOUtils.silentClose(inputStream);
		}

		// actualizar cookie manager
		updateCookies(conn);

		return file;
	}

	/**
	 * Convenience GET that stores any cookies from the response.
	 */
	public StringBuffer getStringBufferFromURL(String path, String userAgent) throws Throwable{
		return this.getStringBufferFromURL(path, userAgent, null, true);
	}

	/**
	 * A null map makes a GET; a non-null map makes a POST whose body is the map form-encoded by
	 * getQuery. No Cookie header is sent here, and the cookies flag only controls whether
	 * Set-Cookie values from the response are stored.
	 */
	public StringBuffer getStringBufferFromURL(String path, String userAgent, HashMap<String, String> requestPropertiesPOST, boolean cookies) throws IOException, Resources.NotFoundException {
		String p = UrlHelper.stringByAddingPercentEscapesUsingEncoding(path);
		HttpURLConnection conn;

        initializeSSLContext(VisorApp.getInstance().getApplicationContext());

        URL url = new URL(p);

		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setRequestProperty(REQUEST_PROPERTY_USER_AGENT, this.userAgent);

		if (requestPropertiesPOST == null) { //conexion GET
			conn.setRequestMethod(REQUEST_METHOD_GET);
		}
		else{ //conexion POST
			conn.setRequestMethod(REQUEST_METHOD_POST);
			// setDoInput and setDoOutput to true when we use Post method.
			conn.setDoInput(true);
			conn.setDoOutput(true);

			//envia parametros de tipo POST conexion HTTP
			List<Pair<String,String>> params = new ArrayList<Pair<String,String>>();
			// params is only checked for emptiness, so an empty map still sends a POST, just with
			// no body written.
			for(String key : requestPropertiesPOST.keySet()){
				params.add(new Pair<String,String>(key,requestPropertiesPOST.get(key)));
			}

			if (!params.isEmpty()) {
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				try {
					writer.write(getQuery(requestPropertiesPOST));
					writer.flush();
				}finally{
					if(writer!=null) {
						writer.close();
						os.close();
					}
				}
			}
		}

        // getResponseCode sends the request, so the POST body must already be written at this
        // point.
        int responseCode = conn.getResponseCode();
        switch(responseCode){
            case HttpURLConnection.HTTP_OK:
                break;
            case HTTP_TEMP_REDIRECT:
                Log.w(LOG_TAG, "Temporary Redirect (check cookies)");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                // A 404 becomes Resources.NotFoundException carrying the escaped URL. Other error
                // codes pass on and make getInputStream throw IOException below.
                throw new Resources.NotFoundException(p);
            default:
                break;
        }

		// actualizar cookie manager
		if(cookies)
			updateCookies(conn);

		InputStream inputStream = conn.getInputStream();
		
		// Reads with the platform default charset. readLine drops line breaks, so a body with the
		// lines a and b comes back as ab.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuffer stringBuff = new StringBuffer();
		try {
			while ((line = reader.readLine()) != null) {
				stringBuff.append(line);
			}
		} finally {
			reader.close();
		}
		
		return stringBuff;
	}

	/**
	 * Joins the map as name=value pairs separated by &, with both sides URL-encoded in UTF-8, in
	 * HashMap iteration order. For example, q mapped to "a b" and n to "1&2" gives q=a+b&n=1%262
	 * (pair order may vary). A null key or value makes URLEncoder throw NullPointerException.
	 */
	private String getQuery(HashMap<String,String> requestPropertiesPOST) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (String param : requestPropertiesPOST.keySet())
		{
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(param, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(requestPropertiesPOST.get(param), "UTF-8"));
		}

		return result.toString();
	}

    /**
     * Sends no Cookie header but stores response cookies. A 404 is only logged, after which
     * getInputStream throws. The caller owns the returned stream and must close it.
     */
    public InputStream getInputStreamFromPath(String path) throws IOException{
        String p = UrlHelper.stringByAddingPercentEscapesUsingEncoding(path);

        URL url = new URL(p);

        initializeSSLContext(VisorApp.getInstance().getApplicationContext());

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(REQUEST_METHOD_GET);
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestProperty(REQUEST_PROPERTY_USER_AGENT, userAgent);

        int responseCode = conn.getResponseCode();
        switch(responseCode){
            case HTTP_TEMP_REDIRECT:
                Log.w(LOG_TAG, "Temporary Redirect (check cookies)");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                Log.e(LOG_TAG, "Error code [" + responseCode + "] - " + p);
                break;
        }

        // actualizar cookie manager
        updateCookies(conn);

        return conn.getInputStream();
    }

	/**
	 * Always a POST. The map must not be null, since its keySet is read, and an empty map sends no
	 * body. Stored cookies for this URL are sent. Response cookies are stored only after the whole
	 * body has been read, so a read failure skips them. As in getStringBufferFromURL, line breaks
	 * are dropped from the result.
	 */
	public String getStringBufferPOSTRequest(String path, HashMap<String,String> requestPropertiesPOST) throws Throwable{
		String p = UrlHelper.stringByAddingPercentEscapesUsingEncoding(path);
		URL url = new URL(p);

        initializeSSLContext(VisorApp.getInstance().getApplicationContext());

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(REQUEST_METHOD_POST);
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setRequestProperty(REQUEST_PROPERTY_USER_AGENT, userAgent);

		// setDoInput and setDoOutput to true when we use Post method.
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// set the cookies if it exists
		List<HttpCookie> hostCookies = VisorApp.getInstance().getCookieStore().get(URI.create(url.toString()));
		if (hostCookies.size() > 0) {
			conn.setRequestProperty(REQUEST_PROPERTY_COOKIE, TextUtils.join(";", hostCookies));
		}

		//envia parametros de tipo POST conexion HTTP
		List<Pair<String,String>> params = new ArrayList<Pair<String,String>>();
		for(String key : requestPropertiesPOST.keySet()){
			params.add(new Pair<String,String>(key,requestPropertiesPOST.get(key)));
		}
		if (!params.isEmpty()) {
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			try {
				writer.write(getQuery(requestPropertiesPOST));
				writer.flush();
			}finally{
				if(writer!=null) {
					writer.close();
					os.close();
				}
			}
		}

        int responseCode = conn.getResponseCode();
        switch(responseCode){
            case HttpURLConnection.HTTP_OK:
                break;
            case HTTP_TEMP_REDIRECT:
                Log.w(LOG_TAG, "Temporary Redirect (check cookies)");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new Resources.NotFoundException(p);
            default:
                break;
        }

		InputStream inputStream = conn.getInputStream();

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder stringBuff = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				stringBuff.append(line);
			}
		} finally {
			reader.close();
		}

		// actualizar cookie manager
		updateCookies(conn);

		return stringBuff.toString();
	}

	/**
	 * Takes the first cookie of each Set-Cookie value and adds it under the connection's URI, so
	 * it goes back to that host only. A malformed value makes HttpCookie.parse throw
	 * IllegalArgumentException.
	 */
	private void updateCookies(HttpURLConnection conn) {
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		List<String> cookiesHeaders = headerFields.get(RESPONSE_HEADER_COOKIES);
		if(cookiesHeaders != null){
			for(String cookie : cookiesHeaders){
				// HttpCookie.parse can return several cookies for one header value, but only the
				// first is kept.
				HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
				URI uri = URI.create(conn.getURL().toString());
				VisorApp.getInstance().getCookieStore().add(uri , httpCookie);
			}
		}
	}

	/**
	 * Issues a HEAD request and returns the Content-Length header as a number; for example, a
	 * header of 2048 gives 2048. It returns -1 for a 404, a missing or empty header, or any
	 * IOException, while a non-numeric header escapes as NumberFormatException. Every cookie in
	 * the store is sent, not only those for this host, and response cookies are not stored.
	 */
	public long getSize(String path){

		HttpURLConnection con;
        try {
            initializeSSLContext(VisorApp.getInstance().getApplicationContext());

			String p = UrlHelper.stringByAddingPercentEscapesUsingEncoding(path);
			URL url = new URL(p);

			con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(REQUEST_METHOD_HEAD);
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            con.setRequestProperty(REQUEST_PROPERTY_USER_AGENT, userAgent);

			// set the cookies if it exists
			if (VisorApp.getInstance().getCookieStore().getCookies().size() > 0) {
				con.setRequestProperty(REQUEST_PROPERTY_COOKIE, TextUtils.join(";", VisorApp.getInstance().getCookieStore().getCookies()));
			}

            int responseCode = con.getResponseCode();
            switch(responseCode){
                case HTTP_TEMP_REDIRECT:
                    Log.w(LOG_TAG, "Temporary Redirect (maybe cookies)");
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    return -1;
            }

			String contentLenght = con.getHeaderField(REQUEST_PROPERTY_CONTENT_LENGTH);
			
			if(contentLenght!=null && !contentLenght.isEmpty()){
				return Long.parseLong(contentLenght);
			}
			else{
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Builds one line per stored cookie with its name, value, max age passed to Date, domain, path
	 * and ports. A null store gives an empty string.
	 */
	private String debugShowCookies(CookieStore cookieStore){
		String cookiesDebug = "";
		if(cookieStore != null) {
			List<HttpCookie> cookies = cookieStore.getCookies();
			for(HttpCookie cookie : cookies){
				cookiesDebug += cookie.getName()+"=\\"+cookie.getValue()+" expire ("+new Date(cookie.getMaxAge())+") domain ("+
						cookie.getDomain()+") path ("+cookie.getPath()+") ports ("+cookie.getPortlist()+") \n";
			}
		}
		return cookiesDebug;
	}

	/**
	 * Runs only on API level 19 and below. The TLSv1.2 context obtained first is not kept, and its
	 * NoSuchAlgorithmException is only printed. ProviderInstaller then asks Google Play services
	 * to update the security provider. Its failures are also only printed, so the request still
	 * goes ahead with the existing provider.
	 */
	public static void initializeSSLContext(Context mContext){
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			try {
				SSLContext.getInstance("TLSv1.2");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
            try {
                ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
		}
	}

}
