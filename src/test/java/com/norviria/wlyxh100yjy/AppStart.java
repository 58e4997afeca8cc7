package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * The start (README, "Start"): the server stand-in runs, the app starts from the launcher intent
 * on a fresh phone, and a new user goes through the guide, the welcome screen and the login
 * screen, registers through the app with the SMS code the stand-in sent, logs in with the new
 * account and opens each of the four home tabs. Each screen's texts go to the console and a PNG
 * of it to target/screens/. Surefire's default includes don't match this class, so only the
 * README command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/** The login screen offers registering to the mobiles res/values/arrays.xml lists. */
	private static final String MOBILE = "13800000001";
	private static final String PASSWORD = "abc123";

	@After
	public void stop() {
		PlatformServer.stop();
	}

	@Test
	public void start() throws Exception {
		PlatformServer server = PlatformServer.start();
		AppRun.host();

		// the guide: a dot, then a swipe to the last page, whose button goes on
		Activity guide = AppRun.launch();
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.linerLayoutID);
		View pages = guide.findViewById(R.id.switchLayoutID);
		showGuide(guide, dots);
		dots.getChildAt(1).performClick();
		AppRun.idle(1000);
		showGuide(guide, dots);
		AppRun.swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f, 200);
		showGuide(guide, dots);
		AppRun.click(guide, R.id.btn_experience);

		// the welcome screen, then the login screen
		Activity welcome = AppRun.next();
		AppRun.show(welcome);
		final Intent[] next = new Intent[1];
		AppRun.waitFor("the login screen", () -> (next[0] = AppRun.nextIntent()) != null);
		Activity login = AppRun.start(next[0]);
		AppRun.show(login);

		// registering: the link shows for the listed mobile
		AppRun.type(login, R.id.mobileText, MOBILE);
		AppRun.show(login);
		AppRun.click(login, R.id.binding_text);
		Activity register = AppRun.next();
		AppRun.show(register);
		AppRun.type(register, R.id.mobile_edit, MOBILE);
		AppRun.click(register, R.id.sendvalid_btn);
		AppRun.waitFor("the SMS code", () -> !register.findViewById(R.id.sendvalid_btn).isEnabled());
		AppRun.type(register, R.id.valid_edit, server.smsCode(MOBILE));
		AppRun.type(register, R.id.pwd_edit, PASSWORD);
		AppRun.type(register, R.id.okpwd_edit, PASSWORD);
		AppRun.show(register);
		AppRun.click(register, R.id.submitBtn);
		AppRun.waitFor("the registration", register::isFinishing);
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());

		// back on the login screen with the new account filled in
		AppRun.back(login);
		AppRun.show(login);
		AppRun.click(login, R.id.loginBtn);
		AppRun.waitFor("the home tabs", () -> (next[0] = AppRun.nextIntent()) != null);
		Activity home = AppRun.start(next[0]);
		AppRun.waitFor("the home tab", () -> ((CompoundButton) home.findViewById(R.id.tab_learn)).isChecked());
		// a new parent has no child yet: the home tab asks for one (adding it is the children's part)
		final AlertDialog[] dialog = new AlertDialog[1];
		AppRun.waitFor("the home tab's answer", () -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& !(dialog[0] instanceof ProgressDialog));
		AppRun.show(home);
		System.out.println("   dialog: " + shadowOf(dialog[0]).getTitle() + ": " + shadowOf(dialog[0]).getMessage());
		for (int tab : new int[] { R.id.tab_message, R.id.tab_friend, R.id.tab_more }) {
			AppRun.click(home, tab);
			AppRun.idle(1000);
			AppRun.show(home);
		}
		assertFalse(home.isFinishing());
	}

	/** The guide's pages are pictures: the console says which page it is (its dot is the disabled one). */
	private static void showGuide(Activity guide, ViewGroup dots) {
		AppRun.show(guide);
		for (int i = 0; i < dots.getChildCount(); i++)
			if (!dots.getChildAt(i).isEnabled())
				System.out.println("   guide page " + (i + 1) + " of " + dots.getChildCount()
						+ (guide.findViewById(R.id.btn_experience).isShown() ? ", with its button to go on" : ""));
	}
}
