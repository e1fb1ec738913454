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
     * @return CalendarEvents
     */
    public CalendarEvents getCalendarEventFromId (int Id){
        // Created up front so a missing row or a failed query still returns an object holding the
        // defaults, never null.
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
                    mEvent.EVENT_LOCATION = cur.getString(cur.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                    mEvent.EVENT_TIMEZONE = cur.getString(cur.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
                    mEvent.EVENT_TITLE = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE));
                }
            }
        } catch (Exception e) {
            // Any failure, for example a SecurityException without calendar permission, is only
            // logged; fields copied before it stay set.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on every path, including exceptions.
            if (cur != null) {
                cur.close();
            }
        }
        return mEvent;
    }
}
