/*
 * Shows one day's dates in the Persian, Gregorian and Arabic calendars, plus a read-only event
 * note, all taken from the extras of the intent that started this activity. onCreate wires four
 * buttons. One closes the screen, two open EventActivity for the same day (one of them also
 * flagged to send), and one opens CalendarActivity. Each forwarding handler re-reads the extras
 * when clicked and copies only the Gregorian and Persian year, month and day. The Arabic fields
 * are displayed but never passed on.
 */
package org.ixtenor.android.hijrical;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InformationActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);

        Button ok = (Button) findViewById(R.id.information_ok);
        ok.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
               
                // Ends this activity and returns to the screen that started it, without setting a
                // result.
                finish();
                
            }
        }
        );  
        
        
        Button setevent = (Button) findViewById(R.id.information_setevent);
        setevent.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // Extras are fetched at click time from the starting intent. Any int key that is
                // absent reads as 0, so a missing date part is forwarded as 0.
                Bundle bundle = getIntent().getExtras();
                int gyear = bundle.getInt("GregorianDateYear");
                int gmonth = bundle.getInt("GregorianDateMonth");
                int gday = bundle.getInt("GregorianDateDay");
                Intent x = new Intent(v.getContext(),EventActivity.class);
                x.putExtra("GregorianDateYear",gyear);
                x.putExtra("GregorianDateMonth",gmonth);
                x.putExtra("GregorianDateDay",gday);
                
                x.putExtra("PersianDateYear",bundle.getInt("PersianDateYear"));
                x.putExtra("PersianDateMonth",bundle.getInt("PersianDateMonth"));
                x.putExtra("PersianDateDay",bundle.getInt("PersianDateDay"));
                
                // Update is passed as false. Apart from the missing SendEvent flag, this intent is
                // identical to the one built by the send button.
                x.putExtra("Update",false);
                // All three launches use request code 0, so a returned result cannot show which
                // button started it.
                startActivityForResult(x, 0);
            }
        }
        );
        
        Button sendevent = (Button) findViewById(R.id.information_sendevent);
        sendevent.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                Bundle bundle = getIntent().getExtras();
                int gyear = bundle.getInt("GregorianDateYear");
                int gmonth = bundle.getInt("GregorianDateMonth");
                int gday = bundle.getInt("GregorianDateDay");
                Intent x = new Intent(v.getContext(),EventActivity.class);
                x.putExtra("GregorianDateYear",gyear);
                x.putExtra("GregorianDateMonth",gmonth);
                x.putExtra("GregorianDateDay",gday);
                
                x.putExtra("PersianDateYear",bundle.getInt("PersianDateYear"));
                x.putExtra("PersianDateMonth",bundle.getInt("PersianDateMonth"));
                x.putExtra("PersianDateDay",bundle.getInt("PersianDateDay"));
                // SendEvent set to true is the only extra that distinguishes this intent from the
                // set-event button's intent.
                x.putExtra("SendEvent",true);
                x.putExtra("Update",false);
                startActivityForResult(x, 0);
            }
        }
        );
        
        Button showcalendar = (Button) findViewById(R.id.information_showcalendar);
        showcalendar.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
               
                Bundle bundle = getIntent().getExtras();
                int gyear = bundle.getInt("GregorianDateYear");
                int gmonth = bundle.getInt("GregorianDateMonth");
                int gday = bundle.getInt("GregorianDateDay");
                Intent x = new Intent(v.getContext(),CalendarActivity.class);
                x.putExtra("GregorianDateYear",gyear);
                x.putExtra("GregorianDateMonth",gmonth);
                x.putExtra("GregorianDateDay",gday);
                
                x.putExtra("PersianDateYear",bundle.getInt("PersianDateYear"));
                x.putExtra("PersianDateMonth",bundle.getInt("PersianDateMonth"));
                x.putExtra("PersianDateDay",bundle.getInt("PersianDateDay"));
                // CalendarActivity receives the same six date extras but neither the Update nor
                // the SendEvent flag.
                startActivityForResult(x, 0);
            }
        }
        );
        
        TextView persian = (TextView) findViewById(R.id.information_persian);
        TextView arabic = (TextView) findViewById(R.id.information_arabic);
        TextView english = (TextView) findViewById(R.id.information_gregorian);
        EditText event = (EditText) findViewById(R.id.information_event);
        // The font is loaded from the app's assets and applied to the Persian, Arabic and event
        // views only. The Gregorian view keeps its default typeface.
        Typeface tf = Typeface.createFromAsset(getAssets(),"BNazanin.ttf");
        persian.setTypeface(tf);
        arabic.setTypeface(tf);
        event.setTypeface(tf);
        Bundle bundle = getIntent().getExtras();
        
        // Parts are joined without zero padding. For example, year 1390, month 5 and day 12 give
        // "1390 / 5 / 12", and an absent key shows as 0.
        String PersianDate = String.valueOf(bundle.getInt("PersianDateYear")) + " / " + String.valueOf(bundle.getInt("PersianDateMonth")) + " / " + String.valueOf(bundle.getInt("PersianDateDay"));
        persian.setText(PersianDate);
        
        String GregorianDate = String.valueOf(bundle.getInt("GregorianDateYear")) + " / " + String.valueOf(bundle.getInt("GregorianDateMonth")) + " / " + String.valueOf(bundle.getInt("GregorianDateDay"));
        english.setText(GregorianDate);
        
        String ArabicDate = String.valueOf(bundle.getInt("ArabicDateYear")) + " / " + String.valueOf(bundle.getInt("ArabicDateMonth")) + " / " + String.valueOf(bundle.getInt("ArabicDateDay"));
        arabic.setText(ArabicDate);
        // The starting intent must always supply an "Event" string, because its length is read
        // directly. If the string is empty, the field keeps whatever text the layout gives it.
        if (bundle.getString("Event").length() != 0)
        {
        event.setText(bundle.getString("Event"));
        }
        // The field is disabled after it is filled, so the note can be read on this screen but not
        // edited.
        event.setEnabled(false);
        
    }


}
