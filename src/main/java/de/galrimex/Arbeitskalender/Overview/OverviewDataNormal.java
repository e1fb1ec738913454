/*
 * Holds the settings for one working time: break, overtime and pay options, plus an hour and a
 * minute.
 */
package de.galrimex.Arbeitskalender.Overview;

class OverviewDataNormal {
    //für eine Arbeitszeit
    public boolean aktiv = true;
    boolean pause = false;
    int pause_t = 0; //00:00
    int ueber_t = 0;
    boolean money = false;
    double money_normal = 0;
    double money_ueber = 0;
    int hour = 0;
    int minute = 0;
}
