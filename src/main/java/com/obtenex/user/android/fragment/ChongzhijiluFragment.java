/*
 * Reuses JiaoyijiluFragment's screen, changing only the request action and the total label prefix.
 */
package com.obtenex.user.android.fragment;

/**
 * 充值记录：与交易记录相同的按日分组、分页列表，数据来自myRechargeList。
 */
public class ChongzhijiluFragment extends JiaoyijiluFragment {

	public ChongzhijiluFragment() {
		action = "myRechargeList";
		total_text = "充值:";
	}
}
