/*
 * Holds the settings for an extended overview calculation: break, overtime and pay switches with
 * their values, all starting with the defaults shown.
 */
package de.galrimex.Arbeitskalender.Overview;

class OverviewDataExt {
    public boolean aktiv = true;
    boolean pause_standard_aktiv = true;
    boolean pause_aktiv = false;
    int pause_t1 = 0;
    int pause_t2 = 0;
    int pause_t3 = 0;
    long pause_time1 = 0;
    long pause_time2 = 0;
    long pause_time3 = 0;
    boolean ueber_aktiv = false;
    long ueber_ab_wann = 0;
    boolean money_aktiv = false;
    double money_normal = 0;
    double money_ueber = 0;
    int zusaetzliche_zeit = 0;
}
