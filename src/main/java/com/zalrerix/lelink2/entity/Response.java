package com.zalrerix.lelink2.entity;

/**
 * Common part of every server reply: result_code and msg.
 */
public class Response {
	private int result_code;
	private String msg;

	public int getResult_code() {
		return result_code;
	}

	public String getMsg() {
		return msg;
	}
}
