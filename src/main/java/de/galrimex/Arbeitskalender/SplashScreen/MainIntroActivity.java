/*
 * Runs the first-start intro: onCreate queues the slides and the library shows them in the order
 * the addSlide calls are made. There is an optional icon slide chosen by the running package name,
 * then a permission slide added only on Android M and later when a calendar or storage permission
 * is missing. It ends with the privacy slide, which blocks progress until its checkbox is ticked,
 * and a feedback slide. When the user completes the intro, onFinish stores the first-start flag
 * through AppPreferences and opens MainActivity.
 */
package de.galrimex.Arbeitskalender.SplashScreen;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

public class MainIntroActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        enableLastSlideAlphaExitTransition(true);

        getPageIndicatorTranslationWrapper();
        getNextButtonTranslationWrapper();

        hideBackButton();

        // The icon slide depends on which of the two package names the app runs under; if it
        // matches neither, no icon slide is added and the intro begins with the permission or
        // privacy slide.
        String PACKAGE = getApplicationContext().getPackageName();
        if(PACKAGE.equals("de.galrimex.Arbeitskalender")) {

            addSlide(new SlideFragmentBuilder()
                    .backgroundColor(R.color.md_blue_500)
                    .buttonsColor(R.color.md_orange_300)
                    .image(R.drawable.icon_512x512)
                    .title(getString(R.string.intro_page1_title))
                    .description(getString(R.string.intro_page1_desc))
                    .build());
        } else if (PACKAGE.equals("de.galrimex.Arbeitskalender_Lite")){
            addSlide(new SlideFragmentBuilder()
                    .backgroundColor(R.color.md_blue_500)
                    .buttonsColor(R.color.md_orange_300)
                    .image(R.drawable.icon_lite)
                    .title(getString(R.string.intro_page1_title))
                    .description(getString(R.string.intro_page1_desc))
                    .build());
        }

        // checkSelfPermission exists only from API 23; on older devices the branch is skipped, so
        // no permission slide appears there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadCalendarPermission = checkSelfPermission(Manifest.permission.READ_CALENDAR);
            int hasWriteCalendarPermission = checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
            int hasReadExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // A single missing permission is enough to add the slide, and the slide then asks for
            // all three together through neededPermissions.
            if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED || hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED || hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
                final String[] neededPermissions = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR};
                addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.md_blue_500)
                        .neededPermissions(neededPermissions)
                        .buttonsColor(R.color.md_orange_300)
                        .title(getString(R.string.permissions_dialog))
                        .description(getString(R.string.intro_page2_desc))
                        .build());
            }
        }

        // Always added, so on every device the user must tick the privacy checkbox before reaching
        // the last slide.
        addSlide(new PrivacySlideFragment());

        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.md_blue_500)
                .buttonsColor(R.color.md_orange_300)
                .title(getString(R.string.settings_feedback))
                .description(getString(R.string.settings_feedback_sum))
                .build());

    }

    @Override
    public void onFinish() {
        super.onFinish();

        // Runs after super.onFinish, so the flag is written only once the intro is completed, not
        // when the activity is merely created.
        AppPreferences appPreferences = new AppPreferences(this);
        appPreferences.setAppFirstStart(true);

        // MainActivity is started from here, so it opens after every completed intro regardless of
        // which slides were shown.
        Intent i = new Intent(this, MainActivity.class);

        startActivity(i);
    }
}
