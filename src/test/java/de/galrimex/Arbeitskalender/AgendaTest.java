/*
 * Robolectric tests for the agenda screen. Each test runs in UTC with the Android clock set to
 * now, installs the calendar provider and permissions through Host, and creates one account row
 * and one category named Früh. Events are eight-hour Früh shifts placed relative to today's
 * midnight. The tests open AgendaActivity, wait until its RecyclerView holds the expected cards,
 * and act on them: a tap shows an event's note, a long press leads through a popup menu and a
 * confirmation to a delete, and an ended event's title is struck through.
 */
package de.galrimex.Arbeitskalender;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.Agenda.AgendaActivity;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static de.galrimex.Arbeitskalender.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J7: the agenda of the coming events, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * One hour in milliseconds, used for every event offset.
     */
    private static final long HOUR = 3600_000L;
    private final TimeZone oldZone = TimeZone.getDefault();
    private Context ctx;

    @Before
    public void setUp() {
        // UTC makes midnight() and the hour offsets independent of the machine's zone; tearDown
        // restores the old zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Puts the Android clock on the wall clock, so the app's idea of now matches the midnight
        // computed through Calendar.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Host.install();
        ctx = RuntimeEnvironment.getApplication();
        new AppPreferences(ctx).setAppFirstStart(true);
        new AccountsDB(ctx).AccountInsert(1, "Kalender", "Gerät", 0, "LOCAL", 1);
        SQLiteDatabase db = new KategorieDB(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", "Früh");
        cv.put("short_name", "F");
        cv.put("farbe", 0xFF4CAF50);
        // A row in categories with the same name as the events' title, so those events are shown
        // with this category.
        db.insert("categories", null, cv);
        db.close();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(oldZone);
    }

    @Test
    public void listsTheComingEventsShowsTheNoteAndDeletesAfterConfirming() {
        long t = midnight();
        // Starts 18 hours before midnight, at 06:00 yesterday, and ends at 14:00 yesterday,
        // already over, so it must not be listed.
        event(t - 18 * HOUR);
        // Tomorrow 06:00 to 14:00; its id is kept to check the delete against the provider.
        long tomorrow = event(t + 30 * HOUR);
        // The day after tomorrow, 06:00 to 14:00; the note below is attached to this event.
        long later = event(t + 54 * HOUR);
        SQLiteDatabase db = new NotesDB(ctx).getWritableDatabase();
        ContentValues note = new ContentValues();
        // The note refers to the event through its calendar event id.
        note.put("eventid", later);
        note.put("text", "Schlüssel holen");
        db.insert("notes", null, note);
        db.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The toolbar menu must handle the item with id 102, and the assertions below check that
        // it started the agenda.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(102, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), intent.getComponent().getClassName());
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
        RecyclerView list = agenda.findViewById(R.id.agenda_recycler_view);
        // Yesterday's shift is not listed.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Position 1 is the later event, whose tap shows its note as a toast.
        card(list, 1).performClick();
        assertEquals("Schlüssel holen", ShadowToast.getTextOfLatestToast());

        card(list, 0).performLongClick();
        // The first entry of agenda_menuitems, confirmed with the dialog's positive button, must
        // delete the long-pressed event from the provider.
        clickPopupItem(ctx.getResources().getStringArray(R.array.agenda_menuitems)[0]);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // Querying the deleted id returns no row, so moveToFirst is false.
        try (Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, tomorrow), null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
        // The list shrinks to the remaining card, which still shows the category name as its
        // title.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Früh", ((TextView) card(list, 0).findViewById(R.id.main_card_title)).getText().toString());
    }

    @Test
    public void anEndedEventIsStruckThroughAComingOneIsNot() {
        long t = midnight();
        CalendarEvents ended = new CalendarEvents();
        ended.EVENT_TITLE = "Früh";
        ended.EVENT_START = t;
        // From midnight to one minute past, so by the time the test runs the event has ended,
        // though it is still today and listed.
        ended.EVENT_ENDE = t + 60_000;
        new EventActions(ctx).EventInsert(ended);
        event(t + 30 * HOUR);

        // Built directly, without going through the main screen's menu.
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        RecyclerView list = agenda.findViewById(R.id.agenda_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Cards are ordered by start, so position 0 is the ended event.
        assertTrue(struck(card(list, 0)));
        assertFalse(struck(card(list, 1)));
    }

    /** Local midnight of today. */
    private static long midnight() {
        // Calendar.getInstance uses the default zone, which these tests set to UTC.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    private static boolean struck(View card) {
        // True when the title's paint has the strike-through flag set.
        return (((TextView) card.findViewById(R.id.main_card_title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private long event(long start) {
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = "Früh";
        e.EVENT_START = start;
        e.EVENT_ENDE = start + 8 * HOUR;
        // EventInsert returns the new event's URI, whose last segment is the numeric id.
        return ContentUris.parseId(new EventActions(ctx).EventInsert(e));
    }

    /** Clicks the entry with this title in the popup menu shown last. */
    private static void clickPopupItem(String title) {
        idle();
        // A popup menu runs in its own window, not in the activity's view tree;
        // WindowManagerGlobal's mViews lists the root of every added window, and the last one is
        // the newest popup.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // performItemClick fires the popup's item listener as a tap on that row would.
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no popup entry " + title);
    }

    /**
     * Depth-first search that returns the first view of the type, the given view itself included,
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View card(RecyclerView list, int position) {
        idle();
        // Idles first so the RecyclerView is laid out; a position that has no bound holder yet
        // gives null and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainHolder);
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

}
