/*
 * Holds six string values in two parallel groups, each a day value plus a start value and an end
 * value. Access is through plain getters and setters with no validation, and toString prints all
 * six for logging.
 */
package com.tortaren.bean;

public class ItemYJPL {
	/**
	 * Every field starts null and stays null until its setter is called; toString then prints the
	 * text null for it, and the getter returns null.
	 */
	private String menses_day;
	private String start_m;
	private String end_m;
	private String oviposit_day;
	private String start_o;
	private String end_o;

	public String getMenses_day() {
		return menses_day;
	}

	public void setMenses_day(String menses_day) {
		this.menses_day = menses_day;
	}

	public String getStart_m() {
		return start_m;
	}

	public void setStart_m(String start_m) {
		this.start_m = start_m;
	}

	public String getEnd_m() {
		return end_m;
	}

	public void setEnd_m(String end_m) {
		this.end_m = end_m;
	}

	public String getOviposit_day() {
		return oviposit_day;
	}

	public void setOviposit_day(String oviposit_day) {
		this.oviposit_day = oviposit_day;
	}

	public String getStart_o() {
		return start_o;
	}

	public void setStart_o(String start_o) {
		this.start_o = start_o;
	}

	public String getEnd_o() {
		return end_o;
	}

	public void setEnd_o(String end_o) {
		this.end_o = end_o;
	}

	@Override
	public String toString() {
		return "ItemYJPL [menses_day=" + menses_day + ", start_m=" + start_m
				+ ", end_m=" + end_m + ", oviposit_day=" + oviposit_day
				+ ", start_o=" + start_o + ", end_o=" + end_o + "]";
	}

}
