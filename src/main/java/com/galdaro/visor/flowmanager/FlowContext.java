/*
 * Holds the viewer's navigation state: the selected system, publication type, publication, dummy
 * or addon, and page and item. From that state it derives relative paths, download URLs and
 * internal ids. Selecting a type resets the publications, edition, URL base, output path, addon
 * permissions and both metric contexts. Selecting a publication or an edition rebuilds the
 * publication and edition entries of PubCtx and clears its addon. The output path is cached in
 * mPathtoOutput, and every selection setter clears it to "" so that getOutputPath recomputes it
 * lazily. Serialization is hand-written: writeObject and readObject must keep the same field
 * order, and the metric contexts travel as JSON strings.
 */
package com.galdaro.visor.flowmanager;

import android.text.TextUtils;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.ThreadUtils;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clase con un pequeño API para establecer correctamente los valores
 * según se van navegando las distintas vistas de la aplicación.
 * El contexto siempre debería ser consistente.
 * 
 */
public class FlowContext implements Serializable {

	private static final long serialVersionUID = 8553507335088156182L;
	/**
	 * Ids start empty, so path builders work before anything is selected; for example,
	 * getTpupayloadPath returns "/" at that point.
	 */
	private String mIdSys = "";
	private String mIdTpu = "";
	private String mIdPub = "";
	/**
	 * Set through setNextPublications and reset to null whenever a new type is selected.
	 */
	private String mNextPub;
	private String mIdDummy = "";
	/**
	 * Keyed by publication id, because addPublication uses pub.getId(). The map is swapped for an
	 * empty one when the selected type changes.
	 */
	private ConcurrentHashMap<String, Publication> mPublications;
	private List<PublicationType> mPublicationTypes;
	private String mUrlTPUBase;
	/**
	 * An empty string means the path has not been computed yet; getOutputPath fills it in on
	 * demand.
	 */
	private String mPathtoOutput;
	private int mPageId = 0;
	private int mIndexStackPage; // Índice de la página seleccionada
	private int mItemId;
	/**
	 * Loaded lazily on the first getTextForKey call. It is not serialized, so it is null again
	 * after deserialization.
	 */
	private Dict mTranslatedTexts = null;

	/**
	 * Each wrapper holds a list of DummyType. This list is searched by id whenever the current
	 * dummy id is not among the selected publication's own dummies.
	 */
	private List<DummyTypeListWrapper> mAddons;

	/**
	 * Cleared through clearAddonsMap whenever a matching type is selected.
	 */
	private Map<String, Boolean> mCanDownloadAddonsMap;

	// Estados acerca del contexto
	private String mCurrentEdc;
	private PubCtx mPubCtx;
	private IssueCtx mIssueCtx;

	/**
	 * Starts with an empty output path and fresh metric contexts, so the first getOutputPath call
	 * computes the path from the selection.
	 */
	public FlowContext() {
		mPublicationTypes = new LinkedList<>();
		mPublications = new 
				ConcurrentHashMap<String, Publication>();
		setOutputPath("");
		mPubCtx = new PubCtx();
		mIssueCtx = new IssueCtx();
		mCanDownloadAddonsMap = new HashMap<>();
		mPageId = 0;
	} 

	
	
	/*
	 * Reconstruir el contexto
	 */
	public FlowContext(String sysId, String tpuId, String pubId, String dummyId, String pubCtx, String localPath) {
		// Restores ids from saved values. The pubCtx argument is JSON parsed by PubCtx.fromJSON,
		// while mIssueCtx stays fresh. Because localPath becomes the cached output path, a call
		// such as getOutputPath returns localPath + "/" without looking up any publication.
		this();
		mIdSys = sysId;
		mIdTpu = tpuId;
		mIdPub = pubId;
		mIdDummy = dummyId;
		mPubCtx = PubCtx.fromJSON(pubCtx);
		setOutputPath(localPath);
	}

	public ConcurrentHashMap<String, Publication> getPublications() {
		return mPublications;
	}

	public void addPublication(Publication pub) {
		mPublications.put(pub.getId(), pub);
	}

	public void addAllPublication(Map<String, Publication> pubs) {
		mPublications.putAll(pubs);
	}

	public String getIdPub() {
		return mIdPub;
	}

	public String getIdTpu() {
		return mIdTpu;
	}
	public String getIdDummy() {
		return mIdDummy;
	}

