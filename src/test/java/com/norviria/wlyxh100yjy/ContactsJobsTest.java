/*
 * Drives the app through Robolectric from its login screen against a PlatformServer. Before each
 * test the server is seeded with one school and class, a teacher in it, and three parents: DAD and
 * MUM are enrolled and only DAD's child has a watch, while AUNT is not in the class. Each test
 * logs in, taps, types, searches and pulls lists by walking the view tree that is shown. It then
 * waits on visible text or toasts with AppRun.waitFor, because screens fill in from server
 * replies. nextUser switches accounts between logins within one test against the same server
 * state, and Phone posts straight to the platform's http API as another account acting meanwhile.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norviria.wlyxh100yjy.activity.AddfriendActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendManageMsgActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendValidMsgActivity;
import com.norviria.wlyxh100yjy.activity.AddfriendValidationActivity;
import com.norviria.wlyxh100yjy.activity.AddressBookActivity2;
import com.norviria.wlyxh100yjy.activity.ChatActivity;
import com.norviria.wlyxh100yjy.activity.InfoUserDetailActivity;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;

import stubserver.PlatformServer;

/**
 * The contacts and message tabs' jobs, run from the app's start against the platform stand-in:
 * contacts, friends, profiles, chat, the message list and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
	/**
	 * TEACHER, DAD and MUM share the class; AUNT is never enrolled, so she can only appear through
	 * a friendship.
	 */
	static final String TEACHER = "13811112222", DAD = "13900001111", MUM = "13900002222", AUNT = "13900003333";
	static final String PW = "abcdef", IMEI = "860000000000001";
	/**
	 * A new server per test; classId is kept for the enrol calls in platform.
	 */
	PlatformServer server;
	int classId;

	@Before
	public void platform() throws Exception {
		// The server must be running before any of the add, enrol or befriend calls below.
		server = PlatformServer.start();
		classId = server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班");
		server.addTeacher(TEACHER, PW, "王老师", classId);
		server.addWatch(IMEI, "13700000001", "1234");
		// The IMEI ties the watch to DAD's child; MUM and AUNT are added with null, so they have
		// no watch.
		server.addNamedParent(DAD, PW, "小明爸爸", "小明", IMEI);
		server.enrol(DAD, "小明", classId);
		server.addNamedParent(MUM, PW, "小红妈妈", "小红", null);
		server.enrol(MUM, "小红", classId);
		// No enrol call follows for AUNT, which is why 小刚 is absent from the class address book in
		// the first test.
		server.addNamedParent(AUNT, PW, "小刚姑姑", "小刚", null);
	}

	@After
	public void stop() {
		// Stopped statically, matching the per-test start in platform.
		PlatformServer.stop();
	}

	/** The teacher's contacts tab: a header per class, then the friends a page at a time; a class opens its address book. */
	@Test
	public void contactsTabListsClassesAndFriendsAndAClassAddressBook() {
		server.befriend(TEACHER, AUNT);
		// Twelve more friends, numbers 13900005001 to 13900005012; with AUNT the teacher has 13
		// friends.
		for (int i = 1; i <= 12; i++) {
			server.addNamedParent("1390000" + (5000 + i), PW, "朋友" + i, "孩子" + i, null);
			server.befriend(TEACHER, "1390000" + (5000 + i));
		}
		AppRun.host();
		Activity home = login(TEACHER);
		AppRun.click(home, R.id.tab_friend);
		shows(home, "一班");
		shows(home, "小刚姑姑");
		XListView friends = findList(home.getWindow().getDecorView());
		// 13 rows are the class header plus 12 friends, so one friend of the 13 is left for the
		// next page.
		assertEquals("a class and a page of friends", 13, rows(friends));
		// Dragging past the end loads the remaining friend, which gives 1 + 13 = 14 rows.
		pullUp(friends);
		AppRun.waitFor("the next page", () -> rows(friends) == 14);
		friends.setSelection(0);
		search(home, R.id.edt_search, "小红");
		// The search keeps only matches for 小红, so AUNT's name leaves the screen.
		AppRun.waitFor("the search", () -> !AppRun.texts(home).contains("小刚姑姑"));

		tap(home, "一班");
		Activity book = AppRun.next();
		assertTrue(book instanceof AddressBookActivity2);
		shows(book, "小明");
		String members = AppRun.texts(book);
		// Class members are listed by their child's name with their role.
		assertTrue(members, members.contains("小明 | 家长") && members.contains("小红 | 家长"));
		// AUNT's child is missing because she was befriended but never enrolled.
		assertFalse(members.contains("小刚"));
		search(book, R.id.edt_search, "小红");
		AppRun.waitFor("the search", () -> !AppRun.texts(book).contains("小明"));
		assertTrue(AppRun.texts(book).contains("小红"));
	}

	/** A request one parent sends is seen and accepted by another, refused for a third; friends are listed on both sides. */
	@Test
	public void friendRequestsAreAcceptedOrRefusedAndFriendsListedOnBothSides() {
		AppRun.host();
		Activity home = login(DAD);
		AppRun.click(home, R.id.tab_message);
		// press rather than AppRun.click, because the hidden tabs carry their own btn_right and
		// only the shown one must be tapped.
		press(home, R.id.btn_right);
		Activity add = AppRun.next();
		assertTrue(add instanceof AddfriendActivity);
		search(add, R.id.search, "没有这个人");
		// A search with no match answers with a toast only, so the test waits on the toast text.
		AppRun.waitFor("the answer", () -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
		search(add, R.id.search, "小红");
		shows(add, "家长");
		tap(add, "小红妈妈");
		Activity valid = AppRun.next();
		assertTrue(valid instanceof AddfriendValidMsgActivity);
		AppRun.type(valid, R.id.remark, "我是小明爸爸");
		AppRun.click(valid, R.id.next);
		// The validation screen finishes once the request is sent.
		AppRun.waitFor("the request sent", valid::isFinishing);

		nextUser();
		home = login(AUNT);
		AppRun.click(home, R.id.tab_message);
		press(home, R.id.btn_right);
		add = AppRun.next();
		// A parent can also be found by mobile number.
		search(add, R.id.search, "13900002222");
		shows(add, "小红妈妈");
		tap(add, "小红妈妈");
		valid = AppRun.next();
		AppRun.click(valid, R.id.next);
		// AUNT sends no remark, so her request row shows only the default text that is tapped
		// below.
		AppRun.waitFor("the request sent", valid::isFinishing);

		nextUser();
		home = login(MUM);
		AppRun.click(home, R.id.tab_friend);
		shows(home, "联系人");
		search(home, R.id.edt_search, "小");
		// MUM has no friends yet, so a contacts search is refused at once; search already idled,
		// so no wait is needed.
		assertEquals("请先添加好友再搜索！", ShadowToast.getTextOfLatestToast());
		AppRun.click(home, R.id.tab_message);
		shows(home, "请求加你为好友");
		tap(home, "新朋友");
		Activity requests = AppRun.next();
		assertTrue(requests instanceof AddfriendManageMsgActivity);
		shows(requests, "我是小明爸爸");
		tap(requests, "我是小明爸爸");
		Activity answer = AppRun.next();
		assertTrue(answer instanceof AddfriendValidationActivity);
		assertTrue(AppRun.texts(answer).contains("帐号查找"));
		// Accepting DAD's request finishes the validation screen.
		AppRun.click(answer, R.id.agress);
		AppRun.waitFor("the request accepted", answer::isFinishing);
		// AUNT's request is picked by its default text because she sent no remark.
		tap(requests, "请求添加好友");
		answer = AppRun.next();
		AppRun.click(answer, R.id.disagress);
		AppRun.waitFor("the request refused", answer::isFinishing);
		// A pull refreshes the request list so that both answers show their new state.
		pull(requests);
		shows(requests, "已拒绝");
		shows(requests, "已同意");
		AppRun.click(home, R.id.tab_friend);
		pull(home);
		shows(home, "小明爸爸");
		// The refused request adds no friend.
		assertFalse(AppRun.texts(home).contains("小刚姑姑"));

		nextUser();
		home = login(DAD);
		AppRun.click(home, R.id.tab_friend);
		// The accepted friendship is listed on the sender's side too.
		shows(home, "小红妈妈");
	}

	/** A class member's profile: a friend can be messaged, anyone else added. */
	@Test
	public void profileFromTheAddressBookOpensAChatWithAFriend() {
		// DAD is already TEACHER's friend but not MUM's, which lets the two profiles below differ.
		server.befriend(DAD, TEACHER);
		AppRun.host();
		Activity home = login(DAD);
		AppRun.click(home, R.id.tab_message);
		// The message tab's left button opens the class address book.
		press(home, R.id.btn_left);
		Activity book = AppRun.next();
		shows(book, "小红");
		tap(book, "小红");
		Activity profile = AppRun.next();
		assertTrue(profile instanceof InfoUserDetailActivity);
		// The profile shows the mobile number grouped 3-4-4.
		shows(profile, "139-0000-2222");
		assertTrue(AppRun.texts(profile).contains("小红的家长"));
		// For a non-friend the add button is shown and the message button hidden.
		assertTrue(profile.findViewById(R.id.btn_addfriend).isShown());
		assertFalse(profile.findViewById(R.id.send_msg).isShown());

		// The address book is still live behind the profile, so its rows can be tapped again.
		tap(book, "王老师");
		profile = AppRun.next();
		shows(profile, "138-1111-2222");
		assertFalse(profile.findViewById(R.id.btn_addfriend).isShown());
		AppRun.click(profile, R.id.send_msg);
		Activity chat = AppRun.next();
		assertTrue(chat instanceof ChatActivity);
		assertTrue(AppRun.texts(chat).startsWith("王老师"));
	}

	/** A chat one account sends reaches the other; history comes back from the local store; an empty message is not sent. */
	@Test
	public void chatSentByOneAccountIsReadByTheOther() {
		server.befriend(DAD, TEACHER);
		AppRun.host();
		Activity home = login(TEACHER);
		AppRun.click(home, R.id.tab_friend);
		shows(home, "小明爸爸");
		tap(home, "小明爸爸");
		Activity chat = AppRun.next();
		// A message of blanks only is not sent; the count of 12 below proves it: one real message
		// plus eleven posts.
		AppRun.type(chat, R.id.chatcontent, "  ");
		AppRun.click(chat, R.id.send_btn);
		AppRun.type(chat, R.id.chatcontent, "明天开家长会");
		AppRun.click(chat, R.id.send_btn);
		// The input box empties once the message has gone.
		AppRun.waitFor("the box emptied", () -> ((EditText) chat.findViewById(R.id.chatcontent)).length() == 0);
		assertTrue(AppRun.texts(chat).contains("明天开家长会"));
		// Logs TEACHER in over HTTP while the app stays signed in as TEACHER.
		Phone teacher = new Phone(TEACHER, PW);
		// Eleven messages 第01条 to 第11条, numbered with two digits.
		for (int i = 1; i <= 11; i++)
			teacher.post("http://api.service.example/app/msgsend", "toMobile", DAD, "content", String.format("第%02d条", i), "chatType", "0");

		nextUser();
		home = login(DAD);
		AppRun.click(home, R.id.tab_message);
		shows(home, "第11条");
		// The badge counts 12 unread: the message sent from the app plus the eleven posted.
		assertEquals("12", ((TextView) home.findViewById(R.id.layout_msg).findViewById(R.id.msgnum_tip)).getText().toString());
		tap(home, "王老师");
		// Opening the conversation clears the badge.
		assertFalse(home.findViewById(R.id.layout_msg).findViewById(R.id.msgnum_tip).isShown());
		Activity read = AppRun.next();
		AppRun.waitFor("the chat", () -> chatLines(read).size() == 12);
		// The app's own message comes back exactly once, not once from the server and once more
		// from the local store.
		assertEquals(1, Collections.frequency(chatLines(read), "明天开家长会"));

		// the history comes back from the phone's store, ten a page
		tap(home, "王老师");
		// A second open reads the local store, ten messages a page: the newest ten leave out the
		// first message and 第01条.
		Activity again = AppRun.next();
		AppRun.waitFor("the stored chat", () -> chatLines(again).size() == 10);
		assertFalse(chatLines(again).contains("明天开家长会"));
		// A pull loads the two older ones, 10 + 2 = 12.
		pull(again);
		AppRun.waitFor("older messages", () -> chatLines(again).size() == 12);
		assertTrue(chatLines(again).containsAll(Arrays.asList("明天开家长会", "第01条")));
	}

	/** The messages a chat screen lists. */
	static List<String> chatLines(Activity chat) {
		// XListView wraps its adapter in a HeaderViewListAdapter; the wrapped one holds only the
		// ChatReceiveVO items, without the header and footer rows.
		ListAdapter rows = ((HeaderViewListAdapter) ((XListView) chat.findViewById(R.id.char_listview)).getAdapter()).getWrappedAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			lines.add(((ChatReceiveVO) rows.getItem(i)).getChatContent());
		return lines;
	}

	// ---------------------------------------------------------------- a user's hands

	/**
	 * The next account on the phone, in a new process: the last one's saved login is gone, as
	 * after it logged out; the app's local store stays (it is kept per user).
	 */
	static void nextUser() {
		AppRun.host();
		// Clearing the default preferences removes the saved login, and commit writes it at once,
		// so the next login starts at the login screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	/** Taps the view with the id that the screen shows (hidden tabs have their own). */
	static void press(Activity a, int id) {
		// Searches only the shown part of the window, so a hidden tab's view with the same id is
		// never matched.
		View v = shown(a.getWindow().getDecorView(), id);
		assertNotNull("view shown", v);
		v.performClick();
		AppRun.idle(100);
	}

	/**
	 * Depth-first search of shown views, in child order, stopping at the first view with the id; a
	 * hidden view cuts off its whole subtree.
	 */
	private static View shown(View v, int id) {
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Logs in from the app's start and waits for the home tabs to take taps. */
	static Activity login(String mobile) {
		Activity home = AppRun.loginFromStart(mobile, PW);
		// The learn tab is checked once the home screen is ready to take taps.
		AppRun.waitFor("the tabs", () -> ((CompoundButton) home.findViewById(R.id.tab_learn)).isChecked());
		return home;
	}

	/** Waits until a screen shows a text. */
	static void shows(Activity a, String text) {
		AppRun.waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> AppRun.texts(a).contains(text));
	}

	/** Types into a search box and presses the keyboard's search key. */
	static void search(Activity a, int id, String text) {
		EditText box = (EditText) a.findViewById(id);
		box.setText(text);
		// Runs the box's editor action with the search action, as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle(100);
	}

	/** Pulls down the list a screen shows, to refresh it. */
	static void pull(Activity a) {
		// Acts on the first shown XListView found depth-first.
		XListView list = findList(a.getWindow().getDecorView());
		assertNotNull("a list shown", list);
		long t = SystemClock.uptimeMillis();
		// The drag goes down from y=100 in ten moves of 60 px, 20 ms apart, to y=700 and is
		// released at 220 ms: a 600 px pull past the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + 60 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 700, 0));
		// the list refreshes, then its header slides back as the screen draws its frames
		View screen = a.getWindow().getDecorView();
		// An offscreen bitmap the size of the window; drawing into it runs the header's scrolling,
		// which does not advance without frames.
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty rounds of 50 ms idle, a draw and 20 ms sleep, about 3.5 s, give the refresh time
		// to finish and the header time to return.
		for (int i = 0; i < 50; i++) {
			AppRun.idle(50);
			screen.draw(frame);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupted sleep fails the test.
				throw new AssertionError(e);
			}
		}
	}

	/** Pushes a list up past its end, to load more. */
	static void pullUp(XListView list) {
		// Selecting the last row brings the list to its end, so the upward drag below goes past
		// it.
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		long t = SystemClock.uptimeMillis();
		// Drags up from y=600 in ten 50 px steps to y=100, then releases.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 600 - 50 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 100, 0));
		AppRun.idle(100);
	}

	/** The rows a list's adapter gives, without the list's own header and footer. */
	static int rows(XListView list) {
		// Counts data rows only; the cast holds because XListView wraps its adapter with its
		// header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static XListView findList(View v) {
		// Depth-first, shown views only; returns the first XListView found.
		if (!v.isShown())
			return null;
		if (v instanceof XListView)
			return (XListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView f = findList(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the text a screen shows: the view that takes the tap, or the list row that holds it. */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("\"" + text + "\" shown", v);
		// Climbs from the text view to the first ancestor that has a click listener or that is a
		// row directly inside an AdapterView.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			ViewParent p = v.getParent();
			// Reaching the top of the tree with neither means the text cannot be tapped, and the
			// test fails.
			assertTrue("\"" + text + "\" takes a tap", p instanceof View);
			v = (View) p;
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			// A row has no listener of its own, so the item click is sent through the list with
			// its position and id, as a real tap would run its OnItemClickListener.
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		AppRun.idle(100);
	}

	private static View find(View v, String text) {
		if (!v.isShown())
			return null;
		// Matches by contains, so the first shown text that includes the string wins, depth-first;
		// for example "小红" also matches "小红妈妈".
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	// ---------------------------------------------------------------- another user's phone

	/** What another account does on its own phone meanwhile, over the platform's http API. */
	static final class Phone {
		/**
		 * secretkey comes from the login in the constructor and goes with every post.
		 */
		final String mobile, secretkey;

		Phone(String mobile, String password) {
			this.mobile = mobile;
			// Login is sent without mobile and key; the key is read from data.secret_key, and a
			// reply other than success fails in send.
			this.secretkey = send(null, null, "http://api.example/auth/login", "account", mobile, "password", password)
					.getJSONObject("data").getString("secret_key");
		}

		JSONObject post(String url, String... kv) {
			return send(mobile, secretkey, url, kv);
		}

		/**
		 * kv holds name and value in turn, so its length must be even; the pairs become one JSON
		 * object sent as the param field.
		 */
		static JSONObject send(String mobile, String key, String url, String... kv) {
			Map<String, String> param = new HashMap<String, String>();
			for (int i = 0; i < kv.length; i += 2)
				param.put(kv[i], kv[i + 1]);
			// The form always carries token=1, code=1 and the URL-encoded JSON; for example kv of
			// ("toMobile", DAD) sends param={"toMobile":"13900001111"}, encoded.
			StringBuilder form = new StringBuilder("token=1&code=1&param=").append(enc(JSONObject.toJSONString(param)));
			// Only signed calls carry mobile and secretkey, and they are appended without
			// encoding.
			if (mobile != null)
				form.append("&mobile=").append(mobile).append("&secretkey=").append(key);
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = c.getInputStream()) {
					// Reads the whole reply body before it is parsed as UTF-8 JSON.
					in.transferTo(body);
				}
				JSONObject o = JSONObject.parseObject(body.toString("UTF-8"));
				// Any result other than "success" fails the test, with the URL and the reply in
				// the message.
				assertEquals(url + ": " + o, "success", o.getString("result"));
				return o;
			} catch (java.io.IOException e) {
				// Connection and read errors fail the test as assertion errors.
				throw new AssertionError(e);
			}
		}

		private static String enc(String s) {
			return URLEncoder.encode(s, StandardCharsets.UTF_8);
		}
	}
}
