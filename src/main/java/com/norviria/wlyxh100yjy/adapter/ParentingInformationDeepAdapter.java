/*
 * Binds one group's ParentingInfoItemVO list, drawing items flagged main with a headline layout
 * and the rest with a compact layout. Each image is loaded from the user's xiaotu prefix plus the
 * item's image path. Because these rows sit inside a nested list, row clicks are forwarded by hand
 * to a listener given through setOnItemClickListener. The outer ListView is passed as the parent
 * so the listener can read that list's tag.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.ParentingInfoItemVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class ParentingInformationDeepAdapter extends AppAdapter<ParentingInfoItemVO> {

	private UserVO user;
	/**
	 * Null until setOnItemClickListener is called; while null, getView attaches no click handler.
	 */
	public AdapterView.OnItemClickListener mlistener;
	/**上层的ListView*/
	private ListView superListview;

	public ParentingInformationDeepAdapter(Activity activity) {
		super(activity);
		user = Setting.getInstance(activity).getUser();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ParentingInfoItemVO parentingInfoItemVO = mlist.get(position);
		// Main rows always inflate a fresh view and never reuse convertView.
		if (parentingInfoItemVO.isMain()) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_parenting_information_deep_item, null);
			TextView firstItemTv = ViewHolder.get(convertView, R.id.tv_first_item);
			ImageView firsttItemIv = ViewHolder.get(convertView, R.id.iv_first_item);
			firstItemTv.setText(parentingInfoItemVO.getTitle());
			// The image is requested only when the item has a non-empty image path.
			if(!TextUtils.isEmpty(parentingInfoItemVO.getImage())){
			String url = user.getXiaotu() + parentingInfoItemVO.getImage();
			NetAccess.image(firsttItemIv, url);
			}
			// A main row at position 0 gets the tag "0", which the compact branch checks to avoid
			// reusing a headline-layout view.
			convertView.setTag(String.valueOf(position));
		} else {
			// A recycled view tagged "0" came from the headline layout, so a compact layout is
			// inflated in its place.
			if (null == convertView || convertView.getTag().equals("0")) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_parenting_information_deep_item1, null);
			}
			TextView infoTv = ViewHolder.get(convertView, R.id.tv_info);
			ImageView iconIv = ViewHolder.get(convertView, R.id.iv_icon);
			infoTv.setText(parentingInfoItemVO.getTitle());
			if(!TextUtils.isEmpty(parentingInfoItemVO.getImage())){

			String url = user.getXiaotu() + parentingInfoItemVO.getImage();
			NetAccess.image(iconIv, url);
			}
		}
		
		// Each bind replaces the row's click handler with one that captures this row's position;
		// the id passed is always 1.
		if (mlistener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mlistener.onItemClick(superListview, v, position, 1);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * The outer adapter calls this on every bind, so the forwarded parent is the ListView
	 * currently showing this adapter.
	 */
	public void setOnItemClickListener(ListView superListview,AdapterView.OnItemClickListener mlistener) {
		this.superListview=superListview;
		this.mlistener = mlistener;
	}

}
