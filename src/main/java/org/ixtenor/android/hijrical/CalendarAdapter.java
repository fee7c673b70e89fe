/*
 * Shows a list of CalendarEvent items, one row per item, with the item's Header in the row's title
 * view and its Text in the row's body view, both taken from the calendaritem layout.
 */
package org.ixtenor.android.hijrical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class CalendarAdapter extends ArrayAdapter<CalendarEvent> {
  private final Context context;
  private final Vector<CalendarEvent> values;

  public CalendarAdapter(Context context, Vector<CalendarEvent> values) {
    super(context, R.layout.calendaritem, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.calendaritem, parent, false);
    TextView textViewH = (TextView) rowView.findViewById(R.id.calendaritem_title);
    textViewH.setText(values.get(position).Header);
    TextView textViewT = (TextView) rowView.findViewById(R.id.calendaritem_text);
    textViewT.setText(values.get(position).Text);
    return rowView;
  }
}
