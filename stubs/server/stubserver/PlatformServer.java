/*
 * Stands in for the platform server that the app loads from and saves to (README, "stubs/").
 * The real one also commands the watches, so it is not rebuilt: this plain stand-in answers each
 * endpoint the app calls, over http on port 80 and https on 443 (both on the loopback address,
 * reached through stubs/server/hosts), keeps what writes send in memory, and plays the watch side.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stubserver.Model.*;

/**
 * The stand-in's life (start, stop), its dispatch table and its state. Tests and the start run it
 * in-process: {@code PlatformServer s = PlatformServer.start();} ... {@code PlatformServer.stop();}.
 * The public methods below seed what a school or a watch would give the real platform.
 */
public final class PlatformServer {
	/** Host that serves back what the OSS stand-in stored under {@code oss.root}. */
	public static final String OSS_HOST = "oss.example";
	/** Host name the login answer gives for the long connection. */
	public static final String PUSH_HOST = "push.app.example";
	static final String BUCKET = "xh100";
	static final String OSS_BASE = "http://" + OSS_HOST + "/" + BUCKET + "/";

	private static PlatformServer running;

	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(daemon());
	LongConnection push;
	private final Map<String, Handler> routes = new java.util.concurrent.ConcurrentHashMap<>(); // publishVersion adds one while it runs
	final Random random = new Random();

	// state, all guarded by this object
	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, Baby> babies = new LinkedHashMap<>();
	final Map<String, Watch> watches = new LinkedHashMap<>();
	final Map<Integer, School> schools = new LinkedHashMap<>();
	final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(); // mobile -> code
	final Map<String, Share> shares = new LinkedHashMap<>(); // share code -> share
	final List<FriendRequest> friendRequests = new ArrayList<>();
	final List<Chat> chats = new ArrayList<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Warning> warnings = new ArrayList<>();
	final List<Attendance> attendances = new ArrayList<>();
	final Map<Integer, Custody> custodies = new LinkedHashMap<>();
	final Map<Integer, Camera> cameras = new LinkedHashMap<>();
	final Map<Integer, JSONArray> devices = new HashMap<>(); // school id -> synced DeviceInfo list
	final List<Ad> ads = new ArrayList<>();
	final List<Food> foods = new ArrayList<>();
	final Map<String, List<JSONObject>> infos = new LinkedHashMap<>(); // issue date -> items
	final List<JSONObject> schoolInfos = new ArrayList<>();
	final List<JSONObject> feedbacks = new ArrayList<>();
	JSONObject version;
	private int nextId = 1;

	private PlatformServer() {
	}

	/** Starts the stand-in, or returns the one already running. */
	public static synchronized PlatformServer start() throws Exception {
		if (running == null) {
			PlatformServer s = new PlatformServer();
			try {
				s.open();
			} catch (Exception e) {
				s.close();
				throw e;
			}
			running = s;
		}
		return running;
	}

