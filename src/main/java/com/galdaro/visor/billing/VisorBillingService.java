/*
 * Wraps OpenIAB in-app billing in one shared service that an Activity gets with
 * getInstance(Activity) and releases with unbindService, counted through mInstanceCounter.
 * bindService builds the helper and starts its setup. onIabSetupFinished then sets a static flag
 * and frees a semaphore permit; background queries wait up to ten seconds for that permit.
 * checkBillingPublication decides access to a publication through a chain of tests: free, unlocked
 * externally, a verified consumable in the local database, or a store inventory query run on a
 * worker thread and then on the UI thread. Store purchases are recorded through DBWrapper, checked
 * by server POST, and consumed if consumable; results return through IBillingServiceCallback.
 */
package com.galdaro.visor.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galdaro.visor.ant.KeyDecoder;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.DBWrapper.BillingPurchase;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.CabeceraFragment;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.SecurePreferences;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.util.Logger;

/**
 * Servicio de compras in-app basado en OpenIAB.
 */
public class VisorBillingService implements IabHelper.OnIabSetupFinishedListener {
    private final static String LOG_TAG = "VisorBillingService";
    /**
     * Shared instance, created by getInstance(Activity) and set back to null by the last matching
     * unbindService call.
     */
    public static VisorBillingService mInstance;
    /**
     * Counts getInstance(Activity) calls minus unbindService calls; the synchronized blocks in
     * both methods also use it as their monitor.
     */
    private static Integer mInstanceCounter = 0;
    /**
     * Passed to the OpenIAB Logger when the helper is built in bindService.
     */
    public static Boolean DEBUG_MODE = true;
    /**
     * Static, so it belongs to the process rather than to one instance. It is true only after a
     * successful setup and is reset by the final unbindService. bindService reads it to decide
     * whether to start setup again, and the UI-thread query reads it before touching the helper.
     */
    private static boolean mHelpserSetupDone = false;

    /**
     * These type codes are stored as the BillingPurchase type and sent as the ptype parameter to
     * the verification server.
     */
    public static String PTYPE_NO_CONSUMIBLE = "noc";
    public static String PTYPE_CONSUMIBLE = "con";
    public static String PTYPE_SUSCRIPCION = "sus";

    /**
     * Compared with Purchase.getPurchaseState() in checkSubscriptionPurchased; any other state is
     * ignored there.
     */
    public static int PURCHASESTATE_PURCHASED=0;
    public static int PURCHASESTATE_CANCELED=1;
    public static int PURCHASESTATE_REFUNDED=2;

    private static int VERIFIED_TIMEOUT = 30000;

    /**
     * Starts with zero permits, and onIabSetupFinished releases one on a successful setup. Each
     * waiter takes the permit and at once gives it back, so after setup every later wait passes
     * immediately, while before setup each wait blocks up to its timeout.
     */
    private Semaphore mHelperSetupSem = new Semaphore(0);

    /**
     * Claves públicas de las tiendas, se cargan descifradas desde la configuración.
     */
    private static String gPlayBase64EncodedPublicKey = null;
    private static String amazonBase64EncodedPublicKey = null;
    
    /* Id para la depuración de las compras sobre una aplicación real. El produto existirá en las pruebas del market
     depende el id que se use obtendremos una respuesta sobre la compra */

    public static String DEBUG_PRODUCT_ID_PURCHASED = "android.test.purchased";
    public static String DEBUG_PRODUCT_ID_CANCELED = "android.test.canceled";
    public static String DEBUG_PRODUCT_ID_REFUNDED = "android.test.refunded";
    public static String DEBUG_PRODUCT_ID_UNAVAILABLE = "android.test.item_unavailable";

    
    /**
     * Activity from the call that created the instance; later getInstance calls with another
     * Activity do not replace it. Used to post work to the UI thread, to launch purchase flows and
     * to show the Toast.
     */
    private Activity mActivity;

	// The helper object
    private IabHelperSynchronized mHelper;
    /**
     * Set by setPublications and handed to BillingItems. checkSubscriptionPurchased reads its
     * first element only when a subscription's payload date is later than the publication date, so
     * the list must be set and non-empty before that case arises.
     */
    private List<Publication> mPublications;

    /**
     * lazyConsum reads it: a non-null string stored under an owned in-app SKU marks that purchase
     * as waiting to be consumed.
     */
    private SecurePreferences preferences;
    private static String PREFERENCE_ENCRYPT_KEY = "PREFERENCE_ENCRYPT_KEY_PLACEHOLDER";
    private static String PREFERENCE_NAME = "VisorBillingService";

    /**
     * Listeners avisados al terminar la configuración del IabHelper
     */
    List<BillingServiceSetupListener> setupListeners = new ArrayList<BillingServiceSetupListener>();

    /**
     * Only getInstance(Activity) calls this; the helper itself is created later in bindService,
     * not here.
     */
    private VisorBillingService(final Activity activity) {
        Log.i(LOG_TAG,"Iniciando VisorBillingService");
    	mActivity = activity;
    	mHelper = null;
        preferences = new SecurePreferences(VisorApp.getInstance(),PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);

    }

    /**
     * Listeners stay registered until removeSetupListeners, and each one is called after every
     * setup attempt, whether it succeeds or fails.
     */
    public void addOnFinishedListener(BillingServiceSetupListener listener) {
        setupListeners.add(listener);
    }

    public void removeSetupListeners() {
        setupListeners.clear();
    }


    /**
     * Recuperar la instancia del Billing Service
     * 
     * @param activity
     * @return
     */
    public static VisorBillingService getInstance(Activity activity){
    	// Creation and counting happen under the lock. The instance is then read and bound outside
    	// it, so every call runs bindService and restarts setup if no setup has succeeded yet. For
    	// example, two calls leave the counter at 2, and two unbindService calls are then needed
    	// before the helper is disposed.
    	synchronized (mInstanceCounter) {
        	if(mInstance == null){
                mInstance = new VisorBillingService( activity);
            }			
        	mInstanceCounter++;			
		}
        mInstance.bindService();
        return mInstance;
    }
    
