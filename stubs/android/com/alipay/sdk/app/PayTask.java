/*
 * Stand-in for the Alipay payment service. It answers unpaid (6001, the user left the cashier),
 * always, unless a test's own call to setPaysForTest(true) makes it pay: then it tells the order's
 * notify_url that the trade succeeded, as Alipay's server would, and answers 9000.
 * The notify_url's scheme, host and port are replaced by the nail.server setting when it is set.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static volatile boolean pays;

	/**
	 * Ignores the activity and shows nothing; Alipay's PayTask opens its cashier page over it.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaysForTest(boolean value) {
		pays = value;
	}

	public String pay(String payInfo) {
		if (!pays) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		try {
			String notifyUrl = field(payInfo, "notify_url");
			String server = System.getProperty("nail.server");
			if (server != null) {
				notifyUrl = notifyUrl.replaceFirst("^https?://[^/]+", server);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = "out_trade_no=" + URLEncoder.encode(field(payInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(payInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "resultStatus={4000};memo={订单支付失败};result={}";
			}
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		} catch (Exception e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
	}

	private static String field(String payInfo, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(payInfo);
		return m.find() ? m.group(1) : "";
	}
}
