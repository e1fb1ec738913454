/*
 * Stand-in for the host device's calendar provider (authority com.android.calendar), which is not
 * part of the app. It keeps calendars, events, reminders and attendees in its own SQLite file and
 * computes the instances (one per stored event) from the events, under the provider's real column
 * names. A new install holds one local, writable calendar, as a new device does. An event's time
 * zone is kept as the caller names it; for an all-day event the caller must name UTC.
 */
package host.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int INSTANCES_WHEN = 5;
    private static final int INSTANCES_BY_DAY = 6;
    private static final int REMINDERS = 7;
    private static final int REMINDER_ID = 8;
    private static final int ATTENDEES = 9;
    private static final int ATTENDEE_ID = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES_WHEN);
        MATCHER.addURI(AUTHORITY, "instances/whenbyday/#/#", INSTANCES_BY_DAY);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDER_ID);
        MATCHER.addURI(AUTHORITY, "attendees", ATTENDEES);
        MATCHER.addURI(AUTHORITY, "attendees/#", ATTENDEE_ID);
    }

    /** Julian day of 1970-01-01. */
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final long DAY_MS = 86400000L;

    /** Columns of the events table besides _id; the events and instances views carry them all. */
    private static final String[] EVENT_COLUMNS = {
            "calendar_id", "title", "description", "eventLocation", "dtstart", "dtend", "duration",
            "allDay", "eventTimezone", "hasAlarm", "rrule", "rdate", "selfAttendeeStatus", "organizer",
            "guestsCanModify", "hasAttendeeData", "availability", "eventColor"
    };

    /** Calendar columns the events and instances views carry. */
    private static final String[] CALENDAR_VIEW_COLUMNS = {
            "account_name", "account_type", "calendar_displayName", "calendar_color",
            "calendar_access_level", "visible", "sync_events", "ownerAccount"
    };

    private Helper mHelper;
    /** The time zone the stored instances were computed in; null until the first instances query. */
    private String mInstancesTimezone;

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "calendar-host.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                    + "account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER, "
                    + "calendar_access_level INTEGER NOT NULL DEFAULT 0, visible INTEGER NOT NULL DEFAULT 1, "
                    + "sync_events INTEGER NOT NULL DEFAULT 0, ownerAccount TEXT, calendar_timezone TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, "
                    + "title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, "
                    + "duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, eventTimezone TEXT, "
                    + "hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT, "
                    + "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, organizer TEXT, "
                    + "guestsCanModify INTEGER NOT NULL DEFAULT 0, hasAttendeeData INTEGER NOT NULL DEFAULT 0, "
                    + "availability INTEGER NOT NULL DEFAULT 0, eventColor INTEGER)");
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, "
                    + "begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, "
                    + "endMinute INTEGER)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
                    + "minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
                    + "attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER NOT NULL DEFAULT 0, "
                    + "attendeeRelationship INTEGER NOT NULL DEFAULT 0, attendeeType INTEGER NOT NULL DEFAULT 0)");

            db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON calendars BEGIN "
                    + "DELETE FROM events WHERE calendar_id=old._id; END");
            db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events BEGIN "
                    + "DELETE FROM instances WHERE event_id=old._id; "
                    + "DELETE FROM reminders WHERE event_id=old._id; "
                    + "DELETE FROM attendees WHERE event_id=old._id; END");

            StringBuilder eventCols = new StringBuilder();
            for (String c : EVENT_COLUMNS) eventCols.append(", events.").append(c).append(" AS ").append(c);
            StringBuilder calCols = new StringBuilder();
            for (String c : CALENDAR_VIEW_COLUMNS) calCols.append(", calendars.").append(c).append(" AS ").append(c);
            db.execSQL("CREATE VIEW view_events AS SELECT events._id AS _id" + eventCols + calCols
                    + ", CASE WHEN events.eventColor IS NOT NULL THEN events.eventColor "
                    + "ELSE calendars.calendar_color END AS displayColor "
                    + "FROM events JOIN calendars ON events.calendar_id=calendars._id");

            StringBuilder viewCols = new StringBuilder();
            for (String c : EVENT_COLUMNS) viewCols.append(", view_events.").append(c).append(" AS ").append(c);
            for (String c : CALENDAR_VIEW_COLUMNS) viewCols.append(", view_events.").append(c).append(" AS ").append(c);
            db.execSQL("CREATE VIEW view_instances AS SELECT instances._id AS _id, instances.event_id AS event_id, "
                    + "instances.begin AS begin, instances.end AS end, instances.startDay AS startDay, "
                    + "instances.endDay AS endDay, instances.startMinute AS startMinute, "
                    + "instances.endMinute AS endMinute" + viewCols + ", view_events.displayColor AS displayColor "
                    + "FROM instances JOIN view_events ON instances.event_id=view_events._id");

            // The device's own calendar, as on a new phone.
            ContentValues local = new ContentValues();
            local.put("account_name", "Gerät");
            local.put("account_type", "LOCAL");
            local.put("name", "Kalender");
            local.put("calendar_displayName", "Kalender");
            local.put("calendar_color", 0xFF039BE5);
            local.put("calendar_access_level", 700);
            local.put("visible", 1);
            local.put("sync_events", 1);
            local.put("ownerAccount", "Gerät");
            local.put("calendar_timezone", TimeZone.getDefault().getID());
            db.insert("calendars", null, local);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new Helper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALENDARS: return "vnd.android.cursor.dir/calendar";
            case CALENDAR_ID: return "vnd.android.cursor.item/calendar";
            case EVENTS: return "vnd.android.cursor.dir/event";
            case EVENT_ID: return "vnd.android.cursor.item/event";
            case INSTANCES_WHEN:
            case INSTANCES_BY_DAY: return "vnd.android.cursor.dir/event-instance";
            case REMINDERS: return "vnd.android.cursor.dir/reminder";
            case REMINDER_ID: return "vnd.android.cursor.item/reminder";
            case ATTENDEES: return "vnd.android.cursor.dir/attendee";
            case ATTENDEE_ID: return "vnd.android.cursor.item/attendee";
            default: return null;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String where = null;
        String[] whereArgs = null;
        int match = MATCHER.match(uri);
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                qb.setTables("calendars");
                break;
            case EVENTS:
            case EVENT_ID:
                qb.setTables("view_events");
                break;
            case INSTANCES_WHEN:
            case INSTANCES_BY_DAY: {
                String timezone = TimeZone.getDefault().getID();
                if (!timezone.equals(mInstancesTimezone)) {
                    computeInstances(db, null, null);
                    mInstancesTimezone = timezone;
                }
                qb.setTables("view_instances");
                java.util.List<String> seg = uri.getPathSegments();
                // An instance is in the range when it starts before the range ends and ends after it starts.
                where = match == INSTANCES_BY_DAY ? "startDay<=? AND endDay>=?" : "begin<=? AND end>=?";
                whereArgs = new String[]{seg.get(3), seg.get(2)};
                break;
            }
            case REMINDERS:
            case REMINDER_ID:
                qb.setTables("reminders");
                break;
            case ATTENDEES:
            case ATTENDEE_ID:
                qb.setTables("attendees");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(db, projection, and(where, rowSelection(match, selection)),
                concat(whereArgs, rowSelectionArgs(match, uri, selectionArgs)), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                id = db.insertOrThrow("calendars", null, v);
                break;
            case EVENTS:
                if (v.getAsLong("calendar_id") == null) throw new IllegalArgumentException("New events must specify a calendar id");
                if (v.getAsLong("dtstart") == null) throw new IllegalArgumentException("DTSTART cannot be empty.");
                if (v.getAsLong("dtend") == null && v.getAsString("duration") == null) {
                    throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an event.");
                }
                if (TextUtils.isEmpty(v.getAsString("eventTimezone"))) throw new IllegalArgumentException("EVENT_TIMEZONE cannot be empty.");
                id = db.insertOrThrow("events", null, v);
                computeInstances(db, "_id=?", new String[]{Long.toString(id)});
                break;
            case REMINDERS:
                if (v.getAsLong("event_id") == null) throw new IllegalArgumentException("Reminders must have an event_id");
                id = db.insertOrThrow("reminders", null, v);
                updateHasAlarm(db, v.getAsString("event_id"));
                break;
            case ATTENDEES:
                if (v.getAsLong("event_id") == null) throw new IllegalArgumentException("Attendees must have an event_id");
                id = db.insertOrThrow("attendees", null, v);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        // Only this URI is notified, here as in update and delete, so a cursor from an instances
        // query is not told when an event changes; the platform provider notifies its root URI,
        // which reaches every observer under it.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        String where = rowSelection(match, selection);
        String[] args = rowSelectionArgs(match, uri, selectionArgs);
        ContentValues v = new ContentValues(values);
        int count;
        if (table.equals("events")) {
            // The ids are taken first: the new values may no longer match the selection.
            ArrayList<String> ids = new ArrayList<>();
            try (Cursor c = db.query("events", new String[]{"_id"}, where, args, null, null, null)) {
                while (c.moveToNext()) ids.add(c.getString(0));
            }
            count = db.update("events", v, where, args);
            for (String id : ids) computeInstances(db, "_id=?", new String[]{id});
        } else {
            count = db.update(table, v, where, args);
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        String where = rowSelection(match, selection);
        String[] args = rowSelectionArgs(match, uri, selectionArgs);
        ArrayList<String> eventIds = new ArrayList<>();
        if (table.equals("reminders")) {
            try (Cursor c = db.query("reminders", new String[]{"event_id"}, where, args, null, null, null)) {
                while (c.moveToNext()) eventIds.add(c.getString(0));
            }
        }
        int count = db.delete(table, where, args);
        for (String eventId : eventIds) updateHasAlarm(db, eventId);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID: return "calendars";
            case EVENTS:
            case EVENT_ID: return "events";
            case REMINDERS:
            case REMINDER_ID: return "reminders";
            case ATTENDEES:
            case ATTENDEE_ID: return "attendees";
            default: throw new IllegalArgumentException("Cannot write " + uri);
        }
    }

    /** An event's hasAlarm follows whether it has reminders. */
    private static void updateHasAlarm(SQLiteDatabase db, String eventId) {
        db.execSQL("UPDATE events SET hasAlarm=(SELECT COUNT(*)>0 FROM reminders WHERE event_id=?) WHERE _id=?",
                new Object[]{eventId, eventId});
    }

    /**
     * Rewrites the instance of each event matching the selection (all events for null): one per
     * event, with the event's id, its begin and end, and the days and minutes of both in the
     * local time zone, or in UTC for all-day events.
     */
    private static void computeInstances(SQLiteDatabase db, String selection, String[] args) {
        db.beginTransaction();
        try (Cursor c = db.query("events", new String[]{"_id", "dtstart", "dtend", "allDay"}, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                db.delete("instances", "_id=?", new String[]{id});
                if (c.isNull(1)) continue;
                long begin = c.getLong(1);
                // A duration is not read: without dtend the instance ends at its begin, whereas
                // the platform provider adds the duration to dtstart.
                long end = c.isNull(2) ? begin : c.getLong(2);
                TimeZone tz = c.getInt(3) == 1 ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();

                int startDay = julianDay(begin, tz);
                int startMinute = minuteOfDay(begin, tz);
                int endDay = julianDay(end, tz);
                int endMinute = minuteOfDay(end, tz);
                // An end at midnight counts as the end (24:00) of the day before.
                if (endMinute == 0 && endDay > startDay) {
                    endMinute = 24 * 60;
                    endDay--;
                }
                ContentValues v = new ContentValues();
                // The instance's _id equals its event's id here; in the platform provider each
                // instance has its own id and a recurring event has many.
                v.put("_id", id);
                v.put("event_id", id);
                v.put("begin", begin);
                v.put("end", end);
                v.put("startDay", startDay);
                v.put("endDay", endDay);
                v.put("startMinute", startMinute);
                v.put("endMinute", endMinute);
                db.insert("instances", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static int julianDay(long millis, TimeZone tz) {
        return (int) Math.floorDiv(millis + tz.getOffset(millis), DAY_MS) + EPOCH_JULIAN_DAY;
    }

    private static int minuteOfDay(long millis, TimeZone tz) {
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /** A URI that names one row narrows the selection to its _id. */
    private static boolean isRow(int match) {
        return match == CALENDAR_ID || match == EVENT_ID || match == REMINDER_ID || match == ATTENDEE_ID;
    }

    private static String rowSelection(int match, String selection) {
        return isRow(match) ? and("_id=?", selection) : selection;
    }

    private static String[] rowSelectionArgs(int match, Uri uri, String[] selectionArgs) {
        return isRow(match) ? concat(new String[]{Long.toString(ContentUris.parseId(uri))}, selectionArgs) : selectionArgs;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return TextUtils.isEmpty(b) ? null : b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null) return b;
        if (b == null) return a;
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
