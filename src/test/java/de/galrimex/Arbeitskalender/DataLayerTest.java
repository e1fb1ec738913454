/*
 * Tests the layer below the screens with Robolectric: the loader that turns provider events into
 * the calendar view's list, the app database's schema, and the category table with its Lite limit.
 * Each test runs in the Europe/Berlin zone, restored afterwards, with Host's calendar provider
 * installed. Event times come from day(), so all instants in a test share one month and differ
 * only by day and hour, which lets the loader assertions compare them exactly.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;

import static de.galrimex.Arbeitskalender.Screens.saveKategorie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // A zone with daylight saving, so local midnights and hours differ from UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Host.install();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Calendar day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time's seconds and milliseconds, so equal arguments always give
        // equal instants.
        c.clear();
        c.set(2030, Calendar.MARCH, dayOfMonth, hour, 0);
        return c;
    }

    private Uri insert(String title, Calendar start, Calendar end, boolean allDay) {
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        e.EVENT_START = start.getTimeInMillis();
        e.EVENT_ENDE = end.getTimeInMillis();
        e.EVENT_ALLDAY = allDay ? 1 : 0;
        e.Allday_Days = 1;
        // Returns the inserted event's URI, or null if the insert failed, which the assertNotNull
        // calls below check.
        return new EventActions(ctx).EventInsert(e);
    }

    @Test
    public void shiftInsertedInTheWorkCalendarIsListedByTheLoader() throws Exception {
        // The work calendar is chosen as CalendarActivity does: a writable calendar, stored as slot 0.
        CalendarFunc local = CalendarFunc.getSystemCalendarArrayList(ctx, CalendarFunc.CALENDAR_SEARCH_TYPE_WRITEABLE).get(0);
        // Registers that calendar under AccountsDB.CALENDAR_ID_NORMAL, the slot whose events the
        // loader lists first.
        new AccountsDB(ctx).AccountInsert(local.calId, local.name, local.account, AccountsDB.CALENDAR_ID_NORMAL, local.account_type, 1);
        // Only titles with a saved category count as shifts; Arzt below gets none.
        saveKategorie("Frei", 0xFF00FF00);
        saveKategorie("Frueh", 0xFF0000FF);

        // An all-day Frei on the 5th, inserted with start equal to end at 10:00.
        assertNotNull(insert("Frei", day(5, 10), day(5, 10), true));
        // Arzt has no category, so the first loader leaves it out.
        assertNotNull(insert("Arzt", day(5, 9), day(5, 10), false));
        assertNotNull(insert("Frueh", day(6, 6), day(6, 14), false));

        // The app's clock stands on the day before.
        SystemClock.setCurrentTimeMillis(day(4, 12).getTimeInMillis());
        final int[] today = {-1};
        // The callback stores the position the loader reports for today; the -1 stays if it is
        // never called.
        CalendarViewLoader loader = new CalendarViewLoader(ctx, null, null, position -> today[0] = position, false);
        // Two days: from the 5th at 00:00 up to the 7th at 00:00.
        loader.setTimeRange(day(5, 0), day(7, 0));
        List<CalendarEvents> list = loader.getEventsSameThread();

        // Only category shifts of the work calendar are listed, day by day.
        assertEquals(2, list.size());
        assertEquals("Frei", list.get(0).EVENT_TITLE);
        assertEquals(1, list.get(0).EVENT_ALLDAY);
        // The all-day shift gets whole-day original bounds, midnight of the 5th to midnight of the
        // 6th, although it was inserted as 10:00 to 10:00.
        assertEquals(day(5, 0).getTimeInMillis(), list.get(0).Event_Start_Orginal);
        assertEquals(day(6, 0).getTimeInMillis(), list.get(0).Event_Ende_Orginal);
        assertEquals("Frueh", list.get(1).EVENT_TITLE);
        assertEquals(0, list.get(1).EVENT_ALLDAY);
        assertEquals(day(6, 6).getTimeInMillis(), list.get(1).EVENT_START);
        assertEquals(day(6, 14).getTimeInMillis(), list.get(1).EVENT_ENDE);
        // A shift takes its category's colour, here the one saved for Frueh.
        assertEquals(0xFF0000FF, list.get(1).EVENT_COLOR);
        // The first event today or later is the all-day shift.
        assertEquals(0, today[0]);

        // Shown among the all-events calendars too, the other event comes in its calendar's colour.
        new AccountsDB(ctx).AccountInsertMulti(local.calId, local.name, local.account, 2, local.account_type, 1);
        // A fresh loader, since the account rows are read when it loads and the first loader
        // already ran.
        loader = new CalendarViewLoader(ctx, null, null, null, false);
        loader.setTimeRange(day(5, 0), day(7, 0));
        list = loader.getEventsSameThread();
        assertEquals(3, list.size());
        assertEquals("Arzt", list.get(1).EVENT_TITLE);
        // Arzt has no category, so its CALENDAR_COLOR is the calendar's own colour as the provider
        // reports it.
        assertEquals(local.color, list.get(1).CALENDAR_COLOR);
    }

    @Test
    public void databaseHoldsTheAppTables() {
        SQLiteDatabase db = new DB(ctx).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master has one row per schema object; the parameter keeps only tables.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"categories", "hours", "alarm", "intervall", "notes", "accounts", "soll", "uebertrag", "suggest"}) {
            // The table name is the failure message, so a failing run names the missing table.
            assertTrue(t, tables.contains(t));
        }
    }

    @Test
    public void categoryIsStoredAndListed() throws Exception {
        saveKategorie("Spaet", 0xFFFF9800);
        // Read with the same arguments as the Lite test below, where these arguments see at most
        // two categories.
        ArrayList<Kategorie> list = new KategorieDB(ctx).KategorieListAsArrayList(0, 2);
        assertEquals(1, list.size());
        assertEquals("Spaet", list.get(0).Name);
        assertEquals(0xFFFF9800, list.get(0).Farbe);
    }

    @Test
    public void liteListsTwoCategories() throws Exception {
        saveKategorie("Frueh", 1);
        saveKategorie("Spaet", 2);
        saveKategorie("Nacht", 3);
        KategorieDB db = new KategorieDB(ctx);
        // With gLIZENZ_VERSION at 1, both the list and the count stop at two of the three
        // categories.
        assertEquals(2, db.KategorieListAsArrayList(0, 2).size());
        assertEquals(2, db.KategorienCount(2, 0));
        // The field is static and shared by all tests, so the finally block puts it back to 1 even
        // when an assertion fails.
        MainActivity.gLIZENZ_VERSION = 3;
        try {
            assertEquals(3, db.KategorieListAsArrayList(0, 2).size());
            assertEquals(3, db.KategorienCount(2, 0));
        } finally {
            MainActivity.gLIZENZ_VERSION = 1;
        }
    }
}
