/*
 * Holds one carry-over row: id, a date, a MODE_* value, and a time split into hours and minutes.
 */
package de.galrimex.Arbeitskalender.Uebertrag;

public class Uebertrag {
    public int id;
    public long date;
    public int mode;
    public static final int MODE_SOLLSTUNDEN = 0;
    public static final int MODE_UEBERSTUNDEN = 1;

    public int std;
    public int min;
}
