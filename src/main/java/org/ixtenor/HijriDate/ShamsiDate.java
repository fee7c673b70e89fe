package org.ixtenor.HijriDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One day in the Iranian (Solar Hijri), Gregorian and Islamic (tabular lunar Hijri) calendars.
 * The Iranian date is held as it was set, so getDays() answers for the month that was asked for;
 * the other two calendars are computed from its Julian day number. The Iranian leap years follow
 * the 33-year cycle and the Islamic ones the 30-year cycle.
 */
public class ShamsiDate {

	private static final int PERSIAN_EPOCH = 1948320;
	private static final int ISLAMIC_EPOCH = 1948439;
	private static final int[] PERSIAN_LEAPS = { 1, 5, 9, 13, 17, 22, 26, 30 };
	private static final String[] MONTH_NAMES = { "فروردین", "اردیبهشت",
			"خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی",
			"بهمن", "اسفند" };
	private static final String[] DAY_NAMES = { "شنبه", "یکشنبه", "دوشنبه",
			"سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه" };

	private int year, month, day;
	private int arabicOffset;

	public ShamsiDate() {
		GregorianCalendar g = new GregorianCalendar();
		setGregorianDate(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1,
				g.get(Calendar.DAY_OF_MONTH));
	}

	public ShamsiDate(int gYear, int gMonth, int gDay) {
		setGregorianDate(gYear, gMonth, gDay);
	}

	public ShamsiDate(ShamsiDate other) {
		setIranianDate(other.year, other.month, other.day);
		arabicOffset = other.arabicOffset;
	}

	public void setArabicOffset(int days) {
		arabicOffset = days;
	}

	public void setGregorianDate(int y, int m, int d) {
		setJdn(gregorianToJdn(y, m, d));
	}

	public void setIranianDate(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
	}

	public void SetIslamic(int y, int m, int d) {
		setJdn(islamicToJdn(y, m, d) - arabicOffset);
	}

	private int jdn() {
		return iranianToJdn(year, month, day);
	}

	private static int gregorianToJdn(int y, int m, int d) {
		int a = (14 - m) / 12;
		int y2 = y + 4800 - a;
		int m2 = m + 12 * a - 3;
		return d + (153 * m2 + 2) / 5 + 365 * y2 + y2 / 4 - y2 / 100 + y2 / 400
				- 32045;
	}

	/** Year, month and day of the Gregorian date of a Julian day number. */
	private static int[] jdnToGregorian(int j) {
		int a = j + 32044;
		int b = (4 * a + 3) / 146097;
		int c = a - 146097 * b / 4;
		int d = (4 * c + 3) / 1461;
		int e = c - 1461 * d / 4;
		int m = (5 * e + 2) / 153;
		return new int[] { 100 * b + d - 4800 + m / 10, m + 3 - 12 * (m / 10),
				e - (153 * m + 2) / 5 + 1 };
	}

	private static int iranianToJdn(int y, int m, int d) {
		int n = y - 1;
		int leaps = 8 * (n / 33);
		for (int r : PERSIAN_LEAPS)
			if (r <= n % 33)
				leaps++;
		return PERSIAN_EPOCH + 365 * n + leaps
				+ (m <= 7 ? 31 * (m - 1) : 30 * (m - 1) + 6) + d - 1;
	}

	private void setJdn(int jdn) {
		int y = (int) ((jdn - PERSIAN_EPOCH) / 365.2424) + 1;
		while (iranianToJdn(y + 1, 1, 1) <= jdn)
			y++;
		while (iranianToJdn(y, 1, 1) > jdn)
			y--;
		int dayOfYear = jdn - iranianToJdn(y, 1, 1);
		if (dayOfYear < 186)
			setIranianDate(y, dayOfYear / 31 + 1, dayOfYear % 31 + 1);
		else
			setIranianDate(y, (dayOfYear - 6) / 30 + 1, (dayOfYear - 6) % 30 + 1);
	}

	private static int islamicToJdn(int y, int m, int d) {
		return d + (59 * (m - 1) + 1) / 2 + (y - 1) * 354 + (3 + 11 * y) / 30
				+ ISLAMIC_EPOCH;
	}

	private int[] islamic() {
		int j = jdn() + arabicOffset;
		int y = (int) ((j - ISLAMIC_EPOCH) / 354.367) + 1;
		while (islamicToJdn(y + 1, 1, 1) <= j)
			y++;
		while (islamicToJdn(y, 1, 1) > j)
			y--;
		int m = 12;
		while (islamicToJdn(y, m, 1) > j)
			m--;
		return new int[] { y, m, j - islamicToJdn(y, m, 1) + 1 };
	}

	public int getIranianYear() {
		return year;
	}

	public int getIranianMonth() {
		return month;
	}

	public int getIranianDay() {
		return day;
	}

	public int getGregorianYear() {
		return jdnToGregorian(jdn())[0];
	}

	public int getGregorianMonth() {
		return jdnToGregorian(jdn())[1];
	}

	public int getGregorianDay() {
		return jdnToGregorian(jdn())[2];
	}

	public int getArabicYear() {
		return islamic()[0];
	}

	public int getArabicMonth() {
		return islamic()[1];
	}

	public int getArabicDay() {
		return islamic()[2];
	}

	/** Days in the Iranian month that was set. */
	public int getDays() {
		if (month <= 6)
			return 31;
		if (month <= 11)
			return 30;
		return iranianToJdn(year + 1, 1, 1) - iranianToJdn(year, 12, 1);
	}

	/** 0 for Saturday up to 6 for Friday. */
	public int getDayOfWeek() {
		return (jdn() + 2) % 7;
	}

	public String getIranianMonthName() {
		return MONTH_NAMES[getIranianMonth() - 1];
	}

	public String getIranianDayName() {
		return DAY_NAMES[getDayOfWeek()];
	}

	private static String format(int[] date) {
		return String.format("%04d/%02d/%02d", date[0], date[1], date[2]);
	}

	public String getIranianDate() {
		return format(new int[] { year, month, day });
	}

	public String getGregorianDate() {
		return format(jdnToGregorian(jdn()));
	}

	public String getArabicDate() {
		return format(islamic());
	}
}
