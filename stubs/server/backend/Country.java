package backend;

import static backend.Backend.routes;

import org.json.JSONObject;

/**
 * ip.taobao.com's IP lookup (/service/getIpInfo.php): the caller's country from the seed's table ipCountries (address →
 * country_id); common/getCountryInfo: that country's embassy and service numbers from the seed's countries, empty for a
 * country that has none there.
 */
class Country {
	/** The address the lookup takes as the caller's instead of the real one; set by /_test/from/, cleared by a reset. */
	static String from;

	static void register() {
		routes.put("api/common/getCountryInfo", c -> {
			String code = c.p("countryCode");
			JSONObject country = Db.find("countries", "countryCode", code);
			JSONObject data = new JSONObject().put("countryCode", code);
			for (String k : new String[] {"chineseName", "chineseEmbassytel", "sjtServiceTel"}) {
				data.put(k, country == null ? "" : country.optString(k, ""));
			}
			return data;
		});
	}

	/** code 0 and data.country_id for an address in the table, code 1 for any other. */
	static JSONObject ipInfo(String address) throws Exception {
		String ip = from != null ? from : address;
		String id = Db.state.getJSONObject("ipCountries").optString(ip, "");
		JSONObject data = new JSONObject().put("ip", ip);
		if (!id.isEmpty()) {
			data.put("country_id", id);
		}
		return new JSONObject().put("code", id.isEmpty() ? 1 : 0).put("data", data);
	}
}
