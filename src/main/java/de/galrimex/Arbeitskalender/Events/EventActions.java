/*
 * Creates, changes and removes calendar events, their reminder and attendee rows and their
 * description, all through the content resolver taken from the context. EventInsert and
 * EventUpdate turn a CalendarEvents object into the same set of column values. They pick a
 * calendar id, fix start and end, add the optional text, then insert or update the row. For
 * all-day events the start is set to midnight; for timed events the end is pushed a day ahead when
 * it is not after the start. The reminder methods keep the event's hasAlarm column in step with
 * its reminder rows, and updateReminder relies on deleteReminder running before setReminder.
 */
package de.galrimex.Arbeitskalender.Events;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.UserStatusRecycleAdapter;
import de.galrimex.Arbeitskalender.Kalender.CalendarContract;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each instance is tied to one Context, and every query and write goes through the resolver
 * fetched once in the constructor.
 */
public class EventActions {

    private final Context mCtx;
    private final ContentResolver mCr;
    /**
     * Supplies the fallback calendar id, getAccountsID(0), used whenever the event has no calendar
     * id and the expert-mode lookup is not taken.
     */
    private AccountsDB accountsDB;

    public EventActions(Context mCtx)
    {
        this.mCtx = mCtx;
        this.mCr = this.mCtx.getContentResolver();
        this.accountsDB = new AccountsDB(this.mCtx);
    }

