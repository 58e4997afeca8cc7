/*
 * Builds the "more" settings screen: it inflates the layout, sends every row to one click handler,
 * and fills the user header and the role-dependent rows from a background "init" task. runInThread
 * and runInUi share a string flag. With "init" the stored user is loaded off the UI thread and
 * then rendered; with "del" the caches are wiped and then a toast is shown. The field vo is the
 * shared state: it stays null until the "init" background step stores it, and both onClick and
 * reSetVersion read it. onDataUpdate lets later user or selection changes refresh the header and
 * the attendance-card rows.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AdviceFeedBackActivity;
import com.norviria.wlyxh100yjy.activity.BindAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.CameraActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.InfoMyDetailActivity;
import com.norviria.wlyxh100yjy.activity.ManageAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.MessSetActivity;
import com.norviria.wlyxh100yjy.activity.ShareActivity;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.service.VersionControlService;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.DataCleanManager;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.io.File;

/**
 * 更多界面
 */
public class MoreFragment extends BaseFrament implements View.OnClickListener, UiThread.UIThreadEvent {
	/**
	 * Root view from createView; MQuery is built on it, so createView has to run before initData.
	 */
	private View view;
	/**
	 * Query helper bound to view. Every view lookup and both background tasks go through it, and
	 * it stays null until initData runs.
	 */
	private MQuery mq;
	/**
	 * Current user, loaded by the "init" task and replaced by onDataUpdate; read when rendering
	 * and when switching version.
	 */
	private UserVO vo;
	/**
	 * Progress dialog for the version check, closed by the update listener.
	 */
	private Dialog dialog;

