package backend;

import org.json.JSONObject;

/** The IM server the Easemob stand-in talks to: accounts, login, nick, friend requests (kept for the invited user). Answers {"code":0} or an SDK error code. */
class Im {
	static Object handle(String action, Backend.Call c) throws Exception {
		String username = c.opt("username", "");
		String password = c.opt("password", "");
		JSONObject accounts = Db.state.getJSONObject("imAccounts");
		JSONObject account = accounts.optJSONObject(username);
		JSONObject res = new JSONObject().put("code", 0);
		if (action.equals("register")) {
			if (!username.matches("[a-z0-9_.-]+")) {
				return res.put("code", -1025).put("message", "illegal user name");
			}
			if (account != null) {
				return res.put("code", -1015).put("message", "user already exists");
			}
			accounts.put(username, new JSONObject().put("password", password).put("nick", ""));
		} else if (account == null || !account.getString("password").equals(password)) {
			return res.put("code", -1005).put("message", "invalid user name or password");
		} else if (action.equals("nick")) {
			account.put("nick", c.opt("nick", ""));
		} else if (action.equals("invite")) {
			JSONObject to = accounts.optJSONObject(c.opt("toUser", ""));
			if (to == null) {
				return res.put("code", -1000).put("message", "user not found");
			}
			to.append("invites", new JSONObject().put("from", username).put("reason", c.opt("reason", "")));
		}
		return res;
	}
}
