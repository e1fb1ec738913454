/*
 * Serves the rows of the agenda widget: the host calls onCreate or onDataSetChanged to rebuild
 * mZeilen, then getCount and getViewAt to draw each row from it. onDataSetChanged loads events
 * from today's midnight on, filters them and turns them into Zeile entries in display order.
 * getViewAt reads the widget's colour, date and info settings again on every call, so a settings
 * change shows at the next redraw. The protected methods are hooks a subclass can override to
 * change the day count, the row layout, the info line and the extra keys of the click intent.
 */
package de.galrimex.Arbeitskalender;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;
import de.galrimex.Arbeitskalender.Widgets.WidgetAgendaConfigure;
import de.galrimex.Arbeitskalender.Widgets.WidgetAgenda_4x4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the agenda widget: the upcoming events from today on, as the widget's settings
 * (WidgetAgendaConfigure) ask for. Display 0 gives one row per event, otherwise one row per
 * day, with "Kein Termin" on days without an event.
 */
public class ScrollWidget implements RemoteViewsService.RemoteViewsFactory {

    /**
     * At most this many rows, and this many days from today on are read.
     */
    protected static final int maxViews = 30;

    protected final Context mContext;
    protected final int mAppWidgetId;
    /**
     * The list is rebuilt from scratch on every data change, and getCount and getViewAt index it
     * directly by position.
     */
    private final ArrayList<Zeile> mZeilen = new ArrayList<>();

    /**
     * One row: an event, or a day without an event (event == null).
     */
    private static class Zeile {
        CalendarEvents event;
        /**
         * Holds the event's start in per-event mode and the day at midnight in per-day mode.
         */
        Calendar tag;
        /**
         * Only the first row of a day shows the weekday and the date.
         */
        boolean ersterDesTages;
    }

