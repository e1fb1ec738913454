/*
 * Shows the surcharge settings page for a counter inside ZaehlerEditActivity, with the arguments
 * deciding the mode. In standard mode only the top card is hidden. Otherwise two switches are
 * bound to the host's mSuggest object, and setCards shows or hides the top, weekend, night and
 * holiday cards from its isActive and isStandardActive flags. Switch changes go into mSuggest
 * immediately, and the card visibility is worked out again after each change. The card fields are
 * assigned in onCreateView, so setCards can only run after the view is inflated.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Suggest.SuggestDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

public class ZaehlerFragmentZuschlaege extends Fragment {

    private ZaehlerEditActivity mActivity;
    private AppPreferences mAppPref;
    private SuggestDB suggestDB;

    private int iconColorRes = R.color.md_grey_400;
    private int mThemeStyle;

    /**
     * Both fields take their values from the arguments in onCreate; these initial values apply
     * only until then.
     */
    private boolean isStandardSuggest = false;
    private int zaehlerID = -1;

    /**
     * Package-visible card views, assigned in onCreateView and read by setCards; they stay null
     * until the view exists.
     */
    CardView holiday;
    CardView night;
    CardView weekend;
    CardView top;


    /**
     * Puts the mode flag under "standard" and the counter ID under "zaehler". onCreate reads them
     * back with defaults false and -1 when a key is absent. onCreate calls getArguments() without
     * a null check, so create the fragment through this factory.
     */
    public static ZaehlerFragmentZuschlaege newInstance(boolean standard, int zaehler) {
        ZaehlerFragmentZuschlaege fragment = new ZaehlerFragmentZuschlaege();
        Bundle args = new Bundle();
        args.putBoolean("standard", standard);
        args.putInt("zaehler", zaehler);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ZaehlerEditActivity) getActivity();
        mAppPref = new AppPreferences(mActivity.getApplicationContext());
        mThemeStyle = mAppPref.getThemeStyle();
        isStandardSuggest = getArguments().getBoolean("standard", false);
        zaehlerID = getArguments().getInt("zaehler", -1);

        suggestDB = new SuggestDB(mActivity.getApplicationContext());

        // Retained across configuration changes, so onCreate and its argument reads do not repeat
        // then.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on each view creation because a retained fragment may be attached to a new
        // activity.
        mActivity = (ZaehlerEditActivity) getActivity();
        View rootView = inflater.inflate(R.layout.zaehler_fragment_zuschlaege, container, false);

        SwitchCompat activeSwitch = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_aktiv);
        SwitchCompat activeSwitchStandard = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_standard);

        weekend = (CardView) rootView.findViewById(R.id.suggest_card_weekend);
        night = (CardView) rootView.findViewById(R.id.suggest_card_nightshift);
        holiday = (CardView) rootView.findViewById(R.id.suggest_card_holiday);
        top = (CardView) rootView.findViewById(R.id.suggest_card_top);

        SwitchCompat weekendSwitch = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_w_aktiv);
        SwitchCompat weekendAllayCheck = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_w_allay);
        SwitchCompat weekendOvertime = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_overtime_aktiv);
        Button weekendNight1 = (Button) rootView.findViewById(R.id.hours_sugg_w_night1);
        Button weekendNight2 = (Button) rootView.findViewById(R.id.hours_sugg_w_night2);
        TextInputEditText weekendProzent = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_w_zuschlag_pro);
        TextInputEditText weekendMoneyFixed = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_w_zuschlag_fest);
        TextInputEditText weekendMoneyHour = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_w_zuschlag_stunde);

        SwitchCompat nightSwitch = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_n_aktiv);
        SwitchCompat nightOvertime = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_overtime_n_aktiv);
        Button nightTime1 = (Button) rootView.findViewById(R.id.hours_sugg_n_night1);
        Button nightTime2 = (Button) rootView.findViewById(R.id.hours_sugg_n_night2);
        TextInputEditText nightProzent = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_n_zuschlag_pro);
        TextInputEditText nightMoneyFixed = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_n_zuschlag_fest);
        TextInputEditText nightMoneyHour = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_n_zuschlag_stunde);

        SwitchCompat holidaySwitch = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_h_aktiv);
        SwitchCompat holidayAllayCheck = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_h_allay);
        SwitchCompat holidayOvertime = (SwitchCompat) rootView.findViewById(R.id.hours_suggest_overtime_holiday_aktiv);
        AppCompatSpinner holidayKategorie = (AppCompatSpinner) rootView.findViewById(R.id.hours_suggest_h_auswahl);
        Button holidayTime1 = (Button) rootView.findViewById(R.id.hours_sugg_h_night1);
        Button holidayTime2 = (Button) rootView.findViewById(R.id.hours_sugg_h_night2);
        TextInputEditText holidayProzent = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_h_zuschlag_pro);
        TextInputEditText holidayMoneyFixed = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_h_zuschlag_fest);
        TextInputEditText holidayMoneyHour = (TextInputEditText) rootView.findViewById(R.id.hours_suggest_h_zuschlag_stunde);


        // Runs before the switches are bound, so the cards match the current flags as soon as the
        // view appears. It depends on the card fields assigned just above.
        setCards();

        // In standard mode the two top switches keep their layout defaults and get no listeners.
        if (!isStandardSuggest) {

            // Initial states are set before the listeners are attached, so this binding neither
            // calls setCards again nor writes the same values back.
            activeSwitch.setChecked(mActivity.mSuggest.isActive);
            activeSwitchStandard.setChecked(mActivity.mSuggest.isStandardActive);

            activeSwitch.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Updates the shared suggestion object first, so that setCards reads
                            // the new flag when it recomputes the cards.
                            mActivity.mSuggest.isActive = isChecked;
                            setCards();
                        }});

            activeSwitchStandard.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mActivity.mSuggest.isStandardActive = isChecked;
                            setCards();
                        }
                    });

        }
        return rootView;
    }


    /**
     * Visibility follows mSuggest. With isActive and isStandardActive both true, top shows and the
     * three detail cards are hidden. With only isActive true, the three cards show and this branch
     * does not change top. With isActive false, the three cards are hidden and top is not changed
     * either. Example: isActive true and isStandardActive false gives weekend, holiday and night
     * VISIBLE. In standard mode only top is hidden, and the other cards keep their current
     * visibility.
     */
    private void setCards(){
        if (isStandardSuggest) {
            top.setVisibility(View.GONE);
        } else {

            if (mActivity.mSuggest.isActive && mActivity.mSuggest.isStandardActive) {
                top.setVisibility(View.VISIBLE);
                weekend.setVisibility(View.GONE);
                holiday.setVisibility(View.GONE);
                night.setVisibility(View.GONE);
            } else if (mActivity.mSuggest.isActive) {
                weekend.setVisibility(View.VISIBLE);
                holiday.setVisibility(View.VISIBLE);
                night.setVisibility(View.VISIBLE);
            } else {
                weekend.setVisibility(View.GONE);
                holiday.setVisibility(View.GONE);
                night.setVisibility(View.GONE);
            }
        }
    }


}
