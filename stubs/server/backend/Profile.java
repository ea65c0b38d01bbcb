package backend;

import static backend.Backend.routes;

import backend.Backend.Raw;
import backend.Backend.Refuse;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** sys/user profile (details, signature, real name) and sys/picture (upload, download). */
class Profile {
	static void register() {
		routes.put("app/sys/user/updateDetail", c -> {
			String image = c.opt("image", "");
			if (!image.isEmpty() && Db.find("pictures", "sysId", image) == null) {
				throw new Refuse("500", "头像图片不存在");
			}
			c.user.put("image", image).put("gender", c.p("gender")).put("birthday", c.p("birthday")).put("nickName", c.p("nickName"));
			return null;
		});
		routes.put("app/sys/user/editWhatsUp", c -> {
			c.user.put("whatsUp", c.p("whatsUp"));
			return null;
		});
		routes.put("app/sys/user/setRealName", c -> {
			c.user.put("name", c.p("name")).put("idCard", c.p("idCard")).put("isRealName", "1");
			return new Backend.Ok("实名认证成功", null);
		});
		// one multipart/form-data image part; its bytes are kept and served by id
		routes.put("api/sys/picture/upload", c -> {
			String text = new String(c.body, StandardCharsets.ISO_8859_1);
			int eol = text.indexOf("\r\n");
			int start = text.indexOf("\r\n\r\n");
			if (!text.startsWith("--") || eol < 0 || start < 0) {
				throw new Refuse("500", "没有图片");
			}
			int end = text.indexOf("\r\n" + text.substring(0, eol), start);
			String headers = text.substring(eol, start).toLowerCase();
			int ct = headers.indexOf("content-type:");
			String type = ct < 0 ? "image/png" : headers.substring(ct + 13).split("\r\n")[0].trim();
			if (end < 0 || end == start + 4 || !type.startsWith("image/")) {
				throw new Refuse("500", "没有图片");
			}
			byte[] bytes = Arrays.copyOfRange(c.body, start + 4, end);
			String sysId = Db.nextId("pictures", "sysId");
			Db.list("pictures").put(new JSONObject().put("sysId", sysId).put("type", type)
					.put("bytes", Base64.getEncoder().encodeToString(bytes)));
			return new JSONObject().put("sysId", sysId);
		});
		routes.put("api/sys/picture/downloadBigPic", Profile::picture);
		routes.put("api/sys/picture/downloadSmallPic", Profile::picture);
	}

	private static Object picture(Backend.Call c) throws Exception {
		JSONObject p = Db.find("pictures", "sysId", c.pathParam);
		if (p == null) {
			throw new Refuse("404", "图片不存在");
		}
		return new Raw(p.getString("type"), Base64.getDecoder().decode(p.getString("bytes")));
	}
}
