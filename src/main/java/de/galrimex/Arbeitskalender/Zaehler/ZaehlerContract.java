/*
 * Defines the SQLite table for counters: its name, its CREATE statement, its column names, and a
 * projection whose order the INDEX_ constants follow so that cursor reads can use fixed positions.
 * The statement uses IF NOT EXISTS, so a table that already exists is left unchanged, and a column
 * added here is not added to it. Every column except the primary key has a default, so an insert
 * may leave any of them out.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.provider.BaseColumns;

/**
 * Contract class für die Zähler. Speichert alle benötigten String für den Zähler
 */
public class ZaehlerContract {

	//Name der Tabelle
	public final static String DATABASE_TABLE_ZAEHLER = "hours";
	//SQL Anweisung um die Tabelle zu erzeugen
	public final static String SQL_CREATE_TABLE_ZAEHLER =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ZAEHLER + " (" +
					ZaehlerEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					ZaehlerEntry.Zaehler_KATEGORIE_ID + " INTEGER DEFAULT -1, " +
					ZaehlerEntry.Zaehler_KATEGORIE_NAME + " TEXT, " +
					ZaehlerEntry.Zaehler_AKTIV_TYPE + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_IS_AKTIV + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_IS_PAUSE_AKT + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_TIME_PAUSE + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_IS_MONEY_AKTIV + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_MONEY_N + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_MONEY_U + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_TIME_UEBER + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_TIME_HOUR + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_TIME_MINUTE + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_UEBER_WANN + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_PAUSE_TIME1 + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_PAUSE_TIME2 + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_PAUSE_WANN1 + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_PAUSE_WANN2 + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_EXT_PAUSE_WANN3 + " DOUBLE DEFAULT 0, " +
					ZaehlerEntry.Zaehler_IS_PAUSE_STANDARD_AKTIV + " INTEGER DEFAULT 1, " +
					ZaehlerEntry.Zaehler_STANDARD_ZUSCHLAG_AKTIV + " INTEGER DEFAULT 0, " +
					ZaehlerEntry.Zaehler_ZUSAETZLICHE_ZEIT + " INTEGER DEFAULT 0," +
					ZaehlerEntry.Zaehler_DELETE_STATE + " INTEGER DEFAULT 0)";

	//Alle bekannten Spalten für den Zähler
	public static final String[] ZAEHLER_PROJECTION = {
			ZaehlerEntry._ID,
			ZaehlerEntry.Zaehler_KATEGORIE_ID,
			ZaehlerEntry.Zaehler_AKTIV_TYPE,
			ZaehlerEntry.Zaehler_IS_AKTIV,
			ZaehlerEntry.Zaehler_IS_PAUSE_AKT,
			ZaehlerEntry.Zaehler_TIME_PAUSE,
			ZaehlerEntry.Zaehler_IS_MONEY_AKTIV,
			ZaehlerEntry.Zaehler_MONEY_N,
			ZaehlerEntry.Zaehler_MONEY_U,
			ZaehlerEntry.Zaehler_TIME_UEBER,
			ZaehlerEntry.Zaehler_TIME_HOUR,
			ZaehlerEntry.Zaehler_TIME_MINUTE,
			ZaehlerEntry.Zaehler_EXT_UEBER_WANN,
			ZaehlerEntry.Zaehler_EXT_PAUSE_TIME1,
			ZaehlerEntry.Zaehler_EXT_PAUSE_TIME2,
			ZaehlerEntry.Zaehler_EXT_PAUSE_WANN1,
			ZaehlerEntry.Zaehler_EXT_PAUSE_WANN2,
			ZaehlerEntry.Zaehler_EXT_PAUSE_WANN3,
			ZaehlerEntry.Zaehler_IS_PAUSE_STANDARD_AKTIV,
			ZaehlerEntry.Zaehler_STANDARD_ZUSCHLAG_AKTIV,
			ZaehlerEntry.Zaehler_DELETE_STATE,
			ZaehlerEntry.Zaehler_KATEGORIE_NAME,
			ZaehlerEntry.Zaehler_ZUSAETZLICHE_ZEIT
	};

