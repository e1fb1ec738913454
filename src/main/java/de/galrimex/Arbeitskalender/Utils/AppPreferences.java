/*
 * Wraps the app's default SharedPreferences with typed getters and setters for display, sorting,
 * overview, rating and folder settings. It also formats calendar dates using the format choices
 * the user has stored. The constructor fetches the preferences and creates one editor that every
 * setter shares. Each setter stages its value on that editor, then calls either commit, which
 * writes synchronously, or apply, which writes in the background. importData replaces the whole
 * preference set with entries read from an XML map file, routing each value through putObject
 * according to its runtime type.
 */
package de.galrimex.Arbeitskalender.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class AppPreferences {
    /**
     * Used for resource lookups in getFolderDir, getStartDay and the date-format methods.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * A single editor is created in the constructor and reused. Changes staged on it stay pending
     * until commit or apply, so any setter's write also flushes anything staged earlier through
     * this instance.
     */
    private SharedPreferences.Editor editor;
    /**
     * These values are stored under kategorien_sort and turned into ORDER BY fragments by
     * getKategorienSort.
     */
    public static final int SORT_LIST = 0;
    public static final int SORT_ALPH_AB = 1;
    public static final int SORT_ALPH_AUF = 2;
    public static final int THEME_STYLE_LIGHT = 0;
    public static final int THEME_STYLE_DARK = 1;

    private static final String PREF_KATEGORIEN_SORT_NAMEN = "kategorien_sort";
    private static final String PREF_THEME_STYLE = "theme_style";
    private static final String PREF_MAINACTIVITY_RESTART = "main_restart";
    private static final String SETTINGS_KALENDER_EXPERT = "settings_kalender_expert";
    private static final String FOLDER_DIR = "settings_folder";
    private static final String SETTINGS_MONTHVIEW_COLOR = "settings_monthview_color_week";
    private static final String SETTINGS_MONTHVIEW_SCROLLER = "settings_scroller";
    private static final String SETTINGS_MONTHVIEW_ALLDAYS = "settings_monthview_alldays";
    private static final String SETTINGS_VIEWMODE = "settings_viewMode";
    private static final String SETTINGS_STARTDAY = "settings_startday";
    public static final String SETTINGS_MONTHVIEW_FEIERTAG_TEXTSIZE = "settings_textsize_feiertag";
    public static final String SETTINGS_WEEKVIEW_FEIERTAG_TEXTSIZE = "settings_textsize_feiertag_week";
    public static final String SETTINGS_WEEKVIEW_WEEKDAY_TEXTSIZE = "settings_textsize_week_day";
    public static final String SETTINGS_WEEKVIEW_TEXTSIZE = "settings_textsize_week";
    public static final String SETTINGS_YEARVIEW_TEXTSIZE = "settings_textsize_yearview";
    public static final String SETTINGS_MONTHVIEW_WEEKDAY_TEXTSIZE = "settings_textsize_weekday";
    public static final String SETTINGS_MONTHVIEW_TEXTSIZE = "settings_textsize";

    public static final String PREF_BEWERTUNG = "BEWERTUNG";
    public String PREF_BEWERTUNG_ABG = "BEWERTUNG_ABGELEHNT";

    /**
     * If the first lookup throws, it retries once with the application context. If that also
     * throws, the exception propagates and no editor is created.
     */
    public AppPreferences(Context context){
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }catch (Exception ex){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            ex.printStackTrace();
        }
        editor = sharedPreferences.edit();
        this.context = context;
    }

    /**
     * commit only returns after the value has been written to storage, whereas most other setters
     * here use apply.
     */
    public void setMainActivityRestart(boolean value){
        editor.putBoolean(PREF_MAINACTIVITY_RESTART, value);
        editor.commit();
    }

    public boolean getMainActivityRestart(){
        return sharedPreferences.getBoolean(PREF_MAINACTIVITY_RESTART, false);
    }

    public boolean getBooleanPref(String pref){
        return sharedPreferences.getBoolean(pref, false);
    }

    public void setBooleanPref(String pref, boolean value){
        editor.putBoolean(pref, value);
        editor.commit();
    }

    public boolean getFirstStartKalender(){
        return sharedPreferences.getBoolean("first_start_kalender", false);
    }

    public boolean getFirstStartUebersicht(){
        return sharedPreferences.getBoolean("first_start_uebersicht", false);
    }

    public void setFirstStartKalender(boolean value){
        editor.putBoolean("first_start_kalender", value);
        editor.apply();
    }

    public void setFirstStartUebersicht(boolean value){
        editor.putBoolean("first_start_uebersicht", value);
        editor.apply();
    }

    public boolean getCalendarExpert(){
        return sharedPreferences.getBoolean(SETTINGS_KALENDER_EXPERT, false);
    }

    /**
     * Returns an SQL ordering fragment. For example, a stored 1 gives "name Collate NOCASE ASC",
     * and the default 0 orders by the sort column. Any stored value other than 0, 1 or 2 leaves
     * the string empty.
     */
    public String getKategorienSort(){
        String sort = "";
        if(sharedPreferences.getInt(PREF_KATEGORIEN_SORT_NAMEN, 0) == SORT_ALPH_AB) sort = "name Collate NOCASE ASC";
        else if(sharedPreferences.getInt(PREF_KATEGORIEN_SORT_NAMEN, 0) == SORT_ALPH_AUF) sort = "name Collate NOCASE DESC";
        else if(sharedPreferences.getInt(PREF_KATEGORIEN_SORT_NAMEN, 0) == SORT_LIST) sort = "sort Collate NOCASE ASC";

        return sort;
    }

    public int getKategorienSortMode(){
        return sharedPreferences.getInt(PREF_KATEGORIEN_SORT_NAMEN, 0);
    }

    /**
     * The mode is stored as given, without checking it against the SORT_* constants.
     */
    public void setKategorienSort(int mode){
        editor.putInt(PREF_KATEGORIEN_SORT_NAMEN, mode);
        editor.apply();
    }

    public int getThemeStyle(){
        return sharedPreferences.getInt(PREF_THEME_STYLE, THEME_STYLE_LIGHT);
    }

    public void setThemeStyle(int mode){
        editor.putInt(PREF_THEME_STYLE, mode);
        editor.apply();
    }

    public boolean get24(){
        return sharedPreferences.getBoolean("settings_24h", false);
    }

    public boolean getFeiertagEnable(){
        return sharedPreferences.getBoolean("settings_feiertag", false);
    }

    public void setCalendarExpert(boolean value){
        editor.putBoolean(SETTINGS_KALENDER_EXPERT, value);
        editor.apply();
    }

    public void setFeiertagEnable(boolean feiertag){
        editor.putBoolean("settings_feiertag", feiertag);
        editor.apply();
    }

    public boolean getAppFirstStart(){
        return sharedPreferences.getBoolean("app_first_start", false);
    }

    public void setAppFirstStart(boolean value){
        editor.putBoolean("app_first_start", value);
        editor.apply();
    }

    /**
     * Returns the stored folder path if there is one. Otherwise it uses a default under external
     * storage ending in the app name, taken from app_name when gLIZENZ_VERSION is 3 and from
     * app_name_lite otherwise. The directory is created if it is missing, and then the same path
     * string is looked up again and returned.
     */
    public String getFolderDir(){
        File file;
        if(MainActivity.gLIZENZ_VERSION == 3) {
            file = new File(sharedPreferences.getString(FOLDER_DIR, Environment.getExternalStorageDirectory().getAbsolutePath() + "/demovendor/"+context.getString(R.string.app_name)));
            if(!file.exists()) file.mkdirs();
            return sharedPreferences.getString(FOLDER_DIR, Environment.getExternalStorageDirectory().getAbsolutePath() + "/demovendor/"+context.getString(R.string.app_name));
        }else{
            file = new File(sharedPreferences.getString(FOLDER_DIR, Environment.getExternalStorageDirectory().getAbsolutePath() + "/demovendor/"+context.getString(R.string.app_name_lite)));
            if(!file.exists()) file.mkdirs();
            return sharedPreferences.getString(FOLDER_DIR, Environment.getExternalStorageDirectory().getAbsolutePath() + "/demovendor/"+context.getString(R.string.app_name_lite));
        }
    }

    public void setFolderDir(String dir){
        editor.putString(FOLDER_DIR, dir);
        editor.apply();
    }

    /**
     * Returns the raw stored string, with the pattern "EE dd. MM" as the default.
     */
    public String getWeekFormat(){
        return sharedPreferences.getString("week_format", "EE dd. MM");
    }

    public void setUebersichtSollDiff(boolean value){
        editor.putBoolean("settings_ueber_solldiff", value);
        editor.apply();
    }

    public boolean getUebersichtSollDiff(){
        return sharedPreferences.getBoolean("settings_ueber_solldiff", false);
    }

    public void setUebersichtFutureCalculate(boolean value){
        editor.putBoolean("settings_ueber_future", value);
        editor.apply();
    }

    public boolean getUebersichtFutureCalculate(){
        return sharedPreferences.getBoolean("settings_ueber_future", false);
    }

    public void setUebersichtMinuten100(boolean value){
        editor.putBoolean("settings_minuten100", value);
        editor.apply();
    }

    public boolean getUebersichtMinuten100(){
        return sharedPreferences.getBoolean("settings_minuten100", false);
    }

    public void setUebersichtMinuten100Soll(boolean value){
        editor.putBoolean("settings_minuten100soll", value);
        editor.apply();
    }

    public boolean getUebersichtMinuten100Soll(){
        return sharedPreferences.getBoolean("settings_minuten100soll", false);
    }

    public void setUebersichtUberstunden(boolean value){
        editor.putBoolean("settings_ueberstunden", value);
        editor.apply();
    }

    public boolean getUebersichtUberstunden(){
        return sharedPreferences.getBoolean("settings_ueberstunden", false);
    }

    /**
     * Returns 0 when no year has been stored.
     */
    public int getUebersichtAbrechnungJahr(){
        return sharedPreferences.getInt("settings_abrechnung_jahr", 0);
    }

    public void setUebersichtAbrechnungJahr(int year){
        editor.putInt("settings_abrechnung_jahr", year);
        editor.apply();
    }

    /**
     * Defaults to 1, and its setter uses commit rather than apply.
     */
    public int getUebersichtAbrechnung(){
        return sharedPreferences.getInt("settings_abrechnung", 1);
    }

    public void setUebersichtAbrechnung(int value){
        editor.putInt("settings_abrechnung", value);
        editor.commit();
    }

    public boolean getShowMehrtaegig(){
        return sharedPreferences.getBoolean("settings_monthview_mehrtaegig", false);
    }

    public void setShowMehrtaegig(boolean value){
        editor.putBoolean("settings_monthview_mehrtaegig", value);
        editor.apply();
    }

    /**
     * The key is supplied by the caller, so one pair of methods serves every colour setting.
     * defaultColor is returned when that key has never been stored.
     */
    public int getColor(String color_key, int defaultColor){
        return sharedPreferences.getInt(color_key, defaultColor);
    }

    public void setColor(String color_key, int color){
        editor.putInt(color_key, color);
        editor.apply();
    }

    /**
     * pref_key is meant to be one of the SETTINGS_*_TEXTSIZE keys. getTextSize returns 1 for any
     * key never set.
     */
    public void setTextSize(String pref_key, float size){
        editor.putFloat(pref_key, size);
        editor.commit();
    }

    public float getTextSize(String pref_key){
        return sharedPreferences.getFloat(pref_key, 1);
    }

    public boolean getNotizBeschreibung(){
        return sharedPreferences.getBoolean("settings_notiz_beschreibung", false);
    }

    public String getSprache(){
        return sharedPreferences.getString("settings_sprache", "");
    }

    public boolean getMonthViewScroller(){
        return sharedPreferences.getBoolean(SETTINGS_MONTHVIEW_SCROLLER, false);
    }

    public boolean getMonthViewWeekendColored(){
        return sharedPreferences.getBoolean(SETTINGS_MONTHVIEW_COLOR, false);
    }

    public boolean getMonthViewShowOnlyCurrent(){
        return sharedPreferences.getBoolean(SETTINGS_MONTHVIEW_ALLDAYS, false);
    }

    /**
     * When no start day is stored, the default is the localized Monday string from resources, not
     * a number.
     */
    public String getStartDay(){
        return sharedPreferences.getString(SETTINGS_STARTDAY, context.getString(R.string.settings_weekday_monday));
    }

    /**
     * The view mode is stored as a string and parsed here, so "0" gives 0. A non-numeric stored
     * value makes Integer.valueOf throw NumberFormatException.
     */
    public int getViewMode(){
        return Integer.valueOf(sharedPreferences.getString(SETTINGS_VIEWMODE, "0"));
    }

    public boolean getBewertung(){
        return sharedPreferences.getBoolean(PREF_BEWERTUNG, false);
    }

    public void setBewertungJa(){
        editor.putBoolean(PREF_BEWERTUNG, true);
        editor.apply();
    }

    /**
     * The given count replaces the stored value rather than being added to it. BewertungAnzahl
     * reads it back, with 0 as the default.
     */
    public void addBewertung(int anzahl){
        editor.putInt(PREF_BEWERTUNG_ABG, anzahl);
        editor.apply();
    }

    public int BewertungAnzahl(){
        return sharedPreferences.getInt(PREF_BEWERTUNG_ABG, 0);
    }

    public boolean getAnsichtInfoVersion(){
        return sharedPreferences.getBoolean("ansicht_info", false);
    }

    /**
     * agenda_format holds a string index into R.array.agenda_format. For example, "0" selects the
     * first pattern, which is then applied in the default locale. An index outside the array
     * throws.
     */
    public String getDateFormatAgenda(Calendar date){
        final String format = context.getResources().getStringArray(R.array.agenda_format)[Integer.valueOf(sharedPreferences.getString("agenda_format", "0"))];

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

        return df.format(date.getTime());
    }

    /**
     * The pattern EEEE yields the full weekday name in the default locale. Only the calendar's
     * milliseconds are carried over into the Date.
     */
    public String getWeekday(Calendar date){
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        Date dateUtil = new Date();
        dateUtil.setTime(date.getTimeInMillis());
        return dayFormat.format(dateUtil);
    }

    /**
     * Uses the LONG date style, whose layout and month names depend on the default locale.
     */
    public String getLocaledDateFormat(Calendar date){
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

        Date dateUtil = new Date();
        dateUtil.setTime(date.getTimeInMillis());

        return dateFormat.format(dateUtil);
    }

    /**
     * Performs the same lookup as the Calendar overload but returns the pattern itself instead of
     * a formatted date.
     */
    public String getDateFormatAgenda(){
        return context.getResources().getStringArray(R.array.agenda_format)[Integer.valueOf(sharedPreferences.getString("agenda_format", "0"))];
    }

    /**
     * week_format is parsed here as an index into R.array.week_format. Each "MM" is then replaced
     * with "MMMM", so a pattern like "EE dd. MM" becomes "EE dd. MMMM" and shows the full month
     * name instead of the two-digit month number.
     */
    public String getDateFormatWeek(Calendar date){
        final String format = context.getResources().getStringArray(R.array.week_format)[Integer.valueOf(sharedPreferences.getString("week_format", "0"))].replace("MM", "MMMM");
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

        return df.format(date.getTime());
    }

    /**
     * Dispatches on the value's runtime type to the matching typed put. A value of any other type,
     * or null, leaves the editor unchanged, so importData silently skips those entries. The editor
     * is returned either way.
     */
    private SharedPreferences.Editor putObject(String key, Object obj) {
        if(obj instanceof Boolean)
            return editor.putBoolean(key, (Boolean)obj);
        if(obj instanceof Float)
            return editor.putFloat(key, (Float)obj);
        if(obj instanceof Integer)
            return editor.putInt(key, (Integer)obj);
        if(obj instanceof Long)
            return editor.putLong(key, (Long)obj);
        if(obj instanceof String)
            return editor.putString(key, (String)obj);

        return editor;
    }

    /**
     * If reading or parsing throws XmlPullParserException or IOException, the error is printed and
     * the existing preferences stay as they were. apply writes the result in the background.
     */
    public void importData(File settingsFile){
        try {
            FileInputStream fis = new FileInputStream(settingsFile);
            Set<Map.Entry> entries = XmlUtils.readMapXml(fis).entrySet();
            // The clear is staged with the puts in the same edit, only once the whole file has been
            // read. Keys present in the file are written back, and keys absent from it are removed.
            editor.clear();
            for (Map.Entry entry : entries) {
                putObject((String) entry.getKey(), entry.getValue());
            }
            editor.apply();
        }catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
}
