/*
 * Holds one mutable string field, which stays null until a caller assigns it.
 */
package com.zalrerix.lelink2.util;

public class HeadInfoOutPut {
	public String mContent_Security = null;
}
