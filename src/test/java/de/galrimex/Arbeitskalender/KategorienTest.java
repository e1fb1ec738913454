/*
 * Robolectric UI tests for the categories screen and the screens it opens: the category editor,
 * archive, sort, rhythm and target hours screens. Each test starts at MainActivity, clicks its
 * categories menu item and builds KategorieActivity from the intent that click started. The
 * controller is kept so the screen can be paused while a child screen runs and resumed when it
 * closes, as on a device. Results are checked through Screens.query on the app's tables, whose
 * result joins columns with colons and rows with spaces, and through the rows the lists show.
 */
package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rarepebble.colorpicker.ColorPickerView;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.Calendar;

import de.galrimex.Arbeitskalender.Intervall.IntervallActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorieActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorieArchivActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorienEditActivity2;
import de.galrimex.Arbeitskalender.Kategorien.KategorienSortActivity;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenActivity;
import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static android.os.Looper.getMainLooper;
import static de.galrimex.Arbeitskalender.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Applies DeviceSpinner to every spinner these tests create, the target hours screen's spinners
 * among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KategorienTest.DeviceSpinner.class)
public class KategorienTest {

    /**
     * Kept so tests can pause and resume the categories screen around child screens and around
     * rows inserted behind its back.
     */
    private ActivityController<KategorieActivity> ctl;
    private KategorieActivity kat;

    @Before
    public void startFromTheMainMenu() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setAppFirstStart(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(MainActivity.MENU_KATEGORIEN);
        // The categories screen is built from the intent the menu click started, so it receives
        // exactly what MainActivity sends.
        ctl = Robolectric.buildActivity(KategorieActivity.class, started(main, KategorieActivity.class)).setup();
        kat = ctl.get();
    }

    /** Opens the screen the categories screen started; the categories screen pauses meanwhile. */
    private <T extends Activity> T open(Class<T> type) {
        // The intent is taken before the pause, and the child is built from it so it gets the same
        // extras the categories screen put in.
        Intent next = started(kat, type);
        ctl.pause();
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return screen;
    }

    private void back(Activity screen) {
        // Back lets the child save and finish; resuming the categories screen afterwards makes it
        // show the saved state, which the row counts in the tests rely on.
        screen.onBackPressed();
        idle();
        ctl.resume();
        idle();
    }

