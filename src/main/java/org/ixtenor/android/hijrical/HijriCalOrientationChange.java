package org.ixtenor.android.hijrical;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Redraws the widget for the new orientation: on a configuration change it broadcasts today's
 * occasion text, which the month view stores in event.
 */
public class HijriCalOrientationChange extends Service {
	static String event = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Intent intent = new Intent("org.ixtenor.android.hijrical.ORIENTATION_CHANGED");
		intent.putExtra("Event", event);
		sendBroadcast(intent);
	}
}
