package com.galdaro.visor.xml.objects;

/**
 * A resource of an issue (rsrc element): downloaded as <id>.zip, with its check date and size.
 */
public class RsrcType {
	private String check;
	private String id;
	private Integer size;

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}
}
