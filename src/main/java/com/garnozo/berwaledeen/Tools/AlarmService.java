package com.garnozo.berwaledeen.Tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.BroadcastReceivers.AlarmReceiver;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Ummalqura.Dates;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Service class used to start and stop the Alarm with various time interval used as per the need.
 *
 * @ startDailyAlarm(int RequestCode): invoke Daily Alarm every 24 h.
 * @ startAlarm(int RequestCode): invoke Alarm.
 * @ stopAlarm(int RequestCode): stop/cancel Alarm.
 * @ setAlarms(int type, String startDate, String endDate, List<AlarmValue> alarms): set the alarms of the current day.
 * @ setIntervalAlarm(int RequestCode): invoke Alarm after a certain interval.
 */

public class AlarmService {

    private GregorianCalendar start, end;
    private Dates dates = new Dates();
    private DatabaseHandler DB;
    private Context context;

    public AlarmService(Context context) {
        this.context = context;
        DB = new DatabaseHandler(this.context);
    }

    public void startDailyAlarm(int RequestCode) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("RequestCode", RequestCode);
        // A later call with the same request code reuses the existing PendingIntent and replaces
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar firingCal= Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();

        // Hour 24 on a lenient Calendar rolls to 00:00 of the next day. For example, a call at
        // 15:30 on day N first fires at 00:00 on day N+1, then every 24 hours.
        firingCal.set(Calendar.HOUR_OF_DAY, 24); // At the hour you wanna fire
        firingCal.set(Calendar.MINUTE, 0); // Particular minute
        firingCal.set(Calendar.SECOND, 0); // particular second

        long intendedTime = firingCal.getTimeInMillis();
        long currentTime = currentCal.getTimeInMillis();

        //interval is 24 hours
        int interval = 1000 * 60 * 60 * 24;

