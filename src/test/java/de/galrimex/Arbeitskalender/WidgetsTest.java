/*
 * Robolectric tests for the agenda and week home-screen widgets, the widget manager screen and the
 * agenda widget's settings. setUp fixes the zone, locale and clock, registers the first writeable
 * system calendar, saves two categories and inserts three shifts, so every test sees shifts today,
 * in two days and in ten days. Widgets are created through the shadow AppWidgetManager and redrawn
 * by the provider's static update or by clicks, alarms and settings. Their rows are read back by
 * asking the list's adapter for views. Row clicks need hostRow, which builds a row through
 * WidgetService itself, because plain adapter rows lack the collection flag.
 */
package de.galrimex.Arbeitskalender;

import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Widgets.WidgetAgendaConfigure;
import de.galrimex.Arbeitskalender.Widgets.WidgetAgenda_4x4;
import de.galrimex.Arbeitskalender.Widgets.WidgetMainActivity;
import de.galrimex.Arbeitskalender.Widgets.WidgetService;
import de.galrimex.Arbeitskalender.Widgets.WidgetWeek_1x3;

import static de.galrimex.Arbeitskalender.Screens.saveKategorie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 to J18: agenda and week widgets through the AppWidgetManager, the widget manager and the widget settings. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The application context is shared by the widgets, preferences and databases under test, and
     * every helper goes through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The JVM defaults are captured when the test instance is built, before setUp changes them;
     * tearDown puts them back so the Berlin zone and German locale don't leak into other test
     * classes.
     */
    private final TimeZone oldZone = TimeZone.getDefault();
    private final Locale oldLocale = Locale.getDefault();
    /**
     * Shadow of the AppWidgetManager; createWidget and getViewFor on it stand in for the home
     * screen.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * First writeable system calendar, registered in AccountsDB in setUp; the rules test registers
     * it a second time with AccountInsertMulti.
     */
    private CalendarFunc work;

    @Before
    public void setUp() throws Exception {
        // The expected texts (weekday names, "Heute", "Kein Termin", dd.MM. dates) and the day
        // boundaries in at() depend on this zone and locale.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Locale.setDefault(Locale.GERMANY);
        // The framework's clock (DateUtils.isToday) follows the real one the app's Calendar reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Host.install();
        new AppPreferences(ctx).setAppFirstStart(true);
        // The 24-hour setting gives the time strings the row assertions expect, such as "06:00 -
        // 14:00".
        new AppPreferences(ctx).setBooleanPref("settings_24h", true);
        // get(0) assumes at least one writeable calendar exists; an empty list fails here with an
        // index error.
        work = CalendarFunc.getSystemCalendarArrayList(ctx, CalendarFunc.CALENDAR_SEARCH_TYPE_WRITEABLE).get(0);
        new AccountsDB(ctx).AccountInsert(work.calId, work.name, work.account, AccountsDB.CALENDAR_ID_NORMAL, work.account_type, 1);
        saveKategorie("Frueh", 0xFF0000FF);
        saveKategorie("Spaet", 0xFFFF9800);
        // Three shifts: today 06-14, in two days 14-22 and in ten days 06-14; the agenda and week
        // counts below are worked from these.
        event("Frueh", at(0, 6), at(0, 14));
        event("Spaet", at(2, 14), at(2, 22));
        event("Frueh", at(10, 6), at(10, 14));
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // The host applies each update afresh into an AppWidgetHostView, so the lists bind their services
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(oldZone);
        Locale.setDefault(oldLocale);
    }

    // region jobs

    @Test
    public void agendaWidgetListsTheComingShiftsRefreshesAndOpensScreenAndEvent() throws Exception {
        // createWidget returns the new widget id and already gives the widget a view; the settings
        // stored next only take effect at the refresh below.
        int id = widgets.createWidget(WidgetAgenda_4x4.class, R.layout.widget_agenda_scroll);
        WidgetAgendaConfigure.setWidgetShowItems(ctx, "0", id);
        WidgetAgendaConfigure.setWidgetClickAction(ctx, "1", id);
        WidgetAgendaConfigure.setWidgetDouble(ctx, true, id);
        refresh(id);

        // One row per coming shift, within the 30 days the agenda reads
        ListView list = list(id);
        // All three setUp shifts fall within 30 days (days 0, 2 and 10), so there are three rows.
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 0);
        // Row 0 is today's shift: the day column shows the short German weekday, and the date
        // column shows the word "Heute" instead of a date.
        assertEquals(format("EE", 0), text(row, R.id.widget_agenda_listrow_day));
        assertEquals("Heute", text(row, R.id.widget_agenda_listrow_date));
        assertEquals("Frueh", text(row, R.id.widget_agenda_listrow_text));
        assertEquals("06:00 - 14:00", text(row, R.id.widget_agenda_listrow_time));
        // A shift on another day shows its date instead, here today plus two formatted as dd.MM.
        assertEquals(format("dd.MM.", 2), text(row(list, 1), R.id.widget_agenda_listrow_date));

        // The refresh button's broadcast reloads the list
        event("Spaet", at(1, 14), at(1, 22));
        // getViewFor is read afresh because each update recreates the host view; idling the main
        // looper lets the click's broadcast reach the provider.
        widgets.getViewFor(id).findViewById(R.id.widget_title_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is fetched again since the old ListView belongs to the replaced host view.
        list = list(id);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Spaet", text(row(list, 1), R.id.widget_agenda_listrow_text));

        // The body opens the screen chosen in the settings (1: month view)
        widgets.getViewFor(id).findViewById(R.id.widget_main).performClick();
        // The body click starts an activity directly, which the application's shadow records.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnsichtMonth.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromWidget", false));

        // A row opens its event in EventEdit
        list.performItemClick(hostRow(list, 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventEditWidget.class.getName(), started.getComponent().getClassName());
        // Starting EventEditWidget with the recorded intent shows the edit dialog, whose title
        // must be the clicked row's event.
        Robolectric.buildActivity(EventEditWidget.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Spaet", ((TextView) edit.findViewById(R.id.event_edit_title)).getText().toString());

        // The periodic update: an alarm to WidgetUpdateJob
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(WidgetUpdateJob.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void weekWidgetListsTheSevenDaysAndSetsItsAlarm() {
        // The week widget gets no settings here, so it uses its defaults of one row per day
        // starting today.
        int id = widgets.createWidget(WidgetWeek_1x3.class, R.layout.widget_week_scroll);
        // Alone on the screen it still sets its update alarm
        assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        View view = widgets.getViewFor(id);
        // The title shows today's full German weekday name.
        assertEquals(format("EEEE", 0), ((TextView) view.findViewById(R.id.widget_title_text1)).getText().toString());

        // One row per day (default), the shift in ten days is beyond the week
        ListView list = list(id);
        // Seven rows for days 0 to 6; the shift on day 10 is left out.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Frueh", text(row(list, 0), R.id.widget_agenda_listrow_text));
        // Day 1 has no shift, so its row carries the empty-day text.
        assertEquals("Kein Termin", text(row(list, 1), R.id.widget_agenda_listrow_text));
        assertEquals("Spaet", text(row(list, 2), R.id.widget_agenda_listrow_text));
        assertEquals("14:00 - 22:00", text(row(list, 2), R.id.widget_agenda_listrow_time));
    }

    @Test
    public void weekWidgetAlarmIsABroadcastToItsProviderAndRedrawsIt() throws Exception {
        int id = widgets.createWidget(WidgetWeek_1x3.class, R.layout.widget_week_scroll);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The week alarm goes to the provider as a broadcast; the agenda test's alarm goes to
        // WidgetUpdateJob instead.
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(WidgetWeek_1x3.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm goes off: tomorrow's new shift shows
        event("Spaet", at(1, 14), at(1, 22));
        // Sending the PendingIntent and idling the looper delivers the broadcast, which redraws
        // the list with the event added just before.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spaet", text(row(list(id), 1), R.id.widget_agenda_listrow_text));
    }

    @Test
    public void widgetManagerListsBothWidgetsAndItsSettingsStoreColourAndTransparency() {
        // One widget per provider, so the manager lists two cards.
        int agenda = widgets.createWidget(WidgetAgenda_4x4.class, R.layout.widget_agenda_scroll);
        int week = widgets.createWidget(WidgetWeek_1x3.class, R.layout.widget_week_scroll);

        WidgetMainActivity manager = Robolectric.buildActivity(WidgetMainActivity.class).setup().get();
        RecyclerView rv = manager.findViewById(R.id.recyclerView);
        // Measure and layout create the RecyclerView's children; before that, getChildAt returns
        // null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Child 1 is the week widget, which leaves child 0 for the agenda widget clicked next.
        assertEquals("Woche 1x3", text(rv.getChildAt(1), R.id.listrow_text));
        rv.getChildAt(0).findViewById(R.id.widget_card).performClick();
        Intent settings = shadowOf(manager).getNextStartedActivity();
        // The settings intent carries the clicked widget's id, checked against the agenda id.
        assertEquals(agenda, settings.getIntExtra(WidgetMainActivity.WIDGET_ID, -1));

        WidgetAgendaConfigure conf = Robolectric.buildActivity(WidgetAgendaConfigure.class, settings).setup().get();

        // Title colour through the colour picker
        clickPreference(conf, WidgetAgendaConfigure.PREFS_WIDGET_COLOR);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).setCurrentColor(0xFF00FF00);
        picker.findViewById(R.id.color_picker_ok).performClick();
        assertEquals(0xFF00FF00, WidgetAgendaConfigure.getWidgetTitleColor(ctx, agenda));
        // Redrawn: the title bar shows the colour, made see-through
        View title = widgets.getViewFor(agenda).findViewById(R.id.widget_title);
        // The title bar keeps the green channel but has alpha 0x55 in place of 0xFF.
        assertEquals(0x5500FF00, ((ColorDrawable) title.getBackground()).getColor());

        // Transparency through the seek bar dialog
        clickPreference(conf, WidgetAgendaConfigure.PREFS_TRANCPARENCY);
        // Cast to the framework AlertDialog so its positive button can be fetched.
        android.app.AlertDialog seek = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) seek.findViewById(R.id.seekbar_preference_bar)).setProgress(50);
        seek.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The transparency is kept in the default shared preferences under the bare preference
        // key, with no widget id in it.
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(ctx).getInt(WidgetAgendaConfigure.PREFS_TRANCPARENCY, 0));
        ListView list = list(agenda);
        int back = ((ColorDrawable) row(list, 0).getBackground()).getColor();
        // Progress 50 shows in the row as alpha 0x7F (127, about half of 255) over the title's
        // green.
        assertEquals(0x7F00FF00, back);
    }

    // endregion

    // region rules

    @Test
    public void withoutAllEventsOnlyShiftsAndPastOnesAreStruckThrough() {
        // The work calendar is also shown, so its other events reach the lists
        new AccountsDB(ctx).AccountInsertMulti(work.calId, work.name, work.account, 2, work.account_type, 1);
        // Arzt is not a saved category, so it only appears while all events are shown.
        event("Arzt", at(1, 9), at(1, 10));
        // A shift that is over already
        Calendar over = Calendar.getInstance();
        // The shift ends one minute ago, so this shift from midnight is over when the widget
        // draws.
        over.add(Calendar.MINUTE, -1);
        event("Spaet", at(0, 0), over);

        int id = widgets.createWidget(WidgetAgenda_4x4.class, R.layout.widget_agenda_scroll);
        WidgetAgendaConfigure.setWidgetShowItems(ctx, "0", id);
        // Striking through past entries is switched on for this widget.
        WidgetAgendaConfigure.setWidgetTextStreichen(ctx, true, id);
        refresh(id);
        ListView list = list(id);
        // Five rows: the three setUp shifts, the past Spaet and Arzt.
        assertEquals(5, list.getAdapter().getCount());

        // With all events off, only category titles remain, so Arzt drops out and four rows are
        // left.
        WidgetAgendaConfigure.setWidgetAllEvents(ctx, false, id);
        refresh(id);
        list = list(id);
        assertEquals(4, list.getAdapter().getCount());
        TextView first = row(list, 0).findViewById(R.id.widget_agenda_listrow_text);
        // The past Spaet starts at 00:00, before the 06:00 Frueh, so it is row 0.
        assertEquals("Spaet", first.getText().toString());
        // One StrikethroughSpan covers characters 0 to 5, the whole word "Spaet"; the cast
        // requires the text to be a Spanned.
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, 5, StrikethroughSpan.class).length);
        assertEquals("Frueh", text(row(list, 1), R.id.widget_agenda_listrow_text));
    }

    @Test
    public void agendaAlarmIsRenewedByTheJobAndCancelledWithTheLastWidget() throws Exception {
        // Creating the widget sets its first alarm, which is fired by hand below.
        int id = widgets.createWidget(WidgetAgenda_4x4.class, R.layout.widget_agenda_scroll);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Update interval of 60 minutes for this widget, in effect when the fired alarm schedules
        // the next one.
        WidgetAgendaConfigure.setWidgetUpdateTime(ctx, "60", id);

        // The alarm goes off: the job redraws the widget and sets the next alarm, an hour on
        long before = System.currentTimeMillis();
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one alarm remains: the new one takes the fired one's place rather than adding a
        // second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= before + 3600_000L);

        // The host disables the provider when its last widget goes
        widgets.getAppWidgetProviderFor(id).onDisabled(ctx);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    // endregion

    // region helpers

    /** Today plus days, at hour:00. */
    private static Calendar at(int days, int hour) {
        // Uses the default zone set in setUp, setting the time fields before adding days; for
        // example, at(2, 14) is the day after tomorrow at 14:00:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c;
    }

    private static String format(String pattern, int days) {
        // Formats midnight of today plus days in the German locale, "EE" giving the short weekday
        // and "dd.MM." day and month.
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(at(days, 0).getTime());
    }

    private void event(String title, Calendar start, Calendar end) {
        // Only the title, start and end are set; all other fields keep their defaults.
        CalendarEvents e = new CalendarEvents();
        e.EVENT_TITLE = title;
        e.EVENT_START = start.getTimeInMillis();
        e.EVENT_ENDE = end.getTimeInMillis();
        // A null from EventInsert fails the test at once.
        assertNotNull(new EventActions(ctx).EventInsert(e));
    }

    private void refresh(int id) {
        // Redraws one agenda widget through the provider's static update, so newly stored settings
        // take effect without a broadcast.
        WidgetAgenda_4x4.updateAppWidget(ctx, AppWidgetManager.getInstance(ctx), id);
    }

    private ListView list(int id) {
        // Always looks up the current host view, since each update recreates it; a ListView kept
        // across updates goes stale.
        return widgets.getViewFor(id).findViewById(R.id.widget_children_scroll);
    }

    private static View row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        // A null convertView means no earlier row is reused, so each call yields a fresh view.
        return a.getView(i, null, list);
    }

    /**
     * A row as the host makes it: it marks the factory's views as collection items, which
     * Robolectric's list adapter leaves out, so their fill-in intents take effect.
     */
    private View hostRow(ListView list, int i) throws Exception {
        // The adapter's class is only known at run time, so its getRemoteViewsServiceIntent is
        // called reflectively to get the intent the widget bound to its list.
        Intent intent = (Intent) list.getAdapter().getClass().getMethod("getRemoteViewsServiceIntent").invoke(list.getAdapter());
        // The service is built with that same intent, and the factory gets onCreate before
        // getViewAt, the order in which RemoteViewsService factories are used.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        RemoteViews rv = factory.getViewAt(i);
        // addFlags is reached through reflection; the flag marks the RemoteViews as a collection
        // child.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(rv, 2 /* FLAG_WIDGET_IS_COLLECTION_CHILD */);
        View row = rv.apply(ctx, list);
        // addViewInLayout is protected on ViewGroup, so it is opened with setAccessible; it puts
        // the row into the list without requesting a layout, making the clicked row a child of the
        // list.
        Method add = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        add.setAccessible(true);
        // Index -1 appends; the layout params are match-parent width and wrap-content height.
        add.invoke(list, row, -1, new AbsListView.LayoutParams(-1, -2));
        return row;
    }

    private static String text(View v, int id) {
        // Throws a NullPointerException if the id is missing from the view, or a
        // ClassCastException if it is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void clickPreference(WidgetAgendaConfigure conf, String key) {
        // The preference screen's ListView; items that are not Preference, or that have other
        // keys, are skipped.
        ListView lv = conf.getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                // Clicking the row by position opens the preference's dialog; idling lets it show
                // before the caller reads getLatestDialog.
                lv.performItemClick(null, i, a.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match fails the test with the missing key in the message.
        throw new AssertionError("no preference " + key);
    }

    // endregion
}
