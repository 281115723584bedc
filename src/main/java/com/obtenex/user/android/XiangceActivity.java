/*
 * Lists the device's albums and lets the user pick pictures from them. One activity switches
 * between the album list and an album's image grid by calling setContentView again. The images
 * field marks the mode. The selection is kept across albums and is capped at nine, counting what
 * Bimp.drr already holds. "完成" appends the selection to Bimp.drr and returns through
 * PhotoActivity.backTo.
 */
package com.obtenex.user.android;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册：先列出手机里的相册，点开一个相册后多选图片（连同已选的共9张）。
 * "完成"把所选图片的路径加到Bimp.drr，再回到"flag"指的界面。
 */
public class XiangceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Albums keep the order in which they first appear. Rows come newest first, so the album with
	 * the newest picture leads, and each list is newest first.
	 */
	private LinkedHashMap<String, ArrayList<String>> buckets = new LinkedHashMap<String, ArrayList<String>>();
	private ArrayList<String> names;
	// 正在看的相册的图片；null时显示相册列表
	private ArrayList<String> images;
	private ArrayList<String> selected = new ArrayList<String>();
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The query may return null; then no albums are listed.
		while (c != null && c.moveToNext()) {
			ArrayList<String> list = buckets.get(c.getString(1));
			if (list == null) {
				list = new ArrayList<String>();
				buckets.put(c.getString(1), list);
			}
			list.add(c.getString(0));
		}
		if (c != null) {
			c.close();
		}
		// Position k of the album list is names.get(k).
		names = new ArrayList<String>(buckets.keySet());
		show(null);
	}

	/**
	 * bucket为null显示相册列表，否则显示该相册的图片。
	 */
	private void show(String bucket) {
		images = bucket == null ? null : buckets.get(bucket);
		// Each mode change inflates a new layout, so the title, buttons, grid and adapter must be
		// set up again.
		setContentView(bucket == null ? R.layout.activity_image_bucket : R.layout.activity_image_grid);
		aQuery.id(R.id.title).text(bucket == null ? "相册" : bucket);
		aQuery.id(R.id.left).visible().clicked(this);
		if (bucket != null) {
			// The count shows the whole selection, so it includes pictures chosen in other albums.
			aQuery.id(R.id.right).visible().text("完成(" + selected.size() + ")").clicked(this);
		}
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setEmptyView(findViewById(R.id.empty));
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// In the grid, back returns to the album list; in the list, super finishes the activity.
		if (v.getId() == R.id.left && images != null) {
			show(null);
			return;
		}
		super.onClick(v);
		if (v.getId() == R.id.right) {
			// The selection is appended after the pictures already chosen.
			Bimp.drr.addAll(selected);
			PhotoActivity.backTo(this, getIntent().getStringExtra("flag"));
		}
	}

	@Override
	public void onBackPressed() {
		if (images != null) {
			show(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (images == null) {
			show(names.get(position));
			return;
		}
		String path = images.get(position);
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (Bimp.drr.size() + selected.size() < 9) {
			selected.add(path);
		} else {
			Util.ShowToast(this, "最多只能选择9张图片");
		}
		aQuery.id(R.id.right).text("完成(" + selected.size() + ")");
		adapter.notifyDataSetChanged();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter serves whichever mode is current, so its count changes with images.
			return images == null ? names.size() : images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new grid and adapter are made on every mode change, so a recycled view always
				// has the current mode's layout.
				convertView = getLayoutInflater().inflate(
						images == null ? R.layout.item_image_bucket : R.layout.item_image_grid, parent, false);
			}
			AQuery aq = new AQuery(convertView);
			if (images == null) {
				ArrayList<String> list = buckets.get(names.get(position));
				// Each album was created when its first path was added, so get(0) exists and is
				// its newest picture. The 200 is AQuery's target width for downsampling.
				aq.id(R.id.image).image(new File(list.get(0)), 200);
				aq.id(R.id.name).text(names.get(position));
				aq.id(R.id.count).text(list.size() + "张");
			} else {
				aq.id(R.id.image).image(new File(images.get(position)), 200);
				// Shows the check mark for pictures in the selection, including ones chosen before
				// switching albums.
				aq.id(R.id.isselected).visibility(selected.contains(images.get(position)) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
