/*
 * Static helpers that convert between Date, Calendar and strings, shift dates by whole days, and
 * measure days or seconds against the epoch. Every formatter is created inside the call that uses
 * it, so no formatting state is shared between calls. Failures mostly end in a fallback value
 * rather than an exception: the current time, an empty string or null, depending on the method.
 */
package com.drarorex.fortune.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间处理类
 * 
 */
public class DateUtil {
	/**
	 * 处理格式:"Thu Nov 07 17:10:58 GMT+08:00 2013"
	 */

	@SuppressLint("SimpleDateFormat")
	public static Date convertStringDate(String sdate) {
		// Parses the layout that Date.toString() produces. Locale.US keeps English day and month
		// names parseable whatever the device language is.
		SimpleDateFormat inSdf = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		// Set to the current time first, so a ParseException hands the caller "now" instead of
		// null.
		Date date = new Date();
		try {
			date = inSdf.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 格式化时间，确保值始终为两位数
	 * @param value 时间分、秒
	 * @return	时间字符串，保持两位数
	 */
	public static String LeftPad_Tow_Zero(final int value) {
	    // Pads to at least two digits without truncating: 5 gives "05", and 123 stays "123".
	    DecimalFormat format = new DecimalFormat("00");
	    return format.format(value);
	}

	/**
	 * A null date gives an empty string. So does an invalid pattern, since any exception is
	 * swallowed. Formatting uses the default locale and time zone.
	 */
	public static String format(Date date, String format) {
		String result = "";
		try {
			if (date != null) {
				DateFormat df = new SimpleDateFormat(format);
				result = df.format(date);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String addDay(Date date, int size, String format) {
		Calendar calToday = Calendar.getInstance(); // 获取当前日期    
        calToday.setTime(date);    
        // Calendar.add carries across month and year ends, so adding 1 to the last day of a month
        // gives the 1st of the next month. A negative size steps backwards.
        calToday.add(Calendar.DAY_OF_MONTH, size);
        return format(calToday.getTime(), format);
	}

	/**
	 * Expects Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday. Any other number
	 * yields an empty string.
	 */
	public static String getWeekDay(int weekDay) {
		String result = "";
		switch (weekDay) {
		case Calendar.SUNDAY:
			result = "星期天";
			break;
		case Calendar.MONDAY:
			result = "星期一";
			break;
		case Calendar.TUESDAY:
			result = "星期二";
			break;
		case Calendar.WEDNESDAY:
			result = "星期三";
			break;
		case Calendar.THURSDAY:
			result = "星期四";
			break;
		case Calendar.FRIDAY:
			result = "星期五";
			break;
		case Calendar.SATURDAY:
			result = "星期六";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 根据日历对象生成时间字符串
	 */
	public static String parseCalendar(Calendar calendar) {
		// Calendar.MONTH counts from 0, hence the +1: MONTH 0 with DAY_OF_MONTH 5 gives "-01-05"
		// after the year.
		return calendar.get(Calendar.YEAR)
		+ "-" + LeftPad_Tow_Zero(calendar.get(Calendar.MONTH) + 1)
		+ "-" + LeftPad_Tow_Zero(calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 比较日期与当前日期
	 * 
	 * @param calendar
	 *            要比较的日期
	 * @param nextSelNumber
	 *            可以选择的后移天数
	 * @return true 表示日期不晚于当前日期加上后移天数，false 表示晚于该日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean compareDate(Calendar calendar, Integer nextSelNumber) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar comDate = Calendar.getInstance();
		// Formatting today and parsing it back drops the time of day, which leaves comDate at
		// local midnight today.
		final String curFormat = sdf.format(new Date());
		try {
			comDate.setTime(sdf.parse(curFormat));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// With nextSelNumber 2 the limit is midnight two days ahead. Only a calendar at or before
		// that instant returns true, so noon on that day returns false.
		comDate.add(Calendar.DATE, nextSelNumber);
		return !calendar.after(comDate);
	}

	/**
	 * 格式化日期结果字符串
	 */
	public static String dateFormat(Date date, String sformat) {
		// Nothing is caught here, unlike in format(), so a bad pattern or a null date reaches the
		// caller as an exception.
		SimpleDateFormat format = new SimpleDateFormat(sformat, Locale.US);
		return format.format(date);
	}

	/**
	 * 将字符串转换为日期，字符串为空或解析失败时返回 null
	 */
	public static Date parseToDate(String date, String format) {
		Date parsed = null;
		try {
			// TextUtils.isEmpty treats null and "" alike, so both skip parsing and return null.
			if (!TextUtils.isEmpty(date)) {
				DateFormat df = new SimpleDateFormat(format, Locale.US);
				parsed = df.parse(date);
			}
		} catch (Exception e) {
		}
		return parsed;
	}

	/**
	 * 计算两个日期之间相差的天数
	 */
	public static int intevalDays(Date date1, Date date2) {
		long timeOne = date1.getTime(); // 一个毫秒数
		long timeTwo = date2.getTime(); // 另一个毫秒数
		// 1000*60*60*24 is 86,400,000, which fits in an int, so the int multiplication does not
		// overflow.
		long oneDay = 1000 * 60 * 60 * 24; // 一天共有多少毫秒
		// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1. The
		// local zone offsets are added, so a day that is 23 or 25 hours long because of daylight
		// saving still counts as one.
		TimeZone zone = TimeZone.getDefault();
		long delta = (timeTwo + zone.getOffset(timeTwo) - timeOne - zone.getOffset(timeOne)) / oneDay; // 两个毫秒数的差除以一天的毫秒数，即相距天数
		return Long.valueOf(delta).intValue();
	}

	/**
	 * 获取从现在起距1970年时，经过了多少秒
	 */
	public static long getTimeIntervalFromNowSince1970() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * 获取指定的日期到1970年时经过了多少秒（按UTC计算）
	 * 
	 * @param day
	 * @return 返回两个long值的数组，分别保存从1970年到day的0时0点和23时59分59秒的间隔。
	 */
	public static long[] getTimeIntervalSince1970(Calendar day) {
		final long[] intervals = new long[2];
		// Only the year, month and day are read from day, in day's own zone. The bounds are then
		// computed for that calendar date in UTC.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, including milliseconds, so the first set() lands on
		// exactly 00:00:00 UTC.
		calendar.clear();
		calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		intervals[0] = calendar.getTimeInMillis() / 1000;

		calendar.set(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		// The milliseconds stay 0 from clear(), and UTC has no daylight saving, so this value is
		// 86,399 seconds after the first.
		intervals[1] = calendar.getTimeInMillis() / 1000;

		return intervals;
	}

	/**
	 * 获取当前时区相对于UTC时间的偏移量（秒）
	 */
	public static long getTimeZoneOffset() {
		Calendar calendar = Calendar.getInstance();
		// The offset at the current instant, so daylight saving and later rule changes count.
		return calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000;
	}

	public static String getDateString(String dateWithT) {
		String valueString = "";
		// The Z pattern accepts a numeric offset such as +0800. format() then renders the parsed
		// instant in the device time zone, so the clock time can shift.
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Locale("CHINESE", "CHINA"));

		try {
			valueString = format(df.parse(dateWithT), "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return valueString;
	}

	public static String getDateStringWithFormat(String dateWithT, String format) {
		String valueString = "";
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Locale("CHINESE", "CHINA"));

		try {
			Date date = df.parse(dateWithT);
			// The caller's pattern goes through format(), so an invalid pattern also ends as an
			// empty string.
			valueString = format(date, format);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return valueString;
	}

	/**
	 * 日期加上天数得到指定日期
	 * 
	 * @param date
	 *            日期，格式为 yyyy-MM-dd
	 * @param addNumber
	 *            增加天数
	 * @return 返回指定日期
	 */
	public static String dateAdd(String date, int addNumber) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateTime = null;
		try {
			dateTime = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		calendar.add(Calendar.DATE, addNumber);

		return format(calendar.getTime(), "yyyy-MM-dd");
	}
}
