/*
 * Edits up to three pauses, each a length typed as a whole number plus a start time picked in a
 * dialog, and writes every change straight into the host activity's ZaehlerTypeNormalExt object,
 * setting the activity's isChanged flag. Two layouts serve two modes chosen by the "isStandard"
 * argument: the standard-pause mode has no switches, while the per-counter mode adds a pause
 * switch and a use-standard switch. Fields are filled from the model before their listeners are
 * attached, so initial values do not count as edits. After each switch change, setViews recomputes
 * which inputs are enabled from the two flags and from whether the database holds a standard
 * pause.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.Calendar;

/**
 * Acts as listener for both switches and as the time-set listener given to each picker dialog. Its
 * own onTimeSet body is empty; each dialog also receives an anonymous listener that stores the
 * chosen time.
 */
public class ZaehlerFragmentPause extends Fragment implements CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {

    /**
     * With isStandard true, the fragment edits the standard pause itself and shows no switches. With
     * false, it edits a single counter's pause.
     */
    public static ZaehlerFragmentPause newInstance(boolean isStandard) {
        // The mode travels in the arguments Bundle, not a field, so it is read back from the
        // arguments in onCreate.
        ZaehlerFragmentPause fragmentPause = new ZaehlerFragmentPause();
        Bundle args = new Bundle();
        args.putBoolean("isStandard", isStandard);
        fragmentPause.setArguments(args);
        return fragmentPause;
    }

    private TextInputEditText mEditPause1, mEditPause2, mEditPause3;
    private TextView mTextPause1, mTextPause2, mTextPause3;
    private SwitchCompat mSwitchPause, mSwitchPauseStandard;
    private boolean isStandardPause = false;
    /**
     * One Calendar is shared by the initial label formatting, every dialog and every time
     * callback. Each use sets its millis first, so no earlier value carries over.
     */
    private Calendar zaehlerCal = Calendar.getInstance();
    private ZaehlerEditActivity mActivity;
    private int mThemeStyle;
    private AppPreferences mAppPref;
    private ZaehlerDB mDBZaehler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Needs the arguments set by newInstance; a fragment created another way has no
            // arguments, and this call fails.
            isStandardPause = getArguments().getBoolean("isStandard", false);
            // The host must be a ZaehlerEditActivity, because its mZaehler and isChanged fields
            // are read and written throughout.
            mActivity = (ZaehlerEditActivity) getActivity();
            mAppPref = new AppPreferences(mActivity.getApplicationContext());
            mThemeStyle = mAppPref.getThemeStyle();
            // A retained instance survives configuration changes without onCreate running again.
            // The activity is recreated, though, which is why onCreateView fetches it again.
            setRetainInstance(true);
            mDBZaehler = new ZaehlerDB(mActivity.getApplicationContext());
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Refreshes the activity reference on every view creation so a retained fragment never
        // writes to the model of a destroyed activity.
        mActivity = (ZaehlerEditActivity) getActivity();


        View rootView;
        if (isStandardPause) {
            rootView = inflater.inflate(R.layout.zaehler_fragment_standardpause, container, false); // standard_pause
        } else {
            rootView = inflater.inflate(R.layout.zaehler_fragment_pause, container, false); // pause
            // Both switches exist only in the per-counter layout; in standard mode they stay null,
            // and every later use is guarded by !isStandardPause.
            mSwitchPause = rootView.findViewById(R.id.zaehler_switch_pause);
            mSwitchPauseStandard = rootView.findViewById(R.id.zaehler_switch_pause_standard);
        }

        mTextPause1 = (TextView) rootView.findViewById(R.id.zaehler_text_pause1);
        mTextPause2 = (TextView) rootView.findViewById(R.id.zaehler_text_pause2);
        mTextPause3 = (TextView) rootView.findViewById(R.id.zaehler_text_pause3);

        mEditPause1 = (TextInputEditText) rootView.findViewById(R.id.zaehler_edit_pause1);
        mEditPause2 = (TextInputEditText) rootView.findViewById(R.id.zaehler_edit_pause2);
        mEditPause3 = (TextInputEditText) rootView.findViewById(R.id.zaehler_edit_pause3);

        ImageView iconPause1 = (ImageView) rootView.findViewById(R.id.zaehler_icon_pause1);
        ImageView iconPause2 = (ImageView) rootView.findViewById(R.id.zaehler_icon_pause2);
        ImageView iconPause3 = (ImageView) rootView.findViewById(R.id.zaehler_icon_pause3);
        ImageView iconInfo = rootView.findViewById(R.id.zaehler_icon_info);

