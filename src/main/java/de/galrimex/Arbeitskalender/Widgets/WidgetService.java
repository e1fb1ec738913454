/*
 * Supplies the agenda widget's scrolling list by giving each adapter request a new ScrollWidget
 * factory.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.galrimex.Arbeitskalender.ScrollWidget;

public class WidgetService extends RemoteViewsService{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ScrollWidget(this.getApplicationContext(), intent));
    }
}
