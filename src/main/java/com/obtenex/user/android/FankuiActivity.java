/*
 * Collects free-text feedback and sends it with the session token; a successful reply shows a
 * toast and closes the screen.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;

import java.util.HashMap;

public class FankuiActivity extends BaseActivity {
	private EditText content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_layout);
		aQuery.id(R.id.title).text("意见反馈");
		aQuery.id(R.id.left).visible().clicked(this);
		content = aQuery.id(R.id.content).getEditText();
		aQuery.id(R.id.tijiao).clicked(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.tijiao){
			// Whitespace-only input is rejected with a toast, but feedback sends the text
			// untrimmed.
			if(TextUtils.isEmpty(content.getText().toString().trim())){
				Util.ShowToast(this, "请输入您的反馈意见!");
			}else{
				feedback();
			}	
		}
	}
	
	private void feedback() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "feedback");
		params.put("content", content.getText().toString());
		params.put("token", token);
		DataListener.getDataFromUrl(FankuiActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {

				Util.ShowToast(FankuiActivity.this, "反馈提交成功！");
				finish();

			}
			// On failure nothing happens, so the screen stays open with the typed text intact.
			@Override
			public void OnFail(int type) {
			}
		});
	}

}
