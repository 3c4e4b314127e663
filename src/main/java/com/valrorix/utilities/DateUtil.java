/*
 * Parses W3C-DTF date-time text into a Calendar in the text's own zone, exact to the millisecond.
 */
package com.valrorix.utilities;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/** yyyy-MM-ddTHH:mm, optional :ss and fraction, then Z or a +hh:mm / -hh:mm offset. */
	private static final Pattern W3CDTF = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(Z|[+-]\\d{2}:?\\d{2})");

	/**
	 * Returns null for text that is not a W3C-DTF date-time.
	 */
	public static Calendar parseW3CDTFDate(String str) {
		// str must not be null; matches needs the whole text to fit, so trailing text gives null.
		Matcher m = W3CDTF.matcher(str);
		if (!m.matches())
			return null;
		// "Z" gives zone GMT; "+02:00" gives "GMT+02:00", a custom zone id that TimeZone accepts.
		String zone = m.group(8).equals("Z") ? "GMT" : "GMT" + m.group(8);
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(zone));
		// Clearing zeroes the fields that set leaves alone, milliseconds included; without it they
		// would keep the current time.
		cal.clear();
		// Calendar months start at 0, so "12" becomes 11, December.
		cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
				Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
				Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		if (m.group(7) != null)
			cal.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
		return cal;
	}
}
