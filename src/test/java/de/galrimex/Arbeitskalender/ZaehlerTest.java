/*
 * Robolectric tests for the counters screen and its editor, checked through the hours table rather
 * than the views alone. Each test inserts a category straight into the database and drives
 * ZaehlerActivity's floating menu, category dialog, cards, bottom bar and popup menu. It opens
 * ZaehlerEditActivity from the intent the list started and ends each edit with Back. The list
 * controller is paused while an editor is in front and resumed after. The assertions then compare
 * hours() strings of type, category, active flag and delete state. Helpers lay out the
 * RecyclerView so its view holders exist before cards are clicked or read.
 */
package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Kategorien.KategorieActivity;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerActivity;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerEditActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZaehlerTest {

    /**
     * Opens a fresh helper each call; callers close the database with try-with-resources.
     */
    private static SQLiteDatabase db() {
        return new DB(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Inserts a category with a fixed colour and returns its row id, which the hours rows must
     * carry as kategorie_id.
     */
    private static long addKategorie(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("farbe", 0xFF2196F3);
        try (SQLiteDatabase db = db()) {
            // SQLiteDatabase.insert returns -1 on failure, which would then surface as a wrong id
            // in the asserts.
            return db.insert("categories", null, cv);
        }
    }

    /** Rows of the hours table as "type:kategorie:aktiv:delete_state", in id order. */
    private static String hours() {
        // Each row adds its four fields and a space, and trim drops the last space. An empty table
        // gives "", and an active normal counter for category 3 reads "0:3:1:0".
        StringBuilder b = new StringBuilder();
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("SELECT aktiv_type, kategorie_id, normal_aktiv, delete_state FROM hours ORDER BY _id", null)) {
            while (c.moveToNext())
                b.append(c.getInt(0)).append(':').append(c.getInt(1)).append(':').append(c.getInt(2)).append(':').append(c.getInt(3)).append(' ');
        }
        return b.toString().trim();
    }

    private static int hoursInt(String column, int type) {
        // Reads the column from the first row of the given type; the column name is joined into
        // the SQL, while the type is bound as an argument.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("SELECT " + column + " FROM hours WHERE aktiv_type=?", new String[]{"" + type})) {
            // Fails if no row of that type exists.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private static void chooseInLatestDialog(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling first lets the dialog's list lay out; without a laid-out holder at that index,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the next screen the given one started, lets the caller edit it, and leaves it with Back. */
    private static ZaehlerEditActivity openEditor(Activity from) {
        // Takes the intent the given activity started last and asserts it targets the editor.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ZaehlerEditActivity.class.getName(), next.getComponent().getClassName());
        ZaehlerEditActivity edit = Robolectric.buildActivity(ZaehlerEditActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return edit;
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
    }

    private static View card(ZaehlerActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // An exact 1080 by 4000 measure and a layout pass bind the view holders; without them
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(ZaehlerActivity a, int position, int id) {
        return ((TextView) card(a, position).findViewById(id)).getText().toString();
    }

    @Test
    public void countersAddEditSwitchPauseDeleteThroughTheScreens() {
        // The category is inserted before any screen opens, so the category chooser lists it at
        // index 0.
        long frueh = addKategorie("Früh");
        // From the categories screen's counters tab
        KategorieActivity kat = Robolectric.buildActivity(KategorieActivity.class).setup().get();
        // Screens.tab picks the counters tab, and Screens.started supplies the intent it launched
        // to build the list screen.
        Screens.tab(kat, R.string.kategorien_button_hours);
        ActivityController<ZaehlerActivity> ctl = Robolectric.buildActivity(ZaehlerActivity.class,
                Screens.started(kat, ZaehlerActivity.class)).setup();
        ZaehlerActivity list = ctl.get();

        // Normal counter: 8:30 hours, 45 minutes overtime
        list.findViewById(R.id.kategorien_floatmenu1).performClick();
        chooseInLatestDialog(0);
        // The list is paused while the editor is in front and resumed after Back, so the list's
        // resume runs before the asserts.
        ctl.pause();
        ZaehlerEditActivity edit = openEditor(list);
        type(edit, R.id.zaehler_edit_brutto_stunde, "8");
        type(edit, R.id.zaehler_edit_brutto_minute, "30");
        type(edit, R.id.zaehler_edit_ueber, "45");
        // The status switch sets normal_aktiv, the third field in hours(), to 1.
        edit.findViewById(R.id.zaehler_switch_status).performClick();
        edit.onBackPressed();
        ctl.resume();
        // One row: type 0, Früh, active, not deleted.
        assertEquals("0:" + frueh + ":1:0", hours());

        // Extended counter, overtime switched on automatically, pause page filled
        list.findViewById(R.id.kategorien_floatmenu2).performClick();
        chooseInLatestDialog(0);
        ctl.pause();
        edit = openEditor(list);
        // Extended counter (type 2): the overtime switch and its 24 option, then the pause page
        // with 30 minutes in the first slot.
        edit.findViewById(R.id.zaehler_switch_ueber).performClick();
        edit.findViewById(R.id.zaehler_overtime_24).performClick();
        edit.findViewById(R.id.zaehler_switch_pause).performClick();
        type(edit, R.id.zaehler_edit_pause1, "30");
        edit.onBackPressed();
        ctl.resume();

        // Countdown, monthly, 20
        list.findViewById(R.id.kategorien_floatmenu3).performClick();
        chooseInLatestDialog(0);
        ctl.pause();
        edit = openEditor(list);
        type(edit, R.id.zaehler_edit_count_wert, "20");
        edit.findViewById(R.id.zaehler_radio_count_monat).performClick();
        edit.onBackPressed();
        ctl.resume();

        // Rows in insert order: normal type 0 active, then extended type 2 and countdown type 1,
        // both inactive.
        assertEquals("0:" + frueh + ":1:0 2:" + frueh + ":0:0 1:" + frueh + ":0:0", hours());
        // The extended counter's first pause lands in normal_pause_time.
        assertEquals(30, hoursInt("normal_pause_time", 2));
        // Sorted by type: normal, countdown, extended
        assertEquals("Arbeitszeit: 08:30", cardText(list, 0, R.id.zaehler_card_text1));
        assertEquals("Monatlich: 20", cardText(list, 1, R.id.zaehler_card_text1));
        assertEquals("Überstunden automatisch", cardText(list, 2, R.id.zaehler_card_text2));

        // Open the normal counter again: the values are kept; change the overtime
        card(list, 0).findViewById(R.id.mainHolder).performClick();
        ctl.pause();
        edit = openEditor(list);
        // Reopened, the editor shows the stored minutes.
        assertEquals("30", ((EditText) edit.findViewById(R.id.zaehler_edit_brutto_minute)).getText().toString());
        type(edit, R.id.zaehler_edit_ueber, "60");
        edit.onBackPressed();
        ctl.resume();
        // Only the overtime text changes, now showing 60 minutes.
        assertEquals("Überstunden (Min.): 60", cardText(list, 0, R.id.zaehler_card_text2));

        // Switch the countdown on, then the normal one off
        card(list, 1).findViewById(R.id.zaehler_card_switch).performClick();
        card(list, 0).findViewById(R.id.zaehler_card_switch).performClick();
        // Countdown (type 1) is now active and normal (type 0) inactive; the extended row is
        // unchanged.
        assertEquals("0:" + frueh + ":0:0 2:" + frueh + ":0:0 1:" + frueh + ":1:0", hours());

        // Standard pause from the bottom bar: 15 minutes at the first slot
        ((AHBottomNavigation) list.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ctl.pause();
        edit = openEditor(list);
        type(edit, R.id.zaehler_edit_pause1, "15");
        edit.onBackPressed();
        ctl.resume();
        assertEquals(15, hoursInt("normal_pause_time", 4));
        // The standard pause row has type 4 and kategorie_id -99 rather than a category's id.
        assertEquals(-99, hoursInt("kategorie_id", 4));

        // Delete the countdown and undo, then delete the extended one for good
        deleteCard(list, 1);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, hoursInt("delete_state", 1));
        // The snackbar's action undoes it: delete_state goes back to 0 and there are three cards
        // again.
        list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(0, hoursInt("delete_state", 1));
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Card 2 is the extended counter, and this time the delete is not undone.
        deleteCard(list, 2);
        // Ten seconds on the main looper let the pending delete complete, after which the row is
        // gone from hours.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // What is left: normal off, countdown on and the standard pause; the extended row is
        // removed.
        assertEquals("0:" + frueh + ":0:0 1:" + frueh + ":1:0 4:-99:0:0", hours());
    }

    private static void deleteCard(ZaehlerActivity list, int position) {
        // The card menu opens a popup, and idling lets its window attach.
        card(list, position).findViewById(R.id.zaehler_card_menu).performClick();
        shadowOf(getMainLooper()).idle();
        android.widget.ListView menu = null;
        // Searches every window root for a ListView, skipping roots that contain
        // android.R.id.list; the last matching root wins.
        for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(list.getWindowManager())).getViews())
            if (root.findViewById(android.R.id.list) == null && findList(root) != null) menu = findList(root);
        // The first menu item is clicked; the test relies on it opening the confirmation dialog.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static android.widget.ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void aSecondCounterOfATypeOpensTheFirstAndTheStandardPauseIsOneRow() {
        long spaet = addKategorie("Spät");
        ActivityController<ZaehlerActivity> ctl = Robolectric.buildActivity(ZaehlerActivity.class).setup();
        ZaehlerActivity list = ctl.get();
        // Two passes through the normal-counter menu with the same category: the first types 7
        // hours, the second only checks that 7 is shown.
        for (String hour : new String[]{"7", null}) {
            list.findViewById(R.id.kategorien_floatmenu1).performClick();
            chooseInLatestDialog(0);
            ctl.pause();
            ZaehlerEditActivity edit = openEditor(list);
            if (hour != null) type(edit, R.id.zaehler_edit_brutto_stunde, hour);
            else assertEquals("7", ((EditText) edit.findViewById(R.id.zaehler_edit_brutto_stunde)).getText().toString());
            edit.onBackPressed();
            ctl.resume();
        }
        // A single type-0 row shows that the second pass opened the existing counter instead of
        // adding one.
        assertEquals("0:" + spaet + ":0:0", hours());

        // Left unchanged, the standard pause writes no row; once set, it is one row that its
        // editor's delete item removes.
        AHBottomNavigation bar = list.findViewById(R.id.bottom_navigation);
        // The first pass leaves the pause untouched, and the later passes type 20 and then 25.
        for (String minutes : new String[]{null, "20", "25"}) {
            bar.setCurrentItem(0);
            ctl.pause();
            ZaehlerEditActivity edit = openEditor(list);
            if (minutes != null) type(edit, R.id.zaehler_edit_pause1, minutes);
            edit.onBackPressed();
            ctl.resume();
        }
        // There is still one type-4 row, holding the last value of 25.
        assertEquals("0:" + spaet + ":0:0 4:-99:0:0", hours());
        assertEquals(25, hoursInt("normal_pause_time", 4));
        bar.setCurrentItem(0);
        ZaehlerEditActivity edit = openEditor(list);
        shadowOf(edit).clickMenuItem(1111);
        // After the menu click the editor is finishing and the type-4 row is gone.
        assertTrue(edit.isFinishing());
        assertEquals("0:" + spaet + ":0:0", hours());
    }

    @Test
    public void editsSurviveTurningTheEditor() {
        long nacht = addKategorie("Nacht");
        ActivityController<ZaehlerActivity> ctl = Robolectric.buildActivity(ZaehlerActivity.class).setup();
        ZaehlerActivity list = ctl.get();

        // New normal counter: hours typed before the turn, minutes after it
        list.findViewById(R.id.kategorien_floatmenu1).performClick();
        chooseInLatestDialog(0);
        ctl.pause();
        // The editor is built through a controller kept in a variable so Screens.turn can act on
        // it.
        ActivityController<ZaehlerEditActivity> edit = Robolectric.buildActivity(ZaehlerEditActivity.class,
                Screens.started(list, ZaehlerEditActivity.class)).setup();
        // Hours are typed before Screens.turn and minutes after it; both must end up in the saved
        // row.
        type(edit.get(), R.id.zaehler_edit_brutto_stunde, "8");
        Screens.turn(edit);
        // The action bar title still names the category after the turn.
        assertEquals("  Zähler: Nacht", edit.get().getSupportActionBar().getTitle().toString());
        // edit.get() is read again so the typing reaches the activity the controller holds now.
        type(edit.get(), R.id.zaehler_edit_brutto_minute, "30");
        edit.get().onBackPressed();
        ctl.resume();
        assertEquals("0:" + nacht + ":0:0", hours());
        // Screens.query gives the selected columns joined by ':', so hour 8 and minute 30 read
        // "8:30".
        assertEquals("8:30", Screens.query("SELECT hour, minute FROM hours"));

        // Standard pause: the second pause typed after the turn is saved with the first
        ((AHBottomNavigation) list.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ctl.pause();
        edit = Robolectric.buildActivity(ZaehlerEditActivity.class, Screens.started(list, ZaehlerEditActivity.class)).setup();
        type(edit.get(), R.id.zaehler_edit_pause1, "15");
        Screens.turn(edit);
        type(edit.get(), R.id.zaehler_edit_pause2, "20");
        edit.get().onBackPressed();
        ctl.resume();
        // Pause 1 is stored in normal_pause_time and pause 2 in ext_pause_time1.
        assertEquals("15:20", Screens.query("SELECT normal_pause_time, ext_pause_time1 FROM hours WHERE aktiv_type=4"));
    }

    @Test
    public void turnedEditorsOfTheOtherTypesLetTheOldScreenGo() {
        addKategorie("Nacht");
        ActivityController<ZaehlerActivity> ctl = Robolectric.buildActivity(ZaehlerActivity.class).setup();
        ZaehlerActivity list = ctl.get();
        // Extended counter with its pause page, countdown, weekend counter, then the surcharges
        for (int menu : new int[]{R.id.kategorien_floatmenu2, R.id.kategorien_floatmenu3, R.id.kategorien_floatmenu4}) {
            list.findViewById(menu).performClick();
            if (menu != R.id.kategorien_floatmenu4)
                chooseInLatestDialog(0);
            ActivityController<ZaehlerEditActivity> edit = Robolectric.buildActivity(ZaehlerEditActivity.class,
                    Screens.started(list, ZaehlerEditActivity.class)).setup();
            // Each editor is turned and left with Back; the test passes as long as nothing throws.
            Screens.turn(edit);
            edit.get().onBackPressed();
        }
        // A type 5 editor is opened straight from an intent and turned as well.
        Screens.turn(Robolectric.buildActivity(ZaehlerEditActivity.class, editorIntent(5)).setup());
    }

    @Test
    public void aNormalCounterKeepsItsSurchargeFlagAndItsEditorReadsTheStandardSurcharges() {
        addKategorie("Früh");
        // Surcharge row saved for the standard counter: weekend on, standard surcharges in use
        ContentValues cv = new ContentValues();
        // zaehler_id -99 is the same id the standard rows carry.
        cv.put("zaehler_id", -99);
        cv.put("mode", 22);
        cv.put("standard", 1);
        try (SQLiteDatabase db = db()) {
            db.insert("suggest", null, cv);
        }
        ActivityController<ZaehlerActivity> ctl = Robolectric.buildActivity(ZaehlerActivity.class).setup();
        ZaehlerActivity list = ctl.get();
        list.findViewById(R.id.kategorien_floatmenu1).performClick();
        chooseInLatestDialog(0);
        ctl.pause();
        ZaehlerEditActivity edit = openEditor(list);
        edit.findViewById(R.id.zaehler_switch_pause).performClick();
        edit.onBackPressed();
        ctl.resume();
        // Pause on, standard surcharges still off
        assertEquals("1:0", Screens.query("SELECT normal_pause_akt, zuschlag FROM hours"));

        card(list, 0).findViewById(R.id.mainHolder).performClick();
        edit = openEditor(list);
        // The reopened editor reads the suggest row stored for -99, whose standard column is 1.
        assertTrue(edit.mSuggest.isStandardActive);
    }

    @Test
    public void theEditorOpensForSurchargesAndCalendarAndDeletesTheStandardPauseOpenedWithoutId() {
        // Types 5 and 6 each open with a single page in the view pager.
        for (int type : new int[]{5, 6}) {
            ZaehlerEditActivity edit = Robolectric.buildActivity(ZaehlerEditActivity.class, editorIntent(type)).setup().get();
            assertEquals(1, ((androidx.viewpager.widget.ViewPager) edit.findViewById(R.id.view_pager)).getAdapter().getCount());
        }

        // The standard pause is opened from an intent holding only type 4 and category -99, with
        // no counter id.
        ZaehlerEditActivity edit = Robolectric.buildActivity(ZaehlerEditActivity.class, editorIntent(4)).setup().get();
        type(edit, R.id.zaehler_edit_pause1, "15");
        edit.onBackPressed();
        // Back saves it as one type-4 row.
        assertEquals("4:-99:0:0", hours());
        // Opened again by type and category alone, its delete item removes the row it shows
        edit = Robolectric.buildActivity(ZaehlerEditActivity.class, editorIntent(4)).setup().get();
        // The second editor finds that row by type and category and shows its 15 minutes.
        assertEquals("15", ((EditText) edit.findViewById(R.id.zaehler_edit_pause1)).getText().toString());
        shadowOf(edit).clickMenuItem(1111);
        // After the delete item the table is empty, so hours() gives "".
        assertEquals("", hours());
    }

    private static Intent editorIntent(int type) {
        // The intent holds only a counter type and category -99, so the editor has to find any
        // existing row by itself.
        return new Intent(RuntimeEnvironment.getApplication(), ZaehlerEditActivity.class)
                .putExtra(ZaehlerEditActivity.INTENT_ZAEHLER_TYPE, type)
                .putExtra(ZaehlerEditActivity.INTENT_ZAEHLER_KATEGORIE_ID, -99);
    }
}
