package com.zalrerix.lelink2.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names LogUtil's log file: one file a day. */
public class LogFileNames {
	public static String getFileName() {
		return "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
