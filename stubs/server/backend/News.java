package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Ok;
import backend.Backend.Raw;
import backend.Backend.Refuse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/** newscast: news and their pages; shopActivity/activity: shop events and sign-ups; invite: the users who registered with my invite code. */
class News {
	static void register() {
		routes.put("api/newscast/newsList", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject n : page(Db.list("news"), c)) {
				list.put(pick(n, "sysId", "title", "image", "createDate"));
			}
			// 这一页没有新闻时为 null
			return new JSONObject().put("newsList", list.length() == 0 ? JSONObject.NULL : list);
		});
		routes.put("api/newscast/news", c -> {
			JSONObject n = find("news", c.p("newsId"));
			String html = "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h3>"
					+ n.getString("title") + "</h3><p>" + n.getString("createDate") + "</p>" + n.getString("content") + "</body></html>";
			return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});
		routes.put("api/shopActivity/shopActivityList", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : page(Db.list("activities"), c)) {
				list.put(pick(a, "sysId", "title", "pictureId", "startDate", "endDate"));
			}
			return new JSONObject().put("activityList", list.length() == 0 ? JSONObject.NULL : list);
		});
		routes.put("api/activity/activityDetail", c -> pick(find("activities", c.pathParam), "sysId", "title", "content", "activityCast",
				"reward", "startDate", "startTime", "endDate", "endTime"));
		routes.put("app/activity/activityRegister", c -> {
			String activityId = find("activities", c.pathParam).getString("sysId");
			String userId = c.user.getString("userId");
			synchronized (News.class) {
				JSONArray all = Db.list("activityRegisters");
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i).getString("activityId").equals(activityId) && all.getJSONObject(i).getString("userId").equals(userId)) {
						throw new Refuse("500", "您已报名该活动");
					}
				}
				all.put(new JSONObject().put("activityId", activityId).put("userId", userId));
			}
			return new Ok("报名成功", null);
		});
		routes.put("app/invite/inviteCountInfo", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject i : page(invitees(c), c)) {
				JSONObject u = Db.user(i.getString("inviteeId"));
				String image = u.optString("image", "");
				list.put(new JSONObject().put("inviteeId", i.getString("inviteeId")).put("name", u.optString("name", ""))
						.put("mobile", u.getString("mobile")).put("invitedAmount", Db.state.getString("inviteReward"))
						.put("regTime", i.getString("regTime")).put("image", image.isEmpty() ? "" : "/api/sys/picture/downloadSmallPic/" + image));
			}
			return new JSONObject().put("amount", amount(c)).put("inviteCountList", list);
		});
		routes.put("app/invite/queryInviteAmount", News::amount);
	}

	/** The registrations with my invite code (seed.json "invites"); a user whose code is "0" has none. */
	static JSONArray invitees(Call c) throws Exception {
		JSONArray mine = new JSONArray();
		JSONArray all = Db.list("invites");
		for (int i = 0; i < all.length(); i++) {
			if (!"0".equals(c.user.getString("inviteCode")) && all.getJSONObject(i).getString("inviteCode").equals(c.user.getString("inviteCode"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	/** My total reward: the reward per invitee (seed.json "inviteReward") times the number of invitees. */
	static String amount(Call c) throws Exception {
		return new BigDecimal(Db.state.getString("inviteReward")).multiply(BigDecimal.valueOf(invitees(c).length())).setScale(2).toPlainString();
	}

	/** The page that paging.currentPage (from 1) and paging.pageSize ask for. */
	static JSONObject[] page(JSONArray all, Call c) throws Exception {
		int size = Integer.parseInt(c.opt("paging.pageSize", "10"));
		int from = Math.max(0, (Integer.parseInt(c.opt("paging.currentPage", "1")) - 1) * size);
		JSONObject[] page = new JSONObject[Math.max(0, Math.min(size, all.length() - from))];
		for (int i = 0; i < page.length; i++) {
			page[i] = all.getJSONObject(from + i);
		}
		return page;
	}

	static JSONObject find(String list, String sysId) throws Exception {
		JSONObject o = Db.find(list, "sysId", sysId);
		if (o == null) {
			throw new Refuse("500", "内容不存在");
		}
		return o;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.getString(k));
		}
		return o;
	}
}
