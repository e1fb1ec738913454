/*
 * Supplies the week widget's scrolling list by giving each adapter request a new ScrollWidgetWeek
 * factory built on the application context.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.galrimex.Arbeitskalender.ScrollWidgetWeek;

public class WidgetServiceWeek extends RemoteViewsService{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ScrollWidgetWeek(this.getApplicationContext(), intent));
    }
}
