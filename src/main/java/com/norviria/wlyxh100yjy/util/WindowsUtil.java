/*
 * Centralizes screen navigation: each go method builds an explicit Intent for one activity,
 * attaches the caller's values as extras under fixed string keys, and starts it from the given
 * context. Extras are read back by key and type, so a renamed key or changed type here leaves the
 * target reading a missing value. logout and destroyUser also reset the stored login and
 * selections through Setting, stop the connection service, open the login screen and finish the
 * tracked activities. The single instance holds no fields, so every method depends only on its
 * arguments.
 */
package com.norviria.wlyxh100yjy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddGroupMsgActivity;
import com.norviria.wlyxh100yjy.activity.AddShuttleActivity;
import com.norviria.wlyxh100yjy.activity.AddWatchActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendValidMsgActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendValidationActivity;
import com.norviria.wlyxh100yjy.activity.AddressBookActivity2;
import com.norviria.wlyxh100yjy.activity.AttendanceMsgTipsActivity;
import com.norviria.wlyxh100yjy.activity.BindingActivity;
import com.norviria.wlyxh100yjy.activity.CameraInfoActivity;
import com.norviria.wlyxh100yjy.activity.ChatActivity;
import com.norviria.wlyxh100yjy.activity.ChooicePicsActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceSchoolActivity;
import com.norviria.wlyxh100yjy.activity.DynamicInfoActivity;
import com.norviria.wlyxh100yjy.activity.EditBabyActivity;
import com.norviria.wlyxh100yjy.activity.GeofenceActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.InfoBabyActivity;
import com.norviria.wlyxh100yjy.activity.InfoUserDetailActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity2;
import com.norviria.wlyxh100yjy.activity.ObjectListActivity;
import com.norviria.wlyxh100yjy.activity.PersonalInfoActivity;
import com.norviria.wlyxh100yjy.activity.PersonalInfoSettingActivity;
import com.norviria.wlyxh100yjy.activity.PicsShowActivity;
import com.norviria.wlyxh100yjy.activity.RegisterActivity;
import com.norviria.wlyxh100yjy.activity.RegisterActivity2;
import com.norviria.wlyxh100yjy.activity.SettingActivity;
import com.norviria.wlyxh100yjy.activity.SettingFamilyMobileActivity;
import com.norviria.wlyxh100yjy.activity.SilenceTimeActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.activity.TalkActivity;
import com.norviria.wlyxh100yjy.activity.VideoSeeActivity;
import com.norviria.wlyxh100yjy.activity.WebViewActivity;
import com.norviria.wlyxh100yjy.activity.WelcomeActivity;
import com.norviria.wlyxh100yjy.impl.ActivityManager;
import com.norviria.wlyxh100yjy.service.AppConnectService;
import com.norviria.wlyxh100yjy.vo.AddFriendManageVO;
import com.norviria.wlyxh100yjy.vo.AddFriendVO;
import com.norviria.wlyxh100yjy.vo.CameraVO;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.ClassInfoVo;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.RegisterVO;
import com.norviria.wlyxh100yjy.vo.ShuttleVo;
import com.norviria.wlyxh100yjy.vo.T_City;
import com.norviria.wlyxh100yjy.vo.UsedVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WindowsUtil {
	
	private static WindowsUtil windowsUtil;
	/**
	 * Synchronized lazy creation; since the instance has no fields, this only gives callers one
	 * shared object.
	 */
	public static synchronized WindowsUtil getInstance(){
		if(windowsUtil == null){
			windowsUtil = new WindowsUtil();
		}
		return windowsUtil;
	}

	public void goMainActivity(Context ctx) {
		// Opens WelcomeActivity with no extras or flags.
		Intent i = new Intent(ctx, WelcomeActivity.class);
		ctx.startActivity(i);
	}

	public void goRegisterActivity(BindingActivity ctx,RegisterVO vo) {
		Intent i = new Intent(ctx,RegisterActivity.class);
		Bundle bundle = new Bundle(); 
		// The VO goes into a Bundle under reg_info_vo, and putExtras copies the bundle's entries
		// into the intent.
		bundle.putSerializable("reg_info_vo", vo);
		i.putExtras(bundle); 
		ctx.startActivity(i);
	}
	
	public void goRegisterActivity2(Context ctx) {
		Intent i = new Intent(ctx,RegisterActivity2.class);
		ctx.startActivity(i);
	}
	
	public void goAddNotiMsgActivity(Context ctx) {
		Intent i = new Intent(ctx,AddGroupMsgActivity.class);
		i.putExtra("isPublicNotice", true);
		ctx.startActivity(i);
	}
	
	public void goChooicePicActivity(Context ctx,int maxcount) {
		Intent i = new Intent(ctx,ChooicePicsActivity.class);
		i.putExtra("maxcount", maxcount);
		ctx.startActivity(i);
	}
	
	public void goBindingActivity(Context ctx,String add) {
		Intent i = new Intent(ctx,BindingActivity.class);
		i.putExtra("add", add);
		ctx.startActivity(i);
	}
	
	public void goHomeActivity(Context context) {
		context.startActivity(new Intent(context, HomeNewActivity.class));
	}
	
	/**
	 * Opens TabHomeActivity without flags, so it can stack a new copy, whereas goTabHomeActivity
	 * adds CLEAR_TOP to reuse one already in the task.
	 */
	public void goHomeActivity2(Context context) {
		context.startActivity(new Intent(context, TabHomeActivity.class));
	}
	public void goWebViewActivity(Context context,String title,String url,boolean downshow) {
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		// downshow travels as a boolean extra beside the title and url strings.
		i.putExtra("downshow", downshow);
		context.startActivity(i);
	}
	public void goLoginActivity(Context context) {
		// destroyUser calls this after the session is cleared; LoginActivity2 starts without
		// flags.
		Intent i = new Intent(context, LoginActivity2.class);
		context.startActivity(i);
	}
	
	public void goSettingActivity(Context context) {
		Intent i = new Intent(context, SettingActivity.class);
		context.startActivity(i);
	}
	
	public void goObjectListActivity(Context context,List<UsedVO> data) {
		Intent i = new Intent(context, ObjectListActivity.class);
		// The list is cast to Serializable, so it must be an implementation such as ArrayList; a
		// non-serializable list throws ClassCastException here. The overload below opens the
		// screen without list_data.
		i.putExtra("list_data", (Serializable)data);
		context.startActivity(i);
	}
	public void goObjectListActivity(Context context) {
		Intent i = new Intent(context, ObjectListActivity.class);
		context.startActivity(i);
	}
	
	public void goSettingFamilyMobileActivity(Context context) {
		Intent i = new Intent(context, SettingFamilyMobileActivity.class);
		context.startActivity(i);
	}
	
	public void goPersonalInformationActivity(Context context,Object vo) {
		Intent i = new Intent(context, PersonalInfoActivity.class);
		// vo is typed Object but cast to Serializable, so a non-serializable object throws
		// ClassCastException before the activity starts.
		i.putExtra("data", (Serializable)vo);
		context.startActivity(i);
	}
	
	public void goPersonalInformationSettingActivity(Context context,Object vo) {
		Intent i = new Intent(context, PersonalInfoSettingActivity.class);
		// Same Serializable precondition as goPersonalInformationActivity.
		i.putExtra("data", (Serializable)vo);
		context.startActivity(i);
	}
	
	/**修改/添加宝贝
	 * */
	public void goEditBaby(Activity activity,int requestCode, UsedVo2 baby) {
		// Started for a result, so the outcome returns to the given activity's onActivityResult
		// under requestCode.
		activity.startActivityForResult(new Intent(activity, EditBabyActivity.class) .putExtra("data", baby),requestCode);
	}
	
	public void goGeofenceActivity(Context context) {
		Intent i = new Intent(context, GeofenceActivity.class);
		context.startActivity(i);
	}
	public void goSilenceTimeActivity(Context context) {
		Intent i = new Intent(context, SilenceTimeActivity.class);
		context.startActivity(i);
	}
	
	public void goTalkActivity(Context context,UsedVO vo) {
		Intent i = new Intent(context, TalkActivity.class);
		i.putExtra("data", (Serializable)vo);
		context.startActivity(i);
	}
	
	public void goPicShowActivity(Activity context, ArrayList<String> urls, int currIndex) {
		Intent i = new Intent(context,PicsShowActivity.class);
		i.putStringArrayListExtra("urls", urls);
		i.putExtra("index", currIndex);
		context.startActivity(i);
		// overridePendingTransition must run right after startActivity to apply the scale
		// animations to this transition; index is passed with no range check against urls.
		context.overridePendingTransition(R.anim.button_scale_out, R.anim.button_scale_in);
	}
	
	/** The user logs out: the login marked exited and not automatic, the chosen child and class cleared. */
	public void logout(Context context) {
		MobclickAgent.onEvent(context, "logout");
		// getLogin returns a new LoginVO when nothing is stored, so data is only null if reading
		// the stored value fails.
		LoginVO data = Setting.getInstance(context).getLogin();
		data.setAutologin(false);
		data.setIsexit(true);
		Setting.getInstance(context).setLogin(data);
		// The null here stores an empty string, but destroyUser then overwrites usedchooice2 with
		// an empty UsedVo2, so that is what remains stored; the class stays empty and later reads
		// back as a new MClassVo.
		Setting.getInstance(context).setUsedChooice2(null);
		Setting.getInstance(context).setChooiceClass(null);
		destroyUser(context);
	}

	public void destroyUser(Context context) {
		// Called alone, this leaves the stored login untouched. Selections are reset to empty
		// objects rather than null, so the getters afterwards return these cached instances.
		Setting.getInstance(context).setUsedChooice2(new UsedVo2());
		Setting.getInstance(context).setUsedChooice(new UsedVO());
		// The long connection of the user who leaves is stopped (type 2).
		context.startService(new Intent(context, AppConnectService.class).putExtra("type", 2));
		goLoginActivity(context);
		ActivityManager.getInstance().finishAllActivity();
	}
	
	public void goViewPlayer(Context context,DeviceInfo info) {
		Intent i = new Intent(context, VideoSeeActivity.class);
		// DeviceInfo goes under videoData; which putExtra overload applies depends on whether it
		// is Serializable or Parcelable.
		i.putExtra("videoData", info);
		context.startActivity(i);
	}
	
	public void goAddfriendValidMsgActivity(Context context,AddFriendVO vo,String source) {
		Intent i = new Intent(context,AddfriendValidMsgActivity.class);
		i.putExtra("AddFriendVO", vo);
		i.putExtra("source", source);
		context.startActivity(i);
	}

	public void goAddfriendValidationActivity(Context context,AddFriendManageVO vo) {
		Intent i = new Intent(context,AddfriendValidationActivity.class);
		i.putExtra("AddFriendManageVO", vo);
		context.startActivity(i);
	}

	public void goSchoolChooice(Activity context, int requestcode, T_City city) {
		Intent i = new Intent(context,ChooiceSchoolActivity.class);
		i.putExtra("city", city);
		context.startActivityForResult(i,requestcode);
	}

	public void goChatActivity(Activity context, String toMobile, String fromUser,String topImg) {
		Intent i = new Intent(context,ChatActivity.class);
		i.putExtra("toMobile", toMobile);
		i.putExtra("fromUser", fromUser);
		i.putExtra("topImg", topImg);
		context.startActivity(i);
	}

	public void goInfoBabyActivity(Activity context, String  id) {
		Intent i = new Intent(context,InfoBabyActivity.class);
		// Sends the id as a String under babyid, whereas goBabyInfo sends an int under babyId; the
		// keys differ in case and type.
		i.putExtra("babyid", id);
		context.startActivity(i);
	}

	public void goDynamicInfoActivity(Activity context, CircleVo vo) {
		// The Intent copy constructor copies the inner intent, so the result is an explicit intent
		// for DynamicInfoActivity.
		Intent i = new Intent(new Intent(context,DynamicInfoActivity.class));
		i.putExtra("data", vo);
		context.startActivity(i);
	}

	/**
	 * Four overloads open InfoUserDetailActivity with different extras: an AddFriendVO or
	 * ClassInfoVo with its source, or name, id and topImg, optionally with relation and truename.
	 */
	public void goInfoUserDetailActivity(Context context, AddFriendVO vo, String source) {
		Intent i = new Intent(context,InfoUserDetailActivity.class);
		i.putExtra("AddFriendVO", vo);
		i.putExtra("source", source);
		context.startActivity(i);
	}

	public void goInfoUserDetailActivity(Context context, String name, int usrId, String topImg,String relation,String truename) {
		Intent i = new Intent(context,InfoUserDetailActivity.class);
		i.putExtra("name", name);
		i.putExtra("id", usrId);
		i.putExtra("topImg", topImg);
		i.putExtra("relation", relation);
		i.putExtra("truename", truename);
		context.startActivity(i);
	}
	public void goInfoUserDetailActivity(Context context, String name, int usrId, String topImg) {
		Intent i = new Intent(context,InfoUserDetailActivity.class);
		i.putExtra("name", name);
		i.putExtra("id", usrId);
		i.putExtra("topImg", topImg);
		context.startActivity(i);
	}

	public void goInfoUserDetailActivity(Context context, ClassInfoVo vo,
			String source) {
		Intent i = new Intent(context,InfoUserDetailActivity.class);
		i.putExtra("ClassInfoVo", vo);
		i.putExtra("source", source);
		context.startActivity(i);
	}

	public void goBabyInfo(Context context, int babyId) {
		Intent i = new Intent(context,InfoBabyActivity.class);
		i.putExtra("babyId", babyId);
		context.startActivity(i);
	}

	public void goAddFriendSource(Context context,String source) {
		Intent i = new Intent(context,AddfriendActivity.class);
		i.putExtra("source", source);
		context.startActivity(i);
	}

	public void goEditShuttle(Context context,ShuttleVo vo,int shuttleCount) {
		Intent i = new Intent(context,AddShuttleActivity.class);
		// isedit is true here and false in goAddShuttle, which sends no data; count carries the
		// caller's shuttle count either way.
		i.putExtra("isedit", true);
		i.putExtra("data", vo);
		i.putExtra("count", shuttleCount);
		context.startActivity(i);
	}

	public void goAddShuttle(Context context,int shuttleCount) {
		Intent i = new Intent(context,AddShuttleActivity.class);
		i.putExtra("isedit", false);
		i.putExtra("count", shuttleCount);
		context.startActivity(i);
	}

	public void goAddressBookActivity2(Context context, int classId) {
		Intent i = new Intent(context,AddressBookActivity2.class);
		i.putExtra("classId", classId);
		context.startActivity(i);
	}

	public void goCameraInfoActivity(Context context, CameraVO cameraVO) {
		Intent i = new Intent(context,CameraInfoActivity.class);
		i.putExtra("cameraVo", cameraVO);
		context.startActivity(i);
	}

	public void goAddWatchActivity(Context context, UsedVo2 usedVo2) {
		Intent i = new Intent(context, AddWatchActivity.class);
		i.putExtra("UsedVo2", usedVo2);
		context.startActivity(i);
	}

	public void goTabHomeActivity(Context context) {
		Intent i = new Intent(context, TabHomeActivity.class);
		// If TabHomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every
		// activity above it instead of stacking another copy on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	public void goAttendanceMsgTipsActivity(Context context,String message) {
		Intent i = new Intent(context, AttendanceMsgTipsActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service or
		// the application context, where startActivity would otherwise throw.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("message", message);
		context.startActivity(i);
	}


}