        if(intendedTime >= currentTime)
            // we can set a start time for the alarm
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,intendedTime, interval, pendingIntent);
        else{
            // Add next day's alarm
            firingCal.add(Calendar.DAY_OF_MONTH, 1);
            intendedTime = firingCal.getTimeInMillis();
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,intendedTime, interval, pendingIntent);
        }
    }

    /**
     * Fires once, immediately, because the trigger time is the current time.
     */
    public void startAlarm(int RequestCode){
        Calendar calendar = Calendar.getInstance();
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("RequestCode", RequestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void stopAlarm(int RequestCode) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("RequestCode", RequestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel runs only
        // for a registered alarm.
        if (PendingIntent.getBroadcast(context, RequestCode, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null) {
            manager.cancel(pendingIntent);
        }
    }


    /**
     * Schedules today's remaining alarm times for one task. Each alarm's id becomes its request
     * code, so calling again replaces rather than duplicates.
     */
    public void setAlarms(int type, String startDate, String endDate, List<AlarmValue> alarms) {
        //check type to init the start date and end date
        start = getStartDate(startDate);
        end = getEndDate(type, startDate, endDate);

        //to check the current date is between start date and end date or not
        GregorianCalendar currentDate = dates.getGregorianCalendar();
        // Both comparisons are strict, which is why start is moved just before its midnight and end
        // one day later. For type 2 the end bound is ignored and only the start bound matters.
        if (!(currentDate.after(start) && (currentDate.before(end) || type == Values.TYPE_LONGTERM))) {
            return;
        }

        //to set the time and day of the alarm
        String temp_time = "";
        //check on all tasks and if it has the day needed
        for (AlarmValue alarm : alarms) {
            // temp_time skips alarms that repeat the time just scheduled. This only catches
            // adjacent entries, so the list needs to be grouped by time.
            String alarm_time = alarm.getTime();
            //to know that all alarms have set on this time
            if (!temp_time.equals(alarm_time)) {
                //get all days that has this time //Sunday = 1, Saturday = 7, All = 8
                List<Integer> lstOfDays = DB.getAlarmValueDays(alarm.getGrandTaskId(), alarm_time);
                //to check the day on this time is set or not
                if (!lstOfDays.contains(currentDate.get(GregorianCalendar.DAY_OF_WEEK)) && !(lstOfDays.size() == 1 && lstOfDays.get(0) == Values.ALL_WEEK_DAYS)) {
                    continue;
                }
                temp_time = alarm_time;
                //compute Date and time need for alarm
                currentDate.set(GregorianCalendar.HOUR_OF_DAY, Integer.parseInt(alarm.getTime().split(":")[0]));
                currentDate.set(GregorianCalendar.MINUTE, Integer.parseInt(alarm.getTime().split(":")[1]));
                currentDate.set(GregorianCalendar.SECOND, 0);
                // Times already passed today are skipped, not moved to tomorrow.
                if (currentDate.getTimeInMillis() <= System.currentTimeMillis()) {
                    continue;
                }
                //start alarm
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("RequestCode", alarm.getId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                manager.set(AlarmManager.RTC_WAKEUP, currentDate.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Uses the same date window and day filtering as setAlarms, so it cancels exactly the alarms
     * that method would schedule today. It does not check whether a time has already passed.
     */
    public void removeAlarms(int type, String startDate, String endDate, List<AlarmValue> alarms) {
        //check type to init the start date and end date
        start = getStartDate(startDate);
        end = getEndDate(type, startDate, endDate);

        //to check the current date is between start date and end date or not
        GregorianCalendar currentDate = dates.getGregorianCalendar();
        if (!(currentDate.after(start) && (currentDate.before(end) || type == Values.TYPE_LONGTERM))) {
            return;
        }

        //to set the time and day of the alarm
        String temp_time = "";
        //check on all tasks and if it has the day needed
        for (AlarmValue alarm : alarms) {
            String alarm_time = alarm.getTime();
            //to know that all alarms have set on this time
            if (!temp_time.equals(alarm_time)) {
                //get all days that has this time //Sunday = 1, Saturday = 7, All = 8
                List<Integer> lstOfDays = DB.getAlarmValueDays(alarm.getGrandTaskId(), alarm_time);
                //to check the day on this time is set or not
                if (!lstOfDays.contains(currentDate.get(GregorianCalendar.DAY_OF_WEEK)) && !(lstOfDays.size() == 1 && lstOfDays.get(0) == Values.ALL_WEEK_DAYS)) {
                    continue;
                }
                temp_time = alarm_time;
                //remove alarm
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("RequestCode", alarm.getId());
                // Cancels only if a PendingIntent for this id is already registered.
                if (PendingIntent.getBroadcast(context, alarm.getId(), alarmIntent, PendingIntent.FLAG_NO_CREATE) != null) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                    manager.cancel(pendingIntent);
                }
            }
        }
    }

    public void setIntervalAlarm(int RequestCode) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("RequestCode", RequestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        //set interval to 2 minutes
        int interval = 2 * 60 * 1000;
        // ELAPSED_REALTIME counts from boot, so changes to the wall clock don't shift this
        // one-shot alarm due 120,000 ms from now.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
    }

    /**
     * Date strings must be three slash-separated integers, in the order dates.getGregorianCalendar
     * takes them. Malformed input throws.
     */
    private GregorianCalendar getStartDate(String startDate) {
        GregorianCalendar start = dates.getGregorianCalendar(
                Integer.parseInt(startDate.split("/")[0]), Integer.parseInt(startDate.split("/")[1]), Integer.parseInt(startDate.split("/")[2]));
        //to make start earlier so the task start date itself is included
        start.add(Calendar.MILLISECOND, -1);
        return start;
    }

    private GregorianCalendar getEndDate(int type, String startDate, String endDate) {
        GregorianCalendar end;
        // Type 2 always spans 7 days from its start date, whatever endDate holds.
        if (type == Values.TYPE_LONGTERM) {
            end = dates.getGregorianCalendar(
                    Integer.parseInt(startDate.split("/")[0]), Integer.parseInt(startDate.split("/")[1]), Integer.parseInt(startDate.split("/")[2]));
            end.add(Calendar.DATE, 7);
        } else {
            end = dates.getGregorianCalendar(
                    Integer.parseInt(endDate.split("/")[0]), Integer.parseInt(endDate.split("/")[1]), Integer.parseInt(endDate.split("/")[2]));
            //to make end greater to show the alarm on the task end date too
            end.add(Calendar.DATE, 1);
        }
        return end;
    }
}
