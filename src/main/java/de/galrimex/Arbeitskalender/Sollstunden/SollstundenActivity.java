/*
 * Screen for entering a year's target hours and minutes, either as twelve monthly values or as one
 * value for the whole year, or for switching the target off. On every resume LoadDatas reads the
 * row for the selected year from SollstundenDB into the static mSollstunden, then INIT binds the
 * views and listeners, and setStates fills and enables the fields for the current mode. While the
 * user types, the text watchers write each field straight back into mSollstunden, the mode spinner
 * and the on/off switch change its mode, and the year spinner reloads another year. The back key
 * and the single bottom-navigation item both call Close, which saves, or deletes the row when
 * switched off, and finishes only if that succeeded.
 */
package de.galrimex.Arbeitskalender.Sollstunden;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SollstundenActivity extends AppCompatActivity {

    /**
     * Set in onCreate: true for LARGE and XLARGE screen layouts, false for NORMAL, SMALL and any
     * other size value.
     */
    public static boolean BIG_SCREEN;

    /**
     * The spinner index is year minus 2014, so this table starts at 2014 and lists every year in
     * order up to the current one. For 2019 the index is 5, and position 5 reads back as 5 + 2014.
     */
    private static String[] YEAR_TABLE = yearTable();

    /**
     * The length is the current year minus 2014 plus one, so in 2020 it holds 7 entries, "2014"
     * through "2020". It runs once, when the class is initialised, so a year that begins while the
     * class stays loaded is not offered until it is initialised again.
     */
    private static String[] yearTable() {
        String[] table = new String[Calendar.getInstance().get(Calendar.YEAR) - 2014 + 1];
        for (int i = 0; i < table.length; i++)
            table[i] = Integer.toString(2014 + i);
        return table;
    }

    /**
     * Static, so every listener below and any later instance of this activity share one object;
     * each listener dereferences it, and LoadDatas replaces it whenever a year is loaded.
     */
    static Sollstunden mSollstunden;

    //Array für die 12 Monate
    private EditText[] monthEdit;
    private EditText[] monthEditMinutes;

    private EditText mJahrEdit, mJahrEditMinutes;

    // The watchers setStates attached last, so its next call can remove them again.
    private TextWatcher[] monthWatcher = new TextWatcher[12];
    private TextWatcher[] monthWatcherMinutes = new TextWatcher[12];

    private AppCompatSpinner mSollSpinner;
    private AppCompatSpinner mSollSpinnerJahr;

    private SwitchCompat mSollAkiv;

    private AHBottomNavigation bottomNavigation;

    /**
     * The year being edited; starts at the current year and changes only through the year spinner,
     * whose position is this value minus 2014.
     */
    private int year;
    {
        year = Calendar.getInstance().get(Calendar.YEAR);
    }

    private int colorPrimary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, ahead of any view being inflated.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        colorPrimary = Theme.getThemePrimaryColor(this);

        setContentView(R.layout.hours_sollstunden_new);

        //Tastatur Standard verstecken
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The toolbar is installed first so that getSupportActionBar here and in setStates returns
        // it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_calendar_multiple_check).color(Color.WHITE)
                .sizeDp(24));

        // Only the size bits of screenLayout are compared, so other layout flags in the same int
        // do not affect the result.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            BIG_SCREEN = true;
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            BIG_SCREEN = false;
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            BIG_SCREEN = true;
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            BIG_SCREEN = false;
        } else {
            BIG_SCREEN = false;
        }

        // Whatever is assigned here is normally replaced by onResume, because LoadDatas builds a
        // new object unless its query throws; an exception from the cast is printed and
        // mSollstunden keeps its previous value.
        try {
            mSollstunden = (Sollstunden) getLastNonConfigurationInstance();
        } catch (Exception e2) {
            e2.printStackTrace();
        }


        // The remaining views are looked up in INIT, which runs on every resume rather than once
        // here.
        bottomNavigation = findViewById(R.id.bottom_navigation);
    }

    /**
     * Called from INIT on every resume, so removeAllItems comes first; without it each resume
     * would append another save item.
     */
    private void setBottomNavigation() {

        // Remove all items
        bottomNavigation.removeAllItems();

        // Add items
        AHBottomNavigationItem item = new AHBottomNavigationItem(getString(R.string.button_save),
                new IconicsDrawable(this, CommunityMaterial.Icon.cmd_content_save).color(Color.WHITE).actionBar(),
                Color.WHITE);
        bottomNavigation.addItem(item);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(colorPrimary);

        bottomNavigation.setAccentColor(Color.WHITE);
        bottomNavigation.setInactiveColor(Color.WHITE);

        bottomNavigation.setForceTint(true);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setSelected(false);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The save item is the only one added, so position 0 is the sole tab; Close saves
                // and finishes only if saving succeeds.
                if (position == 0) {
                    Close();
                }
                return true;
            }
        });
    }


    /**
     * Binds the views, installs the listeners and then draws the current state; it expects
     * LoadDatas to have set mSollstunden, since the focus and spinner listeners dereference it.
     */
    private void INIT() {
        setBottomNavigation();
        mJahrEdit = findViewById(R.id.soll_et_jahr);
        mJahrEditMinutes = findViewById(R.id.soll_et_jahr_min);
        mSollSpinner = findViewById(R.id.soll_spinner);
        mSollSpinnerJahr = findViewById(R.id.soll_spinner_jahr);
        mSollAkiv = findViewById(R.id.soll_aktiv_switch);

        // The three id arrays are parallel: index i is month i, with 0 for January, for the label,
        // the hours field and the minutes field.
        int[] soll_text_arr = new int[]{R.id.soll_text_3, R.id.soll_text_5,
                R.id.soll_text_7, R.id.soll_text_9, R.id.soll_text_11,
                R.id.soll_text_13, R.id.soll_text_15, R.id.soll_text_17,
                R.id.soll_text_19, R.id.soll_text_21, R.id.soll_text_23, R.id.soll_text_25};

        int[] soll_arr_int = new int[]{R.id.soll_et_1, R.id.soll_et_2, R.id.soll_et_3,
                R.id.soll_et_4, R.id.soll_et_5, R.id.soll_et_6, R.id.soll_et_7,
                R.id.soll_et_8, R.id.soll_et_9, R.id.soll_et_10, R.id.soll_et_11,
                R.id.soll_et_12};
        int[] soll_arr_int_min = new int[]{R.id.soll_et_min_1, R.id.soll_et_min_2, R.id.soll_et_min_3,
                R.id.soll_et_min_4, R.id.soll_et_min_5, R.id.soll_et_min_6, R.id.soll_et_min_7,
                R.id.soll_et_min_8, R.id.soll_et_min_9, R.id.soll_et_min_10, R.id.soll_et_min_11,
                R.id.soll_et_min_12};

        monthEdit = new EditText[12];
        TextView[] monthText = new TextView[12];
        monthEditMinutes = new EditText[12];

        mJahrEdit.setKeyListener(nkListener);
        mJahrEditMinutes.setKeyListener(nkListener);


        for (int i = 0; i < 12; i++) {

            monthEdit[i] = findViewById(soll_arr_int[i]);

            // auslesen der Textfelder
            monthText[i] = findViewById(soll_text_arr[i]);
            monthEditMinutes[i] = findViewById(soll_arr_int_min[i]);

            // Month names come from the device locale, so the labels follow the system language.
            SimpleDateFormat fmt = new SimpleDateFormat("MMMM", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();

            // The day is set to 1 before the month so the lenient Calendar cannot roll over: on 31
            // January, setting February without it would give 3 March and the label would read
            // March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, i);
            Date date = calendar.getTime();

            monthText[i].setText(fmt.format(date));

            monthEdit[i].setKeyListener(nkListener);

            monthEditMinutes[i].setKeyListener(nkListener);

            // Leaving a month's hours field in monthly mode refreshes the yearly hours total from
            // the model; the minutes total is left as it was.
            monthEdit[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (mSollstunden.mode == Sollstunden.MODE_MONATLICH)
                            mJahrEdit.setText(String.valueOf(mSollstunden.getSumme()));
                    }


                }
            });

            // Leaving a month's minutes field refreshes both totals, because a change of minutes
            // can carry over into whole hours in the values returned by getRestMinuten and
            // getSumme.
            monthEditMinutes[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (mSollstunden.mode == Sollstunden.MODE_MONATLICH) {
                            mJahrEditMinutes.setText(String.valueOf(mSollstunden.getRestMinuten()));
                            mJahrEdit.setText(String.valueOf(mSollstunden.getSumme()));
                        }
                    }
                }
            });
        }

        // Attached here, and detached and reattached by setStates each time it programmatically
        // sets the checked state.
        mSollAkiv.setOnCheckedChangeListener(switchListener);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner, getResources().getStringArray(R.array.hours_sollstunden));

        mSollSpinner.setAdapter(arrayAdapter);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The selected position is stored as the mode as it stands, and setStates then redraws the
        // fields for that mode.
        mSollSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v,
                                       int position, long id) {
                try {
                    mSollstunden.mode = position;
                } catch (Exception ex) {

                    mSollstunden.mode = Sollstunden.MODE_MONATLICH;
                }

                setStates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });


        // Positions in this adapter line up with YEAR_TABLE, so position p stands for year 2014 +
        // p.
        ArrayAdapter<String> arrayAdapterJahr = new ArrayAdapter<>(this,
                R.layout.spinner, YEAR_TABLE);

        mSollSpinnerJahr.setAdapter(arrayAdapterJahr);

        arrayAdapterJahr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // setStates fills the fields before setSpinnerJahr installs the year listener, and that
        // listener relies on both being set up.
        setStates();
        setSpinnerJahr();
    }

    /**
     * Moves the year spinner to the current year and rearms its listener; called from INIT and
     * again after each year change.
     */
    private void setSpinnerJahr() {
        //setzen des Listeners auf null, damit die automatische Einstellung nicht registriert wird
        mSollSpinnerJahr.setOnItemSelectedListener(null);
        mSollSpinnerJahr.setSelection(year - 2014);
        //nach dem setzen den Listener wieder hinzufügen
        mSollSpinnerJahr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v,
                                       int position, long id) {
                // Position 3 gives year 2017; that year's row is then loaded and the fields are
                // redrawn from it.
                year = position + 2014;

                LoadDatas();
                setStates();
                // Re-runs the selection and listener setup so the spinner stays on the newly
                // loaded year.
                setSpinnerJahr();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

    }


    /**
     * Setzen der Oberfläche
     */
    private void setStates() {

        // Shows the edited year in the title, so switching years through the spinner is visible in
        // the toolbar.
        getSupportActionBar().setTitle("  " + getResources().getString(R.string.sollstunden) + " " + Integer.toString(year));

        // The watchers are detached first because the setText calls below would otherwise write
        // the displayed values back into mSollstunden; in the off branch that would overwrite
        // every month with 0.
        for (int i = 0; i < 12; i++) {
            monthEdit[i].removeTextChangedListener(monthWatcher[i]);
            monthEditMinutes[i].removeTextChangedListener(monthWatcherMinutes[i]);
        }

        // Off: all month fields show 0 and are locked, and the mode spinner is disabled, so only
        // the switch can change anything.
        if (mSollstunden != null && mSollstunden.mode == Sollstunden.MODE_OFF) {
            for (int i = 0; i < 12; i++) {
                monthEdit[i].setEnabled(false);
                monthEdit[i].setText("0");
                monthEditMinutes[i].setEnabled(false);
                monthEditMinutes[i].setText("0");
            }
            mSollSpinner.setEnabled(false);
            mJahrEdit.setEnabled(false);

            mJahrEditMinutes.setEnabled(false);
        } else if(mSollstunden != null && mSollstunden.mode == Sollstunden.MODE_MONATLICH) {

            // Monthly: only the month fields are editable; the yearly fields are read-only totals
            // computed from them.
            for (int i = 0; i < 12; i++) {
                monthEdit[i].setEnabled(true);
                monthEditMinutes[i].setEnabled(true);
            }
            mSollSpinner.setEnabled(true);
            // Keeps the mode spinner on the entry for monthly entry.
            mSollSpinner.setSelection(0);
            mJahrEdit.setEnabled(false);
            mJahrEditMinutes.setEnabled(false);
            monthEdit[0].requestFocus();
            monthEdit[0].setText(String.valueOf(mSollstunden.stn_1));
            monthEdit[1].setText(String.valueOf(mSollstunden.stn_2));
            monthEdit[2].setText(String.valueOf(mSollstunden.stn_3));
            monthEdit[3].setText(String.valueOf(mSollstunden.stn_4));
            monthEdit[4].setText(String.valueOf(mSollstunden.stn_5));
            monthEdit[5].setText(String.valueOf(mSollstunden.stn_6));
            monthEdit[6].setText(String.valueOf(mSollstunden.stn_7));
            monthEdit[7].setText(String.valueOf(mSollstunden.stn_8));
            monthEdit[8].setText(String.valueOf(mSollstunden.stn_9));
            monthEdit[9].setText(String.valueOf(mSollstunden.stn_10));
            monthEdit[10].setText(String.valueOf(mSollstunden.stn_11));
            monthEdit[11].setText(String.valueOf(mSollstunden.stn_12));
            monthEditMinutes[0].setText(String.valueOf(mSollstunden.min_1));
            monthEditMinutes[1].setText(String.valueOf(mSollstunden.min_2));
            monthEditMinutes[2].setText(String.valueOf(mSollstunden.min_3));
            monthEditMinutes[3].setText(String.valueOf(mSollstunden.min_4));
            monthEditMinutes[4].setText(String.valueOf(mSollstunden.min_5));
            monthEditMinutes[5].setText(String.valueOf(mSollstunden.min_6));
            monthEditMinutes[6].setText(String.valueOf(mSollstunden.min_7));
            monthEditMinutes[7].setText(String.valueOf(mSollstunden.min_8));
            monthEditMinutes[8].setText(String.valueOf(mSollstunden.min_9));
            monthEditMinutes[9].setText(String.valueOf(mSollstunden.min_10));
            monthEditMinutes[10].setText(String.valueOf(mSollstunden.min_11));
            monthEditMinutes[11].setText(String.valueOf(mSollstunden.min_12));

            mJahrEdit.setText(String.valueOf(mSollstunden.getSumme()));
            mJahrEditMinutes.setText(String.valueOf(mSollstunden.getRestMinuten()));


        } else {
            // Any other mode, and also a null mSollstunden, takes this branch: the months are
            // locked and the single yearly value is edited instead.
            for (int i = 0; i < 12; i++) {
                monthEdit[i].setEnabled(false);
                monthEditMinutes[i].setEnabled(false);
            }
            mSollSpinner.setEnabled(true);
            // Keeps the mode spinner on the entry that SaveDatas treats as a single yearly value.
            mSollSpinner.setSelection(1);
            mJahrEdit.setEnabled(true);
            mJahrEditMinutes.setEnabled(true);
            try {
                mJahrEdit.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The single yearly value lives in the stn_1 and min_1 slots, the same slots SaveDatas
            // fills from these fields.
            if (mSollstunden != null) {
                mJahrEdit.setText(String.valueOf(mSollstunden.stn_1));
                mJahrEditMinutes.setText(String.valueOf(mSollstunden.min_1));
            } else {
                mJahrEdit.setText("0");
                mJahrEditMinutes.setText("0");
            }
        }

        // Fresh watchers are attached only after all fields are filled, and each is stored so the
        // next setStates call can remove exactly that watcher.
        for (int i = 0; i < 12; i++) {
            monthEdit[i].addTextChangedListener(monthWatcher[i] = sollTextWatcher(monthEdit[i]));
            monthEditMinutes[i].addTextChangedListener(monthWatcherMinutes[i] = sollTextWatcher(monthEditMinutes[i]));
        }

		/* set Arbeit aktiv flag */
        mSollAkiv.setOnCheckedChangeListener(null);

        // The switch listener flips the mode whatever state it receives, so it is detached before
        // setChecked, which would otherwise turn a loaded mode off again. The switch ends up
        // checked exactly when the mode is not off.
        if (mSollstunden != null) {
            if (mSollstunden.mode == Sollstunden.MODE_OFF)
                mSollAkiv.setChecked(false);
            else
                mSollAkiv.setChecked(true);
        } else
            mSollAkiv.setChecked(false);

        mSollAkiv.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Loads the row for the year into a new mSollstunden; when there is no row a fresh object from
     * the constructor is used, and if the query throws, mSollstunden keeps whatever object it held
     * before.
     */
    private void LoadDatas() {
        Cursor csr = null;
        SollstundenDB sdb = new SollstundenDB(SollstundenActivity.this);
        try {
            csr = sdb.SollstundenAll(year);
            if (csr != null && csr.moveToFirst()) {
                mSollstunden = new Sollstunden(year);

                // Columns soll_1 to soll_12 are the monthly hours, soll_min_1 to soll_min_12 the
                // monthly minutes, and _id is kept so SaveDatas can update or delete the same row.
                mSollstunden.mode = Sollstunden.MODE_OFF;
                mSollstunden._id = csr.getInt(csr.getColumnIndex("_id"));

                mSollstunden.mode = csr.getInt(csr.getColumnIndex("mode"));

                mSollstunden.stn_1 = csr.getInt(csr.getColumnIndex("soll_1"));
                mSollstunden.stn_2 = csr.getInt(csr.getColumnIndex("soll_2"));
                mSollstunden.stn_3 = csr.getInt(csr.getColumnIndex("soll_3"));
                mSollstunden.stn_4 = csr.getInt(csr.getColumnIndex("soll_4"));
                mSollstunden.stn_5 = csr.getInt(csr.getColumnIndex("soll_5"));
                mSollstunden.stn_6 = csr.getInt(csr.getColumnIndex("soll_6"));
                mSollstunden.stn_7 = csr.getInt(csr.getColumnIndex("soll_7"));
                mSollstunden.stn_8 = csr.getInt(csr.getColumnIndex("soll_8"));
                mSollstunden.stn_9 = csr.getInt(csr.getColumnIndex("soll_9"));
                mSollstunden.stn_10 = csr.getInt(csr.getColumnIndex("soll_10"));
                mSollstunden.stn_11 = csr.getInt(csr.getColumnIndex("soll_11"));
                mSollstunden.stn_12 = csr.getInt(csr.getColumnIndex("soll_12"));

                mSollstunden.min_1 = csr.getInt(csr.getColumnIndex("soll_min_1"));
                mSollstunden.min_2 = csr.getInt(csr.getColumnIndex("soll_min_2"));
                mSollstunden.min_3 = csr.getInt(csr.getColumnIndex("soll_min_3"));
                mSollstunden.min_4 = csr.getInt(csr.getColumnIndex("soll_min_4"));
                mSollstunden.min_5 = csr.getInt(csr.getColumnIndex("soll_min_5"));
                mSollstunden.min_6 = csr.getInt(csr.getColumnIndex("soll_min_6"));
                mSollstunden.min_7 = csr.getInt(csr.getColumnIndex("soll_min_7"));
                mSollstunden.min_8 = csr.getInt(csr.getColumnIndex("soll_min_8"));
                mSollstunden.min_9 = csr.getInt(csr.getColumnIndex("soll_min_9"));
                mSollstunden.min_10 = csr.getInt(csr.getColumnIndex("soll_min_10"));
                mSollstunden.min_11 = csr.getInt(csr.getColumnIndex("soll_min_11"));
                mSollstunden.min_12 = csr.getInt(csr.getColumnIndex("soll_min_12"));

                mSollstunden.jahr = csr.getInt(csr.getColumnIndex("soll_jahr"));
            } else {
                mSollstunden = new Sollstunden(year);
            }

        } catch (Exception e) {
            // Errors are only printed; the finally block still closes the cursor on both paths.
            e.printStackTrace();
        } finally {
            if (csr != null)
                csr.close();
        }
    }

    /**
     * Copies the switch and spinner state into mSollstunden and writes it; returns false and
     * leaves the screen open when the yearly hours are empty or the database call throws.
     */
    private boolean SaveDatas() {

        if (mSollAkiv.isChecked()) {
            mSollstunden.mode = mSollSpinner.getSelectedItemPosition();
            // Position 1 is the single yearly value; the monthly fields are not read here because
            // their watchers already wrote them into mSollstunden.
            if (mSollSpinner.getSelectedItemPosition() == 1) {
                if (mJahrEdit.getText().toString().isEmpty()) {
                    mJahrEdit.setBackgroundColor(Color.RED);
                    return false;
                }
                // The key listener admits only digits, so a non-empty field parses as a
                // non-negative number; empty minutes count as 0.
                mSollstunden.stn_1 = Integer.parseInt(mJahrEdit.getText().toString());

                mSollstunden.min_1 = !mJahrEditMinutes.getText().toString().isEmpty() ? Integer.parseInt(mJahrEditMinutes.getText().toString()) : 0;

                // All other slots are zeroed so the stored row holds the yearly value only in the
                // first month.
                mSollstunden.stn_2 = 0;
                mSollstunden.stn_3 = 0;
                mSollstunden.stn_4 = 0;
                mSollstunden.stn_5 = 0;
                mSollstunden.stn_6 = 0;
                mSollstunden.stn_7 = 0;
                mSollstunden.stn_8 = 0;
                mSollstunden.stn_9 = 0;
                mSollstunden.stn_10 = 0;
                mSollstunden.stn_11 = 0;
                mSollstunden.stn_12 = 0;

                mSollstunden.min_2 = 0;
                mSollstunden.min_3 = 0;
                mSollstunden.min_4 = 0;
                mSollstunden.min_5 = 0;
                mSollstunden.min_6 = 0;
                mSollstunden.min_7 = 0;
                mSollstunden.min_8 = 0;
                mSollstunden.min_9 = 0;
                mSollstunden.min_10 = 0;
                mSollstunden.min_11 = 0;
                mSollstunden.min_12 = 0;

            }
        } else
            mSollstunden.mode = Sollstunden.MODE_OFF;

        SollstundenDB sDB = new SollstundenDB(this);

        try {

            // Switched off means the row for this _id is deleted instead of saved, so an inactive
            // year leaves no stored row.
            if (mSollstunden.mode == Sollstunden.MODE_OFF) {
                sDB.SollstundenDelete(mSollstunden._id); // delete data
            } else {
                sDB.SollstundenInsertUpdate(mSollstunden);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the current object to the next instance across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return (mSollstunden);
    }

    private void Close() {
        if (SaveDatas()) {
            finish();
        }
    }

    /**
     * Back saves and closes; Menu returns false so the system handles it; any other key that
     * reaches the activity is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Close();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return true;
    }

    /**
     * The stored row is reloaded on every resume, so edits that were never saved are replaced by
     * the database values, and INIT then rebinds everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadDatas();
        INIT();
    }

    /**
     * Toggles between inactive (-1) and an active mode. Turning on picks the mode from the
     * selected position of mSollSpinner: positions 0, 1 and 2 map directly, and any later
     * position gives 0.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The decision uses the current mode, not isChecked: an off mode is switched on from
            // the spinner position, and any other mode is turned off. setStates then redraws the
            // fields.
            if (mSollstunden.mode == Sollstunden.MODE_OFF) {
                if (mSollSpinner.getSelectedItemPosition() == 0)
                    mSollstunden.mode = Sollstunden.MODE_MONATLICH;
                else if (mSollSpinner.getSelectedItemPosition() == 1)
                    mSollstunden.mode = Sollstunden.MODE_JAEHRLICH;
                else if (mSollSpinner.getSelectedItemPosition() == 2)
                    mSollstunden.mode = Sollstunden.MODE_TAEGLICH;
                else
                    mSollstunden.mode = Sollstunden.MODE_MONATLICH;
            } else {
                mSollstunden.mode = Sollstunden.MODE_OFF;

            }
            setStates();
        }
    };

    /**
     * Allows only the digits 0 to 9, with no sign or separator, so every non-empty field text is
     * parsed as a non-negative integer.
     */
    private NumberKeyListener nkListener = new NumberKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }
    };


    /**
     * Builds one watcher per field; it finds which model slot to update by comparing the field's
     * view id with the known fields, so those ids must be distinct.
     */
    private TextWatcher sollTextWatcher(final EditText ed) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing a field keeps the previous value in the model
                // until a digit is typed.
                if (!ed.getText().toString().isEmpty()) {
                    if (ed.getId() == monthEdit[0].getId())
                        mSollstunden.stn_1 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == monthEdit[1].getId())
                        mSollstunden.stn_2 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[2].getId())
                        mSollstunden.stn_3 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[3].getId())
                        mSollstunden.stn_4 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == monthEdit[4].getId())
                        mSollstunden.stn_5 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[5].getId())
                        mSollstunden.stn_6 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == monthEdit[6].getId())
                        mSollstunden.stn_7 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[7].getId())
                        mSollstunden.stn_8 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == monthEdit[8].getId())
                        mSollstunden.stn_9 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[9].getId())
                        mSollstunden.stn_10 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == monthEdit[10].getId())
                        mSollstunden.stn_11 = Integer.parseInt(ed.getText()
                                .toString());
                    else if (ed.getId() == monthEdit[11].getId())
                        mSollstunden.stn_12 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == mJahrEdit.getId())
                        mSollstunden.stn_1 = Integer.parseInt(ed.getText()
                                .toString());

                    else if (ed.getId() == mJahrEditMinutes.getId()) {
                        // Minutes above 59 are not stored directly: setText triggers this watcher
                        // again with "59", and that nested call stores 59.
                        if (Integer.parseInt(ed.getText().toString()) > 59) {
                            mJahrEditMinutes.setText(String.valueOf(59));
                        } else {
                            mSollstunden.min_1 = Integer.parseInt(ed.getText().toString());
                        }
                    }

                    //verhindern der überschreitung von 59 Minuten

                    for (int i = 0; i < 12; i++) {

                        if (ed.getId() == monthEditMinutes[i].getId()) {

                            // For example, typing 75 into March's minutes rewrites the field to
                            // 59, the nested call stores min_3 = 59, and the outer call stores
                            // nothing.
                            if (Integer.parseInt(ed.getText().toString()) > 59) {

                                monthEditMinutes[i].setText(String.valueOf(59));

                            } else {
                                switch (i) {
                                    case 0:
                                        mSollstunden.min_1 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 1:
                                        mSollstunden.min_2 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 2:
                                        mSollstunden.min_3 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 3:
                                        mSollstunden.min_4 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 4:
                                        mSollstunden.min_5 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 5:
                                        mSollstunden.min_6 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 6:
                                        mSollstunden.min_7 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 7:
                                        mSollstunden.min_8 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 8:
                                        mSollstunden.min_9 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 9:
                                        mSollstunden.min_10 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 10:
                                        mSollstunden.min_11 = Integer.parseInt(ed.getText().toString());
                                        break;
                                    case 11:
                                        mSollstunden.min_12 = Integer.parseInt(ed.getText().toString());
                                        break;
                                }
                            }
                            // Stops the search after the matching minutes field; an hours field
                            // matches none and runs through all twelve without any effect.
                            break;
                        }
                    }
                }
            }
        };
    }
}
