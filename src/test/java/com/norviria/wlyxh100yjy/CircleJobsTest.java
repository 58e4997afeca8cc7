package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norviria.wlyxh100yjy.activity.AddGroupMsgActivity;
import com.norviria.wlyxh100yjy.activity.ChooicePicsActivity;
import com.norviria.wlyxh100yjy.activity.ClassCircleActivity;
import com.norviria.wlyxh100yjy.activity.DynamicInfoActivity;
import com.norviria.wlyxh100yjy.activity.GroundActiviy;
import com.norviria.wlyxh100yjy.activity.ParentingInformationActivity;
import com.norviria.wlyxh100yjy.activity.PicsShowActivity;
import com.norviria.wlyxh100yjy.activity.WebViewActivity;
import com.norviria.wlyxh100yjy.fragment.GroundOneFragment;
import com.norviria.wlyxh100yjy.fragment.GroundTwoFragment;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.ScaleHeaderListView;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.HomeMenuVo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.PlatformServer;

/**
 * The social jobs run from the app's start against the platform stand-in: the class
 * and growth circles, posting, a post's detail, a child's own posts, the ground pages, the picture
 * viewer and the parenting news.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJobsTest {
	private static final String TEACHER = "13811112222", PARENT = "13833334444", PW = "abcdef";
	private PlatformServer server;
	private int schoolId, classId;

	@Before
	public void platform() throws Exception {
		server = PlatformServer.start();
		schoolId = server.addSchool("实验小学", "北京", "SYXX");
		classId = server.addClass(schoolId, "一班");
		server.addTeacher(TEACHER, PW, "王老师", classId);
		server.addParent(PARENT, PW, "小明", classId);
		AppRun.host();
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	/** A teacher's class circle: a page of twelve posts with pictures, likes and comments, more below, new ones on a pull. */
	@Test
	public void classCircleShowsPagesOfPostsRefreshesAndLoadsMore() throws Exception {
		for (int i = 1; i <= 11; i++)
			server.addPost(TEACHER, classId, null, "班级动态" + i);
		int talked = server.addPost(TEACHER, classId, null, "班级动态12");
		server.likeAndComment(talked, PARENT, "好的");
		server.likeAndComment(talked, TEACHER, "谢谢");
		int post = server.addPost(TEACHER, classId, null, "春游照片", picture(Color.RED), picture(Color.BLUE));
		server.likeAndComment(post, PARENT, "拍得真好");

		Activity circle = openModule(AppRun.loginFromStart(TEACHER, PW), "班级圈");
		assertTrue(circle instanceof ClassCircleActivity);
		ScaleHeaderListView list = (ScaleHeaderListView) circle.findViewById(R.id.listview);
		waitForRows(list, 12);
		String texts = AppRun.texts(circle);
		assertTrue(texts, texts.contains("一班 | 王老师 | 春游照片"));
		assertTrue(texts, texts.contains(PARENT + "觉得赞"));
		assertTrue(texts, texts.contains(PARENT + ":拍得真好"));
		assertTrue("every comment of a post", texts.contains(PARENT + ":好的 | 王老师:谢谢"));
		final ImageView first = (ImageView) list.getChildAt(1).findViewById(R.id.image1);
		AppRun.waitFor("the post's small picture", () -> first.getDrawable() != null);
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.image1).getVisibility());

		scrollToEnd(list);
		waitForRows(list, 13);

		server.addPost(TEACHER, classId, null, "新的动态");
		pullDown(list);
		waitForRows(list, 12);
		assertTrue(AppRun.texts(circle).contains("新的动态"));
	}

	/**
	 * A parent's class circle is the child's class: the teacher's posts, with no button to post
	 * and no delete on others' posts; the parent's like goes out for the chosen child.
	 */
	@Test
	public void parentSeesTheChildsClassCircleAndLikesWithoutPostingOrDeleting() {
		server.addPost(TEACHER, classId, null, "明天春游");
		Activity circle = openModule(AppRun.loginFromStart(PARENT, PW), "班级圈");
		ListView list = (ListView) circle.findViewById(R.id.listview);
		waitForRows(list, 1);
		assertTrue(AppRun.texts(circle).contains("一班 | 王老师 | 明天春游"));
		assertEquals(View.GONE, circle.findViewById(R.id.btn_titlemenu).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.del).getVisibility());
		popup(list.getChildAt(1).findViewById(R.id.btn_comment), R.id.layout_like);
		AppRun.waitFor("the like", () -> AppRun.texts(circle).contains(PARENT + "觉得赞"));
	}

	/**
	 * A teacher writes a post with a picture from the class circle: an empty post is refused; the
	 * picture goes to the file server big and small, and the post shows on top of the circle.
	 */
	@Test
	public void teacherPostsWithAPictureToTheClassCircle() throws Exception {
		server.addPost(TEACHER, classId, null, "开学了");
		Activity circle = openModule(AppRun.loginFromStart(TEACHER, PW), "班级圈");
		ListView list = (ListView) circle.findViewById(R.id.listview);
		waitForRows(list, 1);
		AppRun.click(circle, R.id.btn_titlemenu);
		Activity post = AppRun.next();
		assertTrue(post instanceof AddGroupMsgActivity);
		AppRun.click(post, R.id.btn_titlemenu);
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());

		AppRun.type(post, R.id.edt_input, "今天做了手工");
		final GridView pictures = (GridView) post.findViewById(R.id.gridview);
		pictures.getChildAt(0).performClick();
		ListView from = ShadowAlertDialog.getLatestAlertDialog().getListView();
		from.performItemClick(from.getChildAt(0), 0, 0);
		Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(ChooicePicsActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data",
				new ArrayList<String>(Arrays.asList(photo("hand.png", 1200, 900).getPath()))));
		AppRun.waitFor("the picked picture", () -> pictures.getAdapter().getCount() == 2);

		AppRun.click(post, R.id.btn_titlemenu);
		AppRun.waitFor("the post sent", post::isFinishing);
		waitForRows(list, 2);
		CircleVo sent = (CircleVo) list.getItemAtPosition(1);
		assertEquals("今天做了手工", sent.getContent());
		BufferedImage big = ImageIO.read(oss("datu/" + sent.getImg1())), small = ImageIO.read(oss("xiaotu/" + sent.getImg1()));
		assertEquals(1200, big.getWidth());
		assertEquals(600, small.getWidth());
		final ImageView shown = (ImageView) list.getChildAt(1).findViewById(R.id.image1);
		AppRun.waitFor("the post's picture", () -> shown.getDrawable() != null);
	}

	/**
	 * A teacher publishes a notice from the notice post screen (the school notices' add button opens
	 * it the same way): a class must be ticked; the notice then heads the teacher's messages.
	 */
	@Test
	public void teacherPublishesANoticeToATickedClass() {
		Activity home = AppRun.loginFromStart(TEACHER, PW);
		WindowsUtil.getInstance().goAddNotiMsgActivity(home);
		Activity notice = AppRun.next();
		final ListView classes = (ListView) notice.findViewById(R.id.schoollist);
		AppRun.waitFor("the teacher's classes", () -> classes.getChildCount() == 1);
		AppRun.type(notice, R.id.edt_title, "家长会");
		AppRun.type(notice, R.id.edt_input, "周五下午三点开家长会");
		AppRun.click(notice, R.id.btn_titlemenu);
		assertEquals("请选择班级!", ShadowToast.getTextOfLatestToast());

		classes.getChildAt(0).performClick();
		AppRun.click(notice, R.id.btn_titlemenu);
		AppRun.waitFor("the notice sent", notice::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		AppRun.click(home, R.id.tab_message);
		AppRun.waitFor("the notice in the messages", () -> AppRun.texts(home).contains("家长会"));
	}

	/**
	 * A post liked and commented on in the circle shows both in its detail; unliked and its comment
	 * deleted there, the circle shows neither after a pull; deleted there, it leaves the circle.
	 */
	@Test
	public void postIsLikedCommentedUnlikedAndDeletedInTheCircleAndItsDetail() {
		server.addPost(TEACHER, classId, null, "运动会");
		Activity circle = openModule(AppRun.loginFromStart(TEACHER, PW), "班级圈");
		final ListView list = (ListView) circle.findViewById(R.id.listview);
		waitForRows(list, 1);
		popup(list.getChildAt(1).findViewById(R.id.btn_comment), R.id.layout_like);
		AppRun.waitFor("the like", () -> AppRun.texts(circle).contains("王老师觉得赞"));
		popup(list.getChildAt(1).findViewById(R.id.btn_comment), R.id.layout_comm);
		AppRun.type(circle, R.id.chatcontent, "真棒");
		AppRun.click(circle, R.id.send_btn);
		AppRun.waitFor("the comment", () -> AppRun.texts(circle).contains("王老师:真棒"));

		list.getChildAt(1).performClick();
		Activity detail = AppRun.next();
		assertTrue(detail instanceof DynamicInfoActivity);
		AppRun.waitFor("the post's like and comment", () -> AppRun.texts(detail).contains("王老师觉得赞")
				&& AppRun.texts(detail).contains("真棒"));
		AppRun.click(detail, R.id.send_btn);
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		popup(detail.findViewById(R.id.btn_comment), R.id.layout_like);
		AppRun.waitFor("the like taken back", () -> !detail.findViewById(R.id.layout_like).isShown());
		ListView comments = (ListView) detail.findViewById(R.id.listview);
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		options.performItemClick(options.getChildAt(1), 1, 1);
		AppRun.waitFor("the comment deleted", () -> !detail.findViewById(R.id.layout_comment).isShown());
		detail.finish();
		pullDown(list);
		AppRun.waitFor("the circle refreshed", () -> !AppRun.texts(circle).contains("真棒"));
		assertFalse(AppRun.texts(circle).contains("觉得赞"));

		list.getChildAt(1).performClick();
		Activity again = AppRun.next();
		AppRun.click(again, R.id.del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the post deleted", again::isFinishing);
		waitForRows(list, 0);
	}

	/**
	 * A parent opens the child's own posts from the growth circle's header: twelve a page, more
	 * below, a new one written from there on top, and the first page from the cache when the
	 * platform can't be reached.
	 */
	@Test
	public void parentSeesTheChildsOwnPostsByPagesAndFromTheCache() {
		for (int i = 1; i <= 13; i++)
			server.addPost(PARENT, 0, "小明", "小明的第" + i + "天");
		Activity circle = openModule(AppRun.loginFromStart(PARENT, PW), "成长圈");
		ScaleHeaderListView feed = (ScaleHeaderListView) circle.findViewById(R.id.listview);
		waitForRows(feed, 12);
		feed.getHeaderView().findViewById(R.id.head).performClick();
		Activity own = AppRun.next();
		assertTrue(own instanceof GroundActiviy);
		ListView list = (ListView) own.findViewById(R.id.listview);
		waitForRows(list, 1 + 12);
		assertTrue(AppRun.texts(own).contains("小明 | 今天 | "));
		assertTrue(AppRun.texts(own).contains("小明的第13天"));
		scrollToEnd(list);
		waitForRows(list, 1 + 13);

		list.setSelection(0);
		AppRun.idle(100);
		list.getChildAt(1).findViewById(R.id.imageview).performClick();
		Activity post = AppRun.next();
		AppRun.type(post, R.id.edt_input, "学会了骑车");
		AppRun.click(post, R.id.btn_titlemenu);
		AppRun.waitFor("the post sent", post::isFinishing);
		AppRun.waitFor("the post on top", () -> AppRun.texts(own).contains("学会了骑车"));

		own.finish();
		PlatformServer.stop();
		feed.getHeaderView().findViewById(R.id.head).performClick();
		Activity cached = AppRun.next();
		waitForRows((ListView) cached.findViewById(R.id.listview), 1 + 12);
		assertTrue(AppRun.texts(cached).contains("学会了骑车"));
	}

	/**
	 * A tap on a post's second picture shows it big; a swipe back shows the first (each loaded
	 * when its page comes into view); a double tap zooms in.
	 */
	@Test
	public void picturesOfAPostAreSwipedAndZoomed() throws Exception {
		server.addPost(TEACHER, classId, null, "两张照片", picture(Color.RED), picture(Color.BLUE));
		Activity circle = openModule(AppRun.loginFromStart(TEACHER, PW), "班级圈");
		ListView list = (ListView) circle.findViewById(R.id.listview);
		waitForRows(list, 1);
		list.getChildAt(1).findViewById(R.id.image2).performClick();
		Activity viewer = AppRun.next();
		assertTrue(viewer instanceof PicsShowActivity);
		ViewGroup pages = (ViewGroup) viewer.findViewById(R.id.layout);
		assertEquals(2, pages.getChildCount());
		ImageView first = (ImageView) pages.getChildAt(0).findViewById(R.id.imageView);
		ImageView second = (ImageView) pages.getChildAt(1).findViewById(R.id.imageView);
		AppRun.waitFor("the second picture", () -> second.getDrawable() != null);
		assertEquals(android.graphics.Color.BLUE, pixel(second));
		assertNull(first.getDrawable());

		long t = SystemClock.uptimeMillis();
		float w = pages.getWidth(), y = pages.getHeight() / 2f;
		swipe(pages, t, MotionEvent.ACTION_DOWN, w * 0.1f, y);
		swipe(pages, t, MotionEvent.ACTION_MOVE, w * 0.5f, y);
		swipe(pages, t, MotionEvent.ACTION_UP, w * 0.9f, y);
		AppRun.waitFor("the first picture", () -> first.getDrawable() != null);
		assertEquals(android.graphics.Color.RED, pixel(first));

		float before = scale(first);
		swipe(first, t, MotionEvent.ACTION_DOWN, w / 2, y);
		swipe(first, t, MotionEvent.ACTION_UP, w / 2, y);
		swipe(first, t, MotionEvent.ACTION_DOWN, w / 2, y);
		swipe(first, t, MotionEvent.ACTION_UP, w / 2, y);
		assertTrue(scale(first) >= before * 1.5f);
	}

	/**
	 * The parenting news: five days a page, the footer loads the older days until a short page
	 * ends it, and each of a day's articles shows; one opens in the web page screen from the file server.
	 */
	@Test
	public void parentingNewsPagesByDaysAndOpensAnArticle() {
		for (int day = 1; day <= 6; day++)
			server.addParentingInfo("2026-03-0" + day, "育儿第" + day + "期", "<html><body>第" + day + "期正文</body></html>");
		server.addParentingInfo("2026-03-06", "育儿第6期下篇", "<html><body>第6期下篇正文</body></html>");
		Activity news = openModule(AppRun.loginFromStart(TEACHER, PW), "育儿资讯");
		assertTrue(news instanceof ParentingInformationActivity);
		ListView days = ((XH100LoadingLayout) news.findViewById(R.id.loadingview)).getListView();
		waitForRows(days, 5);
		assertTrue(AppRun.texts(news), AppRun.texts(news).contains("2026-03-06 | 育儿第6期 | 育儿第6期下篇 | 2026-03-05 | 育儿第5期"));
		footer(days).performClick();
		waitForRows(days, 6);
		assertFalse(footer(days).findViewById(R.id.footer_content).isShown());

		days.setSelection(0);
		AppRun.idle(100);
		ListView articles = (ListView) days.getChildAt(1).findViewById(R.id.listview0);
		articles.getChildAt(1).performClick();
		Activity page = AppRun.next();
		assertTrue(page instanceof WebViewActivity);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + PlatformServer.OSS_HOST + "/xh100/guanggao/"));
		assertTrue(fetch(url).contains("第6期下篇正文"));
	}

	/**
	 * The ground pages (no screen of the app hosts them; here a plain screen does, after the
	 * start): the first shows the adverts for the chosen child's school and for every school over
	 * the shop list, the second the shop list alone.
	 */
	@Test
	public void groundPagesShowTheChildsSchoolAdvertsOverTheShopList() throws Exception {
		server.addAd(schoolId, "校园开放日", picture(Color.GREEN), "<html><body>开放日</body></html>");
		server.addAd(0, "平台活动", picture(Color.RED), "<html><body>活动</body></html>");
		server.addAd(server.addSchool("二小", "北京", "EX"), "二小招生", picture(Color.BLUE), "<html><body>招生</body></html>");
		FragmentActivity home = (FragmentActivity) AppRun.loginFromStart(PARENT, PW);
		homeModules(home);
		GroundOneFragment one = host(new GroundOneFragment());
		final TextView title = (TextView) one.getView().findViewById(R.id.tv_bannercontent);
		AppRun.waitFor("the adverts", () -> title.getText().length() > 0);
		assertTrue("the banner turns through the two adverts", java.util.Arrays.asList("校园开放日", "平台活动").contains(title.getText().toString()));
		assertEquals(2, ((ViewGroup) one.getView().findViewById(R.id.layout)).getChildCount());
		final ViewGroup ads = (ViewGroup) one.getView().findViewById(R.id.viewpager);
		AppRun.waitFor("the school advert's picture", () -> {
			for (int i = 0; i < ads.getChildCount(); i++) {
				ImageView ad = (ImageView) ads.getChildAt(i);
				if (ad.getDrawable() != null && pixel(ad) == android.graphics.Color.GREEN)
					return true;
			}
			return false;
		});
		ListView shop = (ListView) one.getView().findViewById(R.id.listview);
		AppRun.waitFor("the shop list", () -> shop.getAdapter() != null);
		assertEquals(3, shop.getAdapter().getCount() - shop.getHeaderViewsCount() - shop.getFooterViewsCount());

		GroundTwoFragment two = host(new GroundTwoFragment());
		waitForRows((ListView) two.getView().findViewById(R.id.listview), 3);
	}

	/**
	 * Hosts a ground page as a screen's onCreate would: the page reads its data off the main
	 * thread and sets up its list before the window shows it, then the screen shows.
	 */
	static <F extends android.support.v4.app.Fragment> F host(F page) {
		org.robolectric.android.controller.ActivityController<FragmentActivity> screen = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).create();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		screen.start();
		AppRun.waitFor("the page's list", () -> ((ListView) page.getView().findViewById(R.id.listview)).getAdapter() != null);
		screen.resume().visible();
		AppRun.idle(100);
		return page;
	}

	// ---------------------------------------------------------------- a user's hands

	/** The list's last row (its footer), scrolled into view. */
	static View footer(ListView list) {
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** What the platform serves at a URL. */
	static String fetch(String url) {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void swipe(View v, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The colour in the middle of the picture an image view shows. */
	private static int pixel(ImageView v) {
		android.graphics.Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
	}

	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/** Taps a post's like-and-comment button and then the popup's entry. */
	static void popup(View button, int entry) {
		button.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("the popup shows", pop.isShowing());
		pop.getContentView().findViewById(entry).performClick();
		AppRun.idle(100);
	}

	/** The home tabs' grid of modules, once the chosen child's or class's modules are in it. */
	static GridView homeModules(Activity home) {
		final GridView grid = (GridView) home.findViewById(R.id.gridview);
		AppRun.waitFor("the home modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	/** Taps a module of the home tabs' grid (scrolled to it) and shows the screen it opens. */
	static Activity openModule(Activity home, String name) {
		GridView grid = homeModules(home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((HomeMenuVo) grid.getAdapter().getItem(i)).getModuleName())) {
				grid.setSelection(i);
				AppRun.idle(100);
				View v = AppRun.withText(grid, name);
				assertTrue(name + " is shown", v != null);
				v.performClick();
				return AppRun.next();
			}
		throw new AssertionError("no module " + name);
	}

	static void waitForRows(final ListView list, final int rows) {
		AppRun.waitFor(rows + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
	}

	/** Scrolls the list to its top, pulls the header down by most of its height and lets go. */
	static void pullDown(ListView list) {
		list.setSelection(0);
		AppRun.idle(100);
		float h = ((ScaleHeaderListView) list).getHeaderView().findViewById(R.id.imageView).getHeight();
		long t = SystemClock.uptimeMillis();
		touch(list, t, t, MotionEvent.ACTION_DOWN, 10);
		for (int i = 1; i <= 6; i++)
			touch(list, t, t + 30 * i, MotionEvent.ACTION_MOVE, 10 + h * 0.15f * i);
		touch(list, t, t + 200, MotionEvent.ACTION_UP, 10 + h * 0.9f);
		AppRun.idle(300);
	}

	/** Scrolls to the list's last row and drags it slowly, so the list comes to rest at its end. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		AppRun.idle(100);
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() / 2f;
		touch(list, t, t, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 5; i++)
			touch(list, t, t + 400 * i, MotionEvent.ACTION_MOVE, y - 12 * i);
		touch(list, t, t + 2400, MotionEvent.ACTION_UP, y - 60);
		AppRun.idle(300);
	}

	private static void touch(View v, long down, long time, int action, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A picture the phone's camera took, in its external storage. */
	static File photo(String name, int w, int h) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** A file the OSS stand-in stored in the app's bucket. */
	static File oss(String key) {
		return new File(System.getProperty("oss.root", "target/oss"), "xh100/" + key);
	}

	/** A small picture file's bytes, as a phone's camera would give them. */
	static byte[] picture(Color color) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
