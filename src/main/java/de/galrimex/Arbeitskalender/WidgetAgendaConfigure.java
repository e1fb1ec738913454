/*
 * A settings screen for one home- or lock-screen widget, identified by its app widget ID, plus
 * static getters and setters that store each setting in the default SharedPreferences under the
 * key "<id>_<name>". onCreate reads the widget ID and a provider tag, either from the system's
 * widget-configure intent (first start) or from "widget_id"/"widget_provider" extras, and loads
 * one of three preference layouts. onResume then calls INIT, which binds the preferences to stored
 * values and registers listeners. Each change goes through a static setter, and outside first
 * start the matching widget class redraws the widget. Back or Home marks the widget as started,
 * returns the result or redraws, and closes the screen.
 */
package de.galrimex.Arbeitskalender;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import de.galrimex.Arbeitskalender.ColorPicker.OnColorChangedListener;

/**
 * Acts as the change listener for the list and checkbox preferences. It also receives ColorPicker
 * results through colorChanged, where the preference key passed to the picker tells which color
 * was chosen.
 */
@SuppressLint("InlinedApi")
public class WidgetAgendaConfigure extends PreferenceActivity implements OnPreferenceChangeListener, OnColorChangedListener {
	 
	/**
	 * Each key is used as a suffix after "<id>_", so every widget instance has its own value; for
	 * example, widget 42 stores its interval under "42_widget_agenda_update". PREFS_TRANCPARENCY
	 * is the exception: getWidgetTrancparency reads it without a prefix.
	 */
	public static final String PREFS_UPDATE="widget_agenda_update";
	public static final String PREFS_SHOWITEM="widget_agenda_showitems";
	public static final String PREFS_CLICK_ACTION="widget_agenda_cklick";
	public static final String PREFS_WIDGET_COLOR="widget_agenda_title_color";
	public static final String PREFS_TEXT_COLOR="widget_agenda_text_color";
	public static final String PREFS_STREICHEN="widget_agenda_streichen";
	public static final String PREFS_DATEFORMAT="widget_agenda_dateformat";
	public static final String PREFS_ALLEVENTS="widget_agenda_allevents";
	public static final String PREFS_ALLEVENTS_CAL="widget_agenda_allevents_cal";
	/**
	 * Set to true in onKeyDown when the user leaves this screen with Back or Home, and removed
	 * again by DeleteWidgetSettings.
	 */
	public static final String WIDGET_STARTET="widget_startet";
	
	public static final String PREFS_DOUBLE="widget_agenda_show_double";
	public static final String PREFS_DOUBLE_ITEM="widget_agenda_show_double_item";
	//elements 4x4
	public static final String PREFS_TRANCPARENCY="widget_agenda_tranparency";
	public static final String PREFS_SMALL_TITEL="widget_agenda_small_title";
	public static final String PREFS_ONE_LINE="widget_one_line";
	
	/**
	 * Written with String.valueOf and read back with Integer.valueOf when no title color is
	 * stored, so the stored form is a decimal string.
	 */
	public static final int COLOR_STANDARD_TITLE_BACKGROUND=0x3D56FC;
	/**
	 * Color.WHITE is the int -1, so an unset font color comes back as the string "-1" and parses
	 * to -1.
	 */
	public static final int COLOR_STANDARD_FONT=Color.WHITE;
	
    private ListPreference mPrefUpdate;
    private ListPreference mPrefShowItems;
    private ListPreference mPrefClickAction;
    private ListPreference mPrefDateFormat;
    private ListPreference mPrefDoubleItem;
    
    private CheckBoxPreference mPrefStreichen;
    private CheckBoxPreference mPrefDouble;
    private CheckBoxPreference mPrefAllEvents;
    private CheckBoxPreference mPrefAllEventsCalendar;
    private CheckBoxPreference mPrefOneLine;
    
    /**
     * Bound to PREFS_TRANCPARENCY. A change listener is attached in INIT only for some providers
     * and only outside first start.
     */
    private SeekBarDialogPreference mSeekBar;
    
    private Preference mPrefWidgetColor;
    private Preference mPrefTextColor;
    