    /**
     * Taps the time field, finds the time picker fragment by its tag in the framework fragment
     * manager, sets the time on its radial layout directly and confirms with OK.
     */
    private static void pickTime(Activity a, int text, String tag, int hour, int minute) {
        a.findViewById(text).performClick();
        idle();
        TimePickerDialog tpd = (TimePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
        ((RadialPickerLayout) tpd.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        tpd.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle();
    }

    /** The screen a dialog was opened on. */
    private static Activity screenOf(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /**
     * Depth-first search for the first ColorPickerView, the given view included, or null.
     */
    private static ColorPickerView findPicker(View v) {
        if (v instanceof ColorPickerView) return (ColorPickerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ColorPickerView p = findPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    private void addKategorie(String name, String shortName) {
        kat.findViewById(R.id.fab).performClick();
        KategorienEditActivity2 edit = open(KategorienEditActivity2.class);
        type(edit, R.id.kat_edit_name, name);
        type(edit, R.id.kat_edit_name_short, shortName);
        pickTime(edit, R.id.kat_text_time1, "Time1TP", 6, 0);
        pickTime(edit, R.id.kat_text_time2, "Time2TP", 14, 30);
        // The colour: a touch on blue in the picker, then OK
        edit.findViewById(R.id.kat_text_farbe1).performClick();
        ColorPickerView picker = findPicker(dialog().getCustomView());
        // The picker has no size under Robolectric until it is measured and laid out, so it is
        // sized by hand to give the touch below a known point to land on.
        picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(648, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 720, 648);
        // A single down event at that point picks the colour; the test below expects 0xFF0000FF in
        // the farbe column.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 480, 0, 0));
        positive();
        // Back stores the new category and resumes the list.
        back(edit);
    }

    private static String kategorien() {
        // One string per row, name:short_name:farbe:kat_archiv:delete_state, in insert order.
        return query("SELECT name, short_name, farbe, kat_archiv, delete_state FROM categories ORDER BY _id");
    }

    @Test
    public void categoriesAddEditRenameCopyArchiveDeleteSort() {
        addKategorie("Früh", "F");
        // Neither archived nor deleted, so the last two fields are 0.
        assertEquals("Früh:F:" + 0xFF0000FF + ":0:0", kategorien());
        Calendar start = Calendar.getInstance();
        // start holds epoch milliseconds; only the hour is compared, since the date part is not
        // what the editor sets.
        start.setTimeInMillis(Long.parseLong(query("SELECT start FROM categories")));
        assertEquals(6, start.get(Calendar.HOUR_OF_DAY));
        // 24 or 12 hours, as the locale has it
        assertTrue(((TextView) row(kat, 0).findViewById(R.id.kateg_row_time1)).getText().toString().matches("06:00.* - (14|02):30.*"));

        // Edit: the name stays, the short name changes
        row(kat, 0).findViewById(R.id.kateg_row_layout).performClick();
        KategorienEditActivity2 edit = open(KategorienEditActivity2.class);
        // An existing category's name is locked in the editor; renaming goes through the card's
        // popup menu instead.
        assertFalse(edit.findViewById(R.id.kat_edit_name).isEnabled());
        type(edit, R.id.kat_edit_name_short, "FR");
        back(edit);
        assertEquals("Früh:FR:" + 0xFF0000FF + ":0:0", kategorien());

        // Rename without the events, then copy: two now
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 0);
        dialog().getInputEditText().setText("Frühdienst");
        positive();
        chooseInDialog(1);
        // Popup entry 1 copies: the copy gets the suffix _copy and keeps the short name and
        // colour.
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 1);
        assertEquals("Frühdienst:FR:" + 0xFF0000FF + ":0:0 Frühdienst_copy:FR:" + 0xFF0000FF + ":0:0", kategorien());
        assertEquals(2, rows(kat));

        // A third one in the Lite version: the buy dialog, no editor
        kat.findViewById(R.id.fab).performClick();
        assertEquals(kat.getString(R.string.buy_dialog_title), dialog().getTitleView().getText().toString());
        // No activity was started, so the editor stays out of reach at the limit of two.
        assertNull(shadowOf(kat).getNextStartedActivity());

        // Archive the copy, restore it from the archive screen
        popup(kat, row(kat, 1).findViewById(R.id.kategorie_card_menu), 2);
        assertEquals(1, rows(kat));
        // Rebuilds the options menu so the archive item exists before the click.
        kat.invalidateOptionsMenu();
        shadowOf(kat).clickMenuItem(R.id.kategorien_options_archiv);
        KategorieArchivActivity archiv = open(KategorieArchivActivity.class);
        assertEquals("Frühdienst_copy", ((TextView) row(archiv, 0).findViewById(R.id.kategorie_card_title)).getText().toString());
        // The no-archive image restores the row, so kat_archiv returns to 0 for both categories.
        row(archiv, 0).findViewById(R.id.kategorie_card_image_noarchive).performClick();
        back(archiv);
        assertEquals(2, rows(kat));
        assertEquals("0 0", query("SELECT kat_archiv FROM categories"));

        // Delete and undo
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 3);
        positive();
        assertEquals(1, rows(kat));
        assertEquals("1 0", query("SELECT delete_state FROM categories ORDER BY _id"));
        // The snackbar's action undoes the delete, setting delete_state back to 0 and bringing the
        // row back.
        snackbarAction(kat);
        assertEquals("0 0", query("SELECT delete_state FROM categories ORDER BY _id"));
        assertEquals(2, rows(kat));

        // Sort: drag the second row above the first; Back stores the order
        tab(kat, R.string.kategorien_button_sort);
        KategorienSortActivity sort = open(KategorienSortActivity.class);
        RecyclerView rv = sort.findViewById(R.id.recyclerView);
        idle();
        View second = rv.getChildAt(1);
        // Centre of the second row in the RecyclerView's coordinates.
        float x = second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of held touch passes the long-press timeout, which starts the drag.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Up past the first row, then let go before the frames run: above the top edge the
        // drag would auto-scroll on every frame
        for (int step = 1; step <= 4; step++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 0.3f * second.getHeight(), 0));
        // The up event uses the last move's position, so the drop lands where the drag ended.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 1.2f * second.getHeight(), 0));
        idle();
        back(sort);
        // The dragged row gets sort 0 and the other 1.
        assertEquals("Frühdienst_copy:0 Frühdienst:1", query("SELECT name, sort FROM categories ORDER BY sort"));
        assertEquals("Frühdienst_copy", ((TextView) row(kat, 0).findViewById(R.id.kateg_row_title)).getText().toString());
    }

    /** A category as another screen left it; the categories screen shows it after a resume. */
    private long insert(String table, ContentValues cv) {
        // Writes through its own DB helper, bypassing the screens, and closes the database after
        // the one insert.
        try (SQLiteDatabase db = new DB(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            return db.insert(table, null, cv);
        }
    }

    private long insertKategorie(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        long id = insert("categories", cv);
        // Pause and resume make the categories screen reload from the table and show the new row.
        ctl.pause();
        ctl.resume();
        idle();
        return id;
    }

    @Test
    public void rhythmWithTwoEntriesOneDeleted() {
        insertKategorie("Früh");
        insertKategorie("Spät");
        tab(kat, R.string.kategorien_button_rhyt);
        IntervallActivity iv = open(IntervallActivity.class);
        tab(iv, R.string.intervall_button_add_seq);
        // First a sequence named Woche, then two entries added to it.
        dialog().getInputEditText().setText("Woche");
        positive();
        tab(iv, R.string.intervall_button_add);
        ((Spinner) dialog().findViewById(R.id.dialogintervall_spinner)).setSelection(1);
        idle();
        positive();
        tab(iv, R.string.intervall_button_add);
        positive();
        // category_id holds the category's name, not its _id, and days stays 0.
        assertEquals("Spät:0:Woche Früh:0:Woche", query("SELECT category_id, days, title FROM intervall ORDER BY _id"));
        assertEquals(2, rows(iv));

        // A second quick tap, before the list is laid out again, deletes nothing more
        View delete = row(iv, 0).findViewById(R.id.intervall_row_image);
        delete.performClick();
        delete.performClick();
        // Only the first entry, Spät, is gone; the second tap removed nothing.
        assertEquals("Früh:0:Woche", query("SELECT category_id, days, title FROM intervall"));
        assertEquals(1, rows(iv));
        // Back leads to the list of rhythms
        iv.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("Woche", ((TextView) row(iv, 0).findViewById(R.id.intervall_row_title)).getText().toString());
        // There too a quick second tap on delete is no second delete
        delete = row(iv, 0).findViewById(R.id.intervall_row_image);
        delete.performClick();
        delete.performClick();
        // Deleting the rhythm from the list removes it entirely, and the second tap finds nothing
        // left to remove.
        assertEquals(0, rows(iv));
    }

    @Test
    public void categoryAndRhythmScreensLeaveTheVolumeKeysToTheSystem() {
        // False means the screen did not consume the key, so the system keeps its volume handling.
        assertFalse(kat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        insertKategorie("Früh");
        tab(kat, R.string.kategorien_button_rhyt);
        IntervallActivity iv = open(IntervallActivity.class);
        assertFalse(iv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    private SollstundenActivity openSollstunden() {
        tab(kat, R.string.sollstunden);
        return open(SollstundenActivity.class);
    }

    private static String soll() {
        // The year's row as soll_jahr:mode:soll_1:soll_2:soll_min_1, or an empty string when the
        // year has none.
        return query("SELECT soll_jahr, mode, soll_1, soll_2, soll_min_1 FROM soll");
    }

    /**
     * A spinner as on a device: setSelection reports a changed selection at the next layout.
     * Robolectric's own shadow reports every call at once, even an unchanged one, and so loops
     * through the target hours screen's listener, which sets the selection again.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        /**
         * The spinner this shadow belongs to, reached by the reflector below.
         */
        @RealObject
        private AbsSpinner real;

        @Implementation
        protected void setSelection(int position) {
            // Calls AbsSpinner's own setSelection past the shadow, so the framework's deferred
            // reporting applies instead of an immediate callback.
            reflector(Direct.class, real).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setSelection(int position);
        }
    }

    @Test
    public void targetHoursMonthlyAndYearlyThenDeleted() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With no category the bar holds only the target hours
        SollstundenActivity soll = openSollstunden();
        Spinner years = soll.findViewById(R.id.soll_spinner_jahr);
        // The year spinner opens on the current year.
        assertEquals(String.valueOf(year), years.getSelectedItem());
        type(soll, R.id.soll_et_1, "160");
        type(soll, R.id.soll_et_2, "150");
        type(soll, R.id.soll_et_min_1, "30");
        // Saving finishes the screen; the categories screen is resumed by hand, as a return to it
        // would do.
        tab(soll, R.string.button_save);
        assertTrue(soll.isFinishing());
        ctl.resume();
        // Mode 0 stores both monthly values and the minutes.
        assertEquals(year + ":0:160:150:30", soll());

        // Yearly: the mode spinner, then off and on again keeps the yearly mode and the values;
        // the yearly minutes are still January's 30
        soll = openSollstunden();
        Spinner mode = soll.findViewById(R.id.soll_spinner);
        // Position 1 is the yearly mode, stored as mode 1 below.
        mode.setSelection(1);
        idle();
        soll.findViewById(R.id.soll_aktiv_switch).performClick();
        soll.findViewById(R.id.soll_aktiv_switch).performClick();
        assertEquals(1, mode.getSelectedItemPosition());
        type(soll, R.id.soll_et_jahr, "1700");
        tab(soll, R.string.button_save);
        ctl.resume();
        // Yearly saving stores the yearly total 1700 in soll_1 and sets soll_2 to 0.
        assertEquals(year + ":1:1700:0:30", soll());

        // Switched off, saving deletes the year's row
        soll = openSollstunden();
        soll.findViewById(R.id.soll_aktiv_switch).performClick();
        tab(soll, R.string.button_save);
        // No row is left for the year, so query returns an empty string.
        assertEquals("", soll());
    }

    @Test
    public void liteLimitOpensTheBuyDialogAndTheFullVersionTheEditor() {
        insertKategorie("Früh");
        kat.findViewById(R.id.fab).performClick();
        // With one category, the button opens the editor.
        started(kat, KategorienEditActivity2.class);
        insertKategorie("Spät");
        kat.findViewById(R.id.fab).performClick();
        // At two categories, the Lite limit shows the buy dialog instead of the editor.
        assertEquals(kat.getString(R.string.buy_dialog_title), dialog().getTitleView().getText().toString());
        assertNull(shadowOf(kat).getNextStartedActivity());
        try {
            MainActivity.gLIZENZ_VERSION = 2;
            ctl.pause();
            ctl.resume();
            // With gLIZENZ_VERSION at 2, the pause and resume swap the single button for a button
            // menu, and its first entry opens the editor.
            assertEquals(View.GONE, kat.findViewById(R.id.fab).getVisibility());
            kat.findViewById(R.id.kategorien_floatmenu1).performClick();
            idle();
            started(kat, KategorienEditActivity2.class);
        } finally {
            // The field is static and shared by all tests, so it is set back to the Lite value
            // even when an assertion fails.
            MainActivity.gLIZENZ_VERSION = 1;
        }
    }

    @Test
    public void anAddWithATakenNameKeepsOneRow() {
        insertKategorie("Früh");
        ctl.pause();
        // Built without an intent, as the editor is when adding a new category.
        KategorienEditActivity2 edit = Robolectric.buildActivity(KategorienEditActivity2.class).setup().get();
        type(edit, R.id.kat_edit_name, "Früh");
        type(edit, R.id.kat_edit_name_short, "X");
        back(edit);
        // The add with a taken name updates the existing row's short name rather than adding a
        // second row.
        assertEquals("Früh:X", query("SELECT name, short_name FROM categories"));
    }

    @Test
    public void anEditKeepsItsChangesAcrossARotation() {
        insertKategorie("Früh");
        row(kat, 0).findViewById(R.id.kateg_row_layout).performClick();
        Intent next = started(kat, KategorienEditActivity2.class);
        ctl.pause();
        // Built from the same intent, as the system would rebuild the screen; turn() hands back
        // the activity after the configuration change.
        ActivityController<KategorienEditActivity2> rotated = Robolectric.buildActivity(KategorienEditActivity2.class, next).setup();
        type(rotated.get(), R.id.kat_edit_name_short, "F");
        // All three pages are made before the rotation
        ((ViewPager) rotated.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        KategorienEditActivity2 edit = turn(rotated);
        idle();
        // Each page works on the new screen: the name stays locked, a time, the reminder and calendar dialogs, the place
        assertFalse(edit.findViewById(R.id.kat_edit_name).isEnabled());
        pickTime(edit, R.id.kat_text_time1, "Time1TP", 7, 0);
        ViewPager pages = edit.findViewById(R.id.view_pager);
        pages.setCurrentItem(1);
        idle();
        edit.findViewById(R.id.kat_text_erinn1).performClick();
        // The dialog must belong to the rotated screen, not to the one destroyed by the rotation.
        assertEquals(edit, screenOf(dialog()));
        pages.setCurrentItem(2);
        idle();
        edit.findViewById(R.id.kat_zusatz_expert).performClick();
        edit.findViewById(R.id.kat_calendar_expert_select).performClick();
        assertEquals(edit.getString(R.string.kategorien_kalender_select), dialog().getTitleView().getText().toString());
        assertEquals(edit, screenOf(dialog()));
        type(edit, R.id.kat_zusatz_location, "Tor 1");
        back(edit);
        // The short name typed before the rotation survives, together with the place typed after
        // it.
        assertEquals("Früh:F:Tor 1", query("SELECT name, short_name, ort FROM categories"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(query("SELECT start FROM categories")));
        // The time picked on the rotated screen, 07:00, is the one stored.
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aDeleteThenAnArchiveErasesOnlyTheDeletedCategory() {
        insertKategorie("Früh");
        insertKategorie("Spät");
        // Deletes Früh; the undo bar is still showing when the next action starts.
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 3);
        positive();
        // Archived while the undo bar still shows
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 2);
        // Ten simulated seconds let the undo bar run out and the final delete happen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Only Früh is erased, and Spät stays in the table, archived.
        assertEquals("Spät:1", query("SELECT name, kat_archiv FROM categories"));
    }

    @Test
    public void deletedForGoodTakesTheCategorysCountersAndAlarmsOnly() {
        long frueh = insertKategorie("Früh");
        long spaet = insertKategorie("Spät");
        // Counters and alarms of both; the second row's own _id equals Spät's category id
        for (long k : new long[]{frueh, spaet, spaet}) {
            ContentValues cv = new ContentValues();
            cv.put("kategorie_id", k);
            insert("hours", cv);
            insert("alarm", cv);
        }
        // Deletes Spät for good; the assertions show that its hours and alarm rows are found by
        // kategorie_id, and Früh's rows stay.
        popup(kat, row(kat, 1).findViewById(R.id.kategorie_card_menu), 3);
        positive();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Früh", query("SELECT name FROM categories"));
        assertEquals(frueh + "", query("SELECT kategorie_id FROM hours"));
        assertEquals(frueh + "", query("SELECT kategorie_id FROM alarm"));
    }

    @Test
    public void archivedCategoryDeletedForGoodFromTheArchive() {
        long frueh = insertKategorie("Früh");
        ContentValues cv = new ContentValues();
        cv.put("kategorie_id", frueh);
        insert("hours", cv);
        insert("alarm", cv);
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 2);
        kat.invalidateOptionsMenu();
        shadowOf(kat).clickMenuItem(R.id.kategorien_options_archiv);
        KategorieArchivActivity archiv = open(KategorieArchivActivity.class);
        // Deleting from the archive is immediate: the category and its hours and alarm rows are
        // gone without waiting for an undo bar.
        row(archiv, 0).findViewById(R.id.kategorie_card_image_delete).performClick();
        // Joined into one string, so a single assertion proves all three tables empty.
        assertEquals("", query("SELECT name FROM categories") + query("SELECT _id FROM hours") + query("SELECT _id FROM alarm"));
        assertEquals(archiv.getString(R.string.kategorien_archiv_empty),
                ((TextView) row(archiv, 0).findViewById(R.id.empty_card_text)).getText().toString());
    }

    @Test
    public void renamedCategoryTakesItsRhythmEntries() {
        insertKategorie("Frühdienst");
        ContentValues cv = new ContentValues();
        // The rhythm entry refers to the category by name, so a rename must rewrite this column.
        cv.put("category_id", "Frühdienst");
        cv.put("title", "Woche");
        insert("intervall", cv);
        popup(kat, row(kat, 0).findViewById(R.id.kategorie_card_menu), 0);
        dialog().getInputEditText().setText("Frühschicht");
        positive();
        chooseInDialog(1);
        assertEquals("Frühschicht", query("SELECT category_id FROM intervall"));
    }

    private static void event(int calendar, String title, String location) {
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", calendar);
        cv.put("title", title);
        cv.put("eventLocation", location);
        // Both times are given in UTC through eventTimezone; the import copies the end into ende,
        // which the test checks last.
        cv.put("dtstart", 1_000_000_000_000L);
        cv.put("dtend", 1_000_000_000_000L + 8 * 3_600_000L);
        cv.put("eventTimezone", "UTC");
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.CalendarContract.Events.CONTENT_URI, cv);
    }

    private void importFirstEvent(int index) {
        kat.findViewById(R.id.kategorien_floatmenu2).performClick();
        // The device's calendar: a tap on its name
        dialog().getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.multiselect_text2).performClick();
        idle();
        chooseInDialog(index);  // the event's title
    }

    @Test
    public void importFromAnEventsTitleTakesItsDataAndATakenNameKeepsOneRow() {
        // This class's setUp installs no provider, so the import test registers it here before its
        // first insert.
        Host.install();
        // The same title in a second calendar: not the one the import reads
        ContentValues cal = new ContentValues();
        cal.put("account_name", "Zweites");
        cal.put("account_type", "LOCAL");
        cal.put("calendar_displayName", "Zweites");
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.CalendarContract.Calendars.CONTENT_URI, cal);
        event(2, "Früh", "Halle 9");
        event(1, "Nacht", "Halle 2");
        event(1, "Früh", "Tor 1");
        // A category Früh already exists, so importing Früh must update that row rather than add a
        // second one.
        insertKategorie("Früh");
        try {
            // The import sits in the full version's button menu
            MainActivity.gLIZENZ_VERSION = 2;
            ctl.pause();
            ctl.resume();
            // Titles sorted: Früh, Nacht
            importFirstEvent(1);
            // Früh again: it updates the existing row with the place Tor 1 from calendar 1, not
            // Halle 9 from the second calendar.
            importFirstEvent(0);
        } finally {
            MainActivity.gLIZENZ_VERSION = 1;
        }
        // Both imported categories get the colour 0xFFFF0000 and the place of calendar 1's event
        // with their title.
        assertEquals("Früh:Tor 1:" + 0xFFFF0000 + " Nacht:Halle 2:" + 0xFFFF0000,
                query("SELECT name, ort, farbe FROM categories ORDER BY name"));
        assertEquals(1_000_000_000_000L + 8 * 3_600_000L, Long.parseLong(query("SELECT ende FROM categories WHERE name=?", "Nacht")));
        // Still two rows: the import of the taken name added none.
        assertEquals(2, rows(kat));
    }
}
