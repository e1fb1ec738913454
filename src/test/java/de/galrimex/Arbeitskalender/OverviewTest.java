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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Overview.OverviewActivity;
import de.galrimex.Arbeitskalender.Sollstunden.Sollstunden;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenDB;
import de.galrimex.Arbeitskalender.Uebertrag.UebertragDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.GERMANY);
        AppPreferences pref = new AppPreferences(ctx);
        pref.setAppFirstStart(true);
        pref.setFirstStartUebersicht(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    // ---- set-up through the data layer -------------------------------------------------------

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void kategorie(String name, int farbe) throws Exception {
        Kategorie k = new Kategorie();
        k.Name = name;
        k.Farbe = farbe;
        Method m = KategorieDB.class.getDeclaredMethod("KategorieUpdateOrInsert", String.class, Kategorie.class);
        m.setAccessible(true);
        m.invoke(new KategorieDB(ctx), name, k);
    }

    /** Monthly target hours: 160 h in every month of the year. */
    private void sollstunden(int jahr) throws Exception {
        Sollstunden s = new Sollstunden(jahr);
        s.mode = Sollstunden.MODE_MONATLICH;
        for (int i = 1; i <= 12; i++)
            Sollstunden.class.getField("stn_" + i).setInt(s, 160);
        Method m = SollstundenDB.class.getDeclaredMethod("SollstundenInsertUpdate", Sollstunden.class);
        m.setAccessible(true);
        m.invoke(new SollstundenDB(ctx), s);
    }

    // ---- driving the screen ------------------------------------------------------------------

    /** Waits for the worker thread and lets its results reach the views. */
    static void load(OverviewActivity a) throws Exception {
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
        d.getDrawerLayout().closeDrawer(d.getSlider(), false);
        load(a);
        return a;
    }

    static void drawerItem(OverviewActivity a, long id) throws Exception {
        Drawer d = (Drawer) field(a, "mNavDrawer");
        d.getOnDrawerItemClickListener().onItemClick(null, 0, d.getDrawerItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void page(OverviewActivity a, int tab) throws Exception {
        ((AHBottomNavigation) a.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
        load(a);
    }

    static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (MaterialDialog) d;
    }

    static String text(OverviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the shown page out and returns its list's rows. */
    static List<View> rows(OverviewActivity a, int listId) {
        View decor = a.getWindow().getDecorView();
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

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void mainMenuOpensTheOverview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        ShadowDialog.getLatestDialog();
        shadowOf(main).clickMenuItem(104);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void correctionAddedEditedAndDeletedChangesTheTargetBalance() throws Exception {
        kategorie("Früh", 0xFFFF0000);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        sollstunden(jahr);
        OverviewActivity a = start();
        page(a, 1);
        assertEquals("0:00", text(a, R.id.ueber2_view2_gesamt_ist));

        // No corrections yet: the drawer entry opens the add dialog at once.
        drawerItem(a, 5);
        MaterialDialog add = dialog();
        Calendar heute = Calendar.getInstance();
        ((android.widget.DatePicker) add.getCustomView().findViewById(R.id.uebertrag_add_date))
                .updateDate(jahr, heute.get(Calendar.MONTH), heute.get(Calendar.DAY_OF_MONTH));
        ((TextView) add.getCustomView().findViewById(R.id.uebertrag_add_hour)).setText("5");
        ((TextView) add.getCustomView().findViewById(R.id.uebertrag_add_minute)).setText("30");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list of corrections follows; OK reloads the page.
        MaterialDialog list = dialog();
        list.getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        assertEquals("5:30", text(a, R.id.ueber2_view2_gesamt_ist));
        assertEquals("-1914:30", text(a, R.id.ueber2_view2_gesamt_diff));

        // Edit: "-0" hours and 45 minutes make minus three quarters of an hour.
        drawerItem(a, 5);
        list = dialog();
        RecyclerView rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 800);
        rv.getChildAt(0).findViewById(R.id.uebertrag_listrow_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog edit = dialog();
        ((TextView) edit.getCustomView().findViewById(R.id.uebertrag_add_hour)).setText("-0");
        ((TextView) edit.getCustomView().findViewById(R.id.uebertrag_add_minute)).setText("45");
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
        rv.getChildAt(0).findViewById(R.id.uebertrag_listrow_div).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getActionButton(DialogAction.POSITIVE).performClick();
        load(a);
        assertEquals(0, new UebertragDB(ctx).getUebertrag(0).size());
        assertEquals("0:00", text(a, R.id.ueber2_view2_gesamt_ist));
    }

    @Test
    public void accountingMonthStartsTheYearOfTargetHours() throws Exception {
        kategorie("Früh", 0xFFFF0000);
        Calendar now = Calendar.getInstance();
        // With the accounting year starting next month, the shown month lies in the year that
        // began eleven months ago.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, -11);
        sollstunden(first.get(Calendar.YEAR));
        OverviewActivity a = start();
        page(a, 1);
        drawerItem(a, 11);
        MaterialDialog months = dialog();
        months.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        months.getRecyclerView().layout(0, 0, 800, 3000);
        months.getRecyclerView().getChildAt(first.get(Calendar.MONTH)).performClick();
        load(a);
        List<View> r = rows(a, R.id.uebersicht_view2_list);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MMM", Locale.getDefault());
        assertEquals(f.format(first.getTime()) + " " + first.get(Calendar.YEAR), text(r.get(0), R.id.ueber2_list2_month));
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.MONTH, 11);
        assertEquals(f.format(last.getTime()) + " " + last.get(Calendar.YEAR), text(r.get(11), R.id.ueber2_list2_month));
        assertEquals(now.get(Calendar.MONTH), last.get(Calendar.MONTH));
        assertEquals(first.get(Calendar.MONTH), new AppPreferences(ctx).getUebersichtAbrechnungJahr());
    }

    @Test
    public void yearChartLabelsBarsFromTheAccountingMonth() throws Exception {
        kategorie("Früh", 0xFFFF0000);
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
        kategorie("Früh", 0xFFFF0000);
        int jahr = Calendar.getInstance().get(Calendar.YEAR);
        sollstunden(jahr);
        de.galrimex.Arbeitskalender.Uebertrag.Uebertrag u = new de.galrimex.Arbeitskalender.Uebertrag.Uebertrag();
        Calendar jan = Calendar.getInstance();
        jan.set(jahr, Calendar.JANUARY, 10, 12, 0);
        u.date = jan.getTimeInMillis();
        u.mode = 0;
        u.std = 2;
        u.min = 15;
        new UebertragDB(ctx).UebertragInsert(u);
        OverviewActivity a = start();
        page(a, 1);

        drawerItem(a, 2);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File[] files = new java.io.File(new AppPreferences(ctx).getFolderDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".csv"));
        List<String> lines = java.nio.file.Files.readAllLines(files[0].toPath());
        assertEquals("Monat;Soll;Ist;Differenz;Plan;Differenz Plan", lines.get(0));
        String januar = new java.text.SimpleDateFormat("MMM", Locale.getDefault()).format(jan.getTime()) + " " + jahr;
        assertEquals(januar + ";160:00;2:15;-157:45;0:00;-160:00", lines.get(1));
        assertEquals("Summe;1920:00;2:15;-1917:45;0:00;-1920:00", lines.get(13));
        assertEquals(text(a, R.id.ueber2_view2_gesamt_diff), "-1917:45");

        drawerItem(a, 3);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(januar + ": Soll 160:00, Ist 2:15, Differenz -157:45"));
    }
}
