package de.galrimex.Arbeitskalender.Kategorien;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Alarm.Alarm;
import de.galrimex.Arbeitskalender.Alarm.AlarmDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;

/**
 * Dieses Fenster dient der Bearbeitung der Kategorien. Wenn bereits ein Kategorienname, als Intent Extra übergeben wird,
 * dann wird diese Kategorie bearbeitet. Ansonsten wird eine neue Kategorie erstellt.
 *
 */
public class KategorienEditActivity2 extends AppCompatActivity {
	/**
	 * Extra keys read in onCreate. The first holds the category name to load.
	 */
	public static final String INTENT_KATGORIE_NAME = "kategorie_name";
	public static final String INTENT_KATEGORIE_START_FROM_MAINACTIVITY = "mainactivity";

	private String[] TAB_TITLES;

	/**
	 * Stays true unless a category with the given name is found in onCreate.
	 */
	public boolean isNewKategorie = true;
	public Kategorie mKat;
	public Alarm mAlarm;
	private KategorieDB mDb;
	private AlarmDB mAlarmDB;

	// Wird Intent verwendet, welcher im Hauptfenster les Schalter Bearbeiten gewählt wurde?
	private boolean startKategorien = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Theme.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kategorien_edit);

		// Tastatur nicht direkt einblenden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Toolbar festlegen
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(
				new IconicsDrawable(this, GoogleMaterial.Icon.gmd_edit).color(Color.WHITE).sizeDp(24));

		//  String mit Titel für die Seiten laden
		TAB_TITLES = new String[]{ getString(R.string.kategorien_edit_name), getString(R.string.edit_title_4),
				getString(R.string.kategorie_edit_pager_title_4)};

		mDb = new KategorieDB(this);
		mAlarmDB = new AlarmDB(this);

		// Titel des Fensters setzen, zudem Extra's auslesen und zuweisen; nach einer Drehung
		// die gesicherte Kategorie samt Alarm und Status übernehmen
		Object[] gesichert = (Object[])getLastCustomNonConfigurationInstance();
		if (gesichert == null) {
			if (getIntent().hasExtra(INTENT_KATGORIE_NAME)) {
				Bundle extras = getIntent().getExtras();
				String kategorie_name = extras.getString(INTENT_KATGORIE_NAME, null);
				if (kategorie_name != null) {
					// The leading spaces keep the title text away from the logo set above.
					getSupportActionBar().setTitle("  " + getString(R.string.kategorien_edit_name) + ": " + kategorie_name);
					isNewKategorie = false;

					// Kategorie auslesen
					mKat = mDb.KategorieAsKategorie(kategorie_name);

					// Alarm auslesen
					if (mKat != null) {
						// Vorhandene Kategorie
						mAlarm = mAlarmDB.getAlarm(mKat.ID);

					} else {
						// Nicht vorhandene Kategorie
						getSupportActionBar().setTitle("  " + getString(R.string.kategorien_edit_title));
						isNewKategorie = true;

						mKat = new Kategorie();
						// The new ID is the last ID plus one; for example, a last ID of 7 gives 8.
						mKat.ID = mDb.getLastKategorieID() + 1;
						mAlarm = new Alarm();
					}
				} else {
					// neue Kategorie
					getSupportActionBar().setTitle("  " + getString(R.string.kategorien_edit_title));
					isNewKategorie = true;

					mKat = new Kategorie();
					mKat.ID = mDb.getLastKategorieID() + 1;
					mAlarm = new Alarm();
				}
			} else {
				// Titel des Fensters legen und Status neuer Kategorie setzen
				getSupportActionBar().setTitle("  " + getString(R.string.kategorien_edit_title));
				isNewKategorie = true;
				mKat = new Kategorie();
				mKat.ID = mDb.getLastKategorieID() + 1; // Letzter Eintrag + eins,
				mAlarm = new Alarm();
			}

			// prüfen ob das KategorieFragment mit Extra übergeben wurde
			if (getIntent().hasExtra(INTENT_KATEGORIE_START_FROM_MAINACTIVITY)) {
				startKategorien = true;
			}
		} else {
			mKat = (Kategorie)gesichert[0];
			mAlarm = (Alarm)gesichert[1];
			isNewKategorie = (Boolean)gesichert[2];
			startKategorien = (Boolean)gesichert[3];
		}

		// TabLayout auf die View legen
		TabLayout tl = (TabLayout)findViewById(R.id.tabs);
		ViewPager vp = (ViewPager)findViewById(R.id.view_pager);
		vp.setAdapter(new MainActivityPagerAdapter(getSupportFragmentManager()));
		tl.setupWithViewPager(vp);
		vp.setCurrentItem(0);
	}

	/**
	 * Setzt das Menu an die Activity
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		//Menüeintrag Hilfe
		menu.add(Menu.NONE, 2222,
				Menu.NONE, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.getItem(0).setIcon(
				new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).color(Color.WHITE).actionBar());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 2222:
				// Hilfe Fenster anzeigen
				UtilsLoad.MessageDialog(this, R.string.kategorien_edit_help,
						getString(R.string.help), true, false);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stellt sicher, dass nur Entrys gespeichert werden, wenn zumindest einzelne Werte gefüllt sind.
	 */
	@Override
	public void onBackPressed() {
		// Only a category with a non-empty name is saved; otherwise every change is discarded.
		if (mKat != null && mKat.Name != null && mKat.Name.length() > 0 ) {
			// The category is stored first, because the alarm needs the ID returned here before it
			// can be saved.
			mAlarm.kategorie_id = mDb.KategorieUpdateOrInsert(mKat.Name, mKat);
			mAlarmDB.InsertOrUpdateAlarm(mAlarm);

			if (startKategorien){
				// Kategorien starten
				startActivity(new Intent(this, KategorieActivity.class));
			} else {
				Intent mainIntent = new Intent();
				mainIntent.putExtra("result", 1);
				this.setResult(Activity.RESULT_OK, mainIntent);
			}

			finish();
			super.onBackPressed();

		} else {
			// Daten wurden nicht gespeichert, da kein Name (Name ist notwendig) eingegeben wurden
			finish();
		}
	}

	// Kategorie, Alarm und Status sichern, solange die Activity nicht beendet wird
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (mKat != null){
			return new Object[]{mKat, mAlarm, isNewKategorie, startKategorien};
		} else {
			return super.onRetainCustomNonConfigurationInstance();
		}
	}

	private class MainActivityPagerAdapter extends FragmentPagerAdapter {

		MainActivityPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// TAB_TITLES must follow the same order as the cases in getItem.
			return TAB_TITLES[position];
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return TAB_TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position){
				case 0:
					return KategorieFragmentNormal.newInstance();
				case 1:
					return KategorieFragmentAlarm.newInstance();
				case 2:
					return KategorieFragmentZusatz.newInstance();
			}

			// Positions outside 0 to 2 fall back to the first page.
			return KategorieFragmentNormal.newInstance();
		}
	}
}
