/*
 * Drives the agenda home-screen widget: it draws each instance's title bar, binds its scrolling
 * event list to WidgetService, reacts to refresh and row-click broadcasts, and schedules a refresh
 * alarm. onUpdate and the CLOCK_WIDGET_UPDATE broadcast both end in updateAppWidget, which reads
 * per-widget settings from WidgetAgendaConfigure: the click target, the title and font colours,
 * and the refresh interval. A tap on a list row comes back through onReceive as CLICK_ACTION with
 * the row's event id and colour, and opens the event editor. onEnabled arms the alarm, updateAlarm
 * replaces it and onDisabled cancels it, and all three rebuild the same PendingIntent from
 * getPendingIntent, so the system treats them as one alarm.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import de.galrimex.Arbeitskalender.Agenda.AgendaActivity;
import de.galrimex.Arbeitskalender.AnsichtMonth;
import de.galrimex.Arbeitskalender.EventEditWidget;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.Overview.OverviewActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.WidgetUpdateJob;

import java.util.Calendar;

public class WidgetAgenda_4x4 extends AppWidgetProvider {

    /**
     * Extra key that onReceive reads for the id of a tapped event; a missing extra reads as -1,
     * which the click branch rejects.
     */
    public static String         EXTRA_EVENT_ID    =
            "de.galrimex.arbeitskalender.widgetagenda_4x4.EVENT_ID";
    /**
     * Extra key for the tapped event's colour; a missing extra reads as Color.TRANSPARENT, which
     * is 0 and is rejected as well.
     */
    public static String         EXTRA_EVENT_COLOR =
            "de.galrimex.arbeitskalender.widgetagenda_4x4.EVENT_COLOR";
    /**
     * Action of the click template set on the list in updateAppWidget; the rows' fill-in intents
     * are merged into it, which is how onReceive gets the event extras.
     */
    public static String         CLICK_ACTION      =
            "de.galrimex.arbeitskalender.widgetagenda_4x4.CLICK";
    /**
     * Action used by the title-button refresh and by createClockTickIntent.
     */
    public static String CLOCK_WIDGET_UPDATE =
            "de.galrimex.Arbeitskalender.Widgets.widget_agenda_4x4";


    /**
     * Layout for the plain first push in onUpdate; updateAppWidget names the same resource
     * directly.
     */
    private static final int WIDGET_LAYOUT_SCROLL = R.layout.widget_agenda_scroll;

    /**
     * Request code shared by the alarm broadcast, the clock-tick broadcast and the widget's
     * open-view activity intent; the alarm can be cancelled only because getPendingIntent rebuilds
     * this code and an equal intent on every call.
     */
    private static final int reqCode = 52006367;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the system's widget broadcasts into calls to onUpdate, onEnabled,
        // onDisabled and the other callbacks before the custom actions below are checked.
        super.onReceive(context, intent);

        String action = intent.getAction();

        Log.v("AK Widget Tag", "Widget updated!");

        // Every received intent, whatever its action, is also handed to WidgetUpdateJob as
        // background work.
        WidgetUpdateJob.enqueueWork(context, intent);

        if (action != null) {
            if (action.equals(CLOCK_WIDGET_UPDATE)) {
                // The refresh broadcast carries no widget id, so all placed instances of this
                // provider are redrawn.
                ComponentName name = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(name);

                for (int appWidgetId : appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }

            } else if (action.equals(CLICK_ACTION)) {
                long eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);
                int eventColor = intent.getIntExtra(EXTRA_EVENT_COLOR, Color.TRANSPARENT);

                // Both checks must pass: an id of 0 is accepted, but a row whose colour extra is
                // 0, transparent or missing, opens nothing.
                if (eventColor != 0 && eventId >= 0) {
                    Intent startEditActivity = new Intent(context, EventEditWidget.class);
                    // Starting an activity from a receiver's context, which is not an activity,
                    // requires a new task.
                    startEditActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startEditActivity.putExtra("event_string", eventId);
                    context.startActivity(startEditActivity);
                }
            }
        }
    }


    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, WidgetUpdateJob.class);
        // This action equals WidgetMainActivity.WIDGET_PROVIDER_AGENDA_4x4; with the fixed request
        // code it makes every call yield an equal PendingIntent, so the cancel in onDisabled and
        // updateAlarm matches the alarm set earlier.
        intent.setAction("widget_provider_agenda_4x4");
        return PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, reqCode, intent, 0);
    }


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // Cancels the alarm set in onEnabled and updateAlarm.
            manager.cancel(getPendingIntent(context));
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Only the first placed instance's refresh interval counts, since all instances share the
        // one alarm from getPendingIntent.
        ComponentName thisWidget = new ComponentName(context, WidgetMainActivity.WIDGET_CLASS_AGENDA_4x4);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // With no placed instances, no alarm is set.
        if (widgetIds.length > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Converts minutes to milliseconds: a setting of 30 gives 30 * 1000 * 60 = 1,800,000
            // ms, and the int product stays in range for settings up to 35,791 minutes.
            int updateTime = (WidgetAgendaConfigure.getWidgetUpdateTime(context, widgetIds[0]) * 1000) * 60;
            calendar.add(Calendar.MILLISECOND, updateTime);

            if (alarmManager != null) {
                // Before KitKat, set already fires at the exact time; from KitKat setExact is
                // needed for that, and from Marshmallow setExactAndAllowWhileIdle also lets the
                // alarm fire in Doze. The last branch covers every remaining level, so one call
                // always runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
                } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
                }
            }
        }
    }

    /**
     * Replaces the shared refresh alarm with one that fires after the interval configured for the
     * given widget id; unlike onEnabled, it does not check whether any widget is placed.
     */
    public static void updateAlarm(Context context, int id) {
        PendingIntent pendingIntent = getPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The same minutes-to-milliseconds conversion as in onEnabled; 15 minutes gives
            // 900,000 ms.
            int updateTime = (WidgetAgendaConfigure.getWidgetUpdateTime(context, id) * 1000) * 60;
            calendar.add(Calendar.MILLISECOND, updateTime);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
            } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getPendingIntent(context));
            }
        }
    }


    /**
     * Wird bei jedem Ablauf des Widget "updatePeriodMillis"-Wertes aufgerufen, und updated die Liste mit den
     * aktuellen Agenda Events
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each id first gets a plain copy of the scroll layout and then the fully configured view
        // from updateAppWidget.
        for (int appWidgetId : appWidgetIds) {
            // Initialisiert die Widget RecycleView
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), WIDGET_LAYOUT_SCROLL);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            updateAppWidget(context, appWidgetManager, appWidgetId);

            Log.v("AK Widget Tag", "Widget updated!");
        }
    }


    /**
     * Builds the complete view for one widget id and pushes it; being public and static, it needs
     * no provider instance, which lets onReceive and onUpdate share it.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean isLocked = false;

        // Unterscheidung Homescreen (false) / Keyguard (true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The host category from the widget options tells a lock-screen widget from a
            // home-screen one; below Jelly Bean the options are not read and the widget counts as
            // home-screen.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            isLocked = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
        }

        // Widget Layout RemoteViews laden
        RemoteViews viewSroll = new RemoteViews(context.getPackageName(), R.layout.widget_agenda_scroll);

        // Öffnet die gewählte Ansicht bei einem Klick auf das Widget
        if (!isLocked) {
            Intent intent = null;

            // Widget Config Einstellung abfragen
            int selectIntent = WidgetAgendaConfigure.getWidgetClickAction(context, appWidgetId);

            // The configured click action picks the screen that a tap opens; for example, 2 opens
            // AgendaActivity with fromWidget set, and any value outside 0 to 3 falls back to
            // MainActivity like 0.
            switch (selectIntent) {
                case 0: intent = new Intent(context, MainActivity.class);                           // Startup
                    break;

                case 1: intent = new Intent(context, AnsichtMonth.class);                           // Monatsansicht
                    intent.putExtra("fromWidget", true);
                    break;

                case 2: intent = new Intent(context, AgendaActivity.class);                         // Agendaansicht
                    intent.putExtra("fromWidget", true);
                    break;

                case 3: intent = new Intent(context, OverviewActivity.class);                       // Übersicht
                    intent.putExtra("fromWidget", true);
                    break;

                default: intent = new Intent(context, MainActivity.class);
                    break;
            }


            // OnClick gewählte Ansicht öffnen
            viewSroll.setOnClickPendingIntent(R.id.widget_main, PendingIntent
                    .getActivity(context, reqCode, intent, 0));
        }

        // ScrollWidget
        Intent scrollIntent = new Intent(context, WidgetService.class);
        scrollIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras do not count when intents are compared, so writing the whole intent into its data
        // URI makes this adapter intent differ per widget id; otherwise every instance could be
        // handed the same list factory.
        scrollIntent.setData(Uri.parse(scrollIntent.toUri(Intent.URI_INTENT_SCHEME)));
        viewSroll.setRemoteAdapter(R.id.widget_children_scroll, scrollIntent);


        // Layout Initialisieren
        LinearLayout mainWidget = (LinearLayout) viewSroll.apply(context, null);
        LinearLayout widgetTitle = mainWidget.findViewById(R.id.widget_title);

        int colorDef = WidgetAgendaConfigure.getWidgetTitleColor(context, appWidgetId);
        // XOR with 0xaa000000 flips bits of the alpha byte only: an opaque 0xFF336699 becomes
        // 0x55336699, and a fully transparent colour gets alpha 0xAA.
        colorDef = colorDef ^ 0xaa000000;

        // The font colour setting colours the date text in the title.
        int colorButton = WidgetAgendaConfigure.getWidgetFontColor(context, appWidgetId);

        viewSroll.setInt(widgetTitle.getId(), "setBackgroundColor", colorDef);


        // Today's date, in the agenda format from the app preferences, becomes the title text.
        String today = new AppPreferences(context).getDateFormatAgenda(Calendar.getInstance());
        viewSroll.setTextViewText(R.id.widget_title_text1, today);

        viewSroll.setTextColor(R.id.widget_title_text1, colorButton);




        // On HomeScreen generate ClickIntent Templates to open the event
        if (!isLocked) {
            Intent clickIntentTemplate = new Intent(context, WidgetAgenda_4x4.class);
            clickIntentTemplate.setAction(CLICK_ACTION);
            clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The same data-URI step as for the adapter intent keeps one click template per
            // widget.
            clickIntentTemplate.setData(Uri.parse(clickIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)));

            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching template instead of
            // keeping the old ones.
            PendingIntent clickPendingIntentTemplate = PendingIntent
                    .getBroadcast(context, 0, clickIntentTemplate,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            viewSroll.setPendingIntentTemplate(R.id.widget_children_scroll, clickPendingIntentTemplate);


            // onClick on Title Button updates the widget
            Intent clockIntent = new Intent(context, WidgetAgenda_4x4.class);
            clockIntent.setAction(CLOCK_WIDGET_UPDATE);
            // The title button broadcasts to this provider, and onReceive then redraws every
            // instance.
            viewSroll.setOnClickPendingIntent(R.id.widget_title_button, PendingIntent.getBroadcast(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }


        // Update Agenda Widget
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_children_scroll);
        appWidgetManager.updateAppWidget(appWidgetId, viewSroll);
    }
}
