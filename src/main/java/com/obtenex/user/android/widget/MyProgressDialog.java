/*
 * A dialog that shows the progress_dialog layout in the loading_dialog style. Touches outside it
 * do not dismiss it, but it stays cancelable with the back key.
 */
package com.obtenex.user.android.widget;

import android.app.Dialog;
import android.content.Context;

import com.obtenex.user.android.R;

/**
 * 请求网络时显示的“加载中”对话框。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
	}
}
