/*
 * Loads the standard suggestion settings from the suggest table into a Suggest object. getSuggest
 * selects the rows whose zaehler_id equals Suggest.ZAEHLER_STANDARD_SUGGEST_ID and reads each one
 * at the fixed column positions from SuggestContract. It then copies the row into Weekend, Holiday
 * or Nightshift according to its mode. The cursor and database are closed in finally. A query or
 * read error is printed, and whatever was filled in before the error is still returned.
 */
package de.galrimex.Arbeitskalender.Suggest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.galrimex.Arbeitskalender.Database.DB;

public class SuggestDB extends DB {

    /**
     * Kept as a field but reopened on every getSuggest call and closed before the call returns, so
     * it holds no open connection between calls.
     */
    private SQLiteDatabase db;

    public SuggestDB(Context context) {
        super(context);
    }

    public Suggest getSuggest(){
        db = this.getReadableDatabase();

        Cursor c = null;
        Suggest myZuschlag = new Suggest();

        try {
            String where = SuggestContract.SuggestEntry.ZUSCHLAEGE_ZAEHLER_ID + "=?";
            // Suggest.ZAEHLER_STANDARD_SUGGEST_ID is -99, so the bound argument is the string
            // "-99".
            String[] whereArgs = { String.valueOf(Suggest.ZAEHLER_STANDARD_SUGGEST_ID)};
            c = db.query(SuggestContract.DATABASE_TABLE_SUGGEST, SuggestContract.ZUSCHLAEGE_PROJECTION, where, whereArgs, null, null, null);

            // With no matching rows the loop never runs, and the caller gets a Suggest whose
            // entries all keep their defaults, including _id -1.
            if ((c != null) && (c.moveToFirst())) {
                do {
                    // Set from every row, so when several rows match, the last row read decides
                    // isStandardActive.
                    myZuschlag.isStandardActive = c.getInt(SuggestContract.ZUSCHLAEGE_IDX_STANDARD_AKTIV) == 1;
                    // Each mode belongs to exactly one of the three if blocks below; for example
                    // 22 fills Weekend with isActive true and 11 fills it with isActive false. A
                    // mode outside the six constants, such as the column default -1, fills
                    // nothing.
                    int mode = c.getInt(SuggestContract.ZUSCHALEGE_IDX_MODUS);
                    if(mode == Suggest.MODUS_WEEKEND_OFF || mode == Suggest.MODUS_WEEKEND_ON) {
                        myZuschlag.Weekend.isActive = (mode == Suggest.MODUS_WEEKEND_ON);
                        myZuschlag.Weekend._id = c.getInt(SuggestContract.ZUSCHALEGE_IDX_ID);
                        myZuschlag.Weekend.isAllday = c.getInt(SuggestContract.ZUSCHALEGE_IDX_TIME_ALLDAY)  == 1;
                        myZuschlag.Weekend.isOvertimeActive = c.getInt(SuggestContract.ZUSCHLAEGE_IDX_UEBERSTUNDEN) == 1;
                        // The data columns map out of declaration order: data1 goes to
                        // suggPercent, data2 to suggFest and data3 to suggHour, and Holiday and
                        // Nightshift use the same mapping.
                        myZuschlag.Weekend.suggPercent = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_1);
                        myZuschlag.Weekend.suggFest = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_2);
                        myZuschlag.Weekend.suggHour = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_3);
                    }

                    if(mode == Suggest.MODUS_HOLIDAY_OFF || mode == Suggest.MODUS_HOLIDAY_ON) {
                        myZuschlag.Holiday.isActive = (mode == Suggest.MODUS_HOLIDAY_ON);
                        myZuschlag.Holiday._id = c.getInt(SuggestContract.ZUSCHALEGE_IDX_ID);
                        myZuschlag.Holiday.isAllday = c.getInt(SuggestContract.ZUSCHALEGE_IDX_TIME_ALLDAY)  == 1;
                        myZuschlag.Holiday.isOvertimeActive = c.getInt(SuggestContract.ZUSCHLAEGE_IDX_UEBERSTUNDEN) == 1;
                        myZuschlag.Holiday.suggPercent = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_1);
                        myZuschlag.Holiday.suggFest = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_2);
                        myZuschlag.Holiday.suggHour = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_3);
                        // Only Holiday reads the holi_* columns; they may be null because those
                        // columns have no default.
                        myZuschlag.Holiday.calendarDisplayname = c.getString(SuggestContract.ZUSCHALEGE_IDX_HOL_KALENDER);
                        myZuschlag.Holiday.calendarAccount = c.getString(SuggestContract.ZUSCHALEGE_IDX_HOL_KONTO);
                        myZuschlag.Holiday.calendarSynctype = c.getString(SuggestContract.ZUSCHALEGE_IDX_HOL_SYNCTYPE);
                    }

                    // Nightshift does not read the allday column, so its isAllday always keeps its
                    // false default after this method.
                    if(mode == Suggest.MODUS_NIGHT_OFF || mode == Suggest.MODUS_NIGHT_ON) {
                        myZuschlag.Nightshift.isActive = (mode == Suggest.MODUS_NIGHT_ON);
                        myZuschlag.Nightshift._id = c.getInt(SuggestContract.ZUSCHALEGE_IDX_ID);
                        myZuschlag.Nightshift.isOvertimeActive = c.getInt(SuggestContract.ZUSCHLAEGE_IDX_UEBERSTUNDEN) == 1;
                        myZuschlag.Nightshift.suggPercent = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_1);
                        myZuschlag.Nightshift.suggFest = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_2);
                        myZuschlag.Nightshift.suggHour = c.getDouble(SuggestContract.ZUSCHALEGE_IDX_DATA_3);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (c != null){
                c.close();
            }
            // Closed after the cursor, so the cursor is done with the connection before the
            // connection goes away.
            db.close();
        }

        return myZuschlag;
    }

}
