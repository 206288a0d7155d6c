package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One pubs root of pubs.xml: its publications in document order and the next/prev page links.
 */
public class Publications {
	private String next;
	private String prev;
	private List<Publication> publications = new ArrayList<Publication>();

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public List<Publication> getPublications() {
		return publications;
	}

	public void addPublication(Publication publication) {
		publications.add(publication);
	}
}
