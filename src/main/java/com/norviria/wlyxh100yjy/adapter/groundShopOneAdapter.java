/*
 * Row adapter for GroundShopVo items built on AppAdapter. The constructor keeps the activity as
 * context and an inflater from it. Each getView call inflates a fresh row from the groundshop
 * list-item layout and returns it without binding item data.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.vo.GroundShopVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class groundShopOneAdapter extends AppAdapter<GroundShopVo> {
	//上下文   
	private Context ctx;
	//界面组件   
	private LayoutInflater listContainer; 
    public List<GroundShopVo> data; 
    private UserVO user;

	public groundShopOneAdapter(Activity activity) {
		super(activity);
		ctx=activity;
		listContainer=LayoutInflater.from(ctx);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=listContainer.inflate(R.layout.fragment_groundshop_listview_item, null);
		return convertView;
	}
}
