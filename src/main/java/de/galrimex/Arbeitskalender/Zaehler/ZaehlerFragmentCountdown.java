/*
 * Shows and edits the countdown settings of the counter held by ZaehlerEditActivity: an active
 * switch, yearly or monthly accounting radio buttons, and a numeric value. onCreateView first
 * copies the counter's values into the views and only then attaches the listeners. Each listener
 * writes straight into the activity's mZaehler, cast to ZaehlerTypeContdown. Nothing is stored
 * here; the activity saves the counter on back press.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

/**
 * A simple {@link Fragment} subclass.
 */
public class ZaehlerFragmentCountdown extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private int mThemeStyle;
    private ZaehlerEditActivity mActivity;
    private ZaehlerDB mDBZaehler;
    private AppPreferences mAppPref;
    private int iconColorRes = R.color.md_grey_400;

    private TextInputEditText mEditWert;
    private SwitchCompat mAktiv;

    private AppCompatRadioButton mRadioJahr;
    private AppCompatRadioButton mRadioMonat;

    public ZaehlerFragmentCountdown() {
        // Required empty public constructor
    }

    /**
     * The bundle stays empty because the fragment takes its data from the host activity.
     */
    public static ZaehlerFragmentCountdown newInstance() {

        ZaehlerFragmentCountdown mFragment = new ZaehlerFragmentCountdown();
        Bundle mParams = new Bundle();
        mFragment.setArguments(mParams);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (ZaehlerEditActivity) getActivity();
        mAppPref = new AppPreferences(mActivity.getApplicationContext());

        mThemeStyle = mAppPref.getThemeStyle();

        // A retained instance survives configuration changes, so onCreate does not run again then
        // and the activity reference has to be refreshed in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched again because a retained fragment is attached to the new activity, whose
        // mZaehler is the one carried over.
        mActivity = (ZaehlerEditActivity) getActivity();
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.zaehler_fragment_countdown, container, false);


        mRadioJahr = mainView.findViewById(R.id.zaehler_radio_count_jahr);
        mRadioMonat = mainView.findViewById(R.id.zaehler_radio_count_monat);

        mAktiv = mainView.findViewById(R.id.zaehler_switch_status);

        mEditWert = mainView.findViewById(R.id.zaehler_edit_count_wert);

        // Views are preset before their listeners are attached, so loading the values does not
        // write back into the counter.
        mAktiv.setChecked(mActivity.mZaehler.isAktiv);
        //UI OnChanges Events
        mAktiv.setOnCheckedChangeListener(this);

        //UI Preset
        if (((ZaehlerTypeContdown) mActivity.mZaehler).Abrechnung == ZaehlerTypeContdown.ABRECHNUNG_JAHR)
            mRadioJahr.setChecked(true);
        else
            mRadioMonat.setChecked(true);

        // Both radios share this listener, and a switch also fires for the button turned off,
        // hence the isChecked checks in onCheckedChanged.
        mRadioJahr.setOnCheckedChangeListener(this);
        mRadioMonat.setOnCheckedChangeListener(this);

        // setText runs before the watcher is added, so showing the stored value does not trigger
        // onTextChanged.
        mEditWert.setText(Integer.toString(((ZaehlerTypeContdown) mActivity.mZaehler).Wert));
        mEditWert.addTextChangedListener(txtWert);

        return mainView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.zaehler_radio_count_monat:
                //Monatliche Abrechnung
                if (buttonView.isChecked())
                    ((ZaehlerTypeContdown) mActivity.mZaehler).Abrechnung = ZaehlerTypeContdown.ABRECHNUNG_MONAT;
                break;
            case R.id.zaehler_radio_count_jahr:
                //Jährliche Abrechnung
                if (buttonView.isChecked())
                    ((ZaehlerTypeContdown) mActivity.mZaehler).Abrechnung = ZaehlerTypeContdown.ABRECHNUNG_JAHR;
                break;
            case R.id.zaehler_switch_status:
                //Akiv Toggle
                mActivity.mZaehler.isAktiv = buttonView.isChecked();
                break;
        }

    }

    TextWatcher txtWert = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Empty text leaves Wert unchanged. "12" sets 12, while text that is not a whole
            // number or exceeds the int range, such as "99999999999", sets 0.
            if (s != null && s.length() > 0) {
                try {
                    ((ZaehlerTypeContdown) mActivity.mZaehler).Wert = Integer.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ((ZaehlerTypeContdown) mActivity.mZaehler).Wert = 0;
                }
            }
        }

        public void afterTextChanged(Editable s) {

        }

    };

}
