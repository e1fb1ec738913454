/*
 * Holds the three suggestion settings that SuggestDB.getSuggest fills from the suggest table. Each
 * database row's mode value picks both the entry it belongs to and whether that entry is on or
 * off.
 */
package de.galrimex.Arbeitskalender.Suggest;

public class Suggest {

    public static class SuggestEntry {

        /**
         * Remains -1 when no row for this entry was read, which tells a loaded entry apart from an
         * untouched default.
         */
        int     _id             = -1;
        boolean isActive        =  false;
        boolean isAllday        = false;
        boolean isOvertimeActive = false;

        long    timeStart       = 0;
        long    timeEnde        = 0;

        double suggPercent      = 0;
        double suggHour         = 0;
        double suggFest         = 0;

        String  calendarDisplayname   = "";
        String  calendarAccount       = "";
        String  calendarSynctype      = "";
    }

    public boolean isActive     = false;
    public boolean isStandardActive = false;

    /**
     * Created eagerly so the loader can assign fields directly without null checks, even when the
     * table has no matching rows.
     */
    public SuggestEntry Weekend      = new SuggestEntry();
    public SuggestEntry Holiday      = new SuggestEntry();
    public SuggestEntry Nightshift   = new SuggestEntry();


    /**
     * Every entry has an ON/OFF pair of distinct values; for example a row with mode 66 fills
     * Holiday as active and 55 fills it as inactive.
     */
    public static final int MODUS_HOLIDAY_ON    = 66;
    public static final int MODUS_HOLIDAY_OFF   = 55;

    public static final int MODUS_NIGHT_ON      = 44;
    public static final int MODUS_NIGHT_OFF     = 33;

    public static final int MODUS_WEEKEND_ON    = 22;
    public static final int MODUS_WEEKEND_OFF   = 11;

    /**
     * Stored in the zaehler_id column to mark the standard rows that getSuggest selects.
     */
    public static final int ZAEHLER_STANDARD_SUGGEST_ID = -99;

}
