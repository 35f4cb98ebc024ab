/*
 * Collects formatted log lines in memory for Logger, capping them at 1000, and counts total,
 * warning and error entries. Error entries are also sent to Crashlytics.
 */
package com.web.browser.managers;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class LogsManager implements LogsHolder {

	private final Object lock = new Object();

	private int errorCount, warnCount, totalCount;
	private long droppedCount;
	/**
	 * Capacity 1001 holds the 1000-entry cap plus the one entry added before trimming.
	 */
	private List<String> entries = new ArrayList<>(1001);

	public LogsManager(boolean linkWithLogger) {
		if (linkWithLogger) {
			Logger.setHolder(this);
		}
		// With linkWithLogger true this becomes the first stored line here; otherwise it goes only
		// to a holder set elsewhere, if any.
		Logger.info("Init LogManager", "LIFECYCLE");
	}

	@Override
	public final void append(Throwable tr, String threadTag, String timeStamp, LogPriority logPriority, String tag,
			String msg) {
		synchronized (lock) {
			totalCount++;
			if (logPriority == LogPriority.W) {
				warnCount++;

			} else if (logPriority == LogPriority.E) {
				errorCount++;
			}
			try {
				String entry = timeStamp
					+ "\t" + logPriority
					+ "\t" + threadTag
					+ "\t" + Thread.currentThread().getName()
					+ (tag != null ? "\t" + tag : "")
					+ "\t" + msg
					+ (tr != null ? "\t" + tr.getMessage() : "");

				entries.add(entry);
				// Adding the 1001st entry removes the oldest 50, leaving 951, and droppedCount
				// records them for the notice in getLogs.
				if (entries.size() > 1000) {
					entries.subList(0, 50).clear();
					droppedCount += 50;
				}

				if (logPriority == LogPriority.E) {
					Crashlytics.logException(tr);
				}

			} catch (Exception ex) {
				// On failure the stored lines are discarded, but the counters and droppedCount
				// keep their values.
				ex.printStackTrace();

				entries = new ArrayList<>(1001);
				Crashlytics.logException(ex);
			}
		}
	}

	@Override
	public final List<String> getLogs() {
		List<String> result = new ArrayList<>();
		synchronized (lock) {
			result.addAll(entries);
		}
		// The notice goes first so the list opens by saying how many older entries are missing.
		if (droppedCount > 0) {
			result.add(
				0,
				String.format(
					"---------------------------------- First %s log entries were excluded -----------------------------",
					droppedCount));
		}
		return result;
	}

	@Override
	public final int getTotalCount() {
		return totalCount;
	}

	@Override
	public final int getErrorCount() {
		return errorCount;
	}

	@Override
	public final int getWarnCount() {
		return warnCount;
	}

	@Override
	public final void clear() {
		synchronized (lock) {
			// Only the lines are removed; the counters and droppedCount are left unchanged.
			entries.clear();
		}
	}
}
