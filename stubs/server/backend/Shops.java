package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Ok;
import backend.Backend.Refuse;

import com.ibm.icu.text.Transliterator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * shop: shops (seed.json "shops", owned by a user; logo, qualification pictures "image" and goods pictures are ids of
 * seed pictures), their goods ("goods") and VIP members ("vips"); friend/addFriendIsShop; paying a shop
 * (account/applyConsume: from the balance, or an order handed to allinpay) and cancelling an unpaid order; a shop's
 * shipping record for a buyer (shop/createShipping, "shippings"). A shop's
 * lastTopic is the pictures of its owner's latest topic with pictures, its newGoods the main pictures of its three
 * newest goods. Discounts are in tenths ("10" none); a VIP pays the lower of discount and vipDiscount.
 */
class Shops {
	static final String SMALL = "/api/sys/picture/downloadSmallPic/", BIG = "/api/sys/picture/downloadBigPic/";
	static final Map<String, String> COMPANIES = Collections.singletonMap("sf", "顺丰速运");

	static void register() {
		// 拼音规则第一次用时才建，很慢：启动时建好，第一次好友列表不会超时
		initialLetter("张");
		routes.put("api/shop/shopList", c -> {
			List<JSONObject> found = Topics.all("shops", s -> s.getString("shopName").contains(c.opt("shopName", "")));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : found) {
				rows.add(json(s));
			}
			return Orders.page(c, rows);
		});
		routes.put("api/shop/shopDetail", c -> {
			JSONObject s = shop(c.p("shopId"));
			JSONObject me = caller(c);
			return json(s).put("isVip", me != null && vip(s, me) ? "1" : "0");
		});
		routes.put("api/shop/goods", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : goods(shop(c.p("shopId")))) {
				list.put(new JSONObject().put("mainImageUrl", SMALL + g.getString("mainImage")).put("imageUrl", paths(BIG, g.getJSONArray("images"))));
			}
			return new JSONObject().put("shopId", c.p("shopId")).put("goodList", list);
		});
		// 商家主人成为我的好友（已是好友时照旧返回）
		routes.put("app/friend/addFriendIsShop", c -> {
			String me = c.user.getString("userId"), friendId = c.p("friendId");
			JSONObject owner = Db.user(friendId), shop = Db.find("shops", "userId", friendId);
			if (owner == null || shop == null) {
				throw new Refuse("500", "该用户不是商家");
			}
			if (friendId.equals(me)) {
				throw new Refuse("500", "不能添加自己为好友");
			}
			if (!Db.friendsOf(me).contains(friendId)) {
				Db.list("friends").put(new JSONObject().put("userId", me).put("friendId", friendId).put("remark", "").put("friendRemark", ""));
			}
			return new JSONObject().put("friendShop", Friends.card(owner, owner.getString("nickName")).put("shopId", owner.optString("shopId", shop.getString("shopId"))));
		});
		// 商家给买家发货：记下物流信息，回给商家要发给买家的一段话
		routes.put("app/shop/createShipping", c -> {
			if (!"1".equals(c.user.optString("isShop"))) {
				throw new Refuse("500", "您还不是商家");
			}
			JSONObject buyer = Friends.user(c.p("userId"));
			String company = COMPANIES.get(c.p("shippingCompanyCode"));
			if (company == null) {
				throw new Refuse("500", "不支持的快递公司");
			}
			JSONObject s = new JSONObject().put("shippingId", Db.nextId("shippings", "shippingId")).put("shopUserId", c.user.getString("userId"))
					.put("buyerId", buyer.getString("userId")).put("shippingCompanyName", company).put("shippingNumber", c.p("shippingNumber"))
					.put("goodName", c.p("goodName")).put("goodType", c.p("goodType")).put("count", c.p("count"))
					.put("specification", c.p("specification")).put("createdAt", Orders.now());
			Db.list("shippings").put(s);
			return new JSONObject().put("message", "快递公司:" + company + ",运单号:" + s.getString("shippingNumber") + ",商品名称:" + s.getString("goodName")
					+ ",商品类型:" + s.getString("goodType") + ",数量:" + s.getString("count") + ",规格:" + s.getString("specification"));
		});
		routes.put("app/account/applyConsume", c -> {
			synchronized (Orders.class) {
				JSONObject s = shop(c.p("recieverId"));
				BigDecimal amount = Account.money(c.p("orderAmount"));
				if (amount.signum() <= 0) {
					throw new Refuse("500", "请输入金额");
				}
				String rate = vip(s, c.user) ? min(s.getString("discount"), s.getString("vipDiscount")) : s.getString("discount");
				BigDecimal pay = amount.multiply(new BigDecimal(rate)).divide(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP);
				if (pay.compareTo(Account.money(c.p("discountAmount"))) != 0) {
					throw new Refuse("500", "折扣已变更，请重新下单");
				}
				String orderNo = "C" + Db.nextId("orders", "orderNo"), method = c.p("payMethod");
				JSONObject o = new JSONObject().put("orderNo", orderNo).put("payerId", c.user.getString("userId")).put("shopId", s.getString("shopId"))
						.put("orderMerchant", s.getString("shopName")).put("orderAmount", amount.toPlainString()).put("discount", rate)
						.put("discountAmount", pay.toPlainString()).put("fee", "0.00").put("payMethod", method).put("orderPayType", method)
						.put("payCardNo", "").put("bankCode", "").put("orderTime", Orders.now());
				if (method.equals("3")) {
					// 余额支付：核对支付密码，扣付款人余额；订单未结算，钱到结算时才归商家
					String cashPwd = c.user.optString("cashPwd", "");
					if (cashPwd.isEmpty() || !cashPwd.equals(Users.decode(c.p("cashPwd")))) {
						throw new Refuse("500", "支付密码错误");
					}
					Account.move(c.user.getString("userId"), pay.negate());
					Db.list("orders").put(o.put("accountAmount", pay.toPlainString()).put("cardAmount", "0.00").put("orderStatus", "1"));
					return new Ok("支付成功", new JSONObject().put("orderNo", orderNo));
				}
				if (!method.equals("2")) {
					throw new Refuse("500", "不支持的支付方式");
				}
				// 银行卡支付：交给 allinpay 的订单（金额以分计），付款通知到 consumeNotify 后才算已支付
				String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				String cents = pay.movePointRight(2).toPlainString(), sign = Account.sign(orderNo + "|" + cents + "|" + time);
				Db.list("orders").put(o.put("accountAmount", "0.00").put("cardAmount", pay.toPlainString()).put("orderStatus", "0").put("signMsg", sign));
				return new JSONObject().put("inputCharset", "1").put("receiveUrl", "https://merchant-pay.example/century/api/account/consumeNotify")
						.put("version", "v1.0").put("signType", "0").put("merchantId", Account.MERCHANT_ID).put("orderNo", orderNo)
						.put("orderAmount", cents).put("orderCurrency", "0").put("orderDatetime", time).put("productName", s.getString("shopName"))
						.put("payType", "33").put("language", "1").put("cardNo", "").put("signMsg", sign).put("issuerId", "")
						.put("tradeNature", "GOODS").put("ext1", "consume");
			}
		});
		// allinpay 的支付结果通知（receiveUrl），不带登录态
		routes.put("api/account/consumeNotify", c -> {
			synchronized (Orders.class) {
				JSONObject o = Db.find("orders", "orderNo", c.p("orderNo"));
				if (o == null || !"0".equals(o.getString("orderStatus")) || !o.getString("signMsg").equals(c.p("signMsg"))
						|| !new BigDecimal(o.getString("discountAmount")).movePointRight(2).toPlainString().equals(c.p("payAmount"))) {
					throw new Refuse("500", "订单无效");
				}
				o.put("orderStatus", "1").put("orderTime", Orders.now());
				return null;
			}
		});
		routes.put("app/account/consumeCancel", c -> {
			synchronized (Orders.class) {
				Orders.order(c.p("orderNo"), "payerId", c.user.getString("userId"), "0").put("orderStatus", "5");
				return new Ok("订单已取消", null);
			}
		});
	}

	static JSONObject shop(String shopId) throws Exception {
		JSONObject s = Db.find("shops", "shopId", shopId);
		if (s == null) {
			throw new Refuse("500", "商家不存在");
		}
		return s;
	}

	/** The session user when the request carries a valid cookie (api/** needs none), else null. */
	static JSONObject caller(Call c) throws Exception {
		try {
			c.requireLogin();
			return c.user;
		} catch (Refuse e) {
			return null;
		}
	}

	static boolean vip(JSONObject shop, JSONObject user) throws Exception {
		String shopId = shop.getString("shopId"), userId = user.getString("userId");
		return !Topics.all("vips", v -> v.getString("shopId").equals(shopId) && v.getString("userId").equals(userId)).isEmpty();
	}

	static String min(String a, String b) {
		return new BigDecimal(a).compareTo(new BigDecimal(b)) <= 0 ? a : b;
	}

	/** The shop's goods, newest first. */
	static List<JSONObject> goods(JSONObject shop) throws Exception {
		String shopId = shop.getString("shopId");
		List<JSONObject> list = Topics.all("goods", g -> g.getString("shopId").equals(shopId));
		list.sort((a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
		return list;
	}

	/** A shop as the app reads it (every key a string but level). */
	static JSONObject json(JSONObject s) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : new String[]{"shopId", "userId", "shopName", "discount", "vipDiscount", "address", "telephone", "telephoneOne",
				"mobile", "desc", "city"}) {
			out.put(k, s.getString(k));
		}
		String owner = s.getString("userId");
		List<JSONObject> topics = Topics.all("topics", t -> t.getString("userId").equals(owner) && t.getJSONArray("pics").length() > 0);
		topics.sort((a, b) -> b.optString("createDateTime").compareTo(a.optString("createDateTime")));
		JSONArray newGoods = new JSONArray();
		for (JSONObject g : goods(s)) {
			if (newGoods.length() < 3) {
				newGoods.put(g.getString("mainImage"));
			}
		}
		return out.put("logo", SMALL + s.getString("logo")).put("image", paths(BIG, s.getJSONArray("image"))).put("level", s.getInt("level"))
				.put("lastTopic", topics.isEmpty() ? "" : paths(SMALL, topics.get(0).getJSONArray("pics"))).put("newGoods", paths(SMALL, newGoods));
	}

	/** The pictures' paths joined with "|". */
	static String paths(String prefix, JSONArray ids) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length(); i++) {
			sb.append(i == 0 ? "" : "|").append(prefix).append(ids.getString(i));
		}
		return sb.toString();
	}

	/** The letter contacts sort by: the pinyin initial of the name, upper case; "#" for a digit or no letter. */
	static String initialLetter(String name) {
		String latin = name.isEmpty() ? "" : Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(name.substring(0, 1)).toUpperCase();
		return !latin.isEmpty() && latin.charAt(0) >= 'A' && latin.charAt(0) <= 'Z' ? latin.substring(0, 1) : "#";
	}
}