	public LinkedList<Publication> getPublicationsOrdered() {
		// Sorts a copy of the map's values, newest first, because rhs is compared to lhs. Dates d1
		// < d2 give the order [d2, d1], and the map itself is left untouched.
		LinkedList<Publication> orderedPubs = new LinkedList<Publication>(
				mPublications.values());

		Collections.sort(orderedPubs, new Comparator<Publication>() {

			@Override
			public int compare(Publication lhs, Publication rhs) {
				return rhs.getDate().compareTo(lhs.getDate());
			}
		});
		return orderedPubs;
	}

	public List<PublicationType> getPublicationTypes() {
		return mPublicationTypes;
	}

	public int getPublicationTypesSize() {
		return mPublicationTypes.size();
	}

	public String getUrlBase() {
		return mUrlTPUBase;
	}

	private void setUrlBase(String urlBase) {
		// A null url is still stored; the only extra step it causes is the
		// ThreadUtils.printStackTrace call.
		if(urlBase == null){
			ThreadUtils.printStackTrace();
		}
		mUrlTPUBase = urlBase;
	}

	public void setIdPub(String pubId) {
		mIdPub = pubId;
		// The publication must already be in mPublications, because its fields feed the new Pub
		// entry and its default dummy for mCurrentEdc feeds the Edc entry.
		Publication currentPub = mPublications.get(mIdPub);
		
		mPubCtx.setPub(new PubCtx.Pub(currentPub.getId(),currentPub.getStoreproductid(),currentPub.getProductid(), currentPub.getConsumid(), currentPub.getNum(),currentPub.getDate(),currentPub.getName()));
		DummyType currentDummyType = currentPub.getDummyByDefault(mCurrentEdc);
		mPubCtx.setEdc(new PubCtx.Edc(currentDummyType.getId(),currentDummyType.getName()));
		
		mPubCtx.setAddon(null);
		
		setOutputPath("");
	}

	public void setIdTpu(String tpuId) {
		// The previous type id is read from the manager's current context, not from mIdTpu, to
		// decide whether publications are discarded.
		String lastTpuId = VisorApp.getManager().getCurrentContext().getIdTpu();
		/*
		 * Asignar urlBase y tpuId para obtener la ruta local en donde están las
		 * publicaciones
		 */
		for (PublicationType currentTpu : mPublicationTypes) {
			// mIdSys is reassigned for every type visited. After the loop it belongs to the
			// matching type, or to the last type if none matches.
			mIdSys = currentTpu.getIdsys();
			
			// Al cambiar de TPU se descartan las publicaciones anteriores
			if(!lastTpuId.equals(tpuId)){
				// Runs while iterating, so whenever the id differs and the type list is not empty,
				// the publications are dropped even if no type matches tpuId.
				mPublications = new ConcurrentHashMap<>();
			}
			
			if (currentTpu.getId().equals(tpuId)) {
				// Everything below runs only for the matching type. The edition is resolved first,
				// then every per-type value is reset, and PubCtx is seeded with just the type.
				setCurrentEdc(currentTpu, mIdSys, tpuId);
				if (currentTpu.getUrltpu() != null)
					setUrlBase(currentTpu.getUrltpu().toString());
				
				setOutputPath("");
				mNextPub = null;
				clearAddonsMap();
				
				mPubCtx = new PubCtx();
				mPubCtx.setTpu(new PubCtx.Tpu(mIdSys,currentTpu.getId(), currentTpu.getName()));
				mIssueCtx = new IssueCtx();
				break;
			}
		}
		// Assigned even when no type matched, in which case none of the per-type resets ran.
		mIdTpu = tpuId;
	}


	private void setCurrentEdc(PublicationType pubType, String idSys, String idTpu) {

    	// Resolution order is: the saved preference under idSys concatenated with idTpu (for
    	// example "s1" + "t2" gives "s1t2"), then the AppConfig default, then the type's first
    	// edition. The result is saved so that later calls find it in the preference.
    	mCurrentEdc = SharedPreferencesWrapper.getEditionByDefault(idSys.concat(idTpu));
    	if (TextUtils.isEmpty(mCurrentEdc)) {
    		
    		mCurrentEdc = AppConfig.getDefaultEdition(); //Establecemos el valor de defecto de la edición
    		if (TextUtils.isEmpty(mCurrentEdc)) { 
    			//Si no esta establecido el defecto por prop. Guardamos el primer elemento de la lista
    			if (pubType.getEditions() != null && pubType.getEditions().size() > 0) {
	    			mCurrentEdc = pubType.getEditions().get(0);
	    		}
    		}
    		// Saved with mIdSys rather than idSys; the two are equal when called from setIdTpu,
    		// which passes mIdSys. An empty result is saved too.
    		SharedPreferencesWrapper.saveEditionByDefault(mIdSys + idTpu, mCurrentEdc);
    	}
    }

	
	
	

