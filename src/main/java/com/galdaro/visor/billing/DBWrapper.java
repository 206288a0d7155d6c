package com.galdaro.visor.billing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBContract;
import com.galdaro.visor.utils.LangUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the billing table of the app's content provider; every call reaches it
 * through the VisorApp instance's ContentResolver.
 */
public class DBWrapper {

    private static final String LOG_TAG = "billing.DBWrapper";
	
	private static ContentResolver getContentResolver() {
		return VisorApp.getInstance().getContentResolver();
	}

    /**
	 * Inserta un objeto en la tabla de compras
	 * @param billingpurchase Objeto a almacenar 
	 * @return true si el objeto se ha almacenado correctamente
	 */
    public static boolean insertPurchased(BillingPurchase billingpurchase){
		ContentValues values = new ContentValues();
		values.put("date", billingpurchase.getDate());
		values.put("sku", billingpurchase.getSKU());
		values.put("pubdate", billingpurchase.getPubDateStr());
		values.put("json", billingpurchase.getJSON());
		values.put("signature", billingpurchase.getSignature());
        values.put("type", billingpurchase.getType());
        // The Boolean is stored by SQLite as 1 or 0, which is why selectPurchased reads it back
        // with "== 1".
        values.put("verified", billingpurchase.isVerified());
		Uri uri = getContentResolver().insert(DBContract.BillingEntry.CONTENT_URI, values);
		// -1 marks a row id that could not be obtained from the returned URI; the object's id is
		// overwritten with it either way.
		int id = LangUtils.Integer.valueOfWithDefaultValue(DBContract.BillingEntry.getBillingId(uri),	-1);
		billingpurchase.setId(id);
		return id!=-1;
	}
	
	/**
     * Actualiza el registro correspondiente en la base de datos de compras y suscripciones.
	 * @param billingpurchase Objeto a actualizar
     * @return Número de filas afectadas
     */
    public static int updatePurchased(BillingPurchase billingpurchase) {
        // A null purchase returns 0 without touching the provider.
        if(billingpurchase==null) return 0;
    	String whereClause = "_id = ? ";
        // Rows are matched only by mId, so the object must carry the id set by insertPurchased or
        // selectPurchased.
        String[] selectionArgs = new String[]{ "" + billingpurchase.mId };
        ContentValues values = new ContentValues();
        values.put("date", billingpurchase.getDate());
        values.put("sku", billingpurchase.getSKU());
        values.put("pubdate", billingpurchase.getPubDateStr());
        values.put("json", billingpurchase.getJSON());
        values.put("signature", billingpurchase.getSignature());
        values.put("type", billingpurchase.getType());
        values.put("verified", billingpurchase.isVerified());
        return getContentResolver().update(DBContract.BillingEntry.CONTENT_URI, values, whereClause, selectionArgs);
    }	
    
    /**
     * Devuelve la lista de elementos almacenados en la base de datos de compras y suscripciones, 
     * cuya SKU y fecha de publicación coincidan (LIKE) con los parámetros indicados
     * @param sku SKU del item de compras buscado
     * @param pubdate Fecha de la publicación del item de compras buscado
     * @return Lista de objetos encontrados
     */
    public static List<BillingPurchase> selectPurchased(String sku,String pubdate){
        final String columnTempSKU = "sku";       
        final String[] dbColumns = {
                "_id",
                "date",
                "sku",
                "pubdate",
                "json",
                "signature",
                "type",
                "verified"
    	};
        int numArgs = 0;
        numArgs = numArgs + (sku != null ? 1 : 0);
        numArgs = numArgs + (pubdate != null ? 1 : 0);
      
 
        String [] args = new String[numArgs];        
        int contArgs = 0;
        String whereClause = null;        
        // Both filters use LIKE, so "%" and "_" inside sku or pubdate act as wildcards; a null or
        // empty value drops that filter, and with both dropped every row is returned.
        boolean isSKUEmpty = TextUtils.isEmpty(sku);
        if (!isSKUEmpty){        	
        	whereClause = columnTempSKU + " like ? ";
        	args[contArgs] = sku;
            contArgs++;
        }        
        boolean ispubDateEmpty = TextUtils.isEmpty(pubdate);
        if (!ispubDateEmpty){    
        	if (whereClause== null){
        		whereClause="";	//si lo inicializo en null me concatena ese valor al comienzo
        	} else {
        		whereClause += " AND ";
        	}
        	whereClause += "pubdate" + " like ? ";
        	args[contArgs] = pubdate;
            contArgs++;
        }
        
        // Rows come back in ascending date order.
        final String _orderBy =  "date";
        final Cursor c =getContentResolver().query(DBContract.BillingEntry.CONTENT_URI, dbColumns, whereClause, args, _orderBy);

        // Callers get null both when there is no cursor and when no row matches; this method never
        // returns an empty list.
        if(c==null){ 
            return null;
        }
        List<BillingPurchase> items = null;
        if (c.moveToFirst()) {
            
        	//Obtenemos indices de las columnas consultadas
            final int idxId = c.getColumnIndex("_id");
            final int idxDate = c.getColumnIndex("date");
            final int idxSKU = c.getColumnIndex("sku");
            final int idxPubDate = c.getColumnIndex("pubdate");
            final int idxJSON = c.getColumnIndex("json");
            final int idxSignature = c.getColumnIndex("signature");
            final int idxType = c.getColumnIndex("type");
            final int idxVerified = c.getColumnIndex("verified");
           

            items = new ArrayList<BillingPurchase>();
            do {
            	BillingPurchase item= new BillingPurchase();
            	item.setId(c.getInt(idxId));
            	item.setDate(c.getLong(idxDate));
            	item.setSKU(c.getString(idxSKU));
            	item.setPubDateStr(c.getString(idxPubDate));
            	item.setJSON(c.getString(idxJSON));
            	item.setSignature(c.getString(idxSignature));
                item.setType(c.getString(idxType));
                item.setVerified(c.getInt(idxVerified) == 1);  // Boolean for SQLlite
            	items.add(item);
            }while(c.moveToNext());
        }
        // The cursor is closed only on this path; an exception while reading rows leaves it open.
        c.close();
        return items;
    }
    