    public ScrollWidget(Context context, Intent intent) {
        mContext = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and all settings are read for that id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Number of days that are read.
     */
    protected int getTage() {
        // By default the number of days read equals the row limit.
        return maxViews;
    }

    protected int getRowLayout() {
        return R.layout.widget_agenda_listrow_scroll;
    }

    /**
     * Show the second line (location or note).
     */
    protected boolean isInfoShown() {
        return WidgetAgendaConfigure.getWidgetDouble(mContext, mAppWidgetId);
    }

    protected boolean isOneLine() {
        return WidgetAgendaConfigure.getWidgetOneLine(mContext, mAppWidgetId);
    }

    protected String getExtraEventId() {
        return WidgetAgenda_4x4.EXTRA_EVENT_ID;
    }

    protected String getExtraEventColor() {
        return WidgetAgenda_4x4.EXTRA_EVENT_COLOR;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Clearing first means a refresh never appends to the old rows.
        mZeilen.clear();

        Calendar heute = Calendar.getInstance();
        // Midnight makes the loaded range and the per-day walk start at the beginning of today.
        heute.set(Calendar.HOUR_OF_DAY, 0);
        heute.set(Calendar.MINUTE, 0);
        heute.set(Calendar.SECOND, 0);
        heute.set(Calendar.MILLISECOND, 0);

        CalendarViewLoader loader = new CalendarViewLoader(mContext, null, null, null, false);
        loader.setTimeRange(heute, null);
        ArrayList<CalendarEvents> list = loader.getEventList(getTage());

        // Without "Alle Termine" only the shifts (events with a category) and holidays
        boolean alle = WidgetAgendaConfigure.getWidgetAllEvents(mContext, mAppWidgetId);
        // The filtered list keeps the loader's order, which both groupings below rely on.
        ArrayList<CalendarEvents> events = new ArrayList<>();
        for (CalendarEvents e : list) {
            if (alle || e.EVENT_COLOR != 0 || e.isHoliday) {
                events.add(e);
            }
        }

        // A display setting of 0 gives one row per event; any other value gives one row per day.
        if (WidgetAgendaConfigure.getWidgetShowItems(mContext, mAppWidgetId) == 0) {
            // One row per event
            Calendar old = null;
            for (CalendarEvents e : events) {
                if (mZeilen.size() >= maxViews) break;
                Zeile z = new Zeile();
                z.event = e;
                z.tag = Calendar.getInstance();
                z.tag.setTimeInMillis(e.EVENT_START);
                // Only the previous row is compared, so events of one day form a group only when
                // they follow one another in the list.
                z.ersterDesTages = old == null || !isSameDay(old, z.tag);
                old = z.tag;
                mZeilen.add(z);
            }
        } else {
            // One row per day, several events of a day one below the other
            Calendar akt = (Calendar) heute.clone();
            // idx only moves forward, so events are walked once, in start order, across all days.
            int idx = 0;
            for (int t = 0; t < getTage() && mZeilen.size() < maxViews; t++) {
                boolean gefunden = false;
                Calendar start = Calendar.getInstance();
                while (idx < events.size() && mZeilen.size() < maxViews) {
                    // The loader sets an event's start to the day it was read for
                    start.setTimeInMillis(events.get(idx).EVENT_START);
                    // Events that start before the current day are passed over and never shown.
                    if (start.before(akt)) {
                        idx++;
                        continue;
                    }
                    // An event of a later day ends this day and stays at idx for the next one.
                    if (!isSameDay(akt, start)) {
                        break;
                    }
                    Zeile z = new Zeile();
                    z.event = events.get(idx);
                    z.tag = (Calendar) akt.clone();
                    z.ersterDesTages = !gefunden;
                    gefunden = true;
                    mZeilen.add(z);
                    idx++;
                }
                if (!gefunden && mZeilen.size() < maxViews) {
                    Zeile z = new Zeile();
                    z.tag = (Calendar) akt.clone();
                    z.ersterDesTages = true;
                    mZeilen.add(z);
                }
                // For example, two events today and one the day after tomorrow give rows for both
                // events today, "no event" tomorrow, the one event, and then one empty row per day
                // until the 30th row, which falls on day 28.
                akt.add(Calendar.DATE, 1);
            }
        }
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Year and day of year are compared, so the time of day is ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onDestroy() {
        mZeilen.clear();
    }

    @Override
    public int getCount() {
        return mZeilen.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), getRowLayout());
        // An out-of-range position gets the bare row layout with nothing filled in.
        if (position < 0 || position >= mZeilen.size()) {
            return rv;
        }
        Zeile z = mZeilen.get(position);

        int colorFont = WidgetAgendaConfigure.getWidgetFontColor(mContext, mAppWidgetId);
        int dateFormat = WidgetAgendaConfigure.getWidgetDateFormat(mContext, mAppWidgetId);

        // Background: the title bar's colour with the set transparency (in percent)
        int transparenz = WidgetAgendaConfigure.getWidgetTrancparency(mContext);
        // A transparency of 25 gives alpha 255 * 75 / 100 = 191. Values are clamped to 0..100, so
        // 150 gives 0, fully transparent.
        int alpha = 255 * (100 - Math.max(0, Math.min(100, transparenz))) / 100;
        // The RGB part comes from the title colour, and its alpha is replaced.
        int colorBack = (WidgetAgendaConfigure.getWidgetTitleColor(mContext, mAppWidgetId) & 0x00ffffff) | (alpha << 24);
        rv.setInt(R.id.widget_agenda_listrow_main, "setBackgroundColor", colorBack);

        rv.setTextColor(R.id.widget_agenda_listrow_day, colorFont);
        rv.setTextColor(R.id.widget_agenda_listrow_date, colorFont);
        rv.setTextColor(R.id.widget_agenda_listrow_text, colorFont);
        rv.setTextColor(R.id.widget_agenda_listrow_time, colorFont);

        // Weekday and date only in a day's first row, today as "Heute"
        if (z.ersterDesTages) {
            rv.setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(mContext, z.tag, dateFormat, 0));
            if (DateUtils.isToday(z.tag.getTimeInMillis())) {
                rv.setTextViewText(R.id.widget_agenda_listrow_date, mContext.getString(R.string.date_heute));
            } else {
                rv.setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(mContext, z.tag, dateFormat, 1));
            }
            rv.setViewVisibility(R.id.widget_agenda_listrow_date, View.VISIBLE);
        } else {
            rv.setTextViewText(R.id.widget_agenda_listrow_day, "");
            // INVISIBLE keeps the date's space, so rows without a date line up with the first row
            // of the day.
            rv.setViewVisibility(R.id.widget_agenda_listrow_date, View.INVISIBLE);
        }

        if (z.event == null) {
            // An empty day gets dashes, a transparent square framed in the font colour, and no
            // click intent.
            rv.setTextViewText(R.id.widget_agenda_listrow_time, "----------");
            rv.setViewVisibility(R.id.widget_agenda_listrow_time, View.VISIBLE);
            rv.setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(Color.TRANSPARENT, maxViews, 0, colorFont));
            rv.setTextViewText(R.id.widget_agenda_listrow_text, mContext.getString(R.string.date_kein_termin));
            // The info line is hidden only when it is enabled at all.
            if (isInfoShown()) {
                rv.setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
            }
            return rv;
        }

        CalendarEvents e = z.event;
        AppPreferences pref = new AppPreferences(mContext);

        String zeit;
        if (e.EVENT_ALLDAY == 1) {
            // All-day events show the all-day text instead of a time range.
            zeit = mContext.getString(R.string.kategorien_edit_allday);
        } else {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(e.EVENT_START);
            Calendar ende = Calendar.getInstance();
            ende.setTimeInMillis(e.EVENT_ENDE);
            zeit = UtilsTime.FormatTime(pref, start) + " - " + UtilsTime.FormatTime(pref, ende);
        }

        String titel = e.EVENT_TITLE;
        if (isOneLine()) {
            // In one-line mode the time goes before the title with two spaces and the time view is
            // hidden, so strikethrough below covers the time as well.
            titel = zeit + "  " + titel;
            rv.setViewVisibility(R.id.widget_agenda_listrow_time, View.GONE);
        } else {
            rv.setTextViewText(R.id.widget_agenda_listrow_time, zeit);
            rv.setViewVisibility(R.id.widget_agenda_listrow_time, View.VISIBLE);
        }

        // Strike through past events
        if (WidgetAgendaConfigure.getWidgetTextStreichen(mContext, mAppWidgetId) && e.Event_Ende_Orginal < System.currentTimeMillis()) {
            SpannableString ss = new SpannableString(titel);
            ss.setSpan(new StrikethroughSpan(), 0, titel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.widget_agenda_listrow_text, ss);
        } else {
            rv.setTextViewText(R.id.widget_agenda_listrow_text, titel);
        }

        // The square is maxViews pixels wide and filled with the event colour; a colour of 0 fills
        // it transparent.
        rv.setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(e.EVENT_COLOR, maxViews, 0, colorFont));

        // Second line: 0 location, 1 note (or description), otherwise cut to 40 characters
        if (isInfoShown()) {
            rv.setTextColor(R.id.widget_agenda_listrow_info, colorFont);
            String info;
            String prefix;
            // Item 1 shows the full note; other values except 0 cut it, so a 55-character note
            // becomes its first 40 characters plus "...". The location (item 0) is never cut.
            int item = WidgetAgendaConfigure.getWidgetDoubleItem(mContext, mAppWidgetId);
            if (item == 0) {
                info = e.EVENT_LOCATION;
                prefix = mContext.getString(R.string.event_edit_location);
            } else {
                if (pref.getNotizBeschreibung()) {
                    info = e.EVENT_DESCRIPTION;
                } else {
                    // The note is read from NotesDB by event id each time the row is drawn.
                    info = new NotesDB(mContext).NoteText(e.EVENT_ID);
                }
                if (item != 1 && info != null && info.length() > 40) {
                    info = info.substring(0, 40) + "...";
                }
                prefix = mContext.getString(R.string.home_listrow_button2);
            }
            // Null or empty info hides the line, so a prefix is never shown alone.
            if (info != null && info.length() > 0) {
                rv.setTextViewText(R.id.widget_agenda_listrow_info, prefix + ": " + info);
                rv.setViewVisibility(R.id.widget_agenda_listrow_info, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
            }
        }

        // A click on the row opens the event (through the widget's template)
        Intent fillInIntent = new Intent();
        // The extra keys come from hooks, so a subclass can match the extras its own widget's
        // template expects.
        fillInIntent.putExtra(getExtraEventId(), e.EVENT_ID);
        fillInIntent.putExtra(getExtraEventColor(), e.EVENT_COLOR);
        rv.setOnClickFillInIntent(R.id.widget_agenda_listrow_main, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the row positions.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Fills the square with farbe and draws a 1 pixel frame in rahmen around it.
     */
    public static Bitmap createBitmap(int farbe, int size, int radius, int rahmen) {
        // size is both the width and the height in pixels; radius insets the fill and the frame
        // from every edge and does not round the corners.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(farbe);
        canvas.drawRect(radius, radius, size - radius, size - radius, p);
        // The second pass draws only the outline over the fill.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(rahmen);
        canvas.drawRect(radius, radius, size - radius, size - radius, p);
        return b;
    }

    /**
     * what 0: short weekday ("EE"). Otherwise the date as in widget_week_format[format] without
     * its first two characters, with dd, MM as two digits and yy as a four-digit year.
     */
    public static String getDateFormatWeek(Context ctx, Calendar cal, int format, int what) {
        // The array is read before what is checked, so format must be a valid index even for the
        // weekday.
        String[] formate = ctx.getResources().getStringArray(R.array.widget_week_format);
        String date = formate[format];

        if (what == 0) {
            Date d = cal.getTime();
            SimpleDateFormat df = new SimpleDateFormat("EE", Locale.getDefault());
            date = df.format(d);
        } else {
            // For example, a pattern of dd.MM.yy after the two stripped characters, on day 5 of
            // month 3, becomes 05.03. followed by the four-digit year.
            date = date.substring(2);
            String M;
            int m = cal.get(Calendar.MONTH) + 1;
            if (m < 10) M = "0" + m;
            else M = Integer.toString(m);
            date = date.replace("MM", M);

            m = cal.get(Calendar.DAY_OF_MONTH);
            if (m < 10) M = "0" + m;
            else M = Integer.toString(m);
            date = date.replace("dd", M);

            date = date.replace("yy", Integer.toString(cal.get(Calendar.YEAR)));
        }
        return date;
    }
}
