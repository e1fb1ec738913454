/*
 * Defines the SQLite schema for the notes table: the table name, column names, the create
 * statement and a projection. The index constants follow the projection order, so a cursor built
 * with it can be read by position.
 */
package de.galrimex.Arbeitskalender.Notes;

import android.provider.BaseColumns;

public class NotesContract {

	public static final String DATABASE_TABLE_NOTITZ = "notes";

	static abstract class NotesEntry implements BaseColumns {

		static final String NOTE_ROW_ID = "id";
		static final String NOTE_ROW_EVENT_ID = "eventid";
		static final String NOTE_ROW_DATE_ADD = "dateadd";
		static final String NOTE_ROW_TEXT = "text";

	}

	public static final String SQL_CREATE_TABLE_NOTE =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NOTITZ
					+ " (" +
					NotesEntry.NOTE_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					NotesEntry.NOTE_ROW_EVENT_ID + " LONG NOT NULL," +
					NotesEntry.NOTE_ROW_DATE_ADD + " LONG," +
					NotesEntry.NOTE_ROW_TEXT + " TEXT);";


	/**
	 * These positions match the order of NOTE_PROJECTION_ALL below; change both together.
	 */
	public static final int NOTE_IDX_ID = 0;
	public static final int NOTE_IDX_EVENT_ID = 1;
	public static final int NOTE_IDX_DATE_ADD = 2;
	public static final int NOTE_IDX_TEXT = 3;

	static final String[] NOTE_PROJECTION_ALL = {NotesEntry.NOTE_ROW_ID
			, NotesEntry.NOTE_ROW_EVENT_ID
			, NotesEntry.NOTE_ROW_DATE_ADD
			, NotesEntry.NOTE_ROW_TEXT};

}
