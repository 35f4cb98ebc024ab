package com.web.browser.managers;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static facade that sends each entry to logcat and, when a holder is set, to that holder. Entries
 * with Level.DETAILS pass only when Logger.level is DETAILS; DEFAULT entries are never filtered
 * out by level.
 */
public class Logger {

	private static LogsHolder holder;

	private static Level level = Level.DEFAULT;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static void setHolder(LogsHolder holder) {
		Logger.holder = holder;
	}

	/** Holder must not be used after calling this; does nothing when no holder is set */
	public static void release() {
		if (holder != null) {
			holder.clear();
		}
		holder = null;
	}

	public enum Level {

		DEFAULT,
		DETAILS
	}

	public static void debug(String msg) {
		debug(msg, null, Level.DEFAULT);
	}

	public static void debug(String msg, String tag) {
		debug(msg, tag, Level.DEFAULT);
	}

	public static void debug(String msg, String tag, Level level) {
		String entrytag = callerTag();
		dispatch(entrytag, msg, tag, level, LogPriority.D);
		dispatchToHolder(entrytag, msg, tag, level, LogPriority.D);
	}

	public static void info(String msg) {
		info(msg, null, Level.DEFAULT);
	}

	public static void info(String msg, String tag) {
		info(msg, tag, Level.DEFAULT);
	}

	public static void info(String msg, String tag, Level level) {
		String entrytag = callerTag();
		dispatch(entrytag, msg, tag, level, LogPriority.I);
		dispatchToHolder(entrytag, msg, tag, level, LogPriority.I);
	}

	public static void warn(String msg) {
		warnWithLevel(null/*throwable*/, msg, null/*tag*/, Level.DEFAULT);
	}

	public static void warn(String msg, String tag) {
		warnWithLevel(null/*throwable*/, msg, tag, Level.DEFAULT);
	}

	public static void warn(Throwable tr, String msg, String tag) {
		warnWithLevel(tr, msg, tag, Level.DEFAULT);
	}

	private static void warnWithLevel(Throwable tr, String msg, String tag, Level level) {
		String entrytag = callerTag();
		logcat(tr, entrytag, msg, tag, level, LogPriority.W);
		sendToHolder(tr, entrytag, msg, tag, level, LogPriority.W);
	}

	public static void error(Throwable tr) {
		errorWithLevel(tr, null/*tag*/, Level.DEFAULT);
	}

	public static void error(Throwable tr, String tag) {
		errorWithLevel(tr, tag, Level.DEFAULT);
	}

	private static void errorWithLevel(Throwable tr, String tag, Level level) {
		String entrytag = callerTag();
		logcat(tr, entrytag, null/*msg*/, tag, level, LogPriority.E);
		sendToHolder(tr, entrytag, null/*msg*/, tag, level, LogPriority.E);
	}

	private static void dispatch(String entrytag, String msg, String tag, Level level, LogPriority logPriority) {
		logcat(null/*tr*/, entrytag, msg, tag, level, logPriority);
	}

	private static void logcat(Throwable tr, String entrytag, String msg, String tag, Level level, LogPriority logPriority) {
		if (Logger.level != level && level != Level.DEFAULT) {
			// skip
			return;
		}

		msg = msg != null ? msg : ""; // just make sure that there'll always be an correct (nonnull) msg

		// Limit msg length
		msg = msg.length() > 4000 ? msg.substring(0, 4000) : msg;

		// Only the logcat copy is cut to 4000 characters; the holder gets msg unchanged, which is
		// null for error entries.
		String threadName = Thread.currentThread().getName();
		//noinspection ConstantConditions
		String message = threadName + (tag != null ? "\t" + tag : "") + "\t" + msg;

		// Debug and info entries are not written to logcat; they reach only the holder.
		switch (logPriority) {
			case D:
				break;

			case I:
				break;

			case W:
				if (tr != null) {
					Log.w(entrytag, message, tr);
				} else {
					Log.w(entrytag, message);
				}
				break;

			case E:
				if (tr != null) {
					Log.e(entrytag, message, tr);
				} else {
					Log.e(entrytag, message);
				}
				break;
		}
	}

	private static void dispatchToHolder(String entrytag, String msg, String tag, Level level, LogPriority logPriority) {
		sendToHolder(null/*tr*/, entrytag, msg, tag, level, logPriority);
	}

	private static void sendToHolder(Throwable tr, String entrytag, String msg, String tag, Level level, LogPriority logPriority) {
		if (holder == null || (Logger.level != level && level != Level.DEFAULT)) {
			return;
		}

		entrytag = entrytag != null ? entrytag : callerTag();

		String timeStamp;
		synchronized (dateFormat) {
			timeStamp = dateFormat.format(System.currentTimeMillis());
		}
		holder.append(tr, entrytag, timeStamp, logPriority, tag, msg);
	}

	// Matches the numeric suffixes of anonymous classes, eg. Outer$3$1
	private static final Pattern stackSuffixPattern = Pattern.compile("(\\$\\d+)+$");

	private static String callerTag() {
		// A tag set for the current thread is used for one call only, then removed.
		String tag = tagOverride.get();
		if (tag != null) {
			tagOverride.remove();
		} else {
			// The class name of the calling code is taken from a synthetic stack trace
			StackTraceElement[] stacktrace = new Throwable().getStackTrace();
			// Index 0 is callerTag, then come the Logger methods (one or two, as public overloads
			// may delegate), so the first frame outside Logger is the code that called Logger.
			int callerIndex = 1;
			while (callerIndex < stacktrace.length - 1
					&& Logger.class.getName().equals(stacktrace[callerIndex].getClassName())) {
				callerIndex++;
			}

			if (stacktrace.length <= callerIndex) {
				Log.e("Logger", "Synthetic stacktrace didn't have enough elements: are you using proguard?");
			}

			String name = stacktrace[callerIndex].getClassName();

			// Trim off suffixes after a $ if any exist, eg anonymous inner classes
			Matcher m = stackSuffixPattern.matcher(name);
			// Example: com.web.browser.Foo$3$1 becomes com.web.browser.Foo, then Foo. Named inner
			// classes keep their suffix, e.g. Foo$Bar.
			if (m.find()) {
				name = m.replaceAll("");
			}

			// Trim off package name
			int lastIndex = name.lastIndexOf('.');
			name = name.substring(lastIndex + 1);

			// Keep only the first 50 characters
			if (name.length() > 50) {
				name = name.substring(0, 50);
			}

			tag = name;
		}

		return tag;
	}

	private static final ThreadLocal<String> tagOverride = new ThreadLocal<>();

}
