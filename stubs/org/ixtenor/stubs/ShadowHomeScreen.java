/*
 * Stand-in for the home screen, the widget's host. Robolectric's ShadowAppWidgetManager drops
 * updateAppWidget(ComponentName, RemoteViews); this hands it on to the update of each of the
 * provider's widgets. Used through @Config(shadows = ShadowHomeScreen.class).
 */
package org.ixtenor.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
