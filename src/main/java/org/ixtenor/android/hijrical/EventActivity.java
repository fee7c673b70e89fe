/*
 * Creates or edits a single calendar event through the calendar content provider, or sends the
 * event as an SMS, for a date passed in the intent extras. onCreate builds the form. In update
 * mode it loads the event's title, description, start time, calendar and reminder, and it fills
 * the calendar spinner from the provider's calendar list. The OK handler later reads the fields
 * onCreate set: update, hasAlarm, CalendarIDS and custom_event_minutes. It either formats an SMS
 * body and hands it to the messaging app, or inserts or updates the event row and then inserts,
 * updates or deletes its reminder to match the checkbox.
 */
package org.ixtenor.android.hijrical;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventActivity extends Activity {
	/**
	 * Calendar id of the event being edited, read in update mode. It stays empty for a new event,
	 * which makes the calendar list preselect the "defaultCalendar" preference instead.
	 */
	String CalendarID = "";
	/**
	 * CalendarNames and CalendarIDS are parallel: spinner position i shows name i, and saving uses
	 * id i.
	 */
	String[] CalendarNames;
	String[] CalendarIDS;
	/**
	 * Column values filled by the OK handler and passed to the provider's insert or update.
	 */
	ContentValues contentEvent;

	/**
	 * True when editing the event named by the "eventid" extra, false when creating a new one.
	 */
	boolean update;
	/**
	 * Whether the loaded event already had a reminder row; together with the checkbox it decides
	 * whether saving deletes, updates or inserts a reminder.
	 */
	boolean hasAlarm;
	Dialog customTime;
	/**
	 * Reminder offset in minutes, used only when spinner position 9 (the custom entry) is
	 * selected. It starts at 0 and is set from a loaded reminder or from the custom dialog.
	 */
	int custom_event_minutes;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);

		hasAlarm = false;

		Button ok = (Button) findViewById(R.id.event_ok);
		Button cancel = (Button) findViewById(R.id.event_cancel);

		EditText date = (EditText) findViewById(R.id.event_begin);

		TimePicker time = (TimePicker) findViewById(R.id.event_time);

		TextView tv1 = (TextView) findViewById(R.id.event_t1);
		TextView tv2 = (TextView) findViewById(R.id.event_t2);
		TextView tv3 = (TextView) findViewById(R.id.event_t3);
		TextView tv4 = (TextView) findViewById(R.id.event_t4);
		TextView tv5 = (TextView) findViewById(R.id.event_t5);
		TextView tv6 = (TextView) findViewById(R.id.event_t6);
		// One typeface from the app assets is applied to the labels, the buttons and the date
		// field.
		Typeface tf = Typeface.createFromAsset(getAssets(), "BNazanin.ttf");

		tv1.setTypeface(tf);
		tv2.setTypeface(tf);
		tv3.setTypeface(tf);
		tv4.setTypeface(tf);
		tv5.setTypeface(tf);
		tv6.setTypeface(tf);
		ok.setTypeface(tf);
		cancel.setTypeface(tf);

		date.setTypeface(tf);

		ContentResolver contentResolver = getContentResolver();

		// The code below reads these extras without a null check, so the launching intent must
		// carry them.
		Bundle extras = getIntent().getExtras();

		contentEvent = new ContentValues();
		// Index preselected in the calendar spinner; it stays 0 unless a calendar id matches
		// below.
		int currentCalendar = 0;

		Spinner event_alarmtime = (Spinner) findViewById(R.id.event_alarmtime);
		// Positions 0–8 map one-to-one onto the minute values 5 to 2880 used elsewhere, and
		// position 9 opens the custom-minutes dialog.
		ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(
				EventActivity.this, android.R.layout.simple_spinner_item,
				android.R.id.text1, new String[] { "5 دقیقه قبل",
						"10 دقیقه قبل", "15 دقیقه قبل", "نیم ساعت قبل",
						"1 ساعت قبل", "2 ساعت قبل", "5 ساعت قبل",
						"1 روز قبل", "2 روز قبل", "مقدار دلخواه" });
		time_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		event_alarmtime.setAdapter(time_adapter);
		// Position 2 is the 15-minute entry, the default for a new event.
		event_alarmtime.setSelection(2);

		// Only the labels change here; the OK handler checks the same extra to pick the SMS path.
		if (extras.getBoolean("SendEvent")) {
			tv1.setText("ارسال رویداد برای دیگران");
			ok.setText("ارسال از طریق پیامک");
		}

		if (extras.getBoolean("Update")) {
			ok.setText("ویرایش");
			tv1.setText("ویرایش رویداد");
			int id = extras.getInt("eventid");

			Uri eventUri;
			// Above ECLAIR_MR1 the com.android.calendar authority is used, otherwise the older
			// calendar authority; every provider URI in this class follows this rule.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				eventUri = Uri.parse("content://com.android.calendar/events/"
						+ id);
			} else {
				eventUri = Uri.parse("content://calendar/events/" + id);
			}

			Uri remindersUri;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				remindersUri = Uri.parse("content://com.android.calendar/reminders");
			} else {
				remindersUri = Uri.parse("content://calendar/reminders");
			}	

			// Columns 0–3 follow this projection order: title, description, dtstart, calendar_id.
			Cursor c = contentResolver.query(eventUri, new String[] { "title",
					"description", "dtstart", "calendar_id" }, null, null, null);

			// The event is expected to exist, and its fields are read from the first row.
			c.moveToFirst();

			((EditText) findViewById(R.id.event_title)).setText(c
					.getString(0));
			((EditText) findViewById(R.id.event_description))
					.setText(c.getString(1));
			CalendarID = c.getString(3);

			// dtstart is epoch milliseconds. Only the local hour and minute go to the time picker,
			// because the day shown comes from the extras.
			Date d = new Date(c.getLong(2));
			c.close();
			time.setCurrentHour(d.getHours());
			time.setCurrentMinute(d.getMinutes());

			// Only the first reminder row for the event is used.
			c = contentResolver.query(remindersUri, new String[] {
					"minutes" }, "event_id=" + String.valueOf(id), null, null);

			if (c.moveToFirst()) {
				((CheckBox) findViewById(R.id.event_withalarm))
						.setChecked(true);
				hasAlarm = true;
				int min = c.getInt(0);
				int i;
				// Same minute values as the alarm spinner entries
				int[] times = new int[] { 5, 10, 15, 30, 60, 120, 300,
						1440, 2880 };

				// Looks the stored offset up in the spinner's minute list. For example, 60 stops
				// the loop at i = 4.
				for (i = 0; i < 9; i++) {
					if (min == times[i]) {
						event_alarmtime.setSelection(i);
						break;
					}
				}

				// No match means the loop ran to the end. For example, 45 minutes gives i = 9, so
				// the custom entry is selected and 45 is kept as custom_event_minutes.
				if (i == 9) {
					event_alarmtime.setSelection(9);
					custom_event_minutes = min;
				}

			}
			c.close();

			update = true;
		} else {
			update = false;
			// A new event starts at 00:00.
			time.setCurrentHour(0);
			time.setCurrentMinute(0);
		}

		date.setEnabled(false);
		// Shows the Persian date as year / month / day without zero-padding, in a field that
		// cannot be edited.
		date.setText(String.valueOf(extras.getInt("PersianDateYear")) + " / "
				+ String.valueOf(extras.getInt("PersianDateMonth")) + " / "
				+ String.valueOf(extras.getInt("PersianDateDay")));

		Spinner calendars = (Spinner) findViewById(R.id.event_calendar);

		try {
			Uri calendarsURI;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				calendarsURI = Uri.parse("content://com.android.calendar/calendars");
			} else {
				calendarsURI = Uri.parse("content://calendar/calendars");
			}
			
			// The display-name column is calendar_displayname above HONEYCOMB_MR2 and displayName
			// below it. The columns read are _id, the name and ownerAccount.
			Cursor cursor = contentResolver.query(calendarsURI, new String[] {
					"_id",
					Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ? "calendar_displayname" : "displayName",
					"ownerAccount" }, null,	null, null);

			SharedPreferences mySharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			// An empty string when no default calendar was saved, so then no row matches and
			// position 0 stays selected.
			String prefCalendar = mySharedPreferences.getString(
					"defaultCalendar", "");
			if (cursor != null) {
				// Both arrays are sized to the row count, and i advances once per row.
				CalendarIDS = new String[cursor.getCount()];
				CalendarNames = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					CalendarIDS[i] = cursor.getString(0);
					// In update mode the event's own calendar is preselected; otherwise the
					// preferred calendar is. If several rows match, the last one wins.
					if (CalendarID.length() != 0) {
						if (CalendarIDS[i].equals(CalendarID))
							currentCalendar = i;
					} else if (CalendarIDS[i].equals(prefCalendar))
						currentCalendar = i;

					// The spinner label is the display name followed by the owner account in
					// parentheses.
					CalendarNames[i] = cursor.getString(1) + "("
							+ cursor.getString(2) + ")";
					i++;
				}
				cursor.close();
			} else {
				// With no cursor, a single placeholder calendar with id "0" is offered.
				CalendarIDS = new String[1];
				CalendarIDS[0] = "0";
				CalendarNames = new String[1];
				CalendarNames[0] = "LOCAL Calendar";
			}
		} catch (Exception ex) {
			// The same single entry as with no cursor.
			CalendarIDS = new String[] { "0" };
			CalendarNames = new String[] { "LOCAL Calendar" };
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				EventActivity.this, android.R.layout.simple_spinner_item,
				android.R.id.text1, CalendarNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calendars.setAdapter(adapter);

		calendars.setSelection(currentCalendar);

		// Only position 9 reacts: each time it is selected, a new dialog opens, prefilled with the
		// current custom minutes.
		event_alarmtime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 9) {
					customTime = new Dialog(parent.getContext());

					customTime.setContentView(R.layout.customalarmtime);
					customTime.setTitle("انتخاب زمان هشدار");
					customTime.setCancelable(true);
					EditText ot = (EditText) customTime
							.findViewById(R.id.eventalarm_offset);
					ot.setText(String.valueOf(custom_event_minutes));
					Button cancel = (Button) customTime
							.findViewById(R.id.eventalarm_cancel);
					Button set = (Button) customTime
							.findViewById(R.id.eventalarm_set);

					// Cancel closes the dialog and leaves custom_event_minutes unchanged.
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							customTime.cancel();
						}
					});

					set.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							EditText ot = (EditText) customTime
									.findViewById(R.id.eventalarm_offset);
							int offset;
							try {
								offset = ot.getText().toString().length() == 0 ? 0
										: Integer.valueOf(ot.getText().toString());
							} catch (NumberFormatException e) {
								offset = 0;
							}
							// An empty field or a number too large for an int reads as 0. Values
							// outside 1–9999 keep the previous value, and the 9999 cap keeps the
							// SMS's four-digit alarm field at four digits. The dialog closes either
							// way.
							if (offset > 0 && offset <= 9999)
								custom_event_minutes = offset;
							customTime.dismiss();
						}
					});
					customTime.show();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Any exception thrown while saving or sending is caught at the end, shows a generic
		// failure message and keeps the activity open.
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				try {
					String title = ((EditText) findViewById(R.id.event_title))
							.getText().toString();
					Context ctx = v.getContext();
					// An empty title shows a prompt and aborts without saving.
					if (title.length() == 0) {
						MessageBox
								.Show(ctx,
										"لطفا مقداری را برای عنوان اصلی انتخاب نمایید");
						return;
					} else {
						Bundle extras = getIntent().getExtras();
						TimePicker time = (TimePicker) findViewById(R.id.event_time);
						Spinner event_time = (Spinner) findViewById(R.id.event_alarmtime);
						// Must stay in step with the alarm spinner's entries 0–8.
						int[] times = new int[] { 5, 10, 15, 30, 60, 120, 300,
								1440, 2880 };
						Spinner calendars = (Spinner) findViewById(R.id.event_calendar);

						if (extras.getBoolean("SendEvent")) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);

							// Escape commas and backslashes for the comma-separated SMS format
							String eTitle = "";
							// Example: the title a,b becomes a\,b, and a\b becomes a\\b.
							for (int i = 0; i < title.length(); i++) {
								char c = title.charAt(i);
								if (c == ',') {
									eTitle += "\\,";
								} else if (c == '\\') {
									eTitle += "\\\\";
								} else
									eTitle += c;
							}

							// The fields are the marker, a 4-digit year, 2-digit month, day, hour
							// and minute, a 4-digit alarm offset, then the title and description
							// separated by commas. For example, 9:05 with a 15-minute alarm gives
							// 0905 then 0015. The offset is written whether or not the alarm
							// checkbox is set.
							String smsbody = String
							.format("!ECTHC!%04d%02d%02d%02d%02d%04d,%s,%s",
									extras.getInt("PersianDateYear"),
									extras.getInt("PersianDateMonth"),
									extras.getInt("PersianDateDay"),
									time.getCurrentHour(), time
									.getCurrentMinute(),
									event_time.getSelectedItemPosition() == 9 ? custom_event_minutes
											: times[event_time
													.getSelectedItemPosition()],
											eTitle,
											((EditText) findViewById(R.id.event_description))
											.getText().toString());

							// Hands the prefilled text to the messaging app and closes this screen
							// without writing to the calendar.
							sendIntent.putExtra("sms_body", smsbody);
							sendIntent.setType("vnd.android-dir/mms-sms");
							startActivity(sendIntent);
							finish();
							return;
						}

						contentEvent.put("title", title);
						contentEvent.put("description",
								((EditText) findViewById(R.id.event_description))
								.getText().toString());
						int year = extras.getInt("GregorianDateYear");
						int month = extras.getInt("GregorianDateMonth");
						int day = extras.getInt("GregorianDateDay");

						// The Gregorian month extra is 1-based and GregorianCalendar months are
						// 0-based, hence month - 1; seconds are set to 0.
						GregorianCalendar gregorian = new GregorianCalendar(
								year, month - 1, day,
								time.getCurrentHour(),
								time.getCurrentMinute(), 0);

						gregorian.setTimeZone(Calendar.getInstance()
								.getTimeZone());

						long UTC = gregorian.getTimeInMillis();

						// The selected spinner position indexes the parallel id array built in
						// onCreate.
						contentEvent.put("calendar_id",
								CalendarIDS[calendars
								                  .getSelectedItemPosition()]);
						
						contentEvent.put("eventTimezone", Calendar.getInstance()
								.getTimeZone().getID());
						// The event is not all-day and has zero length, because dtend equals
						// dtstart.
						contentEvent.put("allDay", 0);
						contentEvent.put("dtstart", UTC);
						contentEvent.put("dtend", UTC);
						// The hasAlarm column mirrors the checkbox; the reminder row itself is
						// written separately below.
						contentEvent.put("hasAlarm", ((CheckBox) findViewById(R.id.event_withalarm)).isChecked() ? 1 : 0);

						Uri alarmsUri = null;
						Uri eventsUri = null;
						if (!update) {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
								eventsUri = Uri.parse("content://com.android.calendar/events");								
							} else {
								eventsUri = Uri.parse("content://calendar/events");
							}
							
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
								alarmsUri = Uri.parse("content://com.android.calendar/reminders");	
							} else {
								alarmsUri = Uri.parse("content://calendar/reminders");
							}
							
							CheckBox cb = (CheckBox) findViewById(R.id.event_withalarm);

							// The inserted row's URI ends in the new event id, which links the
							// reminder. A null result throws and lands in the catch below.
							long eventID = Long.parseLong(getContentResolver()
									.insert(eventsUri, contentEvent)
									.getLastPathSegment());

							if (cb.isChecked()) {
								// The reminder row holds the event id, the alert method and the
								// offset in minutes, taken from the spinner or from the custom
								// value at position 9.
								ContentValues cv_alarm = new ContentValues();
								cv_alarm.put("event_id", eventID);
								cv_alarm.put("method", CalendarContract.Reminders.METHOD_ALERT);
								cv_alarm.put(
										"minutes",
										event_time.getSelectedItemPosition() == 9 ? custom_event_minutes
												: times[event_time
														.getSelectedItemPosition()]);
								ctx.getContentResolver().insert(
										alarmsUri, cv_alarm);
							}
						} else {
							// Updates the existing event row with the same column set used for a
							// new event.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
								eventsUri = Uri.parse("content://com.android.calendar/events/"
								+ getIntent().getExtras().getInt("eventid"));
							} else {
								eventsUri = Uri.parse("content://calendar/events/"
								+ getIntent().getExtras().getInt("eventid"));
								
							}							
							getContentResolver().update(eventsUri, contentEvent,
									null, null);

							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
								alarmsUri = Uri.parse("content://com.android.calendar/reminders");
							} else {
								alarmsUri = Uri.parse("content://calendar/reminders");
							}
												
							
							boolean setAlarm = ((CheckBox) findViewById(R.id.event_withalarm))
									.isChecked();

							// The reminder is reconciled against the state loaded in onCreate. If
							// it existed and is now unchecked, all reminders for the event are
							// deleted. If it existed and is still checked, their minutes are
							// updated. If it did not exist and is now checked, one is inserted. If
							// it did not exist and is still unchecked, nothing happens.
							if (hasAlarm && !setAlarm) {
								getContentResolver().delete(
										alarmsUri,
										"event_id="
										+ getIntent().getExtras()
										.getInt("eventid"),
										null);
							} else if (hasAlarm && setAlarm) {
								ContentValues values = new ContentValues();
								values.put(
										"minutes",
										event_time.getSelectedItemPosition() == 9 ? custom_event_minutes
												: times[event_time
														.getSelectedItemPosition()]);
								getContentResolver().update(
										alarmsUri,
										values,
										"event_id="
										+ getIntent().getExtras()
										.getInt("eventid"),
										null);

							} else if (!hasAlarm && setAlarm) {
								ContentValues cv_alarm = new ContentValues();
								cv_alarm.put("event_id", getIntent().getExtras().getInt("eventid"));
								cv_alarm.put("method", CalendarContract.Reminders.METHOD_ALERT);
								cv_alarm.put(
										"minutes",
										event_time.getSelectedItemPosition() == 9 ? custom_event_minutes
												: times[event_time
														.getSelectedItemPosition()]);

								ctx.getContentResolver().insert(
										alarmsUri, cv_alarm);
							}

						}
						// Closes the screen only after every provider call succeeded; a failure
						// goes to the catch instead.
						finish();
					}
				} catch (Exception ex) {
					Context ctx = v.getContext();
					MessageBox.Show(ctx,
							"ایجاد رویداد امکان پذیر نمی باشد");
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Leaves without saving or sending anything.
				finish();
			}
		});

	}
}
