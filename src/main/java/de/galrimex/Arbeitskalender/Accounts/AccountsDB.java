/*
 * Keeps the local accounts table, which records the Android system calendars the user chose, and
 * merges it with the calendar provider's list through the ContentResolver. Each method opens the
 * database with the inherited getReadableDatabase or getWritableDatabase, stores it in the shared
 * db field and closes it before returning. AccountAll is the exception: it returns an open cursor
 * and leaves db open, so its caller must close both. getAccountsID turns a stored selection back
 * into a system calendar ID through CalendarFunc.
 */
package de.galrimex.Arbeitskalender.Accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Accounts.AccountsContract.AccountsEntry;
import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Kalender.CalendarContract;
import de.galrimex.Arbeitskalender.Kalender.CalendarFunc;
import de.galrimex.Arbeitskalender.MainActivity;

import java.util.ArrayList;

import static de.galrimex.Arbeitskalender.Accounts.AccountsContract.ACCOUNT_PROJECTION_ALL;
import static de.galrimex.Arbeitskalender.Accounts.AccountsContract.DATABASE_TABLE_ACCOUNT;

public class AccountsDB extends DB {
    public static final int CALENDAR_ID_NORMAL = 0;
    public static final int CALENDAR_ID_HOLIDAY = 1;

    private ContentResolver mCr;
    private Context mCtx;
    /**
     * Every method reassigns this field before using it, so it only ever holds the handle of the
     * most recent call.
     */
    private SQLiteDatabase db;

    public AccountsDB(Context ctx) {
        super(ctx);
        mCr = ctx.getContentResolver();
        mCtx = ctx;
    }

