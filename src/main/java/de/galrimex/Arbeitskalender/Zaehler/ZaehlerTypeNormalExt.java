/*
 * Settings holder for a HOUR_TYPE_NORMAL_EXT counter: three Pause slots, each with a long Wann
 * value and an int Zeit, plus overtime start UeberAbWann, money rates and ZusaetzlicheZeit. All
 * are plain fields that the constructor leaves at their defaults, setting only Type.
 */
package de.galrimex.Arbeitskalender.Zaehler;

public class ZaehlerTypeNormalExt extends Zaehler {


    public boolean isPauseAktiv = false;
    public boolean isPauseStandardAktiv = false;
    public long Pause1Wann = 0;
    public long Pause2Wann = 0;
    public long Pause3Wann = 0;
    public int Pause1Zeit = 0;
    public int Pause2Zeit = 0;
    public int Pause3Zeit = 0;

    public boolean isUeberAutomatisch = false;
    public long UeberAbWann = 0;

    public boolean isMoneyAktiv = false;
    public double MoneyNormal = 0;
    public double MoneyUeber = 0;

    boolean isStandardZuschlaege = false;

    public int ZusaetzlicheZeit = 0;




    public ZaehlerTypeNormalExt(){
        Type = HOUR_TYPE_NORMAL_EXT;
    }

}
