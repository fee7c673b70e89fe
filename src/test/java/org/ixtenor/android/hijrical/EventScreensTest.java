package org.ixtenor.android.hijrical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.ixtenor.stubs.CalendarProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
	private static final String CALENDAR = "content://com.android.calendar/";
	private static final long NINE_THIRTY = new GregorianCalendar(2026, 11, 15, 9, 30).getTimeInMillis();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		for (String name : new String[] { "Home", "Work" }) {
			ContentValues calendar = new ContentValues();
			calendar.put("calendar_displayname", name);
			calendar.put("ownerAccount", "me");
			insert("calendars", calendar);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("defaultCalendar", "2").commit();
	}

	static long insert(String table, ContentValues values) {
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse(CALENDAR + table), values).getLastPathSegment());
	}

	static long event(String title, long begin, int reminder) {
		ContentValues event = new ContentValues();
		event.put("calendar_id", 1);
		event.put("title", title);
		event.put("dtstart", begin);
		event.put("dtend", begin);
		long id = insert("events", event);
		if (reminder > 0) {
			ContentValues alarm = new ContentValues();
			alarm.put("event_id", id);
			alarm.put("minutes", reminder);
			insert("reminders", alarm);
		}
		return id;
	}

	/** The stand-in provider; it refuses every query once refuse is set and keeps each cursor that it gives. */
	public static class WatchedProvider extends CalendarProvider {
		boolean refuse;
		final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (refuse)
				throw new SecurityException("calendar refused");
			Cursor c = super.query(uri, projection, selection, args, order);
			cursors.add(c);
			return c;
		}
	}

	/** The rows of a table, columns joined by | and rows by ;. */
	static String rows(String table, String... columns) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse(CALENDAR + table), columns, null, null, "_id");
		String s = "";
		while (c.moveToNext())
			for (int i = 0; i < columns.length; i++)
				s += c.getString(i) + (i < columns.length - 1 ? "|" : ";");
		c.close();
		return s;
	}

	/** Day information for 24 Azar 1405, as the month view opens it. */
	private static InformationActivity information() {
		Intent day = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
		day.putExtra("PersianDateYear", 1405).putExtra("PersianDateMonth", 9).putExtra("PersianDateDay", 24);
		day.putExtra("ArabicDateYear", 1448).putExtra("ArabicDateMonth", 7).putExtra("ArabicDateDay", 5);
		day.putExtra("GregorianDateYear", 2026).putExtra("GregorianDateMonth", 12).putExtra("GregorianDateDay", 15);
		day.putExtra("Event", "شب یلدا");
		return Robolectric.buildActivity(InformationActivity.class, day).setup().get();
	}

	/** Clicks a button and opens the screen that it starts. */
	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		if (button != 0)
			from.findViewById(button).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void fill(Activity event, String title, String description) {
		((EditText) event.findViewById(R.id.event_title)).setText(title);
		((EditText) event.findViewById(R.id.event_description)).setText(description);
		TimePicker time = (TimePicker) event.findViewById(R.id.event_time);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
	}

	private static void selectAlarm(Activity event, int position) {
		((Spinner) event.findViewById(R.id.event_alarmtime)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the custom alarm entry and sets minutes in its dialog. */
	private static void customMinutes(Activity event, String minutes) {
		selectAlarm(event, 0);
		selectAlarm(event, 9);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.eventalarm_offset)).setText(minutes);
		dialog.findViewById(R.id.eventalarm_set).performClick();
	}

	@Test
	public void dayInformationShowsTheDatesAndOccasion() {
		InformationActivity info = information();
		assertEquals("1405 / 9 / 24", ((TextView) info.findViewById(R.id.information_persian)).getText().toString());
		assertEquals("1448 / 7 / 5", ((TextView) info.findViewById(R.id.information_arabic)).getText().toString());
		assertEquals("2026 / 12 / 15", ((TextView) info.findViewById(R.id.information_gregorian)).getText().toString());
		assertEquals("شب یلدا", ((EditText) info.findViewById(R.id.information_event)).getText().toString());
	}

	@Test
	public void setEventWritesTheEventWithItsCustomReminder() {
		EventActivity event = open(information(), R.id.information_setevent, EventActivity.class);
		fill(event, "Dentist", "Check-up");
		((CheckBox) event.findViewById(R.id.event_withalarm)).setChecked(true);
		customMinutes(event, "45");
		customMinutes(event, "");
		customMinutes(event, "10000");
		customMinutes(event, "99999999999");
		event.findViewById(R.id.event_ok).performClick();

		assertEquals("Dentist|Check-up|" + NINE_THIRTY + "|" + NINE_THIRTY + "|2|0;",
				rows("events", "title", "description", "dtstart", "dtend", "calendar_id", "deleted"));
		assertEquals("1|1|45;", rows("reminders", "event_id", "method", "minutes"));
	}

	@Test
	public void anEmptyTitleShowsAMessageAndWritesNothing() {
		EventActivity event = open(information(), R.id.information_setevent, EventActivity.class);
		event.findViewById(R.id.event_ok).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("لطفا مقداری را برای عنوان اصلی انتخاب نمایید", shadowOf(message).getMessage().toString());
		assertEquals("", rows("events", "title"));
	}

	@Test
	public void sendEventComposesTheSmsBody() {
		EventActivity event = open(information(), R.id.information_sendevent, EventActivity.class);
		fill(event, "a,b\\c", "d,e");
		event.findViewById(R.id.event_ok).performClick();
		Intent sms = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("!ECTHC!1405092409300015,a\\,b\\\\c,d,e", sms.getStringExtra("sms_body"));
		assertEquals("", rows("events", "title"));
	}

	@Test
	public void aRefusedCalendarIsReportedOnEachScreen() {
		Robolectric.setupContentProvider(WatchedProvider.class, "com.android.calendar").refuse = true;
		open(information(), R.id.information_showcalendar, CalendarActivity.class);
		assertEquals("نمایش رویدادها امکان پذیر نمی باشد",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		EventActivity event = open(information(), R.id.information_setevent, EventActivity.class);
		assertEquals("LOCAL Calendar", ((Spinner) event.findViewById(R.id.event_calendar)).getSelectedItem());
	}

	private static String list(CalendarActivity day) {
		String s = "";
		for (int i = 0; i < day.getListAdapter().getCount(); i++) {
			CalendarEvent e = (CalendarEvent) day.getListAdapter().getItem(i);
			s += e.Header + " " + e.Text + ";";
		}
		return s;
	}

	@Test
	public void showCalendarListsTheDaysEventsInOrder() {
		event("Dinner", new GregorianCalendar(2026, 11, 15, 20, 0).getTimeInMillis(), 0);
		event("Tomorrow", new GregorianCalendar(2026, 11, 16, 0, 0).getTimeInMillis(), 0);
		event("Breakfast", new GregorianCalendar(2026, 11, 15, 7, 5).getTimeInMillis(), 0);
		event("Yesterday", new GregorianCalendar(2026, 11, 14, 23, 59).getTimeInMillis(), 0);
		CalendarActivity day = open(information(), R.id.information_showcalendar, CalendarActivity.class);
		assertEquals("07:05 Breakfast;20:00 Dinner;", list(day));
	}

	@Test
	public void editingUpdatesTheEventAndItsReminder() {
		event("Old", new GregorianCalendar(2026, 11, 15, 8, 15).getTimeInMillis(), 45);
		CalendarActivity day = open(information(), R.id.information_showcalendar, CalendarActivity.class);

		day.getListView().performItemClick(null, 0, 0);
		EventActivity edit = open(day, 0, EventActivity.class);
		assertEquals("Old", ((EditText) edit.findViewById(R.id.event_title)).getText().toString());
		assertEquals(8, (int) ((TimePicker) edit.findViewById(R.id.event_time)).getCurrentHour());
		assertEquals(9, ((Spinner) edit.findViewById(R.id.event_alarmtime)).getSelectedItemPosition());
		fill(edit, "New", "");
		selectAlarm(edit, 4);
		edit.findViewById(R.id.event_ok).performClick();
		assertEquals("New|" + NINE_THIRTY + "|1;", rows("events", "title", "dtstart", "calendar_id"));
		assertEquals("1|60;", rows("reminders", "event_id", "minutes"));

		day.getListView().performItemClick(null, 0, 0);
		edit = open(day, 0, EventActivity.class);
		((CheckBox) edit.findViewById(R.id.event_withalarm)).setChecked(false);
		edit.findViewById(R.id.event_ok).performClick();
		assertEquals("", rows("reminders", "minutes"));

		day.getListView().performItemClick(null, 0, 0);
		edit = open(day, 0, EventActivity.class);
		((CheckBox) edit.findViewById(R.id.event_withalarm)).setChecked(true);
		edit.findViewById(R.id.event_ok).performClick();
		assertEquals("1|15;", rows("reminders", "event_id", "minutes"));
	}

	@Test
	public void deleteFromTheContextMenuRemovesTheEvent() {
		event("Keep", new GregorianCalendar(2026, 11, 15, 7, 0).getTimeInMillis(), 0);
		event("Drop", new GregorianCalendar(2026, 11, 15, 8, 0).getTimeInMillis(), 0);
		CalendarActivity day = open(information(), R.id.information_showcalendar, CalendarActivity.class);
		ContextMenuBuilder menu = new ContextMenuBuilder(day);
		day.onCreateContextMenu(menu, day.getListView(),
				new AdapterView.AdapterContextMenuInfo(day.getListView(), 1, 0));
		day.onContextItemSelected(menu.findItem(1));
		assertEquals("07:00 Keep;", list(day));
		assertEquals("Keep;", rows("events", "title"));
	}
}
