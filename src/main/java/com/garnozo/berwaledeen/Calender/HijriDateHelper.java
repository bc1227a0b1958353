package com.garnozo.berwaledeen.Calender;

import java.util.Calendar;
import java.util.HashMap;

import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * Hijri date state of the Umm al-Qura calendar, the one the callers' fields hold. The year, month
 * and day fields are kept alongside date, a Joda IslamicChronology date in UTC on the 1st of the
 * month, which steps months and years and must move with them.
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
        // "Today" is the Umm al-Qura date of the device's day.
        UmmalquraCalendar today = new UmmalquraCalendar();
        this.year = today.get(Calendar.YEAR);
        this.month = today.get(Calendar.MONTH) + 1;
        this.day = today.get(Calendar.DAY_OF_MONTH);
        date = new DateTime(year, month, 1, 0, 0, 0, hijri);
        this.currentDate = this.date;
        this.currentDayOfMonth = this.day;
        isCurrent = true;
        monthes = new HashMap<String, String>();
        FillMothes();
        SetFirstDayofWeek();
    }

    /**
     * An out-of-range month makes Joda throw while building date. isCurrent stays false until a
     * navigation method recomputes it.
     */
    public HijriDateHelper(int year, int month, int day)
    {
        Chronology hijri = IslamicChronology.getInstanceUTC();
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = new DateTime(this.year, this.month, 1, 0, 0, 0, hijri);
        this.currentDate = new HijriDateHelper().date;
        monthes = new HashMap<String, String>();
        FillMothes();
        SetFirstDayofWeek();
    }

    public int GetDayOfMonth()
    {
        // The length of the Umm al-Qura month, 29 or 30 days.
        return UmmalquraCalendar.lengthOfMonth(year, month - 1);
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
     * Calendar numbers Sunday as 1 through Saturday as 7, so the grid starts on Sunday. For
     * example, a month starting on Wednesday gives 4, which means 3 padding cells.
     */
    public void SetFirstDayofWeek()
    {
        this.firstDayOfWeek = new UmmalquraCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK);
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
