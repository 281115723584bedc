/*
 * Shows a doctor's reviews by placing a PingjiaListFragment in the pingjia container and passing
 * it the "id" extra from this screen's intent.
 */
package com.obtenex.user.android;

import android.os.Bundle;

import com.obtenex.user.android.fragment.PingjiaListFragment;

public class PingjiaListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia_list_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("医生评价");
		PingjiaListFragment fragment = new PingjiaListFragment();
		Bundle bundle = new Bundle();
		// The fragment reads the doctor id from its "id" argument.
		bundle.putString("id", getIntent().getStringExtra("id"));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.pingjia, fragment).commit();
	}
}
