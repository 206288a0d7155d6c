package com.galdaro.visor.flowmanager;

import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

/**
 * Interfaz para exponer los métodos necesarios para el manejo de la pila de páginas. <br/>
 * Los métodos que necesitan comunicación con un servidor se expondrán usando el patrón Observer con una clase abstracta. 
 */
public interface IFlowManager {

	/**
	 * Takes the callback that receives the result of initialisation.
	 */
	public void init(AdapterFlowManagerCallback callback);

	/**
	 * Obtiene el actual item almacenado en la parte superior de la pila.
	 * @return Actual item en el top de la pila.
	 */
	public String getCurrentIssue();

	/**
	 * Obtiene la lista de publicaciones del último TPU establecido.
	 * @return Lista de publicaciones.
	 */
	public List<Publication> getPublicationsForLastTPU();

	/**
	 * Solicita de forma asíncrona las publicaciones del TPU indicado.
	 */
	public void getPublicationsForTPU(String TPUId, AdapterFlowManagerCallback callback);

	/**
	 * Establece el idseleccionado de la publicación.
	 * @param publicationId Id de la publicación seleccionada.
	 */
	public void setPublicationSelected(String publicationId);

	/**
	 * Obtiene la lista de tipos de publicaciones del API.
	 * @return Lista de tipos de publicaciones.
	 */
	public List<PublicationType> getPublicationTypes();

	/**
	 * Obtiene la lista de "Issues" del dummy indicado.
	 * @param dummyId Id del dummy.
	 */
	public void getIssueItemsForDummy(String dummyId, boolean isAddon, boolean isUpdating, AdapterFlowManagerCallback callback);

	/**
	 * Establece el idseleccionado de Issue.
	 * @param dummyId Id del dummy seleccionado.
	 */
	public void setIdDummySelected(String dummyId);
	
	/**
	 * Selects an addon by id, as an alternative to setIdDummySelected for regular dummies.
	 */
	public void setIdAddonSelected(String idAddon);
	
	public void resetAddonsManager(); //Limpiar el manager de addons
	
	/**
	 * Se hace un pop a la pila sobre la que estamos.
	 */
	public void popContext();

	/**
	 * Busca nuevas publicaciones para el último TPU descargado.
	 * @param callback Respuesta de la petición al API.
	 */
	public void getNextPublicationsForLastTPU(AdapterFlowManagerCallback callback);

	public ProgressiveDownload.DownloadStates getStateOfDummy(String dummyId);

	public List<DummyTypeListWrapper> getCurrentAddons(int position);

	public boolean isMultiKiosk();

	public void downloadAddonsForCurrentTPU(Publication currentPub,
			DummyType currentDummy, String edc, int position);


	/**
	 * Reports whether the addon for the current publication may be downloaded; see
	 * downloadAddonAllowed.
	 */
	public boolean canDownloadAddon();
	public void downloadAddonAllowed(boolean canDownload, String idAddon);
	
	/**
	 * Rebuilds a navigation context from stored ids, a serialised PubCtx JSON and a local path.
	 */
	public void createContextFrom(String idSys, String idTpu, String idPub, String idDummy, String publicationPath, String pubCtx);
	
	/**
	 * Success and payload notifications default to doing nothing, so subclasses only have to
	 * implement onError.
	 */
	public static abstract class AdapterFlowManagerCallback implements IFlowManagerCallback {
		public void onSuccess() {}
		public void onGlobalPayloadDownloaded() {}
		public abstract void onError(Throwable throwable);
	}
	
	public static interface IFlowManagerCallback {
		public void onSuccess();
		public void onGlobalPayloadDownloaded();
		public void onError(Throwable throwable);
	}
}
