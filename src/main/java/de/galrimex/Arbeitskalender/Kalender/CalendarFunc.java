/*
 * Reads calendars from the calendar content provider at CalendarContract.getUriCalendar() and
 * turns each row into a CalendarFunc. That object carries the provider's id, name, account, type,
 * color, visibility and sync flag, plus fields the app fills in itself, such as selected and
 * holiday. The static helpers find a calendar id by account and name, list calendars with an
 * optional write-access filter, load one calendar by id, and read an event's reminder. Every
 * helper except getReminderTime catches query errors and prints them, so callers get -1, an empty
 * list or a blank object instead of an exception.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class CalendarFunc {

    /**
     * In getSystemCalendarArrayList only WRITEABLE adds a filter; ALL, MULTISELECT and any other
     * value return every calendar.
     */
    public static final int CALENDAR_SEARCH_TYPE_WRITEABLE = 0;
    public static final int CALENDAR_SEARCH_TYPE_ALL = 1;
    public static final int CALENDAR_SEARCH_TYPE_MULTISELECT = 2;

    public boolean onlyCategoryShow = false;
    /**
     * These loaders leave id at -1; the provider's _id goes into calId.
     */
    public int id = -1;
    public String name = "";
    public int calId = -1;
    public int userid;
    public String account = "";
    public String account_type = "";
    public int holiday;
    public int is_synced;
    public int visible;
    public int color;
    public int selected;

    /**
     * Returns the _id of the first match in display-name order, or -1 when nothing matches or the
     * query fails.
     */
    public static int getSystemCalendarID(Context ctx, String accName, String calName, String accType)
    {
        int id = -1;
        Cursor c = null;

        try {
            // When an account type is given, all three columns must match. With a null or empty
            // type only the account and display name are compared, so same-named calendars under
            // different account types can match and the first in sort order wins.
            if(accType != null && accType.length() > 0)
                c = ctx.getContentResolver().query(CalendarContract.getUriCalendar(), new String[] { "_id" },
                        CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " +
                                CalendarContract.Calendars.ACCOUNT_TYPE + "=?", new String[] {accName, calName, accType}, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " COLLATE LOCALIZED");
            else
                c = ctx.getContentResolver().query(CalendarContract.getUriCalendar(), new String[] { "_id" },
                        CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?",
                        new String[] {accName, calName}, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " COLLATE LOCALIZED");

            if (c != null) {
                if(c.moveToFirst()) {
                    id = c.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return id;
    }

    /**
     * Always returns a non-null list, which is empty when there are no rows or the query fails.
     */
    public static ArrayList<CalendarFunc> getSystemCalendarArrayList(final Context ctx, final int type){
        ArrayList<CalendarFunc> nutzerList = new ArrayList<CalendarFunc>();
        Cursor c = null;

        String where = null;
        String[] whereAry = null;
        switch(type){
            case CALENDAR_SEARCH_TYPE_WRITEABLE:
                where = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?";
                // An access level at or above the contributor level selects calendars the user can
                // write to.
                whereAry = new String[] { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) };
                break;
        }

        try {
            // A null projection returns all columns; each needed column index is looked up once,
            // before the loop.
            c = ctx.getContentResolver().query(CalendarContract.getUriCalendar(), null,
                    where, whereAry, CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");

            if (c != null && c.moveToFirst()) {
                int field_name = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                int field_type = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                int field_id = c.getColumnIndex("_id");
                int field_dis = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                int field_sync = c.getColumnIndex("sync_events");
                int field_color = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
                int field_vis = c.getColumnIndex(CalendarContract.Calendars.VISIBLE);

                // The cursor already sits on the first row from moveToFirst, so moveToNext comes
                // after each row is read.
                for (int i = 0; i < c.getCount(); ++i) {
                    CalendarFunc tmpNutzer = new CalendarFunc();
                    tmpNutzer.account = c.getString(field_name);
                    tmpNutzer.account_type = c.getString(field_type);
                    tmpNutzer.calId = c.getInt(field_id);
                    tmpNutzer.name = c.getString(field_dis);
                    tmpNutzer.is_synced = c.getInt(field_sync);
                    tmpNutzer.color = c.getInt(field_color);
                    tmpNutzer.visible = c.getInt(field_vis);
                    nutzerList.add(tmpNutzer);

                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return nutzerList;
    }

    /**
     * Never returns null: when no row matches or the query fails, the result is a blank object
     * with calId -1 and empty strings.
     */
    public static CalendarFunc getSystemCalendarFromID(final Context ctx, final int id){
        CalendarFunc result = new CalendarFunc();
        Cursor c = null;

        try {
            c = ctx.getContentResolver().query(CalendarContract.getUriCalendar(), null,
                    "_id=?", new String[] { Integer.toString(id) }, null);

            if (c != null && c.moveToFirst()) {
                result = new CalendarFunc();
                int field_name = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                int field_type = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                int field_id = c.getColumnIndex("_id");
                int field_dis = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                int field_sync = c.getColumnIndex("sync_events");
                int field_color = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
                int field_vis = c.getColumnIndex(CalendarContract.Calendars.VISIBLE);

                result.account = c.getString(field_name);
                result.account_type = c.getString(field_type);
                result.calId = c.getInt(field_id);
                result.name = c.getString(field_dis);
                result.is_synced = c.getInt(field_sync);
                result.color = c.getInt(field_color);
                result.visible = c.getInt(field_vis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return result;
    }

    /**
     * Returns the minutes of the first reminder row for the event, or -1 when there is none. This
     * method has no catch, so query and update errors reach the caller.
     */
    public static int getReminderTime(ContentResolver resolver, long event)
    {
        int reminder = -1;

        Cursor reminderCursor =
                resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, "event_id=?",
                        new String[]{Long.toString(event)}, null);

        if (reminderCursor != null && reminderCursor.moveToFirst()) {
            reminder = reminderCursor.getInt(0);
        }
        if (reminderCursor != null) reminderCursor.close();

        // Stortiere fehlerhaften Eintrag mit hasAlarm = 1 aus
        if(reminder == -1)
        {
            ContentValues values = new ContentValues();
            values.put("hasAlarm", 0);
            // Appending the event id to the Events URI limits the update to that one event, so no
            // selection is passed.
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event);
            resolver.update(updateUri, values, null, null);
        }

        return reminder;
    }
}
