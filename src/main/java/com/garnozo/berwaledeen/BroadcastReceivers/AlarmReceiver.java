/*
 * Handles every scheduled alarm broadcast by dispatching on the intent's "RequestCode" extra. A
 * positive code is an alarm value id: its task is looked up and a notification is shown unless the
 * task is done, notifications are off, or the current time falls in the user's deactivation
 * window. The two daily codes rebuild alarms for every unfinished task assigned to the user. The
 * two polling codes start a server sync, with this receiver as the callback, or stop their own
 * alarm when the stored connectivity flag is false.
 */
package com.garnozo.berwaledeen.BroadcastReceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnozo.berwaledeen.AddTaskActivity;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.Tools.TimeFormat;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.garnozo.berwaledeen.BerTools.Values.ALARMVALUES_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.ALARM_INTERVAL_DAY;
import static com.garnozo.berwaledeen.BerTools.Values.ALARM_SERVER_MEMBER_POOLING;
import static com.garnozo.berwaledeen.BerTools.Values.ALARM_SERVER_POOLING;
import static com.garnozo.berwaledeen.BerTools.Values.ALARM_TASKS_A_DAY;
import static com.garnozo.berwaledeen.BerTools.Values.CONTEXT_RECEIVER;
import static com.garnozo.berwaledeen.BerTools.Values.FRIENDREQUEST_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.GRANDGROUPMEMBERS_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.GRANDS_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.GRANDTASKS_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.TASKSSERVICE_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.USERFRIENDS_TABLE;
import static com.garnozo.berwaledeen.BerTools.Values.USERS_TABLE;

public class AlarmReceiver extends BroadcastReceiver implements InterfacesBindTasks {

    TimeFormat timeFormat = new TimeFormat();
    /**
     * Kept as fields for the current broadcast; both are overwritten on every onReceive.
     */
    String CurrentTime; int requestCode;
    private DatabaseHandler DB;
    SharedPrefs Prefs;
    private Context context;
    AlarmService alarmService;
    SyncData syncData;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra gives 0, which matches no branch below, so the broadcast does
            // nothing.
            requestCode = intent.getIntExtra("RequestCode", 0);
            this.context = context;
            // Helpers are rebuilt on each broadcast from the context passed in; ShowNotification
            // relies on DB and context being set here.
            DB = new DatabaseHandler(context);
            Prefs = new SharedPrefs(context);
            alarmService = new AlarmService(context);

