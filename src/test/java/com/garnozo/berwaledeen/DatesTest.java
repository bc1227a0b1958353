/*
 * Checks the app's conversions between Gregorian and Umm al-Qura dates, the date strings it prints
 * in English and Arabic, and the month grid helper. A single Dates instance does both conversions
 * and the formatting. HijriDateHelper supplies month length, first weekday and stepping by month
 * and by year.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnozo.berwaledeen.Calender.HijriDateHelper;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;

import java.util.GregorianCalendar;

import org.junit.Test;

/** The Gregorian/Hijri rules that the date pickers and the task dates rest on. */
public class DatesTest {
    private final Dates dates = new Dates();

    @Test
    public void gregorianToUmmalquraInBothFormats() {
        // The cast is needed because the conversion is declared with a wider calendar type; here
        // 11 March 2024 is converted and must land on 1 Ramadan 1445.
        UmmalquraCalendar u = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(dates.getGregorianCalendar(2024, 3, 11));
        assertEquals("1/9/1445", dates.getShortDate(u, "en"));
        // The Arabic short form reverses the order to year/month/day and uses Arabic-Indic digits,
        // while the English form is day/month/year.
        assertEquals("١٤٤٥/٩/١", dates.getShortDate(u, "ar"));
        assertEquals("1 Ramadhan 1445", dates.getLongDate(u, "en"));
        assertEquals("١ رمضان ١٤٤٥", dates.getLongDate(u, "ar"));
    }

    @Test
    public void ummalquraToGregorianInBothFormats() {
        GregorianCalendar g = (GregorianCalendar) dates.FromUmmalquraToGregorian(dates.getUmmalquraCalendar(1446, 1, 1));
        // Arabic digits are mapped back to ASCII first, so the expected year/month/day order can
        // be written plainly; 1 Muharram 1446 is 7 July 2024.
        assertEquals("2024/7/7", toLatin(dates.getShortDate(g, "ar")));
        assertEquals("7/7/2024", dates.getShortDate(g, "en"));
        assertEquals("7 July 2024", dates.getLongDate(g, "en"));
    }

    @Test
    public void hijriMonthGrid() {
        HijriDateHelper ramadan = new HijriDateHelper(1445, 9, 1);
        assertEquals(30, ramadan.GetDayOfMonth());
        // Weekdays count from Sunday as 1, so 2 is Monday and 4 (below) is Wednesday.
        assertEquals(2, ramadan.GetFirstDayOfWeek()); // starts on Monday: one padding cell after Sunday
        assertEquals("رمضان", ramadan.getTextMonth());

        HijriDateHelper dhulHijja = new HijriDateHelper(1446, 12, 1);
        assertEquals(29, dhulHijja.GetDayOfMonth());
        assertEquals(4, dhulHijja.GetFirstDayOfWeek()); // starts on Wednesday 28 May 2025
        // Stepping past month 12 wraps to month 1 of the next year, and stepping back undoes it.
        dhulHijja.SetToNextMonth();
        assertEquals(1447, dhulHijja.getYear());
        assertEquals(1, dhulHijja.getMonth());
        dhulHijja.SetToPreviousMonth();
        assertEquals(1446, dhulHijja.getYear());
        assertEquals(12, dhulHijja.getMonth());
    }

    @Test
    public void todayIsMarkedOnlyInItsOwnMonth() {
        // The no-argument constructor starts at today; moving a whole year keeps the month but
        // still clears the mark, so the year is compared too.
        HijriDateHelper today = new HijriDateHelper();
        assertTrue(today.GetIsCurrent());
        today.SetToNextYear();
        assertFalse(today.GetIsCurrent());
        today.SetToPreviousYear();
        assertTrue(today.GetIsCurrent());
    }

    /**
     * Character.digit gives the value of any Unicode decimal digit, so an Arabic-Indic seven
     * becomes '7'; every other character is copied unchanged.
     */
    private static String toLatin(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        return b.toString();
    }
}
