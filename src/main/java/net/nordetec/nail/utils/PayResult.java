/*
 * Extracts only resultStatus from a payment result string and ignores the other fields.
 */
package net.nordetec.nail.utils;

/**
 * 支付结果: the answer of PayTask.pay, "resultStatus={…};memo={…};result={…}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			int brace = part.indexOf("={");
			// A part is skipped unless it contains "={" and ends with "}". For example,
			// "resultStatus={9000}" yields key resultStatus and value 9000.
			if (brace < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, brace);
			String value = part.substring(brace + 2, part.length() - 1);
			// resultStatus stays null when no part has that key.
			if (key.equals("resultStatus")) {
				resultStatus = value;
			}
		}
	}

	/** "9000"成功, "8000"等待确认 */
	public String getResultStatus() {
		return resultStatus;
	}
}
