/*
 * Contract for fetching URLs, reading assets, finding files in the global, Tpupayload and issue
 * payloads, deleting files and sizing remote resources. The resolver classes in this package call
 * the getPathOf lookups on ResourcesManager.getInstance() and treat a null File as not found.
 */
package com.galdaro.visor.resourcesmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interfaz para el gestor de recursos de Visor
 */
public interface IResourcesManager {
	/**
	 * Returns a stream, while the two overloads below save into destinationFolder and return the
	 * File.
	 */
	public InputStream getResourceFromURL(String urlString) throws IllegalStateException, IOException;
	public File getResourceFromURL(String destinationFolder, String urlString, String userAgent) throws Throwable;
	public File getResourceFromURL(String destinationFolder, String urlString) throws Exception, Throwable;
	public void downloadFromURLAndUnzip(String urlString, String userAgent) throws Throwable;
	/**
	 * The extra flag chooses whether the downloaded zip is deleted after unzipping.
	 */
	public void downloadFromURLAndUnzip(String urlString, String userAgent, boolean deleteFileZipAfterUnzip) throws Throwable;

	public InputStream getFileInAssets(String fullname);
	public InputStream getFileInAssetsFromGlobalpayload(String fileName);

	//globalpayload
	public File getPathOfGlobalpayload(String fileName, boolean findIntoGlobalpayloadGone);
	public void deleteGlobalpayload();
	//tpupayload
	public File getPathOfTpupayload(String fileName, boolean findIntoTpupayloadGone);
	public void deleteTPUpayload(String tpuPayloadPath);
	//issuepayload
	public File getPathOfIssuepayload(String fileName, boolean findInIssuepayloadGone);
	//Delete File
	public void deleteFile(String filePath);
	//Obtiene el peso del elemento apuntado por la url
	public long getSize(String urlString);
}
