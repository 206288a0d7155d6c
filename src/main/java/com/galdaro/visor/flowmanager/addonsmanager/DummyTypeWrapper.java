/*
 * Tags one parsed DummyType with the name of the addons list it came from, so that AddonsCompacter
 * can keep it once in its pool and point to it by index.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

// DummyType tagged with the name of its addons list
public class DummyTypeWrapper{

	String mName;
	DummyType mAddon;
	
	
	public DummyTypeWrapper(String mName, DummyType mAddon) {
		super();
		this.mName = mName;
		this.mAddon = mAddon;
	}

	public String getName() {
		return mName;
	}

	public DummyType getAddon() {
		return mAddon;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares, so equal wrappers hash alike.
		result = prime * result + ((mAddon == null) ? 0 : mAddon.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Wrappers match only when DummyType and name are both equal, null matching null;
		// findAddon relies on this, so one DummyType under two list names takes two pool slots.
		DummyTypeWrapper other = (DummyTypeWrapper) obj;
		if (mAddon == null) {
			if (other.mAddon != null)
				return false;
		} else if (!mAddon.equals(other.mAddon))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		return true;
	}
}
