package com.norviria.wlyxh100yjy.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The number in str, or defValue when str is not one (null, empty or not an int).
	 */
	public static int string2int(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 刚刚, N分钟前, 今天 HH:mm... for a "yyyy-MM-dd HH:mm:ss" time; see DateUtil.ago. */
	public static String ago(String dateTimeStr) {
		return DateUtil.ago(dateTimeStr);
	}

	/** See DateUtil.getDate: a null format means "yyyy-MM-dd HH:mm", an empty date means now. */
	public static Date getDate(String datestring, String dateformat) {
		return DateUtil.getDate(datestring, dateformat);
	}

	/** The date in the given format, or "" when there is no date (it could not be parsed). */
	public static String dateFormat(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format).format(date);
	}

	/** A step count for the small step button: from 10000 on in 万 with one decimal. */
	public static String getStands(int foots) {
		if (foots < 10000) {
			return String.valueOf(foots);
		}
		return String.format(Locale.US, "%.1f万", foots / 10000f);
	}
}
