/*
 * One interval row: name, row id, category and day count; -1 marks unset.
 */
package de.galrimex.Arbeitskalender.Intervall;

public class Intervall {
    public String mName = "";
    public int mIndex = -1;
    public String mKategorie = "";
    public int mTage = -1;
}
