/*
 * Shows the user's categories from KategorieDB in a grid and lets the user open, add, sort,
 * archive and import them. Whenever the count of categories is zero, the grid shows
 * EmptyCardAdapter instead of the category adapter. On each resume, onResume reloads the list,
 * rebuilds the bottom navigation from the current counts and rewires the add buttons, so returning
 * from any started screen shows fresh data. lastPosition is shared by onPause, onResume and the
 * instance-state methods so the grid keeps its scroll place. DialogAddFromCalendar and
 * getAllCalendarEvents turn an event from a system calendar into a new or updated category.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.EmptyCardAdapter;
import de.galrimex.Arbeitskalender.Intervall.IntervallActivity;
import de.galrimex.Arbeitskalender.Intervall.IntervallDB;
import de.galrimex.Arbeitskalender.Kalender.CalendarContract;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.Kalender.CalendarSingelSelectRecycleViewAdapter;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerActivity;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerDB;

import java.util.ArrayList;
import java.util.TimeZone;

public class KategorieActivity extends AppCompatActivity {

	private RecyclerView mRecyclerView;
	private AppPreferences mAppPref;
	private KategorieDB mDbKAtegorie;
	private KategorieActivityAdapter mAdapter;
	private EmptyCardAdapter mEmptyAdapter;
	private FloatingActionMenu mFabMenu;
	private FloatingActionButton mFab, mFab1, mFab2;
	public CoordinatorLayout mCoordinaterlayout;
	/**
	 * Adapter index of the first fully visible row, taken in onPause and scrolled back to when the
	 * list is reloaded; it stays 0 until the first pause or restore.
	 */
	private int lastPosition = 0;
	private AHBottomNavigation bottomNavigation;
	/**
	 * Theme colours, read once in onCreate after the theme is applied and reused when the bottom
	 * navigation is rebuilt.
	 */
	private int colorPrimary;
	private int colorAssccent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*Theme*/
		Theme.onActivityCreateSetTheme(this);
		// The theme is applied before super.onCreate and setContentView, so the inflated layout
		// and the colours read just below follow it.
		super.onCreate(savedInstanceState);
		colorPrimary = Theme.getThemePrimaryColor(this);
		colorAssccent = Theme.getThemeAccentColor(this);
		setContentView(R.layout.activity_kategorien);
		/*Toolbar*/
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("  " + getString(R.string.kategorien_title));
		getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_view_list).color(Color.WHITE).sizeDp(24));
		/*BottomNavigation*/
		bottomNavigation = findViewById(R.id.bottom_navigation);
		mFab = (FloatingActionButton) findViewById(R.id.fab);
		mFab1 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu1);
		mFab2 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu2);
		mFabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        /*DB*/
		mAppPref = new AppPreferences(this);
		mDbKAtegorie = new KategorieDB(this);
		mCoordinaterlayout = findViewById(R.id.rootLayout);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		/*Adapter*/
		mAdapter = new KategorieActivityAdapter(this, onItemClickListener);
		mEmptyAdapter = new EmptyCardAdapter(getString(R.string.kategorien_empty));
		// The adapter is chosen once here from the current count; onResume makes the same choice
		// again each time the screen comes back.
		if (mDbKAtegorie.KategorienCount(0, 0) > 0) {
			mRecyclerView.setAdapter(mAdapter);
			// This focus listener is attached only when the list has categories at creation time.
			mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					/*Floatingbutton Menu schließen*/
					if (mFabMenu.isOpened())
						mFabMenu.close(false);
				}
			});
		} else
			mRecyclerView.setAdapter(mEmptyAdapter);
		/*Layout*/
		int mColumns = this.getResources().getInteger(R.integer.recycler_grid);
		// The column count comes from an integer resource, so it can differ between resource
		// configurations.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, mColumns));
		mRecyclerView.setHasFixedSize(true);
		/*Scroll Listener*/
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Any scroll start or stop closes an open FAB menu without animation.
				if (mFabMenu.isOpened())
					mFabMenu.close(false);
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}

    /**
     * Rebuilds the bottom bar from scratch on each call, so its items always match the current
     * category count. With no categories it offers only the target-hours entry; with one it shows
     * interval, counter and target hours; with more a sort entry comes first.
     */
    private void setBottomNavigation () {
		// Clearing first matters because onResume calls this every time; without it items would
		// pile up.
		bottomNavigation.removeAllItems();
		int kategorien = mDbKAtegorie.KategorienCount(0, 0);
		if (kategorien == 0) {
			AHBottomNavigationItem addItem0n = new AHBottomNavigationItem(getString(R.string.sollstunden), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_multiple_check).color(Color.WHITE).actionBar(), Color.WHITE);
			bottomNavigation.addItem(addItem0n);
		} else {
			//sortlist
			if (kategorien > 1) {
				AHBottomNavigationItem addItem0 = new AHBottomNavigationItem(getString(R.string.kategorien_button_sort), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_sort_descending).color(Color.WHITE).actionBar(), Color.WHITE);
				bottomNavigation.addItem(addItem0);
			}
			//Intervall
			AHBottomNavigationItem addItem = new AHBottomNavigationItem(getString(R.string.kategorien_button_rhyt), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_refresh).color(Color.WHITE).actionBar(), Color.WHITE);
			bottomNavigation.addItem(addItem);
			int anzahlIntervall = new IntervallDB(this).IntervallCountList();
			bottomNavigation.setNotificationBackgroundColor(colorAssccent);
			// Badge indexes follow the item order: with one category there is no sort item, so the
			// interval item sits at index 0 and the counter at 1; with two or more they shift to 1
			// and 2.
			bottomNavigation.setNotification(String.valueOf(anzahlIntervall), (kategorien == 1 ? 0 : 1));
			//Zaehler
			AHBottomNavigationItem addItem1 = new AHBottomNavigationItem(getString(R.string.kategorien_button_hours), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_counter).color(Color.WHITE).actionBar(), Color.WHITE);
			bottomNavigation.addItem(addItem1);
			bottomNavigation.setNotificationBackgroundColor(colorAssccent);
			// The counter badge shows the number returned by ZaehlerDB.getCount.
			bottomNavigation.setNotification(String.valueOf(new ZaehlerDB(KategorieActivity.this).getCount()), (kategorien == 1 ? 1 : 2));
			//Sollstunden
			AHBottomNavigationItem addItem2 = new AHBottomNavigationItem(getString(R.string.sollstunden), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_multiple_check).color(Color.WHITE).actionBar(), Color.WHITE);
			bottomNavigation.addItem(addItem2);
		}
		//settings
		// Set background color
		bottomNavigation.setDefaultBackgroundColor(colorPrimary);
		// Change colors
		bottomNavigation.setAccentColor(Color.WHITE);
		bottomNavigation.setInactiveColor(Color.WHITE);
		bottomNavigation.setBehaviorTranslationEnabled(false);
		// Force to tint the drawable (useful for font with icon for example)
		bottomNavigation.setForceTint(true);
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		// No tab is marked selected, so the bar works as a row of launch buttons rather than as
		// tabs.
		bottomNavigation.setSelected(false);
		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				if (position != AHBottomNavigation.CURRENT_ITEM_NONE) {
					// Navigation bar
					AHBottomNavigationItem item = bottomNavigation.getItem(position);
					//Open
					Intent intent = null;
					// The target screen is chosen by comparing the tapped item's title with the
					// same string resources the items were built with, so a title change in one
					// place must be made in both.
					if (item.getTitle(KategorieActivity.this).equals(getString(R.string.sollstunden)))
						intent = new Intent(KategorieActivity.this, SollstundenActivity.class);
					if (item.getTitle(KategorieActivity.this).equals(getString(R.string.kategorien_button_sort)))
						intent = new Intent(KategorieActivity.this, KategorienSortActivity.class);
					if (item.getTitle(KategorieActivity.this).equals(getString(R.string.kategorien_button_rhyt)))
						intent = new Intent(KategorieActivity.this, IntervallActivity.class);
					if (item.getTitle(KategorieActivity.this).equals(getString(R.string.kategorien_button_hours)))
						intent = new Intent(KategorieActivity.this, ZaehlerActivity.class);
					startActivity(intent);
				}
				// Returning true tells the bar the tap was handled.
				return true;
			}
		});
	}


	/**
	 * Wires the add buttons by licence level and runs on every resume. When gLIZENZ_VERSION is 1
	 * there is a single FAB instead of the FAB menu.
	 */
	private void INIT() {

		if (MainActivity.gLIZENZ_VERSION == 1) {
			mFabMenu.setVisibility(View.GONE);
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int anzahl = mDbKAtegorie.KategorienCount(0, 0);
					// Under that licence, a third category is refused: with 2 existing, the tap
					// opens the buy dialog instead of the editor.
					if (anzahl >= 2)
						MainActivity.ShowBuyDialog(KategorieActivity.this);
					else {
						Intent intent = new Intent(KategorieActivity.this, KategorienEditActivity2.class);
						startActivity(intent);
					}
				}
			});
		} else {
			mFab.setVisibility(View.GONE);
			// Both menu buttons share clickListener, which tells them apart by view id.
			mFab1.setOnClickListener(clickListener);
			mFab2.setOnClickListener(clickListener);
			mFab2.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
			mFab1.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
		}
	}

	/**
	 * Opens the tapped category in the editor. The name is read from the row's title text, not
	 * from the adapter's data, and travels as the "kategorie_name" extra with request code 1.
	 */
	KategorieActivityAdapter.OnItemClickListener onItemClickListener = new KategorieActivityAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			TextView mKategorieName = (TextView) view.findViewById(R.id.kateg_row_title);
			String kategorie = mKategorieName.getText().toString();
			Intent intent = new Intent(KategorieActivity.this, KategorienEditActivity2.class);
			intent.putExtra("kategorie_name", kategorie);
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * Same reload as in onResume, without rebuilding the bottom bar or the buttons. The adapter is
	 * set back first, since the empty adapter may be showing.
	 */
	public void updateAdapter () {
		if (mDbKAtegorie.KategorienCount(0, 0) > 0) {
			if (mAdapter != null) {
				mRecyclerView.setAdapter(mAdapter);
				mAdapter.setList(mDbKAtegorie.KategorieListAsArrayList(0, 0));
				mAdapter.notifyDataSetChanged();
				mRecyclerView.getLayoutManager().scrollToPosition(lastPosition);
			}
		} else
			mRecyclerView.setAdapter(mEmptyAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open FAB menu first; only a second Back finishes the activity. Every
		// other key except Menu goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFabMenu.isOpened())
				mFabMenu.close(true);
			else
				Close();
			// Back is consumed in both cases; the Menu key is reported unhandled.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	private void Close() {
		finish();
	}

	/**
	 * Closes the FAB menu with animation before acting, so it is not left open behind the next
	 * screen or dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mFabMenu.close(true);
			switch (v.getId()) {
				case R.id.kategorien_floatmenu1:
					Intent intent = new Intent(KategorieActivity.this, KategorienEditActivity2.class);
					startActivity(intent);
					break;
				case R.id.kategorien_floatmenu2:
					// The second menu button imports a category from a system calendar event.
					DialogAddFromCalendar();
					break;
			}
		}
	};

	@Override
	protected void onPause() {
		// save RecyclerView state
		LinearLayoutManager manager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
		// Can be RecyclerView.NO_POSITION when no row is fully visible.
		lastPosition = manager.findFirstCompletelyVisibleItemPosition();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		/*Liste aktualisieren*/
		if (mDbKAtegorie.KategorienCount(0, 0) > 0) {
			if (mAdapter != null) {
				mRecyclerView.setAdapter(mAdapter);
				mAdapter.setList(mDbKAtegorie.KategorieListAsArrayList(0, 0));
				mAdapter.notifyDataSetChanged();
				mRecyclerView.getLayoutManager().scrollToPosition(lastPosition);
			}
		} else
			mRecyclerView.setAdapter(mEmptyAdapter);
		/*Bottomnavigation*/
		setBottomNavigation();
		// INIT runs after the bar is built and again on each resume, replacing the previous
		// listeners.
		INIT();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        /*Recyclerview Last position*/
        if (savedInstanceState != null)
            lastPosition = savedInstanceState.getInt("LAST");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "LAST", the key onRestoreInstanceState reads back.
        outState.putInt("LAST", lastPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/*Options menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_kategorie, menu);

		MenuItem helpItem = menu.findItem(R.id.kategorien_options_help);
		helpItem.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).actionBar().color(Color.WHITE));
        // The archive entry appears only when KategorienCount(1, 0) is above zero; otherwise it is
        // hidden.
        MenuItem layoutItem = menu.findItem(R.id.kategorien_options_archiv);
		if (mDbKAtegorie.KategorienCount(1, 0) > 0)
        	layoutItem.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_archive).actionBar().color(Color.WHITE));
        else
        	layoutItem.setVisible(false);

        MenuItem menuitem0 = menu.findItem(R.id.kategorien_options_sort_list);
        MenuItem menuitem1 = menu.findItem(R.id.kategorien_options_sort_ab);
        MenuItem menuitem2 = menu.findItem(R.id.kategorien_options_sort_auf);
        // The entry for the active sort mode is disabled and the other two enabled. A stored mode
        // that matches none of the three leaves the enabled states from the menu resource.
        if (mAppPref.getKategorienSortMode() == AppPreferences.SORT_LIST) {
        	menuitem0.setEnabled(false);
        	menuitem1.setEnabled(true);
        	menuitem2.setEnabled(true);
		} else if (mAppPref.getKategorienSortMode() == AppPreferences.SORT_ALPH_AB) {
        	menuitem0.setEnabled(true);
        	menuitem1.setEnabled(false);
        	menuitem2.setEnabled(true);
		} else if (mAppPref.getKategorienSortMode() == AppPreferences.SORT_ALPH_AUF) {
        	menuitem0.setEnabled(true);
        	menuitem1.setEnabled(true);
        	menuitem2.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.kategorien_options_help) {
			// Help returns at once and skips the menu refresh below.
			UtilsLoad.MessageDialog(KategorieActivity.this, R.string.kategorien_help, R.string.help, true, false, true);
			return true;
		} else if (id == R.id.kategorien_options_sort_list) {
			mAppPref.setKategorienSort(AppPreferences.SORT_LIST);
			// The new mode is stored first, then the adapter is asked to rebuild and redraw its
			// list.
			mAdapter.updateList();
			mAdapter.notifyDataSetChanged();
		} else if (id == R.id.kategorien_options_sort_ab) {
			mAppPref.setKategorienSort(AppPreferences.SORT_ALPH_AB);
			mAdapter.updateList();
			mAdapter.notifyDataSetChanged();
		} else if (id == R.id.kategorien_options_sort_auf) {
			mAppPref.setKategorienSort(AppPreferences.SORT_ALPH_AUF);
			mAdapter.updateList();
			mAdapter.notifyDataSetChanged();
        } else if (id == R.id.kategorien_options_archiv) {
			// The archive opens as a separate screen; onResume reloads the list on return.
			Intent intent = new Intent(this, KategorieArchivActivity.class);
			startActivity(intent);
		}

		// Reruns onCreateOptionsMenu so the disabled sort entry and the archive visibility match
		// the new state.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Two-step import. The first dialog lists system calendars. Picking one turns its account,
	 * name and sync type into a calendar id and lists that calendar's distinct event titles in a
	 * second dialog. Picking a title copies that event's times, location, description and reminder
	 * into a category of the same name.
	 */
	private void DialogAddFromCalendar() {

		/*Kalender auswählen*/
		final CalendarSingelSelectRecycleViewAdapter mAdapterSingle = new CalendarSingelSelectRecycleViewAdapter(this, false, false);
		final MaterialDialog md = new MaterialDialog.Builder(this)
				.title(R.string.kategorien_kalender_select)
				.adapter(mAdapterSingle, new LinearLayoutManager(this))
				.autoDismiss(true)
				.negativeText(R.string.button_abort)
				.build();
		/*ClickListener*/
		mAdapterSingle.setCallback(new CalendarSingelSelectRecycleViewAdapter.Callback() {
			@Override
			public void onItemClicked(int which) {
				/*Get ID from system calendar*/
				int id = CalendarFunc.getSystemCalendarID(KategorieActivity.this,
						mAdapterSingle.mKalenderKonto[which], mAdapterSingle.mKalenderName[which], mAdapterSingle.mKalenderSyncTyp[which]);
				md.dismiss();
				/*Load all Events for current calendar*/
				final ContentResolver cr = getContentResolver();
				final CharSequence[] names = getAllCalendarEvents(id);
				// A null result means the calendar query returned no cursor or no rows, and then
				// no second dialog appears.
				if (names != null) {
					/*create Dialog*/
					new MaterialDialog.Builder(KategorieActivity.this)
							.title(R.string.kategorien_add_kalender_dialog)
							.items(names)
							.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
								@Override
								public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
									/*Create cursor by title where clause - only one Event will be created if exist*/
									Cursor cur = null;
									// The selection filters on title within the chosen calendar,
									// and its latest matching event supplies the values for the
									// new category.
									cur = cr.query(CalendarContract.Events.CONTENT_URI, null, "title=? AND calendar_id=?", new String[]{names[which].toString(), Integer.toString(id)}, "dtstart DESC");
									if (cur != null) {
										/*Get Data for Event*/
										if (cur.moveToFirst()) {
											/*Values*/
											long start, ende;
											boolean isAllDay, hasAlarm;
											int reminderTime = 0;
											String ort, beschreibung;
											/*Parse Data*/
											isAllDay = (cur.getInt(cur.getColumnIndexOrThrow("allDay")) == 1);
											start = cur.getLong(cur.getColumnIndexOrThrow("dtstart"));
											ende = cur.getLong(cur.getColumnIndexOrThrow("dtend"));
											TimeZone tz = TimeZone.getDefault();
											String zone = tz.getID();
											// All-day events have their start and end passed
											// through UtilsTime.getAlldayEvent with the device's
											// default time zone id before they are stored.
											if (isAllDay) {
												start = UtilsTime.getAlldayEvent(start, zone);
												ende = UtilsTime.getAlldayEvent(ende, zone);
											}
											/*Location and Description*/
											ort = cur.getString(cur.getColumnIndexOrThrow("eventLocation"));
											beschreibung = cur.getString(cur.getColumnIndexOrThrow("description"));
											/*Reminder*/
											hasAlarm = (cur.getInt(cur.getColumnIndexOrThrow("hasAlarm")) == 1);
											// The reminder is looked up by the event's _id only
											// when hasAlarm is 1; otherwise reminderTime stays 0
											// and Alarm_1 is not set.
											if (hasAlarm)
												reminderTime = CalendarFunc.getReminderTime(cr, cur.getInt(cur.getColumnIndex("_id")));
											Kategorie k = new Kategorie();
											k.Name = names[which].toString();
											// Imported categories always start red, whatever
											// colour the event has.
											k.Farbe = Color.RED;
											k.Ort = ort;
											k.Beschreibung = beschreibung;
											if (hasAlarm)
												k.Alarm_1 = reminderTime;
											k.AllDay = (isAllDay) ? 1 : 0;
											k.Start = start;
											k.Ende = ende;
											// Keyed by the event title, so importing a title that
											// already exists as a category changes that category
											// instead of adding a second one.
											mDbKAtegorie.KategorieUpdateOrInsert(names[which].toString(), k);
											// The category adapter is set back because the empty
											// adapter may be showing before the first import.
											mRecyclerView.setAdapter(mAdapter);
											mAdapter.updateList();
											mAdapter.notifyDataSetChanged();
										}
									}
									if (cur != null) {
										cur.close();
									}
									return false;
								}
							})
							.negativeText(R.string.button_abort)
							.show();
				}
			}
		});
		md.show();
	}


	/**
	 * get all events from calendar, but only one name
	 *
	 *
	 * @param id Calendar ID
	 */
	private String[] getAllCalendarEvents(int id){

		// Returns distinct event titles of one calendar in order of first appearance, or null when
		// the query returns no cursor or no rows.
		String[] names = null;
		/*Get all Calendar Events - if exist*/
		Cursor cur = null;
		/*Kalender auswahl*/
		String[] mProjection = null;
		String mSelection = "calendar_id=?";
		String[] mSelectionArgs = { Integer.toString(id) };
		// Titles come sorted by the localized collation, so the distinct list keeps that order.
		String mSortOrder = "title COLLATE LOCALIZED";

		/*Create Cursor to load Data*/
		boolean found;
		// This query goes to the platform's Events table of the chosen calendar and loads all
		// columns.
		cur = getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI, mProjection, mSelection, mSelectionArgs, mSortOrder);
		/*Data*/
		ArrayList<String> Title = new ArrayList<String>();
		/*Parse Data*/
		if (cur != null) {
			if (cur.moveToFirst()) {
				int titleColumn = cur.getColumnIndex("title");
				// Each row is checked against all titles kept so far; for rows "Früh", "Früh",
				// "Spät" the result is {"Früh", "Spät"}. Rows whose title is null are skipped.
				for(int i=0;i<cur.getCount();i++){
					String EventTitle = cur.getString(titleColumn);
					if(EventTitle != null){
						found = false;
						for(int j=0;j<Title.size();j++){
							if(Title.get(j).equals(EventTitle)){
								found = true;
							}
						}
						if (found == false) {
							Title.add(EventTitle);
						}
					}
					// The cursor is advanced by hand once per row, so the loop counter and cursor
					// position stay in step.
					cur.moveToNext();
				}
				// If rows exist but every title is null, this yields an empty array rather than
				// null, and the second dialog opens with no items.
				names = new String [Title.size()];
				for(int i = 0; i<Title.size(); i++)
					names[i] = Title.get(i);
			}
		}
		if(cur != null)
			cur.close();

		return names;
	}

}
