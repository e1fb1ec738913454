/*
 * Reads and writes the intervall table through the helper inherited from DB. Each method opens a
 * database from the helper, stores it in the shared db field, runs its query or update, and closes
 * it before returning. IntervallAll and IntervallName are the exceptions: they return an open
 * Cursor and leave the database open for the caller. Rows are grouped by their name column.
 * Deleting by name only sets delete_state, so rows can be restored, while deleteAllDeletedStates
 * and IntervallDeleteCategory remove rows for good.
 */
package de.galrimex.Arbeitskalender.Intervall;

import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.DATABASE_TABLE_INTERVALL;
import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.INTERVALL_DELETE_IS_DELETED;
import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.INTERVALL_DELETE_NOT_DELETED;
import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.PROJECTION_INTERVALL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Intervall.IntervallContract.IntervallEntry;

import java.util.ArrayList;

public class IntervallDB extends DB {

    /**
     * Every method reassigns this field at its start. Methods that return a Cursor leave it open,
     * and the next call on this object replaces it.
     */
    private SQLiteDatabase db;

    public IntervallDB(Context ctx) {
        super(ctx);
    }


    //------------------------------------------------------------------------------------
    // Section Intervall
    //------------------------------------------------------------------------------------


    public int IntervallCount() {
        // Counts every row, soft-deleted ones included. The long count is cast to int.
        db = this.getReadableDatabase();
        int size = (int) DatabaseUtils.queryNumEntries(db, DATABASE_TABLE_INTERVALL);
        db.close();
        return size;
    }

