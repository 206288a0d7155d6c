/*
 * Serializable value holder for a set of string fields and a list of add-ons. It can pick the
 * cover or fall back to the thumbnail, and defines equality and hashing over all seven fields.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DummyType implements Serializable{
	private static final long serialVersionUID = -8150229572467507152L;
	private String cover;
	private String coverthmb;
	private String download;
	private String id;
	private String name;
	private String preview;
	/**
	 * Starts as an empty list, but the setter can replace it with null, which hashCode, equals and
	 * toString all accept.
	 */
	private List<Addons> addonlist = new LinkedList<Addons>();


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


	public String getDownload() {
		return download;
	}


	public void setDownload(String download) {
		this.download = download;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPreview() {
		return preview;
	}


	public void setPreview(String preview) {
		this.preview = preview;
	}


	public List<Addons> getAddonlist() {
		return addonlist;
	}


	public void setAddonlist(List<Addons> addonlist) {
		this.addonlist = addonlist;
	}

	/**
	 * Returns the cover only when it is non-null and non-empty, otherwise the thumbnail, which may
	 * itself be null; for example, cover "" and coverthmb "a.jpg" give "a.jpg".
	 */
	public String getCoverOrCoverThumb() {
		if (this.getCover() != null && this.getCover().length() != 0)
			return this.getCover();
		else
			return this.getCoverthmb();
	}

	/**
	 * Folds the same seven fields that equals compares, in a fixed order with multiplier 31,
	 * counting null as 0, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addonlist == null) ? 0 : addonlist.hashCode());
		result = prime * result + ((cover == null) ? 0 : cover.hashCode());
		result = prime * result + ((coverthmb == null) ? 0 : coverthmb.hashCode());
		result = prime * result + ((download == null) ? 0 : download.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((preview == null) ? 0 : preview.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		DummyType other = (DummyType) obj;
		// Each field is compared null-aware: two nulls match, one null does not. The add-on lists
		// use List.equals, so element order matters.
		if (addonlist == null) {
			if (other.addonlist != null)
				return false;
		} else if (!addonlist.equals(other.addonlist))
			return false;
		if (cover == null) {
			if (other.cover != null)
				return false;
		} else if (!cover.equals(other.cover))
			return false;
		if (coverthmb == null) {
			if (other.coverthmb != null)
				return false;
		} else if (!coverthmb.equals(other.coverthmb))
			return false;
		if (download == null) {
			if (other.download != null)
				return false;
		} else if (!download.equals(other.download))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (preview == null) {
			if (other.preview != null)
				return false;
		} else if (!preview.equals(other.preview))
			return false;
		return true;
	}


	@Override
	public String toString() {
		// Lists every field, including the full add-on list.
		return "DummyType [cover=" + cover + ", coverthmb=" + coverthmb
				+ ", download=" + download + ", id=" + id + ", name=" + name
				+ ", preview=" + preview + ", addonlist=" + addonlist + "]";
	}
}
