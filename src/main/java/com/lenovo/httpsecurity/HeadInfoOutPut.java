/*
 * Holds a single public string field that starts out null.
 */
package com.lenovo.httpsecurity;

class HeadInfoOutPut {
	public String mContent_Security;
	public HeadInfoOutPut() {
		super();
		mContent_Security = null;
	}
}
