// Stand-in for the Baidu map SDK's MapView: a plain view; no map is drawn. Like the SDK's view it
// holds the map surface (child 0) and three controls after it (logo, zoom buttons, scale), which
// the app removes by index. A click on the surface is a click on the map at the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View surface = new View(context);
		surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.click(map.getMapStatus().target);
			}
		});
		addView(surface);
		for (int i = 0; i < 3; i++) {
			addView(new View(context));
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
