/*
 * Stores and loads Sollstunden objects in the table defined by SollstundenContract. Reads are
 * keyed by year and writes by row id. getSollStunden gets its cursor from SollstundenAll and maps
 * columns by position onto a new object. SollstundenInsertUpdate chooses update or insert from the
 * object's _id. Each method opens the database into the shared db field and closes it before
 * returning. SollstundenTyp and SollAktiv look only at the mode of the first row in the table,
 * whatever its year.
 */
package de.galrimex.Arbeitskalender.Sollstunden;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Sollstunden.SollstundenContract.SollstundenEntry;

public class SollstundenDB extends DB {
    // sqlite DB
	private SQLiteDatabase db;

	public SollstundenDB(Context context) {
		super(context);
	}

	/**
	 * Returns the number of rows in the table. It returns 0 when the table is empty or when the
	 * query throws, because the exception is only printed.
	 */
	public int getCount() {

		// Get database
		db = getReadableDatabase();

		Cursor c = null;
		Integer mAccZeile = 0;
		try {

			c = db.query(SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN, null, null, null, null,
					null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					mAccZeile = c.getCount();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();

		}
		return mAccZeile;
	}

	/**
	 * Returns null when no row has the given year. If several rows do, only the first is used. If
	 * an exception is thrown while reading, the partly filled object is returned instead of null.
	 */
	public Sollstunden getSollStunden(int jahr) {
		Sollstunden soll = new Sollstunden(jahr);
		Cursor c = null;
		try {

			c = SollstundenAll(jahr);
			if ((c != null) && c.moveToFirst()) {

				// Each index follows the order of SollstundenContract.SOLLSTUNDEN_PROJECTION, from
				// id at 0 to year at 27.
				soll._id = c.getInt(0);
				soll.hours_id = c.getInt(1);
				soll.mode = c.getInt(2);

				soll.stn_1 = c.getInt(3);
				soll.stn_2 = c.getInt(4);
				soll.stn_3 = c.getInt(5);
				soll.stn_4 = c.getInt(6);
				soll.stn_5 = c.getInt(7);
				soll.stn_6 = c.getInt(8);
				soll.stn_7 = c.getInt(9);
				soll.stn_8 = c.getInt(10);
				soll.stn_9 = c.getInt(11);
				soll.stn_10 = c.getInt(12);
				soll.stn_11 = c.getInt(13);
				soll.stn_12 = c.getInt(14);

				soll.min_1 = c.getInt(15);
				soll.min_2 = c.getInt(16);
				soll.min_3 = c.getInt(17);
				soll.min_4 = c.getInt(18);
				soll.min_5 = c.getInt(19);
				soll.min_6 = c.getInt(20);
				soll.min_7 = c.getInt(21);
				soll.min_8 = c.getInt(22);
				soll.min_9 = c.getInt(23);
				soll.min_10 = c.getInt(24);
				soll.min_11 = c.getInt(25);
				soll.min_12 = c.getInt(26);

				// Overwrites the constructor's year with the stored one; both are equal because
				// the query filtered on it.
				soll.jahr = c.getInt(27);

			} else {
				soll = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			// db was set by SollstundenAll. If that call threw before assigning it, this closes
			// whatever handle an earlier call left in the field.
			db.close();
		}
		return soll;
	}

	/**
	 * Leaves the returned cursor and the database open; the caller must close both, as
	 * getSollStunden does. The year is passed as a string argument bound to the ? placeholder.
	 */
	Cursor SollstundenAll(int jahr) {

		// Get database
		db = getReadableDatabase();

        return db.query(SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN,
				SollstundenContract.SOLLSTUNDEN_PROJECTION,
				SollstundenEntry.SOLL_ABRECHNUNGS_JAHR + "=?", // The
																// columns
																// for the
																// WHERE
																// clause
				new String[] { Integer.toString(jahr) }, // The values for
															// the WHERE
															// clause
				null,
				null,
				null);
	}

	/**
	 * Returns the mode of the first row the query yields, with no year filter. It returns -1, the
	 * value of MODE_OFF, when the table is empty or the query fails.
	 */
	public int SollstundenTyp() {

		// Get database
		db = getReadableDatabase();
		int ret = -1;
		Cursor c = null;
		try {

			c = db.query(SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN,
					new String[] { SollstundenEntry.SOLL_MODE }, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getInt(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();

		}
		return ret;
	}

	/**
	 * No _ID is put into values, so an insert lets the database assign the id and an update keeps
	 * the existing one.
	 */
	void SollstundenInsertUpdate(Sollstunden soll) {

		// Get database
		db = getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(SollstundenEntry.SOLL_HOURS_ID, soll.hours_id);
		values.put(SollstundenEntry.SOLL_MODE, soll.mode);

		values.put(SollstundenEntry.SOLL_STN_1, soll.stn_1);
		values.put(SollstundenEntry.SOLL_STN_2, soll.stn_2);
		values.put(SollstundenEntry.SOLL_STN_3, soll.stn_3);
		values.put(SollstundenEntry.SOLL_STN_4, soll.stn_4);

		values.put(SollstundenEntry.SOLL_STN_5, soll.stn_5);
		values.put(SollstundenEntry.SOLL_STN_6, soll.stn_6);
		values.put(SollstundenEntry.SOLL_STN_7, soll.stn_7);
		values.put(SollstundenEntry.SOLL_STN_8, soll.stn_8);

		values.put(SollstundenEntry.SOLL_STN_9, soll.stn_9);
		values.put(SollstundenEntry.SOLL_STN_10, soll.stn_10);
		values.put(SollstundenEntry.SOLL_STN_11, soll.stn_11);
		values.put(SollstundenEntry.SOLL_STN_12, soll.stn_12);

		values.put(SollstundenEntry.SOLL_MIN_1, soll.min_1);
		values.put(SollstundenEntry.SOLL_MIN_2, soll.min_2);
		values.put(SollstundenEntry.SOLL_MIN_3, soll.min_3);
		values.put(SollstundenEntry.SOLL_MIN_4, soll.min_4);

		values.put(SollstundenEntry.SOLL_MIN_5, soll.min_5);
		values.put(SollstundenEntry.SOLL_MIN_6, soll.min_6);
		values.put(SollstundenEntry.SOLL_MIN_7, soll.min_7);
		values.put(SollstundenEntry.SOLL_MIN_8, soll.min_8);

		values.put(SollstundenEntry.SOLL_MIN_9, soll.min_9);
		values.put(SollstundenEntry.SOLL_MIN_10, soll.min_10);
		values.put(SollstundenEntry.SOLL_MIN_11, soll.min_11);
		values.put(SollstundenEntry.SOLL_MIN_12, soll.min_12);

		values.put(SollstundenEntry.SOLL_ABRECHNUNGS_JAHR, soll.jahr);

		// Update an existing row, otherwise insert a new one
		String table = SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN;
		// An object loaded by getSollStunden carries its stored id and is updated in place; a new
		// object still has -1 and becomes a new row.
		if (soll._id != -1) {
            db.update(table,
                    values,
                    SollstundenEntry._ID + "=?", // The columns for the WHERE
                    // clause
                    new String[] { Integer.toString(soll._id) } // The values for
                    // the
                    // WHERE

            );
        } else {
            db.insert(table,
                    null,
                    values);
        }
		db.close();
	}

	/**
	 * Deletes by row id, not by year. An id that matches no row deletes nothing and raises no
	 * error.
	 */
	void SollstundenDelete(int soll_id) {

		// Get database
		db = getWritableDatabase();
		String table = SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN;
		db.delete(table, // Table
				SollstundenEntry._ID + "=?", // The columns for the WHERE
												// clause
				new String[] { Integer.toString(soll_id) } // The values
																	// for the
																	// WHERE
																// clause
		);

		db.close();
	}
	
	/**
	 * True when the first row's mode is anything other than MODE_OFF. It is false for an empty
	 * table or a failed query, so having no stored targets counts as inactive.
	 */
	public boolean SollAktiv() {

		// Get database
		db = getReadableDatabase();
		boolean ret = false;
		Cursor c = null;
		try {

			c = db.query(SollstundenContract.DATABASE_TABLE_SOLLSTUNDEN,
					new String[] { SollstundenEntry.SOLL_MODE }, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					ret = !(c.getInt(0) == Sollstunden.MODE_OFF);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			db.close();

		}
		return ret;
	}
}
