/*
 * Edits a weekend counter held by the host ZaehlerEditActivity. onCreateView reads the
 * ZaehlerTypeWeekend from mActivity.mZaehler to set a status switch and two radio groups, and each
 * control writes its choice straight back into that shared object. A category button, enabled only
 * for METHODE_AUSWAHL, opens a dialog listing categories from KategorieDB. Ticking a category
 * there goes through ZaehlerWeekendKategorieAdapter to the listener below, which stores the flag
 * in the database at once. The host's mZaehler must be a ZaehlerTypeWeekend, or each cast here
 * throws ClassCastException.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;

import java.util.ArrayList;

public class ZaehlerFragmentWeekend extends Fragment {

    private ZaehlerEditActivity mActivity;

    private KategorieDB mKategorieDB;
    private ArrayList<Kategorie> mList;


    /**
     * Receives checkbox changes from the category dialog and stores 1 or 0 for that category's ID.
     * position indexes mList, which the dialog click fills just before it builds the adapter, so
     * both use the same list.
     */
    private ZaehlerWeekendKategorieAdapter.onCheckBoxChanged listener = new ZaehlerWeekendKategorieAdapter.onCheckBoxChanged() {
        @Override
        public boolean onchecked(int position, boolean state) {
            mKategorieDB.KategorieUpdateWeekendeCounter(mList.get(position).ID, (state ? 1 : 0));
            return false;
        }
    };

    /**
     * Creates the fragment with an empty argument Bundle, since this fragment reads no arguments.
     */
    public static ZaehlerFragmentWeekend newInstance() {
        ZaehlerFragmentWeekend fragment = new ZaehlerFragmentWeekend();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ZaehlerEditActivity) getActivity();
        // Keeps this instance across configuration changes, so onCreate does not run again then;
        // that is why onCreateView fetches the activity anew.
        setRetainInstance(true);
        // Given the application context rather than the activity, so it is not tied to one
        // activity instance.
        mKategorieDB = new KategorieDB(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed here because a retained fragment can be attached to a new activity after
        // onCreate has already run.
        mActivity = (ZaehlerEditActivity) getActivity();
        View rootView = inflater.inflate(R.layout.zaehler_fragment_weekend, container, false);

        AppCompatRadioButton btn1 = (AppCompatRadioButton) rootView.findViewById(R.id.zaehler_weekend_modus_1);
        AppCompatRadioButton btn2 = (AppCompatRadioButton) rootView.findViewById(R.id.zaehler_weekend_modus_2);
        AppCompatRadioButton btn3 = (AppCompatRadioButton) rootView.findViewById(R.id.zaehler_weekend_modus_3);
        // The third option's label joins two resource strings with " + ".
        btn3.setText(getString(R.string.hours_suggest_saturday) + " + " + getString(R.string.hours_suggest_sunday));

        AppCompatRadioButton btn1W = (AppCompatRadioButton) rootView.findViewById(R.id.zaehler_weekend_methode_1);
        AppCompatRadioButton btn2W = (AppCompatRadioButton) rootView.findViewById(R.id.zaehler_weekend_methode_2);

        SwitchCompat aktivSwitch = (SwitchCompat)rootView.findViewById(R.id.zaehler_switch_status);
        aktivSwitch.setChecked(((ZaehlerTypeWeekend) mActivity.mZaehler).isAktiv);
        // The listener is attached after setChecked, so only user toggles write isAktiv. The value
        // stays on the shared counter object; nothing is saved here.
        aktivSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((ZaehlerTypeWeekend) mActivity.mZaehler).isAktiv = isChecked;
                     }
         });

        AppCompatButton btnKateg = (AppCompatButton) rootView.findViewById(R.id.zaehler_weekend_methode_btn);
        // Starts disabled for METHODE_ALLE; the method radio buttons below switch it on and off
        // afterwards.
        if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendMethode == ZaehlerTypeWeekend.METHODE_ALLE ) {
            btnKateg.setEnabled(false);
        }

        btnKateg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the categories on each open, so the checkboxes show the stored
                // Weekend_Counter flags. It also replaces mList, which the listener indexes.
                mList = mKategorieDB.KategorieListAsArrayList(0,0);
                ZaehlerWeekendKategorieAdapter adapter = new ZaehlerWeekendKategorieAdapter(getActivity(), mList, listener );

                // autoDismiss(false) keeps the dialog open while rows are ticked, so the OK
                // handler has to close it explicitly. Each tick is already stored, so closing
                // commits nothing more.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.ueber2_kategorie_auswahl)
                        .adapter(adapter, null)
                        .autoDismiss(false)
                        .positiveText(R.string.button_okay)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // A WeekendMethode other than the two constants leaves both method buttons unchecked.
        if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendMethode == ZaehlerTypeWeekend.METHODE_ALLE ) {
            btn1W.setChecked(true);
        } else if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendMethode == ZaehlerTypeWeekend.METHODE_AUSWAHL ) {
            btn2W.setChecked(true);
        }



        // Likewise, an unknown WeekendType checks none of the three type buttons. These setChecked
        // calls come before the click listeners and fire no clicks, so they do not rewrite the
        // model.
        if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType == ZaehlerTypeWeekend.TYPE_SAMSTAG ) {
            btn1.setChecked(true);
        } else if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType == ZaehlerTypeWeekend.TYPE_SONNTAG ) {
            btn2.setChecked(true);
        } else if(((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType == ZaehlerTypeWeekend.TYPE_SAMSTAG_UND_SONNTAG ) {
            btn3.setChecked(true);
        }

        // These are click listeners, not checked-change listeners, so only user taps update
        // WeekendType.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType = ZaehlerTypeWeekend.TYPE_SAMSTAG;
             }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType = ZaehlerTypeWeekend.TYPE_SONNTAG;
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendType = ZaehlerTypeWeekend.TYPE_SAMSTAG_UND_SONNTAG;
            }
        });

        // Choosing METHODE_ALLE also disables the category button, which keeps the button in step
        // with the method; btn2W enables it again.
        btn1W.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendMethode = ZaehlerTypeWeekend.METHODE_ALLE;
                btnKateg.setEnabled(false);
            }
        });

        btn2W.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZaehlerTypeWeekend) mActivity.mZaehler).WeekendMethode = ZaehlerTypeWeekend.METHODE_AUSWAHL;
                btnKateg.setEnabled(true);
            }
        });

        return rootView;
    }
}