	/**
	 * Establecer la lista de PublicationTypes con todos los tipos de
	 * publicaciones del API.
	 */
	public void setPublicationTypes(List<PublicationType> publicationTypes) {
		mPublicationTypes = publicationTypes;
	}

	public void setIndexStackPage(int mIndexStackPage) {
		this.mIndexStackPage = mIndexStackPage;
	}
	
	public void setIdAddon(String addonId) {
		// mAddons must have been set through setAddons. The inner break leaves only the inner
		// loop, so the null check below ends the outer loop. If no addon matches, PubCtx keeps its
		// previous addon entry.
		mIdDummy = addonId;
		DummyType addonDummyType = null;
		for (DummyTypeListWrapper wrapper : mAddons) {
			for (DummyType dummyType : wrapper.getDummyTypes()) {
				if (dummyType.getId().equals(mIdDummy)) {
					addonDummyType = dummyType;
					break;
				}
			}
			if (addonDummyType != null)
				break;
		}
		
		if (addonDummyType != null)
			mPubCtx.setAddon(new PubCtx.Addon(String.valueOf(addonDummyType.getId()),addonDummyType.getName()));
		
		setIndexStackPage(0);
		setOutputPath("");
	}

	
	public void setIdDummy(String dummyId) {
		// Unlike setIdAddon, this leaves PubCtx untouched; it only resets the page index and the
		// cached output path.
		mIdDummy = dummyId;
		setIndexStackPage(0);
		setOutputPath("");
	}
	
	public ProgressiveDownload.DownloadStates getStateOfDummy(String dummyId){
		// The state is keyed by the internal id made from system, type and publication plus the
		// given dummy id, so the same dummy under another publication has its own state.
		String uniqueId = IDUtils.generatedInternalId(mIdSys, mIdTpu, mIdPub, dummyId);
		return ProgressiveDownload.getInstance().getStateForId(uniqueId);
	}

	public String getUrlIssueXml() throws UnsupportedEncodingException {
		DummyType currentDummy = null;
		// There is no break, so when several dummies share the id, the last one wins. Addons are
		// searched only if the publication has no match.
		for (DummyType dummyType : mPublications.get(mIdPub).getDummiesList()) {
			if (mIdDummy.equals(dummyType.getId())) {
				currentDummy = dummyType;
			}
		}
		
		if (currentDummy == null) {
			for (DummyTypeListWrapper wrapper: getAddons()) {
				for (DummyType dummyType : wrapper.getDummyTypes()) {
					if (dummyType.getId().equals(mIdDummy)) {
						currentDummy = dummyType;
						break;
					}
				}
			}
		}
		// Plain concatenation: a base "base/" plus a download "p/issue.xml" gives
		// "base/p/issue.xml".
		return mUrlTPUBase + currentDummy.getDownload();
	}
	
	public String getPathForCurrentState() {
		// Builds "sys/tpu", then appends the parent folder of the dummy's download path. When no
		// dummy is selected, it uses the parent folder of the publication's dummies path. Nothing
		// is appended when no publication is selected.
		String downloadUrl = mIdSys + "/" + mIdTpu;
		if (mIdPub != null && !mIdPub.isEmpty()) {
			Publication pub = mPublications.get(mIdPub);
			if (mIdDummy != null && !mIdDummy.isEmpty()) {
				DummyType dummyType = pub.getDummyType(mIdDummy);
				if (dummyType == null) {
					for (DummyTypeListWrapper wrapper: getAddons()) {
						for (DummyType dT : wrapper.getDummyTypes()) {
							if (dT.getId().equals(mIdDummy)) {
								dummyType = dT;
								break;
							}
						}
					}
				}
				downloadUrl = downloadUrl + "/" + IOUtils.getParentFolderOfPath(dummyType.getDownload());
			} else {
				downloadUrl = downloadUrl + "/" + IOUtils.getParentFolderOfPath(pub.getDummies());
			}
			
		}
		
		return downloadUrl;
	}
	
	/**
	 * Obtener la ruta del payload del TPU.
	 */
	public String getTpupayloadPath() {
		// With system "s", type "t", publication "p" and dummy "d", the payload paths are "s/t"
		// and "s/t/p_d".
		return mIdSys + "/" + mIdTpu;
	}