            if (requestCode > 0) {
                Calendar c = Calendar.getInstance();
                // Hour and minute are joined as "H:m" before formatting; IsAtDeactivationTime
                // later splits this value on ':' into hours and minutes.
                CurrentTime = timeFormat.getTimeFormat(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

                if (DB.getAlarmValue(requestCode) != null) {
                    GrandTask grandTask = DB.getGrandTask(DB.getAlarmValue(requestCode).getGrandTaskId());
                    if (grandTask != null) {
                        // Notifications are on by default (true), so only an explicit opt-out
                        // suppresses them.
                        if (grandTask.getIsDone() == 0 && Prefs.getPreferences(R.string.Key_ActivateNotification, true)) {
                            // When the deactivation setting is off (its default), the notification
                            // always shows; when it is on, it shows only if the current time lies
                            // outside the start and end window.
                            if (!Prefs.getPreferences(R.string.Key_ActivateAlarms, false) || (Prefs.getPreferences(R.string.Key_ActivateAlarms, false) && !IsAtDeactivationTime(CurrentTime, Prefs.getPreferences(R.string.Key_DeactivationStartTime, "-1"), Prefs.getPreferences(R.string.Key_DeactivationEndTime, "-1")))) {
                                ShowNotification(grandTask, requestCode);
                            }
                        }
                    }
                }
            } else if (requestCode == ALARM_INTERVAL_DAY || requestCode == ALARM_TASKS_A_DAY) {
                // The user id defaults to "0" when none is stored; each task not yet done has its
                // alarms scheduled again from its own stored alarm values.
                List<GrandTask> grandTasksList = DB.getAssignedTasks(Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "0")));
                List<AlarmValue> values;
                for (GrandTask task : grandTasksList) {
                    if (task.getIsDone() == 0) {
                        values = DB.getAlarmValueByTaskID(task.getId());
                        alarmService.setAlarms(task.getTaskTypeId(), task.getStartDate(), task.getEndDate(), values);
                    }
                }
            } else if (requestCode == ALARM_SERVER_POOLING) {
                // Connectivity is assumed by default; when the flag is false, this polling alarm
                // is cancelled rather than left to fire with no network.
                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                    int[] requestArr = {ALARMVALUES_TABLE, GRANDTASKS_TABLE, GRANDS_TABLE, GRANDGROUPMEMBERS_TABLE, USERS_TABLE, FRIENDREQUEST_TABLE, USERFRIENDS_TABLE, TASKSSERVICE_TABLE};
                    syncData = new SyncData(context);
                    // Passing this as the callback means server responses come back through
                    // BindInterfaces(Object, LoadingDialog, int), which needs syncData, set just
                    // above.
                    syncData.syncUserData(AlarmReceiver.this, CONTEXT_RECEIVER, Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "0")), requestArr, 0, null);
                } else {
                    alarmService.stopAlarm(ALARM_SERVER_POOLING);
                }
            } else if (requestCode == ALARM_SERVER_MEMBER_POOLING) {
                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                    syncData = new SyncData(context);
                    // Member polling uses the overload without a table list.
                    syncData.syncUserData(AlarmReceiver.this, CONTEXT_RECEIVER, Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "0")));
                } else {
                    alarmService.stopAlarm(ALARM_SERVER_MEMBER_POOLING);
                }
            }
        }
    }

    /**
     * Stores a copy of the task and its alarm values in StaticValues, then posts a notification
     * that opens AddTaskActivity for that task; any exception, such as a missing group member or
     * grand record, is printed, and no notification is shown.
     */
    public void ShowNotification(GrandTask Task, int requestCode) {
        try {

            StaticValues.AlarmValues = new ArrayList<>();

            StaticValues.Task = new GrandTask(Task.getId(), Task.getGrandId(), Task.getTaskTypeId(), Task.getTaskServiceId(), Task.getAssignedUserId(), Task.getCreatedBy(), Task.getCreatedDate(), Task.getStartDate(), Task.getEndDate(), Task.getStartAt(), Task.getIntervalValue(), Task.getDosesNumber(), Task.getTaskName(), Task.getDescription(), Task.getIsDone(), Task.getIsDeleted(), Task.getLastUpdate(), Task.getLocalID());
            StaticValues.AlarmValues = DB.getAlarmValueByTaskID(Task.getId());

            // The sound comes from the assigned user's group member record for the task's grand.
            Uri soundUri = Uri.parse(DB.getGrandGroupMember(Task.getGrandId(), Task.getAssignedUserId()).getAlarmTone());

            Intent intent = new Intent(context, AddTaskActivity.class);
            String Title = Task.getTaskName(), Description = Task.getDescription();

            intent.putExtra("Name", DB.getGrand(Task.getGrandId()).getName());
            intent.putExtra("GrandID", Task.getGrandId());
            intent.putExtra("TaskID", Task.getId());
            intent.putExtra("fromNotification", true);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the alarm's request code keeps each alarm's PendingIntent separate, and
            // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
            PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The content tap and both actions all fire the same pIntent.
            Notification mNotification = new Notification.Builder(context)
                    .setContentTitle(Title)
                    .setContentText(Description)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pIntent)
                    .setSound(soundUri)
                    .addAction(R.drawable.ic_launcher, "View", pIntent)
                    .addAction(0, "Remind", pIntent).build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Hide the notification after its selected
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The notification id equals the request code, so a later firing of the same alarm
            // value replaces the earlier notification instead of adding another.
            notificationManager.notify(requestCode, mNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are turned into minutes since midnight and compared with inclusive bounds. If either
     * bound is the "-1" sentinel, the result is false. Example: start 22:00 is 1320 and end 06:00
     * is 360, so the window wraps midnight; at 23:30 (1410) the time is at or after the start,
     * which gives true, and at 12:00 (720) the result is false. Equal start and end take the
     * wrapping branch and give true for every time.
     */
    private boolean IsAtDeactivationTime(String currentTime, String DeactivationStartTime, String DeactivationEndTime) {
        if (Prefs.getPreferences(R.string.Key_ActivateAlarms, false) && (!DeactivationStartTime.equals("-1") && !DeactivationEndTime.equals("-1"))) {
            int startTime = (60 * Integer.parseInt(DeactivationStartTime.split(":")[0])) + Integer.parseInt(DeactivationStartTime.split(":")[1]);
            int endTime = (60 * Integer.parseInt(DeactivationEndTime.split(":")[0])) + Integer.parseInt(DeactivationEndTime.split(":")[1]);
            int currentTimeSec = (60 * Integer.parseInt(currentTime.split(":")[0])) + Integer.parseInt(currentTime.split(":")[1]);

            if (startTime < endTime) {
                if (currentTimeSec >= startTime && currentTimeSec <= endTime) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Period spans midnight: after the start or before the end
                if (currentTimeSec >= startTime || currentTimeSec <= endTime) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog dialog, int requestCode) {
        syncData.getUpdatesResponse(Item, requestCode);
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog dialog, int requestCode) {

    }

    @Override
    public void BindInterfaces(Object Item, TextView lbl, LoadingDialog dialog, int requestCode) {

    }

    @Override
    public void BindInterfaces(Object Item, View v, LoadingDialog dialog, int requestCode) {

    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog dialog) {

    }

    @Override
    public void BindInterfaces() {

    }

}
