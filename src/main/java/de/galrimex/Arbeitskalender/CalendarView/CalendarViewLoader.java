/*
 * Reads event instances from the Android calendar provider for a run of days, filters and adjusts
 * them for display, and collects them as CalendarEvents in a shared list. The constructor fixes
 * which calendars are queried: the selected accounts, plus the main calendar and, when enabled,
 * the holiday calendar. It also loads the categories used for colouring. setTimeRange must be
 * called before any load, because every loader reads mCalendarStart; setItemToLoad or setTimeRange
 * sets the day count. startLoading loads on a new thread and reports through the three callback
 * interfaces, while getEventList, getEventListWithDialogUpdate and getEventsSameThread load on the
 * calling thread and return the list.
 */
package de.galrimex.Arbeitskalender.CalendarView;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kalender.CalendarContract;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Instances keep state between loads: every load replaces mList with a new list, while
 * todayListItem and the filter flags persist, so one loader serves one view configuration at a
 * time.
 */
public class CalendarViewLoader {

    /**
     * Calendars whose IDs go into the query selection, built in the constructor from the selected
     * accounts and possibly extended with the main and holiday calendars; its order decides the
     * placeholder order shared by getCalendarWhere and getCalendarSelection.
     */
    private ArrayList<CalendarFunc> mSelectedCalendar;
    /**
     * Result of the latest load; each loader assigns a fresh list before filling it, so a
     * reference obtained from an earlier getEvents call keeps the old results.
     */
    private ArrayList<CalendarEvents> mList;
    /**
     * Main calendar from account slot 0; when it was not already selected it is added with
     * onlyCategoryShow set, so only its events whose title matches a category are kept.
     */
    private CalendarFunc mCalendarNormal;
    /**
     * Holiday calendar from account slot 1; its events get isHoliday when isFeiertag is set, and
     * the background loaders drop them entirely when isLoadFeiertag is false.
     */
    private CalendarFunc mCalendarHoliday;

    /**
     * When true, EventFromCursor and EventAsEventProperties run an extra Calendars query per event
     * to fill isWriteableCalendar.
     */
    private boolean writeableCalendarLoad;
    /**
     * Makes each full event read also query the Calendars table for display name, account name and
     * account type.
     */
    private boolean isCalendarNamesLoad = false;
    /**
     * Makes events with attendee data also query the Attendees table; this forces the
     * calendar-name lookup too, since getAttendees matches on EVENT_KALENDER.
     */
    private boolean isAttendeeMustLoad = false;
    /**
     * Read only by loadData and loadDataFastMehrtaegig; the synchronous getEventList variants keep
     * holiday events regardless.
     */
    private boolean isLoadFeiertag = true;
    /**
     * Holiday-marking flag, read from preferences in the constructor and again in startLoading;
     * the constructor clears it when the holiday calendar is the same as the main one.
     */
    private boolean isFeiertag;
    /**
     * Selects loadDataFastMehrtaegig instead of loadData in loadInBackground.
     */
    private boolean isMehrtaegigDisabled = false;

    private AppPreferences mAppPref;
    private ContentResolver mCr;
    private OnNewEventIsLoaded onEventLoadedCallback;
    private OnEventsLoadedFinish onEventsLoadedFinishCallback;
    /**
     * Number of days to load, counted from mCalendarStart; set directly by setItemToLoad or
     * derived by setTimeRange from an end day.
     */
    private int itemToLoad = 15;
    /**
     * First day of the range; null until setTimeRange runs, and all four loaders dereference it.
     */
    private Calendar mCalendarStart = null;
    /**
     * Index in mList of the first event that is today or later, or -1. Once it is set the loaders
     * stop looking and never reset it, so a caller must set it back to -1 to get a new report.
     */
    public int todayListItem = -1;
    private OnEventsTodayFound onEventsTodayFound;

    private EventActions mEventActions;

    /**
     * Categories whose names getKategorieColor matches exactly against event titles.
     */
    private ArrayList<Kategorie> mKategories;
    /**
     * Progress prefix for the dialog in getEventListWithDialogUpdate, built from a string resource
     * at the end of the constructor.
     */
    private String loadingString = "";

    /**
     * Resolves the main and holiday calendars, loads the categories and selected accounts, and
     * merges the two special calendars into the selection. The holiday calendar is resolved only
     * when the preference is on and its ID differs from the main one.
     */
    public CalendarViewLoader(Context context, OnNewEventIsLoaded onEventLoldedCall,
                              OnEventsLoadedFinish onEventsLoadedFinish, OnEventsTodayFound onEventsTodayFound, boolean writeableCalendarLoad) {

        mCr = context.getContentResolver();
        mAppPref = new AppPreferences(context);

        isFeiertag = mAppPref.getFeiertagEnable();

        AccountsDB mAccountsDB = new AccountsDB(context);
        KategorieDB mKategorieDB = new KategorieDB(context);

        // Account IDs for slots 0 and 1 of AccountsDB; -1 means no calendar is assigned, and an
        // empty CalendarFunc is used instead.
        int serverCal = mAccountsDB.getAccountsID(0);
        int serverCalHoliday = mAccountsDB.getAccountsID(1);

        if (serverCal != -1) {
            mCalendarNormal = CalendarFunc.getSystemCalendarFromID(context, serverCal);
            mCalendarNormal.selected = 1;
        } else {
            mCalendarNormal = new CalendarFunc();
        }

        // Checked first, so a holiday slot that points at the main calendar turns holiday marking
        // off instead of resolving the same calendar twice.
        if (isFeiertag && serverCal == serverCalHoliday) {
            mCalendarHoliday = new CalendarFunc();
            isFeiertag = false;
        } else if (serverCalHoliday != -1 && isFeiertag) {
            mCalendarHoliday = CalendarFunc.getSystemCalendarFromID(context, serverCalHoliday);
            mCalendarHoliday.selected = 1;
        } else {
            mCalendarHoliday = new CalendarFunc();
        }

        this.writeableCalendarLoad = writeableCalendarLoad;
        this.onEventLoadedCallback = onEventLoldedCall;
        this.onEventsLoadedFinishCallback = onEventsLoadedFinish;
        this.onEventsTodayFound = onEventsTodayFound;

        // Used only for reminder-time lookups of events that have an alarm.
        mEventActions = new EventActions(context);

        mKategories = mKategorieDB.KategorieListAsArrayList(0, 2);
        mSelectedCalendar = mAccountsDB.getSelectedAccountsMulti(2, true);

        // When mCalendarNormal is null the constructor stops here, leaving loadingString empty and
        // the special calendars out of the selection.
        if (mCalendarNormal == null) {
            return;
        }


        Boolean isFound = false;
        Boolean isHolidayFound = false;

        // One pass over the selection checks whether either special calendar is already in it, so
        // neither is added twice.
        for (int i = 0; i < mSelectedCalendar.size(); i++) {
            if (mSelectedCalendar.get(i).calId == mCalendarNormal.calId) {
                isFound = true;
            }

            if (isFeiertag && mSelectedCalendar.get(i).calId == mCalendarHoliday.calId) {
                isHolidayFound = true;
            }
        }

        // A main calendar the user did not select is still queried, but with onlyCategoryShow set,
        // so the loaders skip its uncategorised events; a calId of -1 means there is no main
        // calendar.
        if (!isFound && mCalendarNormal.calId != -1) {
            mCalendarNormal.onlyCategoryShow = true;
            mSelectedCalendar.add(mCalendarNormal);
        }

        // The holiday calendar is added without onlyCategoryShow, so all its events are kept.
        if (isFeiertag) {
            if (!isHolidayFound && mCalendarHoliday.calId != -1) {
                mSelectedCalendar.add(mCalendarHoliday);
            }
        }

        // Removes the literal ". . ." from the resource text and appends " : ", so the dialog
        // shows this prefix followed by a month name.
        loadingString = context.getString(R.string.uebersicht_mes4);
        loadingString = loadingString.replace(". . .", "");
        loadingString = loadingString + " : ";
    }

    /**
     * Re-reads the holiday preference before each background load, overwriting the value the
     * constructor computed, then returns at once while a new thread does the loading.
     */
    public void startLoading() {
        isFeiertag = mAppPref.getFeiertagEnable();
        loadInBackground();
    }

