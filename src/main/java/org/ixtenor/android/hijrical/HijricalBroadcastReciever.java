/*
 * Turns each SMS that starts with the "!ECTHC!" marker into an event in the device's calendar, and
 * draws the home screen widget as a bitmap showing today's Iranian, Gregorian and Arabic dates
 * plus the day's occasions. onReceive routes SMS_RECEIVED to SMSReceived and ParseSMS, which
 * insert the event and post a notification with the outcome. Every other broadcast rebuilds the
 * widget through onUpdate. The event field carries text between onReceive, CalculateEvent and
 * onUpdate, so it is reset on each receive before onUpdate reads it.
 */
package org.ixtenor.android.hijrical;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ixtenor.HijriDate.Event;
import org.ixtenor.HijriDate.HijriCalEvents;
import org.ixtenor.HijriDate.ShamsiDate;

public class HijricalBroadcastReciever extends AppWidgetProvider { 
	/**
	 * Text drawn in the black lower block of the widget; either taken from a broadcast extra or
	 * built by CalculateEvent when still empty.
	 */
	private String event = "";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		
		// Reset on every broadcast so text from an earlier broadcast is never redrawn; an empty
		// value makes onUpdate compute today's events.
		this.event = "";
		
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
			SMSReceived(context, intent);
		}
		else {
			// These two actions supply ready-made event text in the "Event" extra, so onUpdate
			// skips CalculateEvent for them.
			if (intent.getAction().equals("org.ixtenor.android.hijrical.EVENT_CHANGED") ||
	    			intent.getAction().equals("org.ixtenor.android.hijrical.ORIENTATION_CHANGED"))
				this.event = intent.getStringExtra("Event");
						
			// Looks up all widget instances of this provider so a custom action still triggers a
			// full redraw.
			AppWidgetManager awm = AppWidgetManager.getInstance(context);			
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), HijricalBroadcastReciever.class.getName());
			int[] appWidgetIds = awm.getAppWidgetIds(thisAppWidget);
			onUpdate(context, awm, appWidgetIds);
		}
	}	
	
	/**
	 * Each PDU in the "pdus" extra is decoded on its own; a message whose body starts with the
	 * 7-character marker has the marker cut off and the rest passed to ParseSMS.
	 */
	private void SMSReceived(Context context,Intent intent) {
    	Bundle bundle=intent.getExtras();
    	if(bundle!=null){
    		Object[] pdu=(Object[])bundle.get("pdus");
    		for (int i = 0; i < pdu.length; i++) {
    			SmsMessage SmsMsg=SmsMessage.createFromPdu((byte[])pdu[i]);
    			String b = SmsMsg.getMessageBody();
    			if (b.startsWith("!ECTHC!"))
    			{
    				ParseSMS(context,SmsMsg.getOriginatingAddress(),b.substring(7));
    				// Stops the ordered SMS broadcast from reaching lower-priority receivers once
    				// a marked message has been handled.
    				abortBroadcast();
    			}
    		}        
    	}                     
    }
	// Message format: yyyyMMddHHmm, 4-digit reminder minutes, ',', title (backslash escapes a character), ',', description
	private boolean ParseSMS(Context context,String tel,String sms)
	{
		// One notification object is reused for every outcome and always posted with id 0, so each
		// new result replaces the previous one; auto-cancel removes it when tapped.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.number +=1;
		Intent startIntent = new Intent(context,HijriCalActivity.class);
		// Tapping the notification opens HijriCalActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Events need a target calendar chosen in preferences; with none set the message is
		// dropped and only a notification is shown.
		String calendarID = preferences.getString("defaultCalendar", "");
		if (calendarID.length() == 0)
		{
			notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "به دلیل عدم انتخاب تقویم پیش فرض در تنظیمات، رویداد حذف گردید", pi);
			notificationManager.notify(0, notification);
			return false;
		}
		int year, month, day, hour, minute, alarm;
		try {					
			// Fixed positions: e.g. "1399010112300015,Title,Desc" gives year 1399, month 01, day
			// 01, 12:30 and alarm 0015 (15 minutes), with the comma at index 16. A short or
			// non-numeric field throws and is caught below as a format error.
			year=	Integer.parseInt(sms.substring(0, 4));
			if (year < 1100 || year >1500) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "سال رویداد صحیح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			month = Integer.parseInt(sms.substring(4, 6));
			if (month < 1 || month > 12) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "ماه رویداد صحیح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			day = Integer.parseInt(sms.substring(6, 8));
			if (day < 1 || day > 31) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "روز رویداد صحیح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			hour = Integer.parseInt(sms.substring(8, 10));
			if (hour < 0 || hour >23) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "ساعت رویداد صحبح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			minute = Integer.parseInt(sms.substring(10, 12));
			if (minute < 0 || minute>59) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "دقیقه رویداد صحبح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			alarm = Integer.parseInt(sms.substring(12, 16));
			if (alarm <0 || alarm> 9999 ) 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "زمان هشدار رویداد صحبح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
			// The first comma must sit exactly at index 16, right after the 4-digit alarm field.
			if (sms.charAt(16) != ',') 
			{
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "فرمت پیامک رویداد ایراد دارد", pi);
				notificationManager.notify(0, notification);
				return false;
			}
		}
		catch (Exception e) {
			notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "فرمت پیامک رویداد ایراد دارد", pi);
			notificationManager.notify(0, notification);
			return false;
		}
		String title = "";
		String descrtiption = "";
		
		// Reads the title from index 17 up to the first unescaped comma; a backslash makes the
		// next character literal, so "a\,b,desc" gives title "a,b" and description "desc".
		int i = 17;    
	        while (i < sms.length()) {    
	        	char p = sms.charAt(i);
	        	if (p == '\\') {
	        		i+= 1;
	        		// A trailing lone backslash ends the title without adding anything.
	        		if (i==sms.length()) break;
	        		p = sms.charAt(i);
	        		title += p;
	        	}
	        	else if (p == ',') 
	        		break;
	        	else
	        		title +=p;
	        	i++;
	        }
	        // When the loop stopped on a comma, everything after it is the description, commas
	        // included; with no comma the description stays empty.
	        if (i < sms.length())
	        	descrtiption = sms.substring(i+1);
	        	
		try {
	        if (title.length() == 0){
				notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "متن رویداد صحیح نمی باشد", pi);
				notificationManager.notify(0, notification);
				return false;			
    		}
	        long id = 0;
	        ContentValues contentEvent = new ContentValues();
	        contentEvent.put("title", title);
	        contentEvent.put("description", descrtiption);
	        ShamsiDate sh = new ShamsiDate();
	        sh.setIranianDate(year, month, day);
	        // ShamsiDate converts the Iranian date to Gregorian; its month is 1-based, so 1 is
	        // subtracted for GregorianCalendar's zero-based month.
	        GregorianCalendar g = new GregorianCalendar(sh.getGregorianYear(), sh.getGregorianMonth()-1, sh.getGregorianDay(),hour,minute,0);
   	         // Uses the device's default zone, so the millisecond value treats the message's hour
   	         // and minute as local time.
   	         g.setTimeZone(Calendar.getInstance().getTimeZone());      	            
   	         long UTC = g.getTimeInMillis();
   	      ContentResolver contentResolver =context.getContentResolver();
          contentEvent.put("calendar_id", calendarID); 
    	  contentEvent.put("eventTimezone", Calendar.getInstance().getTimeZone().getID());
    	  contentEvent.put("allDay", 0);
    	  contentEvent.put("dtstart", UTC );
    	  // Start and end are equal, giving a zero-length event.
    	  contentEvent.put("dtend", UTC );
    	  contentEvent.put("hasAlarm", alarm > 0 ? 1 : 0);
    	  Uri eventsUri=null;
          Uri remindersUri=null;
          // API level 7 and older use the older calendar authority; newer systems use
          // com.android.calendar.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
              eventsUri = Uri.parse("content://calendar/events");
              remindersUri = Uri.parse("content://calendar/reminders");
          } else {
              eventsUri = Uri.parse("content://com.android.calendar/events");
              remindersUri = Uri.parse("content://com.android.calendar/reminders");    
          }	        	  
    	  // The returned row Uri ends in the new event's id, which links the reminder row to this
    	  // event.
    	  id =Long.parseLong(contentResolver.insert(eventsUri, contentEvent).getLastPathSegment());
    	  // A reminder row is added only for a positive alarm, matching the hasAlarm value stored
    	  // above.
    	  if (alarm > 0)
    	  {
    		  ContentValues cv_alarm = new ContentValues();
    		  cv_alarm.put("event_id", id);
    		  cv_alarm.put("method", CalendarContract.Reminders.METHOD_ALERT);
    		  cv_alarm.put("minutes", alarm);
    		  contentResolver.insert(remindersUri, cv_alarm);
    	  }
		}
		catch (Exception e) {
			notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , "ایجاد رویداد با خطا متوقف شد", pi);
			notificationManager.notify(0, notification);
			return false;
		}
		// On success the notification shows the Iranian date and time as received, e.g. 1399/01/01
		// 12:30.
		String text= String.format("%04d/%02d/%02d %02d:%02d" , year,month , day, hour, minute);
		notification.setLatestEventInfo(context, "شما یک رویداد جدید از " + tel + " دریافت کردید." , text, pi);
		notificationManager.notify(0, notification);
		return true;
	}
	/**
	 * Appends at most one occasion from each of the Persian, Arabic and Gregorian tables for
	 * today, joined with " - ", and falls back to a fixed string when none match.
	 */
	private void CalculateEvent(Context context){
		 GregorianCalendar g = new GregorianCalendar(); 
        // The constructor receives today's Gregorian date with a 1-based month; the Iranian and
        // Arabic dates are read from it.
        ShamsiDate shamsi = new ShamsiDate(g.get(Calendar.YEAR),g.get(Calendar.MONTH)+1,g.get(Calendar.DAY_OF_MONTH));
        int arabicOffset=0;
       	try {
       		// A missing or non-numeric arabic_offset preference leaves the offset at 0; the offset
       		// shifts the Arabic date derived by ShamsiDate.
       		arabicOffset = Integer.valueOf(
       				PreferenceManager.getDefaultSharedPreferences(context).  				
       				getString("arabic_offset", "0"));		
       	} catch (Exception e) { ; }
        shamsi.setArabicOffset(arabicOffset);
        // Each table is indexed by month minus one, and only the first entry whose day equals
        // today's day in that calendar is used.
        Event[] ev = HijriCalEvents.persian[shamsi.getIranianMonth()-1];
        for (int i=0; i< ev.length; i++) { 
        	        if (ev[i].day != shamsi.getIranianDay())
        	        	continue;
        	        this.event += ev[i].text;
        	        break;
        }
        ev = HijriCalEvents.arabic[shamsi.getArabicMonth()-1];
        for (int i=0; i< ev.length; i++) { 
        	        if (ev[i].day != shamsi.getArabicDay())
        	        	continue;
        	        if (this.event != "")
        	        	this.event += " - "; 
        	        this.event += ev[i].text;
        	        break;
        }
        ev = HijriCalEvents.english[shamsi.getGregorianMonth()-1];
        for (int i=0; i< ev.length; i++) { 
        	        if (ev[i].day != shamsi.getGregorianDay())
        	        	continue;
        	        if (this.event != "")
        	        	this.event += " - "; 
        	        this.event += ev[i].text;
        	        break;
        }
        if (this.event.length() == 0)
           	 this.event = "\ufeeb\ufbff\ufb7b \ufead\ufea7\ufeaa\ufe8d\ufea9\ufbfc \ufee7\ufbff\ufeb4\ufe96";
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager 	appWidgetManager, 
			int[] appWidgetIds) 
		{ 
		
			RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);			
			// Unlike CalculateEvent, a non-numeric arabic_offset here throws from valueOf instead
			// of falling back to 0.
			int arabicOffset = Integer.valueOf(preferences.getString("arabic_offset", "0"));;
				GregorianCalendar g = new GregorianCalendar();
				ShamsiDate shamsi = new ShamsiDate(g.get(Calendar.YEAR),g.get(Calendar.MONTH)+1,g.get(Calendar.DAY_OF_MONTH));
				shamsi.setArabicOffset(arabicOffset);
				// Sizes are in dp and scaled by screen density; portrait at density 2 gives a 316
				// x 396 pixel bitmap.
				float d = context.getResources().getDisplayMetrics().density;
		        int w,h;
		        boolean portrait = false;
		        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		        	w =  Math.round(158f*d); h =  Math.round(198f*d);
		        	portrait = true;
		        }
		        else {
		        	w = Math.round(210f*d); h = Math.round(146f*d);
		        }
		         // ARGB_4444 keeps the bitmap small, which matters because the whole image is sent
		         // through RemoteViews.
		         Bitmap myBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444); 
		         Canvas myCanvas = new Canvas(myBitmap); 
		         
		         Paint paint = new Paint(); 
		         Typeface typeface =Typeface.createFromAsset(context.getAssets(), "BNazanin.ttf");
		         paint.setSubpixelText(true);
		         paint.setTypeface(typeface);
		         paint.setStyle(Paint.Style.FILL); 
		         paint.setAntiAlias (true);
		         paint.setTextAlign(Paint.Align.LEFT);		         
		         paint.setColor(Color.WHITE);;
		         paint.setTextSize((portrait ? 19 : 23) *d);
		         TextPaint textPaint= new TextPaint(paint);
		         // The Iranian date and day name are laid out centered across the full width, so
		         // long text wraps instead of being clipped.
		         StaticLayout s1 = new StaticLayout(shamsi.getIranianDate() + " " + shamsi.getIranianDayName(), textPaint, w, Layout.Alignment.ALIGN_CENTER, (float)1, (float)0.0, false);
		         // Offsets are fractions of the bitmap height; portrait at 396 pixels moves the
		         // first line down about 47.5 pixels.
		         myCanvas.translate(0, (float)((portrait ? .120 : .030) * h));
		         s1.draw (myCanvas);
		         paint.setTextAlign(Paint.Align.CENTER);
		         paint.setTextSize((portrait ? 15.5f : 18f) *d);
		         // The Gregorian and Arabic dates share one centered line; drawText ignores the
		         // earlier canvas translation only in x, so its y is relative to the shifted
		         // origin.
		         myCanvas.drawText(shamsi.getGregorianDate() + " | " + shamsi.getArabicDate(), w/2, (float)((portrait ? .30 : .40) * h) ,paint);
		         
		         // Event text is drawn in black with the second paint size.
		         paint.setColor(Color.BLACK);
		         TextPaint ttp= new TextPaint(paint);
		         ttp.setTextAlign(Paint.Align.LEFT);
		         // Computes today's events only when no text came from the broadcast, so supplied
		         // text takes priority.
		         if (event.length() == 0)
		        	 CalculateEvent(context);
		         // Wraps the event text to the width minus 30 pixels; the translate below shifts
		         // it 10 pixels right.
		         StaticLayout s = new StaticLayout(event, ttp, w-30, Layout.Alignment.ALIGN_CENTER, (float)1, (float)0.0, false);			         
		         myCanvas.translate(10, (float)((portrait ? .42 : .53) * h));
		         s.draw (myCanvas);

		         views.setImageViewBitmap(R.id.widget_image,myBitmap);
		         Intent startIntent = new Intent(context,HijriCalActivity.class);
		         PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent, 0);
				 views.setOnClickPendingIntent(R.id.widget_image, pi);
		
		         // Updates every instance of this provider at once through the component name, not
		         // just the ids passed in.
		         ComponentName cn = new ComponentName(context, HijricalBroadcastReciever.class); 
		         appWidgetManager.updateAppWidget(cn, views);		         
		}
}
