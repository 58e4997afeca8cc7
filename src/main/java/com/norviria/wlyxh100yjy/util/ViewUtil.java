/*
 * Serializes a view tree into nested fastjson objects: each view records its class name, measured
 * size, top, visibility and id, a ViewGroup adds its children recursively under subview, and a
 * TextView adds its text. A null view yields an empty object.
 */
package com.norviria.wlyxh100yjy.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ViewUtil {
	/**
	 * 将View树的布局信息递归导出为JSON
	 */
	public static JSONObject getViewLayoutJson(View view ) {
		JSONObject json;
		if (view == null) {
			json = new JSONObject();
		} else {
			json = new JSONObject();
			json.put("classname", view.getClass().getName());
			// Measured sizes stay zero until the view has gone through a measure pass.
			json.put("width", view.getMeasuredWidth());
			json.put("height", view.getMeasuredHeight());
			json.put("top", view.getTop());
			json.put("visibility", view.getVisibility());
			json.put("id", view.getId());
			if (view instanceof ViewGroup) {
				JSONArray jsonarr = new JSONArray();
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					jsonarr.add(getViewLayoutJson(vg.getChildAt(i)));
				}
				json.put("subview", jsonarr);
			} else if (view instanceof TextView) {
				json.put("text", ((TextView) view).getText());
			}
		}
		return json;
	}
}
