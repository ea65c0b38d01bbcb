package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The IM server the Easemob stand-in talks to: accounts, login, nick; what it keeps for a user until their next sync
 * (their "inbox"): friend requests, the answers to their own requests (refused here, agreed through friend/addFriend)
 * and text messages. Answers {"code":0} or an SDK error code.
 */
class Im {
	static synchronized Object handle(String action, Backend.Call c) throws Exception {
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
		} else if (action.equals("sync")) {
			res.put("events", account.optJSONArray("inbox") == null ? new JSONArray() : account.getJSONArray("inbox"));
			account.put("inbox", new JSONArray());
		} else if (action.matches("invite|refuse|send")) {
			String type = action.equals("invite") ? "invite" : action.equals("refuse") ? "refused" : "message";
			JSONObject event = new JSONObject().put("type", type).put("from", username).put("reason", c.opt("reason", ""));
			if (type.equals("message")) {
				JSONObject message = new JSONObject(c.p("message"));
				event.put("message", message.put("from", username).put("to", c.opt("toUser", "")));
			}
			if (!deliver(c.opt("toUser", ""), event)) {
				return res.put("code", -1000).put("message", "user not found");
			}
		} else if (!action.equals("login")) {
			return res.put("code", -1).put("message", "unknown action " + action);
		}
		return res;
	}

	/** Keeps the event for the user until their next sync; false when there is no such user. */
	static synchronized boolean deliver(String to, JSONObject event) throws Exception {
		JSONObject account = Db.state.getJSONObject("imAccounts").optJSONObject(to);
		if (account == null) {
			return false;
		}
		account.append("inbox", event);
		return true;
	}
}
