/*
 * Builds the general settings screen from R.xml.settings_allgemein and attaches one action to each
 * entry: a changelog dialog, the FAQ and widget activities, a privacy dialog filled from a raw
 * HTML resource, a store listing, the open-source licence screen, a language choice and a feedback
 * e-mail. All wiring happens once in onCreate, after the preferences are inflated, because every
 * listener and icon goes onto a Preference looked up by key. The e-mail action calls generateLog
 * to dump logcat to a file and attaches it next to device and display details. The changelog
 * action goes through openDialogFragment with the host activity's support fragment manager.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;
import de.galrimex.Arbeitskalender.Widgets.WidgetMainActivity;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class SettingsFragmentAllgemein extends PreferenceFragment {

    /**
     * Each key must match a preference key in R.xml.settings_allgemein, since onCreate uses every
     * findPreference result without a null check.
     */
    public static final String SETTINGS_SPRACHE 	= "settings_sprache";
    public static final String SETTINGS_OPENSOURCE = "settings_opensource";
    public static final String SETTINGS_FEEDBACK 	= "settings_feedback";
    public static final String SETTINGS_DATENSCHUTZ = "settings_privacy";
    public static final String SETTINGS_CHANGELOG	= "settings_changelog";
    public static final String SETTINGS_FAQ 		= "settings_faq";
    public static final String SETTINGS_WIDGET 	= "settings_widget";
    public static final String SETTINGS_EMAIL 		= "settings_email";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_allgemein);

        // The host must be a SettingsActivity2 or this cast throws; its support fragment manager
        // is needed because SettingsFragmentChangelog is an androidx DialogFragment, which the
        // platform FragmentManager of this PreferenceFragment cannot show.
        final SettingsActivity2 activity = (SettingsActivity2)getActivity();

        Preference changelogPref = findPreference(SETTINGS_CHANGELOG);
        changelogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openDialogFragment(new SettingsFragmentChangelog(), activity.getSupportFragmentManager());
                // Returning false reports the click as not consumed, so any default handling of
                // the preference still runs.
                return false;
            }
        });

        Preference faqPref = findPreference(SETTINGS_FAQ);
        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent faqIntent = new Intent(getActivity(), SettingsFaqActivity.class);
                startActivity(faqIntent);

                return false;
            }
        });

        Preference datenschutzPref = findPreference(SETTINGS_DATENSCHUTZ);
        datenschutzPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent, since MaterialDialog hosts it as a custom view.
                View dialogLayout = inflater.inflate(R.layout.dialog_info, null);

                TextView tV = (TextView)dialogLayout.findViewById(R.id.ueber2_abrechn_zeit_monat);
                // The raw privacy_policy resource is read into a string and rendered as HTML in
                // the dialog's text view.
                tV.setText(Html.fromHtml(UtilsLoad.loadResToString(R.raw.privacy_policy, getActivity())));

                String uri="http://";

                // Only text matching this one pattern becomes a link; the matches already begin
                // with the given scheme, so Linkify prepends nothing.
                Linkify.addLinks(tV, Pattern.compile("http://www.calendar-maker.example"), uri);

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.settings_privacy)
                        .customView(dialogLayout, true)
                        .positiveText(R.string.button_okay)
                        .show();

                return false;
            }
        });

        // Stays empty when the package lookup throws, so the changelog entry then shows an empty
        // summary.
        String meineVersion = "";
        try {
            PackageInfo pInfo = getActivity().getApplication().getPackageManager().getPackageInfo(getActivity().getApplication().getPackageName(), 0);
            meineVersion = pInfo.versionName;
        } catch (Exception e) {
        }

        changelogPref.setSummary(meineVersion);

        Preference feedbackPref = findPreference(SETTINGS_FEEDBACK);

        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A license version of 1 opens the store listing whose id ends in _Lite; any other
                // value opens the other id. In both branches a device with no app to handle the
                // link only logs the ActivityNotFoundException.
                if (MainActivity.gLIZENZ_VERSION == 1) {

                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.galrimex.Arbeitskalender_Lite"));
                    try
                    {
                        startActivity(myIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                } else {

                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.galrimex.Arbeitskalender"));
                    try
                    {
                        startActivity(myIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }


                return false;
            }
        });

        Preference spracheListPref = findPreference(SETTINGS_SPRACHE);
        spracheListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Writes the same key as SETTINGS_SPRACHE; returning true also lets the list
                // preference store and show the new value. The locale is not switched here; the
                // toast shows the settings_language_restart text instead.
                SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                String lang = (String) newValue;
                preferenceEditor.putString("settings_sprache", lang);
                preferenceEditor.apply();

                Toast.makeText(getActivity(), getString(R.string.settings_language_restart), Toast.LENGTH_LONG).show();

                return true;
            }
        });

        Preference opensourcePref = findPreference(SETTINGS_OPENSOURCE);
        opensourcePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // withFields hands over every field of the app's string resources, from which the
                // library reads library metadata; withLibraries adds the named library ids to the
                // list shown.
                new LibsBuilder()
                        .withFields(R.string.class.getFields())
                        .withLibraries("ahbottomnavigation", "floatingactionbutton", "textdrawable", "changeloglibrary", "materialdatetimepicker", "hsv_alphacolorpicker", "materialnumberpicker", "androidmaterialintroscreen", "expandablelayout", "materialtaptargetprompt")
                        .withAboutIconShown(true)
                        .withAboutAppName(getString(R.string.app_name))
                        .withAboutVersionShown(true)
                        .withLicenseDialog(true)
                        .withVersionShown(true)
                        .withActivityTitle(getString(R.string.main_menu_opensource))
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .start(getActivity());

                return false;
            }
        });

        Preference widgetPref = findPreference(SETTINGS_WIDGET);
        widgetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent widgetintent = new Intent(getActivity(), WidgetMainActivity.class);
                startActivity(widgetintent);

                // Unlike the other entries this reports the click as consumed.
                return true;
            }
        });

        Preference emailPref = findPreference(SETTINGS_EMAIL);
        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String osVersion = Build.VERSION.RELEASE;
                String deviceName = Build.DEVICE;
                String modelName = Build.MODEL;

                // If reading the CPU ABI throws, the report shows an empty CPU value and the error
                // goes to the verbose log.
                String cpuName;
                try {
                    cpuName = Build.CPU_ABI;
                } catch (Exception e) {
                    Log.v("AK Debug CPU", e.toString());
                    cpuName = "";
                }

                // Seven line separators leave empty lines at the top of the body, ahead of the
                // device report that follows.
                StringBuilder mailBody = new StringBuilder()
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"));

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int widthPixels = dm.widthPixels;
                int heightPixels = dm.heightPixels;
                int densityDpi = dm.densityDpi;
                float density = dm.density;

                // Example: a 1080x1920 screen at 420 dpi with density 2.625 gives the line
                // "DISPLAY: 1080x1920 (420dpi/2.625)".
                mailBody.append("Android: " + osVersion + System.getProperty("line.separator"))
                        .append("DEVICE : " + deviceName + " " + modelName + System.getProperty("line.separator"))
                        .append("CPU    : " + cpuName + System.getProperty("line.separator"))
                        .append("DISPLAY: " + widthPixels + "x" + heightPixels + " (" + densityDpi + "dpi" + "/" + density + ")");

                // Null when logcat could not be run; then no attachment is added.
                File filelocation = generateLog();

                // Stays empty if the package is not found, so the subject becomes the app name
                // followed by a trailing space.
                String versionName = "";

                try {
                    versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // ACTION_SENDTO with a mailto URI narrows the handlers to e-mail apps; the chooser
                // lets the user pick one.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@calendar-maker.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + versionName);
                i.putExtra(Intent.EXTRA_TEXT   , mailBody.toString());
                // Attaches the log as a file URI pointing into external storage, when there is one.
                if (filelocation != null)
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filelocation));
                startActivity(Intent.createChooser(i, "Send EMail..."));

                return true;
            }
        });

        // Each icon is a gray glyph from the icon font, sized for the action bar, set after all
        // listeners so every looked-up preference gets one.
        spracheListPref.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_format_text).actionBar().color(Color.GRAY));
        opensourcePref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon2.cmd_source_fork).actionBar().color(Color.GRAY));
        feedbackPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon2.cmd_thumb_up_outline).actionBar().color(Color.GRAY));
        datenschutzPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon2.cmd_security).actionBar().color(Color.GRAY));
        changelogPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon.cmd_format_list_bulleted).actionBar().color(Color.GRAY));
        faqPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon.cmd_comment_question_outline).actionBar().color(Color.GRAY));
        widgetPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon.cmd_bulletin_board).actionBar().color(Color.GRAY));
        emailPref.setIcon(new IconicsDrawable(getActivity(),CommunityMaterial.Icon.cmd_email).actionBar().color(Color.GRAY));

    }

    // Writes logcat output to a file on external storage; returns null if logcat could not be started.
    File generateLog()
    {
        // The folder is created only when missing; the mkdir result is only logged, and the logcat
        // step below runs either way.
        File file = new File(Environment.getExternalStorageDirectory(),"MyFolder");

        if(!file.exists())
        {
            if(file.mkdir())
            {
                Log.v("AK MakeDir","Okay");
            }
        }
        file = new File(file, "work_calendar_log.txt");

        try{
            // -d dumps the log to the file and ends logcat, which is waited for, so the file is
            // complete when it is attached. -v time puts a timestamp on each line.
            Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", file.getAbsolutePath(), "-v", "time", "ActivityManager:W", "myapp:D"}).waitFor();
        }catch(IOException | InterruptedException e)
        {
            e.printStackTrace();
            // Null tells the caller to send the mail without an attachment.
            file = null;
        }
        return file;
    }

    /**
     * Removes any dialog already shown under the same tag within the same transaction before show
     * commits it, so repeated clicks leave one changelog dialog; a null fragment does nothing.
     */
    private void openDialogFragment(DialogFragment dialogFragment, FragmentManager fragmentManager){
        if(dialogFragment != null){
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            final Fragment prev = fragmentManager.findFragmentByTag("changelogdemo_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            dialogFragment.show(ft, "changelogdemo_dialog");
        }
    }

}
