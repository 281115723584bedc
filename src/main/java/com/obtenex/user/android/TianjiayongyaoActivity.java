/*
 * Drives a form for one drug-reminder entry: each row opens a bottom-sheet picker dialog that
 * writes its choice into a TextView, the name field autocompletes from a server search, and the
 * right-hand button validates the fields and sends either an addTipdrug or an updateTipdrug
 * request. The "update" intent extra decides both which request is sent and whether the form is
 * prefilled from extras, while "filter" decides whether the rows and button react at all. The
 * space-separated drug_time text and the drug_times array are kept in step, and calendar2 links
 * the start-date picker to the end-date picker.
 */
package com.obtenex.user.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ai.android.picker.CommonPicker;
import com.ai.android.picker.DatePicker;
import com.ai.android.picker.FuturePicker;
import com.ai.android.picker.TimeDatePicker;
import com.androidquery.util.AQUtility;
import com.tortaren.netutils.Utils;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加用药
 */
public class TianjiayongyaoActivity extends BaseActivity implements TextWatcher, ToggleButton.OnToggleChanged {
    /**
     * Free-text name whose dropdown suggestions are replaced by each getDrugList response.
     */
    private AutoCompleteTextView drug_name;
    private TextView drug_time;
    /**
     * Chosen time points, one per entry; mirrors drug_time's space-separated text and is spread
     * into drug_time1..N on submit. Stays null until checkUpdate or the time picker sets it.
     */
    private String[] drug_times;
    private TextView drug_freq;
    private TextView start_time;
    private TextView end_time;
    private TextView jiliang;
    private TextView yongyaoshijian;
    /**
     * Each dialog below is built on first use and then reused, so its picker keeps its last state
     * between openings.
     */
    private Dialog yytx_dialog;
    private Dialog time_dialog;
    private Dialog time_dialog2;
    private Dialog start_dialog;
    private Dialog end_dialog;
    private Dialog level_dialog;
    private Calendar calendar;
    private SimpleDateFormat format;
    /**
     * Seed for the end-date picker; null until a start date is known, and the end row refuses to
     * open while it is null.
     */
    private Calendar calendar2;
    /**
     * Names from the latest drug search, backing the autocomplete adapter.
     */
    private String[] data;
    /**
     * Reminder switch sent by updateTipdrug as "1" or "0"; kept in step with the toggle by
     * onToggle.
     */
    private String my_switch = "1";
    private ToggleButton togBtn;
    /**
     * True only when the launching intent carries "filter" = true; otherwise the form is
     * read-only.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tianjiayongyao_layout);
        togBtn = (ToggleButton) findViewById(R.id.tixing);
        // The toggle starts on; checkUpdate may switch it off for an existing entry.
        togBtn.toggleOn();
        togBtn.setOnToggleChanged(this);
        aQuery.id(R.id.title).text("添加用药");
        if (getIntent() != null)
            editable = getIntent().getBooleanExtra("filter", false);
        aQuery.id(R.id.left).visible().clicked(this);
        drug_name = (AutoCompleteTextView) findViewById(R.id.drug_name);
        drug_name.setOnFocusChangeListener(Utils.mOnFocusChangeListener);
        drug_name.setDropDownBackgroundResource(R.drawable.bg003);
        format = new SimpleDateFormat("yyyy-MM-dd");
        // When not editable, the name can't take focus, the submit button is hidden and the picker
        // rows below get no click handlers, so nothing on the form can change.
        if (editable) {
            aQuery.id(R.id.right).visible().text("完成").clicked(this);
            drug_name.setFocusable(true);
        } else {
            drug_name.setFocusable(false);
            aQuery.id(R.id.right).gone();
        }
        if (editable) {
            aQuery.id(R.id.yyzq).clicked(this);
            aQuery.id(R.id.yysjd).clicked(this);
            aQuery.id(R.id.yysj).clicked(this);
            aQuery.id(R.id.jl).clicked(this);
            aQuery.id(R.id.ks).clicked(this);
            aQuery.id(R.id.js).clicked(this);
        }
        start_time = aQuery.id(R.id.start_time).getTextView();
        end_time = aQuery.id(R.id.end_time).getTextView();
        drug_time = aQuery.id(R.id.drug_time).getTextView();
        drug_freq = aQuery.id(R.id.drug_freq).getTextView();
        yongyaoshijian = aQuery.id(R.id.yongyaoshijian).getTextView();
        jiliang = aQuery.id(R.id.jiliang).getTextView();
        // Seeds the start-date picker with today unless checkUpdate overwrites it with the stored
        // start date.
        calendar = Calendar.getInstance(Locale.getDefault());
        checkUpdate();
    }

    /**
     * 编辑或添加判断
     */
    private void checkUpdate() {
        try {
            // Only an edit launch prefills; a plain add leaves every field empty and calendar2
            // null.
            if (getIntent().getBooleanExtra("update", false)) {
                aQuery.id(R.id.title).text("修改用药");
                my_switch = getIntent().getStringExtra("my_switch");
                drug_time.setText(getIntent().getStringExtra("drug_time"));
                // Split on single spaces, the format the time picker writes, e.g. "08:00 20:00"
                // becomes {"08:00", "20:00"}.
                drug_times = getIntent().getStringExtra("drug_time").split(" ");
                drug_name.setText(getIntent().getStringExtra("drug_name"));
                // Puts the cursor after the prefilled name.
                Selection.setSelection(drug_name.getText(), drug_name.getText().length());
                drug_freq.setText(getIntent().getStringExtra("drug_freq"));
                start_time.setText(getIntent().getStringExtra("start_time"));
                end_time.setText(getIntent().getStringExtra("end_time"));
                jiliang.setText(getIntent().getStringExtra("drug_use_level"));
                yongyaoshijian.setText(getIntent().getStringExtra("drug_use_time"));// 服用时间
                // Both dates must be in yyyy-MM-dd; a parse failure throws into the catch below
                // and skips every later step in this block.
                calendar.setTime(format.parse(getIntent().getStringExtra("start_time")));
                // Setting calendar2 here lets the end-date row open straight away when editing.
                calendar2 = Calendar.getInstance(Locale.getDefault());
                calendar2.setTime(format.parse(getIntent().getStringExtra("end_time")));
                if (my_switch.equals("1")) {
                    togBtn.toggleOn();
                } else {
                    togBtn.toggleOff();
                }
            }
            // Attached after the prefilled setText so that filling in the name doesn't fire a drug
            // search.
            drug_name.addTextChangedListener(this);
        } catch (Exception e) {
            AQUtility.debug(e);
        }
    }

