package com.zalrerix.lelink2.entity;

import android.content.Intent;

/**
 * An activity result passed on over the application bus to the fragments that started it.
 */
public class ResultData {
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ResultData(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
