/*
 * Manages the app's local resource store: it downloads packs over HTTP, unzips them, deletes them,
 * and locates files inside the global, TPU and issue payload trees under the recursos folder. A
 * single lazily created instance fixes, at construction, the base path and the density-specific
 * drawable folder that the path methods build on. Drawable lookups in each payload try the density
 * folder and then drawable-nodpi, except nine-patches, which are searched only in res/drawable.
 * Deletion failures are printed rather than thrown, and the asset openers return null for files
 * they cannot open.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.ResourceUtils;
import com.galdaro.visor.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesManager implements IResourcesManager  {

	private static final String LOG_TAG = "ResourcesManager";
	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed instance to other threads.
	 */
	private static volatile ResourcesManager _instance = null;
	public static final String RECURSOS_FOLDER = "recursos";
	public static final String QUIOSCOS_FOLDER = "quioscos";
	private String mLocalPathBase;
	/**
	 * Always replaced in the constructor by one of the drawable density folder names.
	 */
	private String mDensityDPI = "res/";
	
	private ResourcesManager() {
		
		// Only high, xhigh and xxhigh densities get their own folder; low, medium and any other
		// density, such as xxxhigh, use drawable-mdpi.
		switch (DeviceUtils.getScrenDensityDPI()) {
	        case DisplayMetrics.DENSITY_HIGH: mDensityDPI =  "drawable-hdpi"; break;
	        case DisplayMetrics.DENSITY_XHIGH: mDensityDPI =  "drawable-xhdpi"; break;
	        case DisplayMetrics.DENSITY_XXHIGH: mDensityDPI =  "drawable-xxhdpi"; break;
	        default: mDensityDPI =  "drawable-mdpi"; break;
        }
		
		// Must run before any path method, since it sets mLocalPathBase, which every path below is
		// built from.
		createDirectoryStructure();
	}
	
	public static ResourcesManager getInstance(){
		if ( _instance == null ){
			synchronized ( ResourcesManager.class ) {
				// The second check inside the lock stops two threads that both saw null from each
				// constructing an instance.
				if ( _instance == null ){
					_instance = new ResourcesManager();
				}
			}
		}
		return _instance;
	}
	
	private void createDirectoryStructure(){
		mLocalPathBase = IOUtils.getFilesDirectory().getAbsolutePath();
		final File recursosFolder = new File(mLocalPathBase + "/" + RECURSOS_FOLDER);
		// The mkdirs results are ignored; existing folders are left as they are.
		recursosFolder.mkdirs();
		final File quioscosFolder = new File(mLocalPathBase + "/" + QUIOSCOS_FOLDER);
		quioscosFolder.mkdirs();
	}
	
	public static String getLocalPath(){
		return getInstance().mLocalPathBase;
	}
	
	/**
	 * The download is saved relative to the local base, so resourcePath "recursos/x.zip" lands at
	 * the files directory plus "/recursos/x.zip".
	 */
	@Override
	public File getResourceFromURL(final String packPath, final String resourcePath)
			throws Throwable {
		return new HTTPResourceLoader().getFileFromPathAndSave(
				packPath, 
				new File(mLocalPathBase + "/" +resourcePath));
	}
	
	@Override
	public File getResourceFromURL(final String packPath, final String resourcePath, final String newname)
			throws Throwable {
				
		File fileOld = new HTTPResourceLoader().getFileFromPathAndSave(
				packPath, 
				new File(mLocalPathBase + "/" +resourcePath));
		File fileNew = new File(fileOld.getParent() + "/" + newname);
		// The boolean from renameTo is not checked; success is judged instead by whether the new
		// file exists afterwards.
		fileOld.renameTo(fileNew);
		if (!fileNew.exists()) throw new IOException("No se ha podido renombrar el archivo.");
		return fileNew;	
	}

	@Override
	public void downloadFromURLAndUnzip(final String zipPath, String resourcePath) throws Throwable {
		// The zip is deleted after extraction; this overload passes false for the unzip flag that
		// the three-argument overload lets callers choose.
		File localFile = this.getResourceFromURL(zipPath, resourcePath);
		if(localFile.exists()) {
			ZipUtils.unzip(localFile.getAbsolutePath(), false);
			localFile.delete();
		}
	}
	
	@Override
	public void downloadFromURLAndUnzip(final String zipPath, String resourcePath, boolean force) throws Throwable {
		File localFile = this.getResourceFromURL(zipPath, resourcePath);
		if(localFile.exists()) {
			ZipUtils.unzip(localFile.getAbsolutePath(), force);
			localFile.delete();
		}
	}

	@Override
	public long getSize(final String packPath){
		long size = new HTTPResourceLoader().getSize(packPath);
		// A size of -1 from the loader is reported as 0.
		return size == -1 ? 0 : size;
	}
	
	@Override
	public InputStream getResourceFromURL(final String packPath) throws IllegalStateException, IOException {
		return new HTTPResourceLoader().getInputStreamFromPath(packPath);
	}
	
	
	
	
	/*****************************	   GLOBALPAYLOAD	***************************************/
	
	@Override
	public void deleteGlobalpayload(){
		// Failures are only printed, so callers cannot tell whether the folder was removed.
		String path = mLocalPathBase +"/"+ RECURSOS_FOLDER + "/globalpayload_plus_android" ;
		try {
			IOUtils.deleteFolder(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteTPUpayload(final String tpuPayloadPath){
		// The TPU tree sits under a caller-given subfolder of recursos, unlike the fixed global
		// payload path.
		String path = mLocalPathBase + "/" + RECURSOS_FOLDER +"/"+ tpuPayloadPath +"/tpupayload_plus_android" ;
		try {
			IOUtils.deleteFolder(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public File getPathOfGlobalpayload(final String fileName, final boolean isCalledFromDrawable) {
		final String globalPayloadLocalPath = mLocalPathBase
				+ "/" + ResourcesManager.RECURSOS_FOLDER 
				+ "/globalpayload_plus_android/";
		// Example on an xhdpi device: "logo.png" is searched in res/drawable-xhdpi/ and then in
		// res/drawable-nodpi/, while a nine-patch name is searched only in res/drawable/;
		// non-drawable files are searched from the payload root.
		if (isCalledFromDrawable) {
			if (ResourceUtils.isNinePatch(fileName)) {
				final String father = globalPayloadLocalPath + "res/drawable/";
				return IOUtils.findFileWithName(father, fileName);				
			}
			final String father = globalPayloadLocalPath + "res/";
			File file = IOUtils.findFileWithName(father + mDensityDPI + "/", fileName);
			if (file == null) {
				file = IOUtils.findFileWithName(father+ "drawable-nodpi/", fileName);
			}
			return file;
		} else {
			return IOUtils.findFileWithName(globalPayloadLocalPath, fileName);
		}
	}
	
	@Override
	public File getPathOfTpupayload(final String fileName, final boolean isCalledFromDrawable) {
		// The TPU folder comes from the app-wide FlowContext, whereas the issue lookup below takes
		// its folder from the manager's current context.
		FlowContext context = VisorApp.getContext();	
		final String tpuPayloadLocalPath = mLocalPathBase
				+ "/" + ResourcesManager.RECURSOS_FOLDER 
				+ "/" + context.getTpupayloadPath() + "/" 
				+ "tpupayload_plus_android/";
		if (isCalledFromDrawable) {
			if (ResourceUtils.isNinePatch(fileName)) {
				final String father = tpuPayloadLocalPath + "res/drawable/";
				return IOUtils.findFileWithName(father, fileName);				
			}
			final String father = tpuPayloadLocalPath + "res/";
			File file = IOUtils.findFileWithName(father + mDensityDPI + "/", fileName);
			if (file == null) {
				file = IOUtils.findFileWithName(father+ "drawable-nodpi/", fileName);
			}
			return file;
		} else {
			return IOUtils.findFileWithName(tpuPayloadLocalPath, fileName);
		}
	}
	

	/*****************************	   ISSUEPAYLOAD		   ***************************************/
	
	
	public void deleteIssuepayload(final String issuePayloadPath){
		String path = mLocalPathBase +"/"+ RECURSOS_FOLDER +"/" ;
		path += issuePayloadPath +"/";
		path += "issuepayload_plus_android/";
		try {
			IOUtils.deleteFolder(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void deleteFile(String path){
		try {
			IOUtils.deleteFolder(mLocalPathBase + "/" + path);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public File getPathOfIssuepayload(final String fileName, final boolean isCalledFromDrawable) {
		FlowContext context = VisorApp.getInstance().manager.getCurrentContext();
		final String issuePayloadLocalPath = mLocalPathBase
				+ "/" + ResourcesManager.RECURSOS_FOLDER 
				+ "/" + context.getIssuepayloadPath() + "/" 
				+ "issuepayload_plus_android/";
		
		if (isCalledFromDrawable) {
			if (ResourceUtils.isNinePatch(fileName)) {
				final String father = issuePayloadLocalPath + "res/drawable/";
				return IOUtils.findFileWithName(father, fileName);				
			}
			final String father = issuePayloadLocalPath + "res/";
			File file = IOUtils.findFileWithName(father + mDensityDPI + "/", fileName);
			if (file == null) {
				file = IOUtils.findFileWithName(father+ "drawable-nodpi/", fileName);
			}
			return file;
		} else {
			return IOUtils.findFileWithName(issuePayloadLocalPath, fileName);
		}
	}
	
	
	@Override
	public InputStream getFileInAssetsFromGlobalpayload(final String name) {
		final String fullPath = mLocalPathBase
				+ "/" + ResourcesManager.RECURSOS_FOLDER 
				+ "/globalpayload_plus_android/"
				+ name;
		// Opens the file from the downloaded global payload; returns null after logging when it is
		// absent, and the caller owns the returned stream.
		try {
			return new FileInputStream(fullPath);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "getPlistWithTextFromGlobalpaylod. No existe el fichero " + fullPath);
		}
		return null;
	}

	@Override
	public InputStream getFileInAssets(String name) {
		try {
			final AssetManager assetManager = VisorApp.getInstance().getAssets();
			// Reads the APK's bundled assets rather than downloaded files, and returns null when
			// the asset cannot be opened.
			return assetManager.open(name);
		} catch (IOException e) {
			Log.e(LOG_TAG, "getPlistWithTextFromAssets. No existe el fichero en Assets");
		}
		return null;
	}

	public String getQuioscosLocalPath() {
		return mLocalPathBase + "/" + QUIOSCOS_FOLDER + "/";
	}

	public void deleteDummy(final String imagePath) {
		String fullUrl= IOUtils.getParentFolderOfPath(imagePath, 1);
		String fullFileFolderPath = getQuioscosLocalPath() + fullUrl;
		final File imageParentFolder = new File(IOUtils.getParentFolderOfPath(fullFileFolderPath));
		try {
			// When the parent folder exists and holds exactly one entry, the whole parent folder
			// is removed; otherwise only the computed folder is deleted.
			if (imageParentFolder.exists() && imageParentFolder.list().length == 1) {
				IOUtils.deleteFolder(imageParentFolder.getPath());
			} else {
				IOUtils.deleteFolder(fullFileFolderPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteDummies(String[] images) {
		for (String image : images) {
			deleteDummy(image);
		}
	}

	public String getApplicationDirectory() throws PackageManager.NameNotFoundException {
		PackageInfo pi = VisorApp.getInstance().getPackageManager().getPackageInfo(
				VisorApp.getInstance().getPackageName(), 0);
		// The data directory of this app's own package is the base used by copyFileToAppBase.
		return pi.applicationInfo.dataDir;
	}

	public String copyFileToAppBase(FileInputStream is, String filePath) throws IOException, PackageManager.NameNotFoundException {
		final String fullPath = getApplicationDirectory() + "/" + filePath;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(fullPath);
			// Copies in 4 KB chunks until read returns -1; only the output stream is closed here,
			// and the input stream stays open for the caller.
			byte[] buffer = new byte[4096];
	    	int r = 0;
	    	while ((r = is.read(buffer)) != -1) {
	    		outputStream.write(buffer, 0, r);
	    	}
		} finally {
			IOUtils.silentClose(outputStream);
		}

		// Returns the destination path; an existing file there is overwritten because
		// FileOutputStream truncates it.
		return fullPath;
	}
}
