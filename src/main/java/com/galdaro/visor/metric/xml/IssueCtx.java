package com.galdaro.visor.metric.xml;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase guarda información sobre la página ( ver clase Page ) y sobre el elemento ( ver clase Item ).
 * 
 */
public class IssueCtx extends AbstractEvent implements Cloneable, Serializable
{
	
	/** Log tag */
	public static String LOG_TAG = "IssueCtx";
	
	private static final long serialVersionUID = -9010932675929276011L;
	private Page mPage;
	private Item mItem;
	
	/**
	 * Crea un Page.
	 * @return Page
	 */
	public Page createPage()
	{
		return new Page();
	}
	
	/**
	 * Crea un Item.
	 * @return Item
	 */
	public Item createItem()
	{
		return new Item();
	}
	
	/**
	 * Constructor por defecto.
	 */
	public IssueCtx()
	{
		
	}
	
	/**
	 * Constructor con parametros.
	 * @param page
	 * @param item
	 */
	public IssueCtx(Page page, Item item)
	{
		mPage = page;
		mItem = item;
	}

	/**
	 * Permite establecer un objeto de tipo Page.
	 * @param value
	 * @return 	IssueCtx
	 */
	public IssueCtx setPage(Page value)
	{
		mPage = value;
		return this;
	}
	
	/**
	 * Permite establecer un objeto de tipo Item.
	 * @param value
	 * @return	IssueCtx
	 */
	public IssueCtx setItem(Item value)
	{
		mItem = value;
		return this;
	}
	
	/**
	 * Obtiene un objeto de tipo Page.
	 * @return
	 */
	public Page getPage()
	{
		return mPage;
	}
	
	/**
	 * Obtiene un objeto de tipo Item.
	 * @return
	 */
	public Item getItem()
	{
		return mItem;
	}

	/**
	 * getPageValue.
	 * @return
	 */
	public String getPageValue()
	{
		// Empty string when no page is set, so toString leaves out the page element entirely.
		return ( mPage != null )?mPage.toString():"";
	}
	
	/**
	 * getItemValue.
	 * @return
	 */
	public String getItemValue()
	{
		return ( mItem != null)?mItem.toString():"";
	}
	
	/**
	 * clone
	 * @return
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		IssueCtx clone = new IssueCtx();
		// Page and Item are rebuilt through their own clone, so the copy shares no mutable part
		// with this context. A part that is null stays null.
		clone.setPage((Page) ((mPage != null)?mPage.clone():null));
		clone.setItem((Item) ((mItem != null)?mItem.clone():null));
		return clone;
	}
	
	/**
	 * toString
	 * @return
	 */
	@Override
	public String toString()
	{
		// With neither part set this gives "<issuectx></issuectx>". With both set, the page
		// element always comes before the item element.
		StringBuffer sb = new StringBuffer();
		sb.append("<issuectx>");
		sb.append(getPageValue());	
		sb.append(getItemValue());
		sb.append("</issuectx>");
		return sb.toString();
	}
	
