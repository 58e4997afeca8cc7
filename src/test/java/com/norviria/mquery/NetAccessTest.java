/*
 * Runs NetAccess requests against a JDK HttpServer on the loopback address, started before and
 * stopped after each test. /echo sends back a JSON envelope whose data is the raw "param" form
 * field, so a successful body can be compared exactly; /fail always answers 500. Each listener is
 * awaited by turning the main looper, where the result is delivered, and then its success flag,
 * body, error and returned flag string are checked.
 */
package com.norviria.mquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetAccessTest {
	private HttpServer server;
	private String base;

	/** What one onAccessComplete call received. */
	private static class Result implements NetAccess.NetAccessListener {
		boolean called;
		boolean success;
		String body;
		VolleyError error;
		String flag;

		@Override
		public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
			this.called = true;
			this.success = success;
			this.body = object;
			this.error = error;
			this.flag = flag;
		}
	}

	@Before
	public void startServer() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port; base reads it back once the server is bound.
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		// /echo answers the form field "param" of a POST; /fail answers 500.
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String param = null;
				// Example: a form body whose param field is {"a":1} gives the answer
				// {"result":"success","data":{"a":1}}; with no param field, data is null.
				for (String field : read(ex.getRequestBody()).split("&")) {
					if (field.startsWith("param=")) {
						param = URLDecoder.decode(field.substring(6), "UTF-8");
					}
				}
				// Any method but POST gets 405, so a request sent as GET would fail the success
				// check.
				answer(ex, "POST".equals(ex.getRequestMethod()) ? 200 : 405, "{\"result\":\"success\",\"data\":" + param + "}");
			}
		});
		server.createContext("/fail", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				answer(ex, 500, "down");
			}
		});
		server.start();
		base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postDeliversBodyOrErrorWithFlag() {
		Application app = RuntimeEnvironment.getApplication();
		HashMap<String, String> params = new HashMap<String, String>();
		// The Chinese name checks that the form encoding and the echoed body both keep UTF-8.
		params.put("param", "{\"name\":\"小明\"}");
		Result ok = new Result();
		NetAccess.request(app).setFlag("save").setParams(params).byPost(base + "/echo", ok);
		await(ok);
		assertTrue(ok.success);
		assertEquals("save", ok.flag);
		assertNull(ok.error);
		assertEquals("{\"result\":\"success\",\"data\":{\"name\":\"小明\"}}", ok.body);

		Result fail = new Result();
		NetAccess.request(app).setFlag("get").setParams(params).byPost(base + "/fail", fail);
		await(fail);
		assertFalse(fail.success);
		assertEquals("get", fail.flag);
		// On a plain failure the body is null; only the cached variant fills it.
		assertNull(fail.body);
		assertNotNull(fail.error);
	}

	@Test
	public void cachedPostKeepsLastBodyAndGivesItWhenNetworkFails() {
		Application app = RuntimeEnvironment.getApplication();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		Result ok = new Result();
		// No param field here, so the echoed body is {"result":"success","data":null}; it is
		// stored under the key "list".
		NetAccess.request(app).setFlag("get").setCachekey("list").setParams(params).byCachePost(base + "/echo", ok);
		await(ok);
		assertTrue(ok.success);
		assertEquals(ok.body, NetAccess.getCache("list"));

		Result fail = new Result();
		NetAccess.request(app).setFlag("get").setCachekey("list").setParams(params).byCachePost(base + "/fail", fail);
		await(fail);
		assertFalse(fail.success);
		assertNotNull(fail.error);
		// Same key: the failed call still reports success false with an error, but passes the last
		// stored body as its object.
		assertEquals(ok.body, fail.body);

		NetAccess.clearCache("list");
		assertNull(NetAccess.getCache("list"));
	}

	/** Runs the main looper until the listener was called, for at most 10 s. */
	private static void await(Result result) {
		long end = System.currentTimeMillis() + 10000;
		// The listener runs from the main looper, so it has to be idled here; the short sleep
		// gives the network thread time between turns.
		while (!result.called && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("listener called", result.called);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// Decoded as UTF-8 so encoded Chinese form values come through intact.
		return out.toString("UTF-8");
	}

	private static void answer(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		// The byte count, not the char count, is sent as the length; closing the body stream ends
		// the exchange.
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
