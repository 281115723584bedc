/*
 * Inflates a fragment_daychoice cell for each DateItem and writes the month with a 月 suffix and
 * the day. The day gets the selected background when its position equals selectNum. addList
 * replaces the whole data set with a single change notification.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtenex.user.android.R;
import com.tortaren.bean.DateItem;

import java.util.List;

/**
 * 首页横向的日期条：每格显示月和日，选中的一格换成选中的背景。
 */
public class HorizAdapter extends ArrayAdapter<DateItem> {

	/**
	 * Position drawn as selected; it defaults to 0, the first cell.
	 */
	private int selectNum;

	public HorizAdapter(Context context) {
		super(context, 0);
	}

	/** 用 list 替换现有的日期 */
	public void addList(List<DateItem> list) {
		// Notifications are paused so that clear and addAll do not each trigger a redraw.
		// notifyDataSetChanged then turns them back on.
		setNotifyOnChange(false);
		clear();
		addAll(list);
		notifyDataSetChanged();
	}

	public void setSelectNum(int selectNum) {
		// Does not notify; the new selection shows on the next redraw of the rows.
		this.selectNum = selectNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_daychoice, parent, false);
		}
		DateItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.page_item_month)).setText(item.getMonth() + "月");
		TextView day = (TextView) convertView.findViewById(R.id.page_item_day);
		day.setText(item.getDay());
		day.setBackgroundResource(position == selectNum ? R.drawable.date_selectbj : R.drawable.daytextview);
		return convertView;
	}
}
