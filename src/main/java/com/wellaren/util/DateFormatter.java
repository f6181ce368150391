/*
 * Formats a date as the device's date format, a space, then its time format, both shown in the
 * given zone.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {

	/**
	 * The date and the time in the device's formats, in the given zone.
	 */
	public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// Setting the zone on each format makes the output follow timeZone rather than the
		// formats' default zone.
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
