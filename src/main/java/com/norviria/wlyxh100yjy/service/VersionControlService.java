/*
 * Switches the user between teacher and student mode, but only from TabHomeActivity: it stores the
 * flag on the user, saves the user through Setting, restarts TabHomeActivity and closes the
 * current one; otherwise it shows an error toast.
 */
package com.norviria.wlyxh100yjy.service;

import android.app.Activity;
import android.content.Intent;

import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UserVO;

/**
 * 版本控制类
 *
 */
public class VersionControlService {

	/**
	 * 版本切换
	 * @param a Activity
	 * @param isTeacherVersion 老师版本(false:学生版本)
	 */
	public static void changeVersion(Activity a,UserVO user, boolean isTeacherVersion) {
		if(a instanceof TabHomeActivity){
			user.setTeacherVersion(isTeacherVersion);
			Setting.getInstance(a).setUser(user);
			a.startActivity(new Intent(a, TabHomeActivity.class));
			a.finish();
		}
		else{
			ToastUtil.showMessage(a, "错误:32");
		}
	}
	
}
