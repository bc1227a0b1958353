/*
 * Pulls a user's data from the REST web service table by table, merges each reply into the local
 * SQLite store and finishes when every requested reply has come back. Requests go out through
 * AsyncTaskHandler and come back through getLoginDataResponse or getUpdatesResponse. The login
 * path applies rows as each reply lands, then on the last one either commits (seed tables, sync
 * stamps, deletions, preferences) or wipes the database and logs the user out. The update path
 * buffers replies, applies them in ascending table-key order once all succeed, and otherwise
 * reschedules the polling alarm. Finish_Sync, Succeed_RequestKey and requestCount are the shared
 * counters that decide when a round is complete.
 */
package com.garnozo.berwaledeen.Tools;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.LogOutClass;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.SqliteManager.FriendsContacts;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.RequestStatus;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.SqliteManager.SocialMedia;
import com.garnozo.berwaledeen.SqliteManager.TaskService;
import com.garnozo.berwaledeen.SqliteManager.TaskType;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.SqliteManager.UserFriends;
import com.garnozo.berwaledeen.SqliteManager.WeekDay;
import com.garnozo.berwaledeen.TasksActivity;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds the counters and buffers of one sync round, so responses must reach the same
 * instance that sent the requests.
 */
public class SyncData
{
    /**
     * Gets one entry per reply, whether it succeeded or not; only its size is read, and a round
     * ends when the size equals requestCount.
     */
    public List<Boolean> Finish_Sync = new ArrayList<>();
    /**
     * Keys of replies that parsed successfully; the request loops skip these keys, so calling
     * syncUserData again re-sends only the keys still missing.
     */
    public List<Integer> Succeed_RequestKey = new ArrayList<>();
    /**
     * Number of replies a round waits for. The value 5 also tells isUpdatesSyncFinished which
     * polling alarm and preference belong to the round.
     */
    public int requestCount;
    private Context context;
    private DatabaseHandler DB;
    private SharedPrefs Prefs;
    private AlarmService alarmService;
    private int UserID;
    private int SocialMediaID;

    /**
     * Update-path buffer of server rows per table key, applied only after every reply in the round
     * succeeded.
     */
    private HashMap<Integer,JSONArray> responseData;
    /**
     * Per table key, the server IDs of rows to remove. Only getUpdatesResponse fills it, so
     * updateDB does nothing on a pure login round.
     */
    private HashMap<Integer,JSONArray> dataToDeleted;
    /**
     * Per table key, the newest server stamp seen; updateServerLastupadte writes it to the
     * ServerLastupdate table at the end of a successful round.
     */
    private HashMap<Integer,Integer> lastupdate;
    private LoadingDialog mLoadingDialog;

    /**
     * Running request tasks keyed by request key, kept so stopSyncData can cancel them; a second
     * request with the same key replaces the earlier reference.
     */
    private HashMap<Integer, AsyncTaskHandler> AsyncTaskInstances;

    /**
     * Creates its own DatabaseHandler, SharedPrefs and AlarmService on the given context.
     * Activity-only calls later cast this same context to Activity.
     */
    public SyncData(Context context)
    {
        this.context = context;
        DB = new DatabaseHandler(context);
        Prefs = new SharedPrefs(context);
        alarmService = new AlarmService(context);
        responseData = new HashMap<>();
        dataToDeleted = new HashMap<>();
        lastupdate =new HashMap<>();

        AsyncTaskInstances = new HashMap<>();
    }


    /**
     * Sends one request per key in requestDataKeys, skipping keys already in Succeed_RequestKey.
     * Each request passes the stored stamp for its table so the server can limit the reply to
     * newer rows. requestCount is set to the array length, including a contacts key whose reply
     * arrives later through ContactWorker.
     */
    public void syncUserData(Object TargetObject,int ContextKey,int UserID,int[] requestDataKeys,int SocialMediaID,LoadingDialog mLoadingDialog){
        this.UserID = UserID;
        requestCount = requestDataKeys.length;
        if (ContextKey == Values.CONTEXT_ACTIVITY){
            this.mLoadingDialog = mLoadingDialog;
            this.SocialMediaID = SocialMediaID;
            // On the first activity sync the stamp table is empty, so each polled table gets a row
            // with stamp 0, which makes the first request fetch everything.
            if(DB.getServerLastupdateCount()==0) {
                DB.addServerLastupdate(new ServerLastupdate(Values.ALARMVALUES_TABLE, 0));
                DB.addServerLastupdate(new ServerLastupdate(Values.GRANDTASKS_TABLE, 0));
                DB.addServerLastupdate(new ServerLastupdate(Values.GRANDS_TABLE, 0));
                DB.addServerLastupdate(new ServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE, 0));
                DB.addServerLastupdate(new ServerLastupdate(Values.USERFRIENDS_TABLE, 0));
                DB.addServerLastupdate(new ServerLastupdate(Values.TASKSSERVICE_TABLE, 0));
            }
        }


