/*
 * Hosts EventEdit for a widget: it reads the event id from the intent, shows the dialog once, and
 * finishes when the dialog's fragment is detached. A configuration change does not finish it, and
 * the fragment manager restores the dialog itself.
 */
package de.galrimex.Arbeitskalender;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.galrimex.Arbeitskalender.Utils.Theme;

/**
 * Opens the event in the long extra "event_string" from a widget for editing (EventEdit) and
 * closes itself when the dialog is closed.
 */
public class EventEditWidget extends AppCompatActivity {

    /**
     * Tag under which the dialog fragment is added to the support fragment manager.
     */
    private static final String DIALOG_TAG = "dialog_edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before any view is
        // created.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        long eventId = getIntent().getLongExtra("event_string", -1);
        // A missing extra yields the default -1, and any negative id ends the activity without
        // showing a dialog.
        if (eventId < 0) {
            finish();
            return;
        }

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // During rotation the fragment is detached and then restored, so the activity is
                // kept alive in that case.
                if (f instanceof EventEdit && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);

        // Only on the first creation; after recreation the fragment manager brings the dialog
        // back, and adding it again would show two.
        if (savedInstanceState == null) {
            // Colour -1 makes EventEdit use the theme's primary colour.
            EventEdit ee = EventEdit.newInstance(eventId, -1);
            ee.setCancelable(true);
            ee.show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }
}
