/*
 * Hosts the settings screen: a toolbar and a four-tab bottom navigation. Its tabs swap the
 * general, calendar, design and database settings fragments into main_content and set a matching
 * toolbar title and icon. onCreate applies the theme and stores the theme's primary and accent
 * colours in static fields that setBottomNavigation reads; it then builds the tabs, which selects
 * the first one. A fresh start carrying the restart extra jumps to the design tab. The activity
 * also receives folder choices from FolderChooserDialog, saves the path in AppPreferences and asks
 * the tagged database fragment to run CheckImportExport.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.io.File;

/**
 * Innerhalb dieser Klasse wird das Settings Layout gestartet.
 * Dieses besteht erstmal nur aus dem BottomNavigatin und startet alle vier Unterfragmente (Allgemein, Monat, Design, DB)
 *
 */
public class SettingsActivity2 extends AppCompatActivity implements FolderChooserDialog.FolderCallback
{
    // Verschiedene String zur Identifizierung von Intent Daten und Addons
    public static final String INTENT_RESTART_ACTIVITY = "activity_restart";
    public static final String ADDON_GOOGLEDRIVE = "de.galrimex.Arbeitskalender.Share.Googledrive";
    public static final String ADDON_DROPBOX = "de.galrimex.Arbeitskalender.Share.Dropbox2";
    public static final String ADDON_AMAZONCLOUDDRIVE = "de.galrimex.Arbeitskalender.Share.AmazonCloudDrive";

    // Farben des aktuellen Themes
    public static int colorPrimary, colorAscent;
    public static final int COLOR_STANDARD_BACKGROUND = Color.parseColor("#FFFFFFFF");

    /**
     * Created in onCreate. onFolderSelection writes the chosen folder through it, so it is only
     * usable after onCreate.
     */
    public AppPreferences appPref;

    private AHBottomNavigation bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        // These are static fields holding the colours of the most recently created instance. They
        // must be set before setBottomNavigation reads them.
        colorPrimary = Theme.getThemePrimaryColor(this);
        colorAscent = Theme.getThemeAccentColor(this);

        setContentView(R.layout.activity_settings);
        this.appPref = new AppPreferences(this);//Aufruf von AppPreferences

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        setBottomNavigation();

        // The restart extra switches to tab 2, the design settings, only on a fresh start and not
        // after a recreation from saved state. setBottomNavigation has already selected tab 0 just
        // before this.
        if (savedInstanceState == null)
        {
            if (getIntent().hasExtra(INTENT_RESTART_ACTIVITY))
            {
                bottomNavigation.setCurrentItem(2);
            }
        }
    }

    private void setBottomNavigation()
    {
        // The items are added in the order that gives tab positions 0 to 3, which is the numbering
        // the listener's switch relies on.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getString(R.string.settings_bottom_allgemein), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_settings).color(Color.WHITE).actionBar(), Color.WHITE);
        bottomNavigation.addItem(item1);

        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getString(R.string.home_monat), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_today).color(Color.WHITE).actionBar(), Color.WHITE);
        bottomNavigation.addItem(item2);

        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.settings_bottom_design), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_theme_light_dark).color(Color.WHITE).actionBar(), Color.WHITE);
        bottomNavigation.addItem(item3);

        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getString(R.string.settings_bottom_datenbank), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_database).color(Color.WHITE).actionBar(), Color.WHITE);
        bottomNavigation.addItem(item4);

        bottomNavigation.setDefaultBackgroundColor(colorPrimary);
        bottomNavigation.setAccentColor(colorAscent);
        bottomNavigation.setInactiveColor(Color.WHITE);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener()
        {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected)
            {
                // Each case sets the title and icon and replaces whatever fragment is in
                // main_content, so only one settings fragment is shown at a time.
                switch (position)
                {
                    case 0:
                        getSupportActionBar().setTitle("  " + getString(R.string.settings_allgemein));
                        getSupportActionBar().setIcon(new IconicsDrawable(SettingsActivity2.this, CommunityMaterial.Icon2.cmd_settings).color(Color.WHITE).actionBar());
                        getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragmentAllgemein()).commit();
                        break;
                    case 1:
                        getSupportActionBar().setIcon(new IconicsDrawable(SettingsActivity2.this, CommunityMaterial.Icon.cmd_calendar_today).color(Color.WHITE).actionBar());
                        getSupportActionBar().setTitle("  " + getString(R.string.settings_kalender));
                        getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragmentKalender()).commit();
                        break;
                    case 2:
                        getSupportActionBar().setTitle("  " + getString(R.string.settings_farben_categ1));
                        getSupportActionBar().setIcon(new IconicsDrawable(SettingsActivity2.this, CommunityMaterial.Icon2.cmd_theme_light_dark).color(Color.WHITE).actionBar());
                        getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragmentDesign()).commit();
                        break;
                     case 3:
                        getSupportActionBar().setTitle("  " + getString(R.string.settings_imex));
                        getSupportActionBar().setIcon(new IconicsDrawable(SettingsActivity2.this, CommunityMaterial.Icon.cmd_database).color(Color.WHITE).actionBar());
                        // The tag database lets onFolderSelection find this fragment later; the
                        // other three fragments are added without a tag.
                        getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragmentDatabase(), "database").commit();
                        break;
                }
                // Returning true lets the navigation accept the selected tab.
                return true;
            }
        });

        // This runs after the listener is registered, so selecting the first tab can also load the
        // general settings fragment and its title.
        bottomNavigation.setCurrentItem(0);
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, MainActivity is started explicitly and this activity is
        // finished, so back leads to the main screen.
        super.onBackPressed();
        startActivity(new Intent(SettingsActivity2.this, MainActivity.class));
        finish();
    }

    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder)
    {
        // The absolute path of the chosen folder is saved before the database fragment is asked to
        // recheck.
        appPref.setFolderDir(folder.getAbsolutePath());
        // findFragmentByTag finds the fragment only while the database tab has put it in with that
        // tag; otherwise it returns null.
        SettingsFragmentDatabase databaseFrag = (SettingsFragmentDatabase) getFragmentManager().findFragmentByTag("database");
        databaseFrag.CheckImportExport();
    }

    /**
     * Dismissing the chooser without a choice leaves the stored folder as it was.
     */
    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog)
    {
    }
}
