/*
 * Settings holder for a HOUR_TYPE_WEEKEND counter: WeekendType takes one of the three TYPE_
 * constants and WeekendMethode one of the two METHODE_ constants, and both default to 0.
 */
package de.galrimex.Arbeitskalender.Zaehler;

public class ZaehlerTypeWeekend extends Zaehler {

    public static final int TYPE_SAMSTAG = 0;
    public static final int TYPE_SONNTAG = 1;
    public static final int TYPE_SAMSTAG_UND_SONNTAG = 2;

    public static final int METHODE_ALLE = 0;
    public static final int METHODE_AUSWAHL = 1;

    public int WeekendType = TYPE_SAMSTAG;
    public int WeekendMethode = METHODE_ALLE;



    public ZaehlerTypeWeekend(){
        Type = HOUR_TYPE_WEEKEND;
    }


}