	@Override
	public void initData() {
		mq = new MQuery(view);
		// Starts the "init" task: runInThread loads the user, then runInUi fills the header with
		// it.
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		// initView reads mq, so it needs initData to have run first.
		mq.id(R.id.title_text).visibility(View.GONE);
		mq.id(R.id.exchange).clicked(this);
		mq.id(R.id.setting_message).clicked(this);
		mq.id(R.id.advice_feedback).clicked(this);
		mq.id(R.id.clean_cache).clicked(this);
		mq.id(R.id.version_test).clicked(this);
		mq.id(R.id.layout_share).clicked(this);
		mq.id(R.id.layout_attencard).clicked(this);
		mq.id(R.id.info_user).clicked(this);
		mq.id(R.id.watch_setting).clicked(this);
		mq.id(R.id.setting_information).clicked(this);
		mq.id(R.id.tv_title).text("更多");
		mq.id(R.id.tv_version).text("版本检测(V" + AppUtil.getselfVersionName(getActivity()) + ")");
		mq.id(R.id.quit).clicked(this);
		mq.id(R.id.exchange_baby).clicked(this);
		mq.id(R.id.exchange_version).clicked(this);
		mq.id(R.id.exchange_class).clicked(this);
		mq.id(R.id.layout_camera).clicked(this);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the fragment is hidden.
		if (!isHidden()) {
			switch (v.getId()) {
			case R.id.setting_message:// 消息设置
				startActivity(new Intent(getActivity(), MessSetActivity.class));
				break;
			case R.id.setting_information: // 找回密码
				startActivity(new Intent(getActivity(), FindPwdActivity.class));
				break;
			case R.id.info_user: // 当前用户信息
				startActivity(new Intent(getActivity(), InfoMyDetailActivity.class));
				break;
			case R.id.exchange_baby: // 切换孩子
				startActivity(new Intent(getActivity(), ChooiceBabyActivity.class));
				break;
			case R.id.exchange_class: // 切换班级
				startActivity(new Intent(getActivity(), ChooiceClassActivity.class));
				break;
			case R.id.exchange_version: // 切换版本
				// Passes the opposite of the current version. For example, a teacher in teacher
				// version (true) switches with false, to the parent version. Needs vo set by the
				// "init" task.
				VersionControlService.changeVersion(getActivity(), vo, vo.isTeacherVersion() ? false : true);
				break;
			case R.id.watch_setting: // 手表设置
				WindowsUtil.getInstance().goSettingActivity(getActivity());
				break;
			case R.id.layout_attencard: // 考勤卡设置
				UsedVo2 used = Setting.getInstance(getActivity()).getUsedChooice2();
				// A schoolId of 0 means no school is chosen, so the handler stops without opening
				// any card screen.
				if (used.getSchoolId() == 0) {
					ToastUtil.showMessage(getActivity(), "请先添加学校！");
					break;
				}
				// isEmpty treats null and "" alike, so either one leads to the bind screen.
				if (TextUtils.isEmpty(used.getCardNumber())) {
					ToastUtil.showMessage(getActivity(), "请先绑定考勤卡！");// 未绑定考勤卡
					startActivity(new Intent(getActivity(), BindAttenCardActivity.class));
				} else {
					startActivity(new Intent(getActivity(), ManageAttenCardActivity.class));
				}
				break;
			case R.id.layout_share: // 分享
				startActivity(new Intent(getActivity(), ShareActivity.class));
				break;
			case R.id.layout_camera: // 摄像头
				startActivity(new Intent(getActivity(), CameraActivity.class));
				break;
			case R.id.clean_cache: // 清除缓存
				DialogUtil.showYNDialog(getActivity(), "提示", "确定清空图片、请求等缓存?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Once the user confirms, runs the "del" task behind a non-cancelable
						// progress dialog; the negative button passes null and does nothing.
						mq.uithread().showDialog("清除中...", false).setFlag("del").start(MoreFragment.this);
					}
				}, null);
				break;
			case R.id.version_test: // 版本检测
				// Indeterminate, non-cancelable dialog; only the update listener closes it.
				dialog = ProgressDialog.show(getActivity(), null, "加载中", true, false, null);
				// Auto popup is off, so the listener below decides what to show for each status.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setRichNotification(true);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// Dismissing first closes the dialog for every status, including codes the
						// switch does not handle.
						dialog.dismiss();
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
							break;
						case 1: // has no update
							ToastUtil.showMessage(getActivity(), "没有更新");
							break;
						case 2: // none wifi
							ToastUtil.showMessage(getActivity(), "没有wifi连接， 只在wifi下更新");
							break;
						case 3: // time out
							ToastUtil.showMessage(getActivity(), "获取超时");
							break;
						}
					}
				});
				// The listener is registered on the agent statically, so it has to be set before
				// this call.
				UmengUpdateAgent.update(getActivity());
				break;
			case R.id.advice_feedback: // 意见反馈
				startActivity(new Intent(getActivity(), AdviceFeedBackActivity.class));
				break;
			case R.id.quit: // 退出登录
				WindowsUtil.getInstance().logout(getActivity());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 更新检测完成回调
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		/**
		 * Closes the same shared dialog field as the Umeng listener when a check finishes.
		 */
		@Override
		public void onCheckComplete() {
			dialog.dismiss();
		}

	}

	@Override
	public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
		// Runs off the UI thread. The returned null reaches runInUi as obj, which ignores it.
		if (flag.equals("init")) {
			vo = Setting.getInstance(getActivity()).getUser();
		} else if (flag.equals("del")) {
			DataCleanManager.cleanInternalCache(getActivity());
			DataCleanManager.cleanFiles(getActivity());
			DataCleanManager.cleanExternalCache(getActivity());
			NetAccess.clearCache(null);
			// Deletes only the direct children of each folder. File.delete removes a directory
			// only when it is empty, and listFiles gives null when the path is not a readable
			// directory, so that case is skipped.
			File file = new File(Global.CACHEPATH);
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			file = new File(Global.PICTURE);
			files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
		if (flag.equals("init")) {
			// The avatar URL is the two user fields joined with no separator; header_icon covers
			// both loading and failure.
			String url = vo.getTouxiang() + vo.getTopimage();
			mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
			mq.id(R.id.name).text(vo.getNikename());
			mq.id(R.id.birthday).text(vo.getBirth());
			// Formats the mobile as 3-4-4. "13812345678" becomes "138-12345678" after the first
			// insert, then index 8 (counting the dash) gives "138-1234-5678". A mobile shorter
			// than seven characters makes insert throw.
			StringBuilder sb = new StringBuilder(vo.getMobile());
			sb.insert(3, "-");
			sb.insert(8, "-");
			mq.id(R.id.phone).text(sb.toString());
			// Reads the version flag from stored settings, not from vo.
			reSetVersion(Setting.getInstance(getActivity()).getUser().isTeacherVersion());// 设置切换版本名称
			// Reuses onDataUpdate to set the attendance-card rows from the stored selection.
			onDataUpdate(Setting.getInstance(getActivity()).getUsedChooice2());// 设置考勤卡
		} else if (flag.equals("del")) {
			ToastUtil.showMessage(getActivity(), "清除成功!");
		}
	}

	@Override
	public boolean onDataUpdate(Object obj) {
		if (obj instanceof UserVO) {
			// A new user refreshes only the avatar and name; birthday, phone and version rows keep
			// their init values.
			vo = (UserVO) obj;
			String url = vo.getTouxiang() + vo.getTopimage();
			mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
			mq.id(R.id.name).text(vo.getNikename());
		} else if (obj instanceof UsedVo2) {
			// In teacher version the card rows stay as reSetVersion hid them.
			if (Setting.getInstance(getActivity()).getUser().isTeacherVersion()) {// 老师版则调用基类方法
				return super.onDataUpdate(obj);
			}
			// This local vo shadows the user field, which stays untouched here.
			UsedVo2 vo = (UsedVo2) obj;
			// Card rows show only when a student is selected, that is, when studentId is non-zero.
			if (vo.getStudentId() == 0) {
				mq.id(R.id.layout_attencard_top).visibility(View.GONE);
				mq.id(R.id.layout_attencard).visibility(View.GONE);
			} else {
				mq.id(R.id.layout_attencard_top).visibility(View.VISIBLE);
				mq.id(R.id.layout_attencard).visibility(View.VISIBLE);
			}
		}
		// Every path ends with the base class also handling the object.
		return super.onDataUpdate(obj);
	}

	/**
	 * 重新设置版本
	 */
	private void reSetVersion(boolean isteacherVersion) {
		LogUtil.showlog("isTeacherVersion:" + isteacherVersion);
		// A teacher in teacher version sees class switching and no child, watch, card or share
		// rows. Any other case, a parent or a teacher in parent version, gets the reverse.
		if (vo.isTeacher() && isteacherVersion) {
			// 是老师且是 老师版 //展示切换班级
			mq.id(R.id.exchange_class).visibility(View.VISIBLE);
			mq.id(R.id.exchange_baby).visibility(View.GONE);
			// 不用展示手表设置
			mq.id(R.id.watch_setting).visibility(View.GONE);
			mq.id(R.id.layout_attencard_top).visibility(View.GONE);
			mq.id(R.id.layout_attencard).visibility(View.GONE);
			// 老师版不用展示分享给好友
			mq.id(R.id.share_top).visibility(View.GONE);
			mq.id(R.id.share_bottom).visibility(View.GONE);
			mq.id(R.id.layout_share).visibility(View.GONE);
		} else {
			mq.id(R.id.exchange_class).visibility(View.GONE);
			mq.id(R.id.exchange_baby).visibility(View.VISIBLE);
			// 展示手表设置
			mq.id(R.id.watch_setting).visibility(View.VISIBLE);
			mq.id(R.id.layout_attencard_top).visibility(View.VISIBLE);
			mq.id(R.id.layout_attencard).visibility(View.VISIBLE);
			// 展示分享给好友
			mq.id(R.id.share_top).visibility(View.VISIBLE);
			mq.id(R.id.share_bottom).visibility(View.VISIBLE);
			mq.id(R.id.layout_share).visibility(View.VISIBLE);
		}
		// 是否展示切换版本
		if (vo.isTeacher()) {
			// Only teachers can switch. The label names the version to switch to, so a teacher in
			// teacher version sees the parent label.
			mq.id(R.id.exchange_version).visibility(View.VISIBLE);
			if (!isteacherVersion) {// 展示切换到老师版
				mq.id(R.id.tv_exchangeversion).text(R.string.exchange_teacher);
			} else {
				mq.id(R.id.tv_exchangeversion).text(R.string.exchange_parent);
			}
		} else {
			mq.id(R.id.exchange_version).visibility(View.GONE);
			mq.id(R.id.img_exchangeversion).visibility(View.GONE);
		}
	}

}
