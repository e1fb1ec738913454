/*
 * Counter of type HOUR_TYPE_COUNTDOWN; Abrechnung holds ABRECHNUNG_JAHR or ABRECHNUNG_MONAT and
 * defaults to the first, and Wert starts at 0.
 */
package de.galrimex.Arbeitskalender.Zaehler;

public class ZaehlerTypeContdown extends Zaehler {

    public static final int ABRECHNUNG_JAHR = 0;
    public static final int ABRECHNUNG_MONAT = 1;

    public int Abrechnung = ABRECHNUNG_JAHR;

    public int Wert = 0;


    public ZaehlerTypeContdown(){
        Type = HOUR_TYPE_COUNTDOWN;
    }
}
