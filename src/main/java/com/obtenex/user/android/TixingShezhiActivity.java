/*
 * Shows and saves one reminder switch: once the window first gains focus it fetches the stored
 * pop_sys value, reflects it on the toggle, and from then on each toggle change sends the new
 * value back. Two rows open separate reminder screens.
 */
package com.obtenex.user.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提醒设置
 */
public class TixingShezhiActivity extends BaseActivity implements ToggleButton.OnToggleChanged {
    private ToggleButton tb;
    /**
     * pop_sys value as "1" or "0"; holds "1" until the server answers.
     */
    private String tip_switch = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixingshezhi_layout);
        aQuery.id(R.id.left).visible().clicked(this);
        aQuery.id(R.id.title).text("提醒设置");
        aQuery.id(R.id.yongyaotixing).clicked(this);
        aQuery.id(R.id.jianchatixing).clicked(this);
        tb = (ToggleButton) findViewById(R.id.tb);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // is_first limits the fetch to the first focus gain, not every time the window regains
        // focus.
        if (hasFocus && is_first) {
            is_first = false;
            getUserTipswitch();
        }
    }

    private void getUserTipswitch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "getMyPopset");
        params.put("token", token);
        params.put("show_loading", "");
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                try {
                    if (json instanceof JSONObject) {
                        JSONObject obj = (JSONObject) json;
                        // "1" turns the toggle on; any other value turns it off.
                        tip_switch = obj.getString("pop_sys");
                        if (tip_switch.equals("1")) {
                            tb.toggleOn();
                        } else {
                            tb.toggleOff();
                        }
                        // The listener is attached only after the loaded value is applied, so
                        // setting the initial state sends nothing, and toggles made before a
                        // successful response are not saved.
                        tb.setOnToggleChanged(TixingShezhiActivity.this);
                    }
                } catch (Exception e) {
                    AQUtility.debug(e);
                }
            }

            @Override
            public void OnFail(int status) {
            }
        });
    }

    /**
     * Saves the current tip_switch as pop_sys, with pop_preorder and pop_sport sent as "1".
     * Success shows a toast; a failure is silent and the toggle keeps its new position.
     */
    private void updateUserTipswitch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("a", "updateMyPopset");
        params.put("pop_sys", tip_switch);
        params.put("pop_preorder", "1");
        params.put("pop_sport", "1");
        params.put("show_loading", "");
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                Util.ShowToast(TixingShezhiActivity.this, "设置成功！");
            }

            @Override
            public void OnFail(int status) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.yongyaotixing:
                startActivity(new Intent(this, YongyaoTixingActivity.class));
                break;
            case R.id.jianchatixing:
                startActivity(new Intent(this, WoDeJianChaTiXingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onToggle(boolean on) {
        // Each change is saved straight away.
        tip_switch = on ? "1" : "0";
        updateUserTipswitch();
    }
}
