/*
 * Shows the extra-settings page of the category editor and writes each change straight into the
 * category object `mKat` held by the hosting edit activity, which that activity saves on back
 * press. `onCreate` caches the activity and the preferences. `onCreateView` inflates the layout,
 * draws the icons, fills the fields from the category, and only then attaches the listeners, so
 * filling the fields does not fire them. `setViews` enables or hides the calendar row from the
 * global calendar-expert preference and shows either the chosen calendar and account or a prompt.
 * `onCheckedChanged` serves both the expert switch and the overview checkbox by branching on the
 * view id.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Kalender.CalendarSingelSelectRecycleViewAdapter;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

public class KategorieFragmentZusatz extends Fragment implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Host activity whose public `mKat` is the object every listener here edits; the cast means
	 * this fragment only works inside `KategorienEditActivity2`, and any other host throws
	 * `ClassCastException`.
	 */
	private KategorienEditActivity2 mActivity;
	/**
	 * Holds the calendar-expert flag, which is read by `setViews` and written by the expert
	 * switch.
	 */
	private AppPreferences mAppPref;

	/**
	 * Row that opens the calendar picker; `setViews` enables it only in expert mode.
	 */
	private LinearLayout vCalendarClick;
	/**
	 * First line of the calendar row: the chosen calendar name, or a prompt when none is chosen;
	 * the second line shows the account or stays empty.
	 */
	private TextView vTextCal1;
	private TextView vTextCal2;

	/*
	Listener für den bearbeitbaren Text
	 */
	private TextWatcher txtWatcherLocation = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke overwrites `Ort` with the whole current text, so clearing the field
			// stores an empty string rather than null.
			if (s != null)
				mActivity.mKat.Ort = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/*
	Listener für den bearbeitbaren Text 2
	 */
	private TextWatcher txtWatcherDescription = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same pattern for the description: the full text replaces `Beschreibung` on every
			// change.
			if (s != null)
				mActivity.mKat.Beschreibung = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Diese Methode muss in den Fragmenten verwendet werden und gibt die Instanz zurück
	 * @return Instanz
	 */
	public static KategorieFragmentZusatz newInstance() {
		// The bundle stays empty because nothing is read from it; all data comes from the host
		// activity.
		KategorieFragmentZusatz fragment = new KategorieFragmentZusatz();
		Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (KategorienEditActivity2)getActivity();
		mAppPref = new AppPreferences(mActivity.getApplicationContext());
		// The retained fragment object survives configuration changes, so `onCreate` runs once
		// while `onCreateView` runs again for every new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read again here because a retained fragment outlives a recreated activity, and the
		// reference from `onCreate` would point at the destroyed one.
		mActivity = (KategorienEditActivity2)getActivity();
		View rootView = inflater.inflate(R.layout.fragment_kategorie_zusatz, container, false);

		// Icons suchen
		ImageView
				icon_expert = (ImageView)rootView.findViewById(R.id.kat_icon_expert),
				icon_calendar = (ImageView)rootView.findViewById(R.id.kat_icon_calendar),
				icon_location = (ImageView)rootView.findViewById(R.id.kat_icon_location),
				icon_description = (ImageView)rootView.findViewById(R.id.kat_icon_description),
				icon_overview = (ImageView)rootView.findViewById(R.id.kat_icon_overview),
				icon_availy = (ImageView)rootView.findViewById(R.id.kat_icon_availy);

		// Texte
		vTextCal1 = (TextView)rootView.findViewById(R.id.kat_text_calendar1);
		vTextCal2 = (TextView)rootView.findViewById(R.id.kat_text_calendar2);

		// Edit Texte
		EditText edit_location = (EditText)rootView.findViewById(R.id.kat_zusatz_location);
		EditText edit_description = (EditText)rootView.findViewById(R.id.kat_zusatz_description);

		// Schalter
		SwitchCompat switch_expert = (SwitchCompat)rootView.findViewById(R.id.kat_zusatz_expert);
		CheckBox check_overview = (CheckBox)rootView.findViewById(R.id.kat_zusatz_overview);

		// Spinner
		AppCompatSpinner spinner_availy = (AppCompatSpinner)rootView.findViewById(R.id.kat_zusatz_availybility);

		// weitere Views:
		vCalendarClick = (LinearLayout)rootView.findViewById(R.id.kat_calendar_expert_select);

		// Icons setzen
		icon_expert.setImageDrawable(
				new IconicsDrawable(mActivity, CommunityMaterial.Icon2.cmd_incognito).sizeDp(24).colorRes(R.color.md_grey_400));
		icon_calendar.setImageDrawable(
				new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_calendar).sizeDp(24).colorRes(R.color.md_grey_400));
		icon_location.setImageDrawable(
				new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_my_location).sizeDp(24).colorRes(R.color.md_grey_400));
		icon_description.setImageDrawable(
				new IconicsDrawable(mActivity, CommunityMaterial.Icon2.cmd_information).sizeDp(24).colorRes(R.color.md_grey_400));
		icon_overview.setImageDrawable(
				new IconicsDrawable(mActivity, CommunityMaterial.Icon2.cmd_view_list).sizeDp(24).colorRes(R.color.md_grey_400));
		icon_availy.setImageDrawable(
				new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_access_time).sizeDp(24).colorRes(R.color.md_grey_400));

		// Schalter setzen gespeichert Werte
		switch_expert.setChecked(mAppPref.getCalendarExpert());
		// The listener is attached after `setChecked`, so restoring the saved state neither writes
		// the preference back nor calls `setViews` early.
		switch_expert.setOnCheckedChangeListener(this);

		// Daten der Kategorie übernehmen
		if (mActivity.mKat != null){

			// Daten setzen
			check_overview.setChecked(mActivity.mKat.Show_in_Uebersicht == 1);
			// Only the value 1 shows as checked; the listener then stores 1 or 0.
			check_overview.setOnCheckedChangeListener(this);

			// Beschreibung
			if (mActivity.mKat.Beschreibung != null && mActivity.mKat.Beschreibung.length() > 0) edit_description.setText(mActivity.mKat.Beschreibung);
			// Existing text is set before the watcher is added, so restoring it does not write it
			// back into the category.
			edit_description.addTextChangedListener(txtWatcherDescription);

			// Ort
			if (mActivity.mKat.Ort != null && mActivity.mKat.Ort.length() > 0) edit_location.setText(mActivity.mKat.Ort);
			edit_location.addTextChangedListener(txtWatcherLocation);

			// Auswahl Kalender
			vCalendarClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter exposes the parallel arrays `mKalenderName`, `mKalenderKonto`
					// and `mKalenderSyncTyp`, all indexed by row position.
					final CalendarSingelSelectRecycleViewAdapter mAdapterSingle = new CalendarSingelSelectRecycleViewAdapter(mActivity, false, false);

					final MaterialDialog md = new MaterialDialog.Builder(mActivity)
							.title(R.string.kategorien_kalender_select)
							.adapter(mAdapterSingle, new LinearLayoutManager(mActivity))
							.autoDismiss(true)
							.negativeText(R.string.button_abort)
							.build();

					// The three values at the clicked position are copied together so name,
					// account and sync type stay consistent; e.g. clicking row 2 takes entry 2 of
					// each array.
					mAdapterSingle.setCallback(new CalendarSingelSelectRecycleViewAdapter.Callback() {
						@Override
						public void onItemClicked(int position) {
							mActivity.mKat.Kalender = mAdapterSingle.mKalenderName[position];
							mActivity.mKat.KalenderKonto = mAdapterSingle.mKalenderKonto[position];
							mActivity.mKat.KalenderSyncTyp = mAdapterSingle.mKalenderSyncTyp[position];

							// Refreshes the calendar texts so the new selection is visible at
							// once.
							setViews();

							md.dismiss();
						}
					});

					md.show();
				}
			});

			// Verfügbarkeit
			final ArrayAdapter<String> array_adapter = new ArrayAdapter<>(mActivity, R.layout.spinner, mActivity.getResources().getStringArray(R.array.arbeitszeiten_edit_status));
			spinner_availy.setAdapter(array_adapter);
			// `Verfuegbarkeit` is used directly as an index into the status string array, so it
			// must lie within that array's range.
			spinner_availy.setSelection(mActivity.mKat.Verfuegbarkeit);
			array_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Stores the selected index as the availability; the spinner's initial selection
			// callback writes back the same value it was given.
			spinner_availy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					mActivity.mKat.Verfuegbarkeit = i;
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			// festlegen welche Views sichtbar sind etc.
			setViews();
		}

		// When `mKat` is null, the view comes back unfilled and only the expert switch has a
		// listener.
		return rootView;
	}

	// legt fest welche Views gezeigt werden, etc.
	private void setViews(){
		// Kalender
		if (mAppPref.getCalendarExpert()){
			// Expert mode shows the calendar texts and makes the row clickable; outside it,
			// `INVISIBLE` keeps the row's space but hides the text.
			vTextCal1.setVisibility(View.VISIBLE);
			vTextCal2.setVisibility(View.VISIBLE);
			vCalendarClick.setEnabled(true);
		} else {
			vTextCal1.setVisibility(View.INVISIBLE);
			vTextCal2.setVisibility(View.INVISIBLE);
			vCalendarClick.setEnabled(false);
		}

		// A calendar counts as chosen only when both name and account are non-empty; otherwise the
		// prompt is shown and the account line is cleared.
		if (mActivity.mKat.Kalender != null && mActivity.mKat.KalenderKonto != null &&
				mActivity.mKat.Kalender.length() > 0 && mActivity.mKat.KalenderKonto.length() > 0){
			vTextCal1.setText(mActivity.mKat.Kalender);
			vTextCal2.setText(mActivity.mKat.KalenderKonto);
		} else {
			vTextCal1.setText(R.string.ansicht_change_cal);
			vTextCal2.setText("");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.kat_zusatz_expert:
				// The flag is an app-wide preference, not a category field, so it applies to every
				// category edited afterwards.
				mAppPref.setCalendarExpert(isChecked);

				setViews();
				break;

			case R.id.kat_zusatz_overview:
				// Stored as 1 or 0 to match the integer `show` column, which defaults to 1.
				mActivity.mKat.Show_in_Uebersicht = isChecked ? 1 : 0;
				break;
		}
	}
}