	/**
	 * fromJSON
	 * @param sIssueCtxJSON
	 */
	public static IssueCtx fromJSON(String sIssueCtxJSON)
	{
		// Null input gives null. Text that fails to parse still gives an IssueCtx, with both parts
		// left null.
		if (sIssueCtxJSON == null)
			return null;
		
		IssueCtx issueCtx = new IssueCtx();
		
		try 
		{
			JSONObject jsonObject = new JSONObject(sIssueCtxJSON);
			issueCtx.mPage = Page.fromJSON(getJsonString(jsonObject, "page"));
			issueCtx.mItem = Item.fromJSON(getJsonString(jsonObject, "item"));
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return issueCtx;
	}
	
	/**
	 * toJSON
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonIssueCtx = new JSONObject();
		
		try 
		{
			// putOpt skips a null value, so an absent page or item leaves its key out instead of
			// writing null.
			jsonIssueCtx.putOpt("page", (this.mPage != null)?this.mPage.toJSON():null);
			jsonIssueCtx.putOpt("item", (this.mItem != null)?this.mItem.toJSON():null);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return jsonIssueCtx;
	}
	
	
	/**
	 * Clase estática que contiene los datos del Page
	 * 
	 */
	public static class Page implements Cloneable, Serializable
	{
		private static final long serialVersionUID = -5866666163631682924L;
		
		public String mId;				//Identificador de la página 
		public String mName;			//Nombre de la página
		public String mPagnum;			//Número de página (físico)
		public String mPageGlbPagnum;   //Número de página (lógico)
		/**
		 * The horizontal and vertical indexes are kept by the constructor and by clone. toString,
		 * toJSON and fromJSON never read or write them, so they are lost in a JSON round trip.
		 */
		public String mHorzPageIndex;   //Numero página horizontal
		public String mVertPageIndex;	//Numero página vertical
		
		/**
		 * Constructor por defecto
		 */
		public Page()
		{
			
		}
		
		/**
		 * Constructor por parametros
		 * @param id
		 * @param name
		 * @param pagnum
		 * @param pageGlobalPagnum
		 * @param horzPageIndex
		 * @param vertPageIndex
		 */
		public Page(String id, String name, String pagnum, String pageGlobalPagnum, String horzPageIndex, String vertPageIndex)
		{
			mId = id;
			mName = name;	
			mPagnum = pagnum;
			mPageGlbPagnum = pageGlobalPagnum;	
			mHorzPageIndex = horzPageIndex;
			mVertPageIndex = vertPageIndex;
		}
		
		/**
		 * getIdValue
		 * @return
		 */
		public String getIdValue()
		{
			// Each attribute carries its own trailing space, and a null field yields no attribute
			// at all.
			return (mId != null)?"id=\"" + mId + "\" ":"";
		}

		/**
		 * getNameValue
		 * @return
		 */
		public String getNameValue()
		{
			return (mName != null)?"name=\"" + mName + "\" ":"";
		}

		public String getName()
		{
			return mName;
		}	
		
		/**
		 * getPagnumValue
		 * @return
		 */
		public String getPagnumValue()
		{
			return (mPagnum != null)?"pagnum=\"" + mPagnum + "\" ":"";
		}
		
		/**
		 * getPageGlbPagnumValue
		 * @return
		 */
		public String getPageGlbPagnumValue()
		{
			return (mPageGlbPagnum != null)?"glbPagnum=\"" + mPageGlbPagnum + "\" ":"";
		}
			
		/**
		 * clone
		 * @return
		 * @throws CloneNotSupportedException
		 */
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			// Strings are immutable, so copying the references gives an independent copy.
			return new Page(mId, mName, mPagnum, mPageGlbPagnum, mHorzPageIndex, mVertPageIndex);
		}
		
		/**
		 * toString
		 * @return
		 */
		@Override
		public String toString()
		{
			// Example: id "3" and name "Cover", with no page numbers, give <page id="3"
			// name="Cover" />. A page with nothing set gives <page />.
			StringBuffer sb = new StringBuffer();
			sb.append("<page ");
			sb.append(getIdValue());
			sb.append(getNameValue());
			sb.append(getPagnumValue());
			sb.append(getPageGlbPagnumValue());
				
			sb.append("/>");
			
			return sb.toString();
		}
		
		/**
		 * toJSON
		 */
		public JSONObject toJSON()
		{
			JSONObject jsonPage = new JSONObject();
			try 
			{
				// These keys must match the ones fromJSON reads. Note that "pageGlbPagnum" differs
				// from the XML attribute name "glbPagnum".
				jsonPage.putOpt("id", this.mId);
				jsonPage.putOpt("name", this.mName);
				jsonPage.putOpt("pagnum", this.mPagnum);				
				jsonPage.putOpt("pageGlbPagnum", this.mPageGlbPagnum);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			return jsonPage;
		}
		
		/**
		 * fromJSON
		 * @param sPageJSON
		 */
		public static Page fromJSON(String sPageJSON)
		{
			// Null gives null. Unparsable text gives an empty Page rather than null.
			if (sPageJSON == null)
				return null;
			
			Page page = new Page();
			try 
			{
				JSONObject jsonPage = new JSONObject(sPageJSON);
				page.mId = getJsonString(jsonPage, "id");
				page.mName = getJsonString(jsonPage, "name");
				page.mPagnum = getJsonString(jsonPage, "pagnum");
				page.mPageGlbPagnum = getJsonString(jsonPage, "pageGlbPagnum");
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			return page;
		}
		
	}
	
	
	/**
	 * Clase estática que contiene los datos del Item
	 * 
	 */
	public static class Item implements Cloneable, Serializable
	{
		private static final long serialVersionUID = 8902750067213084792L;
		
		public String mId;		//Identificador del item 
		public String mName;	//Nombre del item
		public String mSect;	//Seccion del item
		
		/**
		 * Constructor por defecto
		 */
		public Item()
		{
			
		}
		
		/**
		 * Constructor por parametros
		 * @param id
		 * @param name
		 * @param sect
		 */
		public Item(String id, String name, String sect)
		{
			mId = id;
			mName = name;	
			mSect = sect;
		}
		
		/**
		 * getIdValue
		 * @return
		 */
		public String getIdValue()
		{
			return (mId != null)?"id=\"" + mId + "\" ":"";
		}
		
		public String getId()
		{
			return mId;
		}	
		
		/**
		 * getNameValue
		 * @return
		 */
		public String getNameValue()
		{
			return (mName != null)?"name=\"" + mName + "\" ":"";
		}
		
		public String getName()
		{
			return mName;
		}	
		
		/**
		 * getSectValue
		 * @return
		 */
		public String getSectValue()
		{
			return (mSect != null)?"sect=\"" + mSect + "\" ":"";
		}	
		
		public String getSect()
		{
			return mSect;
		}	
		
		/**
		 * clone
		 * @return
		 * @throws CloneNotSupportedException
		 */
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return new Item(mId, mName, mSect);
		}
		
		/**
		 * toString
		 * @return
		 */
		@Override
		public String toString()
		{
			// Example: id "7" and sect "A" give <item id="7" sect="A" />.
			StringBuffer sb = new StringBuffer();
			
			sb.append("<item ");
			sb.append(getIdValue());
			sb.append(getNameValue());
			sb.append(getSectValue());
			sb.append("/>");
			
			return sb.toString();
		}
		
		public JSONObject toJSON()
		{
			JSONObject jsonItem = new JSONObject();
			try 
			{
				// putOpt skips null fields. The keys must match the ones fromJSON reads.
				jsonItem.putOpt("id", this.mId);
				jsonItem.putOpt("name", this.mName);
				jsonItem.putOpt("sect", this.mSect);				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			return jsonItem;
		}
		
		/**
		 * fromJSON
		 * @param sItemJSON
		 */
		public static Item fromJSON(String sItemJSON)
		{
			// Null gives null. Unparsable text gives an empty Item rather than null.
			if (sItemJSON == null)
				return null;
			
			Item item = new Item();
			try 
			{
				JSONObject jsonItem = new JSONObject(sItemJSON);
				item.mId = getJsonString(jsonItem, "id");
				item.mName = getJsonString(jsonItem, "name");
				item.mSect = getJsonString(jsonItem, "sect");
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			return item;
		}
	}
	
}