	//Entsprechende Indexe für die ZAEHLER_PROJECTION
	public static final int INDEX_ID                         = 0;
	/**
	 * Each INDEX_ value is a position in ZAEHLER_PROJECTION, not in the CREATE statement.
	 * KATEGORIE_ID is 1 in both, but KATEGORIE_NAME is the second column of the table and index 21
	 * here.
	 */
	public static final int INDEX_KATEGORIE_ID               = 1;
	public static final int INDEX_AKTIV_TYPE                 = 2;
	public static final int INDEX_IS_AKTIV                   = 3;
	public static final int INDEX_IS_PAUSE_AKTIV             = 4;
	public static final int INDEX_TIME_PAUSE                 = 5;
	public static final int INDEX_IS_MONEY_AKTIV             = 6;
	public static final int INDEX_MONEY_N                    = 7;
	public static final int INDEX_MONEY_U                    = 8;
	public static final int INDEX_TIME_UEBER                 = 9;
	public static final int INDEX_TIME_HOUR                  = 10;
	public static final int INDEX_TIME_MINUTE                = 11;
	public static final int INDEX_EXT_UEBER_WANN             = 12;
	public static final int INDEX_EXT_PAUSE_TIME1            = 13;
	public static final int INDEX_EXT_PAUSE_TIME2            = 14;
	public static final int INDEX_EXT_PAUSE_WANN1            = 15;
	public static final int INDEX_EXT_PAUSE_WANN2            = 16;
	public static final int INDEX_EXT_PAUSE_WANN3            = 17;
	public static final int INDEX_IS_PAUSE_STANDARD_AKTIV    = 18;
	public static final int INDEX_IS_ZUSCHLAG_STANDARD_AKTIV = 19;
	/**
	 * Index 20 matches element 20 of the projection, while the table lists this column last, after
	 * ZUSAETZLICHE_ZEIT. Adding or moving a projection entry means shifting every index after it.
	 */
	public static final int INDEX_DELETE_STATE               = 20;
	public static final int INDEX_KATEGORIE_NAME             = 21;
	/**
	 * The projection has 23 entries, so the valid indexes run from 0 to 22, and this one is the
	 * last.
	 */
	public static final int INDEX_ZUSATZ_ZEIT                = 22;

	//Name der Spalten
	public static abstract class ZaehlerEntry implements BaseColumns {

		/**
		 * ZaehlerEntry inherits _ID, the string "_id", from BaseColumns, and the table uses it as
		 * its autoincrement primary key. The constants below are the SQL column names that
		 * existing databases already hold, so changing a value makes queries miss the stored
		 * column.
		 */
		public static final String Zaehler_KATEGORIE_ID      = "kategorie_id";
		public static final String Zaehler_KATEGORIE_NAME    = "kategorie_name";
		public static final String Zaehler_AKTIV_TYPE        = "aktiv_type";
		public static final String Zaehler_IS_AKTIV          = "normal_aktiv";
		public static final String Zaehler_IS_PAUSE_AKT      = "normal_pause_akt";
		public static final String Zaehler_TIME_PAUSE        = "normal_pause_time";
		public static final String Zaehler_IS_MONEY_AKTIV    = "normal_money_aktiv";
		/**
		 * The two money columns are declared DOUBLE with default 0, unlike the INTEGER columns
		 * around them. Any query by name must use these strings exactly as written.
		 */
		public static final String Zaehler_MONEY_N           = "nomral_money_n";
		public static final String Zaehler_MONEY_U           = "nomral_money_u";
		/**
		 * Declared INTEGER with default 0, and read through INDEX_TIME_UEBER, which is 9.
		 */
		public static final String Zaehler_TIME_UEBER        = "normal_ueber_minute";
		public static final String Zaehler_TIME_HOUR         = "hour";
		public static final String Zaehler_TIME_MINUTE       = "minute";
		/**
		 * The EXT_UEBER_WANN column and the three EXT_PAUSE_WANN columns are DOUBLE, while the two
		 * EXT_PAUSE_TIME columns are INTEGER. All of them default to 0.
		 */
		public static final String Zaehler_EXT_UEBER_WANN    = "ext_ueber_wann";
		public static final String Zaehler_EXT_PAUSE_TIME1   = "ext_pause_time1";
		public static final String Zaehler_EXT_PAUSE_TIME2   = "ext_pause_time2";
		public static final String Zaehler_EXT_PAUSE_WANN1   = "ext_pause_wann1";
		public static final String Zaehler_EXT_PAUSE_WANN2   = "ext_pause_wann2";
		public static final String Zaehler_EXT_PAUSE_WANN3   = "ext_pause_wann3";
		/**
		 * This is the only column in the table created with default 1. Every other defaulted
		 * column starts at 0 or -1.
		 */
		public static final String Zaehler_IS_PAUSE_STANDARD_AKTIV = "standard";
		public static final String Zaehler_STANDARD_ZUSCHLAG_AKTIV = "zuschlag";
		/**
		 * Declared INTEGER with default 0, and last in the projection at index 22.
		 */
		public static final String Zaehler_ZUSAETZLICHE_ZEIT = "zusatz_zeit";
		/**
		 * Declared INTEGER with default 0 and read through INDEX_DELETE_STATE, which is 20.
		 */
		public static final String Zaehler_DELETE_STATE      = "delete_state";
	}


}
