/*
 * Drives the month screen AnsichtMonth and its year view under Robolectric with UTC as the default
 * zone. Each test seeds categories and calendar events through KategorieDB and EventActions, then
 * taps cells, dialogs and menu items, and checks the calendar provider, the reminders or the texts
 * a view draws. Every screen is reached the same way: MainActivity is built, and the intent it
 * starts is followed into AnsichtMonth (openMonth). Cells are found with indexOf and tapped at
 * centres computed from the view's header and its seven-by-six grid. Loading is asynchronous, so
 * assertions wait with waitUntil or idle the main looper first. day15 anchors all dates, so the
 * tests hold in whichever month they run.
 */
package de.galrimex.Arbeitskalender;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static de.galrimex.Arbeitskalender.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J6: the month view with its day dialog, and the year view on the same screen. */
@RunWith(RobolectricTestRunner.class)
public class MonthTest {

    /**
     * Milliseconds per hour. Times are offsets from day15 in ms, so 6 * HOUR = 21,600,000 is 06:00
     * on that day in UTC.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Read when the instance is constructed, which is before setUp changes the default, so
     * tearDown can put the zone back.
     */
    private final TimeZone oldZone = TimeZone.getDefault();
    private Context ctx;
    private ContentResolver cr;
    /** Midnight of the 15th of this month. */
    private Calendar day15;

    @Before
    public void setUp() {
        // With UTC there is no daylight-saving shift, so a stored dtstart equals day15 + 6 * HOUR
        // exactly.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Sets Robolectric's clock to the host's current time before day15 is derived from
        // Calendar.getInstance below.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Host.install();
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
        new AppPreferences(ctx).setAppFirstStart(true);
        // Registers an account row with id 1 in AccountsDB before any event is inserted or any
        // screen is opened.
        new AccountsDB(ctx).AccountInsert(1, "Kalender", "Gerät", 0, "LOCAL", 1);
        // day15 has every time field cleared below, so event times are exact offsets from it and
        // indexOf only has to match the date.
        day15 = Calendar.getInstance();
        day15.set(Calendar.DAY_OF_MONTH, 15);
        day15.set(Calendar.HOUR_OF_DAY, 0);
        day15.set(Calendar.MINUTE, 0);
        day15.set(Calendar.SECOND, 0);
        day15.set(Calendar.MILLISECOND, 0);
    }

    @After
    public void tearDown() {
        // Robolectric runs many test classes in one JVM, so a UTC default left behind here would
        // leak into the classes that follow.
        TimeZone.setDefault(oldZone);
    }

