/*
 * Edits a counter of type ZaehlerTypeNormalExt held in the host ZaehlerEditActivity's mZaehler,
 * writing directly into that shared object. onCreateView fills three switches, three radio
 * buttons, two wage fields and a time label from the counter, then attaches listeners. Switch and
 * radio changes run through onCheckedChanged, which stores the flag or the ZusaetzlicheZeit code
 * 0, 1 or 2 and enables or disables the dependent views. Tapping the time label opens a time
 * picker whose result is stored as UeberAbWann in milliseconds. AppPreferences supplies the theme,
 * the 12/24‑hour choice and the time format.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.Calendar;

public class ZaehlerFragmentNormalExt extends Fragment implements CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {
	
	private ZaehlerEditActivity mActivity;
	private TextInputEditText mEditLohnNormal;
	private TextInputEditText mEditLohnUeber;
	/**
	 * Label showing the overtime start time; it opens the picker and is enabled only while
	 * automatic overtime is on.
	 */
	private TextView mTextUeberstunde;
	/**
	 * The three radio buttons stand for ZusaetzlicheZeit values 0, 1 and 2, and are enabled or
	 * disabled together with the automatic-overtime switch.
	 */
	private AppCompatRadioButton overtimeOff;
	private AppCompatRadioButton overtime24;
	private AppCompatRadioButton overtime48;
	private AppPreferences mAppPref;
	/**
	 * Read once in onCreate; because the instance is retained, it keeps that value across
	 * configuration changes.
	 */
	private int mThemeStyle;
	
	
	/**
	 * Creates the fragment with an empty argument Bundle; nothing reads the arguments later.
	 */
	public static ZaehlerFragmentNormalExt newInstance() {
		ZaehlerFragmentNormalExt fragment = new ZaehlerFragmentNormalExt();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = (ZaehlerEditActivity) getActivity();
		// Preferences are built from the application context, so they do not hold on to the
		// activity.
		this.mAppPref = new AppPreferences(mActivity.getApplicationContext());
		this.mThemeStyle = mAppPref.getThemeStyle();
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched again because a retained fragment outlives the activity on a configuration
		// change, and the view is rebuilt for the new one.
		this.mActivity = (ZaehlerEditActivity) getActivity();
		final View v = inflater.inflate(R.layout.zaehler_fragment_normal_ext, container, false);
		
		SwitchCompat switchStatus = (SwitchCompat) v.findViewById(R.id.zaehler_switch_status);
		SwitchCompat switchUeberauto = (SwitchCompat) v.findViewById(R.id.zaehler_switch_ueber);
		SwitchCompat switchLohn = (SwitchCompat) v.findViewById(R.id.zaehler_switch_lohn);
		
		ImageView iconBrutto = (ImageView)v.findViewById(R.id.zaehler_icon_brutto);
		ImageView iconLohnNormal = (ImageView)v.findViewById(R.id.zaehler_icon_lohn_normal);
		ImageView iconLohnUeber = (ImageView)v.findViewById(R.id.zaehler_icon_lohn_ueber);
		ImageView iconUeberauto = (ImageView)v.findViewById(R.id.zaehler_icon_ueberauto);
		ImageView iconUeber = (ImageView) v.findViewById(R.id.zaehler_icon_ueber);
		
		overtimeOff = (AppCompatRadioButton) v.findViewById(R.id.zaehler_overtime_off);
		overtime24 = (AppCompatRadioButton) v.findViewById(R.id.zaehler_overtime_24);
		overtime48 = (AppCompatRadioButton) v.findViewById(R.id.zaehler_overtime_48);
		this.mTextUeberstunde = (TextView) v.findViewById(R.id.zaehler_text_ueber_time);
		
		this.mEditLohnNormal = (TextInputEditText) v.findViewById(R.id.zaehler_edit_lohn_normal);
		this.mEditLohnUeber = (TextInputEditText) v.findViewById(R.id.zaehler_edit_lohn_ueber);
		
		// Each switch gets its value before its listener, so filling the view does not call
		// onCheckedChanged.
		switchStatus.setChecked(mActivity.mZaehler.isAktiv);
		switchStatus.setOnCheckedChangeListener(this);
		switchUeberauto.setChecked(((ZaehlerTypeNormalExt)mActivity.mZaehler).isUeberAutomatisch);
		switchUeberauto.setOnCheckedChangeListener(this);
	    switchLohn.setChecked(((ZaehlerTypeNormalExt)mActivity.mZaehler).isMoneyAktiv);
	    switchLohn.setOnCheckedChangeListener(this);
	    
	    iconLohnUeber.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_cash)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconLohnNormal.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_cash)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconUeber.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_access_time)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconUeberauto.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon2.cmd_refresh)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconBrutto.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_info_outline)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		
		// One Calendar is shared by the initial label text, the click handler and the picker
		// callback.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(((ZaehlerTypeNormalExt)mActivity.mZaehler).UeberAbWann);
		this.mTextUeberstunde.setText(UtilsTime.FormatTime(mAppPref, calendar));
		this.mTextUeberstunde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads the stored time before each opening, so the picker starts at the current
				// UeberAbWann rather than at what the calendar last held.
				calendar.setTimeInMillis(((ZaehlerTypeNormalExt)mActivity.mZaehler).UeberAbWann);
				TimePickerDialog tpd = TimePickerDialog.newInstance(ZaehlerFragmentNormalExt.this,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						mAppPref.get24());
				// This anonymous listener does the storing; the fragment's own onTimeSet has no
				// body.
				tpd.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
						// Starting from millisecond 0 keeps only the time of day on the epoch
						// date. For example, picking 17:30 stores 17:30 local time on that date,
						// so the stored millis depend on the device time zone.
						calendar.setTimeInMillis(0);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						((ZaehlerTypeNormalExt)mActivity.mZaehler).UeberAbWann = calendar.getTimeInMillis();
						mTextUeberstunde.setText(UtilsTime.FormatTime(mAppPref, calendar));
					}
				});
				// The picker follows the app theme: dark when the preference is THEME_STYLE_DARK.
				// It is shown through the activity's framework FragmentManager under the tag
				// "Time1TP".
				tpd.setVersion(TimePickerDialog.Version.VERSION_2);
				tpd.setThemeDark((mThemeStyle == AppPreferences.THEME_STYLE_DARK));
				tpd.show(mActivity.getFragmentManager(), "Time1TP");
			}
		});
		
		this.mEditLohnNormal.setText(""+((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyNormal);
	    this.mEditLohnUeber.setText(""+((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyUeber);
	    this.mEditLohnNormal.addTextChangedListener(txtLohnNormal);
	    this.mEditLohnUeber.addTextChangedListener(txtLohnUeber);
	    
	    
	    // Mirrors onCheckedChanged for the automatic-overtime flag, so a rebuilt view matches the
	    // stored counter.
	    if(((ZaehlerTypeNormalExt)mActivity.mZaehler).isUeberAutomatisch){
	    	this.mTextUeberstunde.setEnabled(true);
	    	this.overtimeOff.setEnabled(true);
	    	this.overtime24.setEnabled(true);
	    	this.overtime48.setEnabled(true);
	    }
	    else {
	    	this.mTextUeberstunde.setEnabled(false);
	    	this.overtimeOff.setEnabled(false);
	    	this.overtime24.setEnabled(false);
	    	this.overtime48.setEnabled(false);
	    }
	    if(((ZaehlerTypeNormalExt)mActivity.mZaehler).isMoneyAktiv){
	    	this.mEditLohnNormal.setEnabled(true);
	    	this.mEditLohnUeber.setEnabled(true);
	    }
	    else {
	    	this.mEditLohnUeber.setEnabled(false);
	    	this.mEditLohnNormal.setEnabled(false);
	    }
	    
	    // Maps 0 to off, 1 to 24 and 2 to 48; any other value leaves all three buttons unchecked.
	    if (((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit==0) this.overtimeOff.setChecked(true);
	    else if (((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit==1) this.overtime24.setChecked(true);
	    else if (((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit==2) this.overtime48.setChecked(true);
	    
	    // The radio listeners are attached after the initial check, so setChecked above does not
	    // write ZusaetzlicheZeit back.
	    this.overtimeOff.setOnCheckedChangeListener(this);
	    this.overtime24.setOnCheckedChangeListener(this);
	    this.overtime48.setOnCheckedChangeListener(this);
		
		return v;
	}


	/**
	 * Has no body; the listener set on the dialog in onCreateView stores the picked time.
	 */
	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
						  int second) {
	}


	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Each radio case writes only when its button becomes checked, so a call for a button
		// being unchecked changes nothing.
		switch (button.getId()) {
			case R.id.zaehler_overtime_24:
				if(button.isChecked())((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit=1;
				break;
			case R.id.zaehler_overtime_48:
				if(button.isChecked())((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit=2;
				break;
			case R.id.zaehler_overtime_off:
				if(button.isChecked())((ZaehlerTypeNormalExt)mActivity.mZaehler).ZusaetzlicheZeit=0;
				break;
			case R.id.zaehler_switch_lohn:
				((ZaehlerTypeNormalExt)mActivity.mZaehler).isMoneyAktiv = button.isChecked();
				if(button.isChecked()){
					this.mEditLohnNormal.setEnabled(true);
					this.mEditLohnUeber.setEnabled(true);
				}
				else {
					this.mEditLohnUeber.setEnabled(false);
					this.mEditLohnNormal.setEnabled(false);
				}
				break;
			case R.id.zaehler_switch_status:
				mActivity.mZaehler.isAktiv = button.isChecked();
				break;
			// Turning automatic overtime off only disables the time label and radios; UeberAbWann
			// and ZusaetzlicheZeit keep their stored values.
			case R.id.zaehler_switch_ueber:
				((ZaehlerTypeNormalExt)mActivity.mZaehler).isUeberAutomatisch = button.isChecked();
				if(button.isChecked()){
					this.mTextUeberstunde.setEnabled(true);
					this.overtimeOff.setEnabled(true);
					this.overtime24.setEnabled(true);
					this.overtime48.setEnabled(true);
				}
				else {
					this.mTextUeberstunde.setEnabled(false);
					this.overtimeOff.setEnabled(false);
					this.overtime24.setEnabled(false);
					this.overtime48.setEnabled(false);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Writes the normal wage into MoneyNormal on every keystroke.
	 */
	private TextWatcher txtLohnNormal = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  // Empty text keeps the old amount. A comma counts as the decimal separator like
                  // a dot, so "8.50" and "8,50" store 8.5; text that still fails stores 0.0.
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyNormal = Double.valueOf(sequence.toString().replace(',', '.'));
                  } catch (NumberFormatException e)
                  {
                      e.printStackTrace ();
                      ((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyNormal = 0.0;
                  }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
    /**
     * Writes the overtime wage into MoneyUeber on every keystroke.
     */
    private TextWatcher txtLohnUeber = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  // Same rules as the normal wage: dot or comma decimals, failure stores 0.0,
                  // and empty text keeps the old amount.
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyUeber = Double.valueOf(sequence.toString().replace(',', '.'));
                  } catch (NumberFormatException e)
                  {
                      e.printStackTrace ();
                      ((ZaehlerTypeNormalExt)mActivity.mZaehler).MoneyUeber = 0.0;
                  }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
	
}
