/*
 * Lists a province's cities with DistrictFragment's list and request, then moves on in one of two
 * ways: tapping a city pushes a DistrictFragment for its districts, while tapping the header opens
 * DoctorListActivity filtered by the whole province. The province id and name come from this
 * fragment's arguments "id" and "pb".
 */
package com.obtenex.user.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.obtenex.user.android.DoctorListActivity;
import com.obtenex.user.android.R;

/**
 * 地区筛选的第二级：ProvinceFragment选中的省（参数"id"、"pb"）下的市。列表与请求同DistrictFragment；
 * 点市进入DistrictFragment，点列表头按整个省找医生。
 */
public class CityFragment extends DistrictFragment {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = (Item) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("id", item.id);
		// DistrictFragment拼成"省,市,区"的area_ids和"省 市 区"的area_names
		bundle.putString("parent_id", getArguments().getString("id"));
		bundle.putString("pb", getArguments().getString("pb"));
		bundle.putString("cb", item.areaname);
		DistrictFragment fragment = new DistrictFragment();
		fragment.setArguments(bundle);
		// Replaces the search container and adds to the back stack, so the back key returns to
		// this city list with the reverse animation.
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.translate_anim_x, R.anim.translate_anim_x_out,
						R.anim.translate_anim_x_out_back, R.anim.translate_anim_x_back)
				.replace(R.id.fragemt_search_main, fragment).addToBackStack(getClass().getSimpleName()).commit();
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
			boolean currentlySticky) {
		// Only the province id and name are sent, so the doctor search covers every city in it.
		Intent data = new Intent(getActivity(), DoctorListActivity.class);
		data.putExtra("area_ids", getArguments().getString("id"));
		data.putExtra("area_names", getArguments().getString("pb"));
		data.putExtra("filter", true);
		startActivity(data);
	}
}