    /**
     * Widget instance ID, used as the key prefix in every per-widget getter and setter call.
     */
    private int mId;
    /**
     * Provider tag such as "widget_provider_agenda_4x4". It selects the preference layout, which
     * preferences INIT binds, and which widget class gets redrawn or re-alarmed.
     */
    private String mProvider;
    /**
     * True only when the intent carried a nonzero EXTRA_APPWIDGET_ID, meaning the system opened
     * this screen while the widget is being placed. Immediate redraws are skipped in that state.
     */
    private boolean firstStart=false;
    /**
     * Public and static, and filled in onCreate from the display metrics, so they hold the values
     * of the most recent onCreate.
     */
    public static float gSCREEN_DPI;
    public static boolean isXlarge=false;
    /**
     * True when the host reports the keyguard (lock screen) category; INIT then disables the
     * click-action setting.
     */
    private boolean isKeyguard=false;
    /**
     * Resolves widget ID and provider tag, picks the preference layout, and records keyguard,
     * density and large-screen flags. Preferences are bound later in INIT, from onResume.
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the theme to match that of the current app.
    	if (android.os.Build.VERSION.SDK_INT > 11){
        	// setTheme is called before super.onCreate so the theme applies to the views the
        	// activity creates. Versions above 11 get the light theme; older ones get the variant
        	// without an action bar.
        	setTheme(R.style.Sherlock___Theme_Light);
    	}else{
         	setTheme(R.style.Theme_Sherlock_NoActionBar); 
    	}

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// A default of 0 means no system widget ID was sent. Another part of the app then
			// opened the screen and passes the ID and the ready-made tag in its own extras.
			mId= extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if(mId==0){
				//bei externen config angeufene...
				mId = extras.getInt("widget_id");
				mProvider = extras.getString("widget_provider");
			}else firstStart=true;
			
			if(firstStart){
				//Var ini
				AppWidgetManager awm = AppWidgetManager.getInstance(this);
				AppWidgetProviderInfo providerInfo = awm.getAppWidgetInfo(mId);
				// flattenToShortString drops the package from the class name only when the class
				// lies inside the package. The main package therefore gives
				// "de.galrimex.Arbeitskalender/.WidgetAgenda_4x1", while the Lite package keeps
				// the full class name. That is why each widget appears in two string forms below.
				String provider = providerInfo.provider.flattenToShortString();
				if(provider.equals("de.galrimex.Arbeitskalender/.WidgetWeek_1x3"))
				 {
					 mProvider="widget_provider_week_1x3";
				 }
				 else if(provider.equals("de.galrimex.Arbeitskalender/.WidgetAgenda_4x1"))
				 {
					 mProvider="widget_provider_agenda_4x1";
				 }
				 else if(provider.equals("de.galrimex.Arbeitskalender/.WidgetAgenda_4x2"))
				 {
					 mProvider="widget_provider_agenda_4x2";
				 }
				 else if(provider.equals("de.galrimex.Arbeitskalender/.WidgetAgenda_4x4"))
				 {
					 mProvider="widget_provider_agenda_4x4";
				 }
				 else if(provider.equals("de.galrimex.Arbeitskalender/.WidgetAgenda_4x4_Old"))
				 {
					 mProvider="widget_provider_agenda_4x4_old";
				 }
				
				// The Lite checks run after the main-package chain; a given string matches at most
				// one branch of either chain. If nothing matches, mProvider stays null and the
				// layout step below calls finish().
				if(provider.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.WidgetWeek_1x3"))
				{
					mProvider="widget_provider_week_1x3";
				}
				else if(provider.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.WidgetAgenda_4x1"))
				{
					mProvider="widget_provider_agenda_4x1";
				}
				else if(provider.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.WidgetAgenda_4x2"))
				{
				     mProvider="widget_provider_agenda_4x2";
				}
				else if(provider.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.WidgetAgenda_4x4"))
				{
					mProvider="widget_provider_agenda_4x4";
				}
				else if(provider.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.WidgetAgenda_4x4_Old"))
				{
					mProvider="widget_provider_agenda_4x4_old";
				}
				
			}
		}
		else finish();
		
		// Three layouts serve five tags. 4x4_old and 4x2 share one, 4x4 and week_1x3 share
		// another, and 4x1 falls through to the basic layout. INIT null-checks preferences that a
		// layout may lack.
		if(mProvider!=null){
		    if (mProvider.equals("widget_provider_agenda_4x4_old")||mProvider.equals("widget_provider_agenda_4x2")){ 	
		    	addPreferencesFromResource(R.xml.widget_agenda_config_4x4_old);
		    }
		    else if(mProvider.equals("widget_provider_agenda_4x4")||mProvider.equals("widget_provider_week_1x3")){
		    	addPreferencesFromResource(R.xml.widget_agenda_config_4x4);
		    }
		    else{
		    	addPreferencesFromResource(R.xml.widget_agenda_config);
		    }
		}else finish();
        
        isKeyguard=false;
        // Widget options exist from API 17. The host category defaults to -1 when the key is
        // absent, which never equals the keyguard category, so isKeyguard stays false.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
        	 AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
	         isKeyguard =(awm.getAppWidgetOptions(mId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1)==AppWidgetManager.WIDGET_CATEGORY_KEYGUARD);
        }
        
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// densityDpi is an int bucket; it is stored as a float here so it can be compared against
		// 300 below.
		gSCREEN_DPI = metrics.densityDpi;
		//XLarge ?
		isXlarge=(((getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE)||(gSCREEN_DPI>300));
    }
        
    /**
     * Matches the preference by identity. The matching branch stores the new value with the
     * per-widget setter and shows it with setValue or setChecked. Returning false tells the
     * framework not to apply the change itself, since the stored copy is the id-prefixed one.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    
    	if (preference==mPrefUpdate){
    		// The value arrives as the list entry's string and is stored unparsed;
    		// getWidgetUpdateTime parses it later with Integer.valueOf.
    		setWidgetUpdateTime(this,(String) newValue,mId);
    		mPrefUpdate.setValue((String) newValue);
    		// The summary is set after setValue so getEntry returns the label of the value just
    		// chosen.
    		mPrefUpdate.setSummary(mPrefUpdate.getEntry());
    		// Re-arms the widget's periodic alarm with the new interval. This is skipped on first
    		// start, when the widget is not placed yet.
    		if(!firstStart){
    			if(mProvider.equals("widget_provider_agenda_4x1"))
				     WidgetAgenda_4x1.updateAlarm(this,mId);
    			else if(mProvider.equals("widget_provider_agenda_4x2"))
				     WidgetAgenda_4x2.updateAlarm(this,mId);
			    else if(mProvider.equals("widget_provider_agenda_4x4"))
				     WidgetAgenda_4x4.updateAlarm(this,mId);
			    else if(mProvider.equals("widget_provider_agenda_4x4_old"))
				     WidgetAgenda_4x4_Old.updateAlarm(this,mId);
			    else if(mProvider.equals("widget_provider_week_1x3"))
				     WidgetWeek_1x3.updateAlarm(this,mId);
    		}
    	}
    	else if (preference==mPrefShowItems){
    		// Unlike the interval and date format, this list and the click action get no summary
    		// update.
    		setWidgetShowItems(this,(String) newValue,mId);
    		mPrefShowItems.setValue((String) newValue);
    	}else if (preference==mPrefClickAction){
    		setWidgetClickAction(this,(String) newValue,mId);
    		mPrefClickAction.setValue((String) newValue);
    	}    	
    	else if (preference==mPrefStreichen){
    		setWidgetTextStreichen(this,(Boolean) newValue,mId);
    		mPrefStreichen.setChecked((Boolean) newValue);
    	}
    	else if (preference==mPrefDateFormat){
    		setWidgetDateFormat(this,(String) newValue,mId);
    		mPrefDateFormat.setValue((String) newValue);
    		mPrefDateFormat.setSummary(mPrefDateFormat.getEntry());		
    	}
    	else if (preference==mPrefAllEvents){
    		setWidgetAllEvents(this,(Boolean) newValue,mId);
    		mPrefAllEvents.setChecked((Boolean) newValue);
     	}
    	else if (preference==mPrefAllEventsCalendar){
    		setWidgetAllEventsCalendar(this,(Boolean) newValue,mId);
    		mPrefAllEventsCalendar.setChecked((Boolean) newValue);
     	}
    	else if (preference==mPrefDouble){
    		setWidgetDouble(this,(Boolean) newValue,mId);
    		mPrefDouble.setChecked((Boolean) newValue);
    		// The double-item list is enabled only while its checkbox is on.
    		mPrefDoubleItem.setEnabled((Boolean) newValue);
    	}
    	else if (preference==mPrefDoubleItem){
    		setWidgetDoubleItem(this,(String) newValue,mId);
    		mPrefDoubleItem.setValue((String) newValue);
     	}
        else if(preference==mSeekBar){
        	
        }
        else if(preference==mPrefOneLine){
        	setWidgetOneLine(this,(Boolean) newValue,mId);
    		mPrefOneLine.setChecked((Boolean) newValue);
        }
        		
    	// Redraws the widget after any change handled above, but only when editing an already
    	// placed widget.
    	if(!firstStart){
			//Widget Updaten
			final AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
			if(mProvider.equals("widget_provider_agenda_4x1"))
			     WidgetAgenda_4x1.updateAppWidget(this, awm, mId);
			else if(mProvider.equals("widget_provider_agenda_4x2"))
			     WidgetAgenda_4x2.updateAppWidget(this, awm, mId);
		    else if(mProvider.equals("widget_provider_agenda_4x4"))
			     WidgetAgenda_4x4.updateAppWidget(this, awm, mId);
		    else if(mProvider.equals("widget_provider_agenda_4x4_old"))
			     WidgetAgenda_4x4_Old.updateAppWidget(this, awm, mId);
		    else if(mProvider.equals("widget_provider_week_1x3"))
			     WidgetWeek_1x3.updateAppWidget(this, awm, mId);
    	}
		// False also covers the seek bar, whose own listener, set in INIT, returns true instead.
		return false;
    }
    
    /**
     * Runs on every onResume, so all bindings and values are reloaded from storage each time the
     * screen comes back. Preferences the current layout may lack are null-checked or bound only
     * for the providers whose layout has them.
     */
    private void INIT(){
    	mPrefWidgetColor=(Preference) findPreference(PREFS_WIDGET_COLOR);
    	// Opens ColorPicker with the stored color, the preference key, the screen size in pixels
    	// and a landscape flag. The picker reports back through colorChanged, quoting the same
    	// key.
    	mPrefWidgetColor.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				
				int thumbnailWidth = metrics.widthPixels;
				int thumbnailHeight = metrics.heightPixels;                
				
				// True only in landscape; portrait and any other orientation pass false.
				boolean mode=(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE);
				new ColorPicker(WidgetAgendaConfigure.this, WidgetAgendaConfigure.this,getWidgetTitleColor(WidgetAgendaConfigure.this,
						mId),PREFS_WIDGET_COLOR,thumbnailWidth,thumbnailHeight,mode).show();
				return true;
			}
		});
    	
    	mPrefTextColor=(Preference) findPreference(PREFS_TEXT_COLOR);
    	mPrefTextColor.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				int thumbnailWidth = metrics.widthPixels;
				int thumbnailHeight = metrics.heightPixels;                
				
				boolean mode=(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE);
				new ColorPicker(WidgetAgendaConfigure.this, WidgetAgendaConfigure.this,getWidgetFontColor(WidgetAgendaConfigure.this,
						mId),PREFS_TEXT_COLOR,thumbnailWidth,thumbnailHeight,mode).show();
				
				return true;
			}
		});
    	
    	mPrefUpdate = (ListPreference) findPreference(PREFS_UPDATE);
    	mPrefUpdate.setOnPreferenceChangeListener(this);
    	// Values are converted to strings because ListPreference holds string values; the stored
    	// interval "15", for example, selects the entry whose value is "15".
    	mPrefUpdate.setValue(String.valueOf(getWidgetUpdateTime(this,mId)));
    	mPrefUpdate.setSummary(mPrefUpdate.getEntry());
    	
    	mPrefShowItems = (ListPreference) findPreference(PREFS_SHOWITEM);
    	mPrefShowItems.setOnPreferenceChangeListener(this);
    	mPrefShowItems.setValue(String.valueOf(getWidgetShowItems(this,mId)));
    	
    	mPrefClickAction = (ListPreference) findPreference(PREFS_CLICK_ACTION);
    	mPrefClickAction.setOnPreferenceChangeListener(this);
    	mPrefClickAction.setValue(String.valueOf(getWidgetClickAction(this,mId)));
    
    	// Lock-screen widgets get the click action shown but disabled.
    	if(isKeyguard) mPrefClickAction.setEnabled(false);
    	
    	mPrefStreichen = (CheckBoxPreference) findPreference(PREFS_STREICHEN);
    	// Not every layout contains this checkbox, so it is bound only when findPreference finds
    	// it.
    	if(mPrefStreichen!=null){
    		mPrefStreichen.setChecked(getWidgetTextStreichen(this,mId));
        	mPrefStreichen.setOnPreferenceChangeListener(this);
    	}
    	
    	mPrefDateFormat = (ListPreference) findPreference(PREFS_DATEFORMAT);
    	mPrefDateFormat.setOnPreferenceChangeListener(this);
    	mPrefDateFormat.setValue(String.valueOf(getWidgetDateFormat(this,mId)));
    	mPrefDateFormat.setSummary(mPrefDateFormat.getEntry());
    	
    	// These options are bound only for the 4x4, 4x4_old, 4x2 and week widgets. For 4x1, the
    	// fields stay null, so onPreferenceChange never matches them.
    	if(mProvider.equals("widget_provider_agenda_4x4")||mProvider.equals("widget_provider_agenda_4x4_old")||
    	    mProvider.equals("widget_provider_agenda_4x2")||mProvider.equals("widget_provider_week_1x3")){
	    	mPrefAllEvents = (CheckBoxPreference) findPreference(PREFS_ALLEVENTS);
	    	mPrefAllEvents.setChecked(getWidgetAllEvents(this,mId));
	    	mPrefAllEvents.setOnPreferenceChangeListener(this);
	    	
	    	// The calendar variant of the all-events option is not bound for the 4x4_old provider.
	    	if(!mProvider.equals("widget_provider_agenda_4x4_old")){
		    	mPrefAllEventsCalendar = (CheckBoxPreference) findPreference(PREFS_ALLEVENTS_CAL);
		    	mPrefAllEventsCalendar.setChecked(getWidgetAllEventsCalendar(this,mId));
		    	mPrefAllEventsCalendar.setOnPreferenceChangeListener(this);
	    	}
	    	
	    	mPrefDouble= (CheckBoxPreference) findPreference(PREFS_DOUBLE);
	    	if(mPrefDouble!=null){
		    	mPrefDouble.setOnPreferenceChangeListener(this);
		    	mPrefDouble.setChecked(getWidgetDouble(this,mId));
	    	}
	    	mPrefDoubleItem = (ListPreference) findPreference(PREFS_DOUBLE_ITEM);
	    	mPrefDoubleItem.setOnPreferenceChangeListener(this);
	    	mPrefDoubleItem.setValue(String.valueOf(getWidgetDoubleItem(this,mId)));
	    	
	    	// For the week widget, the double-item list starts out disabled whatever its stored
	    	// value.
	    	if(mProvider.equals("widget_provider_week_1x3")) mPrefDoubleItem.setEnabled(false);
    	}
    	
    	// The one-line option is active only for the 4x4 agenda. Other layouts that contain it
    	// show it disabled.
    	if(mProvider.equals("widget_provider_agenda_4x4")){
	    	mPrefOneLine = (CheckBoxPreference) findPreference(PREFS_ONE_LINE);
	    	if(mPrefOneLine!=null){
		    	mPrefOneLine.setOnPreferenceChangeListener(this);
		    	mPrefOneLine.setChecked(getWidgetOneLine(this,mId));
	    	}
    	}else{
    		mPrefOneLine = (CheckBoxPreference) findPreference(PREFS_ONE_LINE);
    		if(mPrefOneLine!=null)
    			mPrefOneLine.setEnabled(false);
    	}
    	
    	mSeekBar =(SeekBarDialogPreference) findPreference(PREFS_TRANCPARENCY);
    	// The listener is attached only outside first start and for the 4x4 or week provider, and
    	// it redraws only the 4x4 agenda. Returning true lets the preference accept its new value.
    	if(!firstStart&&(mProvider.equals("widget_provider_agenda_4x4")||mProvider.equals("widget_provider_week_1x3"))){
	    	mSeekBar.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					final AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
					if(mProvider.equals("widget_provider_agenda_4x4"))
					    WidgetAgenda_4x4.updateAppWidget(getApplicationContext(), awm, mId);
					
					return true;
				}}); 
    	}
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Binding here rather than in onCreate means stored values are re-read every time the
    	// activity returns to the foreground.
    	INIT();
    }
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
       	// Because check starts true, every key other than Menu is reported as handled. Menu
       	// returns false, so the default handling still runs.
       	boolean check=true;
       	switch (keyCode) {
   		case KeyEvent.KEYCODE_BACK:
   		case KeyEvent.KEYCODE_HOME:
   			// The started flag is written before finishing, whichever way the screen was opened.
   			setWidgetIsStartet(this,true,mId);
   		    if(firstStart){
		    	//Rückgabe Intent Varaibel setzen
		    	Intent resultValue = new Intent();
		    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mId);
		    	// During first start the widget host expects RESULT_OK with the same widget ID in
		    	// the result intent before it keeps the new widget.
		    	setResult(RESULT_OK, resultValue);
   		    }
   		    else{
         	     //Widget Updaten
	   		    final AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
	   		    if(mProvider.equals("widget_provider_agenda_4x1"))
				     WidgetAgenda_4x1.updateAppWidget(this, awm, mId);
	   		    else if(mProvider.equals("widget_provider_agenda_4x2"))
				     WidgetAgenda_4x2.updateAppWidget(this, awm, mId);
				else if(mProvider.equals("widget_provider_agenda_4x4"))
				     WidgetAgenda_4x4.updateAppWidget(this, awm, mId);
				else if(mProvider.equals("widget_provider_agenda_4x4_old"))
				     WidgetAgenda_4x4_Old.updateAppWidget(this, awm, mId);
				else if(mProvider.equals("widget_provider_week_1x3"))
				     WidgetWeek_1x3.updateAppWidget(this, awm, mId);
            }
   		    // Back and Home always close the screen, after either the result or the redraw.
   		    finish();
   			check=true;
   			break;
   			
   		case KeyEvent.KEYCODE_MENU:
   			check=false;
   		  	break;
        }
       	return check;
   	}
    
    
    /**
     * Removes the started flag and eight setting keys for one widget ID in a single editor. commit
     * writes synchronously before returning.
     */
    public static void DeleteWidgetSettings(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + WIDGET_STARTET);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_ALLEVENTS);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_DATEFORMAT);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_STREICHEN);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_TEXT_COLOR);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_CLICK_ACTION);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_SHOWITEM);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_WIDGET_COLOR);
        prefsPrivateEditor.remove(Integer.toString(id) + "_" + PREFS_UPDATE);
        prefsPrivateEditor.commit();
    }
    
    
    public static boolean getWidgetOneLine(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setWidgetOneLine stores a value for this widget.
        return prefs.getBoolean(Integer.toString(id) + "_" + PREFS_ONE_LINE, false);
        }
    public static void setWidgetOneLine(Context context, boolean val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // commit writes synchronously, so a redraw right after this call reads the new value. The
        // other setters below follow the same pattern.
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + PREFS_ONE_LINE, val);
        prefsPrivateEditor.commit();
        }
    //hier nur einaml get...
    public static int getWidgetTrancparency(Context context){
    	// There is no id prefix, so every widget shares one value; the default is 20 when nothing
    	// is stored.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PREFS_TRANCPARENCY, 20);
    }
    
    public static int getWidgetDoubleItem(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// List values are stored as strings and parsed on read; with nothing stored, the default
    	// "0" yields 0. A stored non-numeric string would make Integer.valueOf throw
    	// NumberFormatException.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_DOUBLE_ITEM, String.valueOf(0));	
        return Integer.valueOf(in);
    }
    public static void setWidgetDoubleItem(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_DOUBLE_ITEM, val);
        prefsPrivateEditor.commit();
       }
    public static boolean getWidgetDouble(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(id) + "_" + PREFS_DOUBLE, false);
        }
    public static void setWidgetDouble(Context context, boolean val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + PREFS_DOUBLE, val);
        prefsPrivateEditor.commit();
        }
    
    public static boolean getWidgetSmallTitle(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(id) + "_" + PREFS_SMALL_TITEL, false);
        }
    
    public static boolean getWidgetIsStartet(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(id) + "_" + WIDGET_STARTET, false);
        }
    
    public static void setWidgetIsStartet(Context context, boolean val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + WIDGET_STARTET, val);
        prefsPrivateEditor.commit();
        }
    
    public static boolean getWidgetAllEvents(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, unlike most checkbox settings here, which default to false.
        return prefs.getBoolean(Integer.toString(id) + "_" +PREFS_ALLEVENTS, true);
        }
    
    public static void setWidgetAllEvents(Context context, boolean val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + PREFS_ALLEVENTS, val);
        prefsPrivateEditor.commit();
        }
    
    public static boolean getWidgetAllEventsCalendar(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Also defaults to true when nothing is stored for this widget.
        return prefs.getBoolean(Integer.toString(id) + "_" +PREFS_ALLEVENTS_CAL, true);
        }
     
    
    public static void setWidgetAllEventsCalendar(Context context, boolean val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + PREFS_ALLEVENTS_CAL, val);
        prefsPrivateEditor.commit();
        }
    
    public static int getWidgetDateFormat(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Same string-then-parse scheme as the other list values; an unset widget gets format 0.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_DATEFORMAT, String.valueOf(0));	
        return Integer.valueOf(in);
    }
    public static void setWidgetDateFormat(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_DATEFORMAT, val);
        prefsPrivateEditor.commit();
       }
    
    public static boolean getWidgetTextStreichen(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(id) + "_" + PREFS_STREICHEN, false);
        }
    public static void setWidgetTextStreichen(Context context, boolean val,int id ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(Integer.toString(id) + "_" + PREFS_STREICHEN, val);
        prefsPrivateEditor.commit();
        }
    
    public static int getWidgetFontColor(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Colors are stored as decimal strings of the packed int. For example, opaque black,
    	// 0xFF000000, is stored as "-16777216" and parses back to the same int.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_TEXT_COLOR, String.valueOf(COLOR_STANDARD_FONT));	
        return Integer.valueOf(in);
    }
    public static void setWidgetFontColor(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_TEXT_COLOR, val);
        prefsPrivateEditor.commit();
       }
    
    
    public static int getWidgetClickAction(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_CLICK_ACTION, String.valueOf(0));	
        return Integer.valueOf(in);
    }
    public static void setWidgetClickAction(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) +"_" +  PREFS_CLICK_ACTION, val);
        prefsPrivateEditor.commit();
       }
    public static int getWidgetShowItems(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// An unset widget returns 1 here, not 0 as the other list getters do.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_SHOWITEM, String.valueOf(1));	
        return Integer.valueOf(in);
    }
    public static void setWidgetShowItems(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_SHOWITEM, val);
        prefsPrivateEditor.commit();
       }
    
    
    public static int getWidgetTitleColor(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// With nothing stored, this returns COLOR_STANDARD_TITLE_BACKGROUND after a round trip
    	// through its decimal string.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_WIDGET_COLOR, String.valueOf(COLOR_STANDARD_TITLE_BACKGROUND));	
        return Integer.valueOf(in);
    }
    public static void setWidgetTitleColor(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_WIDGET_COLOR, val);
        prefsPrivateEditor.commit();
       }
    public static int getWidgetUpdateTime(Context context,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// An unset widget gets "15", which parses to 15. That is the same value INIT pre-selects
    	// in the interval list.
    	String in=prefs.getString(Integer.toString(id) + "_" + PREFS_UPDATE, "15");	
        return Integer.valueOf(in);
    }
    public static void setWidgetUpdateTime(Context context,String val,int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(Integer.toString(id) + "_" + PREFS_UPDATE, val);
        prefsPrivateEditor.commit();
       }

	/**
	 * Called by ColorPicker with the chosen color and the key given when it opened. The widget is
	 * redrawn right after storing, even during first start, unlike the changes handled in
	 * onPreferenceChange.
	 */
	public void colorChanged(int color,String pref) {
    	//Widget Updaten
		final AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());

    	// A key that is neither color constant stores nothing, but the widget is still redrawn
    	// below.
    	if(pref.equals(PREFS_WIDGET_COLOR)) setWidgetTitleColor(this,String.valueOf(color),mId);
	    else if(pref.equals(PREFS_TEXT_COLOR))setWidgetFontColor(this,String.valueOf(color),mId);
    	
    	if(mProvider.equals("widget_provider_agenda_4x1"))
		     WidgetAgenda_4x1.updateAppWidget(this, awm, mId);
    	else if(mProvider.equals("widget_provider_agenda_4x2"))
		     WidgetAgenda_4x2.updateAppWidget(this, awm, mId);
    	else if(mProvider.equals("widget_provider_agenda_4x4"))
    		WidgetAgenda_4x4.updateAppWidget(this, awm, mId);
    	else if(mProvider.equals("widget_provider_agenda_4x4_old"))
    		WidgetAgenda_4x4_Old.updateAppWidget(this, awm, mId);
    	else if(mProvider.equals("widget_provider_week_1x3"))
    		WidgetWeek_1x3.updateAppWidget(this, awm, mId);
	}   

}
