/*
 * Shows the time slots of one date as a grid and hands the chosen slot back to the calling
 * activity as its result. The date and the slot list travel in the arguments bundle, are read back
 * in onViewCreated and fed to an ArrayAdapter. A tap on an open slot sets RESULT_OK with that
 * slot's data and finishes the hosting activity.
 */
package com.obtenex.user.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obtenex.user.android.R;
import com.obtenex.user.android.entity.Times;

import java.util.ArrayList;

public class TimeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private String DATE;
	private int line_height;
	private GridView list;
	private ArrayList<Times> times;

	public TimeFragment() {
		super();
	}

	public TimeFragment(String date, ArrayList<Times> times) {
		super();
		// Kept as arguments too, so a fragment the system recreates (no-argument constructor) has them.
		Bundle args = new Bundle();
		args.putString("date", date);
		args.putSerializable("times", times);
		setArguments(args);
		this.DATE = date;
		this.times = times;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.time_list_item_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		line_height = getResources().getDimensionPixelSize(R.dimen.line_height);
		list = (GridView) view.findViewById(R.id.list);
		// Negative spacing overlaps neighbouring cells by line_height pixels, horizontally and
		// vertically.
		list.setHorizontalSpacing(-line_height);
		list.setVerticalSpacing(-line_height);
		list.setOnItemClickListener(this);
		// Both fields are reread from the arguments so either constructor ends in the same state;
		// a fragment recreated through the no-argument constructor gets its values only here.
		DATE = getArguments().getString("date");
		times = (ArrayList<Times>) getArguments().getSerializable("times");
		adapter = new MyAdapter(getActivity());
		adapter.addAll(times);
		list.setAdapter(adapter);
	}

	private MyAdapter adapter;

	private class MyAdapter extends ArrayAdapter<Times> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.time_list_item, null);
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			Times item = getItem(position);
			text.setText(item.getStart_t());
			// A slot whose is_empty flag is "1" is drawn enabled; any other value shows it
			// disabled.
			text.setEnabled(item.getIs_empty().equals("1"));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on disabled slots are ignored; the same "1" test as in getView decides what can be
		// chosen. For date D and start S the "date" extra is "D S", while "date2" carries D alone,
		// beside the slot id and price.
		if (adapter.getItem(position).getIs_empty().equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("date", DATE+" "+adapter.getItem(position).getStart_t());
			intent.putExtra("id",adapter.getItem(position).getId());
			intent.putExtra("date2", DATE);
			intent.putExtra("price", adapter.getItem(position).getPrice());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

}
