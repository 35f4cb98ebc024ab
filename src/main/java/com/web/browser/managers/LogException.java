/*
 * An exception type whose message and optional cause are handed to the logger.
 */
package com.web.browser.managers;

/**
 * Carries a log message (and its cause) into Logger.error / Logger.warn.
 */
public class LogException extends Exception {

	public LogException(String message) {
		super(message);
	}

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}
}
