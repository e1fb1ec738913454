/*
 * Shows a grid of 20 color swatches plus light and dark mode buttons, and applies the user's
 * choice by restarting the settings screen. onCreateView builds each swatch with getDrawable and
 * gives tiles 1 to 19 a click listener that passes one Theme constant to Theme.setTheme. The two
 * buttons pass a style to Theme.setStyle instead and also save it in AppPreferences. Every
 * listener then sets the main activity restart flag in the shared mAppPref, starts
 * SettingsActivity2 with the "activity_restart" extra, and finishes the current activity so the
 * choice takes effect on the new screen. Tile 20 shows a transparent swatch and gets no listener.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

/**
 * Plain Fragment whose whole behavior is set up in onCreateView; it keeps no state besides the
 * AppPreferences instance the click listeners share.
 */
public class SettingsFragmentDesign extends Fragment
{
    // Settings
    private AppPreferences mAppPref;

    /**
     * Inflates the layout, paints the swatches, wires all 21 click listeners and returns the view;
     * mAppPref is created here, before any listener can run, because every listener writes to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_theme_color, container, false);

        // App preferences
        mAppPref = new AppPreferences(getActivity());

        // Image view
        ImageView viewColor01 = (ImageView) view.findViewById(R.id.theme_color_01);
        // Each id must exist in fragment_theme_color; findViewById returns null for a missing id,
        // and the setImageDrawable call on that tile below would then throw.
        ImageView viewColor02 = (ImageView) view.findViewById(R.id.theme_color_02);
        ImageView viewColor03 = (ImageView) view.findViewById(R.id.theme_color_03);
        ImageView viewColor04 = (ImageView) view.findViewById(R.id.theme_color_04);
        ImageView viewColor05 = (ImageView) view.findViewById(R.id.theme_color_05);
        ImageView viewColor06 = (ImageView) view.findViewById(R.id.theme_color_06);
        ImageView viewColor07 = (ImageView) view.findViewById(R.id.theme_color_07);
        ImageView viewColor08 = (ImageView) view.findViewById(R.id.theme_color_08);
        ImageView viewColor09 = (ImageView) view.findViewById(R.id.theme_color_09);
        ImageView viewColor10 = (ImageView) view.findViewById(R.id.theme_color_10);
        ImageView viewColor11 = (ImageView) view.findViewById(R.id.theme_color_11);
        ImageView viewColor12 = (ImageView) view.findViewById(R.id.theme_color_12);
        ImageView viewColor13 = (ImageView) view.findViewById(R.id.theme_color_13);
        ImageView viewColor14 = (ImageView) view.findViewById(R.id.theme_color_14);
        ImageView viewColor15 = (ImageView) view.findViewById(R.id.theme_color_15);
        ImageView viewColor16 = (ImageView) view.findViewById(R.id.theme_color_16);
        ImageView viewColor17 = (ImageView) view.findViewById(R.id.theme_color_17);
        ImageView viewColor18 = (ImageView) view.findViewById(R.id.theme_color_18);
        ImageView viewColor19 = (ImageView) view.findViewById(R.id.theme_color_19);
        ImageView viewColor20 = (ImageView) view.findViewById(R.id.theme_color_20);

        // These two ids must also be in the layout, since their listeners are set unconditionally
        // further down.
        Button btnLightMode = (Button) view.findViewById(R.id.theme_color_button_light);
        Button btnDarkMode  = (Button) view.findViewById(R.id.theme_color_button_dark);

        // Set drawable
        viewColor01.setImageDrawable(getDrawable(R.color.md_red_500));
        // Swatch order must match the Theme constant in each tile's listener: tile 1 red maps to
        // LIGHT_RED, tile 2 pink to LIGHT_PINK, and so on down to tile 19 blue grey. Reordering
        // colors here without changing the listeners would apply the wrong theme.
        viewColor02.setImageDrawable(getDrawable(R.color.md_pink_500));
        viewColor03.setImageDrawable(getDrawable(R.color.md_purple_500));
        viewColor04.setImageDrawable(getDrawable(R.color.md_deep_purple_500));
        viewColor05.setImageDrawable(getDrawable(R.color.md_indigo_500));
        viewColor06.setImageDrawable(getDrawable(R.color.md_blue_500));
        viewColor07.setImageDrawable(getDrawable(R.color.md_light_blue_500));
        viewColor08.setImageDrawable(getDrawable(R.color.md_cyan_500));
        viewColor09.setImageDrawable(getDrawable(R.color.md_teal_500));
        viewColor10.setImageDrawable(getDrawable(R.color.md_green_500));
        viewColor11.setImageDrawable(getDrawable(R.color.md_light_green_500));
        viewColor12.setImageDrawable(getDrawable(R.color.md_lime_500));
        viewColor13.setImageDrawable(getDrawable(R.color.md_yellow_500));
        viewColor14.setImageDrawable(getDrawable(R.color.md_amber_500));
        viewColor15.setImageDrawable(getDrawable(R.color.md_orange_500));
        viewColor16.setImageDrawable(getDrawable(R.color.md_deep_orange_500));
        viewColor17.setImageDrawable(getDrawable(R.color.md_brown_500));
        viewColor18.setImageDrawable(getDrawable(R.color.md_grey_500));
        viewColor19.setImageDrawable(getDrawable(R.color.md_blue_grey_500));
        // The only swatch that takes getDrawable's transparent branch, drawn borderless; no click
        // listener is set for it, so tapping it changes nothing.
        viewColor20.setImageDrawable(getDrawable(android.R.color.transparent));

        // Listener
        viewColor01.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Hands the red theme to Theme while the fragment is still attached; getActivity() is
            // read at click time, not when the listener was created.
            Theme.setTheme(getActivity(), Theme.LIGHT_RED);
            // Sets the stored restart flag so the main activity knows the theme changed; only this
            // preference records the color change, no theme value is written to mAppPref here.
            mAppPref.setMainActivityRestart(true);
            // Relaunches the same settings screen so the new theme is applied when it is created
            // again.
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            // Tells the relaunched SettingsActivity2 that it was started by a theme change.
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            // Called right after startActivity so the fade animations replace the default
            // transition between the old and new settings screen.
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            // Finishing after the new activity is started leaves one settings screen on the back
            // stack instead of two with different themes.
            getActivity().finish();
        }});

        viewColor02.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Same restart sequence as tile 1, with the pink theme; only the Theme constant
            // differs between tiles 1 to 19.
            Theme.setTheme(getActivity(), Theme.LIGHT_PINK);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor03.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_PURPLE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor04.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_DEEP_PURPLE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor05.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_INDIGO);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor06.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_BLUE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor07.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Tile 7 is md_light_blue_500, so it maps to LIGHT_LIGHT_BLUE, not LIGHT_BLUE, which
            // belongs to tile 6.
            Theme.setTheme(getActivity(), Theme.LIGHT_LIGHT_BLUE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor08.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_CYAN);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor09.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_TEAL);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor10.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_GREEN);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor11.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Tile 11 is md_light_green_500 and maps to LIGHT_LIGHT_GREEN; tile 10 keeps
            // LIGHT_GREEN.
            Theme.setTheme(getActivity(), Theme.LIGHT_LIGHT_GREEN);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor12.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_LIME);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor13.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_YELLOW);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor14.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_AMBER);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor15.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_ORANGE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor16.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_DEEP_ORANGE);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor17.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_BROWN);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor18.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            Theme.setTheme(getActivity(), Theme.LIGHT_GREY);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        viewColor19.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Tile 19 is the last colored swatch with a listener; tile 20, the transparent one,
            // gets none.
            Theme.setTheme(getActivity(), Theme.LIGHT_BLUE_GREY);
            mAppPref.setMainActivityRestart(true);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        btnLightMode.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Light mode goes through Theme.setStyle rather than setTheme, so the chosen color is
            // not passed here.
            Theme.setStyle(getActivity(), Theme.THEME_STYLE_LIGHT);
            mAppPref.setMainActivityRestart(true);
            // Unlike the color tiles, the style is also saved in AppPreferences, next to the
            // restart flag.
            mAppPref.setThemeStyle(AppPreferences.THEME_STYLE_LIGHT);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});

        btnDarkMode.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            // Mirror of the light button with THEME_STYLE_DARK in both Theme.setStyle and
            // AppPreferences; the restart sequence after it is the same.
            Theme.setStyle(getActivity(), Theme.THEME_STYLE_DARK);
            mAppPref.setMainActivityRestart(true);
            mAppPref.setThemeStyle(AppPreferences.THEME_STYLE_DARK);
            Intent intent = new Intent(getActivity(), SettingsActivity2.class);
            intent.putExtra("activity_restart", true);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }});


        // The listeners hold this fragment, so their getActivity() calls resolve to whichever
        // activity hosts it when a click happens.
        return view;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through Theme.getColor before
     * building a blank TextDrawable swatch. Example: R.color.md_red_500 goes to the else branch
     * with shape 1 and border thickness 2; android.R.color.transparent gets shape 0 and border 0.
     */
    private Drawable getDrawable(int color)
    {
        // The test compares resource ids, so only the framework transparent id takes this branch;
        // any app color resource, even a transparent one, falls into the else branch.
        if(color == android.R.color.transparent) {
            // Borderless swatch for the transparent entry
            return new TextDrawable.Builder()
                    .setShape(0)
                    .setCornerRadius(2)
                    .setText(" ")
                    .setBorderThickness(0)
                    .setColor(Theme.getColor(getActivity(), color))
                    .build();
        }
        else {
            // Every one of the 19 colored swatches uses this form, with shape 1 and a border
            // thickness of 2 around the color.
            return new TextDrawable.Builder()
                    .setShape(1)
                    .setCornerRadius(2)
                    .setText(" ")
                    .setBorderThickness(2)
                    .setColor(Theme.getColor(getActivity(), color))
                    .build();
        }
    }
}
