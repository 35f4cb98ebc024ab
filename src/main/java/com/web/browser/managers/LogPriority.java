/*
 * Four log levels, declared in order from least to most severe.
 */
package com.web.browser.managers;

/**
 * Priority of a log entry: debug, info, warning, error.
 */
public enum LogPriority {
	D,
	I,
	W,
	E
}
