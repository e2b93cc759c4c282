package com.ixrilin.wishbeen.common.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * getOpDate checks only YEAR and MONTH; any other field value, including DATE, MONTHFIRST and
	 * MONTHEND, adds days.
	 */
	public static final int YEAR    = 1;
	public static final int MONTH   = 2;
	public static final int DATE    = 3;
	public static final int MONTHFIRST = 4;
	public static final int MONTHEND = 5;

	/**
	 * 현재 년월일 얻기
	 */
	public static String getCurrentYyyymmdd() {
		// The first 8 characters of the 14-character "yyyyMMddHHmmss" result are yyyyMMdd.
		return getCurrentDateTime().substring(0, 8);
	}

	/**
	 * 현재 년월일시 얻기
	 */
	public static String getCurrentDateTime() {
		Date date = new Date();
		// The pattern has only digits, so this locale does not change the output. The time zone is
		// the device default.
		Locale currentLocale = new Locale("KOREAN", "KOREA");
		String pattern = "yyyyMMddHHmmss"; // 현재날짜를 쓰고자 하는 패턴을 입력한다.
		SimpleDateFormat simpl = new SimpleDateFormat(pattern, currentLocale);
		return simpl.format(date);
	}

	/**
	 * 현재 시간 얻기
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		Locale currentLocale = new Locale("KOREAN", "KOREA");
		String pattern = "HHmmss"; // 현재날짜를 쓰고자 하는 패턴을 입력한다.
		SimpleDateFormat simpl = new SimpleDateFormat(pattern, currentLocale);
		return simpl.format(date);
	}

	/**
	 * 날짜를 문자형으로 포맷 변환하는 메소드
	 * @param context
	 * @param pattern Date형을 변환할 패턴을 입력받는다.(Date->String)
	 * @return
	 */
	public static String getDate(Context context, String pattern){

		return getDate(context, new Date(), pattern);
	}

	/**
	 * 날짜를 문자형으로 포맷 변환하는 메소드
	 * @param context
	 * @param date Date형의 시간값을 입력받는다.
	 * @param pattern Date형을 변환할 패턴을 입력받는다.(Date->String)
	 * @return
	 */
	public static String getDate(Context context, Date date, String pattern){

		// The device's configured locale decides month and day names when the pattern contains
		// them.
		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;
		SimpleDateFormat simpl = new SimpleDateFormat(pattern, locale);

		return simpl.format(date);
	}

	public static String changeDateFormat(String date) {
		// Expects at least 8 characters in yyyyMMdd order and throws
		// StringIndexOutOfBoundsException on shorter input. Leading zeros are kept, so "03" stays
		// "03 월".
		String year = date.substring(0, 4);	// 년
		String mon = date.substring(4, 6);		// 월
		String day = date.substring(6, 8);		// 일

		return year + " 년 " + mon + " 월 " + day + " 일";
	}

	// 현재 시각에 interval 시간을 더한 UTC 시각
	public static String calcHourAtUTC(int interval, String pattern) {
		 Date time = new Date();
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(time);
		 // Adds the hours in the device calendar and then formats in UTC. A negative interval goes
		 // back in time.
		 cal.add(Calendar.HOUR_OF_DAY, interval);
		 time = cal.getTime();

		  SimpleDateFormat sf = new SimpleDateFormat(pattern);
		  sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		  return sf.format(time);
	}

	/**
	 * SimpleDateFormat를 이용하여 문자형으로 변환된 날짜를 +, - 시켜주는 메소드이다.
	 * @param context
	 * @param field GregorianCalendar의 년,월,일순번이다.
	 * @param amount GregorianCalendar의 각필드에 실제 더할 값이다. :음수도 가능
	 * @param yyyymmdd 변환할 년월일을 입력해준다.
	 * @return
	 */
	public static String getOpDate(Context context, int field, int amount, String yyyymmdd){

		// Throws NumberFormatException or StringIndexOutOfBoundsException when the input is not
		// yyyyMMdd.
		GregorianCalendar calendar = getGregorianCalendar(yyyymmdd);

		// 년=1, 월=2, 그 외는 일
		if (field == YEAR)
		{
			calendar.add(GregorianCalendar.YEAR, amount);
		}
		else if (field == MONTH)
		{
			// Calendar clamps the day when the target month is shorter: the 31st of one month plus
			// 1 month gives the 28th, 29th or 30th.
			calendar.add(GregorianCalendar.MONTH, amount);
		}
		else
		{
			calendar.add(GregorianCalendar.DATE, amount);
		}

		return getYyyymmdd(context, calendar);
	}

	/**
	 * 캘린더 시간
	 * @param yyyymmdd
	 * @return
	 */
	public static Calendar getCalendarInstance(String yyyymmdd){

		// Locale.FRANCE makes Monday the first day of the week. The hour, minute and second stay
		// at the current time. Any input that is not exactly 8 characters returns today unchanged.
		Calendar calendar = Calendar.getInstance(Locale.FRANCE);

		if(yyyymmdd != null && yyyymmdd.length() == 8){

			// ('Year','Month', 'Date')
			calendar.set(Integer.parseInt(yyyymmdd.substring(0, 4)), Integer.parseInt(yyyymmdd.substring(4, 6))-1,
						 Integer.parseInt(yyyymmdd.substring(6)));
		}

		return calendar;
	}

	/**
	 * yyyymmdd문자열을 Calendar객체로 변환하는 메소드이다.
	 * :SimpleDateFormat형식을 이용할 수 있고, 정해진 형식대로 모든 나라의 시간들을 사용할 수 있다.
	 * @param yyyymmdd 날짜를 yyyyMMdd형으로 입력받는다.
	 * @return
	 */
	public static GregorianCalendar getGregorianCalendar(String yyyymmdd){

		// substring(6) takes everything after the month, so extra trailing characters make
		// parseInt fail. The calendar is lenient, so month 13 rolls into the next year.
		int year    = Integer.parseInt(yyyymmdd.substring(0, 4));	// 년
		int month   = Integer.parseInt(yyyymmdd.substring(4, 6));		// 월
		int day     = Integer.parseInt(yyyymmdd.substring(6));		// 일

		// ('Year','Month', 'Date', 'Hour. . .')
		GregorianCalendar calendar = new GregorianCalendar(year, month-1, day, 0, 0, 0);

		return calendar;
	}

	/**
	 * Date 문자열을 해당 format으로 Date형식으로 파싱한다.
	 */
	public static Date getDateFromStringFormat(String format, String time) throws ParseException {
		// Uses the default locale and time zone. Text after the matched pattern is ignored, and a
		// mismatch at the start throws ParseException.
		SimpleDateFormat formatter = new SimpleDateFormat(format); //SimpleDateFormat을 이용하여 입력받은 형식으로 설정한다.
		return formatter.parse(time);
	}

	/**
	 * 두개의 날짜를 입력받아 몇일 차이인지 표시해주는 메소드
	 */
	public static long getDifferDays(String early, String later) {

		GregorianCalendar d1 = getGregorianCalendar(early);
		GregorianCalendar d2 = getGregorianCalendar(later);

		Date date1 = d1.getTime();
		Date date2 = d2.getTime();

		long diff = date2.getTime() - date1.getTime();
		// 24*60*60*1000 = 86,400,000 ms, which fits in an int. Rounding absorbs a daylight-saving
		// hour, and the result is negative when later precedes early.
		long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));

		return diffDays;
	}

	/**
	 * Calendar의 getTime()메서드를 더욱 쉽게 사용하여 사용자가 원하는 패턴(String형)으로 변환해주는 메소드이다. :년월일
	 * @param context
	 * @param cal 패턴변환할 Calendar객체를 입력받는다.
	 * @return
	 */
	public static String getYyyymmdd(Context context, Calendar cal) {

		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;

		SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMdd", locale);
		Date date = cal.getTime();

		return simpl.format(date);
	}

	/**
	 * 해당 년월의 마지막 일을 구하는 메소드
	 * @param yyyymm 년월을 입력한다. :Date객체를 SimpleDateFormat을 이용하여 변환시킨 문자열 년월일중 마지막 두 숫자를 빼주면된다.
	 * @return
	 */
	public static int getLastDayOfMon(String yyyymm) {

		int     year    = Integer.parseInt(yyyymm.substring(0, 4));		// 년
		// Expects "yyyyMM"; substring(4) reads every remaining character as the month. Subtracting
		// 1 matches Calendar's 0-based months.
		int     month   = Integer.parseInt(yyyymm.substring(4)) -1;		// 월

		Calendar cal = Calendar.getInstance();
		// Day 1 is set so the current day (for example 31) cannot roll a 30-day month over into
		// the next month before getActualMaximum.
		cal.set(year, month, 1);

		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 해당 년,월의 마지막 일을 구하는 메소드
	 * 년,월을 int형으로 변수로 받아들이는 메소드이다.
	 * @param year :년
	 * @param month :월 (0부터 시작)
	 * @return
	 */
	public static int getLastDayOfMon(int year, int month){

		Calendar cal = Calendar.getInstance();
		// Here the month is already 0-based, unlike the String overload.
		cal.set(year, month, 1);

		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 현재 날짜의 요일값들을 출력하는 메소드
	 * @return
	 */
	public static int getDayOfWeek() {

		Calendar cal = Calendar.getInstance();

		// 1 = Sunday through 7 = Saturday.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 해당 년월의 n번째 주의 첫째 날 날짜를 구함.
	 * @param yyyy 년월 (yyyymm 형태)
	 * @param n 해당 달의 n 번째 주
	 * @param pattern Date -> String 형변환시 패턴값을 입력받아준다.
	 * @return
	 */
	public static String getWeekToDay(String yyyy, int n, String pattern) {

		Calendar cal = Calendar.getInstance(Locale.FRANCE);
		cal.set(Integer.parseInt(yyyy.substring(0, 4)), Integer.parseInt(yyyy.substring(4, 6)) -1, 1);

		int month = n;
		// With Monday as first day, a 1st that falls on Sunday would jump forward to the next
		// Monday, so n is reduced by one week. Example: the 1st is a Wednesday (4) and n = 2, so 2
		// - 4 + 7 = +5, giving Monday the 6th. The result can fall in the previous month.
		if(cal.get(Calendar.DAY_OF_WEEK) == 1){
			month = n-1;
		}
		month = (month-1)*7;	// n번째 주면 (n-1)주만큼 더한 날을 찾아야함.

		// 만일 c.get(Calendar.DAY_OF_WEEK)가 일요일(1)이면 전주의 마지막 날로 1을 빼줌.
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-cal.get(Calendar.DAY_OF_WEEK)+month);

		SimpleDateFormat simpl = new SimpleDateFormat(pattern,Locale.FRANCE);

		return simpl.format(cal.getTime());
	}

	/**
	 * 해당월중에 주(week) 숫자 , 일요일 부터 시작
	 */
	public static int getWeekOfMonth(){

		// The Korean locale starts weeks on Sunday.
		return Calendar.getInstance(Locale.KOREA).get(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * 년초에 주(week) 숫자 , 일요일 부터 시작
	 */
	public static int getWeekOfYear(){

		return Calendar.getInstance(Locale.KOREA).get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 특정 달의 주마다 요일을 구하는 메소드이다.
	 * @param yyyymm 년월
	 * @param week 주
	 * @return
	 */
	public static int getWeek(String yyyymm, int week){

		Calendar c = Calendar.getInstance(Locale.FRANCE);
		// Needs 8 characters despite the parameter name. week is added as a number of days, and
		// the result is DAY_OF_WEEK 1..7.
		c.set(Integer.parseInt(yyyymm.substring(0, 4)),
			  Integer.parseInt(yyyymm.substring(4, 6))-1, Integer.parseInt(yyyymm.substring(6, 8)));
		c.add(Calendar.DATE, week);

		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * yyyymmdd 문자열의 유효날짜 확인함수
	 * @param yyyymm
	 * @return
	 */
	public static boolean isCorrect(String yyyymm) {
		// Only a lower bound is checked. Longer strings make substring(6) read the extra digits as
		// part of the day, and any parse failure returns false.
		if(yyyymm.length() <8){
			return false;
		}

		try{
			int year  = Integer.parseInt(yyyymm.substring(0, 4));
			int month = Integer.parseInt(yyyymm.substring(4, 6));
			int day   = Integer.parseInt(yyyymm.substring(6));

			return isCorrect(year, month, day);
		}
		catch(Exception e){

			return false;
		}
	}

	/**
	 * 유효날짜확인 확인함수
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static boolean isCorrect(int year, int month, int day) {
		if (year < 0 || month < 1 || day < 1) {
			return false;
		}

		// These bounds are coarse; the real month length is checked below.
		if (month > 12 || day > 31) {
			return false;
		}

		String strYear = "" + year;
		String strMonth = "00" + month;
		// Keeps the last two characters so the string is always yyyyMM, which is the layout
		// getLastDayOfMon(String) expects.
		strMonth = strMonth.substring(strMonth.length() - 2);

		String date = new StringBuilder().append(strYear).append(strMonth).toString();

		int lastDay = getLastDayOfMon(date);

		return day <= lastDay;
	}
}
