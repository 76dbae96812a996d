/*
 * Unchecked exception that carries a message and an optional cause; the one-argument form passes a
 * null cause.
 */
package net.sydenia.util;

public class UtilityRuntimeException extends RuntimeException {

	public UtilityRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UtilityRuntimeException(String message) {
		super(message, null);
	}
}
