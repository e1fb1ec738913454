/*
 * The launcher activity. It applies the chosen language, sends a first-time user to the intro,
 * then shows a card list of events and runs the inherited licence check. loadEvents is the single
 * path that fills the list: it starts a CalendarViewLoader, records the position of today's first
 * event, and on completion hands the list to the adapter on the UI thread and scrolls to that
 * position. It runs at creation, whenever the adapter asks for a reload, and when the activity
 * restarts, unless a theme change forces a recreate.
 */
package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Agenda.AgendaActivity;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewAdapter;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.Overview.OverviewActivity;
import de.galrimex.Arbeitskalender.Kategorien.KategorieActivity;
import de.galrimex.Arbeitskalender.Settings.SettingsActivity2;
import de.galrimex.Arbeitskalender.SplashScreen.MainIntroActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher: opens the intro on the first start, checks the licence and leads to the app's
 * screens through its options menu. Its content is the card list of the coming events
 * (CalendarViewLoader -> CalendarViewAdapter, SCHEMA_MAINACTIVITY), scrolled to today's first one.
 */
public class MainActivity extends LicenseCheckActivity {

	/**
	 * 1 is the Lite version: two categories, one calendar, the buy dialog.
	 */
	public static int gLIZENZ_VERSION = 1;
	/**
	 * Static, so the preferences are shared with any code that reads them through MainActivity;
	 * they are set in onCreate.
	 */
	public static AppPreferences mAppPref;

	/** Options menu item ids. */
	private static final int MENU_MONAT = 101;
	private static final int MENU_AGENDA = 102;
	/**
	 * Public so that code outside this class can refer to the categories item.
	 */
	public static final int MENU_KATEGORIEN = 103;
	private static final int MENU_UEBERSICHT = 104;
	private static final int MENU_EINSTELLUNGEN = 105;

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Starts with an empty list; loadEvents fills it with setEventList.
	 */
	private CalendarViewAdapter mAdapter;
	/**
	 * Position of today's first event in the list being loaded; -1 while none was found.
	 */
	private int mTodayPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Theme.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		// Must be set before the language check and the first-start check, which both read it.
		mAppPref = new AppPreferences(this);
		// The language chosen in the settings, for the resources and the dates formatted with the
		// default locale; none chosen keeps the device's.
		String sprache = mAppPref.getSprache();
		if (!sprache.isEmpty()) {
			// The language is applied before setContentView, so the layout and its strings are
			// built in that language.
			Locale.setDefault(new Locale(sprache));
			Configuration config = getResources().getConfiguration();
			config.setLocale(Locale.getDefault());
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		// The intro stores app_first_start at its end and opens this screen again.
		if (!mAppPref.getAppFirstStart()) {
			startActivity(new Intent(this, MainIntroActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mRecyclerView = findViewById(R.id.main_recycler_view);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new CalendarViewAdapter(this, new ArrayList<CalendarEvents>(), CalendarViewAdapter.SCHEMA_MAINACTIVITY,
				getSupportFragmentManager(), new CalendarViewAdapter.OnAdapterReloadListener() {
			@Override
			public void OnAdapterReload(boolean isChanged) {
				// The isChanged flag is ignored, and every reload request loads the whole list
				// again.
				loadEvents();
			}
		});
		// The adapter reads both colours on every bind and needs the list to find the open card.
		mAdapter.setColors(Theme.getThemePrimaryColor(this), Theme.getThemeAccentColor(this));
		// Passed before setAdapter so the adapter already knows its list when the first bind
		// happens.
		mAdapter.setRecyclerView(mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);

		// The licence check runs before the first load of events.
		checkLicense();
		loadEvents();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The design settings changed the theme: the screen is built anew to take it.
		if (mAppPref.getMainActivityRestart()) {
			// The flag is cleared first, so the recreated activity does not recreate itself again.
			mAppPref.setMainActivityRestart(false);
			recreate();
			// Return here because the recreated activity loads the events itself in onCreate.
			return;
		}
		// Back from another screen: events, categories or calendars may have changed.
		loadEvents();
	}

	/**
	 * Loads the coming days of the selected calendars on the loader's thread; the list is handed
	 * to the adapter on the UI thread when the loader has finished.
	 */
	private void loadEvents() {
		// Reset so that a position from an earlier load is not used to scroll this list.
		mTodayPosition = -1;
		// A one-element array lets the callback reach the loader, because the callback is created
		// as an argument to the loader's own constructor.
		final CalendarViewLoader[] loader = new CalendarViewLoader[1];
		loader[0] = new CalendarViewLoader(this, null, new CalendarViewLoader.OnEventsLoadedFinish() {
			@Override
			public void onLoadedFinish() {
				final ArrayList<CalendarEvents> events = loader[0].getEvents();
				// The loader reports completion outside the UI thread, so the list is handed over
				// and redrawn inside runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.setEventList(events);
						mAdapter.notifyDataSetChanged();
						// The scroll uses whatever position the loader reported before completion;
						// if none was reported, the list keeps its current scroll.
						if (mTodayPosition != -1)
							mLayoutManager.scrollToPositionWithOffset(mTodayPosition, 0);
					}
				});
			}
		}, new CalendarViewLoader.OnEventsTodayFound() {
			@Override
			public void onEventsTodayFound(int position) {
				mTodayPosition = position;
			}
		}, true);
		// No explicit start or end is given, so the loader uses its own range.
		loader[0].setTimeRange(null, null);
		loader[0].startLoading();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are added in this order under the same group and order value, so they appear in
		// the menu in the order they are added.
		menu.add(0, MENU_MONAT, 0, R.string.home_monatsansicht);
		menu.add(0, MENU_AGENDA, 0, R.string.home_agenda);
		menu.add(0, MENU_KATEGORIEN, 0, R.string.kategorien_main_menu);
		menu.add(0, MENU_UEBERSICHT, 0, R.string.home_uebersicht);
		menu.add(0, MENU_EINSTELLUNGEN, 0, R.string.main_menu_settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == MENU_MONAT) {
			startActivity(new Intent(this, AnsichtMonth.class));
			return true;
		}
		if (item.getItemId() == MENU_AGENDA) {
			startActivity(new Intent(this, AgendaActivity.class));
			return true;
		}
		if (item.getItemId() == MENU_KATEGORIEN) {
			startActivity(new Intent(this, KategorieActivity.class));
			return true;
		}
		if (item.getItemId() == MENU_UEBERSICHT) {
			startActivity(new Intent(this, OverviewActivity.class));
			return true;
		}
		if (item.getItemId() == MENU_EINSTELLUNGEN) {
			startActivity(new Intent(this, SettingsActivity2.class));
			return true;
		}
		// Ids not handled here go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells the Lite user of the limit just reached and offers the full version's store page.
	 */
	public static void ShowBuyDialog(final Activity activity) {
		new MaterialDialog.Builder(activity)
				.title(R.string.buy_dialog_title)
				.content(R.string.buy_dialog_text)
				.positiveText(R.string.buy_button)
				.negativeText(R.string.button_abort)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.galrimex.Arbeitskalender"));
						try {
							// If no app can open the store link, ActivityNotFoundException is
							// caught and only printed, so nothing is opened.
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.show();
	}
}
