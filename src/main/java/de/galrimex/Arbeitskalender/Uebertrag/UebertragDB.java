/*
 * Stores and loads carry-over rows in the uebertrag table through the SQLite helper inherited from
 * DB. Each public method opens the database, runs one query or statement built from
 * UebertragContract, and closes it again. In between, the handle sits in the db field.
 * getUebertrag maps cursor columns to Uebertrag fields by position, so it relies on the order of
 * UEBERTRAG_PROJECTION.
 */
package de.galrimex.Arbeitskalender.Uebertrag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;

import java.util.ArrayList;

public class UebertragDB extends DB {
    private SQLiteDatabase db;

    public UebertragDB(Context mContext) {
        super(mContext);
    }

    /**
     * The mode is passed as a string bind argument. If no row matches, the result is an empty
     * list. If an exception occurs during the query or the mapping, it is printed, and the rows
     * read so far are still returned.
     */
    public ArrayList<Uebertrag> getUebertrag(int mode){
        Cursor c = null;
        db = getReadableDatabase();
        ArrayList<Uebertrag> uebertraege = new ArrayList<>();

        try {
            c = db.query(UebertragContract.DATABASE_TABLE_UEBERTRAEGE,
                    UebertragContract.UEBERTRAG_PROJECTION,
                    UebertragContract.UebertragEntry.UEBERTRAG_MODE+"=?",
                    new String[]{Integer.toString(mode)},
                    null, null, null);

            if(c != null && c.moveToFirst()) {
                // moveToFirst has already confirmed at least one row, so the loop runs getCount
                // times and advances after each row.
                for (int cn = 0; cn < c.getCount(); cn++) {
                    Uebertrag uebertrag = new Uebertrag();
                    // Indices 0 to 4 follow the projection order: id, date, mode, hours, minutes.
                    uebertrag.id = c.getInt(0);
                    uebertrag.date = c.getLong(1);
                    uebertrag.mode = c.getInt(2);
                    uebertrag.std = c.getInt(3);
                    uebertrag.min = c.getInt(4);
                    uebertraege.add(uebertrag);
                    c.moveToNext();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            if(c != null) c.close();
            // This runs in finally, so the cursor and database are closed even when the read
            // throws.
            db.close();
        }
        return uebertraege;
    }

    /**
     * The id field is not written, so AUTOINCREMENT assigns a new one. That id is not copied back
     * into uebertrag.
     */
    public void UebertragInsert(Uebertrag uebertrag){
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_DATE, uebertrag.date);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_MODE, uebertrag.mode);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_ZEIT_STUNDEN, uebertrag.std);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_ZEIT_MINUTEN, uebertrag.min);
        db.insert(UebertragContract.DATABASE_TABLE_UEBERTRAEGE, null, values);
        db.close();
    }

    /**
     * The row is picked by the id parameter, not by uebertrag.id. All four data columns are
     * overwritten, and if no row has that id, nothing changes.
     */
    public void UebertragUpdate(int id, Uebertrag uebertrag){
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_DATE, uebertrag.date);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_MODE, uebertrag.mode);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_ZEIT_STUNDEN, uebertrag.std);
        values.put(UebertragContract.UebertragEntry.UEBERTRAG_ZEIT_MINUTEN, uebertrag.min);
        db.update(UebertragContract.DATABASE_TABLE_UEBERTRAEGE, values,
                UebertragContract.UebertragEntry.UEBERTRAG_ID+"=?",
                new String[]{Integer.toString(id)});
        db.close();
    }

    /**
     * If no row has this id, the delete affects nothing.
     */
    public void UebertragDelete(int id){
        db = getWritableDatabase();
        db.delete(UebertragContract.DATABASE_TABLE_UEBERTRAEGE,
                UebertragContract.UebertragEntry.UEBERTRAG_ID+"=?",
                new String[]{Integer.toString(id)});
        db.close();
    }
}
