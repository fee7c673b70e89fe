package org.ixtenor.HijriDate;

public class Event {

	public String text;
	public int day;
	public int model;

	/**
	 * The day is 1-based. The drawer stores each event in slot day - 1 and uses model + 1 as its
	 * type.
	 */
	public Event(String _text, int _day, int _model) {
		//This class is used for holding events of a month and reading them from HijriCalEvents
		day = _day;
		model = _model;
		text = _text;
	}
	
}
