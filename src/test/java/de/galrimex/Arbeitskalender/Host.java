/*
 * Prepares Robolectric for tests that touch the device calendar. It registers
 * host.calendar.CalendarProvider under the com.android.calendar authority, so CalendarContract
 * URIs reach it, and grants the calendar read and write and external storage permissions. Tests
 * call it in setUp, or before their first provider access, so the app's queries find the provider
 * and pass its permission checks.
 */
package de.galrimex.Arbeitskalender;

import android.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.calendar.CalendarProvider;

import static org.robolectric.Shadows.shadowOf;

/** Registers the host's calendar provider stand-in and grants the app's runtime permissions. */
public final class Host {

    public static void install() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
