/*
 * Stands in for the platform server (see PlatformServer): accounts, SMS codes, login, friends,
 * chat, the message list and the user's alarm settings.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static stubserver.Model.*;
import static stubserver.PlatformServer.*;

final class UserApi {
	private UserApi() {
	}

	static final List<String> ALARMS = Arrays.asList("pzbj", "tlbj", "dlbz", "lkzl");

	static void register(PlatformServer s) {
		s.on(UserApi::sendCode, "http://api.example/auth/submitRegmobile");
		s.on(UserApi::registerWithWatch, "http://api.example/auth/reg");
		s.on(UserApi::registerAccount, "http://api.example/auth/reg2");
		s.on(UserApi::login, "http://api.example/auth/login", "http://api.example/auth/login2");
		s.on(UserApi::setPassword, "http://api.example/auth/setPswd");
		s.on(UserApi::setNick, "http://api.example/user/nick");
		s.on(UserApi::search, "http://api.example/app/search");
		s.on(UserApi::friends, "http://api.example/app/friend");
		s.on(UserApi::addFriendRequest, "http://api.example/app/friendReqAdd");
		s.on(UserApi::friendRequests, "http://api.example/app/friendReq");
		s.on(UserApi::answerFriendRequest, "http://api.example/app/friendReqEdit");
		s.on(UserApi::detail, "http://api.example/app/loadDetail");
		s.on(UserApi::chat, "http://api.service.example/msg/chat");
		s.on(UserApi::sendChat, "http://api.service.example/app/msgsend");
		s.on(UserApi::messages, "http://msgapi.example/app/msglist");
		s.on(UserApi::tips, "http://api.example/app/msgtips");
		s.on(UserApi::setTips, "http://api.example/app/settips");
		s.on(UserApi::remindLater, "http://api.example/app/setWarnning", "http://api.watchservice.example/app/setWarnning");
		s.on(UserApi::feedback, "http://api.example/feedback/submit");
	}

	static Account newAccount(PlatformServer s, String mobile, String password) {
		if (s.byMobile(mobile) != null)
			throw new Fail("该手机号已注册");
		Account a = new Account();
		a.id = s.id();
		a.mobile = mobile;
		a.password = password;
		a.created = now();
		for (String t : ALARMS)
			a.tips.put(t, true);
		s.accounts.put(a.id, a);
		return a;
	}

	private static String mobile(Req r, String key) {
		String m = r.need(key);
		if (!m.matches("1\\d{10}"))
			throw new Fail("请输入正确的手机号");
		return m;
	}

	private static String password(String pw) {
		if (pw.length() < 6 || pw.length() > 20)
			throw new Fail("请输入6-20位的密码");
		return pw;
	}

	/** Uses up the code the stand-in sent to the mobile. */
	private static void checkCode(PlatformServer s, String mobile, String code) {
		if (code == null || !code.equals(s.smsCodes.get(mobile)))
			throw new Fail("验证码错误");
		s.smsCodes.remove(mobile);
	}

	private static Object sendCode(Req r) {
		String mobile = mobile(r, "reg_mobile");
		boolean reset = "P".equals(r.p("valid_type"));
		if (reset && r.s.byMobile(mobile) == null)
			throw new Fail("该手机号未注册");
		if (!reset && r.s.byMobile(mobile) != null)
			throw new Fail("该手机号已注册");
		String code = String.format("%06d", r.s.random.nextInt(1000000));
		r.s.smsCodes.put(mobile, code);
		return ok(obj("success", "true"), "验证码已发送");
	}

	/** Registers and binds the watch the user filled in (the older flow from the binding screen). */
	private static Object registerWithWatch(Req r) {
		String imei = r.need("reg_imei"), name = r.need("reg_name"), sim = r.need("reg_sim");
		Watch w = r.s.watch(imei);
		Account a = registerAccount(r.s, r);
		w.name = name;
		w.sim = sim;
		a.watches.add(imei);
		if (r.s.babies.get(w.babyId) == null) {
			Baby b = WatchApi.newBaby(r.s, a, name, "家长");
			b.imei = imei;
			w.babyId = b.id;
		}
		return ok(null, "注册成功");
	}

	private static Object registerAccount(Req r) {
		registerAccount(r.s, r);
		return ok(null, "注册成功");
	}

	private static Account registerAccount(PlatformServer s, Req r) {
		String mobile = mobile(r, "reg_mobile");
		String pw = password(r.need("reg_password"));
		if (s.byMobile(mobile) != null)
			throw new Fail("该手机号已注册");
		checkCode(s, mobile, r.need("reg_valid_number"));
		return newAccount(s, mobile, pw);
	}

	private static Object login(Req r) {
		Account a = r.s.byMobile(r.need("account"));
		if (a == null)
			throw new Fail("该账号未注册");
		if (!a.password.equals(r.need("password")))
			throw new Fail("账号或密码错误");
		a.secret = UUID.randomUUID().toString().replace("-", "");
		a.lastLogin = now();
		return ok(user(r.s, a), "登录成功");
	}

	/** The UserVO of the login answer: the file URL prefixes, the long connection and the home modules. */
	static JSONObject user(PlatformServer s, Account a) {
		Baby baby = s.babies.get(a.defaultBaby);
		if (baby == null && !a.babies.isEmpty())
			baby = s.babies.get(a.babies.get(0));
		int schoolId = a.teacher ? a.schoolId : baby == null ? 0 : baby.schoolId;
		School school = s.schools.get(schoolId);
		JSONObject o = obj("user_id", a.id, "secret_key", a.secret, "mobile", a.mobile, "nikename", a.nick,
				"topimage", a.topimg, "teacher", a.teacher, "patriarch", !a.teacher || !a.babies.isEmpty(),
				"hsaBaby", !a.babies.isEmpty(), "babyId", baby == null ? 0 : baby.id,
				"babyName", baby == null ? null : baby.name, "schoolId", schoolId, "shoolName", school == null ? null : school.name,
				"touxiang", OSS_BASE + "touxiang/", "datu", OSS_BASE + "datu/", "xiaotu", OSS_BASE + "xiaotu/",
				"guanggao", OSS_BASE + "guanggao/", "notice", OSS_BASE + "notice/",
				"url", PUSH_HOST, "port", String.valueOf(s.push.port()));
		if (a.teacher)
			o.put("teacher_module", modules("xxtz", "mzsp", "bjq", "khz", "xyfc", "yezx"));
		for (Share sh : s.shares.values()) {
			Baby b = s.babies.get(sh.babyId);
			if (sh.mobile.equals(a.mobile) && b != null && !b.parents.containsKey(a.id)) {
				Account from = s.accounts.get(sh.fromId);
				o.put("new_baby_info", obj("shareBabyId", b.id, "shareMobile", from.mobile, "shareName", from.name(),
						"shareBabyName", b.name, "shareBabyBirth", b.birth == null ? null : b.birth + " 00:00:00", "shareImage", b.topimg, "shareCode", sh.code));
				break;
			}
		}
		return o;
	}

	private static final String[][] MODULES = { { "xxtz", "学校通知" }, { "czjl", "出勤记录" }, { "mzsp", "每周食谱" },
			{ "bjq", "班级圈" }, { "zhz", "找孩子" }, { "khz", "看孩子" }, { "czq", "成长圈" }, { "bbzx", "宝宝在线" },
			{ "yezx", "育儿资讯" }, { "xyfc", "校园风采" } };

	/** HomeMenuVo items, in the order the platform lists them. */
	static JSONArray modules(String... codes) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < MODULES.length; i++)
			if (Arrays.asList(codes).contains(MODULES[i][0]))
				out.add(obj("moduleCode", MODULES[i][0], "moduleName", MODULES[i][1], "sort", i + 1));
		return out;
	}

	private static Object setPassword(Req r) {
		String mobile = r.form.get("mobile");
		Account a = r.s.byMobile(mobile);
		if (a == null)
			throw new Fail("该手机号未注册");
		String pw = password(r.need("set_pswd1"));
		if (!pw.equals(r.need("set_pswd2")))
			throw new Fail("两次密码输入不相同");
		checkCode(r.s, mobile, r.need("set_valid_number"));
		a.password = pw;
		a.secret = null;
		return ok(null, "密码修改成功,请重新登录");
	}

	private static Object setNick(Req r) {
		Account a = r.me();
		a.nick = r.need("nick");
		String img = r.p("topimage");
		if (img != null && !img.isEmpty())
			a.topimg = img;
		return ok(a.topimg, "修改成功");
	}

	private static boolean matches(Account a, String key) {
		return key == null || key.isEmpty() || a.mobile.contains(key) || (a.nick != null && a.nick.contains(key));
	}

	private static Object search(Req r) {
		Account me = r.me();
		String key = r.need("mobornike");
		List<JSONObject> found = new ArrayList<>();
		for (Account a : r.s.accounts.values())
			if (a != me && matches(a, key))
				found.add(obj("userId", String.valueOf(a.id), "nickName", a.name(), "topImage", a.topimg,
						"lastLoginDate", a.lastLogin, "teacher", a.teacher, "patriarch", !a.babies.isEmpty()));
		if (found.isEmpty())
			throw new Fail("没有找到该用户");
		return ok(page(found, r.optInt("page", 1), r.optInt("size", 10)));
	}

	private static Object friends(Req r) {
		Account me = r.me();
		List<JSONObject> out = new ArrayList<>();
		for (int id : me.friends) {
			Account a = r.s.account(id);
			if (matches(a, r.p("value")))
				out.add(obj("id", a.id, "nickName", a.name(), "mobile", a.mobile, "topimg", a.topimg));
		}
		return ok(page(out, r.optInt("page_number", 1), r.optInt("page_size", 12)));
	}

	private static Object addFriendRequest(Req r) {
		Account me = r.me();
		Account to = r.s.account(r.needInt("friend_id"));
		if (to == me)
			throw new Fail("不能添加自己为好友");
		if (me.friends.contains(to.id))
			throw new Fail("你们已经是好友了");
		FriendRequest q = new FriendRequest();
		q.id = r.s.id();
		q.fromId = me.id;
		q.toId = to.id;
		q.remark = r.p("remark");
		q.source = r.p("source") == null ? "1" : r.p("source");
		q.state = "0";
		q.created = now();
		r.s.friendRequests.add(q);
		r.s.push.send(to.id, 'b', obj("nickName", me.name(), "createDate", q.created).toJSONString());
		return ok(obj("id", q.id), "好友请求已发送");
	}

	private static Object friendRequests(Req r) {
		Account me = r.me();
		String state = r.p("state");
		List<JSONObject> out = new ArrayList<>();
		for (int i = r.s.friendRequests.size() - 1; i >= 0; i--) {
			FriendRequest q = r.s.friendRequests.get(i);
			if (q.toId != me.id || (state != null && !"-1".equals(state) && !state.equals(q.state)))
				continue;
			Account from = r.s.account(q.fromId);
			out.add(obj("id", q.id, "userId", from.id, "nickName", from.name(), "topimg", from.topimg,
					"remark", q.remark, "source", q.source, "state", q.state, "createDate", q.created));
		}
		return ok(page(out, r.optInt("page_number", 1), r.optInt("page_size", 10)));
	}

	private static Object answerFriendRequest(Req r) {
		Account me = r.me();
		int id = r.needInt("id");
		String state = r.need("state");
		if (!state.equals("1") && !state.equals("2"))
			throw new Fail("参数错误:state");
		for (FriendRequest q : r.s.friendRequests) {
			if (q.id != id || q.toId != me.id)
				continue;
			if (!q.state.equals("0"))
				throw new Fail("该请求已处理");
			q.state = state;
			if (state.equals("1")) {
				me.friends.add(q.fromId);
				r.s.account(q.fromId).friends.add(me.id);
			}
			return ok(null, state.equals("1") ? "已添加好友" : "已拒绝");
		}
		throw new Fail("好友请求不存在");
	}

	/** Whether two accounts meet in a class: a teacher of the other's child, or parents of classmates. */
	static boolean sameClass(PlatformServer s, Account a, Account b) {
		List<Integer> ca = classesOf(s, a), cb = classesOf(s, b);
		ca.retainAll(cb);
		return !ca.isEmpty();
	}

	static List<Integer> classesOf(PlatformServer s, Account a) {
		List<Integer> out = new ArrayList<>(a.classIds);
		for (int id : a.babies)
			if (s.babies.get(id).classId != 0)
				out.add(s.babies.get(id).classId);
		return out;
	}

	private static Object detail(Req r) {
		Account me = r.me();
		Account a = r.s.account(r.needInt("user_id"));
		boolean friend = me.friends.contains(a.id);
		boolean show = friend || a == me || sameClass(r.s, me, a);
		String mobile = show || a.mobile.length() != 11 ? a.mobile : a.mobile.substring(0, 3) + "****" + a.mobile.substring(7);
		return ok(obj("id", a.id, "name", a.name(), "mobile", mobile, "top_img", a.topimg, "is_friend", friend,
				"showMobile", show, "loginDate", a.lastLogin));
	}

	static JSONObject chatJson(PlatformServer s, Chat c) {
		Account from = s.account(c.fromId);
		return obj("fromMobile", from.mobile, "toMobile", s.account(c.toId).mobile, "nickName", from.name(),
				"topImg", from.topimg, "chatContent", c.content, "chatType", c.type, "createDate", c.created);
	}

	/** The messages from the other user not fetched yet. */
	private static Object chat(Req r) {
		Account me = r.me();
		Account other = r.s.byMobile(r.need("fromMobile"));
		if (other == null)
			throw new Fail("用户不存在");
		JSONArray list = new JSONArray();
		for (Chat c : r.s.chats)
			if (c.fromId == other.id && c.toId == me.id && !c.read) {
				c.read = true;
				list.add(chatJson(r.s, c));
			}
		return ok(obj("userId", other.id, "isFriend", me.friends.contains(other.id), "chatDate", list));
	}

	private static Object sendChat(Req r) {
		Account me = r.me();
		Chat c = chat(r.s, me, r.s.byMobile(r.need("toMobile")), r.need("content"), r.optInt("chatType", 0));
		return ok(obj("createDate", c.created));
	}

	/** Stores a chat message and hands it to the receiver's long connection. */
	static Chat chat(PlatformServer s, Account from, Account to, String content, int type) {
		if (to == null)
			throw new Fail("用户不存在");
		if (to == from)
			throw new Fail("不能给自己发消息");
		Chat c = new Chat();
		c.id = s.id();
		c.fromId = from.id;
		c.toId = to.id;
		c.content = content;
		c.type = type;
		c.created = now();
		s.chats.add(c);
		s.push.send(to.id, 'a', chatJson(s, c).toJSONString());
		return c;
	}

	/** One FragmentMsgVO per chat partner and per kind of news, with what is new since the last fetch. */
	private static Object messages(Req r) {
		Account me = r.me();
		PlatformServer s = r.s;
		String seen = me.msgSeen;
		JSONArray out = new JSONArray();
		for (Account other : s.accounts.values()) {
			Chat last = null;
			int unread = 0;
			for (Chat c : s.chats)
				if ((c.fromId == other.id && c.toId == me.id) || (c.fromId == me.id && c.toId == other.id)) {
					last = c;
					if (c.toId == me.id && !c.read)
						unread++;
				}
			if (last != null)
				out.add(obj("msgType", 2, "fromMobile", other.mobile, "fromUser", other.name(), "title", other.name(),
						"topImage", other.topimg, "contant", last.content, "createDate", last.created, "msgCount", unread));
		}
		List<Notice> notices = SchoolApi.notices(s, me, r.optInt("babyid", 0), r.optInt("classId", 0), true);
		if (!notices.isEmpty())
			out.add(news(1, "学校通知", notices.get(0).title, notices.get(0).created, count(notices, n -> n.created, seen)));
		List<Warning> warnings = new ArrayList<>();
		for (Warning w : s.warnings)
			if (me.babies.contains(w.babyId))
				warnings.add(0, w);
		if (!warnings.isEmpty())
			out.add(news(5, "安全提醒", WatchApi.ALARM_TEXT[warnings.get(0).type - 5], warnings.get(0).created,
					count(warnings, w -> w.created, seen)));
		List<Attendance> atts = new ArrayList<>();
		for (Attendance at : s.attendances)
			if (me.babies.contains(at.babyId))
				atts.add(0, at);
		if (!atts.isEmpty())
			out.add(news(6, "考勤消息", SchoolApi.attendanceText(s, atts.get(0)), atts.get(0).time, count(atts, a -> a.time, seen)));
		List<FriendRequest> reqs = new ArrayList<>();
		for (FriendRequest q : s.friendRequests)
			if (q.toId == me.id && q.state.equals("0"))
				reqs.add(0, q);
		if (!reqs.isEmpty())
			out.add(news(7, "新朋友", s.account(reqs.get(0).fromId).name() + " 请求加你为好友！", reqs.get(0).created, reqs.size()));
		me.msgSeen = now();
		return ok(out);
	}

	private static <T> int count(List<T> items, java.util.function.Function<T, String> date, String seen) {
		int n = 0;
		for (T t : items)
			if (date.apply(t).compareTo(seen) > 0)
				n++;
		return n;
	}

	private static JSONObject news(int type, String title, String text, String date, int count) {
		return obj("msgType", type, "title", title, "fromUser", title, "contant", text, "createDate", date, "msgCount", count);
	}

	private static Object tips(Req r) {
		Account me = r.me();
		return ok(new JSONObject(new java.util.LinkedHashMap<>(me.tips)));
	}

	private static String alarmType(Req r) {
		String type = r.need("type");
		if (!ALARMS.contains(type))
			throw new Fail("参数错误:type");
		return type;
	}

	private static Object setTips(Req r) {
		Account me = r.me();
		me.tips.put(alarmType(r), r.bool("open"));
		return ok(null, "设置成功");
	}

	/** "Remind me later": no alarm of the type reaches the user for the interval, in minutes. */
	private static Object remindLater(Req r) {
		Account me = r.me();
		String type = alarmType(r);
		me.mutedUntil.put(type, System.currentTimeMillis() + r.needInt("interval") * 60000L);
		return ok(null);
	}

	private static Object feedback(Req r) {
		Account me = r.me();
		r.s.feedbacks.add(obj("userId", me.id, "mobile", me.mobile, "type", r.p("type"), "content", r.need("content"),
				"createDate", now()));
		return ok(null, "感谢您的反馈");
	}

	/** The long connection's auth: the account of a mobile and its current secret key, or null. */
	static Account auth(PlatformServer s, String mobile, String key) {
		Account a = s.byMobile(mobile);
		return a != null && a.secret != null && a.secret.equals(key) ? a : null;
	}
}
