/*
 * Holds the status, info and data values of a reply. There are only getters, so the fields are set
 * only by the parser. toString prints all three, including each list element.
 */
package com.tortaren.bean;

import java.util.List;

/**
 * getInspectionItemList 的整个回复：{"status":..., "info":..., "data":[检查项目...]}（由 Gson 填充）。
 */
public class AdjuseCheckBean {

	private String status;
	private String info;
	private List<PatientBean> data;

	public String getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public List<PatientBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AdjuseCheckBean [status=" + status + ", info=" + info + ", data=" + data + "]";
	}
}
