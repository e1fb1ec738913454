package de.galrimex.Arbeitskalender.Overview;

/**
 * A field at -1 or empty means it is not yet set.
 */
public class OverviewDataCount {
    public boolean aktiv = false;
    public int aktiv_type = -1;
    public int _id = -1;
    public String kategorie = "";
    public int monat_jahr = -1; //monat oder jahr
    public int tage = -1; //anzahl der tage
}
