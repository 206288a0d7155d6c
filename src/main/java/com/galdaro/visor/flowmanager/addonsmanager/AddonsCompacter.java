package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to compact the AddonsInfo
 * 
 * It has a structure to store the AddonsList of the dummyTypes,
 * the information about the dummyType stored is (nameAddons (String), dummyType (DummyType)).
 * Other structures store pointer (Integers) to the pool to find the 
 * aplicables dummyTypes.
 * 
 * It allows asking for the aplicable Addons for a dummyType.
 * 
 * */
public class AddonsCompacter{

	// mAddons assigned to the PublicationType of the publications {tpuId - (edc - List<List<Integer>>)}
	private HashMap<String,Map<String,List<List<Integer>>>> mAddonsPublicationType = new HashMap<String, Map<String,List<List<Integer>>>>();
	// mAddons assigned to the Publication {publicationId - (edc - List<List<Integer>>)}
	private HashMap<String,Map<String,List<List<Integer>>>> mAddonsInPublication = new HashMap<String, Map<String,List<List<Integer>>>>();
	// mAddons assigned to the Dummy type {pubId_dummyId - List<List<Integer>>}
	private Map<String,List<List<Integer>>> mAddonsInDummy = new HashMap<String, List<List<Integer>>>();
	// List to store the dummyTypes
	private List<DummyTypeWrapper> mAddons = new ArrayList<DummyTypeWrapper>();

	public AddonsCompacter(){
		
	}
	
	/**
	 * Every map holds indices into mAddons, so the pool and the maps must always be cleared
	 * together.
	 */
	public synchronized void clear(){
		mAddonsPublicationType.clear();
		mAddonsInPublication.clear();
		mAddonsInDummy.clear();
		mAddons.clear();
	}
	
	
	/**
	 * Method to add an AddonsList to the Compacter.
	 * */
	public synchronized void addAddonsForTPU(String tpubId, String edc,String name, List<DummyType> addonsList){
		List<Integer> pointers = preparePointerList(name, addonsList);
		insertTPU(tpubId,edc, pointers);
	}
	
	/**
	 * Method to add an AddonsList to the Compacter.
	 * */
	public synchronized void addAddonsForPub(String pubId, String edc, String name, List<DummyType> addonsList){
		List<Integer> pointers = preparePointerList(name, addonsList);
		insertPub(pubId,edc, pointers);
	}
	
	/**
	 * Method to add an AddonsList to the Compacter.
	 * */
	public synchronized void addAddonsForDummy(String key, String name, List<DummyType> addonsList){
		List<Integer> pointers = preparePointerList(name, addonsList);
		insertDummy(key,pointers);
	}
	
	/**
	 * Method to get the list<DummyTypeWrappers> (DummyType with its type) applicables 
	 * to the DummyType of the parameters.
	 * @param tputId
	 * @param pubId
	 * @param dummyId
	 * @param edc
	 */
	public synchronized List<DummyTypeListWrapper> get(String tputId, String pubId, String dummyId, String edc){
		// A Set, so a pointer list reached through several levels is compacted once. Lists compare
		// by contents, so two lists holding the same indices, e.g. [0, 2], also collapse into one.
		Set<List<Integer>> result = new HashSet<List<Integer>>();
		
		// The key format pubId_dummyId must match the one AddonsManager builds for DUMMY_LEVEL
		// results.
		if(mAddonsInDummy.get(pubId+"_"+dummyId) != null && mAddonsInDummy.get(pubId+"_"+dummyId) != null)
			result.addAll(mAddonsInDummy.get(pubId+"_"+dummyId));
		// Lists stored under "*" apply to every edc and are merged with the ones stored under the
		// exact edc.
		if(mAddonsInPublication.get(pubId) != null && mAddonsInPublication.get(pubId).get("*")!= null)
			result.addAll(mAddonsInPublication.get(pubId).get("*"));
		if( mAddonsPublicationType.get(tputId) != null && mAddonsPublicationType.get(tputId).get("*") != null)
			result.addAll(mAddonsPublicationType.get(tputId).get("*"));
		if(mAddonsInPublication.get(pubId) != null && mAddonsInPublication.get(pubId).get(edc)!= null)
			result.addAll(mAddonsInPublication.get(pubId).get(edc));
		if( mAddonsPublicationType.get(tputId) != null && mAddonsPublicationType.get(tputId).get(edc) != null )
			result.addAll(mAddonsPublicationType.get(tputId).get(edc));
		
		
		// HashSet iteration order is unspecified, so the result does not follow the level order of
		// the lookups above.
		return compact(result);
	}
	
