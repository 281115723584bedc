/*
 * An ArrayAdapter that writes each item's toString into the gridview_item_parentItem TextView of a
 * fragment_gridview_item cell.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obtenex.user.android.R;

import java.util.List;

/**
 * 检查项目的格子，每格显示一个项目（PatientBean 的 toString 即名称）。
 */
public class AdjuseCheckAdapter<T> extends ArrayAdapter<T> {

	public AdjuseCheckAdapter(List<T> data, Context context) {
		super(context, R.layout.fragment_gridview_item, R.id.gridview_item_parentItem, data);
	}
}
