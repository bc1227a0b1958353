/*
 * Re-arms the app's two daily alarm codes when the broadcast arrives, provided a user id is
 * stored. Each code is cancelled and then scheduled again through AlarmService; AlarmReceiver
 * handles those codes by rebuilding the alarms of the user's unfinished tasks.
 */
package com.garnozo.berwaledeen.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import static com.garnozo.berwaledeen.BerTools.Values.ALARM_INTERVAL_DAY;
import static com.garnozo.berwaledeen.BerTools.Values.ALARM_TASKS_A_DAY;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm
        if (!(new SharedPrefs(context).getPreferences(R.string.Key_UserID, "")==null) && !(new SharedPrefs(context).getPreferences(R.string.Key_UserID, "").equals(""))) {
            AlarmService alarmService = new AlarmService(context);
            // Cancelling first lets the two start calls below begin from a known state for both
            // codes.
            alarmService.stopAlarm(ALARM_TASKS_A_DAY);
            alarmService.stopAlarm(ALARM_INTERVAL_DAY);
            alarmService.startAlarm(ALARM_TASKS_A_DAY);
            alarmService.startDailyAlarm(ALARM_INTERVAL_DAY);
        }
    }

}
