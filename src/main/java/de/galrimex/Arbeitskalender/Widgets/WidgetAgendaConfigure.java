/*
 * Lets the user configure one instance of the app's home or lock screen calendar widget, agenda
 * 4x4 or week 1x3, and stores each setting in the default shared preferences under a key made of
 * the widget id, an underscore and a setting suffix. onCreate finds the widget id and the provider
 * key and loads the matching preference XML. onResume then calls INIT, which binds every
 * preference to its stored value and registers this activity as change listener.
 * onPreferenceChange and colorChanged write through the static setters and redraw the widget,
 * except during the host's first configuration. The Back key sends the result to the host.
 */
package de.galrimex.Arbeitskalender.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import de.galrimex.Arbeitskalender.ColorPicker;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.SeekBarDialogPreference;

/**
 * Serves as listener for the list and checkbox preferences and as the callback target of the
 * ColorPicker dialogs opened from INIT.
 */
public class WidgetAgendaConfigure extends PreferenceActivity implements Preference.OnPreferenceChangeListener,ColorPicker.OnColorChangedListener {


	/**
	 * Static and overwritten on every onCreate with the display's densityDpi, so any reader sees
	 * the value from the most recent configuration screen.
	 */
	public static float gSCREEN_DPI;
	/**
	 * True when the screen layout is XLARGE or the density is above 300 dpi; reset to false in
	 * each onCreate before it is tested.
	 */
	public static boolean isXlarge=false;

    /**
     * These constants are key suffixes; getters and setters prefix them with the widget id, so
     * widget 42's update interval is stored as "42_widget_agenda_update".
     */
    public static final String PREFS_UPDATE = "widget_agenda_update";
    public static final String PREFS_TRANCPARENCY = "widget_agenda_tranparency";
    public static final String PREFS_SHOWITEM = "widget_agenda_showitems";
    public static final String PREFS_CLICK_ACTION = "widget_agenda_cklick";
    public static final String PREFS_STREICHEN = "widget_agenda_streichen";
    public static final String PREFS_DATEFORMAT = "widget_agenda_dateformat";
    public static final String PREFS_ALLEVENTS = "widget_agenda_allevents";
    public static final String PREFS_ALLEVENTS_CAL = "widget_agenda_allevents_cal";
    public static final String PREFS_DOUBLE = "widget_agenda_show_double";
    public static final String PREFS_DOUBLE_ITEM = "widget_agenda_show_double_item";
    public static final String PREFS_WIDGET_COLOR = "widget_agenda_title_color";
    public static final String PREFS_TEXT_COLOR = "widget_agenda_text_color";
    public static final String PREFS_ONE_LINE = "widget_one_line";

    /**
     * Suffix of the per-widget flag written when the user leaves this screen with Back or Home.
     */
    public static final String WIDGET_STARTET = "widget_startet";

    /**
     * Default title colour returned by getWidgetTitleColor when nothing is stored; it is stored as
     * a decimal string, so this value reads back as "4019964".
     */
    public static final int COLOR_STANDARD_TITLE_BACKGROUND = 0x3D56FC;
    public static final int COLOR_STANDARD_FONT = Color.WHITE;

    /**
     * Id of the widget being configured; it is part of every per-widget preference key.
     */
    private int mId;
    /**
     * Provider key, either "widget_provider_agenda_4x4" or "widget_provider_week_1x3" when set
     * from the component name. It selects the preference XML, which options are enabled and which
     * widget class is redrawn.
     */
    private String mProvider;

    /**
     * True only when the widget host launched this screen with a valid EXTRA_APPWIDGET_ID. In that
     * case the widget is not redrawn on each change, and Back returns RESULT_OK to the host.
     */
    private boolean firstStart = false;

    private ListPreference mPrefUpdate;
    private ListPreference mPrefShowItems;
    private ListPreference mPrefClickAction;
    private CheckBoxPreference mPrefStreichen;
    private ListPreference mPrefDateFormat;
    private CheckBoxPreference mPrefOneLine;

    private CheckBoxPreference mPrefAllEvents;
    private CheckBoxPreference mPrefAllEventsCalendar;
    private CheckBoxPreference mPrefDouble;
    private ListPreference mPrefDoubleItem;

