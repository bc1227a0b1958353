/*
 * Handles incoming Firebase Cloud Messaging messages, but only when a user ID is stored in
 * preferences. A collapse key of sync or member clears the matching synced flag and starts a
 * SyncData run. Async replies come back through BindInterfaces and are passed on to that same
 * SyncData. A data payload carries an op code that decides how users, friend requests and
 * friendships are added, updated or removed in the local database, and each handled op is then
 * broadcast as NEW_DATA_RECEIVED with the op in ItemID so listeners can refresh.
 */
package com.garnozo.berwaledeen.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.SqliteManager.UserFriends;
import com.garnozo.berwaledeen.TasksActivity;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.Map;

public class BerFirebaseMessagingService extends FirebaseMessagingService implements InterfacesBindTasks {
    /**
     * Holds the SyncData of the latest sync so BindInterfaces can pass server responses back to
     * it.
     */
    SyncData syncData;
    SharedPrefs Prefs;
    DatabaseHandler DB;
    int UserID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Prefs = new SharedPrefs(this);
        // Messages are ignored unless a user ID is stored, so the parseInt below normally gets a
        // real value and the "-1" default is not used.
        if(!Prefs.getPreferences(R.string.Key_UserID,"").equals("")) {
            DB = new DatabaseHandler(this);
            UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID,"-1"));

            Log.i("TAG", "BerFireBaseMessagingService ..remoteMessage ");
            // The collapse key can be null, so it is checked before either comparison; the two
            // checks are separate ifs, but one key cannot equal both strings.
            if (remoteMessage.getCollapseKey() != null) {
                if (remoteMessage.getCollapseKey().equals("sync")) {
                    Log.i("TAG", "BerFireBaseMessagingService ..remoteMessage ..CollapseKey: sync");
                    // IsSynced is cleared before the sync starts, so the stored flag shows the
                    // data as stale until that sync finishes.
                    Prefs.savePreferences(R.string.IsSynced, false);
                    // These table constants are the set, in this order, handed to syncUserData for
                    // a full sync, together with 0 and null as its last arguments.
                    int[] requestArr = {Values.ALARMVALUES_TABLE, Values.GRANDTASKS_TABLE, Values.GRANDS_TABLE, Values.GRANDGROUPMEMBERS_TABLE, Values.USERS_TABLE, Values.FRIENDREQUEST_TABLE, Values.USERFRIENDS_TABLE, Values.TASKSSERVICE_TABLE};
                    syncData = new SyncData(this);
                    syncData.syncUserData(this, Values.CONTEXT_SERVICE, UserID, requestArr, 0, null);

                }
                if (remoteMessage.getCollapseKey().equals("member")) {
                    Log.i("TAG", "BerFireBaseMessagingService ..remoteMessage ..CollapseKey: member");
                    // The member key uses the shorter syncUserData overload with only the context
                    // kind and user ID, clearing IsMemberSynced instead of IsSynced.
                    Prefs.savePreferences(R.string.IsMemberSynced, false);
                    syncData = new SyncData(this);
                    syncData.syncUserData(this, Values.CONTEXT_SERVICE, UserID);

                }
            }
            // Data handling is separate from the collapse-key checks, so one message can trigger a
            // sync and also change the database.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Log.i("TAG", "BerFireBaseMessagingService..remoteMessage .. getData: " + remoteMessage.getData());
                Map<String, String> map = remoteMessage.getData();
                User user;
                FriendRequest friendRequest;
                UserFriends UF;
                // Each branch parses "op" on its own; a payload without "op", or with a
                // non-numeric value, makes Integer.parseInt throw NumberFormatException before any
                // branch runs.
                if (Integer.parseInt(map.get("op")) == Values.OP_SEND_FRIENDREQUEST) {
                    // The sender's profile is rebuilt from the short payload keys, with the three
                    // middle text fields left empty; every numeric key it uses must be present and
                    // numeric.
                    user = new User(Integer.parseInt(map.get("UD")), map.get("Nm"), map.get("Em"), map.get("Ig"),
                            map.get("LnD"), "", "", "", Integer.parseInt(map.get("SMD")),
                            Integer.parseInt(map.get("up")));
                    friendRequest = new FriendRequest(Integer.parseInt(map.get("FRD")), Integer.parseInt(map.get("UD")),
                            Integer.parseInt(map.get("FD")), Integer.parseInt(map.get("RSD")),
                            Integer.parseInt(map.get("Fup")));

                    // Upsert by id: a user not yet stored is added, otherwise the stored row is
                    // overwritten; the friend request below follows the same rule.
                    if (DB.getUser(user.getId()) == null) {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_SEND_FRIENDREQUEST addUser");
                        DB.addUser(user);
                    } else {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_SEND_FRIENDREQUEST updateUser");
                        DB.updateUser(user);
                    }
                    if (DB.getFriendRequest(friendRequest.getId()) == null) {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_SEND_FRIENDREQUEST addFriendRequest");
                        DB.addFriendRequest(friendRequest);
                    } else {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_SEND_FRIENDREQUEST updateFriendRequest");
                        DB.updateFriendRequest(friendRequest);
                    }
                    // The broadcast goes out after both writes, so receivers reading the database
                    // see the new rows.
                    sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")
                            .putExtra("ItemID", Values.OP_SEND_FRIENDREQUEST));
                }

                if (Integer.parseInt(map.get("op")) == Values.OP_ACCEPT_FRIENDREQUEST) {
                    // The friendship row is built from UFD, UD and FD, with Uup as its update
                    // value; the same Uup is written to the request below.
                    UF = new UserFriends(Integer.parseInt(map.get("UFD")), Integer.parseInt(map.get("UD")),
                            Integer.parseInt(map.get("FD")), 0, Integer.parseInt(map.get("Uup")));
                    user = new User(Integer.parseInt(map.get("UD")), map.get("Nm"), map.get("Em"), map.get("Ig"),
                            map.get("LnD"), "", "", "", Integer.parseInt(map.get("SMD")),
                            Integer.parseInt(map.get("up")));
                    // An accepted request only changes a request already stored locally; if none
                    // exists it is not created, though the user and friendship rows are still
                    // written.
                    friendRequest = DB.getFriendRequest(Integer.parseInt(map.get("FRD")));
                    if (friendRequest != null) {
                        friendRequest.setLastupdate(Integer.parseInt(map.get("Uup")));
                        friendRequest.setRequestStatusId(Values.REQUEST_STATUS_ACCEPTED);
                        DB.updateFriendRequest(friendRequest);
                    }
                    if (DB.getUser(user.getId()) == null) {
                        Log.i("TAG", "BerFireBaseMessagingService .. OP_ACCEPT_FRIENDREQUEST.. addUser"
                                + "..id: " + user.getId() + " nm: " + user.getName() + " em: " + user.getEmail() + " ig: " + user.getImage() + " ln: " + user.getLoginId());
                        DB.addUser(user);
                    } else {
                        Log.i("TAG", "BerFireBaseMessagingService .. OP_ACCEPT_FRIENDREQUEST.. updateUser");
                        DB.updateUser(user);
                    }
                    if (DB.getUserFriends(UF.getId()) == null) {
                        Log.i("TAG", "BerFireBaseMessagingService .. OP_ACCEPT_FRIENDREQUEST.. addUserFriends");
                        DB.addUserFriends(UF);
                    } else {
                        Log.i("TAG", "BerFireBaseMessagingService .. OP_ACCEPT_FRIENDREQUEST.. updateUserFriends");
                        DB.updateUserFriends(UF);
                    }
                    sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")
                            .putExtra("ItemID", Values.OP_ACCEPT_FRIENDREQUEST));
                }

                // A refusal marks the stored request as rejected using the "up" timestamp; the
                // broadcast is sent even when no matching request is found.
                if (Integer.parseInt(map.get("op")) == Values.OP_REFUSE_FRIENDREQUEST) {
                    friendRequest = DB.getFriendRequest(Integer.parseInt(map.get("FRD")));
                    if (friendRequest != null) {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_REFUSE_FRIENDREQUEST updateFriendRequest");
                        friendRequest.setLastupdate(Integer.parseInt(map.get("up")));
                        friendRequest.setRequestStatusId(Values.REQUEST_STATUS_REJECTED);
                        DB.updateFriendRequest(friendRequest);

                    }
                    sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")
                            .putExtra("ItemID", Values.OP_REFUSE_FRIENDREQUEST));

                }

                // Deleting a friend marks the stored request rejected, like a refusal, and also
                // removes the local friendship row when it exists.
                if (Integer.parseInt(map.get("op")) == Values.OP_DELETE_FRIEND) {
                    friendRequest = DB.getFriendRequest(Integer.parseInt(map.get("FRD")));
                    if (friendRequest != null) {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_DELETE_FRIEND updateFriendRequest");
                        friendRequest.setLastupdate(Integer.parseInt(map.get("up")));
                        friendRequest.setRequestStatusId(Values.REQUEST_STATUS_REJECTED);
                        DB.updateFriendRequest(friendRequest);
                    }
                    UF = DB.getUserFriends(Integer.parseInt(map.get("UFD")));
                    if (UF != null) {
                        Log.i("TAG", "BerFireBaseMessagingService..OP_DELETE_FRIEND deleteUserFriend");
                        DB.deleteUserFriend(UF);
                    }
                    sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")
                            .putExtra("ItemID", Values.OP_DELETE_FRIEND));
                }
            }

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param msg FCM message body received.
     */
    private void sendNotification(String msg , int time) {
        // The notification reopens TasksActivity; FLAG_ACTIVITY_NEW_TASK is needed because the
        // start comes from a service rather than an activity.
        Intent intent = new Intent(this, TasksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // time is used as both the request code and the notification id, so a new time value gives
        // a separate notification, while a repeated one replaces the earlier notification and
        // updates its PendingIntent through FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, time /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle( "notification" )
                .setContentText( msg )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(time /* ID of notification */, notificationBuilder.build());
    }


    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
        // Passes each async result and its request key to the SyncData stored by the last sync,
        // which works out what to do based on the key.
        syncData.getUpdatesResponse(Item, requestKey);
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {

    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces() {

    }
}
