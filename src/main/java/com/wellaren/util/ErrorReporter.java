/*
 * Logs an exception with its stack trace at error level; a null message logs as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorReporter {

	public static void report(Exception ex) {
		Log.e("ErrorReporter", String.valueOf(ex.getMessage()), ex);
	}
}
