/*
 * Parses a server time string with the caller's pattern and picks a display text by how far back
 * it lies. List times check elapsed minutes first, then calendar days from daysBetween, then
 * whether the year matches. A new SimpleDateFormat is made on every call because that class is not
 * thread safe and must not be shared between threads.
 */
package com.bravilin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns server time stamps into the short texts shown in the message lists and the chat.
 */
public class FormatDataUtils {

	/**
	 * Chat bubble time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm". A time that does not parse is returned as it is.
	 */
	public static String timeFormatByChat(String pattern, String time) {
		Date date = parse(pattern, time);
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// The day count goes by calendar date, not elapsed time. For example, a message from
		// yesterday at 23:10 gives days 1 and so "昨天 23:10", even a few minutes after midnight.
		int days = daysBetween(then, now);
		if (days == 0) {
			return format("HH:mm", date);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", date);
		}
		return format("yyyy-MM-dd HH:mm", date);
	}

	/**
	 * List time: "刚刚" under a minute, "N分钟前" under an hour, "今天 HH:mm", "昨天 HH:mm",
	 * "MM-dd" this year, else "yyyy-MM-dd". A time that does not parse is returned as it is.
	 */
	public static String timeFormatByStr(String pattern, String time) {
		Date date = parse(pattern, time);
		if (date == null) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// diff >= 0 keeps a time in the future out of these branches, so it falls through to the
		// calendar checks. For example, 5 min 30 s ago gives 330000 / 60000 = 5, which shows as
		// "5分钟前".
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int days = daysBetween(then, now);
		if (days == 0) {
			return "今天 " + format("HH:mm", date);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format("MM-dd", date);
		}
		return format("yyyy-MM-dd", date);
	}

	public static String timeLongToString(String pattern, long time) {
		return format(pattern, new Date(time));
	}

	private static Date parse(String pattern, String time) {
		if (StringUtils.isEmpty(time)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Calendar days from then to now (0 = same day). */
	private static int daysBetween(Calendar then, Calendar now) {
		Calendar a = (Calendar) then.clone();
		Calendar b = (Calendar) now.clone();
		for (Calendar c : new Calendar[] { a, b }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Both ends are set to midnight, so only the date counts. Rounding absorbs the 23- or
		// 25-hour day of a daylight-saving change. A date after today gives a negative count,
		// which is handled by the year branch.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
	}
}
