/*
 * A city picker: on first use it copies a city database from the app's assets into Global.APPPATH,
 * loads every T_City row, sorts them and lists them. A letter bar jumps the list to a section and
 * flashes the letter in a window overlay that hides again after 1.5 seconds. The search field
 * filters cities by substring as the user types or presses search. Tapping a city looks up its
 * province in the same database and returns both to the caller as the activity result.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.Mdb;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.CityChooiceAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.FileUtil;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.view.MyLetterAlistView;
import com.norviria.wlyxh100yjy.vo.T_City;
import com.norviria.wlyxh100yjy.vo.T_Province;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择
 * */
public class ChooiceCityActivity extends BaseActivity implements
		UiThread.UIThreadEvent, View.OnClickListener {

	/**
	 * Name of the database copy under Global.APPPATH; the asset is copied to this name only when
	 * the file is missing.
	 */
	private static String dbfilename = "city.db";
	private MQuery mq;
	private MyLetterAlistView letterListView;
	private TextView overlay;
	private OverlayGone overlayThread;
	private WindowManager windowManager;
	private ListView listview;
	private Handler handler;
	private List<T_City> list;
	private List<T_City> searchCitys;
	private CityChooiceAdapter adapter;
	private EditText edt_search;
	private Mdb db;
	/**
	 * Current trimmed search text; when it is empty, taps index the full list, otherwise they
	 * index searchCitys.
	 */
	private String key;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chooicecity);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text("城市选择");
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setTypeface(Global.getFont(this));
		edt_search.setHint("\uf002"+"搜索");
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Also accepts actionId 0 on API levels up to HONEYCOMB_MR2.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2
								&& actionId == 0 )) {	
					// Before the "init" step has finished there is nothing to filter.
					if (list == null || adapter == null) {
						return false;
					}
					KeyboradUtil.closeKeyboard(getActivity());
					key = edt_search.getText().toString().trim();
					searchCitys=new ArrayList<T_City>();
					for(T_City city:list){
						// Plain substring match, so an empty key matches every city (indexOf("")
						// is 0) and restores the full list.
						if(city.getCityName().indexOf(key)!=-1){
							searchCitys.add(city);
						}
					}
					adapter.setData(searchCitys);
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence cs, int start, int before,
					int count) {
			}
			// Reruns the same filter after every edit, so the list follows the typing without
			// pressing search.
			public void afterTextChanged(Editable edt) {
				if (list == null || adapter == null) {
					return;
				}
				key = edt_search.getText().toString().trim();
				searchCitys=new ArrayList<T_City>();
				for(T_City city:list){
					if(city.getCityName().indexOf(key)!=-1){
						searchCitys.add(city);
					}
				}
				adapter.setData(searchCitys);
			}
		});
	}

	@Override
	public Object runInThread(String method, Object object, UiThread.Publisher publisher) {
		if (method.equals("init")) {
			File dbfile = new File(Global.APPPATH, dbfilename);
			// An existing copy is reused, so the asset is copied only once.
			if (!dbfile.exists()) {
				FileUtil.AssetsFilecopy(this, "china_Province_city_zone.db",
						Global.APPPATH, dbfilename);
			}
			db = mq.db(Global.APPPATH, dbfilename);
			list = db.findAll(T_City.class);
			LogUtil.showlog(JSONObject.toJSONString(list));
			// Sorted by T_City's own ordering before the adapter gets the list.
			Collections.sort(list);
			adapter = new CityChooiceAdapter(this);
			letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterListView);
			listview = (ListView) findViewById(R.id.listview);
		}
		return null;
	}

	@Override
	public void runInUi(String method, Object object, boolean ispublish,
			float progress) {
		if (method.equals("init")) {
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					T_City city;
					// This list view adds no offset, so position indexes whichever list is
					// currently shown.
					if(TextUtils.isEmpty(key)){
						city=list.get(position);
					}else{
						city=searchCitys.get(position);
					}
					// The province row is found by matching its ProSort column to the city's
					// ProID.
					T_Province pro=db.findOnebyWhere(T_Province.class,"ProSort="+city.getProID());
					Intent in=new Intent();
					in.putExtra("city", city);
					in.putExtra("province", pro);
					// The caller reads the extras "city" and "province" on RESULT_OK.
					setResult(RESULT_OK, in);
					finish();
				}
			});
			letterListView
					.setOnTouchingLetterChangedListener(new LetterListViewListener());
			adapter.setData(list);
			handler = new Handler();
			overlayThread = new OverlayGone();
			// Runs after handler and overlayThread exist, because the letter listener uses all
			// three.
			initOverlay();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		}
	}

	private class LetterListViewListener implements
			MyLetterAlistView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Only the first character is looked up, lowercased; -1 means no section, and then
			// nothing moves and no overlay shows.
			int position = adapter.getPositionForSection(s.toLowerCase().charAt(
					0));
			if (position != -1) {
				listview.setSelection(position);
				if (s.equals("#")) {
					overlay.setText("#");
					overlay.setVisibility(View.VISIBLE);
				} else {
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
				}
				// Drops any pending hide first, so each new letter restarts the timer instead of
				// being hidden early.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	public void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.item_city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay lives in the window manager, not the layout, so onDestroy must remove it.
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// The null checks cover a destroy that comes before the "init" UI step has created the
		// handler and the overlay.
		if (handler != null) {
			handler.removeCallbacks(overlayThread);
		}
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	private class OverlayGone implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
