/*
 * Shows the signed-in user's avatar, nickname and a hyphenated mobile number, with buttons to edit
 * the profile and to log out. The "init" run loads the stored UserVO and formats the number, then
 * runInUi writes both to the views. onDataUpdate redraws the avatar and nickname when a UserVO is
 * pushed.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class InfoMyDetailActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener{

	private MQuery mq;
	private UserVO vo;
	private StringBuilder sb;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_mydetail);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.quit).clicked(this);
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("init")){
			vo = Setting.getInstance(InfoMyDetailActivity.this).getUser();
			// The two inserts split the number 3-4-rest, so 13812345678 becomes 138-1234-5678. The
			// second offset counts the first hyphen, so the mobile needs at least 7 characters or
			// insert throws.
			sb = new StringBuilder(vo.getMobile());
			sb.insert(3, "-");
			sb.insert(8, "-");
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if(flag.equals("init")){
			mq.id(R.id.title_text).text("");
			mq.id(R.id.btn_titlemenu).text("编辑");
			String url = vo.getTouxiang() + vo.getTopimage();
			mq.id(R.id.img_head).image(url,R.drawable.header_icon,R.drawable.header_icon);
			mq.id(R.id.name).text(vo.getNikename());
			mq.id(R.id.phone).text(sb.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			startActivity(new Intent(getActivity(),InfoUserChangeActivity.class));
			break;
		case R.id.quit:
			WindowsUtil.getInstance().logout(getActivity());
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onDataUpdate(Object data) {
		if(data instanceof UserVO){
			vo = (UserVO) data;
			String url = vo.getTouxiang() + vo.getTopimage();
			mq.id(R.id.img_head).image(url,R.drawable.header_icon,R.drawable.header_icon);
			mq.id(R.id.name).text(vo.getNikename());
		}
		return super.onDataUpdate(data);
	}
}
