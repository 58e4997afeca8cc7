/*
 * Shows the user's picked bitmaps in a grid or list, followed by one extra cell that acts as the
 * "add picture" tile. A registered OnAdapterStatListemer receives the clicks: taps on a picture's
 * delete button go to onRemove, and taps on any whole cell go to onItemClick, each with the cell's
 * position.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.OnAdapterStatListemer;
import com.norviria.wlyxh100yjy.util.ViewHolder;

import java.util.List;

public class UpPicAdapter extends BaseAdapter {

	private Activity mactivity;

	private List<Bitmap> list;

	public UpPicAdapter(Activity activity) {
		this.mactivity = activity;
	}

	private OnAdapterStatListemer listener;

	public void setOnRemoveListener(OnAdapterStatListemer lis) {
		this.listener = lis;
	}

	public void setData(List<Bitmap> data) {
		this.list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the bitmap count, for the trailing add tile. A null list yields 1, so only
		// the add tile shows. For example, 3 bitmaps give 4 cells, and position 3 is the tile.
		int size = list == null ? 0 : list.size();
		return size + 1;
	}

	@Override
	public Object getItem(int i) {
		return list == null ? null : list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, final ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(mactivity).inflate(
					R.layout.item_uppic, null);
		}
		// Recycled views keep old listeners, so both click listeners are set again on every call
		// to capture the current position i.
		final View del = ViewHolder.get(view, R.id.del);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onRemove(viewGroup, view, i);
				}
			}
		});
		ImageView img = (ImageView) ViewHolder.get(view, R.id.img);
		int size = list == null ? 0 : list.size();
		// Only the last position, which equals the bitmap count, is the add tile. Its image is
		// hidden once five or more pictures are present, and it has no delete button.
		if (i == size) {
			if (size >= 5) {
				img.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
			}
			del.setVisibility(View.GONE);
			img.setImageResource(R.drawable.icon_addpic);
		} else {
			del.setVisibility(View.VISIBLE);
			img.setImageBitmap(list.get(i));
		}
		// The add tile also reports here, with i equal to the bitmap count, which lets the
		// listener tell it apart from a picture.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(viewGroup, view, i);
				}

			}
		});

		return view;
	}

}