    /**
     * 创建开始时间选择器
     */
    private void createStarttimeSelect() {
        if (start_dialog == null) {
            start_dialog = new Dialog(this, R.style.MyDialog);
            start_dialog.setContentView(R.layout.my_future_picker_layout);
            final FuturePicker picker = (FuturePicker) start_dialog.findViewById(R.id.datepicker);
            picker.setTitle("选择开始时间");
            // calendar is read only here, at first build; later openings show whatever the picker
            // last held.
            picker.setCalendar(calendar);
            picker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start_time.setText(picker.getDate());
                    // Cloning gives calendar2 its own instance, so the end picker is seeded with
                    // the chosen start date without sharing the start picker's Calendar object.
                    calendar2 = (Calendar) picker.getCalendar().clone();
                    start_dialog.dismiss();
                }
            });
            // Width is set to the display width in pixels and the window is pinned to the bottom,
            // so the picker appears as a full-width sheet; the other pickers repeat this setup.
            Window window = start_dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        start_dialog.show();
    }

    /**
     * 创建结束时间选择器
     */
    private void createEndtimeSelect() {
        if (end_dialog == null) {
            end_dialog = new Dialog(this, R.style.MyDialog);
            end_dialog.setContentView(R.layout.my_future_picker_layout);
            final FuturePicker picker = (FuturePicker) end_dialog.findViewById(R.id.datepicker);
            picker.setTitle("选择结束时间");
            // calendar2 is read only when this dialog is first built, so a start date confirmed
            // afterwards does not move an already-built end picker.
            picker.setCalendar(calendar2);
            picker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    end_time.setText(picker.getDate());
                    end_dialog.dismiss();
                }
            });
            Window window = end_dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        end_dialog.show();
    }

    /**
     * 创建剂量选择器
     */
    private void creatLevelSelect() {
        if (level_dialog == null) {
            level_dialog = new Dialog(this, R.style.MyDialog);
            level_dialog.setContentView(R.layout.common_picker_layout);
            final CommonPicker picker = (CommonPicker) level_dialog.findViewById(R.id.datepicker);
            picker.setTitle("选择剂量");
            // Options come from the jl string array; the confirmed value is written as-is into
            // jiliang.
            picker.setData(getResources().getStringArray(R.array.jl));
            picker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jiliang.setText(picker.getValue());
                    level_dialog.dismiss();
                }
            });
            Window window = level_dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        level_dialog.show();
    }

    /**
     * Searches drugs matching kw and replaces the name field's suggestions with the returned
     * names, e.g. a list of two objects yields a two-item dropdown. Responses that are not a
     * JSONObject are ignored, malformed ones are logged, and failures do nothing.
     */
    private void getDrugList(String kw) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("a", "getDrugList");
        params.put("kw", kw);
        params.put("show_loading", "");
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                try {
                    if (json instanceof JSONObject) {
                        JSONObject obj = (JSONObject) json;
                        JSONArray arr = obj.getJSONArray("list");
                        final int length = arr.length();
                        // data is rebuilt for every response, so suggestions from an earlier
                        // search don't linger.
                        data = new String[length];
                        for (int i = 0; i < length; i++) {
                            data[i] = arr.getJSONObject(i).getString("name");
                        }
                        // A new adapter per response keeps the dropdown equal to the latest
                        // result.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                TianjiayongyaoActivity.this,
                                android.R.layout.simple_dropdown_item_1line, data);
                        drug_name.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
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
     * 创建用药周期选择弹窗
     */
    private void createAlert() {
        if (yytx_dialog == null) {
            yytx_dialog = new Dialog(this, R.style.MyDialog);
            yytx_dialog.setContentView(R.layout.my_tixing_dialog_layout);
            final DatePicker datePicker = (DatePicker) yytx_dialog.findViewById(R.id.datepicker);
            // The picker is preset from drug_freq's text only when the dialog is first built.
            datePicker.setValue(drug_freq.getText().toString());
            datePicker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drug_freq.setText(datePicker.getValue());
                    yytx_dialog.dismiss();
                }
            });
            Window window = yytx_dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        yytx_dialog.show();
    }

    /**
     * 创建服药时间点选择弹窗
     */
    private void createTimeAlert() {
        if (time_dialog == null) {
            time_dialog = new Dialog(this, R.style.MyDialog);
            time_dialog.setContentView(R.layout.my_time_dialog_layout);
            final TimeDatePicker datePicker = (TimeDatePicker) time_dialog.findViewById(R.id.datepicker);
            // Preset from drug_times, which is null on a plain add and the split stored times on
            // an edit.
            datePicker.setValue(drug_times);
            datePicker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] times = datePicker.getValue();
                    // Keeps the array and the displayed text in step: the array feeds the request,
                    // the text feeds validation.
                    drug_times = times;
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < times.length; i++) {
                        sb.append(times[i]).append(" ");
                    }
                    // Drops the trailing space, e.g. {"08:00", "20:00"} gives "08:00 20:00", the
                    // same form checkUpdate splits.
                    sb = sb.deleteCharAt(sb.length() - 1);
                    drug_time.setText(sb.toString());
                    time_dialog.dismiss();
                }
            });
            Window window = time_dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        time_dialog.show();
    }

    /**
     * Creates a new entry from the form; called only after onClick has found every field filled.
     * The switch is sent as "1" here whatever the toggle shows. On success it toasts, returns
     * RESULT_OK with an empty intent and closes; a failure leaves the screen as it is.
     */
    private void addTipdrug() {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "addTipdrug");
        params.put("token", token);
        params.put("drug_name", drug_name.getText().toString());
        params.put("drug_freq", drug_freq.getText().toString());
        params.put("drug_use_level", jiliang.getText().toString());
        params.put("drug_use_time", yongyaoshijian.getText().toString());
        // Numbering starts at 1, e.g. two times become drug_time1 and drug_time2.
        for (int i = 0; i < drug_times.length; i++) {
            params.put("drug_time" + (i + 1), drug_times[i]);
        }
        params.put("start_time", start_time.getText().toString());
        params.put("end_time", end_time.getText().toString());
        params.put("my_switch", "1");
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                Util.ShowToast(TianjiayongyaoActivity.this, "添加成功！");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void OnFail(int status) {
            }
        });
    }

    /**
     * Same request as addTipdrug plus the entry id from the launching intent, with my_switch
     * carrying the toggle's current state.
     */
    private void updateTipdrug() {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "updateTipdrug");
        params.put("token", token);
        params.put("id", getIntent().getStringExtra("id"));
        params.put("drug_name", drug_name.getText().toString());
        params.put("drug_freq", drug_freq.getText().toString());
        params.put("drug_use_level", jiliang.getText().toString());
        params.put("drug_use_time", yongyaoshijian.getText().toString());
        for (int i = 0; i < drug_times.length; i++) {
            params.put("drug_time" + (i + 1), drug_times[i]);
        }
        params.put("start_time", start_time.getText().toString());
        params.put("end_time", end_time.getText().toString());
        params.put("my_switch", my_switch);
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                Util.ShowToast(TianjiayongyaoActivity.this, "更新成功！");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void OnFail(int status) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.yyzq) {
            createAlert();
        } else if (v.getId() == R.id.yysjd) {
            createTimeAlert();
        } else if (v.getId() == R.id.ks) {
            createStarttimeSelect();
        } else if (v.getId() == R.id.js) {
            // calendar2 is set only by checkUpdate or by confirming a start date, so on a plain
            // add the end date can't be picked first.
            if (calendar2 == null) {
                Util.ShowToast(this, "请先选择开始时间！");
            } else
                createEndtimeSelect();
        } else if (v.getId() == R.id.jl) {
            creatLevelSelect();
        } else if (v.getId() == R.id.yysj) {
            creatTimeSelect();
        } else if (v.getId() == R.id.right) {
            // Fields are checked in this order and the first empty one shows its message and
            // stops; a fully filled form is sent as an update when the "update" extra is set, else
            // as a new entry.
            if (TextUtils.isEmpty(drug_name.getText().toString())) {
                Util.ShowToast(this, "名称不能为空！");
            } else if (TextUtils.isEmpty(drug_freq.getText().toString())) {
                Util.ShowToast(this, "请选择用药周期！");
            } else if (TextUtils.isEmpty(drug_time.getText().toString())) {
                Util.ShowToast(this, "请选择用药时间点！");
            } else if (TextUtils.isEmpty(yongyaoshijian.getText().toString())) {
                Util.ShowToast(this, "请选择用药时间！");
            } else if (TextUtils.isEmpty(start_time.getText().toString())) {
                Util.ShowToast(this, "请选择开始时间！");
            } else if (TextUtils.isEmpty(end_time.getText().toString())) {
                Util.ShowToast(this, "请选择结束时间！");
            } else if (TextUtils.isEmpty(jiliang.getText().toString())) {
                Util.ShowToast(this, "请选择剂量！");
            } else if (getIntent().getBooleanExtra("update", false)) {//修改
                updateTipdrug();
            } else {
                addTipdrug();
            }
        }
    }

    /**
     * 创建服用时间选择器
     */
    private void creatTimeSelect() {
        if (time_dialog2 == null) {
            time_dialog2 = new Dialog(this, R.style.MyDialog);
            time_dialog2.setContentView(R.layout.common_picker_layout);
            final CommonPicker picker = (CommonPicker) time_dialog2.findViewById(R.id.datepicker);
            picker.setTitle("选择服用时间");
            picker.setData(getResources().getStringArray(R.array.fysj));
            picker.getQueding().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yongyaoshijian.setText(picker.getValue());
                    time_dialog2.dismiss();
                }
            });
            Window window = time_dialog2.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置对话框的宽为屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.my_dialog_style);
        }
        time_dialog2.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field sends no search; every other edit, including each typed character,
        // sends one.
        if (s.length() > 0) {
            getDrugList(s.toString());
        }
    }

    @Override
    public void onToggle(boolean on) {//启用开关
        // Maps the toggle to the "1"/"0" string the update request sends.
        my_switch = on ? "1" : "0";
    }
}
