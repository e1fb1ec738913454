/*
 * Fills in the hooks ScrollWidget asks its subclasses for, so the shared row-building code
 * produces the week widget's rows: a span of seven days, the narrow week row layout, no info line
 * and not the one-line mode. The extra keys under which a row carries an event's id and colour are
 * the constants WidgetWeek_1x3 declares, so both sides use the same names.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.content.Intent;

import de.galrimex.Arbeitskalender.Widgets.WidgetWeek_1x3;

/**
 * Rows of the week widget: the events of the coming seven days, following the widget's settings
 * as in the agenda widget, but narrow and without a second line.
 */
public class ScrollWidgetWeek extends ScrollWidget {

    private static final int TAGE = 7;

    public ScrollWidgetWeek(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected int getTage() {
        return TAGE;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.widget_week_listrow_scroll;
    }

    @Override
    protected boolean isInfoShown() {
        return false;
    }

    @Override
    protected boolean isOneLine() {
        return false;
    }

    @Override
    protected String getExtraEventId() {
        return WidgetWeek_1x3.EXTRA_EVENT_ID;
    }

    @Override
    protected String getExtraEventColor() {
        return WidgetWeek_1x3.EXTRA_EVENT_COLOR;
    }
}
