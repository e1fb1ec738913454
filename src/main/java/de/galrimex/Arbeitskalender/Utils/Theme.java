/*
 * Stores the user's colour theme and light/dark style in the default shared preferences, applies
 * the matching style resource to an activity, and reads colours back from whatever theme a context
 * currently has. setTheme and setStyle only write the two int preferences, and
 * onActivityCreateSetTheme is where they take effect, so a change shows only in activities that
 * run it afterwards. The colour getters resolve attributes of the context's active theme, so their
 * results depend on which style was applied. The remaining helpers pick a font size from screen
 * density and a black or white text colour from a background's brightness.
 */
package de.galrimex.Arbeitskalender.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import de.galrimex.Arbeitskalender.R;

public class Theme {

    /**
     * Colour theme ids run from 1 to 19 and are stored under the theme preference; despite the
     * LIGHT_ prefix, each id selects both a light and a dark style, depending on the stored style.
     */
    public static final int LIGHT_RED = 1;

    public static final int LIGHT_PINK = 2;

    public static final int LIGHT_PURPLE = 3;

    public static final int LIGHT_DEEP_PURPLE = 4;

    public static final int LIGHT_INDIGO = 5;

    public static final int LIGHT_BLUE = 6;

    public static final int LIGHT_LIGHT_BLUE = 7;

    public static final int LIGHT_CYAN = 8;

    public static final int LIGHT_TEAL = 9;

    public static final int LIGHT_GREEN = 10;

    public static final int LIGHT_LIGHT_GREEN = 11;

    public static final int LIGHT_LIME = 12;

    public static final int LIGHT_YELLOW = 13;

    public static final int LIGHT_AMBER = 14;

    public static final int LIGHT_ORANGE = 15;

    public static final int LIGHT_DEEP_ORANGE = 16;

    public static final int LIGHT_BROWN = 17;

    public static final int LIGHT_GREY = 18;

    public static final int LIGHT_BLUE_GREY = 19;


    /**
     * Only 0 counts as light: onActivityCreateSetTheme treats any other stored style value as
     * dark.
     */
    public static final int THEME_STYLE_LIGHT = 0;

    public static final int THEME_STYLE_DARK = 1;


    private static final String PREF_THEME = "pref_theme";
    private static final String PREF_THEME_STYLE = "pref_theme_style";


    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediately following onActivityCreateSetTheme already sees the new value.
     */
    public static void setTheme(Activity activity, int theme) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(PREF_THEME, theme);