    public int IntervallCountList() {
        db = this.getReadableDatabase();

        Cursor c = null;
        try {
            int size = 0;

            // Groups by name, so the count is the number of distinct names, deleted ones included:
            // rows (A,7), (A,14) and (B,3) give 2. An empty table or any exception gives 0.
            c = db.query(DATABASE_TABLE_INTERVALL, new String[]{IntervallEntry.INTERVALL_KATEGORIE},
                    null, null, IntervallEntry.INTERVALL_NAME, null, null);

            if (c != null) {
                if (c.moveToFirst())
                    size = c.getCount();
            }
            return size;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
    }

    /**
     * Takes every row with this name, deleted rows included, ordered by days
     * ascending. Column numbers 0 to 3 are id, category, name and days, as in
     * PROJECTION_INTERVALL.
     */
    public ArrayList<Intervall> getIntervallList(String name) {

        ArrayList<Intervall> list = new ArrayList<>();
        db = this.getReadableDatabase();

        Cursor c = null;
        try {
            // IntervallName opens the database again and stores it in db. The finally block below
            // closes it along with the cursor.
            c = IntervallName(name);

            if (c != null) {
                if (c.moveToFirst())
                    for (int i = 0; i < c.getCount(); i++) {

                        Intervall intervall = new Intervall();
                        intervall.mName = c.getString(2);
                        intervall.mKategorie = c.getString(1);
                        intervall.mIndex = c.getInt(0);
                        intervall.mTage = c.getInt(3);
                        list.add(intervall);

                        c.moveToNext();
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }

        return list;
    }

    public Cursor IntervallAll() {
        db = this.getReadableDatabase();
        // Grouping by name yields one row per non-deleted name, and the id, category and days come
        // from whichever row of that group SQLite picks. The caller must close the returned
        // Cursor, and the database stays open.
        return db.query(DATABASE_TABLE_INTERVALL,
                PROJECTION_INTERVALL, IntervallEntry.INTERVALL_DELETE_STATE + "=?", new String[]{String.valueOf(INTERVALL_DELETE_NOT_DELETED)}, IntervallEntry.INTERVALL_NAME, null, null);
    }

    ArrayList<Intervall> getIntervallList() {

        db = this.getReadableDatabase();

        ArrayList<Intervall> list = new ArrayList<>();

        // Runs the same query as IntervallAll and copies it into a list: names A with days 7 and
        // 14 and B with days 3 give two entries, one per name. The cursor and database are closed
        // before returning, and an exception yields whatever was collected so far.
        Cursor c = db.query(DATABASE_TABLE_INTERVALL, PROJECTION_INTERVALL,
                IntervallEntry.INTERVALL_DELETE_STATE + "=?", new String[]{String.valueOf(INTERVALL_DELETE_NOT_DELETED)}, IntervallEntry.INTERVALL_NAME, null, null);

        try {
            if (c != null) {
                if (c.moveToFirst())
                    for (int i = 0; i < c.getCount(); i++) {

                        Intervall intervall = new Intervall();
                        intervall.mIndex = c.getInt(0);
                        intervall.mKategorie = c.getString(1);
                        intervall.mName = c.getString(2);
                        intervall.mTage = c.getInt(3);

                        list.add(intervall);

                        c.moveToNext();
                    }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }

        return list;
    }

    /**
     * Returns every non-deleted row with the given name, in no defined order.
     */
    ArrayList<Intervall> getIntervallListFromIntervallName(String name) {

        db = this.getReadableDatabase();

        ArrayList<Intervall> list = new ArrayList<>();

        // Both conditions must hold, so soft-deleted rows of the name are skipped. An unknown name
        // gives an empty list.
        Cursor c = db.query(DATABASE_TABLE_INTERVALL, PROJECTION_INTERVALL,
                IntervallEntry.INTERVALL_DELETE_STATE + "=? AND " + IntervallEntry.INTERVALL_NAME + "=?",
                new String[]{String.valueOf(INTERVALL_DELETE_NOT_DELETED), name}, null, null, null);

        try {
            if (c != null) {
                if (c.moveToFirst())
                    for (int i = 0; i < c.getCount(); i++) {

                        Intervall intervall = new Intervall();
                        intervall.mIndex = c.getInt(0);
                        intervall.mKategorie = c.getString(1);
                        intervall.mName = c.getString(2);
                        intervall.mTage = c.getInt(3);

                        list.add(intervall);

                        c.moveToNext();
                    }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }

        return list;
    }

    boolean IntervallInsert(String kategorie, int tage, String name) {

        db = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        // delete_state is left out, so the column default 0, not deleted, applies to the new row.
        content.put(IntervallEntry.INTERVALL_KATEGORIE, kategorie);
        content.put(IntervallEntry.INTERVALL_TAGE, tage);
        content.put(IntervallEntry.INTERVALL_NAME, name);

        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        long id = db.insert(DATABASE_TABLE_INTERVALL, null, content);
        db.close();
        return (id != -1);
    }

    void IntervallUpdate(int id, String kategorie, int tage) {

        db = this.getWritableDatabase();
        ContentValues content = new ContentValues();
        // A null kategorie or a tage of -1 leaves that column unchanged. Passing both leaves the
        // ContentValues empty, which SQLiteDatabase.update rejects with an exception.
        if (kategorie != null)
            content.put(IntervallEntry.INTERVALL_KATEGORIE, kategorie);
        if (tage != -1)
            content.put(IntervallEntry.INTERVALL_TAGE, tage);
        // An id with no matching row updates nothing, and nothing reports it.
        db.update(DATABASE_TABLE_INTERVALL, content, IntervallEntry._ID + "=?", new String[]{Integer.toString(id)});
        db.close();
    }

    int IntervallGetTage(int id) {
        db = this.getReadableDatabase();

        Cursor c = null;
        try {
            int tage;

            // Returns the days of the row with this _ID. No row, a null cursor or any exception
            // all return 0, so 0 cannot be told apart from a stored value of 0.
            c = db.query(DATABASE_TABLE_INTERVALL, new String[]{IntervallEntry.INTERVALL_TAGE},
                    IntervallEntry._ID + "=?", new String[]{Integer.toString(id)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst())
                    tage = c.getInt(0);
                else
                    tage = 0;
            } else {
                tage = 0;
            }

            return tage;
        } catch (Exception ex) {
            return 0;
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
    }

    public Cursor IntervallName(String name) {
        db = this.getReadableDatabase();
        // Returns all rows of the name, soft-deleted ones included, ordered by days ascending. The
        // caller closes the returned Cursor, and the database stays open.
        return db.query(DATABASE_TABLE_INTERVALL,
                PROJECTION_INTERVALL, IntervallEntry.INTERVALL_NAME + "=?", new String[]{name}, null, null, IntervallEntry.INTERVALL_TAGE);
    }

    /**
     * Writes deleteState into delete_state for every row with this name. INTERVALL_DELETE_IS_DELETED marks
     * the whole interval as deleted, and 0 restores it. Always returns true.
     */
    boolean IntervallDelete(String name, int deleteState) {

        db = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(IntervallEntry.INTERVALL_DELETE_STATE, deleteState);

        // Changes every row of the name, whatever its current state. A name with no rows changes
        // nothing.
        db.update(DATABASE_TABLE_INTERVALL, content, IntervallEntry.INTERVALL_NAME + "=?", new String[]{name});
        db.close();
        return true;
    }

    boolean IntervallDeleteCategory(String id) {

        db = this.getWritableDatabase();
        // Removes the single row whose _ID equals id outright instead of setting delete_state, and
        // returns true whether or not a row matched.
        db.delete(DATABASE_TABLE_INTERVALL, IntervallEntry._ID + "=?",
                new String[]{id});

        db.close();
        return true;
    }

    void deleteAllDeletedStates() {

        db = this.getWritableDatabase();

        Cursor c = null;
        try {
            // Collects the ids of soft-deleted rows first, then deletes them one by one by _ID
            // while the cursor is still open on the same database.
            c = db.query(DATABASE_TABLE_INTERVALL, new String[]{
                            IntervallEntry._ID},
                    IntervallEntry.INTERVALL_DELETE_STATE + "=?",
                    new String[]{String.valueOf(INTERVALL_DELETE_IS_DELETED)}, null, null, null);

            int index;

            if (c != null) {
                if (c.moveToFirst())
                    for (int i = 0; i < c.getCount(); i++) {
                        index = c.getInt(0);

                        db.delete(DATABASE_TABLE_INTERVALL, IntervallEntry._ID + "=?",
                                new String[]{String.valueOf(index)});
                        c.moveToNext();
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
    }

    public void IntervallRenameKategorie(String old, String newKategorie) {
        db = this.getReadableDatabase();

        Cursor c = null;

        try {

            // Reads all columns of the rows with the old category, but only uses the cursor to
            // decide how many times the loop runs.
            c = db.query(DATABASE_TABLE_INTERVALL,
                    null,
                    IntervallEntry.INTERVALL_KATEGORIE + "=?",
                    new String[]{old},
                    null, null, null);

            if (c != null) {
                if (c.moveToFirst())
                    for (int i = 0; i < c.getCount(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put(IntervallEntry.INTERVALL_KATEGORIE, newKategorie);
                        // Each pass runs the same update over every row still holding the old
                        // category. The first pass therefore renames them all and later passes
                        // match nothing; with no match the loop does not run.
                        db.update(DATABASE_TABLE_INTERVALL, cv, IntervallEntry.INTERVALL_KATEGORIE + "=?", new String[]{old});
                        c.moveToNext();
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
    }

    int IntervallMaxDay(String name) {
        db = this.getReadableDatabase();

        Cursor c = null;
        try {
            // Sorting days descending puts the largest first, so days 7, 14 and 21 return 21.
            // Soft-deleted rows of the name count too.
            c = db.query(DATABASE_TABLE_INTERVALL,
                    new String[]{
                            IntervallEntry.INTERVALL_TAGE},
                    IntervallEntry.INTERVALL_NAME + "=?",
                    new String[]{name},
                    null, null, IntervallEntry.INTERVALL_TAGE + " DESC");

            if (c != null) {
                if (c.moveToFirst()) {
                    // The finally block still closes the cursor and database after this return.
                    return c.getInt(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        // Reached when the name has no rows, the cursor is null or an exception occurred.
        return 0;
    }

    //------------------------------------------------------------------------------------
    // Section Intervall end
    //------------------------------------------------------------------------------------
}
