/*
 * Records whether a network is up each time a connectivity broadcast arrives, and, when a user is
 * stored, pushes changes made offline to the server. onReceive loads the user from SharedPrefs,
 * restarts the polling alarms whose sync flags are false, and then calls SyncGrands. Grand inserts
 * go first, and when any are pending, member and task sync wait for the server's reply. Replies
 * arrive in the keyed BindInterfaces callback, which dispatches on the request key, turns the JSON
 * Value array into model objects and hands them to the controller that the matching Sync method
 * stored in a field.
 */
package com.garnozo.berwaledeen.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.Controllers.GrandController;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own callback: every request below passes this receiver, so all server replies come
 * back through BindInterfaces.
 */
public class NetworkReceiver extends BroadcastReceiver implements InterfacesBindTasks {

    Context context;
    SharedPrefs Prefs;
    /**
     * UserID selects which offline grands are sent; both values come from preference strings
     * parsed in onReceive.
     */
    int UserID, UNID;
    DatabaseHandler DB;
    /**
     * Controllers live in fields so the reply handler reaches the instance set by the latest Sync
     * call; each Sync method replaces its controller.
     */
    GrandController grandController;
    GrandTaskController taskController;
    MemberController memberController;
    AlarmService alarmService;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        Prefs = new SharedPrefs(this.context);
        alarmService = new AlarmService(context);

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isConnectedOrConnecting also counts a network that is still connecting, and a null
        // active network means offline.
        boolean isConnected = connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting();

        // The flag is saved before the user check, so it stays current even when no user is
        // stored.
        Prefs.savePreferences(R.string.InternetIsConnected, isConnected);

