package com.lornedex.yanglao.publics.util;

import android.util.Log;

/**
 * Log helpers: a tag made from the class name, and messages with or without an exception.
 */
public final class Logger {
    private static final String PREFIX = "yanglao_";

    public static String tag(Class<?> cls) {
        // FileUtil, for example, gets the tag "yanglao_FileUtil".
        return PREFIX + cls.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /** Logs a warning whose message is a format with its arguments. */
    public static void warn(String format, Object... args) {
        // No tag is passed here, so warnings go under the bare prefix; a message with a % goes
        // through String.format even with no arguments.
        Log.w(PREFIX, String.format(format, args));
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
