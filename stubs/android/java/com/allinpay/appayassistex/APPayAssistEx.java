package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/**
 * Stand-in for allinpay's payment assistant (billing; not served by any registry). startPay takes the order the app
 * hands it and answers on the Activity's onActivityResult, request code 1356, with the extra "result": a JSON of
 * allinpay_pay_res, payAmount, payTime and payOrderId. It answers unpaid ("allinpay_pay_fail"). Only test code sets
 * it to paid; then it first reports the payment to the order's receiveUrl (the merchant's notify address) and
 * answers "allinpay_pay_success" only if the merchant's server took it.
 */
public class APPayAssistEx {
	/** Set by tests alone. */
	static boolean paid;

	public static void startPay(final Activity activity, final String payData, String mode) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent data = new Intent().putExtra("result", pay(payData));
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							// what the system does when the payment screen closes
							Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
							m.setAccessible(true);
							m.invoke(activity, 1356, Activity.RESULT_OK, data);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				});
			}
		}).start();
	}

	private static String pay(String payData) {
		try {
			JSONObject order = new JSONObject(payData);
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			boolean ok = paid && notifyMerchant(order, time);
			return new JSONObject().put("allinpay_pay_res", ok ? "allinpay_pay_success" : "allinpay_pay_fail")
					.put("payAmount", order.optString("orderAmount")).put("payTime", ok ? time : "")
					.put("payOrderId", order.optString("orderNo")).toString();
		} catch (JSONException e) {
			return "{\"allinpay_pay_res\":\"allinpay_pay_fail\"}";
		}
	}

	/** POSTs the payment to receiveUrl; true when the answer's code is "200". */
	private static boolean notifyMerchant(JSONObject order, String time) {
		try {
			String body = "orderNo=" + URLEncoder.encode(order.getString("orderNo"), "UTF-8")
					+ "&payAmount=" + URLEncoder.encode(order.getString("orderAmount"), "UTF-8")
					+ "&payDatetime=" + time
					+ "&signMsg=" + URLEncoder.encode(order.getString("signMsg"), "UTF-8");
			HttpURLConnection con = (HttpURLConnection) new URL(order.getString("receiveUrl")).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return "200".equals(new JSONObject(s.next()).getString("code"));
			}
		} catch (Exception e) {
			return false;
		}
	}
}
