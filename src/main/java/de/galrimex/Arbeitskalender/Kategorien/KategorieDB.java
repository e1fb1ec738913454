/*
 * Reads and writes rows of the categories table through the database helper inherited from DB,
 * turning them into names, IDs, colours, cursors or Kategorie objects. Erasing or purging a
 * category also removes its hours and alarm rows. The methods keep the handle they open in the
 * shared db field, and most close it before returning, so each call replaces the handle left by
 * the previous one. Kategorie and KategorieAll return open cursors and leave db open for the
 * caller to finish with. Sort order and whether the calendar columns are read or written come from
 * appPref, and when MainActivity.gLIZENZ_VERSION is 1 the list methods stop after two categories.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.MainActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import java.util.ArrayList;

public class KategorieDB extends DB {

    /**
     * Supplies the ORDER BY string for list queries and the expert flag that decides whether the
     * calendar columns are read and written; null when the first constructor could not build it.
     */
    private AppPreferences appPref;
    /**
     * Holds the handle from the most recent getReadableDatabase or getWritableDatabase call; each
     * method overwrites it before use.
     */
    private SQLiteDatabase db;

    /**
     * Builds the preferences from the application context rather than the given one; any exception
     * while doing so leaves appPref null instead of failing construction.
     */
    public KategorieDB(Context context){
        super(context);

        try {
            appPref = new AppPreferences(context.getApplicationContext());
        } catch (Exception e){
            appPref = null;
        }
    }

    /**
     * Uses the given preferences as is; passing null gives the same state as a failed build in the
     * other constructor.
     */
    public KategorieDB(Context context, AppPreferences appP){
        super(context);
        appPref = appP;
    }

    /**
     * Returns short_name of the first row whose name matches exactly, or an empty string when none
     * matches or the query fails.
     */
    public String getKategorieShortName(String Name) {

        Cursor cursor = null;
        String Ret = "";

        // Opened outside the try so the finally block can close it; a failure to open propagates
        // to the caller.
        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"short_name"},
                    "name=?", new String[]{Name},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Returns the _id of the first row with this name, or -1 when there is none or the query
     * fails, so -1 serves as the not-found value.
     */
    public int getKategorieID(String Name) {

        Cursor cursor = null;
        int Ret = -1;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"_id"},
                    "name=?", new String[]{Name},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Lists the names of every row, including archived and delete-marked ones, in the configured
     * sort order. Example: with five rows and gLIZENZ_VERSION 1, count drops from 5 to 2, so only
     * the first two sorted names are returned. An empty table or a failed query yields an empty
     * list, never null.
     */
    public ArrayList<String> KategorieNamesAsList() {

        ArrayList<String> Ret = new ArrayList<>();
        Cursor cursor = null;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"name"},
                    null, null,
                    null, null, appPref.getKategorienSort());

            // moveToFirst is false on an empty result, which skips the loop; inside the loop each
            // read is followed by one moveToNext so every index gets the next row.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();

                // the license version only lists the first two categories
                if(MainActivity.gLIZENZ_VERSION == 1 && cursor.getCount() > 2) {
                    count = 2;
                }

                for (int i = 0; i < count; i++) {
                    Ret.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Unlike KategorieNamesAsList, keeps only rows with delete_state 0 and kat_archiv 0 and
     * applies no two-row cap; returns null rather than an empty array when nothing matches or the
     * query fails.
     */
    public String[] getKategorieNamesList() {

        Cursor cursor = null;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"name"},
                    "delete_state=? AND kat_archiv=?",
                    new String[]{Integer.toString(0), Integer.toString(0)},
                    null, null, appPref.getKategorienSort());

            if (cursor != null && cursor.moveToFirst()) {
                String[] Ret = new String[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    Ret[i] = cursor.getString(0);
                    cursor.moveToNext();
                }
                // Returning here still runs the finally block, so cursor and database are closed
                // before the array reaches the caller.
                return Ret;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return null;
    }

    /**
     * Looks up the name by _id; an unknown ID or a failed query gives an empty string.
     */
    public String getKategorieTitle(int ID) {

        Cursor cursor = null;
        String Ret = "";

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"name"},
                    "_id=?", new String[]{Integer.toString(ID)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * An unknown ID or a failed query returns Color.RED, whereas the name-based overload below
     * falls back to 0.
     */
    public int getKategorieColor(int ID) {

        Cursor cursor = null;
        int Ret = Color.RED;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"farbe"},
                    "_id=?", new String[]{Integer.toString(ID)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Colour lookup by name; returns 0 when no row matches, which callers cannot tell apart from a
     * stored colour of 0.
     */
    public int getKategorieColor(String Name) {

        Cursor cursor = null;
        int Ret = 0;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", new String[]{"farbe"},
                    "name=?", new String[]{Name},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Orders by _id descending with limit "1" and returns the first column of that single row, or
     * 0 for an empty table or a failed query. The selection "_id" keeps only rows whose _id passes
     * SQLite's truth test, that is, non-zero and non-null.
     */
    int getLastKategorieID() {

        Cursor cursor = null;
        int Ret = 0;

        db = this.getReadableDatabase();

        try {
            cursor = db.query("categories", null,
                    "_id", null,
                    null, null, "_id DESC", "1");

            if (cursor != null && cursor.moveToFirst()) {

                Ret = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return Ret;
    }

    /**
     * Counts the rows KategorieAll returns for the same arguments, so the two-row cap and the
     * meaning of archiv 2 apply here too; gives 0 when there are none.
     */
    public int KategorienCount(int archiv, int additional) {

        int Ret = 0;
        Cursor cursor = null;

        try {
            // KategorieAll opens and stores its own handle in db, so the finally block closes that
            // one.
            db = this.getReadableDatabase();
            cursor = KategorieAll(archiv, additional);

            if (cursor != null && cursor.moveToFirst()) {
                Ret = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if(db != null) {
                db.close();
            }
        }

        return Ret;
    }

    /**
     * archiv 2 selects every row with delete_state 0 and ignores additional; any other archiv
     * filters on kat_archiv = archiv and delete_state = additional. With gLIZENZ_VERSION 1 the
     * query has no ORDER BY and a limit of 2; otherwise it sorts by the preference and has no
     * limit. The database stays open for the returned cursor, and a query failure propagates
     * because nothing here catches it.
     */
    public Cursor KategorieAll(int archiv, int additional) {

        Cursor Ret;
        String sorting = appPref.getKategorienSort();
        db = this.getReadableDatabase();

        if(MainActivity.gLIZENZ_VERSION == 1) {
            if (archiv == 2) {

                Ret = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "delete_state=?",
                        new String[]{Integer.toString(0)},
                        null, null, null, Integer.toString(2));
            } else {

                Ret = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "kat_archiv=? AND delete_state=?",
                        new String[]{Integer.toString(archiv), Integer.toString(additional)},
                        null, null, null, Integer.toString(2));
            }
        } else {
            if(archiv == 2) {
                Ret = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "delete_state=?",
                        new String[]{Integer.toString(0)},
                        null, null, sorting, null);
            } else {
                Ret = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "kat_archiv=? AND delete_state=?",
                        new String[]{Integer.toString(archiv), Integer.toString(additional)},
                        null, null, sorting, null);
            }
        }

        return Ret;
    }

    /**
     * Returns an open cursor over all KATEGORIEN_PROJECTION_ALL columns of rows named Name and
     * leaves db open; the caller closes the cursor, as KategorieAsKategorie does.
     */
    public Cursor Kategorie(String Name) {
        Cursor Ret;

        db = this.getReadableDatabase();

        Ret = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                "name=?", new String[]{Name},
                null, null, null);

        return Ret;
    }

    /**
     * Purges every row whose delete_state is 1, the value deleteKategorie stores when called with
     * Delete 1 and erase false. For each _id it deletes the category row and then its hours and
     * alarm rows; an exception is printed and ends the loop, and rows already removed stay
     * removed.
     */
    public void KategorienDeleteAllWithDeleteState() {
        Cursor cursor = null;

        db = this.getWritableDatabase();

        try {
            cursor = db.query("categories", new String[]{"_id"},
                    "delete_state=?",
                    new String[]{Integer.toString(1)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                for (int i = 0; i < cursor.getCount(); i++) {
                    db.delete("categories", "_id=?",
                            new String[]{Integer.toString(cursor.getInt(0))});

                    // The category's counters and alarm rows go with it.
                    db.delete("hours", "kategorie_id=?",
                            new String[]{Integer.toString(cursor.getInt(0))});

                    db.delete("alarm", "kategorie_id=?",
                            new String[]{Integer.toString(cursor.getInt(0))});

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }
    }

    /**
     * Fills a Kategorie from the first row named Name by column position in
     * KATEGORIEN_PROJECTION_ALL, so reordering that projection changes which field each index
     * fills; index 22 is not read. Returns null when the cursor is null or no row matches, and the
     * partly filled object when reading throws.
     */
    public Kategorie KategorieAsKategorie(String Name) {
        Cursor cursor;
        Kategorie Ret = new Kategorie();

        cursor = Kategorie(Name);

        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {
                    // moveToFirst at the end of each pass keeps the cursor on the first row, so
                    // when several rows share the name, the fields come from the first one.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Ret.ID = cursor.getInt(0);
                        Ret.Name = cursor.getString(1);
                        Ret.Name_Kurz = cursor.getString(2);
                        Ret.AllDay = cursor.getInt(3);
                        Ret.DayPlus = cursor.getInt(4);
                        Ret.Start = cursor.getLong(5);
                        Ret.Ende = cursor.getLong(6);
                        Ret.Geteilt = cursor.getInt(7);
                        Ret.Start_geteilt = cursor.getLong(8);
                        Ret.Ende_geteilt = cursor.getLong(9);
                        Ret.Alarm_1 = cursor.getInt(10);
                        Ret.Alarm_2 = cursor.getInt(11);
                        Ret.Ort = cursor.getString(12);
                        Ret.Beschreibung = cursor.getString(13);
                        Ret.Sort = cursor.getInt(14);
                        Ret.Show_in_Uebersicht = cursor.getInt(15);
                        Ret.Verfuegbarkeit = cursor.getInt(16);

                        // The three calendar columns are copied only in expert mode; otherwise
                        // those fields keep whatever a new Kategorie starts with.
                        if(appPref.getCalendarExpert()) {
                            Ret.Kalender = cursor.getString(17);
                            Ret.KalenderKonto = cursor.getString(18);
                            Ret.KalenderSyncTyp = cursor.getString(21);
                        }

                        Ret.Farbe = cursor.getInt(19);
                        Ret.Archiv = cursor.getInt(20);
                        Ret.Allday_Days = cursor.getInt(23);
                        Ret.Weekend_Counter = cursor.getInt(24);
                        cursor.moveToFirst();
                    }
                    cursor.close();
                    db.close();
                    return Ret;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return Ret;
            }
            cursor.close();
            db.close();
        }
        return null;
    }

    /**
     * Finds the row named OldName and updates it, returning its _id, or inserts a new row when
     * none exists, returning db.insert's row ID, which is -1 on failure. k.ID is never written, so
     * an inserted row gets a fresh _id. Renaming works by passing the old name with k.Name set to
     * the new one.
     */
    long KategorieUpdateOrInsert(String OldName,Kategorie k) {
        long Ret= -1;
        Cursor cursor = null;
        long row_id = -1;

        db = this.getWritableDatabase();

        try {
            cursor = db.query("categories", new String[]{"_id"},
                    "name=?",
                    new String[]{OldName},
                    null, null, null);
            // If the query itself fails, row_id stays -1 and the values below are inserted as a
            // new row.
            if (cursor.moveToFirst()) {
                row_id = cursor.getInt(0);
            } else {
                row_id = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        // weekend_counter and delete_state are not in these values, so an update keeps the stored
        // ones and an insert leaves them to the table's defaults.
        ContentValues cv = new ContentValues();
        cv.put("alarm_1", k.Alarm_1);
        cv.put("alarm_2", k.Alarm_2);
        cv.put("allday", k.AllDay);
        cv.put("dayplus", k.DayPlus);
        cv.put("beschreibung", k.Beschreibung);
        cv.put("buchen", k.Verfuegbarkeit);
        cv.put("ende", k.Ende);
        cv.put("farbe", k.Farbe);
        cv.put("geteilt", k.Geteilt);
        cv.put("ende_get", k.Ende_geteilt);
        cv.put("start_get", k.Start_geteilt);
        cv.put("short_name", k.Name_Kurz);
        cv.put("ort", k.Ort);
        cv.put("start", k.Start);
        cv.put("sort", k.Sort);
        cv.put("show", k.Show_in_Uebersicht);
        cv.put("kat_archiv", k.Archiv);
        cv.put("allday_days", k.Allday_Days);

        // Without expert mode the calendar columns are left out, so an update does not overwrite
        // the stored calendar, account and sync type.
        if(appPref.getCalendarExpert()) {
            cv.put("kat_kalender", k.Kalender);
            cv.put("kat_kalender_konto", k.KalenderKonto);
            cv.put("kat_kalender_synctyp", k.KalenderSyncTyp);
        }

        if (row_id == -1) {
            cv.put("name", k.Name);
            Ret =  db.insert("categories", null, cv);

            db.close();
            return Ret;

        } else {
            cv.put("name", k.Name);
            db.update("categories", cv,
                    "_id=?",
                    new String[]{Long.toString(row_id)});

            db.close();
            return row_id;
        }
    }

    /**
     * Sets kat_archiv for one _id; an ID with no row updates nothing, and any database error
     * propagates since there is no try block.
     */
    void setKategorieArchivState(int id, int Archiv) {

        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("kat_archiv", Archiv);

        db.update("categories", cv,
                "_id=?",
                new String[]{Integer.toString(id)});

        db.close();
    }

    /**
     * Follows the same pattern as setKategorieArchivState, but for the show column.
     */
    public void setKategorieOverviewState(int id, int kOverview) {

        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("show", kOverview);

        db.update("categories", cv,
                "_id=?",
                new String[]{Integer.toString(id)});

        db.close();
    }

    /**
     * oldNew 2 takes every archive state, and any other value filters on kat_archiv = oldNew; add
     * always filters delete_state. Unlike KategorieAll, the query is sorted even when
     * gLIZENZ_VERSION is 1, and the two-row cap is applied while reading, so it keeps the first
     * two in preference order.
     */
    public ArrayList<Kategorie> KategorieListAsArrayList(int add, int oldNew) {

        String sorting = appPref.getKategorienSort();

        db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Kategorie> Ret = new ArrayList<>();

        try {

            if(oldNew == 2) {
                cursor = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "delete_state=?",
                        new String[]{Integer.toString(add)},
                        null, null, sorting);
            } else {
                cursor = db.query("categories", KategorienContract.KATEGORIEN_PROJECTION_ALL,
                        "delete_state=? AND kat_archiv=?",
                        new String[]{Integer.toString(add), Integer.toString(oldNew)},
                        null, null, sorting);
            }

            if (cursor != null && cursor.moveToFirst()) {

                int count = cursor.getCount();

                // the license version only lists the first two categories
                if(MainActivity.gLIZENZ_VERSION == 1 && cursor.getCount() > 2) {
                    count = 2;
                }

                // Uses the same column-to-field mapping as KategorieAsKategorie, but moveToNext
                // advances so each Kategorie comes from its own row.
                for (int i = 0; i < count; i++) {

                    Kategorie kat = new Kategorie();

                    kat.ID = cursor.getInt(0);
                    kat.Name = cursor.getString(1);
                    kat.Name_Kurz = cursor.getString(2);
                    kat.AllDay = cursor.getInt(3);
                    kat.DayPlus = cursor.getInt(4);
                    kat.Start = cursor.getLong(5);
                    kat.Ende = cursor.getLong(6);
                    kat.Geteilt = cursor.getInt(7);
                    kat.Start_geteilt = cursor.getLong(8);
                    kat.Ende_geteilt = cursor.getLong(9);
                    kat.Alarm_1 = cursor.getInt(10);
                    kat.Alarm_2 = cursor.getInt(11);
                    kat.Ort = cursor.getString(12);
                    kat.Beschreibung = cursor.getString(13);
                    kat.Sort = cursor.getInt(14);
                    kat.Show_in_Uebersicht = cursor.getInt(15);
                    kat.Verfuegbarkeit = cursor.getInt(16);

                    if(appPref.getCalendarExpert()) {
                        kat.Kalender = cursor.getString(17);
                        kat.KalenderKonto = cursor.getString(18);
                        kat.KalenderSyncTyp = cursor.getString(21);
                    }

                    kat.Farbe = cursor.getInt(19);
                    kat.Archiv = cursor.getInt(20);
                    kat.Allday_Days = cursor.getInt(23);
                    kat.Weekend_Counter = cursor.getInt(24);
                    Ret.add(kat);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }
        return Ret;
    }

    /**
     * A negative id changes nothing. erase removes the category and its hours and alarm rows
     * (kategorie_id). Otherwise only delete_state is set to Delete, leaving the row for
     * KategorienDeleteAllWithDeleteState.
     */
    void deleteKategorie(int id, int Delete, boolean erase) {

        // The database is opened and closed even when id is negative and nothing changes.
        db = this.getWritableDatabase();

        if (id >= 0) {

            if(erase) {
                db.delete("categories", "_id=?",
                        new String[]{Integer.toString(id)});

                db.delete("hours", "kategorie_id=?",
                        new String[]{Integer.toString(id)});

                db.delete("alarm", "kategorie_id=?",
                        new String[]{Integer.toString(id)});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("delete_state", Delete);
                db.update("categories", cv,
                        "_id=?",
                        new String[]{Integer.toString(id)});
            }
        }

        db.close();
    }

    /**
     * Updates sort on every row carrying this name, not by _id.
     */
    void changeKategorieSort(String Name, int Sort) {

        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("sort", Sort);
        db.update("categories", cv,
                "name=?", new String[]{Name});

        db.close();
    }

    /**
     * Copies the stored fields of Cat into a category named NewName. If NewName does not exist, a
     * new row with a fresh _id is inserted; if it does exist, that row is overwritten with Cat's
     * values. weekend_counter and delete_state are not part of the write.
     */
    void copyKategorie(String Cat, String NewName) {
        Kategorie kat = KategorieAsKategorie(Cat);
        kat.Name = NewName;
        KategorieUpdateOrInsert(kat.Name,kat);
    }

    /**
     * Changes the name on every row named OldName; hours and alarm rows are tied to categories by
     * kategorie_id, so they keep pointing at the same category.
     */
    void renameKategorie(String OldName, String NewName) {
        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", NewName);

        db.update("categories", cv,
                "name=?", new String[]{OldName});

        db.close();
    }

    /**
     * Writes kat_kalender_synctyp regardless of expert mode; errors are printed and the database
     * is still closed.
     */
    public void KategorieUpdateSyncType(int id, String Type) {

        db = this.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("kat_kalender_synctyp", Type);
            db.update("categories", cv,
                    "_id=?",
                    new String[]{Integer.toString(id)});

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.close();
    }

    /**
     * The only method here that writes weekend_counter, which KategorieUpdateOrInsert leaves
     * untouched; it handles errors the same way as KategorieUpdateSyncType.
     */
    public void KategorieUpdateWeekendeCounter(int id, int Counter) {

        db = this.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("weekend_counter", Counter);

            db.update("categories", cv,
                    "_id=?",
                    new String[]{Integer.toString(id)});

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.close();
    }
}