        // Sync runs only when a non-empty user ID is stored; a non-numeric stored value makes
        // parseInt throw out of onReceive.
        if (!Prefs.getPreferences(R.string.Key_UserID, "").equals("")) {
            this.DB = new DatabaseHandler(context);
            this.UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
            this.UNID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "-1"));

            // The value saved just above is read back here, so the true default is never used and
            // this branch matches isConnected.
            if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                Log.i("TAG", "NetworkReceiver ..connect ");

                // Both sync flags default to true, so a polling alarm starts only when its flag
                // was explicitly saved as false.
                if (!Prefs.getPreferences(R.string.IsSynced, true))
                    alarmService.startAlarm(Values.ALARM_SERVER_POOLING);

                if (!Prefs.getPreferences(R.string.IsMemberSynced, true))
                    alarmService.startAlarm(Values.ALARM_SERVER_MEMBER_POOLING);

                this.SyncGrands();
            }
        }
    }

    /**
     * Inserted and updated grands go out as separate requests, and the update request is sent
     * whether or not any inserts were pending.
     */
    public void SyncGrands() {
        GrandController grandController = new GrandController(this.context);
        this.grandController = grandController;
        // The 105 reply removes memberships, and may come when no 104 reply has set this up.
        this.memberController = new MemberController(this.context);

        // GET LOCAL GRANDS WHICH NOT ADDED YET !
        List<Grand> OfflineInsertedGrandsList = this.DB.getOfflineInsertedGrands(this.UserID);
        // With offline-inserted grands pending, member and task sync wait until the 104 response
        // has been applied (see BindInterfaces). Without such grands, they start at once.
        if (OfflineInsertedGrandsList.size() > 0)
            grandController.addOfflineGrandRequest(this, OfflineInsertedGrandsList);
        else {
            this.SyncGrandGroupMembers();
            this.SyncGrandTasks();
        }

        // GET MODIFIED GRANDS !
        List<Grand> OfflineUpdatedGrandsList = this.DB.getOfflineUpdatedGrands(this.UserID);
        if (OfflineUpdatedGrandsList.size() > 0) {
            grandController.updateOfflineGrandRequest(this, OfflineUpdatedGrandsList);
        }
    }

    /**
     * Inserted tasks are sent with 1 and the insert key, updated tasks with 0 and the update key;
     * both replies end in getTasksJSON.
     */
    private void SyncGrandTasks() {
        GrandTaskController taskController = new GrandTaskController(this.context);
        this.taskController = taskController;

        List<GrandTask> tasks = this.DB.getOfflineInsertedTasks();

        if (tasks.size() > 0)
            taskController.addUpdateOfflineTasks(this, tasks, 1, Keys.KEY_INSERT_OFFLINETASKS);

        List<GrandTask> updatedTasks = this.DB.getOfflineUpdatedTasks();

        if (updatedTasks.size() > 0)
            taskController.addUpdateOfflineTasks(this, updatedTasks, 0, Keys.KEY_UPDATE_OFFLINETASKS);
    }

    /**
     * Replaces memberController, so later replies about members or memberships go to this new
     * instance.
     */
    public void SyncGrandGroupMembers() {
        MemberController memberController = new MemberController(this.context);
        this.memberController = memberController;

        List<GrandGroupMember> OfflineGrandGroupMembersList = this.DB.getOfflineGrandMembers();
        if (OfflineGrandGroupMembersList.size() > 0)
            memberController.syncOfflineMemberRequest(this, OfflineGrandGroupMembersList);
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog Loading, int requestKey) {
        try {
            // A reply is handled only when Successful is the string "true" and the key matches a
            // branch; a null Item or an unknown key does nothing.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ADD_GRAND) {

                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                List<Grand> GrandList = new ArrayList<Grand>();
                List<GrandGroupMember> GrandGroupMembersList = new ArrayList<GrandGroupMember>();
                List<Integer> GrandListLocalIDs = new ArrayList<Integer>();
                List<Integer> MemberListLocalIDs = new ArrayList<Integer>();
                final HashMap<Integer, Integer> IDs = new HashMap<Integer, Integer>();

                for (int i = 0; i < Value.length(); i++) {
                    JSONObject obj = (JSONObject) Value.get(i);
                    // Only the part of BD and CD before the first T is kept, so a date-T-time
                    // value becomes just its date.
                    GrandList.add(new Grand(obj.getInt("GD"), obj.getString("Nm"), obj.getString("RR"), obj.getString("BD").split("T")[0], obj.getString("CD").split("T")[0], obj.getInt("CB"), obj.getInt("Dt"), obj.getInt("up"), 0));
                    // The member keeps the full CD string, and CB doubles as the member's user.
                    GrandGroupMembersList.add(new GrandGroupMember(obj.getInt("MD"), obj.getInt("GD"), obj.getInt("CB"), obj.getInt("Ad"), obj.getString("CD"), obj.getString("AT"), obj.getInt("Dt"), obj.getInt("up"), 0));
                    GrandListLocalIDs.add(obj.getInt("GLD"));
                    MemberListLocalIDs.add(obj.getInt("MLD"));
                    // Maps each server grand id (GD) to the local id (GLD) the grand had while
                    // offline.
                    IDs.put(obj.getInt("GD"), obj.getInt("GLD"));
                }

                this.grandController.syncOfflineGrandsResponse(GrandList, GrandGroupMembersList, GrandListLocalIDs, MemberListLocalIDs, IDs);
                // Member and task sync start only after the grand results are handed to the
                // controller, keeping grands ahead of members and tasks.
                this.SyncGrandGroupMembers();
                // Offline tasks of the grands just sent take their server ids. Local and server ids
                // overlap, so each task moves once, from the snapshot read here.
                for (GrandTask task : this.DB.getOfflineInsertedTasks())
                    for (int grandId : IDs.keySet())
                        if (IDs.get(grandId) == task.getGrandId()) {
                            // The task now points at the server grand id, and break stops the
                            // search once the first match has moved it.
                            task.setGrandId(grandId);
                            this.DB.updateGrandTask(task);
                            break;
                        }
                // Runs after the rewrite, so the tasks sent out carry server grand ids.
                this.SyncGrandTasks();
            } else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_UPDATE_GRAND) {
                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                List<Grand> GrandList = new ArrayList<Grand>();
                List<Integer> GrandListLocalIDs = new ArrayList<Integer>();

                for (int i = 0; i < Value.length(); i++) {
                    JSONObject obj = (JSONObject) Value.get(i);

                    // Entries with a GD of 0 are skipped entirely.
                    if (obj.getInt("GD") != 0) {

                        // Mb of 0 means the membership is dropped: the local grand found by server
                        // id loses it, and a grand not stored locally is passed over.
                        if (obj.getInt("Mb") == 0) {

                            if (this.DB.getGrand(obj.getInt("GD")) != null)
                                this.memberController.removeMember(this.DB.getGrand(obj.getInt("GD")).getId(), obj.getInt("up"));

                        } else {
                            GrandList.add(new Grand(obj.getInt("GD"), obj.getString("Nm"), obj.getString("RR"), obj.getString("BD").split("T")[0], obj.getString("CD").split("T")[0], obj.getInt("CB"), obj.getInt("Dt"), obj.getInt("up"), 0));
                            GrandListLocalIDs.add(obj.getInt("GLD"));
                        }
                    }
                }

                // The controller is called only when at least one entry survived the GD and Mb
                // filters.
                if (GrandList.size() > 0)
                    this.grandController.syncOfflineGrandsResponse(GrandList, GrandListLocalIDs);
            } else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ADD_MEMBER) {

                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                List<GrandGroupMember> GrandGroupMemberList = new ArrayList<GrandGroupMember>();
                List<Integer> MemberListLocalIDs = new ArrayList<Integer>();

                for (int i = 0; i < Value.length(); i++) {
                    JSONObject obj = (JSONObject) Value.get(i);
                    // Unlike the grand reply, the member here takes its user from UD and its date
                    // from JD.
                    GrandGroupMemberList.add(new GrandGroupMember(obj.getInt("MD"), obj.getInt("GD"), obj.getInt("UD"), obj.getInt("Ad"), obj.getString("JD"), obj.getString("AT"), obj.getInt("Dt"), obj.getInt("up"), 0));
                    MemberListLocalIDs.add(obj.getInt("MLD"));
                }

                // Each entry adds exactly one member, so checking Value.length matches checking
                // the list size.
                if (Value.length() > 0)
                    this.memberController.syncOfflineMemberResponse(GrandGroupMemberList, MemberListLocalIDs);
            } else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_INSERT_OFFLINETASKS) {
                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                // Insert and update replies share one shape, so both go through getTasksJSON.
                if (Value.length() > 0) {
                    this.getTasksJSON(Value);
                }
            } else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_UPDATE_OFFLINETASKS) {
                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                if (Value.length() > 0) {
                    this.getTasksJSON(Value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void BindInterfaces(int imgNum, LoadingDialog dialog) {
        // Not usable method here !

    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog Loading, int requestKey) {
        // Not usable method here !
    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog Loading, int requestKey) {
        // Not usable method here !
    }

    @Override
    public void BindInterfaces(Object Item, View row, LoadingDialog Loading, int requestKey) {
        // Not usable method here !

    }

    @Override
    public void BindInterfaces() {
        // Not usable method here !

    }

    /**
     * Each Value entry holds a task object (GT) and an alarm array (VD). Alarms from all entries
     * go into one flat list, while tasks and their local ids (LD) stay index-aligned. Any
     * exception drops the whole batch before the controller is called.
     */
    private void getTasksJSON(JSONArray Value) {
        List<AlarmValue> alarms = new ArrayList<AlarmValue>();
        List<GrandTask> tasks = new ArrayList<GrandTask>();
        List<Integer> localIDS = new ArrayList<Integer>();

        try {
            for (int i = 0; i < Value.length(); i++) {
                JSONObject obj = (JSONObject) Value.get(i);

                JSONObject task = obj.getJSONObject("GT");
                JSONArray alrm = obj.getJSONArray("VD");

                for (int j = 0; j < alrm.length(); j++) {
                    JSONObject alarm = (JSONObject) alrm.get(j);
                    alarms.add(new AlarmValue(alarm.getInt("VD"), alarm.getString("TM"), alarm.getInt("DD"), alarm.getInt("TD"), alarm.getInt("Dt"), alarm.getInt("up"), 0));
                }

                tasks.add(new GrandTask(task.getInt("TD"), task.getInt("GD"), task.getInt("TT"), task.getInt("TS"), task.getInt("AD"), task.getInt("CB"), task.getString("CD"), task.getString("SD"), task.getString("ED"), task.getString("SA"), task.getString("IV"), task.getInt("DN"), task.getString("TN"), task.getString("Dc"), task.getInt("Dn"), task.getInt("Dt"), task.getInt("up"), 0));
                localIDS.add(task.getInt("LD"));
            }

            // taskController was set by the SyncGrandTasks call that sent this request.
            this.taskController.syncOfflineTasksResponse(tasks, alarms, localIDS);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
