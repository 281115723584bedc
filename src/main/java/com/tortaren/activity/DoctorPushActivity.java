/*
 * Shows a ListView backed by a TaolunDetaisAdapter over a list created empty in onCreate; nothing
 * here adds items, so the list starts blank.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.tortaren.adapter.TaolunDetaisAdapter;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.R;

import java.util.ArrayList;
import java.util.List;

public class DoctorPushActivity<T> extends BaseActivity implements
		android.view.View.OnClickListener 
		{
	private List<T> list;
	private TaolunDetaisAdapter<T> adapter;
	private ListView listView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorpush);
		// The back button uses this activity as its listener, through the OnClickListener it
		// implements.
		aQuery.id(R.id.left).clicked(this);
		list = new ArrayList<T>();
		listView = (ListView) findViewById(R.id.listview_detailtaolun);
		list = new ArrayList<T>();
		adapter = new TaolunDetaisAdapter<>(list, this);
		listView.setAdapter(adapter);
	}

}
