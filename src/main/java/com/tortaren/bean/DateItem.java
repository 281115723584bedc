/*
 * A mutable holder for one day's year, month and day strings; HorizAdapter displays the month and
 * the day.
 */
package com.tortaren.bean;

/**
 * 首页日期条上的一天，年、月、日都是字符串（如 "2016"、"03"、"07"）。
 */
public class DateItem {

	private String year;
	private String month;
	private String day;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
