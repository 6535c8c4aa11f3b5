/*
 * Generic marker interface with no methods, extended by progress-reporting callbacks.
 */
package com.zalrerix.lelink2.util;

public interface ReqCallBack<T> {
}
