package org.ixtenor.android.hijrical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.ixtenor.HijriDate.ShamsiDate;
import org.ixtenor.stubs.CalendarProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HijriCalActivityTest {
	private HijriCalActivity activity;
	private Bitmap screen;

	@Before
	public void setUp() {
		CHijriCalDrawerView.shamsi = null;
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		activity = Robolectric.buildActivity(HijriCalActivity.class).setup().get();
	}

	/** Draws the month shown and returns the header: year, month name and day. */
	private String draw() {
		shadowOf(Looper.getMainLooper()).idle();
		CHijriCalDrawerView grid = activity.calendar;
		screen = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(screen));
		return ((TextView) activity.findViewById(R.id.txtInfoYear)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.txtInfoMonth)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.txtInfoDay)).getText();
	}

	private String show(int year, int month, int day) {
		CHijriCalDrawerView.shamsi.setIranianDate(year, month, day);
		return draw();
	}

	/** Taps the cell of a day of the month drawn and returns the intent that the tap started. */
	private Intent tap(int day) {
		CHijriCalDrawerView grid = activity.calendar;
		int cell = grid.firstDayIndex + day - 1;
		float x = grid.fStartX + (6 - cell % 7 + 0.5f) * grid.fXS;
		float y = grid.fStartY + (cell / 7 + 1.5f) * grid.fYS;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The days of the month drawn whose cells have the magenta bar of phone-calendar events. */
	private String marked() {
		CHijriCalDrawerView grid = activity.calendar;
		String s = "";
		for (int day = 1; day <= CHijriCalDrawerView.shamsi.getDays(); day++) {
			int cell = grid.firstDayIndex + day - 1;
			if (screen.getPixel((int) (grid.fStartX + (7 - cell % 7) * grid.fXS) - 2,
					(int) (grid.fStartY + (cell / 7 + 1.5f) * grid.fYS)) == 0xffff00ff)
				s += day + " ";
		}
		return s;
	}

	private static String dates(Intent day) {
		String s = "";
		for (String calendar : new String[] { "Persian", "Arabic", "Gregorian" })
			s += day.getIntExtra(calendar + "DateYear", 0) + "/" + day.getIntExtra(calendar + "DateMonth", 0)
					+ "/" + day.getIntExtra(calendar + "DateDay", 0) + " ";
		return s + day.getStringExtra("Event");
	}

	@Test
	public void monthViewShowsTodayAndOpensTheTappedDay() {
		ShamsiDate today = new ShamsiDate();
		assertEquals(today.getIranianYear() + " " + today.getIranianMonthName() + " " + today.getIranianDay(),
				draw());

		show(1405, 1, 1);
		Intent day = tap(13);
		assertEquals(InformationActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("1405/1/13 1447/10/14 2026/4/2 روز طبیعت", dates(day));

		// Back from a screen it started, the month is made again with the new Hijri offset.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("arabic_offset", "1").commit();
		shadowOf(activity).receiveResult(day, 0, null);
		draw();
		assertEquals("1405/1/13 1447/10/15 2026/4/2 روز طبیعت", dates(tap(13)));
	}

	@Test
	public void occasionsOfEachCalendarLandOnTheirDays() {
		show(1404, 4, 1);
		assertEquals("1404/4/15 1447/1/10 2025/7/6 عاشورا", dates(tap(15)));
		assertEquals("", tap(25).getStringExtra("Event"));
		show(1404, 10, 1);
		assertEquals("آغاز سال نو میلادی", tap(11).getStringExtra("Event"));
		assertEquals("ولادت امام علی", tap(12).getStringExtra("Event"));
	}

	@Test
	public void phoneEventsMarkTheDaysTheyBeginOn() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			EventScreensTest.WatchedProvider provider = Robolectric
					.setupContentProvider(EventScreensTest.WatchedProvider.class, "com.android.calendar");
			// Esfand 1404 begins on 20 February 2026; the clocks go forward on 8 March, 17 Esfand.
			ContentValues trip = new ContentValues();
			trip.put("dtstart", new GregorianCalendar(2026, 1, 17, 10, 0).getTimeInMillis());
			trip.put("dtend", new GregorianCalendar(2026, 1, 21, 10, 0).getTimeInMillis());
			EventScreensTest.insert("events", trip);
			EventScreensTest.event("Dentist", new GregorianCalendar(2026, 2, 10, 0, 30).getTimeInMillis(), 0);
			show(1404, 12, 1);
			assertEquals("1 19 ", marked());
			for (Cursor c : provider.cursors)
				assertTrue(c.isClosed());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private String click(int button) {
		activity.findViewById(button).performClick();
		return CHijriCalDrawerView.shamsi.getIranianDate();
	}

	@Test
	public void navigationWrapsClampsAndStopsAtTheBounds() {
		show(1404, 12, 15);
		assertEquals("1405/01/15", click(R.id.cmdNext));
		assertEquals("1404/12/15", click(R.id.cmdPrev));
		show(1404, 6, 31);
		assertEquals("1404/07/30", click(R.id.cmdNext));
		show(1405, 1, 31);
		assertEquals("1404/12/29", click(R.id.cmdPrev));
		show(1403, 12, 30);
		assertEquals("1404/12/29", click(R.id.cmdNextY));
		show(1500, 5, 5);
		assertEquals("1500/05/05", click(R.id.cmdNextY));
		show(1200, 5, 5);
		assertEquals("1200/05/05", click(R.id.cmdPrevY));
		shadowOf(activity).clickMenuItem(R.id.menu_today);
		assertEquals(new ShamsiDate().getIranianDate(), CHijriCalDrawerView.shamsi.getIranianDate());
	}

	private void gotoPersian(String year, String month, String day) {
		shadowOf(activity).clickMenuItem(R.id.menu_goto_persian);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.persian_year)).setText(year);
		((EditText) dialog.findViewById(R.id.persian_month)).setText(month);
		((EditText) dialog.findViewById(R.id.persian_day)).setText(day);
		dialog.findViewById(R.id.persian_set).performClick();
	}

	@Test
	public void settingsOfferThePhoneCalendarsAsDefault() {
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayname", "Home");
		EventScreensTest.insert("calendars", calendar);
		shadowOf(activity).clickMenuItem(R.id.menu_preferences);
		HijriCalPreferences settings = Robolectric
				.buildActivity(HijriCalPreferences.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListPreference calendars = (ListPreference) settings.findPreference("defaultCalendar");
		assertEquals("[Home] [1]",
				Arrays.toString(calendars.getEntries()) + " " + Arrays.toString(calendars.getEntryValues()));
	}

	@Test
	public void persianGotoMovesTheGridUnlessAFieldIsEmpty() {
		gotoPersian("1390", "7", "3");
		assertEquals("1390 مهر 3", draw());
		gotoPersian("1391", "", "5");
		assertEquals("1390 مهر 3", draw());
	}
}
