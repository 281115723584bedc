/*
 * Hosts three order views in one container and swaps between them from three tab buttons. initView
 * puts a YiYuanJiaoHaoFragment there first, and each tab click replaces the container's content
 * with a new instance of the matching fragment. No transaction is added to the back stack, so Back
 * leaves the activity instead of returning to the previous tab.
 */
package com.obtenex.user.android;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidquery.AQuery;
import com.obtenex.user.android.fragment.DianHuaZiXunFragment;
import com.obtenex.user.android.fragment.LiuYanZiXunFragment;
import com.obtenex.user.android.fragment.YiYuanJiaoHaoFragment;

public class WodedingdanActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodedingdan);

        initView();
    }

    private void initView(){

        aQuery.id(R.id.title).text("我的订单");

        aQuery.id(R.id.left).visible().clicked(this);

        // The three tab buttons share onClick, and every click builds a fresh fragment instead of
        // reusing the previous one.
        aQuery.id(R.id.activity_wodedingdan_plus).clicked(this);
        aQuery.id(R.id.activity_wodedingdan_order).clicked(this);
        aQuery.id(R.id.activity_wodedingdan_msg).clicked(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_wodedingdan_fragment, new YiYuanJiaoHaoFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A transaction is begun on every click and committed after the switch; for the back
        // button and unknown ids it is committed empty.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.activity_wodedingdan_plus:
                transaction.replace(R.id.activity_wodedingdan_fragment, new YiYuanJiaoHaoFragment());
                break;
            case R.id.activity_wodedingdan_order:
                transaction.replace(R.id.activity_wodedingdan_fragment, new DianHuaZiXunFragment());
                break;
            case R.id.activity_wodedingdan_msg:
                transaction.replace(R.id.activity_wodedingdan_fragment, new LiuYanZiXunFragment());
                break;
        }
        transaction.commit();
    }
}
