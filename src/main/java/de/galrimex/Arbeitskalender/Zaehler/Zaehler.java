/*
 * Data holder for one counter entry. Type takes one of the HOUR_ constants below, and -1 in Type
 * and in both ids is the unset default.
 */
package de.galrimex.Arbeitskalender.Zaehler;

public class Zaehler {

    public static final int HOUR_TYPE_NORMAL = 0;
    public static final int HOUR_TYPE_COUNTDOWN = 1;
    public static final int HOUR_TYPE_NORMAL_EXT = 2;
    public static final int HOUR_TYPE_WEEKEND = 3;
    public static final int HOUR_TYPE_STANDARD_PAUSE = 4;
    public static final int HOUR_ZUSCHLAEGE = 5;
    public static final int HOUR_TYPE_CALENDAR = 6;

    public int Type = -1;
    public boolean isHeader = false;
    public boolean isAktiv = false;
    public int _id = -1;
    public int _id_kategorie = -1;
    public boolean isNew = false;

    public Zaehler() {
    }

}
