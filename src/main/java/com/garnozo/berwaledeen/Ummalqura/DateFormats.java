package com.garnozo.berwaledeen.Ummalqura;

/**
 * Pattern letters for SimpleDateFormat. A single letter prints the fewest digits, so 5 March gives
 * "5" and "3".
 */
public class DateFormats {
    public static final String EEEE = "EEEE"; // Day of the week.
    public static final String E = "E"; // Day of the week, short form.
    public static final String y = "y"; // Year in number.
    public static final String yy = "yy"; // Year in number.
    public static final String M = "M"; // Month in number.
    public static final String MM = "MM"; // Month in number.
    public static final String MMM = "MMM"; // Month in name.
    public static final String MMMM = "MMMM"; // Month in name.
    public static final String d = "d"; // Day of the month in number.
    public static final String dd = "dd"; // Day of the month in number.
    /**
     * Composite patterns. The spaces, comma and slashes print unchanged.
     */
    public static final String EEEEdMMMMy = "EEEE d MMMM, y";
    public static final String yMMdd = "y/MM/dd";
    public static final String yMMddhhmma = "y/MM/dd hh:mm a";
}
