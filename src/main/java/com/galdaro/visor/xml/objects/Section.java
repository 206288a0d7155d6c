/*
 * A page number paired with a section name. Equality depends only on the name.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;

public class Section implements Serializable{
	private static final long serialVersionUID = 5532947080377447051L;
	private int pagina;
	private String section;
	
	public Section(int pag, String secName) {
		this.pagina = pag;
		this.section = secName;
	}

	public int getPagina() {
		return pagina;
	}
	public void setPagina(int pagina) {
		this.pagina = pagina;
	}
	public String getSectionName() {
		return this.section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the names are compared, so two sections on different pages count as equal.
		return this.section.compareTo(((Section)obj).getSectionName()) == 0;
	}
	
	@Override
	public String toString() {
		return "Section [page=" + pagina + ", section=" + section + "]";
	}
}
