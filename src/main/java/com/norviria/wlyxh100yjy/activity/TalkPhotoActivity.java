/*
 * Only sets the activity_talkphoto layout; initData and initView are empty, so nothing is loaded
 * or bound.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;

public class TalkPhotoActivity extends BaseActivity {

	@Override
	public void createActivity(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_talkphoto);
	}

	@Override
	public void initData() {
		
	}


	@Override
	public void initView() {
		
	}
	
}
