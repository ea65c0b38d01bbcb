package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Refuse;

import org.json.JSONArray;
import org.json.JSONObject;

/** receiver: the user's receiving addresses; each user with addresses has exactly one default. */
class Receivers {
	static void register() {
		routes.put("app/receiver/queryReceiver", c -> {
			JSONArray mine = new JSONArray();
			JSONArray all = Db.list("receivers");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("userId").equals(c.user.getString("userId"))) {
					mine.put(all.getJSONObject(i));
				}
			}
			return mine;
		});
		routes.put("app/receiver/addReceiver", c -> {
			JSONObject a = new JSONObject().put("sysId", Db.nextId("receivers", "sysId")).put("userId", c.user.getString("userId"))
					.put("areaName", "").put("zipCode", "").put("isDefault", "0");
			Db.list("receivers").put(fill(a, c));
			oneDefault(c, a);
			return null;
		});
		routes.put("app/receiver/updateReceiver", c -> {
			oneDefault(c, fill(own(c), c));
			return null;
		});
		routes.put("app/receiver/delReceiver", c -> {
			JSONObject a = own(c);
			JSONArray all = Db.list("receivers");
			for (int i = 0; i < all.length(); i++) {
				if (all.get(i) == a) {
					all.remove(i);
					break;
				}
			}
			oneDefault(c.user.getString("userId"), null);
			return null;
		});
		routes.put("app/receiver/defaultReceiver", c -> {
			oneDefault(c.user.getString("userId"), own(c).getString("sysId"));
			return null;
		});
	}

	/** The session user's address named by sysId. */
	private static JSONObject own(Call c) throws Exception {
		JSONObject a = Db.find("receivers", "sysId", c.p("sysId"));
		if (a == null || !a.getString("userId").equals(c.user.getString("userId"))) {
			throw new Refuse("500", "地址不存在");
		}
		return a;
	}

	private static JSONObject fill(JSONObject a, Call c) throws Exception {
		if (c.p("consignee").isEmpty() || c.p("phone").isEmpty() || c.p("address").isEmpty()) {
			throw new Refuse("500", "请填写收货人、手机号和地址");
		}
		return a.put("consignee", c.p("consignee")).put("phone", c.p("phone")).put("address", c.p("address"));
	}

	/** After an add or update: the address becomes the default when isDefault is "1". */
	private static void oneDefault(Call c, JSONObject a) throws Exception {
		oneDefault(a.getString("userId"), "1".equals(c.opt("isDefault", "0")) ? a.getString("sysId") : null);
	}

	/** Makes sysId the user's default (null: keep the current one, else the first address). */
	private static void oneDefault(String userId, String sysId) throws Exception {
		JSONArray all = Db.list("receivers");
		JSONObject first = null;
		boolean has = false;
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("userId").equals(userId)) {
				if (sysId != null) {
					a.put("isDefault", a.getString("sysId").equals(sysId) ? "1" : "0");
				}
				has |= "1".equals(a.getString("isDefault"));
				first = first == null ? a : first;
			}
		}
		if (!has && first != null) {
			first.put("isDefault", "1");
		}
	}
}
