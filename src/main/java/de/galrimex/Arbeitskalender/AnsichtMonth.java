/*
 * Runs the month and year screen. mShown holds the first of the shown month and isYear picks the
 * view. Every change of month, year or view goes through showView, which rebuilds the year view or
 * lays out the month, sets the title, refreshes the menu and calls loadEvents. onCreate writes the
 * theme colours, the working calendar and the category list into static fields that
 * AnsichtMonthView reads, so they must be set before that view is inflated. Each load carries a
 * number, and only the newest load reaches the views; in month mode it also refreshes an open day
 * dialog.
 */
package de.galrimex.Arbeitskalender;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Accounts.AccountsDB;
import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The month view (AnsichtMonthView) and the year view (AnsichtYearView) on one screen. A tapped
 * day opens the day dialog with its events (DialogDayAdapter); from there a category's shift is
 * put on that day.
 */
public class AnsichtMonth extends AppCompatActivity {

    /**
     * The working calendar (account slot 0), -1 when none is chosen.
     */
    public static int mKalenderID = -1;
    /**
     * These are static so that AnsichtMonthView can read them without a reference to this
     * activity; every onCreate sets them again.
     */
    public static int colorPrimary;
    public static int colorPrimaryDark;
    public static int colorAccent;
    /**
     * ColorHeute marks today, ColorAktuell the days of the shown month and ColorAndererMonat the
     * days around it; the last two depend on the light or dark theme style.
     */
    public static int ColorHeute;
    public static int ColorAktuell;
    public static int ColorAndererMonat;
    /**
     * AnsichtMonthView.getKategorieShortName reads this list to tell a category's shift from any
     * other event.
     */
    public static ArrayList<Kategorie> mKategorieList = new ArrayList<>();

    /**
     * These are the ids of the items built in onCreateOptionsMenu; they share one switch with
     * android.R.id.home.
     */
    static final int MENU_BACK = 1;
    static final int MENU_NEXT = 2;
    static final int MENU_YEAR = 3;

    /**
     * getViewMode: 1 opens the screen with the year, any other value with the month.
     */
    private static final int VIEWMODE_YEAR = 1;

    private AppPreferences mAppPref;
    private AnsichtMonthView mMonthView;
    private AnsichtYearView mYearView;
    private FrameLayout mFrame;
    private Toolbar mToolbar;
    private boolean isYear = false;
    private boolean fromWidget = false;
    /**
     * mShown is kept on day 1 so that setting a month cannot roll over. On day 31, setting
     * February would give early March under the lenient Calendar.
     */
    private final Calendar mShown = Calendar.getInstance();
    private int mFirstDayOfWeek = Calendar.MONDAY;
    /**
     * These stay null until the first day dialog opens and then keep the last dialog even after it
     * is closed, which is why refreshDayDialog checks isShowing.
     */
    private MaterialDialog mDayDialog;
    private AnsichtMonthView.Field mDayField;
    private RecyclerView mDayRecycler;
    private DialogDayAdapter mDayAdapter;
    /**
     * Counts the loads started, so that a load that finishes after a newer one is dropped.
     */
    private int mLoadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        mAppPref = new AppPreferences(this);
        fromWidget = getIntent().getBooleanExtra("fromWidget", false);

        colorPrimary = Theme.getThemePrimaryColor(this);
        colorPrimaryDark = Theme.getThemePrimaryDarkColor(this);
        colorAccent = Theme.getThemeAccentColor(this);
        ColorHeute = colorAccent;
        if (mAppPref.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT) {
            ColorAktuell = Theme.getColor(this, R.color.md_white_1000);
            ColorAndererMonat = Theme.getColor(this, R.color.md_grey_300);
        } else {
            ColorAktuell = Theme.getColor(this, R.color.md_grey_800);
            ColorAndererMonat = Theme.getColor(this, R.color.md_grey_900);
        }
        mKalenderID = new AccountsDB(this).getAccountsID(0);
        // Archived categories too, so that their events keep their short names.
        mKategorieList = new KategorieDB(this).KategorieListAsArrayList(0, 2);
        // showView needs this value to lay out the month.
        mFirstDayOfWeek = getFirstDayOfWeek();

        // The colours are set above this line because inflating the layout constructs
        // AnsichtMonthView, and its constructor reads colorPrimaryDark.
        setContentView(R.layout.activity_ansicht_month);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFrame = findViewById(R.id.ansicht_month_frame);
        mMonthView = findViewById(R.id.ansicht_month_view);
        mMonthView.setOnDayListener(new AnsichtMonthView.OnDayListener() {
            @Override
            public void onDayClick(AnsichtMonthView.Field field) {
                showDayDialog(field);
            }

            @Override
            public void onMonthFling(int direction) {
                moveMonth(direction);
            }
        });

