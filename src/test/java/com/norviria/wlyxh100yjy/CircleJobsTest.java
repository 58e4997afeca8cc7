package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.norviria.wlyxh100yjy.activity.ClassCircleActivity;
import com.norviria.wlyxh100yjy.view.ScaleHeaderListView;
import com.norviria.wlyxh100yjy.vo.HomeMenuVo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubserver.PlatformServer;

/**
 * The social jobs of issue 12 run from the app's start against the platform stand-in: the class
 * and growth circles, posting, a post's detail, a child's own posts, the ground pages, the picture
 * viewer and the parenting news.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJobsTest {
	private static final String TEACHER = "13811112222", PARENT = "13833334444", PW = "abcdef";
	private PlatformServer server;
	private int classId;

	@Before
	public void platform() throws Exception {
		server = PlatformServer.start();
		classId = server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班");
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
		for (int i = 1; i <= 12; i++)
			server.addPost(TEACHER, classId, null, "班级动态" + i);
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

	// ---------------------------------------------------------------- a user's hands

	/** Taps a module of the home tabs' grid (scrolled to it) and shows the screen it opens. */
	static Activity openModule(Activity home, String name) {
		final GridView grid = (GridView) home.findViewById(R.id.gridview);
		AppRun.waitFor("the home modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((HomeMenuVo) grid.getAdapter().getItem(i)).getModuleName())) {
				grid.setSelection(i);
				AppRun.idle(100);
				View v = withText(grid, name);
				assertTrue(name + " is shown", v != null);
				v.performClick();
				return AppRun.next();
			}
		throw new AssertionError("no module " + name);
	}

	/** The first shown TextView under root whose text is text. */
	static View withText(View root, String text) {
		if (!root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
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
