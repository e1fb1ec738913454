/*
 * Settings holder for a HOUR_TYPE_NORMAL counter. Break and overtime times, money rates and the
 * hour and minute values are public data. A private Zeit timestamp is edited one calendar field at
 * a time by the two private setters.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import java.util.Calendar;

public class ZaehlerTypeNormal extends Zaehler {

    public boolean isPauseAktiv = false;
    public int ZeitPause = 0;
    public int ZeitUeber = 0;

    public boolean isMoneyAktiv = false;
    public double MoneyNormal = 0;
    public double MoneyUeber = 0;

    boolean isStandardZuschlaege = false;

    public int hour = 0;
    public int minute = 0;


    private long Zeit = 0;


    public ZaehlerTypeNormal(){
        Type = HOUR_TYPE_NORMAL;
    }

    private Calendar getZeitCalendar() {
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(Zeit);
        return out;
    }

    /**
     * Works through a Calendar in the default time zone, so only the hour of day in Zeit changes
     * and the date and minute are kept.
     */
    private void setTimeHour(int hour) {


        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(Zeit);
        out.set(Calendar.HOUR_OF_DAY, hour);

        Zeit = out.getTimeInMillis();
    }

    private void setTimeMinute(int minute) {
        Calendar out = Calendar.getInstance();
        out.setTimeInMillis(Zeit);
        out.set(Calendar.MINUTE, minute);

        Zeit = out.getTimeInMillis();
    }


}
