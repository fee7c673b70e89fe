/*
 * Runs the widget and the SMS event import under Robolectric, against the in-memory calendar
 * provider that setUp registers afresh for each test. The widget test creates a widget on the
 * shadow home screen. It checks the bitmap's pixel size, the activity a click opens, and the
 * redraw after an event-changed broadcast and after a switch to landscape. The SMS tests build raw
 * PDUs and deliver them as the system would. They read back the notification text, then check the
 * events and reminders the app stored, or that refused messages stored none.
 */
package org.ixtenor.android.hijrical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

import org.ixtenor.stubs.CalendarProvider;
import org.ixtenor.stubs.ShadowHomeScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Native graphics give the bitmaps real pixels, so the sizes and sameAs comparisons below mean
 * something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetAndSmsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered before every test, so each test starts from an empty calendar database; the
		// SMS tests rely on the first calendar and event getting _id 1.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	private static Bitmap bitmap(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void widgetShowsTheDayAndOpensTheCalendar() {
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int id = home.createWidget(HijricalBroadcastReciever.class, R.layout.widget);
		ImageView image = (ImageView) home.getViewFor(id).findViewById(R.id.widget_image);
		Bitmap today = bitmap(image);
		// Sizes are checked in pixels, each dp size times the density and rounded, so at density 2
		// the widget must be 316x396.
		float density = app.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(158 * density) + "x" + Math.round(198 * density),
				today.getWidth() + "x" + today.getHeight());

		image.performClick();
		assertEquals(HijriCalActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The broadcast must make the widget draw again; sameAs compares pixels, so the new bitmap
		// has to differ from the one kept in today.
		app.sendBroadcast(new Intent("org.ixtenor.android.hijrical.EVENT_CHANGED").putExtra("Event", "روز طبیعت"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(today.sameAs(bitmap(image)));

		// The main screen starts the service that redraws the widget when the orientation changes.
		Robolectric.buildActivity(HijriCalActivity.class).setup();
		assertEquals(HijriCalOrientationChange.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The landscape qualifier changes the configuration, but the service is built and told of
		// the change by hand; after idling, the widget must measure 210 by 146 dp.
		RuntimeEnvironment.setQualifiers("+land");
		Robolectric.buildService(HijriCalOrientationChange.class).create().get()
				.onConfigurationChanged(app.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Math.round(210 * density) + "x" + Math.round(146 * density),
				bitmap(image).getWidth() + "x" + bitmap(image).getHeight());
	}

	/** A GSM SMS-DELIVER PDU from +98123456789 with a UCS-2 body. */
	private static byte[] pdu(String body) {
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The header bytes are fixed; only the last one is computed, the body's length in bytes,
		// two per character in UTF-16BE, so a body of "ab" gives 4.
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x0b, (byte) 0x91, (byte) 0x89, 0x21, 0x43, 0x65, (byte) 0x87,
				(byte) 0xf9, 0x00, 0x08, 0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00, (byte) text.length });
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	/** Delivers an SMS as Android does and returns the text of the notification it gave. */
	private String receive(String body) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(body) });
		// SMS_RECEIVED goes out as an ordered broadcast; idling the main looper runs the receiver
		// before the notification is read.
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString();
	}

	private void defaultCalendar() {
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayname", "Home");
		EventScreensTest.insert("calendars", calendar);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultCalendar", "1").commit();
	}

	@Test
	public void smsEventIsStoredInTheDefaultCalendar() {
		defaultCalendar();
		// The expected text repeats the year, month, day, hour and minute digits of the message,
		// the closing 0030 comes back as the 30-minute reminder, and the backslash keeps its comma
		// inside the title.
		assertEquals("1405/09/24 10:30", receive("!ECTHC!1405092410300030,Lunch\\, late,At home"));
		// Calendar months count from zero and this time is taken in the JVM's default zone, so
		// dtstart matches only if the app converts in that same zone.
		long begin = new GregorianCalendar(2026, 11, 15, 10, 30).getTimeInMillis();
		assertEquals("Lunch, late|At home|" + begin + "|1;",
				EventScreensTest.rows("events", "title", "description", "dtstart", "calendar_id"));
		assertEquals("1|30;", EventScreensTest.rows("reminders", "event_id", "minutes"));
	}

	@Test
	public void badSmsEventsAreRefusedWithTheirReason() {
		assertEquals("به دلیل عدم انتخاب تقویم پیش فرض در تنظیمات، رویداد حذف گردید",
				receive("!ECTHC!1405092410300030,Lunch,"));
		defaultCalendar();
		// With a default calendar now set, each message breaks one rule: a year of 1000, no comma
		// after the digits, then an empty title.
		assertEquals("سال رویداد صحیح نمی باشد", receive("!ECTHC!1000092410300030,Lunch,"));
		assertEquals("فرمت پیامک رویداد ایراد دارد", receive("!ECTHC!1405092410300030Lunch,"));
		assertEquals("متن رویداد صحیح نمی باشد", receive("!ECTHC!1405092410300030,,At home"));
		assertEquals("", EventScreensTest.rows("events", "title"));
	}
}