    @Test
    public void shiftPutOnADayShowsAndIsDeletedInTheDayDialog() {
        // Früh: 06:00 - 14:00 in Halle 2, reminder 30 minutes before.
        ContentValues k = category("Früh", "F", 0xFF4CAF50);
        // Category times are milliseconds since midnight: 06:00 to 14:00 is 21,600,000 to
        // 50,400,000.
        k.put("start", 6 * HOUR);
        k.put("ende", 14 * HOUR);
        k.put("ort", "Halle 2");
        // Reminder in minutes; it must come back as 30 through getReminderTime once the shift is
        // placed.
        k.put("alarm_1", 30);
        insertCategory(k);
        AnsichtMonth month = openMonth();

        // A tap on the 15th opens the day dialog. Its positive button opens the category list,
        // whose first item must be Früh.
        tap(month, indexOf(month, day15));
        MaterialDialog day = (MaterialDialog) ShadowDialog.getLatestDialog();
        day.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog kategorien = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Früh", kategorien.getItems().get(0).toString());
        // Picking the row creates an event titled Früh on day15, with the category's times and
        // place copied into it.
        clickRow(kategorien.getRecyclerView(), 0);

        long id;
        // The event is found by its title. Start and end must be day15 plus the category offsets,
        // that is day15 + 21,600,000 and day15 + 50,400,000.
        try (Cursor c = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{"_id", "dtstart", "dtend", "eventLocation"}, "title=?", new String[]{"Früh"}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals(day15.getTimeInMillis() + 6 * HOUR, c.getLong(1));
            assertEquals(day15.getTimeInMillis() + 14 * HOUR, c.getLong(2));
            assertEquals("Halle 2", c.getString(3));
        }
        assertEquals(30, new EventActions(ctx).getReminderTime(id));

        // The day dialog stays open, and its list reloads asynchronously, so the test waits for
        // exactly one row.
        RecyclerView list = (RecyclerView) day.getCustomView();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The 15th's cell must have true as the first entry of its isKategorie list once the shift
        // lies on it.
        AnsichtMonthView.Field field = view(month).getField(indexOf(month, day15));
        assertTrue(field.isKategorie.get(0));
        View row = row(list, 0);
        assertEquals("Früh", ((TextView) row.findViewById(R.id.dialogday_row_title)).getText().toString());

        // The delete button asks for confirmation first; the positive button of that dialog
        // removes the event, and the list then drops to zero rows.
        row.findViewById(R.id.dialogday_row_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(exists(id));
        waitUntil(() -> ((RecyclerView) day.getCustomView()).getAdapter().getItemCount() == 0);
    }

    /**
     * Two Früh events on the 15th. The neutral button stays disabled until a row is selected, and
     * then it deletes only the selected event.
     */
    @Test
    public void selectedEventsOfTheDayAreDeletedTogether() {
        insertCategory(category("Früh", "F", 0xFF4CAF50));
        long t = day15.getTimeInMillis();
        long first = event("Früh", t + 6 * HOUR, t + 10 * HOUR);
        long second = event("Früh", t + 12 * HOUR, t + 14 * HOUR);
        MaterialDialog day = openDay15(2);
        // Nothing is selected yet, so the neutral button must be off.
        assertFalse(day.getActionButton(DialogAction.NEUTRAL).isEnabled());
        // A click on row 0 selects it. The assertions below show that row 0 is the 06:00 event,
        // `first`.
        row((RecyclerView) day.getCustomView(), 0).performClick();
        assertTrue(day.getActionButton(DialogAction.NEUTRAL).isEnabled());
        day.getActionButton(DialogAction.NEUTRAL).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Only the selected event is gone, and the list shrinks from two rows to one.
        assertFalse(exists(first));
        assertTrue(exists(second));
        waitUntil(() -> ((RecyclerView) day.getCustomView()).getAdapter().getItemCount() == 1);
    }

    /**
     * Reminders are set in reverse order, second before first. Deleting row 0 must leave the other
     * event's reminders as exactly [10].
     */
    @Test
    public void deletingAShiftKeepsTheOtherShiftsReminder() {
        insertCategory(category("Früh", "F", 0xFF4CAF50));
        long t = day15.getTimeInMillis();
        long first = event("Früh", t + 6 * HOUR, t + 10 * HOUR);
        long second = event("Früh", t + 12 * HOUR, t + 14 * HOUR);
        EventActions ea = new EventActions(ctx);
        ea.setReminder(second, 10);
        ea.setReminder(first, 30);
        row((RecyclerView) openDay15(2).getCustomView(), 0).findViewById(R.id.dialogday_row_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(exists(first));
        // Exactly one reminder remains, so none of first's 30 minutes has moved onto second.
        assertEquals("[10]", reminders(second));
    }

    /**
     * A picker value of 45 must replace the reminder of 30 rather than add a second one.
     */
    @Test
    public void alarmButtonChangesTheShiftsReminder() {
        insertCategory(category("Früh", "F", 0xFF4CAF50));
        long t = day15.getTimeInMillis();
        long id = event("Früh", t + 6 * HOUR, t + 14 * HOUR);
        new EventActions(ctx).setReminder(id, 30);
        row((RecyclerView) openDay15(1).getCustomView(), 0).findViewById(R.id.dialogday_row_alarm_btn).performClick();
        MaterialDialog alarm = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) alarm.findViewById(R.id.swipe_number_picker)).setValue(45);
        alarm.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("[45]", reminders(id));
    }

    @Test
    public void dayDialogTitleFollowsTheWeekFormat() {
        // The calendar tab's second week format: "dd. MM", shown with the full month name.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("week_format", "1").commit();
        // With week_format "1", the title must equal day15 formatted as "dd. MMMM", the day
        // followed by the full month name.
        assertEquals(new SimpleDateFormat("dd. MMMM", Locale.getDefault()).format(day15.getTime()), openDay15(0).getTitleView().getText().toString());
    }

