package com.garnozo.berwaledeen.Calender;

import java.util.HashMap;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * Hijri date state built on Joda IslamicChronology in UTC. The year, month and day fields are kept
 * alongside date and must move with it.
 */
public class HijriDateHelper
{

    private DateTime date;
    private DateTime currentDate;
    private int year;
    private int day;
    private int month;
    private int currentDayOfMonth;
    private int firstDayOfWeek;
    /**
     * Static and recreated by every constructor, so all instances share the last filled map. Keys
     * are month numbers "1" to "12".
     */
    public static HashMap<String, String> monthes;

    public boolean GetIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean value) {
        this.isCurrent = value;
    }

    private boolean isCurrent;

    public int getYear()
    {
        return year;

    }

    public int getMonth()
    {

        return month;

    }

    public String getTextMonth()
    {

        return monthes.get(Integer.toString(month));

    }

    public int getDay()
    {
        return day;
    }

    public DateTime getDate()
    {
        return date;
    }

    public int GetCurrentDay()
    {
        return currentDayOfMonth;

    }

    public int GetFirstDayOfWeek()
    {
        return this.firstDayOfWeek;
    }

    public HijriDateHelper()
    {
        Chronology hijri = IslamicChronology.getInstanceUTC();
        date = new DateTime(hijri);
        // "Today" is the current UTC instant plus one day, and the year, month and day are read
        // from that shifted date.
        date = date.plusDays(1);
        this.year = date.getYear();
        this.month = date.getMonthOfYear();
        this.day = date.getDayOfMonth();
        this.currentDate = this.date;
        this.currentDayOfMonth = this.date.getDayOfMonth();
        isCurrent = true;
        monthes = new HashMap<String, String>();
        FillMothes();
        SetFirstDayofWeek();
    }

    /**
     * An out-of-range month or day makes Joda throw while building date. isCurrent stays false
     * until a navigation method recomputes it.
     */
    public HijriDateHelper(int year, int month, int day)
    {
        Chronology hijri = IslamicChronology.getInstanceUTC();
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = new DateTime(this.year, this.month, this.day, 0, 0, 0, hijri);
        // Unlike the no-argument constructor, "now" here is not shifted by a day.
        this.currentDate = new DateTime(hijri);
        monthes = new HashMap<String, String>();
        FillMothes();
        SetFirstDayofWeek();
    }

    public int GetDayOfMonth()
    {
        // This is the length of date's month, 29 or 30 days in this chronology.
        return date.dayOfMonth().getMaximumValue();
    }

    private void FillMothes()
    {
        monthes.put("1", "محرم");
        monthes.put("2", "صفر");
        monthes.put("3", "ربيع اول");
        monthes.put("4", "ربيع ثاني");
        monthes.put("5", "جماد اول");
        monthes.put("6", "جماد ثاني");
        monthes.put("7", "رجب");
        monthes.put("8", "شعبان");
        monthes.put("9", "رمضان");
        monthes.put("10", "شوال");
        monthes.put("11", "ذى القعدة");
        monthes.put("12", "ذى الحجة");
    }

    /**
     * Joda numbers Monday as 1 through Sunday as 7. This maps Sunday to 1 and each other day to
     * its number plus one, so the grid starts on Sunday. For example, a month starting on
     * Wednesday (3) gives 4, which means 3 padding cells.
     */
    public void SetFirstDayofWeek()
    {
        Chronology hijri = IslamicChronology.getInstanceUTC();
        DateTime temp = new DateTime(year, month, 1, 0, 0, 0, hijri);
        switch (temp.dayOfWeek().get())
        {
            case 7:
                this.firstDayOfWeek = 1;
                break;
            default:
                this.firstDayOfWeek = temp.dayOfWeek().get() + 1;
                break;
        }
    }

    public void SetToNextMonth()
    {
        int temp = date.monthOfYear().get();
        // Wrapping from month 12 sets the month to 1 and then moves the year forward, keeping the
        // fields and date aligned.
        if (temp == 12) {
            date = date.monthOfYear().setCopy(1);
            this.month = 1;
            date = date.year().setCopy(++year);
        } else {
            date = date.monthOfYear().setCopy(temp + 1);
            this.month++;
        }
        SetFirstDayofWeek();
        this.isCurrent = this.currentDate.year().get() == this.year && this.currentDate.monthOfYear().get() == this.month;
    }

    public void SetToPreviousMonth()
    {

        int temp = date.monthOfYear().get();
        // Wrapping from month 1 sets the month to 12 and then moves the year back.
        if (temp == 1) {
            date = date.monthOfYear().setCopy(12);
            this.month = 12;
            date = date.year().setCopy(--year);
        } else {
            date = date.monthOfYear().setCopy(temp - 1);
            this.month--;
        }
        SetFirstDayofWeek();
        this.isCurrent = this.currentDate.year().get() == this.year && this.currentDate.monthOfYear().get() == this.month;

    }

    public void SetToPreviousYear()
    {
        int temp = date.year().get();
        date = date.year().setCopy(temp - 1);
        this.year--;
        SetFirstDayofWeek();
        this.isCurrent = this.currentDate.year().get() == this.year && this.currentDate.monthOfYear().get() == this.month;
    }

    public void SetToNextYear()
    {
        int temp = date.year().get();
        date = date.year().setCopy(temp + 1);
        this.year++;
        SetFirstDayofWeek();
        this.isCurrent = this.currentDate.year().get() == this.year && this.currentDate.monthOfYear().get() == this.month;
    }
}
