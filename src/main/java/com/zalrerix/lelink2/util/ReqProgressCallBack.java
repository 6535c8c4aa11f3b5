/*
 * Callback type adding onProgress, which reports current and total amounts as longs.
 */
package com.zalrerix.lelink2.util;

public interface ReqProgressCallBack<T> extends ReqCallBack<T> {
	void onProgress(long current, long total);
}
