/*
 * Stores and reads notes for calendar events in the notes table, using the helper from DB. Every
 * method opens a database and closes it before returning, except NoteAll. NoteAll hands back an
 * open cursor that the caller must close. Every lookup is by event id, not by the row id.
 */
package de.galrimex.Arbeitskalender.Notes;

import static de.galrimex.Arbeitskalender.Notes.NotesContract.DATABASE_TABLE_NOTITZ;
import static de.galrimex.Arbeitskalender.Notes.NotesContract.NOTE_PROJECTION_ALL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Notes.NotesContract.NotesEntry;

import java.util.Calendar;

public class NotesDB extends DB {

    /**
     * Shared by all methods and reassigned on each call, so it only refers to the database opened
     * by the most recent call.
     */
    private SQLiteDatabase db;
    private Context mCtx;

    public NotesDB(Context ctx) {
        super(ctx);
        mCtx = ctx;
    }

    public int NoteCount() {

        int count = 0;
        Cursor cursor;

        db = this.getReadableDatabase();
        cursor = db.query(DATABASE_TABLE_NOTITZ, new String[]{NotesEntry.NOTE_ROW_ID}, null, null, null, null, null);
        // An empty table skips this step and leaves the count at 0.
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        db.close();

        return count;

    }

    public Cursor NoteAll() {

        db = this.getReadableDatabase();
        // The database stays open here because the returned cursor still needs it.
        return db.query(DATABASE_TABLE_NOTITZ, NOTE_PROJECTION_ALL, null, null, null, null, null);

    }

    public String NoteText(long event_id) {

        Cursor cursor = null;
        String text = null;

        db = this.getReadableDatabase();

        try {
            cursor = db.query(DATABASE_TABLE_NOTITZ, new String[]{NotesEntry.NOTE_ROW_TEXT}, NotesEntry.NOTE_ROW_EVENT_ID + "=?", new String[]{Long.toString(event_id)}, null, null, null);
            // Set only after the query succeeds: no matching row gives "", and an exception thrown
            // by the query itself leaves null. If several rows match, the first one's text is
            // used.
            text = "";
            if (cursor.moveToFirst()) {
                text = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return text;
    }

    boolean NoteInsert(long event_id, String note_text) {

        db = getWritableDatabase();
        Calendar c = Calendar.getInstance();
        ContentValues initialValues = new ContentValues();
        initialValues.put(NotesEntry.NOTE_ROW_EVENT_ID, event_id);
        initialValues.put(NotesEntry.NOTE_ROW_TEXT, note_text);
        // The date column holds epoch milliseconds at the moment of insertion.
        initialValues.put(NotesEntry.NOTE_ROW_DATE_ADD, c.getTimeInMillis());
        db.insert(DATABASE_TABLE_NOTITZ, null, initialValues);
        db.close();
        // Always returns true; the insert result is not checked.
        return true;
    }

    boolean NoteUpdate(long event_id, String note_text) {

        db = getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(NotesEntry.NOTE_ROW_TEXT, note_text);
        // Updates every row with this event id, and leaves the date column unchanged.
        db.update(DATABASE_TABLE_NOTITZ, args, NotesEntry.NOTE_ROW_EVENT_ID + "=?", new String[]{Long.toString(event_id)});
        db.close();
        return true;
    }

    /**
     * Moves all notes from one event id to another, for example when an event gets a new id.
     */
    public boolean NoteUpdateEventId(long old_id, long new_id) {

        db = getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(NotesEntry.NOTE_ROW_EVENT_ID, new_id);
        db.update(DATABASE_TABLE_NOTITZ, args, NotesEntry.NOTE_ROW_EVENT_ID + "=?", new String[]{Long.toString(old_id)});
        db.close();
        return true;
    }

    public boolean NoteDelete(long event_id) {

        db = getWritableDatabase();
        // Removes every note row for the event; if none exist, nothing happens.
        db.delete(DATABASE_TABLE_NOTITZ, NotesEntry.NOTE_ROW_EVENT_ID + "=?", new String[]{Long.toString(event_id)});
        db.close();
        return true;

    }

}
