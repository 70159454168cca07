/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss text in the JVM's default time zone.
 */
package com.xc.opal.base.utils;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class DateUtils {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String dateTimeToStr(Date date)
	{
		return DateFormatUtils.format(date, DATE_TIME_PATTERN);
	}
}
