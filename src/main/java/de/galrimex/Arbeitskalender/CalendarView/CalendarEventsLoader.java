package de.galrimex.Arbeitskalender.CalendarView;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * Reads a single event row from the Android calendar provider into a CalendarEvents object.
 */
public class CalendarEventsLoader {
    private Context mCtx;
    private ContentResolver mCr;

    public CalendarEventsLoader (Context context){
        mCtx = context;
        mCr = context.getContentResolver();
    }

    /**
     * Lädt einen Termin mit allen Daten über seine Id
     * @param Id Id des Termins
     * @return CalendarEvents, null wenn die Abfrage fehlschlägt
     */
    public CalendarEvents getCalendarEventFromId (int Id){
        // Created up front so a missing row still returns an object holding the defaults; a failed
        // query returns null.
        CalendarEvents mEvent = new CalendarEvents();
        Cursor cur = null;
        try {
            String selection = CalendarContract.Events._ID + "=?";
            String[] selectionArgs = new String[]{String.valueOf(Id)};
            // A null projection returns all columns; the _ID selection matches at most one row, so
            // only the first row is read.
            cur = mCr.query(CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    mEvent.EVENT_DESCRIPTION = cur.getString(cur.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    mEvent.CALENDAR_COLOR = cur.getInt(cur.getColumnIndex(CalendarContract.Events.DISPLAY_COLOR));
                    mEvent.EVENT_ALARM = cur.getInt(cur.getColumnIndex(CalendarContract.Events.HAS_ALARM));
                    mEvent.EVENT_ALLDAY = cur.getInt(cur.getColumnIndex(CalendarContract.Events.ALL_DAY));
                    mEvent.EVENT_CALENDAR_ID = cur.getInt(cur.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                    mEvent.EVENT_COLOR = cur.getInt(cur.getColumnIndex(CalendarContract.Events.EVENT_COLOR));
                    mEvent.EVENT_ENDE = cur.getLong(cur.getColumnIndex(CalendarContract.Events.DTEND));
                    mEvent.EVENT_START = cur.getLong(cur.getColumnIndex(CalendarContract.Events.DTSTART));
                    // A recurring event has no DTEND; its end is the start plus its DURATION.
                    if (cur.isNull(cur.getColumnIndex(CalendarContract.Events.DTEND))) {
                        mEvent.EVENT_ENDE = mEvent.EVENT_START + durationMillis(cur.getString(cur.getColumnIndex(CalendarContract.Events.DURATION)));
                    }
                    mEvent.EVENT_LOCATION = cur.getString(cur.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                    mEvent.EVENT_TIMEZONE = cur.getString(cur.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
                    mEvent.EVENT_TITLE = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE));
                }
            }
        } catch (Exception e) {
            // Any failure, for example a SecurityException without calendar permission, gives
            // null, so the caller cannot take a half-filled event for a loaded one.
            e.printStackTrace();
            mEvent = null;
        } finally {
            // Closed in finally so the cursor is released on every path, including exceptions.
            if (cur != null) {
                cur.close();
            }
        }
        return mEvent;
    }

    /**
     * Length of an RFC 5545 duration such as "P3600S", "PT8H30M", "P1D" or "P2W" in milliseconds;
     * null gives 0.
     */
    private static long durationMillis(String duration) {
        if (duration == null) {
            return 0;
        }
        long millis = 0;
        long number = 0;
        for (char c : duration.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
            } else {
                int unit = "SMHDW".indexOf(c);
                if (unit >= 0) {
                    millis += number * new long[]{1000L, 60000L, 3600000L, 86400000L, 604800000L}[unit];
                }
                number = 0;
            }
        }
        return duration.startsWith("-") ? -millis : millis;
    }
}
