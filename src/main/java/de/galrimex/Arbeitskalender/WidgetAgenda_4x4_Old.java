/*
 * Renders a scrollable agenda home-screen widget as a fixed list of thirty rows and keeps it
 * refreshed. Both onUpdate and the repeating alarm broadcast handled in onReceive lead to
 * updateAppWidget. It reads per-widget settings from WidgetAgendaConfigure and queries events
 * through EventLoader and DB. It then hands the cursor to setItemsEvents (one row per event) or
 * setItemsDate (one row per calendar day) and pushes the result. onEnabled and updateAlarm
 * schedule one repeating alarm for all instances, and onDisabled cancels it; all three match it
 * through an equal PendingIntent. Row icons come from createBitmap and date labels from
 * getDateFormatWeek.
 */
package de.galrimex.Arbeitskalender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WidgetAgenda_4x4_Old extends AppWidgetProvider {
	
	private final static int WIDGET_LAYOUT =  R.layout.widget_agenda;
	/**
	 * Number of list rows built and filled on every update. It is also the row limit handed to the
	 * event loaders and the pixel edge of the 30x30 colour squares drawn by createBitmap.
	 */
	private static final int maxViews = 30;

    /**
     * onReceive opens the event editor for broadcasts with this action, reading the event id from
     * EXTRA_EVENT_ID.
     */
    public static String CLICK_ACTION  = "de.galrimex.arbeitskalender.widgetagenda_4x4_old.CLICK";
    public static String EXTRA_EVENT_ID   = "de.galrimex.arbeitskalender.widgetagenda_4x4_old.EVENT_ID";
    /**
     * Action of the repeating alarm broadcast. It is matched by equality in onReceive and used to
     * build the PendingIntent in both createClockTickIntent and updateAlarm.
     */
    public static String CLOCK_WIDGET_UPDATE = "de.galrimex.Arbeitskalender.widget_agenda_4x4_old";
	/**
	 * Columns requested from EventLoader. setItemsDate and setItemsEvents look columns up by name,
	 * so title, id, all-day flag, start, end, location and description must stay in this list.
	 */
	static String[] ProjectionEvents = new String[] {
		Event.Event_TITLE(), 
		Event.Event_ID(),
        Event.Event_ALLDAY(),
        Event.Event_START(),
        Event.Event_ENDE(),
        Event.Event_LOCATION(),
        Event.Event_ALARM(),
        Event.Event_DESCRIPTION(),
        Event.Event_TIMEZONE()
	};

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onEnabled and
        // onDisabled calls; the two custom actions below are handled in addition.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if(action.equals(CLOCK_WIDGET_UPDATE)) {
            // Built from the runtime class, so only instances placed from this provider are
            // refreshed, and each of them is redrawn with its own settings.
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);

            for (int appWidgetID: ids) {
                updateAppWidget(context, appWidgetManager, appWidgetID);
            }
        }
        else if(action.equals(CLICK_ACTION)){
            // -1 is returned when the extra is absent, and only non-negative ids open the editor.
            long eventID = intent.getLongExtra(EXTRA_EVENT_ID, -1);
            if(eventID>=0){
                Intent i = new Intent(context, EventEditWidget.class);
                // A receiver has no activity task of its own, so starting an activity from this
                // context needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The id is passed as a long even though the key says string, so the receiving
                // activity must read it with a long getter.
                i.putExtra("event_string", eventID);
                context.startActivity(i);
            }
        }

    }

    /**
     * Request code 0 and the bare action give the same PendingIntent as updateAlarm builds. That
     * equality is what lets onDisabled and updateAlarm cancel an alarm set by onEnabled.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed. Cancelling here stops the
        // repeating refresh for good until onEnabled schedules it again.
        super.onDisabled(context);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createClockTickIntent(context));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        ComponentName mCN = new ComponentName(context, WidgetMainActivity.WIDGET_CLASS_AGENDA_4x4_OLD);

        AppWidgetManager am = AppWidgetManager.getInstance(context);
        // Instances are looked up under the component named by
        // WidgetMainActivity.WIDGET_CLASS_AGENDA_4x4_OLD. No alarm is set while that list is
        // empty.
        int[] ids = am.getAppWidgetIds(mCN);
        if (ids.length > 0) {

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // First alarm after one update interval (minutes from the widget settings).
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The setting is in minutes and is converted to milliseconds; 15 minutes gives
            // 15*1000*60 = 900000. Only the first instance's setting is used for the shared alarm.
            int milis = WidgetAgendaConfigure.getWidgetUpdateTime(context, ids[0])*1000*60;
            calendar.add(Calendar.MILLISECOND, milis);

            // Schedule the alarm!
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), milis, createClockTickIntent(context));

        }

    }

    /**
     * Reschedules the shared alarm using the update interval of widget id. Because every instance
     * shares one PendingIntent, the interval from the latest call applies to all of them.
     */
    public static final void updateAlarm(Context ctx, int id){
        Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means the repeating alarm is replaced rather than duplicated; the match
        // works because the intent and request code equal those used in onEnabled.
        alarmManager.cancel(pendingIntent); //cancel the previous alarm

        // We want the alarm to go off in time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int milis = WidgetAgendaConfigure.getWidgetUpdateTime(ctx, id)*1000*60;
        calendar.add(Calendar.MILLISECOND, milis);

        // Schedule the alarm!        
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), milis, pendingIntent);
    }

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;
		
		for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // An empty layout is pushed before the full rebuild, so the host shows the bare frame
            // even if updateAppWidget fails later.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_agenda);
            appWidgetManager.updateAppWidget(appWidgetId, rv);

            updateAppWidget(context, appWidgetManager, appWidgetId);
            
         }
		
	}
	
	/**
	 * Builds the complete widget for one instance. It sets the click targets and colours, creates
	 * maxViews row views, fills them from the event cursor or with empty days, then pushes the
	 * result to the host.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){

        Intent intent;
        PendingIntent pendingIntent;
        // Setting 0 opens MainActivity, 1 the month view, 2 the agenda and 3 the overview; any
        // other value falls back to MainActivity.
        int click = WidgetAgendaConfigure.getWidgetClickAction(context, appWidgetId);

        switch (click){
            case 0:
                intent = new Intent(context, MainActivity.class);
                break;
            case 1:
                intent = new Intent(context, AnsichtMonth.class);
                intent.putExtra("fromWidget", true);
                break;
            case 2:
                intent = new Intent(context, AgendaActivity.class);
                intent.putExtra("fromWidget", true);
                break;
            case 3:
                intent = new Intent(context, UebersichtActivity.class);
                intent.putExtra("fromWidget", true);
                break;
            default:
                intent = new Intent(context, MainActivity.class);
                break;
        }

		// Request code 0 is used for every instance, so instances that pick the same target
		// activity share one PendingIntent.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				
		RemoteViews RV = new RemoteViews(context.getPackageName(), R.layout.widget_agenda);   
		RV.setOnClickPendingIntent(R.id.widget_main, pendingIntent);
		
		// Inflates a local copy of the layout only so that the title and children containers can
		// be found. Their getId() values are then used as targets for RemoteViews actions.
		LinearLayout widget = (LinearLayout) RV.apply(context, null);
		
		LinearLayout widget_title = (LinearLayout) widget.findViewById(R.id.widget_title);	
		// XOR flips only the alpha byte and leaves the colour untouched. An opaque 0xFF336699
		// becomes 0x55336699, while a fully transparent colour gets alpha 0xAA.
		int color = 0xaa000000^WidgetAgendaConfigure.getWidgetTitleColor(context, appWidgetId);
		
		// The background colour is applied only on API level 8 and above; older devices keep the
		// layout's own background.
		if(Build.VERSION.SDK_INT>7){
			  RV.setInt(widget_title.getId(), "setBackgroundColor", color);
		}
				
		LinearLayout widget_child = (LinearLayout) widget.findViewById(R.id.widget_children);
			
		// RemoteViews actions are replayed onto the hosted view, so without this call each update
		// would append another thirty rows below the old ones.
		RV.removeAllViews(widget_child.getId());
		ArrayList<RemoteViews> mRemotes = new ArrayList<RemoteViews>();

        // Same alpha flip as the title with a different mask: an opaque 0xFF336699 becomes
        // 0x77336699 for each row's background.
        int ColorBack  = 0x88000000^WidgetAgendaConfigure.getWidgetTitleColor(context, appWidgetId);

        int ColorFont = WidgetAgendaConfigure.getWidgetFontColor(context, appWidgetId);
        int layout = R.layout.widget_agenda_listrow_scroll;

        // All rows are created and coloured up front so the fill methods only set texts, icons and
        // visibility by index.
        for (int i=0; i<maxViews; i++) {
	
			RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
            if(Build.VERSION.SDK_INT>7){
                rv.setInt(R.id.widget_agenda_listrow_main, "setBackgroundColor", ColorBack);
            }
			rv.setInt(R.id.widget_agenda_listrow_day, "setTextColor", ColorFont);
			rv.setInt(R.id.widget_agenda_listrow_date, "setTextColor", ColorFont);
			rv.setInt(R.id.widget_agenda_listrow_text, "setTextColor", ColorFont);
			rv.setInt(R.id.widget_agenda_listrow_time, "setTextColor", ColorFont);
			rv.setInt(R.id.widget_agenda_listrow_info, "setTextColor", ColorFont);			
			mRemotes.add(rv);			
			
		}
       
       // The database stays open until after the rows are filled, because both fill methods query
       // it for category colours and notes.
       DB db = new DB(context);
       db.open();
       int KalId = db.AccountsIdNormal();
       int HolId = db.AccountsIdHoliday();
       // A holiday account id of 0 is passed when the holiday setting is off.
       if(!SettingsActivity.getFeiertag(context)) HolId=0;
       
       // Midnight today is the start of every query; milliseconds are not cleared and keep their
       // current value.
       Calendar heute = Calendar.getInstance();
       heute.set(Calendar.SECOND, 0);
       heute.set(Calendar.MINUTE, 0);
       heute.set(Calendar.HOUR_OF_DAY, 0);

       Cursor cur;
       // In the all-events mode the range runs from midnight today to one year from now. It covers
       // either every calendar or only the normal account's calendar. Otherwise getEvents is
       // called with the category names and no end bound.
       if(WidgetAgendaConfigure.getWidgetAllEvents(context, appWidgetId)){
            Calendar ende = Calendar.getInstance();
            ende.add(Calendar.YEAR, 1);


            if(WidgetAgendaConfigure.getWidgetAllEventsCalendar(context, appWidgetId)){
                EventLoader ev = new EventLoader();
                cur = ev.getAllEvents(context, heute, ende, db, maxViews, ProjectionEvents);
            }
            else
                cur = EventLoader.getEventsFromID(context, heute, ende, KalId, maxViews);

       }
       else{
           EventLoader ev = new EventLoader();
           cur = ev.getEvents(context, db.KategorieNamesAsList(), KalId, HolId, heute, null, db, maxViews, ProjectionEvents);

       }


        // A value of 0 selects one row per event. Any other value selects one row per day, with
        // empty days shown.
        int showItems = WidgetAgendaConfigure.getWidgetShowItems(context, appWidgetId);
        int DateFormat = WidgetAgendaConfigure.getWidgetDateFormat(context, appWidgetId);

        int i;
        // Both fill methods read the current row straight away, so the cursor must be on its first
        // row and hold at least one event before they are called.
        if(cur!=null && cur.moveToFirst())
        {
            if(showItems==0)
                setItemsEvents(mRemotes, cur, db, heute, context, appWidgetId, DateFormat, ColorFont);
            else
                setItemsDate(mRemotes, cur, db, heute, context, appWidgetId, DateFormat, ColorFont);
        }
        else{

            // With no events, the thirty rows become consecutive empty days starting today. The
            // first row is labelled with today's weekday and the today string.
            Calendar c = Calendar.getInstance();
            for(i=0; i<maxViews; i++){

                if(i==0){

                    mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, c, appWidgetId, DateFormat, 0));
                    mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
                }
                else{

                    mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, c, appWidgetId, DateFormat, 0));
                    mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, c, appWidgetId, DateFormat, 1));
                }

                mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_time, "----------");

                // A transparent 30x30 square with a border in the font colour keeps the icon
                // column aligned on empty rows.
                mRemotes.get(i).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(Color.TRANSPARENT, maxViews, 0, ColorFont));
                mRemotes.get(i).setTextViewText(R.id.widget_agenda_listrow_text, context.getString(R.string.date_kein_termin));

                c.add(Calendar.DAY_OF_YEAR, 1);

            }
        }

        // Rows are added in list order, so index 0 appears at the top of the list.
        for(i=0; i<maxViews; i++){
            RV.addView(widget_child.getId(), mRemotes.get(i));

        }

        Intent day = new Intent(context, WidgetDayDialog.class);
        day.putExtra("widget_id", appWidgetId);
        day.putExtra("widget_provider", "widget_provider_agenda_4x4");
        // The widget id is used as the request code because extras do not make PendingIntents
        // distinct. Each instance's title button therefore carries its own widget_id.
        PendingIntent dayP = PendingIntent.getActivity(context, appWidgetId, day, 0);
        RV.setOnClickPendingIntent(R.id.widget_title_button, dayP);
        // The title shows the current date in the agenda date format chosen in the app settings.
        RV.setTextViewText(R.id.widget_title_text1, SettingsActivity.getDateFormatAgenda(context, Calendar.getInstance()));
        RV.setTextColor(R.id.widget_title_text1, ColorFont);

        // RemoteViews keeps the texts and bitmaps set above, so the cursor and database can be
        // closed after this push without changing what is shown.
        appWidgetManager.updateAppWidget(appWidgetId, RV);
        if(cur != null)
        	cur.close();
        db.close();
        appWidgetManager.updateAppWidget(appWidgetId, RV);

	}

    /**
     * Fills one row per calendar day, starting at the current day held in akt, and advances
     * through the cursor only when an event lands on akt's day. A day with no event gets a
     * placeholder row while the same event is retried on the next row. For example, if today has A
     * and B, tomorrow is empty and the day after has C, the rows are A, B, an empty tomorrow, then
     * C. Rows after the last event become empty following days.
     */
    private static void setItemsDate(ArrayList<RemoteViews> views, Cursor c, DB db, Calendar heute, Context context, int appWidgetId, int DateFormat, int color){

        Calendar start = Calendar.getInstance();
        Calendar ende = Calendar.getInstance();
        Calendar old = Calendar.getInstance();

        // Current day being filled. Only its year, month and day are compared, so its time of day
        // does not matter.
        Calendar akt = Calendar.getInstance();

        int mIdxTitle = c.getColumnIndex(Event.Event_TITLE());
        int mIdxStart = c.getColumnIndex(Event.Event_START());
        int mIdxEnde = c.getColumnIndex(Event.Event_ENDE());
        int mIdxAllday = c.getColumnIndex(Event.Event_ALLDAY());
        int mIdxId = c.getColumnIndex(Event.Event_ID());
        int mIdxLocation = c.getColumnIndex(Event.Event_LOCATION());
        int idxBeschreibung = c.getColumnIndex(Event.Event_DESCRIPTION());

        int anzahl=0;
        int i;

        // The loop is bounded by the row count, not the cursor. It can stop early at the last
        // event, or use up all rows on placeholders before the cursor ends.
        for(i = 0; i<maxViews; i++){

            int eventallday = c.getInt(mIdxAllday);
            String eventtimezone = TimeZone.getDefault().getID();
            String eventTitle = c.getString(mIdxTitle);
            String besch = c.getString(idxBeschreibung);
            long eventStart;
            long eventEnde;
            if (eventallday == 1) {
                eventStart = GalriMex.getAlldayEvent(c.getLong(mIdxStart), eventtimezone);
                eventEnde =  GalriMex.getAlldayEvent(c.getLong(mIdxEnde), eventtimezone);
            }
            else {
                eventStart = c.getLong(mIdxStart);
                eventEnde =	c.getLong(mIdxEnde);
            }

            start.setTimeInMillis(eventStart);
            ende.setTimeInMillis(eventEnde);

            if((akt.get(Calendar.YEAR) == start.get(Calendar.YEAR)&& akt.get(Calendar.MONTH) == start.get(Calendar.MONTH) && akt.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH))){

                // The first row, when it holds an event today, shows the weekday plus the today
                // label. Later events of today hide the date column.
                if(DateUtils.isToday(eventStart) && anzahl==0){

                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, start, appWidgetId, DateFormat, 0));
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
                }
                else if(DateUtils.isToday(eventStart)){
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, "");
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
                    // INVISIBLE rather than GONE keeps the date column's width, so titles stay
                    // aligned under the labelled first row of the day.
                    views.get(i).setViewVisibility(R.id.widget_agenda_listrow_date, View.INVISIBLE);
                }
                else if(old.get(Calendar.YEAR) == start.get(Calendar.YEAR)&& old.get(Calendar.MONTH) == start.get(Calendar.MONTH) && old.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)){
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, "");
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
                    views.get(i).setViewVisibility(R.id.widget_agenda_listrow_date, View.INVISIBLE);
                }
                else{

                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, start, appWidgetId, DateFormat, 0));
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, start, appWidgetId, DateFormat, 1));

                }

                if (eventallday == 1)
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_time, context.getString(R.string.kategorien_edit_allday));
                else
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_time, GalriMex.FormatTime(context, start) + " - " + GalriMex.FormatTime(context, ende));

                // The event title is used as the key for the category colour drawn in the row's
                // square.
                int farbe = db.KategorieColor(eventTitle);

                views.get(i).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(farbe, maxViews, 0, color));
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_text, eventTitle);

                // Setting 0 shows the location, 1 the full description or note, and any other
                // value the same text cut to 40 characters. A row whose chosen text is empty hides
                // the info line with GONE.
                if(WidgetAgendaConfigure.getWidgetDoubleItem(context, appWidgetId)==0){
                    String ort = c.getString(mIdxLocation);
                    if(ort!=null && ort.length()>0)
                        views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.kategorien_location)+" "+ort);
                    else
                        views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
                }
                else if(WidgetAgendaConfigure.getWidgetDoubleItem(context, appWidgetId)==1){
                    // The app setting decides whether the event's own description or a note stored
                    // in DB under the event id is shown.
                    if(SettingsActivity.getNotizBeschreibung(context))
                    {
                        if(besch!=null && besch.length()>0)
                            views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+besch);
                        else
                            views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
                    }
                    else{
                        String note = db.NoteText(c.getLong(mIdxId));
                        if(note!=null && note.length()>0)
                            views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+note);
                        else
                            views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
                    }

                }
                else{
                    if(SettingsActivity.getNotizBeschreibung(context))
                    {
                        if(besch!=null && besch.length()>0){
                            // Text longer than 40 characters keeps its first 40 and gains "...",
                            // so a 55-character description shows 40 characters plus the ellipsis.
                            if(besch.length()>40)
                                besch = besch.substring(0, 40)+"...";
                            views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+besch);
                        }
                        else
                            views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
                    }
                    else{
                        String note = db.NoteText(c.getLong(mIdxId));
                        if(note!=null && note.length()>0){
                            if(note.length()>40)
                                note = note.substring(0, 40)+"...";
                            views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+note);
                        }
                        else
                            views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
                    }
                }

                old.setTimeInMillis(start.getTimeInMillis());
                anzahl++;
                // The check comes before moveToNext so the cursor never moves past its end and no
                // column is read from an invalid position.
                if(c.isLast())
                    break;

                // The following event is read here, ahead of the next iteration, only to decide
                // whether akt must move on to the next day.
                c.moveToNext();

                eventallday = c.getInt(mIdxAllday);
                eventtimezone = TimeZone.getDefault().getID();
                if (eventallday == 1) {
                    eventStart = GalriMex.getAlldayEvent(c.getLong(mIdxStart), eventtimezone);
                    eventEnde =  GalriMex.getAlldayEvent(c.getLong(mIdxEnde), eventtimezone);
                }
                else {
                    eventStart = c.getLong(mIdxStart);
                    eventEnde =	c.getLong(mIdxEnde);
                }

                start.setTimeInMillis(eventStart);
                ende.setTimeInMillis(eventEnde);


                // Move to the next day only when the following event does not start on the current day
                boolean istDerTag = (akt.get(Calendar.YEAR) == start.get(Calendar.YEAR)&& akt.get(Calendar.MONTH) == start.get(Calendar.MONTH) && akt.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH));

                // akt stays on the same day while further events start on it. It moves one day on
                // otherwise, and the next iteration then either matches the event or writes a
                // placeholder.
                if(istDerTag==false)
                    akt.add(Calendar.DATE, 1);

            }
            else{

                // Placeholder branch: nothing starts on akt's day, so the row shows that day as
                // free and the cursor is not moved.
                if(DateUtils.isToday(akt.getTimeInMillis())){

                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, akt, appWidgetId, DateFormat, 0));
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
                }
                else{

                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, akt, appWidgetId, DateFormat, 0));
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, akt, appWidgetId, DateFormat, 1));

                }

                views.get(i).setTextViewText(R.id.widget_agenda_listrow_time, "----------");

                views.get(i).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(Color.TRANSPARENT, maxViews, 0, color));
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_text, context.getString(R.string.date_kein_termin));
                views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);

                akt.add(Calendar.DATE, 1);
                // Placeholder rows count toward anzahl as well, so anzahl equals the number of
                // rows written, not the number of events.
                anzahl++;


            }
        }

        // anzahl is below maxViews only after the break at the last event. The remaining rows then
        // become empty days counting on from the day after the last event.
        if(anzahl!=maxViews){

            old.add(Calendar.DATE, 1);
            for(i=anzahl; i<maxViews; i++){
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, old, appWidgetId, DateFormat, 0));
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, old, appWidgetId, DateFormat, 1));
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_time, "----------");

                views.get(i).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(Color.TRANSPARENT, maxViews, 0, color));
                views.get(i).setTextViewText(R.id.widget_agenda_listrow_text, context.getString(R.string.date_kein_termin));
                views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);

                old.add(Calendar.DATE, 1);

            }

        }

    }
	
	/**
	 * Fills one row per cursor event in order and then fills the unused rows with empty days after
	 * the last event. Because views holds maxViews rows, the cursor must hold at most that many;
	 * updateAppWidget passes maxViews to the loaders as their limit.
	 */
	private static void setItemsEvents(ArrayList<RemoteViews> views, Cursor c, DB db, Calendar heute, Context context, int appWidgetId, int DateFormat, int color){
		
		Calendar start = Calendar.getInstance();
		Calendar ende = Calendar.getInstance();
		Calendar old = Calendar.getInstance();

		int mIdxTitle = c.getColumnIndex(Event.Event_TITLE());
	    int mIdxStart = c.getColumnIndex(Event.Event_START());
	    int mIdxEnde = c.getColumnIndex(Event.Event_ENDE());
	    int mIdxAllday = c.getColumnIndex(Event.Event_ALLDAY());
        int mIdxId = c.getColumnIndex(Event.Event_ID());
        int mIdxLocation = c.getColumnIndex(Event.Event_LOCATION());
        int idxBeschreibung = c.getColumnIndex(Event.Event_DESCRIPTION());

		int anzahl=0;
        int i;
		
		// The loop runs once per cursor row. The cursor position is advanced at the end of each
		// pass, so each pass reads the row it is on.
		for(i = 0; i<c.getCount(); i++){

            int eventallday = c.getInt(mIdxAllday);
            String eventtimezone = TimeZone.getDefault().getID();
            String eventTitle = c.getString(mIdxTitle);
            String besch = c.getString(idxBeschreibung);
            long eventStart;
            long eventEnde;
            if (eventallday == 1) {
                eventStart = GalriMex.getAlldayEvent(c.getLong(mIdxStart), eventtimezone);
                eventEnde =  GalriMex.getAlldayEvent(c.getLong(mIdxEnde), eventtimezone);
            }
            else {
                eventStart = c.getLong(mIdxStart);
                eventEnde =	c.getLong(mIdxEnde);
            }

			start.setTimeInMillis(eventStart);
			ende.setTimeInMillis(eventEnde);
			
			// Labelling works as in setItemsDate: the first row shows today's weekday and label,
			// and later rows for today or for the previous row's day hide the date column.
			if(DateUtils.isToday(eventStart) && anzahl==0){
								
				views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, start, appWidgetId, DateFormat, 0));
	    		views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
	    		
			}
			else if(DateUtils.isToday(eventStart)){
				views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_day, "");
				views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
				views.get(anzahl).setViewVisibility(R.id.widget_agenda_listrow_date, View.INVISIBLE);
			}
	    	else if(old.get(Calendar.YEAR) == start.get(Calendar.YEAR)&& old.get(Calendar.MONTH) == start.get(Calendar.MONTH) && old.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)){
	    		views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_day, "");
	    		views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_date, context.getString(R.string.date_heute));
	    		views.get(anzahl).setViewVisibility(R.id.widget_agenda_listrow_date, View.INVISIBLE);
	    	}
	    	else{
	    		
	    		views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, start, appWidgetId, DateFormat, 0));
	    		views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, start, appWidgetId, DateFormat, 1));
	    		
	    	}
			
	    	// The previous event's start is kept so the next row can tell whether it falls on the
	    	// same day, and so the trailing empty days can continue from it.
	    	old.setTimeInMillis(start.getTimeInMillis());
	    	
	    	if (eventallday == 1)
				views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_time, context.getString(R.string.kategorien_edit_allday));
			else			
				views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_time, GalriMex.FormatTime(context, start)+ " - "+ GalriMex.FormatTime(context, ende));
    		
	    	int farbe = db.KategorieColor(eventTitle);
    		
    		views.get(anzahl).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(farbe, maxViews, 0, color));			
			views.get(anzahl).setTextViewText(R.id.widget_agenda_listrow_text, eventTitle);

            // i and anzahl are increased together in every pass, so both index the same row here.
            if(WidgetAgendaConfigure.getWidgetDoubleItem(context, appWidgetId)==0){
                String ort = c.getString(mIdxLocation);
                if(ort!=null && ort.length()>0)
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.kategorien_location)+" "+ort);
                else
                    views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
            }
            else if(SettingsActivity.getNotizBeschreibung(context)){
                if(besch!=null && besch.length()>0){
                    if(besch.length()>40)
                        besch = besch.substring(0, 40)+"...";
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+besch);
                }
                else
                    views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
            }
            else{
                String note = db.NoteText(c.getLong(mIdxId));

                // Cutting happens before the emptiness check; a null note skips both steps and
                // hides the info line.
                if(note!=null && note.length()>40)
                    note = note.substring(0, 40)+"...";

                if(note!=null && note.length()>0)
                    views.get(i).setTextViewText(R.id.widget_agenda_listrow_info, context.getString(R.string.home_notiz)+" "+note);
                else
                    views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
            }
			anzahl++;
			// After the last row this moves the cursor past its end, which is harmless because the
			// loop condition ends before anything else is read.
			c.moveToNext();
			
		}
		
		// Leftover rows show consecutive empty days starting the day after the last event's start;
		// with thirty events no row is left.
		if(anzahl!=maxViews){
			
	    	old.add(Calendar.DATE, 1);
	    	for(i=anzahl; i<maxViews; i++){
	    		views.get(i).setTextViewText(R.id.widget_agenda_listrow_day, getDateFormatWeek(context, old, appWidgetId, DateFormat, 0));
	    		views.get(i).setTextViewText(R.id.widget_agenda_listrow_date, getDateFormatWeek(context, old, appWidgetId, DateFormat, 1));
	    		views.get(i).setTextViewText(R.id.widget_agenda_listrow_time, "----------");
	    	
	    		views.get(i).setImageViewBitmap(R.id.widget_agenda_listrow_image, createBitmap(Color.TRANSPARENT, maxViews, 0, color));
	    		views.get(i).setTextViewText(R.id.widget_agenda_listrow_text, context.getString(R.string.date_kein_termin));
	    		views.get(i).setViewVisibility(R.id.widget_agenda_listrow_info, View.GONE);
	    		
	    		old.add(Calendar.DATE, 1);
	    		
	    	}
	    	
    	}
	}
	
	/**
	 * Draws a size by size square filled with farbe, inset by radius on every side. A 1-pixel
	 * outline in rahmen is drawn on the same rectangle. Callers pass size 30 and radius 0, so the
	 * fill covers the whole bitmap.
	 */
	public static Bitmap createBitmap(int farbe, int size, int radius, int rahmen){
		Bitmap b = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(farbe);
		canvas.drawRect(radius, radius, size-radius, size-radius, p);
		// The second pass reuses the same Paint switched to stroke style, so only the outline gets
		// the border colour.
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(1);
		p.setColor(rahmen);
		canvas.drawRect(radius, radius, size-radius, size-radius, p);
	    return b;
	}
	
	/**
	 * Returns one of two labels for cal. When what is 0 it gives the weekday abbreviation from the
	 * default locale's "EE" pattern, whatever format is chosen. Otherwise it gives a date built
	 * from the format entry picked by index, which must lie within the widget_week_format array
	 * and hold at least two characters.
	 */
	public static final String getDateFormatWeek(Context ctx, Calendar cal, int id, int format, int what){

        String[] formate = ctx.getResources().getStringArray(R.array.widget_week_format);

        String date = formate[format];

        if(what==0)
        {

            date.substring(0,2);
            Date d = cal.getTime();
            SimpleDateFormat df = new SimpleDateFormat("EE", Locale.getDefault());
            date = df.format(d);
        }
        else{

            // The first two characters of the chosen entry are skipped and the rest is treated as
            // a template for month, day and year placeholders.
            date = date.substring(2,date.length());
            String M;
            // Calendar months count from 0, so 1 is added. Month 3 becomes "03" by padding, and
            // day 5 becomes "05" below.
            int m = cal.get(Calendar.MONTH)+1;
            if(m<10)
                M="0"+Integer.toString(m);
            else
                M=Integer.toString(m);
            date = date.replace("MM", M);

            m = cal.get(Calendar.DAY_OF_MONTH);
            if(m<10)
                M="0"+Integer.toString(m);
            else
                M=Integer.toString(m);
            date = date.replace("dd", M);

            // yy is replaced with the full year number rather than two digits.
            date = date.replace("yy", Integer.toString(cal.get(Calendar.YEAR)));
        }

		return date;
	}
	
	

}
