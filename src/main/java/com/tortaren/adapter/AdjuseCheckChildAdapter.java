/*
 * Writes each PatientBean's toString, which is its name, into the listview_item_childItem text of
 * a fragment_listview_childitem row.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obtenex.user.android.R;
import com.tortaren.bean.PatientBean;

import java.util.List;

/**
 * 检查项目的子项列表，每行显示一个子项名称。
 */
public class AdjuseCheckChildAdapter extends ArrayAdapter<PatientBean> {

	public AdjuseCheckChildAdapter(List<PatientBean> data, Context context) {
		super(context, R.layout.fragment_listview_childitem, R.id.listview_item_childItem, data);
	}
}