    /**
     * Writes the event's columns onto row eventID and returns the count the resolver reports. It
     * returns -1 when the expert-mode calendar lookup yields -1 or when the update throws
     * IllegalArgumentException.
     */
    public int EventUpdate(CalendarEvents events, long eventID){
        ContentValues cv = new ContentValues();

        if(events.EVENT_CALENDAR_ID != -1){
            cv.put("calendar_id", events.EVENT_CALENDAR_ID);
        }else if(new AppPreferences(this.mCtx).getCalendarExpert()){
            if(events.EVENT_KALENDER != null && events.EVENT_KALENDER_KONTO != null && events.EVENT_KALENDER_SYNCTYP != null){
                int systemID = CalendarFunc.getSystemCalendarID(this.mCtx, events.EVENT_KALENDER_KONTO, events.EVENT_KALENDER, events.EVENT_KALENDER_SYNCTYP);

                // A -1 from the lookup ends the method before anything is written, including the
                // attendee status change further down.
                if(systemID == -1)return -1;

                cv.put("calendar_id", systemID);
            }else{
                cv.put("calendar_id", accountsDB.getAccountsID(0));
            }
        }else{
            cv.put("calendar_id", accountsDB.getAccountsID(0));
        }

        cv.put ( "title", events.EVENT_TITLE);

        cv.put ("allDay", events.EVENT_ALLDAY);

        // All-day rows are built from EVENT_START alone, with hour, minute and second set to zero
        // in the default zone, so EVENT_ENDE plays no part here.
        if(events.EVENT_ALLDAY == 1){
            Calendar eventCalStart = Calendar.getInstance();
            eventCalStart.setTimeInMillis(events.EVENT_START);
            eventCalStart.set(Calendar.SECOND, 0);
            eventCalStart.set(Calendar.MINUTE, 0);
            eventCalStart.set(Calendar.HOUR_OF_DAY, 0);

            cv.put("dtstart", UtilsTime.setAlldayEvent( eventCalStart.getTimeInMillis() ));

            // An updated all-day event always spans exactly one day, unlike EventInsert, which
            // adds Allday_Days. For example, a start on the 3rd gives an end at midnight of the
            // 4th before setAlldayEvent is applied.
            eventCalStart.add(Calendar.DAY_OF_YEAR, 1);
            cv.put("dtend", UtilsTime.setAlldayEvent( eventCalStart.getTimeInMillis() ));
            // All-day times are stored with timezone UTC, while timed events below keep
            // EVENT_TIMEZONE.
            cv.put("eventTimezone", "UTC");
        }else{
            Calendar eventCalStart = Calendar.getInstance();
            Calendar eventCalEnde = Calendar.getInstance();

            // The start comes, in order of priority, from the punch-in Calendar, then from
            // Event_Start_Orginal for a multi-day event when it is not 0, else from EVENT_START.
            // The end likewise prefers punshOut over EVENT_ENDE.
            if(events.punshIn != null){
                eventCalStart.setTimeInMillis(events.punshIn.getTimeInMillis());
            }else if(events.isMoreDays && events.Event_Start_Orginal != 0L){
                eventCalStart.setTimeInMillis(events.Event_Start_Orginal);
            }else{
                eventCalStart.setTimeInMillis(events.EVENT_START);
            }

            if(events.punshOut != null){
                eventCalEnde.setTimeInMillis(events.punshOut.getTimeInMillis());
            }else{
                eventCalEnde.setTimeInMillis(events.EVENT_ENDE);
            }

            // an end not after the start is moved to the next day
            switch (eventCalEnde.compareTo(eventCalStart)) {
                case 0:
                case -1:
                    // Example: a start at 22:00 and an end at 06:00 on the same date compare as
                    // -1, so the end becomes 06:00 the next day, an eight-hour event; equal times
                    // give a 24-hour event.
                    eventCalEnde.add(Calendar.DAY_OF_MONTH, 1);
                    break;
            }

            cv.put("dtstart", eventCalStart.getTimeInMillis());
            cv.put("dtend", eventCalEnde.getTimeInMillis());
            cv.put("eventTimezone", events.EVENT_TIMEZONE);
        }

        // Description and location are only put when non-empty, so on update an empty value leaves
        // the stored column as it is instead of clearing it.
        if (events.EVENT_DESCRIPTION != null && events.EVENT_DESCRIPTION.length() > 0) {
            cv.put("description", events.EVENT_DESCRIPTION);
        }
        if (events.EVENT_LOCATION != null && events.EVENT_LOCATION.length() > 0) {
            cv.put("eventLocation", events.EVENT_LOCATION);
        }

        cv.put(CalendarContract.Events.AVAILABILITY, events.EVENT_VERFUEGBARKEIT);

        cv.put("hasAttendeeData", 1);

        // The attendee change runs only when the self status differs from its original and an
        // account name is known. It sets the new status on the attendee row matched by EVENT_ID
        // and the account as e-mail. It runs before the event update and its count is not checked,
        // so it stays applied even if the event update then fails.
        if(events.EVENT_SELF_ATTENDEE_STATUS_ORGINAL != events.EVENT_SELF_ATTENDEE_STATUS && events.EVENT_KALENDER_KONTO != null){
            ContentValues value = new ContentValues();
            value.put("attendeeStatus", events.EVENT_SELF_ATTENDEE_STATUS);
            mCr.update(CalendarContract.Attendees.CONTENT_URI, value, "event_id=? AND attendeeEmail=?", new String[]{ String.valueOf(events.EVENT_ID),events.EVENT_KALENDER_KONTO });
        }

        // Stays -1 only when the update throws IllegalArgumentException; otherwise it holds the
        // count the resolver returns.
        int result = -1;
        try {
            // The id is appended as an encoded path segment, which gives the same Events URI form
            // that ContentUris.withAppendedId builds in the other methods.
            result = mCr.update(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, Uri.encode(Long.toString(eventID))), cv, null, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Inserts a new event row and returns the Uri the resolver gives back. It returns null when no
     * calendar id is found or the expert lookup fails. From API 23 it also returns null when a
     * calendar permission is missing, and then shows a toast. The calendar is chosen in the same
     * order as in EventUpdate, and the chosen id is also kept in CalID for the check before
     * inserting.
     */
    public Uri EventInsert(CalendarEvents events){
        ContentValues cv = new ContentValues();
        int CalID = -1;
        AccountsDB db = new AccountsDB(this.mCtx);

        if(events.EVENT_CALENDAR_ID != -1){
            // The long id is narrowed to int for the -1 check, while the column itself receives
            // the full long value.
            CalID = (int) events.EVENT_CALENDAR_ID;
            cv.put("calendar_id", events.EVENT_CALENDAR_ID);
        }else if(new AppPreferences(this.mCtx).getCalendarExpert()){
            if(events.EVENT_KALENDER != null && events.EVENT_KALENDER_KONTO != null && events.EVENT_KALENDER_SYNCTYP != null){
                int systemID = CalendarFunc.getSystemCalendarID(this.mCtx, events.EVENT_KALENDER_KONTO, events.EVENT_KALENDER, events.EVENT_KALENDER_SYNCTYP);

                if(systemID == -1)return null;

                CalID = systemID;
                cv.put("calendar_id", systemID);
            }else{
                CalID = accountsDB.getAccountsID(0);
                cv.put("calendar_id", CalID);
            }
        }else{
            CalID = accountsDB.getAccountsID(0);
            cv.put("calendar_id", CalID);
        }

        cv.put ("title", events.EVENT_TITLE);

        cv.put ("allDay", events.EVENT_ALLDAY);

        if(events.EVENT_ALLDAY == 1){
            Calendar eventCalStart = Calendar.getInstance();
            eventCalStart.setTimeInMillis(events.EVENT_START);
            eventCalStart.set(Calendar.SECOND, 0);
            eventCalStart.set(Calendar.MINUTE, 0);
            eventCalStart.set(Calendar.HOUR_OF_DAY, 0);

            cv.put("dtstart", UtilsTime.setAlldayEvent( eventCalStart.getTimeInMillis() ));

            // Here the span is Allday_Days days. For example, 3 days from a start on the 10th
            // gives an end on the 13th, and 0 makes the end equal the start.
            eventCalStart.add(Calendar.DAY_OF_MONTH, events.Allday_Days);
            cv.put("dtend", UtilsTime.setAlldayEvent( eventCalStart.getTimeInMillis() ));
            cv.put("eventTimezone", "UTC");
        }else{
            Calendar eventCalStart = Calendar.getInstance();
            eventCalStart.setTimeInMillis(events.EVENT_START);

            Calendar eventCalEnde = Calendar.getInstance();
            eventCalEnde.setTimeInMillis(events.EVENT_ENDE);

            // an end not after the start is moved to the next day
            switch (eventCalEnde.compareTo(eventCalStart)) {
                case 0:
                case -1:
                    eventCalEnde.add(Calendar.DAY_OF_MONTH, 1);
                    break;
            }

            // dtstart takes EVENT_START as given, with none of the punch-in or multi-day sources
            // used in EventUpdate; only the end is shifted by the switch above.
            cv.put("dtstart", events.EVENT_START);
            cv.put("dtend", eventCalEnde.getTimeInMillis());

            cv.put("eventTimezone", events.EVENT_TIMEZONE);
        }

        if (events.EVENT_DESCRIPTION != null && events.EVENT_DESCRIPTION.length() > 0) {
            cv.put("description", events.EVENT_DESCRIPTION);
        }
        if (events.EVENT_LOCATION != null && events.EVENT_LOCATION.length() > 0) {
            cv.put("eventLocation", events.EVENT_LOCATION);
        }

        cv.put (CalendarContract.Events.AVAILABILITY, events.EVENT_VERFUEGBARKEIT);

        // This targets the attendee row of events.EVENT_ID. It runs before the insert below and
        // does not depend on it, so it happens even when CalID is -1 and nothing gets inserted.
        if(events.EVENT_SELF_ATTENDEE_STATUS_ORGINAL != events.EVENT_SELF_ATTENDEE_STATUS && events.EVENT_KALENDER_KONTO != null){
            ContentValues value = new ContentValues();
            value.put("attendeeStatus",events.EVENT_SELF_ATTENDEE_STATUS);
            mCr.update(CalendarContract.Attendees.CONTENT_URI, value, "event_id=? AND attendeeEmail=?", new String[]{ String.valueOf(events.EVENT_ID),events.EVENT_KALENDER_KONTO });
        }

        cv.put("hasAttendeeData", 1);

        Uri retVal = null;
        // CalID is the calendar chosen above. While it is -1 (no working calendar), nothing is
        // inserted and null is returned.
        if(CalID > -1){
            // From API 23, runtime permissions apply, so both WRITE_CALENDAR and READ_CALENDAR
            // must be granted. On older versions permissions are granted at install, so the insert
            // runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int hasWSPermission = mCtx.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
                if (hasWSPermission == PackageManager.PERMISSION_GRANTED) {
                    int hasRSPermission = mCtx.checkSelfPermission(Manifest.permission.READ_CALENDAR);
                    if (hasRSPermission == PackageManager.PERMISSION_GRANTED) {
                        retVal = mCr.insert(CalendarContract.Events.CONTENT_URI, cv);
                    }else{
                        Toast.makeText(mCtx, R.string.intro_page2_desc, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(mCtx, R.string.intro_page2_desc, Toast.LENGTH_LONG).show();
                }
            }else{
                retVal = mCr.insert(CalendarContract.Events.CONTENT_URI, cv);
            }
            db.close();
        }else{
            db.close();
            return null;
        }

        return retVal;
    }

    /**
     * Deletes the event row and returns true only when at least one row was removed; only then are
     * its reminder and attendee rows deleted by event_id. From API 23, a missing permission shows
     * a toast and returns false without deleting anything. A delete count of 0 also returns false
     * and leaves the child rows untouched.
     */
    public boolean EventDelete(long eventID){
        Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        String[] eventArgs = new String[]{Long.toString(eventID)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int hasWSPermission = mCtx.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
            if (hasWSPermission == PackageManager.PERMISSION_GRANTED) {
                int hasRSPermission = mCtx.checkSelfPermission(Manifest.permission.READ_CALENDAR);
                if (hasRSPermission == PackageManager.PERMISSION_GRANTED) {
                    int delete = mCr.delete(eventsUri, null, null);
                    if(delete != 0) {
                        mCr.delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", eventArgs);
                        mCr.delete(CalendarContract.Attendees.CONTENT_URI, "event_id=?", eventArgs);
                        return true;
                    }else return false;
                }else{
                    Toast.makeText(mCtx, R.string.intro_page2_desc, Toast.LENGTH_LONG).show();
                    return false;
                }
            }else{
                Toast.makeText(mCtx, R.string.intro_page2_desc, Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            int delete = mCr.delete(eventsUri, null, null);
            if(delete != 0) {
                mCr.delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", eventArgs);
                mCr.delete(CalendarContract.Attendees.CONTENT_URI, "event_id=?", eventArgs);
                return true;
            }else return false;
        }
    }

    /**
     * Returns the minutes of the first reminder row of the event, or -1 when there is none. In
     * that case it also writes hasAlarm 0 to the event, so the flag matches the lack of reminders.
     */
    public int getReminderTime(long eventID){
        int minutes = -1;
        Cursor reminderCursor = mCr.query(
                CalendarContract.Reminders.CONTENT_URI,
                new String[] { "minutes" },
                "event_id=?",
                new String[] { Long.toString(eventID) },
                null );

        // With several reminders only the first row is used, in the provider's default order,
        // since no sort order is passed.
        if (reminderCursor != null && reminderCursor.moveToFirst()) {
            minutes = reminderCursor.getInt(0);
            reminderCursor.close();
        }

        // Because -1 doubles as the no-reminder marker, a stored reminder of -1 minutes would also
        // clear hasAlarm.
        if(minutes == -1){
            ContentValues values = new ContentValues();
            values.put("hasAlarm", 0);

            Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
            mCr.update(eventsUri, values, null, null);
        }

        return minutes;
    }

    /**
     * Adds a reminder row with method 1 and the given lead time, then sets hasAlarm 1 on the
     * event. Any exception from either call returns false, and a reminder already inserted stays
     * in place if the later update throws.
     */
    public boolean setReminder(long eventID, int minutes){
        try {
            ContentValues values = new ContentValues();
            values.put("event_id", eventID);
            values.put("method", 1);
            values.put("minutes", minutes);
            mCr.insert(CalendarContract.Reminders.CONTENT_URI, values);

            Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

            ContentValues eventValues = new ContentValues();
            eventValues.put("hasAlarm", 1);

            mCr.update(eventsUri, eventValues, null,null);

            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Removes every reminder row of the event and clears hasAlarm, always returning true whatever
     * the delete count is.
     */
    public boolean deleteReminder(long eventID){

        mCr.delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", new String[]{Long.toString(eventID)});

        Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

        ContentValues values = new ContentValues();
        values.put("hasAlarm", 0);

        mCr.update(eventsUri, values, null,null);

        return true;
    }

    /**
     * The delete must come first because setReminder only adds a row, so skipping it would leave
     * the old reminders beside the new one. The result of setReminder is ignored, so true comes
     * back even if adding failed.
     */
    public boolean updateReminder(long eventID, int minutes){
        deleteReminder(eventID);
        setReminder(eventID, minutes);
        return true;
    }


    /**
     * Reads the description column of the event whose _id matches, returning an empty string when
     * the cursor is null or has no row.
     */
    public String readDescription(long eventID){
        String Description = "";
        Cursor description = mCr.query(CalendarContract.Events.CONTENT_URI, new String[]{"description"}, "_id=?", new String[]{Long.toString(eventID)}, null);
        if(description != null && description.moveToFirst()){
            Description = description.getString(0);
        }

        return Description;
    }

    /**
     * Despite the name, this overwrites the description column of the existing event row, exactly
     * as updateDescription does, rather than adding anything.
     */
    public void insertDescription(long eventID, String description) {
        Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        ContentValues value = new ContentValues();
        value.put("description", description);
        mCr.update(eventsUri, value, null, null);
    }

    public void updateDescription(long eventID, String description) {
        Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        ContentValues value = new ContentValues();
        value.put("description", description);
        mCr.update(eventsUri, value, null, null);
    }

    /**
     * Clears the description by storing an empty string rather than removing the value, and
     * readDescription returns that empty string as read.
     */
    public void deleteDescription(long eventID) {
        Uri eventsUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        ContentValues value = new ContentValues();
        value.put("description", "");
        mCr.update(eventsUri, value, null, null);
    }

    /**
     * Collects every attendee row of the event into UserShowAttendees objects, with the
     * relationship column going into isOwner. Any exception is printed and the rows read so far
     * are returned, and the cursor is closed in every case.
     */
    public ArrayList<UserStatusRecycleAdapter.UserShowAttendees> getAttendeesUserFromEvent(long eventID){
        String[] projection = {
                "_id",
                "attendeeName",
                "attendeeEmail",
                "attendeeStatus",
                "attendeeRelationship"
        };
        Cursor cursor = null;
        ArrayList<UserStatusRecycleAdapter.UserShowAttendees> userShowAttendees = new ArrayList<>();
        try {
            cursor = mCr.query(CalendarContract.Attendees.CONTENT_URI, projection,
                    "event_id=?",
                    new String[]{ String.valueOf(eventID) },
                    null);

            if(cursor != null && cursor.moveToFirst()){

                // Runs getCount() times after moveToFirst and calls moveToNext at the end of each
                // pass, so rows are added in cursor order.
                for (int i = 0; i < cursor.getCount(); i++){
                    UserStatusRecycleAdapter.UserShowAttendees userShowAttendee = new UserStatusRecycleAdapter.UserShowAttendees();
                    userShowAttendee._id = cursor.getInt(0);
                    userShowAttendee.Name = cursor.getString(1);
                    userShowAttendee.Email = cursor.getString(2);
                    userShowAttendee.Status = cursor.getInt(3);
                    userShowAttendee.isOwner = cursor.getInt(4);
                    userShowAttendees.add(userShowAttendee);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
        }
        return userShowAttendees;
    }

}
