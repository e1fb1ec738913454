/*
 * Fragment that shows and edits the basic fields of the category held by the hosting
 * KategorienEditActivity2 in mActivity.mKat. onCreateView copies the name, short name, switches,
 * four times, all-day day count and colour into the views, then attaches listeners that write each
 * edit straight back into that same mKat, so the activity sees every change without a save step
 * here. setTimeViews decides which controls are usable from the AllDay and Geteilt flags, and
 * setTimes redraws the four time labels from mKat after any time change. mActivity must already
 * hold mKat before the view is created, because every value is read from it.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.rarepebble.colorpicker.ColorPickerView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.Calendar;

/**
 * Fragment zur Verwaltung der Standardinformationen einer Kategorie
 */

public class KategorieFragmentNormal extends Fragment implements CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Preferences used for the theme style, the 12/24-hour choice of the time pickers and the time
     * formatting in setTimes.
     */
    private AppPreferences mAppPref;
    /**
     * Host activity; its mKat is the single shared model that all listeners in this fragment read
     * and write.
     */
    private KategorienEditActivity2 mActivity;
    /**
     * Read once in onCreate; the value 1 switches the time pickers to their dark theme.
     */
    private int mThemeStyle;
    //Views
    private TextView vTime1,vTime2,vTime3,vTime4;
    /**
     * Kept as a field, unlike the all-day switch, because setTimeViews enables and disables it.
     */
    private SwitchCompat vGeteilt;
    private SwitchCompat vMoreDay;
    /**
     * Colour swatch, kept so the colour dialog can redraw it after a new colour is chosen.
     */
    private ImageView mIconFarbe;
    /**
     * Enabled only while the category is all-day; its position is stored directly as Allday_Days.
     */
    private AppCompatSpinner mSpinnerAlldayDays;

    /**
     * Instanz erzeugen
     */
    public static KategorieFragmentNormal newInstance(){
        // The argument bundle stays empty; all data comes from the activity's mKat, not from
        // arguments.
        KategorieFragmentNormal fragment = new KategorieFragmentNormal();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the fragment is hosted by KategorienEditActivity2.
        mActivity = (KategorienEditActivity2)this.getActivity();
        mAppPref = new AppPreferences(mActivity.getApplicationContext());
        mThemeStyle = mAppPref.getThemeStyle();
        // A retained fragment keeps this instance across configuration changes, so onCreate runs
        // once while onCreateView runs again for each new activity.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched again here because, with the instance retained, the activity from onCreate may
        // have been replaced.
        mActivity = (KategorienEditActivity2)this.getActivity();
        View v = inflater.inflate(R.layout.fragment_kategorie_normal, container, false);

        TextInputEditText txtName = (TextInputEditText) v.findViewById(R.id.kat_edit_name);
        TextInputEditText txtName_Kurz = (TextInputEditText) v.findViewById(R.id.kat_edit_name_short);
        vTime1 = (TextView)v.findViewById(R.id.kat_text_time1);
        vTime2 = (TextView)v.findViewById(R.id.kat_text_time2);
        vTime3 = (TextView)v.findViewById(R.id.kat_text_time3);
        vTime4 = (TextView)v.findViewById(R.id.kat_text_time4);
        SwitchCompat vAllDay = (SwitchCompat) v.findViewById(R.id.kat_switch_allday);
        vGeteilt = (SwitchCompat)v.findViewById(R.id.kat_switch_geteilt);
        vMoreDay = (SwitchCompat)v.findViewById(R.id.kat_switch_more_day);
        TextView vTextColor = (TextView) v.findViewById(R.id.kat_text_farbe1);
        mSpinnerAlldayDays = (AppCompatSpinner)v.findViewById(R.id.kat_spinner_allday_days);
        mIconFarbe = (ImageView)v.findViewById(R.id.kat_icon_farbe1);
        ImageView vIconTime1 = (ImageView)v.findViewById(R.id.kat_icon_time1);
        ImageView vIconTime2 = (ImageView)v.findViewById(R.id.kat_icon_time2);
        ImageView vIconName = (ImageView)v.findViewById(R.id.kat_icon_name);
        ImageView vIconName_Short = (ImageView)v.findViewById(R.id.kat_icon_name_short);
        ImageView vIconAllDay = (ImageView)v.findViewById(R.id.kat_icon_allday);
        ImageView vIconAllDayDays = (ImageView)v.findViewById(R.id.kat_icon_allday_days);

        vIconTime1.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_access_time).sizeDp(48).colorRes(R.color.md_grey_400));
        vIconTime2.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_access_time).sizeDp(48).colorRes(R.color.md_grey_400));
        vIconName.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_edit).sizeDp(48).colorRes(R.color.md_grey_400));
        vIconName_Short.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_edit).sizeDp(48).colorRes(R.color.md_grey_400));
        vIconAllDay.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_calendar_today).sizeDp(48).colorRes(R.color.md_grey_400));
        vIconAllDayDays.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_calendar_today).sizeDp(48).colorRes(R.color.md_grey_400));

        // Draws the current category colour as a swatch; the text is a single space, so only the
        // fill colour shows.
        mIconFarbe.setImageDrawable(new TextDrawable.Builder().setBorderThickness(2).setShape(0).setColor(mActivity.mKat.Farbe).setCornerRadius(2).setText(" ").build());


        // Only a non-empty name is copied in, so a new category keeps the empty field and its
        // hint.
        if (mActivity.mKat.Name != null && mActivity.mKat.Name.length() > 0){
            txtName.setText(mActivity.mKat.Name);
        }
        // Attached after setText, so filling the field from the model does not trigger a write
        // back; from here on each keystroke updates mKat.Name.
        txtName.addTextChangedListener(txtWatcherName);
        // The long name can be typed only for a new category; for an existing one it is shown but
        // locked.
        if (mActivity.isNewKategorie){
            txtName.setEnabled(true);
        } else {
            txtName.setEnabled(false);
        }

        if (mActivity.mKat.Name_Kurz != null && mActivity.mKat.Name_Kurz.length() > 0){
            txtName_Kurz.setText(mActivity.mKat.Name_Kurz);
        }
        txtName_Kurz.addTextChangedListener(txtWatcherName_Short);

        // Each switch is set before its listener is attached, so restoring the stored state does
        // not call onCheckedChanged.
        vAllDay.setChecked(mActivity.mKat.AllDay == 1);
        vAllDay.setOnCheckedChangeListener(this);
        vGeteilt.setChecked(mActivity.mKat.Geteilt == 1);
        vGeteilt.setOnCheckedChangeListener(this);
        vMoreDay.setChecked(mActivity.mKat.DayPlus == 1);
        vMoreDay.setOnCheckedChangeListener(this);
        // Controls must be enabled to match the flags before the labels are filled; both helpers
        // need the view fields assigned above.
        setTimeViews();
        setTimes();



        //Allday-Days-Spinner

        final String[] days = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14"};

        // The list shows "1" to "14", but the model stores the position, so Allday_Days 0 shows
        // "1" and 13 shows "14".
        ArrayAdapter adapter = new ArrayAdapter(mActivity,R.layout.spinner,days);
        mSpinnerAlldayDays.setAdapter(adapter);
        mSpinnerAlldayDays.setSelection(mActivity.mKat.Allday_Days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Writes the selected index back unchanged, e.g. choosing "3" stores 2.
        mSpinnerAlldayDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                mActivity.mKat.Allday_Days = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //ONCLICK LISTENER
        vTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored start time of the first block and follows the
                // 12/24-hour preference.
                TimePickerDialog tpd = TimePickerDialog.newInstance(KategorieFragmentNormal.this, mActivity.mKat.getStartTime1().get(Calendar.HOUR_OF_DAY), mActivity.mKat.getStartTime1().get(Calendar.MINUTE), mAppPref.get24());
                // This callback handles the picked time; the fragment's own onTimeSet, passed to
                // newInstance, does nothing.
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mKat.getStartTime1();
                        cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal.set(Calendar.MINUTE,minute);
                        // Seconds and milliseconds are cleared so the stored time holds whole
                        // minutes; picking 07:30 gives 07:30:00.000.
                        cal.set(Calendar.SECOND,0);
                        cal.set(Calendar.MILLISECOND,0);
                        mActivity.mKat.setStartTime1(cal);
                        // The label is refreshed from mKat after setStartTime1, so it shows what
                        // the model now holds.
                        setTimes();
                    }
                });
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.setThemeDark(mThemeStyle == 1);
                // If showing fails, the stack trace is printed and no dialog appears; the stored
                // time stays as it was.
                try {
                    tpd.show(mActivity.getFragmentManager(),"Time1TP");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Same flow as the first label, but for the end time of the first block, stored through
        // setEndeTime1.
        vTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(KategorieFragmentNormal.this, mActivity.mKat.getEndeTime1().get(Calendar.HOUR_OF_DAY), mActivity.mKat.getEndeTime1().get(Calendar.MINUTE), mAppPref.get24());
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mKat.getEndeTime1();
                        cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal.set(Calendar.MINUTE,minute);
                        cal.set(Calendar.SECOND,0);
                        cal.set(Calendar.MILLISECOND,0);
                        mActivity.mKat.setEndeTime1(cal);
                        setTimes();
                    }
                });
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.setThemeDark(mThemeStyle == 1);
                try{
                    tpd.show(mActivity.getFragmentManager(),"Time2TP");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Start time of the second block; this label can only be clicked while Geteilt is on and
        // AllDay is off, see setTimeViews.
        vTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(KategorieFragmentNormal.this, mActivity.mKat.getStartTime2().get(Calendar.HOUR_OF_DAY), mActivity.mKat.getStartTime2().get(Calendar.MINUTE), mAppPref.get24());
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mKat.getStartTime2();
                        cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal.set(Calendar.MINUTE,minute);
                        cal.set(Calendar.SECOND,0);
                        cal.set(Calendar.MILLISECOND,0);
                        mActivity.mKat.setStartTime2(cal);
                        setTimes();
                    }
                });
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.setThemeDark(mThemeStyle == 1);
                try{
                    tpd.show(mActivity.getFragmentManager(),"Time3TP");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // End time of the second block, handled like the others and stored through setEndeTime2.
        vTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(KategorieFragmentNormal.this, mActivity.mKat.getEndeTime2().get(Calendar.HOUR_OF_DAY), mActivity.mKat.getEndeTime2().get(Calendar.MINUTE), mAppPref.get24());
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mKat.getEndeTime2();
                        cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        cal.set(Calendar.MINUTE,minute);
                        cal.set(Calendar.SECOND,0);
                        cal.set(Calendar.MILLISECOND,0);
                        mActivity.mKat.setEndeTime2(cal);
                        setTimes();
                    }
                });
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.setThemeDark(mThemeStyle == 1);
                try{
                    tpd.show(mActivity.getFragmentManager(),"Time4TP");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // One picker view is built per onCreateView and reused by every colour dialog, preset to
        // the stored colour with alpha and hex input hidden.
        final ColorPickerView picker = new ColorPickerView(getContext());
        picker.setCurrentColor(mActivity.mKat.Farbe);
        picker.showAlpha(false);
        picker.showHex(false);

        vTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is written to mKat only from the positive button; closing the dialog
                // another way changes neither mKat nor the swatch.
                new MaterialDialog.Builder(mActivity)
                        .title(R.string.color_set_new)
                        .customView(picker,true)
                        .positiveText(R.string.button_okay)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The chosen colour replaces mKat.Farbe, and the swatch below is
                                // rebuilt from that stored value.
                                mActivity.mKat.Farbe = picker.getColor();

                                mIconFarbe.setImageDrawable(new TextDrawable.Builder().setBorderThickness(2).setShape(0).setColor(mActivity.mKat.Farbe).setText(" ").setCornerRadius(2).build());
                            }
                        })
                        .show();
            }
        });

        return v;
    }

    /**
     * Formats all four stored times with the user's preferences; every picker calls this after
     * changing one time, so the labels always match mKat.
     */
    private void setTimes(){
        vTime1.setText(UtilsTime.FormatTime(mAppPref,mActivity.mKat.getStartTime1()));
        vTime2.setText(UtilsTime.FormatTime(mAppPref, mActivity.mKat.getEndeTime1()));
        vTime3.setText(UtilsTime.FormatTime(mAppPref, mActivity.mKat.getStartTime2()));
        vTime4.setText(UtilsTime.FormatTime(mAppPref, mActivity.mKat.getEndeTime2()));
    }

    /**
     * AllDay takes priority: when it is 1, all times and both switches are locked and only the
     * day-count spinner is usable. Otherwise the spinner is locked, the first time pair is
     * enabled, and Geteilt alone decides the second pair. Example: AllDay 0 and Geteilt 1 enable
     * all four labels; AllDay 1 and Geteilt 1 lock all four.
     */
    private void setTimeViews(){
        if (mActivity.mKat.AllDay == 1) {
            vTime1.setEnabled(false);
            vTime2.setEnabled(false);
            vTime3.setEnabled(false);
            vTime4.setEnabled(false);
            vGeteilt.setEnabled(false);
            vMoreDay.setEnabled(false);
            mSpinnerAlldayDays.setEnabled(true);
        } else {
            vTime1.setEnabled(true);
            vTime2.setEnabled(true);
            vGeteilt.setEnabled(true);
            vMoreDay.setEnabled(true);
            mSpinnerAlldayDays.setEnabled(false);
            if (mActivity.mKat.Geteilt == 1){
                vTime3.setEnabled(true);
                vTime4.setEnabled(true);
            } else {
                vTime3.setEnabled(false);
                vTime4.setEnabled(false);
            }
        }
    }

    /**
     * Shared handler for all three switches; the view id picks which flag is stored as 1 or 0.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.kat_switch_allday:
                mActivity.mKat.AllDay = isChecked ? 1 : 0;
                break;
            case R.id.kat_switch_geteilt:
                mActivity.mKat.Geteilt = isChecked ? 1 : 0;
                break;
            case R.id.kat_switch_more_day:
                mActivity.mKat.DayPlus = isChecked ? 1 : 0;
                break;
        }
        // Runs after any switch, so turning AllDay or Geteilt on or off immediately locks or
        // unlocks the matching controls.
        setTimeViews();
    }

    /**
     * Left empty; each time label installs its own callback on its picker instead.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
    }

    /**
     * Copies the long name into mKat on every change; clearing the field stores an empty string,
     * not null.
     */
    private TextWatcher txtWatcherName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null){
                mActivity.mKat.Name = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same as the name watcher, but for the short name; this field stays editable for existing
     * categories too.
     */
    private TextWatcher txtWatcherName_Short = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null){
                mActivity.mKat.Name_Kurz = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
