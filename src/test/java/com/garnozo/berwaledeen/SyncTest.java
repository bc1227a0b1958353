/*
 * Tests that local data follows the server through each sync path. A RestAPI instance acts as
 * another member's device: it creates accounts, elders, tasks and memberships on the server. Then
 * B signs in, and a path is triggered: the alarm receiver's request code -3, the connectivity
 * broadcast after the network returns, a push handed to the messaging service, or a token refresh.
 * Checks read the local DatabaseHandler, the AlarmManager's scheduled alarms and the static
 * TasksActivity.TodayTasks list. The offline tests pass work to GrandTaskController through the
 * static StaticValues.Task and AlarmValues fields, so those must be set just before each
 * controller call.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BroadcastReceivers.AlarmReceiver;
import com.garnozo.berwaledeen.BroadcastReceivers.NetworkReceiver;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.Controllers.MemberController;
import com.garnozo.berwaledeen.FCM.BerFirebaseInstanceIDService;
import com.garnozo.berwaledeen.FCM.BerFirebaseMessagingService;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Keeping devices in step: the login sync, the update syncs, offline changes and push messages. */
public class SyncTest extends BackendTest {
    /**
     * Each call runs on the server directly, never through this device's local database.
     */
    final RestAPI api = new RestAPI(); // the other member's device
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the local database through the application context, the same context the receivers and
     * services below are given.
     */
    final DatabaseHandler DB = new DatabaseHandler(app);

    @Before
    public void noTasksShown() {
        // TodayTasks is static and outlives a test, so it is emptied first. Otherwise one test's
        // tasks would show in the next.
        TasksActivity.TodayTasks.clear();
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Parts are not zero-padded, so month index 2,
        // day 5 gives "…/3/5".
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** A time later today (HH:mm). */
    static String later() {
        Calendar c = Calendar.getInstance();
        // One hour ahead, capped at 23 so that the hour never becomes 24. At 14:05 this gives
        // "15:59", and at 23:10 it gives "23:59".
        int h = Math.min(c.get(Calendar.HOUR_OF_DAY) + 1, 23);
        return String.format("%02d:59", h);
    }

    int grand(int by, String name) throws Exception {
        // The server answers with the new elder's id under "Value"."GD".
        return api.AddGrand(name, "أم", "1940/1/1", by, "", 0, 0).getJSONObject("Value").getInt("GD");
    }

    int task(int by, int gd, int to, String name) throws Exception {
        // A new task for today, ringing once at later(), so it stays among today's pending tasks.
        return task(0, by, gd, to, name, later());
    }

    /** Adds (td 0) or changes a task, ringing every day at these times. */
    int task(int td, int by, int gd, int to, String name, String... times) throws Exception {
        ArrayList<AlarmValue> alarms = new ArrayList<>();
        for (String time : times) alarms.add(new AlarmValue(time, 8));
        // Start, end and creation dates are all today. The server answers with the task's id as
        // the first entry of "Value".
        return api.Insert_Update_Task(td, gd, 1, 1, to, by, today(), today(), today(), "", "", 0, name, "", 0, alarms, 0, by, 0)
                .getJSONArray("Value").getInt(0);
    }

    static List<String> names(List<GrandTask> tasks) {
        List<String> out = new ArrayList<>();
        for (GrandTask t : tasks) out.add(t.getTaskName());
        return out;
    }

    /** The request codes of the alarms set with AlarmManager. */
    List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            codes.add(shadowOf(a.operation).getSavedIntent().getIntExtra("RequestCode", 0));
        return codes;
    }