    /**
     * Called on the loading thread each time an event has been added to mList.
     */
    public interface OnNewEventIsLoaded {
        public void onEventLoad();
    }

    public void setWriteableCalendarLoad(boolean writeableCalendarLoad) {
        this.writeableCalendarLoad = writeableCalendarLoad;
    }

    public void setCalendarNamesLoad(boolean isSet) {
        this.isCalendarNamesLoad = isSet;
    }

    public void setAttendeeMustLoad(boolean isSet) {
        this.isAttendeeMustLoad = isSet;
    }

    /**
     * Only loadData and loadDataFastMehrtaegig read this flag.
     */
    public void setLoadFeiertag(boolean isLoad) {
        this.isLoadFeiertag = isLoad;
    }

    /**
     * Empties the current list in place, which also empties any list reference handed out earlier
     * by getEvents.
     */
    public void clearEventList() {
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * Called from the finally block of loadData and from a successful or failed
     * loadDataFastMehrtaegig, after its events are in mList.
     */
    public interface OnEventsLoadedFinish {
        public void onLoadedFinish();
    }

    /**
     * Receives the mList index of the first event that is today or later; it fires at most once
     * while todayListItem stays set.
     */
    public interface OnEventsTodayFound {
        public void onEventsTodayFound(int position);
    }

    /**
     * Each call starts a new thread; all callbacks then run on that thread, not on the UI thread,
     * so listeners that touch views must post to the UI thread themselves.
     */
    private void loadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isMehrtaegigDisabled) {
                    loadData();
                } else {
                    loadDataFastMehrtaegig();
                }
            }
        }).start();
    }

    /**
     * Alias of the expression at position 19 of EVENT_PROJECTION, which yields 1 when allDay is 1
     * or the instance lasts at least 86400000 ms, one full day. An instance from 09:00 to 09:00
     * the next day yields 1; one ending at 08:59 yields 0. The loaders use it to show long timed
     * events as all-day.
     */
    private static final String DISPLAY_AS_ALLDAY = "dispAllday";

    /**
     * Columns requested from the Instances table. The PROJECTION_*_INDEX constants below address
     * them by position, so inserting or reordering an entry means updating those constants.
     * Positions 8, 11, 12, 15 and 18 are fetched but no constant reads them.
     */
    private static final String[] EVENT_PROJECTION = new String[]{
            "title",                                    // 0  EVENTS_TITLE
            "eventLocation",                            // 1  EVENTS_EVENT_LOCATION
            "allDay",                                   // 2  EVENTS_ALL_DAY
            CalendarContract.Instances.DISPLAY_COLOR,   // 3  COLOR
            "eventTimezone",                            // 4  EVENTS_TIMEZONE
            "event_id",                                 // 5  EVENTS_EVENT_ID
            "begin",                                    // 6  EVENTS_BEGIN
            "end",                                      // 7  EVENTS_END
            "_id",                                      // 8  EVENTS_ID
            "startDay",                                 // 9  START_DAY
            "endDay",                                   // 10 END_DAY
            "startMinute",                              // 11 START_MINUTE
            "endMinute",                                // 12 END_MINUTE
            "hasAlarm",                                 // 13 HAS_ALARM
            "rrule",                                    // 14 RRULE
            "rdate",                                    // 15 RDATE
            "selfAttendeeStatus",                       // 16 SELF_ATTENDEE_STATUS
            "organizer",                                // 17 EVENTS_ORGANIZER
            "guestsCanModify",                          // 18 EVENTS_GUESTS_CAN_MODIFY
            "allDay=1 OR (end-begin)>=86400000 AS " + DISPLAY_AS_ALLDAY, // 19 EVENTS_DISPLAY_AS_ALLDAY
            "calendar_id",                              // 20 PROJECTION_CALENDAR_ID
            "description",                              // 21 PROJECTION_DESCRIPTION
            CalendarContract.Instances.AVAILABILITY,    // 22 PROJECTION_AVAILY
            "hasAttendeeData"                           // 23 PROJECTION_ATTENDEE
    };

    /**
     * Positions into EVENT_PROJECTION; each must equal the index of the column named in the
     * matching entry comment there.
     */
    private static final int PROJECTION_TITLE_INDEX = 0;
    private static final int PROJECTION_LOCATION_INDEX = 1;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_COLOR_INDEX = 3;
    private static final int PROJECTION_TIMEZONE_INDEX = 4;
    private static final int PROJECTION_EVENT_ID_INDEX = 5;
    private static final int PROJECTION_BEGIN_INDEX = 6;
    private static final int PROJECTION_END_INDEX = 7;
    private static final int PROJECTION_START_DAY_INDEX = 9;
    private static final int PROJECTION_END_DAY_INDEX = 10;
    private static final int PROJECTION_HAS_ALARM_INDEX = 13;
    private static final int PROJECTION_RRULE_INDEX = 14;
    private static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 16;
    private static final int PROJECTION_ORGANIZER_INDEX = 17;
    private static final int PROJECTION_DISPLAY_AS_ALLDAY = 19;
    private static final int PROJECTION_CALENDAR_ID = 20;
    private static final int PROJECTION_DESCRIPTION = 21;
    private static final int PROJECTION_AVAILY = 22;
    private static final int PROJECTION_ATTENDEE = 23;


    /**
     * Columns for the single-event lookup in EventAsEventProperties, which reads them by literal
     * position 0 to 15 rather than through constants.
     */
    private static final String[] PROJOCTION_EVENT_ALL = new String[]{
            "calendar_id",                           // 0  EVENT_CALENDAR_ID
            "title",                                 // 1  EVENT_EVENT_TITLE
            "dtstart",                               // 2  EVENT_EVENT_START
            "dtend",                                 // 3  EVENT_EVENT_ENDE
            "allDay",                                // 4  EVENT_EVENT_ALL_DAY
            "hasAlarm",                              // 5  EVENT_EVENT_ALARM
            "eventLocation",                         // 6  EVENT_EVENT_LOCATION
            "_id",                                   // 7  EVENT_EVENT_ID
            "description",                           // 8  EVENT_EVENT_DESCRIPTION
            "organizer",                             // 9  EVENT_EVENT_TERMIN_EIGENTUEMER
            "selfAttendeeStatus",                    // 10 EVENT_EVENT_TERMIN_BESTAETIGT
            "eventTimezone",                         // 11 EVENT_EVENT_TIMEZONE
            "hasAttendeeData",                       // 12 EVENT_EVENT_ATTENDEE
            "rrule",                                 // 13 EVENT_EVENT_RRULE
            CalendarContract.Events.CALENDAR_COLOR,  // 14 COLOR_CODE
            CalendarContract.Events.AVAILABILITY     // 15 EVENT_EVENT_VERFUEGBARKEIT
    };


    /**
     * Returns one argument per selected calendar, in the same order as the placeholders built by
     * getCalendarWhere, or null when nothing is selected.
     */
    private String[] getCalendarSelection() {
        String[] allCalIDS = null;
        if (mSelectedCalendar.size() > 0) {
            allCalIDS = new String[mSelectedCalendar.size()];
            for (int i = 0; i < mSelectedCalendar.size(); i++) {
                allCalIDS[i] = String.valueOf(mSelectedCalendar.get(i).calId);
            }
        }

        return allCalIDS;
    }

    /**
     * Builds the WHERE clause with one calendar_id placeholder per selected calendar and excludes
     * rows whose selfAttendeeStatus is 2. With two calendars the result is (calendar_id=? OR
     * calendar_id=?) AND selfAttendeeStatus != 2; the parentheses are needed because AND binds
     * tighter than OR. It returns null for an empty selection, which the loaders never reach
     * because they check the size first.
     */
    private String getCalendarWhere() {

        if (mSelectedCalendar.size() > 0) {

            StringBuilder selection = null;

            for (int i = 0; i < mSelectedCalendar.size(); i++) {
                if (i == 0) {
                    selection = new StringBuilder("calendar_id" + "=?");
                } else {
                    selection.append(" OR ").append("calendar_id").append("=?");
                }
            }

            // A single condition needs no parentheses, so the status filter is appended directly.
            if (mSelectedCalendar.size() == 1) {
                selection.append(" AND ").append("selfAttendeeStatus").append(" != ").append(2);
            } else {
                selection = new StringBuilder("(" + selection + ") AND " + "selfAttendeeStatus" + " != 2");
            }


            return selection.toString();
        }
        return null;
    }


    /**
     * Per-day loader: queries the Instances table once per day for itemToLoad days from
     * mCalendarStart, filters and adjusts each row, appends it to a new mList and fires the
     * per-event and today callbacks. Each day's query returns every instance that overlaps that
     * day, so a multi-day instance appears once per day it covers unless the multi-day preference
     * drops the later copies.
     */
    private void loadData() {
        mList = new ArrayList<>();
        Cursor newCursor = null;
        Calendar today_start = Calendar.getInstance();
        Calendar today_end = Calendar.getInstance();

        try {

            if (mSelectedCalendar.size() > 0) {

                for (int i = 0; i < itemToLoad; i++) {

                    // Both bounds are reset to mCalendarStart's day on every pass and then moved
                    // forward by i days, so day i of the range is computed independently of
                    // earlier passes.
                    today_start.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_start.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_end.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_end.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_start.setTimeZone(TimeZone.getDefault());
                    today_start.add(Calendar.DAY_OF_YEAR, i);
                    today_start.set(Calendar.SECOND, 0);
                    today_start.set(Calendar.MINUTE, 0);
                    today_start.set(Calendar.HOUR_OF_DAY, 0);

                    today_end.setTimeZone(TimeZone.getDefault());
                    // The end bound goes to midnight after day i and then back one minute, giving
                    // 23:59 of day i; for mCalendarStart on 5 March and i = 2, the range is 7
                    // March 00:00 to 7 March 23:59.
                    today_end.add(Calendar.DAY_OF_YEAR, i + 1);
                    today_end.set(Calendar.SECOND, 0);
                    today_end.set(Calendar.MINUTE, 0);
                    today_end.set(Calendar.HOUR_OF_DAY, 0);
                    today_end.set(Calendar.MILLISECOND, 0);

                    TimeZone timeZone = TimeZone.getDefault();

                    today_end.add(Calendar.MINUTE, -1);

                    // These Time copies of the bounds supply the Julian days for the URI, and the
                    // midnight and 23:59 values used to clamp displayed times.
                    Time mTime = new Time(Time.getCurrentTimezone());
                    mTime.set(today_start.getTimeInMillis());

                    Time eTime = new Time(Time.getCurrentTimezone());
                    eTime.set(today_end.getTimeInMillis());

                    final Uri.Builder builder = Uri.parse(CalendarContract.Instances.CONTENT_BY_DAY_URI.toString()).buildUpon();
                    // The by-day URI takes Julian day numbers for the first and last day; both
                    // bounds fall on the same date here, so each query covers exactly one day.
                    ContentUris.appendId(builder, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff));
                    ContentUris.appendId(builder, Time.getJulianDay(eTime.toMillis(false), eTime.gmtoff));

                    // The WHERE clause and its arguments are rebuilt from mSelectedCalendar on
                    // each pass.
                    newCursor = mCr.query(builder.build(), EVENT_PROJECTION, getCalendarWhere(), getCalendarSelection(), "begin" + " asc");

                    if (newCursor != null) {
                        if (newCursor.moveToFirst()) {
                            do {
                                // Inside do-while, continue jumps to the moveToNext condition, so
                                // a skipped row simply advances to the next one. Holiday rows are
                                // dropped here, before any per-event lookups run.
                                if (!isLoadFeiertag && newCursor.getInt(PROJECTION_CALENDAR_ID) == mCalendarHoliday.calId) {
                                    continue;
                                }
                                // Depending on the load flags, EventFromCursor can run several
                                // extra provider queries for this one row.
                                CalendarEvents mEvents = EventFromCursor(newCursor);
                                // The category colour replaces the provider colour; 0 means the
                                // title matches no category.
                                mEvents.EVENT_COLOR = getKategorieColor(mEvents.EVENT_TITLE);

                                // Drops rows of the implicitly added main calendar whose title has
                                // no category.
                                if (mEvents.EVENT_CALENDAR_ID == mCalendarNormal.calId && mCalendarNormal.onlyCategoryShow && mEvents.EVENT_COLOR == 0) {
                                    continue;
                                }

                                if (isFeiertag && mCalendarHoliday.calId != -1 && mEvents.EVENT_CALENDAR_ID == mCalendarHoliday.calId) {
                                    mEvents.isHoliday = true;
                                }

                                // The day comparison uses Event_Start_Orginal, which the later
                                // clamping of EVENT_START leaves unchanged.
                                Calendar mTempCal = Calendar.getInstance();
                                mTempCal.setTimeInMillis(mEvents.Event_Start_Orginal);

                                // With the multi-day preference on, an instance whose original
                                // start falls on a different day of year than day i is shown only
                                // on its first day. Only DAY_OF_YEAR is compared, not the year.
                                if (today_start.get(Calendar.DAY_OF_YEAR) != mTempCal.get(Calendar.DAY_OF_YEAR) && mAppPref.getShowMehrtaegig()) {
                                    continue;
                                }

                                // Marks instances that end after the midnight following day i; the
                                // 60000 ms offset undoes the minute subtracted from today_end.
                                if (mEvents.Event_Ende_Orginal > today_end.getTimeInMillis() + 60000) {
                                    mEvents.isDaysInFuture = true;
                                }

                                // Marks instances that began more than 30 seconds before day i's
                                // midnight, and moves the start of timed ones to that midnight so
                                // the list shows the part within the day.
                                if (today_start.getTimeInMillis() - mEvents.Event_Start_Orginal > 30000) {
                                    mEvents.isMoreDays = true;
                                    if (mEvents.EVENT_ALLDAY != 1) {
                                        mEvents.EVENT_START = mTime.toMillis(true);
                                    }
                                }

                                // All-day rows get the day's midnight and 23:59 as their start and
                                // end, replacing the converted provider times.
                                if (mEvents.EVENT_ALLDAY == 1) {
                                    mEvents.EVENT_START = mTime.toMillis(false);
                                    mEvents.EVENT_ENDE = eTime.toMillis(false);
                                }

                                mList.add(mEvents);

                                // compareTime is the instance begin with seconds and milliseconds
                                // cleared; all-day rows instead convert begin with the event's own
                                // time zone through UtilsTime.getAlldayEvent.
                                long compareTime = correctTime(newCursor.getLong(PROJECTION_BEGIN_INDEX), timeZone);

                                if (mEvents.EVENT_ALLDAY == 1) {
                                    compareTime = UtilsTime.getAlldayEvent(newCursor.getLong(PROJECTION_BEGIN_INDEX), mEvents.EVENT_TIMEZONE);
                                } else if (mEvents.EVENT_ALLDAY_DISPLAY == 1) {
                                    mEvents.EVENT_ALLDAY = 1;
                                }

                                // Picks the first event in list order whose comparison time is
                                // today or later; because rows arrive day by day in ascending
                                // begin order, this is the first current or upcoming event.
                                if (onEventsTodayFound != null && todayListItem == -1) {
                                    if (DateUtils.isToday(compareTime) || compareTime > Calendar.getInstance().getTimeInMillis()) {
                                        todayListItem = mList.size() - 1;
                                        onEventsTodayFound.onEventsTodayFound(todayListItem);
                                    }
                                }

                                if (onEventLoadedCallback != null) {
                                    onEventLoadedCallback.onEventLoad();
                                }

                            } while (newCursor.moveToNext());

                        }
                    }
                    today_start.add(Calendar.DAY_OF_YEAR, 1);
                    today_end.add(Calendar.DAY_OF_YEAR, 1);
                    // Each day's cursor is closed before the next pass reuses newCursor for a new
                    // query.
                    if (newCursor != null) {
                        newCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole load; the events gathered so far stay in mList.
            e.printStackTrace();
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
            // Runs in finally, so listeners learn that loading stopped even after a caught
            // exception.
            if (onEventsLoadedFinishCallback != null) {
                onEventsLoadedFinishCallback.onLoadedFinish();
            }
        }
    }


    /**
     * Single-query loader: one Instances query covers the whole range, from mCalendarStart's
     * midnight to 23:59 of the last day, so each instance appears once. It applies the same
     * filters as loadData, but measures them against that whole range instead of against each day.
     */
    private void loadDataFastMehrtaegig() {
        mList = new ArrayList<>();
        Cursor newCursor = null;


        Calendar today_start = Calendar.getInstance();
        Calendar today_end = Calendar.getInstance();

        // Returns before the try, so with no selected calendar the finish callback does not fire,
        // unlike loadData.
        if (mSelectedCalendar.size() == 0) {
            return;
        }

        try {

            // Tag Start

            today_start.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
            today_start.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

            today_end.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
            today_end.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

            today_start.setTimeZone(TimeZone.getDefault());
            today_start.set(Calendar.SECOND, 0);
            today_start.set(Calendar.MINUTE, 0);
            today_start.set(Calendar.HOUR_OF_DAY, 0);

            // Tag Ende
            today_end.setTimeZone(TimeZone.getDefault());
            // Adding itemToLoad days and then subtracting a minute ends the range at 23:59 of its
            // last day; for itemToLoad = 15 from 1 March, the end is 15 March 23:59.
            today_end.add(Calendar.DAY_OF_YEAR, itemToLoad);
            today_end.set(Calendar.SECOND, 0);
            today_end.set(Calendar.MINUTE, 0);
            today_end.set(Calendar.HOUR_OF_DAY, 0);
            today_end.set(Calendar.MILLISECOND, 0);

            TimeZone timeZone = TimeZone.getDefault();

            today_end.add(Calendar.MINUTE, -1);

            Time mTime = new Time(Time.getCurrentTimezone());
            mTime.set(today_start.getTimeInMillis());

            Time eTime = new Time(Time.getCurrentTimezone());
            eTime.set(today_end.getTimeInMillis());

            final Uri.Builder builder = Uri.parse(CalendarContract.Instances.CONTENT_BY_DAY_URI.toString()).buildUpon();
            ContentUris.appendId(builder, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff));
            ContentUris.appendId(builder, Time.getJulianDay(eTime.toMillis(false), eTime.gmtoff));

            newCursor = mCr.query(builder.build(), EVENT_PROJECTION, getCalendarWhere(), getCalendarSelection(), "begin" + " asc");

            if (newCursor != null) {

                if (newCursor.moveToFirst()) {
                    do {
                        if (!isLoadFeiertag && newCursor.getInt(PROJECTION_CALENDAR_ID) == mCalendarHoliday.calId) {
                            continue;
                        }

                        CalendarEvents mEvents = EventFromCursor(newCursor);
                        mEvents.EVENT_COLOR = getKategorieColor(mEvents.EVENT_TITLE);

                        if (mEvents.EVENT_CALENDAR_ID == mCalendarNormal.calId && mCalendarNormal.onlyCategoryShow && mEvents.EVENT_COLOR == 0) {
                            continue;
                        }

                        if (isFeiertag && mCalendarHoliday.calId != -1 && mEvents.EVENT_CALENDAR_ID == mCalendarHoliday.calId) {
                            mEvents.isHoliday = true;
                        }

                        Calendar mTempCal = Calendar.getInstance();
                        mTempCal.setTimeInMillis(mEvents.Event_Start_Orginal);

                        // today_start stays on the first day of the range, so this compares each
                        // instance's start day with that first day.
                        if (today_start.get(Calendar.DAY_OF_YEAR) != mTempCal.get(Calendar.DAY_OF_YEAR) && mAppPref.getShowMehrtaegig()) {
                            continue;
                        }

                        // isDaysInFuture and isMoreDays are measured against the ends of the whole
                        // range rather than against a single day.
                        if (mEvents.Event_Ende_Orginal > today_end.getTimeInMillis() + 60000) {
                            mEvents.isDaysInFuture = true;
                        }

                        if (today_start.getTimeInMillis() - mEvents.Event_Start_Orginal > 30000) {
                            mEvents.isMoreDays = true;
                            if (mEvents.EVENT_ALLDAY != 1) {
                                mEvents.EVENT_START = mTime.toMillis(true);
                            }
                        }

                        // All-day rows take the start of the first day and 23:59 of the last day
                        // of the range as their times.
                        if (mEvents.EVENT_ALLDAY == 1) {
                            mEvents.EVENT_START = mTime.toMillis(false);
                            mEvents.EVENT_ENDE = eTime.toMillis(false);
                        }


                        long compareTime = correctTime(newCursor.getLong(PROJECTION_BEGIN_INDEX), timeZone);

                        if (mEvents.EVENT_ALLDAY == 1) {
                            compareTime = UtilsTime.getAlldayEvent(newCursor.getLong(PROJECTION_BEGIN_INDEX), mEvents.EVENT_TIMEZONE);
                        } else if (mEvents.EVENT_ALLDAY_DISPLAY == 1) {
                            mEvents.EVENT_ALLDAY = 1;
                        }

                        // The row is added after the display-all-day promotion, and that promotion
                        // comes after the clamping, so promoted rows still keep their provider
                        // times.
                        mList.add(mEvents);

                        if (onEventsTodayFound != null && todayListItem == -1) {
                            if (DateUtils.isToday(compareTime) || compareTime > Calendar.getInstance().getTimeInMillis()) {
                                todayListItem = mList.size() - 1;
                                onEventsTodayFound.onEventsTodayFound(todayListItem);
                            }
                        }

                        if (onEventLoadedCallback != null) {
                            onEventLoadedCallback.onEventLoad();
                        }

                    } while (newCursor.moveToNext());

                    newCursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
            if (onEventsLoadedFinishCallback != null) {
                onEventsLoadedFinishCallback.onLoadedFinish();
            }
        }
    }


    /**
     * Clears seconds and milliseconds of the instant as seen in the given zone; setTimeZone keeps
     * the instant, so 10:15:42.500 local time becomes 10:15:00.000 of the same day.
     */
    private long correctTime(long inMillis, TimeZone timeZone) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(inMillis);
        mCal.setTimeZone(timeZone);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);

        return mCal.getTimeInMillis();
    }

    /**
     * Synchronous variant of loadData for ItemToLoad days. It fires no callbacks, never touches
     * todayListItem and keeps holiday rows regardless of isLoadFeiertag. The argument applies only
     * to this call, leaving the itemToLoad field unchanged.
     */
    public ArrayList<CalendarEvents> getEventList(int ItemToLoad) {

        Cursor newCursor = null;
        mList = new ArrayList<CalendarEvents>();
        Calendar today_start = GregorianCalendar.getInstance(TimeZone.getDefault());
        Calendar today_end = GregorianCalendar.getInstance(TimeZone.getDefault());

        try {
            if (mSelectedCalendar.size() > 0) {

                for (int i = 0; i < ItemToLoad; i++) {

                    today_start.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_start.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_end.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_end.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_start.setTimeZone(TimeZone.getDefault());
                    today_start.add(Calendar.DAY_OF_YEAR, i);
                    today_start.set(Calendar.SECOND, 0);
                    today_start.set(Calendar.MINUTE, 0);
                    today_start.set(Calendar.HOUR_OF_DAY, 0);

                    today_end.setTimeZone(TimeZone.getDefault());
                    today_end.add(Calendar.DAY_OF_YEAR, i + 1);
                    today_end.set(Calendar.SECOND, 0);
                    today_end.set(Calendar.MINUTE, 0);
                    today_end.set(Calendar.HOUR_OF_DAY, 0);

                    today_end.add(Calendar.MINUTE, -1);

                    Time mTime = new Time(Time.getCurrentTimezone());
                    mTime.set(today_start.getTimeInMillis());

                    Time eTime = new Time(Time.getCurrentTimezone());
                    eTime.set(today_end.getTimeInMillis());

                    final Uri.Builder builder = Uri.parse(CalendarContract.Instances.CONTENT_BY_DAY_URI.toString()).buildUpon();
                    ContentUris.appendId(builder, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff));
                    ContentUris.appendId(builder, Time.getJulianDay(eTime.toMillis(false), eTime.gmtoff));

                    newCursor = mCr.query(builder.build(), EVENT_PROJECTION, getCalendarWhere(), getCalendarSelection(), "begin" + " asc");

                    if (newCursor != null) {

                        if (newCursor.moveToFirst()) {
                            do {
                                CalendarEvents mEvents = EventFromCursor(newCursor);
                                mEvents.EVENT_COLOR = getKategorieColor(mEvents.EVENT_TITLE);

                                if (mEvents.EVENT_CALENDAR_ID == mCalendarNormal.calId && mCalendarNormal.onlyCategoryShow && mEvents.EVENT_COLOR == 0) {
                                    continue;
                                }

                                if (isFeiertag && mCalendarHoliday.calId != -1 && mEvents.EVENT_CALENDAR_ID == mCalendarHoliday.calId) {
                                    mEvents.isHoliday = true;
                                }

                                Calendar mTempCal = Calendar.getInstance();
                                mTempCal.setTimeInMillis(mEvents.Event_Start_Orginal);

                                if (today_start.get(Calendar.DAY_OF_YEAR) != mTempCal.get(Calendar.DAY_OF_YEAR) && mAppPref.getShowMehrtaegig()) {
                                    continue;
                                }

                                // Here the display-all-day promotion comes before the clamping, so
                                // each day's copy of a timed instance lasting a day or more, such
                                // as 20:00 to 21:00 the next day, gets that day's midnight and
                                // 23:59 as its times.
                                if (mEvents.EVENT_ALLDAY_DISPLAY == 1) {
                                    mEvents.EVENT_ALLDAY = 1;
                                }

                                if (mEvents.Event_Ende_Orginal > today_end.getTimeInMillis() + 60000) {
                                    mEvents.isDaysInFuture = true;
                                }

                                if (today_start.getTimeInMillis() - mEvents.Event_Start_Orginal > 30000) {
                                    mEvents.isMoreDays = true;


                                    if (mEvents.EVENT_ALLDAY != 1) {
                                        mEvents.EVENT_START = mTime.toMillis(true);
                                    }
                                }


                                if (mEvents.EVENT_ALLDAY == 1) {
                                    mEvents.EVENT_START = mTime.toMillis(false);
                                    mEvents.EVENT_ENDE = eTime.toMillis(false);

                                }

                                mList.add(mEvents);

                            } while (newCursor.moveToNext());
                        }
                    }
                    if (newCursor != null) {
                        newCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
        }
        return mList;
    }

    /**
     * Synchronous loader that also reports progress in a dialog. Rows are read with
     * EventSmallFromCursor, and isDaysInFuture, the all-day clamping and the display-all-day
     * promotion are skipped. When a kept row belongs to a day whose month differs from the last
     * one reported, the month name is posted to the UI thread for the dialog.
     */
    public ArrayList<CalendarEvents> getEventListWithDialogUpdate(int ItemToLoad, final Activity activity, final MaterialDialog mPD) {

        Cursor newCursor = null;
        mList = new ArrayList<CalendarEvents>();
        final Calendar today_start = GregorianCalendar.getInstance(TimeZone.getDefault());
        Calendar today_end = GregorianCalendar.getInstance(TimeZone.getDefault());

        // Month name in the device locale, appended to loadingString.
        final SimpleDateFormat month_date = new SimpleDateFormat("MMMM", Locale.getDefault());
        // Holds the last reported Calendar.MONTH value; it starts at -1, so the first kept row
        // always triggers an update.
        int oldListPosition = -1;
        try {
            if (mSelectedCalendar.size() > 0) {

                for (int i = 0; i < ItemToLoad; i++) {

                    today_start.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_start.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_end.set(Calendar.YEAR, mCalendarStart.get(Calendar.YEAR));
                    today_end.set(Calendar.DAY_OF_YEAR, mCalendarStart.get(Calendar.DAY_OF_YEAR));

                    today_start.setTimeZone(TimeZone.getDefault());
                    today_start.add(Calendar.DAY_OF_YEAR, i);
                    today_start.set(Calendar.SECOND, 0);
                    today_start.set(Calendar.MINUTE, 0);
                    today_start.set(Calendar.HOUR_OF_DAY, 0);

                    today_end.setTimeZone(TimeZone.getDefault());
                    today_end.add(Calendar.DAY_OF_YEAR, i + 1);
                    today_end.set(Calendar.SECOND, 0);
                    today_end.set(Calendar.MINUTE, 0);
                    today_end.set(Calendar.HOUR_OF_DAY, 0);

                    today_end.add(Calendar.MINUTE, -1);

                    Time mTime = new Time(Time.getCurrentTimezone());
                    mTime.set(today_start.getTimeInMillis());

                    Time eTime = new Time(Time.getCurrentTimezone());
                    eTime.set(today_end.getTimeInMillis());

                    final Uri.Builder builder = Uri.parse(CalendarContract.Instances.CONTENT_BY_DAY_URI.toString()).buildUpon();
                    ContentUris.appendId(builder, Time.getJulianDay(mTime.toMillis(false), mTime.gmtoff));
                    ContentUris.appendId(builder, Time.getJulianDay(eTime.toMillis(false), eTime.gmtoff));

                    newCursor = mCr.query(builder.build(), EVENT_PROJECTION, getCalendarWhere(), getCalendarSelection(), "begin" + " asc");

                    if (newCursor != null) {

                        if (newCursor.moveToFirst()) {
                            do {
                                // The small reader runs no per-event provider queries, which keeps
                                // this loop lighter over long ranges.
                                CalendarEvents mEvents = EventSmallFromCursor(newCursor);
                                mEvents.EVENT_COLOR = getKategorieColor(mEvents.EVENT_TITLE);

                                if (mEvents.EVENT_CALENDAR_ID == mCalendarNormal.calId && mCalendarNormal.onlyCategoryShow && mEvents.EVENT_COLOR == 0) {
                                    continue;
                                }

                                if (isFeiertag && mCalendarHoliday.calId != -1 && mEvents.EVENT_CALENDAR_ID == mCalendarHoliday.calId) {
                                    mEvents.isHoliday = true;
                                }

                                Calendar mTempCal = Calendar.getInstance();
                                mTempCal.setTimeInMillis(mEvents.Event_Start_Orginal);

                                if (today_start.get(Calendar.DAY_OF_YEAR) != mTempCal.get(Calendar.DAY_OF_YEAR) && mAppPref.getShowMehrtaegig()) {
                                    continue;
                                }

                                if (today_start.getTimeInMillis() - mEvents.Event_Start_Orginal > 30000) {
                                    mEvents.isMoreDays = true;
                                    if (mEvents.EVENT_ALLDAY != 1) {
                                        mEvents.EVENT_START = mTime.toMillis(true);
                                    }
                                }

                                mList.add(mEvents);

                                // Only months that contain at least one kept event produce an
                                // update, and a null activity or dialog turns the updates off
                                // entirely.
                                if (activity != null && mPD != null && oldListPosition != today_start.get(Calendar.MONTH)) {
                                    oldListPosition = today_start.get(Calendar.MONTH);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog may have been dismissed before the posted
                                            // runnable runs, so its text is set only while it is
                                            // still showing.
                                            if (mPD.isShowing()) {
                                                String mPDMessageAdd = month_date.format(today_start.getTime());
                                                mPD.setContent(loadingString + mPDMessageAdd);
                                            }
                                        }
                                    });
                                }

                            } while (newCursor.moveToNext());
                        }
                    }
                    if (newCursor != null) {
                        newCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (newCursor != null) {
                newCursor.close();
            }
        }
        return mList;
    }

    /**
     * Reads only the columns the overview needs, without per-event provider lookups. Any read
     * error falls back to the full EventFromCursor on the same row. EVENT_TIMEZONE is left
     * unset.
     */
    private CalendarEvents EventSmallFromCursor(Cursor eCursor) {
        CalendarEvents mEvents = new CalendarEvents();

        try {

            mEvents.EVENT_TITLE = eCursor.getString(PROJECTION_TITLE_INDEX);
            mEvents.EVENT_ALLDAY = eCursor.getInt(PROJECTION_ALL_DAY_INDEX);
            mEvents.EVENT_ALLDAY_DISPLAY = eCursor.getInt(PROJECTION_DISPLAY_AS_ALLDAY);
            mEvents.EVENT_CALENDAR_ID = eCursor.getInt(PROJECTION_CALENDAR_ID);

            String TimeZoneStr = TimeZone.getDefault().getID();

            // All-day begin and end are converted with the device zone ID through
            // UtilsTime.getAlldayEvent; timed rows keep the provider millisecond values.
            if (mEvents.EVENT_ALLDAY == 1) {
                mEvents.EVENT_START = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZoneStr);
                mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZoneStr);

                mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZoneStr);
                mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZoneStr);
            } else {
                mEvents.EVENT_START = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                mEvents.EVENT_ENDE = eCursor.getLong(PROJECTION_END_INDEX);

                mEvents.Event_Start_Orginal = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                mEvents.Event_Ende_Orginal = eCursor.getLong(PROJECTION_END_INDEX);
            }
            mEvents.EVENT_START_DAY = eCursor.getLong(PROJECTION_START_DAY_INDEX);
            mEvents.EVENT_ENDE_DAY = eCursor.getLong(PROJECTION_END_DAY_INDEX);
            mEvents.EVENT_ID = eCursor.getInt(PROJECTION_EVENT_ID_INDEX);

            return mEvents;
        } catch (Exception e) {
            // The fallback reads the same cursor position again and runs any per-event lookups
            // that the load flags enable.
            return EventFromCursor(eCursor);
        }
    }


    /**
     * Builds a full event from the current Instances row and adds the per-event queries the flags
     * request: Calendars access level, the reminder time when hasAlarm is set, calendar names and
     * attendees. On an SQLiteException the row is read again with a reduced field set; if that
     * also fails, the event is returned partly filled.
     */
    private CalendarEvents EventFromCursor(Cursor eCursor) {
        CalendarEvents mEvents = new CalendarEvents();

        try {

            mEvents.EVENT_CALENDAR_ID = eCursor.getInt(PROJECTION_CALENDAR_ID);

            if (writeableCalendarLoad) {
                mEvents.isWriteableCalendar = isWriteableCalendar(mEvents.EVENT_CALENDAR_ID);
            }

            mEvents.EVENT_TITLE = eCursor.getString(PROJECTION_TITLE_INDEX);
            mEvents.EVENT_ALLDAY = eCursor.getInt(PROJECTION_ALL_DAY_INDEX);
            mEvents.EVENT_ALLDAY_DISPLAY = eCursor.getInt(PROJECTION_DISPLAY_AS_ALLDAY);
            mEvents.EVENT_TIMEZONE = eCursor.getString(PROJECTION_TIMEZONE_INDEX);
            // CALENDAR_COLOR holds the provider display colour; EVENT_COLOR is left to the caller,
            // which sets it from the category.
            mEvents.CALENDAR_COLOR = eCursor.getInt(PROJECTION_COLOR_INDEX);

            String TimeZoneStr = TimeZone.getDefault().getID();

            // A non-null rrule marks the instance as part of a recurring series.
            mEvents.isRecurennce = !(eCursor.getString(PROJECTION_RRULE_INDEX) == null);

            if (mEvents.EVENT_ALLDAY == 1) {
                mEvents.EVENT_START = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZoneStr);
                mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZoneStr);

                mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZoneStr);
                mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZoneStr);
            } else {
                mEvents.EVENT_START = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                mEvents.EVENT_ENDE = eCursor.getLong(PROJECTION_END_INDEX);

                mEvents.Event_Start_Orginal = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                mEvents.Event_Ende_Orginal = eCursor.getLong(PROJECTION_END_INDEX);
            }
            mEvents.EVENT_START_DAY = eCursor.getLong(PROJECTION_START_DAY_INDEX);
            mEvents.EVENT_ENDE_DAY = eCursor.getLong(PROJECTION_END_DAY_INDEX);
            mEvents.EVENT_ID = eCursor.getInt(PROJECTION_EVENT_ID_INDEX);

            mEvents.EVENT_ALARM = eCursor.getInt(PROJECTION_HAS_ALARM_INDEX);

            if (mEvents.EVENT_ALARM != 0) {
                // The reminder time comes from a separate lookup through EventActions, one for
                // each event that has an alarm.
                mEvents.EVENT_ALARM_TIME = mEventActions.getReminderTime(mEvents.EVENT_ID);
            }

            mEvents.EVENT_LOCATION = eCursor.getString(PROJECTION_LOCATION_INDEX);
            mEvents.EVENT_DESCRIPTION = eCursor.getString(PROJECTION_DESCRIPTION);

            mEvents.EVENT_SELF_ATTENDEE_STATUS = eCursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
            mEvents.EVENT_SELF_ATTENDEE_STATUS_ORGINAL = eCursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
            mEvents.EVENT_TERMIN_EIGENTUEMER = eCursor.getInt(PROJECTION_ORGANIZER_INDEX);
            mEvents.EVENT_ATTENDEE = eCursor.getInt(PROJECTION_ATTENDEE);
            mEvents.EVENT_VERFUEGBARKEIT = eCursor.getInt(PROJECTION_AVAILY);

            if (isCalendarNamesLoad) {
                getCalendarNames(mEvents);
            }

            // getAttendees matches attendees against EVENT_KALENDER, so the calendar names are
            // loaded first if the names flag did not already load them.
            if (isAttendeeMustLoad && mEvents.EVENT_ATTENDEE == 1) {
                if (!isCalendarNamesLoad) {
                    getCalendarNames(mEvents);
                }
                getAttendees(mEvents);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();

            // Fallback after an SQLiteException: repeats the main reads with a smaller field set
            // and also stores the display colour in EVENT_COLOR. Start and end day, availability
            // and the original self-attendee status stay unset.
            try {
                mEvents.EVENT_CALENDAR_ID = eCursor.getInt(PROJECTION_CALENDAR_ID);

                if (writeableCalendarLoad) {
                    mEvents.isWriteableCalendar = isWriteableCalendar(mEvents.EVENT_CALENDAR_ID);
                }

                mEvents.EVENT_TITLE = eCursor.getString(PROJECTION_TITLE_INDEX);
                mEvents.EVENT_ALLDAY = eCursor.getInt(PROJECTION_ALL_DAY_INDEX);

                mEvents.EVENT_TIMEZONE = eCursor.getString(PROJECTION_TIMEZONE_INDEX);

                mEvents.EVENT_COLOR = eCursor.getInt(PROJECTION_COLOR_INDEX);
                mEvents.CALENDAR_COLOR = mEvents.EVENT_COLOR;

                mEvents.isRecurennce = !(eCursor.getString(PROJECTION_RRULE_INDEX) == null);

                if (mEvents.EVENT_ALLDAY == 1) {
                    mEvents.EVENT_START = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZone.getDefault().getDisplayName());
                    mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZone.getDefault().getDisplayName());

                    mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_BEGIN_INDEX), TimeZone.getDefault().getDisplayName());
                    mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(PROJECTION_END_INDEX), TimeZone.getDefault().getDisplayName());
                } else {
                    mEvents.EVENT_START = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                    mEvents.EVENT_ENDE = eCursor.getLong(PROJECTION_END_INDEX);

                    mEvents.Event_Start_Orginal = eCursor.getLong(PROJECTION_BEGIN_INDEX);
                    mEvents.Event_Ende_Orginal = eCursor.getLong(PROJECTION_END_INDEX);
                }
                mEvents.EVENT_ID = eCursor.getLong(PROJECTION_EVENT_ID_INDEX);

                mEvents.EVENT_ALARM = eCursor.getInt(PROJECTION_HAS_ALARM_INDEX);

                if (mEvents.EVENT_ALARM != 0) {
                    mEvents.EVENT_ALARM_TIME = mEventActions.getReminderTime(mEvents.EVENT_ID);
                }

                mEvents.EVENT_LOCATION = eCursor.getString(PROJECTION_LOCATION_INDEX);
                mEvents.EVENT_DESCRIPTION = eCursor.getString(PROJECTION_DESCRIPTION);

                mEvents.EVENT_SELF_ATTENDEE_STATUS = eCursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
                mEvents.EVENT_TERMIN_EIGENTUEMER = eCursor.getInt(PROJECTION_ORGANIZER_INDEX);
                mEvents.EVENT_ATTENDEE = eCursor.getInt(PROJECTION_ATTENDEE);

                if (isCalendarNamesLoad) {
                    getCalendarNames(mEvents);
                }

                if (isAttendeeMustLoad && mEvents.EVENT_ATTENDEE == 1) {
                    if (!isCalendarNamesLoad) {
                        getCalendarNames(mEvents);
                    }
                    getAttendees(mEvents);
                }
            } catch (Exception e2) {
                // A failure here is only logged, and the partly filled event is still returned.
                e2.printStackTrace();
            }
        }

        return mEvents;
    }


    /**
     * Reads one event from the Events table by its ID instead of from an instance. Start and end
     * are filled only for a non-recurring event; for a recurring one they stay at their defaults
     * and only isRecurennce is set. On an SQLiteException the query is repeated with all columns,
     * and each value is looked up by column name.
     */
    public CalendarEvents EventAsEventProperties(long EVENT_ID) {
        Cursor eCursor = null;
        CalendarEvents mEvents = new CalendarEvents();

        try {

            // Result columns follow PROJOCTION_EVENT_ALL, so the literal indices below are
            // positions in that array; for example, 13 is rrule and 11 is eventTimezone.
            eCursor = mCr.query(CalendarContract.Events.CONTENT_URI, PROJOCTION_EVENT_ALL, "_id" + "=?", new String[]{Long.toString(EVENT_ID)}, null);

            if (eCursor != null) {
                if (eCursor.moveToFirst()) {

                    mEvents.EVENT_CALENDAR_ID = eCursor.getInt(0);

                    if (writeableCalendarLoad) {
                        mEvents.isWriteableCalendar = isWriteableCalendar(mEvents.EVENT_CALENDAR_ID);
                    }

                    mEvents.EVENT_TITLE = eCursor.getString(1);
                    mEvents.EVENT_ALLDAY = eCursor.getInt(4);

                    mEvents.EVENT_TIMEZONE = eCursor.getString(11);
                    mEvents.CALENDAR_COLOR = mEvents.EVENT_COLOR;

                    String TimeZoneStr = TimeZone.getDefault().getID();

                    if (eCursor.getString(13) == null) {
                        mEvents.isRecurennce = false;
                        if (mEvents.EVENT_ALLDAY == 1) {
                            mEvents.EVENT_START = UtilsTime.getAlldayEvent(eCursor.getLong(2), TimeZoneStr);
                            mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(eCursor.getLong(3), TimeZoneStr);

                            mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(2), TimeZoneStr);
                            mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(3), TimeZoneStr);
                        } else {
                            mEvents.EVENT_START = eCursor.getLong(2);
                            mEvents.EVENT_ENDE = eCursor.getLong(3);

                            mEvents.Event_Start_Orginal = eCursor.getLong(2);
                            mEvents.Event_Ende_Orginal = eCursor.getLong(3);
                        }
                    } else {
                        mEvents.isRecurennce = true;
                    }
                    // EVENT_ID comes from the argument, not from the cursor.
                    mEvents.EVENT_ID = EVENT_ID;

                    mEvents.EVENT_ALARM = eCursor.getInt(5);

                    if (mEvents.EVENT_ALARM != 0) {
                        mEvents.EVENT_ALARM_TIME = mEventActions.getReminderTime(mEvents.EVENT_ID);
                    }

                    mEvents.EVENT_LOCATION = eCursor.getString(6);
                    mEvents.EVENT_DESCRIPTION = eCursor.getString(8);

                    mEvents.EVENT_SELF_ATTENDEE_STATUS = eCursor.getInt(10);
                    mEvents.EVENT_SELF_ATTENDEE_STATUS_ORGINAL = eCursor.getInt(10);
                    mEvents.EVENT_TERMIN_EIGENTUEMER = eCursor.getInt(9);
                    mEvents.EVENT_ATTENDEE = eCursor.getInt(12);
                    mEvents.EVENT_VERFUEGBARKEIT = eCursor.getInt(15);

                    if (isCalendarNamesLoad) {
                        getCalendarNames(mEvents);
                    }

                    if (isAttendeeMustLoad && mEvents.EVENT_ATTENDEE == 1) {
                        if (!isCalendarNamesLoad) {
                            getCalendarNames(mEvents);
                        }
                        getAttendees(mEvents);
                    }
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();

            try {

                // A null projection returns every column, so the values below are found by name
                // through getColumnIndex instead of by position.
                eCursor = mCr.query(CalendarContract.Events.CONTENT_URI, null, "_id" + "=?", new String[]{Long.toString(EVENT_ID)}, null);

                if (eCursor != null) {
                    if (eCursor.moveToFirst()) {

                        mEvents.EVENT_CALENDAR_ID = eCursor.getInt(eCursor.getColumnIndex("calendar_id"));

                        if (writeableCalendarLoad) {
                            mEvents.isWriteableCalendar = isWriteableCalendar(mEvents.EVENT_CALENDAR_ID);
                        }

                        mEvents.EVENT_TITLE = eCursor.getString(eCursor.getColumnIndex("title"));
                        mEvents.EVENT_ALLDAY = eCursor.getInt(eCursor.getColumnIndex("allDay"));

                        mEvents.EVENT_TIMEZONE = eCursor.getString(eCursor.getColumnIndex("eventTimezone"));
                        // This fallback uses EventsEntity.EVENT_COLOR as both the event colour and
                        // the calendar colour.
                        mEvents.EVENT_COLOR = eCursor.getInt(eCursor.getColumnIndex(CalendarContract.EventsEntity.EVENT_COLOR));
                        mEvents.CALENDAR_COLOR = mEvents.EVENT_COLOR;

                        if (eCursor.getString(eCursor.getColumnIndex("rrule")) == null) {
                            mEvents.isRecurennce = false;
                            if (mEvents.EVENT_ALLDAY == 1) {
                                mEvents.EVENT_START = UtilsTime.getAlldayEvent(eCursor.getLong(eCursor.getColumnIndex("dtstart")), TimeZone.getDefault().getDisplayName());
                                mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(eCursor.getLong(eCursor.getColumnIndex("dtend")), TimeZone.getDefault().getDisplayName());

                                mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(eCursor.getColumnIndex("dtstart")), TimeZone.getDefault().getDisplayName());
                                mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(eCursor.getLong(eCursor.getColumnIndex("dtend")), TimeZone.getDefault().getDisplayName());
                            } else {
                                mEvents.EVENT_START = eCursor.getLong(eCursor.getColumnIndex("dtstart"));
                                mEvents.EVENT_ENDE = eCursor.getLong(eCursor.getColumnIndex("dtend"));

                                mEvents.Event_Start_Orginal = eCursor.getLong(eCursor.getColumnIndex("dtstart"));
                                mEvents.Event_Ende_Orginal = eCursor.getLong(eCursor.getColumnIndex("dtend"));
                            }
                        } else {
                            mEvents.isRecurennce = true;
                        }
                        mEvents.EVENT_ID = EVENT_ID;

                        mEvents.EVENT_ALARM = eCursor.getInt(eCursor.getColumnIndex("hasAlarm"));

                        if (mEvents.EVENT_ALARM != 0) {
                            mEvents.EVENT_ALARM_TIME = mEventActions.getReminderTime(mEvents.EVENT_ID);
                        }

                        mEvents.EVENT_LOCATION = eCursor.getString(eCursor.getColumnIndex("eventLocation"));
                        mEvents.EVENT_DESCRIPTION = eCursor.getString(eCursor.getColumnIndex("description"));

                        mEvents.EVENT_SELF_ATTENDEE_STATUS = eCursor.getInt(eCursor.getColumnIndex("selfAttendeeStatus"));
                        mEvents.EVENT_TERMIN_EIGENTUEMER = eCursor.getInt(eCursor.getColumnIndex("selfAttendeeStatus"));
                        mEvents.EVENT_ATTENDEE = eCursor.getInt(eCursor.getColumnIndex("hasAttendeeData"));

                        if (isCalendarNamesLoad) {
                            getCalendarNames(mEvents);
                        }

                        if (isAttendeeMustLoad && mEvents.EVENT_ATTENDEE == 1) {
                            if (!isCalendarNamesLoad) {
                                getCalendarNames(mEvents);
                            }
                            getAttendees(mEvents);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (eCursor != null) {
                    eCursor.close();
                }
            }
        } finally {
            if (eCursor != null) {
                eCursor.close();
            }
        }
        return mEvents;
    }

    /**
     * Returns the colour of the first category whose name equals the title exactly, case included,
     * or 0 when none matches; the loaders treat 0 as uncategorised. A null title matches nothing.
     */
    private int getKategorieColor(String Kategorie) {
        for (int i = 0; i < mKategories.size(); i++) {
            if (mKategories.get(i).Name.equals(Kategorie)) {
                return mKategories.get(i).Farbe;
            }
        }
        return 0;
    }

    /**
     * Looks up this event's attendee row whose lower-cased attendeeEmail equals EVENT_KALENDER. It
     * sets EVENT_ATTENDEE_DATA and, when there is a match, the attendee status and row ID of the
     * first matching row. The query runs outside the try, so a failure there reaches the caller.
     */
    private void getAttendees(CalendarEvents mEvents) {
        final Cursor eCursor = mCr.query(CalendarContract.Attendees.CONTENT_URI, null, "event_id" + "=? AND LOWER(" + "attendeeEmail" + ")=?", new String[]{String.valueOf(mEvents.EVENT_ID), mEvents.EVENT_KALENDER}, null);
        try {
            if (eCursor != null) {
                if (eCursor.moveToFirst()) {
                    mEvents.EVENT_ATTENDEE_DATA = true;
                    mEvents.EVENT_ATTENDEE_STATUS = eCursor.getInt(eCursor.getColumnIndex("attendeeStatus"));
                    mEvents.EVENT_ATTENDEE_ID = eCursor.getInt(eCursor.getColumnIndex("_id"));
                } else {
                    mEvents.EVENT_ATTENDEE_DATA = false;
                }
            } else {
                mEvents.EVENT_ATTENDEE_DATA = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (eCursor != null) {
                eCursor.close();
            }
        }
    }

    /**
     * Fills the calendar display name, account name and account type from the event's Calendars
     * row. Nothing is set when the row is missing, and the query itself runs outside the try.
     */
    private void getCalendarNames(CalendarEvents mEvents) {
        Cursor tmpCursor = mCr.query(CalendarContract.Calendars.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(mEvents.EVENT_CALENDAR_ID)}, null);
        if (tmpCursor != null) {
            try {
                if (tmpCursor.moveToFirst()) {
                    mEvents.EVENT_KALENDER = tmpCursor.getString(tmpCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                    mEvents.EVENT_KALENDER_KONTO = tmpCursor.getString(tmpCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                    mEvents.EVENT_KALENDER_SYNCTYP = tmpCursor.getString(tmpCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tmpCursor.close();
            }
        }
    }


    /**
     * Returns the list from the most recent load without copying it, or a new empty list when
     * nothing has loaded; during a background load, it is the list still being filled.
     */
    public ArrayList<CalendarEvents> getEvents() {
        if (mList != null) {
            return mList;
        } else {
            return new ArrayList<CalendarEvents>();
        }
    }

    /**
     * Runs loadData on the calling thread, whatever isMehrtaegigDisabled holds; the per-event,
     * today and finish callbacks fire on this thread before the list is returned.
     */
    public ArrayList<CalendarEvents> getEventsSameThread() {
        loadData();
        if (mList != null) {
            return mList;
        } else {
            return new ArrayList<CalendarEvents>();
        }
    }


    /**
     * Treats a calendar as writeable when its access level is at least CAL_ACCESS_CONTRIBUTOR; a
     * missing row, a null cursor or any exception yields false.
     */
    private boolean isWriteableCalendar(long CalID) {
        Cursor mCursor = null;
        try {
            mCursor = mCr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL}, "_id=?", new String[]{String.valueOf(CalID)}, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    int cal_access = mCursor.getInt(0);

                    if (cal_access < CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Sets the day count directly; a later setTimeRange call with a last day overwrites it.
     */
    public void setItemToLoad(int itemToLoad) {
        this.itemToLoad = itemToLoad;
    }

    /**
     * Sets the first day and, when lastDay is given, the day count. A null calStart means today at
     * midnight; otherwise its instant is copied as it is, and the loaders later take only its year
     * and day of year.
     */
    public void setTimeRange(Calendar calStart, Calendar lastDay) {
        if (calStart == null) {
            mCalendarStart = Calendar.getInstance();
            mCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarStart.set(Calendar.MINUTE, 0);
            mCalendarStart.set(Calendar.SECOND, 0);
            mCalendarStart.set(Calendar.MILLISECOND, 0);
        } else {
            mCalendarStart = Calendar.getInstance();
            mCalendarStart.setTimeInMillis(calStart.getTimeInMillis());
        }

        int howMuchDays = 0;

        if (lastDay != null) {
            // Counts whole-day steps while calStart is before lastDay, then steps back so the
            // caller's calStart ends where it began. For 1 March 00:00 to 3 March 00:00 the count
            // is 2, which loads 1 and 2 March; with lastDay at 3 March 12:00 it is 3.
            while (calStart.before(lastDay)) {
                calStart.add(Calendar.DAY_OF_MONTH, 1);
                howMuchDays++;
            }
            calStart.add(Calendar.DAY_OF_MONTH, -howMuchDays);
            itemToLoad = howMuchDays;
        }
    }

    /**
     * Reads a few columns of one event from the Events table by ID, without the per-event lookups
     * of EventAsEventProperties. Start and end are first set from raw dtstart and dtend, so a
     * recurring event keeps those values. The original-time fields are filled only for
     * non-recurring events, and EVENT_ID is not set.
     */
    public CalendarEvents EventAsEventPropertiesSmall(long EVENT_ID) {
        CalendarEvents mEvents = new CalendarEvents();

        String[] projection = new String[]{
                "title",
                "allDay",
                "dtstart",
                "dtend",
                "rrule",
                "eventLocation",
                "description",
                "calendar_id"
        };

        // Device zone ID used to convert all-day times.
        String TimeZoneStr = TimeZone.getDefault().getID();

        Cursor tmpCursor = null;
        try {
            tmpCursor = mCr.query(CalendarContract.Events.CONTENT_URI, projection, "_id" + "=?", new String[]{Long.toString(EVENT_ID)}, null);
            if (tmpCursor != null) {
                if (tmpCursor.moveToFirst()) {
                    mEvents.EVENT_TITLE = tmpCursor.getString(0);
                    mEvents.EVENT_ALLDAY = tmpCursor.getInt(1);

                    mEvents.EVENT_START = tmpCursor.getLong(2);
                    mEvents.EVENT_ENDE = tmpCursor.getLong(3);
                    if (tmpCursor.getString(4) == null) {
                        mEvents.isRecurennce = false;
                        if (mEvents.EVENT_ALLDAY == 1) {
                            mEvents.EVENT_START = UtilsTime.getAlldayEvent(tmpCursor.getLong(2), TimeZoneStr);
                            mEvents.EVENT_ENDE = UtilsTime.getAlldayEvent(tmpCursor.getLong(3), TimeZoneStr);

                            mEvents.Event_Start_Orginal = UtilsTime.getAlldayEvent(tmpCursor.getLong(2), TimeZoneStr);
                            mEvents.Event_Ende_Orginal = UtilsTime.getAlldayEvent(tmpCursor.getLong(3), TimeZoneStr);
                        } else {
                            mEvents.EVENT_START = tmpCursor.getLong(2);
                            mEvents.EVENT_ENDE = tmpCursor.getLong(3);

                            mEvents.Event_Start_Orginal = tmpCursor.getLong(2);
                            mEvents.Event_Ende_Orginal = tmpCursor.getLong(3);
                        }
                    } else {
                        mEvents.isRecurennce = true;
                    }

                    mEvents.EVENT_LOCATION = tmpCursor.getString(5);
                    mEvents.EVENT_DESCRIPTION = tmpCursor.getString(6);
                    mEvents.EVENT_CALENDAR_ID = tmpCursor.getInt(7);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tmpCursor != null) {
                tmpCursor.close();
            }
        }
        return mEvents;
    }
}
