/*
 * The start of the app under Robolectric, its host here (not a test: the test command does not
 * run it). It registers the calendar stand-in with one calendar and an event today, starts
 * HijriCalActivity, draws its screen into target/hijrical.png and prints the header texts.
 */
package org.ixtenor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.ixtenor.android.hijrical.HijriCalActivity;
import org.ixtenor.android.hijrical.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HijriCalStart {
	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayname", "Personal");
		calendar.put("ownerAccount", "me@localhost");
		Activity activity = Robolectric.buildActivity(HijriCalActivity.class).get();
		activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		ContentValues event = new ContentValues();
		event.put("calendar_id", 1);
		event.put("title", "Meeting");
		event.put("dtstart", System.currentTimeMillis());
		event.put("dtend", System.currentTimeMillis());
		activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);

		activity = Robolectric.buildActivity(HijriCalActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The grid writes the header texts while it draws: the second draw shows them laid out.
		screen.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/hijrical.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("HijriCal: " + ((TextView) activity.findViewById(R.id.txtInfoYear)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.txtInfoMonth)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.txtInfoDay)).getText()
				+ ", screen drawn into target/hijrical.png");
	}
}