    /**
     * Recuperar la instancia del servicio si ya existe.
     * Una llamada previa a {@link #getInstance(Activity)} es obligatoria.
     *  
     * @return
     */
    public static VisorBillingService getInstance(){
    	// Returns null, with only a log line, when no getInstance(Activity) call is active, so
    	// callers must check the result.
    	if (mInstance == null) {
    		Log.e(LOG_TAG,"mInstance es null, llame primero a getInstance(Context)");
    	}
        return mInstance;
    }
    
    /**
	 * Consultar si el iniciado ya se ha configurado
	 * @return
	 */
	public static boolean isSetupFinished() {		
		// False until onIabSetupFinished reports success, and false again after a failed setup or
		// the last unbindService.
		return mHelpserSetupDone;
	}
	
	/**
	 * Definir el array de publciaciones del servicio
	 * @param publications
	 */
	public void setPublications(List<Publication> publications) {
		// The list is kept by reference, not copied, so later changes to it affect the next
		// queries.
		this.mPublications = publications;
	}

    /**
     * Inicializar el servicio si aun no ha sido configurado.
     */
	public void bindService(){
		// The helper is built once and reused until the last unbindService sets it to null.
		if (mHelper == null ) {
            // Descifrar la clave pública de Google Play
            if (gPlayBase64EncodedPublicKey == null) {
                // Decoded once per process and cached in a static field, so it stays cached after
                // the service is unbound and rebuilt.
                gPlayBase64EncodedPublicKey = KeyDecoder.decrypt(AppConfig.getInstance().getGPlayBillingPublicKey());
            }

            OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
                    .setStoreSearchStrategy(2)
                    .setVerifyMode(1);


            // The Google Play key is added only when the decoded value is non-empty. If adding it
            // throws, the stack trace is printed and the helper is still built without the key.
            if (gPlayBase64EncodedPublicKey != null && !gPlayBase64EncodedPublicKey.isEmpty()) {
                try {
                    builder.addStoreKey("com.google.play",gPlayBase64EncodedPublicKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mHelper = new IabHelperSynchronized(mActivity, builder.build());
            
             Logger.setLoggable(DEBUG_MODE);
		}
		// Setup is started again on each bindService until one attempt succeeds; the outcome
		// arrives asynchronously in onIabSetupFinished.
		if (!mHelpserSetupDone) {
			Log.i(LOG_TAG,"Configurando IabHelper");
			mHelper.startSetup(this);
		}
	}

	/**
	 * Desligar el servicio de Billing.
	 */
	public void unbindService(){
        // Each call from a non-final holder only lowers the count. The holder that brings the
        // count down from 1 tears everything down.
        synchronized (mInstanceCounter) {
            if (mInstanceCounter > 1) {
                mInstanceCounter--;
            } else if (mInstanceCounter == 1) {
                // The helper is disposed only if its setup had succeeded; an unfinished or failed
                // helper is just dropped.
                if (mHelper != null && mHelpserSetupDone) {
                    mHelper.dispose();
                }
                mHelpserSetupDone = false;
                mHelper = null;
                // Clearing the instance makes the next getInstance(Activity) build a new service
                // bound to that call's Activity; the cached public key is kept.
                mInstance = null;
                mInstanceCounter--;
            } else {
                // A count of zero or below means unbind was called more often than getInstance;
                // nothing is torn down in that case.
                Log.e(LOG_TAG, "Se esta destruyendo más veces que creando.");
            }
        }
	}
	
	/**
	 * 
	 * @param publication
	 * @return
	 * @throws IllegalArgumentException si publication es null
	 * @throws IllegalStateException si {@link Publication#getConsumid()} y {@link Publication#getStoreproductid()} no son null
	 */
	private String getSKUfromPublication(Publication publication) throws IllegalArgumentException, IllegalStateException {
		// Returns consumid when it is non-empty and storeproductid otherwise, with an empty result
		// turned into null. For example, consumid "" with storeproductid "abc" gives "abc", two
		// empty values give null, and two non-empty values throw.
		if (publication == null) {
			throw new IllegalArgumentException("publication es null");
		}
		String consumid = publication.getConsumid();
		String storeproductid = publication.getStoreproductid();
		if (!TextUtils.isEmpty(consumid) && !TextUtils.isEmpty(storeproductid)) {
			throw new IllegalStateException("los atributos consumid y storeproductid son excluyentes");
		}
		String sku = !TextUtils.isEmpty(consumid) ? consumid : storeproductid;
		// Reached when consumid is empty and storeproductid is "", so the empty string becomes
		// null rather than a SKU.
		if (sku != null && sku.length() == 0) {
			sku = null;
		}
		return sku;
	}

    /**
     * Verificar el esta publicación.
     *
     * @param publication
     * @param callback
     * @throws IllegalArgumentException publication es null ó alguno de los parametros obligatorios son null.
     */
    public void checkBillingPublication(PublicationType pubType, Publication publication, IBillingServiceCallback callback) throws IllegalArgumentException {
        // This override returns FREE before the arguments are checked, so it applies even to calls
        // that would fail validation.
        if (AppConfig.ignoreAllShops()) {
            Log.d(LOG_TAG, "compras desactivadas en UserAgent");
            callback.onSuccessIsPurchase(true, null, null, CabeceraFragment.PURCHASE_TYPE.FREE);
            return;
        }
        // Each of the three arguments is required, and a missing one is logged and thrown.
        if (callback == null || pubType == null || publication == null) {
            String errorMsg = "Los parámetros pubType (" + pubType + ") publication (" + publication + ") y callback (" + callback + ") son obligatorios en la llamada checkBillingPublication";
            Log.e(LOG_TAG, errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }

        // caso 1 La publicación no tiene market asociado luego es gratis
        // caso 2 acceso externo
        // caso 3 el usuario ya dispone de un consumible de esta publicación
        // caso 4 Consultar el estado de la compra ó de la suscripción.
        String sIntSubscription = publication.getProductid();
        // A publication counts as free only when it has no internal product id, no consumable id,
        // no store product id, and its publication type lists no store products either.
        if (TextUtils.isEmpty(sIntSubscription)&& TextUtils.isEmpty(publication.getConsumid()) && TextUtils.isEmpty(publication.getStoreproductid()) && pubType.getStoreProductIdList().isEmpty() )
        {
            Log.d(LOG_TAG, "publicación gratuita");
            // publicación gratuita
            callback.onSuccessIsPurchase(true, null, null, CabeceraFragment.PURCHASE_TYPE.FREE);
        } else if (sIntSubscription != null && sIntSubscription.length() > 0 && LoginManager.getInstance().isAccessible(sIntSubscription)) {
            // publicación desbloqueada
            Log.d(LOG_TAG, "acceso por compras externas");
            callback.onSuccessIsPurchase(true, null, null, CabeceraFragment.PURCHASE_TYPE.INT_SUBSCRIPTION);
        } else if (isConsumablePurchased(publication)) {
            Log.d(LOG_TAG, "el usuario tiene un consumible de esta publicación");
            // consumible  ya comprado dependiente de la fecha de la publicación.
            callback.onSuccessIsPurchase(true, null, null, CabeceraFragment.PURCHASE_TYPE.INAPP_CONSUMABLE);
        } else if (checkMarketPublication(pubType, publication, callback)) {
            Log.d(LOG_TAG, "Hay que validar los productos en el market ");
            // Checkout desde el markte, suscripción, consumible ó no consumible.
            //el callback se invocará de forma interna.
        } else {
            // no se puede acceder a la publicación
            Log.d(LOG_TAG, "accesible por compras externas");
            // Reached when the market check had no SKUs to query once the filter had run, so
            // access is denied with a localized message.
            callback.onSuccessIsPurchase(false, ResourceResolver.getTextByLevel("text_can_not_download"), null, null);
        }
    }



	/**
	 * Consultar si existe un producto consumible y su comprobación en la BBDD
	 * @return
	 */
	private boolean isConsumablePurchased(Publication publication) {		
		// Looks up the purchase row for this consumable id and publication date. It returns true
		// only if a row exists and is verified, and false for an empty id or a missing row.
		boolean isConsumable = false;
		String consumid = publication.getConsumid();
		if (!TextUtils.isEmpty(consumid)) {
			BillingPurchase purchase = DBWrapper.selectOnePurchased(consumid, publication.getDate());
			if (purchase != null ) {
				isConsumable = purchase.isVerified();
			}
		}
		return isConsumable;
	}

	/**
	 * Validar las publicaciones según los productos del market.
	 *
	 */
	private boolean checkMarketPublication(PublicationType pubType, Publication pub, final IBillingServiceCallback callback) {
        // Store product ids go into both lists, so each can match an in-app or a subscription
        // item; the publication's own SKU goes only into the in-app list.
        final List<String> skuList = new ArrayList<String>();
        final List<String> subsSkuList = new ArrayList<String>();

        for(String productid : pub.getStoreProductIdList(pubType)) {
            // Lowercased with a fixed locale, which matches the lowercase keys that the inventory
            // lookups below use.
            skuList.add(productid.toLowerCase(Locale.UK));
            subsSkuList.add(productid.toLowerCase(Locale.UK));
        }

		final String sku = getSKUfromPublication(pub);
		if(sku != null) {
			skuList.add(sku.toLowerCase(Locale.UK));
		}


        // Se descarta un SKU excluido de la consulta
        for(int i=0; i< skuList.size(); i++){
            String sSku = skuList.get(i);
            if (sSku.equalsIgnoreCase("com.recordplus.visoripad.365")){
                skuList.remove(i);
                i--;
            }
        }

        // The in-app list decides this, even when subsSkuList still has entries. A publication
        // whose only SKU was filtered out therefore gets false and the "can not download" answer.
        if (skuList.size() ==0){
            return  false;
        }

		final PublicationType pubFinalType = pubType;
		final Publication finalPub = pub;
		//lanzar un proceso en background que realice la siguiente consulta con el fin de no bloquear el hilo principal.
        final Thread sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
                queryInventoryAsync(skuList, subsSkuList, pubFinalType, finalPub, callback);
			}
		});

		sendThread.start();
        return true;
	}

	/**
	 * Waits up to ten seconds for the setup permit and returns it at once, so other waiters also
	 * pass. It returns false on timeout. If the thread is interrupted, it reports onError with the
	 * exception and returns false.
	 */
	private boolean waitHelperSetupDone(IBillingServiceCallback callback) {
		boolean bSuccess = false;
		try {
			bSuccess = mHelperSetupSem.tryAcquire(10, TimeUnit.SECONDS);
			if (bSuccess) {
				mHelperSetupSem.release();
            }
        } catch (InterruptedException e) {
            Log.i(LOG_TAG, "", e);
            callback.onError(null, "", e);
            return false;
        }
        return bSuccess;
    }


    /**
     * Runs on the worker thread from checkMarketPublication. Once setup is confirmed, the helper
     * call is posted to the UI thread, and every result is sent to callback from the helper's
     * listener.
     */
    private void queryInventoryAsync(final List<String> skuList, final List<String> subsSkuList, final PublicationType pubType, final Publication pub, final IBillingServiceCallback callback) {
        if (!waitHelperSetupDone(callback)) {
            String errorMsg = "mHelper no ha sido configurado aún.";
            Log.e(LOG_TAG, errorMsg);
            callback.onError(null, errorMsg, null);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setup can be undone by unbindService between the wait and this runnable; the
                    // runnable then returns without calling the callback.
                    if (!mHelpserSetupDone) {
                        return;
                    }

                    mHelper.queryInventoryAsync(true, skuList, subsSkuList, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess()) {
                                Log.i(LOG_TAG, "queryInventoryAsync success");
                                // BillingItems is built from the queried SKUs, the inventory and
                                // the publication list, and is passed to each outcome below.
                                final BillingItems items = new BillingItems(skuList, inventory, pub, pubType, mPublications);

                                // Consumes pending consumables in the background; its result is
                                // only logged and does not affect the answer to the caller.
                                lazyConsum(inventory, pub, new AdapterBillingServiceCallback() {
                                    @Override
                                    public void onError(IabResult result, String message, Throwable throwable) {
                                        Log.e(LOG_TAG, "Error en la llamada lazyConsum [" + result.getMessage() + "]");
                                    }
                                });

                                // Ids from the publication type and from the publication form the
                                // list checked for subscriptions; they are lowercased later inside
                                // checkSubscriptionPurchased.
                                List<String> pubProductsList = new ArrayList<String>(pubType.getStoreProductIdList());
                                for (String storeProductId : pub.getStoreProductIdList(pubType)) {
                                    pubProductsList.add(storeProductId);
                                }

                                // Throws IllegalStateException if the publication has both a
                                // consumable id and a store product id.
                                final String finalStoreProductid = getConsumOrStoreId(false, pub);
                                final String consumId = getConsumOrStoreId(true, pub);

                                // primero: tiene suscripcion??
                                Log.d(LOG_TAG, "hay una suscripción");
                                // The consumable and non-consumable branches below run right after
                                // this call, without waiting for its asynchronous result. A false
                                // result is reported here only when the publication has neither
                                // id; otherwise the branches below give the answer.
                                checkSubscriptionPurchased(pubProductsList, inventory, pub, new VerifyTransactionCallback() {
                                    @Override
                                    public void onVerified(boolean simpleVerification) {
                                        if (simpleVerification) {
                                            Log.d(LOG_TAG, "la suscripción está comprada");
                                            callback.onSuccessIsPurchase(true, " Suscripción comprada", items, CabeceraFragment.PURCHASE_TYPE.STORE_SUBSCRIPTION);
                                        } else if ((consumId == null) && (finalStoreProductid == null)) {
                                            Log.d(LOG_TAG, "Solo se puede comprar por suscripción.");
                                            callback.onSuccessIsPurchase(false, " Solo por suscripción", items, null);
                                        }
                                    }

                                });
                                // Consumable path: the id is looked up in lowercase, in the form
                                // the SKU lists were queried with.
                                if (consumId != null) {
                                    Log.d(LOG_TAG, "hay un consumId");
                                    final SkuDetails consumSKUDetails = inventory.getSkuDetails(consumId.toLowerCase(Locale.UK));

                                    // An owned consumable that is still unconsumed is consumed now
                                    // and then reported as purchased, with the store price as the
                                    // message.
                                    if (inventory.hasPurchase(consumId.toLowerCase(Locale.UK))) {
                                        //el producto ya fue adquirido
                                        Log.e(LOG_TAG, "Detectado un consumible (" + consumId + "), no consumido. Posiblemente exista un no-consumible con el mismo id ó el proceso de compra no finalizo correctamente.");
                                        final List<Purchase> purchase = new ArrayList<Purchase>();
                                        purchase.add(inventory.getPurchase(consumId.toLowerCase(Locale.UK)));
                                        // The row may be null; saveConsumableSKU then logs an
                                        // error instead of marking it consumed.
                                        BillingPurchase billingPurchase = DBWrapper.selectOnePurchased(consumId, pub.getDate());
                                        // With ignoreSaveBox false, consumeListPurchase calls
                                        // onSuccess after its loop, and calls onError for each
                                        // item that failed; each onError here is reported as not
                                        // purchased.
                                        consumeListPurchase(purchase, billingPurchase, new IBillingServiceCallback() {

                                            @Override
                                            public void onSuccess() {
                                                Log.i(LOG_TAG, "Producto consumido");
                                                callback.onSuccessIsPurchase(true, consumSKUDetails.getPrice(), items, CabeceraFragment.PURCHASE_TYPE.INAPP_CONSUMABLE);
                                            }

                                            @Override
                                            public void onSuccessIsPurchase(
                                                    boolean alreadyPurchase, String message,
                                                    BillingItems items, CabeceraFragment.PURCHASE_TYPE type) {
                                                callback.onSuccessIsPurchase(false, consumSKUDetails.getPrice(), items, null);
                                            }

                                            @Override
                                            public void onError(IabResult result, String message, Throwable t) {
                                                Log.e(LOG_TAG, "No se ha podido consumir. " + message);
                                                callback.onSuccessIsPurchase(false, consumSKUDetails.getPrice(), items, null);
                                            }

                                        }, false);

                                    } else {
                                        // el producto se puede comprar
                                        if (consumSKUDetails != null) {
                                            // The consumable is known to the store and not owned,
                                            // so it is offered for purchase with its price.
                                            callback.onSuccessIsPurchase(false, consumSKUDetails.getPrice(), items, null);
                                        } else {
                                            // El producto no existe en el market
                                            Log.e(LOG_TAG, "El producto consumible [" + consumId.toLowerCase(Locale.UK) + "] no existe en el market");
                                            callback.onSuccessIsPurchase(false, ResourceResolver.getTextByLevel("text_can_not_download"), items, null);
                                        }
                                    }
                                } else if (finalStoreProductid != null) {
                                    // Non-consumable path; the lowercase id is used both for the
                                    // inventory lookups and as the SKU stored by checkVerified.
                                    final String idlowercase = finalStoreProductid.toLowerCase(Locale.UK);
                                    Log.d(LOG_TAG, "hay un storeProductid");
                                    // es un no consumible (storeProductid)
                                    final SkuDetails storeSKUDetails = inventory.getSkuDetails(idlowercase);
                                    // An owned non-consumable is checked through checkVerified,
                                    // which looks up rows by SKU alone, so one verified row
                                    // unlocks every publication date.
                                    if (inventory.hasPurchase(idlowercase)) {
                                        // producto ya comprado
                                        Purchase purchase = inventory.getPurchase(idlowercase);
                                        checkVerified(idlowercase, purchase, pub.getDate(), VisorBillingService.PTYPE_NO_CONSUMIBLE, finalStoreProductid, new VerifyTransactionCallback() {

                                            @Override
                                            public void onVerified(boolean simpleVerification) {

                                                if (simpleVerification) {
                                                    callback.onSuccessIsPurchase(true, storeSKUDetails.getPrice(), items, CabeceraFragment.PURCHASE_TYPE.INAPP_NONCONSUMABLE);
                                                } else {
                                                    callback.onSuccessIsPurchase(false, storeSKUDetails.getPrice(), items, null);
                                                }
                                            }
                                        });
                                    } else {
                                        // The price is null when the store returned no details for
                                        // this SKU.
                                        String price = (storeSKUDetails != null) ? storeSKUDetails.getPrice() : null;
                                        callback.onSuccessIsPurchase(false, price, items, null);
                                    }
                                } else {
                                    // Neither id is set, so only the subscription check above can
                                    // call the callback.
                                    Log.e(LOG_TAG, "La publicación no tiene productos en el market.");
                                }
                            } else {
                                Log.i(LOG_TAG, "queryInventoryAsync failure (" + result.getResponse() + ") [" + result.getMessage() + "]");
                                // A failed query is reported with the SKU list and the publication
                                // in the message.
                                callback.onError(result, "sku [" + String.valueOf(skuList) + "] " + String.valueOf(pub), null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * consultar los productos que tiene comprados.
     * debe ser llamada en un hilo diferente a la UI.
     * @throws IabException
     */

    public Inventory queryInventoryAsync() throws IabException {
        // Blocks the calling thread, first for up to ten seconds on setup and then on the
        // synchronous helper query. It returns null on timeout or interruption. Otherwise it
        // returns the owned purchases, with no extra SKUs requested.
        boolean bSuccess = false;
        Inventory inventory = null;
        try {
            bSuccess = mHelperSetupSem.tryAcquire(10, TimeUnit.SECONDS);
            if (bSuccess) {
                mHelperSetupSem.release();
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            Log.i(LOG_TAG, "", e);
            return null;
        }
        inventory = mHelper.queryInventory(true, new ArrayList<String>());
        return inventory;
    }




	/**
	 * Recuperar o Invocar la validación
     *
	 * @param sku
	 * @param inAppPurchase
	 * @param pubDateStr
	 * @param purchaseType
	 * @param originalSubscriptionId
	 * @param callback
	 */
	private void checkVerified(final String sku,final Purchase inAppPurchase,final String pubDateStr,final String purchaseType,final String originalSubscriptionId, final VerifyTransactionCallback callback){
        // Consumable rows are matched by SKU and publication date; the other types are matched by
        // SKU alone.
        List<BillingPurchase> listPurchase = null;

		if (purchaseType != null && purchaseType.equalsIgnoreCase(PTYPE_CONSUMIBLE)) {
            listPurchase =DBWrapper.selectPurchased(sku, pubDateStr);
		}else{
            listPurchase = DBWrapper.selectPurchased(sku, null);
		}

        final BillingPurchase purchase;
		// When no row exists, an unverified row is inserted before verification starts, so the
		// purchase is recorded even if verification never completes.
		if (listPurchase == null || listPurchase.size() == 0) {
			purchase = new BillingPurchase();
			purchase.setDate(new Date().getTime());
			purchase.setSKU(sku);
			purchase.setPubDateStr(pubDateStr);
			purchase.setJSON(inAppPurchase.getOriginalJson());
			purchase.setSignature(inAppPurchase.getSignature());
			purchase.setType(purchaseType);
			purchase.setConsumed(false);
			purchase.setVerified(false);
			DBWrapper.insertPurchased(purchase);
        } else {
            // If several rows match, only the first one is used and updated.
            purchase = listPurchase.get(0);
		}
		// Only unverified rows go to the server. A verified row is written back unchanged and
		// reported as true without any network call.
		if (!purchase.isVerified()) {
            invokeVerified(inAppPurchase, purchaseType, originalSubscriptionId, new VerifyTransactionCallback() {

                @Override
                public void onVerified(boolean simpleVerification) {
                    purchase.setVerified(simpleVerification);
                    DBWrapper.updatePurchased(purchase);
                    callback.onVerified(simpleVerification);
                }
            });
		}else{
			DBWrapper.updatePurchased(purchase);
			callback.onVerified(true);
		}
	}
	
	/**
	 * Calls callback once for each listed product whose purchase is in a handled state. If none of
	 * the products has a purchase, it calls callback once with false. Products with a purchase in
	 * an unhandled state produce no call.
	 */
	private void checkSubscriptionPurchased(List<String> pubProductsList, Inventory inv, Publication pub, final VerifyTransactionCallback callback){
        boolean bNoDataSubscription = true;
        String pubDateStr = pub.getDate();
        Long dPubDate = null;

        try {
            // An unparsable publication date leaves dPubDate null; that is only reported, as
            // false, once a purchased item is found.
            dPubDate = Long.valueOf(pubDateStr);
        }catch( NumberFormatException ex){
            ex.printStackTrace();
        }
        for(String productsku : pubProductsList) {

            String productskuToLowerCase = productsku.toLowerCase(Locale.UK);
            final Purchase inAppPurchase = inv.getPurchase(productskuToLowerCase);
            if (inAppPurchase != null) {
                // Se ha detectado una compra de este producto
                bNoDataSubscription = false;
                int purchaseState =  inAppPurchase.getPurchaseState();

                if (purchaseState == PURCHASESTATE_PURCHASED) {
                    String dateDeveloperPayload = inAppPurchase.getDeveloperPayload();
                    Long dNewPubDate = null;
                    // For Google Play purchases the developer payload is read as a date, since
                    // subscription flows in purchaseSKU pass the publication date as payload; an
                    // unparsable payload falls back to the publication date. For example, payload
                    // 1000 with publication date 1200 goes on to verification, because 1200 >=
                    // 1000.
                    if (inAppPurchase.getAppstoreName() != null && inAppPurchase.getAppstoreName().equals("com.google.play")) {
                        dNewPubDate = dPubDate;
                        try {
                            dNewPubDate = Long.valueOf(dateDeveloperPayload);
                        } catch (NumberFormatException ex) {
                            dNewPubDate = dPubDate;
                        }
                    } else {
                        dNewPubDate = dPubDate;
                    }
                    // Because of the fallback, dNewPubDate is null only when dPubDate is null. The
                    // return ends the loop, so later products are not checked.
                    if (dNewPubDate == null || dPubDate == null) {
                        String sError = "pubDate (" + pubDateStr + ") o el valor de developerPayLoad (" + dateDeveloperPayload + ") no son números válidos";
                        SystemUtils.sendHandledException(sError);
                        Log.e(LOG_TAG, sError);
                        callback.onVerified(false);
                        return;
                    } else if (dPubDate >= dNewPubDate || pub.equals(mPublications.get(0))) {
                        //se procede a comprobar con el servidor.
                        checkVerified(productskuToLowerCase, inAppPurchase, pubDateStr, VisorBillingService.PTYPE_SUSCRIPCION, productsku, callback);
                    } else {
                        // The subscription's payload date is later than this publication's date,
                        // and the publication is not the first in mPublications; for example,
                        // publication date 900 with payload 1000.
                        callback.onVerified(false);
                    }
                }else if (purchaseState == PURCHASESTATE_CANCELED){
                    callback.onVerified(false);
                }else if (purchaseState == PURCHASESTATE_REFUNDED){
                    callback.onVerified(false);
                }
            }
        }

        // Reached only when none of the products had a purchase in the inventory.
        if (bNoDataSubscription) {
            callback.onVerified(false);
        }
    }
	
	/**
	 * Normalizes both ids, treating null or "" as absent, and returns the one requested. It throws
	 * when both are present, so a publication may define only one of them.
	 */
	private String getConsumOrStoreId(boolean bConsumId, Publication pub){
		String consumId = pub.getConsumid() == null ? null : pub.getConsumid().equals("") ? null : pub.getConsumid();
		String storeProductId = pub.getStoreproductid() == null ? null : pub.getStoreproductid().equals("") ? null : pub.getStoreproductid();
		if (consumId != null && storeProductId != null) {			
			throw new IllegalStateException("consumId (" + consumId + ") y storeProductId (" + storeProductId +") son excluyentes" );
		}
		return bConsumId ? consumId  : storeProductId;
	}
	
	/**
	 * Consumir los consumibles pendientes de terminar.
	 * 
	 * @param inv
	 */
	private void lazyConsum(Inventory inv, Publication pub, IBillingServiceCallback callback) {

        // Only owned in-app SKUs that have an entry in the secure preferences are treated as
        // pending.
        final List<String> ownedInApp = inv.getAllOwnedSkus("inapp");
		final List<Purchase> pendingSKU = new ArrayList<Purchase>();
		for (final String sku : ownedInApp) {
			String json = preferences.getString(sku);
			if (json != null) {
				pendingSKU.add(inv.getPurchase(sku));
			}
		}
		if (pendingSKU.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (pendingSKU.size() > 0) {
                        String sku = ownedInApp.get(0);
                        // The row is looked up for the SKU at this publication date. If it is
                        // missing, a new unverified row is built here but not inserted;
                        // saveConsumableSKU later updates whatever row is passed.
                        BillingPurchase billingPurchase = DBWrapper.selectOnePurchased(sku, pub.getDate());
                        if (billingPurchase == null) {
                            billingPurchase = new BillingPurchase();
                            billingPurchase.setDate(new Date().getTime());
                            billingPurchase.setSKU(sku);
                            billingPurchase.setPubDateStr(pub.getDate());
                            billingPurchase.setJSON(inv.getPurchase(sku).getOriginalJson());
                            billingPurchase.setSignature(inv.getPurchase(sku).getSignature());
                            billingPurchase.setType(PTYPE_CONSUMIBLE);
                            billingPurchase.setConsumed(false);
                            billingPurchase.setVerified(false);
                        }
                        // Passes false for ignoreSaveBox, so callback.onSuccess also runs, which
                        // is empty for AdapterBillingServiceCallback.
                        consumeListPurchase(pendingSKU, billingPurchase, callback, false);
                    }
                }
            }).start();
		}
	}
	
	/**
	 * Runs consumeAsync on the UI thread. Each failed item triggers onError, and each success
	 * marks the single billingPurchase row as consumed, the same row for every item. After the
	 * loop, onSuccess runs unless ignoreSaveBox is true; purchaseSKU passes true when verification
	 * failed and it reports its own error.
	 */
	private void consumeListPurchase(final List<Purchase> pendingSKU, final BillingPurchase billingPurchase, final IBillingServiceCallback callback, final boolean ignoreSaveBox) {
		mActivity.runOnUiThread(
				new Runnable() {	
					@Override
					public void run() {
                        mHelper.consumeAsync(pendingSKU, new IabHelper.OnConsumeMultiFinishedListener() {

                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                for (int i = 0; i < results.size(); i++) {
                                    IabResult result = results.get(i);
                                    Purchase p = purchases.get(i);
                                    if (result.isFailure()) {
                                        String sError = "Error al consumir la compra [" + p + "] error [" + result.getMessage() + "]";
                                        Log.e(LOG_TAG, sError);
                                        callback.onError(result, sError, null);
                                    } else {
                                        saveConsumableSKU(billingPurchase);
                                    }
                                }
                                if (!ignoreSaveBox) {
                                    callback.onSuccess();
                                }
                            }
                        });
					}
				}
		);
		
		
	}
	
	/**
	 * Enviar el resultado de la activity
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's result handling so that the purchase flow
        // listener fires; returns whether the helper used the result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }



	
	
	/**
	 * Comprar un SKU
	 * 
	 * @param skuDetail
	 * @param pub
	 * @param callback
     * @param originalId
	 */
	public void purchaseSKU(SkuDetails skuDetail, final Publication pub, final IBillingServiceCallback callback, final String originalId){
		// A null detail is reported as a localized "no product" error, and no purchase flow is
		// started.
		if (skuDetail == null) {
			callback.onError(null, ResourceResolver.getTextByLevel("text_no_product_billing"), null);
			return;
		}
		final String sku = skuDetail.getSku();
		Log.i(LOG_TAG, "purchaseSKU sku [" + sku + "] pub [" + pub + "]");
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                if (result.isSuccess()) {
                     // The row is inserted before verification, so the purchase stays on record if
                     // verification fails or does not finish.
                     final BillingPurchase billingPurchase = new BillingPurchase();
                    billingPurchase.setDate((new Date()).getTime());
                    billingPurchase.setSKU(sku);
                    billingPurchase.setPubDateStr(pub.getDate());
                    billingPurchase.setJSON(purchase.getOriginalJson());
                    billingPurchase.setSignature(purchase.getSignature());
                    // Classified as consumable, non-consumable, subscription or null by matching
                    // the SKU against the publication.
                    final String purchaseType = getTypePurchased(sku, pub, purchase);
                     billingPurchase.setType(purchaseType);


                    DBWrapper.insertPurchased(billingPurchase);
                    invokeVerified(purchase, purchaseType, originalId, new VerifyTransactionCallback() {
                        @Override
                        public void onVerified(boolean bVerified) {
                            billingPurchase.setVerified(bVerified);
                            DBWrapper.updatePurchased(billingPurchase);
                            // After a failed verification a consumable is still consumed, with
                            // onSuccess suppressed, and the caller receives a localized
                            // fatal-error onError.
                            if (!bVerified) {
                                Log.e(LOG_TAG, "El servidor ha devuelto una repuesta incorrecta, contacta con el servicio técnico.");
                                if (skuIsConsumable(sku, pub)) {
                                    List<Purchase> pendingSKU = new ArrayList<Purchase>();
                                    pendingSKU.add(purchase);
                                    consumeListPurchase(pendingSKU, billingPurchase, callback, true);
                                }
                                String errorInvoke = ResourceResolver.getTextByLevel("text_fatal_error_billing");
                                callback.onError(null, errorInvoke, null);
                            } else {
                                // Records a purchase metric in the current publication context;
                                // subscription purchases and the other types get different event
                                // data.
                                MetricEvent metricEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.ITEMPURCHASED);

                                metricEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());

                                if (!TextUtils.isEmpty(purchaseType) && purchaseType.equals(VisorBillingService.PTYPE_SUSCRIPCION)) {
                                    metricEvent.setEventData(new EventDataWhat("ars"));
                                } else {
                                    metricEvent.setEventData(new EventDataWhat("iap"));
                                }
                                metricEvent.send();
                                // Consumables finish through consumeListPurchase, which calls
                                // onSuccess; other types report onSuccess at once.
                                if (skuIsConsumable(sku, pub)) {
                                    List<Purchase> pendingSKU = new ArrayList<Purchase>();
                                    pendingSKU.add(purchase);
                                    consumeListPurchase(pendingSKU, billingPurchase, callback, false);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    });
                } else {
                    String message = "";
                    if (result != null) {
                        message = result.getResponse() + " " + result.getMessage();
                    }
                    Log.e(LOG_TAG, "purchaseSKU sku[" + sku + "] message [" + message + "]");
                    // La cancelación por parte del usuario no se notifica como error
                    if (result != null){
                        // A user cancellation is not reported, and other failures get onError with
                        // an empty message. A null result leads to no callback at all.
                        if (result.getResponse() != IAB_RESULT_USER_CANCELLED){
                            callback.onError(result, "", null);
                        }
                    }
                }
            }
        };
        // Uses the subscription flow unless either type field is "inapp". The subscription flow
        // sends the publication date as payload, which checkSubscriptionPurchased later reads
        // back.
        if (!"inapp".equals(skuDetail.getType()) && !"inapp".equals(skuDetail.getItemType())) {
            mHelper.launchSubscriptionPurchaseFlow(mActivity, sku, 1, mPurchaseFinishedListener, pub.getDate());
        } else {
            mHelper.launchPurchaseFlow(mActivity, sku, 1, mPurchaseFinishedListener);
        }
    }

    /**
     * Compared with IabResult.getResponse() in purchaseSKU so that a user cancellation is not
     * treated as an error.
     */
    public static final int IAB_RESULT_USER_CANCELLED = -1005;

    /**
     * Compares the lowercased publication ids with sku exactly, without lowercasing sku. For
     * example, consumid "Pub_A" matches sku "pub_a" but not "Pub_A". Unmatched SKUs are classed as
     * subscriptions when the purchase item type is "subs", and as null otherwise.
     */
    private String getTypePurchased(String sku, Publication pub, Purchase purchase) {
		String consumid = pub.getConsumid();
		if (consumid != null && sku != null && consumid.toLowerCase(Locale.UK).equals(sku)) {
			return PTYPE_CONSUMIBLE;
		}
		String storeproductid = pub.getStoreproductid();
		if (storeproductid != null && sku != null && storeproductid.toLowerCase(Locale.UK).equals(sku)) { 
			return PTYPE_NO_CONSUMIBLE;
		}
        if (purchase != null && purchase.getItemType().equals("subs")){
            return PTYPE_SUSCRIPCION;
        }
        return null;
	}

    /**
     * Llamar a sendVerifyTransaction
     * @param inAppPurchase
     * @param originalSubscriptionId
     */
    private void invokeVerified(final Purchase inAppPurchase, final String type, final String originalSubscriptionId, final VerifyTransactionCallback callback) {
        // Makes up to three server attempts on a new thread and stops at the first success; for
        // example, false then true takes two attempts. The result is delivered on the UI thread. A
        // null purchase only shows a Toast and never calls callback.
        if (inAppPurchase != null) {
            new Thread(new Runnable() {

						@Override
						public void run() {

							boolean retValue = false;
							for (int verifyCount = 3; verifyCount > 0 && !retValue; verifyCount--) {
                                retValue = sendVerifyTransaction(inAppPurchase.getOriginalJson(), inAppPurchase.getSignature(), type, originalSubscriptionId, inAppPurchase.getAppstoreName());
                            }
                            final boolean finalResult = retValue;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onVerified(finalResult);
                                }
                            });
                        }
                    }).start();
        } else {
            String sError = "Purchase is null";
            Toast.makeText(mActivity, sError, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Enviar los datos de la compra al servidor de la aplicación para verificarla.
	 * 
	 * @param data
	 * @param signature
	 */
	private boolean sendVerifyTransaction(String data, String signature, String ptype, String originalSubscriptionId, String storeName){
		Log.i(LOG_TAG, "Verified transaction");
        Log.i(LOG_TAG, "json ["+data+"] signature [" + signature + "]");
        Log.i(LOG_TAG, "ptype ["+ptype+"] originalId [" + originalSubscriptionId + "]");

		boolean succesResponse = false;
		HTTPResourceLoader manager = new HTTPResourceLoader();
		try {
			String url = AppConfig.getInstance().getVerifyTransaction();
			// An empty verification URL counts as verified. Otherwise only a response equal to
			// "SI", ignoring case, counts; any Throwable, such as a network failure, gives false.
			if (!TextUtils.isEmpty(url)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ptype", ptype);
				params.put("Data", data);
				params.put("Signature", signature);
				params.put("originalid", originalSubscriptionId);
				params.put("storeName", storeName);


				String res = manager.getStringBufferPOSTRequest(AppConfig.getInstance().resolveServiceUrl(url), params);
				if (res == null || !res.equalsIgnoreCase("SI")) {
					succesResponse = false;
					Log.e(LOG_TAG, "Respuesta [" + res + "] Data ["+data+"] Signature [" + signature + "]");
				} else {
					succesResponse = true;
				}
			} else {
				succesResponse = true;
			}
		} catch (Throwable e) {
			Log.e(LOG_TAG, "", e);
		}
		return succesResponse;
	}
	
	/**
	 * Marcar en la BBDD la compra como consumida.
	 * 
	 * @param billingObject
	 */
	private void saveConsumableSKU(BillingPurchase billingObject){
		// A null row is logged and not written.
		if (billingObject != null) {
			billingObject.setConsumed(true);
			DBWrapper.updatePurchased(billingObject);
		} else {
			Log.e(LOG_TAG,"purchase no puede ser null en la llamada saveConsumableSKU");
		}
	}
	
	/**
	 * Consultar si el sku del usuario y de la publicación coinciden.
	 * 
	 * @param sku
	 * @param publication
	 * @return
	 */
	public static boolean skuIsConsumable(String sku, Publication publication){
		// Case-insensitive match against the publication's consumable id; a null sku or consumid
		// gives false.
		String sConsumid = publication.getConsumid();
		if (sConsumid != null && sku != null && sku.equalsIgnoreCase(sConsumid)) {
			return true;
		}
		return false;
	}

    /**
     * Consumir todos los productos comprados y borrar las compras guardadas en la BBDD.
     */
    public void debugClearGooglePlay(){


        // Queries all owned items, then consumes every owned in-app and subscription purchase.
        mHelper.queryInventoryAsync(true, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                List<String> skuListInApp = inventory.getAllOwnedSkus("inapp");
                List<String> skuListSubs = inventory.getAllOwnedSkus("subs");

                List<String> skuDetailsList = new ArrayList<String>();

                if(skuListInApp != null){
                    skuDetailsList.addAll(skuListInApp);
                }
                if (skuListSubs != null){
                    skuDetailsList.addAll(skuListSubs);
                }

                List<Purchase> listPurchase = new ArrayList<Purchase>();
                for(final String skuDetails : skuDetailsList) {
                    Log.i(LOG_TAG, "Consumir el SKU [" + skuDetails + "]");
                    listPurchase.add(inventory.getPurchase(skuDetails));

                }
                if (!listPurchase.isEmpty()){
                    mHelper.consumeAsync(listPurchase, new IabHelper.OnConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                            for(IabResult result : results){
                                String message = " " + result.getResponse() + " " + result.getMessage();
                                String sMessage = "onConsumeMultiFinished" + (result.isSuccess() ? "consumido" :  "no consumido") + message;
                                Log.i(LOG_TAG, sMessage);
                            }
                            // Runs after the consume results, whatever their outcome, and deletes
                            // all stored purchase rows.
                            DBWrapper.deleteAll();
                        }
                    });

                }
            }
        });
    }

    //***********************************************************************
    // Interface frontal para el API
    //***********************************************************************

    public interface IBillingServiceCallback {
        /**
         * isPurchased carries the access decision, and message holds either a price or a localized
         * text depending on the path. items and purchaseType may be null.
         */
        public void onSuccessIsPurchase(boolean isPurchased, String message, BillingItems items, CabeceraFragment.PURCHASE_TYPE purchaseType);

        public void onSuccess();

        public void onError(IabResult result, String message, Throwable t);
    }

    public interface VerifyTransactionCallback {

        /**
         * Reports whether the server, or a verified local row, confirmed the purchase.
         */
        public void onVerified(boolean bVerified);
    }

    public interface BillingServiceSetupListener {

        /**
         * Called after every setup attempt, successful or not.
         */
        void onFinished();
    }

    /**
	 * Metodo llamando despues de configurar el IabHelper
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		// Success sets the flag and frees the permit that waiters are blocked on. A failure frees
		// no permit, so pending waits run until their ten-second timeout.
		if (result.isSuccess()) {
			Log.i(LOG_TAG, "in-app configurado");
			mHelpserSetupDone = true;
			mHelperSetupSem.release();
		}else{
			mHelpserSetupDone = false;
			Log.e(LOG_TAG, "in-app setup ha fallado. (" + result.getResponse() + ") [ " + result.getMessage() + "]");
        }

        // Listeners are called on both outcomes and are not removed afterwards, so repeated setups
        // notify them again.
        if (setupListeners.size() > 0) {
            for (BillingServiceSetupListener listener : setupListeners) {
                listener.onFinished();
            }
        }
	}
	
	/**
	 * Empty defaults for the success callbacks; onError is left abstract, so each subclass must
	 * handle errors.
	 */
	public static abstract class AdapterBillingServiceCallback implements IBillingServiceCallback {

		@Override
		public void onSuccessIsPurchase(boolean isPurchased, String message, BillingItems items, CabeceraFragment.PURCHASE_TYPE purchaseType) {
			
		}

		@Override
		public void onSuccess() {
			
		}
		
	}

}