    /**
     * Set when the widget sits on the lock screen; INIT then disables the click action setting.
     */
    private boolean isKeyguard=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The extras tell the two entry paths apart: the widget host supplies EXTRA_APPWIDGET_ID,
        // while a later reopen supplies "widget_id" and "widget_provider".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // No host id means this is a reopen, so the id and the provider key are read from the
            // app's own extras instead.
            if (mId == AppWidgetManager.INVALID_APPWIDGET_ID){
                mId = extras.getInt("widget_id");
                mProvider =extras.getString("widget_provider");
            }else{
                firstStart =true;
                // The provider component's short name identifies which widget class was placed; a
                // name that matches none of the checks below leaves mProvider null.
                String shortName=AppWidgetManager.getInstance(this).getAppWidgetInfo(mId).provider.flattenToShortString();

                if (shortName.equals("de.galrimex.Arbeitskalender/.Widgets.WidgetWeek_1x3")) mProvider = "widget_provider_week_1x3";
                else if (shortName.equals("de.galrimex.Arbeitskalender/.Widgets.WidgetAgenda_4x4")) mProvider = "widget_provider_agenda_4x4";

                // The same two widget classes can also come from the Lite package, whose component
                // names carry the full class path, so they map to the same provider keys.
                if (shortName.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.Widgets.WidgetWeek_1x3")) mProvider = "widget_provider_week_1x3";
                else if (shortName.equals("de.galrimex.Arbeitskalender_Lite/de.galrimex.Arbeitskalender.Widgets.WidgetAgenda_4x4")) mProvider = "widget_provider_agenda_4x4";
            }
        }else{
            finish();
        }


        if(mProvider != null){
            // Both known providers use the 4x4 preference XML; any other provider key falls back
            // to the plain agenda XML.
            if (mProvider.equals("widget_provider_agenda_4x4") || mProvider.equals("widget_provider_week_1x3")) {
                addPreferencesFromResource(R.xml.widget_agenda_config_4x4);
            }else{
                addPreferencesFromResource(R.xml.widget_agenda_config);
            }
        }else{
            finish();
        }

