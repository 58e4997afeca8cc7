/*
 * Robolectric test that runs a register, login, add-child and post flow against PlatformServer
 * through the app's own RequestUtil and NetAccess. It uses http and https host names as the app's
 * code has them. RequestUtil.parse builds every post's fields from the user saved in Setting, so
 * the login result is saved before the later calls. Each post blocks by pumping the main looper
 * until its listener has answered.
 */
package com.norviria.wlyxh100yjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.UserVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import stubserver.PlatformServer;

/**
 * The app reaches its platform by the host names in its code, over http and https, through the
 * test JVM's settings alone (hosts file, trust store): here the platform is the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAccessTest {
	private PlatformServer server;

	@Before
	public void startPlatform() throws Exception {
		server = PlatformServer.start();
		AppRun.host();
	}

	@After
	public void stopPlatform() {
		PlatformServer.stop();
	}

	@Test
	public void registeredUserLogsInAddsAChildAndSeesItsPost() {
		post("http://api.example/auth/submitRegmobile", "reg_mobile", "13812345678");
		post("http://api.example/auth/reg2", "reg_mobile", "13812345678", "reg_password", "abcdef",
				"reg_valid_number", server.smsCode("13812345678"));
		UserVO user = JSONObject.parseObject(post("http://api.example/auth/login", "account", "13812345678", "password", "abcdef")
				.getString("data"), UserVO.class);
		// The mobile is set by hand from the account used to log in.
		user.setMobile("13812345678");
		// Posts after this point carry this saved user's credentials.
		Setting.getInstance(RuntimeEnvironment.getApplication()).setUser(user);

		post("http://api.example/baby/info", "name", "小明", "birth", "2015-3-5", "sex", "男", "relation", "爸爸");
		JSONArray babies = post("http://school-service.example/baby/list").getJSONArray("data");
		assertEquals("小明", babies.getJSONObject(0).getString("name"));
		// A birth given as 2015-3-5 comes back as 2015-03-05 00:00:00.
		assertEquals("2015-03-05 00:00:00", babies.getJSONObject(0).getString("birthday"));

		post("http://api.example/dynamic/submit", "babyId", babies.getJSONObject(0).getString("id"), "content", "第一天上学");
		// The circle is read over https, page 1 with 12 items per page.
		JSONArray circle = post("https://api.school.example/app/dynamic", "page", "1", "size", "12").getJSONArray("data");
		assertEquals("第一天上学", circle.getJSONObject(0).getString("content"));
	}

	/** Posts the fields RequestUtil.parse makes for the saved user and waits for the answer on the main looper. */
	private JSONObject post(String url, String... kv) {
		HashMap<String, String> param = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			param.put(kv[i], kv[i + 1]);
		HashMap<String, String> fields = RequestUtil.parse(RuntimeEnvironment.getApplication(), param);
		// Arrays let the anonymous listener hand back its result; done is set even on failure with
		// a null body, which then fails the assert below.
		final String[] body = new String[1];
		final boolean[] done = new boolean[1];
		NetAccess.request(RuntimeEnvironment.getApplication()).setParams(fields).byPost(url, new NetAccess.NetAccessListener() {
			@Override
			public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
				body[0] = object;
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		// The main looper is idled every 10 ms until the answer arrives or ten seconds pass.
		while (!done[0] && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(url + " answered", body[0] != null);
		return JSONObject.parseObject(body[0]);
	}
}