        // Parameter types for the common (UserID, lastupdate) call; every Classes array lists
        // types in the same order as the Params it is sent with.
        Class[] Classes = {int.class,int.class};
        for (int i=0;i<requestCount;i++){
            if (!Succeed_RequestKey.contains(requestDataKeys[i])){
                switch (requestDataKeys[i]){
                    case Values.ALARMVALUES_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserAlarmValues",Classes,new Object[]{UserID,DB.getServerLastupdate(Values.ALARMVALUES_TABLE)},Values.ALARMVALUES_TABLE);
                        break;
                    case Values.GRANDTASKS_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserGrandTasks",Classes,new Object[]{UserID,DB.getServerLastupdate(Values.GRANDTASKS_TABLE)},Values.GRANDTASKS_TABLE);
                        break;
                    case Values.GRANDS_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserGrands",Classes,new Object[]{UserID,DB.getServerLastupdate(Values.GRANDS_TABLE)},Values.GRANDS_TABLE);
                        break;
                    case Values.GRANDGROUPMEMBERS_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserGroupsMembers",Classes,new Object[]{UserID,DB.getServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE)},Values.GRANDGROUPMEMBERS_TABLE);
                        break;
                    case Values.USERS_TABLE :
                        Class[] usersClasses = {int.class,int.class,int.class,int.class,int.class};
                        // The users call carries four stamps: group members, user friends, friend
                        // requests and users, in that order after UserID, matching the five ints
                        // in usersClasses.
                        startAsyncTask(TargetObject,ContextKey,"GetUsers",usersClasses,new Object[]{UserID,DB.getServerLastupdate(Values.GRANDGROUPMEMBERS_TABLE),DB.getServerLastupdate(Values.USERFRIENDS_TABLE),DB.getFriendRequestLastupdate(),DB.getUserLastupdate()},Values.USERS_TABLE);
                        break;
                    case Values.FRIENDREQUEST_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserFriendRequests",Classes,new Object[]{UserID,DB.getFriendRequestLastupdate()},Values.FRIENDREQUEST_TABLE);
                        break;
                    case Values.USERFRIENDS_TABLE :
                        startAsyncTask(TargetObject,ContextKey,"GetUserFriends",Classes,new Object[]{UserID,DB.getServerLastupdate(Values.USERFRIENDS_TABLE)},Values.USERFRIENDS_TABLE);
                        break;
                    case Values.TASKSSERVICE_TABLE :
                        // The task-service call takes no user ID, only its own stamp.
                        Class[] serviceClasses = {int.class};
                        startAsyncTask(TargetObject,ContextKey,"GetTaskService",serviceClasses,new Object[]{DB.getServerLastupdate(Values.TASKSSERVICE_TABLE)},Values.TASKSSERVICE_TABLE);
                        break;
                    case Values.FRIENDCONTACTS_TABLE:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A non-zero result means the permission is not granted
                            // (PERMISSION_GRANTED is 0). In that case this branch only asks for
                            // the permission and starts no contact sync.
                            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != 0) {
                                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Keys.PERMISSIONS_REQUEST_READ_CONTACTS);
                            } else {
                                syncContacts(Values.FRIENDCONTACTS_TABLE);
                            }
                        }  else
                            syncContacts(Values.FRIENDCONTACTS_TABLE);
                        break;
                }
            }

        }
    }

    /**
     * Picks the AsyncTaskHandler constructor by ContextKey: CONTEXT_ACTIVITY casts TargetObject to
     * Activity, CONTEXT_RECEIVER to BroadcastReceiver, and any other key to
     * FirebaseMessagingService. A TargetObject of the wrong type fails with ClassCastException.
     */
    private void startAsyncTask(Object TargetObject,int ContextKey,String MethodName,Class[] Classes,Object[] Params,int requestKey){
        if(ContextKey == Values.CONTEXT_ACTIVITY) {
            AsyncTaskInstances.put(requestKey,new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", MethodName, Classes, (Activity)TargetObject,null, requestKey));
        }
        else if(ContextKey == Values.CONTEXT_RECEIVER){
            AsyncTaskInstances.put(requestKey, new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", MethodName, Classes,(BroadcastReceiver)TargetObject,null, requestKey));
        }
        else {
            AsyncTaskInstances.put(requestKey, new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", MethodName, Classes,(FirebaseMessagingService)TargetObject,null, requestKey));
        }
        // The task is stored before execute so stopSyncData can find it even while it is still
        // running.
        AsyncTaskInstances.get(requestKey).execute(Params);
    }

    /**
     * Aborts an activity-driven sync: cancels every stored request, deletes the local database and
     * clears the saved preferences. It needs an Activity context and the loading dialog that only
     * the CONTEXT_ACTIVITY branch of syncUserData stores.
     */
    public void stopSyncData(){
        Iterator<Integer> KeyValueIterator = AsyncTaskInstances.keySet().iterator();
        int requestKey;
        while (KeyValueIterator.hasNext()){
            requestKey = KeyValueIterator.next();
            // cancel(false) does not interrupt a running call; per AsyncTask, onCancelled runs
            // instead of onPostExecute.
            AsyncTaskInstances.get(requestKey).cancel(false);
        }
        context.deleteDatabase("BerWaledeen");
        new LogOutClass(context).clearPreference();
        // A plain sign-in resets the counters so a fresh attempt re-sends all keys, then returns
        // RESULT_CANCELED. Social sign-ins log out of their provider and recreate the activity
        // instead.
        if (SocialMediaID==Values.KEY_SIGNIN) {
            Finish_Sync.clear();
            Succeed_RequestKey.clear();
            requestCount = 0;
            ((Activity)context).setResult(Activity.RESULT_CANCELED);
            mLoadingDialog.closeLoadingDialog();
            ((Activity) context).finish();
        }else{
            if (SocialMediaID == Values.KEY_FACEBOOK) new LogOutClass(context).LogOutFacebook();
            else new LogOutClass(context).LogOutGoogle();
            mLoadingDialog.closeLoadingDialog();
            ((Activity)context).recreate();
        }
    }

    /**
     * Background full resync for a receiver or messaging service. It loops keys 0 to 4, so only
     * table constants whose values fall in that range match a case. Every request sends stamp 0,
     * and these tasks bypass startAsyncTask, so stopSyncData cannot cancel them.
     */
    public void syncUserData(Object TargetObject,int ContextKey,int UserID){
        requestCount = 5;
        this.UserID = UserID;
        Class[] Classes = {int.class,int.class};
        for (int i=0;i<requestCount;i++){
            // The loop index doubles as the request key, so already-succeeded table keys are
            // skipped on a repeat call.
            if (!Succeed_RequestKey.contains(i)){
                switch (i){
                    case Values.ALARMVALUES_TABLE:
                        // Any ContextKey other than CONTEXT_RECEIVER is treated as a
                        // FirebaseMessagingService target.
                        if (ContextKey == Values.CONTEXT_RECEIVER)new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserAlarmValues", Classes, (BroadcastReceiver)TargetObject,null,Values.ALARMVALUES_TABLE).execute(UserID,0);
                        else new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserAlarmValues", Classes, (FirebaseMessagingService)TargetObject,null,Values.ALARMVALUES_TABLE).execute(UserID,0);
                        break;

                    case Values.GRANDTASKS_TABLE:
                        if (ContextKey == Values.CONTEXT_RECEIVER)new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGrandTasks", Classes, (BroadcastReceiver)TargetObject,null, Values.GRANDTASKS_TABLE).execute(UserID,0);
                        else new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGrandTasks", Classes, (FirebaseMessagingService)TargetObject,null, Values.GRANDTASKS_TABLE).execute(UserID,0);
                        break;

                    case Values.GRANDS_TABLE:
                        if (ContextKey == Values.CONTEXT_RECEIVER)new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGrands", Classes, (BroadcastReceiver)TargetObject,null, Values.GRANDS_TABLE).execute(UserID,0);
                        else new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGrands", Classes, (FirebaseMessagingService)TargetObject,null, Values.GRANDS_TABLE).execute(UserID,0);
                        break;

                    case Values.GRANDGROUPMEMBERS_TABLE:
                        if (ContextKey == Values.CONTEXT_RECEIVER)new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGroupsMembers", Classes, (BroadcastReceiver)TargetObject,null, Values.GRANDGROUPMEMBERS_TABLE).execute(UserID,0);
                        else new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUserGroupsMembers", Classes, (FirebaseMessagingService)TargetObject,null, Values.GRANDGROUPMEMBERS_TABLE).execute(UserID,0);
                        break;

                    case Values.USERS_TABLE :
                        Class[] usersClasses = {int.class,int.class,int.class,int.class,int.class};
                        // All four stamps are 0 here, so the server is asked for every related
                        // user.
                        if (ContextKey == Values.CONTEXT_RECEIVER)new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUsers", usersClasses, (BroadcastReceiver)TargetObject,null, Values.USERS_TABLE).execute(UserID,0,0,0,0);
                        else new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetUsers", usersClasses, (FirebaseMessagingService)TargetObject,null, Values.USERS_TABLE).execute(UserID,0,0,0,0);
                        break;
                }
            }
        }
    }

    /**
     * Callback for update rounds. It buffers a successful reply instead of writing it, so a round
     * with any failure changes nothing locally; the database work happens in
     * isUpdatesSyncFinished.
     */
    public void getUpdatesResponse(Object Item,int requestKey)
    {
        try {
            // Counted before parsing so a null, unsuccessful or malformed reply still advances the
            // round.
            Finish_Sync.add(true);
            if (Item!= null && ((JSONObject)Item).getString("Successful").equals("true"))
            {
                // Keys at or above USERS_TABLE, except USERFRIENDS_TABLE, reply with a bare array.
                // The others reply with an object holding DV rows, ID deletions and an up stamp.
                if (requestKey >=Values.USERS_TABLE && requestKey != Values.USERFRIENDS_TABLE) {
                    JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                    responseData.put(requestKey,Value);
                }else{
                    JSONObject Value = ((JSONObject) Item).getJSONObject("Value");
                    responseData.put(requestKey, Value.getJSONArray("DV"));
                    dataToDeleted.put(requestKey, Value.getJSONArray("ID"));
                    lastupdate.put(requestKey, Value.getInt("up"));
                }
                // Added only after every field parsed, so a parse error leaves the key out and
                // marks the reply failed.
                Succeed_RequestKey.add(requestKey);
            }
            isUpdatesSyncFinished();


        }catch (Exception ex){
            ex.printStackTrace();
            // A reply that failed to parse still counts, as a failed one.
            if (!Succeed_RequestKey.contains(requestKey)) isUpdatesSyncFinished();
        }
    }

    /**
     * Callback for the first sync after sign-in. Table replies are written to the database
     * immediately through fillResponse, and the contacts reply goes to getContactsResponse. A
     * reply with a key above FRIENDCONTACTS_TABLE is counted but can never succeed.
     */
    public void getLoginDataResponse(Object Item,int requestKey) {
        try {
            Finish_Sync.add(true);

            if (Item!= null && ((JSONObject)Item).getString("Successful").equals("true") && requestKey < Values.FRIENDCONTACTS_TABLE)
            {
                if (requestKey >=Values.USERS_TABLE && requestKey != Values.USERFRIENDS_TABLE) {
                    JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
                    // Bare-array tables carry no up stamp, so their ServerLastupdate row keeps its
                    // value, except the task-service table, which fillResponse stamps itself.
                    fillResponse(Value,requestKey);
                }else{
                    JSONObject Value = ((JSONObject) Item).getJSONObject("Value");
                    fillResponse(Value.getJSONArray("DV"),requestKey);
                    lastupdate.put(requestKey, Value.getInt("up"));
                }
                Succeed_RequestKey.add(requestKey);
            }else if (Item!= null && ((JSONObject)Item).getString("Successful").equals("true") && requestKey == Values.FRIENDCONTACTS_TABLE){
                getContactsResponse(Item,null);
                Succeed_RequestKey.add(requestKey);
            }
            isSyncFinished();
        }catch (Exception ex){
            ex.printStackTrace();
            // A reply that failed to parse still counts, as a failed one.
            if (!Succeed_RequestKey.contains(requestKey)) isSyncFinished();
        }
    }

    /**
     * Starts reading device contacts off the main thread; the upload to the server follows in
     * ContactWorker.onPostExecute.
     */
    public void syncContacts(int requestKey){
        new ContactWorker(requestKey).execute();
    }

    /**
     * Writes each returned contact via updateFriendContact. A parse error stops the loop at that
     * entry, keeps the rows already written and skips closing the dialog.
     */
    public void getContactsResponse(Object Item,LoadingDialog mLoadingDialog)
    {
        try {
            JSONArray Value = ((JSONObject) Item).getJSONArray("Value");
            JSONObject object;
            for (int i=0;i<Value.length();i++){
                object = (JSONObject) Value.get(i);
                DB.updateFriendContact(new FriendsContacts(object.getInt("FCD"), object.getString("Em"), object.getInt("UD"), object.getString("SL")));
            }
            if (mLoadingDialog != null) {
                mLoadingDialog.closeLoadingDialog();
            }
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Reads device contacts in the background, then uploads the stored friend contacts; its reply
     * comes back keyed with the given requestKey.
     */
    private class ContactWorker extends AsyncTask<Void,Void,Void> {
        int requestKey;

        public ContactWorker(int requestKey) {
            this.requestKey = requestKey;
        }

        /**
         * Runs off the UI thread; Contacts.readAllContacts does the reading, and nothing is
         * returned because onPostExecute rereads from the database.
         */
        @Override
        protected Void doInBackground(Void... params){
            Contacts contacts = new Contacts();
            contacts.readAllContacts(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the UI thread after the read, so the contacts it loads here
            // include what the background step just read.
            List<FriendsContacts> lst = DB.getFriendContactOfUser();
            Class[] classes = {ArrayList.class};
            Object[] objList = {lst};
            // The context is cast to Activity, so this worker only works when SyncData was built
            // with an Activity.
            new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "SyncUsersOfApp", classes,(Activity)context,null,requestKey).execute(objList);
        }
    }

    /**
     * Merges server rows of one table into SQLite, one row at a time. An exception stops the rest
     * of that table's rows but keeps those already written. Keys at or above FRIENDCONTACTS_TABLE
     * are ignored.
     */
    private void fillResponse(JSONArray Items, int requestKey){
        if (requestKey < Values.FRIENDCONTACTS_TABLE) {
            try {
                JSONObject obj;
                GrandTask grandTask;
                GrandTask localGrandTask;
                AlarmValue alarmValue;
                AlarmValue localAlarmValue;
                Grand severGrand;
                Grand localGrand;
                GrandGroupMember serverGrandGroupMember;
                GrandGroupMember localGroupMember;
                User serverUser;
                for (int i = 0; i < Items.length(); i++) {
                    obj = (JSONObject) Items.get(i);
                    switch (requestKey) {
                        case Values.ALARMVALUES_TABLE:
                            // Each table follows the same merge rule: insert if the row is absent,
                            // overwrite if present, and if the stored row has a non-zero local ID,
                            // store the server row and then re-add the local row through the
                            // matching Locally method.
                            alarmValue = new AlarmValue(obj.getInt("VD"), obj.getString("TM"), obj.getInt("DD"), obj.getInt("TD"), obj.getInt("Dt"), obj.getInt("up"), 0);
                            localAlarmValue = DB.getAlarmValue(alarmValue.getId());
                            if (localAlarmValue == null) {
                                DB.addAlarmValue(alarmValue);
                            } else if (localAlarmValue.getLocalID() != 0) {
                                // The delete must come first so adding the server row under the
                                // same ID does not clash; the saved local object is re-added
                                // afterwards.
                                DB.deleteAlarmValue(localAlarmValue);
                                DB.addAlarmValue(alarmValue);
                                DB.addAlarmValueLocally(localAlarmValue);
                            } else {
                                DB.updateAlarmValue(alarmValue);
                            }
                            break;

                        case Values.GRANDTASKS_TABLE:
                            grandTask = new GrandTask(obj.getInt("TD"), obj.getInt("GD"), obj.getInt("TT"), obj.getInt("TS"), obj.getInt("AD"), obj.getInt("CB"), obj.getString("CD"), obj.getString("SD"), obj.getString("ED"), obj.getString("SA"), obj.getString("IV"), obj.getInt("DN"), obj.getString("TN"), obj.getString("Dc"), obj.getInt("Dn"), obj.getInt("Dt"), obj.getInt("up"), 0);
                            localGrandTask = DB.getGrandTask(grandTask.getId());
                            if (localGrandTask == null) {
                                DB.addGrandTask(grandTask);
                            } else if (localGrandTask.getLocalID() != 0) {
                                DB.deleteGrandTask(localGrandTask.getId());
                                DB.addGrandTask(grandTask);
                                DB.addGrandTaskLocally(localGrandTask);
                            } else {
                                DB.updateGrandTask(grandTask);
                            }

                            // Alarms are scheduled only for tasks assigned to the current user,
                            // using the alarm values already stored for that task. This is one
                            // reason update rounds apply tables in ascending key order.
                            if (grandTask.getAssignedUserId() == UserID)
                                alarmService.setAlarms(grandTask.getTaskTypeId(), grandTask.getStartDate(), grandTask.getEndDate(), DB.getAlarmValueByTaskID(grandTask.getId()));
                            break;

                        case Values.GRANDS_TABLE:
                            // split("T")[0] keeps the text before the first T, dropping a time
                            // part such as "…T10:00:00"; a value without T is kept whole.
                            severGrand = new Grand(obj.getInt("GD"), obj.getString("Nm"), obj.getString("RR"), obj.getString("BD").split("T")[0], obj.getString("CD").split("T")[0], obj.getInt("CB"), obj.getInt("Dt"), obj.getInt("up"), 0);
                            localGrand = DB.getGrand(severGrand.getId());
                            if (localGrand == null) {
                                DB.addGrand(severGrand);
                            } else if (localGrand.getLocalID() != 0) {
                                DB.deleteGrand(localGrand);
                                DB.addGrand(severGrand);
                                DB.addGrandLocally(localGrand);
                            } else {
                                DB.updateGrand(severGrand);
                            }
                            break;

                        case Values.GRANDGROUPMEMBERS_TABLE:
                            serverGrandGroupMember = new GrandGroupMember(obj.getInt("MD"), obj.getInt("GD"), obj.getInt("UD"), obj.getInt("Ad"), obj.getString("JD"), obj.getString("AT"), obj.getInt("Dt"), obj.getInt("up"), 0);
                            localGroupMember = DB.getGrandGroupMember(serverGrandGroupMember.getId());
                            if (localGroupMember == null) {
                                DB.addGrandGroupMember(serverGrandGroupMember);
                            } else if (localGroupMember.getLocalID() != 0) {
                                DB.deleteGrandGroupMember(localGroupMember);
                                DB.addGrandGroupMember(serverGrandGroupMember);
                                DB.addGrandGroupMemberLocally(localGroupMember);
                            } else {
                                DB.updateGrandGroupMember(serverGrandGroupMember);
                            }
                            break;

                        case Values.USERS_TABLE:
                            // The password from the server is stored only after passing through
                            // User.hashPassword.
                            serverUser = new User(obj.getInt("UserID"), obj.getString("Name"), obj.getString("Email"), obj.getString("Image"), obj.getString("LoginId"), User.hashPassword(obj.getString("Password")), obj.getString("LastLoginDate"), obj.getString("JoinDate"), obj.getInt("SocialMediaID"), obj.getInt("Lastupdate"));
                            if (DB.getUser(serverUser.getId()) == null) {
                                DB.addUser(serverUser);
                            } else {
                                DB.updateUser(serverUser);
                            }
                            break;

                        case Values.FRIENDREQUEST_TABLE:
                            FriendRequest friendRequest = new FriendRequest(obj.getInt("FRD"), obj.getInt("UD"), obj.getInt("FD"), obj.getInt("RSD"), obj.getInt("up"));
                            if (DB.getFriendRequest(friendRequest.getId()) == null) DB.addFriendRequest(friendRequest);
                            else DB.updateFriendRequest(friendRequest);
                            break;

                        case Values.USERFRIENDS_TABLE:
                            UserFriends userFriends = new UserFriends(obj.getInt("UFD"), obj.getInt("UD"), obj.getInt("FD"), obj.getInt("Dt"), obj.getInt("up"));
                            // A friendship not yet stored is added only when getIsDeleted() is 0;
                            // an existing one is always overwritten, deleted flag included.
                            if (DB.getUserFriends(userFriends.getId()) == null){
                                if (userFriends.getIsDeleted()==0) DB.addUserFriends(userFriends);
                            }else DB.updateUserFriends(userFriends);
                            break;

                        case Values.TASKSSERVICE_TABLE:
                            TaskService taskService = new TaskService(obj.getInt("SD"), obj.getString("Nm"), obj.getInt("Dt"), obj.getInt("up"));
                            // Keeps the largest up value seen. For example, rows with up 5 and 9
                            // and a stored 7 leave 9, which updateServerLastupadte later saves as
                            // this table's stamp.
                            lastupdate.put(Values.TASKSSERVICE_TABLE, Math.max(taskService.getLastupdate(), lastupdate.containsKey(Values.TASKSSERVICE_TABLE) ? lastupdate.get(Values.TASKSSERVICE_TABLE) : 0));
                            // A row flagged Dt 1 is removed locally instead of being stored.
                            if (obj.getInt("Dt") == 1) {
                                if (taskService != null) DB.deleteTaskService(taskService);
                            } else {
                                if (DB.getTaskService(taskService.getId()) == null) DB.addTaskService(taskService);
                                else DB.updateTaskService(taskService);
                            }
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs after every login reply but acts only on the last one. If any reply failed it wipes the
     * database and preferences and shows a connection message; otherwise it commits the round.
     * Non-sign-in accounts are logged out of their provider and the activity is recreated.
     */
    private void isSyncFinished(){
        if(Finish_Sync.size() == requestCount){
            if (Succeed_RequestKey.size() != requestCount){
                context.deleteDatabase("BerWaledeen");
                new LogOutClass(context).clearPreference();
                Toast.makeText(context,context.getString(R.string.invalid_internet_availabel),Toast.LENGTH_LONG).show();
                // Resetting the counters on a plain sign-in lets the next syncUserData call
                // re-send every key on this instance.
                if (SocialMediaID==Values.KEY_SIGNIN) {Finish_Sync.clear(); Succeed_RequestKey.clear(); requestCount = 0; mLoadingDialog.closeLoadingDialog();}
                else {
                    if (SocialMediaID == Values.KEY_FACEBOOK) new LogOutClass(context).LogOutFacebook();
                    else new LogOutClass(context).LogOutGoogle();
                    ((Activity)context).recreate();
                    mLoadingDialog.closeLoadingDialog();
                }
            }else {

                // Seed tables are filled before stamps and deletions are written, and IsSynced is
                // set last, so the flag only appears after the rest is stored.
                fillDataBase();
                updateServerLastupadte();
                updateDB();
                Prefs.savePreferences(R.string.IsSynced,true);
                // The 1000 ms delay is applied on the current thread's Looper before the activity
                // is finished or left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SocialMediaID==Values.KEY_SIGNIN) {
                            // Requires the current user's row to exist, which the USERS_TABLE
                            // reply writes; its values are then copied into preferences.
                            User user = DB.getUser(UserID);
                            saveUserInfoShared(String.valueOf(user.getId()), user.getName(), user.getEmail(), user.getImage(), user.getLoginId(), user.getPassword(), user.getLastLoginDate(), user.getJoinDate(), String.valueOf(user.getSocialMediaId()));

                            ((Activity)context).setResult(Activity.RESULT_OK);
                            ((Activity)context).finish();
                        }else {
                            Intent intent = new Intent(context, TasksActivity.class);
                            context.startActivity(intent);
                            mLoadingDialog.closeLoadingDialog();
                            ((Activity) context).finish();
                        }
                    }
                },1000);
            }
        }
    }
    /**
     * Acts on the last update reply. If any reply failed, nothing is written and the polling alarm
     * is stopped and set again as an interval alarm to retry. Otherwise buffered rows, deletions
     * and stamps are written, and a NEW_DATA_RECEIVED broadcast follows 1000 ms later.
     */
    private void isUpdatesSyncFinished(){
        if (Finish_Sync.size() == requestCount)
        {
            AlarmService alarmService = new AlarmService(context);
            if (Succeed_RequestKey.size() != requestCount) {
                // A requestCount of 5, the value the three-argument syncUserData sets, selects the
                // member polling alarm; any other count selects the general one.
                alarmService.stopAlarm(requestCount == 5 ? Values.ALARM_SERVER_MEMBER_POOLING : Values.ALARM_SERVER_POOLING);
                alarmService.setIntervalAlarm(requestCount == 5 ? Values.ALARM_SERVER_MEMBER_POOLING : Values.ALARM_SERVER_POOLING);
            }else{
                // Copying into a TreeMap makes the tables apply in ascending key order instead of
                // HashMap order.
                Map<Integer,JSONArray> responseMap = new TreeMap<Integer,JSONArray>(responseData);
                Iterator<Integer> KeyValueIterator = responseMap.keySet().iterator();
                int key;
                while (KeyValueIterator.hasNext()){
                    key = KeyValueIterator.next();
                    JSONArray Value = responseData.get(key);
                    fillResponse(Value,key);
                }
                // Deletions run after inserts and updates, so a row both sent and listed for
                // deletion in one round ends up removed.
                updateDB();
                responseData.clear();//release memory
                updateServerLastupadte();
                // The flag and alarm stopped match the ones chosen in the failure branch above.
                if (requestCount == 5){
                    Prefs.savePreferences(R.string.IsMemberSynced,true);
                    alarmService.stopAlarm(Values.ALARM_SERVER_MEMBER_POOLING);
                }
                else {
                    Prefs.savePreferences(R.string.IsSynced,true);
                    alarmService.stopAlarm(Values.ALARM_SERVER_POOLING);
                }

                // Listeners get one general broadcast without extras, separate from the per-grand
                // ones updateDB sends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
                    }
                },1000);
            }
        }
    }

    /**
     * Writes every stamp collected this round into the ServerLastupdate table; the next request
     * for that table sends it.
     */
    private void updateServerLastupadte(){
        Iterator<Integer> KeyValueIterator= lastupdate.keySet().iterator();
        int key;
        while (KeyValueIterator.hasNext()){
            key = KeyValueIterator.next();
            DB.updateServerLastupdate(new ServerLastupdate(key, lastupdate.get(key)));
        }
    }

    /**
     * Removes rows the server listed as deleted. Alarm values, tasks, grands and members are
     * removed only when their local ID is 0; friendships are removed whenever found. A failure
     * inside one table skips that table's remaining IDs but not the other tables.
     */
    private void updateDB()
    {
        Iterator<Integer> KeyValueIterator = dataToDeleted.keySet().iterator();
        int key;
        while (KeyValueIterator.hasNext())
        {
            key = KeyValueIterator.next();
            JSONArray IDsToDeleted = dataToDeleted.get(key);
            try {
                AlarmValue alarmValue;
                GrandTask grandTask;
                Grand grand;
                GrandGroupMember member;
                UserFriends userFriends;
                for (int c=0;c<IDsToDeleted.length();c++){
                    switch (key){
                        case Values.ALARMVALUES_TABLE:
                            alarmValue = DB.getAlarmValue(IDsToDeleted.getInt(c));
                            // The alarm is cancelled under the value's ID before its row is
                            // dropped, so no alarm is left for a missing row.
                            if (alarmValue != null && alarmValue.getLocalID() == 0){
                                alarmService.stopAlarm(IDsToDeleted.getInt(c));
                                DB.deleteAlarmValue(alarmValue);
                            }
                            break;

                        case Values.GRANDTASKS_TABLE:
                            grandTask = DB.getGrandTask(IDsToDeleted.getInt(c));
                            if (grandTask != null && grandTask.getLocalID() == 0 ){
                                DB.deleteGrandTask(grandTask.getId());
                            }
                            break;

                        case Values.GRANDS_TABLE:
                            grand = DB.getGrand(IDsToDeleted.getInt(c));
                            if (grand != null && grand.getLocalID() == 0 ){
                                DB.deleteGrand(grand);
                                Intent intent = new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED");
                                intent.putExtra("GrandID",grand.getId());
                                intent.putExtra("isDeleted",true);
                                context.sendBroadcast(intent);
                            }
                            break;

                        case Values.GRANDGROUPMEMBERS_TABLE:
                            member = DB.getGrandGroupMember(IDsToDeleted.getInt(c));
                            if (member != null && member.getLocalID() == 0){
                                DB.deleteGrandGroupMember(member);
                                // When the removed member is the current user, the user's tasks
                                // and their alarm values in that grand are deleted, then the grand
                                // itself, and listeners get the grand ID with isDeleted true.
                                if (member.getUserId() == UserID){
                                    List<GrandTask> grandTaskList = DB.getGrandMemberTasks(member.getGrandId(),UserID);
                                    for (GrandTask object : grandTaskList){
                                        DB.deleteAlarmValueByTaskID(object.getId());
                                        DB.deleteGrandTask(object);
                                    }
                                    DB.deleteGrand(member.getGrandId());
                                    Intent intent = new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED");
                                    intent.putExtra("GrandID",member.getGrandId());
                                    intent.putExtra("isDeleted",true);
                                    context.sendBroadcast(intent);
                                }
                            }
                            break;

                        case Values.USERFRIENDS_TABLE:
                            userFriends = DB.getUserFriends(IDsToDeleted.getInt(c));
                            // Friendship deletions ignore the local ID, unlike the other tables.
                            if (userFriends != null)DB.deleteUserFriend(userFriends);
                            break;
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Seeds the fixed lookup tables, each only when it is empty, so repeated successful logins add
     * no duplicates.
     */
    private void fillDataBase(){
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
            DB.addTaskType(new TaskType(1, "عادية"));//تاسك يوم واحد
            DB.addTaskType(new TaskType(2, "طويلة المدى"));//أكثر من يوم لكن مرة واحدة
            DB.addTaskType(new TaskType(3, "محددة المدى"));//من يوم لآخر يوم
            DB.addTaskType(new TaskType(4, "منتظمة"));//موضوعة من تاريخ لآخر تاريخ ولكن في أيام معينة tasktype
        }

        if (DB.getWeekDaysCount() == 0) {
            DB.addWeekDay(new WeekDay(1, "الأحد"));
            DB.addWeekDay(new WeekDay(2, "الإثنين"));
            DB.addWeekDay(new WeekDay(3, "الثلاثاء"));
            DB.addWeekDay(new WeekDay(4, "الاربعاء"));
            DB.addWeekDay(new WeekDay(5, "الخميس"));
            DB.addWeekDay(new WeekDay(6, "الجمعة"));
            DB.addWeekDay(new WeekDay(7, "السبت"));
        }
    }

    /**
     * Stores the signed-in user's fields as strings in preferences, the same keys the sign-in path
     * fills from the database row.
     */
    public void saveUserInfoShared(String UserID,String Name,String Email,String Image,String LoginId ,String Password,String LastLoginDate,String JoinDate,String SocialMediaID)
    {
        Prefs.savePreferences(R.string.Key_UserID,UserID);
        Prefs.savePreferences(R.string.Key_Name,Name);
        // The email is lowercased before saving, so later comparisons against this preference must
        // lowercase too.
        Prefs.savePreferences(R.string.Key_Email,Email.toLowerCase());
        Prefs.savePreferences(R.string.Key_Image,Image);
        Prefs.savePreferences(R.string.Key_LoginID,LoginId);
        Prefs.savePreferences(R.string.Key_Password,Password);
        Prefs.savePreferences(R.string.Key_LastLoginDate,LastLoginDate);
        Prefs.savePreferences(R.string.Key_JoinDate,JoinDate);
        Prefs.savePreferences(R.string.Key_SocialMediaID,SocialMediaID);
    }

}
