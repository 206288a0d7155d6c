package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Clase para agrupar los elementos de una página por su tipo y view.
 * 
 */
public class PageItemCompacter {
	/**
	 * Keyed by the exact runtime class, so each subclass gets its own list and is never merged
	 * into its parent's.
	 */
	private Map<Class<? extends PageItem>, List<PageItem>> mCachePageItems = new HashMap<Class<? extends PageItem>, List<PageItem>>();
	private LinkedList<PageItem> mPageItemsWithoutView = new LinkedList<PageItem>();
	private LinkedList<PageItem> mPageItemsWithView = new LinkedList<PageItem>();

	/**
	 * Every item goes into its type list and into exactly one of the two view lists, in insertion
	 * order.
	 */
	public void addPageItem(PageItem pageItem) {	
		Class<? extends PageItem> pageItemClass = pageItem.getClass();
		List<PageItem> pageItemList = mCachePageItems.get(pageItemClass);
		if (null == pageItemList) {
			pageItemList = new ArrayList<PageItem>();
			mCachePageItems.put(pageItemClass, pageItemList);
		}
		pageItemList.add(pageItem);
		
		if (pageItem.hasView()) {
			mPageItemsWithView.add(pageItem);
		}else {
			mPageItemsWithoutView.add(pageItem);
		}
	}
	
	/**
	 * @return  items que contiene vistas para cargar.
	 */
	public List<PageItem> getPageItemsWithView() {
		return mPageItemsWithView;
	}

	/**
	 * @return  items que no tienen vistas para cargar.
	 */
	public List<PageItem> getPageItemsWithoutView() {
		return mPageItemsWithoutView;
	}
	
	/**
	 * Returns null, not an empty list, for a class that was never added.
	 */
	public List<PageItem> getPageItemForType(Class<? extends PageItem> pageItemClass) {
		return mCachePageItems.get(pageItemClass);
	}
}
