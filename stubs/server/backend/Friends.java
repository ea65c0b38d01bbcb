package backend;

import static backend.Backend.routes;

import backend.Backend.Ok;
import backend.Backend.Refuse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * friend: a user's friends (the seed's "friends", one record a pair with each side's remark for the other), accepting a
 * friend request (addFriend: both become friends and the requester hears of it at their next IM sync), a friend's
 * profile and remark; sys/user/userDetail: a user as a friend request shows them.
 */
class Friends {

	static void register() {
		// 好友列表：有备注时以备注为昵称
		routes.put("app/friend/friendList", c -> {
			String me = c.user.getString("userId");
			JSONArray list = new JSONArray();
			for (String id : Db.friendsOf(me)) {
				JSONObject u = Db.user(id);
				String remark = remark(friendship(me, id), me);
				list.put(card(u, remark.isEmpty() ? u.getString("nickName") : remark));
			}
			return new JSONObject().put("friendList", list);
		});
		routes.put("app/friend/addFriend", c -> {
			String me = c.user.getString("userId"), friendId = c.p("friendId");
			user(friendId);
			if (friendId.equals(me)) {
				throw new Refuse("500", "不能添加自己为好友");
			}
			if (friendship(me, friendId) == null) {
				Db.list("friends").put(new JSONObject().put("userId", friendId).put("friendId", me).put("remark", "").put("friendRemark", ""));
			}
			Im.deliver(friendId, new JSONObject().put("type", "agreed").put("from", me));
			return new Ok("添加好友成功", null);
		});
		routes.put("app/friend/friendDetail", c -> {
			String me = c.user.getString("userId");
			JSONObject u = user(c.p("friendId")), f = friendship(me, u.getString("userId"));
			boolean shop = "1".equals(u.optString("isShop"));
			return new JSONObject().put("remark", f == null ? "" : remark(f, me)).put("nickName", u.getString("nickName"))
					.put("mobile", u.getString("mobile")).put("whatsUp", u.optString("whatsUp")).put("shopId", u.optString("shopId"))
					.put("isShop", shop ? "1" : "0").put("imageId", u.optString("image"))
					.put("level", shop ? u.optInt("shopLevel", u.optInt("level")) : u.optInt("level"));
		});
		routes.put("app/friend/editFriendRemark", c -> {
			String me = c.user.getString("userId");
			JSONObject f = friendship(me, c.p("friendId"));
			if (f == null) {
				throw new Refuse("500", "对方还不是你的好友");
			}
			f.put(f.getString("userId").equals(me) ? "remark" : "friendRemark", c.opt("remark", ""));
			return new Ok("修改成功", null);
		});
		routes.put("app/sys/user/userDetail", c -> {
			JSONObject u = user(c.p("userId")), card = card(u, u.getString("nickName"));
			return new JSONObject().put("userId", u.getString("userId")).put("nickName", u.getString("nickName"))
					.put("nickInitialLetter", card.getString("initialLetter")).put("mobile", u.getString("mobile"))
					.put("image", card.getString("imageId")).put("imageUrl", card.getString("imageUrl"));
		});
	}

	static JSONObject user(String userId) throws Exception {
		JSONObject u = Db.user(userId);
		if (u == null) {
			throw new Refuse("500", "用户不存在");
		}
		return u;
	}

	/** The record of the two users' friendship, or null. */
	static JSONObject friendship(String a, String b) throws Exception {
		List<JSONObject> found = Topics.all("friends", f -> f.getString("userId").equals(a) && f.getString("friendId").equals(b)
				|| f.getString("userId").equals(b) && f.getString("friendId").equals(a));
		return found.isEmpty() ? null : found.get(0);
	}

	/** What the user calls the other side of the friendship. */
	static String remark(JSONObject f, String userId) throws Exception {
		return f.optString(f.getString("userId").equals(userId) ? "remark" : "friendRemark", "");
	}

	/** A user as a contact: name, sort letter, mobile, avatar; a shop owner also with the shop. */
	static JSONObject card(JSONObject u, String nick) throws Exception {
		String image = u.optString("image");
		JSONObject card = new JSONObject().put("userId", u.getString("userId")).put("nickName", nick).put("initialLetter", Shops.initialLetter(nick))
				.put("mobile", u.getString("mobile")).put("imageId", image)
				.put("imageUrl", image.isEmpty() ? "" : "https://www.app.example/century" + Shops.SMALL + image).put("isShop", u.optString("isShop", "0"));
		return u.has("shopId") ? card.put("shopId", u.getString("shopId")) : card;
	}
}
