/*
 * Test helpers that act the way a user would on the app's screens, running the Robolectric main
 * looper after each tap so that posted work has finished before the test checks anything. Most
 * helpers find views by id in a given activity. Dialog helpers always work on the most recently
 * shown dialog, and list helpers lay the RecyclerView out first so that row holders exist. Two
 * helpers go straight to the app's SQLite database, one to save a category and one to read query
 * results.
 */
package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens, for the tests: taps in dialogs, popups, lists and bottom bars. */
final class Screens {

    private Screens() {
    }

    /**
     * Runs every task that is due now on the paused main looper without moving its clock forward;
     * waitUntil moves the clock instead.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper in 50 ms steps until the condition holds, as loaders answer from their own thread. */
    static void waitUntil(BooleanSupplier condition) {
        // 500 rounds of 50 ms looper time plus 20 ms real sleep gives about 25 s of looper time
        // and 10 s of real waiting, and the sleep lets background threads make progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, so the calling test stops here.
        fail("condition not reached");
    }

    /**
     * The idle lets a dialog posted by the last click appear first; the cast fails if the latest
     * dialog is not a MaterialDialog.
     */
    static MaterialDialog dialog() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void chooseInDialog(int index) {
        // The holder is null, and this throws, if the item at that position has not been laid out.
        dialog().getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    static void positive() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events and no idle; the View overload does the same
     * inside a dialog's custom view.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The activity the given one started last, checked by class. */
    /** Turns the screen, and checks that nothing kept over the turn still holds the old one. */
    static <T extends Activity> T turn(ActivityController<T> screen) {
        // A weak reference, so this check does not itself keep the old activity alive.
        WeakReference<T> old = new WeakReference<>(screen.get());
        screen.recreate();
        // System.gc is only a request, so it is retried up to ten times and stops early once the
        // reference clears.
        for (int i = 0; i < 10 && old.get() != null; i++) System.gc();
        assertNull("the turned screen is still held", old.get());
        return screen.get();
    }

    static Intent started(Activity from, Class<?> expected) {
        // Takes the next recorded start off the shadow's queue, so a second call checks the
        // following start; a null result throws here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lays the list out on a phone-sized area and returns the row at the position. */
    static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // A fixed 1080 by 4000 px area, so only rows that fit in 4000 px get holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Opens the popup menu of a row's menu icon and taps its entry at the index. */
    static void popup(Activity a, View menuIcon, int index) {
        menuIcon.performClick();
        idle();
        ListView menu = null;
        // The popup is a separate window, so every window root is searched, and the last root that
        // holds a ListView is used.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            ListView l = findList(root);
            if (l != null) menu = l;
        }
        // Throws if no list was found; getChildAt needs the entry to be laid out, and the index
        // also serves as the row id.
        menu.performItemClick(menu.getChildAt(index), index, index);
        idle();
    }

    private static ListView findList(View v) {
        // Depth first, and returns the first ListView in child order.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Taps the bottom bar's tab with the title. */
    static void tab(Activity a, int title) {
        AHBottomNavigation bar = a.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bar.getItemsCount(); i++)
            if (bar.getItem(i).getTitle(a).equals(a.getString(title))) {
                bar.setCurrentItem(i);
                idle();
                return;
            }
        throw new AssertionError("no tab " + a.getString(title));
    }

    static void snackbarAction(Activity a) {
        // The snackbar action id comes from the material library and is looked up in the
        // activity's view tree.
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    /** Saves a category as the category screens do; KategorieUpdateOrInsert is package-private. */
    static void saveKategorie(String name, int farbe) throws Exception {
        Kategorie k = new Kategorie();
        k.Name = name;
        k.Farbe = farbe;
        // Reflection needs the exact parameter types, so changing the method's signature throws
        // NoSuchMethodException here.
        Method m = KategorieDB.class.getDeclaredMethod("KategorieUpdateOrInsert", String.class, Kategorie.class);
        m.setAccessible(true);
        // The name goes in twice, once as the key argument and once inside the category.
        m.invoke(new KategorieDB(RuntimeEnvironment.getApplication()), name, k);
    }

    /** The rows of a query on the app's database, one line per row, columns joined by ':'. */
    static String query(String sql, String... args) {
        StringBuilder b = new StringBuilder();
        // Try-with-resources closes the cursor first and then the database.
        try (SQLiteDatabase db = new DB(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Rows are separated by one space, so rows (1,a) and (2,b) give "1:a 2:b", and no
                // rows give "".
                if (b.length() > 0) b.append(' ');
                for (int i = 0; i < c.getColumnCount(); i++)
                    b.append(i > 0 ? ":" : "").append(c.getString(i));
            }
        }
        return b.toString();
    }
}