        editor.apply();

    }

    public static void setStyle(Activity activity, int style) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(PREF_THEME_STYLE, style);

        editor.apply();

    }

    /**
     * Activity.setTheme affects only views inflated afterwards, so this must run before the
     * activity inflates its layout. With nothing stored, the defaults give light blue; e.g. theme
     * 5 with style 1 resolves to the dark indigo style.
     */
    public static void onActivityCreateSetTheme(Activity activity) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        int theme = sharedPreferences.getInt(PREF_THEME, LIGHT_BLUE);
        int style = sharedPreferences.getInt(PREF_THEME_STYLE, THEME_STYLE_LIGHT);

        // Any style other than light uses the dark variant
        switch (theme) {

            case LIGHT_RED:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Red);
                else activity.setTheme(R.style.Theme_Light_Red);

                break;

            case LIGHT_PINK:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Pink);
                else activity.setTheme(R.style.Theme_Light_Pink);

                break;

            case LIGHT_PURPLE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Purple);
                else activity.setTheme(R.style.Theme_Light_Purple);

                break;

            case LIGHT_DEEP_PURPLE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Deep_Purple);
                else activity.setTheme(R.style.Theme_Light_Deep_Purple);

                break;

            case LIGHT_INDIGO:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Indigo);
                else activity.setTheme(R.style.Theme_Light_Indigo);

                break;

            case LIGHT_BLUE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Blue);
                else activity.setTheme(R.style.Theme_Light_Blue);

                break;

            case LIGHT_LIGHT_BLUE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Light_Blue);
                else activity.setTheme(R.style.Theme_Light_Light_Blue);

                break;

            case LIGHT_CYAN:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Cyan);
                else activity.setTheme(R.style.Theme_Light_Cyan);

                break;

            case LIGHT_TEAL:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Teal);
                else activity.setTheme(R.style.Theme_Light_Teal);

                break;

            case LIGHT_GREEN:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Green);
                else activity.setTheme(R.style.Theme_Light_Green);

                break;

            case LIGHT_LIGHT_GREEN:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Light_Grren);
                else activity.setTheme(R.style.Theme_Light_Light_Grren);

                break;

            case LIGHT_LIME:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Lime);
                else activity.setTheme(R.style.Theme_Light_Lime);

                break;

            case LIGHT_YELLOW:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Yellow);
                else activity.setTheme(R.style.Theme_Light_Yellow);

                break;

            case LIGHT_AMBER:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Amber);
                else activity.setTheme(R.style.Theme_Light_Amber);

                break;

            case LIGHT_ORANGE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Orange);
                else activity.setTheme(R.style.Theme_Light_Orange);

                break;

            case LIGHT_DEEP_ORANGE:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Deep_Orange);
                else activity.setTheme(R.style.Theme_Light_Deep_Orange);

                break;

            case LIGHT_BROWN:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Brown);
                else activity.setTheme(R.style.Theme_Light_Brown);

                break;

            case LIGHT_GREY:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Grey);
                else activity.setTheme(R.style.Theme_Light_Grey);

                break;

            case LIGHT_BLUE_GREY:

                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Blue_Grey);
                else activity.setTheme(R.style.Theme_Light_Blue_Grey);

                break;

            // Any stored id outside 1..19 falls back to blue, the same theme used when no
            // preference exists.
            default:
                if (style != THEME_STYLE_LIGHT) activity.setTheme(R.style.Theme_Dark_Blue);
                else activity.setTheme(R.style.Theme_Light_Blue);

                break;

        }

    }

    /**
     * Each getter resolves an attribute through the context's theme, following references, and
     * returns the raw data word of the result, which for a colour attribute is its ARGB value.
     */
    public static int getThemeAccentColor(Context context) {

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;

    }

    public static int getThemePrimaryColor(Context context) {

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;

    }

    public static int getThemePrimaryDarkColor(Context context) {

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;

    }

    public static int getThemeBackgroundColor(Context context) {

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        return typedValue.data;

    }

    /**
     * Maps the screen's density bucket to a fixed font size; e.g. a 480 dpi screen
     * (DENSITY_XXHIGH) gives 32. Densities that match no case, such as 400 or 420 dpi, keep 0 and
     * are bumped to 24 below.
     */
    public static int getTextDrawableFontSize(Context context) {

        int fontSize = 0;

        // Assumed density if reading the display metrics fails; 320 is DENSITY_XHIGH, so that path
        // yields 24.
        int displayDensity = 320;

        try {
            displayDensity = context.getResources().getDisplayMetrics().densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (displayDensity) {

            case DisplayMetrics.DENSITY_LOW:

                fontSize = 6;

                break;

            case DisplayMetrics.DENSITY_MEDIUM:

                fontSize = 9;

                break;

            case DisplayMetrics.DENSITY_HIGH:

                fontSize = 16;

                break;

            case DisplayMetrics.DENSITY_XHIGH:

                fontSize = 24;

                break;

            case DisplayMetrics.DENSITY_XXHIGH:

                fontSize = 32;

                break;

            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:

                fontSize = 36;

                break;

        }

        if (fontSize == 0) fontSize = 24;

        return fontSize;

    }

    /**
     * Sums the three colour channels (0 to 765) and uses black text above 384, i.e. an average
     * channel above 128; e.g. 0xFF8080 sums to 255+128+128 = 511, giving black, while pure red
     * (255) gives white. Alpha is ignored.
     */
    public static int getTextDrawableFontColor(int backgroundColor) {

        int totalBrightness = Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor);

        if (totalBrightness > 384) return Color.BLACK;

        else return Color.WHITE;

    }

    /**
     * From API 23 the support-library lookup is used; older versions fall back to the Resources
     * call, which does not take a theme.
     */
    public static int getColor(Context context, int resId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return ContextCompat.getColor(context, resId);

        else return context.getResources().getColor(resId);

    }

}
