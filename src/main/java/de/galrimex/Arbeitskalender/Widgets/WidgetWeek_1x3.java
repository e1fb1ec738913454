/*
 * Home-screen widget that shows today's weekday and date above a scrolling list whose rows come
 * from WidgetServiceWeek. updateAppWidget builds the full RemoteViews, taking the header colours
 * and the tap target from per-widget settings in WidgetAgendaConfigure. A tap on a list row comes
 * back here as a CLICK_ACTION broadcast and opens EventEditWidget. One repeating alarm and the
 * header refresh button both send CLOCK_WIDGET_UPDATE, which onReceive turns into a redraw of
 * every instance of this provider. onEnabled starts that alarm, updateAlarm reschedules it and
 * onDisabled cancels it, all matched through the same request code.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import de.galrimex.Arbeitskalender.Agenda.AgendaActivity;
import de.galrimex.Arbeitskalender.AnsichtMonth;
import de.galrimex.Arbeitskalender.EventEditWidget;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.Overview.OverviewActivity;
import de.galrimex.Arbeitskalender.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetWeek_1x3 extends AppWidgetProvider {

    /**
     * Action of the row-tap template set in updateAppWidget; onReceive reads the two extras below
     * from the broadcast.
     */
    public static String CLICK_ACTION = "de.galrimex.arbeitskalender.widgetweek_1x3.CLICK";
    public static String EXTRA_EVENT_ID = "de.galrimex.arbeitskalender.widgetweek_1x3.EVENT_ID";
    public static String EXTRA_EVENT_COLOR = "de.galrimex.arbeitskalender.widgetweek_1x3.EVENT_COLOR";

    /**
     * Action sent by both the repeating alarm and the header refresh button; onReceive redraws all
     * instances when it arrives.
     */
    public static String CLOCK_WIDGET_UPDATE = "de.galrimex.Arbeitskalender.Widgets.widget_week_1x3";

    /**
     * Shared request code: createClockTickIntent and updateAlarm build equal PendingIntents with
     * it. A cancel through one therefore removes the alarm set through the other, and only one
     * alarm exists for all instances.
     */
    private static final int reqCode = 52006368;

    private static final int WIDGET_LAYOUT_WEEK = R.layout.widget_week_scroll;

    public WidgetWeek_1x3() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled,
        // so the custom actions below are handled in addition to those.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if (action != null && action.equals(CLOCK_WIDGET_UPDATE)) {
            ComponentName cn = new ComponentName(context, getClass());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is redrawn, not only the one whose button was
            // pressed.
            int ids[] = appWidgetManager.getAppWidgetIds(cn);
            for (int appWidgetId : ids) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        } else if (action != null && action.equals(CLICK_ACTION)) {
            //get the event id of the clicked item
            final long id = intent.getLongExtra(EXTRA_EVENT_ID, -1);
            final int color = intent.getIntExtra(EXTRA_EVENT_COLOR, 0);
            // The defaults -1 and 0 make a broadcast that lacks either extra fall through. Only a
            // tap carrying a non-zero colour and a non-negative id opens the editor.
            if (color != 0 && id >= 0) {
                Intent event = new Intent(context, EventEditWidget.class);
                // A broadcast receiver context has no task of its own, so NEW_TASK is required to
                // start an activity from it.
                event.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The id goes in as a long even though the key name says string.
                event.putExtra("event_string", id);
                context.startActivity(event);
            }
        }
    }

    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(context, WidgetWeek_1x3.class).setAction(CLOCK_WIDGET_UPDATE);
        // The flags don't take part in PendingIntent matching; the request code and the intent
        // decide it. This therefore finds the alarm that updateAlarm set.
        return PendingIntent.getBroadcast(context, reqCode, intent, 0);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createClockTickIntent(context);
        if (alarmManager != null) {
            try {
                alarmManager.cancel(alarmIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Looks up the instances of the class named in WidgetMainActivity; with none placed, no
        // alarm is set.
        ComponentName component = new ComponentName(context, WidgetMainActivity.WIDGET_CLASS_WEEK_1x3);
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
        if (widgetIds.length > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The stored setting is treated as minutes, and only the first instance's setting is
            // used. For example, 30 gives 30 * 1000 * 60 = 1,800,000 ms, used both as the delay to
            // the first tick and as the repeat interval.
            int time = WidgetAgendaConfigure.getWidgetUpdateTime(context, widgetIds[0]) * 1000 * 60; //Millisekunden
            calendar.add(Calendar.MILLISECOND, time);
            if (alarmManager != null) {
                // RTC does not wake the device; a tick that falls due while the device sleeps is
                // delivered at the next wake.
                alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), time, createClockTickIntent(context));
            }
        }
    }

    /**
     * Cancels the shared alarm and re-creates it with this widget's interval, so the most recent
     * call sets the interval for all instances.
     */
    public static void updateAlarm(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetWeek_1x3.class).setAction(CLOCK_WIDGET_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int time = WidgetAgendaConfigure.getWidgetUpdateTime(context, appWidgetId) * 1000 * 60; //Millisekunden
        calendar.add(Calendar.MILLISECOND, time);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), time, pendingIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A bare layout is pushed first and then replaced by the fully built one right after.
            appWidgetManager.updateAppWidget(appWidgetId, new RemoteViews(context.getPackageName(), WIDGET_LAYOUT_WEEK));
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        // Activity opened when the widget is clicked
        Intent intent;
        // Values 1, 2 and 3 select the month view, the agenda and the overview, each given
        // fromWidget = true. 0 or any other value falls back to MainActivity without that extra.
        final int clickAction = WidgetAgendaConfigure.getWidgetClickAction(context, appWidgetId);
        switch (clickAction) {
            case 1:
                intent = new Intent(context, AnsichtMonth.class);
                intent.putExtra("fromWidget", true);
                break;
            case 2:
                intent = new Intent(context, AgendaActivity.class);
                intent.putExtra("fromWidget", true);
                break;
            case 3:
                intent = new Intent(context, OverviewActivity.class);
                intent.putExtra("fromWidget", true);
                break;
            case 0:
            default:
                intent = new Intent(context, MainActivity.class);
                break;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        RemoteViews remote = new RemoteViews(context.getPackageName(), WIDGET_LAYOUT_WEEK);
        remote.setOnClickPendingIntent(R.id.widget_main, pendingIntent);


        // Intent für den Service starten
        Intent serviceIntent = new Intent(context, WidgetServiceWeek.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent comparison ignores extras, so the widget id is also encoded into the data URI.
        // Without it, instances would share one list adapter.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // ListView setzen
        remote.setRemoteAdapter(R.id.widget_children_scroll, serviceIntent);

        // Inflates the layout locally only to read the title view's id for setInt below; this view
        // is never displayed.
        LinearLayout widgetView = (LinearLayout) remote.apply(context, null);
        LinearLayout widgetTitleView = (LinearLayout) widgetView.findViewById(R.id.widget_title);

        int transpareTransColor = 0xaa;
        // Shift binds tighter than XOR, so the colour is XORed with 0xAA000000, which flips its
        // alpha bits. For example, opaque 0xFF2196F3 becomes 0x552196F3, about one third opaque.
        final int ColorWidgetTitle = WidgetAgendaConfigure.getWidgetTitleColor(context, appWidgetId) ^ transpareTransColor << 24;
        final int ColorWidgetFont = WidgetAgendaConfigure.getWidgetFontColor(context, appWidgetId);

        remote.setInt(widgetTitleView.getId(), "setBackgroundColor", ColorWidgetTitle);

        // The device's short date format; the weekday name below uses the default locale.
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        final String date = dateFormat.format(new Date());

        final Date day = Calendar.getInstance().getTime();
        String widgetDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(day);
        remote.setTextViewText(R.id.widget_title_text1, widgetDay);
        remote.setTextViewText(R.id.widget_title_text2, date);
        remote.setTextColor(R.id.widget_title_text1, ColorWidgetFont);
        remote.setTextColor(R.id.widget_title_text2, ColorWidgetFont);

        final Intent clickIntent = new Intent(context, WidgetWeek_1x3.class);
        clickIntent.setAction(WidgetWeek_1x3.CLICK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A data URI unique per widget id keeps each instance's template PendingIntent separate.
        // Otherwise FLAG_UPDATE_CURRENT would overwrite one shared intent's widget id extra.
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fill-in intents from list rows are merged into this template, and the result arrives in
        // onReceive as CLICK_ACTION.
        remote.setPendingIntentTemplate(R.id.widget_children_scroll, clickPI);

        Intent refreshIntent = new Intent(context, WidgetWeek_1x3.class);
        refreshIntent.setAction(CLOCK_WIDGET_UPDATE);
        // Request code 0 and no data URI, so all instances share this refresh PendingIntent; the
        // action redraws every instance anyway.
        PendingIntent refresh = PendingIntent.getBroadcast(context, 0,
                refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remote.setOnClickPendingIntent(R.id.widget_title_button, refresh);

        // update
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_children_scroll);
        appWidgetManager.updateAppWidget(appWidgetId, remote);
    }
}