        // Day 1 has to be set before the first showView; see mShown.
        mShown.set(Calendar.DAY_OF_MONTH, 1);
        // showView also starts the first load.
        showView(mAppPref.getViewMode() == VIEWMODE_YEAR);
    }

    /**
     * The start day is stored as the name of a weekday (settings_weekday_*), Monday by default.
     */
    private int getFirstDayOfWeek() {
        // The array runs from Sunday, so index i maps to Calendar.SUNDAY + i; a stored Wednesday
        // name is found at i = 3 and gives 4, Calendar.WEDNESDAY. Any stored text that equals none
        // of the current strings falls back to Monday.
        int[] names = {R.string.settings_weekday_sunday, R.string.settings_weekday_monday,
                R.string.settings_weekday_tuesday, R.string.settings_weekday_wednesday,
                R.string.settings_weekday_thursday, R.string.settings_weekday_friday,
                R.string.settings_weekday_saturday};
        String startDay = mAppPref.getStartDay();
        for (int i = 0; i < names.length; i++) {
            if (getString(names[i]).equals(startDay)) {
                return Calendar.SUNDAY + i;
            }
        }
        return Calendar.MONDAY;
    }

    private void showView(boolean year) {
        isYear = year;
        // A new year view is built every time, and the old one is removed first, so the frame
        // never holds more than one.
        if (mYearView != null) {
            mFrame.removeView(mYearView);
            mYearView = null;
        }
        if (year) {
            mYearView = new AnsichtYearView(this);
            // The year view gets 1 January of mShown's year. mShown itself keeps its month, so
            // switching back shows the same month again.
            Calendar january = Calendar.getInstance();
            january.setTimeInMillis(mShown.getTimeInMillis());
            january.set(Calendar.DAY_OF_YEAR, 1);
            mYearView.setSelectedTime(january.getTimeInMillis());
            final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tapped month opens in the month view.
                    Integer month = mYearView.getClickedMonth();
                    // getClickedMonth can be null, and only a value from 0 to 11 switches to the
                    // month view.
                    if (month != null && month >= 0 && month < 12) {
                        mShown.set(Calendar.MONTH, month);
                        showView(false);
                    }
                    return false;
                }
            });
            mYearView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    // The year view scrolls with its own touch handling.
                    return false;
                }
            });
            mFrame.addView(mYearView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The month view is only hidden, not removed, and is reused on the next switch back.
            mMonthView.setVisibility(View.GONE);
        } else {
            // setMonth must run before loadEvents, because loadEvents takes its range from the
            // month view's first and last day.
            mMonthView.setMonth(mShown, mFirstDayOfWeek);
            mMonthView.setVisibility(View.VISIBLE);
        }
        setTitle();
        // The menu is rebuilt so that the third item's label and icon follow isYear.
        invalidateOptionsMenu();
        loadEvents();
    }

    private void setTitle() {
        // Year mode shows only the year number; month mode shows the month's name and the year.
        SimpleDateFormat sdf = new SimpleDateFormat(isYear ? "yyyy" : "MMMM yyyy", Locale.getDefault());
        getSupportActionBar().setTitle(sdf.format(mShown.getTime()));
    }

    private void moveMonth(int direction) {
        // One step moves a whole year in year mode. The menu arrows and the month fling both come
        // here; -1 from the 1st of March gives the 1st of February.
        mShown.add(isYear ? Calendar.YEAR : Calendar.MONTH, direction);
        showView(isYear);
    }

    /**
     * Loads the days on the screen (the month's weeks, or the whole year) on the loader's thread
     * and hands them to the view on the UI thread.
     */
    private void loadEvents() {
        Calendar start;
        Calendar end;
        // In year mode the range starts at the year view's start day cut to midnight and runs
        // exactly one year; in month mode it covers the 42 cells of the grid.
        if (isYear) {
            start = Calendar.getInstance();
            start.setTimeInMillis(mYearView.getAktuellStartTag().getTimeInMillis());
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            end = (Calendar) start.clone();
            end.add(Calendar.YEAR, 1);
        } else {
            start = mMonthView.getFirstDay();
            end = mMonthView.getEndDay();
        }
        // Each load captures its own number. If loads 3 and 4 are running and load 3 finishes
        // last, it finds mLoadCount at 4 and draws nothing.
        final int loadNo = ++mLoadCount;
        final CalendarViewLoader[] loader = new CalendarViewLoader[1];
        loader[0] = new CalendarViewLoader(this, null, new CalendarViewLoader.OnEventsLoadedFinish() {
            @Override
            public void onLoadedFinish() {
                final ArrayList<CalendarEvents> events = loader[0].getEvents();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing keeps a late result from being drawn into a screen that is
                        // closing.
                        if (loadNo != mLoadCount || isFinishing()) return;
                        // isYear is read when the result arrives. A view switch in between has
                        // started a newer load, so a stale result has already been dropped by the
                        // count.
                        if (isYear) {
                            mYearView.setEvents(events);
                            mYearView.invalidate();
                        } else {
                            mMonthView.setEvents(events);
                            // Only month mode refreshes the day dialog, because the dialog's Field
                            // comes from the month view.
                            refreshDayDialog();
                        }
                    }
                });
            }
        }, null, true);
        // end is exclusive, the midnight after the last day shown.
        loader[0].setTimeRange(start, end);
        loader[0].startLoading();
    }

    // Day dialog ----------

    private void showDayDialog(AnsichtMonthView.Field field) {
        // mDayField is the month view's own Field, so a selection made in the dialog changes
        // isSelected inside the grid's data.
        mDayField = field;
        // The view is inflated without a parent because the dialog will host it.
        mDayRecycler = (RecyclerView) getLayoutInflater().inflate(R.layout.dialog_day, null);
        mDayRecycler.setLayoutManager(new LinearLayoutManager(this));
        mDayAdapter = new DialogDayAdapter(this, field.events, onDayItemClick, field, ColorAktuell, getSupportFragmentManager());
        mDayRecycler.setAdapter(mDayAdapter);
        // autoDismiss(false) keeps the dialog open after add and delete, so the day's list can be
        // refreshed in place; only the close button dismisses it.
        mDayDialog = new MaterialDialog.Builder(this)
                .title(mAppPref.getDateFormatWeek(field.day))
                .customView(mDayRecycler, false)
                .positiveText(R.string.month_day_add_shift)
                .neutralText(R.string.month_day_delete_selected)
                .negativeText(R.string.month_day_close)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This uses mDayField rather than the field passed in, because a refresh
                        // may have swapped mDayField for the grid's new cell of the same day.
                        showKategorieDialog(mDayField.day);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteSelected();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // Delete is enabled only while at least one of the day's events is selected.
        updateNeutralButton();
    }

    /**
     * After the month was loaded again, the open day dialog shows that day's new list.
     */
    private void refreshDayDialog() {
        // A closed dialog, or one that was never opened, needs no update.
        if (mDayDialog == null || !mDayDialog.isShowing()) return;
        // setMonth replaces the Field objects whenever it lays the grid out again, so the open day
        // is looked up again by its midnight time among the current cells, and a new adapter is
        // built on that cell's list. Comparing millis works because every cell's day is at
        // midnight. If no cell matches, the old field stays.
        for (int i = 0; i < AnsichtMonthView.DAYS; i++) {
            AnsichtMonthView.Field field = mMonthView.getField(i);
            if (field.day.getTimeInMillis() == mDayField.day.getTimeInMillis()) {
                mDayField = field;
                mDayAdapter = new DialogDayAdapter(this, field.events, onDayItemClick, field, ColorAktuell, getSupportFragmentManager());
                mDayRecycler.setAdapter(mDayAdapter);
                break;
            }
        }
        // After a reload setEvents has reset every isSelected entry to false, so this turns delete
        // off again.
        updateNeutralButton();
    }

    private void updateNeutralButton() {
        // An empty list contains no true, so a day without events never enables delete.
        mDayDialog.getActionButton(DialogAction.NEUTRAL).setEnabled(mDayField.isSelected.contains(true));
    }

    /**
     * A tapped card is selected or unselected; after any change the month is loaded again.
     */
    private final DialogDayAdapter.OnItemClickListener onDayItemClick = new DialogDayAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, int id) {
            // A call with a view and a position of 0 or more is a tap that toggles selection. Any
            // other call, with a null view or a negative position, is taken as a change to the
            // data and reloads the month.
            if (view != null && position >= 0) {
                // The position indexes isSelected directly, since that list runs parallel to the
                // events the adapter shows.
                mDayField.isSelected.set(position, !mDayField.isSelected.get(position));
                mDayAdapter.notifyItemChanged(position);
                updateNeutralButton();
            } else {
                loadEvents();
            }
        }
    };

    private void deleteSelected() {
        new MaterialDialog.Builder(this)
                .title(R.string.agendaactivity_menu_deleteevent_title)
                .content(R.string.agendaactivity_menu_deleteevent_info)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_abort)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventActions eventActions = new EventActions(AnsichtMonth.this);
                        NotesDB notesDB = new NotesDB(AnsichtMonth.this);
                        // The loop walks the day's events by index against isSelected. The list is
                        // reloaded only after the loop, so the indexes stay valid while deleting.
                        for (int i = 0; i < mDayField.events.size(); i++) {
                            // Because of the short-circuit, a note is removed only for a selected
                            // event whose delete returned true.
                            if (mDayField.isSelected.get(i) && eventActions.EventDelete(mDayField.events.get(i).EVENT_ID)) {
                                if (!mAppPref.getNotizBeschreibung())
                                    notesDB.NoteDelete(mDayField.events.get(i).EVENT_ID);
                            }
                        }
                        // The reload also clears the selections and, through refreshDayDialog,
                        // shows the day without the deleted events.
                        loadEvents();
                    }
                })
                .show();
    }

    // Shift on a day ----------

    private void showKategorieDialog(final Calendar day) {
        // list and names are filled in the same order, so the chosen position indexes list
        // directly. Archived categories stay in mKategorieList for their short names but are not
        // offered here.
        final ArrayList<Kategorie> list = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Kategorie k : mKategorieList) {
            if (k.Archiv == 0) {
                list.add(k);
                names.add(k.Name);
            }
        }
        // With no active category there is nothing to choose, and no dialog is shown.
        if (list.isEmpty()) {
            Toast.makeText(this, R.string.month_no_kategorie, Toast.LENGTH_LONG).show();
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.month_day_add_shift)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // A null uri means the insert failed; the month is loaded again either
                        // way.
                        if (insertKategorie(list.get(position), day) == null) {
                            Toast.makeText(AnsichtMonth.this, R.string.month_insert_failed, Toast.LENGTH_LONG).show();
                        }
                        loadEvents();
                    }
                })
                .show();
    }

    /**
     * Puts the category's shift on the day: its times (the end on the next day when it ends at
     * or before its start, or when DayPlus is set), or all day over its number of days; its
     * calendar, location, description, availability and reminders.
     */
    Uri insertKategorie(Kategorie k, Calendar day) {
        CalendarEvents event = new CalendarEvents();
        event.EVENT_TITLE = k.Name;
        event.EVENT_ALLDAY = k.AllDay;
        // The clone keeps the cell's midnight and leaves the caller's Calendar untouched.
        Calendar start = (Calendar) day.clone();
        if (k.AllDay == 1) {
            event.EVENT_START = start.getTimeInMillis();
            // Allday_Days counts from 0 for one day.
            event.Allday_Days = k.Allday_Days + 1;
        } else {
            Calendar time = k.getStartTime1();
            start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            Calendar end = (Calendar) day.clone();
            time = k.getEndeTime1();
            end.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            end.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            // A shift from 22:00 to 06:00 with DayPlus 1 ends at 06:00 on the day after.
            if (k.DayPlus == 1) end.add(Calendar.DAY_OF_MONTH, 1);
            event.EVENT_START = start.getTimeInMillis();
            event.EVENT_ENDE = end.getTimeInMillis();
        }
        // The calendar fields are filled only in expert mode; else the working calendar is used.
        event.EVENT_KALENDER = k.Kalender;
        event.EVENT_KALENDER_KONTO = k.KalenderKonto;
        event.EVENT_KALENDER_SYNCTYP = k.KalenderSyncTyp;
        event.EVENT_LOCATION = k.Ort;
        event.EVENT_DESCRIPTION = k.Beschreibung;
        event.EVENT_VERFUEGBARKEIT = k.Verfuegbarkeit;
        EventActions eventActions = new EventActions(this);
        Uri uri = eventActions.EventInsert(event);
        // Reminders need the new event's id, taken from the last path segment of the returned uri;
        // a negative Alarm value means no reminder.
        if (uri != null) {
            long id = ContentUris.parseId(uri);
            if (k.Alarm_1 >= 0) eventActions.setReminder(id, k.Alarm_1);
            if (k.Alarm_2 >= 0) eventActions.setReminder(id, k.Alarm_2);
        }
        return uri;
    }

    // Menu ----------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built again on every invalidateOptionsMenu, which is how the third item
        // keeps up with isYear.
        menu.add(Menu.NONE, MENU_BACK, 1, R.string.month_menu_back)
                .setIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_chevron_left).color(Color.WHITE).actionBar())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_NEXT, 2, R.string.month_menu_next)
                .setIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_chevron_right).color(Color.WHITE).actionBar())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_YEAR, 3, isYear ? R.string.month_menu_month : R.string.month_menu_year)
                .setIcon(new IconicsDrawable(this, isYear ? CommunityMaterial.Icon.cmd_calendar : CommunityMaterial.Icon.cmd_calendar_multiple).color(Color.WHITE).actionBar())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BACK:
                moveMonth(-1);
                return true;
            case MENU_NEXT:
                moveMonth(1);
                return true;
            case MENU_YEAR:
                // This toggles between the year and the month view while keeping mShown.
                showView(!isYear);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a widget, the way back leads to the main screen.
        if (fromWidget) {
            // Opened from a widget, going back leads to the main screen first.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
