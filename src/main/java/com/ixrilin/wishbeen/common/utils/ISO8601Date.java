/*
 * Converts between Calendar and ISO-8601 text with milliseconds. format always writes UTC with no
 * zone suffix, while parse strips a trailing Z or a numeric offset and uses it as the parser's
 * time zone.
 */
package com.ixrilin.wishbeen.common.utils;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO8601형식 문자열과 Calendar 간 변환
 */
public final class ISO8601Date
{
	private static DecimalFormat xxFormat = new DecimalFormat("00");
	private static String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	/**
	 * format() 방식을 이용하여 날짜포맷을 변경하는 메소드이다.
	 * @param date
	 * @return
	 */
	public static String format(Calendar date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(ISO_FORMAT, Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date.getTime());
	}

	/**
	 * parse() 메소드를 이용하여 날짜포맷을 변경시켜주는 메소드이다.
	 * @param iso8601string
	 * @return
	 */
	public static Calendar parse(String iso8601string)
	{
		String s = iso8601string;
		int indexGMT = s.indexOf('Z');
		String gmt = "GMT";
		if (indexGMT == -1)
		{
			int indexDate = s.indexOf('+');
			// The yyyy-MM-dd hyphens sit at indexes 4 and 7, so searching from 8 finds only an
			// offset such as -05:00, which becomes GMT-05:00.
			if (indexDate == -1) indexDate = s.indexOf('-', 8);

			if (indexDate != -1)
			{
				gmt = new StringBuilder().append(gmt).append(s.substring(indexDate)).toString(); // 'GMT+01:00'
				s = s.substring(0, indexDate);
			}
		}
		else
		{
			s = s.substring(0, indexGMT);
		}

		TimeZone timezone = TimeZone.getTimeZone(gmt);
		SimpleDateFormat parser = new SimpleDateFormat(ISO_FORMAT, Locale.getDefault());
		// Non-lenient parsing with a ParsePosition returns null instead of throwing, so malformed
		// text yields a null Calendar.
		parser.setLenient(false);
		parser.setTimeZone(timezone);
		Date date = parser.parse(s, new ParsePosition(0));
		if(date == null)
		{
			return null;
		}

		Calendar calendar = Calendar.getInstance(timezone);
		calendar.setTime(date);
		return calendar;
	}
}
