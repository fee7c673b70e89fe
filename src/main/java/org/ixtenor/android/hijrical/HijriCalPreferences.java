package org.ixtenor.android.hijrical;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.Vector;

/**
 * The settings: the Hijri offset and the default calendar, chosen from the phone's calendars.
 */
public class HijriCalPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Vector<String> ids = new Vector<String>();
		Vector<String> names = new Vector<String>();
		Cursor cursor = getContentResolver().query(
				Uri.parse(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? "content://com.android.calendar/calendars"
						: "content://calendar/calendars"),
				new String[] { "_id", Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ? "calendar_displayname" : "displayName" },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
				names.add(cursor.getString(1));
			}
			cursor.close();
		}
		ListPreference calendars = (ListPreference) findPreference("defaultCalendar");
		calendars.setEntries(names.toArray(new String[0]));
		calendars.setEntryValues(ids.toArray(new String[0]));
	}
}
