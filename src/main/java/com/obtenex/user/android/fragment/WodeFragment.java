/*
 * Builds the profile page: a header with the user's picture and name, and eight rows that each
 * start another activity. onResume refreshes the header from the shared Constant.userInfo each
 * time the fragment comes back, so a login or profile change made in another activity shows on
 * return. The picture and four of the rows require userInfo and open LoginActivity instead when it
 * is null; the other four rows open unconditionally.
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
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.tortaren.activity.JianChaGroupActivity;
import com.obtenex.user.android.CeliangShuruActivity;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.SettingActivity;
import com.obtenex.user.android.TixingShezhiActivity;
import com.obtenex.user.android.UserinfoActivity;
import com.obtenex.user.android.WodeQianbaoActivity;
import com.obtenex.user.android.WodeYizhuActivity;
import com.obtenex.user.android.WodejiankangActivity;
import com.obtenex.user.android.util.Constant;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的页面
 * 
 */
public class WodeFragment extends BaseFragment {

	private PullToZoomScrollViewEx scrollView;
	private CircleImageView iv_user_head;
	private TextView tv_user_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wode_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);

		aQuery.id(R.id.title).text(R.string.wode);
		aQuery.id(R.id.left).visible().clicked(this);
		iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		iv_user_head.setOnClickListener(this);
		view.findViewById(R.id.wodejiankang).setOnClickListener(this);// 我的健康
		view.findViewById(R.id.wodeyizhu).setOnClickListener(this);// 我的医嘱
		view.findViewById(R.id.wodejiancha).setOnClickListener(this);// 我的检查
		view.findViewById(R.id.wodeceliang).setOnClickListener(this);// 我的测量
		view.findViewById(R.id.wodetixing).setOnClickListener(this);// 我的提醒
		view.findViewById(R.id.wodedingdan).setOnClickListener(this);// 我的订单
		view.findViewById(R.id.wodeqianbao).setOnClickListener(this);// 我的钱包
		view.findViewById(R.id.wodeshezhi).setOnClickListener(this);// 我的设置

	}

	@Override
	public void onResume() {
		super.onResume();
		// A null userInfo is treated as logged out, and then only the name line changes.
		if (Constant.userInfo != null) {
			// The picture is loaded through AQuery with memory and file caching on; with no
			// picture URL the view keeps whatever it showed before.
			if (!TextUtils.isEmpty(Constant.userInfo.getPic())) {// 显示用户头像
				aQuery.id(iv_user_head).image(
						Constant.userInfo.getPic(), true, true);
			}
			// An empty real name shows placeholder text instead of leaving the line blank.
			if(!TextUtils.isEmpty(Constant.userInfo.getTruename())){
				tv_user_name.setText(Constant.userInfo.getTruename());
			}else{
				tv_user_name.setText("未设置用户名！"); 
			}
		} else {
			tv_user_name.setText("未登录！");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_user_head:// 用户详细信息页面
			// Same gate as the other protected rows: without userInfo the login screen opens
			// instead of the target.
			if(Constant.userInfo == null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(), UserinfoActivity.class));
			}
			break;
		case R.id.wodejiankang:// 我的健康
			if(Constant.userInfo == null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(), WodejiankangActivity.class));
			}
			break;
		case R.id.wodeyizhu:// 我的医嘱
			if(Constant.userInfo == null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(), WodeYizhuActivity.class));
			}
			break;
		// This row, the next two and the settings row open without checking the login state.
		case R.id.wodejiancha: {// 我的检查
			Intent jianchaIntent = new Intent(getActivity(),
					JianChaGroupActivity.class);
			startActivity(jianchaIntent);
			break;
		}
		case R.id.wodeceliang:// 我的测量
			if(Constant.userInfo == null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(), CeliangShuruActivity.class));
			}
			break;
		case R.id.wodetixing: {// 我的提醒
			Intent tixingIntent = new Intent(getActivity(),
					TixingShezhiActivity.class);
			startActivity(tixingIntent);
			break;
		}
		case R.id.wodedingdan: {// 我的订单
			Intent dingdanIntent = new Intent(getActivity(),
					com.obtenex.user.android.WodedingdanActivity.class);
			startActivity(dingdanIntent);
			break;
		}
		case R.id.wodeqianbao:// 我的钱包
			if(Constant.userInfo == null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(), WodeQianbaoActivity.class));
			}
			break;
		case R.id.wodeshezhi:// 我的设置
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}
	}

}
