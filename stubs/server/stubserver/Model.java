/*
 * Stands in for the platform server (see PlatformServer): the records it keeps in memory.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
	private Model() {
	}

	/** A JSON object of key, value pairs in order; null values are left out when written. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static final class Account {
		int id;
		String mobile, password, secret, nick, topimg, created, lastLogin;
		boolean teacher;
		int schoolId, defaultBaby;
		final List<Integer> classIds = new ArrayList<>();
		final List<Integer> babies = new ArrayList<>();
		final List<String> watches = new ArrayList<>(); // watches added by IMEI (the older flow)
		final Set<Integer> friends = new HashSet<>();
		final Map<String, Boolean> tips = new LinkedHashMap<>(); // alarm type -> shown
		final Map<String, Long> mutedUntil = new HashMap<>(); // alarm type -> end of "remind me later"
		String msgSeen = ""; // when the message list was last fetched

		String name() {
			return nick == null || nick.isEmpty() ? mobile : nick;
		}
	}

	static final class School {
		int id;
		String name, city, letters;
	}

	static final class SchoolClass {
		int id, schoolId;
		String name;
	}

	static final class Baby {
		int id, schoolId, classId;
		String name, sex, birth, topimg, province, city, card, imei;
		final Map<Integer, String> parents = new LinkedHashMap<>(); // account id -> relation
	}

	/** A watch and what it was told to do. */
	static final class Watch {
		int id, babyId, battery, foots, fenceRadius, locateModel, locateRate, collideLevel;
		String imei, sim, name, topimg, bindcode, address, locateTime, locateType, firstUse;
		double lat, lng, fenceLat, fenceLng;
		boolean online, foot, full, bluetooth, fallState, fenceOpen, outside, sleep, collideOn;
		String sleepStart, sleepEnd;
		String[] mute, family;
		boolean[] muteOpen;
		final List<double[]> track = new ArrayList<>(); // lat, lng
		final List<String[]> trackInfo = new ArrayList<>(); // time, address, type
		final List<String> commands = new ArrayList<>();

		/** Settings as the factory leaves them, and as a reset restores them. */
		void defaults() {
			foot = true;
			full = true;
			fenceRadius = 0;
			fenceOpen = false;
			mute = new String[4];
			muteOpen = new boolean[4];
			family = new String[8];
			Arrays.fill(family, "");
			locateModel = 0;
			locateRate = 600;
			sleep = false;
			sleepStart = "2200";
			sleepEnd = "0700";
			collideLevel = 2;
			collideOn = true;
		}
	}

	static final class Share {
		String code, mobile;
		int babyId, fromId;
	}

	static final class FriendRequest {
		int id, fromId, toId;
		String remark, source, state, created;
	}

	static final class Chat {
		int id, fromId, toId, type;
		String content, created;
		boolean read;
	}

	/** A post of the growth circle (classId 0) or of a class circle. */
	static final class Post {
		int id, userId, babyId, classId;
		String content, created;
		final List<String> imgs = new ArrayList<>();
		final List<Praise> praise = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static final class Praise {
		int id, userId;
	}

	static final class Comment {
		int id, userId, replyTo;
		String content, created;
	}

	/** type 0 platform, 1 class, 3 school. */
	static final class Notice {
		int id, type, schoolId;
		List<Integer> classIds;
		String title, content, created, html;
	}

	static final class Warning {
		int id, babyId, type;
		String imei, created;
	}

	static final class Attendance {
		int id, babyId;
		String card, name, relation, inOut, time; // relation: of the pick-up person whose card it was
	}

	static final class Custody {
		int id, babyId;
		String name, relation, mobile, img, card;
	}

	static final class Camera {
		int id, configId, schoolId, ownerId;
		String uuid, type, name, addr, openTime;
		boolean open;
	}

	static final class Ad {
		int id, schoolId;
		String title, img, html;
	}

	static final class Food {
		int id, schoolId, type;
		String time, content;
	}
}
