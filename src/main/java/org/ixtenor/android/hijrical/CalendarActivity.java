/*
 * Lists the device calendar instances that start on one Gregorian day, taken from the launching
 * intent's extras, showing each one's start time and title. Tapping an item, or choosing the first
 * context-menu entry, opens EventActivity in update mode for that event; the second entry deletes
 * the event. LoadData rebuilds the list after a delete and whenever a launched activity returns.
 */
package org.ixtenor.android.hijrical;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CalendarActivity extends ListActivity {
	
	/**
	 * Position of the item whose context menu is open, stored by onCreateContextMenu for
	 * onContextItemSelected.
	 */
	int listID;
	CalendarAdapter ca;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        ListView lv= getListView();
        registerForContextMenu(lv);
        
        LoadData();
    }
	
	private void LoadData()
	{
		 ContentResolver contentResolver = getContentResolver();

	        final Bundle extras = getIntent().getExtras();

	        // Any failure, including missing extras or a null cursor, shows an error message and
	        // leaves the previous adapter in place.
	        try {
	            Uri.Builder builder;
	            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
	            	builder = Uri.parse("content://calendar/instances/when").buildUpon();
	            else
	            	builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();

	            // Local midnight of the requested day; the query range ends one millisecond before
	            // the next midnight.
	            final long start = new GregorianCalendar(extras
	                    .getInt("GregorianDateYear"), extras
	                    .getInt("GregorianDateMonth") - 1, extras
	                    .getInt("GregorianDateDay"),0,0,0).getTimeInMillis();

	            ContentUris.appendId(builder, start);
	            ContentUris.appendId(builder, start + DateUtils.DAY_IN_MILLIS-1);

	            // Columns are read by position: title at 0, begin at 1 and event_id at 3.
	            Cursor eventCursor = contentResolver.query(builder.build(),
	                    new String[] { "title", "begin", "end","event_id" }, (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1?"deleted=0":""), null,
	                    "begin ASC");

	            Vector<CalendarEvent> v = new Vector<CalendarEvent>();
	            
	            while (eventCursor.moveToNext()) {
	                final long beginDate = eventCursor.getLong(1);
	                Date d = new Date(beginDate);
	                // The start time is formatted as 24-hour HH:mm in the device's time zone. The
	                // event id is kept so that edit and delete can target the event.
	                CalendarEvent ce = new CalendarEvent(String.format("%02d:%02d", d.getHours(),d.getMinutes()), eventCursor.getString(0),eventCursor.getInt(3));
	                v.add(ce);
	            }
	            
	            eventCursor.close();
	           
	            ca = new CalendarAdapter(this,v);
	    	    setListAdapter(ca);

	        } catch (Exception e) {
	        	MessageBox.Show(this, "نمایش رویدادها امکان پذیر نمی باشد");
	        }
	}
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,
	 ContextMenu.ContextMenuInfo menuInfo) {
		 
		 AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo)menuInfo;
		 listID = info.position;
	 menu.add(0,0, 0,"نمایش و ویرایش");
	 menu.add(0,1, 1,"حذف");
	 menu.setHeaderTitle("رویداد");
	 }

	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		 
		Uri CALENDAR_URI;
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
			CALENDAR_URI = Uri.parse("content://calendar/events");
		else
			CALENDAR_URI= Uri.parse("content://com.android.calendar/events");
			
		 // Item ids match those added in onCreateContextMenu. Id 0 reuses the list-click path for
		 // the remembered position, and id 1 deletes by event id and then reloads.
		 switch(item.getItemId()){
		 case 0:
		 /* Read/Write Clicked */
			 onListItemClick(null,null,listID,0);
		 break;
		 case 1:
		 /* Delete Clicked */	 
			 Uri eventUri = ContentUris.withAppendedId(CALENDAR_URI, ca.getItem(listID).id);
			 getContentResolver().delete(eventUri,null,null);
			 LoadData();
		 break;
		 }
		 return false;
	 }
        
    /**
     * Forwards the day's Gregorian and Persian date extras, and marks the request as an update of
     * the chosen event.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
    	Bundle extras = getIntent().getExtras();
        int year = extras.getInt("GregorianDateYear");
        int month = extras.getInt("GregorianDateMonth");
        int day = extras.getInt("GregorianDateDay");

        Intent event = new Intent(this, EventActivity.class);
        event.putExtra("GregorianDateYear", year);
        event.putExtra("GregorianDateMonth", month);
        event.putExtra("GregorianDateDay", day);

        event.putExtra("PersianDateYear",extras.getInt("PersianDateYear"));
        event.putExtra("PersianDateMonth",extras.getInt("PersianDateMonth"));
        event.putExtra("PersianDateDay",extras.getInt("PersianDateDay"));
        
        event.putExtra("Update", true);
        event.putExtra("eventid", ca.getItem(position).id);
        
        startActivityForResult(event, 0);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	LoadData();
    }
}
