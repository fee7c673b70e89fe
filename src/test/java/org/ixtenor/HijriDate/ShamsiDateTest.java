package org.ixtenor.HijriDate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShamsiDateTest {

	private static String dates(ShamsiDate s) {
		return s.getIranianDate() + " " + s.getGregorianDate() + " " + s.getArabicDate() + " "
				+ s.getDayOfWeek();
	}

	@Test
	public void convertsBetweenTheThreeCalendars() {
		assertEquals("1405/01/01 2026/03/21 1447/10/02 0", dates(new ShamsiDate(2026, 3, 21)));
		assertEquals("1405/09/24 2026/12/15 1448/07/05 3", dates(new ShamsiDate(2026, 12, 15)));
		ShamsiDate s = new ShamsiDate();
		s.setIranianDate(1404, 4, 1);
		assertEquals("2025/06/22", s.getGregorianDate());
		assertEquals("تیر", s.getIranianMonthName());
		assertEquals("یکشنبه", s.getIranianDayName());
		s.SetIslamic(1447, 1, 10);
		assertEquals("1404/04/15 2025/07/06", s.getIranianDate() + " " + s.getGregorianDate());
	}

	@Test
	public void monthLengthsFollowTheLeapYears() {
		ShamsiDate s = new ShamsiDate();
		s.setIranianDate(1403, 12, 1);
		assertEquals(30, s.getDays());
		s.setIranianDate(1404, 12, 1);
		assertEquals(29, s.getDays());
		s.setIranianDate(1404, 6, 31);
		assertEquals(31, s.getDays());
		s.setIranianDate(1404, 7, 1);
		assertEquals(30, s.getDays());
	}

	@Test
	public void roundTripsFrom1200To1500() {
		ShamsiDate s = new ShamsiDate();
		ShamsiDate back = new ShamsiDate();
		for (int y = 1200; y <= 1500; y++) {
			s.setIranianDate(y, 12, 1);
			int last = s.getDays();
			for (int[] d : new int[][] { { 1, 1 }, { 6, 31 }, { 7, 1 }, { 12, last } }) {
				s.setIranianDate(y, d[0], d[1]);
				back.setGregorianDate(s.getGregorianYear(), s.getGregorianMonth(), s.getGregorianDay());
				assertEquals(s.getIranianDate(), back.getIranianDate());
				back.SetIslamic(s.getArabicYear(), s.getArabicMonth(), s.getArabicDay());
				assertEquals(s.getIranianDate(), back.getIranianDate());
			}
			s.setIranianDate(y + 1, 1, 1);
			s.setGregorianDate(s.getGregorianYear(), s.getGregorianMonth(), s.getGregorianDay() - 1);
			assertEquals(y + "/12/" + last, s.getIranianDate());
		}
	}

	@Test
	public void arabicOffsetShiftsTheIslamicDateInEitherOrder() {
		ShamsiDate before = new ShamsiDate();
		before.setArabicOffset(1);
		before.setGregorianDate(2026, 12, 15);
		ShamsiDate after = new ShamsiDate(2026, 12, 15);
		after.setArabicOffset(1);
		assertEquals("1448/07/06", before.getArabicDate());
		assertEquals("1448/07/06", after.getArabicDate());
		assertEquals("1448/07/06", new ShamsiDate(after).getArabicDate());
		after.setArabicOffset(-2);
		after.SetIslamic(after.getArabicYear(), after.getArabicMonth(), after.getArabicDay());
		assertEquals("2026/12/15 1448/07/03", after.getGregorianDate() + " " + after.getArabicDate());
	}
}
