/*
 * Reads every image path from MediaStore, newest first, into a grid adapter, and keeps the chosen
 * paths in chooiced, which each grid cell reads to draw its frame. BaseActivity calls
 * createActivity, initData and initView in that order, so mq and the adapter exist before initView
 * wires the buttons and the grid.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.AppAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.BitmapCompressor;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.util.ArrayList;

/**
 * 相册多选: lists the phone's pictures; at most the "maxcount" extra can be chosen, and the
 * chosen paths go back as the "data" string list.
 */
public class ChooicePicsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private MQuery mq;
	private int maxcount;
	private ArrayList<String> chooiced = new ArrayList<String>();
	private PicAdapter adapter;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chooicepics);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		// Without the extra only one picture can be chosen; a maxcount of 0 would refuse every tap
		// with the toast.
		maxcount = getIntent().getIntExtra("maxcount", 1);
		ArrayList<String> pics = new ArrayList<String>();
		// Only the DATA column, the file path, is asked for, so it is column 0 below.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pics.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new PicAdapter();
		adapter.setData(pics);
	}

	@Override
	public void initView() {
		mq.id(R.id.btn_back).clicked(this);
		mq.id(R.id.btn_commit).clicked(this);
		mq.id(R.id.gridview).adapter(adapter).itemClicked(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = adapter.getItem(position);
		// A tap on a chosen picture always unchooses it, even at the limit; with maxcount 3 and
		// three chosen, a fourth new picture only brings the toast.
		if (chooiced.contains(path)) {
			chooiced.remove(path);
		} else if (chooiced.size() < maxcount) {
			chooiced.add(path);
		} else {
			ToastUtil.showMessage(this, "最多选择" + maxcount + "张图片");
		}
		// Redraws the cells so each frame matches chooiced again.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			// Both buttons finish the screen, but only commit sets RESULT_OK with the list; back
			// leaves the default result and no data.
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", chooiced));
		}
		finish();
	}

	private class PicAdapter extends AppAdapter<String> {
		PicAdapter() {
			super(ChooicePicsActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(mActivity);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
			}
			String path = getItem(position);
			// Decoded again on every bind, sampled down for a target of 160 by 160 pixels.
			image.setImageBitmap(BitmapCompressor.decodeSampledBitmapFromFile(path, 160, 160));
			// The padding leaves a border where the selected or unselected background shows.
			image.setPadding(8, 8, 8, 8);
			image.setBackgroundResource(chooiced.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
			return image;
		}
	}
}
