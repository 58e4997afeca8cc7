/*
 * Shows classes as toggleable rows whose check icon and background follow each MClassVo's
 * selection flag. The flag lives in the VOs rather than in the adapter, so selections are read
 * back from the items themselves.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.MClassVo;

public class SelectClassAdapter extends AppAdapter<MClassVo> {

	public SelectClassAdapter(Activity activity) {
		super(activity);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_class_change, null);
		}
		final RelativeLayout item_layout=ViewHolder.get(convertView, R.id.item_layout);
		// The state is drawn from the VO on every bind, so a recycled view shows the current
		// item's selection and not the previous one's.
		final MClassVo vo = mlist.get(position);
		final ImageView imgView = (ImageView) convertView.findViewById(R.id.img_stat);
		if (vo.isSelect()) {
			imgView.setImageResource(R.drawable.bg_greenchk_check);
			item_layout.setBackgroundResource(R.drawable.bg_edittext_green);
		} else {
			imgView.setImageResource(R.drawable.bg_greenchk_no);
			item_layout.setBackgroundResource(R.drawable.bg_edittext_gray);
		}
		TextView nameView = ViewHolder.get(convertView, R.id.tv_name);
		nameView.setText(vo.getName());
		// The listener is replaced on each bind, so it always flips the VO bound to this view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imgView = (ImageView) v.findViewById(R.id.img_stat);
				// Flips the flag, then repaints the row directly; there is no notifyDataSetChanged
				// call, so no other row is rebound.
				vo.setIsSelect(!vo.isSelect());
				if (vo.isSelect()) {
					imgView.setImageResource(R.drawable.bg_greenchk_check);
					item_layout.setBackgroundResource(R.drawable.bg_edittext_green);
				} else {
					imgView.setImageResource(R.drawable.bg_greenchk_no);
					item_layout.setBackgroundResource(R.drawable.bg_edittext_gray);
				}

			}
		});
		return convertView;
	}
}
