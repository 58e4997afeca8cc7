/*
 * Collects a feedback text and a category from a spinner, posts both to a feedback endpoint, and
 * closes the screen when the server reply passes the result check. initView needs mq and items to
 * be set, so initData must run first. The spinner listener stores the chosen label in type, and
 * onClick reads it when the commit button is pressed. The reply comes back through
 * onAccessComplete, tagged with the "commit" flag.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.util.HashMap;

public class AdviceFeedBackActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String[] items;
	/**
	 * Holds the label of the last selected spinner item; it stays null until onItemSelected fires.
	 */
	private String type;

	@Override
	public void initData() {
		mq = new MQuery(this);
		items = new String[] { "意见疑问", "程序问题", "其他问题" };
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text("意见反馈");
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.btn_commit).clicked(this);
		spinner = (Spinner) this.findViewById(R.id.spinner);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		// 2. 设置列表样式.
		adapter.setDropDownViewResource(R.layout.spinner_text_item);
		// 3.设置adapter
		spinner.setAdapter(adapter);

		// 4.设置监听器.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the label text rather than the position, so the server receives one of
				// the items strings.
				type = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_advice_feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_commit:
			// Blank content stops the submission with a toast, and no request is sent.
			if (TextUtils.isEmpty(mq.id(R.id.content).getText().toString())) {
				ToastUtil.showMessage(this, "请输入反馈意见再提交!");
				break;
			}
			// type is still empty if no selection was ever reported, so a fixed label is sent
			// instead.
			if (TextUtils.isEmpty(type)) {
				type = "意见反馈";
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("content", mq.id(R.id.content).getText().toString());
			map.put("type", type);

			// The map returned by RequestUtil.parse replaces the one built here, and the returned
			// map is the one that gets posted.
			map = RequestUtil.parse(this, map);

			// The "commit" flag lets onAccessComplete pick out this reply.
			mq.request().setFlag("commit").setParams(map).byPost("http://api.example/feedback/submit", this);
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("commit")) {
			// The screen closes only when checkResult accepts the reply; otherwise it stays open
			// with the typed text still in place.
			if (ResultUtil.getInstance().checkResult(object, this)) {
				finish();
			}
		}
	}

}
