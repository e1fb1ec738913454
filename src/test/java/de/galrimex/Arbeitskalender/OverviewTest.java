/*
 * Exercises OverviewActivity and SollstundenActivity end to end under Robolectric, in the
 * Europe/Berlin zone with the German locale. Data is seeded through the app's DB classes, partly
 * by invoking their private insert methods through reflection. The screen is driven through its
 * navigation drawer, bottom navigation, menu items and MaterialDialogs. The activity loads on a
 * worker thread kept in its private mThread field. load joins that thread and idles the main
 * looper, and only then are rows laid out and read back as text. Expected figures follow from
 * month(): 160 target hours a month, a normal and an extended counter, and shifts placed relative
 * to the real current month.
 */
package de.galrimex.Arbeitskalender;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Overview.OverviewActivity;
import de.galrimex.Arbeitskalender.Sollstunden.Sollstunden;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenActivity;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenDB;
import de.galrimex.Arbeitskalender.Uebertrag.UebertragDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Zaehler.Zaehler;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerDB;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeNormal;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeNormalExt;

import static de.galrimex.Arbeitskalender.Screens.saveKategorie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        // The zone and locale are saved before they change, and tearDown restores them. The German
        // locale gives the expected month names such as "März" and "Apr." and the decimal comma in
        // "90,00 €".
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.GERMANY);
        AppPreferences pref = new AppPreferences(ctx);
        pref.setAppFirstStart(true);
        // start() depends on this: on a first start the drawer is open, and the pages load only
        // after it closes.
        pref.setFirstStartUebersicht(true);
        Host.install();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    // ---- set-up through the data layer -------------------------------------------------------

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException otherwise.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Monthly target hours: 160 h in every month of the year. */
    private void sollstunden(int jahr) throws Exception {
        Sollstunden s = new Sollstunden(jahr);
        s.mode = Sollstunden.MODE_MONATLICH;
        // Sets the public fields stn_1 to stn_12 to 160, giving 1920 target hours in the year, the
        // base of every expected difference such as 5:30 - 1920:00 = -1914:30.
        for (int i = 1; i <= 12; i++)
            Sollstunden.class.getField("stn_" + i).setInt(s, 160);
        // SollstundenInsertUpdate is private, so it is made accessible and invoked on a fresh
        // SollstundenDB.
        Method m = SollstundenDB.class.getDeclaredMethod("SollstundenInsertUpdate", Sollstunden.class);
        m.setAccessible(true);
        m.invoke(new SollstundenDB(ctx), s);
    }

    // ---- driving the screen ------------------------------------------------------------------

    /** Waits for the worker thread and lets its results reach the views. */
    static void load(OverviewActivity a) throws Exception {
        // Without a running load, mThread is null and only the looper is idled.
        Thread t = (Thread) field(a, "mThread");
        if (t != null)
            t.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static OverviewActivity start() throws Exception {
        ActivityController<OverviewActivity> c = Robolectric.buildActivity(OverviewActivity.class).setup();
        OverviewActivity a = c.get();
        // The first start shows the drawer; the pages load once it is closed.
        Drawer d = (Drawer) field(a, "mNavDrawer");
        assertTrue(d.isDrawerOpen());
        // Closing the drawer without animation lets its close handling, and with it the first
        // load, start straight away.
        d.getDrawerLayout().closeDrawer(d.getSlider(), false);
        load(a);
        return a;
    }

    static void drawerItem(OverviewActivity a, long id) throws Exception {
        Drawer d = (Drawer) field(a, "mNavDrawer");
        // Invokes the drawer listener directly with a null view and position 0; only the item
        // found by its id matters.
        d.getOnDrawerItemClickListener().onItemClick(null, 0, d.getDrawerItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void page(OverviewActivity a, int tab) throws Exception {
        ((AHBottomNavigation) a.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
        load(a);
    }

    static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The cast throws if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) d;
    }

    static String text(OverviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the shown page out and returns its list's rows. */
    static List<View> rows(OverviewActivity a, int listId) {
        View decor = a.getWindow().getDecorView();
        // The whole window is laid out 1080 by 20000, so every row of the list is attached and
        // returned as a child.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 20000);
        RecyclerView rv = a.findViewById(listId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(rv.getChildAt(i));
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- a new user's month: two categories, a normal and an extended counter, shifts --------

    /** Day `day` at `hour` of the month `offset` months after last month (the clock is real). */
    private static Calendar at(int offset, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Moving to the 1st before adding months stops a long month clamping or rolling over. On
        // the 31st, going back a month from the 31st itself could land in the wrong month, but
        // from the 1st it always lands on the 1st of the month before.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // offset 0 is last month. If today lies in May, at(0, 3, 6) is 06:00 on 3 April and at(1,
        // 3, 6) is 06:00 on 3 May.
        c.add(Calendar.MONTH, offset - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String monat(int offset) {
        // Gives the full month name and the year, in the format of the overview's month title.
        return new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(at(offset, 1, 0).getTime());
    }

    private void shift(String title, int offset, int day, int from, int to) {
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        e.EVENT_START = at(offset, day, from).getTimeInMillis();
        e.EVENT_ENDE = at(offset, day, to).getTimeInMillis();
        // EventInsert must return a Uri, or the fixture would silently miss a shift.
        assertTrue(new EventActions(ctx).EventInsert(e) != null);
    }

    private void zaehler(Zaehler z, String kategorie) throws Exception {
        z.isAktiv = true;
        // The counter belongs to the category with this name and is made active.
        // insertOrUpdateZaehler is private and is called through reflection.
        z._id_kategorie = new KategorieDB(ctx).getKategorieID(kategorie);
        Method m = ZaehlerDB.class.getDeclaredMethod("insertOrUpdateZaehler", Zaehler.class);
        m.setAccessible(true);
        m.invoke(new ZaehlerDB(ctx), z);
    }

    /**
     * Früh: normal counter, 8:00 a shift less 0:30 pause, 0:15 overtime, 12 / 18 an hour.
     * Spät: extended counter, 0:30 pause from 6 h on, overtime beyond 8 h, 20 / 30 an hour.
     * Last month: Früh on the 3rd and 4th 06-14, Spät on the 5th 13-23 and on the 6th 08-12 and
     * 13-17 (one day, 8 h); the month before: Spät on the 10th 14-22; next month: Früh on the
     * 25th. The accounting year starts the month before last; 160 target hours a month.
     */
    private void month() throws Exception {
        // The first writable system calendar is registered in AccountsDB as the normal calendar,
        // so inserted shifts land in it.
        CalendarFunc local = CalendarFunc.getSystemCalendarArrayList(ctx, CalendarFunc.CALENDAR_SEARCH_TYPE_WRITEABLE).get(0);
        new AccountsDB(ctx).AccountInsert(local.calId, local.name, local.account, AccountsDB.CALENDAR_ID_NORMAL, local.account_type, 1);
        saveKategorie("Früh", 0xFFFF0000);
        saveKategorie("Spät", 0xFF0000FF);
        ZaehlerTypeNormal normal = new ZaehlerTypeNormal();
        normal.hour = 8;
        normal.isPauseAktiv = true;
        normal.ZeitPause = 30;
        normal.ZeitUeber = 15;
        normal.isMoneyAktiv = true;
        normal.MoneyNormal = 12;
        normal.MoneyUeber = 18;
        zaehler(normal, "Früh");
        ZaehlerTypeNormalExt ext = new ZaehlerTypeNormalExt();
        ext.isPauseAktiv = true;
        // Only timestamps are stored for the extended counter's thresholds, built on the 1st of
        // last month at 06:00 and 08:00.
        ext.Pause2Wann = at(0, 1, 6).getTimeInMillis();
        ext.Pause2Zeit = 30;
        ext.isUeberAutomatisch = true;
        ext.UeberAbWann = at(0, 1, 8).getTimeInMillis();
        ext.isMoneyAktiv = true;
        ext.MoneyNormal = 20;
        ext.MoneyUeber = 30;
        zaehler(ext, "Spät");
        // The accounting year starts with the month before last, and the target hours are stored
        // for that month's year.
        new AppPreferences(ctx).setUebersichtAbrechnungJahr(at(-1, 1, 0).get(Calendar.MONTH));
        sollstunden(at(-1, 1, 0).get(Calendar.YEAR));
        shift("Früh", 0, 3, 6, 14);
        shift("Früh", 0, 4, 6, 14);
        shift("Spät", 0, 5, 13, 23);
        shift("Spät", 0, 6, 8, 12);
        // The Spät shifts of 08-12 and 13-17 on the 6th make 8 h on one day. page 3 lists that day
        // once and shows it as 7:30.
        shift("Spät", 0, 6, 13, 17);
        shift("Spät", -1, 10, 14, 22);
        shift("Früh", 2, 25, 6, 14);
    }

    /** An overtime correction of +2:00 on the 15th of the month before. */
    private void overtimeCorrectionTheMonthBefore() {
        de.galrimex.Arbeitskalender.Uebertrag.Uebertrag u = new de.galrimex.Arbeitskalender.Uebertrag.Uebertrag();
        u.date = at(-1, 15, 12).getTimeInMillis();
        // mode 1 with std 2 is expected to appear as +2:00 of overtime. In the test that uses it,
        // the Übertrag goes from -0:30 to +1:30 and the overtime total from +1:00 to +3:00.
        u.mode = 1;
        u.std = 2;
        new UebertragDB(ctx).UebertragInsert(u);
    }

    /** Page 1 as "category month year" per row. */
    static String page1(OverviewActivity a) {
        StringBuilder sb = new StringBuilder();
        // One line per row of page 1, giving the category and the two texts beside it, for example
        // "Früh 2 3".
        for (View r : rows(a, R.id.uebersicht_view1_list))
            sb.append(text(r, R.id.uebersicht_listrow1_title)).append(' ').append(text(r, R.id.uebersicht_listrow_text1))
                    .append(' ').append(text(r, R.id.uebersicht_listrow_text2)).append('\n');
        return sb.toString();
    }

    /** Page 3 as the summary, then "day hours overtime pause pay overtime-pay" per day. */
    static String page3(OverviewActivity a) {
        StringBuilder sb = new StringBuilder();
        for (View r : rows(a, R.id.uebersicht_view3_list)) {
            // Only the summary row has this view; six of its fields are joined by " | ", and a
            // newline follows the last.
            if (r.findViewById(R.id.ueber2_view3_gesamt_zeit2) != null)
                for (int id : new int[]{R.id.ueber2_view3_gesamt_zeit2, R.id.ueber2_view3_gesamt_zeit3, R.id.ueber2_view3_gesamt_zeit4,
                        R.id.ueber2_view3_gesamt_zeit6, R.id.ueber2_view3_gesamt_zeit7, R.id.ueber2_view3_gesamt_zeit8})
                    sb.append(text(r, id)).append(id == R.id.ueber2_view3_gesamt_zeit8 ? "\n" : " | ");
            // Day rows keep only the first number of their date, taken from the digits before the
            // first dot after leading non-digits, followed by hours, overtime, pause, pay and
            // overtime pay.
            if (r.findViewById(R.id.ueber3_row_date) != null)
                sb.append(text(r, R.id.ueber3_row_date).replaceAll("^\\D*(\\d+)\\..*$", "$1")).append(' ')
                        .append(text(r, R.id.ueber2_view3_summe_zeit1)).append(' ').append(text(r, R.id.ueber2_view3_summe_zeit2))
                        .append(' ').append(text(r, R.id.ueber2_view3_pause_zeit1)).append(' ').append(text(r, R.id.ueber2_view3_money_zeit1))
                        .append(' ').append(text(r, R.id.ueber2_view3_money_zeit2)).append('\n');
        }
        return sb.toString();
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void mainMenuOpensTheOverview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the activity MainActivity started at launch, so the next call returns the one
        // started by the menu click.
        shadowOf(main).getNextStartedActivity();
        ShadowDialog.getLatestDialog();
        // Menu item 104 must start OverviewActivity.
        shadowOf(main).clickMenuItem(104);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void correctionAddedEditedAndDeletedChangesTheTargetBalance() throws Exception {
        saveKategorie("Früh", 0xFFFF0000);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        sollstunden(jahr);
        OverviewActivity a = start();
        page(a, 1);
        // There are no shifts or corrections, so the hours worked are zero.
        assertEquals("0:00", text(a, R.id.ueber2_view2_gesamt_ist));

        // No corrections yet: the drawer entry opens the add dialog at once.
        drawerItem(a, 5);
        MaterialDialog add = dialog();
        Calendar heute = Calendar.getInstance();
        ((android.widget.DatePicker) add.getCustomView().findViewById(R.id.uebertrag_add_date))
                .updateDate(jahr, heute.get(Calendar.MONTH), heute.get(Calendar.DAY_OF_MONTH));
        ((TextView) add.getCustomView().findViewById(R.id.uebertrag_add_hour)).setText("5");
        ((TextView) add.getCustomView().findViewById(R.id.uebertrag_add_minute)).setText("30");
        // Saves a correction of 5 h 30 min dated today; the list of corrections opens next.
        add.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list of corrections follows; OK reloads the page.
        MaterialDialog list = dialog();
        list.getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        assertEquals("5:30", text(a, R.id.ueber2_view2_gesamt_ist));
        // 5:30 worked against 12 × 160 = 1920:00 target gives -1914:30.
        assertEquals("-1914:30", text(a, R.id.ueber2_view2_gesamt_diff));

        // Edit: "-0" hours and 45 minutes make minus three quarters of an hour.
        drawerItem(a, 5);
        list = dialog();
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 800);
        // The list dialog is laid out 800 by 800 so its first row exists; clicking that row's
        // uebertrag_listrow_ll opens the edit dialog.
        rv.getChildAt(0).findViewById(R.id.uebertrag_listrow_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog edit = dialog();
        ((TextView) edit.getCustomView().findViewById(R.id.uebertrag_add_hour)).setText("-0");
        ((TextView) edit.getCustomView().findViewById(R.id.uebertrag_add_minute)).setText("45");
        // Hour "-0" keeps the minus sign even though it is zero, so together with 45 minutes the
        // correction becomes -0:45.
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        assertEquals("-0:45", text(a, R.id.ueber2_view2_gesamt_ist));

        // Delete from the list.
        drawerItem(a, 5);
        list = dialog();
        rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 800);
        // uebertrag_listrow_div opens a confirmation, and its positive button deletes the
        // correction. The list's own positive button then reloads the page.
        rv.getChildAt(0).findViewById(R.id.uebertrag_listrow_div).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        // No corrections are left in UebertragDB, and the hours return to 0:00.
        assertEquals(0, new UebertragDB(ctx).getUebertrag(0).size());
        assertEquals("0:00", text(a, R.id.ueber2_view2_gesamt_ist));
    }

    @Test
    public void accountingMonthStartsTheYearOfTargetHours() throws Exception {
        saveKategorie("Früh", 0xFFFF0000);
        Calendar now = Calendar.getInstance();
        // With the accounting year starting next month, the shown month lies in the year that
        // began eleven months ago.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // first is the 1st of the month eleven months back, so when it starts the year, the year's
        // twelfth month is the current one. The target hours are stored for first's year.
        first.add(Calendar.MONTH, -11);
        sollstunden(first.get(Calendar.YEAR));
        OverviewActivity a = start();
        page(a, 1);
        drawerItem(a, 11);
        MaterialDialog months = dialog();
        months.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        months.getRecyclerView().layout(0, 0, 800, 3000);
        // The month list has one row per month from January, so child index first.get(MONTH) is
        // that month.
        months.getRecyclerView().getChildAt(first.get(Calendar.MONTH)).performClick();
        load(a);
        List<View> r = rows(a, R.id.uebersicht_view2_list);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MMM", Locale.getDefault());
        assertEquals(f.format(first.getTime()) + " " + first.get(Calendar.YEAR), text(r.get(0), R.id.ueber2_list2_month));
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.MONTH, 11);
        // Row 11 is first plus eleven months, which the next assertion shows to be the current
        // month.
        assertEquals(f.format(last.getTime()) + " " + last.get(Calendar.YEAR), text(r.get(11), R.id.ueber2_list2_month));
        assertEquals(now.get(Calendar.MONTH), last.get(Calendar.MONTH));
        // The choice is stored as the month number.
        assertEquals(first.get(Calendar.MONTH), new AppPreferences(ctx).getUebersichtAbrechnungJahr());
    }

    @Test
    public void yearChartLabelsBarsFromTheAccountingMonth() throws Exception {
        saveKategorie("Früh", 0xFFFF0000);
        // With April as the first month, the twelve bars must be labelled from "Apr." up to
        // "März".
        new AppPreferences(ctx).setUebersichtAbrechnungJahr(Calendar.APRIL);
        OverviewActivity a = start();
        View row = rows(a, R.id.uebersicht_view1_list).get(0);
        assertEquals("Früh", text(row, R.id.uebersicht_listrow1_title));
        com.github.mikephil.charting.charts.BarChart chart = row.findViewById(R.id.uebersicht_listrow_chart);
        com.github.mikephil.charting.components.XAxis x = chart.getXAxis();
        assertEquals(12, chart.getData().getDataSets().get(0).getValues().size());
        assertEquals("Apr.", x.getValueFormatter().getFormattedValue(0f, x));
        assertEquals("März", x.getValueFormatter().getFormattedValue(11f, x));
    }

    @Test
    public void targetHoursPageIsSavedAsCsvAndSharedAsText() throws Exception {
        saveKategorie("Früh", 0xFFFF0000);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        sollstunden(jahr);
        de.galrimex.Arbeitskalender.Uebertrag.Uebertrag u = new de.galrimex.Arbeitskalender.Uebertrag.Uebertrag();
        Calendar jan = Calendar.getInstance();
        jan.set(jahr, Calendar.JANUARY, 10, 12, 0);
        u.date = jan.getTimeInMillis();
        // mode 0 with std 2 and min 15 is expected to count as 2:15 worked in January.
        u.mode = 0;
        u.std = 2;
        u.min = 15;
        new UebertragDB(ctx).UebertragInsert(u);
        OverviewActivity a = start();
        page(a, 1);

        drawerItem(a, 2);
        // The first file dialog's item 1 writes a CSV into getFolderDir, which must then hold
        // exactly one file.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File[] files = new java.io.File(new AppPreferences(ctx).getFolderDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".csv"));
        List<String> lines = java.nio.file.Files.readAllLines(files[0].toPath());
        assertEquals("Monat;Soll;Ist;Differenz;Plan;Differenz Plan", lines.get(0));
        String januar = new java.text.SimpleDateFormat("MMM", Locale.getDefault()).format(jan.getTime()) + " " + jahr;
        // January: 2:15 worked against 160:00 is -157:45. The plan is 0:00 because there are no
        // shifts.
        assertEquals(januar + ";160:00;2:15;-157:45;0:00;-160:00", lines.get(1));
        assertEquals("Summe;1920:00;2:15;-1917:45;0:00;-1920:00", lines.get(13));
        assertEquals(text(a, R.id.ueber2_view2_gesamt_diff), "-1917:45");

        drawerItem(a, 3);
        // The share dialog's item 0 sends the page as text inside a chooser intent; the
        // ACTION_SEND intent is taken from EXTRA_INTENT.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(januar + ": Soll 160:00, Ist 2:15, Differenz -157:45"));
    }

    @Test
    public void shiftsAreCountedAndWorkedOutPerPage() throws Exception {
        month();
        OverviewActivity a = start();
        // Tab 4 steps back from the current month to last month (offset 0).
        page(a, 4);
        assertEquals(monat(0), text(a, R.id.ueber2_abrechn_zeit_monat));
        // Page 1: last month and the year; the second Spät of the 6th joins the first.
        assertEquals("Früh 2 3\nSpät 2 3\n", page1(a));

        // Page 2: ended shifts only. Früh 8:00 - 0:30; Spät less its pause, capped at 8 h without
        // the overtime switch: 7:30 the month before, 2 * 7:30 + 8:00 + 7:30 last month; the plan
        // adds next month's Früh.
        page(a, 1);
        List<View> r = rows(a, R.id.uebersicht_view2_list);
        assertEquals("7:30", text(r.get(0), R.id.ueber2_list2_ist));
        assertEquals("30:30", text(r.get(1), R.id.ueber2_list2_ist));
        // 7:30 the month before plus 30:30 last month gives 38:00. 38:00 - 1920:00 is -1882:00,
        // and the plan adds the 7:30 Früh next month: 45:30.
        assertEquals("38:00", text(a, R.id.ueber2_view2_gesamt_ist));
        assertEquals("-1882:00", text(a, R.id.ueber2_view2_gesamt_diff));
        assertEquals("[ 45:30 ]", text(a, R.id.ueber2_view2_gesamt_ist_plan));

        // Page 3: hours after the pause, overtime (Früh +0:15; Spät hours - 8 h - pause), pay on
        // the hours; Übertrag: the overtime of the 10th the month before, -0:30.
        page(a, 2);
        // Overtime: 0:15 + 0:15 + 1:30 - 0:30 = +1:30. Pay: 90 + 90 + 190 + 150 = 520,00 € (7:30 ×
        // 12 = 90, 9:30 × 20 = 190). Overtime pay: 4,50 + 4,50 + 45,00 - 15,00 = 39,00 € (0:15 ×
        // 18 = 4,50, 1:30 × 30 = 45).
        assertEquals("-0:30 | +32:00 | +1:30 | +1:00 | ~520,00 € | ~39,00 €\n"
                + "03 7:30 +0:15 0:30 90,00 € 4,50 €\n"
                + "04 7:30 +0:15 0:30 90,00 € 4,50 €\n"
                + "05 9:30 +1:30 0:30 190,00 € 45,00 €\n"
                + "06 7:30 -0:30 0:30 150,00 € -15,00 €\n", page3(a));
    }

    @Test
    public void extendedCounterTakesPauseOneOffOnceItsThresholdIsWorked() throws Exception {
        CalendarFunc local = CalendarFunc.getSystemCalendarArrayList(ctx, CalendarFunc.CALENDAR_SEARCH_TYPE_WRITEABLE).get(0);
        new AccountsDB(ctx).AccountInsert(local.calId, local.name, local.account, AccountsDB.CALENDAR_ID_NORMAL, local.account_type, 1);
        saveKategorie("Spät", 0xFF0000FF);
        ZaehlerTypeNormalExt ext = new ZaehlerTypeNormalExt();
        ext.isPauseAktiv = true;
        // Only the first pause threshold of 30 minutes is set. A 13-21 Spät of 8 h must then show
        // 7:30 on the 5th.
        ext.Pause1Wann = at(0, 1, 1).getTimeInMillis();
        ext.Pause1Zeit = 30;
        zaehler(ext, "Spät");
        new AppPreferences(ctx).setUebersichtAbrechnungJahr(at(-1, 1, 0).get(Calendar.MONTH));
        sollstunden(at(-1, 1, 0).get(Calendar.YEAR));
        shift("Spät", 0, 5, 13, 21);
        OverviewActivity a = start();
        // Steps back to last month, then shows page 3.
        page(a, 4);
        page(a, 2);
        assertTrue(page3(a), page3(a).contains("\n05 7:30 "));
    }

    @Test
    public void pagingTodayAndPickerMoveThePagesAndKeepTheHours() throws Exception {
        month();
        OverviewActivity a = start();
        // From page 3 of the current month, tab 4 goes to last month, where `last` is recorded.
        page(a, 2);
        page(a, 4);
        String last = page3(a);
        page(a, 4);
        assertEquals(monat(-1), text(a, R.id.ueber2_abrechn_zeit_monat));
        // The month before last opens the accounting year, so its Übertrag is +0:00. Its one day,
        // 14-22 as 7:30, is 0:30 short of 8 h and costs 15,00 €.
        assertEquals("+0:00 | +7:30 | -0:30 | -0:30 | ~150,00 € | ~-15,00 €\n"
                + "10 7:30 -0:30 0:30 150,00 € -15,00 €\n", page3(a));
        // Back and forth reuses the loaded shifts: the joined day must not grow.
        page(a, 3);
        // Moving forward again must give the same page; if the 6th's two shifts were joined a
        // second time, that day's hours would grow.
        assertEquals(last, page3(a));
        page(a, 3);
        page(a, 3);
        assertEquals(monat(2), text(a, R.id.ueber2_abrechn_zeit_monat));
        // After two steps forward the screen shows offset 2; menu item 1111 is expected to bring
        // it to the current month (offset 1).
        shadowOf(a).clickMenuItem(1111);
        load(a);
        assertEquals(monat(1), text(a, R.id.ueber2_abrechn_zeit_monat));
        page(a, 4);
        assertEquals(last, page3(a));

        shadowOf(a).clickMenuItem(2222);
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) a.getFragmentManager().findFragmentByTag("PICKER");
        // Menu item 2222 shows a date picker under the tag "PICKER". Setting the month before last
        // through its listener must load that month.
        picker.getOnDateSetListener().onDateSet(picker, at(-1, 1, 0).get(Calendar.YEAR), at(-1, 1, 0).get(Calendar.MONTH), 1);
        load(a);
        assertEquals(monat(-1), text(a, R.id.ueber2_abrechn_zeit_monat));
        assertTrue(page3(a).endsWith("\n10 7:30 -0:30 0:30 150,00 € -15,00 €\n"));
    }

    @Test
    public void categoryChoiceAndAccountingDayChangeThePages() throws Exception {
        month();
        OverviewActivity a = start();
        drawerItem(a, 1);
        RecyclerView list = dialog().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        // Row 1 of the category selection is Spät; clicking its checkbox turns it off.
        android.widget.CheckBox spaet = list.getChildAt(1).findViewById(R.id.category_select_checkbox);
        assertEquals("Spät", spaet.getText().toString());
        spaet.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        // With Spät hidden, only Früh is left on page 1.
        assertEquals("Früh 0 3\n", page1(a));

        // Accounting day 5: last month's period runs from the 5th to the 4th of this month.
        page(a, 2);
        page(a, 4);
        drawerItem(a, 10);
        android.widget.NumberPicker np = (android.widget.NumberPicker) dialog().getCustomView();
        // setValue on a NumberPicker does not notify its listener. The private setValueInternal
        // with notify set to true does, so the dialog sees the 5.
        Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(np, 5, true);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        assertEquals(5, new AppPreferences(ctx).getUebersichtAbrechnung());
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd. MMM yyyy", Locale.getDefault());
        String periode = text(a, R.id.ueber2_abrechn_zeit_monat);
        // With day 5 the period runs from the 5th of last month to the 4th of the current month.
        assertTrue(periode, periode.matches(".*" + java.util.regex.Pattern.quote(f.format(at(0, 5, 0).getTime())) + " - .*"
                + java.util.regex.Pattern.quote(f.format(at(1, 4, 0).getTime()))));
        String p3 = page3(a);
        // The 3rd now lies before the period, while the 5th and 6th fall inside it.
        assertTrue(p3, p3.contains("\n05 9:30") && p3.contains("\n06 7:30") && !p3.contains("\n03 "));
    }

    @Test
    public void hoursPageIsSavedAsTextAndCsvAndShared() throws Exception {
        month();
        // An overtime correction of +2:00 the month before joins the Übertrag.
        overtimeCorrectionTheMonthBefore();
        OverviewActivity a = start();
        page(a, 2);
        page(a, 4);
        // Übertrag: -0:30 + 2:00 = +1:30. Overtime total: +1:00 + 2:00 = +3:00.
        assertTrue(page3(a), page3(a).startsWith("+1:30 | +32:00 | +1:30 | +3:00 |"));

        drawerItem(a, 2);
        // Both items of the save dialog are used, item 1 then item 0, and the test then reads a
        // .csv and a .txt file of the same name.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        drawerItem(a, 2);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File dir = new java.io.File(new AppPreferences(ctx).getFolderDir());
        // The file name is "Stunden_" followed by last month's title with its spaces replaced by
        // underscores.
        String name = "Stunden_" + monat(0).replace(' ', '_');
        List<String> csv = java.nio.file.Files.readAllLines(new java.io.File(dir, name + ".csv").toPath());
        assertEquals("Datum;Kategorie;Beginn;Ende;Stunden;Überstunden;Pause;Lohn;Lohn Überstunden", csv.get(0));
        String tag5 = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(at(0, 5, 0).getTime());
        assertEquals(tag5 + ";Spät;01:00 PM;11:00 PM;9:30;+1:30;0:30;190,00;45,00", csv.get(3));
        assertTrue(csv.contains("Übertrag;+1:30"));
        assertTrue(csv.contains("Überstunden gesamt;+3:00"));
        assertTrue(csv.contains("Lohn;520,00"));
        String txt = new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, name + ".txt").toPath()), "UTF-8");
        assertTrue(txt, txt.contains("  Früh 06:00 AM - 02:00 PM: Stunden 7:30, Überstunden +0:15, Pause 0:30, Lohn 90,00 €, Lohn Überstunden 4,50 €\n"
                + "  Summe: Stunden 7:30, Überstunden +0:15, Pause 0:30"));

        drawerItem(a, 3);
        // Share item 1 must send the same lines as the CSV file, joined by "\n" with a trailing
        // newline, as text/csv.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        assertEquals(String.join("\n", csv) + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryToggleStaysWhenScrolledAwayAndBack() throws Exception {
        saveKategorie("Früh", 0xFFFF0000);
        saveKategorie("Spät", 0xFF0000FF);
        OverviewActivity a = start();
        drawerItem(a, 1);
        RecyclerView list = dialog().getRecyclerView();
        // One row high and without a cache, as in a longer list: a row scrolled off is bound anew.
        list.setItemViewCacheSize(0);
        android.widget.CheckBox box = scrollTo(list, 0);
        box.performClick();
        scrollTo(list, 1);
        // The row is bound afresh, so it must take its state from the stored categories.show value
        // (0) and not from a stale checkbox.
        box = scrollTo(list, 0);
        assertEquals("Früh", box.getText().toString());
        assertEquals("0", Screens.query("SELECT show FROM categories WHERE name = ?", "Früh"));
        assertFalse(box.isChecked());
    }

    /** Scrolls the list, laid out one row high, to the position and returns that row's checkbox. */
    private static android.widget.CheckBox scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 20);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.category_select_checkbox);
    }

    @Test
    @Config(shadows = KategorienTest.DeviceSpinner.class)
    public void targetHoursSwitchedOffAndOnKeepTheMonths() throws Exception {
        // The target hours of 160 are seeded before the activity is built, so its first field must
        // show them.
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        sollstunden(jahr);
        SollstundenActivity soll = Robolectric.buildActivity(SollstundenActivity.class).setup().get();
        Screens.idle();
        assertEquals("160", ((TextView) soll.findViewById(R.id.soll_et_1)).getText().toString());
        soll.findViewById(R.id.soll_aktiv_switch).performClick();
        // Switching off and on again must keep the months' values.
        soll.findViewById(R.id.soll_aktiv_switch).performClick();
        assertEquals("160", ((TextView) soll.findViewById(R.id.soll_et_1)).getText().toString());
        Screens.tab(soll, R.string.button_save);
        // Saving must keep 160 in the first and the last month, read back as "160:160".
        assertEquals("160:160", Screens.query("SELECT soll_1, soll_12 FROM soll WHERE soll_jahr = ?", String.valueOf(jahr)));
    }

    @Test
    public void periodDayBeyondTheMonthListsThePeriodOfTheTitle() throws Exception {
        month();
        new AppPreferences(ctx).setUebersichtAbrechnungJahr(Calendar.JANUARY);
        // Period day 31 falls past the end of 30-day months.
        new AppPreferences(ctx).setUebersichtAbrechnung(31);
        // April two years back has 30 days: its period runs from the 30th to 29 May.
        int jahr = Calendar.getInstance().get(Calendar.YEAR) - 2;
        // Months from last month to April of the year before last. If last month is month m of
        // year Y, the offset is (Y - 2) × 12 + 3 - (Y × 12 + m) = -21 - m.
        int april = jahr * 12 + Calendar.APRIL - (at(0, 1, 0).get(Calendar.YEAR) * 12 + at(0, 1, 0).get(Calendar.MONTH));
        shift("Früh", april, 30, 6, 14);
        // A Früh on 30 April and one on 31 May, which lies past the period's end on 29 May.
        shift("Früh", april + 1, 31, 6, 14);
        OverviewActivity a = start();
        page(a, 2);
        shadowOf(a).clickMenuItem(2222);
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) a.getFragmentManager().findFragmentByTag("PICKER");
        picker.getOnDateSetListener().onDateSet(picker, jahr, Calendar.APRIL, 1);
        load(a);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd. MMM yyyy", Locale.getDefault());
        String periode = text(a, R.id.ueber2_abrechn_zeit_monat);
        assertTrue(periode, periode.contains(f.format(at(april, 30, 0).getTime()) + " - ")
                && periode.endsWith(f.format(at(april + 1, 29, 0).getTime())));
        String p3 = page3(a);
        // The 30th is listed with 7:30 and +0:15, and the 31st is not.
        assertTrue(p3, p3.contains("\n30 7:30 +0:15") && !p3.contains("\n31 "));
    }

    @Test
    public void monthOfTheWindowInTwoYearsIsCountedInItsOwnYear() throws Exception {
        month();
        // Period day 15: the window runs from the 15th of the month before last to the 16th of
        // that month a year later, so a Früh on the 10th of the later month lies in it too.
        new AppPreferences(ctx).setUebersichtAbrechnung(15);
        // An extra Früh eleven months after last month, on the 10th, checks that the window
        // reaches into the later year.
        shift("Früh", 11, 10, 6, 14);
        OverviewActivity a = start();
        com.github.mikephil.charting.charts.BarChart chart = rows(a, R.id.uebersicht_view1_list).get(0).findViewById(R.id.uebersicht_listrow_chart);
        List<? extends com.github.mikephil.charting.data.Entry> bars = chart.getData().getDataSets().get(0).getValues();
        // The first four bars joined with getY's float text, expected as 0.0, 2.0, 0.0 and 1.0.
        assertEquals("0.0 2.0 0.0 1.0", bars.get(0).getY() + " " + bars.get(1).getY() + " " + bars.get(2).getY() + " " + bars.get(3).getY());
        page(a, 4);
        page(a, 4);
        // Stepping back twice to the month before last shows year counts of four Früh, including
        // the extra one, and two Spät.
        assertEquals("Früh 0 4\nSpät 0 2\n", page1(a));
    }

    @Test
    public void aLoadAskedForWhileOneRunsIsShownAfterIt() throws Exception {
        month();
        shift("Früh", -2, 10, 6, 14);
        overtimeCorrectionTheMonthBefore();
        OverviewActivity a = start();
        page(a, 2);
        page(a, 4);
        page(a, 4);
        // The calendar is held until the screen waits for a load to end (a minute at most), so the
        // next load is still fetching the shifts when the corrections list asks for another one.
        Object calendar = ctx.getContentResolver().acquireContentProviderClient(host.calendar.CalendarProvider.AUTHORITY).getLocalContentProvider();
        Thread main = Thread.currentThread();
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean shown = new java.util.concurrent.atomic.AtomicBoolean();
        Thread holder = new Thread(() -> {
            synchronized (calendar) {
                held.countDown();
                // The monitor is held until the main thread is seen waiting in Thread.join under a
                // StartLoading frame, or until `shown` is set, or for at most 6000 × 10 ms = 60 s.
                for (int i = 0; i < 6000 && !shown.get() && !(main.getState() == Thread.State.WAITING
                        && java.util.Arrays.toString(main.getStackTrace()).matches(".*java\\.lang\\.Thread\\.join\\(.*StartLoading.*")); i++)
                    java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            }
        });
        holder.start();
        // The latch makes sure the monitor is taken before the tab switch starts the first load.
        held.await();
        // The month before lies outside the window: its shifts are fetched anew.
        ((AHBottomNavigation) a.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        Thread first = (Thread) field(a, "mThread");
        drawerItem(a, 5);
        // The corrections list's positive button asks for a second load while the first still
        // runs.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Thread second = (Thread) field(a, "mThread");
        // The test waits for the second load to end, then idles the looper so its results reach
        // the views.
        while (second.isAlive())
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        String p3 = page3(a);
        // Frees the holder, and with it the first load, only after page 3 has been read; both
        // threads are joined before the final checks.
        shown.set(true);
        holder.join();
        first.join();
        assertEquals(monat(-2), text(a, R.id.ueber2_abrechn_zeit_monat));
        // The screen must show the month before the month before last, with its Früh on the 10th.
        assertTrue(p3, p3.contains("\n10 7:30 +0:15 0:30 90,00 € 4,50 €\n"));
    }
}
