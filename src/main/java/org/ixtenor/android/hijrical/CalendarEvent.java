/*
 * Holds one calendar entry: a header, a body text and an integer id.
 */
package org.ixtenor.android.hijrical;

public class CalendarEvent
{
  public CalendarEvent(String header, String text, int id)
  {
    Header = header;
    Text = text;
    this.id = id;
  }

  public String Header;
  public String Text;
  public int id;
}
