/*
 * Formats times and dates for display, and converts all-day event timestamps between UTC and a
 * given or local time zone. The FormatTime overloads accept Date, Calendar or the legacy Time type
 * and choose a 24-hour or 12-hour pattern from the AppPreferences get24() flag. Agenda dates use
 * either a fixed pattern or one picked from a string array by a stored preference index.
 */
package de.galrimex.Arbeitskalender.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import androidx.preference.PreferenceManager;

import de.galrimex.Arbeitskalender.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UtilsTime {
	
	
	/**
	 * get24() selects "HH:mm" (e.g. 14:05) or "hh:mm a" (e.g. 02:05 PM), with the AM/PM marker
	 * localised to the default locale.
	 */
	public static String FormatTime(AppPreferences prefs, Date time) {
		
		if(prefs.get24()) {
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			
			return sdf.format(time);
		
		} else {
			
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			
			return sdf.format(time);
			
		}
		
	}

	public static String FormatTime(AppPreferences prefs, Calendar calendar) {

		if(prefs.get24()) {


			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

			return sdf.format(new Date(calendar.getTimeInMillis()));

		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());

			return sdf.format(new Date(calendar.getTimeInMillis()));

		}

	}

	/**
	 * Only hour and minute are copied onto the current date and time, so Time's own date is
	 * ignored; seconds and milliseconds from now are kept but not shown by either pattern.
	 */
	@SuppressWarnings("deprecation")
	public static String FormatTime(AppPreferences prefs, Time time) {
		
		if(prefs.get24()) {
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, time.hour);
			cal.set(Calendar.MINUTE, time.minute);
			
			return sdf.format(cal.getTime());
			
		} else {
			
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, time.hour);
			cal.set(Calendar.MINUTE, time.minute);
			
			return sdf.format(cal.getTime());
		}
		
	}

	public static String FormatDate(Calendar calendar) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());

		return sdf.format(new Date(calendar.getTimeInMillis()));

	}

	/**
	 * The UTC fields of millis are kept as wall-clock time in tz; e.g. midnight UTC becomes
	 * midnight in tz, so an all-day date stays on the same calendar day. normalize(true) ignores
	 * the daylight-saving flag when recomputing milliseconds.
	 */
	public static long getAlldayEvent(long millis, String tz) {

		Time time = new Time("UTC");

		time.set(millis);
		time.timezone = tz;

		return time.normalize(true);

	}

	/**
	 * Reverse of getAlldayEvent: the local wall-clock fields of millis are reinterpreted as UTC,
	 * so local midnight becomes midnight UTC.
	 */
	public static long setAlldayEvent(long millis) {

		Time time = new Time(Time.getCurrentTimezone());

		time.set(millis);
		time.timezone = "UTC";

		return time.normalize(true);

	}

	public static String getDateFormatAgenda(Context context, Calendar calendar) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// The agenda_format preference holds the array index as a decimal string; the default "0"
		// picks the first pattern in R.array.agenda_format.
		final String dateFormat = context.getResources().getStringArray(R.array.agenda_format)[Integer.valueOf(settings.getString("agenda_format", "0"))];

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

		return sdf.format(calendar.getTime());

	}

	/**
	 * Fixed agenda pattern: abbreviated weekday, day and abbreviated month, e.g. "Mo. 05. Jan." in
	 * a German locale.
	 */
	public static String getDateFormatAgenda2(Calendar calendar) {

		SimpleDateFormat sdf = new SimpleDateFormat("EE dd. MMM", Locale.getDefault());

		return sdf.format(calendar.getTime());

	}
}
