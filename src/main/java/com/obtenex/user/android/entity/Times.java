/*
 * Plain bean for one bookable time slot. Every value is kept as the server's string, fields stay
 * null until their setters run, and Serializable lets a slot travel in an Intent extra or Bundle.
 */
package com.obtenex.user.android.entity;

import java.io.Serializable;

/**
 * 医生的一个可预约时段。
 */
public class Times implements Serializable {

	private String id;
	private String price;
	private String is_empty;
	private String start_t;
	private String end_t;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIs_empty() {
		return is_empty;
	}

	public void setIs_empty(String is_empty) {
		this.is_empty = is_empty;
	}

	public String getStart_t() {
		return start_t;
	}

	public void setStart_t(String start_t) {
		this.start_t = start_t;
	}

	public void setEnd_t(String end_t) {
		this.end_t = end_t;
	}
}
