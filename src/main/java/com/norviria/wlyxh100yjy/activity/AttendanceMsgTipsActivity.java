package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;

/**
 * Attendance push shown over the lock screen: the "message" extra is the text of the push. The
 * window wakes the screen and shows above the keyguard; the button closes it.
 */
public class AttendanceMsgTipsActivity extends BaseActivity implements View.OnClickListener {
	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_attendance_msg_tips);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text("考勤提示");
		mq.id(R.id.tv_content).text(getIntent().getStringExtra("message"));
		mq.id(R.id.button_ok).clicked(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_ok:
			finish();
			break;
		}
	}

}
