/*
 * Checks how MainActivity behaves on start depending on stored state. On a first start it hands
 * over to MainIntroActivity, whose slides stop for the permissions and the privacy tick before
 * they set the flag and return to MainActivity. With the flag set and the licence refused it shows
 * a dialog whose negative button finishes the activity. A stored language overrides the device
 * locale for resources and date formatting.
 */
package de.galrimex.Arbeitskalender;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import de.galrimex.Arbeitskalender.SplashScreen.MainIntroActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesThroughTheIntroToMainActivity() {
        // Preferences start empty, so the first-start flag is false and MainActivity starts the
        // intro.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(MainIntroActivity.class.getName(), intro.getComponent().getClassName());

        MainIntroActivity activity = Robolectric.buildActivity(MainIntroActivity.class, intro).setup().get();
        // The same wrapper view serves every slide, so it is clicked repeatedly.
        View next = activity.getNextButtonTranslationWrapper();
        next.performClick();                       // welcome -> permissions
        next.performClick();                       // asks for the permissions and stays
        // The permission request is started as an activity with this action, and the slide stays
        // until permissions exist.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Granting them lets the next tap leave the permissions slide.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        next.performClick();                       // -> privacy
        next.performClick();                       // not ticked: stays with its message
        // The toast is posted, so the looper runs before it is read.
        idleMainLooper();
        assertEquals(activity.getString(R.string.privace_policy_error), ShadowToast.getTextOfLatestToast());
        CheckBox check = activity.findViewById(R.id.privacy_slide_check);
        // The flag is still false while the intro is unfinished.
        assertFalse(new AppPreferences(activity).getAppFirstStart());
        check.setChecked(true);
        next.performClick();                       // -> feedback, the last slide
        next.performClick();                       // finish

        // The flag is set only once the last slide is passed.
        assertTrue(new AppPreferences(activity).getAppFirstStart());
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void refusedLicenceShowsTheUnlicensedDialog() {
        // The flag skips the intro so MainActivity goes straight to its start checks.
        new AppPreferences(RuntimeEnvironment.getApplication()).setAppFirstStart(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the posted licence result show its dialog.
        idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
        // The negative button is the one that quits, as the assert below confirms.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // Quit
        idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void chosenLanguageAppliesWhenTheAppStarts() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setAppFirstStart(true);
        // "Deutsch" from the general tab's list, the device in English.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("settings_sprache", "de").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The stored language replaces the device locale in the activity's configuration.
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // SimpleDateFormat uses the default locale, so a Monday printed as "Montag" shows the
        // setting changed the default Locale, not only the resources.
        assertEquals("Montag", new SimpleDateFormat("EEEE").format(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime()));
    }
}
