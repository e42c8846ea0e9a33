package net.nordetec.nail.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单: the order string of the mobile securitypay service and its RSA signature. The
 * merchant's private key (PKCS#8, base64) comes from the setting nail.alipay.key; without it the
 * order goes out unsigned.
 */
public class PayUtil {

	/** 订单信息 */
	public static String getOrderInfo(String subject, String body, String outTradeNo, String price, String notifyUrl) {
		return "out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** RSA签名 */
	public static String sign(String content) {
		String key = System.getProperty("nail.alipay.key");
		if (key == null) {
			return "";
		}
		try {
			// Any decoding or signing failure gives an empty signature, the same as having no key.
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line so that it fits in the order string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 签名方式 */
	public static String getSignType() {
		// Must name RSA, the algorithm that sign uses.
		return "sign_type=\"RSA\"";
	}
}
