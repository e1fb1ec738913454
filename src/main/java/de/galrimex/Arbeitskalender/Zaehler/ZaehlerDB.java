/*
 * Reads and writes counter rows in the hours table, building one of the Zaehler subtypes from each
 * row according to its aktiv_type and turning a subtype back into ContentValues when it is saved.
 * Several subtypes share physical columns, so one column can hold a 1/0 flag for one type and a
 * plain int for another; the readers and insertOrUpdateZaehler must keep the same mapping. Methods
 * that return an object, a list or a count copy what they need and close the cursor and the
 * database before returning. Methods that return a Cursor leave both open for the caller. The list
 * cursors hide rows whose delete_state is not 0.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;

import java.util.ArrayList;

/**
 * Gets its database handles through the inherited getReadableDatabase and getWritableDatabase, and
 * queries only the hours table.
 */
public class ZaehlerDB extends DB {
    /**
     * Shared handle that is reassigned at the start of every method, so it only ever points at the
     * database opened by the most recent call.
     */
    private SQLiteDatabase db;


    /**
     * Only passes the context on to DB.
     */
    public ZaehlerDB(Context context) {
        super(context);
    }

    /**
     * Counts rows whose aktiv_type is one of the three listed types, across every category and
     * regardless of delete_state, so weekend and standard pause rows are not counted.
     */
    public int getCount()
    {
        db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("hours",null, "aktiv_type=? OR aktiv_type=? OR aktiv_type=?", new String[]{String.valueOf(Zaehler.HOUR_TYPE_NORMAL), String.valueOf(Zaehler.HOUR_TYPE_NORMAL_EXT), String.valueOf(Zaehler.HOUR_TYPE_COUNTDOWN)},null,null,null);
            // moveToFirst fails on an empty result, so zero matches fall through to return 0; when
            // a count is returned, the finally block still runs afterwards and closes the cursor
            // and the database.
            if(cursor != null && cursor.moveToFirst())
            {
                return cursor.getCount();
            }
        }
        catch (Exception e)
        {
            // A failing query is only logged and the method then reports 0, so a caller cannot
            // tell an error from an empty table.
            e.printStackTrace();
        }
        finally {
            if(cursor != null)
                cursor.close();
            db.close();
        }
        return 0;
    }

    /**
     * Counts every row of one category, whatever its type or delete_state, so standard pause rows
     * and rows marked as deleted are included.
     */
    public int getCount(int kategorie) {
        db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("hours",null, "kategorie_id=?", new String[]{Integer.toString(kategorie)}, null,null,null);
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null) cursor.close();
            db.close();
        }
        return 0;
    }

    public Cursor getZaehlerCursor(int kategorieID) {
        db = getReadableDatabase();
        // Unfiltered and unordered cursor for one category, including rows marked as deleted. The
        // caller owns the cursor and must close it; this method does not close the database.
        return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "kategorie_id=?", new String[]{Integer.toString(kategorieID)}, null, null, null);
    }


    /**
     * This is the cursor behind getZaehlerList. A kategorieID of -1 means all categories and drops
     * standard pause rows, while a real category keeps whatever types it contains.
     */
    public Cursor getZaehlerCurcor(int kategorieID)
    {
        db = getReadableDatabase();
       if(kategorieID == -1) {

           // Both branches keep only delete_state 0 and sort by aktiv_type so that rows of equal
           // type are adjacent, which the header marking in getZaehlerList depends on.
           return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "delete_state=? AND aktiv_type<>?", new String[]{"0", String.valueOf(Zaehler.HOUR_TYPE_STANDARD_PAUSE)}, null, null, "aktiv_type Collate NOCASE ASC");
       }

       else
           return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "kategorie_id=? AND delete_state=?", new String[]{Integer.toString(kategorieID), "0"}, null, null,"aktiv_type Collate NOCASE ASC");

    }



    /**
     * Same filters and order as getZaehlerCurcor, plus normal_aktiv = 1, the column that
     * setZaehlerState and insertOrUpdateZaehler write from isAktiv. The caller must close the
     * returned cursor.
     */
    public Cursor getZaehlerCursorAktive(int kategorieID) {
        db = getReadableDatabase();

        if(kategorieID == -1)
        {
            return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "delete_state=? AND aktiv_type<>? AND normal_aktiv=?", new String[]{"0", String.valueOf(Zaehler.HOUR_TYPE_STANDARD_PAUSE), "1"}, null, null, "aktiv_type Collate NOCASE ASC");
        }
        else
            return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "kategorie_id=? AND delete_state=? AND normal_aktiv=?", new String[]{Integer.toString(kategorieID), "0", "1"}, null, null, "aktiv_type Collate NOCASE ASC");
    }



    /**
     * Loads the first row that matches both category and type, and picks the subtype from the
     * requested type rather than from the stored column. Returns null when no row matches, when
     * type is none of the five handled values, or when the query throws.
     */
    Zaehler getZaehlerFromTypeAndKategorie(int kategorie, int type)
    {
        db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("hours",ZaehlerContract.ZAEHLER_PROJECTION, "kategorie_id=? AND aktiv_type=?", new String[] {Integer.toString(kategorie),Integer.toString(type)},null,null,null);

            // Only the first matching row is used; further rows with the same category and type
            // are ignored.
            if(cursor != null && cursor.moveToFirst())
            {
                // Normal
                if(type == Zaehler.HOUR_TYPE_NORMAL)
                {
                    ZaehlerTypeNormal returnZaehler = new ZaehlerTypeNormal();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                    returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                    returnZaehler.isStandardZuschlaege = (cursor.getInt(ZaehlerContract.INDEX_IS_ZUSCHLAG_STANDARD_AKTIV) == 1);
                    returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                    returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                    returnZaehler.ZeitPause = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    returnZaehler.ZeitUeber = cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.hour = cursor.getInt(ZaehlerContract.INDEX_TIME_HOUR);
                    returnZaehler.minute = cursor.getInt(ZaehlerContract.INDEX_TIME_MINUTE);
                    return returnZaehler;
                }
                // Extended
                if(type == Zaehler.HOUR_TYPE_NORMAL_EXT)
                {
                    ZaehlerTypeNormalExt returnZaehler = new ZaehlerTypeNormalExt();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                    returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                    returnZaehler.isPauseStandardAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_STANDARD_AKTIV) == 1);
                    returnZaehler.isStandardZuschlaege = (cursor.getInt(ZaehlerContract.INDEX_IS_ZUSCHLAG_STANDARD_AKTIV) == 1);
                    returnZaehler.Pause1Zeit = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    returnZaehler.Pause2Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME1);
                    returnZaehler.Pause3Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME2);
                    returnZaehler.Pause1Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN1);
                    returnZaehler.Pause2Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN2);
                    returnZaehler.Pause3Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN3);
                    returnZaehler.UeberAbWann = cursor.getLong(ZaehlerContract.INDEX_EXT_UEBER_WANN);
                    // isUeberAutomatisch shares the INDEX_TIME_UEBER column with ZeitUeber of the
                    // normal type, and only the value 1 reads as true. For example, a stored 30
                    // reads as false.
                    returnZaehler.isUeberAutomatisch = (cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER) == 1);
                    returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                    returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                    returnZaehler.ZusaetzlicheZeit = cursor.getInt(ZaehlerContract.INDEX_ZUSATZ_ZEIT);

                    return returnZaehler;
                }
                // Countdown
                if(type == Zaehler.HOUR_TYPE_COUNTDOWN)
                {
                    ZaehlerTypeContdown returnZaehler = new ZaehlerTypeContdown();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    // Abrechnung and Wert are read as raw ints through the indexes the normal type
                    // uses for its pause flag and pause time. insertOrUpdateZaehler writes them to
                    // normal_pause_akt and normal_pause_time, so an Abrechnung of 2 reads back as
                    // 2 and not as a boolean.
                    returnZaehler.Abrechnung = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                    returnZaehler.Wert = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    return returnZaehler;
                }
                // Wochenende Urlaub
                if(type == Zaehler.HOUR_TYPE_WEEKEND)
                {
                    ZaehlerTypeWeekend returnZaehler = new ZaehlerTypeWeekend();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    // WeekendType and WeekendMethode likewise reuse the pause-flag and money-flag
                    // indexes as plain ints, mirroring the normal_pause_akt and normal_money_aktiv
                    // columns that insertOrUpdateZaehler writes for weekend counters.
                    returnZaehler.WeekendType = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                    returnZaehler.WeekendMethode = cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV);
                    return returnZaehler;
                }

                // Standard pause
                if(type == Zaehler.HOUR_TYPE_STANDARD_PAUSE)
                {
                    // A standard pause is held in a ZaehlerTypeNormalExt, but this branch fills
                    // only the id, the active flag and the three pause slots. _id_kategorie, the
                    // money fields and the other flags keep the object's defaults.
                    ZaehlerTypeNormalExt returnZaehler = new ZaehlerTypeNormalExt();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.Pause1Zeit = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    returnZaehler.Pause2Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME1);
                    returnZaehler.Pause3Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME2);
                    returnZaehler.Pause1Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN1);
                    returnZaehler.Pause2Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN2);
                    returnZaehler.Pause3Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN3);
                    return returnZaehler;
                }

            }
        }
        catch (Exception e) {e.printStackTrace();}
        finally {
            if(cursor != null) cursor.close();
            db.close();}
        return null;
    }


    int getStandardPauseID()
    {
        db = getReadableDatabase();
        Cursor c = null;
        try
        {
            // Ignores category, so when several standard pause rows exist, the id comes from
            // whichever row the query returns first.
            c = db.query("hours", new String[]{"_id"}, "aktiv_type=?", new String[]{String.valueOf(Zaehler.HOUR_TYPE_STANDARD_PAUSE)},null,null,null);
            if(c != null && c.moveToFirst())
            {
                // Returns -1 when no row exists or the query fails. -1 is also the _id that
                // insertOrUpdateZaehler treats as an unsaved object.
                return c.getInt(0);
            }
        }
        catch (Exception e) {e.printStackTrace();}
        finally {
            if(c != null) c.close();
            db.close();}
        return -1;
    }

    ZaehlerTypeNormalExt getStandardPause()
    {
        db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // Fills the same trimmed field set as the standard pause branch of
            // getZaehlerFromTypeAndKategorie.
            cursor = db.query("hours",ZaehlerContract.ZAEHLER_PROJECTION, "aktiv_type=?", new String[] {Integer.toString(Zaehler.HOUR_TYPE_STANDARD_PAUSE)},null,null,null);

            if(cursor != null && cursor.moveToFirst())
            {
                ZaehlerTypeNormalExt returnZaehler = new ZaehlerTypeNormalExt();
                returnZaehler.Type = Zaehler.HOUR_TYPE_STANDARD_PAUSE;
                returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                returnZaehler.Pause1Zeit = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                returnZaehler.Pause2Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME1);
                returnZaehler.Pause3Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME2);
                returnZaehler.Pause1Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN1);
                returnZaehler.Pause2Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN2);
                returnZaehler.Pause3Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN3);
                return returnZaehler;
            }

        }
        catch (Exception e) {e.printStackTrace();}
        finally {
            if(cursor != null) cursor.close();
            db.close();}
        // On a miss or an error this returns a fresh ZaehlerTypeNormalExt with class defaults
        // instead of null, so callers get an object back in every case and cannot use a null check
        // to detect absence.
        return new ZaehlerTypeNormalExt();
    }



    // GET
    Zaehler getZaehler(int ZaehlerID)
    {
        // Looks up by primary key regardless of delete_state. Unlike
        // getZaehlerFromTypeAndKategorie, it chooses the subtype from the stored aktiv_type.
        db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("hours",ZaehlerContract.ZAEHLER_PROJECTION, "_id=?", new String[] {Integer.toString(ZaehlerID)},null,null,null);

            if(cursor != null && cursor.moveToFirst())
            {
                // The stored type drives the branch below. A row whose aktiv_type matches none of
                // the branches falls through to the default Zaehler at the end.
                int type = cursor.getInt(ZaehlerContract.INDEX_AKTIV_TYPE);

                // Normal
                if(type == Zaehler.HOUR_TYPE_NORMAL)
                {
                    ZaehlerTypeNormal returnZaehler = new ZaehlerTypeNormal();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                    returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                    returnZaehler.isStandardZuschlaege = (cursor.getInt(ZaehlerContract.INDEX_IS_ZUSCHLAG_STANDARD_AKTIV) == 1);
                    returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                    returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                    returnZaehler.ZeitPause = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    returnZaehler.ZeitUeber = cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.hour = cursor.getInt(ZaehlerContract.INDEX_TIME_HOUR);
                    returnZaehler.minute = cursor.getInt(ZaehlerContract.INDEX_TIME_MINUTE);
                    return returnZaehler;
                }
                // Extended and standard pause
                if(type == Zaehler.HOUR_TYPE_NORMAL_EXT || type == Zaehler.HOUR_TYPE_STANDARD_PAUSE)
                {
                    // Here a standard pause row gets the full extended mapping, including category
                    // and money fields, unlike the trimmed version returned by getStandardPause.
                    ZaehlerTypeNormalExt returnZaehler = new ZaehlerTypeNormalExt();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                    returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                    returnZaehler.isPauseStandardAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_STANDARD_AKTIV) == 1);
                    returnZaehler.isStandardZuschlaege = (cursor.getInt(ZaehlerContract.INDEX_IS_ZUSCHLAG_STANDARD_AKTIV) == 1);
                    returnZaehler.Pause1Zeit = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    returnZaehler.Pause2Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME1);
                    returnZaehler.Pause3Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME2);
                    returnZaehler.Pause1Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN1);
                    returnZaehler.Pause2Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN2);
                    returnZaehler.Pause3Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN3);
                    returnZaehler.UeberAbWann = cursor.getLong(ZaehlerContract.INDEX_EXT_UEBER_WANN);
                    returnZaehler.isUeberAutomatisch = (cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER) == 1);
                    returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                    returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                    returnZaehler.ZusaetzlicheZeit = cursor.getInt(ZaehlerContract.INDEX_ZUSATZ_ZEIT);

                    return returnZaehler;
                }
                // Countdown
                if(type == Zaehler.HOUR_TYPE_COUNTDOWN)
                {
                    ZaehlerTypeContdown returnZaehler = new ZaehlerTypeContdown();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.Abrechnung = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                    returnZaehler.Wert = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                    return returnZaehler;
                }
                // Wochenende Urlaub
                if(type == Zaehler.HOUR_TYPE_WEEKEND)
                {
                    ZaehlerTypeWeekend returnZaehler = new ZaehlerTypeWeekend();
                    returnZaehler.Type = type;
                    returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                    returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                    returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                    returnZaehler.WeekendType = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                    returnZaehler.WeekendMethode = cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV);
                    return returnZaehler;
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
        finally {
            if(cursor != null) cursor.close();
            db.close();}
        // No row, an unhandled type or an exception all yield a plain Zaehler with default fields,
        // never null.
        return new Zaehler();
    }



    // INSERT / UPDATE
    void insertOrUpdateZaehler(Zaehler zaehler)
    {
        // Saves one counter. Which columns are written depends on the runtime subtype, and whether
        // the row is inserted or updated depends on _id.
        db = getWritableDatabase();

        // Create the new row of values
        ContentValues values = new ContentValues();
        // These three columns are written for every subtype. On update, any column a branch below
        // does not write keeps its stored value; on insert, it gets the table default, and that
        // includes delete_state.
        values.put("aktiv_type", zaehler.Type);
        values.put("normal_aktiv", zaehler.isAktiv ? 1 : 0);
        values.put("kategorie_id",zaehler._id_kategorie);


        // Normal
        if(zaehler instanceof  ZaehlerTypeNormal)
        {
            // The normal type stores its flags explicitly as 1 or 0, which the readers compare
            // with 1.
            ZaehlerTypeNormal Daten = (ZaehlerTypeNormal) zaehler;
            values.put("normal_pause_akt", Daten.isPauseAktiv ? 1 : 0);
            values.put("normal_money_aktiv",Daten.isMoneyAktiv ? 1 : 0);
            values.put("zuschlag",Daten.isStandardZuschlaege ? 1 : 0);
            values.put("hour",Daten.hour);
            values.put("minute",Daten.minute);
            values.put("normal_pause_time",Daten.ZeitPause);
            values.put("normal_ueber_minute",Daten.ZeitUeber);
            values.put("nomral_money_n",Daten.MoneyNormal);
            values.put("nomral_money_u",Daten.MoneyUeber);
        }
        // Extended
        else if(zaehler instanceof  ZaehlerTypeNormalExt)
        {
            // Standard pause objects also take this branch, because they are ZaehlerTypeNormalExt
            // instances.
            ZaehlerTypeNormalExt Daten = (ZaehlerTypeNormalExt) zaehler;
            values.put("normal_pause_akt", Daten.isPauseAktiv ? 1 : 0);
            // These booleans are put as Boolean objects rather than 1 : 0. Android binds a Boolean
            // as 1 or 0, which matches the == 1 checks in the readers.
            values.put("standard",Daten.isPauseStandardAktiv);
            values.put("zuschlag",Daten.isStandardZuschlaege);
            values.put("normal_pause_time",Daten.Pause1Zeit);
            values.put("ext_pause_time1",Daten.Pause2Zeit);
            values.put("ext_pause_time2",Daten.Pause3Zeit);
            values.put("ext_pause_wann1",Daten.Pause1Wann);
            values.put("ext_pause_wann2",Daten.Pause2Wann);
            values.put("ext_pause_wann3",Daten.Pause3Wann);
            values.put("ext_ueber_wann",Daten.UeberAbWann);
            // isUeberAutomatisch goes into normal_ueber_minute, the column the normal type uses
            // for ZeitUeber, matching how the readers load it.
            values.put("normal_ueber_minute",Daten.isUeberAutomatisch);
            values.put("normal_money_aktiv",Daten.isMoneyAktiv ? 1 : 0);
            values.put("nomral_money_n",Daten.MoneyNormal);
            values.put("nomral_money_u",Daten.MoneyUeber);
            values.put("zusatz_zeit", Daten.ZusaetzlicheZeit);
        }
        // Countdown
        else if(zaehler instanceof  ZaehlerTypeContdown)
        {
            ZaehlerTypeContdown Daten = (ZaehlerTypeContdown) zaehler;

            // A countdown reuses the pause columns for its own values, so Abrechnung and Wert are
            // stored as raw ints and not as flags.
            values.put("normal_pause_akt",Daten.Abrechnung);
            values.put("normal_pause_time",Daten.Wert);
        }
        else if(zaehler instanceof  ZaehlerTypeWeekend)
        {
            ZaehlerTypeWeekend Daten = (ZaehlerTypeWeekend) zaehler;

            // A weekend counter stores its two settings in the pause and money flag columns as raw
            // ints.
            values.put("normal_pause_akt",Daten.WeekendType);
            values.put("normal_money_aktiv",Daten.WeekendMethode);
        }

        // JA, EINFUEGEN
        if(zaehler._id == -1)
        {
            // An _id of -1 marks an object that has not been stored yet. The row id returned by
            // insert is discarded, so the object still holds -1 afterwards.
            db.insert("hours", null, values);
        }
        else {
            // Any other _id updates that row. An id with no matching row changes nothing and adds
            // nothing.
            db.update("hours", values, "_id=?", new String[]{Integer.toString(zaehler._id)});
        }

        db.close();
    }


    /**
     * Builds the display list for a category, or for all categories when given -1, marking the
     * first item of each run of equal type as a header.
     */
    ArrayList<Zaehler> getZaehlerList(int kategorie) {
        db = getReadableDatabase();
        ArrayList<Zaehler> zList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Reads through getZaehlerCurcor, so rows marked as deleted are excluded and rows
            // arrive sorted by aktiv_type.
            cursor = getZaehlerCurcor(kategorie);
            if (cursor != null && cursor.moveToFirst()) {
                // lastType starts at -1, so the first handled row is always marked as a header.
                // After that a header appears only when the type changes. For example, sorted
                // types A, A, B mark the first and third items.
                int lastType = -1;

                // The loop runs getCount times and advances with moveToNext at the end of each
                // pass. Rows of a type that no branch handles are skipped without changing
                // lastType, as standard pause rows are when a real category is given.
                for (int x = 0; x < cursor.getCount(); x++)
                {
                    int type = cursor.getInt(ZaehlerContract.INDEX_AKTIV_TYPE);

                    // Normal
                    if (type == Zaehler.HOUR_TYPE_NORMAL)
                    {
                        ZaehlerTypeNormal returnZaehler = new ZaehlerTypeNormal();
                        returnZaehler.Type = type;
                        returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                        returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                        returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                        returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                        returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                        returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                        returnZaehler.ZeitPause = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                        returnZaehler.ZeitUeber = cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER);
                        returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                        returnZaehler.hour = cursor.getInt(ZaehlerContract.INDEX_TIME_HOUR);
                        returnZaehler.minute = cursor.getInt(ZaehlerContract.INDEX_TIME_MINUTE);

                        // Set Tag
                        if (lastType != type) {
                            returnZaehler.isHeader = true;
                            lastType = type;
                        }

                        zList.add(returnZaehler);
                    }
                   // Extended
                   else if (type == Zaehler.HOUR_TYPE_NORMAL_EXT) {
                        // The extended branch maps the same fields as getZaehler does for this
                        // type.
                        ZaehlerTypeNormalExt returnZaehler = new ZaehlerTypeNormalExt();
                        returnZaehler.Type = type;
                        returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                        returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                        returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                        returnZaehler.isMoneyAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV) == 1);
                        returnZaehler.isPauseAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV) == 1);
                        returnZaehler.isPauseStandardAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_STANDARD_AKTIV) == 1);
                        returnZaehler.isStandardZuschlaege = (cursor.getInt(ZaehlerContract.INDEX_IS_ZUSCHLAG_STANDARD_AKTIV) == 1);
                        returnZaehler.Pause1Zeit = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);
                        returnZaehler.Pause2Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME1);
                        returnZaehler.Pause3Zeit = cursor.getInt(ZaehlerContract.INDEX_EXT_PAUSE_TIME2);
                        returnZaehler.Pause1Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN1);
                        returnZaehler.Pause2Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN2);
                        returnZaehler.Pause3Wann = cursor.getLong(ZaehlerContract.INDEX_EXT_PAUSE_WANN3);
                        returnZaehler.UeberAbWann = cursor.getLong(ZaehlerContract.INDEX_EXT_UEBER_WANN);
                        returnZaehler.isUeberAutomatisch = (cursor.getInt(ZaehlerContract.INDEX_TIME_UEBER) == 1);
                        returnZaehler.MoneyNormal = cursor.getDouble(ZaehlerContract.INDEX_MONEY_N);
                        returnZaehler.MoneyUeber = cursor.getDouble(ZaehlerContract.INDEX_MONEY_U);
                        returnZaehler.ZusaetzlicheZeit = cursor.getInt(ZaehlerContract.INDEX_ZUSATZ_ZEIT);

                        // Set Tag
                        if (lastType != type) {
                            returnZaehler.isHeader = true;
                            lastType = type;
                        }

                        zList.add(returnZaehler);
                    }
                   // Countdown
                   else if (type == Zaehler.HOUR_TYPE_COUNTDOWN) {
                        // The countdown branch reuses the pause columns as raw ints, as in
                        // getZaehler.
                        ZaehlerTypeContdown returnZaehler = new ZaehlerTypeContdown();
                        returnZaehler.Type = type;
                        returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                        returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                        returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                        returnZaehler.Abrechnung = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                        returnZaehler.Wert = cursor.getInt(ZaehlerContract.INDEX_TIME_PAUSE);

                        // Set Tag
                        if (lastType != type) {
                            returnZaehler.isHeader = true;
                            lastType = type;
                        }

                        zList.add(returnZaehler);
                    }
                   // Wochenende Urlaub
                   else if (type == Zaehler.HOUR_TYPE_WEEKEND) {
                        // The weekend branch reuses the pause and money flag columns as raw ints,
                        // as in getZaehler.
                        ZaehlerTypeWeekend returnZaehler = new ZaehlerTypeWeekend();
                        returnZaehler.Type = type;
                        returnZaehler._id = cursor.getInt(ZaehlerContract.INDEX_ID);
                        returnZaehler._id_kategorie = cursor.getInt(ZaehlerContract.INDEX_KATEGORIE_ID);
                        returnZaehler.isAktiv = (cursor.getInt(ZaehlerContract.INDEX_IS_AKTIV) == 1);
                        returnZaehler.WeekendType = cursor.getInt(ZaehlerContract.INDEX_IS_PAUSE_AKTIV);
                        returnZaehler.WeekendMethode = cursor.getInt(ZaehlerContract.INDEX_IS_MONEY_AKTIV);

                        // Set Tag
                        if (lastType != type) {
                            returnZaehler.isHeader = true;
                            lastType = type;
                        }

                        zList.add(returnZaehler);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e){e.printStackTrace();}
        finally {
            // Closes the cursor obtained from getZaehlerCurcor, then the database. An exception
            // midway leaves zList holding the items built so far.
            if(cursor != null) cursor.close();
            db.close();}
        return zList;
    }


    // UPDATE
    void setZaehlerState(int zaehlerID, boolean state) {
        // Switches a counter on or off by writing 1 or 0 to normal_aktiv only. This is the column
        // getZaehlerCursorAktive and ZaehlerAllAktivType filter on.
        db = getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("normal_aktiv", state ? 1 : 0);
        // An id with no row updates nothing.
        db.update("hours",data,"_id=?", new String[] {Integer.toString(zaehlerID)});
        db.close();
    }



    // DELETE or mark as deleted
    void deleteZaehler(int zaehler, int deleteState, boolean immer) {
        // Negative ids, such as the -1 of an unsaved counter, are ignored.
        db = getWritableDatabase();

        if(zaehler >= 0)
        {
            if(immer)
            {
                // With immer set, the row is erased for good and cannot be restored through
                // delete_state.
                db.delete("hours", "_id=?", new String[]{Integer.toString(zaehler)});
            }
            else
            {
                ContentValues data = new ContentValues();
                data.put("delete_state", deleteState);
                // Otherwise only delete_state is written. The list cursors keep rows with
                // delete_state 0, so any other value hides the row, and passing 0 makes it visible
                // again.
                db.update("hours", data, "_id=?", new String[]{Integer.toString(zaehler)});
            }
            db.close();
        }
    }


    /**
     * Returns a cursor over the active rows of one type across all categories and any
     * delete_state, sorted by normal_pause_akt. For countdown rows that column holds Abrechnung,
     * and for weekend rows it holds WeekendType. The caller must close the cursor.
     */
    public Cursor ZaehlerAllAktivType(int Type)
    {
        db = getReadableDatabase();
        return db.query("hours", ZaehlerContract.ZAEHLER_PROJECTION, "aktiv_type=? AND normal_aktiv=?", new String[]{"" + Type, Integer.toString(1)}, null, null, "normal_pause_akt ASC");
    }


}
