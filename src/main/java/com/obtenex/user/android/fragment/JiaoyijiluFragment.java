/*
 * Shows the user's transaction records as a paged list with sticky date headers. Each server page
 * holds day groups, each with its own entries. The entries are flattened into dlists, and every
 * entry keeps a link to its group and the group's header id, so the adapter can draw rows and
 * headers from the one list. Scrolling to the end calls onLoadMore, which asks for the next page
 * and appends its results to the same list.
 */
package com.obtenex.user.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.widget.MyCustomStickyHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class JiaoyijiluFragment extends BaseFragment implements MyCustomStickyHeaderListView.OnLoadMoreListener {

	/**
	 * Draws both the rows and the sticky headers from dlists.
	 */
	private MyAdaper adapter;

	/**
	 * Flat list of entries from every page loaded so far, in server order; the adapter reads it by
	 * position.
	 */
	private ArrayList<Dlist> dlists;

	/**
	 * One-based page number that is sent with the next request; onLoadMore increments it.
	 */
	private int page = 1;

	private boolean is_load_more;

	private MyCustomStickyHeaderListView list;

	/**
	 * Next group id to hand out. It is never reset, so groups from later pages get ids above those
	 * of earlier pages and headers stay distinct.
	 */
	private int headerid;
	
	private TextView empty;

	// ChongzhijiluFragment lists recharges with the same layout.
	protected String action = "myOrderAccList", total_text = "消费:";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_stick_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (MyCustomStickyHeaderListView) view.findViewById(R.id.list);
		empty = (TextView) view.findViewById(R.id.empty);
		dlists = new ArrayList<JiaoyijiluFragment.Dlist>();
		list.setCanRefresh(false);

		adapter = new MyAdaper();
		list.setAdapter(adapter);
		myOrderAccList();

	}

	private void myOrderAccList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", action);
		params.put("token", token);
		params.put("page", String.valueOf(page));
		// Once a load-more has happened, requests also carry an empty show_loading key.
		if (is_load_more) {
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			public void OnSuccess(Object json) {

				try {
					JSONObject obj = (JSONObject) json;
					JSONArray arr = obj.getJSONArray("list");
					int page_count = obj.getInt("page_count");
					int pagesize = obj.getInt("pagesize");
					int length = arr.length();
					// This decides if more pages remain. With pagesize 10 and page_count 3, page 3
					// returning 4 items gives 30 >= 20 + 4, so loading stops; page 2 with 10 items
					// gives 20 >= 30, which is false, so loading stays on.
					if (page * pagesize >= (page_count - 1) * pagesize + length) {
						list.setAutoLoadMore(false);
						list.setCanLoadMore(false);
					}else {
						list.setCanLoadMore(true);
						list.setAutoLoadMore(true);
						list.setOnLoadListener(JiaoyijiluFragment.this);
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jo = arr.getJSONObject(i);
						Item item = new Item();
						item.date = jo.getString("date");
						item.m_total = jo.getString("m_total");
						JSONArray dts = jo.getJSONArray("dlist");
						for (int j = 0; j < dts.length(); j++) {
							JSONObject jb = dts.getJSONObject(j);
							Dlist dlist = new Dlist();
							dlist.date_time = jb.getString("date_time");
							dlist.memo = jb.getString("memo");
							dlist.total = jb.getString("total");
							// Every entry in this group shares the group's header id, which is how
							// StickyListHeaders groups adjacent rows under one header.
							dlist.header_id = headerid;
							dlist.item = item;
							dlists.add(dlist);
						}
						headerid++;
					}
					 // The empty view is attached only if no entries at all have been loaded.
					 if(dlists!=null&&dlists.size()==0){
						 list.setEmptyView(empty);
					 }
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					AQUtility.debug(e);
				}

			}

			public void OnFail(int errorCode) {
			}
		});
	}

	private class MyAdaper extends BaseAdapter implements StickyListHeadersAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.jiaoyi_list_item, null);
			}

			AQuery aq = aQuery.recycle(convertView);
			Dlist dlist = dlists.get(position);
			aq.id(R.id.memo).text(dlist.memo);
			aq.id(R.id.date_time).text(dlist.date_time);
			aq.id(R.id.total).text(dlist.total + "元");
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows whose ids are equal fall under a single header.
			return dlists.get(position).header_id;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.header_item, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			// The header text comes from the group of the first row in that header.
			Item item = dlists.get(position).item;
			aq.id(R.id.date).text(item.date);
			// For example, total_text "消费:" and an m_total of 120 show as "消费:120元".
			aq.id(R.id.m_total).text(total_text + item.m_total + "元");
			return convertView;
		}

		@Override
		public int getCount() {
			return dlists.size();
		}

		@Override
		public Object getItem(int position) {
			return dlists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	private class Item {
		private String date, m_total;
	}

	private class Dlist {
		private String date_time, memo, total;

		private int header_id;

		private Item item;

	}

	/**
	 * Called by the list when it nears the end, but only while load-more is enabled by the page
	 * check.
	 */
	@Override
	public void onLoadMore() {
		is_load_more = true;
		page++;
		myOrderAccList();
	}
}
