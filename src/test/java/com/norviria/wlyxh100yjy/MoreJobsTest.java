package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.norviria.wlyxh100yjy.activity.AdviceFeedBackActivity;
import com.norviria.wlyxh100yjy.activity.CameraActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.InfoMyDetailActivity;
import com.norviria.wlyxh100yjy.activity.MessSetActivity;
import com.norviria.wlyxh100yjy.activity.SettingActivity;
import com.norviria.wlyxh100yjy.activity.ShareActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.util.Setting;

import stubserver.PlatformServer;

/** The More tab and the screens of its own: jobs run from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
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
}
