/*
 * Holds a category's two wake-up times as epoch milliseconds. getWecker1 and getWecker2 turn them
 * into Calendar objects, and setWecker1 and setWecker2 store a Calendar back; AlarmDB reads and
 * writes these fields.
 */
package de.galrimex.Arbeitskalender.Alarm;

import java.util.Calendar;

/**
 * A category's two wake-up times (table alarm). alarm1 and alarm2 hold the time in milliseconds,
 * -1 means off.
 */
public class Alarm {
    /**
     * id stays -1 until AlarmDB reads a row or inserts one.
     */
    public long id = -1;
    public long kategorie_id = -1;
    public long alarm1 = -1;
    public long alarm2 = -1;

    /**
     * Returns a wake-up time as a Calendar; one that is off gives the current time.
     */
    private Calendar getWecker(long alarm) {
        Calendar cal = Calendar.getInstance();
        // A time that is off leaves the Calendar at the moment of the call.
        if (alarm != -1) cal.setTimeInMillis(alarm);
        return cal;
    }

    public Calendar getWecker1() {
        return getWecker(alarm1);
    }

    public Calendar getWecker2() {
        return getWecker(alarm2);
    }

    /**
     * Storing a Calendar always turns the alarm on; only writing -1 to the field turns it off.
     */
    public void setWecker1(Calendar cal) {
        alarm1 = cal.getTimeInMillis();
    }

    public void setWecker2(Calendar cal) {
        alarm2 = cal.getTimeInMillis();
    }
}
