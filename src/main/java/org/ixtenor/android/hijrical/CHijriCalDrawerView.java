/*
 * Draws a seven-column month grid for the Iranian month held in the static shamsi date and turns
 * taps on it into a detail screen. The navigation methods and the two goto dialogs change shamsi,
 * then request a redraw. onDraw rebuilds the per-day holidayEvents table from the Persian, Hijri
 * and Gregorian event lists and the device calendar, then paints headers, day numbers, Gregorian
 * day numbers and markers. The grid sizes fXS and fYS and firstDayIndex are set in onDraw and read
 * by touch, so touch only maps correctly after a draw. shamsi, today and offset are static and
 * shared by every instance.
 */
package org.ixtenor.android.hijrical;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ixtenor.HijriDate.Event;
import org.ixtenor.HijriDate.HijriCalEvents;
import org.ixtenor.HijriDate.ShamsiDate;

class CHijriCalDrawerView extends View {
	/**
	 * pC draws grid lines and markers, p draws the Iranian day numbers and headers in the asset
	 * typeface, and pE draws the right-aligned Gregorian day numbers.
	 */
	private Paint	pC, p,pE;
	/**
	 * Cell width and height, computed in onDraw as whole-pixel sevenths of the drawable area, less
	 * a 10-pixel margin on each side.
	 */
	float fXS, fYS;
	float fStartX, fStartY;
	/**
	 * Column, counted from the right, where day 1 sits in the first date row; set in onDraw and
	 * used by touch to map a cell back to a day.
	 */
	int firstDayIndex;
	/**
	 * Static, so the shown month survives the view being rebuilt: the constructor only creates it
	 * when it is still null.
	 */
	static ShamsiDate shamsi;
	static ShamsiDate today;
	/**
	 * Hijri day offset read from the arabic_offset preference and applied to each date that is
	 * converted to Hijri.
	 */
	static int offset;
	private TextView headery;
	private TextView headerm;
	private TextView headerd;
	Dialog Persian_changeDate;
	Context parent;

	private class Holiday {
		public String event;
		public int type;
		public int calendar;
	}

	/**
	 * One slot per possible day of the month, at index day minus 1. Type 0 means no event, 1 and 2
	 * come from an event's model plus 1, and calendar 1 marks a device-calendar instance on that
	 * day.
	 */
	Holiday[] holidayEvents;

	/**
	 * Resets shamsi to a copy of today, so later month steps don't change today itself.
	 */
	public void gotoToday() {
		shamsi = new ShamsiDate(today);
		setDrawingCacheEnabled(false);
		invalidate();
	}

