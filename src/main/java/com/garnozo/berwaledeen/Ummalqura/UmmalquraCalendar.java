package com.garnozo.berwaledeen.Ummalqura;

/**
 * The Umm al-Qura calendar of the served ummalqura-calendar package, under the name the app uses.
 * Months are 0-based, as in java.util.Calendar.
 */
public class UmmalquraCalendar extends com.github.msarhan.ummalqura.calendar.UmmalquraCalendar {
    public UmmalquraCalendar() {
        super();
    }

    public UmmalquraCalendar(int year, int month, int day) {
        super(year, month, day);
    }

    public UmmalquraCalendar(int year, int month, int day, int hour, int minute, int second) {
        super(year, month, day, hour, minute, second);
    }
}
