/*
 * Reads the device's calendars through a content resolver into parallel lists, and holds a locale
 * built from stored preferences. getAccounts is static and needs only a Context. It queries the
 * calendars table with a fixed column list, walks every row and appends one value per row to each
 * list of Accounts, so index i of every list describes the same calendar. An instance carries only
 * the locale.
 */
package de.galrimex.Arbeitskalender;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import de.galrimex.Arbeitskalender.Kalender.CalendarContract;

import java.util.ArrayList;
import java.util.Locale;

public class KalenderOld
{

    /**
     * Columns requested from the calendars table. getAccounts looks each one up by name, so a
     * column read there must also be listed here; otherwise getColumnIndex returns -1, the read
     * fails and control drops into the catch.
     */
    private static final String[] PROJECTION =
        new String[] {"_id", CalendarContract.Calendars.ACCOUNT_NAME,
                      "_sync_id", "name",
                      CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                      CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.VISIBLE,
                      "sync_events", CalendarContract.Calendars.ACCOUNT_TYPE};

    private Locale mLocale;

    /**
     * Language and country come from the "locale_sprache" and "locale_country" preferences, each
     * falling back to the default locale's part when unset. For example, with nothing stored on a
     * device set to de_AT, the result is language "de" and country "AT".
     */
    KalenderOld(Context context)
    {
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mLocale = new Locale(sharedPreferences.getString("locale_sprache", Locale.getDefault().getLanguage()),
                             sharedPreferences.getString("locale_country", Locale.getDefault().getCountry()));
    }

    public Locale getLocale () {
        return mLocale;
    }

    /**
     * Returns empty lists when the cursor is null, the query has no rows or the query throws; rows
     * read before an exception stay in the lists.
     */
    static Accounts getAccounts(Context context)
    {
        ContentResolver cr = context.getContentResolver();

        Accounts accounts = new Accounts();

        try( Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, PROJECTION, null, null, null))
        {
            if (cursor != null)
            {
                // moveToFirst is false for an empty result, so the loop is skipped; column indexes
                // are resolved once here rather than per row.
                if (cursor.moveToFirst())
                {
                    final int nameCol = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                    final int colorCol = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
                    final int accessCol = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL);
                    final int idCol = cursor.getColumnIndex("_id");
                    final int accountCol = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                    final int syncCol = cursor.getColumnIndex("sync_events");
                    final int typeCol = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                    final int selectedCol = cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE);

                    // The count comes from getCount and the move happens at the end of each pass.
                    // With 3 rows, idx runs 0 to 2 while the cursor sits on rows 0, 1 and 2.
                    for (int idx = 0; idx < cursor.getCount(); idx++)
                    {
                        accounts.Title.add(cursor.getString(nameCol));
                        accounts.Color.add(cursor.getInt(colorCol));
                        accounts.Access.add(cursor.getString(accessCol));
                        accounts.ID.add(cursor.getString(idCol));
                        accounts.Account.add(cursor.getString(accountCol));
                        accounts.Sync_Event.add(cursor.getInt(syncCol));
                        accounts.SyncType.add(cursor.getString(typeCol));
                        accounts.Selected.add(cursor.getInt(selectedCol));

                        cursor.moveToNext();
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Lists filled in lockstep by getAccounts, one entry per calendar row. Title and Color are
     * public, the rest package-private.
     */
    public static class Accounts
    {
        public ArrayList<String> Title = new ArrayList<>();
        public ArrayList<Integer> Color = new ArrayList<>();
        ArrayList<String> Access = new ArrayList<>();
        ArrayList<String> ID = new ArrayList<>();
        ArrayList<String> Account = new ArrayList<>();
        ArrayList<Integer> Sync_Event = new ArrayList<>();
        ArrayList<Integer>  Selected = new ArrayList<>();
        ArrayList<String> SyncType = new ArrayList<>();
    }
}
