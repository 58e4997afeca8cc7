package com.norviria.wlyxh100yjy;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@After
	public void stop() {
		PlatformServer.stop();
	}

	@Test
	public void start() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.addTeacher("13811112222", "abcdef", "王老师", server.addClass(server.addSchool("实验小学", "北京", "SYXX"), "一班"));
		AppRun.host();
		Activity home = AppRun.loginFromStart("13811112222", "abcdef");
		AppRun.show(home);
	}
}