    /**
     * Counts the rows whose holiday column equals type. getCount is read only after moveToFirst
     * succeeds, so an empty result or a thrown query leaves the count at 0.
     */
    public int AccountsCount(int type) {
        int c = 0;
        Cursor cursor = null;

        db = this.getReadableDatabase();
        try {
            cursor = db.query(DATABASE_TABLE_ACCOUNT, new String[]{AccountsEntry.ACCOUNT_ROW_ID}, "holiday=?", new String[]{Integer.toString(type)}, null, null, null);
            if (cursor.moveToFirst()) {
                c = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Closing in finally releases the handle even when the query throws.
            db.close();
        }
        return c;
    }

    /**
     * Returns every projection column for the rows whose holiday column equals type. The cursor
     * and the database stay open, and the caller closes both. Under licence version 1 the limit
     * "1" returns at most one row, and with no ORDER BY it is whichever row SQLite yields first.
     */
    private Cursor AccountAll(int type) {
        db = this.getReadableDatabase();
        // Lizenzversion 1 ist auf einen Eintrag begrenzt
        if (MainActivity.gLIZENZ_VERSION == 1) {
            return db.query(DATABASE_TABLE_ACCOUNT, ACCOUNT_PROJECTION_ALL, "holiday=?", new String[]{Integer.toString(type)}, null, null, null, "1");
        } else {
            return db.query(DATABASE_TABLE_ACCOUNT, ACCOUNT_PROJECTION_ALL, "holiday=?", new String[]{Integer.toString(type)}, null, null, null);
        }
    }

    /**
     * Builds CalendarFunc objects from the system calendars and copies in the selected flag from
     * matching stored rows. A calendartype of 0 keeps only calendars whose access level is at
     * least contributor, and any other value lists all of them. When selected is true, only
     * calendars matching a stored row are returned. When it is false, every calendar is returned.
     */
    public ArrayList<CalendarFunc> getSelectedAccountsMulti(int calendartype, boolean selected) {
        ArrayList<CalendarFunc> list = new ArrayList<>();
        Cursor cursor = null;
        Cursor accounts = null;
        try {
            if (calendartype == 0) {
                cursor = mCr.query(CalendarContract.getUriCalendar(), null, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                        new String[]{Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");
            } else {
                cursor = mCr.query(CalendarContract.getUriCalendar(), null, null,
                        null, CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Compares against the stored rows whose holiday column is 2, subject to the
                // licence limit in AccountAll.
                accounts = AccountAll(2);
                if (accounts != null && accounts.moveToFirst()) {
                    // The outer cursor is advanced by hand at the end of each pass, and getCount
                    // bounds the loop.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        CalendarFunc calendarFunc = new CalendarFunc();
                        calendarFunc.account = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                        calendarFunc.account_type = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                        calendarFunc.name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                        calendarFunc.calId = cursor.getInt(cursor.getColumnIndex("_id"));
                        calendarFunc.color = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));
                        calendarFunc.is_synced = cursor.getInt(cursor.getColumnIndex("sync_events"));
                        calendarFunc.visible = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));
                        for (int j = 0; j < accounts.getCount(); j++) {
                            String name = accounts.getString(accounts.getColumnIndex(AccountsEntry.ACCOUNT_ROW_ACCOUNT));
                            String type = accounts.getString(accounts.getColumnIndex(AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE));
                            String realName = accounts.getString(accounts.getColumnIndex(AccountsEntry.ACCOUNT_ROW_NAME));
                            int rselected = accounts.getInt(accounts.getColumnIndex(AccountsEntry.ACCOUNT_ROW_SELECTED));
                            // The second alternative already covers the first, so a stored row
                            // matches whenever the account name and display name agree; the
                            // account type never decides. Example: a stored row ("a@x", "Work")
                            // matches a system calendar "a@x"/"Work" of any type.
                            if ((name.equals(calendarFunc.account) && type.equals(calendarFunc.account_type) && realName.equals(calendarFunc.name)) ||
                                    (name.equals(calendarFunc.account) && realName.equals(calendarFunc.name))) {
                                calendarFunc.selected = rselected;
                                // Adding inside the inner loop means two matching stored rows put
                                // the same object into the list twice.
                                if (selected) {
                                    list.add(calendarFunc);
                                }
                            }
                            accounts.moveToNext();
                        }
                        // Rewinding is needed because the inner loop left the cursor past its last
                        // row. Without it, the next system calendar would be compared against
                        // nothing.
                        accounts.moveToFirst();
                        // Example: system calendars A and B with one stored row matching A with
                        // selected 1. selected=true gives [A]. selected=false gives [A, B], where
                        // A.selected is 1 and B.selected is left untouched by this loop.
                        if (!selected) {
                            list.add(calendarFunc);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    // With no stored rows, selected=false lists every calendar with selected 0,
                    // and selected=true returns an empty list.
                    if (!selected) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            CalendarFunc calendarFunc = new CalendarFunc();
                            calendarFunc.account = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                            calendarFunc.account_type = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                            calendarFunc.selected = 0;
                            calendarFunc.name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                            calendarFunc.calId = cursor.getInt(cursor.getColumnIndex("_id"));
                            calendarFunc.color = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));
                            calendarFunc.is_synced = cursor.getInt(cursor.getColumnIndex("sync_events"));
                            calendarFunc.visible = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));
                            list.add(calendarFunc);
                            cursor.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the returned list holds whatever was added before the
            // failure.
            e.printStackTrace();
        } finally {
            // Both cursors, and the database that AccountAll opened, are closed on every path.
            if (cursor != null) {
                cursor.close();
            }
            if (accounts != null) {
                accounts.close();
                // The database is closed only inside this check because in this method only
                // AccountAll opens it, and AccountAll runs only on the path that assigns accounts.
                db.close();
            }
        }
        return list;
    }

    /**
     * Inserts unconditionally with sync_type 0 and no check for an existing row, so repeated calls
     * create duplicate rows.
     */
    public void AccountInsert(int cal_id, String name, String account, int on_holiday, String account_type, int selected) {
        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AccountsEntry.ACCOUNT_ROW_ACCOUNT, account);
        values.put(AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE, account_type);
        values.put(AccountsEntry.ACCOUNT_ROW_CAL_ID, cal_id);
        values.put(AccountsEntry.ACCOUNT_ROW_NAME, name);
        values.put(AccountsEntry.ACCOUNT_ROW_SELECTED, selected);
        values.put(AccountsEntry.ACCOUNT_ROW_HOLIDAY, on_holiday);
        values.put(AccountsEntry.ACCOUNT_ROW_IS_SYNCED, 0);
        db.insert(DATABASE_TABLE_ACCOUNT, null, values);
        db.close();
    }

    /**
     * Upserts a row keyed by account, name, account_type and holiday.
     */
    public void AccountInsertMulti(int cal_id, String name, String account, int on_holiday, String account_type, int selected) {
        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AccountsEntry.ACCOUNT_ROW_ACCOUNT, account);
        values.put(AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE, account_type);
        values.put(AccountsEntry.ACCOUNT_ROW_CAL_ID, cal_id);
        values.put(AccountsEntry.ACCOUNT_ROW_NAME, name);
        values.put(AccountsEntry.ACCOUNT_ROW_SELECTED, selected);
        values.put(AccountsEntry.ACCOUNT_ROW_HOLIDAY, on_holiday);
        values.put(AccountsEntry.ACCOUNT_ROW_IS_SYNCED, 0);

        // Wenn der Kalender nicht in der DB vorhanden ist, anlegen, sonst ändern bzw. bei selected == 0 löschen
        try (Cursor cursor = db.query(DATABASE_TABLE_ACCOUNT, null,
                AccountsEntry.ACCOUNT_ROW_ACCOUNT + "=? AND " + AccountsEntry.ACCOUNT_ROW_NAME + "=? AND " + AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE + "=? AND " + AccountsEntry.ACCOUNT_ROW_HOLIDAY + "=?",
                new String[]{account, name, account_type, Integer.toString(on_holiday)}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int newID = cursor.getInt(cursor.getColumnIndex(AccountsEntry.ACCOUNT_ROW_ID));
                // Only the first matching row is touched. A selected value of 0 deletes it, and
                // any other value overwrites all its columns, resetting sync_type to 0.
                if (selected == 0) {
                    db.delete(DATABASE_TABLE_ACCOUNT, AccountsEntry.ACCOUNT_ROW_ID + "=?", new String[]{String.valueOf(newID)});
                } else {
                    db.update(DATABASE_TABLE_ACCOUNT, values, AccountsEntry.ACCOUNT_ROW_ID + "=?", new String[]{Integer.toString(newID)});
                }
            } else {
                // Kein Eintrag vorhanden, neuen anlegen
                db.insert(DATABASE_TABLE_ACCOUNT, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes, one row at a time by ID, every row whose holiday column equals on_holiday.
     */
    public void AccountDeleteAll(int on_holiday) {
        db = this.getWritableDatabase();

        try (Cursor cursor = db.query(DATABASE_TABLE_ACCOUNT, new String[]{AccountsEntry.ACCOUNT_ROW_ID}, AccountsEntry.ACCOUNT_ROW_HOLIDAY + "=?", new String[]{Integer.toString(on_holiday)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Column 0 is _id, because it is the only column projected.
                    long newID = cursor.getLong(0);
                    db.delete(DATABASE_TABLE_ACCOUNT, AccountsEntry.ACCOUNT_ROW_ID + "=?", new String[]{Long.toString(newID)});
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Gibt die ID des Kalenders zurück, der für Arbeit oder Urlaub ausgewählt ist, oder -1, wenn keiner ausgewählt ist
     */
    public int getAccountsID(int on_holiday) {
        // Stays -1 when no row has selected 1 for on_holiday. When several rows qualify, only the
        // first one the query returns is used.
        int calid = -1;
        String account = "";
        String account_type = "";
        String realname = "";

        db = this.getReadableDatabase();
        try (Cursor cursor = db.query(DATABASE_TABLE_ACCOUNT, new String[]{AccountsEntry.ACCOUNT_ROW_ACCOUNT,
                        AccountsEntry.ACCOUNT_ROW_NAME, AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE},
                AccountsEntry.ACCOUNT_ROW_SELECTED + "=? AND " + AccountsEntry.ACCOUNT_ROW_HOLIDAY + "=?",
                new String[]{Integer.toString(1), Integer.toString(on_holiday)}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                account = cursor.getString(0);
                realname = cursor.getString(1);
                account_type = cursor.getString(2);
            } else {
                // This return still runs the finally block, so the database is closed.
                return calid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        // This runs after the database is closed. If the query threw, the lookup proceeds with the
        // three strings' initial values.
        calid = CalendarFunc.getSystemCalendarID(mCtx, account, realname, account_type);

        return calid;
    }

}