    @Test
    public void signInStoresWhatTheServerHoldsAndSetsTodaysAlarms() throws Exception {
        // account() returns each new user's server id.
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2");
        int gd = grand(a, "Fatima");
        api.AddMemberToGroup(gd, b, 0, 0, a, 0);
        int td = task(a, gd, b, "Medicine");
        // A phone contact with Ahmad's email, so that the sign-in can match him as a friend
        // contact.
        TestContacts.add("Ahmad", "0500000001", "a@x.com");

        signIn("b@x.com", "pw2");

        assertEquals("Fatima", DB.getGrand(gd).getName());
        assertNotNull(DB.getGrandGroupMember(gd, a));
        assertEquals("Ahmad", DB.getUser(a).getName());
        // Five task services come with the sign-in, the same five whose cursor is checked at the
        // end of the update-sync test.
        assertEquals(5, DB.getAllTaskServices().size());
        assertEquals(a, DB.getFriendContactOfUser().get(0).getUserID());
        List<AlarmValue> alarms = DB.getAlarmValueByTaskID(td);
        assertEquals(1, alarms.size());
        // Cursors 0–3, 6 and 7 must each have been moved past 0. Keys 4 and 5 are not checked.
        for (int key : new int[]{0, 1, 2, 3, 6, 7})
            assertTrue("cursor " + key, DB.getServerLastupdate(key) > 0);
        // The alarm for the task is scheduled with the local alarm value's id as its request code.
        assertTrue(alarmCodes().contains(alarms.get(0).getId()));
        // The task rings later today, so it is the one task listed for today.
        assertEquals(List.of("Medicine"), names(TasksActivity.TodayTasks));
    }

    @Test
    public void pollingAlarmBringsWhatAnotherMemberChanged() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2"), c = account("Camil", "c@x.com", "pw3");
        int g1 = grand(a, "Fatima"), g2 = grand(a, "Salim");
        api.AddMemberToGroup(g1, b, 0, 0, a, 0);
        api.AddMemberToGroup(g2, b, 0, 0, a, 0);
        int t1 = task(a, g1, b, "Medicine");
        signIn("b@x.com", "pw2");

        // After B's sign-in, the other member renames one elder, adds a task, deletes the first
        // task, deletes the second elder and adds Camil as a member. Each of these must reach B on
        // the next poll.
        api.UpdateGrand(g1, "Fatima Ali", "أم", "1940/1/1", a, 0);
        int t2 = task(a, g1, b, "Vitamins");
        api.DeleteTask(t1, a, 0);
        api.DeleteGrand(g2, a, 0);
        api.AddMemberToGroup(g1, c, 0, 0, a, 0);
        // The receiver is called directly with request code -3, which here starts the update sync.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("RequestCode", -3));
        // Polls until today's list holds only the new task. The deleted Medicine task must also
        // have left it.
        waitFor(() -> names(TasksActivity.TodayTasks).equals(List.of("Vitamins")));

