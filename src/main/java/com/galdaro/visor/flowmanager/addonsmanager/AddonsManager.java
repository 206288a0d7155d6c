package com.galdaro.visor.flowmanager.addonsmanager;

import android.util.Log;
import android.util.SparseIntArray;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.addonsmanager.AddonParserTask.AddonParserLevel;
import com.galdaro.visor.flowmanager.addonsmanager.AddonParserTask.AddonParserTaskListener;
import com.galdaro.visor.xml.objects.Addons;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manager for the AddonsTask
 * 
 * When the FlowManager is ready to load a list of Addons it calls to the
 * AddonManager to create a list of the Task that have to do for downloading
 * the information.
 * 
 * It store the AddonsList into an instance of an AddonsCompacter that allow
 * compacting the DummyTypes of the information in a saved structure to improve
 * the available memory management.
 * 
 * */

public class AddonsManager implements AddonParserTaskListener{

	private static String LOG_TAG = "AddonsManager";
	private boolean LOG_FLOW = true;

	// Counter of pending Tasks
	private SparseIntArray mCounter;
	// Map of the states of addons to improve ask time
	private ConcurrentHashMap<String, Boolean> mStatus;
	// Executor of the AddonsTask
	private ExecutorService mPoolExecutor;
	// Memory saver tool
	private AddonsCompacter mCompacter;

	public AddonsManager(){
		mCounter = new SparseIntArray();
		mStatus = new ConcurrentHashMap<String, Boolean>();
		// With a single thread, tasks run one after another, so results reach the compacter in
		// submission order.
		mPoolExecutor = Executors.newSingleThreadExecutor();
		mCompacter = new AddonsCompacter();
	}

	public void parseAddonsOfPublicationType(String tputId, List<Addons> addonsList, String url, int position) {
		Log.d(LOG_TAG,"¿Inciar descarga suplementos para tpu: "+tputId+" ? Si.");
		AddonParserTask aux = null;
		for (Addons addons : addonsList) {
			// At TPU level the TPU id is also the owner id, and "-1" fills the unused pubId.
			aux = new AddonParserTask(tputId,"-1",tputId,position,AddonParserLevel.TPU_LEVEL,url,addons,this);
			mPoolExecutor.execute(aux);
		}
		// aux is only set when the list is non-empty. All tasks share the same position, so the
		// last task's position stands for the whole batch.
		if(addonsList.size()>0)
			addedTasksAt(aux.getPosition(),addonsList.size());
	}

	public void parseAddonsOfPublication(String tputId, String pubId, List<Addons> addonsList, String url, int position) {
		// Marked done before the tasks run, so alreadyAdded can be true while parsing continues;
		// isParsing tells the two apart.
		setAddonsOfPublicationDone(position,pubId);
		Log.d(LOG_TAG,"¿Inciar descarga suplementos para sup: "+pubId+" ? Si.");
		AddonParserTask aux = null;
		for (Addons addons : addonsList) {
			aux = new AddonParserTask(tputId, "-1", pubId, position, AddonParserLevel.PUB_LEVEL, url, addons, this);
			mPoolExecutor.execute(aux);

		}
		if(addonsList.size()>0)
			addedTasksAt(aux.getPosition(), addonsList.size());
	}

	public void parseAddonsOfDummy(String tputId,String pubId, String dummyId, List<Addons> addonsList, String url, String edc, int position) {
		// The key is pos_edc_dummyId, the one alreadyAdded looks up. Example: 2, "A", "7" gives
		// "2_A_7".
		setAddonsOfDummyDone(position, edc, dummyId);
		Log.d(LOG_TAG,"¿Inciar descarga suplementos para dummy: "+dummyId+" ? Si.");
		AddonParserTask aux = null;
		for (Addons addons : addonsList) {
			aux = new AddonParserTask(tputId,pubId,dummyId,position,AddonParserLevel.DUMMY_LEVEL,url,addons,this);
			mPoolExecutor.execute(aux);
		}
		if(addonsList.size()>0)
			addedTasksAt(aux.getPosition(),addonsList.size());
	}

	public List<DummyTypeListWrapper> getAddonsFor(String tpuId, String pubId, String dummyId, String edc){
		return mCompacter.get(tpuId, pubId, dummyId,edc);
	}

