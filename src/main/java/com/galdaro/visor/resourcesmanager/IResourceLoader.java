package com.galdaro.visor.resourcesmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Implemented by HTTPResourceLoader, which opens one connection per call. Its getSize returns -1
 * when the size is unknown, the server answers 404 or the request fails.
 */
public interface IResourceLoader {
	/**
	 * Gets a file from the specified path and saves it on disk 
	 * 
	 * @param path
	 * @param destinationPath where to save the file
	 * @return the file object
	 */
	public File getFileFromPathAndSave(String path, File destinationPath) throws Throwable;
	
	/**
	 * Gets a text file from the url specified by path
	 * 
	 * @param url
	 * @param userAgent
	 */
	public StringBuffer getStringBufferFromURL(String url, String userAgent) throws Throwable;

	/**
	 * Gets an File InputStream to be read from the url specified by path
	 * This is a GET request
	 *
	 * @param path
	 */
	public InputStream getInputStreamFromPath(String path) throws IllegalStateException, IOException;

	/**
	 * Gets a text file from the url specified by path
	 * 
	 * @param path
	 * @param requestPropertiesPOST
	 * @return
	 */
	public String getStringBufferPOSTRequest(String path, HashMap<String,String> requestPropertiesPOST) throws Throwable;
	
	/**
	 * Gets the size of the resource identified by this loader
	 * 
	 * @param path
	 * @return
	 */
	public long getSize(String path);
}
