/*
 * Thin static wrappers over android.util.Log at info, debug, warning and error levels; each
 * message passes through String.valueOf, so a null message is logged as the text "null".
 */
package kr.co.belratix.smhplib.jni.util;

import android.util.Log;

/** The library's log: each call goes to android.util.Log with the caller's tag. */
public class Logger {
	private static final String TAG = "Logger";

	private Logger() {}

	/**
	 * Without a tag argument, the fixed tag "Logger" is used.
	 */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
