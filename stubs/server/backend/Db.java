package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The backend replacement's data: seed.json loaded into memory, plus sessions and SMS codes. */
public class Db {
	static JSONObject state;
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	static final Map<String, String> sms = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();

	static synchronized void reset() throws Exception {
		File seed = new File(System.getProperty("sjt.server.seed", "stubs/server/seed.json"));
		state = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
		sessions.clear();
		sms.clear();
	}

	static JSONArray list(String name) throws Exception {
		if (!state.has(name)) {
			state.put(name, new JSONArray());
		}
		return state.getJSONArray(name);
	}

	/** The first record of the list whose key has the value, or null. */
	static JSONObject find(String list, String key, String value) throws Exception {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			if (value != null && value.equals(a.getJSONObject(i).optString(key, null))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject user(String userId) throws Exception {
		return find("users", "userId", userId);
	}

	static JSONObject userByMobile(String mobile) throws Exception {
		return find("users", "mobile", mobile);
	}

	/** The user's friends' userIds. A friendship is one record for both sides: {userId, friendId, remark (userId's name for friendId), friendRemark}. */
	static List<String> friendsOf(String userId) throws Exception {
		List<String> ids = new ArrayList<>();
		JSONArray a = list("friends");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.getJSONObject(i);
			if (f.getString("userId").equals(userId) || f.getString("friendId").equals(userId)) {
				ids.add(f.getString(f.getString("userId").equals(userId) ? "friendId" : "userId"));
			}
		}
		return ids;
	}

	/** A new id for the list, one more than the largest number used. */
	static synchronized String nextId(String list, String key) throws Exception {
		long max = 0;
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			max = Math.max(max, Long.parseLong(a.getJSONObject(i).getString(key).replaceAll("\\D", "0")));
		}
		return String.valueOf(max + 1);
	}

	/** Makes, keeps and prints a 6-digit SMS code for the mobile (the SMS gateway is a device we don't have). */
	static String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, code);
		System.out.println("SMS " + mobile + " " + code);
		return code;
	}

	/** Checks and uses up the code sent to the mobile. */
	static void checkSms(String mobile, String code) throws Backend.Refuse {
		if (code == null || !code.equals(sms.get(mobile))) {
			throw new Backend.Refuse("500", "验证码错误");
		}
		sms.remove(mobile);
	}

	static String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}
}