	public void ChangeGregDate() {
		DatePickerDialog dp = new DatePickerDialog(parent,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int month, int day) {
						// DatePicker months are 0-based while ShamsiDate uses 1 to 12, hence +1
						// here and -1 for the initial value below.
						shamsi.setGregorianDate(year, month + 1, day);
						setDrawingCacheEnabled(false);
						invalidate();
					}
				}, shamsi.getGregorianYear(), shamsi.getGregorianMonth() - 1,
				shamsi.getGregorianDay());

		dp.show();
	}
	
	/**
	 * Opens a dialog prefilled with the current Iranian date. Set applies it only if all three
	 * fields are non-empty; otherwise both buttons just dismiss.
	 */
	public void ChangePersianDate(){
		Persian_changeDate = new Dialog(parent);
		Persian_changeDate.setContentView(R.layout.persiangoto);
		Persian_changeDate.setTitle("Goto Persian Date");
		Persian_changeDate.setCancelable(true);
		
		EditText year = (EditText)Persian_changeDate.findViewById(R.id.persian_year);
		year.setText(String.valueOf(shamsi.getIranianYear()));
		EditText month = (EditText)Persian_changeDate.findViewById(R.id.persian_month);
		month.setText(String.valueOf(shamsi.getIranianMonth()));
		EditText day = (EditText)Persian_changeDate.findViewById(R.id.persian_day);
		day.setText(String.valueOf(shamsi.getIranianDay()));
		
		Button cancel = (Button)Persian_changeDate.findViewById( R.id.persian_cancel );
		Button set = (Button)Persian_changeDate.findViewById( R.id.persian_set );
		cancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
			Persian_changeDate.dismiss();
			}
		});
		
		set.setOnClickListener( new View.OnClickListener()
        {
             public void onClick(View v)
             {
        		EditText year = (EditText)Persian_changeDate.findViewById(R.id.persian_year);
        		EditText month = (EditText)Persian_changeDate.findViewById(R.id.persian_month);
        		EditText day = (EditText)Persian_changeDate.findViewById(R.id.persian_day);
        		if(year.getText().length()!=0 && month.getText().length() !=0 && day.getText().length()!=0)
        		{
        			shamsi.setIranianDate(Integer.valueOf(year.getText().toString()),
        					Integer.valueOf(month.getText().toString()),
        					Integer.valueOf(day.getText().toString())
					);
                    setDrawingCacheEnabled(false);
                    invalidate();
                    Persian_changeDate.dismiss();
        		} else
        		{
        			Persian_changeDate.dismiss();
        		}
             }
          });
		Persian_changeDate.show();
	}

	/**
	 * Takes the press point (firstX, firstY) and the release point, and opens the detail screen
	 * only when both fall in the same date cell. Columns are numbered right to left, so xitem 0 is
	 * the rightmost column, and row 0 is the header row.
	 */
	public void touch(float firstX, float firstY, float X, float Y) {

		int xitem = 6 - (int) ((X - fStartX) / fXS);
		int yitem = (int) ((Y - fStartY) / fYS);

		if (xitem < 0 || xitem > 6 || yitem < 0 || yitem > 6)
			return;

		int firstxitem = 6 - (int) ((firstX - fStartX) / fXS);
		int firstyitem = (int) ((firstY - fStartY) / fYS);

		if (xitem == firstxitem && yitem == firstyitem) {
			// Example: with firstDayIndex 2, the first date row (yitem 1) at xitem 2 gives 0 + 2 -
			// 2 + 1 = day 1, while xitem 0 gives -1, a blank cell that is rejected below.
			int day = ((yitem - 1) * 7) + xitem - firstDayIndex + 1;

			if (day < 1 || day > shamsi.getDays())
				return;

			// A fresh date carries the offset so its Hijri fields match the ones drawn; shamsi
			// itself is not moved to the tapped day.
			ShamsiDate s = new ShamsiDate();
			s.setArabicOffset(offset);
			s.setIranianDate(shamsi.getIranianYear(), shamsi.getIranianMonth(),
					day);

			Intent information = new Intent(parent, InformationActivity.class);
			information.putExtra("PersianDateYear", s.getIranianYear());
			information.putExtra("PersianDateMonth", s.getIranianMonth());
			information.putExtra("PersianDateDay", s.getIranianDay());
			information.putExtra("GregorianDateYear", s.getGregorianYear());
			information.putExtra("GregorianDateMonth", s.getGregorianMonth());
			information.putExtra("GregorianDateDay", s.getGregorianDay());
			information.putExtra("ArabicDateYear",s.getArabicYear());
			information.putExtra("ArabicDateMonth",s.getArabicMonth());
			information.putExtra("ArabicDateDay",s.getArabicDay());
			// Passes the day's combined event text built by the last onDraw.
			information.putExtra("Event", holidayEvents[day-1].event);
			((Activity)parent).startActivityForResult(information, 0);
			setDrawingCacheEnabled(false);
			invalidate();
		}
	}

	/**
	 * Moves to the same day of the next month, wrapping month 12 to month 1 of the next year, and
	 * clamps the day to the new month's length.
	 */
	public void nextMonth() {

		int month = shamsi.getIranianMonth();
		int year = shamsi.getIranianYear();

		if (month == 12) {
			month = 1;
			year++;
		} else
			month++;

		int day = shamsi.getIranianDay();
		// Months 7 to 12 never get day 31 here, so 31 drops to 30 before converting; for example,
		// day 31 of month 6 becomes day 30 of month 7.
		if (day == 31 && month > 6)
			day = 30;

		shamsi.setIranianDate(year, month, day);

		// The remaining short case is month 12: for example, day 30 carried into a month 12 where
		// getDays() returns 29 is set again as day 29.
		int thisMonthDays = shamsi.getDays();
		if (day > thisMonthDays) {
			day = thisMonthDays;
			shamsi.setIranianDate(year, month, day);
		}
		setDrawingCacheEnabled(false);
		invalidate();
	}

	/**
	 * Mirror of nextMonth going back one month, wrapping month 1 to month 12 of the previous year,
	 * with the same day clamping.
	 */
	public void prevMonth() {
		int month = shamsi.getIranianMonth();
		int year = shamsi.getIranianYear();

		if (month == 1) {
			month = 12;
			year--;
		} else
			month--;

		int day = shamsi.getIranianDay();
		if (day == 31 && month > 6)
			day = 30;

		shamsi.setIranianDate(year, month, day);

		int thisMonthDays = shamsi.getDays();
		if (day > thisMonthDays) {
			day = thisMonthDays;
			shamsi.setIranianDate(year, month, day);
		}
		setDrawingCacheEnabled(false);
		invalidate();
	}

	/**
	 * Steps one Iranian year forward, up to 1500. Only day 30 of month 12 can be too long in the
	 * new year, and it falls back to 29.
	 */
	public void nextYear() {
		int year = shamsi.getIranianYear();
		if (year < 1500) {
			year++;

			int day = shamsi.getIranianDay();
			int month = shamsi.getIranianMonth();

			if (day > 29 && month == 12) {
				shamsi.setIranianDate(year, month, day);

				if (day > shamsi.getDays()) {
					day = 29;
					shamsi.setIranianDate(year, month, day);
				}
			} else {
				shamsi.setIranianDate(year, month, day);
			}
			setDrawingCacheEnabled(false);
			invalidate();
		}
	}

	/**
	 * Steps one Iranian year back, down to 1200, with the same clamp for day 30 of month 12.
	 */
	public void prevYear() {
		int year = shamsi.getIranianYear();
		if (year > 1200) {
			year--;

			int day = shamsi.getIranianDay();
			int month = shamsi.getIranianMonth();

			if (day > 29 && month == 12) {
				shamsi.setIranianDate(year, month, day);

				if (day > shamsi.getDays()) {
					day = 29;
					shamsi.setIranianDate(year, month, day);
				}
			} else {
				shamsi.setIranianDate(year, month, day);
			}
			setDrawingCacheEnabled(false);
			invalidate();
		}
	}

	/**
	 * ty, tm and td receive the year, month name and day text on every draw.
	 */
	public CHijriCalDrawerView(Context context, TextView ty, TextView tm,
			TextView td) {
		super(context);
		parent = context;

		try {

			// The preference is stored as a string; a value that doesn't parse as an integer
			// leaves offset at 0.
			offset = Integer.valueOf(PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							"arabic_offset", "0"));

		} catch (Exception e) {
			offset = 0;
		}

		holidayEvents = new Holiday[31];
		for (int i = 0; i < 31; i++) {
			holidayEvents[i] = new Holiday();
			holidayEvents[i].type = 0;
		}

		pC = new Paint();
		pC.setStrokeWidth(1);

		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		
		pE = new Paint(Paint.ANTI_ALIAS_FLAG);
		pE.setColor(Color.BLACK);
		pE.setTextAlign(Paint.Align.RIGHT);

		fStartX = 10;
		fStartY = 10;

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"BNazanin.ttf");
		p.setTypeface(tf);

		// today is recomputed from the system clock for each new view, while shamsi keeps any date
		// already chosen.
		GregorianCalendar g = new GregorianCalendar();
		today = new ShamsiDate(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1,
				g.get(Calendar.DATE));
		today.setArabicOffset(offset);
		if (shamsi == null)
			shamsi = new ShamsiDate(today);

		headery = ty;
		headerm = tm;
		headerd = td;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		headery.setText(String.valueOf(shamsi.getIranianYear()));
		headerm.setText(shamsi.getIranianMonthName());
		headerd.setText(String.valueOf(shamsi.getIranianDay()));

		Rect r = canvas.getClipBounds();
		final int width = r.right - r.left;
		final int height = r.bottom - r.top;

		// Example: height 1000 gives a cell height of 980 / 7 = 140 and a grid bottom of 140 * 7 +
		// 10 = 990. The division is integral, so the lines land on whole pixels.
		int endHeight = ((height - 20) / 7) * 7 + 10;
		int endWidth = ((width - 20) / 7) * 7 + 10;

		// Integer division happens before the float assignment; touch uses these same sizes.
		fXS = (width - 20) / 7;
		fYS = (height - 20) / 7;

		pC.setColor(Color.BLACK);
		for (float i = fStartX; i <= width - 10; i += fXS) {
			canvas.drawLine(i, 10, i, endHeight, pC);
		}

		for (float i = fStartY; i <= height - 10; i += fYS) {
			canvas.drawLine(10, i, endWidth, i, pC);
		}

		// Persian numerals are sized to a sixteenth of the height in portrait and a tenth in
		// landscape, and Gregorian numerals to half of that.
		double ENGLISH_SIZE;
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			p.setTextSize(height / 16);
			ENGLISH_SIZE =height / 32;
			pE.setTextSize((float)ENGLISH_SIZE);
		}
		else
		{
			p.setTextSize(height / 10);
			ENGLISH_SIZE = height / 20;
			pE.setTextSize((float)ENGLISH_SIZE);
		}
		// Clears the table on every draw, because the month may have changed since the last one.
		for (int i = 0; i < 31; i++) {
			holidayEvents[i].type = 0;
			holidayEvents[i].calendar = 0;
			holidayEvents[i].event = "";
		}
		
		// Persian events are keyed by Iranian day, so they go straight into their slots. Their
		// type overwrites the slot's type, and several texts on one day are joined with no
		// separator.
		Event[] ev = HijriCalEvents.persian[shamsi.getIranianMonth() - 1];
		for (int i = 0; i < ev.length; i++) {
			int day = ev[i].day - 1;
			holidayEvents[day].event += ev[i].text;
			holidayEvents[day].type = ev[i].model + 1;
		}

		ShamsiDate firstOfThisMonth = new ShamsiDate();
		firstOfThisMonth.setArabicOffset(offset);
		firstOfThisMonth.setIranianDate(shamsi.getIranianYear(),
				shamsi.getIranianMonth(), 1);

		// Walks Hijri months, starting at the one that contains the 1st of this Iranian month, and
		// converts each event to an Iranian date. Events in this Iranian month are appended with "
		// - ". The walk stops at the first event that lands in the following Iranian month, or
		// after three Hijri months.
		int month = firstOfThisMonth.getArabicMonth();
		int year = firstOfThisMonth.getArabicYear();
		boolean finish = false;
		int step = 0;
		while (!finish && step < 3) {
			step++;
			ev = HijriCalEvents.arabic[month - 1];
			for (int i = 0; i < ev.length; i++) {

				ShamsiDate sh = new ShamsiDate();
				sh.setArabicOffset(offset);
				sh.SetIslamic(year, month,
						ev[i].day);
				if (sh.getIranianMonth() == firstOfThisMonth.getIranianMonth() + 1) {
					finish = true;
					break;
				}
				if (sh.getIranianMonth() == firstOfThisMonth.getIranianMonth()) {
					int day = sh.getIranianDay() - 1;
					if (holidayEvents[day].event != "")
						holidayEvents[day].event += " - ";
					holidayEvents[day].event += ev[i].text;
					// A type of 2 already set is kept; any other value is replaced.
					if (holidayEvents[day].type != 2)
						holidayEvents[day].type = ev[i].model + 1;
				}
			}
			month++;
			if (month == 13) {
				month = 1;
				year++;
			}
		}

		// Midnight of the Gregorian date matching the 1st of this Iranian month, which is also the
		// start of the calendar query below.
		GregorianCalendar gregDate = new GregorianCalendar(
				firstOfThisMonth.getGregorianYear(),
				firstOfThisMonth.getGregorianMonth() - 1,
				firstOfThisMonth.getGregorianDay());

		// Ei is the Gregorian day number painted in each cell. It starts from the 1st's Gregorian
		// day and wraps to 1 after MAX_GREG_DAY.
		int Ei = firstOfThisMonth.getGregorianDay();
		int MAX_GREG_DAY = gregDate.getActualMaximum(Calendar.DAY_OF_MONTH);

		month = firstOfThisMonth.getGregorianMonth();
		year = firstOfThisMonth.getGregorianYear();
		finish = false;
		step = 0;
		// Same walk as for Hijri events, over Gregorian months starting at the one that contains
		// the 1st.
		while (!finish && step < 3) {
			step++;
			ev = HijriCalEvents.english[month - 1];
			for (int i = 0; i < ev.length; i++) {

				ShamsiDate sh = new ShamsiDate();
				sh.setGregorianDate(year, month,
						ev[i].day);

				if (sh.getIranianMonth() == firstOfThisMonth.getIranianMonth() + 1) {
					finish = true;
					break;
				}

				if (sh.getIranianMonth() == firstOfThisMonth.getIranianMonth()) {
					int day = sh.getIranianDay() - 1;
					if (holidayEvents[day].event != "")
						holidayEvents[day].event += " - ";
					holidayEvents[day].event += ev[i].text;
					if (holidayEvents[day].type != 2)
						holidayEvents[day].type = ev[i].model + 1;
				}
			}

			month++;
			if (month == 13) {
				month = 1;
				year++;
			}
		}

		ContentResolver contentResolver = parent.getContentResolver();

		// Any exception from the query or the cursor leaves the calendar flags unset, and drawing
		// continues.
		try {
			Uri.Builder builder;

			// Older platform versions expose the calendar provider under a different authority,
			// and the deleted column is only filtered on newer ones.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
				builder = Uri.parse("content://calendar/instances/when").buildUpon();
			else
				builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();

			long start = gregDate.getTimeInMillis();

			ContentUris.appendId(builder, start);
			// The range runs from midnight of the 1st to midnight after getDays() days.
			GregorianCalendar end = (GregorianCalendar) gregDate.clone();
			end.add(Calendar.DAY_OF_MONTH, shamsi.getDays());
			ContentUris.appendId(builder, end.getTimeInMillis());

			// Only each instance's begin time is read, to flag days that have calendar entries.
			Cursor eventCursor = contentResolver.query(builder.build(),
					new String[] { "begin" }, (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1?"deleted=0":""), null,
					"begin ASC");

			while (eventCursor.moveToNext()) {
				long begin = eventCursor.getLong(0);

				// Whole local days elapsed since the 1st give the slot index, so a daylight-saving
				// change keeps the day. An instance that began before the 1st takes the 1st's slot.
				int day = (int) Math.max(0, (begin + gregDate.getTimeZone().getOffset(begin) - start
						- gregDate.getTimeZone().getOffset(start)) / DateUtils.DAY_IN_MILLIS);

				holidayEvents[day].calendar = 1;
			}
			eventCursor.close();
		} catch (Exception e) {
		}

		// Weekday of the 1st, from the current day's weekday minus its day of month. For example,
		// day 10 on weekday 3 gives (3 - 10 + 1) % 7 = -6; Java's % keeps the sign, so 7 is added
		// to give 1.
		firstDayIndex = (shamsi.getDayOfWeek() - shamsi.getIranianDay() + 1) % 7;
		if (firstDayIndex < 0) {
			firstDayIndex += 7;
		}

		// Header row: one character per column, starting from the rightmost column and moving left
		// by one cell width each time.
		float X = endWidth - fXS + fXS / 4;
		float Y = 10 + fYS - fYS / 2;
		p.setColor(Color.BLACK);
		canvas.drawText("\u0634", X, Y, p);
		X -= fXS;
		canvas.drawText("\u06cc", X, Y, p);
		X -= fXS;
		canvas.drawText("\u062f", X, Y, p);
		X -= fXS;
		canvas.drawText("\u0633", X, Y, p);
		X -= fXS;
		canvas.drawText("\u0686", X, Y, p);
		X -= fXS;
		canvas.drawText("\u067e", X, Y, p);
		X -= fXS;
		canvas.drawText("\u062c", X, Y, p);
		X -= fXS;
		// First date cell: the rightmost column shifted left by firstDayIndex cells, with Y as the
		// text baseline near the bottom of row 1.
		X = endWidth - (firstDayIndex * fXS) - fXS + 4;
		Y = 10 + (2 * fYS) - 6;
		for (int i = 1; i <= shamsi.getDays(); i++) {
			p.setColor(Color.BLACK);
			// On today's cell, the day's event text is broadcast and stored in
			// HijriCalOrientationChange.event, and the cell background is highlighted. This
			// happens on every redraw of today's month.
			if (i == today.getIranianDay()
					&& shamsi.getIranianMonth() == today.getIranianMonth()
					&& shamsi.getIranianYear() == today.getIranianYear()) {
				Intent intent = new Intent("org.ixtenor.android.hijrical.EVENT_CHANGED");
				intent.putExtra("Event", holidayEvents[i-1].event);
				HijriCalOrientationChange.event = 	holidayEvents[i-1].event;
				parent.sendBroadcast(intent);
				Paint bound = new Paint();
				bound.setColor(0xfff58650);
				canvas.drawRect(X - 3, Y + 6, X + fXS - 4, Y - fYS + 7, bound);
			}
			// Event days get a small triangle in the top-left of the cell, blue for type 1 and red
			// otherwise; type 2 also turns the numeral red.
			if (holidayEvents[i - 1].type > 0) {
				if (holidayEvents[i - 1].type == 2)
					p.setColor(Color.RED);
				pC.setColor((holidayEvents[i - 1].type == 1) ? Color.BLUE
						: Color.RED);
				float XE = (float) (X + ENGLISH_SIZE / 2);
				for (float XX = X; XX < XE; XX++) {
					for (float YY = Y - fYS + 10; YY < Y - fYS + 10
							+ (XE - XX); YY++)
						canvas.drawPoint(XX, YY, pC);
				}
			}
			// A magenta strip on the cell's right edge marks days with device-calendar entries.
			if (holidayEvents[i - 1].calendar > 0) {
				pC.setColor(Color.MAGENTA);
				canvas.drawRect(X + fXS - fXS/10 - 4, Y + 6,
						X + fXS - 4, Y - fYS + 7, pC);
			}

			// Numerals in the leftmost column are drawn in red.
			if (X < fStartX + fXS)
				p.setColor(Color.RED);
			
			canvas.drawText(String.valueOf(i), X, Y, p);
			canvas.drawText(String.valueOf(Ei), X + fXS - fXS/10 - 5, (float)(Y - fYS + 6 + ENGLISH_SIZE), pE);
			Ei += 1;
			if (Ei > MAX_GREG_DAY)
				Ei = 1;
			X -= fXS;
			// Past the left edge, drawing wraps to the rightmost column of the next row.
			if (X < fStartX) {
				X = endWidth - fXS + 4;
				Y += fYS;
			}

		}

		// Each date change turns the cache off before invalidate, and it is turned back on once
		// the grid is drawn.
		setDrawingCacheEnabled(true);
	}
}
