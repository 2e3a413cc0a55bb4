/*
 * Writes messages to the Android system log under one fixed tag, converting each java.util.logging
 * level to an Android priority and dropping Level.OFF.
 */
package app.log;

import android.util.Log;

import java.util.logging.Level;

import app.Logger;

public class AndroidLogger implements Logger {
	
	// Whether android.util.Log can be loaded at runtime
	public static final boolean hasAndroidLog;
	static {
		boolean exists;
		try {
			Class.forName("android.util.Log");
			exists = true;
		} catch (ClassNotFoundException e) {
			exists = false;
		}
		hasAndroidLog = exists;
	}

	public final String tag;

	public AndroidLogger(final String tag) {
		this.tag = tag;
	}

	@Override
	public void log(final Level level, final String msg) {
		// Level.OFF has the largest level value, so without this check it would be logged as
		// ERROR.
		if (level == Level.OFF) {
			return;
		}
		Log.println(toAndroidPriority(level), tag, msg);
	}

	@Override
	public void logWithThrowable(final Level level, final String msg, final Throwable throwable) {
		if (level == Level.OFF) {
			return;
		}
		// The stack trace goes after a newline, so the message and trace are one entry at one
		// priority.
		Log.println(toAndroidPriority(level), tag, msg + '\n' + Log.getStackTraceString(throwable));
	}

	// Maps java.util.logging levels to android.util.Log priorities (VERBOSE..ERROR)
	public final int toAndroidPriority(final Level level) {
		final int intValue = level.intValue();
		// With the standard level values, FINER (400) gives VERBOSE, FINE (500) and CONFIG (700)
		// give DEBUG, INFO (800) gives INFO, WARNING (900) gives WARN and SEVERE (1000) gives
		// ERROR.
		if (intValue < 800) {
			if (intValue < 500)
				return Log.VERBOSE;
			else
				return Log.DEBUG;
		} else if (intValue < 900) {
			return Log.INFO;
		} else if (intValue < 1000) {
			return Log.WARN;
		} else {
			return Log.ERROR;
		}
	}
}
