/*
 * Turns ChatMessage items into chat rows whose layout side depends on the message type. Two view
 * types keep recycled left and right rows apart, so getView inflates only for a fresh row and
 * otherwise just sets the text.
 */
package com.obtenex.user.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtenex.user.android.R;
import com.obtenex.user.android.entity.ChatMessage;

import java.util.List;

/**
 * 留言详情的聊天气泡：type 1（收到的）在左边，type 2（发出的）在右边。
 */
public class ChattingAdapter extends ArrayAdapter<ChatMessage> {

	public ChattingAdapter(Context context, List<ChatMessage> list) {
		super(context, 0, list);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 2 maps to view type 1 (right layout); every other type, not just 1, falls to
		// the left layout.
		return getItem(position).getType() == 2 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back a convertView of the same view type, so reusing it without checking
		// its layout is enough.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getItemViewType(position) == 1 ? R.layout.msglist_right_item : R.layout.msglist_left_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt)).setText(getItem(position).getContent());
		return convertView;
	}
}
