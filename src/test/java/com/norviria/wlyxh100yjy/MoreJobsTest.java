package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.norviria.wlyxh100yjy.activity.AdviceFeedBackActivity;
import com.norviria.wlyxh100yjy.activity.CameraActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.InfoMyDetailActivity;
import com.norviria.wlyxh100yjy.activity.InfoUserChangeActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity2;
import com.norviria.wlyxh100yjy.activity.MessSetActivity;
import com.norviria.wlyxh100yjy.activity.SettingActivity;
import com.norviria.wlyxh100yjy.activity.ShareActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.util.Setting;

import stubserver.PlatformServer;

/** The More tab and the screens of its own: jobs run from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {
	private static final String TEACHER = "13811112222";
	private PlatformServer server;

	@Before
	public void seed() throws Exception {
		server = PlatformServer.start();
		server.addTeacher(TEACHER, "abcdef", "王老师", server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班"));
		AppRun.host();
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	/** The home tabs with the More tab chosen, as a user gets there from the launcher. */
	private static Activity moreTab(String mobile, String password) {
		Activity home = AppRun.loginFromStart(mobile, password);
		AppRun.click(home, R.id.layout_more);
		return home;
	}

	private static void opens(Activity a, int entry, Class<?> screen) {
		AppRun.click(a, entry);
		Intent next = AppRun.nextIntent();
		assertTrue("an entry opens " + screen.getSimpleName(), next != null);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void entriesOpenTheirScreensAndTheTeacherSwitchesVersion() {
		Activity home = moreTab(TEACHER, "abcdef");
		assertTrue(AppRun.texts(home).contains("138-1111-2222"));
		// the teacher's home: class switching, no child rows
		assertTrue(shown(home, R.id.exchange_class));
		assertFalse(shown(home, R.id.exchange_baby));
		assertFalse(shown(home, R.id.watch_setting));
		opens(home, R.id.info_user, InfoMyDetailActivity.class);
		opens(home, R.id.exchange_class, ChooiceClassActivity.class);
		opens(home, R.id.layout_camera, CameraActivity.class);
		opens(home, R.id.setting_message, MessSetActivity.class);
		opens(home, R.id.setting_information, FindPwdActivity.class);
		opens(home, R.id.advice_feedback, AdviceFeedBackActivity.class);

		// switch to the parent home: the home tabs start again, with the child rows
		assertTrue(AppRun.texts(home).contains("切换到家长版"));
		AppRun.click(home, R.id.exchange_version);
		assertTrue(home.isFinishing());
		assertFalse(Setting.getInstance(home).getUser().isTeacherVersion());
		Activity parentHome = AppRun.next();
		assertTrue(parentHome instanceof TabHomeActivity);
		AppRun.click(parentHome, R.id.layout_more);
		assertTrue(AppRun.texts(parentHome).contains("切换到老师版"));
		assertFalse(shown(parentHome, R.id.exchange_class));
		opens(parentHome, R.id.exchange_baby, ChooiceBabyActivity.class);
		opens(parentHome, R.id.watch_setting, SettingActivity.class);
		opens(parentHome, R.id.layout_share, ShareActivity.class);

		// and back to the teacher's home
		AppRun.click(parentHome, R.id.exchange_version);
		Activity teacherHome = AppRun.next();
		AppRun.click(teacherHome, R.id.layout_more);
		assertTrue(Setting.getInstance(teacherHome).getUser().isTeacherVersion());
		assertTrue(shown(teacherHome, R.id.exchange_class));
	}

	@Test
	public void clearsTheCacheAndChecksForUpdates() throws Exception {
		Activity home = moreTab(TEACHER, "abcdef");
		File cached = new File(Global.CACHEPATH, "page.html");
		File picture = new File(Global.PICTURE, "topimg1.jpg");
		File internal = new File(home.getCacheDir(), "volley/1234");
		for (File f : new File[] { cached, picture, internal }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[100]);
		}
		AppRun.click(home, R.id.clean_cache);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the cache cleared", () -> "清除成功!".equals(ShadowToast.getTextOfLatestToast()));
		for (File f : new File[] { cached, picture, internal })
			assertFalse(f + " is gone", f.exists());

		// the update stand-in finds no new version
		AppRun.click(home, R.id.version_test);
		AppRun.waitFor("the update check", () -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myDetailsShowTheUserAndLogOut() {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.info_user);
		Activity detail = AppRun.next();
		assertTrue(AppRun.texts(detail).contains("王老师 | 138-1111-2222"));
		opens(detail, R.id.btn_titlemenu, InfoUserChangeActivity.class);

		AppRun.click(detail, R.id.quit);
		assertEquals(LoginActivity2.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(home.isFinishing() && detail.isFinishing());
		assertTrue(Setting.getInstance(home).getLogin().isIsexit());
		assertFalse(Setting.getInstance(home).getLogin().getIsAutologin());
	}

	@Test
	public void nicknameAndHeadImageShowInTheMoreTabAndOnTheNextLogin() throws Exception {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.info_user);
		Activity detail = AppRun.next();
		AppRun.click(detail, R.id.btn_titlemenu);
		Activity change = AppRun.next();
		assertEquals("王老师", ((EditText) change.findViewById(R.id.name_edit)).getText().toString());
		AppRun.click(change, R.id.submitBtn);
		AppRun.waitFor("no change refused", () -> "请先更改再提交！".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.type(change, R.id.name_edit, "");
		AppRun.click(change, R.id.submitBtn);
		AppRun.waitFor("an empty nickname refused", () -> "昵称不能给空!".equals(ShadowToast.getTextOfLatestToast()));

		// a picture from the gallery, cropped by the phone's crop screen
		AppRun.click(change, R.id.img_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(change).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 40, 40));
		shadowOf(change).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		AppRun.type(change, R.id.name_edit, "星星妈妈");
		AppRun.click(change, R.id.submitBtn);
		AppRun.waitFor("the new nickname saved", change::isFinishing);
		String topimage = Setting.getInstance(home).getUser().getTopimage();
		assertTrue("uploaded to the OSS stand-in", new File("target/oss/xh100/touxiang/" + topimage).isFile());
		assertTrue(AppRun.texts(home).contains("星星妈妈"));
		assertTrue(AppRun.texts(detail).contains("星星妈妈"));
		// the More tab loads the head image from the platform's file server
		ImageView head = (ImageView) home.findViewById(R.id.img_head);
		AppRun.waitFor("the head image", () -> head.getDrawable() instanceof BitmapDrawable);
		int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(50, 50);
		assertTrue(Color.red(pixel) > 180 && Color.green(pixel) < 70);

		AppRun.click(detail, R.id.quit);
		AppRun.host();
		Activity again = moreTab(TEACHER, "abcdef");
		assertTrue(AppRun.texts(again).contains("星星妈妈"));
		assertEquals(topimage, Setting.getInstance(again).getUser().getTopimage());
	}

	@Test
	public void feedbackIsStoredWithItsCategory() {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.advice_feedback);
		Activity feedback = AppRun.next();
		AppRun.click(feedback, R.id.btn_commit);
		assertEquals("请输入反馈意见再提交!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedbacks().isEmpty());

		((Spinner) feedback.findViewById(R.id.spinner)).setSelection(1);
		AppRun.idle(100);
		AppRun.type(feedback, R.id.content, "定位有时不准");
		AppRun.click(feedback, R.id.btn_commit);
		AppRun.waitFor("the feedback sent", feedback::isFinishing);
		JSONObject sent = server.feedbacks().get(0);
		assertEquals("程序问题", sent.getString("type"));
		assertEquals("定位有时不准", sent.getString("content"));
		assertEquals(TEACHER, sent.getString("mobile"));
	}
}