	/**
	 * Obtener la ruta del payload de la publicación.
	 */
	public String getIssuepayloadPath() {
		return getTpupayloadPath() + "/" + mIdPub + "_" + mIdDummy;
	}

	/**
	 * Obtiene la publicación actualmente seleccionada.
	 */
	public Publication getCurrentPublication() {
		return mPublications.get(mIdPub);
	}

	/**
	 * Obtiene el TPU actualmente seleccionado.
	 */
	public PublicationType getCurrentTPU() {
		PublicationType currentTpu = null;
		// Both the system id and the type id must match; the method returns null when no type
		// fits.
		for (PublicationType type : mPublicationTypes) {
			if (type.getIdsys().compareTo(mIdSys) == 0
					&& type.getId().equals(mIdTpu)) {
				currentTpu = type;
				break;
			}
		}

		return currentTpu;
	}

	public String getIdSys() {
		return mIdSys;
	}

	public void setTranslatedText(Dict textResources) {
		mTranslatedTexts = textResources;

	}

	public String getTextForKey(String key) {
		// Translations are loaded on first use. A missing key returns null, and a value of another
		// plist type would throw ClassCastException at the cast.
		if (mTranslatedTexts == null) {
			setTranslatedText(ResourceResolver.loadTextTranslated());
		}

		String s = null;
		PListObject obj = mTranslatedTexts.getConfigMap().get(key);
		if (obj != null)
			s = ((com.longevitysoft.android.xml.plist.domain.String) obj)
					.getValue();

		return s;
	}

	public String getUniqueKeyOfCurrentDummy() {
		// Uses the same id scheme as getStateOfDummy, applied to the current dummy.
		return IDUtils.generatedInternalId(getIdSys(), getIdTpu(), getIdPub(), mIdDummy);
	}

	/**
	 * @return the mPathtoOutput
	 */
	public String getOutputPath() {
		// When the path is uncached, it returns null without caching if the publication or dummy
		// is missing, so later calls try again. As with getUrlIssueXml, the last matching dummy
		// wins.
		if (mPathtoOutput.compareTo("") == 0) {
			/*
			 * En el caso de que no se haya seteado el output path, lo acotamos
			 * con el dummy actual
			 */
			Publication pub = mPublications.get(mIdPub);
			if (pub == null)
				return null;

			DummyType currentDummy = null;
			for (DummyType dummyType : pub.getDummiesList()) {
				if (mIdDummy.equals(dummyType.getId())) {
					currentDummy = dummyType;
				}
			}
			
			if (currentDummy == null && getAddons() != null) {
				for (DummyTypeListWrapper wrapper: getAddons()) {
					for (DummyType dummyType : wrapper.getDummyTypes()) {
						if (dummyType.getId().equals(mIdDummy)) {
							currentDummy = dummyType;
							break;
						}
					}
				}
			}
			
			if (currentDummy == null)
				return null;
			
			// For system "s", type "t" and download "x/y/Issue.xml", this builds
			// "s/t/x/y/Issue.xml" and caches its parent folder.
			String fullOuputPath = mIdSys
					+ "/"
					+ mIdTpu
					+ "/"
					+ currentDummy.getDownload();
			mPathtoOutput = IOUtils.getParentFolderOfPath(fullOuputPath);
		}
		// The trailing "/" is added on every call and never stored in the cache.
		return mPathtoOutput + "/";

	}

	public String getFullPathOutputFolder() {
		return ResourcesManager.getInstance().getQuioscosLocalPath()
				+ getOutputPath();
	}

	public String getIssueXmlPath() {
		// Relies on getOutputPath ending in "/", which gives paths such as "s/t/x/y/Issue.xml".
		return getOutputPath() + "Issue.xml";
	}

	/**
	 * @param mPathtoOutput
	 *            the mPathtoOutput to set
	 */
	public void setOutputPath(String mPathtoOutput) {
		this.mPathtoOutput = mPathtoOutput;
	}

	/**
	 * @return the mPageId
	 */
	public int getPageID() {
		return mPageId;
	}
	
	public void setPageID(int pageId){
		mPageId = pageId;
	}