	/**
	 * Method to compact the list of list of integers in list of DummyType
	 * It uses the pool to get the dummyType Wrapped with the name (to know type)
	 * @param pointers
	 */
	private List<DummyTypeListWrapper> compact(Set<List<Integer>> pointers){
		// Each wrapper takes the name of the last element of its list. An empty pointer list keeps
		// the previous list's name, or "" when it comes first.
		String name="";
		List<DummyTypeListWrapper> toRet = new LinkedList<DummyTypeListWrapper>();
		for (List<Integer> list : pointers) {
			List<DummyType> aux = new ArrayList<DummyType>();
			for (Integer index : list) {
				// Indices stay valid because the pool is only appended to, until clear() empties
				// every structure at once.
				DummyTypeWrapper aux2 = mAddons.get(index);
				aux.add(aux2.getAddon());
				name = aux2.getName();
			}
			toRet.add(new DummyTypeListWrapper(name, aux));
		}
		return toRet;
	}
	
	/**
	 * Method to prepare the pointer list to store into the structures.
	 * It only adds the addons that isn't on the pool
	 * @param name
	 * @param addonsList
	 */
	private List<Integer> preparePointerList(String name, List<DummyType> addonsList){
		List<Integer> pointers = new ArrayList<Integer>();
		for (DummyType addon : addonsList) {
			
			DummyTypeWrapper aux = new DummyTypeWrapper(name,addon);
			
			// Deduplication uses DummyTypeWrapper.equals on name and addon. The search is linear,
			// so adding n addons to a pool of m costs about n·m comparisons.
			int index = findAddon(aux);
			if(index==-1)
				index = insertAddon(aux);
			
			// An addon that appears twice in the same list yields the same index twice.
			pointers.add(index);
		}
		
		return pointers;
	}
	
	/**
	 * 
	 * Method to get the index of the pool of the Addon, or -1 if it isn't there.
	 * 
	 * ***WARNING***
	 * -Depending on the number of mAddons that has the pool this NEEDS A BIGGER METHOD
	 * 
	 * @param addon
	 */
	private Integer findAddon(DummyTypeWrapper addon){
		int index = 0;
		for (DummyTypeWrapper dummyTypeWrapper	: mAddons) {
			if(dummyTypeWrapper.equals(addon)){
				return index;
			}
			index ++;
		}
		return -1;
	}
	
	
	/*******************
	 * Insert Methods. *
	 * *****************
	 * 
	 * Insert the parameter to the correct structure, structure made to improve
	 * the ask time of addons for dummyType, but spend more space.
	 * 
	 * */
	
	/**
	 * From a AddonsTypeId assigned to a Publication
	 * @param key
	 * @param edc
	 * @param pointers
	 */
	private void insertTPU(String key, String edc,List<Integer>pointers) {
		
		Map<String, List<List<Integer>>> toIns ;
		
		if(mAddonsPublicationType.containsKey(key)){
			toIns = mAddonsPublicationType.get(key);
			if(toIns.containsKey(edc))
				toIns.get(edc).add(pointers);
			else{
				List<List<Integer>> aux = new ArrayList<List<Integer>>();
				aux.add(pointers);
				toIns.put(edc,  aux);
			}
		}else{
			toIns = new HashMap<String, List<List<Integer>>>();
			List<List<Integer>> aux = new ArrayList<List<Integer>>();
			aux.add(pointers);
			toIns.put(edc,  aux);			
		}
		
		// Putting back an existing map changes nothing; the put only matters when toIns was just
		// created.
		mAddonsPublicationType.put(key,toIns);
	}
	
	/**
	 * From a Publication assigned id
	 * @param key
	 * @param edc
	 * @param pointers
	 */
	private void insertPub(String key, String edc, List<Integer> pointers) {
		Map<String, List<List<Integer>>> toIns ;
		
		if(mAddonsInPublication.containsKey(key)){
			toIns = mAddonsInPublication.get(key);
			if(toIns.containsKey(edc))
				toIns.get(edc).add(pointers);
			else{
				List<List<Integer>> aux = new ArrayList<List<Integer>>();
				aux.add(pointers);
				toIns.put(edc, aux);
			}
		}else{
			toIns = new HashMap<String, List<List<Integer>>>();
			List<List<Integer>> aux = new ArrayList<List<Integer>>();
			aux.add(pointers);
			toIns.put(edc, aux);		
		}
		mAddonsInPublication.put(key,toIns);	
	}

	/**
	 * From a Dummy Instance assigned id
	 * @param dummyId
	 * @param pointers
	 */
	private void insertDummy(String dummyId, List<Integer> pointers) {
		
		// Appends rather than replaces, so parsing the same dummy twice stores two pointer lists;
		// identical ones merge in get().
		if(mAddonsInDummy.containsKey(dummyId))
			mAddonsInDummy.get(dummyId).add(pointers);
		else{
			List<List<Integer>> aux = new ArrayList<List<Integer>>();
			aux.add(pointers);
			mAddonsInDummy.put(dummyId, aux);
		}
	}
	
	/**
	 * Method to actually insert into the pool the Addon.
	 * @param addon
	 * @return the index of the addon in the pool
	 */
	private Integer insertAddon(DummyTypeWrapper addon){
		// The index is the size before adding, e.g. a pool of 3 returns 3.
		Integer retPos = mAddons.size();
		mAddons.add(addon);
		return retPos;
	}
	
}
