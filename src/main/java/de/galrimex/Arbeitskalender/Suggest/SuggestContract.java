/*
 * Defines the schema of the suggest table: its name, its column names, the CREATE statement, and
 * the projection that SuggestDB queries with. The ZUSCHALEGE_IDX and ZUSCHLAEGE_IDX constants are
 * cursor positions into ZUSCHLAEGE_PROJECTION, not column names. Because of that, the projection
 * order and the index values have to stay in step for the cursor reads in SuggestDB to land on the
 * right columns.
 */
package de.galrimex.Arbeitskalender.Suggest;

import android.provider.BaseColumns;

public class SuggestContract {
    /**
     * Each index equals the position of its column in ZUSCHLAEGE_PROJECTION. For example, index 2
     * is the third projection entry, "mode", so reordering or inserting a projection column means
     * renumbering every index after it.
     */
    public static final int ZUSCHALEGE_IDX_ID             = 0;
    public static final int ZUSCHALEGE_IDX_KAT_ID         = 1;
    public static final int ZUSCHALEGE_IDX_MODUS         = 2;
    public static final int ZUSCHALEGE_IDX_TIME_ALLDAY    = 3;
    public static final int ZUSCHALEGE_IDX_TIME_START     = 4;
    public static final int ZUSCHALEGE_IDX_TIME_ENDE      = 5;
    public static final int ZUSCHALEGE_IDX_DATA_1         = 6;
    public static final int ZUSCHALEGE_IDX_DATA_2         = 7;
    public static final int ZUSCHALEGE_IDX_DATA_3         = 8;

    /**
     * Indexes 9 to 12 are the holi_* columns, which getSuggest reads only for Holiday rows.
     */
    public static final int ZUSCHALEGE_IDX_HOL_TYPE       = 9;
    public static final int ZUSCHALEGE_IDX_HOL_KALENDER   = 10;
    public static final int ZUSCHALEGE_IDX_HOL_KONTO      = 11;
    public static final int ZUSCHALEGE_IDX_HOL_SYNCTYPE   = 12;

    /**
     * These two continue the same numbering, following the four holi_* positions.
     */
    public static final int ZUSCHLAEGE_IDX_UEBERSTUNDEN       = 13;
    public static final int ZUSCHLAEGE_IDX_STANDARD_AKTIV     = 14;

    public static final String DATABASE_TABLE_SUGGEST = "suggest";

    /**
     * ZUSCHLAEGE_ID repeats the BaseColumns "_id" name, so the table also works with Android code
     * that expects an _id column.
     */
    public static abstract class SuggestEntry implements BaseColumns {
        public static final String ZUSCHLAEGE_ID            = "_id";
        public static final String ZUSCHLAEGE_ZAEHLER_ID    = "zaehler_id";
        public static final String ZUSCHLAEGE_MODUS         = "mode";
        public static final String ZUSCHLAEGE_TIME_ALLDAY   = "allday";
        public static final String ZUSCHLAEGE_TIME_START    = "time_start";
        public static final String ZUSCHLAEGE_TIME_ENDE     = "time_ende";
        public static final String ZUSCHLAEGE_DATA_1        = "data1";
        public static final String ZUSCHLAEGE_DATA_2        = "data2";
        public static final String ZUSCHLAEGE_DATA_3        = "data3";

        public static final String ZUSCHLAEGE_HOL_TYPE      = "holi_type";
        public static final String ZUSCHLAEGE_HOL_KALENDER  = "holi_cal";
        public static final String ZUSCHLAEGE_HOL_KONTO     = "holi_acc";
        public static final String ZUSCHLAEGE_HOL_SYNCTYPE  = "holi_sync";

        public static final String ZUSCHLAEGE_UEBERSTUNDEN      = "overtime";
        public static final String ZUSCHLAEGE_STANDARD_AKTIV    = "standard";
    }

    /**
     * IF NOT EXISTS leaves an existing table untouched, so a column added here does not reach
     * databases that already hold the table. The mode default of -1 matches none of the Suggest
     * mode constants, so a row inserted without a mode is ignored by getSuggest. The three holi_*
     * TEXT columns have no default and read as null when unset.
     */
    public static final String SQL_CREATE_TABLE_SUGGEST =
            "CREATE TABLE IF NOT EXISTS suggest ("
                    + SuggestEntry.ZUSCHLAEGE_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SuggestEntry.ZUSCHLAEGE_ZAEHLER_ID    + " INTEGER DEFAULT -1, "
                    + SuggestEntry.ZUSCHLAEGE_MODUS         + " INETGER DEFAULT -1, "
                    + SuggestEntry.ZUSCHLAEGE_TIME_ALLDAY   + " INTEGER DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_TIME_START    + " LONG DEFAULT -1, "
                    + SuggestEntry.ZUSCHLAEGE_TIME_ENDE     + " LONG DEFAULT -1, "
                    + SuggestEntry.ZUSCHLAEGE_DATA_1        + " DOUBLE DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_DATA_2        + " DOUBLE DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_DATA_3        + " DOUBLE DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_HOL_TYPE      + " INTEGER DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_HOL_KALENDER  + " TEXT, "
                    + SuggestEntry.ZUSCHLAEGE_HOL_KONTO     + " TEXT, "
                    + SuggestEntry.ZUSCHLAEGE_HOL_SYNCTYPE  + " TEXT, "
                    + SuggestEntry.ZUSCHLAEGE_UEBERSTUNDEN      + " INTEGER DEFAULT 0, "
                    + SuggestEntry.ZUSCHLAEGE_STANDARD_AKTIV    + " INTEGER DEFAULT 0)";

    /**
     * Package-private, so only code in this package can query with it; its order defines the
     * cursor positions that the index constants above point to.
     */
    static final String[] ZUSCHLAEGE_PROJECTION = {SuggestEntry.ZUSCHLAEGE_ID,
                                                    SuggestEntry.ZUSCHLAEGE_ZAEHLER_ID,
                                                    SuggestEntry.ZUSCHLAEGE_MODUS,
                                                    SuggestEntry.ZUSCHLAEGE_TIME_ALLDAY,
                                                    SuggestEntry.ZUSCHLAEGE_TIME_START,
                                                    SuggestEntry.ZUSCHLAEGE_TIME_ENDE,
                                                    SuggestEntry.ZUSCHLAEGE_DATA_1,
                                                    SuggestEntry.ZUSCHLAEGE_DATA_2,
                                                    SuggestEntry.ZUSCHLAEGE_DATA_3,
                                                    SuggestEntry.ZUSCHLAEGE_HOL_TYPE,
                                                    SuggestEntry.ZUSCHLAEGE_HOL_KALENDER,
                                                    SuggestEntry.ZUSCHLAEGE_HOL_KONTO,
                                                    SuggestEntry.ZUSCHLAEGE_HOL_SYNCTYPE,
                                                    SuggestEntry.ZUSCHLAEGE_UEBERSTUNDEN,
                                                    SuggestEntry.ZUSCHLAEGE_STANDARD_AKTIV};
}