        isKeyguard=false;
        // The host category option exists only from API 17, so on older devices isKeyguard stays
        // false.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            Bundle widgetOptions = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetOptions(mId);
            int category = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
            if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD){
                isKeyguard=true;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // densityDpi is an integer dpi bucket, for example 480 on a high-density phone, which is
        // above 300 and so sets isXlarge.
        gSCREEN_DPI=metrics.densityDpi;

        // Masking keeps only the size bits of screenLayout, so the value can be compared directly
        // against SCREENLAYOUT_SIZE_XLARGE.
        int screenSize=(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        isXlarge=false;
        if(screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE || gSCREEN_DPI>300){
            isXlarge=true;
        }
     }

    @SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Each branch writes the new value under the widget's own key and then updates the UI
        // control by hand. This is needed because the method returns false, so the preference
        // framework neither stores nor shows the value itself.
        if (preference == mPrefUpdate) {
            String value = (String) newValue;
            setWidgetUpdateTime(this, value, mId);
            mPrefUpdate.setValue(value);
            // getEntry returns the label of the value just set, so the summary shows the chosen
            // interval rather than its raw string.
            mPrefUpdate.setSummary(mPrefUpdate.getEntry());
            // The refresh alarm is rescheduled with the new interval only when the widget already
            // exists; on first start nothing has been scheduled for it yet.
            if(!firstStart){
	            if (mProvider.equals("widget_provider_agenda_4x4")) {
					WidgetAgenda_4x4.updateAlarm(this, mId);
		        }else if (mProvider.equals("widget_provider_week_1x3")) {
		        	WidgetWeek_1x3.updateAlarm(this, mId);
				}
            }
        }else if (preference == mPrefShowItems) {
            String value = (String) newValue;
            setWidgetShowItems(this, value, mId);
            mPrefShowItems.setValue(value);
        }else if (preference == mPrefClickAction) {
            String value = (String) newValue;
            setWidgetClickAction(this, value, mId);
            mPrefClickAction.setValue(value);
        }else if (preference == mPrefStreichen) {
            boolean p=(Boolean) newValue;
            setWidgetTextStreichen(this, p, mId);
            mPrefStreichen.setChecked(p);
        }else if (preference == mPrefDateFormat) {
            String value = (String) newValue;
            setWidgetDateFormat(this, value, mId);
            mPrefDateFormat.setValue(value);
            mPrefDateFormat.setSummary(mPrefDateFormat.getEntry());
        }else if (preference == mPrefAllEvents) {
            boolean p=(Boolean) newValue;
            setWidgetAllEvents(this,p, mId);
            mPrefAllEvents.setChecked(p);
        }else if (preference == mPrefAllEventsCalendar) {
                boolean p=(Boolean) newValue;
                setWidgetAllEventsCalendar(this, p, mId);
                mPrefAllEventsCalendar.setChecked(p);
        }else if (preference == mPrefDouble) {
            boolean p=(Boolean) newValue;
            setWidgetDouble(this, p, mId);
            mPrefDouble.setChecked(p);
            // The second-item list can only be used while the double option is checked.
            mPrefDoubleItem.setEnabled(p);
        }else if (preference == mPrefDoubleItem) {
            String p=(String) newValue;
            setWidgetDoubleItem(this,p, mId);
            mPrefDoubleItem.setValue(p);
        }else if (preference == mPrefOneLine) {
            boolean p=(Boolean) newValue;
            setWidgetOneLine(this, p, mId);
            mPrefOneLine.setChecked(p);
        }

        // After any change, an existing widget is redrawn at once so the user sees the effect; on
        // first start the host has not added the widget yet.
        if (!firstStart) {
            AppWidgetManager updateWidgetAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            if (mProvider.equals("widget_provider_agenda_4x4")) {
                WidgetAgenda_4x4.updateAppWidget(this, updateWidgetAppWidgetManager, mId);
            }else if(mProvider.equals("widget_provider_week_1x3")){
            	WidgetWeek_1x3.updateAppWidget(this, updateWidgetAppWidgetManager, mId);
            }
        }
        // Returning false tells the framework not to persist the value under the preference's
        // plain key; only the id-prefixed key written above holds it.
        return false;
	}
	
	/**
	 * Binds the preferences loaded in onCreate to this widget's stored values and attaches
	 * listeners. It runs on every resume, so the controls show fresh values after the activity
	 * returns to the front. Preferences that one of the XML files may lack are null-checked before
	 * use.
	 */
	private void INIT() {

        Preference titleColorPref=findPreference("widget_agenda_title_color");
        // Opens a ColorPicker seeded with the current title colour and sized to the current screen
        // width, height and orientation. The chosen colour comes back through colorChanged, tagged
        // with PREFS_WIDGET_COLOR.
        titleColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                boolean getLandScape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                int oldColor;
                oldColor=getWidgetTitleColor(WidgetAgendaConfigure.this,mId);
                new ColorPicker(WidgetAgendaConfigure.this, WidgetAgendaConfigure.this, oldColor, PREFS_WIDGET_COLOR, width, height, getLandScape).show();
                return true;
            }
        });

        Preference textColorPref=findPreference("widget_agenda_text_color");
        textColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                boolean getLandScape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                int oldColor;
                // The text colour picker works the same way but is tagged with PREFS_TEXT_COLOR,
                // so colorChanged stores the result as the font colour.
                oldColor=getWidgetFontColor(WidgetAgendaConfigure.this,mId);
                new ColorPicker(WidgetAgendaConfigure.this, WidgetAgendaConfigure.this, oldColor, PREFS_TEXT_COLOR, width, height, getLandScape).show();

                return true;
            }
        });

		mPrefUpdate=(ListPreference) findPreference(PREFS_UPDATE);
        mPrefUpdate.setOnPreferenceChangeListener(this);
        // The getter returns an int, so it is turned back into the string form a ListPreference
        // needs to select its entry.
        mPrefUpdate.setValue(String.valueOf(getWidgetUpdateTime(this, mId)));
        mPrefUpdate.setSummary(mPrefUpdate.getEntry());

        mPrefShowItems=(ListPreference) findPreference(PREFS_SHOWITEM);
        mPrefShowItems.setOnPreferenceChangeListener(this);
        mPrefShowItems.setValue(String.valueOf(getWidgetShowItems(this, mId)));

        mPrefClickAction=(ListPreference) findPreference(PREFS_CLICK_ACTION);
        mPrefClickAction.setOnPreferenceChangeListener(this);
        mPrefClickAction.setValue(String.valueOf(getWidgetClickAction(this, mId)));
        // A lock screen widget gets no click action setting, so that choice is greyed out.
        if(isKeyguard) mPrefClickAction.setEnabled(false);


        mPrefStreichen=(CheckBoxPreference) findPreference(PREFS_STREICHEN);

        // The strike-through checkbox is null-checked because it may be absent from the loaded
        // preference XML.
        if(mPrefStreichen!=null){
            mPrefStreichen.setChecked(getWidgetTextStreichen(this,mId));
            mPrefStreichen.setOnPreferenceChangeListener(this);
        }

        mPrefDateFormat = (ListPreference) findPreference(PREFS_DATEFORMAT);
        mPrefDateFormat.setOnPreferenceChangeListener(this);
        mPrefDateFormat.setValue(String.valueOf(getWidgetDateFormat(this, mId)));
        mPrefDateFormat.setSummary(mPrefDateFormat.getEntry());

        // All-events and double-item options exist only for the two known providers, whose XML
        // defines them.
        if (mProvider.equals("widget_provider_agenda_4x4") || mProvider.equals("widget_provider_week_1x3")) {

            mPrefAllEvents=(CheckBoxPreference) findPreference(PREFS_ALLEVENTS);
            mPrefAllEvents.setChecked(getWidgetAllEvents(this,mId));
            mPrefAllEvents.setOnPreferenceChangeListener(this);

            mPrefDouble=(CheckBoxPreference) findPreference(PREFS_DOUBLE);
            if(mPrefDouble!=null){
                mPrefDouble.setOnPreferenceChangeListener(this);
                mPrefDouble.setChecked(getWidgetDouble(this,mId));
            }

            mPrefDoubleItem=(ListPreference) findPreference(PREFS_DOUBLE_ITEM);
            mPrefDoubleItem.setOnPreferenceChangeListener(this);
            mPrefDoubleItem.setValue(String.valueOf(getWidgetDoubleItem(this,mId)));

            // The week widget keeps the second-item list disabled from the start.
            if(mProvider.equals("widget_provider_week_1x3")){
                mPrefDoubleItem.setEnabled(false);
            }
        }

        // The one-line layout applies only to the agenda 4x4 widget; for other providers the
        // checkbox is shown disabled.
        if (mProvider.equals("widget_provider_agenda_4x4")) {

            mPrefOneLine=(CheckBoxPreference) findPreference(PREFS_ONE_LINE);
            if(mPrefOneLine!=null){
                mPrefOneLine.setOnPreferenceChangeListener(this);
                mPrefOneLine.setChecked(getWidgetOneLine(this,mId));
            }

        } else {

            mPrefOneLine=(CheckBoxPreference) findPreference(PREFS_ONE_LINE);
            if(mPrefOneLine!=null){
                mPrefOneLine.setEnabled(false);
            }
        }

        // Transparency is the one setting not keyed by widget id: getWidgetTrancparency reads
        // PREFS_TRANCPARENCY directly, with a default of 20.
        SeekBarDialogPreference sbdp=(SeekBarDialogPreference) findPreference(PREFS_TRANCPARENCY);
        // The redraw listener is attached only when editing an existing widget, because on first
        // start there is nothing to redraw.
        if(!firstStart){
            if (mProvider.equals("widget_provider_agenda_4x4") || mProvider.equals("widget_provider_week_1x3")){
                sbdp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        AppWidgetManager updateWidgetAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                        if (mProvider.equals("widget_provider_agenda_4x4")) {
                            WidgetAgenda_4x4.updateAppWidget(getApplicationContext(), updateWidgetAppWidgetManager, mId);
                        }
                        // Returning true lets the SeekBarDialogPreference store its own value
                        // under the shared transparency key.
                        return true;
                    }
                });
            }
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // INIT runs here rather than in onCreate, so bindings and listeners are rebuilt whenever
        // the screen is resumed.
        INIT();
    }

    public static boolean getWidgetOneLine(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(mId)+"_"+PREFS_ONE_LINE, false);
    }

    public static void setWidgetOneLine(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId)+"_"+PREFS_ONE_LINE, p);
        prefs.apply();
    }

    public static int getWidgetTrancparency(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PREFS_TRANCPARENCY, 20);
    }

    public static int getWidgetDoubleItem(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // List-backed settings are stored as strings and parsed on read. When nothing is stored,
        // "0" parses to 0, and a stored value that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_DOUBLE_ITEM,String.valueOf(0)));
    }

    public static void setWidgetDoubleItem(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_DOUBLE_ITEM,p);
        prefs.apply();
    }

    public static boolean getWidgetDouble(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(mId)+"_"+PREFS_DOUBLE, false);
    }

    public static void setWidgetDouble(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId)+"_"+PREFS_DOUBLE, p);
        prefs.apply();
    }

    /**
     * Written with true when the user leaves through Back or Home, marking this widget id as
     * configured.
     */
    public static void setWidgetIsStartet(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId)+"_"+WIDGET_STARTET, p);
        prefs.apply();
    }

    public static boolean getWidgetAllEvents(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // All-events is the only boolean setting here whose default is true.
        return prefs.getBoolean(Integer.toString(mId)+"_"+PREFS_ALLEVENTS, true);
    }

    public static void setWidgetAllEvents(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId)+"_"+PREFS_ALLEVENTS, p);
        prefs.apply();
    }

    public static void setWidgetAllEventsCalendar(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId) + "_" + PREFS_ALLEVENTS_CAL, p);
        prefs.apply();
    }

    public static int getWidgetDateFormat(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_DATEFORMAT,String.valueOf(0)));
    }

    public static void setWidgetDateFormat(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_DATEFORMAT,p);
        prefs.apply();
    }

    public static boolean getWidgetTextStreichen(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(Integer.toString(mId)+"_"+PREFS_STREICHEN, false);
    }

    public static void setWidgetTextStreichen(Context context, boolean p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(Integer.toString(mId)+"_"+PREFS_STREICHEN, p);
        prefs.apply();
    }

    public static int getWidgetFontColor(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Colours are stored as signed decimal strings; white is -1, so the default reads back as
        // "-1".
        return Integer.valueOf(prefs.getString(Integer.toString(mId) + "_" + PREFS_TEXT_COLOR, String.valueOf(COLOR_STANDARD_FONT)));
    }

    public static void setWidgetFontColor(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId) + "_" + PREFS_TEXT_COLOR, p);
        prefs.apply();
    }

    public static int getWidgetClickAction(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_CLICK_ACTION, String.valueOf(0)));
    }

    public static void setWidgetClickAction(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_CLICK_ACTION,p);
        prefs.apply();
    }

    public static int getWidgetShowItems(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default when unset is 1, unlike the other list settings, which default to 0.
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_SHOWITEM, String.valueOf(1)));
    }

    public static void setWidgetShowItems(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_SHOWITEM,p);
        prefs.apply();
    }

    public static int getWidgetTitleColor(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_WIDGET_COLOR, String.valueOf(COLOR_STANDARD_TITLE_BACKGROUND)));
    }

    public static void setWidgetTitleColor(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_WIDGET_COLOR,p);
        prefs.apply();
    }

    public static int getWidgetUpdateTime(Context context, int mId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Update interval defaults to "15" when the widget has no stored value.
        return Integer.valueOf(prefs.getString(Integer.toString(mId)+"_"+PREFS_UPDATE, "15"));
    }

    public static void setWidgetUpdateTime(Context context,String p, int mId) {
        Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(Integer.toString(mId)+"_"+PREFS_UPDATE,p);
        prefs.apply();
    }


    @Override
    public void colorChanged(int color, String pref) {
        AppWidgetManager updateWidgetAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        if (pref.equals(WidgetAgendaConfigure.PREFS_WIDGET_COLOR)) {
            setWidgetTitleColor(this, String.valueOf(color), mId);
        } else if (pref.equals(WidgetAgendaConfigure.PREFS_TEXT_COLOR)) {
            setWidgetFontColor(this, String.valueOf(color), mId);
        }
        if (mProvider.equals("widget_provider_agenda_4x4")) {
            WidgetAgenda_4x4.updateAppWidget(this, updateWidgetAppWidgetManager, mId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // The configured flag is written on both paths, before the activity closes.
                setWidgetIsStartet(this, true, mId);
                // On first start the host needs RESULT_OK carrying the widget id to keep the
                // widget; an existing widget is redrawn instead so pending changes show.
                if (firstStart){
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mId);
                    setResult(RESULT_OK, resultValue);
                }else{
                    AppWidgetManager updateWidgetAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    if (mProvider.equals("widget_provider_agenda_4x4")) {
                        WidgetAgenda_4x4.updateAppWidget(this, updateWidgetAppWidgetManager, mId);
                    }else if(mProvider.equals("widget_provider_week_1x3")){
                        WidgetWeek_1x3.updateAppWidget(this, updateWidgetAppWidgetManager, mId);
                    }
                }
                finish();
                return true;
            // Menu returns false so the default key handling still runs; every other key is
            // consumed by the final return true.
            case KeyEvent.KEYCODE_MENU:
                return false;
        }
        return true;
    }

}
