/*
 * Defines the SQLite layout of the categories table: table name, column names, state values, the
 * CREATE statement, and the projection used to read full rows. The CREATE string and the
 * projection both build on the `KategorienEntry` constants, so a new column must be added in three
 * places: the entry class, the CREATE string and the projection array. Because `CREATE TABLE IF
 * NOT EXISTS` does nothing when the table already exists, changing that string never adds columns
 * to a table already created on a device.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.provider.BaseColumns;

/**
 * Dieser Contract legt den Aufbau der KategorieDB fest, d.h. die Tabellenstruktur
 */
public final class KategorienContract {

	/*
	Konstanten für Kategorien
	 */
	public static final int   KATEGORIEN_STATE_NOT_DELETED  = 0;
	/**
	 * Values for `delete_state`, whose column default is 0, so a new row counts as not deleted.
	 */
	public static final int   KATEGORIEN_STATE_IS_DELETED   = 1;

	/*
	Konstanten für Kategorie Archiv
	 */
	public static final int   KATEGORIEN_ARCHIV_STATE_NOT_ARCHIVED  = 0;
	/**
	 * Archive values for `kat_archiv`; that column defaults to 0, so new categories start as not
	 * archived.
	 */
	public static final int   KATEGORIEN_ARCHIV_STATE_IS_ARCHIVED   = 1;
	/**
	 * A third value beside the two archive states, kept distinct from both.
	 */
	public static final int   KATEGORIEN_ARCHIV_STATE_SHOW_ALL      = 2;

	/*
	Namens der Tabelle
	 */
	public static final String DATABASE_TABLE_KATEGORIEN = "categories";

	/**
	 * Dieser Contew beinhaltet die Einträge für die Kategorie Tabelle
	 */
	public abstract static class KategorienEntry implements BaseColumns {

		/* Spaltennamen für die Datenbank */
		public static final String COLUMN_NAME_ID = "_id";
		/**
		 * The only column declared `NOT NULL`, so every insert must supply a name.
		 */
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_NAME_SHORT = "short_name";
		public static final String COLUMN_NAME_ALLDAY = "allday";
		public static final String COLUMN_NAME_DAYPLUS = "dayplus";
		/**
		 * `LONG` is not a native SQLite type name; under SQLite's affinity rules it gets `NUMERIC`
		 * affinity, which still stores whole numbers as integers.
		 */
		public static final String COLUMN_NAME_START = "start";
		public static final String COLUMN_NAME_ENDE = "ende";
		public static final String COLUMN_NAME_GETEILT = "geteilt";
		/**
		 * Split start and end default to -1, unlike the main start and end columns, which have no
		 * default.
		 */
		public static final String COLUMN_NAME_GETEILT_START = "start_get";
		public static final String COLUMN_NAME_GETEILT_ENDE = "ende_get";
		/**
		 * Both reminder columns default to -1.
		 */
		public static final String COLUMN_NAME_ERINNERUNG_1 = "alarm_1";
		public static final String COLUMN_NAME_ERINNERUNG_2 = "alarm_2";
		public static final String COLUMN_NAME_ORT = "ort";
		public static final String COLUMN_NAME_BESCHREIBUNG = "beschreibung";
		/**
		 * Defaults to 1000 for rows inserted without a sort value.
		 */
		public static final String COLUMN_NAME_SORT = "sort";
		/**
		 * Defaults to 1, so a new category is shown in the overview unless the flag is cleared.
		 */
		public static final String COLUMN_NAME_SHOW_IN_UEBERSICHT  = "show";
		public static final String COLUMN_NAME_TERMIN_BRAUCH_ZEIT  = "buchen";
		public static final String COLUMN_NAME_KALENDER = "kat_kalender";
		public static final String COLUMN_NAME_KALENDER_KONTO = "kat_kalender_konto";
		/**
		 * 16777215 is 0xFFFFFF: the RGB bits of white with an alpha byte of zero.
		 */
		public static final String COLUMN_NAME_FARBE = "farbe";
		public static final String COLUMN_NAME_ARCHIV = "kat_archiv";
		/**
		 * Declared as text, unlike most flag columns here, which are integers.
		 */
		public static final String COLUMN_NAME_KALENDER_SYNC_TYP = "kat_kalender_synctyp";
		/**
		 * Holds the `KATEGORIEN_STATE_*` values defined at the top of this class.
		 */
		public static final String COLUMN_NAME_DELETE_STATE = "delete_state";
		public static final String COLUMN_NAME_ALLDAY_DAYS = "allday_days";
		public static final String COLUMN_NAME_WEEKEND_COUNTER = "weekend_counter";
	}

