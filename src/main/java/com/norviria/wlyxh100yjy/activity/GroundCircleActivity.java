/*
 * Hosts a CircleFragment, built with false, in the R.id.layout_fragm container and sets up the
 * title bar. initData starts an MQuery UI-thread run flagged "init" whose runInThread step does
 * nothing, so the title text, hidden centre title, add-post icon and click handlers are all
 * applied in runInUi. Tapping the title text closes the screen, and the title menu button opens
 * AddGroupMsgActivity.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.fragment.CircleFragment;
import com.norviria.wlyxh100yjy.impl.BaseFramActivity;

public class GroundCircleActivity extends BaseFramActivity implements
		UiThread.UIThreadEvent, View.OnClickListener {

	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_classcircle);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		FragmentManager fmanger = getSupportFragmentManager();
		// The tag lookup stops a second fragment from being added when the fragment manager
		// already holds one under "ground@", as it does after the activity is recreated.
		if (fmanger.findFragmentByTag("ground@") == null) {
			FragmentTransaction framtran = fmanger.beginTransaction();
			framtran.add(R.id.layout_fragm, new CircleFragment(false), "ground@");
			framtran.commit();
		}
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if(flag.equals("init")){
			mq.id(R.id.title_text).text("成长圈");
			mq.id(R.id.title_centre).visibility(View.GONE);
			mq.id(R.id.btn_titlemenu).image(R.drawable.icon_adddynmic);
			mq.id(R.id.btn_titlemenu).clicked(this);
			mq.id(R.id.title_text).clicked(this);
		}
	}

	@Override
   	public void onClick(View view) {
   		switch (view.getId()) {
   			case R.id.title_text:
   				finish();
   				break;
   			case R.id.btn_titlemenu:
   				startActivity(new Intent(getActivity(),
   						AddGroupMsgActivity.class));
   				break;
   			default:
   				break;
   		}
   	}
}
