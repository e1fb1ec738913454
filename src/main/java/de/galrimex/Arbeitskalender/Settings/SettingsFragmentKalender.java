/*
 * Calendar settings page built from the settings_kalender preference XML. onCreate loads the XML,
 * looks up its preferences by key, and gives each one it looks up a gray icon. Three entries open
 * CalendarActivity with a "calendar_type" extra: 0 for the calendar selection, 2 for all
 * appointments, and 1 for the holiday selection. The checkbox and list values are stored by the
 * preference framework itself. The public key constants let other code read the same preferences.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Kalender.CalendarActivity;
import de.galrimex.Arbeitskalender.R;

public class SettingsFragmentKalender extends PreferenceFragment
{
    /**
     * These keys must match the keys in settings_kalender; SETTINGS_KALENDER_ALL has the same
     * value as the literal used in onCreate.
     */
    public static final String SETTINGS_KALENDER_ALL = "settings_kalender_alle_termine";
    public static final String SETTINGS_CHCKBOX_KALENDER_EXPERT = "settings_kalender_expert";
    public static final String SETTINGS_CHECKBOX_24H = "settings_24h";
    public static final String SETTINGS_CHECKBOX_FEIERTAG = "settings_feiertag";

    /**
     * addPreferencesFromResource must run before any findPreference call; before it, every lookup
     * returns null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_kalender);

        // A key missing from the XML yields null here and the listener or icon setup below would
        // throw.
        Preference sync_kalender_select = findPreference("settings_kalender_select");
        Preference sync_kalender_all = findPreference("settings_kalender_alle_termine");
        Preference sync_feiertag_select = findPreference("settings_feiertag_select");
        // The XML must declare these keys as checkboxes, or the cast throws ClassCastException.
        CheckBoxPreference sync_kalender_expert = (CheckBoxPreference)findPreference(SETTINGS_CHCKBOX_KALENDER_EXPERT);
        CheckBoxPreference sync_24h = (CheckBoxPreference)findPreference(SETTINGS_CHECKBOX_24H);

        // List
        ListPreference list_cal_format = (ListPreference) findPreference("agenda_format");
        ListPreference list_weekCountFormat = (ListPreference) findPreference("week_format");
        ListPreference list_cal_date = (ListPreference) findPreference("settings_startday");

        // Check box
        CheckBoxPreference sync_feiertage = (CheckBoxPreference)findPreference(SETTINGS_CHECKBOX_FEIERTAG);

        sync_kalender_select.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Opens CalendarActivity with "calendar_type" set to 0 for the calendar selection.
                Intent intent = new Intent(getActivity(), CalendarActivity.class);
                intent.putExtra("calendar_type", 0);
                getActivity().startActivity(intent);
                // Returning false does not report the click as handled, so the preference's
                // default click handling still runs.
                return false;
            }
        });
        // Icons are sized with actionBar() and tinted gray; the same pattern is used for every
        // preference below.
        sync_kalender_select.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon.cmd_calendar)
                .actionBar()
                .color(Color.GRAY));

        sync_kalender_all.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), CalendarActivity.class);
                // Type 2 is used for the all appointments entry; 0 and 1 belong to the other two
                // entries.
                intent.putExtra("calendar_type", 2);
                getActivity().startActivity(intent);
                return false;
            }
        });
        sync_kalender_all.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon.cmd_calendar_multiple_check)
                        .actionBar()
                        .color(Color.GRAY));

        sync_feiertag_select.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), CalendarActivity.class);
                // The holiday selection opens the same activity with type 1.
                intent.putExtra("calendar_type", 1);
                getActivity().startActivity(intent);
                return false;
            }
        });
        sync_feiertag_select.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon.cmd_calendar)
                        .actionBar()
                        .color(Color.GRAY));

        sync_kalender_expert.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon2.cmd_incognito)
                        .actionBar()
                        .color(Color.GRAY));

        list_weekCountFormat.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon2.cmd_view_week)
                        .actionBar()
                        .color(Color.GRAY));

        list_cal_date.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon2.cmd_view_day)
                        .actionBar()
                        .color(Color.GRAY));

        list_cal_format.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon2.cmd_view_agenda)
                        .actionBar()
                        .color(Color.GRAY));

        sync_24h.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon2.cmd_store_24_hour)
                        .actionBar()
                        .color(Color.GRAY));

        // Feiertage
        sync_feiertage.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon.cmd_beach)
                        .actionBar()
                        .color(Color.GRAY));

        // Sets the same icon on sync_kalender_all that it got above; this later call is the one
        // that stays.
        sync_kalender_all.setIcon(
                new IconicsDrawable(this.getActivity(), CommunityMaterial.Icon.cmd_calendar_multiple_check)
                .actionBar()
                .color(Color.GRAY));
    }

    /**
     * Only calls super; nothing is reloaded or refreshed here when the page becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
