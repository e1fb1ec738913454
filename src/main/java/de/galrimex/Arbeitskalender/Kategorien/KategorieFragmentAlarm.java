/*
 * Fragment page of the category editor for reminders and wake-up times. It edits state owned by
 * the hosting KategorienEditActivity2: the category's Alarm_1 and Alarm_2 through a number dialog,
 * and the alarm object's two wake times through time-picker dialogs. Each edit is written straight
 * into that shared state, and the matching set method then refreshes its label; -1 means off for
 * all four values. onCreate loads preferences and the theme style, and onCreateView must find
 * every view before the set methods fill them.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.Calendar;

public class KategorieFragmentAlarm extends Fragment implements com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    /**
     * Package name looked up in onCreate to learn whether the clock add-on is installed.
     */
    private static final String PACKAGE_ALARM_CLOCK_ADDON = "de.galrimex.deskclock";
    /**
     * Result of that lookup, taken once per fragment instance.
     */
    private boolean isAddonClockInstalled = false;
    /**
     * Theme style from preferences; the time pickers turn dark only when it equals 1.
     */
    private int mThemeStyle;

    //Allgemeiner Zugriff auf die Activity
    private KategorienEditActivity2 mActivity;
    private AppPreferences mAppPref;

    //Farbe allgemeines Icon
    private int iconColorRes = R.color.md_grey_400;

    //Views
    private TextView vErinnerung1;
    private TextView vErinnerung2;
    private TextView vWecker1;
    private TextView vWecker2;

    /**
     * Builds the fragment with an empty argument bundle; all data comes from the host activity,
     * not from arguments.
     */
    public static KategorieFragmentAlarm newInstance() {
        KategorieFragmentAlarm myFragment = new KategorieFragmentAlarm();

        Bundle args = new Bundle();
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a KategorienEditActivity2, since every later access goes through mKat
        // and mAlarm on it.
        mActivity = (KategorienEditActivity2) getActivity();
        mAppPref = new AppPreferences(mActivity.getApplicationContext());
        // Retained across configuration changes, so onCreate and the add-on check run once while
        // onCreateView runs again for each new view.
        setRetainInstance(true);
        // Must come after mActivity is set, because the check uses that activity's package
        // manager.
        isAddonClockInstalled = appInstalledOrNot(PACKAGE_ALARM_CLOCK_ADDON);
        mThemeStyle = mAppPref.getThemeStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken again here because a retained fragment can be attached to a newly created activity
        // after a configuration change.
        mActivity = (KategorienEditActivity2) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_kategorie_alarm, container, false);

        // Views
        final CardView vCardInstall = (CardView) rootView.findViewById(R.id.kategorien_card_install);
        final CardView vCardWecker = (CardView) rootView.findViewById(R.id.kategorie_card_wecker);

        ImageView vAmazonStore;
        ImageView vGooglePlayStore;
        ImageView vIconHilfe1;
        ImageView vIconHilfe2;

        ImageView vIconErinnerung1;
        ImageView vIconErinnerung2;
        ImageView vIconWecker1;
        ImageView vIconWecker2;

        vAmazonStore = (ImageView) rootView.findViewById(R.id.kategorie_alarm_amazon);
        vGooglePlayStore = (ImageView) rootView.findViewById(R.id.kategorie_alarm_playstore);
        vIconHilfe1 = (ImageView)rootView.findViewById(R.id.kat_icon_hilfe1);
        vIconHilfe2 = (ImageView)rootView.findViewById(R.id.kat_icon_hilfe2);

        vIconErinnerung1 = (ImageView)rootView.findViewById(R.id.kat_icon_erinn1);
        vIconErinnerung2 = (ImageView)rootView.findViewById(R.id.kat_icon_erinn2);
        vIconWecker1 = (ImageView)rootView.findViewById(R.id.kat_icon_wecker1);
        vIconWecker2= (ImageView)rootView.findViewById(R.id.kat_icon_wecker2);

        vErinnerung1 = (TextView)rootView.findViewById(R.id.kat_text_erinn1);
        vErinnerung2 = (TextView)rootView.findViewById(R.id.kat_text_erinn2);
        vWecker1 = (TextView)rootView.findViewById(R.id.kat_text_wecker1);
        vWecker2= (TextView)rootView.findViewById(R.id.kat_text_wecker2);

        //ICONS
        vIconErinnerung1.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_alarm).sizeDp(72).colorRes(iconColorRes));
        vIconErinnerung2.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_alarm).sizeDp(72).colorRes(iconColorRes));
        vIconWecker1.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_alarm).sizeDp(72).colorRes(iconColorRes));
        vIconWecker2.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_alarm).sizeDp(72).colorRes(iconColorRes));

        // Hilfe-Icons
        vIconHilfe1.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_info_outline).sizeDp(72).colorRes(iconColorRes));
        vIconHilfe2.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_info_outline).sizeDp(72).colorRes(iconColorRes));

        // Tapping a reminder label opens the number dialog for that reminder.
        vErinnerung1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlarm1();
            }
        });

        vErinnerung2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlarm2();
            }
        });

        //Card für Clock "Desk Clock" verstecken
        if (isAddonClockInstalled) {
            vCardInstall.setVisibility(View.GONE);
            vCardWecker.setVisibility(View.GONE);
        } else {
            vCardWecker.setVisibility(View.GONE);
            vCardInstall.setVisibility(View.GONE);
        }

        //ImageView: Store-Link -> Amazon
        vAmazonStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page through whichever app handles the view intent.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=de.galrimex.Arbeitskalender"));
                startActivity(i);
            }
        });

        //ImageView: Store-Link -> PlayStore
        vGooglePlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;

                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://play.google.com/store/search?q=pub:GalriMex"));
                startActivity(i);
            }
        });

        // Dialog: Wecker 1 setzen
        vWecker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd;

                // The picker starts at the current first wake time and uses the 24-hour setting
                // from preferences.
                tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                        KategorieFragmentAlarm.this,
                        mActivity.mAlarm.getWecker1().get(Calendar.HOUR_OF_DAY),
                        mActivity.mAlarm.getWecker1().get(Calendar.MINUTE),
                        mAppPref.get24()
                );

                // This listener, set after construction, is the one that receives the picked time
                // for the first wake time.
                tpd.setOnTimeSetListener(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mAlarm.getWecker1();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are cleared so the stored time is exact to the
                        // minute; picking 7:05 leaves 07:05:00.000 on whatever date the calendar
                        // already held.
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        // Writes the edited calendar back, then relabels from the stored state.
                        mActivity.mAlarm.setWecker1(cal);

                        setWecker1();
                    }
                });
                tpd.setVersion(com.wdullaer.materialdatetimepicker.time.TimePickerDialog.Version.VERSION_2);
                tpd.setTitle(getString(R.string.kategorie_alarm_time1));
                // Dark picker only for theme style 1.
                tpd.setThemeDark(mThemeStyle == 1);
                tpd.show(mActivity.getFragmentManager(), "Time1TP");
            }
        });

        // Dialog: Wecker 2 setzen
        vWecker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd;
                // Same flow as the first wake time, working on getWecker2 and setWecker2.
                tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                        KategorieFragmentAlarm.this,
                        mActivity.mAlarm.getWecker2().get(Calendar.HOUR_OF_DAY),
                        mActivity.mAlarm.getWecker2().get(Calendar.MINUTE),
                        mAppPref.get24()
                );
                tpd.setOnTimeSetListener(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                        Calendar cal = mActivity.mAlarm.getWecker2();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        mActivity.mAlarm.setWecker2(cal);
                        setWecker2();
                    }
                });
                tpd.setVersion(com.wdullaer.materialdatetimepicker.time.TimePickerDialog.Version.VERSION_2);
                tpd.setTitle(KategorieFragmentAlarm.this.getString(R.string.kategorie_alarm_time2));
                tpd.setThemeDark(mThemeStyle == 1);
                tpd.show(mActivity.getFragmentManager(), "Time1TP");
            }
        });


        //Werte setzen
        setAlarm1();
        setAlarm2();
        setWecker1();
        setWecker2();

        return rootView;
    }

    /**
     * Shows the off text for -1, otherwise the number followed by a unit string; for example,
     * Alarm_1 = 30 shows 30, a space, then R.string.kategorien_wecker.
     */
    private void setAlarm1 (){
        if(mActivity.mKat.Alarm_1 == -1){
            vErinnerung1.setText(R.string.kategorie_erinnerung_aus);
        }else{
            String erinnerungString = mActivity.mKat.Alarm_1 + " " + getString(R.string.kategorien_wecker);
            vErinnerung1.setText(erinnerungString);
        }
    }

    private void setAlarm2 (){
        if(mActivity.mKat.Alarm_2 == -1){
            vErinnerung2.setText(R.string.kategorie_erinnerung_aus);
        }else{
            String erinnerungString = mActivity.mKat.Alarm_2 + " " + getString(R.string.kategorien_wecker);
            vErinnerung2.setText(erinnerungString);
        }
    }

    /**
     * Whether the label reads off is decided by the alarm1 field, but the shown time comes from
     * getWecker1, formatted with the preferences by UtilsTime.FormatTime.
     */
    private void setWecker1 () {
        if(mActivity.mAlarm.alarm1 == -1){
            vWecker1.setText(R.string.kategorie_wecker_aus);
        }else{
            vWecker1.setText(UtilsTime.FormatTime(mAppPref, mActivity.mAlarm.getWecker1()));
        }
    }

    private void setWecker2 () {
        if(mActivity.mAlarm.alarm2 == -1) {
            vWecker2.setText(R.string.kategorie_wecker_aus);
        }else{
            vWecker2.setText(UtilsTime.FormatTime(mAppPref, mActivity.mAlarm.getWecker2()));
        }
    }

    /**
     * Number dialog for the first reminder with range 0 to 1440; a stored -1 opens the picker at
     * 0.
     */
    private void DialogAlarm1 () {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vDialog = inflater.inflate(R.layout.dialog_alarm_rangebar, null);

        final MaterialNumberPicker vSwipeMax;
        vSwipeMax = (MaterialNumberPicker)vDialog.findViewById(R.id.swipe_number_picker);
        vSwipeMax.setBackgroundColor(Color.TRANSPARENT);
        vSwipeMax.setMinValue(0);
        // Picker text and separator take the reminder label's current color so they match the
        // page.
        vSwipeMax.setTextColor(vErinnerung1.getCurrentTextColor());
        vSwipeMax.setSeparatorColor(vErinnerung1.getCurrentTextColor());
        vSwipeMax.setMaxValue(1440);

        if(mActivity.mKat.Alarm_1 == -1){
            vSwipeMax.setValue(0);
        }else{
            vSwipeMax.setValue(mActivity.mKat.Alarm_1);
        }

        // Each scroll step writes straight into mKat and relabels, so the value is already kept
        // when OK closes the dialog, and closing does not restore the old value.
        vSwipeMax.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mActivity.mKat.Alarm_1 = newVal;
                setAlarm1();
            }
        });

        new MaterialDialog.Builder(mActivity)
                .title(R.string.kategorien_dialog_alarm_title)
                .neutralText(R.string.kategorie_erinnerung_aus)
                .positiveText(R.string.button_okay)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    // The neutral button turns the reminder off by storing -1 and relabeling.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mActivity.mKat.Alarm_1 = -1;
                        setAlarm1();
                    }
                })
                .customView(vDialog, true)
                .show();
    }

    /**
     * Same dialog for the second reminder, reading and writing Alarm_2.
     */
    private void DialogAlarm2 () {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vDialog = inflater.inflate(R.layout.dialog_alarm_rangebar, null);

        final MaterialNumberPicker vSwipeMax;
        vSwipeMax = (MaterialNumberPicker)vDialog.findViewById(R.id.swipe_number_picker);
        vSwipeMax.setBackgroundColor(Color.TRANSPARENT);
        vSwipeMax.setTextColor(vErinnerung1.getCurrentTextColor());
        vSwipeMax.setSeparatorColor(vErinnerung1.getCurrentTextColor());
        vSwipeMax.setMinValue(0);
        vSwipeMax.setMaxValue(1440);

        if(mActivity.mKat.Alarm_2 == -1){
            vSwipeMax.setValue(0);
        }else{
            vSwipeMax.setValue(mActivity.mKat.Alarm_2);
        }

        vSwipeMax.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mActivity.mKat.Alarm_2 = newVal;
                setAlarm2();
            }
        });

        new MaterialDialog.Builder(mActivity)

                .title(R.string.kategorien_dialog_alarm_title)
                .neutralText(R.string.kategorie_erinnerung_aus)
                .positiveText(R.string.button_okay)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mActivity.mKat.Alarm_2 = -1;
                        setAlarm2();
                    }
                })
                .customView(vDialog, true)
                .show();
    }

    /**
     * Required by the listener interface; each time picker above installs its own listener through
     * setOnTimeSetListener, so picked times are handled there.
     */
    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {

    }

    /**
     * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
     * unknown name, and that becomes false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = mActivity.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
