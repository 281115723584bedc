/*
 * Collects four profile entries: each row opens its own activity for a result, and a returned
 * result marks that row as set. The submit button checks the four rows in order and opens
 * MainActivity only when none of them is empty.
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.user.android.DuanlianActivity;
import com.obtenex.user.android.MainActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.XiyanActivity;
import com.obtenex.user.android.YinjiuActivity;
import com.obtenex.user.android.YinshiActivity;
import com.obtenex.user.android.util.Util;

/**
 * 我的 生活方式 完善基本档案
 * 
 */
public class WodeFangshiFragment extends BaseFragment {

	/**
	 * Status texts of the four rows; an empty text means that entry has not been set yet.
	 */
	private TextView tydl, ysxg, xyqk, yjqk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wodeshenghuo_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("完善健康档案");
		aQuery.id(R.id.tijiao).clicked(this);
		tydl = aQuery.id(R.id.tiyuduanlian).getTextView();
		ysxg = aQuery.id(R.id.yinshixiguan).getTextView();
		xyqk = aQuery.id(R.id.xiyanqingkuang).getTextView();
		yjqk = aQuery.id(R.id.yinjiuqingkuang).getTextView();
		aQuery.id(R.id.tydl).clicked(this);
		aQuery.id(R.id.ysxg).clicked(this);
		aQuery.id(R.id.xyqk).clicked(this);
		aQuery.id(R.id.yjqk).clicked(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Rows are checked in the same order as request codes 1 to 4, and only the first empty one
		// is reported before returning.
		case R.id.tijiao:
			if (TextUtils.isEmpty(tydl.getText().toString())) {
				Util.ShowToast(getActivity(), "请设置体育锻炼！");
				return;
			}
			if (TextUtils.isEmpty(ysxg.getText().toString())) {
				Util.ShowToast(getActivity(), "请设置饮食习惯！");
				return;
			}
			if (TextUtils.isEmpty(xyqk.getText().toString())) {
				Util.ShowToast(getActivity(), "请设置吸烟情况！");
				return;
			}
			if (TextUtils.isEmpty(yjqk.getText().toString())) {
				Util.ShowToast(getActivity(), "请设置饮酒情况！");
				return;
			}
			startActivity(new Intent(getActivity(), MainActivity.class));
			break;
		case R.id.tydl:
			// The request code tells onActivityResult which row to mark.
			startActivityForResult(new Intent(getActivity(), DuanlianActivity.class), 1);
			break;
		case R.id.ysxg:
			startActivityForResult(new Intent(getActivity(), YinshiActivity.class), 2);
			break;
		case R.id.xyqk:
			startActivityForResult(new Intent(getActivity(), XiyanActivity.class), 3);
			break;
		case R.id.yjqk:
			startActivityForResult(new Intent(getActivity(), YinjiuActivity.class), 4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As in Wanshan4Activity: 1 exercise, 2 diet, 3 smoking, 4 drinking.
		if (data != null) {
			if (requestCode == 1) {
				tydl.setText("已设置");
			} else if (requestCode == 2) {
				ysxg.setText("已设置");
			} else if (requestCode == 3) {
				xyqk.setText("已设置");
			} else if (requestCode == 4) {
				yjqk.setText("已设置");
			}
		}
	}
}
