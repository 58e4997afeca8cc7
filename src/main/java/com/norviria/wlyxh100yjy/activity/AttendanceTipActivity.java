/*
 * A tip screen with three actions: open card binding, open AddShuttleActivity, or close via the
 * title.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;

public class AttendanceTipActivity extends BaseActivity implements View.OnClickListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attendance_tip);
	}

	@Override
	public void initData() {
		mq=new MQuery(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.bing_card).clicked(this);
		mq.id(R.id.add_person).clicked(this);
		mq.id(R.id.title_text).text("考勤提示");
	}

	@Override
	public void onClick(View view) {
		// Each button only launches or finishes an activity; nothing is saved here.
		switch (view.getId()) {
		case R.id.bing_card:
			startActivity(new Intent(this, BindAttenCardActivity.class));
			break;
		case R.id.add_person:
			startActivity(new Intent(this, AddShuttleActivity.class));
			break;
		case R.id.title_text:
			this.finish();
			break;
		}
	}

}
