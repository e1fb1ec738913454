/*
 * Redraws every agenda widget and then rearms the update alarm. The broadcast receiver and the
 * static entry point do the same work on the calling thread. They look up all ids bound to
 * WidgetAgenda_4x4, redraw each through its updateAppWidget, and set the alarm once.
 */
package de.galrimex.Arbeitskalender;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.galrimex.Arbeitskalender.Widgets.WidgetAgenda_4x4;

/**
 * Updates the agenda widgets: target of the alarm that WidgetAgenda_4x4 sets, and called from
 * its onReceive on every broadcast. Redraws all agenda widgets (their lists are loaded again)
 * and sets the alarm to the next interval.
 */
public class WidgetUpdateJob extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        enqueueWork(context, intent);
    }

    public static void enqueueWork(Context context, Intent work) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The array is empty when no agenda widget is placed, so the loop does nothing and the
        // check below skips the alarm.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetAgenda_4x4.class));

        for (int id : ids) {
            WidgetAgenda_4x4.updateAppWidget(context, appWidgetManager, id);
        }

        // The first widget's interval applies to all; no widget, no alarm
        if (ids.length > 0) {
            WidgetAgenda_4x4.updateAlarm(context, ids[0]);
        }
    }
}
