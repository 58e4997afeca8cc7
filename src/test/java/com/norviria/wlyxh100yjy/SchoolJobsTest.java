/*
 * Drives the app end to end under Robolectric against a PlatformServer that each test fills with a
 * school, a class, a teacher and whatever that test needs. Some data goes in through server calls,
 * and some through login and post, which send the same form fields the app's own requests carry.
 * The app is then started through AppRun, logged in, and walked by tapping home tiles, list rows,
 * buttons and dialogs. Assertions read AppRun.texts, whose expected strings join the visible text
 * pieces with " | ". The private helpers at the end find tiles and rows, fake drags, answer result
 * intents and build dates.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.timessquare.CalendarPickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.norviria.wlyxh100yjy.activity.AddGroupMsgActivity;
import com.norviria.wlyxh100yjy.activity.AttendanceActivity;
import com.norviria.wlyxh100yjy.activity.BindAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.ManageAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.SchoolInfoActivity;
import com.norviria.wlyxh100yjy.activity.SchoolNoticeActivity;
import com.norviria.wlyxh100yjy.activity.VideoListActivity;
import com.norviria.wlyxh100yjy.activity.VideoListBabyActivity;
import com.norviria.wlyxh100yjy.activity.VideoSeeActivity;
import com.norviria.wlyxh100yjy.activity.WebViewActivity;
import com.norviria.wlyxh100yjy.activity.WeekFooListActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.vo.HomeMenuVo;

import stubserver.PlatformServer;

/**
 * The school jobs, each from the app's start against the platform stand-in: notices, the school's
 * pages, attendance, cards and pick-up people, the week menu, cameras and video.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {
	/**
	 * Every account shares PW, and login always sends PW, so any mobile added here can log in
	 * through the helper.
	 */
	private static final String TEACHER = "13811112222", PARENT = "13822223333", PW = "abcdef";
	private PlatformServer server;
	/**
	 * Ids the server hands back, used to attach parents, notices, menus and cameras to the same
	 * school and class.
	 */
	private int school, cls;

	@Before
	public void seed() throws Exception {
		// A fresh server per test, so no accounts or records carry over. stop in @After must run
		// even when a test fails.
		server = PlatformServer.start();
		school = server.addSchool("实验小学", "北京", "SYXX");
		cls = server.addClass(school, "一班");
		// The teacher exists in every test; parents are added only by the tests that need one.
		server.addTeacher(TEACHER, PW, "王老师", cls);
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	@Test
	public void parentSeesTheNoticeATeacherPostedAndOpensIt() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		server.addSystemNotice("平台维护", "今晚平台维护");
		// The teacher's post screen in notice mode sends these fields (AddGroupMsgActivity.post).
		String key = login(TEACHER);
		JSONObject answer = post("http://api.example/notice/submit", TEACHER, key,
				"title", "春游通知", "content", "周五全班去公园春游，请带好水壶。", "images", "", "class_id", "" + cls);
		// The message holds the whole answer, so a failure shows what the server replied.
		assertEquals(answer.toJSONString(), "success", answer.getString("result"));

		// Every test calls AppRun.host before loginFromStart.
		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		Activity notices = tile(home, "学校通知");
		assertTrue(notices instanceof SchoolNoticeActivity);
		// The list loads in the background, so the test polls with waitFor instead of reading it
		// at once.
		AppRun.waitFor("the notice list", () -> AppRun.texts(notices).contains("春游通知"));
		String shown = AppRun.texts(notices);
		assertTrue(shown, shown.startsWith("学校通知"));
		assertTrue(shown, shown.contains("周五全班去公园春游"));
		// The system notice added above must stay out of this school list, but it must appear in
		// the message tab's list further down.
		assertTrue("a platform notice is not a school notice: " + shown, !shown.contains("平台维护"));
		// For the teacher, the same title button opens the compose screen.
		assertTrue("only teachers post notices", !notices.findViewById(R.id.btn_titlemenu).isShown());
		assertTrue("no more pages after a short one", !shown.contains("查看更多"));

		// rowOf climbs from the matching text to its list row, so the click lands on the row
		// itself.
		rowOf(notices, "春游通知").performClick();
		Intent page = AppRun.nextIntent();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The id in the submit answer links the opened page to this notice; for example, id 5
		// gives a url ending in /notice/5.html.
		assertTrue(page.getStringExtra("url").endsWith("/notice/" + answer.getJSONObject("data").getIntValue("id") + ".html"));

		// The message tab's notice entry lists the platform's notices with the school's.
		AppRun.click(home, R.id.tab_message);
		// The message list sits inside XH100LoadingLayout; getListView gives the inner ListView
		// that holds the rows.
		ListView messages = ((XH100LoadingLayout) home.findViewById(R.id.loadingview)).getListView();
		AppRun.waitFor("the notice entry", () -> AppRun.withText(messages, "学校通知") != null);
		View entry = rowOf(AppRun.withText(messages, "学校通知"));
		// performItemClick fires the list's item listener, which a plain click on the row view
		// would not reach.
		messages.performItemClick(entry, messages.getPositionForView(entry), 0);
		Activity all = AppRun.next();
		AppRun.waitFor("all notices", () -> AppRun.texts(all).contains("平台维护"));
		assertTrue(AppRun.texts(all), AppRun.texts(all).startsWith("通知公告") && AppRun.texts(all).contains("春游通知"));
	}

	@Test
	public void teacherPostsANoticeThroughTheAppPagesTheListAndOpensTheSchoolPages() throws Exception {
		// Twelve seeded notices plus the one posted below make 13, one more than a page.
		for (int i = 1; i <= 12; i++)
			server.addSchoolNotice(school, "第" + i + "号通知", "内容" + i);
		server.addSchoolInfo(school, 1003, "<html><body>招生</body></html>");
		server.addSchoolInfo(school, 1002, "<html><body>环境</body></html>");
		AppRun.host();
		Activity home = AppRun.loginFromStart(TEACHER, PW);
		Activity notices = tile(home, "学校通知");
		AppRun.waitFor("the school's notices", () -> AppRun.texts(notices).contains("第12号通知"));
		// The post screen in notice mode: a title, the text and the classes it goes to.
		AppRun.click(notices, R.id.btn_titlemenu);
		Activity compose = AppRun.next();
		assertTrue(compose instanceof AddGroupMsgActivity);
		AppRun.type(compose, R.id.edt_title, "春游通知");
		AppRun.type(compose, R.id.edt_input, "周五全班去公园春游");
		// The teacher's classes arrive in the background, so the test waits for the class row
		// before tapping it.
		AppRun.waitFor("the teacher's classes", () -> AppRun.withText(compose.findViewById(R.id.schoollist), "一班") != null);
		rowOf(compose, "一班").performClick();
		AppRun.click(compose, R.id.btn_titlemenu);
		// The compose screen finishing marks a successful post.
		AppRun.waitFor("the posted notice", compose::isFinishing);
		AppRun.waitFor("the list with the new notice", () -> AppRun.texts(notices).contains("春游通知"));

		// Twelve a page: the thirteenth comes with the next page.
		ListView list = ((XH100LoadingLayout) notices.findViewById(R.id.listview)).getListView();
		toEnd(list);
		// Newest first: the first page holds the posted notice and notices 12 down to 2, which
		// leaves notice 1 for the second page.
		assertTrue(AppRun.texts(notices), AppRun.texts(notices).contains("第2号通知") && !AppRun.texts(notices).contains("第1号通知"));
		rowOf(notices, "查看更多").performClick();
		// Each poll scrolls to the end again, because the new page's rows are added below the old
		// end.
		AppRun.waitFor("the next page", () -> {
			toEnd(list);
			return AppRun.texts(notices).contains("第1号通知");
		});
		assertTrue("the last page ends the list", !AppRun.texts(notices).contains("查看更多"));

		Activity info = tile(home, "校园风采");
		assertTrue(info instanceof SchoolInfoActivity);
		AppRun.waitFor("the school's pages", () -> AppRun.texts(info).contains("招生信息"));
		// The pages show in an order that differs from the order they were added in, so this check
		// covers the ordering on screen.
		assertTrue(AppRun.texts(info), AppRun.texts(info).endsWith("教学环境 | > | 招生信息 | > |"));
		rowOf(info, "招生信息").performClick();
		Intent page = AppRun.nextIntent();
		assertEquals("招生信息", page.getStringExtra("title"));
		// The url is built from the school id and the info id; for example, school 1 gives
		// /guanggao/school1_1003.html.
		assertTrue(page.getStringExtra("url").endsWith("/guanggao/school" + school + "_1003.html"));
	}

	@Test
	public void parentSeesTheSwipesOfTheChosenDayAndPullsForNewOnes() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		// The child's card and a pick-up person with a card of their own, as the app's screens send them.
		String key = login(PARENT);
		// addParent gives the parent the child 小明; babyOf reads that child's id from the server.
		int baby = babyOf(PARENT, key);
		post("http://api.example/card/bind", PARENT, key, "baby_id", "" + baby, "card", "C1001");
		// The pick-up person has a card of their own, C2002, so their swipes show by their name
		// and relation.
		post("http://api.example/app/custodyAdd", PARENT, key, "babyId", "" + baby, "name", "李奶奶",
				"custodyMobile", "13900001111", "relation", "奶奶", "card", "C2002");
		// Both dates are yyyy-MM-dd strings, the same form the swipe times use.
		String today = day(0), yesterday = day(-1);
		server.swipeCard("C1001", "in", today + " 08:01:00");
		server.swipeCard("C2002", "out", yesterday + " 16:40:00");

		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		Activity att = tile(home, "出勤记录");
		assertTrue(att instanceof AttendanceActivity);
		AppRun.waitFor("today's swipes", () -> AppRun.texts(att).contains("入园"));
		// A child's row reads name, time, direction.
		assertTrue(AppRun.texts(att), AppRun.texts(att).contains("小明 | " + today + " 08:01:00 | 入园"));
		// Only the chosen day shows, and the pick-up swipe was yesterday.
		assertTrue(!AppRun.texts(att).contains("李奶奶"));

		AppRun.click(att, R.id.btn_titlemenu);
		// The title button opens a date dialog; findOf digs the CalendarPickerView out of its view
		// tree.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		CalendarPickerView calendar = (CalendarPickerView) findOf(picker.getWindow().getDecorView(), CalendarPickerView.class);
		calendar.selectDate(new SimpleDateFormat("yyyy-MM-dd").parse(yesterday));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("yesterday's swipes", () -> AppRun.texts(att).contains("李奶奶"));
		// A pick-up person's row adds the relation after the name.
		assertTrue(AppRun.texts(att), AppRun.texts(att).contains("李奶奶 | 奶奶 | " + yesterday + " 16:40:00 | 离园"));
		assertTrue(!AppRun.texts(att).contains("小明 |"));

		// This swipe is added after the list has loaded, so only a pull to refresh can show it.
		server.swipeCard("C1001", "out", yesterday + " 17:05:00");
		// A downward pull on the inner list from y 10 to y 400.
		drag(((XH100LoadingLayout) att.findViewById(R.id.listview)).getListView(), 10, 400);
		AppRun.waitFor("the new swipe", () -> AppRun.texts(att).contains("17:05:00"));
		assertTrue(AppRun.texts(att), AppRun.texts(att).contains("小明 | " + yesterday + " 17:05:00 | 离园"));

		// an arrow asks for the first day of the week it moves to; a week newer than the one shown stays reachable
		String lastWeek = new SimpleDateFormat("yyyy-MM-dd").format(DateUtil.getWeekStartAndEnd(-1)[0]);
		// The swipe falls on that week's first day, which the left arrow is expected to load.
		server.swipeCard("C1001", "in", lastWeek + " 07:55:00");
		AppRun.click(att, R.id.layout_btn_left);
		AppRun.waitFor("last week's first day", () -> AppRun.texts(att).contains(lastWeek + " 07:55:00"));
		// Two steps back and one forward leave the shown week older than the current one, so the
		// right arrow must stay usable.
		AppRun.click(att, R.id.layout_btn_left);
		AppRun.click(att, R.id.layout_btn_right);
		assertTrue(att.findViewById(R.id.img_right).isEnabled());
	}

	@Test
	public void parentBindsACardThenAddsChangesAndDeletesAPickUpPerson() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		Activity bind = tile(home, "出勤记录");
		// Without a bound card, the tile shows this toast and opens the bind screen instead of the
		// attendance list.
		assertEquals("请先绑定考勤卡！", ShadowToast.getTextOfLatestToast());
		assertTrue(bind instanceof BindAttenCardActivity);
		AppRun.waitFor("the child", () -> AppRun.texts(bind).contains("小明 | 实验小学 一班"));
		AppRun.click(bind, R.id.btn_bind);
		// An empty card number is refused and the screen stays open.
		AppRun.waitFor("the refusal", () -> "请输入考勤卡号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!bind.isFinishing());
		AppRun.type(bind, R.id.edt_number, "C3003");
		AppRun.click(bind, R.id.btn_bind);
		AppRun.waitFor("the bound card", bind::isFinishing);
		Activity manage = AppRun.next();
		assertTrue(manage instanceof ManageAttenCardActivity);
		// After binding, the bind screen finishes and the card screen opens with the new card.
		AppRun.waitFor("the card", () -> AppRun.texts(manage).contains("小明 | 实验小学 一班 | C3003 |"));
		AppRun.click(manage, R.id.attendence_layout);
		Activity unbind = AppRun.next();
		AppRun.waitFor("the card", () -> AppRun.texts(unbind).contains("C3003"));
		AppRun.click(unbind, R.id.btn_bind);
		assertEquals("unbinding goes through customer service", "请联系客户进行解绑!", ShadowToast.getTextOfLatestToast());

		// Adding: a photo is needed first; the gallery picks one and the crop screen writes it where the app asked.
		AppRun.click(manage, R.id.btn_add);
		Activity add = AppRun.next();
		AppRun.type(add, R.id.edt_name, "李奶奶");
		AppRun.type(add, R.id.edt_relation, "奶奶");
		AppRun.type(add, R.id.edt_phone, "13900001111");
		AppRun.click(add, R.id.btn_save);
		// Saving without a photo is refused before anything is sent.
		assertEquals("请选择照片!", ShadowToast.getTextOfLatestToast());
		// Without this pause, the tap on the head image can arrive before the add screen has
		// finished starting.
		settle();
		AppRun.click(add, R.id.head);
		// The first choice of the photo dialog starts the gallery pick for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Answering the gallery pick with an image uri makes the app start the crop screen next.
		answer(add, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// peek leaves the crop request queued, so answer below can still take it.
		Intent crop = shadowOf(add).peekNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the cropped photo from the output uri it asked for, so real jpeg bytes are
		// registered there.
		shadowOf(add.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(jpeg()));
		// The crop's answer carries no data; the photo is read from the output uri.
		answer(add, new Intent());
		AppRun.click(add, R.id.btn_save);
		AppRun.waitFor("the added person", () -> AppRun.texts(manage).contains("李奶奶"));
		assertTrue(AppRun.texts(manage), AppRun.texts(manage).contains("李奶奶 | 奶奶 | 13900001111 | 编辑 | 删除"));

		// The card screen has one person, so the first btn_edt belongs to that row.
		AppRun.click(manage, R.id.btn_edt);
		Activity edit = AppRun.next();
		assertTrue(AppRun.texts(edit), AppRun.texts(edit).startsWith("编辑接送人"));
		AppRun.type(edit, R.id.edt_relation, "外婆");
		AppRun.click(edit, R.id.btn_save);
		AppRun.waitFor("the changed person", () -> AppRun.texts(manage).contains("李奶奶 | 外婆"));

		AppRun.click(manage, R.id.btn_edt);
		edit = AppRun.next();
		AppRun.click(edit, R.id.btn_del);
		AppRun.waitFor("the deleted person", () -> !AppRun.texts(manage).contains("李奶奶"));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// This checks the server's records, not only the screen.
		String key = login(PARENT);
		assertEquals(0, post("http://api.example/custody/list", PARENT, key, "baby", "" + babyOf(PARENT, key)).getJSONArray("data").size());
	}

	@Test
	public void parentDeletesAPickUpPersonFromItsRow() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		String key = login(PARENT);
		int baby = babyOf(PARENT, key);
		post("http://api.example/card/bind", PARENT, key, "baby_id", "" + baby, "card", "C1001");
		post("http://api.example/app/custodyAdd", PARENT, key, "babyId", "" + baby, "name", "李奶奶",
				"custodyMobile", "13900001111", "relation", "奶奶", "card", "C2002");
		post("http://api.example/app/custodyAdd", PARENT, key, "babyId", "" + baby, "name", "张爷爷",
				"custodyMobile", "13900002222", "relation", "爷爷", "card", "C2003");

		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		// The test waits until the app has stored a chosen child before it opens the More tab.
		AppRun.waitFor("the child chosen", () -> Setting.getInstance(home).getUsedChooice2().getStudentId() != 0);
		AppRun.click(home, R.id.layout_more);
		AppRun.waitFor("the More tab", () -> AppRun.texts(home).contains("考勤卡设置"));
		AppRun.click(home, R.id.layout_attencard);
		Activity manage = AppRun.next();
		AppRun.waitFor("the pick-up people", () -> AppRun.texts(manage).contains("张爷爷"));
		// With two people, the button is taken from 李奶奶's own row; a lookup on the whole screen
		// would find the first row's button.
		rowOf(manage, "李奶奶").findViewById(R.id.btn_del).performClick();
		// Deleting asks for confirmation in a dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		AppRun.waitFor("the row gone", () -> !AppRun.texts(manage).contains("李奶奶"));
		assertTrue(AppRun.texts(manage), AppRun.texts(manage).contains("张爷爷 | 爷爷 | 13900002222"));
		// A fresh key is used to check that the server kept only the other person.
		key = login(PARENT);
		JSONArray left = post("http://api.example/custody/list", PARENT, key, "baby", "" + baby).getJSONArray("data");
		assertEquals(1, left.size());
		assertEquals("张爷爷", left.getJSONObject(0).getString("name"));
	}

	@Test
	public void parentReadsTheMenuOfTheChosenWeek() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and (d+5)%7 counts the days since Monday.
		// Monday (2) gives 0, Wednesday (4) gives 2, Sunday (1) gives 6, so monday is the offset
		// back to this week's Monday.
		int monday = -((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
		server.addWeekFood(school, day(monday) + " 07:30:00", 1, "牛奶 鸡蛋");
		server.addWeekFood(school, day(monday) + " 11:30:00", 4, "米饭 番茄炒蛋");
		// Monday minus five days is the Wednesday of the week before, the day checked after the
		// picker.
		server.addWeekFood(school, day(monday - 5) + " 11:30:00", 4, "面条 青菜");
		// The same day's lunch at another school must not show.
		server.addWeekFood(server.addSchool("二小", "北京", "EX"), day(monday) + " 11:30:00", 4, "别校的饭");

		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		Activity menu = tile(home, "每周食谱");
		assertTrue(menu instanceof WeekFooListActivity);
		AppRun.waitFor("this week's menu", () -> AppRun.texts(menu).contains("番茄炒蛋"));
		// The week header shows Monday's date in the yyyy年MM月dd form.
		String header = new SimpleDateFormat("yyyy年MM月dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(day(monday)));
		assertTrue(AppRun.texts(menu), AppRun.texts(menu).contains(header + " | 周一 | 早餐 | 牛奶 鸡蛋 | 午餐 | 米饭 番茄炒蛋 |"));
		assertTrue(!AppRun.texts(menu).contains("面条") && !AppRun.texts(menu).contains("别校"));

		AppRun.click(menu, R.id.btn_titlemenu);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((CalendarPickerView) findOf(picker.getWindow().getDecorView(), CalendarPickerView.class))
				.selectDate(new SimpleDateFormat("yyyy-MM-dd").parse(day(monday - 5)));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("last week's menu", () -> AppRun.texts(menu).contains("面条 青菜"));
		assertTrue(AppRun.texts(menu), AppRun.texts(menu).contains("周三 | 午餐 | 面条 青菜 |"));
		assertTrue(!AppRun.texts(menu).contains("牛奶"));
	}

	@Test
	public void teacherSwitchesACameraAppliesForOneAndSetsItsOpenTimes() throws Exception {
		// A new camera starts open, as the first check shows.
		server.addCamera(school, "UUID-001", "大门", "校门口");
		AppRun.host();
		Activity home = AppRun.loginFromStart(TEACHER, PW);
		// Waiting for the tile grid means home has finished loading before the More tab is tapped.
		AppRun.waitFor("the tabs", () -> home.findViewById(R.id.gridview) != null);
		AppRun.click(home, R.id.tab_more);
		Activity cameras = cameras(home, "大门");
		assertTrue(AppRun.texts(cameras), AppRun.texts(cameras).contains("大门 | 已开放"));
		rowOf(cameras, "大门").findViewById(R.id.mTogBtn_state).performClick();
		// The latest dialog existing but no longer showing means the save request has come back.
		AppRun.waitFor("the switch saved", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

		AppRun.click(cameras, R.id.btn_titlemenu);
		Activity apply = AppRun.next();
		AppRun.type(apply, R.id.et_camera_name, "教室");
		AppRun.click(apply, R.id.btn_titlemenu);
		// A name alone is refused until a UUID is typed.
		assertEquals("请输入UUID!", ShadowToast.getTextOfLatestToast());
		AppRun.type(apply, R.id.et_camera_uuid, "UUID-002");
		AppRun.click(apply, R.id.btn_titlemenu);
		AppRun.waitFor("the application", apply::isFinishing);

		cameras = cameras(home, "教室");
		// The switch closed 大门, and the newly applied camera lists as open.
		assertTrue(AppRun.texts(cameras), AppRun.texts(cameras).contains("大门 | 已关闭 | 教室 | 已开放"));
		rowOf(cameras, "大门").performClick();
		Activity info = AppRun.next();
		AppRun.waitFor("the camera's details", () -> AppRun.texts(info).contains("UUID:UUID-001"));
		AppRun.click(info, R.id.add);
		// add creates an empty time period as the list's first row.
		View period = ((ListView) info.findViewById(R.id.listview)).getChildAt(0);
		pickTime(period.findViewById(R.id.stime), 8, 0);
		pickTime(period.findViewById(R.id.etime), 11, 30);
		AppRun.click(info, R.id.btn_titlemenu);
		AppRun.waitFor("the saved times", info::isFinishing);

		// Reopening reads the times back from the server, not from the closed screen.
		rowOf(cameras(home, "大门"), "大门").performClick();
		Activity reopened = AppRun.next();
		AppRun.waitFor("the stored times", () -> AppRun.texts(reopened).contains("11:30"));
		assertTrue(AppRun.texts(reopened), AppRun.texts(reopened).contains("UUID:UUID-001 | 大门 | 校门口 | 开放时间 | 08:00 | 至 | 11:30 | 添加时间段"));
	}

	@Test
	public void teacherOpensTheSchoolCamerasWhichHaveNoStreamHere() throws Exception {
		// The school's camera manager uploads the recorder's device list, as the video screen sends it.
		String manager = "13800000001";
		server.addTeacher(manager, PW, "管理员", cls);
		// An ordered JSONObject keeps the fields in the order they were put.
		JSONObject device = new JSONObject(true);
		device.put("id", "DEV-1");
		device.put("deviceName", "大门");
		device.put("isLogin", 1);
		device.put("chnIndex", 1);
		device.put("chnName", "通道1");
		device.put("devGuid", "UUID-001");
		// jsonList is a JSON array string holding the single device.
		post("https://api.school.example/app/syncamera", manager, login(manager), "jsonList", "[" + device.toJSONString() + "]");

		AppRun.host();
		Activity home = AppRun.loginFromStart(TEACHER, PW);
		Activity videos = tile(home, "看孩子");
		assertTrue(videos instanceof VideoListActivity);
		// No recorder answers here, so its login fails and only the platform's camera list fills
		// the screen.
		AppRun.waitFor("the recorder's answer", () -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.waitFor("the school's cameras", () -> AppRun.texts(videos).contains("大门"));
		assertTrue("only the camera managers upload lists", !videos.findViewById(R.id.btn_upload_cameralist).isShown());

		Gallery gallery = (Gallery) videos.findViewById(R.id.gallery);
		// A gallery item click opens the viewing screen for that camera.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Activity see = AppRun.next();
		assertTrue(see instanceof VideoSeeActivity);
		assertEquals("打开视频流失败", ShadowToast.getTextOfLatestToast());
		assertTrue("no loading left up for a stream that never opened",
				ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppRun.texts(see), AppRun.texts(see).contains("大门"));
		// The controls are wired only after the screen's start work, so the test waits for a
		// listener.
		AppRun.waitFor("the camera's controls", () -> see.findViewById(R.id.btn_left).hasOnClickListeners());
		AppRun.click(see, R.id.btn_left);
		// With no recorder, the control call fails with -1 in the toast.
		assertEquals("控制失败:-1", ShadowToast.getTextOfLatestToast());
	}

	/** A parent's baby-online list comes only once the recorder (absent here) has listed its devices. */
	@Test
	public void parentsBabyOnlineListWaitsForTheRecorder() throws Exception {
		server.addParent(PARENT, PW, "小明", cls);
		AppRun.host();
		Activity online = tile(AppRun.loginFromStart(PARENT, PW), "宝宝在线");
		assertTrue(online instanceof VideoListBabyActivity);
		AppRun.waitFor("the recorder's answer", () -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.waitFor("the list button", () -> online.findViewById(R.id.btn_list).hasOnClickListeners());
		AppRun.click(online, R.id.btn_list);
		// With no device list from the recorder, the list button has nothing to show.
		assertEquals("列表为空！", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- a user's ways and the platform

	/** Taps the home menu's tile of that name and shows the screen it opens. */
	private static Activity tile(Activity home, String name) {
		// The menu arrives in the background; position returns -1 until the grid and its adapter
		// exist, so the grid is looked up again after the wait.
		AppRun.waitFor("the home tile " + name, () -> position((GridView) home.findViewById(R.id.gridview), name) >= 0);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// A GridView only creates views for the cells on screen, so the tile is scrolled into view
		// before withText looks for it.
		grid.setSelection(position(grid, name));
		AppRun.idle(100);
		View v = AppRun.withText(grid, name);
		assertTrue("home tile " + name + " in " + AppRun.texts(home), v != null);
		v.performClick();
		AppRun.idle(100);
		return AppRun.next();
	}

	/**
	 * Returns the tile's adapter index by module name, or -1 when there is no grid, no adapter or
	 * no matching tile.
	 */
	private static int position(GridView grid, String name) {
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			if (name.equals(((HomeMenuVo) grid.getAdapter().getItem(i)).getModuleName()))
				return i;
		return -1;
	}

	private static void toEnd(ListView list) {
		// Scrolling to the last row makes the end rows exist so their texts can be read.
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
	}

	/** The list row (the child of the list) that shows the text. */
	private static View rowOf(Activity a, String text) {
		View v = AppRun.withText(a.getWindow().getDecorView(), text);
		assertTrue(text + " on " + AppRun.texts(a), v != null);
		return rowOf(v);
	}

	private static View rowOf(View v) {
		// Climbs parents until the parent is an AdapterView, so v must sit inside a list or grid.
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		return v;
	}

	/** Lets a screen's background start (which shows nothing) finish: 300 ms of the phone's time. */
	private static void settle() {
		// end is fixed once, and waitFor polls until the clock passes it.
		long end = System.currentTimeMillis() + 300;
		AppRun.waitFor("the screen's start", () -> System.currentTimeMillis() > end);
	}

	/** Opens the camera list from the more tab and waits for the camera of that name. */
	private static Activity cameras(Activity home, String name) {
		home.findViewById(R.id.layout_camera).performClick();
		Activity a = AppRun.next();
		AppRun.waitFor("the camera " + name, () -> AppRun.texts(a).contains(name));
		return a;
	}

	/** Taps a time and sets it in the time picker that opens. */
	private static void pickTime(View time, int hour, int minute) {
		time.performClick();
		// The latest dialog must be the time picker that this click just opened.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	/** Hands the screen the answer of the system screen it started for a result (picker, crop). */
	private static void answer(Activity a, Intent data) {
		// get takes the request off the queue, and receiveResult needs its original intent to
		// match the request.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
		AppRun.idle(100);
	}

	/** A small photo as a camera app writes it. */
	private static byte[] jpeg() {
		// A plain 30 by 40 one-colour image, compressed at quality 90.
		Bitmap bm = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(200, 120, 60));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The day so many days from today, as the platform writes it. */
	private static String day(int offset) {
		// The long constant keeps offset times a day's milliseconds in long; for example, -1 gives
		// yesterday.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static int babyOf(String mobile, String key) throws Exception {
		// Takes the first child in the parent's baby list.
		return post("http://api.example/baby/list", mobile, key).getJSONArray("data").getJSONObject(0).getIntValue("id");
	}

	/** A finger pulling the list from fromY to toY, then lifted. */
	private static void drag(View list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at fromY, makes ten moves 20 ms apart, then lifts at 220 ms; from
		// 10 to 400 the moves reach 49, 88, and so on up to 400.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
		AppRun.idle(100);
	}

	/**
	 * Depth first; v itself counts, and the first match wins.
	 */
	private static View findOf(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findOf(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Logs in on the platform as another phone would, and returns the session's secret key. */
	private static String login(String mobile) throws Exception {
		// Login sends no mobile and no key, since there is no session yet.
		return post("http://api.example/auth/login", null, null, "account", mobile, "password", PW).getJSONObject("data").getString("secret_key");
	}

	/** Posts the fields RequestUtil.parse makes (token, param, mobile, secretkey, code). */
	private static JSONObject post(String url, String mobile, String key, String... kv) throws Exception {
		// kv holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		JSONObject param = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			param.put(kv[i], kv[i + 1]);
		// token and code are always 1, and param is the URL-encoded JSON of the pairs.
		StringBuilder form = new StringBuilder("token=1&code=1&param=").append(URLEncoder.encode(param.toJSONString(), "UTF-8"));
		if (mobile != null)
			form.append("&mobile=").append(mobile).append("&secretkey=").append(key);
		// Turning on output makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw, which fails the test.
		try (InputStream in = c.getInputStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
