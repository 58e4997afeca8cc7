/*
 * Drives the app end to end under Robolectric against a PlatformServer started fresh for each
 * test, which platform() seeds with a school, a class, a teacher, a watch and two parents. Each
 * test boots the app through AppRun and logs in as the dad. Another account then acts through
 * Phone, or the server changes the watch's state. The tests check list rows, the message tab's
 * count, notifications, the next started activity, or objects the app posted to its observers.
 * Only dad() registers the observer that fills posted, so last() finds nothing in tests that skip
 * it.
 */
package com.norviria.wlyxh100yjy;

import static com.norviria.wlyxh100yjy.ContactsJobsTest.login;
import static com.norviria.wlyxh100yjy.ContactsJobsTest.press;
import static com.norviria.wlyxh100yjy.ContactsJobsTest.pull;
import static com.norviria.wlyxh100yjy.ContactsJobsTest.shows;
import static com.norviria.wlyxh100yjy.ContactsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.Mdb;
import com.norviria.wlyxh100yjy.ContactsJobsTest.Phone;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.MessSetActivity;
import com.norviria.wlyxh100yjy.activity.SchoolNoticeActivity;
import com.norviria.wlyxh100yjy.activity.WebViewActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.MsgPromptVO;
import com.norviria.wlyxh100yjy.vo.PushData;
import com.norviria.wlyxh100yjy.vo.PushLocationVO;
import com.norviria.wlyxh100yjy.vo.TalkVO;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import stubserver.PlatformServer;

