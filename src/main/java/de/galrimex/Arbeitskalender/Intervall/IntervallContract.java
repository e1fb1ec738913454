/*
 * Describes the SQLite table that stores intervals: its name, its column names, the CREATE
 * statement, the column order that queries use, and the two delete_state values. IntervallDB
 * builds every query and update from these constants.
 */
package de.galrimex.Arbeitskalender.Intervall;

import android.provider.BaseColumns;

public class IntervallContract {

    /** Database **/
    public static final String DATABASE_TABLE_INTERVALL = "intervall";

    /**
     * These are the positions of each column in PROJECTION_INTERVALL. IntervallDB reads those
     * columns by the same numbers 0 to 3, so the array order and these values must change
     * together.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_KATEGORIE = 1;
    public static final int INDEX_NAME = 2;
    public static final int INDEX_TAGE = 3;
    public static final int INDEX_DELETE_STATE = 4;

    public static final String[] PROJECTION_INTERVALL = {
            IntervallEntry._ID,
            IntervallEntry.INTERVALL_KATEGORIE,
            IntervallEntry.INTERVALL_NAME,
            IntervallEntry.INTERVALL_TAGE,
            IntervallEntry.INTERVALL_DELETE_STATE
    };

    // Sql create Table Intervall
    public static final String SQL_CREATE_TABLE_INTERVALL = "CREATE TABLE IF NOT EXISTS " +
            DATABASE_TABLE_INTERVALL + " (" +
            IntervallEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            IntervallEntry.INTERVALL_KATEGORIE + " TEXT, " +
            IntervallEntry.INTERVALL_NAME + " TEXT, " +
            IntervallEntry.INTERVALL_TAGE + " INTEGER DEFAULT 0, " +
            IntervallEntry.INTERVALL_DELETE_STATE + " INTEGER DEFAULT 0" +
            ");";

    public abstract static class IntervallEntry implements BaseColumns {
        public static final String INTERVALL_KATEGORIE = "category_id";
        public static final String INTERVALL_NAME = "title";
        public static final String INTERVALL_TAGE = "days";
        public static final String INTERVALL_DELETE_STATE = "delete_state";
    }

    /** delete_state  **/
    public static final int INTERVALL_DELETE_NOT_DELETED = 0;
    /**
     * New rows get 0 from the column default. A value of 1 marks a soft-deleted row, which stays
     * in the table until deleteAllDeletedStates removes it.
     */
    public static final int INTERVALL_DELETE_IS_DELETED = 1;

}
