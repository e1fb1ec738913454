/*
 * Defines the SQLite table that stores target hours: its name, its CREATE statement, the column
 * names and a fixed column order for queries. SollstundenDB builds its queries and ContentValues
 * from these names. It reads query results by position, so the order in SOLLSTUNDEN_PROJECTION is
 * what ties each cursor index to a Sollstunden field.
 */
package de.galrimex.Arbeitskalender.Sollstunden;

import android.provider.BaseColumns;

public class SollstundenContract {
    /**
     * Shared by every query, insert, update and delete in SollstundenDB, so renaming it here moves
     * all of them to the new table.
     */
    public static final String DATABASE_TABLE_SOLLSTUNDEN 		= "soll";
    /**
     * IF NOT EXISTS lets this statement run against an existing database without error or data
     * loss. _ID autoincrements, so inserts that leave it out get a fresh id. The mode column
     * defaults to -1, the value of Sollstunden.MODE_OFF, while a new Sollstunden object starts in
     * MODE_MONATLICH. The year column has a fixed default year, used only when an insert leaves it
     * out. Every hour and minute column defaults to 0, which matches the field defaults in
     * Sollstunden.
     */
    public static final String SQL_CREATE_TABLE_SOLLSTUNDEN =
           "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SOLLSTUNDEN + " (" +

                    SollstundenEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SollstundenEntry.SOLL_HOURS_ID + " INTEGER DEFAULT -1, " +
                    SollstundenEntry.SOLL_MODE + " INTEGER DEFAULT -1, " +
                    SollstundenEntry.SOLL_STN_1 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_2 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_3 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_4 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_5 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_6 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_7 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_8 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_9 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_10 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_11 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_STN_12 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_1 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_2 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_3 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_4 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_5 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_6 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_7 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_8 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_9 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_10 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_11 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_MIN_12 + " INTEGER DEFAULT 0, " +
                    SollstundenEntry.SOLL_ABRECHNUNGS_JAHR + " INTEGER DEFAULT 2015)";

    /**
     * The position of each name is the cursor index getSollStunden reads. Index 0 is the id, 1 is
     * hours_id and 2 is mode. Indexes 3 to 14 hold hours for months 1 to 12, and 15 to 26 hold
     * minutes. Index 27 is the year. Inserting, removing or reordering an entry shifts every later
     * index and silently loads values into the wrong fields, so getSollStunden must change with
     * it.
     */
    public static final String[] SOLLSTUNDEN_PROJECTION = {

	    SollstundenEntry._ID,
	    SollstundenEntry.SOLL_HOURS_ID,
	    SollstundenEntry.SOLL_MODE,

	    SollstundenEntry.SOLL_STN_1,
	    SollstundenEntry.SOLL_STN_2,
	    SollstundenEntry.SOLL_STN_3,
	    SollstundenEntry.SOLL_STN_4,
	    SollstundenEntry.SOLL_STN_5,

	    SollstundenEntry.SOLL_STN_6,
	    SollstundenEntry.SOLL_STN_7,
	    SollstundenEntry.SOLL_STN_8,
	    SollstundenEntry.SOLL_STN_9,
	    SollstundenEntry.SOLL_STN_10,
	    SollstundenEntry.SOLL_STN_11,
	    SollstundenEntry.SOLL_STN_12,

	    SollstundenEntry.SOLL_MIN_1,
	    SollstundenEntry.SOLL_MIN_2,
	    SollstundenEntry.SOLL_MIN_3,
	    SollstundenEntry.SOLL_MIN_4,
	    SollstundenEntry.SOLL_MIN_5,
	    SollstundenEntry.SOLL_MIN_6,
	    SollstundenEntry.SOLL_MIN_7,
	    SollstundenEntry.SOLL_MIN_8,
	    SollstundenEntry.SOLL_MIN_9,
	    SollstundenEntry.SOLL_MIN_10,
	    SollstundenEntry.SOLL_MIN_11,
	    SollstundenEntry.SOLL_MIN_12,

	    SollstundenEntry.SOLL_ABRECHNUNGS_JAHR,
    };
    /**
     * Extending BaseColumns supplies the _ID constant ("_id") used as the primary key in the
     * CREATE statement and in the update and delete WHERE clauses.
     */
    public static abstract class SollstundenEntry implements BaseColumns {

	public static final String SOLL_HOURS_ID                    = "hours_id";
	public static final String SOLL_MODE                    	 = "mode";

	/**
	 * Hour columns are named soll_N and minute columns soll_min_N, where N is the month number
	 * that matches the stn_N and min_N fields in Sollstunden.
	 */
	public static final String SOLL_STN_1                    	 = "soll_1";
	public static final String SOLL_STN_2                    	 = "soll_2";
	public static final String SOLL_STN_3                    	 = "soll_3";
	public static final String SOLL_STN_4                    	 = "soll_4";

	public static final String SOLL_STN_5                    	 = "soll_5";
	public static final String SOLL_STN_6                    	 = "soll_6";
	public static final String SOLL_STN_7                    	 = "soll_7";
	public static final String SOLL_STN_8                    	 = "soll_8";

	public static final String SOLL_STN_9                    	 = "soll_9";
	public static final String SOLL_STN_10                   	 = "soll_10";
	public static final String SOLL_STN_11                   	 = "soll_11";
	public static final String SOLL_STN_12                   	 = "soll_12";

	public static final String SOLL_MIN_1                    	 = "soll_min_1";
	public static final String SOLL_MIN_2                    	 = "soll_min_2";
	public static final String SOLL_MIN_3                    	 = "soll_min_3";
	public static final String SOLL_MIN_4                    	 = "soll_min_4";

	public static final String SOLL_MIN_5                    	 = "soll_min_5";
	public static final String SOLL_MIN_6                    	 = "soll_min_6";
	public static final String SOLL_MIN_7                    	 = "soll_min_7";
	public static final String SOLL_MIN_8                    	 = "soll_min_8";

	public static final String SOLL_MIN_9                    	 = "soll_min_9";
	public static final String SOLL_MIN_10                   	 = "soll_min_10";
	public static final String SOLL_MIN_11                   	 = "soll_min_11";
	public static final String SOLL_MIN_12                   	 = "soll_min_12";

	/**
	 * getSollStunden filters on this column, so it acts as the lookup key for reads, although the
	 * schema does not make it unique.
	 */
	public static final String SOLL_ABRECHNUNGS_JAHR = "soll_jahr";

    }



}
