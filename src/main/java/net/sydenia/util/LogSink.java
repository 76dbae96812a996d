/*
 * Receives info and warning messages and thrown errors from code that logs through it.
 */
package net.sydenia.util;

public interface LogSink {
	public void logInfo(String message);

	public void logWarning(String message);

	public void logError(Throwable error);

}
