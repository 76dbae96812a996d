/*
 * Signals a license file failure. As an IOException subtype, it is caught by existing I/O error
 * handling.
 */
package net.sydenia.util;

import java.io.IOException;

public class LicenseException extends IOException {

	public LicenseException() {
		super();
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}

}
