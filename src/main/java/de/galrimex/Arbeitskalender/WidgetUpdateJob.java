package de.galrimex.Arbeitskalender;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.galrimex.Arbeitskalender.Widgets.WidgetAgenda_4x4;

/**
 * Aktualisiert die Agenda-Widgets: Ziel des Weckers, den WidgetAgenda_4x4 stellt, und von dessen
 * onReceive bei jedem Broadcast aufgerufen. Zeichnet alle Agenda-Widgets neu (ihre Listen werden
 * neu geladen) und stellt den Wecker auf das nächste Intervall.
 */
public class WidgetUpdateJob extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        enqueueWork(context, intent);
    }

    public static void enqueueWork(Context context, Intent work) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetAgenda_4x4.class));

        for (int id : ids) {
            WidgetAgenda_4x4.updateAppWidget(context, appWidgetManager, id);
        }

        // Das Intervall des ersten Widgets gilt für alle; ohne Widget kein Wecker
        if (ids.length > 0) {
            WidgetAgenda_4x4.updateAlarm(context, ids[0]);
        }
    }
}
