package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Ok;
import backend.Backend.Refuse;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** sys/user: login, registration, passwords; common/aboutus. */
class Users {
	static final String[] PROFILE = {"birthday", "idCard", "nickName", "name", "userId", "inviteCode", "inviteUrl", "gender",
			"image", "isRealName", "nativeAddr", "mobile", "isMerchant", "isShop", "whatsUp"};

	static void register() {
		routes.put("api/sys/user/login", c -> {
			JSONObject u = Db.userByMobile(c.p("mobile"));
			if (u == null || !u.getString("password").equals(decode(c.p("password")))) {
				throw new Refuse("500", "手机号或密码错误");
			}
			String token = Db.newToken();
			// a new login ends the user's other sessions
			Db.sessions.values().removeIf(id -> id.equals(u.optString("userId")));
			Db.sessions.put(token, u.getString("userId"));
			c.setCookie = Backend.COOKIE + "=" + token + "; Path=/";
			JSONObject data = new JSONObject();
			for (String k : PROFILE) {
				data.put(k, u.optString(k, ""));
			}
			data.put("isCashPwdSet", u.optString("cashPwd", "").isEmpty() ? "0" : "1");
			data.put("level", u.optInt("level"));
			if ("1".equals(u.optString("isShop"))) {
				data.put("shopId", u.getString("shopId"));
				data.put("shopLevel", u.optInt("shopLevel"));
			}
			return data;
		});
		routes.put("api/sys/user/checkMobile", c -> {
			if (Db.userByMobile(c.pathParam) == null) {
				throw new Refuse("500", "手机号未注册");
			}
			return null;
		});
		routes.put("api/sys/user/register/sendAuthCode", c -> {
			if (Db.userByMobile(c.p("mobile")) != null) {
				throw new Refuse("500", "该手机号已注册");
			}
			Db.sendSms(c.p("mobile"));
			return null;
		});
		routes.put("api/sys/user/register", c -> {
			String mobile = c.p("mobile");
			if (Db.userByMobile(mobile) != null) {
				throw new Refuse("500", "该手机号已注册");
			}
			Db.checkSms(mobile, c.p("validCode"));
			JSONObject u = new JSONObject();
			for (String k : PROFILE) {
				u.put(k, "");
			}
			String userId = Db.nextId("users", "userId");
			u.put("userId", userId).put("mobile", mobile).put("password", decode(c.p("password")))
					.put("nickName", "").put("gender", "M").put("isRealName", "0").put("isMerchant", "0").put("isShop", "0")
					.put("inviteCode", "0").put("cashPwd", "").put("level", 0);
			Db.list("users").put(u);
			return new JSONObject().put("userId", userId);
		});
		routes.put("api/sys/user/forgetPwd/sendAuthCode", c -> {
			if (Db.userByMobile(c.p("mobile")) == null) {
				throw new Refuse("500", "手机号未注册");
			}
			Db.sendSms(c.p("mobile"));
			return null;
		});
		routes.put("api/sys/user/forgetPwd", c -> {
			JSONObject u = Db.userByMobile(c.p("mobile"));
			if (u == null) {
				throw new Refuse("500", "手机号未注册");
			}
			Db.checkSms(c.p("mobile"), c.p("validCode"));
			u.put("password", decode(c.p("password")));
			return new Ok("密码已重置", null);
		});
		routes.put("app/sys/user/changePwd", c -> {
			if (!c.user.getString("password").equals(decode(c.p("oldPassword")))) {
				throw new Refuse("500", "原密码错误");
			}
			c.user.put("password", decode(c.p("password")));
			return null;
		});
		routes.put("app/sys/user/setCashPwd", c -> {
			if (!c.user.optString("cashPwd", "").isEmpty()) {
				throw new Refuse("500", "已设置过支付密码");
			}
			c.user.put("cashPwd", cashPwd(c.p("password")));
			return null;
		});
		routes.put("app/sys/user/changeCashPwd", c -> {
			if (!c.user.optString("cashPwd", "").equals(decode(c.p("oldPassword")))) {
				throw new Refuse("500", "原支付密码错误");
			}
			c.user.put("cashPwd", cashPwd(c.p("password")));
			return null;
		});
		routes.put("app/sys/user/forgetCashPwd/sendAuthCode", c -> {
			Db.sendSms(ownMobile(c));
			return null;
		});
		routes.put("app/sys/user/forgetCashPwd", c -> {
			Db.checkSms(ownMobile(c), c.p("validCode"));
			c.user.put("cashPwd", cashPwd(c.p("password")));
			return null;
		});
		routes.put("api/common/aboutus", c -> Db.state.getJSONObject("aboutus"));
	}

	static String decode(String base64) throws Refuse {
		try {
			return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Refuse("400", "密码格式错误");
		}
	}

	private static String cashPwd(String base64) throws Refuse {
		String pwd = decode(base64);
		if (!pwd.matches("\\d{6}")) {
			throw new Refuse("500", "支付密码应为6位数字");
		}
		return pwd;
	}

	private static String ownMobile(Call c) throws Exception {
		if (!c.user.getString("mobile").equals(c.p("mobile"))) {
			throw new Refuse("500", "手机号与账户不符");
		}
		return c.p("mobile");
	}
}
