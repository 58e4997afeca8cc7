/*
 * Supplies Gallery cells for a list of DeviceInfo entries, each showing the device name and a
 * thumbnail. setData sorts the given list in place by DeviceInfo's own ordering before refreshing.
 * Thumbnails are looked up in NetAccess.mLruCache first. On a miss, a UiThread task decodes the
 * image file from Global.CACHEPATH, then stores the bitmap in the cache and shows it. getScale
 * gives a size factor that halves with each step away from the centre.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.BitmapCompressor;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class VideosAdapter extends BaseAdapter {
	private Activity mactivity;
	private List<DeviceInfo> list;

	public VideosAdapter(Activity activity) {
		this.mactivity = activity;
	}

	public void setData(List<DeviceInfo> data) {
		this.list = data;
		Collections.sort(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Computed once, from the parent's measurements when the first cell is inflated, and then
	 * shared by every cell that is inflated later.
	 */
	private Gallery.LayoutParams lp;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mactivity).inflate(
					R.layout.item_viewlist, null);
			if (lp == null) {
				// The cell is 70% of the parent's width and 90% of its height. For a 1000×500
				// parent that gives 700×450, with 50 px of side padding.
				lp = new Gallery.LayoutParams((int) (parent.getMeasuredWidth() * 0.7f),
						(parent.getMeasuredHeight()-parent.getMeasuredHeight()/10));
			}
			convertView.setLayoutParams(lp);
			convertView.setPadding(parent.getMeasuredWidth() / 20, 0, parent
					.getMeasuredWidth() / 20, 0);
		}
		final ImageView img = (ImageView) ViewHolder
				.get(convertView, R.id.imageview);
		final TextView name = (TextView) ViewHolder
				.get(convertView, R.id.name);

		final DeviceInfo info = list.get(position);
		name.setText(info.getDeviceName());

		// The cache key joins the id and the channel name after "id:". The same key is rebuilt
		// when storing, so lookup and insert match.
		final String key = "id:" + info.getId() + info.getChnName();
		Bitmap bm = null;
		try {
			bm = NetAccess.mLruCache
					.getBitmap(key);
		} catch (Exception e) {
		}
		if (bm != null) {
			img.setImageBitmap(bm);
		} else {
			// runInThread decodes the cached file, sampled toward 1000×1000. runInUi, when obj is
			// non-null, caches obj as a Bitmap under the key and sets it on this cell's ImageView.
			UiThread.init(mactivity).start(
					new UiThread.UIThreadEvent() {

						@Override
						public void runInUi(String flag, Object obj,
								boolean ispublish, float progress) {
							if (obj != null) {
								try {
									NetAccess.mLruCache.putBitmap("id:"
											+ info.getId()
											+ info.getChnName(),
											(Bitmap) obj);
									img.setImageBitmap((Bitmap) obj);
								} catch (Exception e) {
								}
							}
						}

						@Override
						public Object runInThread(String flag,
								Object obj, UiThread.Publisher publisher) {
							File file = new File(Global.CACHEPATH,
									"video-" + info.getId()
											+ info.getChnName() + ".img");
							Bitmap bm = BitmapCompressor
									.decodeSampledBitmapFromFile(
											file.getAbsolutePath(), 1000,
											1000);
							return bm;
						}
					});
		}

		// The view id is set to its list position on each bind.
		convertView.setId(position);
		return convertView;
	}

	public float getScale(boolean focused, int offset) {
		// This equals 1/2^|offset|: offset 0 gives 1, ±1 gives 0.5 and ±2 gives 0.25. The focused
		// flag does not affect the result.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