        assertEquals("Fatima Ali", DB.getGrand(g1).getName());
        assertNull(DB.getGrand(g2));
        assertNull(DB.getGrandTask(t1));
        // Deleting a task also removes its alarm values locally.
        assertTrue(DB.getAlarmValueByTaskID(t1).isEmpty());
        assertEquals("Camil", DB.getUser(c).getName());
        assertNotNull(DB.getGrandGroupMember(g1, c));
        // The new task's alarm is scheduled under its local alarm id.
        assertTrue(alarmCodes().contains(DB.getAlarmValueByTaskID(t2).get(0).getId()));
    }

    /** The row of the sync answer's DV whose key has this value, or null. */
    static JSONObject row(JSONObject answer, String key, Object value) throws Exception {
        JSONArray dv = answer.getJSONObject("Value").getJSONArray("DV");
        // Values are compared as strings, so an int such as a grand id matches the row's text. The
        // first matching row wins.
        for (int k = 0; k < dv.length(); k++)
            if (String.valueOf(value).equals(dv.getJSONObject(k).getString(key))) return dv.getJSONObject(k);
        return null;
    }

    /** The network goes (info null) or comes back, as NetworkReceiver sees it. */
    void network(NetworkInfo info) {
        // Sets the active network, where null means none, and then delivers the connectivity
        // broadcast to the receiver directly.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineChangesAreSentWhenTheNetworkComesBack() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2"), c = account("Camil", "c@x.com", "pw3");
        int g1 = grand(a, "Fatima");
        api.AddMemberToGroup(g1, b, 1, 0, a, 0);
        task(a, grand(a, "Salim"), a, "Own"); // server ids ahead of this device's local ones
        signIn("b@x.com", "pw2");
        // Kept before the network is dropped, so that it can be restored later to trigger the
        // upload of offline changes.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(null);

        AddOldManActivity add = Robolectric.buildActivity(AddOldManActivity.class).setup().get();
        add.OldName.setText("Zainab");
        add.SPRelativeRelation.setSelection(2);
        // Runs posted main-thread work, so that the spinner's selection is handled before the date
        // tag is set.
        shadowOf(Looper.getMainLooper()).idle();
        add.GorgenDate.setTag("1945/3/3");
        // Offline, saving the new elder opens its details screen. There imgMode shows, which the
        // test takes as the mark of a row not yet on the server.
        add.AddGrand(null);
        Intent toDetails = shadowOf(add).getNextStartedActivity();
        OldManDetailsActivity details = Robolectric.buildActivity(OldManDetailsActivity.class, toDetails).setup().get();
        assertEquals(View.VISIBLE, details.imgMode.getVisibility());

        // The edit screen reads the elder to change from these extras. Only the name is changed
        // before saving.
        Intent toEdit = new Intent(app, AddOldManActivity.class).putExtra("GrandID", g1).putExtra("Name", "Fatima").putExtra("RelativeRelation", "أم")
                .putExtra("BirthDateHijri", "1359/1/1").putExtra("BirthDateGorgen", "1940/1/1");
        AddOldManActivity edit = Robolectric.buildActivity(AddOldManActivity.class, toEdit).setup().get();
        edit.OldName.setText("Fatima Ali");
        edit.AddGrand(null);
        // Offline, Camil joins the first elder's group.
        new MemberController(details).addMemberOffline(false, g1, c, 0);
        int zainabLocal = DB.getOfflineInsertedGrands(b).get(0).getId(); // a task for the new grand, with the first local task id
        StaticValues.Task = new GrandTask(zainabLocal, 1, 1, b, b, today(), today(), today(), "", "", 0, "Eye drops", "", 0, 0, 0, 0);
        StaticValues.AlarmValues = new ArrayList<>(List.of(new AlarmValue("21:30", 8)));
        // Saves the Eye drops task offline under Zainab's local grand id, with one alarm.
        new GrandTaskController(details).addGrandTaskOffline(0);
        StaticValues.Task = new GrandTask(g1, 1, 1, b, b, today(), today(), today(), "", "", 0, "Walk", "", 0, 0, 0, 0);
        StaticValues.AlarmValues = new ArrayList<>(List.of(new AlarmValue(later(), 8)));
        // Saves a second offline task, for the server elder g1.
        new GrandTaskController(details).addGrandTaskOffline(0);

        network(online);
        // Waits until the four offline queues of elders, edits, members and tasks are empty, and
        // then lets the remaining work settle.
        waitFor(() -> DB.getOfflineInsertedGrands(b).isEmpty() && DB.getOfflineUpdatedGrands(b).isEmpty()
                && DB.getOfflineGrandMembers().isEmpty() && DB.getOfflineInsertedTasks().isEmpty());
        settle();

        JSONObject zainab = row(api.GetUserGrands(b, 0), "Nm", "Zainab");
        // A local id of 0 marks a row that now carries its server id.
        assertEquals(0, DB.getGrand(zainab.getInt("GD")).getLocalID());
        // Once Zainab is on the server, the details screen that is still open hides its mode icon.
        assertEquals(View.GONE, details.imgMode.getVisibility());
        assertEquals("Fatima Ali", row(api.GetUserGrands(a, 0), "GD", g1).getString("Nm"));
        assertEquals(0, DB.getGrand(g1).getLocalID());
        JSONObject camil = row(api.GetUserGroupsMembers(a, 0), "UD", c);
        assertEquals(0, DB.getGrandGroupMember(camil.getInt("MD")).getLocalID());
        JSONObject walk = row(api.GetUserGrandTasks(a, 0), "TN", "Walk");
        assertEquals(0, DB.getGrandTask(walk.getInt("TD")).getLocalID());
        // The task still points at the server's g1 after the upload.
        assertEquals(g1, DB.getGrandTask(walk.getInt("TD")).getGrandId());
        JSONObject eyeDrops = row(api.GetUserGrandTasks(b, 0), "TN", "Eye drops");
        // The task made under Zainab's local id must end up under her server id, both on the
        // server and locally.
        assertEquals(zainab.getInt("GD"), eyeDrops.getInt("GD"));
        assertEquals(zainab.getInt("GD"), DB.getGrandTask(eyeDrops.getInt("TD")).getGrandId());
        assertEquals(1, DB.getAlarmValueByTaskID(eyeDrops.getInt("TD")).size());
        JSONObject alarm = row(api.GetUserAlarmValues(a, 0), "TD", walk.getInt("TD"));
        // The local alarm value is stored under the server's id and points at the task's server
        // id.
        assertEquals(walk.getInt("TD"), DB.getAlarmValue(alarm.getInt("VD")).getGrandTaskId());
        assertEquals(1, DB.getAlarmValueByTaskID(walk.getInt("TD")).size());
    }

    /** Hands a push message to the app's messaging service, as FCM would. */
    void push(String collapseKey, Object... data) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate key and value. Values become strings, and an odd count throws an
        // index error.
        for (int k = 0; k < data.length; k += 2) map.put((String) data[k], String.valueOf(data[k + 1]));
        // A fresh service instance gets each message, which is followed by settle() so that any
        // work the message starts is finished before checks.
        Robolectric.buildService(BerFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map, collapseKey));
        settle();
    }

    /** The names a tab of the friends screen lists. */
    static List<String> listed(FriendsActivity friends, int tab) {
        // The tab's fragment must already have its view, so friends must be set up and settled
        // first.
        ListAdapter adapter = ((ListView) friends.friendsPagerAdapter.getFragment(tab).getView().findViewById(R.id.lstView)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int k = 0; k < adapter.getCount(); k++) {
            Object item = adapter.getItem(k);
            // The rows are users or friend requests, and each gives back the name it shows.
            out.add(item instanceof User ? ((User) item).getName() : ((CustomClasses.ClassFriendRequest) item).UserName);
        }
        return out;
    }

    @Test
    public void pushMessagesSyncAndBringFriendChanges() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2"), c = account("Camil", "c@x.com", "pw3"),
                d = account("Dalia", "d@x.com", "pw4");
        int g1 = grand(a, "Fatima");
        api.AddMemberToGroup(g1, b, 0, 0, a, 0);
        signIn("b@x.com", "pw2");
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        settle();

        JSONObject toB = api.SendFriendRequest(a, "b@x.com", 3, 0).getJSONObject("Value");
        // The push carries the whole request with the sender's details. After it, tab 1 must list
        // Ahmad.
        push(null, "op", 1, "UD", a, "Nm", "Ahmad", "Em", "a@x.com", "Ig", "", "LnD", "", "SMD", 3, "up", 1,
                "FRD", toB.getInt("FRD"), "FD", b, "RSD", 3, "Fup", toB.getInt("up"));
        assertEquals(List.of("Ahmad"), listed(friends, 1));

        int toC = api.SendFriendRequest(b, "c@x.com", 3, 0).getJSONObject("Value").getInt("FRD"); // from B's other device
        int toD = api.SendFriendRequest(b, "d@x.com", 3, 0).getJSONObject("Value").getInt("FRD");
        api.UpdateGrand(g1, "Fatima Ali", "أم", "1940/1/1", a, 0);
        // A push with the "sync" collapse key and no data must start a sync. That sync brings the
        // requests sent from B's other device and the renamed elder.
        push("sync");
        waitFor(() -> DB.getFriendRequest(toD) != null && "Fatima Ali".equals(DB.getGrand(g1).getName()));

        JSONObject ufd = api.AcceptRequest(toC, b, c, 1, 0).getJSONObject("Value");
        // The push describes C's acceptance with the new friendship's ids. After it, tab 2 lists
        // Camil and the request's status is 1.
        push(null, "op", 2, "UFD", ufd.getInt("UFD"), "UD", c, "FD", b, "Uup", ufd.getInt("up"), "Nm", "Camil",
                "Em", "c@x.com", "Ig", "", "LnD", "", "SMD", 3, "up", 1, "FRD", toC);
        assertEquals(List.of("Camil"), listed(friends, 2));
        assertEquals(1, DB.getFriendRequest(toC).getRequestStatusId());

        int up = api.RefuseRequest(toD, b, d, 2, 0).getJSONObject("Value").getInt("up");
        // After the refusal push, the request's status is 2.
        push(null, "op", 3, "FRD", toD, "up", up);
        assertEquals(2, DB.getFriendRequest(toD).getRequestStatusId());

        // DeleteFriend answers with its update value as the second entry of "Value".
        up = api.DeleteFriend(c, b, 0).getJSONArray("Value").getInt(1);
        // After the deletion push, Camil leaves tab 2.
        push(null, "op", 4, "FRD", toC, "up", up, "UFD", ufd.getInt("UFD"));
        assertEquals(List.of(), listed(friends, 2));

        api.AddMemberToGroup(g1, d, 0, 0, a, 0);
        // A push with the "member" collapse key and no data must bring Dalia's new membership.
        push("member");
        waitFor(() -> DB.getGrandGroupMember(g1, d) != null);
    }

    @Test
    public void newPushTokenIsStoredAndSentForTheUser() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2");
        SharedPrefs prefs = new SharedPrefs(app);
        // The token refresh sends the token for the user id stored here, so B is set before it.
        prefs.savePreferences(R.string.Key_UserID, "" + b);
        Robolectric.buildService(BerFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        settle();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token the refresh stored must be the one Firebase now reports.
        assertEquals(token, prefs.getPreferences(R.string.Key_RegistrationID, ""));
        // The server already held B's device with this token: it is older than one made now.
        int later = api.Insert_Update_RegistrationID(a, "another").getInt("Value");
        assertTrue(api.SignIn("b@x.com", "pw2", 3, token).getJSONArray("Value").getInt(1) < later);
    }

    @Test
    public void updateSyncMovesTheCursorsAndAppliesDeletions() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2");
        int g1 = grand(a, "Fatima"), g2 = grand(a, "Salim");
        api.AddMemberToGroup(g1, b, 0, 0, a, 0);
        api.AddMemberToGroup(g2, b, 0, 0, a, 0);
        int td = task(a, g1, b, "Medicine"), lost = task(a, g2, b, "Walk");
        signIn("b@x.com", "pw2");
        int oldAlarm = DB.getAlarmValueByTaskID(td).get(0).getId();
        OldManDetailsActivity details = Robolectric.buildActivity(OldManDetailsActivity.class,
                new Intent(app, OldManDetailsActivity.class).putExtra("GrandID", g2)).setup().get();

        // Changes the existing task to one new time a minute earlier, so the server gives it a
        // different alarm value.
        task(td, a, g1, b, "Medicine", later().replace(":59", ":58")); // its alarm is replaced by another
        // Removing B from the second group returns the update value that every cursor is expected
        // to reach.
        int up = api.DeleteGrandMember(g2, b, a, 0).getJSONObject("Value").getInt("up");
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("RequestCode", -3));
        // The open details screen of the group B left must close once the poll removes it.
        waitFor(details::isFinishing);
        settle();

        assertEquals(app.getString(R.string.delete_group), ShadowToast.getTextOfLatestToast());
        assertNull(DB.getGrand(g2));
        assertNull(DB.getGrandTask(lost));
        assertNull(DB.getAlarmValue(oldAlarm));
        // The replaced alarm is removed from both the database and AlarmManager, and the new one
        // is scheduled.
        assertFalse(alarmCodes().contains(oldAlarm));
        assertTrue(alarmCodes().contains(DB.getAlarmValueByTaskID(td).get(0).getId()));
        for (int key : new int[]{0, 1, 2, 3, 6})
            assertEquals("cursor " + key, up, DB.getServerLastupdate(key));
        assertEquals(5, DB.getServerLastupdate(7)); // the five services are older
    }

    /** The alarm ids the server holds for the task. */
    Set<Integer> serverAlarms(int user, int td) throws Exception {
        // Collects the alarm ids of one task from the user's alarm rows. A TreeSet makes the
        // comparison independent of order.
        JSONArray dv = api.GetUserAlarmValues(user, 0).getJSONObject("Value").getJSONArray("DV");
        Set<Integer> ids = new TreeSet<>();
        for (int k = 0; k < dv.length(); k++)
            if (dv.getJSONObject(k).getInt("TD") == td) ids.add(dv.getJSONObject(k).getInt("VD"));
        return ids;
    }

    Set<Integer> localAlarms(int td) {
        Set<Integer> ids = new TreeSet<>();
        for (AlarmValue v : DB.getAlarmValueByTaskID(td)) ids.add(v.getId());
        return ids;
    }

    @Test
    public void offlineTasksTakeTheServersIdsWithTheirAlarms() throws Exception {
        int a = account("Ahmad", "a@x.com", "pw1"), b = account("Badr", "b@x.com", "pw2");
        int g1 = grand(a, "Fatima");
        api.AddMemberToGroup(g1, b, 0, 0, a, 0);
        int td = task(a, g1, b, "Medicine");
        signIn("b@x.com", "pw2");
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(null);
        OldManDetailsActivity details = Robolectric.buildActivity(OldManDetailsActivity.class,
                new Intent(app, OldManDetailsActivity.class).putExtra("GrandID", g1)).setup().get();

        // The existing task is updated offline with two alarm times in place of one.
        StaticValues.Task = DB.getGrandTask(td); // changed offline: rings twice now
        StaticValues.AlarmValues = new ArrayList<>(List.of(new AlarmValue("22:10", 8), new AlarmValue("22:20", 8)));
        new GrandTaskController(details).updateGrandTaskOffline(td);
        StaticValues.Task = new GrandTask(g1, 1, 1, b, b, today(), today(), today(), "", "", 0, "Walk", "", 0, 0, 0, 0);
        StaticValues.AlarmValues = new ArrayList<>(List.of(new AlarmValue("21:00", 8)));
        new GrandTaskController(details).addGrandTaskOffline(0);
        // An offline update sets the local id to the negative of the task's own id, for example
        // -57 for task 57.
        assertEquals(-td, DB.getGrandTask(td).getLocalID());

        network(online);
        waitFor(() -> DB.getOfflineInsertedTasks().isEmpty() && DB.getOfflineUpdatedTasks().isEmpty());
        settle();

        int walk = row(api.GetUserGrandTasks(a, 0), "TN", "Walk").getInt("TD");
        assertEquals(0, DB.getGrandTask(walk).getLocalID());
        assertEquals(0, DB.getGrandTask(td).getLocalID());
        // The new task keeps its single alarm, and the updated task has two. In each case the
        // local ids must equal the server's.
        assertEquals(1, serverAlarms(a, walk).size());
        assertEquals(serverAlarms(a, walk), localAlarms(walk));
        assertEquals(2, serverAlarms(a, td).size());
        assertEquals(serverAlarms(a, td), localAlarms(td));
    }
}
