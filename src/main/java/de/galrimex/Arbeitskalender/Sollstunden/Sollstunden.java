/*
 * Holds one year's target hours per month as twelve hour fields and twelve minute fields, plus a
 * mode, a row id and the year. getSumme adds the hour fields to the whole hours carried from the
 * summed minutes, and getRestMinuten gives the minutes left over.
 */
package de.galrimex.Arbeitskalender.Sollstunden;

import java.io.Serializable;

public class Sollstunden implements Serializable {

    public static final int MODE_OFF = -1;
    public static final int MODE_MONATLICH = 0;
    public static final int MODE_JAEHRLICH = 1;
    public static final int MODE_TAEGLICH = 2;
    public int jahr = 0;

    /**
     * -1 marks an object with no stored row; SollstundenInsertUpdate inserts in that case and
     * updates by this id otherwise.
     */
    public int _id = -1;
    public int hours_id = -1;
    public int mode = MODE_MONATLICH;

    public int stn_1 = 0;
    public int stn_2 = 0;
    public int stn_3 = 0;
    public int stn_4 = 0;

    public int stn_5 = 0;
    public int stn_6 = 0;
    public int stn_7 = 0;
    public int stn_8 = 0;

    public int stn_9 = 0;
    public int stn_10 = 0;
    public int stn_11 = 0;
    public int stn_12 = 0;

    public int min_1 = 0;
    public int min_2 = 0;
    public int min_3 = 0;
    public int min_4 = 0;

    public int min_5 = 0;
    public int min_6 = 0;
    public int min_7 = 0;
    public int min_8 = 0;

    public int min_9 = 0;
    public int min_10 = 0;
    public int min_11 = 0;
    public int min_12 = 0;

    public Sollstunden(int jahr) {
	this.jahr = jahr;
    }

    /**
     * Minutes carry into hours: stn_1=10, min_1=50 and min_2=20 give 70 minutes, so the sum is 10
     * + 70/60 = 11 and getRestMinuten returns 10.
     */
    public int getSumme() {
	return this.stn_1 + 0 + this.stn_2 + this.stn_3 + this.stn_4
		+ this.stn_5 + this.stn_6 + this.stn_7 + this.stn_8
		+ this.stn_9 + this.stn_10 + this.stn_11 + this.stn_12
		+ this.getGesamtMinuten() / 60;
    }

    public int getGesamtMinuten() {
	return this.min_1 + 0 + this.min_2 + this.min_3 + this.min_4
		+ this.min_5 + this.min_6 + this.min_7 + this.min_8
		+ this.min_9 + this.min_10 + this.min_11 + this.min_12;
    }

    public int getRestMinuten() {
	return this.getGesamtMinuten() % 60;
    }

    /**
     * Only the hour fields are cleared, so getGesamtMinuten and getRestMinuten still reflect any
     * min_ values.
     */
    public void setMonatNull() {
	this.stn_1 = 0;
	this.stn_2 = 0;
	this.stn_3 = 0;
	this.stn_4 = 0;

	this.stn_5 = 0;
	this.stn_6 = 0;
	this.stn_7 = 0;
	this.stn_8 = 0;

	this.stn_9 = 0;
	this.stn_10 = 0;
	this.stn_11 = 0;
	this.stn_12 = 0;

    }
}