        // Checked state is set before the listener is attached, so restoring the saved flags does
        // not mark the activity as changed.
        if (!isStandardPause) {
            mSwitchPause.setChecked(((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseAktiv);
            mSwitchPause.setOnCheckedChangeListener(this);
            mSwitchPauseStandard.setChecked(((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseStandardAktiv);
            mSwitchPauseStandard.setOnCheckedChangeListener(this);
        }

        // Both modes read and write mActivity.mZaehler cast to ZaehlerTypeNormalExt, so the host
        // must hold that type even when editing the standard pause.
        mEditPause1.setText(String.valueOf(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Zeit));
        mEditPause2.setText(String.valueOf(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Zeit));
        mEditPause3.setText(String.valueOf(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Zeit));
        // The watchers are attached after setText, so filling the fields from the model does not
        // raise isChanged.
        mEditPause1.addTextChangedListener(txtPause1);
        mEditPause2.addTextChangedListener(txtPause2);
        mEditPause3.addTextChangedListener(txtPause3);
        // Each stored start time is an epoch-millis value; only its hour and minute are shown
        // after formatting.
        zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Wann);
        mTextPause1.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));
        zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Wann);
        mTextPause2.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));
        zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Wann);
        mTextPause3.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));

        iconPause1.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_pause_circle_outline).sizeDp(72).colorRes(R.color.md_grey_400));
        iconPause2.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_pause_circle_outline).sizeDp(72).colorRes(R.color.md_grey_400));
        iconPause3.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_pause_circle_outline).sizeDp(72).colorRes(R.color.md_grey_400));
        iconInfo.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_info_outline).sizeDp(72).colorRes(R.color.md_grey_400));

        mTextPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the hour and minute of the currently stored start time, and
                // the 12- or 24-hour mode follows the app preference.
                zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Wann);
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        ZaehlerFragmentPause.this,
                        zaehlerCal.get(Calendar.HOUR_OF_DAY),
                        zaehlerCal.get(Calendar.MINUTE),
                        mAppPref.get24()
                );
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        // Resetting to millis 0 before setting hour and minute clears seconds and
                        // milliseconds and fixes the date to the epoch day in the device time
                        // zone. Two picks of the same time therefore yield identical millis. For
                        // example, choosing 12:30 gives the epoch day at 12:30:00.000 local time.
                        zaehlerCal.setTimeInMillis(0);
                        zaehlerCal.set(Calendar.HOUR_OF_DAY, hour);
                        zaehlerCal.set(Calendar.MINUTE, minute);
                        ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Wann = zaehlerCal.getTimeInMillis();
                        mTextPause1.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));
                        mActivity.isChanged = true;
                    }
                });
                tpd.setThemeDark(mThemeStyle == AppPreferences.THEME_STYLE_DARK);
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                // Each picker uses its own tag, so the three dialogs can be told apart in the
                // fragment manager.
                tpd.show(mActivity.getFragmentManager(), "Time1TP");
            }
        });

        mTextPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first pause, bound to Pause2Wann and mTextPause2.
                zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Wann);
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        ZaehlerFragmentPause.this,
                        zaehlerCal.get(Calendar.HOUR_OF_DAY),
                        zaehlerCal.get(Calendar.MINUTE),
                        mAppPref.get24()
                );
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        zaehlerCal.setTimeInMillis(0);
                        zaehlerCal.set(Calendar.HOUR_OF_DAY, hour);
                        zaehlerCal.set(Calendar.MINUTE, minute);
                        ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Wann = zaehlerCal.getTimeInMillis();
                        mTextPause2.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));
                        mActivity.isChanged = true;
                    }
                });
                tpd.setThemeDark(mThemeStyle == AppPreferences.THEME_STYLE_DARK);
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.show(mActivity.getFragmentManager(), "Time2TP");
            }
        });

        mTextPause3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first pause, bound to Pause3Wann and mTextPause3.
                zaehlerCal.setTimeInMillis(((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Wann);
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        ZaehlerFragmentPause.this,
                        zaehlerCal.get(Calendar.HOUR_OF_DAY),
                        zaehlerCal.get(Calendar.MINUTE),
                        mAppPref.get24()
                );
                tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        zaehlerCal.setTimeInMillis(0);
                        zaehlerCal.set(Calendar.HOUR_OF_DAY, hour);
                        zaehlerCal.set(Calendar.MINUTE, minute);
                        ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Wann = zaehlerCal.getTimeInMillis();
                        mTextPause3.setText(UtilsTime.FormatTime(mAppPref, zaehlerCal));
                        mActivity.isChanged = true;
                    }
                });
                tpd.setThemeDark(mThemeStyle == AppPreferences.THEME_STYLE_DARK);
                tpd.setVersion(TimePickerDialog.Version.VERSION_2);
                tpd.show(mActivity.getFragmentManager(), "Time3TP");
            }
        });

        TextView textInfo = (TextView) rootView.findViewById(R.id.zaehler_text_info);
        // Backward compatibility for Html.fromHtml, depending on the Android version
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textInfo.setText(Html.fromHtml(getString(R.string.hours_ext_pause_help), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        } else {
            textInfo.setText(Html.fromHtml(getString(R.string.hours_ext_pause_help)));
        }

        // Runs only after the model values and listeners are in place, because it reads the same
        // flags to decide which inputs are enabled.
        setViews();

        return rootView;
    }

    /**
     * Applies the enable rules and may clear isPauseStandardAktiv, so it must run after the
     * switches are bound and again after every switch change.
     */
    private void setViews() {
        // Set the standard pause button if standard is available
        if (!isStandardPause) {
            // An _id of -1 from getStandardPause means no standard pause is stored; the
            // use-standard option is then forced off. If that switch was on, setChecked(false)
            // triggers onCheckedChanged, which marks the activity changed and calls setViews once
            // more. That nested call finds the switch already off, so no further callback follows.
            if (mDBZaehler.getStandardPause()._id == -1) {
                mSwitchPauseStandard.setEnabled(false);
                mSwitchPauseStandard.setChecked(false);
                ((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseStandardAktiv = false;
            } else {
                mSwitchPauseStandard.setEnabled(true);
            }
        }
        // Enable / Disable all the views according to the currently selected pause settings
        // First for the standard pause
        if (isStandardPause) {
            // In standard mode every input stays editable regardless of the model's switch flags.
            mEditPause1.setEnabled(true);
            mEditPause2.setEnabled(true);
            mEditPause3.setEnabled(true);
            mTextPause1.setEnabled(true);
            mTextPause2.setEnabled(true);
            mTextPause3.setEnabled(true);
        // For an single pause with standardpause active
        } else if(((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseAktiv && ((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseStandardAktiv) {
            // Pause on and standard on: all six inputs are disabled, while their values stay in
            // the model untouched.
            mEditPause1.setEnabled(false);
            mEditPause2.setEnabled(false);
            mEditPause3.setEnabled(false);
            mTextPause1.setEnabled(false);
            mTextPause2.setEnabled(false);
            mTextPause3.setEnabled(false);
        // For an single pause with standardpause inactive
        } else if (((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseAktiv && !((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseStandardAktiv) {
            // Pause on and standard off is the only per-counter case where the three lengths and
            // start times can be edited.
            mEditPause1.setEnabled(true);
            mEditPause2.setEnabled(true);
            mEditPause3.setEnabled(true);
            mTextPause1.setEnabled(true);
            mTextPause2.setEnabled(true);
            mTextPause3.setEnabled(true);
        // Disable all pause views
        } else {
            // Reached whenever the pause switch is off, whatever the standard flag holds.
            mEditPause1.setEnabled(false);
            mEditPause2.setEnabled(false);
            mEditPause3.setEnabled(false);
            mTextPause1.setEnabled(false);
            mTextPause2.setEnabled(false);
            mTextPause3.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the state from the button itself, which matches the isChecked argument. Any other
        // id changes nothing, but setViews still runs.
        switch (buttonView.getId()) {
            case R.id.zaehler_switch_pause:
                ((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseAktiv = buttonView.isChecked();
                mActivity.isChanged = true;
                break;
            case R.id.zaehler_switch_pause_standard:
                ((ZaehlerTypeNormalExt) mActivity.mZaehler).isPauseStandardAktiv = buttonView.isChecked();
                mActivity.isChanged = true;
                break;
        }
        // Re-evaluated after every toggle. For example, turning the pause on while the standard
        // switch is off enables all six inputs, and then turning standard on disables them again.
        setViews();
    }

    TextWatcher txtPause1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is skipped, so clearing the field keeps the last stored length. Deleting
            // "15" entirely leaves Pause1Zeit at 15.
            if (s != null && s.length() > 0) {
                // "15" stores 15 and marks the activity changed. Text that is not an int, or that
                // overflows it, stores 0 instead, and isChanged is not set on that path.
                try {
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Zeit = Integer.valueOf(s.toString());
                    mActivity.isChanged = true;
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause1Zeit = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    TextWatcher txtPause2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same parsing and empty-text rule as the first pause, writing Pause2Zeit.
            if (s != null && s.length() > 0) {
                try {
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Zeit = Integer.valueOf(s.toString());
                    mActivity.isChanged = true;
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause2Zeit = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    TextWatcher txtPause3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same parsing and empty-text rule as the first pause, writing Pause3Zeit.
            if (s != null && s.length() > 0) {
                try {
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Zeit = Integer.valueOf(s.toString());
                    mActivity.isChanged = true;
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                    ((ZaehlerTypeNormalExt) mActivity.mZaehler).Pause3Zeit = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    /**
     * Receives nothing the fragment uses; the anonymous listeners attached in each click handler
     * write the chosen times.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {}
}
