/*
 * Shows the voice-message conversation with the contact passed in as the "data" extra, stored as
 * TalkVO rows that share that contact's uid. "init" loads the first 10 rows, and pull-to-refresh
 * runs "loadmore", which puts older rows in front of the list. RecordButton writes each recording
 * to a new time-stamped .3gp path. A finished recording is stored, appended to the list and
 * scrolled to. Database work runs in runInThread and the result is applied in runInUi for the same
 * flag.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.TalkAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.RecordButton;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.TalkVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.util.List;

public class TalkActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,UiThread.UIThreadEvent {


	
	private RecordButton mRecordButton;
	
	private XListView listview;
	private MQuery mq;
	private int page = 1;
	private TalkAdapter adapter;
	/**
	 * The contact from the intent; its id is the uid filter for every query.
	 */
	private UsedVO chooicevo;
	
	private List<TalkVO> list;
	private String filepath;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_talk);
	}

	

	@Override
	public void initData() {
		chooicevo=(UsedVO) getIntent().getSerializableExtra("data");
		if(chooicevo==null){
			ToastUtil.showMessage(this, "缺少data参数");
		}
		
		mq = new MQuery(this);
		
		mRecordButton = (RecordButton)findViewById(R.id.btn_recorder);
		adapter=new TalkAdapter(this);
		
		listview = (XListView)mq.id(R.id.listview).getView() ;
		// Only pull-to-refresh loads rows, since onLoadMore is empty.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setAdapter(adapter);
		
		
		// Naming the file by the current time gives each recording its own file.
		filepath=Global.AUDIORECORDER+"/"+System.currentTimeMillis()+".3gp";
		
		mRecordButton.setSavePath(filepath);
		mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			
			
			@Override
			public void onFinishedRecord(String audioPath) {
				TalkVO vo=new TalkVO();
				vo.setIssend(true);
				vo.setImg(chooicevo.getTopImg());
				vo.setVideoPath(audioPath);
				vo.setName(chooicevo.getName());
				vo.setUid(chooicevo.getId());
				
				
				// The row is stored first so that later queries for this uid include it;
				// list.size() in "loadmore" counts it too.
				mq.db().insert(vo);
				list.add(vo);
				listview.setSelection(list.size()-1);
				adapter.notifyDataSetChanged();
				
				
				// 下一次录音使用新的文件
				filepath=Global.AUDIORECORDER+"/"+System.currentTimeMillis()+".3gp";
				mRecordButton.setSavePath(filepath);
			}
		});
	}
	
	
	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this); 
		mq.id(R.id.title_text).text(R.string.title_talk);
		mq.uithread().setFlag("init").start(this);
		
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		}
	}


	@Override
	public void onRefresh() {
		
		// Refreshing pulls older rows through the "loadmore" flag.
		mq.uithread().setRunDelay(1000).setFlag("loadmore").start(this);
	}



	@Override
	public void onLoadMore() {
		
	}



	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("init")){
		
			list=mq.db().findAll2byWherePageDesc(TalkVO.class, "uid="+chooicevo.getId(), page, 10);
		}else if(flag.equals("loadmore")){
			// The rows shown are the newest ones, recordings made here included, so the next 10
			// older rows follow them.
			List<TalkVO> rows=mq.db().findAll2byWherePageDesc(TalkVO.class, "uid="+chooicevo.getId(), 1, list.size()+10);
			// Worked example: 12 rows are shown, so up to 22 rows are fetched and the first 22 -
			// 12 = 10 are kept. With only 15 stored, 3 are kept. With no older rows, 12 - 12 = 0
			// gives an empty list, which turns refresh off.
			return rows.subList(0, rows.size()-list.size());
		}
		
		
		return null;
	}



	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if(flag.equals("init")){
			
			adapter.setData(list);
			listview.setSelection(list.size()-1);
			
		}else if(flag.equals("loadmore")){
			listview.stopRefresh();
			List<TalkVO>mlist=(List<TalkVO>) obj;
			if(mlist==null || mlist.size()==0){
				// An empty result means nothing older is left, so pull-to-refresh is switched off.
				listview.setPullRefreshEnable(false);
			}else{
				// Older rows go in front of the list, at index 0.
				list.addAll(0, mlist);
			}
			adapter.notifyDataSetChanged();
			// Skipping the rows just inserted keeps the row that was at the top before loading in view.
			listview.setSelection(mlist==null?0:mlist.size());
		}
	}

	@Override
	protected void onDestroy() {
		adapter.stop();
		super.onDestroy();
	}

}
