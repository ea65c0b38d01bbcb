package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Ok;
import backend.Backend.Raw;
import backend.Backend.Refuse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** topic: the social feed (topics with up to 9 pictures, comments, praise), newest first in pages; its share page. */
class Topics {
	static void register() {
		routes.put("app/topic/friendsTopic", c -> {
			List<String> who = Db.friendsOf(c.user.getString("userId"));
			who.add(c.user.getString("userId"));
			return page(c, "topics", t -> who.contains(t.getString("userId")));
		});
		routes.put("app/topic/myTopicList", c -> page(c, "topics", t -> t.getString("userId").equals(c.user.getString("userId"))));
		routes.put("app/topic/friendTopicList", c -> page(c, "topics", t -> t.getString("userId").equals(c.p("userId"))));
		routes.put("api/topic/topicDetail", c -> {
			JSONObject t = topic(c.p("topicSysId"));
			JSONArray nicks = new JSONArray();
			for (JSONObject p : all("praises", p -> p.getString("topicId").equals(t.getString("sysId")))) {
				nicks.put(Db.user(p.getString("userId")).getString("nickName"));
			}
			return json(t).put("praiseNickList", nicks);
		});
		routes.put("api/topic/topicCommentList", c -> page(c, "comments", m -> m.getString("topicId").equals(c.p("topicId"))));
		routes.put("app/topic/topicComment", c -> {
			JSONObject t = topic(c.p("topicSysId"));
			if (c.p("content").isEmpty()) {
				throw new Refuse("500", "评论内容不能为空");
			}
			Db.list("comments").put(new JSONObject().put("sysId", Db.nextId("comments", "sysId")).put("topicId", t.getString("sysId"))
					.put("userId", c.user.getString("userId")).put("content", c.p("content"))
					.put("createDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return new Ok("评论成功", null);
		});
		routes.put("app/topic/topicPraise", c -> {
			String topicId = topic(c.p("topicSysId")).getString("sysId"), me = c.user.getString("userId");
			Match mine = p -> p.getString("topicId").equals(topicId) && p.getString("userId").equals(me);
			boolean on = remove("praises", mine) == 0;
			if (on) {
				Db.list("praises").put(new JSONObject().put("topicId", topicId).put("userId", me));
			}
			return new JSONObject().put("praiseNum", String.valueOf(count("praises", topicId))).put("praiseSwitch", on ? "1" : "0");
		});
		routes.put("app/topic/deleteTopic", c -> {
			String topicId = own(c, "topics").getString("sysId");
			remove("topics", t -> t.getString("sysId").equals(topicId));
			remove("comments", m -> m.getString("topicId").equals(topicId));
			remove("praises", p -> p.getString("topicId").equals(topicId));
			return new Ok("删除成功", null);
		});
		routes.put("app/topic/deleteComment", c -> {
			String sysId = own(c, "comments").getString("sysId");
			remove("comments", m -> m.getString("sysId").equals(sysId));
			return new Ok("删除成功", null);
		});
		// shareUrl 指向的网页
		routes.put("api/topic/topicShare", c -> {
			JSONObject t = topic(c.pathParam);
			String html = "<html><body><h3>" + esc(Db.user(t.getString("userId")).getString("nickName")) + "</h3><p>"
					+ esc(t.getString("content")) + "</p></body></html>";
			return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});
	}

	interface Match {
		boolean test(JSONObject o) throws Exception;
	}

	static List<JSONObject> all(String list, Match test) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = Db.list(list);
		for (int i = 0; i < a.length(); i++) {
			if (test.test(a.getJSONObject(i))) {
				out.add(a.getJSONObject(i));
			}
		}
		return out;
	}

	/** Removes the matching records; how many there were. */
	static int remove(String list, Match test) throws Exception {
		JSONArray a = Db.list(list);
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			if (test.test(a.getJSONObject(i))) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	static int count(String list, String topicId) throws Exception {
		return all(list, o -> o.getString("topicId").equals(topicId)).size();
	}

	/** One page (paging.currentPage from 1, paging.pageSize) of the matching topics or comments, newest first. */
	static JSONArray page(Call c, String list, Match test) throws Exception {
		List<JSONObject> found = all(list, test);
		found.sort(Comparator.comparing((JSONObject o) -> o.optString("createDateTime"))
				.thenComparing(o -> Long.parseLong(o.optString("sysId"))).reversed());
		int size = Integer.parseInt(c.opt("paging.pageSize", "10")), from = (Integer.parseInt(c.opt("paging.currentPage", "1")) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, found.size()); i++) {
			out.put(json(found.get(i)));
		}
		return out;
	}

	static JSONObject topic(String sysId) throws Exception {
		JSONObject t = Db.find("topics", "sysId", sysId);
		if (t == null) {
			throw new Refuse("500", "话题不存在");
		}
		return t;
	}

	/** The session user's own topic or comment named by sysId. */
	static JSONObject own(Call c, String list) throws Exception {
		JSONObject o = Db.find(list, "sysId", c.p("sysId"));
		if (o == null || !o.getString("userId").equals(c.user.getString("userId"))) {
			throw new Refuse("500", "只能删除自己发布的内容");
		}
		return o;
	}

	/** A topic or comment as the app reads it; a topic has themePic1..9 (JSON null where there is none) and its counts. */
	static JSONObject json(JSONObject o) throws Exception {
		JSONObject u = Db.user(o.getString("userId"));
		JSONObject out = new JSONObject().put("sysId", o.getString("sysId")).put("content", o.getString("content"))
				.put("createDateTime", o.getString("createDateTime")).put("user", new JSONObject().put("sysId", u.getString("userId"))
						.put("nickName", u.getString("nickName")).put("image", u.getString("image")));
		if (o.has("pics")) {
			JSONArray pics = o.getJSONArray("pics");
			for (int i = 0; i < 9; i++) {
				out.put("themePic" + (i + 1), i < pics.length() ? pics.get(i) : JSONObject.NULL);
			}
			out.put("praiseNum", count("praises", o.getString("sysId"))).put("commentNum", count("comments", o.getString("sysId")))
					.put("shareUrl", "https://www.sjt.example/century/api/topic/topicShare/" + o.getString("sysId"));
		}
		return out;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
