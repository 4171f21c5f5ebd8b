/*
 * Formats dates with shared SimpleDateFormat patterns and turns timestamp strings into short
 * Chinese labels for display. getFormat, getFormat2 and getFavTimeFormat2 parse the input and
 * compare its yyyy-MM-dd day string against getToday, getYesterday and getQianday. Otherwise they
 * fall back to month-day for the current year or a full date for earlier years. getFormat2 and
 * getFavTimeFormat2 also give minute and hour counts for today. All date math uses the default
 * time zone and locale through Calendar.getInstance.
 */
package com.lorvotra.jinghua.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
	/**
	 * Shared static formatters used by every method below. SimpleDateFormat keeps parse state in
	 * the instance, so calls from different threads must not overlap on the same one.
	 */
	public static final SimpleDateFormat YM_SDF = new SimpleDateFormat(
			"yyyy-MM");

	public static final SimpleDateFormat YMD_SDF = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final SimpleDateFormat YMDH_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH");
	public static final SimpleDateFormat YMDHM_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat YMDHMS_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * The yy-MM-dd HH:mm input format that the label methods parse. A two-digit year is placed
	 * within SimpleDateFormat's window around the current date.
	 */
	public static final SimpleDateFormat DF_ALL = new SimpleDateFormat(
			"yy-MM-dd HH:mm");
	public static final SimpleDateFormat DF_HH_MM = new SimpleDateFormat(
			"HH:mm");
	public static final SimpleDateFormat DF_MM_DD_HH_MM = new SimpleDateFormat(
			"M月d日 HH:mm");
	public static final SimpleDateFormat DF_YY_MM_DD_HH_MM = new SimpleDateFormat(
			"y年M月d日 HH:mm");

	public static final SimpleDateFormat DF_MM_DD = new SimpleDateFormat(
			"MM-dd");

	public static final SimpleDateFormat DF_YY = new SimpleDateFormat("y年");

	public static String getFirstDateOfCurWeek() {
		Calendar calendar = Calendar.getInstance();
		// Moves to Monday of the current week as Calendar defines weeks for the default locale.
		// Where weeks start on Sunday, a Sunday maps to the following day.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		return YMD_SDF.format(calendar.getTime());
	}

	public static String getFirstDateOfCurMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.getTime();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return YMD_SDF.format(calendar.getTime());
	}

	public static String getNextYM(String ym) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month, so a current day such as 31 cannot roll a shorter
		// target month forward.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt((ym.split("-"))[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt((ym.split("-"))[1]) - 1);

		// Input ending in -12 sets month index 11, and adding one month carries into January of
		// the next year, giving yyyy-01.
		calendar.add(Calendar.MONTH, +1);
		return YM_SDF.format(calendar.getTime());
	}

	// 获取当天时间
	public static String getToday() {
		Calendar calendar = Calendar.getInstance();
		return YMD_SDF.format(calendar.getTime());
	}
	
	// 获取昨天的时间
	public static String getYesterday() {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH carries across month and year boundaries, so the first of a month
		// gives the last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return YMD_SDF.format(calendar.getTime());
	}
	
	// 获取前天的时间
	public static String getQianday() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		return YMD_SDF.format(calendar.getTime());
	}
	
	//获取一分钟前的时间
	public static String getOneMinuteAgo() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, -1);
		return YMDHM_SDF.format(calendar.getTime());
	}

	public static String getFormat(String browsingHistoryTime) {
		// 获取 一个日历实例
		Calendar cal = Calendar.getInstance();
		// Stays null, and is returned as null, when the input doesn't parse as yy-MM-dd HH:mm.
		String time = null;

		try {
			// 得到字符串转换成的日期
			Date begin = DF_ALL.parse(browsingHistoryTime);
			// 得到当前时间
			Date end = cal.getTime();
			// 如果是在一天里
			if (YMD_SDF.format(begin).equals(CalendarUtil.getToday())) {
				time = "今天";
				// 如果是昨天
			} else if (YMD_SDF.format(begin).equals(
					CalendarUtil.getYesterday())) {
				time = "昨天";
				// 如果是前天
			} else if (YMD_SDF.format(begin).equals(CalendarUtil.getQianday())) {
				time = "前天";
				// 如果是在今年义隔天
			} else if (end.getYear() <= begin.getYear()) {
				time = DF_MM_DD.format(begin);
				// 否则格式为 年-月-日
			} else {
				time = YMD_SDF.format(begin);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}
	
	/**
	 * 将 yy-MM-dd HH:mm 格式的时间转为 年-月-日
	 */
	public static String getFormatFeedback(String sendFeedbackTime) {
		// 获取 一个日历实例
		Calendar cal = Calendar.getInstance();
		String time = null;

		try {
			// 得到字符串转换成的日期
			Date begin = DF_ALL.parse(sendFeedbackTime);
			// 得到当前时间
			cal.getTime();
			// Only the date part is kept; the hour and minute are dropped.
			time = YMD_SDF.format(begin);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 计算传入的字符串和当前时间的相差，并以大家可以理解的形式返回
	 * 
	 * @param browsingHistoryTime
	 *            ,字符串的时间格式是yy-MM-dd HH:mm
	 *            
	 */

	public static String getFormat2(String browsingHistoryTime) {

		// 获取 一个日历实例
		Calendar cal = Calendar.getInstance();
		// Stays null if parsing fails.
		String time = null;

		try {
			// 得到字符串转换成的日期
			Date begin = DF_ALL.parse(browsingHistoryTime);
			// 得到当前时间
			Date end = cal.getTime();

			// 如果是在一天里
			if (YMD_SDF.format(begin).equals(CalendarUtil.getToday())) {

				long t1 = begin.getTime();
				long t2 = end.getTime();
				// Math.abs makes a later time today count the same as an earlier one. Both times
				// fall on the same date, so the gap stays below 86,400,000 ms and the int cast
				// cannot overflow.
				int diff = (int) Math.abs(t1 - t2);
				if (diff < 60 * 1000) {
					time = "刚刚";
				} else if (diff < 60 * 60 * 1000) {
					// A gap of 150,000 ms gives 150000/1000/60 = 2, shown as 2分钟前. The %60 has no
					// effect below one hour.
					time = "" + diff / 1000 / 60 % 60 + "分钟前";
				} else if (diff < 60 * 60 * 24 * 1000) {
					// 7,500,000 ms gives 2 whole hours, shown as 2小时前. A gap of 24 hours or more
					// cannot occur here, so this branch always sets time.
					time = "" + diff / 1000 / 60 / 60 % 24 + "小时前";
				}

				// 如果是昨天
			} else if (YMD_SDF.format(begin).equals(
					CalendarUtil.getYesterday())) {
				time = "昨天";
				// 如果是前天
			} else if (YMD_SDF.format(begin).equals(CalendarUtil.getQianday())) {
				time = "前天";
				// 如果是在今年义隔天
			} else if (end.getYear() <= begin.getYear()) {
				time = DF_MM_DD.format(begin);
				// 否则格式为 年-月-日
			} else {
				time = YMD_SDF.format(begin);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}
	
	
	public static String getFavTimeFormat2(String favtime) {

		// 获取 一个日历实例
		Calendar cal = Calendar.getInstance();
		String time = null;

		try {
			// 得到字符串转换成的日期
			Date begin = DF_ALL.parse(DF_ALL.format(YMDHMS_SDF.parse(favtime)));
			// 得到当前时间
			Date end = cal.getTime();

			// 如果是在一天里
			if (YMD_SDF.format(begin).equals(CalendarUtil.getToday())) {

				long t1 = begin.getTime();
				long t2 = end.getTime();
				// Measured from the minute-truncated time, so a timestamp with seconds can show 刚刚
				// slightly longer than the raw gap suggests.
				int diff = (int) Math.abs(t1 - t2);
				if (diff < 60 * 1000) {
					time = "刚刚";
				} else if (diff < 60 * 60 * 1000) {
					time = "" + diff / 1000 / 60 % 60 + "分钟前";
				} else if (diff < 60 * 60 * 24 * 1000) {
					time = "" + diff / 1000 / 60 / 60 % 24 + "小时前";
				}

				// 如果是昨天
			} else if (YMD_SDF.format(begin).equals(
					CalendarUtil.getYesterday())) {
				time = "昨天";
				// 如果是前天
			} else if (YMD_SDF.format(begin).equals(CalendarUtil.getQianday())) {
				time = "前天";
				// 如果是在今年义隔天
			} else if (end.getYear() <= begin.getYear()) {
				time = DF_MM_DD.format(begin);
				// 否则格式为 年-月-日
			} else {
				time = YMD_SDF.format(begin);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}
}
