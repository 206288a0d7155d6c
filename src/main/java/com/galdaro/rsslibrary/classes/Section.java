/*
 * Holds a section's id, name and order number. The no-argument constructor leaves the name null
 * and the numbers 0. The two-argument one sets name and order but leaves the id 0 until setId.
 */
package com.galdaro.rsslibrary.classes;

public class Section {

	private int mId;
    public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}
	private String mName;
	private int mOrderNum;

	public Section(){}

	public Section(String name, int orderNum) {
		mName = name;
		mOrderNum = orderNum;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getOrderNum() {
		return mOrderNum;
	}

	public void setOrderNum(int orderNum) {
		this.mOrderNum = orderNum;
	}
	
	
}
