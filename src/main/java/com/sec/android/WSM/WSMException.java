/*
 * Checked exception for this package, built with or without a message.
 */
package com.sec.android.WSM;

public class WSMException extends Exception {
	public WSMException() {
		super();
	}

	public WSMException(String msg) {
		super(msg);
	}
}
