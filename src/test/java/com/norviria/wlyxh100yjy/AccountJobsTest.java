/*
 * Drives the app's account screens end to end: the first-launch guide, welcome auto-login, login,
 * registration with and without a watch, password reset and forced relogin, then direct checks of
 * ResultUtil, RequestUtil and Setting. Each test starts PlatformServer as needed and stop() tears
 * it down, so a fresh start has no accounts. AppRun.host() sets up the app, and calling it again
 * stands for a new launch that keeps what Setting saved. Screens are followed through AppRun's
 * next intents, and network answers are awaited with waitFor because they arrive asynchronously.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100yjy.activity.BindingActivity;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity2;
import com.norviria.wlyxh100yjy.activity.RegisterActivity;
import com.norviria.wlyxh100yjy.activity.RegisterActivity2;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.activity.WelcomeActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import stubserver.PlatformServer;

/** The account jobs from the app's start against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String TEACHER = "13811112222";
	private static final String PW = "abcdef";
	/**
	 * Index i of this array is the tab whose fragment has the tag String.valueOf(i), as
	 * openEachTab checks.
	 */
	private static final int[] TABS = { R.id.tab_learn, R.id.tab_message, R.id.tab_friend, R.id.tab_more };

	@After
	public void stop() {
		// Stops the platform after every test, so a start in the next test begins empty.
		PlatformServer.stop();
	}

	@Test
	public void guideShowsOnTheFirstLaunchOnly() {
		AppRun.host();
		Activity guide = AppRun.launch();
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.linerLayoutID);
		View go = guide.findViewById(R.id.btn_experience);
		// The dot of the page being shown is the disabled one; dot 0 at start.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertEquals(View.GONE, go.getVisibility());
		dots.getChildAt(1).performClick();
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		View pages = guide.findViewById(R.id.switchLayoutID);
		// A swipe from 90 % to 10 % of the width moves one page forward, here from page 1 to the
		// last page 2, where the experience button appears.
		AppRun.swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f, 200);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertEquals(View.VISIBLE, go.getVisibility());
		AppRun.click(guide, R.id.btn_experience);
		assertTrue(guide.isFinishing());
		assertTrue(AppRun.next() instanceof WelcomeActivity);
		// nothing saved: the welcome screen goes on to the login screen
		assertEquals(LoginActivity2.class.getName(), nextScreen("the login screen").getComponent().getClassName());

		AppRun.host();
		// Second launch: the guide finishes at once and hands over to the welcome screen.
		assertTrue(AppRun.launch().isFinishing());
		assertEquals(WelcomeActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}

	@Test
	public void welcomeLogsInWithTheSavedAccountUntilThePlatformRefusesIt() throws Exception {
		seedTeacher(PlatformServer.start());
		AppRun.host();
		// Leaves the account saved with auto-login on, which the next launch uses.
		AppRun.loginFromStart(TEACHER, PW);

		AppRun.host();
		AppRun.launch();
		Activity welcome = AppRun.next();
		assertEquals(TabHomeActivity.class.getName(), nextScreen("the home tabs").getComponent().getClassName());
		// The welcome screen shows this while it logs in with the saved account.
		assertEquals("正在验证登陆...", ((TextView) welcome.findViewById(R.id.tv_loading)).getText().toString());
		assertTrue(welcome.isFinishing());

		// a platform that doesn't know the account any more
		PlatformServer.stop();
		// A fresh start has no accounts, so the saved login is refused and the welcome screen
		// falls back to the login screen.
		PlatformServer.start();
		AppRun.host();
		AppRun.launch();
		AppRun.next();
		Activity login = AppRun.start(nextScreen("the login screen"));
		assertTrue(login instanceof LoginActivity2);
		// The refused account and password are kept and filled in.
		assertEquals(TEACHER, text(login, R.id.mobileText));
		assertEquals(PW, text(login, R.id.passwordText));
	}

	@Test
	public void logInOpensTheHomeTabsAndSavesTheUser() throws Exception {
		seedTeacher(PlatformServer.start());
		AppRun.host();
		Activity login = toLoginScreen();
		// Empty fields are refused on the screen itself, before any request.
		AppRun.click(login, R.id.loginBtn);
		assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());
		AppRun.type(login, R.id.mobileText, TEACHER);
		AppRun.type(login, R.id.passwordText, "wrong1");
		AppRun.click(login, R.id.loginBtn);
		AppRun.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login opens nothing and leaves the screen open.
		assertNull(AppRun.nextIntent());
		assertFalse(login.isFinishing());

		// Auto-login starts on (see settingKeepsOnlyTheSavedLogin), so this tap switches it off.
		AppRun.click(login, R.id.autologin_checkbox);
		AppRun.type(login, R.id.passwordText, PW);
		AppRun.click(login, R.id.loginBtn);
		Activity home = AppRun.start(nextScreen("the home tabs"));
		assertTrue(login.isFinishing());
		UserVO user = Setting.getInstance(home).getUser();
		assertEquals(TEACHER, user.getMobile());
		assertTrue(user.isTeacherVersion());
		// The platform's answer supplies the secret key that RequestUtil.parse later sends.
		assertNotNull(user.getSecret_key());
		// a teacher's home tab adds the message list once the classes are in (from a worker thread:
		// a tap on the message tab in the meantime races it)
		AppRun.waitFor("the message list", () -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("1") != null);
		openEachTab(home);

		// auto-login was switched off: the next launch stops at the login screen, filled in
		AppRun.host();
		AppRun.launch();
		AppRun.next();
		// With auto-login off, the saved account is filled in but not sent.
		login = AppRun.start(nextScreen("the login screen"));
		assertEquals(TEACHER, text(login, R.id.mobileText));
		assertEquals(PW, text(login, R.id.passwordText));
	}

	@Test
	public void registerFromTheLoginScreenThenLogIn() throws Exception {
		PlatformServer server = PlatformServer.start();
		String mobile = "13800000001"; // res/values/arrays.xml account_of_login
		AppRun.host();
		Activity login = toLoginScreen();
		// For a number other than the configured account the link stays hidden.
		AppRun.type(login, R.id.mobileText, "13811110000");
		assertEquals(View.GONE, login.findViewById(R.id.binding_text).getVisibility());
		AppRun.type(login, R.id.mobileText, mobile);
		AppRun.click(login, R.id.binding_text);
		Activity register = AppRun.next();
		assertTrue(register instanceof RegisterActivity2);
		AppRun.type(register, R.id.mobile_edit, mobile);
		askForCode(register, R.id.sendvalid_btn);
		// 61 s of looper time lets the countdown end, so the button can be tapped again.
		AppRun.idle(61000);
		askForCode(register, R.id.sendvalid_btn);
		assertEquals("one SMS receiver for both requests", 1, smsReceivers());
		String code = server.smsCode(mobile);
		// The mismatch is caught on the screen, so the toast is there without waiting.
		fill(register, R.id.valid_edit, code, R.id.pwd_edit, PW, R.id.okpwd_edit, PW + "x");
		AppRun.click(register, R.id.submitBtn);
		assertEquals("两次密码输入不相同", ShadowToast.getTextOfLatestToast());
		// A code surely not the one sent: 111111 if the platform sent 000000, else 000000.
		fill(register, R.id.valid_edit, code.equals("000000") ? "111111" : "000000", R.id.okpwd_edit, PW);
		AppRun.click(register, R.id.submitBtn);
		AppRun.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		AppRun.type(register, R.id.valid_edit, code);
		AppRun.click(register, R.id.submitBtn);
		AppRun.waitFor("the registration", register::isFinishing);
		AppRun.destroy(register);
		// Destroying the register screen removes its SMS receiver.
		assertEquals(0, smsReceivers());

		// back on the login screen, the new account filled in
		AppRun.back(login);
		// The new account comes back filled in, so logging in needs no typing.
		assertEquals(PW, text(login, R.id.passwordText));
		AppRun.click(login, R.id.loginBtn);
		Activity home = AppRun.start(nextScreen("the home tabs"));
		// A self-registered account is a parent account, not the teacher version.
		assertFalse(Setting.getInstance(home).getUser().isTeacherVersion());
		openEachTab(home);
	}

	@Test
	public void registerWithAWatchThroughBindingThenLogIn() throws Exception {
		PlatformServer server = PlatformServer.start();
		// The watch's IMEI and SIM, which the binding form below enters.
		server.addWatch("860000000000001", "13700000001", null);
		String mobile = "13922223333";
		AppRun.host();
		Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		AppRun.click(login, R.id.binding_text);
		Activity binding = AppRun.next();
		assertTrue(binding instanceof BindingActivity);
		AppRun.click(binding, R.id.bindingdeviceBtn);
		// An empty IMEI is refused before the register screen opens.
		assertEquals("填上设备串号吧!", ShadowToast.getTextOfLatestToast());
		fill(binding, R.id.device_imei_edit, "860000000000001", R.id.device_name_edit, "小明", R.id.device_sim, "13700000001");
		AppRun.click(binding, R.id.bindingdeviceBtn);
		Activity register = AppRun.start(nextScreen("the register screen"));
		assertTrue(register instanceof RegisterActivity);

		// the watch's number is not the user's
		fill(register, R.id.mobile_edit, "13700000001", R.id.valid_edit, "1", R.id.pwd_edit, PW, R.id.okpwd_edit, PW);
		// The code "1" doesn't matter: the SIM check runs first and stops the submit.
		AppRun.click(register, R.id.submitBtn);
		assertEquals("请您填写当前手机号码，而不是手表中手机号码！", ShadowToast.getTextOfLatestToast());
		AppRun.type(register, R.id.mobile_edit, mobile);
		askForCode(register, R.id.sendvalid_btn);
		AppRun.type(register, R.id.valid_edit, server.smsCode(mobile));
		AppRun.click(register, R.id.submitBtn);
		AppRun.waitFor("the registration", register::isFinishing);
		// Registering also closes the binding screen under it.
		assertTrue(binding.isFinishing());
		AppRun.destroy(register);
		assertEquals(0, smsReceivers());

		// LoginActivity logs in through /auth/login and opens the watch map
		AppRun.back(login);
		assertEquals(mobile, text(login, R.id.mobileText));
		AppRun.click(login, R.id.loginBtn);
		assertEquals(HomeNewActivity.class.getName(), nextScreen("the watch map").getComponent().getClassName());
		// The watch name entered when binding becomes the child's name of the saved user.
		assertEquals("小明", Setting.getInstance(login).getUser().getBabyName());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		PlatformServer server = seedTeacher(PlatformServer.start());
		AppRun.host();
		Activity login = toLoginScreen();
		AppRun.click(login, R.id.forget_pwd_text);
		Activity find = AppRun.next();
		assertTrue(find instanceof FindPwdActivity);
		AppRun.type(find, R.id.edt_phone, "13811110000");
		AppRun.click(find, R.id.btn_send);
		// Checked by the platform, hence the wait.
		AppRun.waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.type(find, R.id.edt_phone, TEACHER);
		askForCode(find, R.id.btn_send);
		fill(find, R.id.edt_captcha, server.smsCode(TEACHER), R.id.edt_pwd1, "newpw1", R.id.edt_pwd2, "newpw2");
		AppRun.click(find, R.id.btn_reset);
		// Mismatched new passwords are caught on the screen.
		assertEquals(find.getString(R.string.tip_2pwdnoequ), ShadowToast.getTextOfLatestToast());
		AppRun.type(find, R.id.edt_pwd2, "newpw1");
		AppRun.click(find, R.id.btn_reset);
		// the user is logged out: a new login screen, the old screens closed
		Activity login2 = AppRun.start(nextScreen("the login screen"));
		assertTrue(find.isFinishing() && login.isFinishing());
		AppRun.destroy(find);
		assertEquals(0, smsReceivers());

		AppRun.type(login2, R.id.mobileText, TEACHER);
		logIn(login2, PW);
		// The old password no longer works once the reset went through.
		AppRun.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login2, "newpw1");
		assertEquals(TabHomeActivity.class.getName(), nextScreen("the home tabs").getComponent().getClassName());
	}

	@Test
	public void reloginAnswerLogsOutToTheLoginScreen() throws Exception {
		seedTeacher(PlatformServer.start());
		AppRun.host();
		Activity home = AppRun.loginFromStart(TEACHER, PW);
		AppRun.idle(1000);
		// After the takeover this phone's saved secret key is stale, so its next request, made by
		// opening the friend tab, gets the relogin answer.
		loginOnAnotherPhone(TEACHER, PW);
		AppRun.click(home, R.id.tab_friend);
		AppRun.waitFor("the relogin dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// A ProgressDialog is also an AlertDialog, so the wait skips it to reach the relogin
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已失效,请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		assertEquals(LoginActivity2.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// Logging out clears the shared request fields.
		assertNull(RequestUtil.basemap);
	}

	@Test
	public void resultUtilReadsTheEnvelope() {
		AppRun.host();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ResultUtil r = ResultUtil.getInstance();
		assertTrue(r.checkResult("{\"result\":\"success\",\"msg\":\"ok\"}", a));
		assertEquals("ok", ShadowToast.getTextOfLatestToast());
		assertFalse(r.checkResult("{\"result\":\"fail\",\"msg\":\"no\"}", a));
		assertEquals("no", ShadowToast.getTextOfLatestToast());
		// An empty answer counts as a failed connection.
		assertFalse(r.checkResult("", a));
		assertEquals("服务器连接失败,请确认您的网络连接是否正常!", ShadowToast.getTextOfLatestToast());
		// relogin beats success; a message without 登录 asks first, and 取消 keeps the user
		RequestUtil.basemap = new HashMap<String, String>();
		// basemap was set non-null just above so the test can see that 取消 leaves it in place.
		assertFalse(r.checkResult("{\"result\":\"success\",\"msg\":\"账号在别处使用\",\"isBacklogin\":\"true\"}", a, false));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle(100);
		assertNull(AppRun.nextIntent());
		assertNotNull(RequestUtil.basemap);
	}

	@Test
	public void requestUtilSendsTheSavedUsersFields() {
		AppRun.host();
		Context app = RuntimeEnvironment.getApplication();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", TEACHER);
		// parse puts the map as JSON under "param" and adds a token below 1000000 and code "1";
		// with no user saved there is no mobile field.
		HashMap<String, String> fields = RequestUtil.parse(app, map);
		assertEquals(TEACHER, JSONObject.parseObject(fields.get("param")).getString("account"));
		int token = Integer.parseInt(fields.get("token"));
		assertTrue(token >= 0 && token < 1000000);
		assertEquals("1", fields.get("code"));
		assertNull(fields.get("mobile"));
		UserVO user = new UserVO();
		user.setMobile(TEACHER);
		user.setSecret_key("k1");
		// Once a user is saved, parse also sends its mobile and secret key.
		Setting.getInstance(app).setUser(user);
		fields = RequestUtil.parse(app, map);
		assertEquals(TEACHER, fields.get("mobile"));
		assertEquals("k1", fields.get("secretkey"));
	}

	@Test
	public void settingKeepsOnlyTheSavedLogin() {
		AppRun.host();
		Context app = RuntimeEnvironment.getApplication();
		LoginVO login = Setting.getInstance(app).getLogin();
		// Defaults before any save.
		assertTrue(login.isIsexit() && login.getIsAutologin());
		login.setAccount(TEACHER);
		// The object from getLogin is not what Setting holds, so changes count only after
		// setLogin.
		assertNull(Setting.getInstance(app).getLogin().getAccount());
		login.setIsexit(false);
		Setting.getInstance(app).setLogin(login);
		// A new host still returns what setLogin saved.
		AppRun.host();
		login = Setting.getInstance(app).getLogin();
		assertEquals(TEACHER, login.getAccount());
		assertFalse(login.isIsexit());
	}

	private static PlatformServer seedTeacher(PlatformServer server) {
		// A school in 北京, one class in it, and the teacher account in that class.
		server.addTeacher(TEACHER, PW, "王老师", server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班"));
		return server;
	}

	/** A first launch: the guide, the welcome screen, the login screen. */
	private static Activity toLoginScreen() {
		Activity guide = AppRun.launch();
		AppRun.click(guide, R.id.btn_experience);
		AppRun.next();
		return AppRun.start(nextScreen("the login screen"));
	}

	private static Intent nextScreen(String what) {
		final Intent[] next = new Intent[1];
		// The next screen starts only after an asynchronous answer; the array keeps the intent
		// that met the condition, so it is returned without asking again.
		AppRun.waitFor(what, () -> (next[0] = AppRun.nextIntent()) != null);
		return next[0];
	}

	private static void logIn(Activity login, String pw) {
		AppRun.type(login, R.id.passwordText, pw);
		AppRun.click(login, R.id.loginBtn);
	}

	/** Taps the send-code button; the platform answers and the button counts down. */
	private static void askForCode(Activity a, int button) {
		AppRun.click(a, button);
		// The button turning disabled marks the countdown's start, which follows the platform's
		// answer.
		AppRun.waitFor("the code", () -> !a.findViewById(button).isEnabled());
	}

	/** The receivers registered for incoming SMS. */
	private static long smsReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("android.provider.Telephony.SMS_RECEIVED")).count();
	}

	private static void fill(Activity a, Object... idText) {
		// Arguments come in id, text pairs; an odd count throws on the last id.
		for (int i = 0; i < idText.length; i += 2)
			AppRun.type(a, (Integer) idText[i], (String) idText[i + 1]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each tab selected in turn shows its fragment. */
	private static void openEachTab(Activity home) {
		AppRun.waitFor("the first tab", () -> ((CompoundButton) home.findViewById(R.id.tab_learn)).isChecked());
		// Last to first, so each tap switches tab: the first tab is already checked.
		for (int i = TABS.length - 1; i >= 0; i--) {
			AppRun.click(home, TABS[i]);
			AppRun.idle(500);
			assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).isVisible());
		}
	}

	/** The same account logs in on another phone: the platform gives that phone a new secret key. */
	private static void loginOnAnotherPhone(String mobile, String pw) throws Exception {
		// Sent straight to the platform, bypassing the app's own request code.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/auth/login2").openConnection();
		c.setDoOutput(true);
		String param = "{\"account\":\"" + mobile + "\",\"password\":\"" + pw + "\"}";
		c.getOutputStream().write(("param=" + URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		// The answer only has to contain "success".
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
	}
}
