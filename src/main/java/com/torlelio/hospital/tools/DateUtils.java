package com.torlelio.hospital.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown in lists. Server times come as "yyyy-MM-dd HH:mm:ss" (sometimes with ".SSS",
 * sometimes the date alone).
 */
public class DateUtils {
	/**
	 * Longer patterns come first: parsing stops at the first one that matches the start, so
	 * "yyyy-MM-dd" first would drop the time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/** Parses the leading date of the text, or null. */
	static Date parse(String time) {
		if (time == null)
			return null;
		time = time.trim();
		for (String p : PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
			// Not lenient, so a month 13 or a day 32 is rejected rather than rolled over.
			sdf.setLenient(false);
			// ParsePosition lets the rest of the text, such as ".SSS", stay unparsed.
			Date d = sdf.parse(time, new ParsePosition(0));
			if (d != null)
				return d;
		}
		return null;
	}

	private static String fmt(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/**
	 * Short time for lists: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
	 * "yyyy-MM-dd HH:mm" before; a date without time stays "yyyy-MM-dd", and a text that is no
	 * date is returned as it is.
	 */
	public static String formatDateTime(String time) {
		Date d = parse(time);
		if (d == null)
			return time == null ? "" : time;
		// A text of at most 10 characters is the date part alone, with no time to show.
		if (time.trim().length() <= 10)
			return fmt(d, "yyyy-MM-dd");
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			return fmt(d, "yyyy-MM-dd HH:mm");
		// Same year, so the difference in day of year counts days; 2 or more, or a later time
		// (negative), gives "MM-dd HH:mm".
		int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
		if (days == 0)
			return fmt(d, "HH:mm");
		if (days == 1)
			return "昨天 " + fmt(d, "HH:mm");
		return fmt(d, "MM-dd HH:mm");
	}

	/** Date of a hospital notice, "yyyy-MM-dd". */
	public static String getHosNoticeTime(String time) {
		Date d = parse(time);
		return d == null ? (time == null ? "" : time) : fmt(d, "yyyy-MM-dd");
	}

	/** Age in whole years from a birth date; "" when it is no date. */
	public static String getAgeByBirthdate(String birth) {
		Date d = parse(birth);
		if (d == null)
			return "";
		Calendar b = Calendar.getInstance();
		b.setTime(d);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// The birthday has not come yet this year, so one year less.
		if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
			age--;
		// A birth date in the future gives 0.
		return String.valueOf(Math.max(age, 0));
	}

	/** Time passed since the given time: "刚刚", "5分钟前", "3小时前", "2天前". */
	public static String getSubtractBydate(String time) {
		Date d = parse(time);
		if (d == null)
			return time == null ? "" : time;
		// A time in the future gives negative minutes, shown as "刚刚".
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return minutes / (24 * 60) + "天前";
	}

	/** Milliseconds as "yyyy-MM-dd HH:mm:ss.SSS", which sorts as text in time order. */
	public static String getTimeLong(long millis) {
		return fmt(new Date(millis), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/** Number of weeks (52 or 53) in the year, weeks starting on Monday as ISO 8601 counts them. */
	public static int getTotalWeekOfYear(int year) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// Monday first and at least 4 days in week 1, as ISO 8601 counts.
		c.setMinimalDaysInFirstWeek(4);
		c.clear();
		// The 28th of December always falls in the last week of its year, so its week number is
		// the count.
		c.set(year, Calendar.DECEMBER, 28);
		return c.get(Calendar.WEEK_OF_YEAR);
	}
}
