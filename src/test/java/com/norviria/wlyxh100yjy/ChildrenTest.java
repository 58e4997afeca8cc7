/*
 * Drives the app end to end under Robolectric against a PlatformServer started before each test.
 * Each test seeds the server with accounts, children, watches, schools or classes, then calls
 * AppRun.host, logs in from the launcher and walks the screens with AppRun's taps and waits. The
 * results other phone screens would give (gallery, crop, contacts) are handed in by answer, and
 * the phone's contacts and SMS service come from the Contacts provider and a proxy binder. Checks
 * read views, toasts, dialogs and the app's Setting, and, through post, the server itself.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.internal.telephony.ISms;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.activity.AddBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceCityActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceSchoolActivity;
import com.norviria.wlyxh100yjy.activity.EditBabyActivity;
import com.norviria.wlyxh100yjy.activity.InfoBabyActivity;
import com.norviria.wlyxh100yjy.activity.ShareActivity;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.MyLetterAlistView;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import stubserver.PlatformServer;

/**
 * A parent's children, from the app's start against the platform stand-in: add, edit, view and
 * unbind the watch, choose the current one, delete, share; and the city, school and class
 * choosers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
	/**
	 * The parent account most tests add before host(); the teacher test reuses only PW.
	 */
	private static final String PARENT = "13811110001", PW = "abcdef";
	/**
	 * Set in start before every test; each test seeds it before AppRun.host so the data exists
	 * before the app logs in.
	 */
	private PlatformServer server;

	@Before
	public void start() throws Exception {
		// Paired with stop: @After runs even when a test throws.
		server = PlatformServer.start();
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	@Test
	public void aNewParentAddsAChildWithHeadImageAndBirthday() {
		server.addParent(PARENT, PW);
		// host comes after seeding and before any screen starts.
		AppRun.host();
		Activity home = AppRun.loginFromStart(PARENT, PW);
		// no child yet: the home tab asks for one
		AlertDialog ask = alert("你还没有添加孩子，请先添加孩子!");
		// The positive button starts the add screen; idle lets the click's posted work run before
		// next reads the started intent.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		Activity add = AppRun.next();
		assertTrue(add instanceof AddBabyActivity);

		// Save with neither name nor birthday shows the name toast, so the name is checked before
		// the birthday.
		AppRun.click(add, R.id.button_save);
		assertEquals("请输入名字!", ShadowToast.getTextOfLatestToast());
		AppRun.type(add, R.id.babyname, "小明");
		AppRun.click(add, R.id.button_save);
		assertEquals("请选择生日日期!", ShadowToast.getTextOfLatestToast());

		// a birthday in the future is refused, a past one is shown
		pickDate(add, 2099, 0, 1);
		// A year of 2099 is refused and the birthday label keeps its initial text.
		assertEquals("请选择正确的时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择", text(add, R.id.birthday));
		// DatePicker months are zero-based: 2016, 4, 1 is 1 May, shown here without zero padding
		// as 2016-5-1.
		pickDate(add, 2016, 4, 1);
		assertEquals("2016-5-1", text(add, R.id.birthday));

		// the head: a picture from the gallery, cropped by the phone's crop screen
		AppRun.click(add, R.id.header);
		// Item 0 of the header's chooser leads to the gallery, as the ACTION_PICK check in answer
		// confirms.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		AppRun.idle(100);
		answer(add, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The 150×150 bitmap is the crop screen's "data" extra; its width is checked again once
		// the head comes back from the server.
		answer(add, "com.android.camera.action.CROP",
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		((RadioButton) add.findViewById(R.id.girl)).setChecked(true);
		((RadioButton) add.findViewById(R.id.check_mother)).setChecked(true);
		AppRun.click(add, R.id.button_save);
		// Saving goes through the network, so the screen finishes only after the server answers.
		AppRun.waitFor("the child saved", () -> add.isFinishing());
		// home started the add screen for a result; this delivers it so home takes the new child.
		AppRun.returnResult(add, home);

		// the home tab takes the new child, and the child list shows it with its uploaded head
		AppRun.waitFor("the home title", () -> text(home, R.id.tv_title).startsWith("小明("));
		Activity children = openChildren(home);
		// Position 1 is the first child, since position 0 is the pull header.
		View row = row(children, 1);
		assertEquals("小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		String head = Setting.getInstance(home).getUsedChooice2().getTopImage();
		// The uploaded head's file name comes from the current child in Setting; the file must
		// exist under the oss.root system property (target/oss when unset) in xh100/touxiang.
		assertTrue(head, new File(System.getProperty("oss.root", "target/oss"), "xh100/touxiang/" + head).isFile());
		ImageView headView = (ImageView) row.findViewById(R.id.img_head);
		// The row's image loads asynchronously, so the test waits until a 150-px-wide drawable
		// arrives.
		AppRun.waitFor("the head served back", () -> headView.getDrawable().getIntrinsicWidth() == 150);
		assertEquals("女", Setting.getInstance(home).getUsedChooice2().getSex());
		assertEquals("妈妈", Setting.getInstance(home).getUsedChooice2().getRelation());
	}

	@Test
	public void editingAChildShowsOnItsInfo() {
		server.addParent(PARENT, PW);
		// The last argument is the watch's IMEI; null adds the child with no watch.
		server.addChild(PARENT, "小明", "男", "2015-03-05", null);
		AppRun.host();
		Activity home = waitForChild(AppRun.loginFromStart(PARENT, PW), "小明");
		Activity info = openInfo(openChildren(home), 1);
		// The info screen fills from the network, so its name is awaited before other fields are
		// read.
		AppRun.waitFor("the info", () -> "小明".equals(text(info, R.id.baby_name)));
		assertEquals("2015-03-05", text(info, R.id.birthday));

		AppRun.click(info, R.id.btn_titlemenu);
		Activity edit = AppRun.next();
		assertTrue(edit instanceof EditBabyActivity);
		AppRun.waitFor("the filled form", () -> "小明".equals(text(edit, R.id.babyname)));
		assertEquals("2015-03-05", text(edit, R.id.birthday));
		assertTrue(((RadioButton) edit.findViewById(R.id.boy)).isChecked());
		// A name of only spaces gets the same toast as an empty one.
		AppRun.type(edit, R.id.babyname, "  ");
		AppRun.click(edit, R.id.button_save);
		assertEquals("请输入名字!", ShadowToast.getTextOfLatestToast());

		AppRun.type(edit, R.id.babyname, "明明");
		((RadioButton) edit.findViewById(R.id.girl)).setChecked(true);
		// Month 8 is September: the info screen later shows 2014-09-09, zero-padded unlike the add
		// screen's label.
		pickDate(edit, 2014, 8, 9);
		AppRun.click(edit, R.id.button_save);
		AppRun.waitFor("the change saved", () -> edit.isFinishing());
		// info started the edit for a result; returning it makes info reload the child.
		AppRun.returnResult(edit, info);
		AppRun.waitFor("the info reloaded", () -> "明明".equals(text(info, R.id.baby_name)));
		assertEquals("女", text(info, R.id.sex));
		assertEquals("2014-09-09", text(info, R.id.birthday));
		// The home title follows too, since the edited child is the current one.
		assertTrue(text(home, R.id.tv_title).startsWith("明明("));
	}

	@Test
	public void theInfoShowsTheWatchAndUnbindsIt() {
		server.addParent(PARENT, PW);
		server.addWatch("860000000000001", "13700000001", "123456");
		// The child is bound to the watch added just before, by its IMEI.
		server.addChild(PARENT, "小红", "女", "2014-06-01", "860000000000001");
		AppRun.host();
		Activity children = openChildren(waitForChild(AppRun.loginFromStart(PARENT, PW), "小红"));
		Activity info = openInfo(children, 1);
		AppRun.waitFor("the info", () -> "860000000000001".equals(text(info, R.id.tv_imei)));
		assertEquals("13700000001", text(info, R.id.tv_phone));
		assertEquals("删除手表信息", text(info, R.id.btn_delete));
		AppRun.click(info, R.id.btn_delete);
		// Unbinding finishes the info screen; the child list is still there, so row 1 can be
		// opened again.
		AppRun.waitFor("the watch unbound", () -> info.isFinishing());

		Activity again = openInfo(children, 1);
		AppRun.waitFor("the info", () -> "小红".equals(text(again, R.id.baby_name)));
		// After unbinding, the IMEI reads empty and the button offers binding instead of deleting.
		assertEquals("", text(again, R.id.tv_imei));
		assertEquals("绑定手表", text(again, R.id.btn_delete));
	}

	@Test
	public void choosingTheCurrentChildMovesTheHomeTabAndDeletingItClearsTheChoice() {
		server.addParent(PARENT, PW);
		server.addChild(PARENT, "大宝", "男", "2012-01-01", null);
		server.addChild(PARENT, "二宝", "女", "2015-01-01", null);
		// Each child is enrolled in a class of its own school, and each school has one notice, so
		// the message tab's text tells which child is current.
		int one = server.addSchool("一小", "北京", "YX"), two = server.addSchool("二小", "北京", "EX");
		server.enrol(PARENT, "大宝", server.addClass(one, "一班"));
		server.enrol(PARENT, "二宝", server.addClass(two, "一班"));
		server.addSchoolNotice(one, "运动会", "周五开运动会");
		server.addSchoolNotice(two, "春游", "周六去春游");
		AppRun.host();
		Activity home = waitForChild(AppRun.loginFromStart(PARENT, PW), "大宝");
		AppRun.click(home, R.id.tab_message);
		AppRun.waitFor("大宝's school news", () -> AppRun.texts(home).contains("运动会"));
		Activity children = openChildren(home);
		// Row 2 is the second child; its img_stat makes it the current one and the list finishes.
		row(children, 2).findViewById(R.id.img_stat).performClick();
		AppRun.waitFor("the choice", () -> children.isFinishing());
		assertEquals("二宝", Setting.getInstance(home).getUsedChooice2().getName());
		waitForChild(home, "二宝");
		// the message tab reloads for the child chosen
		AppRun.click(home, R.id.tab_message);
		AppRun.waitFor("二宝's school news", () -> AppRun.texts(home).contains("春游"));

		// the list marks the current child; deleting it clears the choice
		Activity again = openChildren(home);
		ImageView stat = (ImageView) row(again, 2).findViewById(R.id.img_stat);
		// getCreatedFromResId shows which drawable marks the current child's row.
		assertEquals(R.drawable.icon_more_exchange, shadowOf(stat.getDrawable()).getCreatedFromResId());
		// A long click on a row asks to confirm deletion.
		row(again, 2).performLongClick();
		alert("是否删除对象？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With one child left the count is 4: the header, 大宝, the row holding btn_add (as the city
		// test uses it) and one further item.
		AppRun.waitFor("the list without 二宝", () -> list(again).getCount() == 4);
		assertEquals("大宝", ((TextView) row(again, 1).findViewById(R.id.tv_name)).getText().toString());
		// The deleted child was the current one, so the choice falls back to id 0.
		assertEquals(0, Setting.getInstance(home).getUsedChooice2().getId());
	}

	@Test
	public void sharingAChildInvitesAContactWhoseAccountThenListsIt() {
		server.addParent(PARENT, PW);
		server.addChild(PARENT, "乐乐", "男", "2013-02-02", null);
		server.addParent("13900001111", "qwerty");
		// The contact's number keeps its space and hyphen; the dialog and the SMS destination show
		// it verbatim, while the invited account is the bare digits.
		Contacts.number = "139 0000-1111";
		// the phone's contacts and SMS service (the host's part)
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Every ISms call goes to this proxy: asBinder yields a new Binder, int methods return 1,
		// boolean methods false, and the rest null. The sent SMS is read from SmsManager's shadow,
		// not from here.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, m, args) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == int.class ? (Object) 1 : m.getReturnType() == boolean.class ? (Object) false : null));
		AppRun.host();
		Activity home = waitForChild(AppRun.loginFromStart(PARENT, PW), "乐乐");
		AppRun.click(home, R.id.tab_more);
		AppRun.click(home, R.id.layout_share);
		Activity share = AppRun.next();
		assertTrue(share instanceof ShareActivity);
		assertEquals("我正在用XH100守护乐乐，邀请你一起关注！", text(share, R.id.tv_content));
		AppRun.click(share, R.id.btn_share);
		// The picked contact URI has id 1, the one contact Contacts returns.
		answer(share, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		AlertDialog confirm = alert("确认发短信给:139 0000-1111 邀请TA参与使用?");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the share sent", () -> share.isFinishing());
		// The invitation goes out as a multipart text, so the multipart parameters hold its
		// address.
		assertEquals("139 0000-1111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

		// the invited account is offered the child at its login, takes it, and lists it
		JSONObject user = post("http://api.example/auth/login", null, "account", "13900001111", "password", "qwerty").getJSONObject("data");
		JSONObject offer = user.getJSONObject("new_baby_info");
		assertEquals("乐乐", offer.getString("shareBabyName"));
		// as is the mobile and secret key pair that post sends for calls made as an account.
		String[] as = { "13900001111", user.getString("secret_key") };
		// Binding by shareCode, with a relation, is what puts the child in this account's list.
		post("http://school-service.example/baby/bind", as, "baby_card_id", offer.getString("shareCode"), "relation", "妈妈");
		JSONArray babies = post("http://api.example/baby/list", as).getJSONArray("data");
		// Index 0, since the invited account had no child before.
		assertEquals("乐乐", babies.getJSONObject(0).getString("name"));
	}

	@Test
	public void theNewChildScreenChoosesACityThenASchoolOfIt() {
		server.addParent(PARENT, PW);
		server.addChild(PARENT, "大宝", "男", "2012-01-01", null);
		server.addSchool("西湖小学", "杭州", "XHXX");
		server.addSchool("实验小学", "北京", "SYXX");
		AppRun.host();
		Activity children = openChildren(waitForChild(AppRun.loginFromStart(PARENT, PW), "大宝"));
		row(children, 2).findViewById(R.id.btn_add).performClick();
		Activity add = AppRun.next();
		assertTrue(add instanceof AddBabyActivity);
		AppRun.click(add, R.id.layout_school);
		assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());

		AppRun.click(add, R.id.layout_city);
		Activity city = AppRun.next();
		assertTrue(city instanceof ChooiceCityActivity);
		ListView cities = (ListView) city.findViewById(R.id.listview);
		// The city list fills asynchronously; the wait ends when ten entries are there.
		AppRun.waitFor("the cities", () -> cities.getCount() == 10);
		// the letter index moves the list to the first city of a letter
		MyLetterAlistView letters = (MyLetterAlistView) city.findViewById(R.id.cityLetterListView);
		// The touch y is 19.5/27 of the letter bar's height, the middle of the twentieth of 27
		// equal bands; the assertion fixes which first city that touch scrolls to.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 19.5f / 27, 0));
		AppRun.idle(100);
		assertEquals("上海市", ((TextView) cities.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Typing in the search box filters the list down to one city.
		AppRun.type(city, R.id.edt_search, "杭");
		AppRun.idle(100);
		assertEquals(1, cities.getCount());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		AppRun.returnResult(city, add);
		// The add screen shows province and city together; the server keeps only the city part, as
		// the last check of this test shows.
		assertEquals("浙江省杭州市", text(add, R.id.city));

		AppRun.click(add, R.id.layout_school);
		Activity school = AppRun.next();
		assertTrue(school instanceof ChooiceSchoolActivity);
		AppRun.waitFor("the schools", () -> list(school).getCount() == 3); // header, one school, footer
		assertEquals("西湖小学", ((TextView) row(school, 1).findViewById(R.id.name)).getText().toString());
		// Position 1 because the school list also starts with a header.
		list(school).performItemClick(row(school, 1), 1, 0);
		AppRun.returnResult(school, add);
		assertEquals("西湖小学", text(add, R.id.school));

		// saved, the child keeps the chosen city on the platform
		AppRun.type(add, R.id.babyname, "二宝");
		pickDate(add, 2016, 4, 1);
		AppRun.click(add, R.id.button_save);
		AppRun.waitFor("the child saved", () -> add.isFinishing());
		// A direct login gives the secret key needed to read the parent's children from the
		// server.
		String[] as = { PARENT, post("http://api.example/auth/login", null, "account", PARENT, "password", PW).getJSONObject("data").getString("secret_key") };
		JSONArray babies = post("http://api.example/baby/list", as).getJSONArray("data");
		// The last child listed is the one just saved.
		assertEquals("杭州市", babies.getJSONObject(babies.size() - 1).getString("city"));
	}

	@Test
	public void aTeacherChoosesTheCurrentClass() {
		int school = server.addSchool("实验小学", "北京", "SYXX");
		// The teacher account is created with two classes of the same school.
		server.addTeacher("13811112222", PW, "王老师", server.addClass(school, "一班"), server.addClass(school, "二班"));
		AppRun.host();
		Activity home = AppRun.loginFromStart("13811112222", PW);
		// After login the first class is chosen without any user action.
		AppRun.waitFor("the first class chosen", () -> "一班".equals(Setting.getInstance(home).getChooiceClass().getName()));
		AppRun.click(home, R.id.tab_more);
		AppRun.click(home, R.id.exchange_class);
		Activity classes = AppRun.next();
		assertTrue(classes instanceof ChooiceClassActivity);
		AppRun.waitFor("the classes", () -> list(classes).getCount() >= 3);
		assertEquals("二班", ((TextView) row(classes, 2).findViewById(R.id.tv_name)).getText().toString());
		// Choosing a class finishes the screen at once, so no wait is needed before checking.
		list(classes).performItemClick(row(classes, 2), 2, 0);
		assertTrue(classes.isFinishing());
		assertEquals("二班", Setting.getInstance(home).getChooiceClass().getName());
	}

	// ---------------------------------------------------------------- a user's hands

	/** The dialog on screen that says message. */
	private static AlertDialog alert(String message) {
		// getMessage is a CharSequence, so String.valueOf turns it into a String before comparing;
		// the wait ends once the latest alert says message.
		AppRun.waitFor("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Object latestDialog() {
		// Lets a dialog the last click posted appear before it is read.
		AppRun.idle(100);
		assertTrue("a dialog is shown", ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A view the screen lacks reads as an empty string instead of failing.
		return v == null ? "" : v.getText().toString();
	}

	/**
	 * Opens the birthday dialog, sets the date and confirms; month is zero-based, so 4 is May.
	 */
	private static void pickDate(Activity a, int year, int month, int day) {
		AppRun.click(a, R.id.layout_birthday);
		DatePickerDialog d = (DatePickerDialog) latestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	/** The phone's screen that a asked a result of (gallery, crop, contacts) answers with data. */
	private static void answer(Activity a, String action, Intent data) {
		// Takes the same start off the application's record, so a later AppRun.next sees only
		// screens started after it.
		AppRun.nextIntent();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Checking the action makes sure the data answers the request the test means.
		assertEquals(action, asked.intent.getAction());
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		AppRun.idle(100);
	}

	private static Activity waitForChild(Activity home, String name) {
		// The home title starts with the child's name followed by "(", so a name that is a prefix
		// of another still needs the parenthesis to match.
		AppRun.waitFor("the home tab's child", () -> text(home, R.id.tv_title).startsWith(name + "("));
		return home;
	}

	/** More tab, switch child: the child list, loaded. */
	private static Activity openChildren(Activity home) {
		AppRun.click(home, R.id.tab_more);
		AppRun.click(home, R.id.exchange_baby);
		Activity children = AppRun.next();
		assertTrue(children instanceof ChooiceBabyActivity);
		// A count above two is taken as the list having loaded at least one child.
		AppRun.waitFor("the children", () -> list(children).getCount() > 2);
		return children;
	}

	private static Activity openInfo(Activity children, int position) {
		// The list position is also the row index, header included.
		list(children).performItemClick(row(children, position), position, 0);
		Activity info = AppRun.next();
		assertTrue(info instanceof InfoBabyActivity);
		return info;
	}

	private static ListView list(Activity a) {
		// The ListView sits inside the screen's XH100LoadingLayout.
		return ((XH100LoadingLayout) a.findViewById(R.id.loadingview)).getListView();
	}

	/** The row view at a list position (the pull header is position 0). */
	private static View row(Activity a, int position) {
		AppRun.idle(100);
		ListView lv = list(a);
		// getChildAt counts only rows on screen, so the first visible position is subtracted; a
		// position scrolled off gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** A request to the platform as another phone's app makes it (as = mobile, secret key). */
	private static JSONObject post(String url, String[] as, String... kv) {
		// kv holds key, value pairs; an odd count makes kv[i + 1] throw.
		HashMap<String, String> param = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			param.put(kv[i], kv[i + 1]);
		HashMap<String, String> fields = new HashMap<String, String>();
		// Every request carries fixed token and code fields and the pairs as JSON in param; mobile
		// and secretkey are added only when as is given.
		fields.put("token", "1");
		fields.put("code", "1");
		fields.put("param", JSONObject.toJSONString(param));
		if (as != null) {
			fields.put("mobile", as[0]);
			fields.put("secretkey", as[1]);
		}
		final String[] body = new String[1];
		// The listener only stores the answer body; the wait below polls for it.
		NetAccess.request(RuntimeEnvironment.getApplication()).setParams(fields).byPost(url, new NetAccess.NetAccessListener() {
			@Override
			public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
				body[0] = object;
			}
		});
		AppRun.waitFor(url, () -> body[0] != null);
		JSONObject o = JSONObject.parseObject(body[0]);
		// The body is the failure message, so a refused request shows the server's answer.
		assertEquals(body[0], "success", o.getString("result"));
		return o;
	}

	/** The phone's contacts (the host's part): one contact with one number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so the test sets it before Robolectric creates the provider.
		 */
		static String number;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A /contacts query returns one contact, id 1, that has a phone number.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { 1, 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE });
			// Phone rows come back only for the selection contact_id=1; any other selection gets
			// an empty cursor.
			if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=1").equals(selection))
				c.addRow(new Object[] { number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
