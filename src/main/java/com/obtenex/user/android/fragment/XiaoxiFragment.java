/*
 * Message center with one row per message type, each showing its unread count. getMsgList walks
 * every page of the inbox, tallying unread messages per type into counts, and updates the badges
 * only after the last page. Opening a row starts XiaoXiActivity, and its return triggers a fresh
 * count. counts is shared across the page chain and reset on page 1.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.tortaren.activity.XiaoXiActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息：按类型分的消息中心。每行显示该类的未读条数，点开是该类的消息列表（XiaoXiActivity，"type"）。
 */
public class XiaoxiFragment extends BaseFragment {

	// 三个数组按下标对应：行、未读数、消息的type
	private static final int[] ROWS = { R.id.fragment_list_addnum, R.id.fragment_list_order, R.id.fragment_list_msg,
			R.id.fragment_list_dlog, R.id.fragment_list_drug, R.id.fragment_list_sys };
	private static final int[] NUMS = { R.id.fragment_num_addnum, R.id.fragment_num_order, R.id.fragment_num_msg,
			R.id.fragment_num_dlog, R.id.fragment_num_drug, R.id.fragment_num_sys };
	private static final String[] TYPES = { "ADDNUM", "ORDER", "MSG", "DLOG", "DRUG", "SYS" };

	/**
	 * Unread totals per TYPES index, summed over all pages of one counting pass.
	 */
	private int[] counts = new int[TYPES.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiaoxi_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.title).text("消息");
		for (int row : ROWS) {
			aQuery.id(row).clicked(this);
		}
		getMsgList(1);
	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle the back button before the row checks.
		super.onClick(v);
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				Intent intent = new Intent(getActivity(), XiaoXiActivity.class);
				intent.putExtra("type", TYPES[i]);
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 看过的消息已读，重新数未读
		if (requestCode == 1 && getView() != null) {
			// Recounts only while the view exists, since the results are written into its badges.
			getMsgList(1);
		}
	}

	/**
	 * 逐页读取收件箱，按type数出未读（is_read为"0"）的条数。未登录时不读。
	 */
	private void getMsgList(final int page) {
		// Read again here so a login made after onCreate is used; with no token nothing is
		// requested and the badges keep their current state.
		token = setting.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgList");
		params.put("page", page + "");
		params.put("token", token);
		// Only asks DataListener to show the loading indicator; it is removed before the request
		// is sent.
		params.put("show_loading", "");
		DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {

			@Override
			public void OnSuccess(Object json) {
				try {
					JSONObject obj = (JSONObject) json;
					// A new pass starts at page 1, so earlier totals are cleared; later pages add
					// to them.
					if (page == 1) {
						Arrays.fill(counts, 0);
					}
					// 没有消息时list是""
					JSONArray list = obj.optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject msg = list.getJSONObject(i);
						// indexOf gives -1 for a type not in TYPES, so such messages are not
						// counted.
						int type = Arrays.asList(TYPES).indexOf(msg.getString("type"));
						if (type >= 0 && msg.getString("is_read").equals("0")) {
							counts[type]++;
						}
					}
					// With page_count 3 the chain runs pages 1, 2 and 3 before drawing; a missing
					// page_count reads as 0, so drawing happens after page 1.
					if (page < obj.optInt("page_count")) {
						getMsgList(page + 1);
						return;
					}
					for (int i = 0; i < NUMS.length; i++) {
						if (counts[i] > 0) {
							// A zero count hides the badge instead of showing "0".
							aQuery.id(NUMS[i]).visible().text(counts[i] + "");
						} else {
							aQuery.id(NUMS[i]).gone();
						}
					}
				} catch (Exception e) {
					// A message missing type or is_read stops this pass before the badges are
					// drawn.
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {
			}
		});
	}
}
