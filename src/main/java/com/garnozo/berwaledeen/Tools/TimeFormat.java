/*
 * Zero-pads hour and minute numbers to two digits for display. getTimeFormat splits an "H:M"
 * string on the colon and pads both parts, and returns an empty string for empty input.
 */
package com.garnozo.berwaledeen.Tools;

public class TimeFormat {

    public String getTimeFormat(String time) {

        String TimeFormat = "";

        if ( !time.equals("")) {
            int hour = Integer.parseInt(time.split(":")[0]);
            int min = Integer.parseInt(time.split(":")[1]);

            String txtHour = "", txtMin = "";
            if ( hour < 10) {
                txtHour = "0" + hour;
            } else {
                txtHour = hour + "";
            }

            if ( min < 10) {
                txtMin = "0" + min;
            } else {
                txtMin = min + "";
            }

            TimeFormat = txtHour + ":" + txtMin;
        }

        return TimeFormat;
    }

    /**
     * Only values below 10 gain a leading zero; for example, 7 gives "07" and 45 stays "45".
     */
    public String getDoubledHourOrMin(int time) {

        if ( time < 10 ) {
            return  "0" + time;
        }
        return "" + time;
    }
}
