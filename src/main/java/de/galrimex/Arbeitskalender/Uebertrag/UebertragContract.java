/*
 * Defines the table name, column names, read projection and CREATE statement for the uebertrag
 * table, which UebertragDB uses to build its queries. The column names sit in the nested
 * UebertragEntry, whose id column is named _id.
 */
package de.galrimex.Arbeitskalender.Uebertrag;

import android.provider.BaseColumns;

public final class UebertragContract {
    public static final String DATABASE_TABLE_UEBERTRAEGE = "uebertrag";
    /**
     * The order of this array matters because getUebertrag reads result columns by position, 0
     * through 4.
     */
    public static final String[] UEBERTRAG_PROJECTION = { UebertragEntry.UEBERTRAG_ID, UebertragEntry.UEBERTRAG_DATE, UebertragEntry.UEBERTRAG_MODE, UebertragEntry.UEBERTRAG_ZEIT_STUNDEN, UebertragEntry.UEBERTRAG_ZEIT_MINUTEN };

    /**
     * IF NOT EXISTS means running this again does nothing. A row inserted without date or mode
     * gets -1 for both, and -1 matches neither MODE_SOLLSTUNDEN (0) nor MODE_UEBERSTUNDEN (1).
     */
    public static final String SQL_CREATE_TABLE_UEBERTRAG =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_UEBERTRAEGE + " (" +
                    UebertragEntry.UEBERTRAG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UebertragEntry.UEBERTRAG_DATE + " LONG DEFAULT -1, " +
                    UebertragEntry.UEBERTRAG_MODE + " INTEGER DEFAULT -1, " +
                    UebertragEntry.UEBERTRAG_ZEIT_STUNDEN + " INTEGER DEFAULT 0, " +
                    UebertragEntry.UEBERTRAG_ZEIT_MINUTEN + " INTEGER DEFAULT 0" +
                    ")";

    public static abstract class UebertragEntry implements BaseColumns {
        public static final String UEBERTRAG_ID = "_id";
        public static final String UEBERTRAG_DATE = "date";
        public static final String UEBERTRAG_MODE = "mode";
        public static final String UEBERTRAG_ZEIT_STUNDEN = "time_std";
        public static final String UEBERTRAG_ZEIT_MINUTEN = "time_min";
    }
}
