/*
 * Lists the check items under one category and starts another activity for the tapped item. If the
 * intent's "iduse" extra is "-1", the list is a single local entry built from the intent's id_use
 * and name. Otherwise getDataFromNet posts the token, sex and pid and replaces the list with the
 * server's items. The item click reads the same data field the adapter was built from, so
 * positions match, and isTiXing chooses which activity is started. A request still in flight is
 * cancelled before a new one is sent and again in onDestroy.
 */
package com.tortaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaren.adapter.AdjuseCheckChildAdapter;
import com.tortaren.bean.AdjuseCheckBean;
import com.tortaren.bean.PatientBean;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.user.android.BaseActivity;
import com.obtenex.user.android.JianChaShuJuShangChuanActivity;
import com.obtenex.user.android.LoginActivity;
import com.obtenex.user.android.R;
import com.obtenex.user.android.TianjiaCeliangActivity;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AdjuseCheckChildActivity extends BaseActivity {

	private TextView tView;
	private ListView checkchild;
	private TextView adjusecheck;
	private ImageButton imgbtn;
	/**
	 * Backs both the adapter and the click handler; a successful reply replaces it.
	 */
	private List<PatientBean> data;
	private AdjuseCheckChildAdapter adapter;
	private String type;
	private String gorbsex;
	private String pid;
	private String name;
	private String id_use;
	/**
	 * The last request handle, kept so that it can be cancelled.
	 */
	private HttpHandler<String> httpHandler;
	private MyProgressDialog mDialog;
	/**
	 * Read from the intent and false by default. It picks the screen opened on a tap.
	 */
	private boolean isTiXing;
	private SharedPreferences setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjusecheckchild);

		adjusecheck = (TextView) findViewById(R.id.activity_textview_adjusecheck);
		imgbtn = (ImageButton) findViewById(R.id.left);
		imgbtn.setVisibility(View.VISIBLE);
		tView = (TextView) findViewById(R.id.title);
		setting = this.getSharedPreferences("setting", MODE_PRIVATE);
		tView.setText("检测数据");

		checkchild = (ListView) findViewById(R.id.activity_listview_adjusecheckchild);
		if (this.getIntent() != null) {
			type = this.getIntent().getStringExtra("type");
		}
		if (this.getIntent() != null) {
			gorbsex= this.getIntent().getStringExtra("sex");
			pid = this.getIntent().getStringExtra("iduse");
			name = this.getIntent().getStringExtra("name");
			id_use = this.getIntent().getStringExtra("id_use");
			isTiXing = this.getIntent().getBooleanExtra("isTiXing", false);
		}

		adjusecheck.setText(type);

		// The extras are read without defaults. equals is called on pid, so the intent must carry
		// "iduse", and it must also carry "id_use" and "name" when pid is "-1".
		if (pid.equals("-1")) {
			data = new ArrayList<PatientBean>();
			PatientBean bean = new PatientBean();
			// "-1" for the id and an empty name leave those bean fields unset.
			if (!id_use.equals("-1")) {
				bean.setId(id_use);
			}
			if (!name.equals("")) {
				bean.setName(name);
			}
			data.add(bean);
			adapter = new AdjuseCheckChildAdapter(data, AdjuseCheckChildActivity.this);
			checkchild.setAdapter(adapter);

		} else {
			getDataFromNet();

		}
		
		checkchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isTiXing) {
					Intent intent = new Intent(AdjuseCheckChildActivity.this, JianChaShuJuShangChuanActivity.class);
					intent.putExtra("item_name", data.get(position).getName());
					intent.putExtra("item_id", data.get(position).getId());
					// The category text from the "type" extra is passed on under the key "name".
					intent.putExtra("name", type);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("projectname", data.get(position).getName());
					intent.setClass(AdjuseCheckChildActivity.this, TianjiaCeliangActivity.class);
					startActivity(intent);
				}

			}
		});
		imgbtn.setOnClickListener(this);
	}

	private void getDataFromNet() {
	
		// A request not yet in FAILURE, SUCCESS or CANCELLED is still running. It is cancelled so
		// that its callback cannot replace the list after the newer one arrives.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}

		RequestParams params = new RequestParams();
		// An empty string is sent when no token is saved.
		params.addBodyParameter("token", setting.getString("token", ""));
		params.addBodyParameter("sex", gorbsex);
		params.addBodyParameter("pid", pid);

		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("子项.result", "" + responseInfo.result);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// An empty body is ignored, with no message shown.
				if (!TextUtils.isEmpty(responseInfo.result)) {

					AdjuseCheckBean addBean = GsonManager.getTbean(AdjuseCheckBean.class, responseInfo.result);
					Log.e("addBean.toString()", "" + addBean.toString());
					if (addBean.getStatus().equalsIgnoreCase("1")) {
						data = addBean.getData();
						// When the reply holds no list, data becomes null and the previous
						// adapter, if any, is set again.
						if (data != null) {
							adapter = new AdjuseCheckChildAdapter(data, AdjuseCheckChildActivity.this);
						}
						checkchild.setAdapter(adapter);

					} else if (addBean.getStatus().equalsIgnoreCase("-99")) {
						Intent intent = new Intent();
						intent.setClass(AdjuseCheckChildActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Util.ShowToast(AdjuseCheckChildActivity.this, addBean.getInfo());
					}
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Log.e("为什么访问失败arg1", arg1);
				Util.ShowToast(AdjuseCheckChildActivity.this, "获取数据失败");
			}
		};
		// params and callBack are never null at this point, so only the network check decides.
		// With no network, no request is sent and httpHandler keeps its old value.
		if (NetUtils.hasNetwork(this) && params != null && callBack != null) {
			httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"https://api.example/api.php?m=Membermsg&a=getInspectionItemList", params, callBack);
		} else {
			Util.ShowToast(AdjuseCheckChildActivity.this, "没有网络！");
			if (mDialog != null) {
				mDialog.dismiss();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same running-state test as in getDataFromNet; it cancels a request still in flight when
		// the screen closes.
		if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button, made visible in onCreate, closes the screen.
		case R.id.left:
			finish();
			break;
		}
	}

}
