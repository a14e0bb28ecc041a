/*
 * Converts server date strings into shorter display forms and formats the current time, each with
 * a new SimpleDateFormat in the China locale. trans does the parse-then-format step for all four
 * converters and hands the input back unchanged when it cannot be parsed. transHoursToDays works
 * on its own and splits an hour count into days and hours.
 */
package com.cyberia.saascustomer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换，服务器时间格式为 yyyy-MM-dd HH:mm:ss（日期为 yyyy-MM-dd）
 */
public class DateUtils {

	/**
	 * The full server timestamp pattern, shared by getCurrentDateTime and the converters that need
	 * a time part.
	 */
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getCurrentDateTime() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	// 小时数转为 "X天Y小时"，如 50 -> 2天2小时，5 -> 5小时
	public static String transHoursToDays(String hours) {
		int h;
		try {
			// Surrounding spaces are trimmed, so " 50 " still parses. A non-numeric value is
			// returned as it came.
			h = Integer.parseInt(hours.trim());
		} catch (NumberFormatException e) {
			return hours;
		}
		if (h < 24) {
			return h + "小时";
		}
		// A whole number of days drops the hour part: 48 gives 48 / 24 = 2 and 48 % 24 = 0, so the
		// result is "2天".
		return h / 24 + "天" + (h % 24 == 0 ? "" : h % 24 + "小时");
	}

	// 2016-05-01 08:30:00 -> 05-01 08:30
	public static String transDateToShortTimeDate(String dateTime) {
		return trans(dateTime, DATE_TIME, "MM-dd HH:mm");
	}

	// 2016-05-01 -> 05月01日（带时间亦可）
	public static String transDateToShortDate(String date) {
		return trans(date, "yyyy-MM-dd", "MM月dd日");
	}

	// 2016-05-01 18:00:00 -> 05月01日 18:00
	public static String transSaleFlightEndDateToShortDate(String dateTime) {
		return trans(dateTime, DATE_TIME, "MM月dd日 HH:mm");
	}

	// 年月日时 -> 月日：2016-05-01 08:30:00 -> 05-01
	public static String transNYRTToYR(String dateTime) {
		return trans(dateTime, "yyyy-MM-dd", "MM-dd");
	}

	// 无法解析时原样返回
	private static String trans(String str, String from, String to) {
		try {
			// parse only reads as much of str as the pattern needs and ignores the rest, so
			// "2016-05-01 08:30:00" parsed with "yyyy-MM-dd" yields that day at midnight; this is
			// how the date-only converters accept a time part.
			Date date = new SimpleDateFormat(from, Locale.CHINA).parse(str);
			return new SimpleDateFormat(to, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return str;
		}
	}
}
