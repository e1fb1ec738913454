package de.galrimex.Arbeitskalender.Events;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEventsLoader;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

/**
 * Shows one event whose id arrives in the INTENT_EVENT_ID extra.
 */
public class EventActivity extends AppCompatActivity {

    public static final String INTENT_EVENT_ID = "event_id";

    private int colorPrimary;
    private int colorPrimaryDark;
    private int colorAsscent;

    private int mEventId = -1;

    private CalendarEvents mEvent;
    private CalendarEventsLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it applies to this window.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        colorPrimary = Theme.getThemePrimaryColor(EventActivity.this);
        colorPrimaryDark = Theme.getThemePrimaryDarkColor(EventActivity.this);
        colorAsscent = Theme.getThemeAccentColor(EventActivity.this);

        setContentView(R.layout.activity_event);

        // Only a start that carries the id proceeds; a recreated screen reads it again from its
        // intent. finish() does not end onCreate, so the loader below still runs, with mEventId -1
        // when no id was read.
        if(getIntent().hasExtra(INTENT_EVENT_ID)){
            mEventId = getIntent().getIntExtra(INTENT_EVENT_ID, -1);
        }else{
            finish();
        }

        mLoader = new CalendarEventsLoader( EventActivity.this );
        mEvent = mLoader.getCalendarEventFromId(mEventId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
