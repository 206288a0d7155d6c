package com.galdaro.visor.flowmanager.addonsmanager;

import android.util.Log;

import com.galdaro.visor.pdfrender.ViewPagerRunnable;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.parser.dummies.PublicationDummiesParserSax2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Task to download and parse an Addon.
 * Needs a valid AddonsParserTaskListener.
 * Calls to the listener with a list of DummyTypes (if success) or with an error if the parse fails.
 * 
 * */

public class AddonParserTask extends ViewPagerRunnable {
	
	// Tag to debug
	private static final String LOG_TAG = "AddonParserTask";
	private static final boolean verbose = true;
	
	// Interface for calls
	public interface AddonParserTaskListener{
		public void onSuccess(AddonParserTask atask, List<DummyType> addonsParsed);
		public void onError(AddonParserTask atask, Throwable error);
	}

	public enum AddonParserLevel{TPU_LEVEL,PUB_LEVEL,DUMMY_LEVEL}

	// Id of the AddonsType of the Publication
	private String mTPUId;
	// Id of the publication of the dummy
	private String mPubId;
	// Id of the owner (tpu, pub or dummy)
	private String mId;
	// Level of the AddonsParserTask
	private AddonParserLevel mLevel;
	// Callback for the results
	protected AddonParserTaskListener mListener;
	// Base url to get the Addons resources
	private String mUrlBase;
	// Addons
	private Addons mAddon;


	/**
	 * pos is handed to ViewPagerRunnable and later read back through getPosition(); level decides
	 * which compacter structure receives the results.
	 */
	public AddonParserTask(String TPUId, String pubId, String Id, int pos,
			AddonParserLevel level, String url, Addons addon, AddonParserTaskListener listener) {
		super(pos);

		mTPUId = TPUId;
		mPubId = pubId;
		mId = Id;
		mLevel = level;
		mUrlBase = url;
		mAddon = addon;
		mListener = listener;

		Log.d(LOG_TAG, "Task Created ("+getPosition()+") " + mId );
	}

	public AddonParserLevel getLevel() {
		return mLevel;
	}

	public Addons getAddons() {
		return mAddon;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getTPUId() {
		return mTPUId;
	}
	
	public String toString() {
		return "AddonParserTask [mLevel=" + mLevel
				+ ", mAddon=" + mAddon + "]";
	}
	
	
	/**
	 * Only IOException and SAXException are passed to onError; each of them gets exactly one
	 * listener call per run.
	 */
	@Override
	public void run() {
		InputStream is = null;
		try {
			ResourcesManager resManager = ResourcesManager.getInstance();

			// Get XML Addon stream
			is = resManager.getResourceFromURL(this.mUrlBase+mAddon.getDummies());
			// Parse and send to listener
			PublicationDummiesParserSax2 parser = new PublicationDummiesParserSax2(is);
			// The listener runs on this task's executor thread, while the stream is still open; it
			// is closed in the finally block afterwards.
			mListener.onSuccess(this,parser.parse());
			
			Log.d(LOG_TAG, "Task Completed ("+getPosition()+") " + mId );
		} catch (IOException e) {
			mListener.onError(this,e);
			e.printStackTrace();
		} catch (SAXException e) {
			mListener.onError(this,e);
			e.printStackTrace();
		} finally{
			// Runs after both success and failure, so the stream is closed whichever path was
			// taken.
			IOUtils.silentClose(is);
		}

	}

	public String getPubId() {
		return mPubId;
	}


}
