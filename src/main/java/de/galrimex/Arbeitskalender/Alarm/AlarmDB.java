/*
 * Reads and writes the alarm table through the DB helper. Each method opens its own database and
 * closes it before returning, so no connection outlives a call. Rows are looked up by
 * kategorie_id, not by _id.
 */
package de.galrimex.Arbeitskalender.Alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;

/**
 * The wake-up times of the categories, one row per category in table alarm.
 */
public class AlarmDB extends DB {
    /**
     * Every call assigns db again and closes it at the end, so between calls it holds only a
     * closed database.
     */
    private SQLiteDatabase db;

    public AlarmDB(Context mContext) {
        super(mContext);
    }

    /**
     * Returns the category's row, or an Alarm with both times off when it has none.
     */
    public Alarm getAlarm(long kategorie_id) {
        Alarm alarm = new Alarm();
        alarm.kategorie_id = kategorie_id;
        Cursor c = null;
        db = getReadableDatabase();
        try {
            c = db.query("alarm", new String[]{"_id", "alarm_1", "alarm_2"}, "kategorie_id=?",
                    new String[]{Long.toString(kategorie_id)}, null, null, null);
            // If several rows match, only the first one is used; no row leaves both times off.
            if (c.moveToFirst()) {
                alarm.id = c.getLong(0);
                alarm.alarm1 = c.getLong(1);
                alarm.alarm2 = c.getLong(2);
            }
        } catch (Exception ex) {
            // A failed query is only printed, and the Alarm is returned with whatever was filled
            // in before the failure.
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
            // The database is closed even when the query throws.
            db.close();
        }
        return alarm;
    }

    /**
     * Updates the row of the alarm's category, or inserts one when it has none.
     */
    public void InsertOrUpdateAlarm(Alarm alarm) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("kategorie_id", alarm.kategorie_id);
        values.put("alarm_1", alarm.alarm1);
        values.put("alarm_2", alarm.alarm2);
        // update returns the number of rows it changed. 0 means the category has no row yet, so
        // one is inserted and the result of insert (-1 on failure) is kept in alarm.id. When a row
        // already exists, alarm.id is left as it was.
        if (db.update("alarm", values, "kategorie_id=?", new String[]{Long.toString(alarm.kategorie_id)}) == 0) {
            alarm.id = db.insert("alarm", null, values);
        }
        db.close();
    }
}
