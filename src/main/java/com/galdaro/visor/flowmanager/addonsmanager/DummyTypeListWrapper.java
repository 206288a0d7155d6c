/*
 * Pairs the name of one addons list with the DummyTypes read for it; AddonsCompacter.compact
 * builds one of these per stored pointer list.
 */
package com.galdaro.visor.flowmanager.addonsmanager;

import com.galdaro.visor.xml.objects.DummyType;

import java.io.Serializable;
import java.util.List;

// Named list of DummyTypes
public class DummyTypeListWrapper implements Serializable{

	String name;
	List<DummyType> dummyTypes;
	
	
	public DummyTypeListWrapper(String name, List<DummyType> dummyTypes) {
		super();
		this.name = name;
		this.dummyTypes = dummyTypes;
	}

	public String getName() {
		return name;
	}

	public List<DummyType> getDummyTypes() {
		return dummyTypes;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starts at 1 and folds in name, then list, with prime 31, nulls counting as 0; with both
		// null it gives 31*31 = 961.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((dummyTypes == null) ? 0 : dummyTypes.hashCode());
		return result;
	}
	
	
}
