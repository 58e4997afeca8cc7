/*
 * Shows the posts for the baby picked in Setting, 12 per page, under a header with the baby's
 * picture and name. Setup runs as a chain of UiThread tasks. The "init" task finds the views and
 * loads the user and baby. Its UI step sets the title, wires the list and starts "readData". That
 * step feeds any cached reply into onAccessComplete as a "get" result and then refreshes from the
 * network. page, list and the adapter are shared by refresh, load-more and onDataUpdate, which
 * switches baby, reloads, removes deleted posts or updates the header.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.GroundAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.ScaleHeaderListView;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.DelDymVo;
import com.norviria.wlyxh100yjy.vo.EditBabyVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class GroundActiviy extends BaseActivity implements UiThread.UIThreadEvent,
		ScaleHeaderListView.OnScaleListener,NetAccess.NetAccessListener,View.OnClickListener{
	
	private ScaleHeaderListView listview;
	private View headerView;
	private GroundAdapter adapter;
	private MQuery mq;
	private UserVO loginUse;
	private UsedVo2 chooiceVo;
	/**
	 * Page number of the last request; it starts at 1 on refresh, goes up on load-more and is
	 * rolled back if a load-more fails.
	 */
	private int page;
	/**
	 * Posts on screen; load-more appends to this list and deletions remove from it.
	 */
	private List<CircleVo> list;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_ground);
		
	}

	@Override
	public void initData() {
		mq=new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	} 

	@Override
	public void initView() {

	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("init")){
			listview=(ScaleHeaderListView) mq.id(R.id.listview).getView();
			headerView=listview.getHeaderView();
			adapter=new GroundAdapter(this);
			loginUse=Setting.getInstance(this).getUser();
			chooiceVo = Setting.getInstance(getActivity()).getUsedChooice2();
		}else if(flag.equals("readData")){
			// Returns the cached reply for this baby and user, which runInUi receives as obj.
			return NetAccess.getCache(getCacheKey());
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if(flag.equals("init")){
			// Teacher accounts get a different title string.
			if(loginUse.isTeacherVersion()){
				mq.id(R.id.title_text).text(R.string.title_ground);
			}else{
				mq.id(R.id.title_text).text(R.string.title_ground_record);
			}
			mq.uithread().setFlag("readData").start(this);
			listview.setAdapter(adapter);
			listview.setOnScaleListener(this);
			listview.setRefreshEnable(true);
			listview.setLoadMoreEnable(false);
			mq.id(R.id.title_text).clicked(this);
			chooiceBaby(chooiceVo);
		}else if(flag.equals("readData")){
			LogUtil.showlog("cache:"+obj);
			if(obj!=null){
				// Cached data is shown first through the normal "get" handling, then onRefresh
				// always asks the server for fresh data.
				onAccessComplete(true, (String) obj, null, "get");
			}
			onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// Increases page before the request, so the "add" reply is page 2 or later; a failed reply
		// takes it back.
		page++;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("babyId", ""+chooiceVo.getId());
		params.put("page", ""+page);
		params.put("size", "12");
		params=RequestUtil.parse(getActivity(), params);
		mq.request().setFlag("add")
				.setParams(params)
				.byPost("http://api.example/dynamic/own",this);
	}

	@Override
	public void onRefresh() {
		page=1;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("babyId", ""+chooiceVo.getId());
		params.put("page", ""+page);
		params.put("size", "12");
		params=RequestUtil.parse(GroundActiviy.this, params);
		// byCachePost with the same key as readData, so this reply is what the next open of the
		// screen shows from cache.
		mq.request().setCachekey(getCacheKey())
				.setFlag("get")
				.setParams(params)
				.byCachePost("http://api.example/dynamic/own",this);
	}

	private String getCacheKey(){
		// Key built from the baby id and the user's mobile, e.g. baby 7 gives
		// "ground:babyid:7,user:" followed by the mobile, so each baby and user keeps a separate
		// cache.
		return "ground:babyid:"+chooiceVo.getId()+",user:"+loginUse.getMobile();
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if(flag.equals("get")){
			listview.stopRefresh();
			if(ResultUtil.getInstance().checkResult(object, getActivity())){
				JSONObject json=JSONObject.parseObject(object);
				list=JSONArray.parseArray(json.getString("data"), CircleVo.class);
				// Load-more is only enabled after a full page of 12; fewer means there is nothing
				// left to load.
				listview.setLoadMoreEnable(list!=null&&list.size()>=12);
				LogUtil.showlog(json.getString("data"));
				adapter.setData(list);
			}
		}else if(flag.equals("add")){
			listview.stopLoadMore();
			if(ResultUtil.getInstance().checkResult(object, getActivity())){
				JSONObject json=JSONObject.parseObject(object);
				
				List<CircleVo> newlist=JSONArray.parseArray(json.getString("data"), CircleVo.class);
				// A short page means the end is reached, so load-more is turned off; an empty page
				// adds nothing.
				if(newlist==null||newlist.size()<12){
					listview.setLoadMoreEnable(false);
				}
				if(newlist==null||newlist.size()==0){
					return;
				}
				list.addAll(newlist);
				adapter.notifyDataSetChanged();
			}else{
				// Rolls back the page increase from onLoadMore so the next try asks for the same
				// page again.
				page--;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head:
				LogUtil.showlog("data:" + JSONObject.toJSONString(chooiceVo));
				// Opens the baby editor with request code 22153; the edited values come back
				// through onDataUpdate as EditBabyVo.
				WindowsUtil.getInstance().goEditBaby(this,22153,chooiceVo);
				break;
			case R.id.title_text:
				finish();
				break;
		}
	}

	private void chooiceBaby(UsedVo2 vo){
		ImageView head=(ImageView) headerView.findViewById(R.id.head);
		// The picture URL is the user's Touxiang prefix joined to the baby's TopImage.
		String url=loginUse.getTouxiang()+vo.getTopImage();
		mq.id(head).image(url,R.drawable.header_baby,R.drawable.header_baby);
		head.setOnClickListener(this);
		TextView name=(TextView) headerView.findViewById(R.id.name);
		name.setText(vo.getName());
	}

	@Override
	public boolean onDataUpdate(Object data) {
		if (data instanceof UsedVo2) {
			UsedVo2 vo = (UsedVo2) data;
			// Reloads only when a different baby is picked; the same id changes nothing.
			if (chooiceVo.getId() != vo.getId()) {
				chooiceVo = vo;
				chooiceBaby(chooiceVo);
				onRefresh();
			}
		} else if (data instanceof CircleVo) {
			onRefresh();
		} else if (data instanceof DelDymVo) {
			DelDymVo vo = (DelDymVo) data;
			if (list != null) {
				CircleVo removeVo = null;
				// The loop keeps the last post whose id matches the deleted one, then removes that
				// post from the list.
				for (CircleVo cir : list) {
					if (cir.getId() == vo.getDymid()) {
						removeVo = cir;
					}
				}
				list.remove(removeVo);
				adapter.notifyDataSetChanged();
			}
		} else if (data instanceof EditBabyVo) {
			EditBabyVo vo = (EditBabyVo) data;
			// Copies the edited picture and name into chooiceVo and redraws the header without a
			// reload.
			chooiceVo.setTopImage(vo.getHead());
			chooiceVo.setName(vo.getName());
			chooiceBaby(chooiceVo);
		}
		return super.onDataUpdate(data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
