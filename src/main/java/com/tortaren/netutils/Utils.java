/*
 * Three unrelated helpers: a shared focus listener for text fields, a month calculator for
 * calendar pages, and a dedupe for reminders that keeps their order.
 */
package com.tortaren.netutils;

import android.view.View;
import android.widget.TextView;

import com.tortaren.bean.RemindContentItem;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 杂项工具。
 */
public class Utils {

	/** 输入框获得焦点时隐藏提示文字（暂存在 tag 里），失去焦点时还原 */
	public static View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TextView text = (TextView) v;
			if (hasFocus) {
				// The hint is parked in the view's tag, so any other tag the field carries is
				// overwritten while it has focus.
				text.setTag(text.getHint());
				text.setHint("");
			} else {
				text.setHint((CharSequence) text.getTag());
			}
		}
	};

	/** 日历第 page 页显示的月份：第 0 页为本月，第 n 页为 n 个月之后（新的 Calendar，从该月 1 日开始） */
	public static Calendar getSelectCalendar(int page) {
		Calendar calendar = Calendar.getInstance();
		// Setting day 1 before adding months makes every page start on the first of its month.
		// From 31 January, page 1 gives 1 February.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, page);
		return calendar;
	}

	/** 去掉重复的提醒事项，保持原来的顺序 */
	public static void removeDuplicate(List<RemindContentItem> list) {
		// LinkedHashSet drops later duplicates by equals and keeps first-seen order; the list is
		// then refilled in place.
		LinkedHashSet<RemindContentItem> set = new LinkedHashSet<RemindContentItem>(list);
		list.clear();
		list.addAll(set);
	}
}
