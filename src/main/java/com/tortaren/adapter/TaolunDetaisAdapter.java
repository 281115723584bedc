/*
 * Writes each item's toString into the listview_item_describe text of a listview_taolundetail_item
 * row.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obtenex.user.android.R;

import java.util.List;

/**
 * 讨论详情的列表，每行显示一条内容（toString）。
 */
public class TaolunDetaisAdapter<T> extends ArrayAdapter<T> {

	public TaolunDetaisAdapter(List<T> list, Context context) {
		super(context, R.layout.listview_taolundetail_item, R.id.listview_item_describe, list);
	}
}
