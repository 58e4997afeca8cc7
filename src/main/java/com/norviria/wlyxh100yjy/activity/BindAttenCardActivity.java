/*
 * Binds an attendance card number to the currently selected child. The "init" job loads the child
 * and the user from Setting, and runInUi shows the avatar, the name and the school and class. The
 * bind button posts the child id and the typed card number. When the reply is accepted, the number
 * is saved into the stored child, the screen closes and ManageAttenCardActivity opens.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;

public class BindAttenCardActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent {
	/**
	 * A copy of the selection loaded from Setting; it stays null until the "init" job has run.
	 */
	private UsedVo2 chooiceBaby;
	private MQuery mq;
	private UserVO uinfo;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bindattentcard);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.btn_bind).clicked(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_bind:
			// Before the child has loaded, pressing bind does nothing.
			if (chooiceBaby == null) {
				break;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("baby_id", "" + chooiceBaby.getId());
			// The card text is posted exactly as typed, without a local check for blank input.
			params.put("card", mq.id(R.id.edt_number).getText());
			params = RequestUtil.parse(this, params);
			mq.request().setParams(params).showDialog("绑定中...", true).byPost("http://api.example/card/bind", this);
			break;
		case R.id.title_text:
			this.finish();
			break;
		}

	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		// No flag check is needed because this screen sends only one kind of request.
		if (ResultUtil.getInstance().checkResult(object, getActivity())) {
			// Writes the number back into the stored selection so that later reads of
			// getUsedChooice2 include the card.
			chooiceBaby.setCardNumber(mq.id(R.id.edt_number).getText());
			Setting.getInstance(this).setUsedChooice2(chooiceBaby);
			this.finish();
			startActivity(new Intent(getActivity(), ManageAttenCardActivity.class));
		}
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if (flag.equals("init")) {
			chooiceBaby = Setting.getInstance(this).getUsedChooice2();
			uinfo = Setting.getInstance(this).getUser();
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			// Builds the avatar URL by joining the user's getTouxiang value with the child's top
			// image path, and passes header_icon for both remaining image arguments.
			mq.id(R.id.header).image(uinfo.getTouxiang() + chooiceBaby.getTopImage(), R.drawable.header_icon, R.drawable.header_icon);
			mq.id(R.id.name).text(chooiceBaby.getName());
			String schoolName = chooiceBaby.getSchoolName();
			// A missing school or class name is replaced by a fixed label, so the line never shows
			// a blank part.
			if (TextUtils.isEmpty(schoolName)) {
				schoolName = "未知学校";
			}
			String className = chooiceBaby.getClassName();
			if (TextUtils.isEmpty(className)) {
				className = "未知班级";
			}
			mq.id(R.id.tv_class).text(schoolName + " " + className);
		}

	}

}
