/*
 * A serializable publication (issue) model filled from parsed XML: metadata strings, a date also
 * parsed into a Calendar for locale-aware display, and a list of dummy entries searched by name or
 * id. It also holds addons and store product ids, which are filtered against the available
 * subscriptions of a given PublicationType. setDummies(List) must run before any dummy lookup,
 * because dummiesList has no default value.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import com.galdaro.visor.flowmanager.AppConfig;

import java.io.Serializable;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Publication implements Serializable {

	private static final long serialVersionUID = -4826824083876853962L;
	private List<Addons> addonlist = new ArrayList<Addons>();
	private String consumid;
	private String cover;
	private String coverthmb;
	private String date;
	private String dummies;
	private String idPub;
	private String name;
	private String num;
	private String productid;

	/**
	 * The owning publication type; getIDTPU reads its id from here.
	 */
	private PublicationType parent;

	private String storeproductid;
	private List<String> storeProductIdList = new ArrayList<String>();

	/**
	 * Stays null until setDummies(List) is called; containsEdition, getDummyType, getDummyById and
	 * getDummiesInPub iterate it directly.
	 */
	private List<DummyType> dummiesList;
	
	/**
	 * Built by setDate from the raw date string; null when that string could not be parsed.
	 */
	private Calendar calendar;

	public String getConsumid() {
		return consumid;
	}

	public void setConsumid(String consumid) {
		this.consumid = consumid;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverthmb() {
		return coverthmb;
	}

	public void setCoverthmb(String coverthmb) {
		this.coverthmb = coverthmb;
	}

	public String getDate() {
		return date;
	}
	
	/**
	 * Falls back to the raw date string in two cases: when no calendar was parsed, and when
	 * building or applying the configured pattern throws.
	 */
	public String getFormattedDate() {
		 if (calendar == null) return getDate();
		 
		 // El mes ya se guarda en base 0; se formatea una copia
		 Calendar cal = (Calendar) calendar.clone();
		 Date date = new Date();
		 date.setTime(cal.getTimeInMillis());
		 
		 try {
			 String format = AppConfig.getInstance().getDateFormat();
	         SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
	         return formatter.format(date);
		 }
		 catch (Exception e) {
	            return getDate();
	     }		
	}

	/**
	 * The string is read positionally: characters 0-3 are the year, 4-5 the month and the rest the
	 * day. A null, short or non-numeric value throws inside the try and leaves calendar null. For
	 * example, month digits "03" are stored as field value 2. The hour and minute fields keep the
	 * time at which setDate ran.
	 */
	public void setDate(String date) {
		this.date = date;

		try {
			int year  = Integer.parseInt(this.getDate().substring(0, 4));
			int month = Integer.parseInt(this.getDate().substring(4, 6));
			int day   = Integer.parseInt(this.getDate().substring(6));

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			// The 1-12 month is shifted by one into the 0-based field.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			calendar = cal;
		}
		catch (Exception e) {
			calendar = null;
		}
	}

	public String getDummies() {
		return dummies;
	}

	public void setDummies(String dummies) {
		this.dummies = dummies;
	}

	public String getId() {
		return idPub;
	}

	public void setIdPub(String idPub) {
		this.idPub = idPub;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getStoreproductid() {
		return storeproductid;
	}

	public void setStoreproductid(String storeproductid) {
		this.storeproductid = storeproductid;
	}

	public List<Addons> getAddonlist() {
		return addonlist;
	}

	public void setAddonlist(List<Addons> addonlist) {
		this.addonlist = addonlist;
	}

	public PublicationType getParent() {
		return parent;
	}

	public void setParent(PublicationType p) {
		this.parent = p;
	}
	
	/**
	 * Returns null when no parent has been set.
	 */
	public String getIDTPU() {
		return parent != null ? parent.getId() : null;
	}
	
	public void setDummies (List<DummyType> edi) {
		dummiesList = edi;
	}

	
	/**
	 * Returns the index of the first dummy whose non-empty name equals edName exactly, or -1 if
	 * there is none. The counter advances for every element, including those with empty names, so
	 * the index matches the position in getDummiesList. For example, names ["", "A"] searched for
	 * "A" give 1.
	 */
	public int containsEdition(String edName) {
		int in = -1;
		
		Iterator<DummyType> iterator = getDummiesList().iterator();
		while (iterator.hasNext()) {
			DummyType em = iterator.next();
			in++;
			if (!TextUtils.isEmpty(em.getName())) {
				if (em.getName().compareTo(edName) == 0) return in;
			}
		}

		return -1;
	}
	
	/**
	 * With a null name, returns the first dummy, or null if the list is null or empty. Otherwise
	 * it compares names with a locale Collator using canonical decomposition, so composed and
	 * decomposed forms of the same accented name match. If nothing matches, it falls back to the
	 * first dummy.
	 */
	public DummyType getDummyByDefault(String nombreEd) {
		if (nombreEd==null) {
			return (dummiesList == null || dummiesList.size() <=0) ? null : dummiesList.get(0);
		}
		else {
			DummyType em = dummiesList.get(0);
			for (DummyType e : dummiesList) {
				Collator comparador = Collator.getInstance(Locale.getDefault());
				comparador.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
				if (0 == comparador.compare(nombreEd, e.getName())){
					em = e;
					break;
				}
			}
			return em;
		}
	}

   /**
    * Returns the first dummy whose id equals idDummy, or null. getDummyById gives the same result.
    */
   public DummyType getDummyType(String idDummy) {
      DummyType dum = null;
      for (DummyType du: dummiesList) {
         if (du.getId().equals(idDummy)) {
            dum = du;
            break;
         }
      }
      return dum;
   }

   public DummyType getDummyById(String idDummy) {
       for (DummyType em : dummiesList) {
           if (em.getId().equals(idDummy)) {
               return em;
           }
       }
       return null;
    }

   public List<DummyType> getDummiesList() {
      return dummiesList;
   }
	
	/**
	 * Names are processed in order. Unknown names are skipped, and a repeated name adds the same
	 * dummy again.
	 */
	public List<DummyType> getDummiesInPub(List<String> names) {
		List<DummyType> toret = new ArrayList<DummyType>();
		int edIs;
		
		for (String name : names) {
			edIs = containsEdition(name);
			if (edIs != -1) {
				toret.add(getDummiesList().get(edIs));
			}
		}
		
		return toret;
	}

    /**
     * The id is matched against each addon's getDummies() value; the first match is returned, or
     * null if none matches.
     */
    public Addons getAddonById(String id) {
        for (Addons addon : addonlist) {
            if (addon.getDummies().equals(id)) {
                return addon;
            }
        }
        return null;
    }

	/**
	 * Each stored id is split on dots, taking the first segment as idsys and the last as the
	 * product id. A last segment of "*" acts as a wildcard and adds every available subscription
	 * of pType whose text contains idsys. Any other id is kept only if pType lists it exactly. For
	 * example, "abc.*" against subscriptions ["abc.x", "def.y"] yields ["abc.x"].
	 */
	public List<String> getStoreProductIdList(PublicationType pType) {
		List<String> actualProductList = new ArrayList<String>();
		for (String storeProductId : storeProductIdList) {
			String idsys = "";
			String productId = "";
			String[] params = storeProductId.split("\\.");
			if (params.length > 0) idsys = params[0];
			if (params.length > 0) productId = params[params.length-1];
			
			if (productId.equals("*")) {
				for (String tpuProductId : pType.getAvailableSubscriptions()) {
					if (tpuProductId.contains(idsys)) {
						actualProductList.add(tpuProductId);
					}
				}
			}
			else if (pType.getAvailableSubscriptions().contains(storeProductId)) {
				actualProductList.add(storeProductId);
			}
		}
		
		return actualProductList;
	}

	public void setStoreProductIdList(List<String> storeProductIdList) {
		this.storeProductIdList = storeProductIdList;
	}

	/**
	 * Skips ids already present; setStoreProductIdList replaces the whole list without this check.
	 */
	public void addStoreProductIdList(String storeProductId) {
		if (!storeProductIdList.contains(storeProductId)) {
			storeProductIdList.add(storeProductId);
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("Publication [");

		buffer.append("productid=" + productid);
		buffer.append(", consumid="+consumid);
		buffer.append(", storeproductid="+storeproductid);
		buffer.append(", cover="+cover);
		buffer.append(", coverthmb="+coverthmb);
		buffer.append(", date="+date);
		buffer.append(", dummies="+dummies);
		buffer.append(", idPub="+idPub);
		buffer.append(", name="+name);
		buffer.append(", num="+num);
		// Only the size of the addon list is printed, not its contents.
		buffer.append(", addonlist={"+ (addonlist == null ? "null" : addonlist.size())+"}" );
		buffer.append("]");

		return buffer.toString();
	}

	
}
