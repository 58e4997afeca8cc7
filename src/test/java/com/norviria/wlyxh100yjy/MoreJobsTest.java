/*
 * Robolectric tests that log in through the app's own start path against a local PlatformServer
 * and drive the More tab and the screens it opens. Each test gets a freshly seeded server holding
 * one school, one class and one teacher, and teardown stops it after clearing the update-agent
 * properties. The helpers wrap AppRun's clicking, waiting and intent capture. Tests then check the
 * next started intent, toasts, dialogs, the state Setting saved and files on disk. The call helper
 * posts straight to the platform to set up accounts the seed lacks.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import com.alibaba.fastjson.JSONObject;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.norviria.wlyxh100yjy.activity.AdviceFeedBackActivity;
import com.norviria.wlyxh100yjy.activity.BindAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.CameraActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.ContactPickerActivity;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.InfoMyDetailActivity;
import com.norviria.wlyxh100yjy.activity.InfoUserChangeActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity2;
import com.norviria.wlyxh100yjy.activity.MessSetActivity;
import com.norviria.wlyxh100yjy.activity.SettingActivity;
import com.norviria.wlyxh100yjy.activity.ShareActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.service.YjyDownLoadService;
import com.norviria.wlyxh100yjy.subclass.XH100JavaScriptInteface;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;

import stubserver.PlatformServer;

/** The More tab and the screens of its own: jobs run from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {
	/**
	 * The More tab shows this number grouped 3-4-4, which is why the tests look for 138-1111-2222.
	 */
	private static final String TEACHER = "13811112222";
	private PlatformServer server;

	@Before
	public void seed() throws Exception {
		server = PlatformServer.start();
		// addSchool's result feeds addClass, whose result feeds addTeacher, so the teacher signs
		// in with password abcdef into that one class.
		server.addTeacher(TEACHER, "abcdef", "王老师", server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班"));
		AppRun.host();
	}

	@After
	public void stop() {
		// The update test sets these four properties so the check offers a newer version; clearing
		// them here keeps later tests seeing no update.
		for (String p : new String[] { UmengUpdateAgent.VERSION_CODE, UmengUpdateAgent.VERSION_NAME, UmengUpdateAgent.NOTES, UmengUpdateAgent.URL })
			System.clearProperty(p);
		PlatformServer.stop();
	}

	/** The home tabs with the More tab chosen, as a user gets there from the launcher. */
	private static Activity moreTab(String mobile, String password) {
		// Goes through the whole launcher start and login before choosing the tab, so each call
		// costs a full app start.
		return more(AppRun.loginFromStart(mobile, password));
	}

	/** Chooses the More tab and waits until it has filled in the user. */
	private static Activity more(Activity home) {
		AppRun.click(home, R.id.layout_more);
		// The phone field is still empty right after the click and is filled in later, so anything
		// reading the tab has to wait for it to be non-empty.
		AppRun.waitFor("the user shown", () -> ((TextView) home.findViewById(R.id.phone)).length() > 0);
		return home;
	}

	private static void opens(Activity a, int entry, Class<?> screen) {
		// Each nextIntent call takes one intent off AppRun's queue, so successive calls on the
		// same screen each see only their own entry's intent.
		AppRun.click(a, entry);
		Intent next = AppRun.nextIntent();
		assertTrue("an entry opens " + screen.getSimpleName(), next != null);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts as shown: INVISIBLE and GONE both read as hidden.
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
		// Switching finishes the current home and saves the user as not the teacher version before
		// the fresh home tabs start.
		AppRun.click(home, R.id.exchange_version);
		assertTrue(home.isFinishing());
		assertFalse(Setting.getInstance(home).getUser().isTeacherVersion());
		Activity parentHome = AppRun.next();
		assertTrue(parentHome instanceof TabHomeActivity);
		// The new home is a different activity, so the More tab must be chosen and waited for
		// again.
		more(parentHome);
		assertTrue(AppRun.texts(parentHome).contains("切换到老师版"));
		assertFalse(shown(parentHome, R.id.exchange_class));
		opens(parentHome, R.id.exchange_baby, ChooiceBabyActivity.class);
		opens(parentHome, R.id.watch_setting, SettingActivity.class);
		opens(parentHome, R.id.layout_share, ShareActivity.class);

		// and back to the teacher's home
		AppRun.click(parentHome, R.id.exchange_version);
		// Switching back starts yet another home, which is re-checked for the teacher flag and
		// class switching.
		Activity teacherHome = more(AppRun.next());
		assertTrue(Setting.getInstance(teacherHome).getUser().isTeacherVersion());
		assertTrue(shown(teacherHome, R.id.exchange_class));
	}

	@Test
	public void aParentsAttendanceCardEntryAsksToBindACard() throws Exception {
		String parent = "13700001111";
		// A parent account is built by hand: register the mobile, finish registration with the SMS
		// code the server holds, log in for a secret key, add a child with that key, then enrol
		// the child in a new class.
		call("http://api.example/auth/submitRegmobile", null, "reg_mobile", parent);
		call("http://api.example/auth/reg2", null, "reg_mobile", parent, "reg_password", "abcdef", "reg_valid_number", server.smsCode(parent));
		String key = call("http://api.example/auth/login", null, "account", parent, "password", "abcdef").getJSONObject("data").getString("secret_key");
		// The login argument is "mobile:secret_key", split apart again in call.
		call("http://api.example/baby/info", parent + ":" + key, "name", "小明", "birth", "2015-3-5", "sex", "男", "relation", "爸爸");
		server.enrol(parent, "小明", server.addClass(server.addSchool("第二小学", "北京", "DEXX"), "二班"));

		Activity home = AppRun.loginFromStart(parent, "abcdef");
		// The chosen child's studentId stays 0 until the app has picked the enrolled child; the
		// tab is opened only after that.
		AppRun.waitFor("the child chosen", () -> Setting.getInstance(home).getUsedChooice2().getStudentId() != 0);
		more(home);
		assertFalse("only a teacher switches version", shown(home, R.id.exchange_version));
		assertTrue(shown(home, R.id.layout_attencard));
		opens(home, R.id.layout_attencard, BindAttenCardActivity.class);
		// The attendance entry both opens the bind screen and shows this toast.
		assertEquals("请先绑定考勤卡！", ShadowToast.getTextOfLatestToast());
	}

	/** A platform call as the app makes it (RequestUtil's fields), for accounts a test sets up. */
	private static JSONObject call(String url, String login, String... kv) throws Exception {
		JSONObject param = new JSONObject();
		// Keys and values alternate in kv; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2)
			param.put(kv[i], kv[i + 1]);
		// The token and code fields are fixed at 1, and the JSON param is URL-encoded as UTF-8.
		String form = "token=1&code=1&param=" + URLEncoder.encode(param.toJSONString(), "UTF-8");
		if (login != null)
			form += "&mobile=" + login.split(":")[0] + "&secretkey=" + login.split(":")[1];
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		JSONObject answer = JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any answer whose result is not "success" fails the test, with the URL and the full
		// answer in the message.
		assertEquals(url + ": " + answer, "success", answer.getString("result"));
		return answer;
	}

	@Test
	public void clearsTheCacheAndChecksForUpdates() throws Exception {
		Activity home = moreTab(TEACHER, "abcdef");
		// One file is planted in each of three places, one of them inside the app's own cache
		// directory, so the clear is checked for all three.
		File cached = new File(Global.CACHEPATH, "page.html");
		File picture = new File(Global.PICTURE, "topimg1.jpg");
		File internal = new File(home.getCacheDir(), "volley/1234");
		for (File f : new File[] { cached, picture, internal }) {
			f.getParentFile().mkdirs();
			// Each file gets 100 zero bytes.
			Files.write(f.toPath(), new byte[100]);
		}
		AppRun.click(home, R.id.clean_cache);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button confirms the clear that the clean_cache entry asks about.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the cache cleared", () -> "清除成功!".equals(ShadowToast.getTextOfLatestToast()));
		for (File f : new File[] { cached, picture, internal })
			assertFalse(f + " is gone", f.exists());

		// the update service offers nothing newer, then a newer version: its dialog hands the download to the phone
		AppRun.click(home, R.id.version_test);
		AppRun.waitFor("the update check", () -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is still the dismissed cache confirmation: the no-update answer is a
		// toast only, with no new dialog.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		// These four properties describe the offered version; the dialog title is built from
		// VERSION_NAME and its message from NOTES.
		System.setProperty(UmengUpdateAgent.VERSION_CODE, "2");
		System.setProperty(UmengUpdateAgent.VERSION_NAME, "1.1");
		System.setProperty(UmengUpdateAgent.NOTES, "修复定位问题");
		System.setProperty(UmengUpdateAgent.URL, "http://www.app.example/xh100-1.1.apk");
		AppRun.click(home, R.id.version_test);
		// String.valueOf copes with a dialog whose message is still null while the check runs.
		AppRun.waitFor("the offer", () -> "修复定位问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Short idle so the button's work can post the VIEW intent for the download URL.
		AppRun.idle(100);
		Intent download = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app.example/xh100-1.1.apk", download.getDataString());
	}

	@Test
	public void myDetailsShowTheUserAndLogOut() {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.info_user);
		Activity detail = AppRun.next();
		// The detail screen joins the nickname and the grouped phone with " | ".
		AppRun.waitFor("the user shown", () -> AppRun.texts(detail).contains("王老师 | 138-1111-2222"));
		opens(detail, R.id.btn_titlemenu, InfoUserChangeActivity.class);

		// Logging out starts the login screen, finishes both the home and the detail screen, and
		// saves the login as exited with autologin off.
		AppRun.click(detail, R.id.quit);
		assertEquals(LoginActivity2.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(home.isFinishing() && detail.isFinishing());
		assertTrue(Setting.getInstance(home).getLogin().isIsexit());
		assertFalse(Setting.getInstance(home).getLogin().getIsAutologin());
	}

	@Test
	public void moreTabLogsOutAndTheNextStartStaysOnTheLoginScreen() {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.quit);
		assertEquals(LoginActivity2.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(home.isFinishing());

		// Hosting again and launching plays a new app start; with autologin off it stops at the
		// login screen.
		AppRun.host();
		AppRun.launch();
		AppRun.next();
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] login = new Intent[1];
		AppRun.waitFor("the login screen", () -> (login[0] = AppRun.nextIntent()) != null);
		assertEquals(LoginActivity2.class.getName(), login[0].getComponent().getClassName());
		AppRun.start(login[0]);
		// Three seconds of idling gives an automatic login time to act; no home intent may appear.
		AppRun.idle(3000);
		assertNull("no home tabs", AppRun.nextIntent());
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
		// An unchanged nickname is refused first, and an empty one after that.
		AppRun.waitFor("no change refused", () -> "请先更改再提交！".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.type(change, R.id.name_edit, "");
		AppRun.click(change, R.id.submitBtn);
		AppRun.waitFor("an empty nickname refused", () -> "昵称不能给空!".equals(ShadowToast.getTextOfLatestToast()));

		// a picture from the gallery, cropped by the phone's crop screen
		AppRun.click(change, R.id.img_head);
		// Item 0 of the head-image chooser starts the gallery pick with request code 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		// Returning a content URI makes the change screen start the crop action next.
		shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(change).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A 100×100 bitmap of rgb(200, 40, 40) comes back as the crop's "data" extra; the later
		// checks (width 100, red above 180, green below 70 at the centre) pass only for this
		// picture.
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 40, 40));
		shadowOf(change).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		AppRun.type(change, R.id.name_edit, "星星妈妈");
		AppRun.click(change, R.id.submitBtn);
		// The change screen finishes once the nickname and head image are saved.
		AppRun.waitFor("the new nickname saved", change::isFinishing);
		String topimage = Setting.getInstance(home).getUser().getTopimage();
		// The uploaded head image lies under target/oss/xh100/touxiang, named by the user's saved
		// topimage.
		assertTrue("uploaded to the OSS stand-in", new File("target/oss/xh100/touxiang/" + topimage).isFile());
		assertTrue(AppRun.texts(home).contains("星星妈妈"));
		assertTrue(AppRun.texts(detail).contains("星星妈妈"));
		// the More tab loads the head image from the platform's file server
		ImageView head = (ImageView) home.findViewById(R.id.img_head);
		// Requiring width 100 separates the uploaded picture from any placeholder drawable.
		AppRun.waitFor("the head image", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 100);
		int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(50, 50);
		assertTrue(Color.red(pixel) > 180 && Color.green(pixel) < 70);

		AppRun.click(detail, R.id.quit);
		// Empties the intent queue so the next login's checks see only new intents.
		while (AppRun.nextIntent() != null)
			; // the picker, the crop screen and the login screen the app asked for
		AppRun.host();
		// A fresh login must bring back the new nickname and the same topimage from the platform.
		Activity again = moreTab(TEACHER, "abcdef");
		assertTrue(AppRun.texts(again).contains("星星妈妈"));
		assertEquals(topimage, Setting.getInstance(again).getUser().getTopimage());
	}

	@Test
	public void feedbackIsStoredWithItsCategory() {
		Activity home = moreTab(TEACHER, "abcdef");
		AppRun.click(home, R.id.advice_feedback);
		Activity feedback = AppRun.next();
		// Submitting with no content is refused and nothing reaches the server.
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

	@Test
	public void appDownloadFromThePlatformsPageSavesTheFileAndReportsProgress() throws Exception {
		// Publishes version 2 named 1.1, whose download URL's last segment names the saved file.
		server.publishVersion(2, "1.1", "修复定位", false, "http://www.app.example/XH100_1.1.apk");
		Activity home = AppRun.loginFromStart(TEACHER, "abcdef");
		// the page that the watch settings' 关于我们 entry opens
		WindowsUtil.getInstance().goWebViewActivity(home, "", "http://www.watchvendor.example/down.html", false);
		Activity web = AppRun.next();
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(view);
		// a link to another site opens in the browser, away from the app's JavaScript interface
		String loaded = page.getLastLoadedUrl();
		// Another host's link is overridden and sent to a VIEW intent, while the WebView's loaded
		// URL stays the same.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html"));
		Intent browser = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page.html", browser.getDataString());
		assertEquals(loaded, page.getLastLoadedUrl());
		// Robolectric's WebView runs no script: the test plays the page's link, which hands the
		// download to the app's JavaScript interface; /sdcard is the phone's external storage, as
		// the app's process first read it (its folder, Global.APPPATH, is fixed from then on)
		String sdcard = new File(Global.APPPATH).getParent();
		String html;
		// The page's HTML is fetched directly, since the WebView runs no script.
		try (InputStream in = new URL(page.getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Captures the two single-quoted arguments of startDownLoad: the download URL and the
		// target path.
		Matcher link = Pattern.compile("XH100AppClient\\.startDownLoad\\('([^']*)','([^']*)'\\)").matcher(html);
		assertTrue(html, link.find());
		// Only a leading /sdcard is rewritten to the parent of APPPATH.
		String path = link.group(2).replaceFirst("^/sdcard", sdcard);
		XH100JavaScriptInteface app = (XH100JavaScriptInteface) page.getJavascriptInterface("XH100AppClient");
		// The interface returns 1 here and starts the download service, which the next lines pick
		// up.
		assertEquals(1, app.startDownLoad(link.group(1), path));

		// the phone runs the service the app started
		Intent start = AppRun.startedService(YjyDownLoadService.class);
		// The service is created and started by hand with start id 1.
		Robolectric.buildService(YjyDownLoadService.class, start).create().startCommand(0, 1);
		NotificationManager nm = home.getSystemService(NotificationManager.class);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		String progress = null;
		Intent open = null;
		// Runs main-looper tasks one at a time, sleeping when idle, and reads notification 0 after
		// each pass to keep the last progress text, until the app starts the install intent or ten
		// seconds pass.
		long end = System.currentTimeMillis() + 10000;
		while (open == null) {
			assertTrue("the download ends", System.currentTimeMillis() < end);
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
			Notification n = shadowOf(nm).getNotification(0);
			if (n != null) {
				// The RemoteViews are inflated into a throwaway FrameLayout so their texts can be
				// read.
				View v = n.contentView.apply(home, new FrameLayout(home));
				progress = ((TextView) v.findViewById(R.id.n_title)).getText() + " " + ((TextView) v.findViewById(R.id.n_text)).getText();
			}
			open = AppRun.nextIntent();
		}
		// The last progress seen must be 100.0%, and the notification must be cancelled once the
		// download is done.
		assertEquals("升级中... 当前进度：100.0% ", progress);
		assertNull("the notification goes when done", shadowOf(nm).getNotification(0));
		File saved = new File(Global.APPPATH, "XH100_1.1.apk");
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The saved file is a zip whose version.json carries versionCode "1.1".
		try (ZipFile zip = new ZipFile(saved)) {
			JSONObject v = JSONObject.parseObject(new String(zip.getInputStream(zip.getEntry("version.json")).readAllBytes(), StandardCharsets.UTF_8));
			assertEquals("1.1", v.getString("versionCode"));
		}
	}

	@Test
	public void contactPickerOpens() {
		Activity home = AppRun.loginFromStart(TEACHER, "abcdef");
		// Starts the picker directly from the logged-in home.
		Activity picker = AppRun.start(new Intent(home, ContactPickerActivity.class));
		assertTrue(AppRun.texts(picker).contains("选择联系人"));
	}
}
