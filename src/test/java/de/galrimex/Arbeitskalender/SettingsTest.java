/*
 * Drives the settings screen end to end under Robolectric. Each test opens it from MainActivity,
 * switches the bottom navigation to a tab and taps preference rows through the fragment's own
 * list. It then follows the activities and dialogs that open and checks what was stored:
 * preferences, the accounts table, files in Downloads or the category count. setUp adds two
 * calendars to the calendar provider and points the platform's data directory at a temporary tree
 * whose data/<package> entry links to the app's real data folder; tearDown restores the directory.
 * All helpers call idle() after each click, tab switch or start, because the screen posts its work
 * to the main looper.
 */
package de.galrimex.Arbeitskalender;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import de.galrimex.Arbeitskalender.Kalender.CalendarActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Settings.SettingsActivity2;
import de.galrimex.Arbeitskalender.Settings.SettingsFaqActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Widgets.WidgetMainActivity;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

import static de.galrimex.Arbeitskalender.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J14 settings (four tabs, from MainActivity's menu) and J15 the calendar choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context used for preferences, the app's databases and the calendar provider
     * inserts.
     */
    private Context ctx;
    /**
     * Public Downloads folder; the exports write their zips here and the import dialogs list it.
     */
    private File downloads;
    /**
     * Data directory as it was before setUp replaced it, so tearDown can put it back for later
     * tests.
     */
    private File oldDataDirectory;
    /**
     * Provider row ids of the two seeded calendars, compared with the calid column of the accounts
     * table.
     */
    private long calArbeit, calFeiertage;

    @Before
    public void setUp() throws Exception {
        Host.install();
        ctx = RuntimeEnvironment.getApplication();
        // Marks the intro as done, so MainActivity opens directly instead of starting
        // MainIntroActivity as StartTest shows; openSettings relies on that.
        new AppPreferences(ctx).setAppFirstStart(true);
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The folder may not exist in the sandbox; export, import and the zip helper need it.
        downloads.mkdirs();
        // The database tab builds its paths as a device has them: <data>/data/<package>/...
        File root = Files.createTempDirectory("host-data").toFile();
        new File(root, "data").mkdir();
        // The link makes <root>/data/<package> resolve to the app's real data folder, so files the
        // database tab reaches through that path are the ones the app uses.
        Files.createSymbolicLink(new File(root, "data/" + ctx.getPackageName()).toPath(),
                new File(ctx.getApplicationInfo().dataDir).toPath());
        // Saved before the override below; tearDown restores it.
        oldDataDirectory = Environment.getDataDirectory();
        // Environment keeps the data root in a static field, so reflection swaps it and
        // getDataDirectory then returns the temporary root.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root);

        // Access level 700 is owner and 200 is read only in CalendarContract; the different
        // account names and types put the calendars under separate accounts.
        calArbeit = calendar("Arbeit", "schicht@example.org", "LOCAL", 700);
        calFeiertage = calendar("Feiertage in Deutschland", "holiday@example.org", "com.google", 200);
    }

    @After
    public void tearDown() {
        // Also undoes the second override made in
        // backupsWorkWhereTheDataFolderIsNotDataDataPackage, because that test replaces the same
        // field.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", oldDataDirectory);
    }

    // region jobs

    @Test
    public void calendarTabStoresWorkHolidayAndAllEventsCalendars() {
        SettingsActivity2 s = openSettings();
        // Tab 1 is the calendar tab.
        tab(s, 1);

        click(fragment(s), "settings_kalender_select");
        // startNext takes the queued intent, asserts its class and builds the picker with it, so
        // the picker sees the extras that choose its purpose.
        CalendarActivity work = startNext(s, CalendarActivity.class);
        // By account; the work calendar must be writable, so the read-only holiday calendar is not offered.
        assertEquals("Kalender;Arbeit", titles(list(work)));
        rowTitled(list(work), "Arbeit").findViewById(R.id.mainHolder).performClick();

        click(fragment(s), "settings_feiertag_select");
        CalendarActivity holiday = startNext(s, CalendarActivity.class);
        // The holiday picker also offers the read-only calendar, unlike the work picker above.
        assertEquals("Kalender;Feiertage in Deutschland;Arbeit", titles(list(holiday)));
        rowTitled(list(holiday), "Feiertage in Deutschland").findViewById(R.id.mainHolder).performClick();

        click(fragment(s), "settings_kalender_alle_termine");
        CalendarActivity all = startNext(s, CalendarActivity.class);
        // The all-events picker is driven by the row's checkbox, not the row holder as the other
        // two are.
        rowTitled(list(all), "Arbeit").findViewById(R.id.calendar_card_checkbox).performClick();

        // Selected rows in _id order as name|column holiday|calid: the work choice gets 0, the
        // holiday choice 1 and the all-events choice 2, so Arbeit appears twice with the same
        // provider id.
        assertEquals("Arbeit|0|" + calArbeit + ";Feiertage in Deutschland|1|" + calFeiertage + ";Arbeit|2|" + calArbeit,
                accounts());
    }

    @Test
    public void optionSwitchedStaysAfterRestartOfTheScreen() {
        SettingsActivity2 s = openSettings();
        tab(s, 1);
        click(fragment(s), "settings_24h");
        assertTrue(new AppPreferences(ctx).get24());

        // A new instance built directly shows the state comes from stored preferences, not from
        // the first screen's views.
        SettingsActivity2 again = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        tab(again, 1);
        CheckBoxPreference option = (CheckBoxPreference) prefs(again).findPreference("settings_24h");
        assertTrue(option.isChecked());
        // Switches the option back off on the second instance.
        click(fragment(again), "settings_24h");

        SettingsActivity2 third = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        tab(third, 1);
        // A third instance confirms the off state was stored too.
        assertFalse(((CheckBoxPreference) prefs(third).findPreference("settings_24h")).isChecked());
        assertFalse(new AppPreferences(ctx).get24());
    }

    @Test
    public void calendarTabSwitchesNotesIntoTheEventDescription() {
        SettingsActivity2 s = openSettings();
        tab(s, 1);
        // Off by default: notes go to the app's own table.
        assertFalse(((CheckBoxPreference) prefs(s).findPreference("settings_notiz_beschreibung")).isChecked());
        // A single tap turns the stored value on.
        click(fragment(s), "settings_notiz_beschreibung");
        assertTrue(new AppPreferences(ctx).getNotizBeschreibung());
    }

    @Test
    public void designTabChangesThemeColourAndStyle() {
        // The expected colour is read from resources before any theme change.
        int red = ctx.getColor(R.color.md_red_500);
        SettingsActivity2 s = openSettings();
        // The default theme is light; isLight falls back to true if the attribute is absent.
        assertTrue(isLight(s));
        tab(s, 2);

        // The colour button finishes the screen and starts it again.
        fragment(s).getView().findViewById(R.id.theme_color_01).performClick();
        assertTrue(s.isFinishing());
        SettingsActivity2 redScreen = startNext(s, SettingsActivity2.class);
        // The restarted screen reopens on the design tab, not on the first tab.
        assertEquals(2, bottomNavigation(redScreen).getCurrentItem());
        assertEquals(red, toolbarColour(redScreen));

        // The dark button also restarts the screen; the red colour must survive that.
        fragment(redScreen).getView().findViewById(R.id.theme_color_button_dark).performClick();
        SettingsActivity2 darkScreen = startNext(redScreen, SettingsActivity2.class);
        assertFalse(isLight(darkScreen));
        assertEquals(red, toolbarColour(darkScreen));

        // A fresh MainActivity shows that colour and darkness apply app-wide, not only to
        // settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(red, toolbarColour(main));
        assertFalse(isLight(main));
    }

    @Test
    public void generalTabOpensItsPagesAndTheFeedbackMail() {
        SettingsActivity2 s = openSettings();

        // No tab call: the screen opens on tab 0, the general tab.
        click(fragment(s), "settings_changelog");
        // The changelog is a support DialogFragment found by its tag, not a MaterialDialog.
        DialogFragment changelog = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("changelogdemo_dialog");
        ChangeLogRecyclerView versions = find(changelog.getDialog().getWindow().getDecorView(), ChangeLogRecyclerView.class);
        // The app's changelog: one version header and its one line.
        waitUntil(() -> versions.getAdapter() != null && versions.getAdapter().getItemCount() == 2);

        click(fragment(s), "settings_faq");
        SettingsFaqActivity faq = startNext(s, SettingsFaqActivity.class);
        RecyclerView questions = faq.findViewById(R.id.recyclerView);
        // Nine questions, each title prefixed with its number, so the first row reads "1. " plus
        // faq_title_1.
        assertEquals(9, questions.getAdapter().getItemCount());
        assertEquals("1. " + ctx.getString(R.string.faq_title_1), text(row(questions, 0), R.id.settings_faq_title));

        click(fragment(s), "settings_privacy");
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The privacy text sits in the custom view of a MaterialDialog, in a view that reuses
        // another screen's id.
        assertTrue(text(privacy.getCustomView(), R.id.ueber2_abrechn_zeit_monat).contains("keine Daten an Dritte"));

        click(fragment(s), "settings_feedback");
        // Feedback starts a view intent whose data is the store listing address for the Lite
        // package id.
        assertEquals("https://play.google.com/store/apps/details?id=de.galrimex.Arbeitskalender_Lite",
                shadowOf(s).getNextStartedActivity().getDataString());

        click(fragment(s), "settings_opensource");
        // Only the started screen is checked: the library's own screen loads on a thread of its own.
        assertEquals(LibsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        click(fragment(s), "settings_widget");
        assertEquals(WidgetMainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        click(fragment(s), "settings_email");
        // Mail goes through a chooser; the real SENDTO intent with a mailto address rides in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(ctx.getString(R.string.app_name)));
    }

    @Test
    public void databaseExportedDeletedAndImportedBringsTheCategoriesBack() throws Exception {
        // Categories are written straight into the table by the category helper, so ids follow
        // insertion: Früh 1, Spät 2.
        category("Früh");
        category("Spät");
        SettingsActivity2 s = openSettings();
        tab(s, 3);

        click(fragment(s), "settings_daten_export");
        // Export first asks for a file name; the entered name becomes sicherung.zip in Downloads.
        MaterialDialog name = latestDialog();
        name.getInputEditText().setText("sicherung");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        File zip = new File(downloads, "sicherung.zip");
        try (ZipFile z = new ZipFile(zip)) {
            // The zip must hold a non-empty work_calendar.db entry.
            assertTrue(z.getEntry("work_calendar.db").getSize() > 0);
        }
        // The export's result dialog is closed so the next latestDialog() is the delete
        // confirmation.
        latestDialog().dismiss();

        click(fragment(s), "settings_delete_data");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the delete empties the categories; KategorienCount is called with the
        // arguments this test always uses.
        assertEquals(0, new KategorieDB(ctx).KategorienCount(0, 0));

        importFile(s, "settings_daten_import", "sicherung.zip");
        assertEquals(2, new KategorieDB(ctx).KategorienCount(0, 0));
        // Spät keeps id 2 after the round trip, so the import restores the rows with their ids,
        // not just their names.
        assertEquals(2, new KategorieDB(ctx).getKategorieID("Spät"));
    }

    @Test
    public void settingsExportedChangedAndImportedComeBack() throws Exception {
        category("Früh");
        // The value the export should capture.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("settings_24h", true).commit();
        SettingsActivity2 s = openSettings();
        tab(s, 3);

        click(fragment(s), "settings_einstell_export");
        latestDialog().dismiss();
        // The settings export takes no name prompt; its file is named after
        // settings_export_appname.
        assertTrue(new File(downloads, ctx.getString(R.string.settings_export_appname) + ".zip").exists());

        // Both changes are made after export: one is reverted by the import, the other is absent
        // from the file.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("settings_24h", false)
                .putString("settings_sprache", "en").commit();
        importFile(s, "settings_einstell_import", ctx.getString(R.string.settings_export_appname) + ".zip");

        AppPreferences pref = new AppPreferences(ctx);
        assertTrue(pref.get24());
        // The import replaces all settings: a key the file does not hold is gone.
        assertEquals("", pref.getSprache());
        // The first-start flag set in setUp is in the export and comes back.
        assertTrue(pref.getAppFirstStart());
        // After a settings import the settings screen starts itself again.
        assertEquals(SettingsActivity2.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    // endregion

    // region rules

    @Test
    public void importOffersOnlyZipFilesAndTheSettingsImportOnlyItsOwn() throws Exception {
        category("Früh");
        // Downloads then holds alt.zip and a loose text file, and no file with the settings
        // export's name.
        zip("alt.zip", "notiz.txt");
        Files.write(new File(downloads, "notiz.txt").toPath(), "Notiz".getBytes());
        SettingsActivity2 s = openSettings();
        tab(s, 3);

        assertTrue(prefs(s).findPreference("settings_daten_import").isEnabled());
        // With no file named after settings_export_appname in Downloads, the settings import row
        // starts disabled.
        assertFalse(prefs(s).findPreference("settings_einstell_import").isEnabled());
        click(fragment(s), "settings_daten_import");
        RecyclerView files = latestDialog().getRecyclerView();
        // Only alt.zip is offered; notiz.txt is filtered out.
        assertEquals(1, files.getAdapter().getItemCount());
        assertEquals("alt.zip", text(row(files, 0), R.id.text1));
    }

    @Test
    public void zipWithoutDatabaseLeavesTheDataAsItIs() throws Exception {
        category("Früh");
        // A zip whose only entry is a text file, so it holds no database.
        zip("leer.zip", "notiz.txt");
        // A database left over in Downloads from an earlier import is not taken instead.
        File stale = new File(downloads, "work_calendar.db");
        Files.write(stale.toPath(), "keine Datenbank".getBytes());
        SettingsActivity2 s = openSettings();
        tab(s, 3);

        importFile(s, "settings_daten_import", "leer.zip");
        // The import removes the stale file instead of restoring from it.
        assertFalse(stale.exists());
        // The one category added before the import is still there.
        assertEquals(1, new KategorieDB(ctx).KategorienCount(0, 0));
        // Nothing could be restored, and the user is told so.
        assertEquals(ctx.getString(R.string.settings_import_error), content(latestDialog()));
    }

    @Test
    public void downloadsGoneAfterOpeningTheTabReportsTheExportFailedAndImportsNothing() throws Exception {
        category("Früh");
        // A zip with the settings export's name is created so the settings import row is enabled
        // when the tab opens.
        zip(ctx.getString(R.string.settings_export_appname) + ".zip", "notiz.txt");
        SettingsActivity2 s = openSettings();
        tab(s, 3);
        // Contents go first because File.delete only removes an empty directory; the assert
        // confirms the folder is gone.
        for (File f : downloads.listFiles()) f.delete();
        assertTrue(downloads.delete());
        // Remembered so the next two clicks can be shown to open no dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // The folder cannot be listed: no file list is offered.
        click(fragment(s), "settings_daten_import");
        click(fragment(s), "settings_einstell_import");
        // The same dialog is still the latest, so neither import click opened one.
        assertSame(before, ShadowDialog.getLatestDialog());

        // The failed export shows uebersicht_export_error filled with the absolute path it tried
        // to write.
        click(fragment(s), "settings_einstell_export");
        assertEquals(String.format(ctx.getString(R.string.uebersicht_export_error),
                new File(downloads, ctx.getString(R.string.settings_export_appname) + ".zip").getAbsolutePath()),
                content(latestDialog()));
    }

    @Test
    public void backupsWorkWhereTheDataFolderIsNotDataDataPackage() throws Exception {
        // As for a second user or a work profile: <data>/data/<package> is not the app's own folder.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", Files.createTempDirectory("other-user").toFile());
        category("Früh");
        category("Spät");
        SettingsActivity2 s = openSettings();
        tab(s, 3);

        click(fragment(s), "settings_daten_export");
        latestDialog().getInputEditText().setText("sicherung");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        latestDialog().dismiss();
        click(fragment(s), "settings_delete_data");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        importFile(s, "settings_daten_import", "sicherung.zip");
        // Both categories return although the data root holds nothing of the app.
        assertEquals(2, new KategorieDB(ctx).KategorienCount(0, 0));

        click(fragment(s), "settings_einstell_export");
        try (ZipFile z = new ZipFile(new File(downloads, ctx.getString(R.string.settings_export_appname) + ".zip"))) {
            // The settings zip holds the default preferences file, named
            // <package>_preferences.xml.
            assertTrue(z.getEntry(ctx.getPackageName() + "_preferences.xml").getSize() > 0);
        }
    }

    @Test
    public void unreadableSettingsFileKeepsTheSettingsThroughTheNextChange() throws Exception {
        // The value that must survive.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("settings_sprache", "en").commit();
        File cut = new File(downloads, "einstellungen.xml");
        // The file breaks off inside a closing tag, so it is not valid XML.
        Files.write(cut.toPath(), "<map><string name=\"settings_sprache\">de</str".getBytes());

        AppPreferences pref = new AppPreferences(ctx);
        // The import of the cut file cannot change the stored settings.
        pref.importData(cut);
        pref.setFeiertagEnable(true);
        // The earlier value survives both the failed import and the next write made through the
        // same object.
        assertEquals("en", new AppPreferences(ctx).getSprache());
    }

    // endregion

    // region helpers

    private SettingsActivity2 openSettings() {
        // The first-start flag from setUp lets MainActivity open without the intro.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 105 is the one that starts the settings screen, as the next line asserts.
        shadowOf(main).clickMenuItem(105);
        return startNext(main, SettingsActivity2.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one start; the
     * class assert fails fast if another screen was started.
     */
    private static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return started;
    }

    private static AHBottomNavigation bottomNavigation(SettingsActivity2 s) {
        return s.findViewById(R.id.bottom_navigation);
    }

    private static void tab(SettingsActivity2 s, int position) {
        // The navigation listener swaps the fragment; executePendingTransactions attaches it at
        // once so fragment() can find it.
        bottomNavigation(s).setCurrentItem(position);
        s.getFragmentManager().executePendingTransactions();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(SettingsActivity2 s) {
        return (T) s.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Only valid on tabs whose fragment is a PreferenceFragment.
     */
    private static PreferenceFragment prefs(SettingsActivity2 s) {
        return fragment(s);
    }

    /** Taps the preference's row in the fragment's list, as the user does. */
    private static void click(PreferenceFragment f, String key) {
        idle();
        // android.R.id.list is the ListView a PreferenceFragment builds.
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison works because the adapter's items are the Preference objects
            // themselves; a preference not in the list leads to fail below.
            if (adapter.getItem(i) == f.findPreference(key)) {
                // A fresh row view is built for the click, since rows outside the shown area may
                // have none.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Picks the file in the import's list and waits for the import's progress dialog to close. */
    private static void importFile(SettingsActivity2 s, String key, String file) {
        click(fragment(s), key);
        // The file choice is the recycler view of the latest MaterialDialog.
        RecyclerView files = latestDialog().getRecyclerView();
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            if (file.equals(text(row(files, i), R.id.text1))) {
                row(files, i).performClick();
                // After the tap the latest dialog is the import's progress dialog, so it is
                // captured before waiting.
                MaterialDialog progress = latestDialog();
                waitUntil(() -> !progress.isShowing());
                return;
            }
        }
        fail("no file " + file);
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String content(MaterialDialog d) {
        // Reads the dialog's content text, used for result and error messages.
        return d.getContentView().getText().toString();
    }

    private static RecyclerView list(CalendarActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its holders; positions
        // outside that area have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(row(list, i), R.id.calendar_card_title));
        // Titles are joined with ";" to match the asserted strings, e.g. "Kalender;Arbeit".
        return String.join(";", titles);
    }

    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (title.equals(text(row(list, i), R.id.calendar_card_title))) return row(list, i);
        // AssertionError reports a missing row as a test failure.
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, v itself included, or null
     * when none exists.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static int toolbarColour(android.app.Activity a) {
        // Assumes the toolbar background is a ColorDrawable; otherwise the cast fails.
        return ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private static boolean isLight(android.app.Activity a) {
        // Reads the theme's isLightTheme attribute; t.recycle releases the TypedArray afterwards.
        TypedArray t = a.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.isLightTheme});
        boolean light = t.getBoolean(0, true);
        t.recycle();
        return light;
    }

    /** The accounts table as name|slot|calendar id of its selected rows. */
    private String accounts() {
        SQLiteDatabase db = new KategorieDB(ctx).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        // Ordering by _id gives the rows in insertion order, which the expected string in the
        // calendar test relies on.
        try (Cursor c = db.rawQuery("SELECT name, holiday, calid FROM accounts WHERE selected=? ORDER BY _id", new String[]{"1"})) {
            while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getLong(2));
        }
        db.close();
        return String.join(";", rows);
    }

    /**
     * Inserts one calendar into the provider and returns its row id, parsed from the returned URI.
     */
    private long calendar(String name, String account, String type, int access) {
        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
        cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, access);
        cal.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        return ContentUris.parseId(ctx.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, cal));
    }

    private void category(String name) {
        SQLiteDatabase db = new KategorieDB(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // The short name is the first character, e.g. "Früh" gives "F".
        cv.put("short_name", name.substring(0, 1));
        db.insert("categories", null, cv);
        db.close();
    }

    /**
     * Writes a zip in Downloads with one entry of the given name holding the text "Notiz".
     */
    private void zip(String name, String entry) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(downloads, name)))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("Notiz".getBytes());
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running tasks posted or due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }


    // endregion
}
