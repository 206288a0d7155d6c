/*
 * Serializable value object holding three strings: dummies, name and edc. Equality, hashing and
 * the text form are all built from those three fields, so instances with equal fields compare
 * equal and can serve as map keys.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;

public class Addons implements Serializable {

	private static final long serialVersionUID = -2108962036237539491L;

	/***
	* Value on addons dummies when it is for all editions
	*/
	public static final String ALL_EDITION = "*";

	private String dummies;

	private String name;

	private String edc;

	public String getDummies() {
		return dummies;
	}

	public void setDummies(String dummies) {
		this.dummies = dummies;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEdc() {
		return edc;
	}

	public void setEdc(String edc) {
		this.edc = edc;
	}

	/**
	 * Folds the field hashes with the factor 31 in the order dummies, edc, name, where a null
	 * field adds 0; with all three fields null the result is 31*31*31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dummies == null) ? 0 : dummies.hashCode());
		result = prime * result + ((edc == null) ? 0 : edc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so a subclass instance never equals an Addons, even when
		// the fields match.
		if (getClass() != obj.getClass())
			return false;
		Addons other = (Addons) obj;
		// A null field matches only a null field; otherwise String.equals decides.
		if (dummies == null) {
			if (other.dummies != null)
				return false;
		} else if (!dummies.equals(other.dummies))
			return false;
		if (edc == null) {
			if (other.edc != null)
				return false;
		} else if (!edc.equals(other.edc))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Addons [dummies=");
		builder.append(dummies);
		builder.append(", name=");
		builder.append(name);
		builder.append(", edc=");
		builder.append(edc);
		builder.append("]");
		return builder.toString();
	}

}
