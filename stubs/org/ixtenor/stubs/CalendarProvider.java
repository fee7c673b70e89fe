/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
 * does not have. It serves only what the app calls: calendars, events, events/<id>, reminders and
 * instances/when/<begin>/<end>, kept in an in-memory SQLite database. Tests and the start register
 * it with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package org.ixtenor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	private static final String AUTHORITY = "com.android.calendar";
	private static final int CALENDARS = 1, EVENTS = 2, EVENT = 3, REMINDERS = 4, INSTANCES = 5;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(AUTHORITY, "calendars", CALENDARS);
		URIS.addURI(AUTHORITY, "events", EVENTS);
		URIS.addURI(AUTHORITY, "events/#", EVENT);
		URIS.addURI(AUTHORITY, "reminders", REMINDERS);
		URIS.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
	}
	/** One row for each event, as an instance; an instance falls in a range that it overlaps. */
	private static final String INSTANCES_TABLE =
			"(SELECT _id AS event_id, title, dtstart AS begin, dtend AS end, deleted FROM events)";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayname TEXT,"
				+ " ownerAccount TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER,"
				+ " hasAlarm INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER,"
				+ " method INTEGER, minutes INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		switch (URIS.match(uri)) {
		case CALENDARS:
			return "calendars";
		case EVENTS:
		case EVENT:
			return "events";
		case REMINDERS:
			return "reminders";
		case INSTANCES:
			// Each event is a single instance here; the phone's calendar provider also expands a
			// recurring event into one instance per occurrence.
			return INSTANCES_TABLE;
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	/** The selection, narrowed to the event of events/<id> or to the range of instances. */
	private static String where(Uri uri, String selection) {
		switch (URIS.match(uri)) {
		case EVENT:
			return DatabaseUtils.concatenateWhere(selection, "_id=?");
		case INSTANCES:
			return DatabaseUtils.concatenateWhere(selection,
					"begin<=CAST(? AS INTEGER) AND end>=CAST(? AS INTEGER)");
		}
		return selection;
	}

	private static String[] whereArgs(Uri uri, String[] args) {
		switch (URIS.match(uri)) {
		case EVENT:
			return DatabaseUtils.appendSelectionArgs(args, new String[] { uri.getLastPathSegment() });
		case INSTANCES:
			return DatabaseUtils.appendSelectionArgs(args,
					new String[] { uri.getPathSegments().get(3), uri.getPathSegments().get(2) });
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows go in with no checks at all, unlike the phone's calendar provider, which refuses a
		// new event that has no dtstart.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
