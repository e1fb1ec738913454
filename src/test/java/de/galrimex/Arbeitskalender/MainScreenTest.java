/*
 * Tests the launcher screen under Robolectric. setUp runs the JVM in UTC, adds a local work
 * calendar recorded in accounts slot 0, and adds two categories. Each test inserts shifts through
 * EventActions, starts MainActivity, and reads the RecyclerView cards back by position or by
 * title. Card buttons are pressed by clicking their views, and dialogs are taken from ShadowDialog
 * or the fragment manager. Results are checked on the card text and in the calendar provider's
 * Events rows. The cards arrive from a loader thread, so every read first goes through waitUntil
 * or idle.
 */
package de.galrimex.Arbeitskalender;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Events.EventActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static de.galrimex.Arbeitskalender.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 and J8: the main screen's card list, its card buttons and the EventEdit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One hour in milliseconds. Shift times are offsets from today's midnight, so t + 30 * HOUR is
     * tomorrow at 06:00 and t + 38 * HOUR is tomorrow at 14:00.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Read when the test object is built, before setUp switches to UTC, so tearDown can put back
     * the zone the JVM had.
     */
    private final TimeZone oldZone = TimeZone.getDefault();
    private Context ctx;
    private ContentResolver cr;
    /** Local midnight of today. */
    private Calendar today;

    @Before
    public void setUp() {
        // With UTC, a midnight offset maps straight to a clock time on the card, so t + 30 h shows
        // as 06:00 whatever zone the host runs in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The framework's clock (DateUtils.isToday) follows the real one the app's Calendar reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Host.install();
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
        AppPreferences pref = new AppPreferences(ctx);
        pref.setAppFirstStart(true);
        // Makes the cards show 24-hour HH:mm times, which the expected strings such as "06:00 -
        // 14:00" depend on.
        pref.setBooleanPref("settings_24h", true);

        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "schicht@example.org");
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Arbeit");
        // 700 is the calendar contract's owner access level.
        cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
        cal.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        // The new calendar's row id is the last segment of the Uri that insert returns.
        long calId = ContentUris.parseId(cr.insert(CalendarContract.Calendars.CONTENT_URI, cal));
        // The work calendar (accounts slot 0), as the calendar screen stores it.
        new AccountsDB(ctx).AccountInsert((int) calId, "Arbeit", "schicht@example.org", 0, "LOCAL", 1);

        // Events only become cards when their title matches one of these category names, as the
        // Zahnarzt event in the first test shows.
        category("Früh", "F", 0xFF4CAF50);
        category("Nacht", "N", 0xFF303F9F);

        // Built after the default zone is set, so this is midnight in UTC and not the host's
        // midnight.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(oldZone);
    }

    // region jobs

    @Test
    public void listsTheWorkCalendarsShiftsAsCards() {
        // Früh runs tomorrow from 06:00 to 14:00 and Nacht the day after from 14:00 to 22:00, so
        // two shift cards are expected.
        long t = today.getTimeInMillis();
        event("Früh", t + 30 * HOUR, t + 38 * HOUR);
        event("Nacht", t + 62 * HOUR, t + 70 * HOUR);
        // Not a category: the work calendar is not among the shown calendars, so only shifts appear.
        event("Zahnarzt", t + 34 * HOUR, t + 35 * HOUR);

        MainActivity main = start();

        assertEquals(2, adapter(main).getItemCount());
        View first = card(main, 0);
        assertEquals("Früh", text(first, R.id.main_card_title));
        assertEquals("06:00 - 14:00", text(first, R.id.main_card_time));
        assertEquals("Nacht", text(card(main, 1), R.id.main_card_title));
    }

    @Test
    public void opensAtTodaysFirstEvent() {
        // Shifts on eight more days give the list enough items below position 1 for it to become
        // the first visible row.
        long t = today.getTimeInMillis();
        // Yesterday's night shift also lies on today, before today's first event.
        event("Nacht", t - 2 * HOUR, t + 6 * HOUR);
        allDay("Früh", t, 1);
        for (int d = 1; d <= 8; d++) event("Früh", t + d * 24 * HOUR + 6 * HOUR, t + d * 24 * HOUR + 14 * HOUR);

        MainActivity main = start();
        waitUntil(() -> layoutManager(main).findFirstVisibleItemPosition() == 1);
        assertEquals("Früh", text(card(main, 1), R.id.main_card_title));
    }

    @Test
    public void cardExpandsAndCheckInAndCheckOutWriteTheEvent() {
        long t = today.getTimeInMillis();
        // The running shift began two hours ago, so check-out is offered on it while the Früh
        // shift still lies ahead.
        long begin = System.currentTimeMillis() - 2 * HOUR;
        long running = event("Nacht", begin, begin + 8 * HOUR);
        long coming = event("Früh", t + 30 * HOUR, t + 38 * HOUR);
        MainActivity main = start();

        View card = cardTitled(main, "Früh");
        ExpandableLayout expand = card.findViewById(R.id.expandable_layout);
        // Check-in stays hidden until the card menu expands the card.
        assertFalse(card.findViewById(R.id.main_card_check_in).isShown());
        card.findViewById(R.id.main_card_menu).performClick();
        assertTrue(expand.isExpanded());
        assertTrue(card.findViewById(R.id.main_card_check_in).isShown());

        card.findViewById(R.id.main_card_check_in).performClick();
        // Check-in moves dtstart to the present moment, checked within a minute, and leaves dtend
        // at 14:00.
        long start = longColumn(coming, "dtstart");
        assertTrue(Math.abs(System.currentTimeMillis() - start) < 60_000);
        assertEquals(t + 38 * HOUR, longColumn(coming, "dtend"));
        // The card now starts at the check-in time, formatted in the default zone (UTC), followed
        // by the unchanged end.
        String shown = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(start) + " - 14:00";
        assertEquals(shown, text(cardTitled(main, "Früh"), R.id.main_card_time));

        // The card is looked up again by title, because after the write the earlier view may have
        // been rebound to another position.
        card = cardTitled(main, "Nacht");
        card.findViewById(R.id.main_card_menu).performClick();
        card.findViewById(R.id.main_card_check_out).performClick();
        // Check-out is the mirror case: dtstart stays put and dtend becomes now.
        assertEquals(begin, longColumn(running, "dtstart"));
        assertTrue(Math.abs(System.currentTimeMillis() - longColumn(running, "dtend")) < 60_000);
    }

    @Test
    public void editThroughEventEditChangesTheCard() {
        long t = today.getTimeInMillis();
        long id = event("Früh", t + 30 * HOUR, t + 38 * HOUR);
        MainActivity main = start();

        MaterialDialog dialog = edit(main);
        assertEquals("Früh", ((EditText) dialog.findViewById(R.id.event_edit_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.event_edit_location)).setText("Halle 2");
        // The positive button saves the dialog's fields straight to the provider row.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("Halle 2", stringColumn(id, "eventLocation"));
        // Any saved edit makes the adapter ask MainActivity to load the list again.
        waitUntil(() -> "Halle 2".equals(text(card(main, 0), R.id.main_card_location)));
    }

    @Test
    public void editedAllDayShiftStaysInUtc() {
        long id = allDay("Früh", today.getTimeInMillis(), 1);
        MaterialDialog dialog = edit(start());
        ((EditText) dialog.findViewById(R.id.event_edit_location)).setText("Halle 2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("Halle 2", stringColumn(id, "eventLocation"));
        // A zone id, as the calendar contract asks of all-day events, not the zone's display name.
        assertEquals("UTC", stringColumn(id, "eventTimezone"));
    }

    @Test
    public void shiftGivenACalendarIsInsertedIntoIt() {
        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "privat@example.org");
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Privat");
        long privat = ContentUris.parseId(cr.insert(CalendarContract.Calendars.CONTENT_URI, cal));
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = "Früh";
        e.EVENT_START = today.getTimeInMillis() + 30 * HOUR;
        e.EVENT_ENDE = today.getTimeInMillis() + 38 * HOUR;
        e.EVENT_CALENDAR_ID = privat;

        Uri uri = new EventActions(ctx).EventInsert(e);
        assertNotNull(uri);
        assertEquals(privat, longColumn(ContentUris.parseId(uri), "calendar_id"));
    }

    @Test
    public void eventScreenStaysOpenWhenTurned() {
        long id = event("Früh", today.getTimeInMillis() + 30 * HOUR, today.getTimeInMillis() + 38 * HOUR);
        Intent intent = new Intent(ctx, EventActivity.class).putExtra(EventActivity.INTENT_EVENT_ID, (int) id);
        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class, intent).setup();
        assertFalse(screen.get().isFinishing());

        // recreate replays a configuration change such as turning the device, and the screen must
        // neither finish nor lose its event id.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void noteGoesToTheNotesTableAndShowsOnTheCard() {
        long t = today.getTimeInMillis();
        long id = event("Früh", t + 30 * HOUR, t + 38 * HOUR);
        MainActivity main = start();

        writeNote(main, "Schlüssel holen");

        assertEquals("Schlüssel holen", new NotesDB(ctx).NoteText(id));
        assertEquals("Schlüssel holen", text(card(main, 0), R.id.main_card_note_text));
        assertTrue(card(main, 0).findViewById(R.id.main_card_icon_note).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noteGoesToTheDescriptionWhenThatOptionIsOn() {
        // With this preference on, the note is written to the event's description column and not
        // to NotesDB, which then returns an empty text for the id.
        new AppPreferences(ctx).setBooleanPref("settings_notiz_beschreibung", true);
        long t = today.getTimeInMillis();
        long id = event("Früh", t + 30 * HOUR, t + 38 * HOUR);
        MainActivity main = start();

        writeNote(main, "Schlüssel holen");

        assertEquals("Schlüssel holen", stringColumn(id, "description"));
        assertEquals("", new NotesDB(ctx).NoteText(id));
        assertEquals("Schlüssel holen", text(card(main, 0), R.id.main_card_note_text));
    }

    // endregion

    // region the card's rules

    @Test
    public void allDayShiftsShowAllDayAndTheirDayCount() {
        // One all-day shift today plus a three-day shift from tomorrow gives 1 + 3 = 4 cards. Each
        // day of the longer shift gets its own card titled "Nacht (Tag n/3)".
        long t = today.getTimeInMillis();
        allDay("Früh", t, 1);
        allDay("Nacht", t + 24 * HOUR, 3);
        MainActivity main = start();

        assertEquals(4, adapter(main).getItemCount());
        assertEquals("Früh", text(card(main, 0), R.id.main_card_title));
        assertEquals(ctx.getString(R.string.kategorien_edit_allday), text(card(main, 0), R.id.main_card_time));
        assertEquals(ctx.getString(R.string.date_heute), text(card(main, 0), R.id.main_card_date));
        for (int day = 1; day <= 3; day++) {
            assertEquals("Nacht (Tag " + day + "/3)", text(card(main, day), R.id.main_card_title));
            assertTrue(text(card(main, day), R.id.main_card_time).endsWith(ctx.getString(R.string.kategorien_edit_allday)));
        }
    }

    @Test
    public void nightShiftShowsOnBothDaysWithArrows() {
        long t = today.getTimeInMillis();
        // Nacht runs from 22:00 tomorrow to 06:00 the next day, so it crosses midnight and yields
        // one card for each day. The time text carries more around the times, which is why only
        // its start or end is compared.
        event("Nacht", t + 46 * HOUR, t + 54 * HOUR);
        MainActivity main = start();

        assertEquals(2, adapter(main).getItemCount());
        View first = card(main, 0);
        View second = card(main, 1);
        assertTrue(text(first, R.id.main_card_time).startsWith("22:00 - "));
        assertTrue(text(first, R.id.main_card_time).endsWith(" 06:00"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.main_card_icon_FutureDay).getVisibility());
        assertTrue(text(second, R.id.main_card_time).endsWith(" 22:00 - 06:00"));
        assertEquals(View.VISIBLE, second.findViewById(R.id.main_card_icon_lastDay).getVisibility());
    }

    @Test
    public void runningShiftCountsWorkedTimeUpToTheTarget() {
        counter("Früh", 8);
        counter("Nacht", 1);
        // Now is rounded down to a whole minute and two hours are taken off, so the worked time
        // reads 2:00, or 2:01 if a minute boundary passes before the card binds.
        long begin = (System.currentTimeMillis() / 60_000L) * 60_000L - 2 * HOUR;
        event("Früh", begin, begin + 8 * HOUR);
        event("Nacht", begin, begin + 8 * HOUR);
        MainActivity main = start();

        // The Früh target is 8 h, so the full two hours worked are shown.
        assertTrue(text(cardTitled(main, "Früh"), R.id.main_card_counter).matches("\\(2:0[01]\\)"));
        // The normal counter never shows more than its target time.
        assertEquals("(1:00)", text(cardTitled(main, "Nacht"), R.id.main_card_counter));
    }

    @Test
    public void extendedCounterTakesPauseOneOffOnceItsThresholdIsWorked() {
        // Pause 1: 30 minutes from 1 h of work on; pause 2 and 3 unset.
        ContentValues ext = new ContentValues();
        ext.put("aktiv_type", 2);
        ext.put("normal_pause_akt", 1);
        ext.put("normal_pause_time", 30);
        // Pause thresholds are stored in milliseconds, so HOUR means the pause applies after one
        // hour of work.
        ext.put("ext_pause_wann1", HOUR);
        ext.put("standard", 0);
        saveCounter("Früh", ext);
        long begin = (System.currentTimeMillis() / 60_000L) * 60_000L - 2 * HOUR;
        event("Früh", begin, begin + 8 * HOUR);
        MainActivity main = start();

        String shown = text(cardTitled(main, "Früh"), R.id.main_card_counter);
        // Two hours worked minus the 30-minute pause, which is due once the 1 h threshold is
        // passed, gives 1:30, or 1:31 across a minute boundary.
        assertTrue(shown, shown.matches("\\(1:3[01]\\)"));
    }

    // endregion

    // region helpers

    private void writeNote(MainActivity main, String note) {
        // The note dialog is reached through the first card's menu, so that card must be the event
        // under test.
        View card = card(main, 0);
        card.findViewById(R.id.main_card_menu).performClick();
        card.findViewById(R.id.main_card_notiz).performClick();
        // The dialog's custom view is taken to be the bare EditText that holds the note.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(note);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the save and the list reload that follows it run before the caller reads the card.
        idle();
    }

    private void category(String name, String shortName, int color) {
        // Writes straight into KategorieDB's categories table, bypassing any app screen.
        SQLiteDatabase db = new KategorieDB(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("short_name", shortName);
        cv.put("farbe", color);
        db.insert("categories", null, cv);
        db.close();
    }

    /** An active normal counter of the category with the given target hours, no pause. */
    private void counter(String category, int hours) {
        ContentValues cv = new ContentValues();
        // aktiv_type 0 selects the normal counter with a plain target time, unlike the type 2 used
        // by the extended-counter test.
        cv.put("aktiv_type", 0);
        cv.put("hour", hours);
        cv.put("minute", 0);
        saveCounter(category, cv);
    }

    /** Stores an active counter of the category with the given columns. */
    private void saveCounter(String category, ContentValues cv) {
        // Looks up the category id by its name, so the category must already exist, as Früh and
        // Nacht do from setUp.
        int katId = new KategorieDB(ctx).getKategorieID(category);
        SQLiteDatabase db = new KategorieDB(ctx).getWritableDatabase();
        // These columns are added to the caller's ContentValues itself, which marks the counter as
        // active and ties it to the category.
        cv.put("kategorie_id", katId);
        cv.put("kategorie_name", category);
        cv.put("normal_aktiv", 1);
        db.insert("hours", null, cv);
        db.close();
    }

    private long event(String title, long start, long end) {
        // EVENT_CALENDAR_ID is left unset, so EventInsert picks the calendar itself. The card
        // tests rely on that being the work calendar.
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        e.EVENT_START = start;
        e.EVENT_ENDE = end;
        return ContentUris.parseId(new EventActions(ctx).EventInsert(e));
    }

    private long allDay(String title, long day, int days) {
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        // All-day shifts give only a start day and a day count; no end time is set here.
        e.EVENT_ALLDAY = 1;
        e.EVENT_START = day;
        e.Allday_Days = days;
        return ContentUris.parseId(new EventActions(ctx).EventInsert(e));
    }

    private long longColumn(long id, String column) {
        // Reads one column of one Events row by id. assertTrue fails the test if the row is
        // missing, and the try block closes the cursor on every path.
        try (Cursor c = cr.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), new String[]{column}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private String stringColumn(long id, String column) {
        try (Cursor c = cr.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), new String[]{column}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Opens the EventEdit dialog of the first card through its menu. */
    private static MaterialDialog edit(MainActivity main) {
        View card = card(main, 0);
        card.findViewById(R.id.main_card_menu).performClick();
        card.findViewById(R.id.main_card_bearbeiten).performClick();
        // Lets the pending fragment transaction commit so that "dialog_edit" can be found.
        idle();
        EventEdit edit = (EventEdit) main.getSupportFragmentManager().findFragmentByTag("dialog_edit");
        return (MaterialDialog) edit.getDialog();
    }

    /** Starts the launcher and waits for the loader's thread to hand over the cards. */
    private MainActivity start() {
        // setup() runs the activity through create, start and resume. Every test that calls this
        // must insert at least one card-making event first, or the wait for a card never succeeds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> adapter(main).getItemCount() > 0);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.main_recycler_view);
    }

    private static RecyclerView.Adapter<?> adapter(MainActivity main) {
        return list(main).getAdapter();
    }

    private static LinearLayoutManager layoutManager(MainActivity main) {
        return (LinearLayoutManager) list(main).getLayoutManager();
    }

    private static View card(MainActivity main, int position) {
        // Idles first so a pending layout pass binds the holders. A card outside the laid-out
        // range has no holder, so the list is scrolled to it and laid out again.
        idle();
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(position);
        if (holder == null) {
            layoutManager(main).scrollToPosition(position);
            idle();
            holder = list(main).findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static View cardTitled(MainActivity main, String title) {
        // Scans the cards in order and returns the first title match. Each one is bound through
        // card(), which may scroll the list.
        for (int i = 0; i < adapter(main).getItemCount(); i++) {
            View card = card(main, i);
            if (title.equals(text(card, R.id.main_card_title))) return card;
        }
        throw new AssertionError("no card " + title);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }


    // endregion
}
