/*
 * Stands in for the platform server (see PlatformServer): schools and classes, contacts, the
 * growth and class circles, notices, alarms list, attendance cards and pick-up people, menus,
 * news, adverts, school pages and cameras.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.Model.*;
import static stubserver.PlatformServer.*;

final class SchoolApi {
	private SchoolApi() {
	}

	static void register(PlatformServer s) {
		s.on(SchoolApi::classList, "http://api.example/class/list", "http://school-service.example/class/list");
		s.on(SchoolApi::schools, "http://api.schoolapp.example/app/school");
		s.on(SchoolApi::babyContacts, "http://api.example/app/contacts", "https://api.school.example/app/contacts");
		s.on(SchoolApi::classContacts, "http://api.example/contact/byclass");
		s.on(r -> post(r, false), "http://api.example/dynamic/submit");
		s.on(r -> post(r, true), "http://api.example/classdynamic/submit");
		s.on(SchoolApi::growthFeed, "https://api.school.example/app/dynamic");
		s.on(SchoolApi::babyFeed, "http://api.example/dynamic/own");
		s.on(SchoolApi::babyClassFeed, "https://api.school.example/classdynamic/plist");
		s.on(SchoolApi::classFeed, "https://api.school.example/classdynamic/list");
		s.on(SchoolApi::postInfo, "http://api.example/dynamic/info");
		s.on(SchoolApi::praise, "http://api.example/praise/submit");
		s.on(SchoolApi::unpraise, "http://api.example/dynamin/delpraise");
		s.on(SchoolApi::comment, "http://api.example/comment/submit");
		s.on(SchoolApi::deleteComment, "http://api.example/dynamic/delcom");
		s.on(SchoolApi::deletePost, "http://api.example/dynamic/del");
		s.on(SchoolApi::publishNotice, "http://api.example/notice/submit");
		s.on(r -> noticeList(r, false), "http://api.server.example/notice/shool");
		s.on(r -> noticeList(r, true), "http://api.server.example/msg/notice");
		s.on(SchoolApi::warningList, "http://api.server.example/msg/warning");
		s.on(SchoolApi::attendanceList, "http://api.example/msg/att");
		s.on(SchoolApi::bindCard, "http://api.example/card/bind");
		s.on(SchoolApi::custodyList, "http://api.example/custody/list");
		s.on(r -> saveCustody(r, false), "http://api.example/app/custodyAdd");
		s.on(r -> saveCustody(r, true), "http://api.example/app/custodyModify");
		s.on(SchoolApi::deleteCustody, "http://api.example/custody/delete/");
		s.on(SchoolApi::menu, "http://api.example/app/cblist");
		s.on(SchoolApi::news, "http://api.example/info/list");
		s.on(SchoolApi::ads, "http://api.example/app/loadAd", "http://school-service.example/app/loadAd");
		s.on(SchoolApi::schoolInfo, "http://api.server.example/app/schoolinfo");
		s.on(SchoolApi::myCameras, "http://api.example/user/cameralist", "http://api.example/teacher/cameraconfig");
		s.on(SchoolApi::applyCamera, "http://api.example/camera/apply");
		s.on(SchoolApi::openCamera, "http://api.example/camera/isopen", "http://api.server.example/camera/isopen");
		s.on(SchoolApi::updateCamera, "http://api.service.example/camera/updata");
		s.on(SchoolApi::babyDevices, "https://api.school.example/teacher/cameralist");
		s.on(SchoolApi::myDevices, "http://api.app.example/user/cameraconfig");
		s.on(SchoolApi::syncDevices, "https://api.school.example/app/syncamera", "http://api.app.example/app/syncamera");
	}

	// ---------------------------------------------------------------- schools, classes, contacts

	private static JSONObject classJson(SchoolClass c) {
		return obj("id", c.id, "name", c.name, "schoolId", c.schoolId);
	}

	/** A teacher's classes; for a parent, the classes of the children. */
	private static Object classList(Req r) {
		JSONArray out = new JSONArray();
		for (int id : UserApi.classesOf(r.s, r.me()))
			out.add(classJson(r.s.schoolClass(id)));
		return ok(out);
	}

	private static Object schools(Req r) {
		String city = r.need("city");
		List<JSONObject> out = new ArrayList<>();
		for (School s : r.s.schools.values())
			if (s.city != null && s.city.replace("市", "").equals(city))
				out.add(obj("id", s.id, "name", s.name, "allLetters", s.letters));
		return ok(page(out, r.optInt("page_number", 1), r.optInt("page_size", 12)));
	}

	/** The class of a child of the account; fails when the child has no school yet. */
	static SchoolClass babyClass(Req r, int babyId) {
		Baby b = r.s.baby(r.me(), babyId);
		SchoolClass c = r.s.schoolClass(b.classId);
		if (c == null)
			throw new Fail("该宝贝还未开通学校服务");
		return c;
	}

	/** A class the account teaches or has a child in. */
	static SchoolClass myClass(Req r, int classId) {
		SchoolClass c = r.s.schoolClass(classId);
		if (c == null || !UserApi.classesOf(r.s, r.me()).contains(classId))
			throw new Fail("班级不存在");
		return c;
	}

	/** ClassInfoVo items: the teachers and the parents of the children of a class. */
	private static JSONArray contacts(Req r, SchoolClass c) {
		Account me = r.me();
		String key = r.p("value");
		School school = r.s.schools.get(c.schoolId);
		JSONArray out = new JSONArray();
		for (Account a : r.s.accounts.values()) {
			if (a != me && a.classIds.contains(c.id))
				out.add(obj("app_user_id", a.id, "name", a.name(), "mobile", a.mobile, "top_image", a.topimg,
						"relation", "老师", "isteacher", true, "className", c.name, "school", school.name));
			for (int id : a.babies) {
				Baby b = r.s.babies.get(id);
				if (a != me && b.classId == c.id)
					out.add(obj("app_user_id", a.id, "name", b.name, "mobile", a.mobile, "top_image", a.topimg,
							"relation", b.parents.get(a.id), "isteacher", false, "className", c.name, "school", school.name));
			}
		}
		if (key != null && !key.isEmpty())
			out.removeIf(o -> !((JSONObject) o).getString("name").contains(key) && !((JSONObject) o).getString("mobile").contains(key));
		return out;
	}

	private static Object babyContacts(Req r) {
		return ok(contacts(r, babyClass(r, r.needInt("baby_id"))));
	}

	private static Object classContacts(Req r) {
		return ok(contacts(r, myClass(r, r.needInt("class_id"))));
	}

	// ---------------------------------------------------------------- circles

	private static JSONObject praiseJson(PlatformServer s, Praise p) {
		return obj("id", p.id, "userId", p.userId, "nick_name", s.account(p.userId).name());
	}

	private static JSONArray praiseList(PlatformServer s, Post p) {
		JSONArray out = new JSONArray();
		for (Praise x : p.praise)
			out.add(praiseJson(s, x));
		return out;
	}

	private static JSONArray commentList(PlatformServer s, Post p) {
		JSONArray out = new JSONArray();
		for (Comment c : p.comments) {
			Account a = s.account(c.userId);
			Comment to = null;
			for (Comment x : p.comments)
				if (x.id == c.replyTo)
					to = x;
			out.add(obj("id", c.id, "user_id", a.id, "nick_name", a.name(), "top_img", a.topimg, "content", c.content,
					"create_date", c.created, "is_rcomment", to != null, "rcomment_nick_name", to == null ? null : s.account(to.userId).name()));
		}
		return out;
	}

	/** The CircleVo of a post. */
	private static JSONObject postJson(PlatformServer s, Post p) {
		Account a = s.account(p.userId);
		JSONObject o = obj("id", p.id, "userId", a.id, "name", a.name(), "topimage", a.topimg, "content", p.content,
				"createDate", p.created, "babyId", p.babyId, "classId", p.classId);
		for (int i = 0; i < p.imgs.size(); i++)
			o.put("img" + (i + 1), p.imgs.get(i));
		o.put("praise", praiseList(s, p));
		o.put("comment", commentList(s, p));
		return o;
	}

	/** A post with up to five pictures the app stored under datu/ and xiaotu/. */
	private static Object post(Req r, boolean isClass) {
		Account me = r.me();
		Post p = new Post();
		p.userId = me.id;
		if (isClass) {
			if (!me.classIds.contains(r.needInt("class_id")))
				throw new Fail("班级不存在");
			p.classId = r.needInt("class_id");
		} else
			p.babyId = r.s.baby(me, r.needInt("babyId")).id;
		for (int i = 1; i <= 5; i++)
			if (r.p("img_" + i) != null && !r.p("img_" + i).isEmpty())
				p.imgs.add(r.p("img_" + i));
		p.content = r.p("content") == null ? "" : r.p("content");
		if (p.content.trim().isEmpty() && p.imgs.isEmpty())
			throw new Fail("请输入内容");
		p.id = r.s.id();
		p.created = now();
		r.s.posts.put(p.id, p);
		return ok(postJson(r.s, p), "发布成功");
	}

	private static Object feed(Req r, java.util.function.Predicate<Post> which) {
		List<JSONObject> out = new ArrayList<>();
		List<Post> all = new ArrayList<>(r.s.posts.values());
		for (int i = all.size() - 1; i >= 0; i--)
			if (which.test(all.get(i)))
				out.add(postJson(r.s, all.get(i)));
		return ok(page(out, r.optInt("page", 1), r.optInt("size", 12)));
	}

	/** The growth circle: the account's own posts, its friends' and those about its children. */
	private static Object growthFeed(Req r) {
		Account me = r.me();
		return feed(r, p -> p.classId == 0 && (p.userId == me.id || me.friends.contains(p.userId) || me.babies.contains(p.babyId)));
	}

	private static Object babyFeed(Req r) {
		int baby = r.s.baby(r.me(), r.needInt("babyId")).id;
		return feed(r, p -> p.classId == 0 && p.babyId == baby);
	}

	private static Object babyClassFeed(Req r) {
		int c = babyClass(r, r.needInt("baby_id")).id;
		return feed(r, p -> p.classId == c);
	}

	private static Object classFeed(Req r) {
		int c = myClass(r, r.needInt("class_id")).id;
		return feed(r, p -> p.classId == c);
	}

	/** A post the account may see, of the circle {@code isclass} names. */
	private static Post visiblePost(Req r, int id) {
		Account me = r.me();
		Post p = r.s.posts.get(id);
		boolean isClass = "true".equals(r.p("isclass"));
		if (p == null || (p.classId != 0) != isClass)
			throw new Fail("该动态已被删除");
		boolean sees = p.classId != 0 ? UserApi.classesOf(r.s, me).contains(p.classId)
				: p.userId == me.id || me.friends.contains(p.userId) || me.babies.contains(p.babyId);
		if (!sees)
			throw new Fail("该动态已被删除");
		return p;
	}

	private static Object postInfo(Req r) {
		Post p = visiblePost(r, r.needInt("dynamicid"));
		return ok(obj("id", p.id, "praise", praiseList(r.s, p), "comment", commentList(r.s, p)));
	}

	private static Object praise(Req r) {
		Account me = r.me();
		Post p = visiblePost(r, r.needInt("dynamic_id"));
		if (p.praise.stream().noneMatch(x -> x.userId == me.id)) {
			Praise x = new Praise();
			x.id = r.s.id();
			x.userId = me.id;
			p.praise.add(x);
		}
		return ok(praiseList(r.s, p));
	}

	private static Object unpraise(Req r) {
		Account me = r.me();
		int id = r.needInt("praiseId");
		for (Post p : r.s.posts.values())
			for (Praise x : p.praise)
				if (x.id == id) {
					if (x.userId != me.id)
						throw new Fail("不能取消别人的赞");
					p.praise.remove(x);
					return ok(praiseList(r.s, p));
				}
		throw new Fail("赞不存在");
	}

	private static Object comment(Req r) {
		Account me = r.me();
		Post p = visiblePost(r, r.needInt("dynamic_id"));
		Comment c = new Comment();
		c.content = r.need("content");
		c.replyTo = r.optInt("comment_id", 0);
		if (c.replyTo != 0 && p.comments.stream().noneMatch(x -> x.id == c.replyTo))
			throw new Fail("该评论已被删除");
		c.id = r.s.id();
		c.userId = me.id;
		c.created = now();
		p.comments.add(c);
		return ok(commentList(r.s, p), "评论成功");
	}

	private static Object deleteComment(Req r) {
		Account me = r.me();
		int id = r.needInt("commid");
		for (Post p : r.s.posts.values())
			for (Comment c : p.comments)
				if (c.id == id) {
					if (c.userId != me.id && p.userId != me.id)
						throw new Fail("不能删除别人的评论");
					p.comments.remove(c);
					return ok(null, "删除成功");
				}
		throw new Fail("该评论已被删除");
	}

	private static Object deletePost(Req r) {
		Post p = visiblePost(r, r.needInt("dyid"));
		if (p.userId != r.me().id)
			throw new Fail("不能删除别人的动态");
		r.s.posts.remove(p.id);
		return ok(null, "删除成功");
	}

	// ---------------------------------------------------------------- notices and alarms

	/** Stores a notice and writes its page where the file server serves it (the notice prefix). */
	static Notice notice(PlatformServer s, int type, int schoolId, List<Integer> classIds, String title, String content, String images) {
		Notice n = new Notice();
		n.id = s.id();
		n.type = type;
		n.schoolId = schoolId;
		n.classIds = classIds;
		n.title = title;
		n.content = content;
		n.created = now();
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1><p>")
				.append(n.created).append("</p><p>").append(esc(content).replace("\n", "<br>")).append("</p>");
		for (String img : images.split(","))
			if (!img.trim().isEmpty())
				html.append("<img src=\"").append(OSS_BASE).append("datu/").append(img.trim()).append("\">");
		n.html = store("notice/" + n.id + ".html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		s.notices.add(n);
		return n;
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Object publishNotice(Req r) {
		Account me = r.me();
		if (!me.teacher)
			throw new Fail("只有老师可以发布通知");
		List<Integer> ids = new ArrayList<>();
		for (String id : r.need("class_id").split(","))
			ids.add(myClass(r, Integer.parseInt(id.trim())).id);
		Notice n = notice(r.s, 1, me.schoolId, ids, r.need("title"), r.need("content"), r.p("images") == null ? "" : r.p("images"));
		return ok(obj("id", n.id), "发布成功");
	}

	/**
	 * The notices reaching a class (a teacher's classId, else the child's class) and, with
	 * {@code platform}, those of the platform; newest first.
	 */
	static List<Notice> notices(PlatformServer s, Account me, int babyId, int classId, boolean platform) {
		int cls = classId;
		if (cls == 0 && me.babies.contains(babyId))
			cls = s.babies.get(babyId).classId;
		SchoolClass c = UserApi.classesOf(s, me).contains(cls) ? s.schoolClass(cls) : null;
		List<Notice> out = new ArrayList<>();
		for (Notice n : s.notices)
			if ((platform && n.type == 0) || (c != null && (n.classIds.contains(c.id) || (n.type == 3 && n.schoolId == c.schoolId))))
				out.add(0, n);
		return out;
	}

	private static Object noticeList(Req r, boolean platform) {
		int babyId = r.optInt("babyid", 0), classId = r.optInt("classId", 0);
		if (!platform && classId == 0)
			babyClass(r, babyId);
		else if (!platform)
			myClass(r, classId);
		List<JSONObject> out = new ArrayList<>();
		for (Notice n : notices(r.s, r.me(), babyId, classId, platform))
			out.add(obj("id", n.id, "noticeType", n.type, "title", n.title, "createDate", n.created,
					"tipContent", n.content.length() > 60 ? n.content.substring(0, 60) + "…" : n.content, "htmlPath", n.html));
		return ok(page(out, r.optInt("page", 1), r.optInt("size", 12)));
	}

	private static Object warningList(Req r) {
		int baby = r.s.baby(r.me(), r.needInt("babyid")).id;
		List<JSONObject> out = new ArrayList<>();
		for (Warning w : r.s.warnings)
			if (w.babyId == baby)
				out.add(0, WatchApi.warningJson(r.s, w));
		return ok(page(out, r.optInt("page", 1), r.optInt("size", 12)));
	}

	// ---------------------------------------------------------------- attendance, cards, pick-up people

	/** A swipe of a child's card, or of the card of one of its pick-up people. */
	static void swipe(PlatformServer s, String card, String inOut, String time) {
		Attendance a = new Attendance();
		for (Baby b : s.babies.values())
			if (card.equals(b.card)) {
				a.babyId = b.id;
				a.name = b.name;
			}
		for (Custody c : s.custodies.values())
			if (card.equals(c.card)) {
				a.babyId = c.babyId;
				a.name = c.name;
				a.relation = c.relation;
			}
		if (a.name == null)
			throw new IllegalArgumentException("no card " + card);
		a.id = s.id();
		a.card = card;
		a.inOut = inOut;
		a.time = time;
		s.attendances.add(a);
	}

	static String attendanceText(PlatformServer s, Attendance a) {
		return a.name + ("in".equals(a.inOut) ? " 到校 " : " 离校 ") + a.time;
	}

	private static Object attendanceList(Req r) {
		int baby = r.s.baby(r.me(), r.needInt("babyid")).id;
		String day = r.need("date");
		JSONArray out = new JSONArray();
		for (Attendance a : r.s.attendances)
			if (a.babyId == baby && a.time.startsWith(day))
				out.add(obj("id", a.id, "name", a.name, "relation", a.relation, "cardTime", a.time, "type", "in".equals(a.inOut) ? 1 : 2));
		return ok(out);
	}

	private static void cardFree(PlatformServer s, String card, Object holder) {
		for (Baby b : s.babies.values())
			if (card.equals(b.card) && b != holder)
				throw new Fail("该卡已被绑定");
		for (Custody c : s.custodies.values())
			if (card.equals(c.card) && c != holder)
				throw new Fail("该卡已被绑定");
	}

	private static Object bindCard(Req r) {
		Baby b = r.s.baby(r.me(), r.needInt("baby_id"));
		String card = r.p("card") == null ? "" : r.p("card").trim();
		if (card.isEmpty())
			throw new Fail("请输入考勤卡号");
		cardFree(r.s, card, b);
		b.card = card;
		return ok(null, "绑定成功");
	}

	private static JSONObject custodyJson(Custody c) {
		return obj("id", c.id, "name", c.name, "relation", c.relation, "mobile", c.mobile, "img", c.img, "card", c.card);
	}

	private static Object custodyList(Req r) {
		int baby = r.s.baby(r.me(), r.needInt("baby")).id;
		JSONArray out = new JSONArray();
		for (Custody c : r.s.custodies.values())
			if (c.babyId == baby)
				out.add(custodyJson(c));
		return ok(out);
	}

	private static Custody custody(Req r) {
		Custody c = r.s.custodies.get(r.needInt("custodyId"));
		if (c == null || !r.me().babies.contains(c.babyId))
			throw new Fail("接送人不存在");
		return c;
	}

	/** At most three pick-up people a child, each with a name, a mobile and maybe a card. */
	private static Object saveCustody(Req r, boolean edit) {
		Baby b = r.s.baby(r.me(), r.needInt("babyId"));
		Custody c = edit ? custody(r) : new Custody();
		if (!edit && r.s.custodies.values().stream().filter(x -> x.babyId == b.id).count() >= 3)
			throw new Fail("最多只能添加3个接送人");
		String name = r.need("name"), mobile = r.need("custodyMobile"), card = r.p("card");
		if (card != null && !card.isEmpty())
			cardFree(r.s, card, c);
		c.name = name;
		c.mobile = mobile;
		c.relation = r.p("relation");
		c.card = card == null || card.isEmpty() ? null : card;
		if (r.p("img") != null && !r.p("img").isEmpty())
			c.img = r.p("img");
		if (!edit) {
			c.id = r.s.id();
			c.babyId = b.id;
			r.s.custodies.put(c.id, c);
		}
		return ok(custodyJson(c), "保存成功");
	}

	private static Object deleteCustody(Req r) {
		r.s.custodies.remove(custody(r).id);
		return ok(null, "删除成功");
	}

	// ---------------------------------------------------------------- menus, news, adverts, school pages

	/** The school of a teacher's class, else of the child. */
	private static int schoolOf(Req r, String babyKey) {
		int classId = r.optInt("classId", 0);
		if (classId != 0)
			return myClass(r, classId).schoolId;
		return babyClass(r, r.needInt(babyKey)).schoolId;
	}

	private static Object menu(Req r) {
		int school = schoolOf(r, "babyId");
		String from = r.need("startDate"), to = r.need("endDate");
		List<Food> list = new ArrayList<>();
		for (Food f : r.s.foods)
			if (f.schoolId == school && f.time.compareTo(from) >= 0 && f.time.compareTo(to) <= 0)
				list.add(f);
		list.sort(Comparator.comparing((Food f) -> f.time).thenComparing(f -> f.type));
		JSONArray out = new JSONArray();
		for (Food f : list)
			out.add(obj("id", f.id, "edibleDate", f.time, "type", f.type, "content", f.content));
		return ok(out);
	}

	/**
	 * The news by day, newest day first, as an object keyed by the day's place in the page ("0",
	 * "1"...): the app reads the days in key order, which these keys keep even in a hash map.
	 */
	private static Object news(Req r) {
		r.me();
		List<String> days = new ArrayList<>(r.s.infos.keySet());
		days.sort(Comparator.reverseOrder());
		JSONObject out = obj();
		for (String day : page(days, r.optInt("currentPage", 1), r.optInt("pageSize", 10)))
			out.put(String.valueOf(out.size()), obj("createDate", day, "datas", new JSONArray(new ArrayList<>(r.s.infos.get(day)))));
		return ok(out);
	}

	private static Object ads(Req r) {
		int classId = r.optInt("classId", 0), babyId = r.optInt("baby_id", 0);
		Account me = r.me();
		int school = classId != 0 ? myClass(r, classId).schoolId : me.babies.contains(babyId) ? r.s.babies.get(babyId).schoolId : 0;
		JSONArray out = new JSONArray();
		for (Ad ad : r.s.ads)
			if (ad.schoolId == 0 || ad.schoolId == school)
				out.add(obj("id", ad.id, "title", ad.title, "view_img", ad.img, "html_path", ad.html));
		return ok(out);
	}

	private static Object schoolInfo(Req r) {
		r.me();
		int school = r.needInt("schoolId");
		JSONArray out = new JSONArray();
		for (JSONObject o : r.s.schoolInfos)
			if (o.getIntValue("schoolId") == school)
				out.add(o);
		out.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("type")));
		return ok(out);
	}

	// ---------------------------------------------------------------- cameras

	static Camera camera(PlatformServer s, int schoolId, int ownerId, String uuid, String type, String name, String addr) {
		for (Camera c : s.cameras.values())
			if (c.uuid.equals(uuid))
				throw new Fail("该摄像头已存在");
		Camera c = new Camera();
		c.id = s.id();
		c.configId = s.id();
		c.schoolId = schoolId;
		c.ownerId = ownerId;
		c.uuid = uuid;
		c.type = type;
		c.name = name;
		c.addr = addr;
		c.openTime = "";
		c.open = true;
		s.cameras.put(c.id, c);
		return c;
	}

	/** The schools whose cameras an account sees: a teacher's, and those of its children. */
	private static List<Integer> schoolsOf(PlatformServer s, Account a) {
		List<Integer> out = new ArrayList<>();
		if (a.schoolId != 0)
			out.add(a.schoolId);
		for (int id : a.babies)
			if (s.babies.get(id).schoolId != 0 && !out.contains(s.babies.get(id).schoolId))
				out.add(s.babies.get(id).schoolId);
		return out;
	}

	private static JSONObject cameraJson(Camera c) {
		return obj("id", c.id, "cameraConfig", obj("id", c.configId, "camId", c.uuid, "type", c.type, "name", c.name,
				"addr", c.addr, "openTime", c.openTime, "isOpen", c.open));
	}

	private static Object myCameras(Req r) {
		Account me = r.me();
		List<Integer> schools = schoolsOf(r.s, me);
		JSONArray out = new JSONArray();
		for (Camera c : r.s.cameras.values())
			if (c.ownerId == me.id || schools.contains(c.schoolId))
				out.add(cameraJson(c));
		return ok(out);
	}

	private static Object applyCamera(Req r) {
		Account me = r.me();
		List<Integer> schools = schoolsOf(r.s, me);
		Camera c = camera(r.s, schools.isEmpty() ? 0 : schools.get(0), me.id, r.need("uuid"),
				r.p("type") == null ? "IPC" : r.p("type"), r.need("name"), "");
		return ok(cameraJson(c), "申请成功");
	}

	/** A camera the account owns or that belongs to the school it teaches at. */
	private static Camera myCamera(Req r) {
		Account me = r.me();
		Camera c = r.s.cameras.get(r.needInt("id"));
		if (c == null || (c.ownerId != me.id && (!me.teacher || c.schoolId != me.schoolId)))
			throw new Fail("摄像头不存在");
		return c;
	}

	private static Object openCamera(Req r) {
		Camera c = myCamera(r);
		c.open = r.bool("isOpen");
		return ok(null, "保存成功");
	}

	/** Name, place and opening periods ("HHmmHHmm", comma separated) of a camera. */
	private static Object updateCamera(Req r) {
		Camera c = myCamera(r);
		String times = r.p("openTime") == null ? "" : r.p("openTime").trim();
		for (String t : times.isEmpty() ? new String[0] : times.split(","))
			if (!t.matches("([01]\\d|2[0-3])[0-5]\\d([01]\\d|2[0-3])[0-5]\\d"))
				throw new Fail("开放时间格式错误");
		c.name = r.need("name");
		c.addr = r.need("addr");
		c.openTime = times;
		return ok(cameraJson(c), "保存成功");
	}

	/** The synced DeviceInfo list of the schools, less the devices of cameras switched off. */
	private static JSONArray devices(PlatformServer s, List<Integer> schools) {
		JSONArray out = new JSONArray();
		for (int school : schools)
			for (Object o : s.devices.getOrDefault(school, new JSONArray())) {
				String guid = ((JSONObject) o).getString("devGuid");
				if (s.cameras.values().stream().noneMatch(c -> !c.open && c.uuid.equals(guid)))
					out.add(o);
			}
		return out;
	}

	private static Object babyDevices(Req r) {
		Account me = r.me();
		int babyId = r.optInt("babyId", 0);
		if (me.teacher && !me.babies.contains(babyId))
			return ok(devices(r.s, Arrays.asList(me.schoolId)));
		return ok(devices(r.s, Arrays.asList(babyClass(r, babyId).schoolId)));
	}

	private static Object myDevices(Req r) {
		return ok(devices(r.s, schoolsOf(r.s, r.me())));
	}

	/** A school's manager uploads the device list the video library found. */
	private static Object syncDevices(Req r) {
		List<Integer> schools = schoolsOf(r.s, r.me());
		if (schools.isEmpty())
			throw new Fail("未开通学校服务");
		JSONArray list;
		try {
			list = JSONArray.parseArray(r.need("jsonList"));
		} catch (RuntimeException e) {
			throw new Fail("参数错误:jsonList");
		}
		r.s.devices.put(schools.get(0), list);
		return ok(null, "上传成功");
	}
}
