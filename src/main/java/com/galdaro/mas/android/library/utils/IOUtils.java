/*
 * Static stream helpers: streamToString reads a whole stream as text and closes it through
 * silentClose, which logs close errors instead of throwing them.
 */
package com.galdaro.mas.android.library.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {
	
	public static void silentClose(Closeable closeable){
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String streamToString(InputStream  is){
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String str= "";
	    StringBuilder sb = new StringBuilder();

	    try {
			// readLine drops line breaks, so "a\nb" comes back as "ab"; after an IOException the
			// text read so far is returned.
			while((str = br.readLine())!= null)
				sb.append(str);
	    } catch (IOException e) {
			e.printStackTrace();
		} finally {
			silentClose(is);
		}
	    
	    return sb.toString();
	}

}
