/*
 * Base for the app's fragments: onCreate loads the "setting" preferences and the saved token,
 * onViewCreated binds aQuery to the fragment's root view, and onClick handles the title bar's back
 * button. Subclasses call super in these methods before using the fields.
 */
package com.obtenex.user.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.AQuery;
import com.obtenex.user.android.MainActivity;
import com.obtenex.user.android.R;

/**
 * 所有Fragment的父类：提供绑定到根视图的aQuery、"setting"配置和token。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected AQuery aQuery;
	protected SharedPreferences setting;
	protected String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ready before onCreateView, which some subclasses use to start their first request.
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Read once; a login after this point is not seen unless a subclass reads the token again,
		// as XiaoxiFragment does.
		token = setting.getString("token", "");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// aQuery is null until here, so subclasses call super.onViewCreated before touching it.
		aQuery = new AQuery(view);
	}

	/**
	 * 标题栏返回键：在主界面回到首页，否则关闭所在界面。
	 */
	@Override
	public void onClick(View v) {
		// Other ids are ignored, so subclasses can pass every click here.
		if (v.getId() == R.id.left) {
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).getShouye().performClick();
			} else {
				getActivity().finish();
			}
		}
	}
}
