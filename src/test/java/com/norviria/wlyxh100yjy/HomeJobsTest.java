package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.receiver.SocketLongConnect;
import com.norviria.wlyxh100yjy.view.SetPwdDialog;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.zxing.android.CaptureActivity;
import com.norviria.wlyxh100yjy.vo.PushLocationVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.PlatformServer;

/**
 * A parent's jobs on the home tab and the child's watch, each run from the app's start against the
 * platform stand-in: the parent's account has a child who wears a watch that reported a position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeJobsTest {
	static final String MOBILE = "13700000001", PW = "abcdef", IMEI = "860000000000001";
	private PlatformServer server;
	private int baby;

	@Before
	public void seed() throws Exception {
		server = PlatformServer.start();
		baby = server.addParent(MOBILE, PW, "小明", "男", "2015-03-05");
		server.addWatch(IMEI, "13912345678", "123456");
		server.wearWatch(baby, IMEI);
		server.moveWatch(IMEI, 39.98, 116.31, "北京市海淀区中关村");
		AppRun.host();
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	/** The home tab shows the child, the ads for the child and the child's modules; a module opens its screen. */
	@Test
	public void homeTabShowsTheChildAdsAndModules() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		server.addAd(0, "亲子运动会报名", png, "<p>运动会</p>");
		server.addAd(server.addSchool("实验小学", "北京", "SYXX"), "实验小学开放日", png, "<p>开放日</p>");
		Activity tabs = AppRun.loginFromStart(MOBILE, PW);
		AppRun.waitFor("the ad", () -> AppRun.texts(tabs).contains("亲子运动会报名"));
		String home = AppRun.texts(tabs);
		assertTrue(home, home.startsWith("小明("));
		assertFalse("another school's ad", home.contains("实验小学开放日"));
		// the child has a watch and no school: 找孩子 and the modules for everyone, no school's
		assertTrue(home, home.contains("找孩子 | 成长圈 | 育儿资讯"));
		assertFalse(home, home.contains("班级圈"));

		click(tabs, "找孩子");
		assertTrue(AppRun.next() instanceof HomeNewActivity);
	}

	/**
	 * The watch map shows the watch's last report; "locate" asks the watch, whose new position
	 * arrives on the long connection; "monitor" asks the watch to call the parent back.
	 */
	@Test
	public void watchMapLocatesAndMonitors() {
		server.watchStatus(IMEI, 76, 3200);
		Activity map = openMap();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertTrue(AppRun.texts(map), AppRun.texts(map).contains("小明 | " + now().substring(5, 10)));
		assertTrue(AppRun.texts(map).contains("北京市海淀区中关村 | 76% "));
		assertEquals("3200\n步", ((TextView) map.findViewById(R.id.btn_stand)).getText().toString());
		assertWatchAt(baidu, 39.98, 116.31);

		AppRun.click(map, R.id.btn_locate);
		AppRun.waitFor("the locate command", () -> server.watchCommands(IMEI).contains("LOCATE"));
		server.moveWatch(IMEI, 39.99, 116.30, "北京市海淀区北京大学");
		double[] at = server.watchPosition(IMEI);
		// frame 3 of the long connection, as the platform sends it after the watch reported
		String frame = "{\"bd_lat\":" + at[0] + ",\"bd_lng\":" + at[1] + ",\"address\":\"北京市海淀区北京大学\","
				+ "\"locate_type\":\"GPS\",\"locate_date\":\"" + now() + "\"}";
		ClassConcrete.getInstance().postDataUpdate(SocketLongConnect.class, JSONObject.parseObject(frame, PushLocationVO.class));
		AppRun.idle(200);
		assertTrue(AppRun.texts(map).contains("北京市海淀区北京大学"));
		assertWatchAt(baidu, 39.99, 116.30);
		assertFalse("the locating dialog is gone", ShadowDialog.getLatestDialog().isShowing());

		AppRun.click(map, R.id.btn_locate);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请勿频繁操作"));

		AppRun.click(map, R.id.btn_listen);
		AppRun.waitFor("the monitor answer", () -> "监听成功,请等候电话!".equals(ShadowToast.getTextOfLatestToast()));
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
		server.watchOnline(IMEI, false);
		AppRun.click(map, R.id.btn_locate);
		AppRun.waitFor("the refusal", () -> "手表不在线,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

		// the alarm notification of the long connection (frame 8), tapped
		MsgPromptVO alarm = JSONObject.parseObject("{\"imei\":\"" + IMEI + "\"}", MsgPromptVO.class);
		alarm.setType("lkzl");
		Activity warned = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class).putExtra("data", alarm));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的孩子：小明", ((TextView) dialog.findViewById(R.id.babyname)).getText().toString());
		assertEquals("您的孩子走出安全区域 !", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		dialog.findViewById(R.id.img_chooice_2).performClick();
		dialog.findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the answer", () -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertTrue(server.alarmPutOff(MOBILE, "lkzl"));
		assertFalse(server.alarmPutOff(MOBILE, "dlbz"));
	}

	/**
	 * A child without a watch: the map sends the parent to add one; the watch's bind password is
	 * asked and a wrong one refused; then the map shows the watch. The map's list adds another
	 * watch to the account through the binding screen.
	 */
	@Test
	public void parentAddsWatches() {
		server.addParent("13700000002", PW, "小红", "女", "2016-06-01");
		server.addWatch("860000000000002", "13900000002", "654321");
		server.moveWatch("860000000000002", 39.90, 116.40, "北京市东城区");
		server.addWatch("860000000000003", "13900000003", "111111");
		Activity tabs = AppRun.loginFromStart("13700000002", PW);
		AppRun.waitFor("the child", () -> AppRun.texts(tabs).startsWith("小红("));
		AppRun.click(tabs, R.id.tv_safe);
		Activity map = AppRun.next();
		AppRun.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AppRun.waitFor("the question", () -> shownMessage().contains("请先给孩子添加手表信息"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		Activity add = AppRun.next();
		assertTrue(map.isFinishing());

		AppRun.click(add, R.id.search_device_btn);
		assertEquals(CaptureActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
		AppRun.click(add, R.id.bindingdeviceBtn);
		assertEquals("填上设备串号吧!", ShadowToast.getTextOfLatestToast());
		AppRun.type(add, R.id.device_imei_edit, "860000000000002");
		AppRun.type(add, R.id.device_sim, "13900000002");
		AppRun.click(add, R.id.bindingdeviceBtn);
		AppRun.waitFor("the password question", () -> ShadowDialog.getLatestDialog() instanceof SetPwdDialog);
		SetPwdDialog pwd = (SetPwdDialog) ShadowDialog.getLatestDialog();
		assertEquals("请输入小红的6位数绑定密码", ((TextView) pwd.findViewById(R.id.tv_tip)).getText().toString());
		typePassword(pwd, "123456");
		pwd.findViewById(R.id.button_ok).performClick();
		assertEquals("绑定密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		typePassword(pwd, "654321");
		pwd.findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the binding", add::isFinishing);

		AppRun.click(tabs, R.id.tv_safe);
		map = AppRun.next();
		final Activity shown = map;
		AppRun.waitFor("the watch", () -> AppRun.texts(shown).contains("小红 | ") && AppRun.texts(shown).contains("北京市东城区"));

		// the last row of the watch list: another watch, by its serial number, name and SIM
		ListView list = (ListView) map.findViewById(R.id.content);
		AppRun.waitFor("the list", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		Activity bind = AppRun.next();
		AppRun.type(bind, R.id.device_imei_edit, "860000000000003");
		AppRun.type(bind, R.id.device_name_edit, "小红的备用表");
		AppRun.type(bind, R.id.device_sim, "13900000003");
		AppRun.click(bind, R.id.bindingdeviceBtn);
		AppRun.waitFor("the password question", () -> ShadowDialog.getLatestDialog() != pwd && ShadowDialog.getLatestDialog().isShowing());
		SetPwdDialog pwd2 = (SetPwdDialog) ShadowDialog.getLatestDialog();
		typePassword(pwd2, "111111");
		pwd2.findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the list of both", () -> list.getAdapter().getCount() == 3);
		assertTrue(bind.isFinishing());
		assertTrue(AppRun.texts(map), AppRun.texts(map).contains("小红的备用表(在线)"));
	}

	private static void typePassword(SetPwdDialog dialog, String digits) {
		ViewGroup boxes = (ViewGroup) dialog.findViewById(R.id.edt_password);
		for (int i = boxes.getChildCount() - 1; i >= 0; i--)
			((EditText) boxes.getChildAt(i)).setText("");
		((EditText) boxes.getChildAt(0)).setText(digits);
	}

	private static String shownMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private Activity openMap() {
		return openMap(AppRun.loginFromStart(MOBILE, PW));
	}

	/** From the home tab, the module 找孩子, until the watch's report is shown. */
	private static Activity openMap(Activity tabs) {
		AppRun.waitFor("the modules", () -> AppRun.texts(tabs).contains("找孩子"));
		click(tabs, "找孩子");
		Activity map = AppRun.next();
		AppRun.waitFor("the watch", () -> AppRun.texts(map).contains("中关村"));
		return map;
	}

	static void assertWatchAt(BaiduMap map, double lat, double lng) {
		Marker marker = null;
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				marker = (Marker) o;
		assertEquals(new LatLng(lat, lng).toString(), marker.getPosition().toString());
		assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(lng, map.getMapStatus().target.longitude, 1e-9);
		AppRun.waitFor("the bubble over the watch", () -> map.getInfoWindow() != null && map.getInfoWindow().getPosition().latitude == lat);
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Taps the visible view that shows text. */
	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("a view shows " + text, v != null);
		v.performClick();
		AppRun.idle(100);
	}

	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
