/*
 * Receives formatted entries from Logger and reports total, warning and error counts.
 */
package com.web.browser.managers;

import java.util.List;

public interface LogsHolder {
	void append(Throwable tr, String threadTag, String timeStamp, LogPriority logPriority, String tag, String msg);

	List<String> getLogs();

	int getTotalCount();

	int getErrorCount();

	int getWarnCount();

	void clear();
}
