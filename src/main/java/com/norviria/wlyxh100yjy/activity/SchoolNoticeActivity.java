/*
 * Shows a paged list of notices in one of two modes, chosen by the "showSysNoti" intent extra,
 * which picks the title, endpoint, cache key and filtering. Setup runs as an "init" UiThread task:
 * runInThread creates the adapter, finds the layout and reads the user, then runInUi sets the
 * title and the teacher-only add button, wires the list and refreshes. onRefresh fetches page 1
 * through a cached post under the flag "get", and onLoadMore fetches the next page under "add".
 * Both send the chosen class id for teachers and 0 for everyone else. In school mode, resetList
 * strips notice type 4 after each response. onDataUpdate reloads the list when a PublicNotiVo is
 * passed in.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.SchoolNotiAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.PublicNotiVo;
import com.norviria.wlyxh100yjy.vo.SchoolNotiVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolNoticeActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener,
		XListView.IXListViewListener, NetAccess.NetAccessListener {
	private XH100LoadingLayout loadinglayout;
	private SchoolNotiAdapter adapter;
	private List<SchoolNotiVo> list;
	/**
	 * Page of the last request: 1 after onRefresh, raised by onLoadMore, and lowered again when an
	 * append fails.
	 */
	private int page;
	private MQuery mq;
	/**
	 * Fixed in initData from the intent; it defaults to false, which means school mode.
	 */
	private boolean showSysNoti;
	private UsedVo2 baby;
	private UserVO user;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schoolnotice);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		showSysNoti = getIntent().getBooleanExtra("showSysNoti", false);
	}

	@Override
	public void initView() {
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if (flag.equals("init")) {
			adapter = new SchoolNotiAdapter(this);
			loadinglayout = (XH100LoadingLayout) findViewById(R.id.listview);
			// runInUi and both request builders call isTeacherVersion on this user, so it must be
			// assigned here before them.
			user = Setting.getInstance(this).getUser();
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			mq.id(R.id.title_text).clicked(this);
			mq.id(R.id.title_centre).visibility(View.GONE);
			if (showSysNoti) {
				mq.id(R.id.title_text).text("通知公告");
			} else {
				mq.id(R.id.title_text).text("学校通知");
			}
			// Only teacher users get the add button, which opens the add-notice screen through
			// onClick; for others it is hidden.
			if (user.isTeacherVersion()) {
				mq.id(R.id.btn_titlemenu).clicked(this);
				mq.id(R.id.btn_titlemenu).image(R.drawable.icon_adddynmic);
			} else {
				mq.id(R.id.btn_titlemenu).visibility(View.GONE);
			}
			loadinglayout.setXListViewListener(this);
			loadinglayout.setPullRefreshEnable(true);
			loadinglayout.setAdapter(adapter);
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			WindowsUtil.getInstance().goAddNotiMsgActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		String url = "http://api.server.example/msg/notice";
		// School mode swaps in the school-notice endpoint; the cache key below also differs by
		// mode.
		if (!showSysNoti) {
			url = "http://api.server.example/notice/shool";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("size", "12");
		params.put("babyid", "" + Setting.getInstance(this).getUsedChooice2().getId());
		// Teachers send the id of their chosen class; other users always send "0".
		if (user.isTeacherVersion()) {
			params.put("classId", "" + Setting.getInstance(this).getChooiceClass().getId());
		} else {
			params.put("classId", "0");
		}
		params = RequestUtil.parse(this, params);
		// Only the first page goes through the cache, keyed by the class's simple name and the
		// list mode; later pages are plain posts.
		mq.request().setParams(params).setCachekey(getClass().getSimpleName() + (showSysNoti ? "" : "_school")).setFlag("get").byCachePost(url, this);
	}

	@Override
	public void onLoadMore() {
		page++;
		String url = "http://api.server.example/msg/notice";
		if (!showSysNoti) {
			url = "http://api.server.example/notice/shool";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("size", "12");
		params.put("babyid", "" + Setting.getInstance(this).getUsedChooice2().getId());
		if (user.isTeacherVersion()) {
			params.put("classId", "" + Setting.getInstance(this).getChooiceClass().getId());
		} else {
			params.put("classId", "0");
		}
		params = RequestUtil.parse(this, params);
		// Later pages bypass the cache used for page 1.
		mq.request().setParams(params).setFlag("add").byPost(url, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("get")) {
			loadinglayout.stopRefresh();
			if (ResultUtil.getInstance().checkResult(object, this)) {
				list = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), SchoolNotiVo.class);
				// Load-more is decided from the count before resetList filters. For example, 12
				// rows with 2 of type 4 show 10 rows, but load-more stays on.
				if (list == null || list.size() == 0) {
					loadinglayout.setPullLoadEnable(false);
					loadinglayout.setNodataStat();
				} else {
					loadinglayout.setPullLoadEnable(list.size() >= 12);
				}
				resetList(list);
				adapter.setData(list);
			} else if (!TextUtils.isEmpty(object)) {
				if (list == null || list.size() == 0) {
					if (Setting.getInstance(this).getUser().isTeacherVersion()) {
						loadinglayout.setNodataStat();
					} else {
						if (Setting.getInstance(this).getUsedChooice2().getSchoolId() == 0) {
							loadinglayout.setNodataStat(R.string.loading_noopen);
						} else {
							loadinglayout.setNodataStat();
						}
					}

				}
			} else {
				// An empty or null body means no response, so the network-error state is shown.
				loadinglayout.setNeterrorStat();
			}
		} else if (flag.equals("add")) {
			loadinglayout.stopLoadMore();
			if (ResultUtil.getInstance().checkResult(object, this)) {
				List<SchoolNotiVo> newlist = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"),
						SchoolNotiVo.class);
				// A null page is treated as empty, so the size check below turns load-more off.
				if (newlist == null) {
					newlist = new ArrayList<SchoolNotiVo>();
				}
				if (newlist.size() < 12) {
					loadinglayout.setPullLoadEnable(false);
				}
				// Appends to the list from the last "get", then filters the whole combined list
				// again.
				list.addAll(newlist);
				resetList(list);
				adapter.notifyDataSetChanged();
			} else {
				// Rolling back lets the next load-more retry the same page.
				page--;
			}
		}
	}

	// School notices leave out entries of notice type 4
	private void resetList(List<SchoolNotiVo> mlist) {
		// In system mode, or for a null list, nothing changes. Otherwise matches are gathered
		// first and removed in one removeAll, because removing inside the for-each would throw
		// ConcurrentModificationException. For example, types [1,4,2,4] become [1,2] in place.
		if (!showSysNoti && mlist != null) {
			List<SchoolNotiVo> removeList = new ArrayList<SchoolNotiVo>();
			for (SchoolNotiVo schoolNotiVo : mlist) {
				if (schoolNotiVo.getNoticeType() == 4) {
					removeList.add(schoolNotiVo);
				}
			}
			mlist.removeAll(removeList);
		}
	}

	@Override
	public boolean onDataUpdate(Object data) {
		if (data instanceof PublicNotiVo) {
			onRefresh();
		}
		return super.onDataUpdate(data);
	}
}
