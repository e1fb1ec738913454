/*
 * Maps the calendar provider's URIs, column names and constants that the app uses onto fields of
 * the same names in nested classes. Each value is taken directly from the platform class, so code
 * using these fields reads the same columns as the provider. The classes hold no state and are
 * only read.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.net.Uri;

/**
 * The constants of the device's calendar provider (authority com.android.calendar) that the app
 * uses, under the names of android.provider.CalendarContract.
 */
public final class CalendarContract {

    /**
     * Gives callers the URI of the calendars table without referring to the nested class.
     */
    public static Uri getUriCalendar() {
        return Calendars.CONTENT_URI;
    }

    /**
     * Base of Calendars, so the access-level column and the contributor level can also be reached
     * through Calendars.
     */
    public static class CalendarColumns {
        public static final String CALENDAR_ACCESS_LEVEL = android.provider.CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        /**
         * An access level; with the platform's ordering of levels, a calendar at or above this
         * value accepts new and changed events.
         */
        public static final int CAL_ACCESS_CONTRIBUTOR = android.provider.CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
    }

    /**
     * Columns of the calendars table: the owning account, the calendar's colour, its display name
     * and whether it is shown.
     */
    public static final class Calendars extends CalendarColumns {
        public static final Uri CONTENT_URI = android.provider.CalendarContract.Calendars.CONTENT_URI;
        public static final String ACCOUNT_NAME = android.provider.CalendarContract.Calendars.ACCOUNT_NAME;
        public static final String ACCOUNT_TYPE = android.provider.CalendarContract.Calendars.ACCOUNT_TYPE;
        public static final String CALENDAR_COLOR = android.provider.CalendarContract.Calendars.CALENDAR_COLOR;
        public static final String CALENDAR_DISPLAY_NAME = android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        public static final String VISIBLE = android.provider.CalendarContract.Calendars.VISIBLE;
    }

    /**
     * The columns of the events table that the app reads and writes, including start, end, all day
     * and the has-alarm flag.
     */
    public static final class Events {
        public static final Uri CONTENT_URI = android.provider.CalendarContract.Events.CONTENT_URI;
        public static final String _ID = android.provider.CalendarContract.Events._ID;
        public static final String ALL_DAY = android.provider.CalendarContract.Events.ALL_DAY;
        public static final String AVAILABILITY = android.provider.CalendarContract.Events.AVAILABILITY;
        public static final String CALENDAR_COLOR = android.provider.CalendarContract.Events.CALENDAR_COLOR;
        public static final String CALENDAR_ID = android.provider.CalendarContract.Events.CALENDAR_ID;
        public static final String DESCRIPTION = android.provider.CalendarContract.Events.DESCRIPTION;
        public static final String DISPLAY_COLOR = android.provider.CalendarContract.Events.DISPLAY_COLOR;
        /**
         * DTSTART and DTEND hold milliseconds since the epoch in UTC, the same unit that
         * Calendar.getTimeInMillis returns.
         */
        public static final String DTEND = android.provider.CalendarContract.Events.DTEND;
        public static final String DTSTART = android.provider.CalendarContract.Events.DTSTART;
        public static final String EVENT_COLOR = android.provider.CalendarContract.Events.EVENT_COLOR;
        public static final String EVENT_LOCATION = android.provider.CalendarContract.Events.EVENT_LOCATION;
        public static final String EVENT_TIMEZONE = android.provider.CalendarContract.Events.EVENT_TIMEZONE;
        public static final String HAS_ALARM = android.provider.CalendarContract.Events.HAS_ALARM;
        public static final String TITLE = android.provider.CalendarContract.Events.TITLE;
    }

    public static final class EventsEntity {
        public static final String EVENT_COLOR = android.provider.CalendarContract.EventsEntity.EVENT_COLOR;
    }

    /**
     * CONTENT_BY_DAY_URI is queried with a start and end day appended to its path, which returns
     * one row for each occurrence of a recurring event.
     */
    public static final class Instances {
        public static final Uri CONTENT_BY_DAY_URI = android.provider.CalendarContract.Instances.CONTENT_BY_DAY_URI;
        public static final String AVAILABILITY = android.provider.CalendarContract.Instances.AVAILABILITY;
        public static final String DISPLAY_COLOR = android.provider.CalendarContract.Instances.DISPLAY_COLOR;
    }

    /**
     * URI of the reminders table, where each row links a reminder time in minutes to an event.
     */
    public static final class Reminders {
        public static final Uri CONTENT_URI = android.provider.CalendarContract.Reminders.CONTENT_URI;
    }

    /**
     * URI of the attendees table, together with the platform's values for an attendee's status and
     * relationship to the event.
     */
    public static final class Attendees {
        public static final Uri CONTENT_URI = android.provider.CalendarContract.Attendees.CONTENT_URI;
        public static final int ATTENDEE_STATUS_ACCEPTED = android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
        public static final int ATTENDEE_STATUS_DECLINED = android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
        public static final int ATTENDEE_STATUS_INVITED = android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
        public static final int ATTENDEE_STATUS_TENTATIVE = android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
        public static final int RELATIONSHIP_ORGANIZER = android.provider.CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;
        public static final int RELATIONSHIP_PERFORMER = android.provider.CalendarContract.Attendees.RELATIONSHIP_PERFORMER;
        public static final int RELATIONSHIP_SPEAKER = android.provider.CalendarContract.Attendees.RELATIONSHIP_SPEAKER;
    }
}
