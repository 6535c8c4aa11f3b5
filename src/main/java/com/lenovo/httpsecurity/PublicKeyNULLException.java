/*
 * Checked exception that carries only a message string.
 */
package com.lenovo.httpsecurity;

public class PublicKeyNULLException extends Exception {

	private static final long serialVersionUID = 3827684492211199194L;

	public PublicKeyNULLException(String string) {
		super(string);
	}

}