/**
 * The message tab's jobs, the long connection and the push messages, run from the app's start
 * against the platform stand-in; another account acts from its own phone (Phone).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	/**
	 * Reuses ContactsJobsTest's accounts, so its imported helpers such as login and Phone work on
	 * the same users this class seeds.
	 */
	static final String TEACHER = ContactsJobsTest.TEACHER, DAD = ContactsJobsTest.DAD, AUNT = ContactsJobsTest.AUNT;
	static final String PW = ContactsJobsTest.PW, IMEI = ContactsJobsTest.IMEI;
	PlatformServer server;
	/**
	 * Ids the server assigned in platform(); dadId is what the aunt sends as friend_id in her
	 * friend request.
	 */
	int schoolId, dadId;
	/** What the app's update bus carried to its screens. */
	final List<Object> posted = new ArrayList<Object>();

	/**
	 * Runs before each test: the watch IMEI is bound to the dad, his child is enrolled in the
	 * teacher's class, and the aunt is added with no watch (null).
	 */
	@Before
	public void platform() throws Exception {
		server = PlatformServer.start();
		schoolId = server.addSchool("实验小学", "北京", "SYXX");
		int classId = server.addClass(schoolId, "一班");
		server.addTeacher(TEACHER, PW, "王老师", classId);
		server.addWatch(IMEI, "13700000001", "1234");
		dadId = server.addNamedParent(DAD, PW, "小明爸爸", "小明", IMEI);
		server.enrol(DAD, "小明", classId);
		server.addNamedParent(AUNT, PW, "小刚姑姑", "小刚", null);
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	/** The dad logged in from the start, his long connection open. */
	private Activity dad() {
		// The order matters: the host starts first, the services start only after login so they
		// run for a logged-in user, and the wait keeps tests from acting before the server sees
		// the connection.
		AppRun.host();
		Activity home = login(DAD);
		AppRun.services();
		AppRun.waitFor("the long connection", () -> server.connected(DAD));
		// Added after login, so posted holds only what the bus carries from here on.
		ClassConcrete.getInstance().addObserver(data -> posted.add(data));
		return home;
	}

	private static TextView tabCount(Activity home) {
		// Looked up inside the message tab's layout, so the badge read is that tab's count.
		return (TextView) home.findViewById(R.id.layout_msg).findViewById(R.id.msgnum_tip);
	}

	/** A new chat, a friend request and a school notice show with their counts; opening one clears its count. */
	@Test
	public void messageListShowsNewsWithCountsAndOpeningOneClearsIt() {
		// All three items exist before the app starts and no services run in this test, so they
		// can only reach the list through its load at login.
		new Phone(TEACHER, PW).post("http://api.service.example/app/msgsend", "toMobile", DAD, "content", "作业已布置", "chatType", "0");
		new Phone(AUNT, PW).post("http://api.example/app/friendReqAdd", "friend_id", String.valueOf(dadId), "source", "1");
		server.addSystemNotice("运动会", "周五开运动会");
		AppRun.host();
		Activity home = login(DAD);
		AppRun.click(home, R.id.tab_message);
		shows(home, "运动会");
		String list = AppRun.texts(home);
		assertTrue(list, list.contains("王老师 | 作业已布置") && list.contains("新朋友 | 小刚姑姑 请求加你为好友！")
				&& list.contains("学校通知 | 运动会"));
		// One count for each of the three items: the chat, the friend request and the notice.
		assertEquals("3", tabCount(home).getText().toString());

		tap(home, "运动会");
		Intent opened = AppRun.nextIntent();
		assertEquals(SchoolNoticeActivity.class.getName(), opened.getComponent().getClassName());
		// Opening the notice drops the count from 3 to 2. The pull below reloads the list and must
		// keep 2 with the row still present, so the read state persists.
		assertEquals("2", tabCount(home).getText().toString());
		pull(home);
		assertEquals("2", tabCount(home).getText().toString());
		assertTrue(AppRun.texts(home).contains("学校通知 | 运动会"));
	}

	/** The alarm switches show the platform's settings and keep a change. */
	@Test
	public void messageSettingsKeepTheAlarmSwitches() {
		AppRun.host();
		Activity home = login(DAD);
		AppRun.click(home, R.id.tab_more);
		press(home, R.id.setting_message);
		Activity settings = AppRun.next();
		assertTrue(settings instanceof MessSetActivity);
		CompoundButton lowPower = (CompoundButton) settings.findViewById(R.id.mTogBtn_low_power);
		// The switch turning on shows the platform's settings have loaded; clicking before then
		// could be overwritten by the load.
		AppRun.waitFor("the switches", lowPower::isChecked);
		AppRun.click(settings, R.id.mTogBtn_low_power);
		// The toast is the sign that the platform accepted the change.
		AppRun.waitFor("the change kept", () -> "设置成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

		press(home, R.id.setting_message);
		Activity again = AppRun.next();
		CompoundButton collision = (CompoundButton) again.findViewById(R.id.mTogBtn_collision);
		// Reopened from home, the screen loads again; waiting on collision marks that load, after
		// which low power must read off and geofence still on.
		AppRun.waitFor("the switches", collision::isChecked);
		assertFalse(((CompoundButton) again.findViewById(R.id.mTogBtn_low_power)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.mTogBtn_geofence)).isChecked());
	}

	/** The long connection: chats, friend requests, locations, watch news and alarms reach the app; it ends at logout. */
	@Test
	public void longConnectionBringsWhatThePlatformSendsUntilLogout() {
		Activity home = dad();
		AppRun.click(home, R.id.tab_message);
		shows(home, "消息");

		// Sent after the app is running, so this row can only come over the long connection.
		new Phone(TEACHER, PW).post("http://api.service.example/app/msgsend", "toMobile", DAD, "content", "在吗", "chatType", "0");
		shows(home, "王老师 | 在吗");
		new Phone(AUNT, PW).post("http://api.example/app/friendReqAdd", "friend_id", String.valueOf(dadId), "source", "1");
		shows(home, "小刚姑姑 请求加你为好友！");

		server.moveWatch(IMEI, 39.91, 116.40, "学校门口");
		// The dad's own account asks the platform for the watch's location with his stored secret
		// key; the answer arrives as a PushLocationVO on the bus.
		Phone.send(DAD, Setting.getInstance(home).getUser().getSecret_key(), "http://api.example/app/setLocate", "set_imei", IMEI);
		AppRun.waitFor("the location", () -> last(PushLocationVO.class) != null);
		assertEquals("学校门口", last(PushLocationVO.class).getAddress());
		server.watchOnline(IMEI, false);
		AppRun.waitFor("the watch's news", () -> last(PushData.class) != null);
		assertEquals("DEVICE_OFF_LINE", last(PushData.class).getPushtype());

		// Alarm type 5 gives the fall notification. The same type again updates its title to show
		// two occurrences instead of adding a notification. Type 6 adds the strap one, hence the
		// count of 2.
		server.watchAlarm(IMEI, 5);
		AppRun.waitFor("the alarm", () -> shown("您的孩子跌倒了!") != null);
		assertEquals("手表提示", title(shown("您的孩子跌倒了!")));
		server.watchAlarm(IMEI, 5);
		AppRun.waitFor("the alarm again", () -> "手表提示(2次)".equals(title(shown("您的孩子跌倒了!"))));
		server.watchAlarm(IMEI, 6);
		AppRun.waitFor("the strap alarm", () -> shown("您孩子的手表脱落啦!") != null);
		assertEquals(2, notifications().size());
		assertEquals("WATCH_OFF_STATIC", last(PushData.class).getPushtype());
		// Each notification's saved intent opens the home screen with a MsgPromptVO whose type
		// code tells the two alarms apart.
		Intent open = shadowOf(shown("您孩子的手表脱落啦!").contentIntent).getSavedIntent();
		assertEquals(HomeNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("tlbj", ((MsgPromptVO) open.getSerializableExtra("data")).getType());
		Intent fall = shadowOf(shown("您的孩子跌倒了!").contentIntent).getSavedIntent();
		assertEquals("pzbj", ((MsgPromptVO) fall.getSerializableExtra("data")).getType());

		WindowsUtil.getInstance().destroyUser(home);
		// Services run again after logout so the connection service sees no user; the server then
		// reports the dad disconnected.
		AppRun.services();
		AppRun.waitFor("the connection closed", () -> !server.connected(DAD));
	}

	/** Each push type the receiver handles, sent as the broadcast the manifest registers it for; none after a forced logout. */
	@Test
	public void pushMessagesShowTheirNotificationOrOpenTheirScreen() {
		Activity home = dad();
		// A system message carrying a url makes a notification that opens WebViewActivity with
		// that url.
		push("{\"model_type\":\"MSG_SYSTEM\",\"data\":{\"title\":\"系统维护\",\"content\":\"今晚十点维护\",\"url\":\"http://www.app.example/notice.html\"}}", null);
		assertEquals("系统维护", title(shown("今晚十点维护")));
		Intent page = shadowOf(shown("今晚十点维护").contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example/notice.html", page.getStringExtra("url"));

		push("{\"model_type\":\"ALERT_DLBZ\",\"data\":{\"imei\":\"" + IMEI + "\"}}", null);
		assertEquals("手表提示", title(shown("孩子手表的电量不足啦!")));
		push("{\"model_type\":\"ALERT_TLBJ\",\"data\":{\"imei\":\"" + IMEI + "\"}}", null);
		assertEquals("WATCH_OFF_STATIC", last(PushData.class).getPushtype());

		// With no data, the notification's text is the raw message itself, and the attendance
		// screen starts at once.
		push("{\"model_type\":\"MSG_TIME_CARD\"}", null);
		assertEquals("考勤提示", title(shown("{\"model_type\":\"MSG_TIME_CARD\"}")));
		assertEquals("com.norviria.wlyxh100yjy.activity.AttendanceActivity", AppRun.nextIntent().getComponent().getClassName());

		push("{\"model_type\":\"NOW_LOCATE\",\"data\":{\"address\":\"公园\",\"bd_lat\":39.9,\"bd_lng\":116.3}}", null);
		assertEquals("公园", last(PushLocationVO.class).getAddress());
		// Here the message is plain text and the model type travels in the extras, which the
		// receiver must read instead.
		push("小明的手表上线了", "{\"model_type\":\"DEVICE_ON_LINE\",\"data\":{\"imei\":\"" + IMEI + "\"}}");
		assertEquals("DEVICE_ON_LINE", last(PushData.class).getPushtype());
		push("{\"model_type\":\"NEW_VERSION\",\"data\":{\"versionCode\":\"2.0\",\"versionNumber\":20}}", null);
		assertEquals("2.0", Setting.getInstance(home).getLastVersion().getVersionCode());

		// The opened broadcast needs the package category like the others; notification id 7 leads
		// to the home screen.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(RuntimeEnvironment.getApplication().getPackageName());
		opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		AppRun.idle(100);
		assertEquals(HomeNewActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());

		// logged in on another phone: the app is told so, and pushes stop
		new Phone(DAD, PW);
		AppRun.click(home, R.id.tab_message);
		AppRun.waitFor("the forced logout", () -> Setting.getInstance(home).getLogin().isIsexit());
		int shown = notifications().size();
		push("{\"model_type\":\"ALERT_PZBJ\",\"data\":{\"imei\":\"" + IMEI + "\"}}", null);
		assertEquals(shown, notifications().size());
	}

	/** A recording made in the talk screen is kept and listed again when the screen opens again. */
	@Test
	public void voiceTalkKeepsARecording() {
		AppRun.host();
		Activity home = login(DAD);
		UsedVO watch = new UsedVO();
		watch.setId(1);
		watch.setName("小明");
		WindowsUtil.getInstance().goTalkActivity(home, watch);
		Activity talk = AppRun.next();
		// Lets the first load finish so the check that no voice row exists is not passed merely by
		// an empty screen.
		AppRun.idle(300);
		assertFalse(AppRun.texts(talk).contains("语音"));
		record(talk);
		shows(talk, "语音");

		talk.finish();
		WindowsUtil.getInstance().goTalkActivity(home, watch);
		Activity again = AppRun.next();
		shows(again, "语音");
		String rows = AppRun.texts(again);
		// The first and last index being equal means exactly one voice row after reopening, so the
		// recording is neither lost nor doubled.
		assertEquals(rows, rows.indexOf("语音"), rows.lastIndexOf("语音"));

		// ten newer rows: the screen shows them, a recording goes below, and a pull brings the
		// first recording above them, once
		again.finish();
		Mdb db = new MQuery(home).db();
		// Ten newer sent rows for watch id 1 fill the first page, pushing the first recording off
		// it. Recording adds row 11, and a pull loads the older page: 12 rows means the old
		// recording appears once.
		for (int i = 0; i < 10; i++) {
			TalkVO vo = new TalkVO();
			vo.setUid(1);
			vo.setIssend(true);
			db.insert(vo);
		}
		WindowsUtil.getInstance().goTalkActivity(home, watch);
		Activity third = AppRun.next();
		ListView list = (ListView) third.findViewById(R.id.listview);
		AppRun.waitFor("ten rows", () -> talkRows(list) == 10);
		record(third);
		AppRun.waitFor("the recording", () -> talkRows(list) == 11);
		list.setSelection(0); // the user scrolls back to the top to pull
		AppRun.idle(100);
		pull(third);
		AppRun.waitFor("the older row", () -> talkRows(list) > 11);
		assertEquals(12, talkRows(list));
	}

	/**
	 * Down and up share one down time, with the up 1500 ms later, so the button sees a held press
	 * long enough to count as a recording.
	 */
	private static void record(Activity talk) {
		View button = talk.findViewById(R.id.btn_recorder);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static int talkRows(ListView list) {
		// Header and footer views, such as the pull-to-refresh header, are excluded so only
		// message rows are counted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// ---------------------------------------------------------------- what the phone shows

	/** A push as JPush hands it to the app: the broadcast with the message and its extras. */
	private void push(String message, String extras) {
		// The category is the package name, matching the filter the receiver is registered with;
		// extras may be null when a push has none.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		// Gives the receiver and any work it posts time to run before the caller checks results.
		AppRun.idle(100);
	}

	/**
	 * Scans from the newest entry back, so the latest of that type wins; returns null if none was
	 * posted.
	 */
	private <T> T last(Class<T> cls) {
		for (int i = posted.size() - 1; i >= 0; i--)
			if (cls.isInstance(posted.get(i)))
				return cls.cast(posted.get(i));
		return null;
	}

	private static List<Notification> notifications() {
		// Robolectric's shadow records every notification currently posted, in all channels.
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		return shadowOf(nm).getAllNotifications();
	}

	/** The notification the phone shows with a text, or null. */
	private static Notification shown(String text) {
		// Matches the whole text exactly and returns the first such notification.
		for (Notification n : notifications())
			if (text.equals(text(n)))
				return n;
		return null;
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into the text null rather than throwing, so
		// assertions fail with a readable value.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
