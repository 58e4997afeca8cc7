package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.impl.ActivityManager;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.receiver.JPushReceiver;
import com.norviria.wlyxh100yjy.receiver.SocketLongConnect;
import com.norviria.wlyxh100yjy.service.AppConnectService;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run (what a phone gives) and a user's hands: it starts screens the way
 * the app asks for them, waits for the network, types, taps, and shows what a screen shows.
 * The start (AppStart) and the job tests run the app through it.
 */
public class AppRun {
	public static final String PHONE = "13900000000";
	private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private static int shots;

	/**
	 * A new process of the app on a phone with a number (HostApplication mounts the storage):
	 * the app's singletons that a previous test's process left behind are dropped.
	 */
	public static void host() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setLine1Number(PHONE);
		// the previous process's screens stop their timers and its long connection ends
		for (ActivityController<?> c : controllers) {
			try {
				c.pause();
			} catch (RuntimeException e) {
				// a screen that was already paused
			}
		}
		controllers.clear();
		try {
			Field sock = AppConnectService.class.getDeclaredField("sock");
			sock.setAccessible(true);
			if (sock.get(null) != null)
				((SocketLongConnect) sock.get(null)).stopConnect();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		drop(AppConnectService.class, "sock", "currConnectMobile", "currConnectKey");
		drop(SocketLongConnect.class, "notiMap", "notiID");
		drop(JPushReceiver.class, "notiMap", "notiID");
		drop(Setting.class, "settings", "editor");
		drop(RequestUtil.class, "basemap");
		drop(NetAccess.class, "appContext", "queue");
		drop(ActivityManager.class, "activityManager");
		drop(ClassConcrete.class, "classConcrete");
	}

	private static void drop(Class<?> cls, String... fields) {
		try {
			for (String f : fields) {
				Field field = cls.getDeclaredField(f);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A user's way from the app's start to the home tabs: the guide on a first launch, the
	 * welcome screen, the login screen, then logging in with an account the platform knows.
	 */
	public static Activity loginFromStart(String mobile, String password) {
		Activity a = launch();
		if (a instanceof MainActivity) {
			click(a, R.id.btn_experience);
			a = next();
		}
		final Intent[] login = new Intent[1];
		waitFor("the login screen", () -> (login[0] = nextIntent()) != null);
		a = start(login[0]);
		type(a, R.id.mobileText, mobile);
		type(a, R.id.passwordText, password);
		click(a, R.id.loginBtn);
		final Intent[] home = new Intent[1];
		waitFor("the home tabs", () -> (home[0] = nextIntent()) != null);
		return start(home[0]);
	}

	/** Starts the app from the launcher intent, as the phone's launcher does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Builds and shows the screen an intent names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(c);
			idle(100);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the app asked for last, shown; fails when it asked for none. */
	public static Activity next() {
		Intent intent = nextIntent();
		assertTrue("a screen was started", intent != null);
		return start(intent);
	}

	/** The intent of the next screen the app asked for, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the services the app started since the last call, as the phone does (Robolectric only records them). */
	public static void services() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			try {
				Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i)
						.create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		idle(100);
	}

	/** The intent of the next start of service cls (the app's other service starts are passed over). */
	public static Intent startedService(Class<?> cls) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertTrue(cls.getSimpleName() + " was started", i != null);
		} while (!cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** Hands a finished screen's result to the screen that started it for one. */
	public static void returnResult(Activity child, Activity parent) {
		ShadowActivity c = shadowOf(child);
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
		idle(100);
	}

	/** Lets the main looper run for ms of the app's time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until cond holds (network answers, workers), 10 s at most. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("waited for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", System.currentTimeMillis() < end);
			idle(50);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle(50);
	}

	/** The screen a user comes back to when the one above it finishes: it stops and resumes. */
	public static void back(Activity a) {
		for (ActivityController<?> c : controllers)
			if (c.get() == a)
				c.pause().stop().restart().start().resume();
		idle(100);
	}

	/** A finished screen is destroyed, as the phone does after finish. */
	public static void destroy(Activity a) {
		for (ActivityController<?> c : controllers)
			if (c.get() == a)
				c.pause().stop().destroy();
		idle(100);
	}

	/** A finger drawn across a view from fromX to toX (px) in ms. */
	public static void swipe(View v, float fromX, float toX, long ms) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms * i / 10, android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms, android.view.MotionEvent.ACTION_UP, toX, 100, 0));
		idle(1000);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view is there", v != null);
		v.performClick();
		idle(100);
	}

	/** The first shown TextView under root whose text is text, or null. */
	public static View withText(View root, String text) {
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

	/** The texts a user sees on a screen, in order. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText)
				t = ((EditText) v).getHint() == null ? "" : "[" + ((EditText) v).getHint() + "]";
			if (t.length() > 0)
				sb.append(t).append(" | ");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Prints a screen's texts and draws it into target/screens (needs GraphicsMode NATIVE). */
	public static void show(Activity a) {
		String name = a.getClass().getSimpleName();
		System.out.println("== " + name + ": " + texts(a));
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() == 0)
			return;
		Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bm));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