	public void setAddonsOfPublicationDone(int pos,String pubId) {
		// The order here is pubId then pos, unlike the dummy key.
		mStatus.put(pubId+"_"+pos, true);
	}

	public void setAddonsOfDummyDone(int pos,String edc, String dummyId) {
		mStatus.put(pos+"_"+edc+"_"+dummyId, true);
	}

	public void reset() {
		mCompacter.clear();
		mStatus.clear();
		synchronized (mCounter) {
			mCounter.clear();
		}
		Log.d(LOG_TAG,"Reset mQueue " );
	}

	public void moveTo(int pos)  {
	}

	/**
	 * Decrements the number of tasks pending at position
	 * @return the number of addons parsers still running, or -1 if none was registered
	 */
	private int taskFinishedAt(int position){
		synchronized (mCounter) {
			// Returns -1 when nothing was registered. A finish at 0 stores -1, so the count
			// crosses 0 only once.
			int task = mCounter.get(position,-1);
			if(task>-1) {
				task--;
				mCounter.put(position, task);
			}
			return task;
		}
	}

	/**
	 * Add the num tasks added to the counter at the specific position
	 * @param position of the parser
	 * @param num tasks added
	 */
	private void addedTasksAt(int position, int num){
		synchronized (mCounter) {
			int old = mCounter.get(position,0);
			// TPU, publication and dummy batches at the same position add to one shared count.
			mCounter.put(position, old+num);
		}
	}

	public boolean isParsing(int pos) {
		// False both when nothing was registered (-1) and when everything has finished (0).
		synchronized (mCounter) {
			return mCounter.get(pos,-1)>0;
		}
	}

	public boolean alreadyAdded(int pos, String edc, String pubId, String dummyId) {
		Boolean auxPub = mStatus.get(pubId+"_"+pos);
		if(auxPub==null)auxPub = false;
		Boolean auxDummy = mStatus.get(pos+"_"+edc+"_"+dummyId);
		if(auxDummy==null)auxDummy = false;

		Log.d(LOG_TAG,"¿Se añadieron los addos de la posicion "+pos+" y edc "+edc+"?");
		Log.d(LOG_TAG,"Los Addons de la pub "+pubId+": "+auxPub);
		Log.d(LOG_TAG,"Los addons del dummy "+dummyId+": "+auxDummy);
		// True only when both the publication flag and the dummy flag are set.
		return !auxPub ? false : (auxDummy ? true : false);

	}

	@Override
	public void onSuccess(AddonParserTask atask, List<DummyType> addonsParsed) {
		String edc = atask.getAddons().getEdc();
		String name = atask.getAddons().getName();

		switch (atask.getLevel()) {
		case TPU_LEVEL :
			mCompacter.addAddonsForTPU(atask.getId(), edc,name, addonsParsed);
			break;
		case PUB_LEVEL : 
			mCompacter.addAddonsForPub(atask.getId(),edc, name, addonsParsed);
			break;
		default : 
			// DUMMY_LEVEL lands here; the pubId_dummyId key matches the lookup in
			// AddonsCompacter.get.
			mCompacter.addAddonsForDummy(atask.getPubId()+"_"+atask.getId(),name,addonsParsed);
			break;
		}
		int numTask = taskFinishedAt(atask.getPosition());
		Log.d(LOG_TAG, "Terminado posicion "+atask.getPosition()+" Restantes: "+numTask+" Dummy: "+atask.toString());
		// Completion is reported from here, or from onError when the last pending task fails.
		if(numTask==0){
			Log.d(LOG_TAG, "Llamando a FlowManager para la posición "+atask.getPosition());
			VisorApp.getManager().onAddonsCompleted(atask.getPosition(), atask.getTPUId());
		}
	}

	@Override
	public void onError(AddonParserTask atask, Throwable error) {
		// A failed task still counts as finished, so the pending count keeps going down.
		int numTask = taskFinishedAt(atask.getPosition());
		Log.e(LOG_TAG, "Acabado con error la posición "+atask.getPosition()+" Restantes: "+numTask,error);
		if(numTask==0){
			Log.d(LOG_TAG, "Llamando a FlowManager para la posición "+atask.getPosition());
			VisorApp.getManager().onAddonsCompleted(atask.getPosition(), atask.getTPUId());
		}
	}

}
