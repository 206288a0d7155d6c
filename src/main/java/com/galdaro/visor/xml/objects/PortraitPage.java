package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.List;

public class PortraitPage {

	private String thmb;
	/**
	 * Defaults to one vertical page per XML page.
	 */
	private Integer vertPagNum = 1;
	private List<Page> pages = new ArrayList<Page>();

	public String getThmb() {
		return thmb;
	}
	public void setThmb(String thmb) {
		this.thmb = thmb;
	}

	/**
	 * Stamps the current vertPagNum onto every page on each call, so a later setVertPagNum only
	 * takes effect on the next read.
	 */
	public List<Page> getPages() {
		for (Page em: pages) {
			em.setPagNumPerPage(vertPagNum);
		}
		return pages;
	}

	public void addPage(Page p) {
		pages.add(p);
	}
	
	/**
	 * Returns null when no page has this id.
	 */
	public Page getPageWithID(int id) {
		for (Page ep:pages) {
			if (ep.getId() == id) return ep;
		}
		
		return null;
	}

	public String toString() {
		return "PortraitPage [thmb=" + thmb + ", page=" + pages + "]";
	}
	
	/**
	 * Aqui lo que decimos es que puede existir un aviso de cuántas páginas 
	 * verticales componen a la creada en XML
	 * */
	public void setVertPagNum(Integer npages) {
		vertPagNum = npages;
	}

}