    /**
     * Devuelve el único elemento almacenado en la base de datos de compras y suscripciones 
     * que cumpla los criterios de selectPurchased
     * @param sku SKU del item de compras buscado
     * @param pubdate Fecha de la publicación del item de compras buscado
     * @return BillingPurchase encontrado, o null si no hay exactamente uno
     */
    public static BillingPurchase selectOnePurchased(String sku,String pubdate){
    	List<BillingPurchase> listBilling=selectPurchased(sku,pubdate);    	
    	// Because selectPurchased never returns an empty list, the error log below fires only for
    	// two or more matches.
    	if(listBilling!=null && listBilling.size()==1) return listBilling.get(0);
    	else if (listBilling!=null && listBilling.size()!=1){
    		Log.e(LOG_TAG, "La llamada a selectOnePurchased(" + sku + "," + pubdate + ") ha devuelto " + listBilling.size() + " elementos.");
    		return null;
    	}
    	return null; 
    }

    /**
     * Devuelve si se ha comprado o suscrito dentro de las últimas <hours> horas según la SKU
     * @param sku Lista de posibles SKUs
     * @param hours Número de horas a buscar
     * @return true si hay alguna compra o suscripción, false en caso contrario
     */
    public static boolean havePurchasedSomething(final List<String> sku,final String hours){
        // sku must not be null, since its size is read without a check.
        final String[] dbColumns = {"sku"};
        //Ojo, no podemos hacer IN (?) sino que parece que tenemos que poner IN(?,?,?, ..., ?) a lo chino
        String whereClause = "date > date('now', ?) AND " + "sku" + " IN (";
        // One slot holds the hours modifier and the rest hold one placeholder per SKU, e.g. hours
        // "24" and ["a","b"] give "IN (? ,?)" with args ["-24 hours","a","b"].
        String [] args = new String[sku.size() + 1];
        // El modificador de horas se pasa como argumento
        args[0] = "-" + hours + " hours";
        int contArgs = 1;
        boolean first = true;
        for (String skuItem : sku) {
            if (!first) whereClause += " ,";
            whereClause += "?";
            args[contArgs] = skuItem;
            contArgs++;
            first = false;
        }
        whereClause+=")";
        boolean toReturn= false;
        // Only IllegalArgumentException is turned into false; any other exception reaches the
        // caller.
        try{
            final Cursor c =getContentResolver().query(DBContract.BillingEntry.CONTENT_URI, dbColumns, whereClause, args, null);
            if(c!=null) {
                // Only whether a row exists matters, so no column is read.
                toReturn= c.moveToFirst();
                c.close();
            }
        }catch (IllegalArgumentException illegalArgumentException){
            illegalArgumentException.printStackTrace();
            return false;
        }
        return toReturn;
    }

    /**
     * Borra todos los items de las ventas
     * @return Número de elementos borrados
     */
    public static int deleteAll(){
    	// A null selection deletes every row of the table.
    	return getContentResolver().delete(DBContract.BillingEntry.CONTENT_URI,null, null);
    }
    

    
	/**
	 * Clase que almacena un Item de Billing asociado a una publicación
	 */
    public static class BillingPurchase {
    	private int mId; // Identificador en la base de datos
    	private long mDate; //Fecha en la que se ha añadido
    	private String mSKU;  //SKU de la compra o suscripción
    	private String mPubDate; //Fecha de la publicación
    	private boolean mConsumed;  //true si están consumidos o no
        private String mJSON; // JSON con la info de la compra
        private String mSignature; // firma de la compra
        private String mType; // Tipo de la compra

        private boolean mVerified; //Compra verificada

    	public int getId() { return mId; }
    	public long getDate() { return mDate; }   	
    	public String getSKU() {return mSKU; }    	    	
    	public String getPubDateStr() {return mPubDate; }    	    	
    	public boolean isConsumed() {return mConsumed; }  
        public String getJSON() {return mJSON; }
        public String getSignature() {return mSignature; }
        public String getType() {return mType; }
        public boolean isVerified() {return mVerified; }

    	public void setId(int id) { mId=id; }
    	public void setDate(long date) { mDate=date; }   	
    	public void setSKU(String sku) {mSKU=sku; }    	    	
    	public void setPubDateStr(String pubdate) {mPubDate=pubdate; }    	    	
    	public void setConsumed(boolean consumed) {mConsumed=consumed; }    	   
        public void setJSON(String json) {mJSON=json; }
        public void setSignature(String signature) {mSignature=signature; }
        public void setType(String type) {mType=type; }
        public void setVerified(boolean verified) {mVerified=verified; }

    	@Override
    	public String toString(){
    		// The text includes the full purchase JSON and signature.
    		return "id ["+mId+"] date ["+mDate+"] sku ["+mSKU+"] pubDate ["+mPubDate+"] consumed ["+mConsumed+"] type ["+mType+"] verified ["+mVerified+"] json["+mJSON+"] signature ["+mSignature+"]";
    	}    	
    }

}
