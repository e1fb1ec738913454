/*
 * Lets the user create or edit one counter (Zaehler) of a given type for a category, using a
 * tabbed pager whose pages depend on that type. onCreate reads type, id and category from the
 * intent or the saved state. It then loads the counter from ZaehlerDB or builds a new subclass for
 * the type, and fills the tab titles that size the pager. The page fragments read and change the
 * public mZaehler field directly, so the whole screen shares one counter object. Edits reach the
 * database only on back press, and the standard pause type also gets a menu item that deletes the
 * counter.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Suggest.Suggest;
import de.galrimex.Arbeitskalender.Suggest.SuggestDB;
import de.galrimex.Arbeitskalender.Utils.Theme;

public class ZaehlerEditActivity extends AppCompatActivity {

    /**
     * Filled in onCreate according to the type; getPageTitle and getCount read it, so it must be
     * set before the adapter is attached.
     */
    private String[] TAB_TITLES;
    public static final String INTENT_ZAEHLER_TYPE = "zaehler_type";
    public static final String INTENT_ZAEHLER_ID = "zaehler_id";
    public static final String INTENT_ZAEHLER_KATEGORIE_ID = "kategorie_id";
    /**
     * These defaults apply when the intent has no matching extra: type 0, and -1 for id and
     * category. An id of -1 means no stored counter was named.
     */
    private int mZaehlerType = 0;
    private int mZaehlerID = -1;
    /**
     * A category of -99 selects the pause title and logo in onCreate, unless the type is weekend.
     */
    private int mKategorieID = -1;

    private ZaehlerDB mDbZaehler;
    /**
     * Shared with the page fragments, which cast it to the subclass for the type and write their
     * edits into it.
     */
    public Zaehler mZaehler;
    public Suggest mSuggest;

    /**
     * Read only for the standard pause type in onBackPressed. It starts false, and its package
     * visibility lets other classes in this package set it.
     */
    boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Theme.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zaehler_edit);
        // ADJUST_PAN pans the window to keep the focused field in view, and STATE_HIDDEN keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDbZaehler = new ZaehlerDB(this);
        SuggestDB mSuggestDb = new SuggestDB(this);
        KategorieDB mKatDB = new KategorieDB(this);
        /*
            Save instance state, start variables
         */
        if (savedInstanceState == null) {

            // On a fresh start each value is taken from its extra only if that extra is present; a
            // missing extra keeps the field default.
            if (getIntent().hasExtra(INTENT_ZAEHLER_TYPE)) {
                mZaehlerType = getIntent().getIntExtra(INTENT_ZAEHLER_TYPE, 0);
            }
            if (getIntent().hasExtra(INTENT_ZAEHLER_ID)) {
                mZaehlerID = getIntent().getIntExtra(INTENT_ZAEHLER_ID, -1);
            }
            if (getIntent().hasExtra(INTENT_ZAEHLER_KATEGORIE_ID)) {
                mKategorieID = getIntent().getIntExtra(INTENT_ZAEHLER_KATEGORIE_ID, -1);
            }
        } else {
            // On recreation the three values come from onSaveInstanceState; getInt yields 0 for a
            // missing key.
            mZaehlerType = savedInstanceState.getInt(INTENT_ZAEHLER_TYPE);
            mZaehlerID = savedInstanceState.getInt(INTENT_ZAEHLER_ID);
            mKategorieID = savedInstanceState.getInt(INTENT_ZAEHLER_KATEGORIE_ID);
        }

        // The weekend type takes priority: weekend with category -99 gets the weekend title, and
        // any other type with category -99 gets the pause title. Otherwise the title names the
        // category fetched from KategorieDB.
        if (mKategorieID == -99 || mZaehlerType == Zaehler.HOUR_TYPE_WEEKEND) {
            if (mZaehlerType == Zaehler.HOUR_TYPE_WEEKEND) {
                getSupportActionBar().setTitle("  " + getString(R.string.zaehler_weekend));
                getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_range).color(Color.WHITE).actionBar());
            } else {
                getSupportActionBar().setTitle("  " + getString(R.string.hours_allg_pause));
                getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_pause_circle_outline).color(Color.WHITE).actionBar());
            }
        } else {
            getSupportActionBar().setTitle("  " + getString(R.string.hours_dialog_normal_title) + " " + mKatDB.getKategorieTitle(mKategorieID));
        }

        // Without an id, a counter of this type in this category is reused when ZaehlerDB finds
        // one, instead of building a fresh object.
        if (mZaehlerID == -1) {
            //ZaehlerType Already Exists??
            mZaehler = mDbZaehler.getZaehlerFromTypeAndKategorie(mKategorieID, mZaehlerType);
            // When none is found, a subclass is chosen by type. Calendar and countdown both get
            // ZaehlerTypeContdown, standard pause gets ZaehlerTypeNormalExt, and any other
            // unmatched type falls back to ZaehlerTypeNormal.
            if (mZaehler == null) {
                //New Zaehler
                if (mZaehlerType == Zaehler.HOUR_TYPE_NORMAL) {
                    mZaehler = new ZaehlerTypeNormal();
                } else {
                    if (mZaehlerType == Zaehler.HOUR_TYPE_NORMAL_EXT) {
                        mZaehler = new ZaehlerTypeNormalExt();
                    } else {
                        if (mZaehlerType == Zaehler.HOUR_TYPE_CALENDAR) {
                            mZaehler = new ZaehlerTypeContdown();
                        } else {
                            if (mZaehlerType == Zaehler.HOUR_TYPE_COUNTDOWN) {
                                mZaehler = new ZaehlerTypeContdown();
                            } else {
                                if (mZaehlerType == Zaehler.HOUR_TYPE_STANDARD_PAUSE) {
                                    mZaehler = new ZaehlerTypeNormalExt();
                                } else {
                                    if (mZaehlerType == Zaehler.HOUR_TYPE_WEEKEND)
                                        mZaehler = new ZaehlerTypeWeekend();
                                    else
                                        mZaehler = new ZaehlerTypeNormal();
                                }
                            }
                        }
                    }
                }
                //New Instance
                mZaehler.Type = mZaehlerType;
                // The new object gets the requested type and category and is flagged isNew; in
                // this class it is only written out in onBackPressed.
                mZaehler._id_kategorie = mKategorieID;
                mZaehler.isNew = true;
            }
        } else {
            //Edit Zaehler Instance
            mZaehler = mDbZaehler.getZaehler(mZaehlerID);
            // Only this edit path loads mSuggest; on the other paths it stays null.
            mSuggest = mSuggestDb.getSuggest();
        }
        // After a configuration change the counter being edited comes back from
        // onRetainCustomNonConfigurationInstance, with the edits made so far.
        if (getLastCustomNonConfigurationInstance() != null)
            mZaehler = (Zaehler) getLastCustomNonConfigurationInstance();

        // This holds one title per page, and getCount uses the array length, so it also sets the
        // number of pages. Types 0 to 6 set titles here; 6 gets the countdown page.
        switch (mZaehlerType) {
            case Zaehler.HOUR_TYPE_NORMAL:
                TAB_TITLES = new String[]{getString(R.string.uebersicht_button_3)};
                break;
            case Zaehler.HOUR_TYPE_CALENDAR:
            case Zaehler.HOUR_TYPE_COUNTDOWN:
                TAB_TITLES = new String[]{getString(R.string.uebersicht_button_3)};
                break;
            case Zaehler.HOUR_TYPE_NORMAL_EXT:
                TAB_TITLES = new String[]{getString(R.string.uebersicht_button_3), getString(R.string.hours_dialog_normal_pausenzeit)};
                break;
            case Zaehler.HOUR_TYPE_WEEKEND:
                TAB_TITLES = new String[]{getString(R.string.zaehler_weekend)};
                break;
            case Zaehler.HOUR_TYPE_STANDARD_PAUSE:
                TAB_TITLES = new String[]{getString(R.string.hours_allg_pause)};
                break;
            // HOUR_ZUSCHLAEGE has no branch in the creation chain above, so a new counter of this
            // type is built as ZaehlerTypeNormal.
            case Zaehler.HOUR_ZUSCHLAEGE:
                TAB_TITLES = new String[]{getString(R.string.zaehler_suggest_title)};
                break;
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        final ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter asks getItem for each page by position, and the page count and titles both
        // come from TAB_TITLES set just above.
        ZaehlerActivityEditTabsManager sectionsPagerAdapter = new ZaehlerActivityEditTabsManager(getSupportFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = findViewById(R.id.fabBtn);
        fab.setVisibility(View.GONE);

        // The weekend type has a single page, so the tab strip is hidden.
        if (mZaehlerType == Zaehler.HOUR_TYPE_WEEKEND)
            tabLayout.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the standard pause type gets this action, with id 1111 matched in
        // onOptionsItemSelected. getItem(0) is that item, because nothing is added to the menu
        // before it here.
        if (mZaehlerType == Zaehler.HOUR_TYPE_STANDARD_PAUSE) {
            menu.add(Menu.NONE, 1111, Menu.NONE, R.string.main_options_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItem(0).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_delete).color(Color.WHITE).actionBar());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Deletes the counter being edited and closes the screen without the save done in
        // onBackPressed.
        if (item.getItemId() == 1111) {
            mDbZaehler.deleteZaehler(mZaehler._id, 0, true);
            finish();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The standard pause counter is written only when isChanged is true. Every other type is
        // written on each back press, even when nothing was edited.
        if (mZaehlerType == Zaehler.HOUR_TYPE_STANDARD_PAUSE) {
            if (isChanged) {
                mDbZaehler.insertOrUpdateZaehler(mZaehler);
            }
        } else {
            if (mZaehlerType != Zaehler.HOUR_TYPE_STANDARD_PAUSE)
                mDbZaehler.insertOrUpdateZaehler(mZaehler);
        }
        this.finish();
    }

    /**
     * Pages are picked by mZaehlerType and position, and a position with no page for the type
     * yields null.
     */
    private class ZaehlerActivityEditTabsManager extends FragmentPagerAdapter {

        ZaehlerActivityEditTabsManager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TAB_TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // The positions requested run from 0 to TAB_TITLES.length - 1. For example, NORMAL_EXT
            // has two titles and so shows ZaehlerFragmentNormalExt and ZaehlerFragmentPause.
            switch (mZaehlerType) {
                case Zaehler.HOUR_TYPE_NORMAL:
                    switch (position) {
                        case 0:
                            fragment = ZaehlerFragmentNormal.newInstance();
                            break;
                        case 1:
                            fragment = ZaehlerFragmentZuschlaege.newInstance(false, mZaehlerID);
                            break;
                        default:
                            fragment = null;
                    }
                    break;
                case Zaehler.HOUR_TYPE_CALENDAR:
                case Zaehler.HOUR_TYPE_COUNTDOWN:
                    if (position == 0)
                        fragment = ZaehlerFragmentCountdown.newInstance();
                    else
                        fragment = null;
                    break;
                case Zaehler.HOUR_TYPE_NORMAL_EXT:
                    switch (position) {
                        case 0:
                            fragment = ZaehlerFragmentNormalExt.newInstance();
                            break;
                        case 1:
                            fragment = ZaehlerFragmentPause.newInstance(false);
                            break;
                        case 2:
                            fragment = ZaehlerFragmentZuschlaege.newInstance(false, mZaehlerID);
                            break;
                        default:
                            fragment = null;
                    }
                    break;
                case Zaehler.HOUR_ZUSCHLAEGE:
                    if (position == 0)
                        fragment = ZaehlerFragmentZuschlaege.newInstance(true, -99);
                    else
                        fragment = null;
                    break;
                case Zaehler.HOUR_TYPE_WEEKEND:
                    if (position == 0)
                        fragment = ZaehlerFragmentWeekend.newInstance();
                    else
                        fragment = null;
                    break;
                case Zaehler.HOUR_TYPE_STANDARD_PAUSE:
                    if (position == 0)
                        fragment = ZaehlerFragmentPause.newInstance(true);
                    else
                        fragment = null;
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }

    /*
    Die Methode retten wir die Variablen
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Hands the counter, with any unsaved edits, to the recreated activity; when there is no
        // counter, the default result is returned.
        if (mZaehler != null) {
            return mZaehler;
        } else {
            return super.onRetainCustomNonConfigurationInstance();
        }
    }

    // Type, id and category come back in onCreate when the screen is built anew.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_ZAEHLER_TYPE, mZaehlerType);
        outState.putInt(INTENT_ZAEHLER_ID, mZaehlerID);
        outState.putInt(INTENT_ZAEHLER_KATEGORIE_ID, mKategorieID);
    }
}
