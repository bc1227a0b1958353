/*
 * Fills the local database after login, both with fixed lookup values and with user data from the
 * server. SyncUserData starts eight background requests, each tagged with a request key from 0 to
 * 7. These are the same keys that deleteLocalTable and GetUserDBFromServer switch on to pick a
 * table. Each call to GetUserDBFromServer adds one entry to Finish_Sync, and IsSyncFinished acts
 * once eight replies have arrived. It then warns about connection failures and, after one second,
 * either opens TasksActivity or returns RESULT_OK to the caller, and finishes the activity.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.GrandTaskInstanceStatus;
import com.garnozo.berwaledeen.SqliteManager.RequestStatus;
import com.garnozo.berwaledeen.SqliteManager.SocialMedia;
import com.garnozo.berwaledeen.SqliteManager.TaskService;
import com.garnozo.berwaledeen.SqliteManager.TaskType;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.SqliteManager.UserFriends;
import com.garnozo.berwaledeen.SqliteManager.WeekDay;
import com.garnozo.berwaledeen.Tools.Networks;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginClass {

    Activity context;
    private Networks networks = new Networks();
    private DatabaseHandler DB;
    private SharedPrefs Prefs;
    /**
     * Gets one entry per reply handled by GetUserDBFromServer. Only its size is read, as a counter
     * of replies.
     */
    private List<Boolean> Finish_Sync = new ArrayList<Boolean>();
    /**
     * Gets one entry for each reply that came back empty while StaticValues reports no internet.
     */
    private List<Boolean> Connection_Failed = new ArrayList<Boolean>();
    /**
     * Chooses where IsSyncFinished goes: TasksActivity when true, otherwise a result handed back
     * to the calling activity.
     */
    boolean isOldUser = false;

    public LoginClass(Activity Context) {
        context = Context;
        DB = new DatabaseHandler(context);
        Prefs = new SharedPrefs(context);
    }

    /**
     * The requests run in the background, so their replies can arrive in any order. The number
     * given to each AsyncTaskHandler is its request key.
     */
    public void SyncUserData(int UserID, boolean IsOldUser) {
        isOldUser = IsOldUser;
        Class[] Classes = new Class[]{};
        Object[] Params = new Object[]{};
        // Key 1 takes no parameters, while each of the other seven requests gets the same single
        // int UserID.
        AsyncTaskHandler asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "SYNC_TaskService", Classes, context, 1);
        asyncTaskHandler.execute(Params);

        Classes = new Class[]{int.class};
        Params = new Object[]{UserID};

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "_GetUserAlarmValues", Classes, context, 0);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserFriendRequests", Classes, context, 2);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGrands", Classes, context, 3);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGroupsMembers", Classes, context, 4);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "_GetUserTasks", Classes, context, 5);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserFriends", Classes, context, 6);
        asyncTaskHandler.execute(Params);

        asyncTaskHandler = new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "_GET_Users", Classes, context, 7);
        asyncTaskHandler.execute(Params);
    }

    private void IsSyncFinished() {
        // Checks for exactly eight, the number of requests SyncUserData starts, so earlier replies
        // return without doing anything.
        if (Finish_Sync.size() == 8) {

            if (Connection_Failed.size() > 0) {
                Toast.makeText(context, context.getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
            }

            // A no-argument Handler posts to the Looper of the current thread, so this must run on
            // a thread that has a Looper.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isOldUser) {
                        context.startActivity(new Intent(context, TasksActivity.class));
                    } else {
                        // When the user is not an old user, the static loading dialog of
                        // SignInActivity is closed and RESULT_OK is returned before finishing.
                        SignInActivity.loadingDialog.CloseLoadingDialog();
                        context.setResult(Activity.RESULT_OK, new Intent());
                    }
                    context.finish();
                }
            }, 1000);
        }
    }

    /**
     * Each lookup table is seeded only while it is empty, so calling this again adds no
     * duplicates. The IDs are fixed, starting at 1 in each table.
     */
    public void FillDataBase() {
        if (DB.getSocialMediasCount() == 0) {
            DB.addSocialMedia(new SocialMedia(1, "facebook"));
            DB.addSocialMedia(new SocialMedia(2, "google"));
            DB.addSocialMedia(new SocialMedia(3, "ber_TAG"));
        }

        if (DB.getRequestStatussCount() == 0) {
            DB.addRequestStatus(new RequestStatus(1, "accepted"));
            DB.addRequestStatus(new RequestStatus(2, "rejected"));
            DB.addRequestStatus(new RequestStatus(3, "pendy"));
        }

        if (DB.getTaskTypesCount() == 0) {
            DB.addTaskType(new TaskType(1, "عادية"));
            DB.addTaskType(new TaskType(2, "طويلة المدى"));
            DB.addTaskType(new TaskType(3, "محددة المدى"));
            DB.addTaskType(new TaskType(4, "منتظمة"));
        }

        // Seven weekday names with IDs 1 to 7, in the order listed.
        if (DB.getWeekDaysCount() == 0) {
            DB.addWeekDay(new WeekDay(1, "الأحد"));
            DB.addWeekDay(new WeekDay(2, "الإثنين"));
            DB.addWeekDay(new WeekDay(3, "الثلاثاء"));
            DB.addWeekDay(new WeekDay(4, "الاربعاء"));
            DB.addWeekDay(new WeekDay(5, "الخميس"));
            DB.addWeekDay(new WeekDay(6, "الجمعة"));
            DB.addWeekDay(new WeekDay(7, "السبت"));
        }

        if (DB.getGrandTaskInstanceStatussCount() == 0) {
            DB.addGrandTaskInstanceStatus(new GrandTaskInstanceStatus(1, "Done"));
            DB.addGrandTaskInstanceStatus(new GrandTaskInstanceStatus(2, "Suspended"));
            DB.addGrandTaskInstanceStatus(new GrandTaskInstanceStatus(3, "Rejected"));
            DB.addGrandTaskInstanceStatus(new GrandTaskInstanceStatus(4, "Canceled"));
        }
    }

    /**
     * Clears the table that a request key fills in GetUserDBFromServer. Keys outside 0 to 7 do
     * nothing.
     */
    public void deleteLocalTable(int requestKey) {
        switch (requestKey) {
            case 0:
                DB.deleteAllAlarmValues();
                break;
            case 1:
                DB.deleteAllTaskServices();
                break;
            case 2:
                DB.deleteAllFriendRequests();
                break;
            case 3:
                DB.deleteAllGrands();
                break;
            case 4:
                DB.deleteAllGrandGroupMember();
                break;
            case 5:
                DB.deleteAllGrandTasks();
                break;
            case 6:
                DB.deleteAllUserFriends();
                break;
            case 7:
                DB.deleteAllUsers();
                break;
        }
    }

    public void GetUserDBFromServer(Object Item, int requestKey) {
        try {
            // Counted before any parsing, so even a failed or empty reply moves the sync toward
            // completion.
            Finish_Sync.add(true);
            // A reply is used only when its "Successful" field is the string "true"; otherwise
            // none of its rows are stored.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")) {
                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");

                // Every element of "Value" is inserted into the table chosen by requestKey. An
                // empty array stores nothing.
                for (int i = 0; i < Value.length(); i++) {
                    JSONObject o = (JSONObject) Value.get(i);
                    switch (requestKey) {
                        case 0:
                            DB.addAlarmValue(new AlarmValue(o.getInt("AlarmValueID"), o.getString("Time"), o.getInt("DayID"), o.getInt("GrandTaskID")));
                            break;
                        case 1:
                            DB.addTaskService(new TaskService(o.getInt("ServiceID"), o.getString("Name")));
                            break;
                        case 2:
                            DB.addFriendRequest(new FriendRequest(o.getInt("FriendRequestID"), o.getInt("UserID"), o.getInt("FriendID"), o.getInt("RequestStatusID")));
                            break;
                        case 3:
                            // Splitting on "T" keeps only the date part of a timestamp:
                            // "yyyy-MM-ddThh:mm:ss" becomes "yyyy-MM-dd".
                            DB.addGrand(new Grand(o.getInt("GrandID"), o.getString("Name"), o.getString("RelativeRelation"), o.getString("BirthDate").split("T")[0], o.getString("CreatedDate").split("T")[0], o.getInt("CreatedBy")));
                            break;
                        case 4:
                            DB.addGrandGroupMember(new GrandGroupMember(o.getInt("GrandGroupMemberID"), o.getInt("GrandID"), o.getInt("UserID"), o.getInt("IsAdmin"), o.getString("JoinDate"), o.getString("AlarmTone")));
                            break;
                        case 5:
                            DB.addGrandTask(new GrandTask(o.getInt("GrandTaskID"), o.getInt("GrandID"), o.getInt("TaskTypeID"), o.getInt("TaskServiceID"), o.getInt("AssignedUserID"), o.getInt("CreatedBy"), o.getString("CreatedDate"), o.getString("StartDate"), o.getString("EndDate"), o.getString("StartAt"), o.getString("IntervalValue"), o.getInt("DosesNumber"), o.getString("TaskName"), o.getString("Description"), o.getInt("IsDone")));
                            break;
                        case 6:
                            DB.addUserFriends(new UserFriends(o.getInt("UserFriendID"), o.getInt("UserID"), o.getInt("FriendID")));
                            break;
                        case 7:
                            // The password from the server is passed through User.hashPassword
                            // before it is stored.
                            DB.addUser(new User(o.getInt("UserID"), o.getString("Name"), o.getString("Email"), o.getString("Image"), o.getString("LoginId"), User.hashPassword(o.getString("Password")), o.getString("LastLoginDate"), o.getString("JoinDate"), o.getInt("SocialMediaID")));
                            break;
                    }

                }
            } else if (Item == null && !StaticValues.internetIsAvailable) {
                // A null reply counts as a connection failure only when
                // StaticValues.internetIsAvailable is false. A non-null unsuccessful reply is not
                // counted as one.
                Connection_Failed.add(true);
            }

            IsSyncFinished();

        } catch (Exception ex) {
            ex.printStackTrace();
            // A reply that failed to parse still counts, so the last one ends the loading.
            IsSyncFinished();
        }
    }
}
