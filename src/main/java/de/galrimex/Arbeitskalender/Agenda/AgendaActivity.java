/*
 * Shows the coming events as a list of cards. onCreate sets the theme, builds the toolbar and an
 * adapter that starts empty, and calls loadEvents; onRestart and every reload the adapter asks for
 * call it again. The events load on the loader's thread and are handed to the adapter on the UI
 * thread. fromWidget is read once from the starting intent and decides whether going back or up
 * opens the main screen first.
 */
package de.galrimex.Arbeitskalender.Agenda;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewAdapter;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

/**
 * The events from today on as agenda cards (CalendarViewAdapter, SCHEMA_AGENDA): a tap shows the
 * note, a long press offers delete, edit and the note entries.
 */
public class AgendaActivity extends AppCompatActivity {

	private CalendarViewAdapter mAdapter;
	private boolean fromWidget = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so that the layout is
		// inflated with it.
		Theme.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		// A missing extra counts as false, which is a normal start from inside the app.
		fromWidget = getIntent().getBooleanExtra("fromWidget", false);
		setContentView(R.layout.activity_agenda);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar exists here because the toolbar was installed just above; the up arrow is
		// handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The leading spaces keep the title apart from the logo.
		getSupportActionBar().setTitle("  " + getString(R.string.agenda_title));
		getSupportActionBar().setLogo(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_view_agenda).color(Color.WHITE).sizeDp(24));

		RecyclerView recyclerView = findViewById(R.id.agenda_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts with an empty list, and the rows arrive later from loadEvents.
		mAdapter = new CalendarViewAdapter(this, new ArrayList<CalendarEvents>(), CalendarViewAdapter.SCHEMA_AGENDA,
				getSupportFragmentManager(), new CalendarViewAdapter.OnAdapterReloadListener() {
			@Override
			public void OnAdapterReload(boolean isChanged) {
				// Every reload the adapter asks for loads the whole list again, whatever isChanged
				// says.
				loadEvents();
			}
		});
		// The colours are given before the adapter is attached, so the first rows bind with them.
		mAdapter.setColors(Theme.getThemePrimaryColor(this), Theme.getThemeAccentColor(this));
		mAdapter.setRecyclerView(recyclerView);
		recyclerView.setAdapter(mAdapter);
		loadEvents();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen loads again, so changes made there show up.
		loadEvents();
	}

	/**
	 * Loads the coming days from today's midnight on the loader's thread; the list is handed to
	 * the adapter on the UI thread.
	 */
	private void loadEvents() {
		// A one-element array lets the callback reach the loader, which is assigned only after the
		// callback object has been created.
		final CalendarViewLoader[] loader = new CalendarViewLoader[1];
		loader[0] = new CalendarViewLoader(this, null, new CalendarViewLoader.OnEventsLoadedFinish() {
			@Override
			public void onLoadedFinish() {
				// The events are read on the loader's thread; only the adapter calls are posted,
				// because views may only be touched on the UI thread.
				final ArrayList<CalendarEvents> events = loader[0].getEvents();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.setEventList(events);
						// The whole list is redrawn because the new list can differ in any row.
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}, null, true);
		loader[0].setTimeRange(null, null);
		loader[0].startLoading();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves exactly like the back key.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Opened from a widget, the way back leads to the main screen.
		if (fromWidget) {
			startActivity(new Intent(this, MainActivity.class));
		}
		// The agenda is always closed, with or without the main screen started before it.
		finish();
	}
}