    @Test
    public void yearViewShowsTheYearsShiftsAndOpensATappedMonth() {
        insertCategory(category("Früh", "F", 0xFF4CAF50));
        Calendar march = (Calendar) day15.clone();
        march.set(Calendar.MONTH, Calendar.MARCH);
        // The March shift lies in the same year as day15, so the year view has to show it.
        event("Früh", march.getTimeInMillis() + 6 * HOUR, march.getTimeInMillis() + 14 * HOUR);
        AnsichtMonth month = openMonth();

        AnsichtYearView year = openYear(month);
        // The year view takes the screen: the month view is hidden and the toolbar shows just the
        // year.
        assertEquals(View.GONE, view(month).getVisibility());
        assertEquals(String.valueOf(day15.get(Calendar.YEAR)), toolbar(month).getTitle().toString());
        // The shift is drawn as a box in the category's colour with its short name.
        waitUntil(() -> draw(year).contains("F@" + 0xFF4CAF50));

        // Portrait shows three months across; a tap in the second column opens February.
        tapAt(year, year.getWidth() / 2f, year.getHeight() / 2f);
        // The tap reopens the month view, and the title must be February of the same year as "MMMM
        // yyyy".
        idle();
        assertEquals(View.VISIBLE, view(month).getVisibility());
        Calendar feb = (Calendar) day15.clone();
        feb.set(Calendar.MONTH, Calendar.FEBRUARY);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(feb.getTime()), toolbar(month).getTitle().toString());
    }

    @Test
    public void yearViewDrawsEachDayOfAYearWithout29FebruaryOnce() {
        AnsichtMonth month = openMonth();
        AnsichtYearView year = openYear(month);
        // The year after a leap year is never a leap year, so in a leap year MENU_NEXT moves on to
        // a 365-day year before counting.
        if (new GregorianCalendar().isLeapYear(day15.get(Calendar.YEAR))) {
            toolbar(month).getMenu().performIdentifierAction(AnsichtMonth.MENU_NEXT, 0);
            idle();
            // The year view is fetched again after paging, in case the screen has set up a new
            // one.
            year = yearView(month);
        }
        int days = 0;
        int firsts = 0;
        // The "[..., ...]" from draw loses its brackets and is split on ", ". An entry that starts
        // with digits and a space is a day label, and one that starts with "1 " is the first of a
        // month.
        for (String text : draw(year).replaceAll("^\\[|\\]$", "").split(", ")) {
            if (text.matches("\\d+ .*")) days++;
            if (text.startsWith("1 ")) firsts++;
        }
        // No 1 January of the next year on the cell of 1 December.
        assertEquals(365, days);
        // 365 day labels and twelve firsts mean no day is drawn twice and none is missing.
        assertEquals(12, firsts);
    }

    @Test
    public void longPressOnADayOfTheYearViewHandsThatDayToItsListener() {
        AnsichtYearView year = openYear(openMonth());
        draw(year);
        final Calendar[] pressed = new Calendar[1];
        // The listener captures getClickedCalendarDay while the long click is handled, because the
        // value is read after the touch sequence has ended.
        year.setOnLongClickListener(v -> {
            pressed[0] = year.getClickedCalendarDay();
            return true;
        });
        // Portrait shows three months across; the title takes a 20th of the height, 31 day rows the rest.
        float title = year.getHeight() / 20f;
        float x = year.getWidth() / 2f;
        // The middle of the first day row. With a height of 2000 the title is 100, the rows share
        // 1900, and y = 100 + 1900 / 31 / 2 ≈ 130.6.
        float y = title + (year.getHeight() - title) / 31 / 2;
        long now = SystemClock.uptimeMillis();
        year.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding DOWN for a second of looper time lets the long-press callback fire before UP
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        year.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));

        Calendar feb1 = (Calendar) day15.clone();
        feb1.set(Calendar.MONTH, Calendar.FEBRUARY);
        feb1.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        // Both dates are compared as yyyy-MM-dd, so only the date matters: the middle column,
        // first row is 1 February.
        assertEquals(date.format(feb1.getTime()), date.format(pressed[0].getTime()));
    }

    @Test
    public void weekStartsOnTheChosenDayWithTheDaysOfTheMonthBefore() {
        Calendar first = (Calendar) day15.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The week starts the day after the 1st's weekday, so six days of the month before lead.
        int start = first.get(Calendar.DAY_OF_WEEK) % 7 + 1;
        // Indexed by start - 1, so Calendar's 1 maps to "Sonntag".
        String[] names = {"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("settings_startday", names[start - 1]).commit();
        AnsichtMonth month = openMonth();

        AnsichtMonthView view = view(month);
        assertEquals(start, view.getField(0).day.get(Calendar.DAY_OF_WEEK));
        // The 1st sits at index 6, after six leading cells of the month before.
        assertEquals(6, indexOf(month, first));
        assertFalse(view.getField(5).isCurrentMonth);
        // Previous month with wrap-around: January (0) gives (0 + 11) % 12 = 11, December.
        assertEquals((first.get(Calendar.MONTH) + 11) % 12, view.getField(5).day.get(Calendar.MONTH));
        assertTrue(view.getField(6).isCurrentMonth);
        // The days after the month's end fill the sixth week.
        assertFalse(view.getField(AnsichtMonthView.DAYS - 1).isCurrentMonth);
    }

    @Test
    public void daysOfOtherMonthsOpenNothingWhenOnlyTheCurrentMonthIsShown() {
        // settings_monthview_alldays is switched on here. With it, the last cell, which always
        // lies in the next month, must open no dialog.
        new AppPreferences(ctx).setBooleanPref("settings_monthview_alldays", true);
        Calendar first = (Calendar) day15.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        AnsichtMonth month = openMonth();

        tap(month, AnsichtMonthView.DAYS - 1);
        // openMonth reset ShadowDialog, so null means the tap opened no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        tap(month, indexOf(month, first));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An all-day event starting on the 10th with Allday_Days 3 must show on the 10th, 11th and
     * 12th only.
     */
    @Test
    public void allDayShiftOverSeveralDaysLiesOnEachOfItsDays() {
        insertCategory(category("Urlaub", "U", 0xFFFF9800));
        Calendar day10 = (Calendar) day15.clone();
        day10.set(Calendar.DAY_OF_MONTH, 10);
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = "Urlaub";
        e.EVENT_ALLDAY = 1;
        e.EVENT_START = day10.getTimeInMillis();
        e.Allday_Days = 3;
        new EventActions(ctx).EventInsert(e);
        AnsichtMonth month = openMonth();

        int i10 = indexOf(month, day10);
        // Shifts load asynchronously; the test waits until the first day carries the event.
        waitUntil(() -> view(month).getField(i10).events.size() == 1);
        AnsichtMonthView view = view(month);
        assertEquals(0, view.getField(i10 - 1).events.size());
        assertEquals(1, view.getField(i10 + 1).events.size());
        assertEquals(1, view.getField(i10 + 2).events.size());
        assertEquals(0, view.getField(i10 + 3).events.size());

        tap(month, i10 + 1);
        RecyclerView list = (RecyclerView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The day dialog of the middle day labels the shift with its position in the run: day 2 of
        // 3.
        assertEquals("Urlaub (Tag 2/3)", ((TextView) row(list, 0).findViewById(R.id.dialogday_row_title)).getText().toString());
    }

    // region helpers

    private AnsichtMonth openMonth() {
        // MainActivity is built first. Its menu item 101 must start AnsichtMonth, and that intent
        // is reused to build the month screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(toolbar(main).getMenu().performIdentifierAction(101, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnsichtMonth.class.getName(), intent.getComponent().getClassName());
        // Drops the dialogs MainActivity showed, so getLatestDialog, and the assertNull in the
        // other-months test, see only dialogs of the month screen.
        ShadowDialog.reset();
        AnsichtMonth month = Robolectric.buildActivity(AnsichtMonth.class, intent).setup().get();
        idle();
        return month;
    }

    /** Opens the month view and the day dialog of the 15th, once its shifts are loaded. */
    private MaterialDialog openDay15(int shifts) {
        AnsichtMonth month = openMonth();
        // Tapping before the expected number of shifts has loaded would open a dialog whose list
        // misses some of them.
        waitUntil(() -> view(month).getField(indexOf(month, day15)).events.size() == shifts);
        tap(month, indexOf(month, day15));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Switches the month screen to the year and returns the year view, laid out. */
    private static AnsichtYearView openYear(AnsichtMonth month) {
        // Switches the month screen to the year view through MENU_YEAR.
        toolbar(month).getMenu().performIdentifierAction(AnsichtMonth.MENU_YEAR, 0);
        idle();
        return yearView(month);
    }

    private static AnsichtYearView yearView(AnsichtMonth month) {
        FrameLayout frame = month.findViewById(R.id.ansicht_month_frame);
        // The year view is taken as the frame's second child; the cast fails if the frame holds
        // something else there.
        return (AnsichtYearView) frame.getChildAt(1);
    }

    private static Toolbar toolbar(android.app.Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static AnsichtMonthView view(AnsichtMonth month) {
        return month.findViewById(R.id.ansicht_month_view);
    }

    private static int indexOf(AnsichtMonth month, Calendar day) {
        for (int i = 0; i < AnsichtMonthView.DAYS; i++) {
            Calendar d = view(month).getField(i).day;
            // Only year and day of year are compared, so the time of day in either Calendar is
            // ignored. A day outside the cells fails the test with an AssertionError.
            if (d.get(Calendar.YEAR) == day.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
                return i;
        }
        throw new AssertionError("day not shown");
    }

    /** Taps the middle of a day's cell. */
    private static void tap(AnsichtMonth month, int index) {
        AnsichtMonthView view = view(month);
        float header = view.headerHeight();
        float cellHeight = (view.getHeight() - header) / 6f;
        // Cell centre: index 9 is column 2 and row 1, so x = 2.5 * width / 7 and y = header + 1.5
        // * cellHeight.
        tapAt(view, (index % 7 + 0.5f) * view.getWidth() / 7f, header + (index / 7 + 0.5f) * cellHeight);
        idle();
    }

    private static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, well under the long-press timeout, so the pair counts as a
        // click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts drawn by the view, each with the colour of the box drawn before it. */
    private static String draw(View view) {
        final ArrayList<String> drawn = new ArrayList<>();
        // Held in an array so the anonymous Canvas can update it. Texts drawn before any rounded
        // box are tagged with 0.
        final int[] box = {0};
        view.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                box[0] = paint.getColor();
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + "@" + box[0]);
            }
        });
        // List.toString gives "[text@colour, ...]", the format the year-view tests parse.
        return drawn.toString();
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured 480 wide and up to 2000 high and then laid out, so the wanted row's
        // holder exists. If the row is not attached, the holder is null and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    private static ContentValues category(String name, String shortName, int color) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("short_name", shortName);
        cv.put("farbe", color);
        return cv;
    }

    private void insertCategory(ContentValues cv) {
        SQLiteDatabase db = new KategorieDB(ctx).getWritableDatabase();
        // Writes straight into the categories table, without going through any screen.
        db.insert("categories", null, cv);
        db.close();
    }

    private long event(String title, long start, long end) {
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        e.EVENT_START = start;
        e.EVENT_ENDE = end;
        // EventInsert returns the new event's Uri; parseId takes the id from its last segment.
        return ContentUris.parseId(new EventActions(ctx).EventInsert(e));
    }

    private boolean exists(long id) {
        try (Cursor c = cr.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null, null, null)) {
            // moveToFirst is true only if the provider still has a row with that id.
            return c.moveToFirst();
        }
    }

    private String reminders(long eventId) {
        ArrayList<Integer> minutes = new ArrayList<>();
        try (Cursor c = cr.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, "event_id=?", new String[]{Long.toString(eventId)}, null)) {
            while (c.moveToNext()) minutes.add(c.getInt(0));
        }
        // The minutes come as a list string such as "[10]", in the order the cursor returns them.
        return minutes.toString();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of emulated time; work posted later
        // stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }


    // endregion
}
