/*
 * Edits a counter of type ZaehlerTypeNormal that the host ZaehlerEditActivity holds in mZaehler,
 * with no copy: the fragment writes straight into that shared object. onCreateView copies the
 * counter's flags and numbers into three switches and six text fields, and only then attaches
 * listeners, so filling the view writes nothing back. After that, each switch change goes through
 * onCheckedChanged, which stores the flag and enables or disables the matching fields. Each
 * keystroke goes through one TextWatcher that parses the text into a counter field. The host must
 * be a ZaehlerEditActivity whose mZaehler is a ZaehlerTypeNormal, or the casts throw
 * ClassCastException.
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;

public class ZaehlerFragmentNormal extends Fragment implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Kept as a field, unlike the hour, minute and overtime fields, because onCheckedChanged
	 * enables or disables it when the pause switch changes.
	 */
	private TextInputEditText mEditPause;
	/**
	 * Both wage fields are kept as fields so the wage switch can enable or disable them together.
	 */
	private TextInputEditText mEditLohnNormal;
	private TextInputEditText mEditLohnUeber;
	/**
	 * Host activity whose mZaehler is the counter being edited; it is assigned in onCreate and
	 * again in onCreateView.
	 */
	private ZaehlerEditActivity mActivity;
	
	
	
	/**
	 * Creates the fragment with an empty argument Bundle; nothing is read from the arguments
	 * later.
	 */
	public static ZaehlerFragmentNormal newInstance() {
		ZaehlerFragmentNormal fragment = new ZaehlerFragmentNormal();
	       
	    Bundle args = new Bundle();
	    fragment.setArguments(args);
	    return fragment;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = (ZaehlerEditActivity) getActivity();
		// The retained instance survives configuration changes, but its view is rebuilt, so
		// onCreateView fetches the activity again rather than relying on this assignment.
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mActivity = (ZaehlerEditActivity) getActivity();
		View v = inflater.inflate(R.layout.zaehler_fragment_normal, container, false);
		
	    SwitchCompat switchStatus = (SwitchCompat) v.findViewById(R.id.zaehler_switch_status);
		SwitchCompat switchLohn = (SwitchCompat) v.findViewById(R.id.zaehler_switch_lohn);
		SwitchCompat switchPause = (SwitchCompat) v.findViewById(R.id.zaehler_switch_pause);
		
		TextInputEditText editStunde = (TextInputEditText) v.findViewById(R.id.zaehler_edit_brutto_stunde);
		TextInputEditText editMinute = (TextInputEditText) v.findViewById(R.id.zaehler_edit_brutto_minute);
		
		this.mEditPause = (TextInputEditText) v.findViewById(R.id.zaehler_edit_pause);
		TextInputEditText editUeber  = (TextInputEditText) v.findViewById(R.id.zaehler_edit_ueber);
		this.mEditLohnNormal = (TextInputEditText) v.findViewById(R.id.zaehler_edit_lohn_normal);
		this.mEditLohnUeber = (TextInputEditText) v.findViewById(R.id.zaehler_edit_lohn_ueber);
	    
		ImageView iconBrutto = (ImageView)v.findViewById(R.id.zaehler_icon_brutto);
		ImageView iconPause = (ImageView)v.findViewById(R.id.zaehler_icon_pause);
		ImageView iconLohnNormal = (ImageView)v.findViewById(R.id.zaehler_icon_lohn_normal);
		ImageView iconLohnUeber = (ImageView)v.findViewById(R.id.zaehler_icon_lohn_ueber);
		
		iconPause.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_pause_circle_outline)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconLohnUeber.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_cash)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconLohnNormal.setImageDrawable(new IconicsDrawable(mActivity, CommunityMaterial.Icon.cmd_cash)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		iconBrutto.setImageDrawable(new IconicsDrawable(mActivity, GoogleMaterial.Icon.gmd_access_time)
        .sizeDp(72).colorRes(R.color.md_grey_400));
		
		// Each switch gets its value before its listener, so setChecked here does not call
		// onCheckedChanged.
		switchStatus.setChecked(mActivity.mZaehler.isAktiv);
		switchStatus.setOnCheckedChangeListener(this);
	    switchPause.setChecked(((ZaehlerTypeNormal)mActivity.mZaehler).isPauseAktiv);
	    switchPause.setOnCheckedChangeListener(this);
	    switchLohn.setChecked(((ZaehlerTypeNormal)mActivity.mZaehler).isMoneyAktiv);
	    switchLohn.setOnCheckedChangeListener(this);
		
	    // String concatenation gives plain decimal text, e.g. hour 8 shows "8" and MoneyNormal
	    // 12.0 shows "12.0".
	    editStunde.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).hour);
	    editMinute.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).minute);
	    this.mEditPause.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).ZeitPause);
	    editUeber.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).ZeitUeber);
	    this.mEditLohnNormal.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).MoneyNormal);
	    this.mEditLohnUeber.setText(""+((ZaehlerTypeNormal)mActivity.mZaehler).MoneyUeber);
	    
	    // The watchers are attached only after setText above, so the initial text is not parsed
	    // back into the counter.
	    editStunde.addTextChangedListener(txtStunde);
	    editMinute.addTextChangedListener(txtMinute);
	    this.mEditPause.addTextChangedListener(txtPause);
	    editUeber.addTextChangedListener(txtUeber);
	    this.mEditLohnNormal.addTextChangedListener(txtLohnNormal);
	    this.mEditLohnUeber.addTextChangedListener(txtLohnUeber);
	    
	    
	    // Sets the same enabled state that onCheckedChanged sets for these flags, so a rebuilt
	    // view matches the stored counter.
	    if(((ZaehlerTypeNormal)mActivity.mZaehler).isPauseAktiv)this.mEditPause.setEnabled(true);
	    else this.mEditPause.setEnabled(false);
	    if(((ZaehlerTypeNormal)mActivity.mZaehler).isMoneyAktiv){
	    	this.mEditLohnNormal.setEnabled(true);
	    	this.mEditLohnUeber.setEnabled(true);
	    }
	    else {
	    	this.mEditLohnUeber.setEnabled(false);
	    	this.mEditLohnNormal.setEnabled(false);
	    }
	    
	    
	    
	    return v;
	}



	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Dispatches on the view id; all three switches share this listener, and any other id is
		// ignored.
		switch (button.getId()) {
		case R.id.zaehler_switch_pause:
			((ZaehlerTypeNormal) mActivity.mZaehler).isPauseAktiv = button.isChecked();
	    	if(((ZaehlerTypeNormal)mActivity.mZaehler).isPauseAktiv)this.mEditPause.setEnabled(true);
		    else this.mEditPause.setEnabled(false);
			break;
		case R.id.zaehler_switch_lohn:
			((ZaehlerTypeNormal) mActivity.mZaehler).isMoneyAktiv = button.isChecked();
			if(((ZaehlerTypeNormal)mActivity.mZaehler).isMoneyAktiv){
		    	this.mEditLohnNormal.setEnabled(true);
		    	this.mEditLohnUeber.setEnabled(true);
		    }
		    else {
		    	this.mEditLohnUeber.setEnabled(false);
		    	this.mEditLohnNormal.setEnabled(false);
		    }
			break;
		case R.id.zaehler_switch_status:
			// isAktiv belongs to the counter's declared type, so no cast is needed here.
			mActivity.mZaehler.isAktiv = button.isChecked();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Parses the hour on every change, so typing "12" stores 1 and then 12. Text that
	 * Integer.valueOf rejects, such as "-" alone or a number beyond int range, stores 0.
	 */
	TextWatcher txtStunde = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  // Clearing the field leaves the previous hour in the counter, because empty text
                  // is skipped.
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  	((ZaehlerTypeNormal) mActivity.mZaehler).hour = Integer.valueOf(sequence.toString());
                      } catch (NumberFormatException e)
                      {
                          e.printStackTrace ();
                          ((ZaehlerTypeNormal) mActivity.mZaehler).hour = 0;
                      }
                  } 
                 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
    /**
     * Same rules as the hour: empty text keeps the old value, unparsable text stores 0. There is
     * no range check, so "75" is stored as 75.
     */
    TextWatcher txtMinute = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                 if (sequence != null && sequence.length() > 0) {
                  try {
                	  	((ZaehlerTypeNormal) mActivity.mZaehler).minute = Integer.valueOf(sequence.toString());
                      } catch (NumberFormatException e)
                      {
                          e.printStackTrace ();
                          ((ZaehlerTypeNormal) mActivity.mZaehler).minute = 0;
                      }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
    /**
     * Parses the pause time with the same rules; unparsable text stores 0 and empty text keeps the
     * old value.
     */
    TextWatcher txtPause = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormal) mActivity.mZaehler).ZeitPause = Integer.valueOf(sequence.toString());
                  } catch (NumberFormatException e)
                  {
                      ((ZaehlerTypeNormal) mActivity.mZaehler).ZeitPause = 0;
                  }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
    /**
     * Parses the overtime value the same way: integers only, failure stores 0, empty text keeps
     * the previous number.
     */
    TextWatcher txtUeber = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormal) mActivity.mZaehler).ZeitUeber = Integer.valueOf(sequence.toString());
                  } catch (NumberFormatException e)
                  {
                      e.printStackTrace ();
                      ((ZaehlerTypeNormal) mActivity.mZaehler).ZeitUeber = 0;
                  }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
    /**
     * Writes the normal wage into MoneyNormal on every keystroke.
     */
    TextWatcher txtLohnNormal = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  // A comma counts as the decimal separator like a dot, so "12.5" and "12,5"
                  // store 12.5; text that still fails stores 0.0. Empty text keeps the old amount.
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormal) mActivity.mZaehler).MoneyNormal = Double.valueOf(sequence.toString().replace(',', '.'));
                  } catch (NumberFormatException e)
                  {
                      e.printStackTrace ();
                      ((ZaehlerTypeNormal) mActivity.mZaehler).MoneyNormal = 0.0;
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
    TextWatcher txtLohnUeber = new TextWatcher() 
    {  
             public void  beforeTextChanged(CharSequence sequence, int start, int before, int count)
             {
             }
             
             public void onTextChanged(CharSequence sequence, int start,int before, int count)
             {
                  // Same parsing as the normal wage: dot or comma decimals, failure stores 0.0,
                  // and empty text keeps the old amount.
                  if (sequence != null && sequence.length() > 0) {
                  try {
                	  ((ZaehlerTypeNormal) mActivity.mZaehler).MoneyUeber= Double.valueOf(sequence.toString().replace(',', '.'));
                  } catch (NumberFormatException e)
                  {
                      e.printStackTrace ();
                      ((ZaehlerTypeNormal) mActivity.mZaehler).MoneyUeber = 0.0;
                  }
                  } 
             }
             public void afterTextChanged(Editable sequence)
             {   
             }
    };
    
}
