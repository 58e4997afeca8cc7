/*
 * Runs a parent's and a teacher's jobs from the app's login screen through Robolectric against a
 * PlatformServer, on a 360x640dp screen so the home tab's module grid gets height. seed gives the
 * parent MOBILE a child, 小明, who wears a watch with one reported position. Most tests go from the
 * home tab to the map through openMap, on to the map's settings through openSettings, then to one
 * settings screen through open. They check what the screens show and what the server recorded,
 * such as watchCommands and alarmPutOff. Replies are awaited with AppRun.waitFor, usually on a
 * toast, and tapAndHear and confirm reset the toast first so an older one cannot satisfy the wait.
 * Tests that fix the phone's location through LocationClient.setHostLocation have it cleared in
 * stop.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.norviria.wlyxh100yjy.activity.FindPwdActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.LoginActivity2;
import com.norviria.wlyxh100yjy.service.BluetoothService;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.AddBabyDialog;
import com.norviria.wlyxh100yjy.view.SetPwdDialog;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.PlatformServer;

/**
 * A parent's jobs on the home tab and the child's watch, each run from the app's start against the
 * platform stand-in: the parent's account has a child who wears a watch that reported a position.
 * The phone is a common 360x640dp one: on the default 320x470dp screen the home tab's banner and
 * entries leave its module grid no height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeJobsTest {
	/**
	 * The parent's account and the watch that seed binds to the child.
	 */
	static final String MOBILE = "13700000001", PW = "abcdef", IMEI = "860000000000001";
	/**
	 * A new server per test; baby is the child's id from addParent, which wearWatch and shareChild
	 * take.
	 */
	private PlatformServer server;
	private int baby;

	@Before
	public void seed() throws Exception {
		server = PlatformServer.start();
		baby = server.addParent(MOBILE, PW, "小明", "男", "2015-03-05");
		// The watch's SIM and its six-digit bind password.
		server.addWatch(IMEI, "13912345678", "123456");
		server.wearWatch(baby, IMEI);
		// This report gives the position and address that the map tests expect first.
		server.moveWatch(IMEI, 39.98, 116.31, "北京市海淀区中关村");
		AppRun.host();
	}

	@After
	public void stop() {
		// Clears any fixed phone location so it does not carry into the next test.
		LocationClient.setHostLocation(null);
		PlatformServer.stop();
	}

	/** The home tab shows the child, the ads for the child and the child's modules; a module opens its screen. */
	@Test
	public void homeTabShowsTheChildAdsAndModules() throws Exception {
		// The app's icon bytes serve as the ads' image; the path is read relative to the working
		// directory.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// An ad under school 0 is shown to this child, who has no school, while the other school's
		// ad below is not.
		server.addAd(0, "亲子运动会报名", png, "<p>运动会</p>");
		server.addAd(server.addSchool("实验小学", "北京", "SYXX"), "实验小学开放日", png, "<p>开放日</p>");
		Activity tabs = AppRun.loginFromStart(MOBILE, PW);
		AppRun.waitFor("the ad", () -> AppRun.texts(tabs).contains("亲子运动会报名"));
		String home = AppRun.texts(tabs);
		// The home tab begins with the child's name followed by "(".
		assertTrue(home, home.startsWith("小明("));
		assertFalse("another school's ad", home.contains("实验小学开放日"));
		// the child has a watch and no school: 找孩子 and the modules for everyone, no school's
		assertTrue(home, home.contains("找孩子 | 成长圈 | 育儿资讯"));
		assertFalse(home, home.contains("班级圈"));

		// The module opens the watch map.
		click(tabs, "找孩子");
		assertTrue(AppRun.next() instanceof HomeNewActivity);
	}

	/** A child another parent shared is offered at login; added as its mother, it is the user's child on the home tab. */
	@Test
	public void sharedChildIsAddedFromTheHomeTab() {
		// A parent with no child, so nulls for the child's name, sex and birthday.
		server.addParent("13700000003", PW, null, null, null);
		server.shareChild(baby, "13700000003");
		Activity tabs = AppRun.loginFromStart("13700000003", PW);
		// The shared child is offered in an AddBabyDialog after login.
		AppRun.waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof AddBabyDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer names the sharer by mobile number.
		assertEquals(MOBILE + "的分享", ((TextView) offer.findViewById(R.id.from)).getText().toString());
		assertEquals("小明", ((TextView) offer.findViewById(R.id.name)).getText().toString());
		assertEquals("2015-03-05", ((TextView) offer.findViewById(R.id.date)).getText().toString());
		// Choosing mother before adding; the child then heads this account's home tab.
		offer.findViewById(R.id.check_mother).performClick();
		offer.findViewById(R.id.button_add).performClick();
		AppRun.waitFor("the child", () -> AppRun.texts(tabs).startsWith("小明("));
		assertFalse(offer.isShowing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	/** A teacher's home tab: the class's school, the school's ads, the teacher's modules. */
	@Test
	public void teacherHomeTabShowsTheSchool() throws Exception {
		int school = server.addSchool("实验小学", "北京", "SYXX");
		server.addTeacher("13811112222", PW, "王老师", server.addClass(school, "一班"));
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		server.addAd(school, "实验小学开放日", png, "<p>开放日</p>");
		Activity tabs = AppRun.loginFromStart("13811112222", PW);
		AppRun.waitFor("the ad", () -> AppRun.texts(tabs).contains("实验小学开放日"));
		String home = AppRun.texts(tabs);
		// A teacher's home tab begins with the school's name rather than a child's.
		assertTrue(home, home.startsWith("实验小学 | "));
		assertTrue(home, home.contains("学校通知 | 每周食谱 | 班级圈 | 看孩子 | 育儿资讯 | 校园风采"));
	}

	/**
	 * The watch map shows the watch's last report; "locate" asks the watch, whose new position
	 * arrives on the long connection; "monitor" asks the watch to call the parent back.
	 */
	@Test
	public void watchMapLocatesAndMonitors() {
		// Battery 76% and 3200 steps, both read back on the map below.
		server.watchStatus(IMEI, 76, 3200);
		Activity map = openMap();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// now().substring(5, 10) is the month and day, MM-dd, of the report time shown beside the
		// name.
		assertTrue(AppRun.texts(map), AppRun.texts(map).contains("小明 | " + now().substring(5, 10)));
		assertTrue(AppRun.texts(map).contains("北京市海淀区中关村 | 76% "));
		assertEquals("3200\n步", ((TextView) map.findViewById(R.id.btn_stand)).getText().toString());
		assertWatchAt(baidu, 39.98, 116.31);

		// Starts the app's services; the test waits until the server sees the parent's long
		// connection.
		AppRun.services();
		AppRun.waitFor("the long connection", () -> server.connected(MOBILE));
		// The server's position is moved first, so the locate reply carries the new place.
		server.moveWatch(IMEI, 39.99, 116.30, "北京市海淀区北京大学");
		AppRun.click(map, R.id.btn_locate);
		AppRun.waitFor("the watch's new position", () -> AppRun.texts(map).contains("北京市海淀区北京大学"));
		assertTrue(server.watchCommands(IMEI).contains("LOCATE"));
		assertWatchAt(baidu, 39.99, 116.30);
		// The locating dialog closes once the new position arrives.
		assertFalse("the locating dialog is gone", ShadowDialog.getLatestDialog().isShowing());

		// A second locate right after the first is refused with a toast.
		AppRun.click(map, R.id.btn_locate);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请勿频繁操作"));

		// the guide over the map on the first visit: five steps, then it is gone
		AppRun.waitFor("the guide", () -> AppRun.withText(map.getWindow().getDecorView(), "下一步") != null);
		// Four taps on "下一步" and one on "完成" step through the guide's five steps.
		for (int i = 0; i < 4; i++)
			click(map, "下一步");
		click(map, "完成");
		assertFalse(AppRun.texts(map).contains("完成"));
		// Finishing the guide is stored, so it is not shown again.
		assertTrue(Setting.getInstance(map).getAppStat().isHasReadUse());

		tapAndHear(map, R.id.btn_listen, "监听成功,请等候电话!");
		// The watch is told to call back the parent's own number.
		assertTrue(server.watchCommands(IMEI).contains("MONITOR " + MOBILE));
	}

	/**
	 * An alarm opens the map with the warning; "remind me later" puts alarms of its type off on the
	 * platform for the time chosen. A watch off line refuses commands with the platform's message.
	 */
	@Test
	public void alarmCanBePutOffAndOfflineWatchRefusesCommands() {
		Activity tabs = AppRun.loginFromStart(MOBILE, PW);
		Activity map = openMap(tabs);
		// With the watch offline, commands get the platform's refusal as a toast.
		server.watchOnline(IMEI, false);
		tapAndHear(map, R.id.btn_locate, "手表不在线,请稍后再试");

		// the alarm notification of the long connection (frame 8), tapped
		MsgPromptVO alarm = JSONObject.parseObject("{\"imei\":\"" + IMEI + "\"}", MsgPromptVO.class);
		alarm.setType("lkzl");
		// Starts the map with the alarm as its data extra, as tapping the notification does.
		AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class).putExtra("data", alarm));
		AppRun.waitFor("the warning", () -> warning() != null);
		Dialog dialog = warning();
		assertEquals("您的孩子：小明", ((TextView) dialog.findViewById(R.id.babyname)).getText().toString());
		assertEquals("您的孩子走出安全区域 !", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		// img_chooice_2 picks the put-off period before the choice is confirmed.
		dialog.findViewById(R.id.img_chooice_2).performClick();
		dialog.findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the answer", () -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// Only the alarm's own type is put off on the platform; another type is left alone.
		assertTrue(server.alarmPutOff(MOBILE, "lkzl"));
		assertFalse(server.alarmPutOff(MOBILE, "dlbz"));
	}

	/** The warning dialog on screen, if any (other dialogs may open after it). */
	private static Dialog warning() {
		// Looks through every dialog shown for the one with a babyname view, since later dialogs
		// may be the latest.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.babyname) != null)
				return d;
		return null;
	}

	/**
	 * A child without a watch: the map sends the parent to add one; the watch's bind password is
	 * asked and a wrong one refused; then the map shows the watch. The map's list adds another
	 * watch to the account through the binding screen.
	 */
	@Test
	public void parentAddsWatches() {
		// A parent whose child 小红 has no watch yet.
		server.addParent("13700000002", PW, "小红", "女", "2016-06-01");
		// Watch 2 has bind password 654321; watch 3, added with null, has none.
		server.addWatch("860000000000002", "13900000002", "654321");
		server.moveWatch("860000000000002", 39.90, 116.40, "北京市东城区");
		server.addWatch("860000000000003", "13900000003", null);
		Activity tabs = AppRun.loginFromStart("13700000002", PW);
		AppRun.waitFor("the child", () -> AppRun.texts(tabs).startsWith("小红("));
		AppRun.click(tabs, R.id.tv_safe);
		Activity map = AppRun.next();
		AppRun.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shownMessage().contains("请先给孩子添加手表信息"));
		// Accepting the prompt opens the add screen and finishes the map.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		Activity add = AppRun.next();
		assertTrue(map.isFinishing());

		AppRun.click(add, R.id.search_device_btn);
		// The scan button launches the QR capture screen.
		assertEquals(CaptureActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		AppRun.click(add, R.id.bindingdeviceBtn);
		// Binding with no serial number is refused.
		assertEquals("填上设备串号吧!", ShadowToast.getTextOfLatestToast());
		AppRun.type(add, R.id.device_imei_edit, "860000000000002");
		AppRun.type(add, R.id.device_sim, "13900000002");
		AppRun.click(add, R.id.bindingdeviceBtn);
		AppRun.waitFor("the password question", () -> ShadowDialog.getLatestDialog() instanceof SetPwdDialog);
		SetPwdDialog pwd = (SetPwdDialog) ShadowDialog.getLatestDialog();
		assertEquals("请输入小红的6位数绑定密码", ((TextView) pwd.findViewById(R.id.tv_tip)).getText().toString());
		// 123456 is watch 1's password, not watch 2's, so it is refused.
		typePassword(pwd, "123456");
		pwd.findViewById(R.id.button_ok).performClick();
		assertEquals("绑定密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		typePassword(pwd, "654321");
		pwd.findViewById(R.id.button_ok).performClick();
		// The add screen finishes once the watch is bound.
		AppRun.waitFor("the binding", add::isFinishing);

		AppRun.click(tabs, R.id.tv_safe);
		map = AppRun.next();
		final Activity shown = map;
		AppRun.waitFor("the watch", () -> AppRun.texts(shown).contains("小红 | ") && AppRun.texts(shown).contains("北京市东城区"));

		// the last row of the watch list: another watch, by its serial number, name and SIM
		ListView list = (ListView) map.findViewById(R.id.content);
		// Two rows: the bound watch and the last row that adds another.
		AppRun.waitFor("the list", () -> list.getAdapter().getCount() == 2);
		// Row 1 is the add row here.
		list.performItemClick(null, 1, 1);
		Activity bind = AppRun.next();
		AppRun.type(bind, R.id.device_imei_edit, "860000000000003");
		AppRun.type(bind, R.id.device_name_edit, "小红的备用表");
		AppRun.type(bind, R.id.device_sim, "13900000003");
		AppRun.click(bind, R.id.bindingdeviceBtn);
		// Three rows now: both watches and the add row.
		AppRun.waitFor("the list of both", () -> list.getAdapter().getCount() == 3);
		assertTrue(bind.isFinishing());
		assertTrue(AppRun.texts(map), AppRun.texts(map).contains("小红的备用表(在线)"));

		// the new watch chosen in the list has no bind password yet: the parent sets one
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Waits for a new shown dialog, not the earlier password dialog.
		AppRun.waitFor("the password question", () -> ShadowDialog.getLatestDialog() != pwd && ShadowDialog.getLatestDialog().isShowing());
		SetPwdDialog pwd2 = (SetPwdDialog) ShadowDialog.getLatestDialog();
		assertEquals("请输入小红的备用表的6位数绑定密码", ((TextView) pwd2.findViewById(R.id.tv_tip)).getText().toString());
		// Four digits are refused; six are needed.
		typePassword(pwd2, "2468");
		pwd2.findViewById(R.id.button_ok).performClick();
		assertEquals("请输入正确的6位数密码!", ShadowToast.getTextOfLatestToast());
		typePassword(pwd2, "246810");
		pwd2.findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the answer", () -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd2.isShowing());
	}

	/** The chosen child has no watch, another child has one: the map asks to add one; the other child chosen in its list shows his watch. */
	@Test
	public void mapOfAChildWithoutAWatchOffersTheOtherChildsWatch() {
		// The chosen child 朵朵 has no watch; her brother 乐乐 wears watch 4.
		server.addParent("13700000004", PW, "朵朵", "女", "2016-06-01");
		server.addWatch("860000000000004", "13900000004", "111111");
		server.addChild("13700000004", "乐乐", "男", "2014-02-02", "860000000000004");
		server.moveWatch("860000000000004", 39.91, 116.39, "北京市西城区");
		Activity tabs = AppRun.loginFromStart("13700000004", PW);
		AppRun.waitFor("the child", () -> AppRun.texts(tabs).startsWith("朵朵("));
		AppRun.click(tabs, R.id.tv_safe);
		Activity map = AppRun.next();
		ListView list = (ListView) map.findViewById(R.id.content);
		// The prompt to add a watch shows while the list holds both children.
		AppRun.waitFor("the question and the list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shownMessage().contains("请先给孩子添加手表信息") && list.getAdapter().getCount() == 2);
		// Row 0 is 乐乐, whose watch then centres the map.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertWatchAt(((MapView) map.findViewById(R.id.bmapView)).getMap(), 39.91, 116.39);
		assertTrue(AppRun.texts(map), AppRun.texts(map).contains("乐乐 | "));
	}

	/** The geofence: none yet, so the map shows where the phone is; a centre tapped and a radius chosen are saved and shown again. */
	@Test
	public void geofenceIsSetAndShownAgain() {
		// Fixes the phone's position for the map to fall back on.
		BDLocation phone = new BDLocation();
		phone.setLatitude(39.95);
		phone.setLongitude(116.35);
		LocationClient.setHostLocation(phone);
		Activity settings = openSettings();
		Activity fence = open(settings, R.id.setting_geofence);
		BaiduMap map = ((MapView) fence.findViewById(R.id.bmapView)).getMap();
		// With no fence stored, the map centres on the phone.
		AppRun.waitFor("the phone's place", () -> map.getMapStatus().target.latitude == 39.95);
		AppRun.click(fence, R.id.img_chooice_2);
		// Choosing a radius before any fence exists is refused.
		assertEquals("亲，请先设置电子栅栏！", ShadowToast.getTextOfLatestToast());

		AppRun.click(fence, R.id.btn_setting);
		assertEquals("请点击要设定的位置", ShadowToast.getTextOfLatestToast());
		((ViewGroup) fence.findViewById(R.id.bmapView)).getChildAt(0).performClick();
		assertFence(map, 39.95, 116.35, 500);
		// img_chooice_3 sets 1500 m, and the platform answers with the toast.
		tapAndHear(fence, R.id.img_chooice_3, "设置成功");
		assertFence(map, 39.95, 116.35, 1500);

		// Without a phone position, the reopened map can only centre on the stored fence.
		LocationClient.setHostLocation(null);
		Activity again = open(settings, R.id.setting_geofence);
		BaiduMap map2 = ((MapView) again.findViewById(R.id.bmapView)).getMap();
		AppRun.waitFor("the stored fence", () -> !map2.getOverlays().isEmpty());
		assertFence(map2, 39.95, 116.35, 1500);
		assertEquals(39.95, map2.getMapStatus().target.latitude, 1e-9);
	}

	/**
	 * Reads the last circle overlay on the map; if none exists the radius read throws and the test
	 * fails.
	 */
	private static void assertFence(BaiduMap map, double lat, double lng, int radius) {
		CircleOptions circle = null;
		for (Overlay o : map.getOverlays())
			if (o.getOptions() instanceof CircleOptions)
				circle = (CircleOptions) o.getOptions();
		assertEquals(radius, circle.getRadius());
		assertEquals(lat, circle.getCenter().latitude, 1e-9);
		assertEquals(lng, circle.getCenter().longitude, 1e-9);
	}

	/** The location mode: the stored one is shown; interval, kind and sleep period changed are saved. */
	@Test
	public void locationModeIsSaved() {
		Activity settings = openSettings();
		Activity mode = open(settings, R.id.setting_location);
		// Stored mode: every 10 minutes, and a 22:00 to 07:00 sleep period that is off.
		AppRun.waitFor("the stored mode", () -> AppRun.texts(mode).contains("每10分钟"));
		assertTrue(AppRun.texts(mode), AppRun.texts(mode).contains("22:00 | 至 | 07:00 | 已禁用"));
		// img_chooice_5 gives every 5 minutes, layout_loctype3 picks the kind, and btn_set
		// switches the sleep period on, as read back below.
		AppRun.click(mode, R.id.img_chooice_5);
		AppRun.click(mode, R.id.layout_loctype3);
		AppRun.click(mode, R.id.btn_set);
		tapAndHear(mode, R.id.btn_titlemenu, "设置成功");
		// Saving finishes the screen.
		assertTrue(mode.isFinishing());

		Activity again = open(settings, R.id.setting_location);
		AppRun.waitFor("the stored mode", () -> AppRun.texts(again).contains("每5分钟"));
		assertTrue(AppRun.texts(again).contains("已启用"));
		// The chosen kind's row carries the selected background colour when the screen is
		// reopened.
		assertEquals(0xffe8f1cd, ((ColorDrawable) again.findViewById(R.id.layout_loctype3).getBackground()).getColor());
	}

	/** Mute times: periods added, changed and switched off are saved and shown again. */
	@Test
	public void muteTimesAreAddedChangedAndSwitchedOff() {
		Activity settings = openSettings();
		Activity mute = open(settings, R.id.setting_silence);
		ListView list = (ListView) mute.findViewById(R.id.listview);
		AppRun.waitFor("the periods", () -> list.getAdapter() != null);
		// Two adds give two period rows, 0 and 1.
		AppRun.click(mute, R.id.add);
		AppRun.click(mute, R.id.add);
		setTime(list, 0, R.id.stime, 12, 0);
		setTime(list, 0, R.id.etime, 14, 0);
		setTime(list, 1, R.id.stime, 21, 0);
		setTime(list, 1, R.id.etime, 23, 30);
		tapAndHear(mute, R.id.btn_titlemenu, "保存成功");

		Activity again = open(settings, R.id.setting_silence);
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		AppRun.waitFor("the periods", () -> list2.getAdapter() != null && list2.getChildCount() == 2);
		assertTrue(AppRun.texts(again), AppRun.texts(again).contains("时段1 | 12:00 | 至 | 14:00 | 已启用 | 时段2 | 21:00 | 至 | 23:30 | 已启用"));
		// Changes period 1's end time, then switches period 2 off with its state button.
		setTime(list2, 0, R.id.etime, 13, 30);
		list2.getChildAt(1).findViewById(R.id.state).performClick();
		tapAndHear(again, R.id.btn_titlemenu, "保存成功");

		Activity third = open(settings, R.id.setting_silence);
		ListView list3 = (ListView) third.findViewById(R.id.listview);
		AppRun.waitFor("the periods", () -> list3.getAdapter() != null && list3.getChildCount() == 2);
		assertTrue(AppRun.texts(third), AppRun.texts(third).contains("时段1 | 12:00 | 至 | 13:30 | 已启用 | 时段2 | 21:00 | 至 | 23:30 | 已禁用"));
	}

	/** Picks a time in the picker a period's start or end opens. */
	private static void setTime(ListView list, int row, int id, int hour, int minute) {
		list.getChildAt(row).findViewById(id).performClick();
		// The click has just opened the time picker, so it is the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	/** Family numbers: saved numbers reach the watch and are shown again; a malformed one is refused. */
	@Test
	public void familyNumbersAreSaved() {
		Activity settings = openSettings();
		Activity family = open(settings, R.id.setting_love_num);
		// The loading dialog closes once the stored numbers are in.
		AppRun.waitFor("the numbers", () -> !ShadowDialog.getLatestDialog().isShowing());
		AppRun.type(family, R.id.family_number1, "13700000001");
		// An x in number 2 gets it refused by index.
		AppRun.type(family, R.id.family_number2, "1370000x002");
		tapAndHear(family, R.id.btn_titlemenu, "亲情号码2格式错误");
		AppRun.type(family, R.id.family_number2, "13700000002");
		AppRun.type(family, R.id.family_number5, "01062345678");
		tapAndHear(family, R.id.btn_titlemenu, "保存成功");
		// The watch gets numbers 1 to 8 in slot order, with empty slots kept between commas; here
		// slots 1, 2 and 5 are filled.
		assertTrue(server.watchCommands(IMEI).contains("FAMILY 13700000001,13700000002,,,01062345678,,,"));

		Activity again = open(settings, R.id.setting_love_num);
		AppRun.waitFor("the numbers", () -> "01062345678".equals(((TextView) again.findViewById(R.id.family_number5)).getText().toString()));
		assertEquals("13700000002", ((TextView) again.findViewById(R.id.family_number2)).getText().toString());
		// clean empties the fields.
		AppRun.click(again, R.id.clean);
		assertEquals("", ((TextView) again.findViewById(R.id.family_number1)).getText().toString());
	}

	/** The collision test: the stored sensitivity and switch are shown; changed ones are saved. */
	@Test
	public void collisionTestIsSaved() {
		Activity settings = openSettings();
		Activity collide = open(settings, R.id.setting_collision);
		// Stored: sensitivity 一般 and the switch on.
		AppRun.waitFor("the stored level", () -> AppRun.texts(collide).contains("碰撞灵敏度：一般"));
		assertTrue(((ToggleButton) collide.findViewById(R.id.mTogBtn)).isChecked());
		// img_chooice_4 chooses 高 and the toggle turns the test off; both are saved by the title
		// button.
		AppRun.click(collide, R.id.img_chooice_4);
		AppRun.click(collide, R.id.mTogBtn);
		tapAndHear(collide, R.id.btn_titlemenu, "设置成功");

		Activity again = open(settings, R.id.setting_collision);
		AppRun.waitFor("the stored level", () -> AppRun.texts(again).contains("碰撞灵敏度：高"));
		assertFalse(((ToggleButton) again.findViewById(R.id.mTogBtn)).isChecked());
	}

	/** Taps a view and waits for the platform's answer, shown in a toast. */
	static void tapAndHear(Activity a, int id, String answer) {
		// Clears earlier toasts so that an older equal toast cannot end the wait.
		ShadowToast.reset();
		AppRun.click(a, id);
		AppRun.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Track history: the bubble over the watch opens the positions of today; a future day is refused, a past one has none. */
	@Test
	public void historyShowsThePositionsOfTheChosenDay() {
		// A second report after seed's first, so today's history holds two positions.
		server.moveWatch(IMEI, 39.99, 116.30, "北京市海淀区北京大学");
		Activity map = openMap();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The bubble over the watch opens the history screen, which opens its span dialog straight
		// away.
		AppRun.waitFor("the bubble", () -> baidu.getInfoWindow() != null);
		baidu.getInfoWindow().performClick();
		Activity history = AppRun.next();
		assertTrue(AppRun.texts(history).contains("小明的历史位置记录"));
		Dialog span = ShadowDialog.getLatestDialog();
		String today = now().substring(0, 10);
		// The span starts today by default, in yyyy-MM-dd.
		assertEquals(today, ((TextView) span.findViewById(R.id.stime)).getText().toString().trim());
		span.findViewById(R.id.btn_query).performClick();
		ListView list = (ListView) history.findViewById(R.id.listview);
		// The adapter holds two rows beyond the positions: 4 is two positions plus 2, and an empty
		// day gives 2.
		AppRun.waitFor("the positions", () -> list.getAdapter().getCount() == 4);
		assertTrue(AppRun.texts(history), AppRun.texts(history).contains("北京市海淀区北京大学 | " + today));
		// The newest position comes first.
		assertTrue(AppRun.texts(history).indexOf("北京大学") < AppRun.texts(history).indexOf("中关村"));

		// The title button reopens the span dialog.
		AppRun.click(history, R.id.btn_titlemenu);
		// A start of tomorrow is refused.
		pickDate(span, R.id.stime, 1);
		assertEquals("请选择正确的时间！", ShadowToast.getTextOfLatestToast());
		// Two days ago to yesterday has no positions, which leaves only the two extra rows.
		pickDate(span, R.id.stime, -2);
		pickDate(span, R.id.etime, -1);
		span.findViewById(R.id.btn_query).performClick();
		AppRun.waitFor("no positions", () -> list.getAdapter().getCount() == 2);
	}

	/** Picks in the date picker of the span's start or end the day that is days from today. */
	private static void pickDate(Dialog span, int id, int days) {
		span.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Today moved by days; Calendar and updateDate both count months from 0, so the month is
		// passed on unchanged.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	/** Safety warnings: the message tab's safety entry lists the child's alarms twelve a page; a pull refreshes. */
	@Test
	public void safetyWarningsArePagedAndRefreshed() {
		// Twelve alarms of one type, then a thirteenth of another, which is the newest.
		for (int i = 0; i < 12; i++)
			server.watchAlarm(IMEI, 7);
		server.watchAlarm(IMEI, 8);
		Activity tabs = AppRun.loginFromStart(MOBILE, PW);
		AppRun.waitFor("the child", () -> AppRun.texts(tabs).startsWith("小明("));
		AppRun.click(tabs, R.id.tab_message);
		AppRun.waitFor("the safety entry", () -> AppRun.withText(tabs.getWindow().getDecorView(), "安全提醒") != null);
		View entry = AppRun.withText(tabs.getWindow().getDecorView(), "安全提醒");
		// Climbs from the text to its row in the message list.
		while (!(entry.getParent() instanceof ListView))
			entry = (View) entry.getParent();
		ListView messages = (ListView) entry.getParent();
		messages.performItemClick(entry, messages.getPositionForView(entry), 0);
		Activity safety = AppRun.next();
		XH100LoadingLayout warnings = (XH100LoadingLayout) safety.findViewById(R.id.listview);
		ListView list = warnings.getListView();
		// The first page: 12 alarms plus two rows that the loading layout adds.
		AppRun.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12 + 2);
		String first = AppRun.texts(safety);
		assertTrue(first, first.contains("(小明)离开安全区 | "));
		assertTrue(first.contains("您的孩子走出安全区域 !(北京市海淀区中关村)"));
		// The newest alarm is listed first.
		assertTrue(first.indexOf("离开安全区") < first.indexOf("电量不足"));

		// Going to the end brings up the "查看更多" button.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppRun.idle(100);
		click(safety, "查看更多");
		// The second page adds the thirteenth alarm: 13 + 2 rows.
		AppRun.waitFor("the second page", () -> list.getAdapter().getCount() == 13 + 2);
		// Once every alarm is loaded, the "查看更多" button is gone.
		assertTrue(AppRun.withText(safety.getWindow().getDecorView(), "查看更多") == null);

		// A new alarm, then a pull from the top: down at y=10, ten moves of 40 px to y=410, and
		// up.
		server.watchAlarm(IMEI, 5);
		list.setSelection(0);
		AppRun.idle(100);
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 100, 10 + 40 * i, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 100, 410, 0));
		AppRun.waitFor("the refreshed first page", () -> AppRun.texts(safety).contains("(小明)碰撞报警"));
		// The refresh reloads the first page only, so it is back to 12 + 2 rows.
		assertEquals(12 + 2, list.getAdapter().getCount());
	}

	/** Watch users: the account's watches, a watch's details, its wearer renamed, then the watch removed. */
	@Test
	public void watchUsersAreListedEditedAndRemoved() {
		Activity settings = openSettings();
		Activity users = open(settings, R.id.setting_object_manager);
		ListView list = (ListView) users.findViewById(R.id.listview);
		// The account has one watch.
		AppRun.waitFor("the watches", () -> list.getChildCount() == 1);
		assertTrue(AppRun.texts(users), AppRun.texts(users).contains("小明 | IMEI:" + IMEI));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity info = AppRun.next();
		assertTrue(AppRun.texts(info), AppRun.texts(info).contains("小明 | 手表号码 | 13912345678 | 监护人手机 | " + MOBILE + " | IMEI | " + IMEI));
		// Editing finishes the info screen.
		Activity edit = open(info, R.id.btn_titlemenu);
		assertTrue(info.isFinishing());
		AppRun.type(edit, R.id.name_edit, "");
		AppRun.click(edit, R.id.btn_titlemenu);
		// An empty name is refused at once, without a server call.
		assertEquals("姓名不能给空!", ShadowToast.getTextOfLatestToast());
		AppRun.type(edit, R.id.name_edit, "明明");
		tapAndHear(edit, R.id.btn_titlemenu, "保存成功");
		assertTrue(edit.isFinishing());

		Activity again = open(settings, R.id.setting_object_manager);
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		AppRun.waitFor("the renamed wearer", () -> AppRun.texts(again).contains("明明 | IMEI:" + IMEI));
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		Activity info2 = AppRun.next();
		AppRun.click(info2, R.id.delete);
		// Reset before confirming, so the wait sees only the removal's toast.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the removal", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info2.isFinishing());
		open(settings, R.id.setting_object_manager);
		// With no watch left, opening the list answers with a toast.
		AppRun.waitFor("no watch", () -> "没有绑定设备".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The wearer from the map: a new name alone is saved; a head image picked and cropped goes
	 * up to the file store and the map shows it.
	 */
	@Test
	public void wearerGetsANameAndAHeadImage() {
		Activity tabs = AppRun.loginFromStart(MOBILE, PW);
		Activity map = openMap(tabs);
		Activity wearer = open(map, R.id.layout_child);
		assertEquals("小明", ((TextView) wearer.findViewById(R.id.name_edit)).getText().toString());
		AppRun.type(wearer, R.id.name_edit, "明明");
		tapAndHear(wearer, R.id.btn_titlemenu, "保存成功");
		assertTrue(wearer.isFinishing());
		// The new name reaches the home tab too.
		AppRun.waitFor("the home tab's new name", () -> AppRun.texts(tabs).startsWith("明明("));

		Activity wearer2 = open(map, R.id.layout_child);
		AppRun.click(wearer2, R.id.btn_change_head);
		// Item 0 of the head dialog starts a pick from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(wearer2).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns a picked image, which starts a crop.
		shadowOf(wearer2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(wearer2).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A 100x130 red bitmap as the crop's result; its height of 130 identifies it on the map
		// below.
		Bitmap cropped = Bitmap.createBitmap(100, 130, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(wearer2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		tapAndHear(wearer2, R.id.btn_titlemenu, "保存成功");
		ImageView head = (ImageView) map.findViewById(R.id.img_head);
		AppRun.waitFor("the new head on the map", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == 130);
	}

	/** Watch settings: the step switch, time setting, factory reset, and the Bluetooth anti-loss scan. */
	@Test
	public void watchSettingsReachTheWatch() {
		Activity settings = openSettings();
		ToggleButton steps = (ToggleButton) settings.findViewById(R.id.mTogBtn_step);
		// The step switch starts on and asks for confirmation before turning off.
		assertTrue(steps.isChecked());
		AppRun.click(settings, R.id.mTogBtn_step);
		assertTrue(shownMessage().contains("是否要关闭记步开关？"));
		confirm("设置成功");
		assertFalse(steps.isChecked());

		AppRun.click(settings, R.id.setting_time);
		confirm("时间校准成功");
		AppRun.click(settings, R.id.setting_restore);
		assertTrue(shownMessage().contains("恢复出厂设置"));
		confirm("手表已恢复出厂设置");
		List<String> commands = server.watchCommands(IMEI);
		// The watch got the time set to today and then the reset, in that order, as the last two
		// commands.
		assertTrue(commands.get(commands.size() - 2).startsWith("SET_TIME " + now().substring(0, 10)));
		assertEquals("RESET", commands.get(commands.size() - 1));

		AppRun.click(settings, R.id.mTogBtn_bt);
		// Confirming turns on Bluetooth anti-loss and starts BluetoothService.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		Intent scan = AppRun.startedService(BluetoothService.class);
		// The started service is built and given a start command by hand (flags 0, start id 1) so
		// its scan runs.
		Robolectric.buildService(BluetoothService.class, scan).create().startCommand(0, 1);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The notification's id is the string resource id.
		assertEquals("蓝牙防丢已开启", shadowOf(nm).getNotification(R.string.bluetooth_notification).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private static void confirm(String answer) {
		ShadowToast.reset();
		// Presses the latest alert's positive button and waits for the given toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The settings' account part: version check, download page, change password, log out. */
	@Test
	public void settingsCheckTheVersionAndLogOut() {
		Activity settings = openSettings();
		// No newer version is published yet.
		tapAndHear(settings, R.id.setting_update, "当前已是最新版本");
		// Publishing version 2 makes the next check offer it with its release notes.
		server.publishVersion(2, "1.1", "修复定位问题", false, "http://www.app.example/xh100-1.1.apk");
		AppRun.click(settings, R.id.setting_update);
		AppRun.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && shownMessage().contains("修复定位问题"));

		AppRun.click(settings, R.id.setting_about_us);
		// About opens a web page, with the address in the url extra.
		assertEquals("http://www.watchvendor.example/down.html", AppRun.nextIntent().getStringExtra("url"));
		AppRun.click(settings, R.id.setting_information);
		// The information row opens the password screen.
		assertEquals(FindPwdActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());

		AppRun.click(settings, R.id.setting_quit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		// Logging out opens the login screen, finishes settings and stores the exit flag.
		assertEquals(LoginActivity2.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(Setting.getInstance(settings).getLogin().isIsexit());
	}

	/** From the home tab, the map, then its settings. */
	private Activity openSettings() {
		Activity map = openMap();
		AppRun.click(map, R.id.btn_setting);
		return AppRun.next();
	}

	private static Activity open(Activity from, int row) {
		// Clicks the row, then takes the activity it started.
		AppRun.click(from, row);
		return AppRun.next();
	}

	private static void typePassword(SetPwdDialog dialog, String digits) {
		ViewGroup boxes = (ViewGroup) dialog.findViewById(R.id.edt_password);
		// Empties each digit box from the last back to the first, then writes the whole string
		// into the first box.
		for (int i = boxes.getChildCount() - 1; i >= 0; i--)
			((EditText) boxes.getChildAt(i)).setText("");
		((EditText) boxes.getChildAt(0)).setText(digits);
	}

	private static String shownMessage() {
		// The message text of the latest alert dialog.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private Activity openMap() {
		// Logs in from the start, then opens the map.
		return openMap(AppRun.loginFromStart(MOBILE, PW));
	}

	/** From the home tab, the module 找孩子, until the watch's report is shown. */
	private static Activity openMap(Activity tabs) {
		AppRun.waitFor("the modules", () -> AppRun.texts(tabs).contains("找孩子"));
		click(tabs, "找孩子");
		Activity map = AppRun.next();
		// tv_addr is filled once the watch's report is shown.
		AppRun.waitFor("the watch", () -> ((TextView) map.findViewById(R.id.tv_addr)).length() > 0);
		return map;
	}

	static void assertWatchAt(BaiduMap map, double lat, double lng) {
		// Takes the last marker on the map; its position is compared by LatLng's text form.
		Marker marker = null;
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				marker = (Marker) o;
		assertEquals(new LatLng(lat, lng).toString(), marker.getPosition().toString());
		assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(lng, map.getMapStatus().target.longitude, 1e-9);
		// The bubble must sit at the watch's exact latitude.
		AppRun.waitFor("the bubble over the watch", () -> map.getInfoWindow() != null && map.getInfoWindow().getPosition().latitude == lat);
	}

	static String now() {
		// The current local time as yyyy-MM-dd HH:mm:ss; the tests cut the date out of it.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Taps the visible view that shows text. */
	static void click(Activity a, String text) {
		View v = AppRun.withText(a.getWindow().getDecorView(), text);
		assertTrue("a view shows " + text, v != null);
		// Climbs to the first ancestor with a click listener; unlike the list-row case, a view
		// with none up to the top ends with a click on the top view.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		AppRun.idle(100);
	}
}
