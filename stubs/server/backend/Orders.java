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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * order: a shop's consumption orders (seed.json "orders"; paying a shop adds more), refunds and their approval, the
 * shop's totals per day; account: the user's settled transactions (the deposits and withdrawals Account keeps, and
 * settled payments) and the detail pages the WebView loads. An order is {orderNo, payerId, shopId (the owner is the
 * user with that shopId), orderMerchant (the shop's name), orderAmount, discount, discountAmount (what was paid),
 * accountAmount, cardAmount, fee, payMethod, orderPayType, payCardNo, bankCode, orderStatus, orderTime}, orderStatus
 * 0 unpaid, 1 paid and unsettled, 2 settled, 3 refunded, 4 refund asked, 5 cancelled (an unpaid card payment).
 */
class Orders {
	static final String[] STATUS = {"待支付", "已支付", "已结算", "已退款", "退款审核中", "已取消"};

	static void register() {
		routes.put("app/order/UserNoSettleOrders", c -> page(c, unsettled("payerId", c.user.getString("userId"))));
		routes.put("app/order/MerNoSettleOrders", c -> page(c, unsettled("shopId", c.user.optString("shopId", null))));
		routes.put("app/order/refund", c -> {
			synchronized (Orders.class) {
				order(c.p("orderNo"), "payerId", c.user.getString("userId"), "1").put("orderStatus", "4");
				return new Ok("退款申请已提交", null);
			}
		});
		routes.put("app/order/approval", c -> {
			synchronized (Orders.class) {
				JSONObject o = order(c.p("orderNo"), "shopId", c.user.optString("shopId", null), "4");
				if ("1".equals(c.p("result"))) {
					// 同意退款：付款人拿回实付金额（未结算的钱还没到商家）
					Account.move(o.getString("payerId"), new BigDecimal(o.getString("discountAmount")));
					o.put("orderStatus", "3");
				} else {
					o.put("orderStatus", "1");
				}
				return null;
			}
		});
		routes.put("app/order/MerAmountEachDays", c -> {
			Map<String, BigDecimal> days = new TreeMap<>((a, b) -> b.compareTo(a));
			for (JSONObject o : orders("shopId", c.user.optString("shopId", null))) {
				if (Arrays.asList("1", "2", "4").contains(o.getString("orderStatus"))) {
					days.merge(o.getString("orderTime").substring(0, 10), new BigDecimal(o.getString("discountAmount")), BigDecimal::add);
				}
			}
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<String, BigDecimal> d : days.entrySet()) {
				rows.add(new JSONObject().put("tradeDate", d.getKey()).put("tradeAmount", d.getValue().setScale(2).toPlainString()));
			}
			return page(c, rows);
		});
		routes.put("app/account/transRecordList", c -> new JSONObject().put("transRecordList", page(c, records(c.user.getString("userId")))));
		routes.put("app/account/transRecord", c -> page(c, records(c.user.getString("userId"))));
		// 交易详情页（WebView 不带 cookie，以 loginId 认人）
		routes.put("app/account/transDetail", c -> {
			JSONObject user = viewer(c);
			for (JSONObject r : user == null ? new ArrayList<JSONObject>() : records(user.getString("userId"))) {
				if (r.getString("txNo").equals(c.p("txNo"))) {
					return html("交易号", r.getString("txNo"), "交易类型", r.getString("tradeTypeName"), "金额", "￥" + r.getString("txAmt"),
							"状态", r.getString("statusName"), "交易时间", r.getString("txDate"));
				}
			}
			return html("交易不存在", c.p("txNo"));
		});
		routes.put("app/account/settlingTransDetail", c -> {
			JSONObject user = viewer(c);
			JSONObject o = Db.find("orders", "orderNo", c.p("orderId"));
			if (user == null || o == null || !(o.getString("payerId").equals(user.getString("userId"))
					|| o.getString("shopId").equals(user.optString("shopId")))) {
				if (!c.get) {
					throw new Refuse("500", "订单不存在");
				}
				return html("订单不存在", c.p("orderId"));
			}
			JSONObject row = row(o);
			if (!c.get) {
				return row;
			}
			return html("订单号", o.getString("orderNo"), "商家", o.getString("orderMerchant"), "付款人", row.getString("orderUser"),
					"手机号", row.getString("userMobile"), "订单金额", "￥" + o.getString("orderAmount"), "折扣", o.getString("discount"),
					"实付金额", "￥" + o.getString("discountAmount"), "状态", STATUS[Integer.parseInt(o.getString("orderStatus"))],
					"下单时间", o.getString("orderTime"));
		});
		Backend.pages.add("app/account/transDetail");
		Backend.pages.add("app/account/settlingTransDetail");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The page's user: the session's, or for a WebView page the one its loginId names. */
	static JSONObject viewer(Call c) throws Exception {
		return c.user != null ? c.user : Db.user(c.opt("loginId", ""));
	}

	/** The orders whose key has the value, newest first. */
	static List<JSONObject> orders(String key, String value) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray all = Db.list("orders");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString(key).equals(value)) {
				list.add(all.getJSONObject(i));
			}
		}
		list.sort((a, b) -> b.optString("orderTime").compareTo(a.optString("orderTime")));
		return list;
	}

	/** Paid orders not yet settled (refund asked included), as the app's rows. */
	static List<JSONObject> unsettled(String key, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders(key, value)) {
			if (Arrays.asList("1", "4").contains(o.getString("orderStatus"))) {
				rows.add(row(o));
			}
		}
		return rows;
	}

	static JSONObject row(JSONObject o) throws Exception {
		JSONObject payer = Db.user(o.getString("payerId"));
		JSONObject row = new JSONObject().put("orderUser", payer.getString("nickName")).put("userMobile", payer.getString("mobile"));
		for (String k : new String[]{"orderStatus", "orderTime", "orderAmount", "orderMerchant", "orderNo", "orderPayType", "payCardNo", "bankCode"}) {
			row.put(k, o.getString(k));
		}
		return row;
	}

	/** The order of that number whose key has the value and whose status is the one given. */
	static JSONObject order(String orderNo, String key, String value, String status) throws Exception {
		JSONObject o = Db.find("orders", "orderNo", orderNo);
		if (o == null || !o.getString(key).equals(value) || !o.getString("orderStatus").equals(status)) {
			throw new Refuse("500", "订单状态不允许此操作");
		}
		return o;
	}

	/** The user's settled transactions, newest first: paid deposits, withdrawals and settled payments. */
	static List<JSONObject> records(String userId) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray deposits = Db.list("deposits");
		for (int i = 0; i < deposits.length(); i++) {
			JSONObject d = deposits.getJSONObject(i);
			if (d.getString("userId").equals(userId) && "paid".equals(d.getString("status"))) {
				list.add(record(d.getString("orderNo"), d.getString("amount"), "1", "充值", d.getString("txDate"), "1", "成功", "in"));
			}
		}
		JSONArray withdrawals = Db.list("withdrawals");
		for (int i = 0; i < withdrawals.length(); i++) {
			JSONObject w = withdrawals.getJSONObject(i);
			if (w.getString("userId").equals(userId)) {
				list.add(record(w.getString("txNo"), w.getString("amount"), "3", "提现", w.getString("txDate"), "0", "处理中", "out"));
			}
		}
		for (JSONObject o : orders("payerId", userId)) {
			if ("2".equals(o.getString("orderStatus"))) {
				list.add(record(o.getString("orderNo"), o.getString("discountAmount"), "2", "消费", o.getString("orderTime"), "1", "成功", "out"));
			}
		}
		list.sort((a, b) -> b.optString("txDate").compareTo(a.optString("txDate")));
		return list;
	}

	static JSONObject record(String... v) throws Exception {
		JSONObject r = new JSONObject();
		String[] keys = {"txNo", "txAmt", "tradeType", "tradeTypeName", "txDate", "status", "statusName", "accountingType"};
		for (int i = 0; i < keys.length; i++) {
			r.put(keys[i], v[i]);
		}
		return r;
	}

	/** The page the app asks for (paging.currentPage from 1, paging.pageSize). */
	static JSONArray page(Call c, List<JSONObject> all) {
		int size = Integer.parseInt(c.opt("paging.pageSize", "10"));
		int from = (Integer.parseInt(c.opt("paging.currentPage", "1")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
			page.put(all.get(i));
		}
		return page;
	}

	/** A detail page: label and value pairs. */
	static Raw html(String... pairs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>交易详情</title></head><body><table>");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			sb.append("<tr><th>").append(escape(pairs[i])).append("</th><td>").append(escape(pairs[i + 1])).append("</td></tr>");
		}
		return new Raw("text/html; charset=UTF-8", sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
