/*
 * Activity that only runs the base-class creation and sets no layout of its own.
 */
package com.obtenex.user.android;

import android.os.Bundle;

public class CeliangshujuActivity extends BaseActivity{

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}
}