	public void setItemId(int newItem) {
		mItemId = newItem;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setNextPublications(String nextPublications) {
		mNextPub = nextPublications;
	}
	
	public String getNextPublications() {
		return mNextPub;
	}

	public List<DummyTypeListWrapper> getAddons() {
		return mAddons;
	}

	public void setAddons(List<DummyTypeListWrapper> addons) {
		mAddons = addons;
	}
	
	public void setCanDownloadAddon(boolean canDownloadAddon, String addonId) {
		// The key is whatever the caller passes. getCanDownloadAddon looks flags up by an internal
		// id, so callers must store them under that same id.
		mCanDownloadAddonsMap.put(addonId, canDownloadAddon);
	}
	
	public boolean getCanDownloadAddon() {
		// The key is built from system, type and publication with an empty dummy id.
		String internalKeyAddon = IDUtils.generatedInternalId(getIdSys(), getIdTpu(), getIdPub(), "");
		return mCanDownloadAddonsMap.get(internalKeyAddon);
	}
	
	public void setIdSys(String idSys) {
		mIdSys = idSys;
	}
	
	//serialization
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // Field order here must match readObject exactly. The metric contexts are written as JSON
        // strings, and the translated texts are not written.
        out.writeObject(mAddons);
        out.writeObject(mCanDownloadAddonsMap);
        out.writeObject(mIdDummy);
        out.writeObject(mIdPub);
        out.writeObject(mIdSys);
        out.writeObject(mIdTpu);
        out.writeObject(mNextPub);
        out.writeInt(mPageId);
        out.writeObject(mPathtoOutput);
        out.writeObject(mPublications);
        out.writeObject(mPublicationTypes);
        out.writeObject(mUrlTPUBase);
        out.writeObject(mPubCtx.toJSON().toString());
        out.writeObject(mIssueCtx.toJSON().toString());
        out.writeObject(mCurrentEdc);
        out.writeInt(mIndexStackPage);
        out.writeInt(mItemId);
    }
    
    @SuppressWarnings("unchecked")
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
    	// The casts require that both lists were LinkedList instances when written; any other List
    	// class throws ClassCastException here.
    	mAddons = (LinkedList<DummyTypeListWrapper>) in.readObject();
    	mCanDownloadAddonsMap = (Map<String, Boolean>) in.readObject();
    	mIdDummy = (String) in.readObject();
    	mIdPub = (String) in.readObject();
    	mIdSys = (String) in.readObject();
    	mIdTpu = (String) in.readObject();
    	mNextPub = (String) in.readObject();
    	mPageId = in.readInt();
    	mPathtoOutput = (String) in.readObject();
    	mPublications = (ConcurrentHashMap<String,Publication>) in.readObject();
    	mPublicationTypes = (LinkedList<PublicationType>) in.readObject();
        // Goes through setUrlBase, so a null value triggers the same stack print as when it is set
        // directly.
        setUrlBase((String) in.readObject());
        ResourceResolver.loadTextTranslated();
        mPubCtx = PubCtx.fromJSON(((String)in.readObject()));
        mIssueCtx = IssueCtx.fromJSON(((String)in.readObject()));
        mCurrentEdc = (String) in.readObject();
        mIndexStackPage = in.readInt();
        mItemId = in.readInt();
    }


	public void setPublications(ConcurrentHashMap<String, Publication> mPublications) {
		this.mPublications = mPublications;
	}
	
	public PubCtx getPubCtx() {
		return mPubCtx;
	}
	
	public IssueCtx getIssueCtx() {
		return mIssueCtx;
	}
	
	public void updateIssueCtx(IssueCtx.Item item, IssueCtx.Page page) {
		mIssueCtx.setItem(item);
		mIssueCtx.setPage(page);
	}
	public String getCurrentEdc() {
		return mCurrentEdc;
	}
	
	public void setPubCtxFromJSON(String serializedPubCtx){
		mPubCtx = PubCtx.fromJSON(serializedPubCtx);
	}
	
	public void setEdition(String edcId) {
		mCurrentEdc = edcId;
		// Needs the current publication to be present. It rebuilds only the Edc entry and clears
		// the addon, while the Pub entry is kept.
		DummyType currentDummy = mPublications.get(mIdPub).getDummyByDefault(mCurrentEdc);
		mPubCtx.setEdc(new PubCtx.Edc(currentDummy.getId(),currentDummy.getName()));
		mPubCtx.setAddon(null);
		setOutputPath("");
	}
	
	public int getEditionsCount() {
		// Requires the current type to be found and to have a non-null editions list. A type with
		// no editions still counts as 1.
		if (!getCurrentTPU().getEditions().isEmpty())
			return getCurrentTPU().getEditions().size();
		else
			return 1;
	}

	public void clearAddonsMap() {
		mCanDownloadAddonsMap.clear();
	}


	public int getIndexStackPage() {
		return mIndexStackPage;
	}
}