	/* SQL query um die Kategorien Tabelle anzulegen */
	public static final String SQL_CREATE_TABLE_KATEGORIEN =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_KATEGORIEN + " (" +
					KategorienEntry.COLUMN_NAME_ID                  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					KategorienEntry.COLUMN_NAME_NAME                + " TEXT NOT NULL," +
					KategorienEntry.COLUMN_NAME_NAME_SHORT          + " TEXT," +
					KategorienEntry.COLUMN_NAME_ALLDAY              + " INTEGER DEFAULT 0," +
					KategorienEntry.COLUMN_NAME_DAYPLUS             + " INTEGER DEFAULT 0," +
					KategorienEntry.COLUMN_NAME_START               + " LONG," +
					KategorienEntry.COLUMN_NAME_ENDE                + " LONG," +
					KategorienEntry.COLUMN_NAME_GETEILT             + " INTEGER DEFAULT 0," +
					KategorienEntry.COLUMN_NAME_GETEILT_START       + " LONG DEFAULT -1," +
					KategorienEntry.COLUMN_NAME_GETEILT_ENDE        + " LONG DEFAULT -1," +
					KategorienEntry.COLUMN_NAME_ERINNERUNG_1        + " INTEGER DEFAULT -1," +
					KategorienEntry.COLUMN_NAME_ERINNERUNG_2        + " INTEGER DEFAULT -1," +
					KategorienEntry.COLUMN_NAME_ORT                 + " TEXT," +
					KategorienEntry.COLUMN_NAME_BESCHREIBUNG        + " TEXT," +
					KategorienEntry.COLUMN_NAME_SORT                + " INTEGER DEFAULT 1000," +
					KategorienEntry.COLUMN_NAME_SHOW_IN_UEBERSICHT  + " INTEGER DEFAULT 1," +
					KategorienEntry.COLUMN_NAME_TERMIN_BRAUCH_ZEIT  + " INTEGER DEFAULT 1," +
					KategorienEntry.COLUMN_NAME_KALENDER            + " TEXT," +
					KategorienEntry.COLUMN_NAME_KALENDER_KONTO      + " TEXT," +
					KategorienEntry.COLUMN_NAME_FARBE               + " INTEGER DEFAULT 16777215," + // Standard Farbe weiß
					KategorienEntry.COLUMN_NAME_ARCHIV              + " INTEGER DEFAULT 0," + // Standard wird nicht archiviert
					KategorienEntry.COLUMN_NAME_KALENDER_SYNC_TYP   + " TEXT,"+
					KategorienEntry.COLUMN_NAME_DELETE_STATE        + " INTEGER DEFAULT 0," + // Wird standardmäßig nicht gelöscht
					KategorienEntry.COLUMN_NAME_ALLDAY_DAYS         + " INTEGER DEFAULT 0," + // Standard Anzahl Ganztage = 0
					KategorienEntry.COLUMN_NAME_WEEKEND_COUNTER     + " INTEGER DEFAULT 0" + // Standard , Wochenendanzahl = 0
					");";

	/**
	 * Dieses Array beinhaltet alle Spaltennamen, die genutzt werden
	 * *!* MUSS MANUELL ERWEITERT WERDEN *!*
	 */
	static String[] KATEGORIEN_PROJECTION_ALL = {
			KategorienEntry.COLUMN_NAME_ID,
			KategorienEntry.COLUMN_NAME_NAME,
			KategorienEntry.COLUMN_NAME_NAME_SHORT,
			KategorienEntry.COLUMN_NAME_ALLDAY,
			KategorienEntry.COLUMN_NAME_DAYPLUS,
			KategorienEntry.COLUMN_NAME_START,
			KategorienEntry.COLUMN_NAME_ENDE,
			KategorienEntry.COLUMN_NAME_GETEILT,
			KategorienEntry.COLUMN_NAME_GETEILT_START,
			KategorienEntry.COLUMN_NAME_GETEILT_ENDE,
			KategorienEntry.COLUMN_NAME_ERINNERUNG_1,
			KategorienEntry.COLUMN_NAME_ERINNERUNG_2,
			KategorienEntry.COLUMN_NAME_ORT,
			KategorienEntry.COLUMN_NAME_BESCHREIBUNG,
			KategorienEntry.COLUMN_NAME_SORT,
			KategorienEntry.COLUMN_NAME_SHOW_IN_UEBERSICHT,
			KategorienEntry.COLUMN_NAME_TERMIN_BRAUCH_ZEIT,
			KategorienEntry.COLUMN_NAME_KALENDER,
			KategorienEntry.COLUMN_NAME_KALENDER_KONTO,
			KategorienEntry.COLUMN_NAME_FARBE,
			KategorienEntry.COLUMN_NAME_ARCHIV,
			KategorienEntry.COLUMN_NAME_KALENDER_SYNC_TYP,
			KategorienEntry.COLUMN_NAME_DELETE_STATE,
			KategorienEntry.COLUMN_NAME_ALLDAY_DAYS,
			KategorienEntry.COLUMN_NAME_WEEKEND_COUNTER
	};
}
