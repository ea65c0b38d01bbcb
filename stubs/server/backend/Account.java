package backend;

import static backend.Backend.routes;

import backend.Backend.Call;
import backend.Backend.Ok;
import backend.Backend.Refuse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** account: balance, bank cards (BIN table in seed.json "cardBins"), deposits paid through allinpay, withdrawals; sys/user/getRealNameInfo. */
class Account {
	/** Withdrawal fee: 0.5% of the amount, at least 2.00. */
	static final BigDecimal FEE_RATE = new BigDecimal("0.005"), FEE_MIN = new BigDecimal("2.00");
	static final String MERCHANT_ID = "SJT000001", SIGN_KEY = "sjt-deposit-key";

	static void register() {
		routes.put("app/account/queryBalance", c -> new JSONObject().put("amount", account(c).getString("balance")));
		routes.put("app/account/getPayMethodInfo", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : cards(c)) {
				list.put(new JSONObject().put("bankCardNo", card.getString("bankCardNo")).put("phone", card.getString("phone"))
						.put("accountType", card.getString("cardType")).put("available", "1").put("limit", "50000.00")
						.put("cardName", card.getString("bankName")).put("bankCode", card.getString("bankCode")));
			}
			return new JSONObject().put("balance", account(c).getString("balance")).put("cardList", list);
		});
		routes.put("app/account/getBindBankCard", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject card : cards(c)) {
				JSONObject row = new JSONObject();
				for (String k : new String[]{"phone", "bankName", "bankCardNo", "bankCode", "cardTypeName", "cardType"}) {
					row.put(k, card.getString(k));
				}
				list.put(row);
			}
			return new JSONObject().put("cardList", list);
		});
		routes.put("app/account/getCardBin", c -> {
			JSONObject bin = bin(c.p("bankCardNo"));
			return new JSONObject().put("bankCardNo", c.p("bankCardNo")).put("bankName", bin.getString("bankName"))
					.put("bankCode", bin.getString("bankCode")).put("cardTypeName", bin.getString("cardTypeName"));
		});
		routes.put("app/account/sendAuthCode", c -> {
			bin(c.p("bankCardNo"));
			if (card(c, c.p("bankCardNo")) != null) {
				throw new Refuse("500", "该银行卡已绑定");
			}
			Db.sendSms(c.p("phone"));
			return new Ok("验证码已发送", null);
		});
		routes.put("app/account/bindBankCard", c -> {
			String no = c.p("bankCardNo");
			JSONObject bin = bin(no);
			if (card(c, no) != null) {
				throw new Refuse("500", "该银行卡已绑定");
			}
			Db.checkSms(c.p("phone"), c.p("verificationCode"));
			// 绑卡即实名：持卡人姓名和身份证号成为用户的实名信息
			if (!"1".equals(c.user.optString("isRealName"))) {
				c.user.put("name", c.p("userName")).put("idCard", c.p("idCard")).put("isRealName", "1");
			}
			Db.list("bankCards").put(new JSONObject().put("userId", c.user.getString("userId")).put("bankCardNo", no)
					.put("bankName", bin.getString("bankName")).put("bankCode", bin.getString("bankCode"))
					.put("cardType", bin.getString("cardType")).put("cardTypeName", bin.getString("cardTypeName"))
					.put("phone", c.p("phone")));
			return new Ok("绑定成功", null);
		});
		routes.put("app/account/unbindBankCard", c -> {
			JSONArray all = Db.list("bankCards");
			for (int i = 0; i < all.length(); i++) {
				JSONObject card = all.getJSONObject(i);
				if (card.getString("userId").equals(c.user.getString("userId")) && card.getString("bankCardNo").equals(c.p("bankCardNo"))) {
					all.remove(i);
					return new Ok("解绑成功", null);
				}
			}
			throw new Refuse("500", "银行卡不存在");
		});
		routes.put("app/account/applyDeposit", c -> {
			BigDecimal amount = money(c.p("amount"));
			JSONObject card = card(c, c.p("bankCardNo"));
			if (amount.signum() <= 0 || amount.compareTo(new BigDecimal("1000000")) > 0) {
				throw new Refuse("500", "充值金额须在0.01到1000000之间");
			}
			if (card == null || "02".equals(card.getString("cardType"))) {
				throw new Refuse("500", "请选择已绑定的储蓄卡");
			}
			String orderNo = "D" + Db.nextId("deposits", "orderNo");
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String cents = amount.movePointRight(2).toPlainString();
			String sign = sign(orderNo + "|" + cents + "|" + time);
			Db.list("deposits").put(new JSONObject().put("orderNo", orderNo).put("userId", c.user.getString("userId"))
					.put("amount", amount.toPlainString()).put("orderAmount", cents).put("bankCardNo", card.getString("bankCardNo"))
					.put("signMsg", sign).put("status", "pending"));
			// 交给 allinpay 的订单（金额以分计）
			return new JSONObject().put("inputCharset", "1").put("receiveUrl", "https://www.wallet-service.example/api/account/depositNotify")
					.put("version", "v1.0").put("signType", "0").put("merchantId", MERCHANT_ID).put("orderNo", orderNo)
					.put("orderAmount", cents).put("orderCurrency", "0").put("orderDatetime", time).put("productName", "钱包充值")
					.put("payType", "33").put("language", "1").put("cardNo", card.getString("bankCardNo")).put("signMsg", sign)
					.put("issuerId", card.getString("bankCode")).put("tradeNature", "GOODS").put("ext1", "deposit");
		});
		routes.put("app/account/depositCancel", c -> {
			JSONObject order = Db.find("deposits", "orderNo", c.p("orderNo"));
			if (order == null || !order.getString("userId").equals(c.user.getString("userId")) || !"pending".equals(order.getString("status"))) {
				throw new Refuse("500", "订单不可取消");
			}
			order.put("status", "cancelled");
			return null;
		});
		// allinpay 的支付结果通知（receiveUrl），不带登录态
		routes.put("api/account/depositNotify", c -> {
			synchronized (Account.class) {
				JSONObject order = Db.find("deposits", "orderNo", c.p("orderNo"));
				if (order == null || !"pending".equals(order.getString("status")) || !order.getString("signMsg").equals(c.p("signMsg"))
						|| !order.getString("orderAmount").equals(c.p("payAmount"))) {
					throw new Refuse("500", "订单无效");
				}
				order.put("status", "paid").put("txDate", Orders.now());
				move(order.getString("userId"), new BigDecimal(order.getString("amount")));
				return null;
			}
		});
		routes.put("app/account/getfee", c -> new JSONObject().put("fee", fee(money(c.p("amount"))).toPlainString()));
		routes.put("app/account/withdraw", c -> {
			BigDecimal amount = money(c.p("amount"));
			JSONObject card = card(c, c.p("bankCardNo"));
			if (amount.signum() <= 0) {
				throw new Refuse("500", "请输入提现金额");
			}
			if (card == null || "02".equals(card.getString("cardType"))) {
				throw new Refuse("500", "请选择已绑定的储蓄卡");
			}
			BigDecimal fee = fee(amount);
			move(c.user.getString("userId"), amount.add(fee).negate());
			Db.list("withdrawals").put(new JSONObject().put("txNo", "W" + Db.nextId("withdrawals", "txNo")).put("txDate", Orders.now())
					.put("userId", c.user.getString("userId")).put("amount", amount.toPlainString())
					.put("fee", fee.toPlainString()).put("bankCardNo", card.getString("bankCardNo")).put("status", "submitted"));
			return new Ok("提现申请已提交", null);
		});
		routes.put("app/sys/user/getRealNameInfo", c -> {
			if (!"1".equals(c.user.optString("isRealName"))) {
				throw new Refuse("500", "尚未实名认证");
			}
			return new JSONObject().put("name", c.user.getString("name")).put("idCard", c.user.getString("idCard")).put("isRealName", "1");
		});
	}

	static JSONObject account(Call c) throws Exception {
		return account(c.user.getString("userId"));
	}

	/** The user's account; a user without one has 0.00. */
	static synchronized JSONObject account(String userId) throws Exception {
		JSONObject a = Db.find("accounts", "userId", userId);
		if (a == null) {
			a = new JSONObject().put("userId", userId).put("balance", "0.00");
			Db.list("accounts").put(a);
		}
		return a;
	}

	/** Adds delta to the balance; refuses when the balance would fall below zero. */
	static synchronized void move(String userId, BigDecimal delta) throws Exception {
		JSONObject a = account(userId);
		BigDecimal b = new BigDecimal(a.getString("balance")).add(delta);
		if (b.signum() < 0) {
			throw new Refuse("500", "余额不足");
		}
		a.put("balance", b.setScale(2).toPlainString());
	}

	/** An amount of at most two decimals, not negative. */
	static BigDecimal money(String s) throws Refuse {
		try {
			BigDecimal m = new BigDecimal(s).setScale(2);
			if (m.signum() >= 0) {
				return m;
			}
		} catch (ArithmeticException | NumberFormatException e) {
			// below
		}
		throw new Refuse("500", "金额格式错误");
	}

	static BigDecimal fee(BigDecimal amount) {
		return amount.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP).max(FEE_MIN);
	}

	/** The BIN table row of the card number's first six digits. */
	static JSONObject bin(String cardNo) throws Exception {
		JSONObject bin = cardNo.matches("\\d{16,19}") ? Db.find("cardBins", "prefix", cardNo.substring(0, 6)) : null;
		if (bin == null) {
			throw new Refuse("500", "无法识别该银行卡");
		}
		return bin;
	}

	static List<JSONObject> cards(Call c) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		JSONArray all = Db.list("bankCards");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userId").equals(c.user.getString("userId"))) {
				mine.add(all.getJSONObject(i));
			}
		}
		return mine;
	}

	static JSONObject card(Call c, String bankCardNo) throws Exception {
		for (JSONObject card : cards(c)) {
			if (card.getString("bankCardNo").equals(bankCardNo)) {
				return card;
			}
		}
		return null;
	}

	static String sign(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest((MERCHANT_ID + "|" + text + "|" + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
