/*
 * Shows a worked-hours summary over an accounting year on three pages of a ViewFlipper: event
 * counts per category and month (page 0), target against worked hours per month (page 1), and a
 * day list of hours, overtime and pay for the shown period (page 2). onResume reads the counter
 * list, binds the views through INIT and calls StartLoading. StartLoading fixes the year window
 * mCalStart to mCalEnde around the shown month mCalShow, opens a progress dialog and starts run()
 * on a worker thread. run() fetches calendar events when eventsMustLoad is set, lets Calculate
 * group them by category, and lets LoadDataView1, LoadDataView2 and LoadDataView3 fill the page
 * lists, posting progress codes to handler. Code 0 brings the UI thread back to dismiss the dialog
 * and show the lists through the ShowViewNew methods, with ShowViewNew3 before ShowViewNew3List,
 * which shows the list it builds. Worker and UI thread share these fields, so StartLoading waits
 * for a running worker before it starts another.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.EmptyCardAdapter;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Sollstunden.Sollstunden;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenDB;
import de.galrimex.Arbeitskalender.Uebertrag.Uebertrag;
import de.galrimex.Arbeitskalender.Uebertrag.UebertragDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;
import de.galrimex.Arbeitskalender.Zaehler.Zaehler;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class OverviewActivity extends AppCompatActivity implements Runnable
{
	/**
	 * Children 0, 1 and 2 are the three pages, and the displayed index picks the drawer items, the
	 * title, the help text, the export and the correction mode. It is null until INIT runs, so
	 * code that runs earlier treats the state as page 0.
	 */
	ViewFlipper mFlipper;
    private AppPreferences mAppPref;
    private Thread mThread;
	/**
	 * Pause tiers of the counter row fetched with id -99 in Calculate. They replace a category's
	 * own tiers when that category has pause_standard_aktiv set. Calculate assigns it only when
	 * that row exists and never clears it, so it can still hold the tiers of an earlier load.
	 */
	private OverviewDataExt StandardPause;
	/**
	 * Day of the month on which each accounting period starts. setTitle, LoadDataView3 and
	 * ShowViewNew3 take it, clamped to the month's length, as the first day of the shown period,
	 * and 1 means plain calendar months. It is static, so it outlives the activity instance, and
	 * onCreate sets it again from the preferences.
	 */
	private static int mAbrechnungsTag; // 1-31
	/**
	 * Month at which the accounting year starts. StartLoading uses it as Calendar.MONTH for
	 * mCalStart, and the month dialog uses it as the preselected index.
	 */
	private static int mAbrechnungsJahr; // 0-11

    /**
     * Rows of page 0, one per shown category plus an optional holiday row at index 0; null when
     * Calculate found no category at all.
     */
    private ArrayList<DatenView1> mListDatenView1;
    /**
     * Twelve rows of page 1, one per month from mCalStart on; null when there are no categories or
     * the target hours are off.
     */
    private ArrayList<DatenView2> mListDatenView2;
    /**
     * One row per day with counted events in the whole window, in event order. LoadDataView3 ends
     * it with the last day it built, which is null when no event got a row.
     */
    private ArrayList<DatenView3> mListDatenView3;
    /**
     * Rows that page 2 actually shows: a summary row, week header rows, the day rows of the shown
     * period and a chart row, all built by ShowViewNew3.
     */
    private ArrayList<DatenView3> mListDatenView3Small;

    private RecyclerView mRecycleView1;
    private RecyclerView mRecycleView2;
    private RecyclerView mRecycleView3;
    private TextView mZeitMonat;
    private TextView mZeitJahr;

    private TextView mView2GesamtDiff;
    private TextView mView2GesamtIst;
    private TextView mView2GesamtSoll;

    private TextView mView2GesamtIstPlan;
    private TextView mView2GesamtDiffPlan;

    /**
     * Opened in StartLoading and kept until Close or onPause closes them; onPause also sets both
     * fields to null.
     */
    private Cursor mCursorAllCategory;
    private Cursor mCursorView3;
    private MaterialDialog materialDialog;

    /**
     * Saved date of mCalShow in milliseconds. -1 means there is no saved state, so onCreate keeps
     * today.
     */
    private long state_date = -1;
    /**
     * Saved page index, with -1 meaning none. INIT restores it on each call, because nothing
     * resets it afterwards.
     */
    private int state_flip = -1;

    /**
     * Target hours of the year in which mCalStart falls, loaded by run(). A window over two
     * calendar years uses this one set for all twelve months. A null value or MODE_OFF makes page
     * 1 show the empty card.
     */
    private Sollstunden mSollStunden;
    /**
     * Whether holidays are counted. It is read from the preferences on each setDrawer call and
     * checked by Calculate and LoadDataView1.
     */
    private boolean isFeiertag = false;
    /**
     * Twelve holiday counts, one per month from mCalStart's month on. It is refilled only when
     * isFeiertag is set, and it stays empty when there are no holiday events.
     */
    private ArrayList<Integer> Feiertage;
    /**
     * Set when the activity was started with the fromWidget extra; Close then opens MainActivity
     * before it finishes.
     */
    private boolean FromWidget = false;
    private int colorPrimary;
    private int colorAscent;

    private MaterialDialog mPD;

    /**
     * Shown month at midnight. setTitle moves its day to the period start day when mAbrechnungsTag
     * is not 1, and the month tabs and the date picker move it by whole months.
     */
    private Calendar mCalShow;
    /**
     * End of the accounting window, one year and one day after mCalStart; null makes StartLoading
     * compute it again.
     */
    private Calendar mCalEnde = null;
    /**
     * Start of the accounting window; null makes StartLoading compute it from mCalShow and fetch
     * events again.
     */
    private Calendar mCalStart = null;

    /**
     * Non-holiday calendar events of the window. It is refilled only when eventsMustLoad is set;
     * otherwise run() reuses it, including the entries Calculate already merged in it.
     */
    private ArrayList<CalendarEvents> mEventList;
    /**
     * Events the loader marked as holidays; Calculate counts them per month.
     */
    private ArrayList<CalendarEvents> mEventListFeiertag;
    /**
     * One Auswertung per category, in the order the category query returns them, plus one for each
     * event whose title matched no category.
     */
    private ArrayList<Auswertung> mDaten;
    /**
     * After Calculate this is a single Auswertung holding every event Calculate took in, in event
     * order. LoadDataView3 walks it to build the day rows.
     */
    private ArrayList<Auswertung> mDatenUnsort;
    /**
     * Corrections of whichever mode was loaded into it last. ShowViewNew3 loads the overtime ones
     * after each load, and the correction dialogs load the mode of the current page.
     */
    private ArrayList<Uebertrag> mListUebertrag;
    /**
     * Set when a display switch in the drawer changes. The next drawer close on page 1 or 2
     * reloads without fetching events and then clears it.
     */
    private boolean optionsReloadDisplay = false;

	/**
	 * When true, run() fetches the calendar events of the window again. When false, run() reuses
	 * mEventList, which is enough when only display options changed.
	 */
	boolean eventsMustLoad = false;
	private Drawer mNavDrawer;
	private Toolbar toolbar;
	private AHBottomNavigation bottomNavigation;
	private CardView mCardView2All;

    private OverviewUebertragAdapter uebertragAdapter;
    /**
     * Categories with their show flag and color, filled by KategorieAuswahlLoader.
     */
    ArrayList<UebersichtKategorieAuswahl> mListAuswahl;
    /**
     * Counters of the normal and extended modes, each group led by a header entry with Title set.
     * ShowViewNew3List checks it for an active counter to pick its empty text.
     */
    ArrayList<UebersichtKategorieAuswahl> mListZaehler;

    /**
     * Created while the activity is constructed, so it runs on the main thread's Looper. The
     * worker posts codes 3, 2 and 1 to change the progress text, and 0 once all lists are ready.
     */
    private Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {

            if (msg.what == 0)
            {
                if (mPD != null && mPD.isShowing())
                    mPD.dismiss();
                // ShowViewNew3 fills mListDatenView3Small, which ShowViewNew3List then shows, so
                // these two calls must stay in this order.
                ShowViewNew1();
                ShowViewNew2();
                ShowViewNew3();
                ShowViewNew3List();
            }
            else if (msg.what == 1)
            {
                mPD.setContent(getString(R.string.uebersicht_mes1));
            }
            else if (msg.what == 2)
            {
                mPD.setContent(getString(R.string.uebersicht_mes2));
            }
            else if (msg.what == 3)
            {
                mPD.setContent(getString(R.string.uebersicht_mes3));
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Set by ShowViewNew3 once any day of the shown period has an event. While it is false,
     * exportDatasStunden shows a message instead of the export. Nothing in this class sets it back
     * to false.
     */
    private boolean hasEvents = false;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView, so the views are inflated
		// with it.
		Theme.onActivityCreateSetTheme(this);
        // State written by onSaveInstanceState: the shown date and the page index.
        if (savedInstanceState != null)
        {
            state_date = savedInstanceState.getLong(STATE_DATE);
            state_flip = savedInstanceState.getInt(STATE_FLIPPER);
        }
		super.onCreate(savedInstanceState);
        mAppPref = new AppPreferences(this);
        this.colorPrimary = Theme.getThemePrimaryColor(this);
        this.colorAscent = Theme.getThemeAccentColor(this);

        // Launches from the widget pass this extra, and Close reads it.
        FromWidget = this.getIntent().getBooleanExtra("fromWidget", false);

        setContentView(R.layout.activity_overview);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Any failure while setting the logo is printed and ignored, so the screen still opens
        // without the logo.
        try
        {
			getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_text).color(Color.WHITE).actionBar());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		// A tap anywhere on the toolbar toggles the drawer.
		toolbar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                if (mNavDrawer.isDrawerOpen())
				{
                    mNavDrawer.closeDrawer();
				}
				else
				{
                    mNavDrawer.openDrawer();
				}
			}
		});
		// Today at midnight, unless a saved date replaces it.
		mCalShow = Calendar.getInstance();
		mCalShow.set(Calendar.HOUR_OF_DAY, 0);
		mCalShow.set(Calendar.MINUTE, 0);
		mCalShow.set(Calendar.SECOND, 0);
		mCalShow.set(Calendar.MILLISECOND, 0);
        if (state_date != -1)
            mCalShow.setTimeInMillis(state_date);

		// Both period settings come from the preferences; the day and month dialogs write them
		// back.
		mAbrechnungsTag = mAppPref.getUebersichtAbrechnung();
        mAbrechnungsJahr = mAppPref.getUebersichtAbrechnungJahr();

        // mFlipper is still null here, so the drawer gets the page 0 items; INIT and the page tabs
        // rebuild it later.
        setDrawer(savedInstanceState);
		bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

		setBottomNavigation();
	}

	/**
	 * Shows a one-time hint on the toolbar child at index 1 when that child is an image view;
	 * otherwise nothing is shown. Pressing the target or dismissing the prompt stores the
	 * first-start flag, so onResume does not show the hint again.
	 */
	private void showTapTarget1()
	{
		MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(OverviewActivity.this).setPrimaryText(R.string.kalender_show_title1).setSecondaryText(R.string.kalender_show_text1).setAnimationInterpolator(new FastOutSlowInInterpolator()).setIconDrawable(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_text).actionBar().color(Color.WHITE)).setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
		{
			@Override
			public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
			{
				if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING)
				{
					mAppPref.setFirstStartUebersicht(true);
				}
			}
		});
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		View targetView = toolbar.getChildAt(1);
		if (targetView instanceof AppCompatImageView)
		{
			builder.setTarget((AppCompatImageView) targetView);
			builder.show();
		}
	}

	/**
	 * Rebuilds the navigation drawer for the displayed page. Page 0 gets category selection and
	 * the period items, while pages 1 and 2 add export, correction and display switches. The item
	 * ids drive the click handling below, so an id changed here must change there too. Page
	 * changes and month steps call it with null, so no saved drawer state is applied again.
	 */
	private void setDrawer(Bundle savedInstanceState)
	{
        // Items of an earlier drawer are removed before the new one is built.
        if (mNavDrawer != null)
            mNavDrawer.removeAllItems();

        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withName(R.string.ueber2_kategorie_auswahl).withSelectable(false).withIcon(CommunityMaterial.Icon2.cmd_select).withIdentifier(1);
		SectionDrawerItem item2 = new SectionDrawerItem().withName(R.string.ansicht_export).withTextColor(this.colorAscent);
		PrimaryDrawerItem item3 = new PrimaryDrawerItem().withName(R.string.ansicht_export_save).withIdentifier(2).withIcon(CommunityMaterial.Icon.cmd_content_save).withSelectable(false);
		PrimaryDrawerItem item4 = new PrimaryDrawerItem().withName(R.string.ansicht_export_share).withIdentifier(3).withIcon(CommunityMaterial.Icon2.cmd_share).withSelectable(false);
		SectionDrawerItem item5 = new SectionDrawerItem().withName(R.string.widget_config_agenda_cat1).withTextColor(this.colorAscent);
		PrimaryDrawerItem item6 = new PrimaryDrawerItem().withName(R.string.ueber2_optionen_korrektur).withIdentifier(5).withSelectable(false);
        // On pages 1 and 2 this switch writes a different preference each, as set below.
        SwitchDrawerItem item7 = new SwitchDrawerItem().withName(R.string.ueber2_optionen_100).withIdentifier(6);
        SwitchDrawerItem item7_2 = new SwitchDrawerItem().withName(R.string.ueber2_soll_berechnen).withIdentifier(7);
        SwitchDrawerItem item7_3 = new SwitchDrawerItem().withName(R.string.ueber2_optionen_future).withIdentifier(8);
        SwitchDrawerItem item7_4 = new SwitchDrawerItem().withName(R.string.ueber2_optionen_diff).withIdentifier(9);
		SectionDrawerItem item9 = new SectionDrawerItem().withName(R.string.dialog_countdown_period).withTextColor(this.colorAscent);
		PrimaryDrawerItem item10 = new PrimaryDrawerItem().withName(R.string.ueber2_menu_abrechn_tag).withIdentifier(10).withIcon(GoogleMaterial.Icon.gmd_edit).withSelectable(false);
		PrimaryDrawerItem item10_2 = new PrimaryDrawerItem().withName(R.string.ueber2_menu_abrechn_monat).withIdentifier(11).withIcon(GoogleMaterial.Icon.gmd_edit).withSelectable(false);

		DrawerBuilder drawerBuilder = new DrawerBuilder();
		drawerBuilder.withActivity(this);
		drawerBuilder.withToolbar(toolbar);
		drawerBuilder.withHeader(R.layout.header);
		drawerBuilder.withHasStableIds(true);
		drawerBuilder.withTranslucentStatusBar(true);
		drawerBuilder.withActionBarDrawerToggle(false);
		drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem iDrawerItem)
			{
                // After OK the events are fetched again, because the chosen categories change what
                // gets counted.
                if (iDrawerItem.getIdentifier() == 1)
                {
                    mNavDrawer.closeDrawer();
                    new MaterialDialog.Builder(OverviewActivity.this)
                            .title(R.string.ueber2_kategorie_auswahl)
                            .adapter(new OverviewCategorySelectAdapter(OverviewActivity.this), null)
                            .positiveText(R.string.button_okay)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    eventsMustLoad = true;
                                    StartLoading();
                                }
                            }).show();
                }
				else if (iDrawerItem.getIdentifier() == 2)
				{
					if (mFlipper.getDisplayedChild() == 1)
					{
						exportDatasSoll(false, getString(R.string.settings_export));
					}
					else if (mFlipper.getDisplayedChild() == 2)
					{
						exportDatasStunden(false, getString(R.string.settings_export));
					}
				}
				else if (iDrawerItem.getIdentifier() == 3)
				{
					if (mFlipper.getDisplayedChild() == 1)
					{
						exportDatasSoll(true, getString(R.string.settings_export));
					}
					else if (mFlipper.getDisplayedChild() == 2)
					{
						exportDatasStunden(true, getString(R.string.settings_export));
					}
				}
				else if (iDrawerItem.getIdentifier() == 5)
				{
                    mNavDrawer.closeDrawer();
					if (mFlipper.getDisplayedChild() == 1)
					{
						createDialogUebertrag(Uebertrag.MODE_SOLLSTUNDEN);
					}
					else if (mFlipper.getDisplayedChild() == 2)
					{
						createDialogUebertrag(Uebertrag.MODE_UEBERSTUNDEN);
					}
				}
				else if (iDrawerItem.getIdentifier() == 10)
				{
                    mNavDrawer.closeDrawer();
					createDialogTag();
				}
				else if (iDrawerItem.getIdentifier() == 11)
				{
                    mNavDrawer.closeDrawer();
					createDialogMonat();
				}
				return true;
			}
		});
        // Before INIT the flipper is null, which also leads to the page 0 items.
        if (mFlipper != null) {
            if (mFlipper.getDisplayedChild() == 0)
                drawerBuilder.addDrawerItems(item1, item9, item10, item10_2);
            else if (mFlipper.getDisplayedChild() == 1) {
                drawerBuilder.addDrawerItems(item9, item10, item10_2, item2, item3, item4, item5, item6, item7, item7_2, item7_4);
                // Each switch shows its stored value and stores a new one only when it changes;
                // the reload waits until the drawer closes.
                item7.withChecked(mAppPref.getUebersichtMinuten100Soll());
                item7.withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem iDrawerItem, CompoundButton compoundButton, boolean isChecked) {
                        mAppPref.setUebersichtMinuten100Soll(isChecked);
                        optionsReloadDisplay = true;
                    }
                });
                item7_2.withChecked(mAppPref.getUebersichtUberstunden());
                item7_2.withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem iDrawerItem, CompoundButton compoundButton, boolean isChecked) {
                        mAppPref.setUebersichtUberstunden(isChecked);
                        optionsReloadDisplay = true;
                    }
                });
                item7_4.withChecked(mAppPref.getUebersichtSollDiff());
                item7_4.withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem iDrawerItem, CompoundButton compoundButton, boolean isChecked) {
                        mAppPref.setUebersichtSollDiff(isChecked);
                        optionsReloadDisplay = true;
                    }
                });
                // Items 5 and 6 appear on both pages, so their labels are set per page.
                item6.withName(R.string.ueber2_optionen_korrektur);
                item5.withName(getString(R.string.widget_config_agenda_cat1) + " " + getString(R.string.sollstunden));
            }
            else if (mFlipper.getDisplayedChild() == 2) {
                drawerBuilder.addDrawerItems(item9, item10, item10_2, item2, item3, item4, item5, item6, item7, item7_3);
                item7.withChecked(mAppPref.getUebersichtMinuten100());
                item7.withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem iDrawerItem, CompoundButton compoundButton, boolean isChecked) {
                        mAppPref.setUebersichtMinuten100(isChecked);
                        optionsReloadDisplay = true;
                    }
                });
                item7_3.withChecked(mAppPref.getUebersichtFutureCalculate());
                item7_3.withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IDrawerItem iDrawerItem, CompoundButton compoundButton, boolean isChecked) {
                        mAppPref.setUebersichtFutureCalculate(isChecked);
                        optionsReloadDisplay = true;
                    }
                });
                item6.withName(R.string.ueber2_optionen_korrektur_overtime);
                item5.withName(getString(R.string.widget_config_agenda_cat1) + " " + getString(R.string.uebersicht_button_3));
            }
        }
        else
            drawerBuilder.addDrawerItems(item1, item9, item10, item10_2);

		drawerBuilder.withOnDrawerListener(new Drawer.OnDrawerListener()
		{
			@Override
			public void onDrawerOpened(View view)
			{

			}

			@Override
			public void onDrawerClosed(View view)
			{
				// On the first start the drawer is open in onResume, which then skipped the
				// loading: it follows when the drawer is closed.
				if (mThread == null)
				{
					StartLoading();
					return;
				}
				if (mFlipper.getDisplayedChild() == 1 || mFlipper.getDisplayedChild() == 2)
					if (optionsReloadDisplay) {
						eventsMustLoad = false;
						StartLoading();
						optionsReloadDisplay = false;
					}
			}

			@Override
			public void onDrawerSlide(View view, float slideOffset)
			{

			}
		});
		// On the first launch the drawer opens by itself, which is the case the close listener
		// handles.
		drawerBuilder.withShowDrawerOnFirstLaunch(true);
		drawerBuilder.withSelectedItem(-1);
		if (savedInstanceState != null)
		{
			drawerBuilder.withSavedInstance(savedInstanceState);
		}
        mNavDrawer = drawerBuilder.build();

        // Read here, so each rebuild picks up a changed holiday setting.
        isFeiertag = mAppPref.getFeiertagEnable();
	}

	/**
	 * Rebuilds the bottom bar. Tabs 0 to 2 switch the flipper page, and tabs 3 and 4 move mCalShow
	 * one month forward or back and reload. A page switch only changes the title, bar and drawer,
	 * because one load fills the lists of all three pages.
	 */
	private void setBottomNavigation()
	{
        bottomNavigation.removeAllItems();
        // The listener is removed first and set again at the end, so the setCurrentItem calls
        // below run with no listener attached.
        bottomNavigation.setOnTabSelectedListener(null);

		bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.uebersicht_button_1), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_text).color(Color.WHITE).actionBar(), Color.WHITE));
		bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.sollstunden), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_multiple_check).color(Color.WHITE).actionBar(), Color.WHITE));
		bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.uebersicht_button_3), new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_text).color(Color.WHITE).actionBar(), Color.WHITE));
		bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.uebersicht_view1_title2), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).color(Color.WHITE).actionBar(), Color.WHITE));
		bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.uebersicht_view1_title2), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_minus).color(Color.WHITE).actionBar(), Color.WHITE));

        bottomNavigation.setDefaultBackgroundColor(this.colorPrimary);
        bottomNavigation.setAccentColor(this.colorAscent);
        bottomNavigation.setInactiveColor(Color.WHITE);

        bottomNavigation.setForceTint(true);
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // The highlighted tab follows the flipper page, and it is tab 0 when there is no flipper
        // yet.
        if (mFlipper != null) {
            if (mFlipper.getDisplayedChild() == 0)
                bottomNavigation.setCurrentItem(0);
            else if (mFlipper.getDisplayedChild() == 1)
                bottomNavigation.setCurrentItem(1);
            else if (mFlipper.getDisplayedChild() == 2)
                bottomNavigation.setCurrentItem(2);
        }
        else
            bottomNavigation.setCurrentItem(0);

		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener()
		{
			@Override
			public boolean onTabSelected(int position, boolean wasSelected)
			{
				switch (position)
				{
					case 0:
                        if (mFlipper != null) {
                            if (mFlipper.getDisplayedChild() != 0)
                            {
								mFlipper.setDisplayedChild(0);
							}
						}
						setDrawer(null);
                        setBottomNavigation();
						setTitle();
						return true;
					case 1:
                        if (mFlipper != null)
						{
                            if (mFlipper.getDisplayedChild() != 1)
							{
								mFlipper.setDisplayedChild(1);
							}
						}
						setDrawer(null);
                        setBottomNavigation();
                        setTitle();
						return true;
					case 2:
                        if (mFlipper != null)
						{
                            if (mFlipper.getDisplayedChild() != 2)
							{
								mFlipper.setDisplayedChild(2);
							}
						}
						setDrawer(null);
                        setBottomNavigation();
                        setTitle();
						return true;
					// A month step can leave the window; StartLoading then computes a new window
					// and fetches events. Rebuilding the bar selects the page tab again.
					case 3:
                        mCalShow.add(Calendar.MONTH, 1);
						setDrawer(null);
                        setBottomNavigation();
                        StartLoading();
						return false;
					case 4:
                        mCalShow.add(Calendar.MONTH, -1);
						setDrawer(null);
                        setBottomNavigation();
                        StartLoading();
						return false;
				}
				return true;
			}
		});
	}

    /**
     * Builds two lists: every category with its show flag and color, then the counters of the
     * normal and extended modes. Countdown counters are left out. An exception is printed and
     * leaves a list filled as far as it got.
     */
    private void KategorieAuswahlLoader()
    {
        KategorieDB db = new KategorieDB(this);
        ZaehlerDB zaehlerDB = new ZaehlerDB(this);
        Cursor c = null;
        boolean unterstrichen = false;
        boolean unterstrichen2 = false;
        // Kategorie
        try
        {
            c = db.KategorieAll(0, 0);
            mListAuswahl = new ArrayList<>();

            if (c != null)
            {
                if (c.moveToFirst() == true)
                {
                    int idxName = c.getColumnIndex("name");
                    int idxShow = c.getColumnIndex("show");
                    int idxFarbe = c.getColumnIndex("farbe");
                    int id = c.getColumnIndex(BaseColumns._ID);
                    while (c.isAfterLast() == false)
                    {
                        UebersichtKategorieAuswahl auswahl = new UebersichtKategorieAuswahl();
                        auswahl.Aktiv = c.getInt(idxShow) != 0;
                        auswahl.Name = c.getString(idxName);
                        auswahl.Farbe = c.getInt(idxFarbe);
                        auswahl.ID = c.getInt(id);
                        mListAuswahl.add(auswahl);
                        c.moveToNext();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        Cursor zaehlerCursor;
        zaehlerCursor = zaehlerDB.getZaehlerCurcor(-1);

        mListZaehler = new ArrayList<>();
        try
        {
            if (zaehlerCursor != null)
            {
                if (zaehlerCursor.moveToFirst())
                {
                    int idxKategorie = zaehlerCursor.getColumnIndex("kategorie_id");
                    int idxAktiv = zaehlerCursor.getColumnIndex("normal_aktiv");
                    int idxID = zaehlerCursor.getColumnIndex(BaseColumns._ID);
                    int idxModus = zaehlerCursor.getColumnIndex("aktiv_type");

                    do
                    {
                        UebersichtKategorieAuswahl auswahl = new UebersichtKategorieAuswahl();
                        auswahl.Aktiv = zaehlerCursor.getInt(idxAktiv) != 0;
                        auswahl.kategorieID = zaehlerCursor.getInt(idxKategorie);
                        // Each counter's name and color are looked up through the category table,
                        // so db stays open until the finally block below.
                        auswahl.Name = db.getKategorieTitle(auswahl.kategorieID);
                        auswahl.Farbe = db.getKategorieColor(auswahl.Name);
                        auswahl.ID = zaehlerCursor.getInt(idxID);
                        auswahl.Mode = zaehlerCursor.getInt(idxModus);

                        // A header entry with Title set goes in before the first counter of each
                        // mode, once per mode. Counters are not sorted here, so the grouping
                        // follows the cursor order.
                        if (auswahl.Mode != Zaehler.HOUR_TYPE_COUNTDOWN)
                        {
                            if (auswahl.Mode == Zaehler.HOUR_TYPE_NORMAL && !unterstrichen)
                            {
                                UebersichtKategorieAuswahl auswahl1 = new UebersichtKategorieAuswahl();
                                auswahl1.Title = true;
                                auswahl1.Mode = Zaehler.HOUR_TYPE_NORMAL;
                                mListZaehler.add(auswahl1);
                                unterstrichen = true;
                            }

                            if (auswahl.Mode == Zaehler.HOUR_TYPE_NORMAL_EXT && !unterstrichen2)
                            {
                                UebersichtKategorieAuswahl auswahl1 = new UebersichtKategorieAuswahl();
                                auswahl1.Title = true;
                                auswahl1.Mode = Zaehler.HOUR_TYPE_NORMAL_EXT;
                                mListZaehler.add(auswahl1);
                                unterstrichen2 = true;
                            }
                        }
                        if (auswahl.Mode == Zaehler.HOUR_TYPE_NORMAL || auswahl.Mode == Zaehler.HOUR_TYPE_NORMAL_EXT)
                            mListZaehler.add(auswahl);
                    }
                    while (zaehlerCursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (zaehlerCursor != null)
            {
                zaehlerCursor.close();
            }
            db.close();
            zaehlerDB.close();
        }
    }

	/**
	 * Binds the views and the three lists. It runs on every onResume and after the today action.
	 * When a page index was saved, it shows that page and rebuilds the bar and drawer for it.
	 */
	private void INIT()
	{
        mZeitMonat = (TextView)this.findViewById(R.id.ueber2_abrechn_zeit_monat);
        mZeitJahr = (TextView)this.findViewById(R.id.ueber2_abrechn_zeit_jahr);

		mFlipper = (ViewFlipper) findViewById(R.id.uebersicht_flipper);

		mView2GesamtDiff = (TextView) findViewById(R.id.ueber2_view2_gesamt_diff);
		mView2GesamtIst = (TextView) findViewById(R.id.ueber2_view2_gesamt_ist);
		mView2GesamtSoll = (TextView) findViewById(R.id.ueber2_view2_gesamt_soll);

		mView2GesamtIstPlan = (TextView) findViewById(R.id.ueber2_view2_gesamt_ist_plan);
		mView2GesamtDiffPlan = (TextView) findViewById(R.id.ueber2_view2_gesamt_diff_plan);

		mCardView2All = (CardView) this.findViewById(R.id.overviewCardAll);

		mRecycleView1 = (RecyclerView) findViewById(R.id.uebersicht_view1_list);
		mRecycleView1.setLayoutManager(new LinearLayoutManager(this));
		mRecycleView1.setHasFixedSize(true);

		mRecycleView2 = (RecyclerView) findViewById(R.id.uebersicht_view2_list);
		mRecycleView2.setLayoutManager(new LinearLayoutManager(this));
		mRecycleView2.setHasFixedSize(true);

		mRecycleView3 = (RecyclerView) findViewById(R.id.uebersicht_view3_list);
		mRecycleView3.setLayoutManager(new LinearLayoutManager(this));
		mRecycleView3.setHasFixedSize(true);

        if (state_flip != -1)
        {
            mFlipper.setDisplayedChild(state_flip);
			// Cleared here, but StartLoading sets it again whenever it has to compute a new
			// window, as on the first load.
			eventsMustLoad = false;
            setBottomNavigation();
            setDrawer(null);
        }
	}


	/**
	 * Lets the user pick the period start day from 1 to 31. The wheel writes mAbrechnungsTag as it
	 * turns. OK stores the day and clears the window, so StartLoading computes a new one and
	 * fetches events again.
	 */
	public void createDialogTag()
	{
        MaterialNumberPicker npNumberPicker = new MaterialNumberPicker(this);

		npNumberPicker.setMaxValue(31);
		npNumberPicker.setMinValue(1);
        npNumberPicker.setTextColor(this.colorPrimary);
        npNumberPicker.setTextSize(60);
        npNumberPicker.setBackgroundColor(Color.TRANSPARENT);
        npNumberPicker.setSeparatorColor(this.colorAscent);
        npNumberPicker.setWrapSelectorWheel(true);
        npNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker np, int oldVal, int newVal)
			{
				mAbrechnungsTag = newVal;
			}
		});
        npNumberPicker.setValue(mAbrechnungsTag);

		new MaterialDialog.Builder(this)
				.title(R.string.ueber2_menu_abrechn_tag)
				.customView(npNumberPicker, true)
				.positiveText(R.string.button_okay)
				.onPositive(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which)
					{
                        mAppPref.setUebersichtAbrechnung(mAbrechnungsTag);
                        mCalEnde = null;
                        mCalStart = null;

						StartLoading();
					}
				}).show();
	}

	/**
	 * Lists the twelve month names in the default locale so the user can choose the month that
	 * starts the accounting year; the stored month is preselected.
	 */
	public void createDialogMonat()
	{
		CharSequence[] charSequence = new CharSequence[12];

		Calendar calendar = Calendar.getInstance();
		// Day 1, so a month shorter than today's day does not roll into the next month's name.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
		for (int i = 0; i < 12; i++)
		{
			calendar.set(Calendar.MONTH, i);
			charSequence[i] = simpleDateFormat.format(calendar.getTime());
		}

		new MaterialDialog.Builder(this)
				.title(R.string.ueber2_menu_abrechn_monat)
				.items(charSequence)
				.autoDismiss(true)
				.itemsCallbackSingleChoice(mAbrechnungsJahr, new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
					{
						// The position equals Calendar.MONTH, with 0 for January. The window is
						// cleared, so the next load computes it from the new month.
						mAbrechnungsJahr = position;
                        mAppPref.setUebersichtAbrechnungJahr(mAbrechnungsJahr);
                        mCalEnde = null;
                        mCalStart = null;

						StartLoading();
						dialog.dismiss();
						return false;
					}
				})
				.show();
	}

	/**
	 * Shows the stored corrections of one mode, target hours or overtime. With none stored, it
	 * goes straight to the add dialog. Otherwise a tap on an entry edits it, OK reloads without
	 * fetching events, and the negative button adds a new entry.
	 */
	public void createDialogUebertrag(final int mode)
	{
		final UebertragDB dbUebertrag = new UebertragDB(this);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		if (mode == Uebertrag.MODE_SOLLSTUNDEN)
		{
			builder.title(R.string.ueber2_optionen_korrektur);
		}
		else if (mode == Uebertrag.MODE_UEBERSTUNDEN)
		{
			builder.title(R.string.ueber2_optionen_korrektur_overtime);
		}

        mListUebertrag = dbUebertrag.getUebertrag(mode);

		if (mListUebertrag.size() == 0)
		{
			createDialogAddUebertrag(mode, null);
			dbUebertrag.close();
		}
		else
		{
			// The tap listener reads the entry from this adapter, so uebertragAdapter must belong
			// to the dialog that is showing.
			uebertragAdapter = new OverviewUebertragAdapter(this, mListUebertrag, mode, onItemClickListener);
			builder.adapter(uebertragAdapter, null);

			builder.positiveText(R.string.button_okay);
			builder.onPositive(new MaterialDialog.SingleButtonCallback()
			{
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which)
				{
					dialog.dismiss();
					eventsMustLoad = false;
					StartLoading();
				}
			});
			builder.negativeText(R.string.ueber2_optionen_ubertrag_hinzu);
			builder.onNegative(new MaterialDialog.SingleButtonCallback()
			{
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which)
				{
					dialog.dismiss();
					createDialogAddUebertrag(mode, null);
				}
			});
            // Kept in a field so a tap on an entry can close this dialog before the edit dialog
            // opens.
            materialDialog = builder.build();
			materialDialog.show();
		}
	}

	/**
	 * Opens the edit dialog for the tapped entry, in the mode of the current page.
	 */
	private OverviewUebertragAdapter.OnItemClickListener onItemClickListener = new OverviewUebertragAdapter.OnItemClickListener()
	{
		@Override
		public void onItemClick(int position)
		{
            if (materialDialog != null && materialDialog.isShowing())
            {
                materialDialog.dismiss();
            }

			if (mFlipper.getDisplayedChild() == 1)
			{
				createDialogAddUebertrag(Uebertrag.MODE_SOLLSTUNDEN, uebertragAdapter.getList().get(position));
			}
			else if (mFlipper.getDisplayedChild() == 2)
			{
				createDialogAddUebertrag(Uebertrag.MODE_UEBERSTUNDEN, uebertragAdapter.getList().get(position));
			}
		}

	};



	/**
	 * Adds a correction, or edits a copy of uber when one is given. A negative hour count is
	 * stored in std, while a negative amount under one hour is entered as hours "-0" and stored as
	 * std 0 with a negative min. Example: "-0" and 45 gives std 0 and min -45, which counts as -45
	 * minutes; "-2" and 30 gives std -2 and min 30, which counts as -2 h 30. After saving, the
	 * list dialog of the mode opens again.
	 */
	private void createDialogAddUebertrag(int mode, Uebertrag uber)
	{
		final UebertragDB uebertragDB = new UebertragDB(this);
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		// The entry's fields go into a new object; ub.id keeps the row that an update writes.
		final Uebertrag ub = new Uebertrag();
		if (uber != null)
		{
			ub.date = uber.date;
			ub.id = uber.id;
			ub.min = uber.min;
			ub.std = uber.std;
			ub.mode = uber.mode;
		}

		View customView = getLayoutInflater().inflate(R.layout.dialog_uebertrag_add, new LinearLayout(this), false);
		final DatePicker dp = customView.findViewById(R.id.uebertrag_add_date);
		final TextInputEditText editHour = customView.findViewById(R.id.uebertrag_add_hour);
		final TextInputEditText editMinute = customView.findViewById(R.id.uebertrag_add_minute);
		if (uber != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ub.date);
			dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            // A negative min stands for an amount under one hour. It is shown as hours "-0" with
            // the positive minutes, the form the OK handler reads back.
            long negativ = ub.min;
            if (negativ < 0)
            {
                editHour.setText("-" + 0);
                editMinute.setText(String.valueOf(negativ * -1));
            }
            else
            {
                editHour.setText(String.valueOf(ub.std));
                editMinute.setText(String.valueOf(ub.min));
            }
		}
		builder.customView(customView, false);
		builder.positiveText(R.string.button_okay);
		builder.onPositive(new MaterialDialog.SingleButtonCallback()
		{
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				dialog.dismiss();
				// The date comes from the picker, and the time of day stays the current time.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MONTH, (dp.getMonth()));
				cal.set(Calendar.YEAR, dp.getYear());
				cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

				boolean negativ = false;
				try
				{
					// "-0" parses as 0, so the sign is read from the text before parsing.
					if (editHour.getText().toString().trim().equals("-" + 0))
					{
						negativ = true;
					}

					// An empty or non-numeric field becomes 0.
					ub.std = Integer.valueOf(editHour.getText().toString());
				}
				catch (NumberFormatException e)
				{
					e.getLocalizedMessage();
					ub.std = 0;
				}
				try
				{
					ub.min = Integer.valueOf(editMinute.getText().toString());
				}
				catch (NumberFormatException e)
				{
					e.getLocalizedMessage();
					ub.min = 0;
				}
                // Only min carries the sign when the hours were "-0"; a negative hour count keeps
                // a positive min.
                if (negativ)
                    ub.min = ub.min * -1;

				ub.mode = mode;
				ub.date = cal.getTimeInMillis();

				// Without a given entry the copy is inserted; otherwise the row with ub.id is
				// updated.
				if (uber == null)
				{
					uebertragDB.UebertragInsert(ub);
				}
				else
				{
					uebertragDB.UebertragUpdate(ub.id, ub);
				}
				createDialogUebertrag(mode);
				uebertragDB.close();
			}
		});
		builder.negativeText(R.string.button_abort);
		builder.onNegative(new MaterialDialog.SingleButtonCallback()
		{
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				dialog.dismiss();
                // Cancel goes back to the list only when this mode has stored entries, so
                // cancelling the very first add ends the dialogs.
                mListUebertrag = uebertragDB.getUebertrag(mode);
				if (mListUebertrag.size() > 0)
				{
					createDialogUebertrag(mode);
				}
			}
		});
		builder.show();
	}


	/**
	 * Exports page 1. The chosen index, in the list order text then CSV, goes to OverviewExport
	 * together with the twelve month rows and the year label as the date. mListDatenView2 is
	 * passed as it is, including null when target hours are off.
	 */
	public void exportDatasSoll(final boolean share, String title)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(OverviewActivity.this);
		dialog.setTitle(title);
		CharSequence[] cs = {getString(R.string.uebersicht_export_text), getString(R.string.uebersicht_export_cvs)};
		dialog.setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				OverviewExport export = new OverviewExport(OverviewActivity.this, which);
				export.setShareData(share);
				export.setDate(mZeitJahr.getText().toString());
				export.StartExportSollstunden(mListDatenView2);
			}
		});
		dialog.show();
	}


	/**
	 * Exports page 2 once any day of the shown period has an event. It passes every day row of the
	 * window, the window bounds, the shown month and mListUebertrag. It also passes a money flag,
	 * set when any category has pay turned on.
	 */
	public void exportDatasStunden(final boolean share, String title)
	{
        if (hasEvents)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(OverviewActivity.this);
            dialog.setTitle(title);
            CharSequence[] cs = {getString(R.string.uebersicht_export_text), getString(R.string.uebersicht_export_cvs)};
            dialog.setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OverviewExport export = new OverviewExport(OverviewActivity.this, which);
                    export.setShareData(share);

                    boolean money = false;
                    for (int i = 0; i < mDaten.size(); i++) {
                        if (mDaten.get(i).DataNor != null) {
                            if (mDaten.get(i).DataNor.money)
                                money = true;
                        }
                        if (mDaten.get(i).DataExt != null) {
                            if (mDaten.get(i).DataExt.money_aktiv)
                                money = true;
                        }
                    }
                    export.setDate(mZeitMonat.getText().toString());
                    export.StartExportStunden(mListDatenView3, money, mCalStart, mCalShow, mCalEnde, mListUebertrag);
                }
            });
            dialog.show();
        }
        else
        {
            UtilsLoad.MessageBox(OverviewActivity.this, R.string.ueber2_view3_empty, Toast.LENGTH_LONG);
        }
	}

	/**
	 * Sets the page title and the two period labels. With mAbrechnungsTag at 1 the labels show
	 * calendar months; otherwise it moves mCalShow to the period start day and shows from-to dates
	 * in the agenda format. When the label views are not bound yet, the period goes to the toolbar
	 * subtitle instead.
	 */
	private void setTitle()
	{
        if (mFlipper != null) {
            if (mFlipper.getDisplayedChild() == 0) {
                try {
                    getSupportActionBar().setTitle("  " + getString(R.string.home_uebersicht));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mFlipper.getDisplayedChild() == 1) {
                try {
                    getSupportActionBar().setTitle("  " + getString(R.string.sollstunden));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mFlipper.getDisplayedChild() == 2) {
                try {
                    getSupportActionBar().setTitle("  " + getString(R.string.uebersicht_button_3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

		if (mAbrechnungsTag == 1)
		{
			Date mMonthShow = mCalShow.getTime();
			SimpleDateFormat formatterMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
			if (mZeitMonat != null)
			{
				mZeitMonat.setText(formatterMonth.format(mMonthShow) + " " + Integer.toString(mCalShow.get(Calendar.YEAR)));
			}
			else
			{
				try
				{
					getSupportActionBar().setSubtitle("  " + formatterMonth.format(mMonthShow) + " " + Integer.toString(mCalShow.get(Calendar.YEAR)));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// When no window exists yet, the start label begins at the shown month.
			if (mCalStart == null)
			{
				mCalStart = Calendar.getInstance();
				mCalStart.setTimeInMillis(mCalShow.getTimeInMillis());
			}
			Date mMonthStart = mCalStart.getTime();
			SimpleDateFormat formatterMonthStart = new SimpleDateFormat("MMM", Locale.getDefault());
			String zeit = formatterMonthStart.format(mMonthStart) + " " + Integer.toString(mCalStart.get(Calendar.YEAR)) + " - ";
			// mCalEnde lies one year and one day after mCalStart, so ten days back lands in the
			// window's last month. Example: start 1 Jan 2024 gives end 2 Jan 2025 and a label end
			// of 23 Dec 2024, shown as Dec 2024. With mCalEnde null, the catch leaves the label
			// ending in " - ".
			try
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mCalEnde.getTimeInMillis());
				cal.add(Calendar.DAY_OF_YEAR, -10);
				zeit += formatterMonthStart.format(cal.getTime()) + " " + Integer.toString(cal.get(Calendar.YEAR));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (mZeitJahr != null)
			{
				mZeitJahr.setText(zeit);
			}
		}
		else
		{
			boolean schalt = new GregorianCalendar().isLeapYear(mCalShow.get(Calendar.YEAR));
            int monatEnde = mCalShow.getActualMaximum(Calendar.DAY_OF_MONTH);

            // A day past the month's end is clamped; for example, day 31 in April gives 30 April.
            if (monatEnde < mAbrechnungsTag) {
                mCalShow.set(Calendar.DAY_OF_MONTH, mCalShow.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                mCalShow.set(Calendar.DAY_OF_MONTH, mAbrechnungsTag);
            }

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mCalShow.getTimeInMillis());
			if (mAbrechnungsTag > 28 && mCalShow.get(Calendar.MONTH) == 0)
			{
				cal.add(Calendar.MONTH, 1);
				if (schalt)
				{
					cal.set(Calendar.DAY_OF_MONTH, 29);
				}
				else
				{
					cal.set(Calendar.DAY_OF_MONTH, 28);
				}
			}
			else
			{
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}

			// The agenda format from the preferences loses its leading weekday part and uses short
			// month names.
			String dateFormat = mAppPref.getDateFormatAgenda();
			dateFormat = dateFormat.replace("EEEE ,", "");
			dateFormat = dateFormat.replace("MMMM", "MMM");

			Date mMonthShow = mCalShow.getTime();
			SimpleDateFormat formatterMonth = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String text1 = formatterMonth.format(mMonthShow);

			// The period ends one second before the same day of the next month. Example: day 15
			// with mCalShow on 15 Mar 00:00 ends at 14 Apr 23:59:59, so the label runs from 15 Mar
			// to 14 Apr.
			Calendar mCalZeit = Calendar.getInstance();
			mCalZeit.setTimeInMillis(mCalShow.getTimeInMillis());
			mCalZeit.add(Calendar.MONTH, 1);
			mCalZeit.add(Calendar.SECOND, -1);
			Date mMonthEnd = mCalZeit.getTime();
			String text2 = formatterMonth.format(mMonthEnd);

			if (mZeitMonat != null)
			{
				mZeitMonat.setText(text1 + " - " + text2);
			}
			else
			{
				try
				{
					getSupportActionBar().setSubtitle("  " + text1 + " - " + text2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// This branch needs mCalStart and mCalEnde to be set, as StartLoading does before it
			// calls this method.
			Date mJahrStart = mCalStart.getTime();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String text3 = simpleDateFormat.format(mJahrStart) + "  - ";

			// Two days back from mCalEnde gives the day before the start of the next year.
			// Example: start 15 Mar 2024 gives end 16 Mar 2025, and the label ends on 14 Mar 2025.
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(mCalEnde.getTimeInMillis());
			cal2.add(Calendar.DAY_OF_YEAR, -2);
			String text4 = text3 + simpleDateFormat.format(cal2.getTime());
			if (mZeitJahr != null)
			{
				mZeitJahr.setText(text4);
			}
		}
	}

	/**
	 * Ends the activity from the back key. It dismisses the progress dialog, closes the cursors
	 * and, when started from the widget, opens MainActivity first.
	 */
	private void Close()
	{
        if (mPD != null && mPD.isShowing())
            mPD.dismiss();

        if (mCursorView3 != null)
            mCursorView3.close();
        if (mCursorAllCategory != null)
            mCursorAllCategory.close();

		if (FromWidget)
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}


	/**
	 * Fixes the accounting window around mCalShow, shows the progress dialog, updates the labels
	 * and starts a new worker. The window starts on day mAbrechnungsTag of month mAbrechnungsJahr
	 * in mCalShow's year, one year earlier when that date lies after mCalShow, and ends one year
	 * and one day later. Example: shown 10 Feb 2025 with start month 3 (April) and day 1 gives 1
	 * Apr 2024 to 2 Apr 2025. It runs on the UI thread and blocks it while an earlier worker is
	 * still running.
	 */
	private void StartLoading()
	{
		// True when the window is computed in this call; it is then not computed again below, and
		// events are fetched.
		boolean mCalVerschoben = false;

		// A load still running finishes first, as both would fill the same lists; its result is
		// not shown, this load's follows.
		if (mThread != null)
		{
			try
			{
				mThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			handler.removeMessages(0);
		}

		if (mCalStart == null)
		{
			mCalStart = Calendar.getInstance();
			mCalStart.setTimeInMillis(mCalShow.getTimeInMillis());

			// A day past the month's end carries over in the lenient Calendar, so 31 April becomes
			// 1 May.
			mCalStart.set(Calendar.MONTH, mAbrechnungsJahr);
			mCalStart.set(Calendar.DAY_OF_MONTH, mAbrechnungsTag);
			mCalStart.set(Calendar.HOUR_OF_DAY, 0);
			mCalStart.set(Calendar.MINUTE, 0);
			mCalStart.set(Calendar.SECOND, 0);

			// compareTo gives 1 when mCalStart lies after mCalShow.
			if (mCalStart.compareTo(mCalShow) == 1)
			{
				mCalStart.add(Calendar.YEAR, -1);
			}
			mCalVerschoben = true;
		}

		if (mCalEnde == null)
		{
			mCalEnde = Calendar.getInstance();
			mCalEnde.setTimeInMillis(mCalStart.getTimeInMillis());
			mCalEnde.add(Calendar.YEAR, 1);
			mCalEnde.add(Calendar.DAY_OF_YEAR, 1);
		}


		// A shown month inside the window keeps the window, and both bounds count as inside.
		if (mCalShow.getTimeInMillis() >= mCalStart.getTimeInMillis())
		{
			// Past the end, a window kept from an earlier load moves to the year around mCalShow,
			// and events are fetched again.
			if (mCalShow.getTimeInMillis() > mCalEnde.getTimeInMillis())
			{
				if (!mCalVerschoben)
				{
					mCalStart.setTimeInMillis(mCalShow.getTimeInMillis());

					mCalStart.set(Calendar.MONTH, mAbrechnungsJahr);
					mCalStart.set(Calendar.DAY_OF_MONTH, mAbrechnungsTag);
					mCalStart.set(Calendar.HOUR_OF_DAY, 0);
					mCalStart.set(Calendar.MINUTE, 0);
					mCalStart.set(Calendar.SECOND, 0);

					if (mCalStart.compareTo(mCalShow) == 1)
					{
						mCalStart.add(Calendar.YEAR, -1);
					}

					mCalEnde.setTimeInMillis(mCalStart.getTimeInMillis());
					mCalEnde.add(Calendar.YEAR, 1);
					mCalEnde.add(Calendar.DAY_OF_YEAR, 1);
					eventsMustLoad = true;
				}
			}
		}
		else
		{
			// Before the start, the window moves backwards in the same way.
			if (!mCalVerschoben)
			{
				mCalStart.setTimeInMillis(mCalShow.getTimeInMillis());

				mCalStart.set(Calendar.MONTH, mAbrechnungsJahr);
				mCalStart.set(Calendar.DAY_OF_MONTH, mAbrechnungsTag);
				mCalStart.set(Calendar.HOUR_OF_DAY, 0);
				mCalStart.set(Calendar.MINUTE, 0);
				mCalStart.set(Calendar.SECOND, 0);

				if (mCalStart.compareTo(mCalShow) == 1)
				{
					mCalStart.add(Calendar.YEAR, -1);
				}

				mCalEnde.setTimeInMillis(mCalStart.getTimeInMillis());
				mCalEnde.add(Calendar.YEAR, 1);
				mCalEnde.add(Calendar.DAY_OF_YEAR, 1);
				eventsMustLoad = true;
			}
		}



        if (mCalVerschoben == true) {
            eventsMustLoad = true;
        }

        KategorieDB db = new KategorieDB(this);
        ZaehlerDB zaehlerDB = new ZaehlerDB(this);
        // Both cursors stay in fields until onPause or Close closes them.
        mCursorAllCategory = db.KategorieAll(2, 0);
        mCursorView3 = zaehlerDB.ZaehlerAllAktivType(Zaehler.HOUR_TYPE_NORMAL);

		// An indeterminate dialog. run() passes it to the event loader, and the handler changes
		// its text.
		mPD = new MaterialDialog.Builder(this)
				.title(R.string.uebersicht_load_title)
				.content(R.string.uebersicht_mes4)
				.progress(true, 0)
				.build();
		mPD.show();

        // setTitle reads mCalStart and mCalEnde, so it must run after they are set above. It sets
        // the day of mCalShow, so it runs before the worker thread that reads mCalShow.
        setTitle();

		// A new Thread is created each time; the one in mThread is the one the next StartLoading
		// waits for and onPause interrupts.
		mThread = new Thread(this);
		mThread.start();
        db.close();
        zaehlerDB.close();
	}

	/**
	 * Worker body. It fetches events when asked and loads the target hours of mCalStart's year.
	 * Then it runs Calculate and the three LoadDataView methods in that order, each after a
	 * progress code to handler. It does not touch views directly: LoadDataView2 goes through
	 * runOnUiThread, and code 0 hands the display over to the UI thread.
	 */
	@Override
	public void run()
	{
		// Prepares a Looper for this worker thread. Looper.loop is never called, so nothing posted
		// to that Looper runs.
		Looper.prepare();

        if (eventsMustLoad)
        {
            // Cleared before loading, so a reload asked for meanwhile is not lost.
            eventsMustLoad = false;
            // One query per day of the window; the events of the holiday calendar come marked
            // as holidays and are kept apart.
            CalendarViewLoader loader = new CalendarViewLoader(this, null, null, null, false);
            loader.setTimeRange(mCalStart, null);
            // Counts the days from mCalStart up to mCalEnde; for example, 1 Jan 2025 to 2 Jan 2026
            // gives 366.
            int tage = 0;
            Calendar tag = Calendar.getInstance();
            tag.setTimeInMillis(mCalStart.getTimeInMillis());
            while (tag.before(mCalEnde)) {
                tag.add(Calendar.DAY_OF_MONTH, 1);
                tage++;
            }
            mEventList = new ArrayList<>();
            mEventListFeiertag = new ArrayList<>();
            for (CalendarEvents ev : loader.getEventListWithDialogUpdate(tage, this, mPD)) {
                if (ev.isHoliday)
                    mEventListFeiertag.add(ev);
                else
                    mEventList.add(ev);
            }
        }


        // Read on each load, so changed target hours show after any reload.
        SollstundenDB db = new SollstundenDB(this);
        mSollStunden = db.getSollStunden(mCalStart.get(Calendar.YEAR));
        db.close();

		// Codes 3, 2 and 1 only set the dialog text; 0 shows the results.
		handler.sendEmptyMessage(3);
		Calculate();
		handler.sendEmptyMessage(3);
		LoadDataView1();
		handler.sendEmptyMessage(2);
		LoadDataView2();
		handler.sendEmptyMessage(1);
		LoadDataView3();
		handler.sendEmptyMessage(0);

	}

    /**
     * Groups the events into mDaten by category title and into the single mDatenUnsort entry, and
     * attaches each category's counter settings. It also reads the standard pause tiers and counts
     * holidays per month. It runs on the worker before the LoadDataView methods, which read
     * everything it builds.
     */
    private void Calculate()
    {
        KategorieDB db = new KategorieDB(this);
        ZaehlerDB zaehlerDB = new ZaehlerDB(this);
        mDaten = new ArrayList<>();
        mDatenUnsort = new ArrayList<>();

        // Cursor all categories
        Cursor cursor = null;
        try
        {
            cursor = db.KategorieAll(2, 0);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    for (int i = 0; i < cursor.getCount(); i++)
                    {
                        Auswertung auswertung = new Auswertung();
                        auswertung.EventTitle = cursor.getString(cursor.getColumnIndex("name"));
                        auswertung.isShow = cursor.getInt(cursor.getColumnIndex("show")) == 0 ? false : true;
                        auswertung.KatColor = cursor.getInt(cursor.getColumnIndex("farbe"));
                        mDaten.add(auswertung);
                        cursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // This entry collects every event taken in, in event order.
        Auswertung auswertung = new Auswertung();
        mDatenUnsort.add(auswertung);

        if (mEventList != null)
        {
            if (mEventList.size() > 0)
            {
                Calendar mCalTemp = Calendar.getInstance();
                Calendar mCalTemp2 = Calendar.getInstance();

                for (int i = 0; i < mEventList.size(); i++)
                {
                    // Events already merged into the event before them are skipped.
                    if (!mEventList.get(i).isCalc)
                    {
                        mCalTemp.setTimeInMillis(mEventList.get(i).EVENT_START);

                        // An event followed directly by one with the same title on the same
                        // calendar day takes over that event's duration. Example: 08:00-12:00 and
                        // 13:00-17:00 become 08:00-16:00, and the second is flagged isCalc. Only
                        // the directly following event is compared, so same-day events must be
                        // adjacent in mEventList. A reused list is merged already: its flagged
                        // second event keeps the first from growing again.
                        if ((mEventList.size() - 1) > i && !mEventList.get(i + 1).isCalc)
                        {
                            if (mEventList.get(i).EVENT_TITLE.equals(mEventList.get(i + 1).EVENT_TITLE))
                            {
                                mCalTemp2.setTimeInMillis(mEventList.get(i + 1).EVENT_START);
                                if (mCalTemp.get(Calendar.YEAR) == mCalTemp2.get(Calendar.YEAR))
                                {
                                    if (mCalTemp.get(Calendar.MONTH) == mCalTemp2.get(Calendar.MONTH))
                                    {
                                        if (mCalTemp.get(Calendar.DAY_OF_MONTH) == mCalTemp2.get(Calendar.DAY_OF_MONTH))
                                        {
                                            long summeStunden = mEventList.get(i + 1).EVENT_ENDE - mEventList.get(i + 1).EVENT_START;
                                            mEventList.get(i).EVENT_ENDE += summeStunden;
                                            mEventList.get(i + 1).isCalc = true;
                                        }
                                    }
                                }
                            }
                        }

                        boolean found = false;
                        // The loop does not stop at the first match. With two categories of the
                        // same name, the event goes to both, and into mDatenUnsort once per match.
                        for (int j = 0; j < mDaten.size(); j++)
                        {
                            if (mDaten.get(j).EventTitle.equals(mEventList.get(i).EVENT_TITLE))
                            {
                                mDaten.get(j).Add(mEventList.get(i));
                                mDatenUnsort.get(0).Add(mEventList.get(i));
                                found = true;
                            }
                        }
                        // An event whose title matches no category gets an Auswertung of its own
                        // and still goes into mDatenUnsort. That Auswertung keeps the empty
                        // EventTitle and isShow false. So page 0 does not list it, the next event
                        // with that title gets yet another one, and LoadDataView3 builds no day
                        // row for it.
                        if (found == false)
                        {
                            Auswertung newKategory = new Auswertung();
                            newKategory.Add(mEventList.get(i));
                            mDaten.add(newKategory);

                            mDatenUnsort.get(0).Add(mEventList.get(i));
                        }
                    }
                }


				if (mDaten.size() > 0)
				{

                    // For each category the counters with its id are read, and a later counter of
                    // the same mode replaces an earlier one.
                    for (int i = 0; i < mDaten.size(); i++)
                    {
						Cursor zaehlerCursor = null;
                        zaehlerCursor = zaehlerDB.getZaehlerCursor(db.getKategorieID(mDaten.get(i).EventTitle));

						try
						{
							if (zaehlerCursor != null)
							{
								if (zaehlerCursor.moveToFirst())
								{
									// Columns are read by position, so the cursor's column order
									// must stay as used here.
									for (int j = 0; j < zaehlerCursor.getCount(); j++)
									{
										// Normale Berechnung
										if (zaehlerCursor.getInt(2) == Zaehler.HOUR_TYPE_NORMAL)
										{
                                            OverviewDataNormal normal = new OverviewDataNormal();
                                            normal.hour = zaehlerCursor.getInt(10);
                                            normal.minute = zaehlerCursor.getInt(11);
                                            normal.money = (zaehlerCursor.getInt(6) == 1 ? true : false);
                                            normal.money_normal = zaehlerCursor.getDouble(7);
                                            normal.money_ueber = zaehlerCursor.getDouble(8);
                                            normal.pause = (zaehlerCursor.getInt(4) == 1 ? true : false);
                                            normal.pause_t = zaehlerCursor.getInt(5);
                                            normal.ueber_t = zaehlerCursor.getInt(9);
                                            normal.aktiv = (zaehlerCursor.getInt(3) == 1 ? true : false);

                                            mDaten.get(i).DataNor = normal;
                                        }
										// Zähler - Tage Berechnung
										else if (zaehlerCursor.getInt(2) == Zaehler.HOUR_TYPE_COUNTDOWN)
										{
                                            mDaten.get(i).DataCount = new OverviewDataCount();

                                            mDaten.get(i).DataCount.aktiv_type = zaehlerCursor.getInt(4);
                                            mDaten.get(i).DataCount.aktiv = (zaehlerCursor.getInt(3) == 1 ? true : false);
                                            mDaten.get(i).DataCount.tage = zaehlerCursor.getInt(5);
                                            // Both countdown fields come from the same column.
                                            mDaten.get(i).DataCount.monat_jahr = zaehlerCursor.getInt(5);
                                        }
										// Erweiterte Berechnung
										else if (zaehlerCursor.getInt(2) == Zaehler.HOUR_TYPE_NORMAL_EXT)
										{
                                            mDaten.get(i).DataExt = new OverviewDataExt();

                                            mDaten.get(i).DataExt.money_aktiv = (zaehlerCursor.getInt(6) == 1 ? true : false);
                                            mDaten.get(i).DataExt.money_normal = zaehlerCursor.getDouble(7);
                                            mDaten.get(i).DataExt.money_ueber = zaehlerCursor.getDouble(8);
                                            mDaten.get(i).DataExt.pause_aktiv = (zaehlerCursor.getInt(4) == 1 ? true : false);
                                            mDaten.get(i).DataExt.pause_t1 = zaehlerCursor.getInt(5);
                                            mDaten.get(i).DataExt.pause_t2 = zaehlerCursor.getInt(13);
                                            mDaten.get(i).DataExt.pause_t3 = zaehlerCursor.getInt(14);
                                            mDaten.get(i).DataExt.zusaetzliche_zeit = zaehlerCursor.getInt(22);

                                            long mT1 = zaehlerCursor.getLong(15);
                                            // -99 marks an unset time, and the field then keeps
                                            // the value OverviewDataExt starts with.
                                            if (mT1 != -99)
                                                mDaten.get(i).DataExt.pause_time1 = mT1;

                                            long mT2 = zaehlerCursor.getLong(16);
                                            if (mT2 != -99)
                                                mDaten.get(i).DataExt.pause_time2 = mT2;

                                            long mT3 = zaehlerCursor.getLong(17);
                                            if (mT3 != -99)
                                                mDaten.get(i).DataExt.pause_time3 = mT3;

                                            long mT4 = zaehlerCursor.getLong(12);
                                            if (mT4 != -99)
                                                mDaten.get(i).DataExt.ueber_ab_wann = mT4;

                                            mDaten.get(i).DataExt.ueber_aktiv = (zaehlerCursor.getInt(9) == 1 ? true : false);
                                            mDaten.get(i).DataExt.aktiv = (zaehlerCursor.getInt(3) == 1 ? true : false);
                                            mDaten.get(i).DataExt.pause_standard_aktiv = (zaehlerCursor.getInt(18) == 1 ? true : false);
                                        }
                                        zaehlerCursor.moveToNext();
                                    }
                                }
                            }
						} finally {
                            if (zaehlerCursor != null)
                                zaehlerCursor.close();
                        }
                    }

					// Id -99 gives the row of the standard pause; only its tiers and thresholds
					// are read.
					Cursor zaehlerCursor = zaehlerDB.getZaehlerCursor(-99);
					try
					{
						if (zaehlerCursor != null)
						{
							if (zaehlerCursor.moveToFirst())
							{
								StandardPause = new OverviewDataExt();

                                StandardPause.pause_t1 = zaehlerCursor.getInt(5);
                                StandardPause.pause_t2 = zaehlerCursor.getInt(13);
                                StandardPause.pause_t3 = zaehlerCursor.getInt(14);

                                long mT1 = zaehlerCursor.getLong(15);
                                if (mT1 != -99)
                                    StandardPause.pause_time1 = mT1;

                                long mT2 = zaehlerCursor.getLong(16);
                                if (mT2 != -99)
                                    StandardPause.pause_time2 = mT2;

                                long mT3 = zaehlerCursor.getLong(17);
                                if (mT3 != -99)
                                    StandardPause.pause_time3 = mT3;
                            }
                        }
                    }
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
					    if (zaehlerCursor != null) {
                            zaehlerCursor.close();
                        }

					}

				}
                db.close();
                zaehlerDB.close();
            }
        }

        // Holidays are counted only when the holiday setting is on.
        if (isFeiertag)
        {
            Feiertage = new ArrayList<>();

			if (mEventListFeiertag != null)
			{
                if (mEventListFeiertag.size() > 0)
                {
                    // Holidays are counted per window month, matching both year and month.
                    // Example: a window from April 2024 counts April 2024 at index 0 and March
                    // 2025 at index 11.
                    int[] z = new int[12];
                    Calendar cal = Calendar.getInstance();
                    Calendar mCalendarM1 = Calendar.getInstance();
                    mCalendarM1.setTimeInMillis(mCalStart.getTimeInMillis());

                    for (int i = 0; i < 12; i++)
                    {
                        for (int j = 0; j < mEventListFeiertag.size(); j++)
                        {
                            cal.setTimeInMillis(mEventListFeiertag.get(j).EVENT_START);
                            if (cal.get(Calendar.YEAR) == mCalendarM1.get(Calendar.YEAR))
                            {
                                if (cal.get(Calendar.MONTH) == mCalendarM1.get(Calendar.MONTH))
                                {
                                    z[i] += 1;
                                }
                            }
                        }
                        mCalendarM1.add(Calendar.MONTH, 1);
                    }

                    for (int i = 0; i < 12; i++)
                    {
                        Feiertage.add(z[i]);
                    }
                }
            }
        }
    }

    /**
     * Builds the page 0 rows for categories whose show flag is set. AnzahlJahr counts every event
     * of the category in the window, and Monatsdaten holds twelve monthly counts from mCalStart
     * on.
     */
    private void LoadDataView1()
	{
		if (mDaten.size() > 0)
		{
            mListDatenView1 = new ArrayList<>();
			DatenView1 datenView1;

			for (int i = 0; i < mDaten.size(); i++)
			{
				if (mDaten.get(i).isShow)
				{
					datenView1 = new DatenView1();
                    datenView1.Kategorie = mDaten.get(i).EventTitle;
                    datenView1.Farbe = mDaten.get(i).KatColor;
                    // Counts the shown month of the shown year only. A window that starts
                    // mid-month holds that month in two years.
                    datenView1.AnzahlMonat = mDaten.get(i).MonatCount(mCalShow.get(Calendar.YEAR), mCalShow.get(Calendar.MONTH));
                    datenView1.AnzahlJahr = mDaten.get(i).getList().size();
                    datenView1.Monatsdaten = mDaten.get(i).MonatsDaten();
                    datenView1.MonatStart = mCalStart.get(Calendar.MONTH);
                    if (mDaten.get(i).DataCount != null) {
                        datenView1.count = mDaten.get(i).DataCount;
                    }
                    mListDatenView1.add(datenView1);
                }
            }

            // isFeiertag is checked first because Feiertage is only filled when it is set. The
            // holiday row goes in at index 0.
            if (isFeiertag && Feiertage.size() > 0)
            {
                datenView1 = new DatenView1();
                datenView1.layoutType = OverviewView1Adapter.TYPE_HOLIDAY;
                datenView1.Holiday = Feiertage;
                datenView1.MonatStart = mCalStart.get(Calendar.MONTH);
                // Each value folds year and month into one number, year*12+month. March 2025 gives
                // 2025*12+2 = 24302, so two such values differ by the number of months between
                // them.
                datenView1.HolidayCalM1 = (mCalStart.get(Calendar.YEAR) * 12) + mCalStart.get(Calendar.MONTH);
                datenView1.HolidayCalM2 = (mCalShow.get(Calendar.YEAR) * 12) + mCalShow.get(Calendar.MONTH);
				mListDatenView1.add(0, datenView1);
			}
		}
		else
		{
            mListDatenView1 = null;
		}
	}


	/**
	 * Runs on the UI thread from handler. It sets the page 0 adapter, or an empty card when there
	 * are no rows.
	 */
	private void ShowViewNew1()
	{
        if (mListDatenView1 != null && mListDatenView1.size() > 0) {
            OverviewView1Adapter adapter = new OverviewView1Adapter(this, mListDatenView1, mRecycleView1);
            mRecycleView1.setLayoutManager(new LinearLayoutManager(this));
            adapter.setColors(this.colorPrimary, this.colorAscent);
            mRecycleView1.setAdapter(adapter);
        } else {
            mRecycleView1.setAdapter(new EmptyCardAdapter(getString(R.string.uebersicht_no_selected)));
        }
	}



    /**
     * Builds the twelve page 1 rows from mCalStart on. Each month gets the target hours of its
     * calendar month plus the hours of each event that starts in it. Normal counters give a fixed
     * time per event; extended counters give the real duration less a tiered pause. It runs on the
     * worker, so view changes go through runOnUiThread.
     */
    private void LoadDataView2() {

        if (mDaten.size() > 0) {
            if (mSollStunden == null || mSollStunden.mode == Sollstunden.MODE_OFF) {
                mListDatenView2 = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecycleView2.setAdapter(new EmptyCardAdapter(getString(R.string.empty_daten)));
                        mCardView2All.setVisibility(View.GONE);
                    }
                });
                return;
            }
            mListDatenView2 = new ArrayList<>();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCardView2All.setVisibility(View.VISIBLE);
                }
            });

            Calendar mCalM1 = Calendar.getInstance();
            mCalM1.setTimeInMillis(mCalStart.getTimeInMillis());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            Calendar mCalM2;
            mCalM2 = Calendar.getInstance();

            for (int i = 0; i < 12; i++) {
                DatenView2 view2 = new DatenView2();
                view2.monthName = simpleDateFormat.format(mCalM1.getTime()) + " " + Integer.toString(mCalM1.get(Calendar.YEAR));

                switch (mCalM1.get(Calendar.MONTH)) {
                    case 0:
                        // Target hours in milliseconds: 160 h 30 gives 160*3,600,000 + 30*60,000 =
                        // 577,800,000. The switch is on the calendar month, so rows follow the
                        // window while targets follow January to December.
                        view2.SollStunden = (mSollStunden.stn_1 * 60 * 60 * 1000) + (mSollStunden.min_1 * 60 * 1000);
                        break;
                    case 1:
                        view2.SollStunden = (mSollStunden.stn_2 * 60 * 60 * 1000) + (mSollStunden.min_2 * 60 * 1000);
                        break;
                    case 2:
                        view2.SollStunden = (mSollStunden.stn_3 * 60 * 60 * 1000) + (mSollStunden.min_3 * 60 * 1000);
                        break;
                    case 3:
                        view2.SollStunden = (mSollStunden.stn_4 * 60 * 60 * 1000) + (mSollStunden.min_4 * 60 * 1000);
                        break;
                    case 4:
                        view2.SollStunden = (mSollStunden.stn_5 * 60 * 60 * 1000) + (mSollStunden.min_5 * 60 * 1000);
                        break;
                    case 5:
                        view2.SollStunden = (mSollStunden.stn_6 * 60 * 60 * 1000) + (mSollStunden.min_6 * 60 * 1000);
                        break;
                    case 6:
                        view2.SollStunden = (mSollStunden.stn_7 * 60 * 60 * 1000) + (mSollStunden.min_7 * 60 * 1000);
                        break;
                    case 7:
                        view2.SollStunden = (mSollStunden.stn_8 * 60 * 60 * 1000) + (mSollStunden.min_8 * 60 * 1000);
                        break;
                    case 8:
                        view2.SollStunden = (mSollStunden.stn_9 * 60 * 60 * 1000) + (mSollStunden.min_9 * 60 * 1000);
                        break;
                    case 9:
                        view2.SollStunden = (mSollStunden.stn_10 * 60 * 60 * 1000) + (mSollStunden.min_10 * 60 * 1000);
                        break;
                    case 10:
                        view2.SollStunden = (mSollStunden.stn_11 * 60 * 60 * 1000) + (mSollStunden.min_11 * 60 * 1000);
                        break;
                    case 11:
                        view2.SollStunden = (mSollStunden.stn_12 * 60 * 60 * 1000) + (mSollStunden.min_12 * 60 * 1000);
                        break;
                }

                // The month runs from mCalM1 to one month later, and both bounds are inclusive.
                mCalM2.setTimeInMillis(mCalM1.getTimeInMillis());
                mCalM2.add(Calendar.MONTH, 1);
                // mCalNow is "now". Only events that have already ended count towards Stunden, while
                // StundenPlan counts every event.
                Calendar mCalNow = Calendar.getInstance();
                Calendar mCal4 = Calendar.getInstance();

                for (int c = 0; c < mDaten.size(); c++) {
                    // A category with an active normal counter is counted that way even when it
                    // also has an extended counter.
                    if (mDaten.get(c).DataNor != null && mDaten.get(c).DataNor.aktiv) {
                        for (int k = 0; k < mDaten.get(c).event_list.size(); k++) {
                            if (mCalM1.getTimeInMillis() <= mDaten.get(c).event_list.get(k).EVENT_START && mCalM2.getTimeInMillis() >= mDaten.get(c).event_list.get(k).EVENT_START) {
                                // Normal counters give every event the same time, the counter's
                                // hours and minutes, whatever the event's length. The pause
                                // minutes come off when the counter's pause is on.
                                long stunden = (mDaten.get(c).DataNor.hour * 60 * 60 * 1000) + (mDaten.get(c).DataNor.minute * 60 * 1000);

                                if (mDaten.get(c).DataNor.pause) {
                                    stunden -= (long) (mDaten.get(c).DataNor.pause_t * 60 * 1000);
                                }

                                long mUeberStd = 0;
                                // With getUebersichtUberstunden on, the counter's fixed overtime
                                // minutes are added for each event.
                                if (mAppPref.getUebersichtUberstunden() && mDaten.size() >= c)
                                    mUeberStd = (mDaten.get(c).DataNor.ueber_t * 60 * 1000);

                                if (mDaten.get(c).event_list.get(k).EVENT_ENDE <= mCalNow.getTimeInMillis()) {
                                    view2.Stunden += stunden + mUeberStd;
                                    view2.StundenPlan += stunden + mUeberStd;
                                } else {
                                    view2.StundenPlan += stunden + mUeberStd;
                                }
                            }
                        }

                    } else if (mDaten.get(c).DataExt != null && mDaten.get(c).DataExt.aktiv) {
                        long stunden;
                        Calendar mCalTemp = Calendar.getInstance();

                        for (int k = 0; k < mDaten.get(c).event_list.size(); k++) {
                            if (mCalM1.getTimeInMillis() <= mDaten.get(c).event_list.get(k).EVENT_START && mCalM2.getTimeInMillis() >= mDaten.get(c).event_list.get(k).EVENT_START) {
                                // Seconds and milliseconds are cut off at both ends, so the
                                // duration is whole minutes.
                                mCalTemp.setTimeInMillis(mDaten.get(c).event_list.get(k).EVENT_ENDE);
                                mCalTemp.set(Calendar.SECOND, 0);
                                mCalTemp.set(Calendar.MILLISECOND, 0);
                                long mZeitEnde = mCalTemp.getTimeInMillis();
                                mCalTemp.setTimeInMillis(mDaten.get(c).event_list.get(k).EVENT_START);
                                mCalTemp.set(Calendar.SECOND, 0);
                                mCalTemp.set(Calendar.MILLISECOND, 0);
                                long mZeitStart = mCalTemp.getTimeInMillis();
                                stunden = mZeitEnde - mZeitStart;

                                long pause1 = 0;
                                long pause2 = 0;
                                long pause3 = 0;
                                long help;
                                if (StandardPause != null && mDaten.get(c).DataExt.pause_standard_aktiv) {
                                    mCal4.setTimeInMillis(StandardPause.pause_time1);
                                    // Thresholds are stored as times, and only their hour and
                                    // minute count, as a duration; 09:00 gives 32,400,000 ms.
                                    pause1 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));
                                    mCal4.setTimeInMillis(StandardPause.pause_time2);
                                    pause2 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));
                                    mCal4.setTimeInMillis(StandardPause.pause_time3);
                                    pause3 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));

                                    // Only one tier applies, checked from 3 down. A tier applies
                                    // when the duration reaches its threshold. Example: 10 h with
                                    // tier 3 at 09:00 and 45 minutes gives 9 h 15.
                                    if (StandardPause.pause_t3 > 0 && stunden >= pause3) {
                                        help = (long) (StandardPause.pause_t3 * 60 * 1000);
                                        stunden -= help;
                                    } else if (StandardPause.pause_t2 > 0 && stunden >= pause2) {
                                        help = (long) (StandardPause.pause_t2 * 60 * 1000);
                                        stunden -= help;
                                    } else if (StandardPause.pause_t1 > 0 && stunden >= pause1) {
                                        help = (long) (StandardPause.pause_t1 * 60 * 1000);
                                        stunden -= help;
                                    }
                                } else {
                                    mCal4.setTimeInMillis(mDaten.get(c).DataExt.pause_time1);
                                    pause1 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));
                                    mCal4.setTimeInMillis(mDaten.get(c).DataExt.pause_time2);
                                    pause2 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));
                                    mCal4.setTimeInMillis(mDaten.get(c).DataExt.pause_time3);
                                    pause3 = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));

                                    if (mDaten.get(c).DataExt.pause_t3 > 0 && stunden >= pause3) {
                                        help = (long) (mDaten.get(c).DataExt.pause_t3 * 60 * 1000);
                                        stunden -= help;
                                    } else if (mDaten.get(c).DataExt.pause_t2 > 0 && stunden >= pause2) {
                                        help = (long) (mDaten.get(c).DataExt.pause_t2 * 60 * 1000);
                                        stunden -= help;
                                    } else if (mDaten.get(c).DataExt.pause_t1 > 0 && stunden >= pause1) {
                                        help = (long) (mDaten.get(c).DataExt.pause_t1 * 60 * 1000);
                                        stunden -= help;
                                    }
                                }

                                // With getUebersichtUberstunden off, an extended counter with
                                // overtime on caps each event at its overtime threshold. Example:
                                // 10 h after the pause with a threshold of 08:00 counts as 8 h.
                                if (!mAppPref.getUebersichtUberstunden() && mDaten.get(c).DataExt.ueber_aktiv && mDaten.get(c).DataExt.ueber_ab_wann > 0) {
                                    mCal4.setTimeInMillis(mDaten.get(c).DataExt.ueber_ab_wann);
                                    long ueber = (((long) mCal4.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCal4.get(Calendar.MINUTE) * 60 * 1000));
                                    if (stunden > ueber)
                                        stunden = ueber;
                                }

                                if (mDaten.get(c).event_list.get(k).EVENT_ENDE <= mCalNow.getTimeInMillis()) {
                                    view2.Stunden = view2.Stunden + stunden;
                                    view2.StundenPlan = view2.StundenPlan + stunden;
                                } else {
                                    view2.StundenPlan = view2.StundenPlan + stunden;
                                }
                            }
                        }
                    }
                }

                // Target-hour corrections dated within the month are added to Stunden only, not to
                // StundenPlan.
                UebertragDB db = new UebertragDB(this);
                ArrayList<Uebertrag> uebertrag = db.getUebertrag(Uebertrag.MODE_SOLLSTUNDEN);
                if (uebertrag != null) {
                    if (uebertrag.size() > 0) {
                        for (int j = 0; j < uebertrag.size(); j++) {
                            if (uebertrag.get(j).date >= mCalM1.getTimeInMillis() && uebertrag.get(j).date <= mCalM2.getTimeInMillis()) {
                                long mStundenUebertrag;

                                // Negative hours make the minutes negative too: std -2 with min 30
                                // gives -2 h 30, which is -9,000,000 ms.
                                if (uebertrag.get(j).std < 0)
                                    mStundenUebertrag = (uebertrag.get(j).std * 60 * 60 * 1000) - (uebertrag.get(j).min * 60 * 1000);
                                else
                                    mStundenUebertrag = (uebertrag.get(j).std * 60 * 60 * 1000) + (uebertrag.get(j).min * 60 * 1000);

                                view2.Stunden += mStundenUebertrag;
                            }
                        }
                    }
                }
                db.close();

                mCalM1.add(Calendar.MONTH, 1);
                mListDatenView2.add(view2);
            }
        }
        else
        {
            mListDatenView2 = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecycleView2.setAdapter(new EmptyCardAdapter(getString(R.string.empty_daten)));
                    mCardView2All.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Sets the page 1 adapter and the year totals: target, worked and their difference, and the
     * planned total with its difference in brackets. A negative difference shows in red, otherwise
     * in the worked total's color. The minutes display follows the page 1 switch.
     */
    private void ShowViewNew2()
    {
		long mSollStunden = 0;
		long mStunden = 0;
		long mStundenPlan = 0;

        boolean minuten100 = mAppPref.getUebersichtMinuten100Soll();
        if (mListDatenView2 != null)
		{
			if (mListDatenView2.size() > 0)
			{
                OverviewView2Adapter overviewView2Adapter = new OverviewView2Adapter(this, mListDatenView2);
                mRecycleView2.setAdapter(overviewView2Adapter);

                // Always reads twelve rows; a missing row is printed and skipped.
                for (int i = 0; i < 12; i++)
				{
					try
					{
						mSollStunden = mSollStunden + mListDatenView2.get(i).SollStunden;
						mStunden = mStunden + mListDatenView2.get(i).Stunden;
						mStundenPlan = mStundenPlan + mListDatenView2.get(i).StundenPlan;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

                mView2GesamtSoll.setText(OverviewView2Adapter.timeToString(mSollStunden, minuten100));
                mView2GesamtIst.setText(OverviewView2Adapter.timeToString(mStunden, minuten100));

				long diff = mStunden - mSollStunden;
				if (diff < 0)
				{
					mView2GesamtDiff.setTextColor(Color.RED);
				}
				else
				{
					mView2GesamtDiff.setTextColor(mView2GesamtIst.getTextColors().getDefaultColor());
				}
                mView2GesamtDiff.setText(OverviewView2Adapter.timeToString(diff, minuten100));


                mView2GesamtIstPlan.setText("[ " + OverviewView2Adapter.timeToString(mStundenPlan, minuten100) + " ]");

				long diff2 = mStundenPlan - mSollStunden;
				if (diff2 < 0)
				{
					mView2GesamtDiffPlan.setTextColor(Color.RED);
				}
				else
				{
					mView2GesamtDiffPlan.setTextColor(mView2GesamtIst.getTextColors().getDefaultColor());
				}
                mView2GesamtDiffPlan.setText("[ " + OverviewView2Adapter.timeToString(diff2, minuten100) + " ]");
			}
		}
    }

    /**
     * Groups the window's events into one DatenView3 per day and works out the hours, overtime,
     * pause and pay rates of each event. Days whose first event falls within the shown period are
     * marked dayIsAktuell. It runs on the worker after Calculate.
     */
    private void LoadDataView3()
    {
        if (mDatenUnsort.size() > 0)
        {
            Calendar monthStart = Calendar.getInstance();
            monthStart.setTimeInMillis(mCalShow.getTimeInMillis());
            // The shown period starts on day mAbrechnungsTag of mCalShow's month, or on its last
            // day when the month is shorter, as in setTitle, and ends one month later.
            monthStart.set(Calendar.DAY_OF_MONTH, Math.min(mAbrechnungsTag, monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)));
            monthStart.set(Calendar.HOUR_OF_DAY, 0);
            monthStart.set(Calendar.MINUTE, 0);
            monthStart.set(Calendar.SECOND, 0);
            monthStart.set(Calendar.MILLISECOND, 0);
            Calendar monthEnd = Calendar.getInstance();
            monthEnd.setTimeInMillis(monthStart.getTimeInMillis());
            monthEnd.add(Calendar.MONTH, 1);
            mListDatenView3 = new ArrayList<>();
            DatenView3 datenView3 = null;

            Calendar mCal = Calendar.getInstance();
            Calendar mCalDateLine = Calendar.getInstance();
            Calendar mCalNow = Calendar.getInstance();
            Calendar mCalTemp2 = Calendar.getInstance();

			boolean ueberstundenNachBerechnung = mAppPref.getUebersichtFutureCalculate();
            // Events are taken in mDatenUnsort order, so the events of one day must be adjacent
            // there to share one row.
            for (int i = 0; i < mDatenUnsort.get(0).event_list.size(); i++)
            {
                for (int j = 0; j < mDaten.size(); j++)
                {
                    if (mDaten.get(j).EventTitle.equals(mDatenUnsort.get(0).event_list.get(i).EVENT_TITLE))
                    {
                        // Only events of categories with a normal or extended counter get a day
                        // row.
                        if (mDaten.get(j).DataExt != null || mDaten.get(j).DataNor != null)
                        {
                            mCal.setTimeInMillis(mDatenUnsort.get(0).event_list.get(i).EVENT_START);
                            mCal.set(Calendar.SECOND, 0);
                            mCal.set(Calendar.MILLISECOND, 0);
                            // Seconds are cut off the event's start in place, which changes the
                            // shared event object.
                            mDatenUnsort.get(0).event_list.get(i).EVENT_START = mCal.getTimeInMillis();

                            // A new day starts when the day or month differs from the previous
                            // kept event; the year is not compared.
                            if (datenView3 == null)
                            {
                                datenView3 = new DatenView3();
                                datenView3.EventListDay.add(mDatenUnsort.get(0).event_list.get(i));
                                datenView3.EventColor.add(mDaten.get(j).KatColor);
                                mCalDateLine.setTimeInMillis(mCal.getTimeInMillis());

                                // dayIsAktuell depends only on the day's first event, and both
                                // bounds are inclusive.
                                if (monthStart.getTimeInMillis() <= mDatenUnsort.get(0).event_list.get(i).EVENT_START && monthEnd.getTimeInMillis() >= mDatenUnsort.get(0).event_list.get(i).EVENT_START)
									datenView3.dayIsAktuell = true;
                            }
                            else if (mCal.get(Calendar.DAY_OF_MONTH) == mCalDateLine.get(Calendar.DAY_OF_MONTH) && mCal.get(Calendar.MONTH) == mCalDateLine.get(Calendar.MONTH))
                            {
                                datenView3.EventListDay.add(mDatenUnsort.get(0).event_list.get(i));
                                datenView3.EventColor.add(mDaten.get(j).KatColor);
                                mCalDateLine.setTimeInMillis(mCal.getTimeInMillis());
                            }
                            else
                            {
                                mListDatenView3.add(datenView3);
                                datenView3 = new DatenView3();
                                datenView3.EventListDay.add(mDatenUnsort.get(0).event_list.get(i));
                                datenView3.EventColor.add(mDaten.get(j).KatColor);
                                mCalDateLine.setTimeInMillis(mCal.getTimeInMillis());

                                if (monthStart.getTimeInMillis() <= mDatenUnsort.get(0).event_list.get(i).EVENT_START && monthEnd.getTimeInMillis() >= mDatenUnsort.get(0).event_list.get(i).EVENT_START)
                                    datenView3.dayIsAktuell = true;
                            }


                            // Each branch below adds exactly one entry to EventStunden,
                            // EventUeberStunden, EventPause, MoneyNormal and MoneyUeber, so their
                            // indexes line up with EventListDay and EventColor.
                            if (mDaten.get(j).DataNor != null && mDaten.get(j).DataNor.aktiv)
                            {
                                long stunden = (mDaten.get(j).DataNor.hour * 60 * 60 * 1000) + (mDaten.get(j).DataNor.minute * 60 * 1000);

                                long pause = 0;
                                if (mDaten.get(j).DataNor.pause)
                                {
                                    pause += (mDaten.get(j).DataNor.pause_t * 60 * 1000);
                                    stunden -= (mDaten.get(j).DataNor.pause_t * 60 * 1000);
                                }
                                datenView3.EventPause.add(pause);
                                // Normal counters add their fixed overtime minutes for each event,
                                // whatever the event's length.
                                long mUeberStd = (mDaten.get(j).DataNor.ueber_t * 60 * 1000);

                                // With getUebersichtFutureCalculate off, events that have not
                                // ended yet count 0 hours and 0 overtime.
                                if (ueberstundenNachBerechnung)
                                {
                                    datenView3.EventStunden.add(stunden);
                                    datenView3.EventUeberStunden.add(mUeberStd);
                                }
                                else
                                {
                                    if (mDatenUnsort.get(0).event_list.get(i).EVENT_ENDE <= mCalNow.getTimeInMillis()) {
                                        datenView3.EventStunden.add(stunden);
                                        datenView3.EventUeberStunden.add(mUeberStd);
                                    } else {
                                        datenView3.EventStunden.add((long)0);
                                        datenView3.EventUeberStunden.add((long)0);
                                    }
                                }

                                if (mDaten.get(j).DataNor.money)
                                {
                                    datenView3.MoneyNormal.add(mDaten.get(j).DataNor.money_normal);
                                    datenView3.MoneyUeber.add(mDaten.get(j).DataNor.money_ueber);
                                }
                                else
                                {
                                    datenView3.MoneyNormal.add(0.0);
                                    datenView3.MoneyUeber.add(0.0);
                                }
                            }
                            else if (mDaten.get(j).DataExt != null && mDaten.get(j).DataExt.aktiv)
                            {
                                long stunden;
                                mCalTemp2.setTimeInMillis(mDatenUnsort.get(0).event_list.get(i).EVENT_ENDE);
                                mCalTemp2.set(Calendar.SECOND, 0);
                                mCalTemp2.set(Calendar.MILLISECOND, 0);
                                long mZeitEnde = mCalTemp2.getTimeInMillis();

                                mCalTemp2.setTimeInMillis(mDatenUnsort.get(0).event_list.get(i).EVENT_START);
                                mCalTemp2.set(Calendar.SECOND, 0);
                                mCalTemp2.set(Calendar.MILLISECOND, 0);
                                long mZeitStart = mCalTemp2.getTimeInMillis();
                                stunden = mZeitEnde - mZeitStart;

                                long pause1 = 0;
                                long pause2 = 0;
                                long pause3 = 0;
                                // the break is stored separately and taken off the worked time
                                long pause = 0;

                                if (StandardPause != null && mDaten.get(j).DataExt.pause_standard_aktiv)
                                {
                                    mCalTemp2.setTimeInMillis(StandardPause.pause_time1);
                                    pause1 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    mCalTemp2.setTimeInMillis(StandardPause.pause_time2);
                                    pause2 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    mCalTemp2.setTimeInMillis(StandardPause.pause_time3);
                                    pause3 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    if (StandardPause.pause_t3 > 0 && stunden >= pause3)
                                    {
                                        // The pause is stored here and taken off stunden once
                                        // the overtime is worked out below.
                                        pause = (StandardPause.pause_t3 * 60 * 1000);
                                    }
                                    else if (StandardPause.pause_t2 > 0 && stunden >= pause2)
                                    {
                                        pause = (StandardPause.pause_t2 * 60 * 1000);
                                    }
                                    else if (StandardPause.pause_t1 > 0 && stunden >= pause1)
                                    {
                                        pause = (StandardPause.pause_t1 * 60 * 1000);
                                    }
                                }
                                else
                                {
                                    mCalTemp2.setTimeInMillis(mDaten.get(j).DataExt.pause_time1);
                                    pause1 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    mCalTemp2.setTimeInMillis(mDaten.get(j).DataExt.pause_time2);
                                    pause2 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    mCalTemp2.setTimeInMillis(mDaten.get(j).DataExt.pause_time3);
                                    pause3 = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));

                                    if (mDaten.get(j).DataExt.pause_t3 > 0 && stunden >= pause3)
                                    {
                                        pause = (mDaten.get(j).DataExt.pause_t3 * 60 * 1000);
                                    }
                                    else if (mDaten.get(j).DataExt.pause_t2 > 0 && stunden >= pause2)
                                    {
                                        pause = (mDaten.get(j).DataExt.pause_t2 * 60 * 1000);
                                    }
                                    else if (mDaten.get(j).DataExt.pause_t1 > 0 && stunden >= pause1)
                                    {
                                        pause = (mDaten.get(j).DataExt.pause_t1 * 60 * 1000);
                                    }
                                }

                                long mUeberStd = 0;
                                long mDay = TimeUnit.DAYS.toMillis(1);
                                // Overtime is the duration beyond the threshold time, less the
                                // pause, and it can be negative. Example: 08:00 to 18:00 is 10 h;
                                // with a 45 min pause and a threshold of 08:00, overtime is 10 h -
                                // 8 h - 0:45 = 1 h 15 and worked time is 9 h 15. zusaetzliche_zeit
                                // 1 or 2 raises the threshold by one or two days. Without overtime
                                // on, it stays 0.
                                if (mDaten.get(j).DataExt.ueber_aktiv)
                                {
                                    mCalTemp2.setTimeInMillis(mDaten.get(j).DataExt.ueber_ab_wann);
                                    long ueberStd = (((long) mCalTemp2.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + ((long) mCalTemp2.get(Calendar.MINUTE) * 60 * 1000));
                                    if (mDaten.get(j).DataExt.zusaetzliche_zeit == 1) {
                                        ueberStd = ueberStd + mDay;
                                    } else if (mDaten.get(j).DataExt.zusaetzliche_zeit == 2) {
                                        ueberStd = ueberStd + mDay;
                                        ueberStd = ueberStd + mDay;
                                    }

                                    mUeberStd = stunden - ueberStd - pause;
                                }
                                // Worked time keeps the overtime part; only the pause comes off.
                                stunden -= pause;

                                datenView3.EventPause.add(pause);
                                if (mDaten.get(j).DataExt.money_aktiv)
                                {
                                    datenView3.MoneyNormal.add(mDaten.get(j).DataExt.money_normal);
                                    datenView3.MoneyUeber.add(mDaten.get(j).DataExt.money_ueber);
                                }
                                else
                                {
                                    datenView3.MoneyNormal.add(0.0);
                                    datenView3.MoneyUeber.add(0.0);
                                }

                                if (ueberstundenNachBerechnung)
                                {
                                    datenView3.EventStunden.add(stunden);
                                    datenView3.EventUeberStunden.add(mUeberStd);
                                }
                                else
                                {
                                    if (mDatenUnsort.get(0).event_list.get(i).EVENT_ENDE <= mCalNow.getTimeInMillis()) {
                                        datenView3.EventStunden.add(stunden);
                                        datenView3.EventUeberStunden.add(mUeberStd);
                                    } else {
                                        datenView3.EventStunden.add((long)0);
                                        datenView3.EventUeberStunden.add((long)0);
                                    }
                                }
                            }
                            else
                            {
                                // A category whose counters are all inactive still gets its entry
                                // in the day row, with zeros.
                                datenView3.EventStunden.add((long)0);
                                datenView3.EventUeberStunden.add((long)0);
                                datenView3.EventPause.add((long)0);
                                datenView3.MoneyNormal.add(0.0);
                                datenView3.MoneyUeber.add(0.0);
                            }
                        }
                    }
                }
            }
            // The last day is added after the loop; if no event got a row, this adds null.
            mListDatenView3.add(datenView3);
        }
    }

	/**
	 * Runs on the UI thread after ShowViewNew3 and shows mListDatenView3Small, with a money column
	 * when any category has pay turned on. When the list is empty, it shows one of two empty
	 * cards, chosen by whether mListZaehler holds an active counter. runOnUiThread runs its task
	 * at once here, since this is already the UI thread.
	 */
	public void ShowViewNew3List() {
        if (mListDatenView3Small != null && mListDatenView3Small.size() > 0) {
            boolean money = false;
            for (int i = 0; i < mDaten.size(); i++) {
                if (mDaten.get(i).DataNor != null) {
                    if (mDaten.get(i).DataNor.money)
                        money = true;
                }
                if (mDaten.get(i).DataExt != null) {
                    if (mDaten.get(i).DataExt.money_aktiv)
                        money = true;
                }
            }

            OverviewView3Adapter adapter = new OverviewView3Adapter(this, mListDatenView3Small, money);
            adapter.setColors(this.colorPrimary, this.colorAscent);
            mRecycleView3.setAdapter(adapter);
        } else {
            if (mListDatenView3Small != null && mListDatenView3Small.size() == 0 && mListDatenView3 != null && mListDatenView3.size() == 0) {
                mListDatenView3Small = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecycleView3.setAdapter(new EmptyCardAdapter(getString(R.string.empty_daten)));
                    }
                });
                return;
            }

            // Header entries keep Aktiv false, so only real counters count.
            boolean exist = false;
            if (mListZaehler != null) {
                for (int i = 0; i < mListZaehler.size(); i++) {
                    if (mListZaehler.get(i).Aktiv)
                        exist = true;
                }
            }

            if (exist) {
                mListDatenView3Small = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecycleView3.setAdapter(new EmptyCardAdapter(getString(R.string.empty_daten)));
                    }
                });
            } else {
                mListDatenView3Small = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecycleView3.setAdapter(new EmptyCardAdapter(getString(R.string.uebersicht_view3_empty)));
                    }
                });
            }
        }
    }

    /**
     * Builds the rows of page 2 from the day rows: a summary row first, then the days of the shown
     * period with week headers, then a chart row at the end. It adds up the hours, overtime and
     * pay of the shown period, the overtime of earlier days in the window and the overtime
     * corrections. It runs on the UI thread from handler, before ShowViewNew3List.
     */
    public void ShowViewNew3()
    {
        UebertragDB db = new UebertragDB(this);
        // The overtime corrections are reloaded on each display, which also sets mListUebertrag
        // for the export.
        mListUebertrag = db.getUebertrag(Uebertrag.MODE_UEBERSTUNDEN);
        db.close();

		boolean moneyAktiv = false;
		for (int i = 0; i < mDaten.size(); i++)
		{
            if (mDaten.get(i).DataNor != null) {
				if (mDaten.get(i).DataNor.money)
					moneyAktiv = true;
			}
			if (mDaten.get(i).DataExt != null) {
				if (mDaten.get(i).DataExt.money_aktiv)
					moneyAktiv = true;
			}
		}

		mListDatenView3Small = new ArrayList<>();
		if (mListDatenView3 != null && mListDatenView3.size() > 0) {
			// A null first row means no event got a day row.
			if (mListDatenView3.get(0) != null) {
				DatenView3 datenView3;

				// Statistik
				long gesamtStunden = 0;
				long gesamtStundenUeber = 0;
				long gesamtUeberUebertrag = 0;
				double gesamtGeldNormal = 0.0d;
				double gesamtGeldUeber = 0.0d;

				for (int i = 0; i < mListDatenView3.size(); i++)
				{
					if (mListDatenView3.get(i).dayIsAktuell)
					{
						mListDatenView3Small.add(mListDatenView3.get(i));
						long tagStunden = 0;
						long tagStundenUeber = 0;
						double tagGeldNormal = 0.0d;
						double tagGeldUeber = 0.0d;

						for (int j = 0; j < mListDatenView3.get(i).EventListDay.size(); j++)
						{
							hasEvents = true;
							try
							{
                                if (mListDatenView3.size() > i && mListDatenView3.get(i).EventStunden.size() > j)
                                {
                                    gesamtStunden = gesamtStunden + mListDatenView3.get(i).EventStunden.get(j);
                                    gesamtStundenUeber = gesamtStundenUeber + mListDatenView3.get(i).EventUeberStunden.get(j);
                                    tagStunden = tagStunden + mListDatenView3.get(i).EventStunden.get(j);
                                    tagStundenUeber = tagStundenUeber + mListDatenView3.get(i).EventUeberStunden.get(j);
                                    // dailyStunden and dailyUeber end up as the day's totals,
                                    // since they are set again after each event.
                                    mListDatenView3.get(i).dailyStunden = tagStunden;
                                    mListDatenView3.get(i).dailyUeber = tagStundenUeber;

                                    if (moneyAktiv)
                                    {
                                        double MoneyStd = 0.0d;
                                        double MoneyMin = 0.0d;
                                        long num = mListDatenView3.get(i).EventStunden.get(j);
                                        // Pay is whole hours times the rate plus the remaining
                                        // minutes as a fraction of an hour. Example: 7 h 30 at
                                        // 12.0 gives 84 + 30/60*12 = 90.
                                        long stunden = num / (1000 * 60 * 60);
                                        long minuten = (num - (stunden * (1000 * 60 * 60))) / (60 * 1000);

                                        MoneyStd = stunden * mListDatenView3.get(i).MoneyNormal.get(j);
                                        MoneyMin = minuten / 60.0d;
                                        MoneyMin = MoneyMin * mListDatenView3.get(i).MoneyNormal.get(j);
                                        tagGeldNormal = tagGeldNormal + MoneyStd + MoneyMin;

                                        MoneyStd = 0.0d;
                                        MoneyMin = 0.0d;
                                        long num1 = mListDatenView3.get(i).EventUeberStunden.get(j);
                                        long stunden1 = num1 / (1000 * 60 * 60);
                                        long minuten1 = (num1 - (stunden1 * (1000 * 60 * 60))) / (60 * 1000);

                                        MoneyStd = stunden1 * mListDatenView3.get(i).MoneyUeber.get(j);
                                        MoneyMin = minuten1 / 60.0d;
                                        MoneyMin = MoneyMin * mListDatenView3.get(i).MoneyUeber.get(j);

                                        tagGeldUeber = tagGeldUeber + MoneyStd + MoneyMin;
                                    }
                                }
                            }
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						if (moneyAktiv)
                        {
                            gesamtGeldNormal = gesamtGeldNormal + tagGeldNormal;
                            gesamtGeldUeber = gesamtGeldUeber + tagGeldUeber;
                        }
                    }
					else
					{
						// A day outside the shown period adds to the carried overtime only when it
						// starts no later than the period start day in mCalShow's month; later
						// days are left out.
						Calendar mCalendarM1 = Calendar.getInstance();
						mCalendarM1.setTimeInMillis(mCalShow.getTimeInMillis());
						mCalendarM1.set(Calendar.DAY_OF_MONTH, mAbrechnungsTag);

						for (int j = 0; j < mListDatenView3.get(i).EventListDay.size(); j++)
						{
							try
							{
								if (mListDatenView3.get(i).EventListDay.get(j).EVENT_START <= mCalendarM1.getTimeInMillis())
								{
                                    gesamtUeberUebertrag = gesamtUeberUebertrag + (long) mListDatenView3.get(i).EventUeberStunden.get(j);
                                }
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}

				Calendar mCalendarM1 = Calendar.getInstance();
				mCalendarM1.setTimeInMillis(mCalShow.getTimeInMillis());
				// A correction counts when it is dated within the window and no later than one
				// month after mCalShow.
				mCalendarM1.add(Calendar.MONTH, 1);

				datenView3 = new DatenView3();
				datenView3.layoutType = OverviewView3Adapter.TYPE_GESAMT;

				long Uebertrag = 0;
				if (mListUebertrag != null)
				{
					if (mListUebertrag.size() > 0)
					{
						long uebertrag = 0;
						for (int i = 0; i < mListUebertrag.size(); i++)
						{
							if (mListUebertrag.get(i).date >= mCalStart.getTimeInMillis() && mListUebertrag.get(i).date <= mCalEnde.getTimeInMillis() && mListUebertrag.get(i).date <= mCalendarM1.getTimeInMillis())
							{
								if (mListUebertrag.get(i).std < 0)
									uebertrag = uebertrag + (long) ((mListUebertrag.get(i).std * 60 * 60 * 1000) - (mListUebertrag.get(i).min * 60 * 1000));
								else
									uebertrag = uebertrag + (long) ((mListUebertrag.get(i).std * 60 * 60 * 1000) + (mListUebertrag.get(i).min * 60 * 1000));
							}
						}
                        Uebertrag = uebertrag;

                        // When the shown month is the window's first month, the carried overtime
                        // is left out of gesamtUebertrag. With mListUebertrag null,
                        // gesamtUebertrag stays 0, while gesamtUeber below still adds the carried
                        // overtime.
                        if (mCalStart.get(Calendar.MONTH) == mCalShow.get(Calendar.MONTH)) {
                            datenView3.gesamtUebertrag = Uebertrag;
                        } else {
                            datenView3.gesamtUebertrag = Uebertrag + gesamtUeberUebertrag;
                        }
                    }
                    else
                    {
                        datenView3.gesamtUebertrag = Uebertrag + gesamtUeberUebertrag;
                    }
                }

                datenView3.stundenAktuell = gesamtStunden;
                datenView3.stundenUeber = gesamtStundenUeber;
                // Total overtime is the shown period's overtime plus that of earlier days plus the
                // corrections.
                datenView3.gesamtUeber = gesamtStundenUeber + gesamtUeberUebertrag + Uebertrag;
                if (moneyAktiv) {
                    datenView3.moneyNormal = gesamtGeldNormal;
                    datenView3.moneyUeber = gesamtGeldUeber;
                }

                mListDatenView3Small.add(0, datenView3);

                // The chart row is added only when day rows exist besides the summary row.
                if (mListDatenView3Small.size() > 1) {
                    datenView3 = new DatenView3();
                    datenView3.layoutType = OverviewView3Adapter.TYPE_CHART_DAY;
                    datenView3.showMonth.setTimeInMillis(mCalShow.getTimeInMillis());
                    mListDatenView3Small.add(datenView3);
                }

                // The loop stops before the chart row and skips rows without events, such as the
                // summary and the headers. A header goes in before a day when both its week number
                // and its weekday differ from the previous day row. Inserting at i moves the day
                // to i+1, where it is checked again and gets no second header, as its week now
                // matches. dailyStunden carries the week number in header rows, and WEEK_OF_YEAR
                // follows the default locale's week rules.
                if (mListDatenView3Small.size() > 1) {
                    int mWochentag = -1;
                    int mLastWeek = -1;
                    Calendar calendar;
                    for (int i = 0; i < mListDatenView3Small.size() - 1; i++) {
                        if (mListDatenView3Small.get(i).EventListDay != null && mListDatenView3Small.get(i).EventListDay.size() > 0) {
                            calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(mListDatenView3Small.get(i).EventListDay.get(0).EVENT_START);

                            DatenView3 newDay = new DatenView3();
                            newDay.layoutType = OverviewView3Adapter.TYPE_WEEK;
                            newDay.dailyStunden = calendar.get(Calendar.WEEK_OF_YEAR);

                            if (mLastWeek != calendar.get(Calendar.WEEK_OF_YEAR)) {
                                if (mWochentag != calendar.get(Calendar.DAY_OF_WEEK)) {
                                    mListDatenView3Small.add(i, newDay);
                                }
                            }
                            mWochentag = calendar.get(Calendar.DAY_OF_WEEK);
                            mLastWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                        }
                    }
                }
            }
		}
    }

	/**
	 * Adds three toolbar actions: 1111 jumps to today, 2222 opens the date picker and 5555 shows
	 * help for the current page. getItem works by index, so the icons follow the order in which
	 * the items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        menu.add(0, 1111, 0, R.string.main_options_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.getItem(0).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_today).color(Color.WHITE).actionBar());

		menu.add(1, 2222, 1, R.string.main_options_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.getItem(1).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_check).color(Color.WHITE).actionBar());

		menu.add(4, 5555, 4, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.getItem(2).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).color(Color.WHITE).actionBar());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case 5555:
                if (mNavDrawer.isDrawerOpen())
					mNavDrawer.closeDrawer();
				if (mFlipper.getDisplayedChild() == 0)
				{
					UtilsLoad.MessageDialog(this, R.string.uebersicht_view1_help, getString(R.string.help), true, false);
				}
				else if (mFlipper.getDisplayedChild() == 1)
				{
					UtilsLoad.MessageDialog(this, R.string.uebersicht_view2_help, getString(R.string.help), true, false);
				}
				else if (mFlipper.getDisplayedChild() == 2)
				{
					UtilsLoad.MessageDialog(this, R.string.uebersicht_view3_help, getString(R.string.help), true, false);
				}
				return true;
            case 1111:
                if (mNavDrawer.isDrawerOpen())
                    mNavDrawer.closeDrawer();
                // Unlike in onCreate, the time of day is kept here, and INIT runs again before the
                // load.
                mCalShow = Calendar.getInstance();
                INIT();
                StartLoading();
                return true;
            case 2222:
                if (mNavDrawer.isDrawerOpen())
                    mNavDrawer.closeDrawer();
                showDateDialog();
                return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Opens the date picker at mCalShow, year first. The chosen month triggers a load, which
     * computes a new window when the month leaves the current one.
     */
    private void showDateDialog()
    {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                // Only month and year are taken from the picker. The day becomes the period day,
                // or the month's last day when the month is shorter, as setTitle sets it; day 1
                // first keeps a long day from rolling into the next month.
                mCalShow.set(Calendar.DAY_OF_MONTH, 1);
                mCalShow.set(Calendar.MONTH, monthOfYear);
                mCalShow.set(Calendar.YEAR, year);
                mCalShow.set(Calendar.DAY_OF_MONTH, Math.min(mAbrechnungsTag, mCalShow.getActualMaximum(Calendar.DAY_OF_MONTH)));
                StartLoading();
            }
        }, mCalShow.get(Calendar.YEAR), mCalShow.get(Calendar.MONTH), mCalShow.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.autoDismiss(true);
        datePickerDialog.show(getFragmentManager(), "PICKER");
    }


    /**
     * Back closes the drawer when it is open, and otherwise ends the activity through Close. The
     * menu key is reported as not handled. Every other key is reported as handled and does not
     * reach super.
     */
    @Override
	public boolean onKeyDown(int KeyCode, KeyEvent event)
	{
		boolean exit = true;
		if (KeyCode == KeyEvent.KEYCODE_BACK)
		{
            if (!mNavDrawer.isDrawerOpen())
				Close();
			else
                mNavDrawer.closeDrawer();

			return exit;
		}
		if (KeyCode == KeyEvent.KEYCODE_MENU)
		{
			return false;
		}
		return exit;
	}

	/**
	 * Refreshes the counter list and the views on each resume, and loads unless the drawer is
	 * open; an exception in these steps is printed and skipped. The first-start hint follows while
	 * its flag is unset.
	 */
	@Override
	public void onResume()
	{
        try
        {
            KategorieAuswahlLoader();
            INIT();
            if (!mNavDrawer.isDrawerOpen())
                StartLoading();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!mAppPref.getFirstStartUebersicht())
        {
			showTapTarget1();
        }
		super.onResume();
	}

    /**
     * Interrupts a running worker, dismisses the progress dialog and closes the drawer. It closes
     * and clears both cursors, so the next StartLoading opens new ones.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mThread != null && mThread.isAlive())
            mThread.interrupt();
        if (mPD != null && mPD.isShowing())
            mPD.dismiss();
        if (mNavDrawer.isDrawerOpen())
            mNavDrawer.closeDrawer();

        if (mCursorView3 != null)
            if (mCursorView3.isClosed() == false)
                mCursorView3.close();
        if (mCursorAllCategory != null)
            if (mCursorAllCategory.isClosed() == false)
                mCursorAllCategory.close();

        mCursorView3 = null;
        mCursorAllCategory = null;

    }

	/**
	 * Bundle keys that onCreate reads back.
	 */
	public static final String STATE_DATE = "state_date";
	public static final String STATE_FLIPPER = "state_flip";

    /**
     * Saves the shown date and the page. mFlipper must have been bound by INIT before this runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong(STATE_DATE, mCalShow.getTimeInMillis());
        savedInstanceState.putInt(STATE_FLIPPER, mFlipper.getDisplayedChild());
    }



	/**
	 * Events and counter settings of one category. DataNor, DataExt and DataCount stay null when
	 * the category has no counter of that mode.
	 */
	private class Auswertung
	{
        boolean isShow = false;
        int KatColor = 0;
        String EventTitle = "";

        OverviewDataExt DataExt = null;
        OverviewDataNormal DataNor = null;
        OverviewDataCount DataCount = null;

        private ArrayList<CalendarEvents> event_list;

		Auswertung()
		{
			if (event_list == null)
			{
				event_list = new ArrayList<>();
			}
		}

		void Add(CalendarEvents event)
		{
			event_list.add(event);
		}

		ArrayList<CalendarEvents> getList()
		{
			return event_list;
		}

		/**
		 * Matches year and month, as a window can hold the same month in two years.
		 */
		int MonatCount(int Jahr, int Monat)
		{
			int Anzahl;
			Calendar calTemp = Calendar.getInstance();
			if (event_list.size() > 0)
			{
				Anzahl = 0;
				for (int i = 0; i < event_list.size(); i++)
				{
					calTemp.setTimeInMillis(event_list.get(i).EVENT_START);
					if (calTemp.get(Calendar.YEAR) == Jahr && calTemp.get(Calendar.MONTH) == Monat)
						Anzahl += 1;
				}
			}
			else
			{
				Anzahl = 0;
			}
			return Anzahl;
		}

		/**
		 * Twelve counts, one per month from mCalStart's month on. It reads the activity's
		 * mCalStart, so the window must be set.
		 */
		ArrayList<Integer> MonatsDaten() {
            ArrayList<Integer> arr = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mCalStart.getTimeInMillis());

            for (int i = 0; i < 12; i++)
            {
                arr.add(MonatCount(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
                cal.add(Calendar.MONTH, 1);
            }
            return arr;
        }
	}

	/**
	 * One row of page 0: either a category with its counts, or, with layoutType TYPE_HOLIDAY, the
	 * holiday counts.
	 */
	class DatenView1
	{
        String Kategorie = "";
        int Farbe = 0;
        int AnzahlMonat = 0;
        int AnzahlJahr = 0;
		ArrayList<Integer> Monatsdaten;
		// Month (0-11) of the first bar, the start of the accounting year.
		int MonatStart = 0;
		OverviewDataCount count = null;

        int layoutType = OverviewView1Adapter.TYPE_NORMAL;

        ArrayList<Integer> Holiday ;
        int HolidayCalM1;
        int HolidayCalM2;
	}

	/**
	 * One month of page 1, all values in milliseconds. Stunden counts ended events plus
	 * target-hour corrections, while StundenPlan counts every event and no corrections.
	 */
	class DatenView2
    {
		String monthName = "";
		long SollStunden = 0;
		long Stunden = 0;
		long StundenPlan = 0;
	}

	/**
	 * One row of page 2. Day rows fill the event lists, the summary row fills the statistics
	 * fields, and the chart row uses showMonth. Week header rows carry the week number in
	 * dailyStunden.
	 */
	class DatenView3
    {
		// Tag
		ArrayList<CalendarEvents> EventListDay = new ArrayList<>();
		ArrayList<Integer> EventColor = new ArrayList<>();
		ArrayList<Long> EventStunden = new ArrayList<>();
		ArrayList<Long> EventUeberStunden = new ArrayList<>();
        ArrayList<Long> EventPause = new ArrayList<>();
        ArrayList<Double> MoneyNormal = new ArrayList<>();
        ArrayList<Double> MoneyUeber = new ArrayList<>();

		/**
		 * Set when the day's first event lies in the shown period; only such days are shown and
		 * summed.
		 */
		boolean dayIsAktuell = false;

		// Statistik
        long gesamtUebertrag = 0;
        long stundenAktuell = 0;
        long stundenUeber = 0;
        long gesamtUeber = 0;
        double moneyNormal = 0;
        double moneyUeber = 0;

        int layoutType = OverviewView3Adapter.TYPE_NORMAL;
		Calendar showMonth = Calendar.getInstance();

		long dailyStunden = 0;
		long dailyUeber = 0;
	}

    /**
     * Entry of the category and counter lists. With Title set it is a header that carries only the
     * Mode of the group below it.
     */
    private static class UebersichtKategorieAuswahl
    {
        int ID = -1;
        public String Name = "";
        int kategorieID = -1;
        boolean Aktiv = false;
        public int Farbe = 0;
        public boolean Title = false;
        int Mode = -1;
    }

}
