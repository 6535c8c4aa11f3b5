package com.zalrerix.lelink2.more;

import android.text.TextUtils;

/**
 * The result that PayTask.pay hands back, such as "resultStatus={9000};memo={...};result={...}".
 * parseResult splits it into the status code and the memo text.
 */
public class AlipayResult {

	private final String rawResult;
	private String resultStatus;
	private String memo;

	public AlipayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/** Reads each "key={value}" part; a missing or empty result leaves both fields null. */
	public void parseResult() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		if (part.startsWith(prefix) && part.endsWith("}")) {
			return part.substring(prefix.length(), part.length() - 1);
		}
		return null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
