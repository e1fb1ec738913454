/*
 * Holds one category's settings as public fields, with times kept as epoch milliseconds. Four
 * getter and setter pairs convert two time ranges between those millisecond fields and Calendar
 * objects. The setters drop seconds and milliseconds on the way in. Copy copies a chosen set of
 * fields from another instance, and clone makes a shallow field-by-field copy.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import java.util.Calendar;

public class Kategorie implements Cloneable{
    public int Alarm_1 = -1;
    public int Alarm_2 = -1;
    public int AllDay = 0;
    public int Archiv = 0;
    public String Beschreibung = "";
    public int DayPlus = 0;
    public long Ende = 0;
    public long Ende_geteilt = 0;
    public int Farbe = 0xFFFF0000;
    public int Geteilt = 0;
    public int ID = -1;
    public String Kalender = "";
    public String KalenderKonto = "";
    public String KalenderSyncTyp = "";
    public String Name = "";
    public String Name_Kurz = "";
    public String Ort = "";
    public int Show_in_Uebersicht = 1;
    public int Sort = 1000;
    public long Start = 0;
    public long Start_geteilt = 0;
    public int Verfuegbarkeit = 0;
    public int Allday_Days = 0;
    public int Weekend_Counter = 0;

    /**
     * These Calendar references are replaced on each getter or setter call. They are not kept in
     * step when the long fields are assigned directly.
     */
    private Calendar dateStart1;
    private Calendar dateStart2;
    private Calendar dateEnde1;
    private Calendar dateEnde2;

    public Kategorie() {
    }

    /**
     * Each call builds a new Calendar in the default time zone from Start. Changing the returned
     * object does not touch Start until it is passed back through setStartTime1.
     */
    public Calendar getStartTime1() {
        this.dateStart1 = Calendar.getInstance();
        this.dateStart1.setTimeInMillis(this.Start);
        return this.dateStart1;
    }

    public Calendar getStartTime2() {
        this.dateStart2 = Calendar.getInstance();
        this.dateStart2.setTimeInMillis(this.Start_geteilt);
        return this.dateStart2;
    }

    public Calendar getEndeTime1() {
        this.dateEnde1 = Calendar.getInstance();
        this.dateEnde1.setTimeInMillis(this.Ende);
        return this.dateEnde1;
    }

    public Calendar getEndeTime2() {
        this.dateEnde2 = Calendar.getInstance();
        this.dateEnde2.setTimeInMillis(this.Ende_geteilt);
        return this.dateEnde2;
    }

    /**
     * Keeps the caller's Calendar and truncates it in place, so the caller sees the change too.
     * Example: 08:15:42.500 becomes 08:15:00.000, and Start takes that value in milliseconds.
     */
    public void setStartTime1(Calendar startTime1) {
        this.dateStart1 = startTime1;
        this.dateStart1.set(Calendar.MILLISECOND, 0);
        this.dateStart1.set(Calendar.SECOND, 0);
        this.Start = this.dateStart1.getTimeInMillis();
    }

    /**
     * Same truncation as setStartTime1, applied to the second range's start.
     */
    public void setStartTime2(Calendar startTime2) {
        this.dateStart2 = startTime2;
        this.dateStart2.set(Calendar.MILLISECOND, 0);
        this.dateStart2.set(Calendar.SECOND, 0);
        this.Start_geteilt = this.dateStart2.getTimeInMillis();
    }

    /**
     * Same truncation, stored into Ende.
     */
    public void setEndeTime1(Calendar endeTime1) {
        this.dateEnde1 = endeTime1;
        this.dateEnde1.set(Calendar.MILLISECOND, 0);
        this.dateEnde1.set(Calendar.SECOND, 0);
        this.Ende = this.dateEnde1.getTimeInMillis();
    }

    /**
     * Same truncation, stored into Ende_geteilt.
     */
    public void setEndeTime2(Calendar endeTime2) {
        this.dateEnde2 = endeTime2;
        this.dateEnde2.set(Calendar.MILLISECOND, 0);
        this.dateEnde2.set(Calendar.SECOND, 0);
        this.Ende_geteilt = this.dateEnde2.getTimeInMillis();
    }

    /**
     * Overwrites only the fields assigned below and returns this, so a new instance can be filled
     * in one expression. Fields not listed here keep this object's own values.
     */
    public Kategorie Copy(Kategorie orig) {
        this.Alarm_1 = orig.Alarm_1;
        this.Alarm_2 = orig.Alarm_2;
        this.AllDay = orig.AllDay;
        this.Archiv = orig.Archiv;
        this.Beschreibung = orig.Beschreibung;
        this.DayPlus = orig.DayPlus;
        this.Ende = orig.Ende;
        this.Ende_geteilt = orig.Ende_geteilt;
        this.Farbe = orig.Farbe;
        this.Geteilt = orig.Geteilt;
        this.ID = orig.ID;
        this.Kalender = orig.Kalender;
        this.Name = orig.Name;
        this.Name_Kurz = orig.Name_Kurz;
        this.Ort = orig.Ort;
        this.Show_in_Uebersicht = orig.Show_in_Uebersicht;
        this.Sort = orig.Sort;
        this.Start = orig.Start;
        this.Start_geteilt = orig.Start_geteilt;
        this.Verfuegbarkeit = orig.Verfuegbarkeit;
        this.KalenderSyncTyp = orig.KalenderSyncTyp;
        return this;
    }

    /**
     * Object.clone copies every field, including the cached Calendar references, which then point
     * to the same objects as the source. The catch cannot run because the class implements
     * Cloneable.
     */
    @Override
    public Kategorie clone() {
        try {
            return (Kategorie) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
