/*
 * Builds, converts and formats dates in the Gregorian and Umm al-Qura calendars. The factory
 * methods take a 1-based month and pass it on 0-based. Conversion copies the instant from one
 * calendar into a new calendar of the other type. The formatters read day, month and year one at a
 * time through a single SimpleDateFormat bound to the given calendar, then join the parts.
 */
package com.garnozo.berwaledeen.Ummalqura;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Dates {
    /**
     * Index 0 is an empty placeholder, so a 1-based month number from 1 to 12 indexes the name
     * directly.
     */
    private final String[] Monthes_AR = new String[]{"", "محرم", "صفر", "ربيع اول", "ربيع ثاني", "جماد اول", "جماد ثاني", "رجب", "شعبان", "رمضان", "شوال", "ذى القعدة", "ذى الحجة"};
    private final String[] Monthes_EN = new String[]{"", "Muharram", "Safar", "Rabi' al-Awwal", "Rabi' al-Thani", "Jumada al-Ula", "Jumada al-Akhirah", "Rajab", "Sha'ban", "Ramadhan", "Shawwal", "Thul-Qi'dah", "Thul-Hijjah"};

    public GregorianCalendar getGregorianCalendar() {
        return new GregorianCalendar();
    }

    /**
     * The month is 1-based here: month 3 becomes 2, which GregorianCalendar reads as March.
     */
    public GregorianCalendar getGregorianCalendar(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day);
    }

    public GregorianCalendar getGregorianCalendar(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month - 1, day, hour, minute, second);
    }

    public UmmalquraCalendar getUmmalquraCalendar() {
        return new UmmalquraCalendar();
    }

    public UmmalquraCalendar getUmmalquraCalendar(int year, int month, int day) {
        return new UmmalquraCalendar(year, month - 1, day);
    }

    public UmmalquraCalendar getUmmalquraCalendar(int year, int month, int day, int hour, int minute, int second) {
        return new UmmalquraCalendar(year, month - 1, day, hour, minute, second);
    }


    /**
     * Only the instant is carried over, so the new calendar reports the same moment in Umm al-Qura
     * fields. Its other settings are those of a freshly built calendar.
     */
    public Calendar FromGregorianToUmmalqura(GregorianCalendar gCal) {
        Calendar uCal = new UmmalquraCalendar();
        uCal.setTime(gCal.getTime());
        return uCal;
    }

    public Calendar FromUmmalquraToGregorian(UmmalquraCalendar uCal) {
        GregorianCalendar gCal = new GregorianCalendar();
        gCal.setTime(uCal.getTime());
        return gCal;
    }

    public String getShortDate(GregorianCalendar gCal, String locale) {
        // The pattern starts empty and is replaced before each field is formatted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("", new Locale(locale));
        // Binding the given calendar makes the formatter compute fields in that calendar's own
        // system.
        dateFormat.setCalendar(gCal);
        String Day, Month, Year;
        dateFormat.applyPattern(DateFormats.d);
        Day = dateFormat.format(gCal.getTime());
        dateFormat.applyPattern(DateFormats.M);
        Month = dateFormat.format(gCal.getTime());
        dateFormat.applyPattern(DateFormats.y);
        Year = dateFormat.format(gCal.getTime());

        // Any locale other than exactly "ar" gets day first: 5 March 2024 gives "5/3/2024" with
        // "en", while "ar" puts the year first.
        if (locale.equals("ar"))
            return Year + "/" + Month + "/" + Day;
        else
            return Day + "/" + Month + "/" + Year;
    }

    public String getLongDate(GregorianCalendar gCal, String locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("", new Locale(locale));
        dateFormat.setCalendar(gCal);
        String Day, MonthName, Year;
        dateFormat.applyPattern(DateFormats.EEEE);
        dateFormat.applyPattern(DateFormats.d);
        Day = dateFormat.format(gCal.getTime());
        // The month name comes from the formatter for the given locale. The Umm al-Qura version
        // looks it up in its own arrays instead.
        dateFormat.applyPattern(DateFormats.MMMM);
        MonthName = dateFormat.format(gCal.getTime());
        dateFormat.applyPattern(DateFormats.y);
        Year = dateFormat.format(gCal.getTime());

        return Day + " " + MonthName + " " + Year;
    }

    /**
     * Works like the Gregorian overload, but the fields follow the Umm al-Qura calendar because
     * that calendar is bound to the formatter.
     */
    public String getShortDate(UmmalquraCalendar uCal, String locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("", new Locale(locale));
        dateFormat.setCalendar(uCal);
        String Day, Month, Year;
        dateFormat.applyPattern(DateFormats.d);
        Day = dateFormat.format(uCal.getTime());
        dateFormat.applyPattern(DateFormats.M);
        Month = dateFormat.format(uCal.getTime());
        dateFormat.applyPattern(DateFormats.y);
        Year = dateFormat.format(uCal.getTime());

        if (locale.equals("ar"))
            return Year + "/" + Month + "/" + Day;
        else
            return Day + "/" + Month + "/" + Year;
    }

    public String getLongDate(UmmalquraCalendar uCal, String locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("", new Locale(locale));
        dateFormat.setCalendar(uCal);
        String Day, Month, Year;
        dateFormat.applyPattern(DateFormats.EEEE);
        dateFormat.applyPattern(DateFormats.d);
        Day = dateFormat.format(uCal.getTime());
        dateFormat.applyPattern(DateFormats.y);
        Year = dateFormat.format(uCal.getTime());

        if (locale.equals("ar")) {
            // Pattern "M" gives the month number without padding. For example, the ninth month
            // yields "9", which selects Monthes_EN[9] "Ramadhan". Text that Integer.parseInt
            // cannot read throws NumberFormatException.
            dateFormat.applyPattern(DateFormats.M);
            Month = Monthes_AR[Integer.parseInt(dateFormat.format(uCal.getTime()))];
        } else {
            dateFormat.applyPattern(DateFormats.M);
            Month = Monthes_EN[Integer.parseInt(dateFormat.format(uCal.getTime()))];
        }

        return Day + " " + Month + " " + Year;
    }
}