	/** Stops the stand-in if it runs; its ports are free again when this returns. */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	private void open() throws Exception {
		UserApi.register(this);
		WatchApi.register(this);
		SchoolApi.register(this);
		InetAddress lo = InetAddress.getLoopbackAddress();
		pool = Executors.newCachedThreadPool(daemon());
		push = new LongConnection(this, lo);
		http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this::exchange);
			server.setExecutor(pool);
			server.start();
		}
	}

	private void close() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (push != null)
			push.close();
		if (pool != null)
			pool.shutdownNow();
		later.shutdownNow();
	}

	/** The server side of https: the keystore next to the hosts file, or as -Dstub.keystore says. */
	private static SSLContext ssl() throws Exception {
		char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "stubs/server/server.p12")))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static java.util.concurrent.ThreadFactory daemon() {
		return r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		};
	}

	// ---------------------------------------------------------------- dispatch

	/** One endpoint: answers a JSONObject (the envelope), a String (an HTML page) or a byte[] (a file). */
	interface Handler {
		Object handle(Req r);
	}

	/** Registers h for each of the given URLs (scheme ignored: host and path pick the handler). */
	void on(Handler h, String... urls) {
		for (String url : urls) {
			URI u = URI.create(url);
			routes.put(u.getHost() + u.getPath(), h);
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			if (OSS_HOST.equals(host)) {
				serveFile(ex, path);
				return;
			}
			Handler h = routes.get(host + path);
			if (h == null) {
				send(ex, 404, "text/plain", "no such endpoint: " + host + path);
				return;
			}
			Map<String, String> form = form(ex.getRequestURI().getRawQuery());
			form.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			Object out;
			try {
				Req r = new Req(this, form);
				synchronized (this) {
					out = h.handle(r);
				}
			} catch (Fail f) {
				out = f.envelope();
			}
			if (out instanceof String)
				send(ex, 200, "text/html", (String) out);
			else if (out instanceof byte[])
				send(ex, 200, "application/vnd.android.package-archive", (byte[]) out);
			else
				send(ex, 200, "application/json", ((JSONObject) out).toJSONString());
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves {@code /<bucket>/<key>} from {@code <oss.root>/<bucket>/<key>}. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		Path root = ossRoot().toAbsolutePath().normalize();
		Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "no such file: " + path);
			return;
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".html") ? "text/html;charset=UTF-8"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	static Path ossRoot() {
		return Paths.get(System.getProperty("oss.root", "target/oss"));
	}

	/** Stores bytes under {@code xh100/<key>} where the file server serves them; the name is returned. */
	static String store(String key, byte[] bytes) {
		try {
			Path p = ossRoot().resolve(BUCKET).resolve(key);
			Files.createDirectories(p.getParent());
			Files.write(p, bytes);
			return key.substring(key.lastIndexOf('/') + 1);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- answers and requests

	/** A refused request: its msg (and data) go back in the fail envelope. */
	static final class Fail extends RuntimeException {
		final Object data;
		final boolean relogin;

		Fail(String msg) {
			this(msg, null, false);
		}

		Fail(String msg, Object data, boolean relogin) {
			super(msg);
			this.data = data;
			this.relogin = relogin;
		}

		JSONObject envelope() {
			JSONObject o = obj("result", "fail", "msg", getMessage(), "data", data);
			if (relogin)
				o.put("isBacklogin", "true");
			return o;
		}
	}

	static JSONObject ok(Object data) {
		return ok(data, "");
	}

	static JSONObject ok(Object data, String msg) {
		return obj("result", "success", "msg", msg, "data", data);
	}

	/** The POST fields RequestUtil.parse makes; {@code param} holds the screen's map as JSON. */
	static final class Req {
		final PlatformServer s;
		final Map<String, String> form;
		final JSONObject param;

		Req(PlatformServer s, Map<String, String> form) {
			this.s = s;
			this.form = form;
			String p = form.get("param");
			JSONObject o = null;
			try {
				o = p == null || p.isEmpty() ? null : JSONObject.parseObject(p);
			} catch (RuntimeException e) {
				throw new Fail("参数格式错误");
			}
			this.param = o == null ? new JSONObject() : o;
		}

		String p(String k) {
			return param.getString(k);
		}

		String need(String k) {
			String v = p(k);
			if (v == null || v.trim().isEmpty())
				throw new Fail("缺少参数:" + k);
			return v.trim();
		}

		int needInt(String k) {
			try {
				return Integer.parseInt(need(k));
			} catch (NumberFormatException e) {
				throw new Fail("参数错误:" + k);
			}
		}

		int optInt(String k, int def) {
			try {
				String v = p(k);
				return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数错误:" + k);
			}
		}

		boolean bool(String k) {
			return "true".equalsIgnoreCase(need(k));
		}

		/** The account whose mobile and secret key came with the request. */
		Account me() {
			String mobile = form.get("mobile"), key = form.get("secretkey");
			Account a = s.byMobile(mobile);
			if (a == null || a.secret == null || !a.secret.equals(key))
				throw new Fail("登录已失效,请重新登录", null, true);
			return a;
		}
	}

	// ---------------------------------------------------------------- shared lookups

	int id() {
		return nextId++;
	}

	Account byMobile(String mobile) {
		for (Account a : accounts.values())
			if (a.mobile.equals(mobile))
				return a;
		return null;
	}

	Account account(int id) {
		Account a = accounts.get(id);
		if (a == null)
			throw new Fail("用户不存在");
		return a;
	}

	Watch watch(String imei) {
		Watch w = watches.get(imei);
		if (w == null)
			throw new Fail("设备不存在,请检查串号");
		return w;
	}

	/** The baby the account is a parent of. */
	Baby baby(Account a, int id) {
		Baby b = babies.get(id);
		if (b == null || !b.parents.containsKey(a.id))
			throw new Fail("宝贝不存在");
		return b;
	}

	/** The watch the account may command: its baby's, or one it added itself. */
	Watch myWatch(Account a, String imei) {
		Watch w = watch(imei);
		Baby b = babies.get(w.babyId);
		if (!a.watches.contains(imei) && (b == null || !b.parents.containsKey(a.id)))
			throw new Fail("您没有该设备的权限");
		return w;
	}

	SchoolClass schoolClass(int id) {
		return classes.get(id);
	}

	/** Accounts that hear about a watch: its baby's parents and those who added it. */
	List<Account> watchUsers(Watch w) {
		List<Account> out = new ArrayList<>();
		for (Account a : accounts.values()) {
			Baby b = babies.get(w.babyId);
			if (a.watches.contains(w.imei) || (b != null && b.parents.containsKey(a.id)))
				out.add(a);
		}
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---------------------------------------------------------------- seed API (school and watch side)

	/** The verification code of the last SMS sent to a mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized int addSchool(String name, String city, String letters) {
		School s = new School();
		s.id = id();
		s.name = name;
		s.city = city;
		s.letters = letters;
		schools.put(s.id, s);
		return s.id;
	}

	public synchronized int addClass(int schoolId, String name) {
		if (!schools.containsKey(schoolId))
			throw new IllegalArgumentException("no school " + schoolId);
		SchoolClass c = new SchoolClass();
		c.id = id();
		c.schoolId = schoolId;
		c.name = name;
		classes.put(c.id, c);
		return c.id;
	}

	/** A teacher account of the school that holds the classes. */
	public synchronized int addTeacher(String mobile, String password, String name, int... classIds) {
		Account a = UserApi.newAccount(this, mobile, password);
		a.teacher = true;
		a.nick = name;
		for (int c : classIds) {
			a.classIds.add(c);
			a.schoolId = classes.get(c).schoolId;
		}
		return a.id;
	}

	/** A parent account, as registering through the app makes it. */
	public synchronized int addParent(String mobile, String password) {
		return UserApi.newAccount(this, mobile, password).id;
	}

	/** A child a parent added (birth "yyyy-MM-dd"), wearing the watch imei (null: none). */
	public synchronized int addChild(String parentMobile, String name, String sex, String birth, String imei) {
		Baby b = WatchApi.newBaby(this, byMobile(parentMobile), name, "家长");
		b.sex = sex;
		b.birth = birth;
		if (imei != null) {
			b.imei = imei;
			watch(imei).babyId = b.id;
		}
		return b.id;
	}

	/** A parent account with a nickname and one child, and the watch the child wears (imei null: none). */
	public synchronized int addNamedParent(String mobile, String password, String nick, String babyName, String imei) {
		Account a = UserApi.newAccount(this, mobile, password);
		a.nick = nick;
		addChild(mobile, babyName, null, null, imei);
		return a.id;
	}

	/** Two accounts become friends, as an accepted friend request makes them. */
	public synchronized void befriend(String mobileA, String mobileB) {
		Account a = byMobile(mobileA), b = byMobile(mobileB);
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	/** Whether an account's long connection is open and authenticated. */
	public synchronized boolean connected(String mobile) {
		Account a = byMobile(mobile);
		return a != null && push.connected(a.id);
	}

	/** The school takes a parent's child into a class. */
	public synchronized void enrol(String parentMobile, String babyName, int classId) {
		Account a = byMobile(parentMobile);
		for (int id : a == null ? new ArrayList<Integer>() : a.babies) {
			Baby b = babies.get(id);
			if (b.name.equals(babyName)) {
				b.classId = classId;
				b.schoolId = classes.get(classId).schoolId;
				return;
			}
		}
		throw new IllegalArgumentException("no child " + babyName + " of " + parentMobile);
	}

	/**
	 * A parent account with one child (sex 男 or 女, birth "yyyy-MM-dd"), as registering and adding
	 * the child in the app leave it; the child's id is returned. A null child: an account without
	 * children yet (0 is returned).
	 */
	public synchronized int addParent(String mobile, String password, String child, String sex, String birth) {
		Account a = UserApi.newAccount(this, mobile, password);
		if (child == null)
			return 0;
		Baby b = WatchApi.newBaby(this, a, child, "爸爸");
		b.sex = sex;
		b.birth = birth;
		return b.id;
	}

	/** A parent shares the child with another mobile, as the share screen does; its next login offers the child. */
	public synchronized void shareChild(int babyId, String toMobile) {
		Share sh = new Share();
		sh.code = String.format("%06d", random.nextInt(1000000));
		sh.mobile = toMobile;
		sh.babyId = babyId;
		sh.fromId = babies.get(babyId).parents.keySet().iterator().next();
		shares.put(sh.code, sh);
	}

	/** The child wears the watch, as binding it to the child in the app leaves it. */
	public synchronized void wearWatch(int babyId, String imei) {
		Watch w = watch(imei);
		babies.get(babyId).imei = imei;
		w.babyId = babyId;
	}

	/** A watch as it leaves the factory: online, with its SIM number and bind code. */
	public synchronized void addWatch(String imei, String sim, String bindcode) {
		Watch w = new Watch();
		w.id = id();
		w.imei = imei;
		w.sim = sim;
		w.bindcode = bindcode;
		w.firstUse = now();
		w.online = true;
		w.battery = 100;
		w.defaults();
		watches.put(imei, w);
	}

	/** The watch reports where it is. */
	public synchronized void moveWatch(String imei, double lat, double lng, String address) {
		WatchApi.report(this, watch(imei), lat, lng, address);
	}

	/** The watch reports its battery level (percent; under 20 raises the alarm) and today's steps. */
	public synchronized void watchStatus(String imei, int battery, int foots) {
		Watch w = watch(imei);
		boolean low = battery < 20 && w.battery >= 20;
		w.battery = battery;
		w.foots = foots;
		if (low)
			WatchApi.alarm(this, w, 7);
	}

	/** The watch goes on or off line; its users hear it on the long connection. */
	public synchronized void watchOnline(String imei, boolean online) {
		Watch w = watch(imei);
		w.online = online;
		for (Account a : watchUsers(w))
			push.send(a.id, '4', obj("type", online ? "DEVICE_ON_LINE" : "DEVICE_OFF_LINE", "imei", imei).toJSONString());
	}

	/** The watch raises an alarm: 5 fall, 6 strap off, 7 battery low, 8 out of the safe area. */
	public synchronized void watchAlarm(String imei, int type) {
		WatchApi.alarm(this, watch(imei), type);
	}

	/** What the app had the platform send to the watch (locate, monitor, set time, reset...). */
	public synchronized List<String> watchCommands(String imei) {
		return new ArrayList<>(watch(imei).commands);
	}

	/** Whether a user put off alarms of a type ("remind me later") and that time has not run out. */
	public synchronized boolean alarmPutOff(String mobile, String type) {
		Long until = byMobile(mobile).mutedUntil.get(type);
		return until != null && until > System.currentTimeMillis();
	}

	/** The watch's last known position as [lat, lng]. */
	public synchronized double[] watchPosition(String imei) {
		Watch w = watch(imei);
		return new double[] { w.lat, w.lng };
	}

	/** An advert of a school (0: every school), its picture and page stored where the file server serves them. */
	public synchronized void addAd(int schoolId, String title, byte[] picture, String html) {
		Ad ad = new Ad();
		ad.id = id();
		ad.schoolId = schoolId;
		ad.title = title;
		ad.img = store("guanggao/ad" + ad.id + ".jpg", picture);
		ad.html = store("guanggao/ad" + ad.id + ".html", html.getBytes(StandardCharsets.UTF_8));
		ads.add(ad);
	}

	/** A notice of the platform to every user. */
	public synchronized void addSystemNotice(String title, String content) {
		SchoolApi.notice(this, 0, 0, new ArrayList<>(), title, content, "");
	}

	/** A notice of a whole school. */
	public synchronized void addSchoolNotice(int schoolId, String title, String content) {
		SchoolApi.notice(this, 3, schoolId, new ArrayList<>(), title, content, "");
	}

	/** A dish of a school's week menu: type 1 breakfast .. 6 dinner, time "yyyy-MM-dd HH:mm:ss". */
	public synchronized void addWeekFood(int schoolId, String time, int type, String content) {
		Food f = new Food();
		f.id = id();
		f.schoolId = schoolId;
		f.time = time;
		f.type = type;
		f.content = content;
		foods.add(f);
	}

	/** An article of the parenting news of a day; the first of a day leads it. */
	public synchronized void addParentingInfo(String date, String title, String html) {
		List<JSONObject> items = infos.computeIfAbsent(date, k -> new ArrayList<>());
		int n = id();
		items.add(obj("id", n, "main", items.isEmpty(), "title", title,
				"url", store("guanggao/info" + n + ".html", html.getBytes(StandardCharsets.UTF_8))));
	}

	/** A page of a school's presentation: type 1000 intro .. 1004 contact. */
	public synchronized void addSchoolInfo(int schoolId, int type, String html) {
		schoolInfos.add(obj("id", id(), "schoolId", schoolId, "type", type,
				"url", store("guanggao/school" + schoolId + "_" + type + ".html", html.getBytes(StandardCharsets.UTF_8))));
	}

	/** A card is swiped at the school gate ("in" or "out") at a time "yyyy-MM-dd HH:mm:ss". */
	public synchronized void swipeCard(String card, String inOut, String time) {
		SchoolApi.swipe(this, card, inOut, time);
	}

	/** A camera of a school, as its installer registers it. */
	public synchronized int addCamera(int schoolId, String uuid, String name, String addr) {
		return SchoolApi.camera(this, schoolId, 0, uuid, "IPC", name, addr).id;
	}

	/** The app version the platform offers for download; its package is served at uri. */
	public synchronized void publishVersion(int number, String name, String remark, boolean must, String uri) {
		version = obj("versionNumber", number, "versionCode", name, "remark", remark, "isMust", must, "updateUri", uri);
		on(WatchApi::apk, uri);
	}

	/** The feedback users sent, oldest first. */
	public synchronized List<JSONObject> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	// ---------------------------------------------------------------- seed API (circles)

	/** A parent account with a child (born 2015-03-05) in a class, as registering and the school give it. */
	public synchronized int addParent(String mobile, String password, String babyName, int classId) {
		addParent(mobile, password, babyName, "男", "2015-03-05");
		enrol(mobile, babyName, classId);
		return byMobile(mobile).id;
	}

	/**
	 * A post of an account as the app sends it: to a class circle (classId), else to the growth
	 * circle about its child babyName; each picture stored big and small where the app uploads them.
	 */
	public synchronized int addPost(String mobile, int classId, String babyName, String content, byte[]... pictures) {
		Account a = byMobile(mobile);
		Post p = new Post();
		p.id = id();
		p.userId = a.id;
		p.classId = classId;
		for (int b : classId != 0 ? new ArrayList<Integer>() : a.babies)
			if (babies.get(b).name.equals(babyName))
				p.babyId = b;
		p.content = content;
		p.created = now();
		for (byte[] picture : pictures) {
			String name = "p" + id() + ".png";
			store("datu/" + name, picture);
			p.imgs.add(store("xiaotu/" + name, picture));
		}
		posts.put(p.id, p);
		return p.id;
	}

	/** An account likes a post and comments on it. */
	public synchronized void likeAndComment(int postId, String mobile, String comment) {
		Post p = posts.get(postId);
		Praise x = new Praise();
		x.id = id();
		x.userId = byMobile(mobile).id;
		p.praise.add(x);
		Comment c = new Comment();
		c.id = id();
		c.userId = x.userId;
		c.content = comment;
		c.created = now();
		p.comments.add(c);
	}
}
