/*
 * Shows one month of the user's body temperature readings as a line chart and lets the user record
 * today's temperature. When the view is created a progress dialog is shown and the current year
 * and month are requested through getUserBodyT. Choosing a spinner month requests that month of
 * the current year instead. Each successful list reply is parsed into TiWenItem records and passed
 * to setData, which looks up the views, builds entries with getData, styles the chart with
 * showChart and then fetches today's label text through remindBodyT. The add button opens a bottom
 * picker dialog, and confirming it posts the value through addUserBodyT and rewrites the today
 * label from the reply.
 */
package com.obtenex.user.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ai.android.picker.TiwenPicker;
import com.androidquery.util.AQUtility;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.obtenex.user.android.R;
import com.obtenex.user.android.util.DataListener;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiWenFragment extends BaseFragment implements View.OnClickListener{

	private Dialog tiwen_dialog;
	private TextView jinritiwen,tagView;
	public int day;
	private LineChart mCharts;
	private XAxis xAxis;
	private YAxis yAxis;
	private Typeface mTf;
	/**
	 * calendar1 gives the spinner's starting selection and the year for every spinner request,
	 * while calendar gives the year and month for the first request in initView. Both are read
	 * once, when the view is built.
	 */
	private Calendar calendar1,calendar;
	private SimpleDateFormat format;
	private Spinner select_mouth;
	private ArrayAdapter<String> adapter;
	/**
	 * Index i holds month 12 - i, so July sits at index 5.
	 */
	private static final String[] month = {"12月", "11月", "10月","9月","8月", "7月","6月","5月","4月","3月","2月","1月"};
	/**
	 * Only the first entry is used, as the chart background colour.
	 */
	private int[] mColors = new int[] {
			Color.WHITE
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.tiwen_fragment, container,false);
		tagView = (TextView) v.findViewById(R.id.textview_xx_lable);
		calendar1 = Calendar.getInstance(Locale.getDefault());
		select_mouth = (Spinner) v.findViewById(R.id.add_month_spinner);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_select, month);
		adapter.setDropDownViewResource(R.layout.spinner_select);
		select_mouth.setAdapter(adapter);
		// Calendar.MONTH counts from zero, so July gives 6 + 1 = 7 and selects index 12 - 7 = 5,
		// the "7月" item.
		select_mouth.setSelection(12-(calendar1.get(Calendar.MONTH)+1));
		select_mouth.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// spinner items run from December (position 0) down to January
				String month = calendar1.get(Calendar.YEAR)+"-"+(12-position);
				// The month is not zero padded: position 5 sends the current year followed by
				// "-7".
				getUserBodyT(month);
				
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
			});
		select_mouth.setVisibility(View.VISIBLE);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		calendar = Calendar.getInstance(Locale.getDefault());

		initView();
	}
	/*
	 * 列表数据
	 */
	private void setData(List<TiWenItem> wd) {
		// setData runs after every successful list reply, so these lookups, the click binding, the
		// typeface and the axes are redone on each reload.
		jinritiwen = aQuery.id(R.id.jinritiwen).getTextView();
		aQuery.id(R.id.add_tiwen).clicked(this);
		
		// The chart is found through the activity rather than through the fragment's inflated
		// view.
		mCharts = (LineChart) getActivity().findViewById(R.id.chart);
		mCharts.setFocusable(true);
		mCharts.setFocusableInTouchMode(true);
		mCharts.requestFocus();
		mCharts.requestFocusFromTouch();
		mTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");
		xAxis = mCharts.getXAxis();
		yAxis = mCharts.getAxisLeft();
		// getData must run before showChart, because showChart reads the x labels back from the
		// data set on the chart.
		LineData data = getData(wd);
		showChart(mCharts, data, mColors[0]);
		// Runs after every chart rebuild, so the today label is refreshed from the server each
		// time a month loads.
		remindBodyT();
	}
	
	private MyProgressDialog mDialog;
	/**
	 * The dialog shown here is closed by whichever callback finishes first: the list request or
	 * the reminder request.
	 */
	private void initView() {
		mDialog = new MyProgressDialog(getActivity());
		mDialog.show();
		String month = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1);
		getUserBodyT(month);
	}
	
	/**
	 * The dialog, its confirm listener and its window layout are built only on the first call.
	 * Later calls show the same instance again, and the picker keeps its last state.
	 */
	private void creatTiwenSelect() {
		if (tiwen_dialog == null) {
			tiwen_dialog = new Dialog(getActivity(), R.style.MyDialog);
			tiwen_dialog.setContentView(R.layout.my_tiwen_picker_layout);
			final TiwenPicker picker = (TiwenPicker) tiwen_dialog.findViewById(R.id.datepicker);
			TextView title = (TextView) tiwen_dialog.findViewById(R.id.title);
			title.setText("选择体温温度");
			picker.setWeight("0123456789");
			picker.getQueding().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The progress dialog is shown again here and is closed by the callbacks in
					// addUserBodyT.
					mDialog.show();
					addUserBodyT(picker.getValue()+"");
					tiwen_dialog.dismiss();
				}

			});
			Window window = tiwen_dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Full screen width, pinned to the bottom edge with a custom animation.
			params.width = dm.widthPixels;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.my_dialog_style);
		}
		tiwen_dialog.show();
	}
	/**
	 * 体温-添加
	 */
	private void addUserBodyT(final String body_t) {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("a", "addUserBodyT");
		params.put("body_t", body_t);
		// The token is read from settings here, while getUserBodyT uses the inherited token field.
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrlOk(getActivity(), params, aQuery,new DataListener.OnDateRecieceListener() {
					public void OnSuccess(Object json) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (json instanceof JSONObject) {
							try {
								Log.e("json", json+"");
								JSONObject jsonObject = (JSONObject) json;
								String status =jsonObject.optString("status");
								String info=jsonObject.optString("info");
								// The server's info text is shown as a toast whatever the status
								// is.
								Util.ShowToast(getActivity(), info);
								Log.e("体温是",body_t+"");
								// Status "1" shows the submitted value. Status "0" shows the
								// server's info text with a degree suffix. Any other status leaves
								// the label as it was.
								if(status.equals("1")){
									Log.e("体温是",body_t+"");
									jinritiwen.setText("今天的体温是:"+body_t+"℃");
									jinritiwen.setBackgroundResource(0);
									jinritiwen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
								}else if(status.equals("0")){
									jinritiwen.setText("今天的体温已经添加");
									jinritiwen.setText(info+"℃");
									jinritiwen.setBackgroundResource(0);
									jinritiwen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
								}
							} catch (Exception e) {
								AQUtility.debug(e);
							}
						}
					}

					// A failure only closes the progress dialog. The label and the chart stay
					// unchanged.
					public void OnFail(int status) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 列表
	 */
	private void getUserBodyT(String time) {
	     // time is a year and month string such as the current year followed by "-7", built by
	     // initView or the spinner listener.
	     HashMap<String,String> params = new HashMap<String, String>();
	     params.put("a", "getUserBodyT");
	     params.put("time", time);
	     params.put("token", token);
	     DataListener
	        .getDataFromUrl2(
	          getActivity(),
	          params,
	          aQuery,
	          new DataListener.OnDateRecieceListener() {
	           public void OnSuccess(
	             Object json) {
	            if (mDialog != null
	              && mDialog.isShowing()) {
	             mDialog.dismiss();
	            }
	            // A new list is built for each reply, so readings from a previously shown month
	            // never carry over.
	            List<TiWenItem> wendu = new ArrayList<TiWenItem>();
	            if(wendu.size() !=0){
	            	wendu.clear();
	            }
	    	     // Only a JSONArray reply is charted. Any other reply type leaves the current
	    	     // chart in place.
	    	     if (json instanceof JSONArray) {
	    	      if (json != null) {
	    	       JSONArray jsArray = (JSONArray) json;
	    	       for (int i = 0; i < jsArray
	    	         .length(); i++) {
	    	        // An element that is not an object is skipped, and the remaining elements are
	    	        // still charted.
	    	        try {
	    	         JSONObject jsonObject = jsArray
	    	           .getJSONObject(i);
	    	         // A missing key gives an empty string, which getData then cannot parse as a
	    	         // number or a day.
	    	         String body_t = jsonObject.optString("body_t");
	    	         String addtime = jsonObject.optString("addtime");
	    	         TiWenItem wenItem = new TiWenItem();
	    	         wenItem.body_t = body_t;
	    	         wenItem.addtime = addtime;
	    	         wendu.add(wenItem);
	    	        } catch (JSONException e) {
	    	         e.printStackTrace();
	    	        }
	    	       }
	    	       // The chart is rebuilt even for an empty array, which gives 31 labels and no
	    	       // points.
	    	       setData(wendu);
	    	      }
	    	     }
	            }
	           public void OnFail(int status) {
	            if (mDialog != null
	              && mDialog.isShowing()) {
	             mDialog.dismiss();
	            }
	            
	           }
	          });
	 }
	
	/**
	 * 今日体温数据
	 */
	private void remindBodyT(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("a", "remindBodyT");
		params.put("token", setting.getString("token", ""));
		DataListener.getDataFromUrl(getActivity(), params, aQuery,new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (json instanceof JSONObject) {
							try {
								Log.e("JSONArray", json+"");
								JSONObject jsonObject = (JSONObject) json;
								jsonObject.optString("status");
								String info=jsonObject.optString("info");
								// The label is replaced with the info text whatever the status is.
								jinritiwen.setText(info);
								jinritiwen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
							} catch (Exception e) {
								AQUtility.debug(e);
							}
						}
					}
					
					public void OnFail(int status) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}
	
	/*
	 * 设置图表
	 */
	private void showChart(LineChart lineChart, LineData lineData, int color) {
		
		lineChart.setDescription("天");
		lineChart.setNoDataTextDescription("You need to provide data for the chart.");
		lineChart.setDrawGridBackground(false);
		lineChart.setDoubleTapToZoomEnabled(true);
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setPinchZoom(false);
		lineChart.setBackgroundColor(color);
		// The chart's own data is read back, and its x labels are then used.
		lineChart.setData(lineData);
	 	lineData = lineChart.getData();
	 	
        // Index 2 always exists, because getData creates at least 31 x labels.
        String txt2 = lineData.getXVals().get(2);
        txt2.split("/");
        
		Legend mLegend = lineChart.getLegend();
		mLegend.setEnabled(true);
		mLegend.setTextColor(getResources().getColor(R.color.chartgrid_color));
		mLegend.setTextSize(15f);
		mLegend.setTypeface(mTf);
		// The legend is hidden, so the legend settings below have no visible effect.
		mLegend.setEnabled(false);
		
		lineChart.setHardwareAccelerationEnabled(true);
		
		mLegend.setWordWrapEnabled(true);
		mLegend.setMaxSizePercent(0.95f);
		mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(10f);
		mLegend.setXEntrySpace(40f);
		mLegend.setYEntrySpace(20f);
		mLegend.setFormToTextSpace(20f);
		// With a fixed range of 36 to 40 and five forced labels, the ticks fall at 36, 37, 38, 39
		// and 40. Readings outside that range are drawn off scale.
		yAxis.setAxisMaxValue(40f);
		yAxis.setAxisMinValue(36f);
		yAxis.setInverted(false);
		yAxis.setSpaceTop(10f);
		yAxis.setSpaceBottom(8f);
		yAxis.setShowOnlyMinMax(false);
		yAxis.setLabelCount(5,true);
		yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxis.setStartAtZero(false);
		yAxis.setDrawGridLines(true);
		yAxis.setDrawAxisLine(true);
		yAxis.setGridColor(getResources().getColor(R.color.chartgrid_color));
		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(false);
		
		// Skipping 4 labels draws every fifth one: 1/1, 1/6, 1/11 and so on.
		xAxis.setLabelsToSkip(4);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setAxisLineWidth(2f);//设置x轴线宽度
		xAxis.setDrawGridLines(true);
		xAxis.setGridColor(getResources().getColor(R.color.chartgrid_color));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		
		// The chart must be told its data changed and then redrawn, or the new data and settings
		// stay undrawn.
		lineChart.notifyDataSetChanged();
		lineChart.invalidate();
	}
	
	/*
	 * 生成一个数据
	 */
	private LineData getData(List<TiWenItem> wd) {
		
		ArrayList<String> xValues = new ArrayList<String>();
		
		// X轴的标示
		if(wd.size()<31){
			for (int i = 1; i <=31; i++) {
				xValues.add(1 + "/"+(i) );
			}
		}else{
			for (int i = 1; i <=wd.size(); i++) {
				xValues.add(1 + "/"+(i) );
			}
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
/*
 * 实例化LineDataSet，然后将要显示的数据加入到该数据集中
 */
		for (int i = 0; i < wd.size(); i++) {
			// Throws NumberFormatException if body_t is empty or is not numeric, and that aborts
			// building the chart.
			float To = Float.parseFloat(wd.get(i).body_t);
			// addtime must look like yyyy-MM-dd with nothing after it. substring(8) is the day and
			// num - 1 the entry's x index, and substring(5, 7) is the month. For example, an
			// addtime ending in "-07-15" gives num 15 and mns "07". Any trailing time text makes
			// parseInt throw.
			int num  = Integer.parseInt(wd.get(i).addtime.substring(8));
			String mns = wd.get(i).addtime.substring(5, 7);
			Log.e("月份", mns);
			// The x index comes from the day, not from the list position, so points land on their
			// dates. Two readings on the same day share an index.
			yValues.add(new Entry(To, num - 1));
		}

		LineDataSet lineDataSet = new LineDataSet(yValues, "一个月的温度折线图");
		lineDataSet.setLineWidth(1.75f); // 线宽
		lineDataSet.setCircleSize(3f);// 显示的圆形大小
		lineDataSet.setColor(Color.rgb(251, 176, 213));// 显示颜色
		lineDataSet.setCircleColor(Color.rgb(248, 129, 187));// 圆形的颜色
		lineDataSet.setHighLightColor(Color.rgb(251, 176, 213)); // 高亮的线的颜色
		lineDataSet.setDrawCircles(true);	//是否描绘各个坐标点
		lineDataSet.setDrawValues(true);
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
		lineDataSets.add(lineDataSet); // add the datasets
		
		LineData lineData = new LineData(xValues, lineDataSets);
		return lineData;
	}
	
	@Override
	public void onClick(View v) {
		// Only the add button is handled here. Other ids fall through after the base class
		// handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_tiwen:
			creatTiwenSelect();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 体温数据
	 */
	private static class TiWenItem{
		private String body_t;
		private String addtime;
	}
	
}
