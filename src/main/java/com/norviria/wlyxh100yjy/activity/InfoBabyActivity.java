/*
 * Shows one child's profile and lets the user edit it, bind a watch or unbind the current one. The
 * "init" run reads the babyId intent extra, defaulting to -1, and the stored user. runInUi then
 * calls getInfo, which posts to getbaby under the flag "info". The response fills the baby field
 * and the profile views, and editing is refused until that field is set. Returning from the edit
 * screen with RESULT_OK under request code 22153 repeats getInfo, and a passing unbind result
 * closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;

public class InfoBabyActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener{

	private MQuery mq;
	/**
	 * -1 marks a missing intent extra; in that case getInfo shows a toast instead of sending a
	 * request.
	 */
	private int babyId;
	private UserVO user;
	/**
	 * Stays null until an "info" response parses, and the title menu click checks it before
	 * opening the edit screen.
	 */
	private UsedVo2 baby;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_infobaby);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.btn_titlemenu).image(R.drawable.btn_userinfo_scan);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text("个人中心");
		// This image call replaces the one set a few lines above, so the add icon is the one
		// shown.
		mq.id(R.id.btn_titlemenu).image(R.drawable.icon_adddynmic);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.btn_delete).clicked(this);
	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		if(flag.equals("init")){
			babyId = getIntent().getIntExtra("babyId", -1);
			user = Setting.getInstance(InfoBabyActivity.this).getUser();
		}
		return null;
	}

	private void getInfo(){
		if(babyId == -1){
			ToastUtil.showMessage(InfoBabyActivity.this, "宝贝已不存在，请重新添加或选择!");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("babyid", String.valueOf(babyId));
			map = RequestUtil.parse(InfoBabyActivity.this, map);
			mq.request().setFlag("info").setParams(map).byPost("http://api.watchservice.example/app/getbaby",InfoBabyActivity.this);
		}
	}
	@Override
	public void runInUi(String flag, Object obj, boolean ispublish,
			float progress) {
		if (flag.equals("init")) {
			getInfo();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			if(baby == null){
				ToastUtil.showMessage(InfoBabyActivity.this, "请获取资料成功后在重试!");
			}else{
				WindowsUtil.getInstance().goEditBaby(InfoBabyActivity.this, 22153, baby);
			}
			break;
		case R.id.btn_delete:
			// The choice between bind and unbind rests on the IMEI text on screen, which an "info"
			// response sets from baby.getImei(). An empty value sends the user to add a watch and
			// closes this screen.
			String Imei = mq.id(R.id.tv_imei).getText().toString().trim();
			if(TextUtils.isEmpty(Imei)){
				WindowsUtil.getInstance().goAddWatchActivity(InfoBabyActivity.this, baby);
				finish();
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("babyId", String.valueOf(babyId));
				map.put("usedImei", Imei);
				map = RequestUtil.parse(InfoBabyActivity.this, map);
				// When the result for flag "delete" passes checkResult, onAccessComplete closes
				// the screen.
				mq.request().setFlag("delete").setParams(map).byPost("http://api.watchservice.example/app/unbindused",InfoBabyActivity.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("info")) {
			if (ResultUtil.getInstance().checkResult(object, InfoBabyActivity.this)) {
				try {
					String json = JSONObject.parseObject(object).getString("data");
					baby = JSONArray.parseObject(json, UsedVo2.class);
					// The avatar URL is the user's touxiang value with the baby's top image
					// appended by plain concatenation, with no separator added.
					String url = user.getTouxiang() + baby.getTopImage();
					mq.id(R.id.header).image(url,R.drawable.header_baby,R.drawable.header_baby);
					mq.id(R.id.baby_name).text(baby.getName());
					mq.id(R.id.sex).text(baby.getSex());
					mq.id(R.id.birthday).text(DateUtil.getdatebyformat(baby.getBirthday(), null, "yyyy-MM-dd"));
					mq.id(R.id.city).text(baby.getCity());
					mq.id(R.id.school).text(String.valueOf(baby.getSchoolId()));
					mq.id(R.id.tv_imei).text(baby.getImei());
					mq.id(R.id.tv_phone).text(baby.getTermimalMobile());

					// The same empty-IMEI test drives this label and the delete click branch, so
					// once info has loaded the label matches what a tap will do.
					if(TextUtils.isEmpty(baby.getImei())){
						mq.id(R.id.btn_delete).text("绑定手表");
					}else {
						mq.id(R.id.btn_delete).text("删除手表信息");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(InfoBabyActivity.this, "获取宝贝资料失败，请稍后重试!");
				}
			}
		}else if(flag.equals("delete")){
			if (ResultUtil.getInstance().checkResult(object, InfoBabyActivity.this)) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 22153 is the request code passed to goEditBaby, so only a successful return from that
		// edit screen reloads the profile.
		if(requestCode == 22153 && resultCode == RESULT_OK){
			getInfo();
		}
	}
}
