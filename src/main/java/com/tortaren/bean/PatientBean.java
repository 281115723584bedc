/*
 * An id and name pair. toString returns the name directly, so it is null when no name has been
 * set.
 */
package com.tortaren.bean;

/**
 * 检查项目（或其子项）：id 和名称。
 */
public class PatientBean {

	private String id;
	private String name;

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

	/** 列表和格子里显示的文字 */
	@Override
	public String toString() {
		return name;
	}
}
