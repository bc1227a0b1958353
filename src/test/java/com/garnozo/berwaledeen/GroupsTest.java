/*
 * Drives the elderly-person group screens end to end under Robolectric. Each test first builds
 * accounts, friendships, groups and tasks on the server with RestAPI calls, as other devices
 * would, then signs in and works through the drawer, the group list, the details screen and its
 * dialogs. It checks the local DatabaseHandler, the server's replies and the latest toast. The
 * static helpers find started activities by intent and hand results back between screens.
 * Server-side setup must come before signIn so the signed-in device loads it, and each forResult
 * must be paired with a returnTo for the same screen.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnozo.berwaledeen.BroadcastReceivers.AlarmReceiver;
import com.garnozo.berwaledeen.FCM.BerFirebaseMessagingService;
import com.garnozo.berwaledeen.Fragments.FriendsFragment;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.Grand;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The elderly people and their care groups, run as a person would against the backend replacement. */
public class GroupsTest extends BackendTest {
    /**
     * Every account made by user() shares this password, so signIn(String) can rebuild the
     * credentials from the name alone.
     */
    static final String PASSWORD = "password1";

    /**
     * Each call opens a new handle on the app's local store; tests use it to see what the device
     * saved after a screen action or a sync.
     */
    static DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    static int user(String name) throws Exception {
        return account(name, name + "@example.com", PASSWORD);
    }

    /**
     * The returned activity is the one drawer() and details() click from, so its drawer must hold
     * the menu items they use.
     */
    static Activity signIn(String name) throws Exception {
        return signIn(name + "@example.com", PASSWORD);
    }

    /** Friends the way the app makes them: a's request, accepted by b's device. */
    static void friends(int a, int b, String bName) throws Exception {
        // The request id comes from Value.FRD of the send reply and is passed to AcceptRequest
        // with both user ids, completing the request as b's device would.
        int request = new RestAPI().SendFriendRequest(a, bName + "@example.com", 3, 0).getJSONObject("Value").getInt("FRD");
        new RestAPI().AcceptRequest(request, a, b, 1, 0);
    }

    /** A group made by another device of its creator; returns its id. */
    static int grand(int creator, String name, int... members) throws Exception {
        // The id is read from Value.GD; every group gets the same relation and birth date, so
        // tests tell groups apart only by name. Members go in with 0 in the slot where
        // adminLeavesHandingTheGroupToAnotherAdmin passes 1 to add admins.
        int gd = new RestAPI().AddGrand(name, "أم", "1950/3/4", creator, "", 0, 0).getJSONObject("Value").getInt("GD");
        for (int m : members)
            new RestAPI().AddMemberToGroup(gd, m, 0, 0, creator, 0);
        return gd;
    }

    /** A task (with one alarm at 10:00 every day) made by another device; returns its id. */
    static int task(int gd, int by, int assignee, int service, String name, int done) throws Exception {
        // List.of gives an immutable list, so it is copied into an ArrayList to match the raw
        // ArrayList cast passed to Insert_Update_Task.
        List<Object> alarms = new ArrayList<>(List.of(Map.of("TM", "10:00", "DD", 8)));
        // Returns element 0 of the Value array. done is passed through: detailsScreenTabs counts
        // its two done=1 tasks as closed and its three done=0 tasks as open.
        return new RestAPI().Insert_Update_Task(0, gd, 1, service, assignee, by, "2024/1/1", "2030/1/1", "2030/1/1", "10:00", "0", 0,
                name, "", done, (ArrayList) alarms, 0, by, 0).getJSONArray("Value").getInt(0);
    }

    /** The next started activity of the given class, set up (started ones of other classes are skipped). */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Each loop pass removes an intent from the started queue, so intents of other classes
        // ahead of the wanted one are dropped for good; an empty queue ends in an AssertionError.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildActivity(type, i).setup();
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /**
     * Same as start() but returns the built activity, for tests that need no control over its
     * lifecycle.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** The screen the caller started for a result, set up. */
    static <T extends Activity> T forResult(Activity caller, Class<T> type) {
        // Peeks without removing, so returnTo() can later take the same intent off the queue when
        // delivering the result.
        return Robolectric.buildActivity(type, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    static void returnTo(Activity caller, Activity called) {
        // Removes the caller's next for-result intent and answers it with the called screen's
        // result code and data; without this step the caller never sees the result and does not
        // refresh.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if no view has that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids in the content view and in any views the window adds
     * are found.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens a screen from the drawer of the tasks screen. */
    static <T extends Activity> T drawer(Activity tasks, int item, Class<T> type) {
        ((ListView) tasks.findViewById(R.id.list_slidermenu)).performItemClick(null, item, item);
        // The item position is clicked with a null view and used as both position and id; the
        // tests use 1 for friends, 2 for adding a person and 3 for the elderly list.
        return next(tasks, type);
    }

    /** In AddMemberActivity, searches the list down to one row and picks it. */
    static void pick(Activity a, String search) {
        // The list is read before the search text changes; its adapter is queried again on every
        // poll below.
        ListView rows = a.findViewById(R.id.lstView);
        ((EditText) a.findViewById(R.id.ETSearch)).setText(search);
        // Filtering does not finish during setText, so the test waits until exactly one row is
        // left before building and clicking it.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Creates the row views; without this the ListView has no child at index 0 to click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
    }

    /** The push that makes the device sync. */
    static void push() {
        // Builds the messaging service through Robolectric and hands it a "sync" message directly,
        // so the device syncs as it would on a server push.
        Robolectric.setupService(BerFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(null, "sync"));
    }

    static void tab(OldManDetailsActivity details, int id) {
        // Calls the screen's own tab handler with the tab view, as a click on that tab would.
        details.ChangeTab(details.findViewById(id));
    }

    static void press(OldManDetailsActivity details, int id) {
        // Calls the Click handler directly, so it runs even on a hidden button;
        // rulesForMembersAndAdmins relies on this to test the handler's own permission check.
        details.Click(details.findViewById(id));
    }

    static String toast() {
        // Gives only the latest toast, which is why refusedRequestsCloseTheLoadingDialog resets
        // the toasts before waiting for a second identical message.
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(int id) {
        // Works on the most recent dialog, so it must follow the action that shows the dialog
        // before any other dialog appears.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The details screen of the group, opened from the drawer's "my elderly people" list. */
    static OldManDetailsActivity details(Activity tasks, String name) {
        return openDetails(tasks, name).get();
    }

    /**
     * The controller is returned, not the activity, so callers can pause and resume the screen.
     */
    static ActivityController<OldManDetailsActivity> openDetails(Activity tasks, String name) {
        // Drawer position 3 opens the "my elderly people" list.
        OldMenActivity list = drawer(tasks, 3, OldMenActivity.class);
        ListView rows = list.findViewById(R.id.lstView);
        // Rows must be built before getChildCount is anything but zero.
        shadowOf(rows).populateItems();
        // Every row with a matching name is clicked; names are unique in these tests, and start()
        // then takes the first details intent.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.txtGrandName).equals(name))
                rows.performItemClick(rows.getChildAt(i), i, 0);
        return start(list, OldManDetailsActivity.class);
    }

    static List<String> names(ViewGroup root, int id) {
        // Reads one text view from each direct child in order, so the result follows the order in
        // which rows were added to the container.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++)
            out.add(text(root.getChildAt(i), id));
        return out;
    }

    @Test
    public void myElderlyPeopleListFiltersAndOpensDetails() throws Exception {
        // Both groups are sara's; Ahmad also gets omar, so its member count is 2 (creator plus
        // omar).
        int me = user("sara");
        grand(me, "Fatima");
        int ahmad = grand(me, "Ahmad", user("omar"));
        OldMenActivity list = drawer(signIn("sara"), 3, OldMenActivity.class);
        ListView rows = list.findViewById(R.id.lstView);
        assertEquals(2, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.ETSearch)).setText("ahm");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        assertEquals("Ahmad", text(row, R.id.txtGrandName));
        assertEquals("2", text(row, R.id.txtMemberCount));
        // sara created the group, so the row shows the admin label rather than the member label
        // used in rulesForMembersAndAdmins.
        assertEquals("مدير", text(row, R.id.txtAdminType));
        rows.performItemClick(row, 0, 0);
        OldManDetailsActivity details = next(list, OldManDetailsActivity.class);
        // The details screen must carry the server's group id, not a local one.
        assertEquals(ahmad, details.GrandID);
        assertEquals("Ahmad", text(details, R.id.txtOldName));
    }

    @Test
    public void addElderlyPerson() throws Exception {
        int me = user("sara");
        AddOldManActivity add = drawer(signIn("sara"), 2, AddOldManActivity.class);
        // The first save with an empty name is refused with the name prompt.
        add.AddGrand(null);
        assertEquals("من فضلك أدخل اسم كبير السن", toast());
        add.OldName.setText("Fatima");
        // The selection is posted, so the main looper is idled before the next save reads it.
        add.SPRelativeRelation.setSelection(2);
        shadowOf(add.getMainLooper()).idle();
        // The second save has a name but no birth date, so it fails with the invalid-birth-data
        // message.
        add.AddGrand(null);
        assertEquals(add.getString(R.string.invalid_oldman_birth_data), toast());
        // the Hijri picker answers with its month counted from 0: 1 Jumada II 1370
        add.ShowDateDialog(add.HijriDate);
        Intent toCalendar = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(toCalendar, Activity.RESULT_OK, new Intent().putExtra("RESULT", "1370/5/1"));
        // The converted Gregorian date is kept in the field's tag, written in Arabic-Indic digits.
        assertEquals("١٩٥١/٣/٩", add.GorgenDate.getTag().toString());
        add.AddGrand(null);
        // Saving is asynchronous; the screen finishes and starts the details screen once the
        // server answers.
        waitFor(add::isFinishing);
        OldManDetailsActivity details = next(add, OldManDetailsActivity.class);
        Grand stored = db().getGrand(details.GrandID);
        assertEquals("Fatima", stored.getName());
        assertEquals("أم", stored.getRelativeRelation());
        // Locally the birth date stays in Arabic-Indic digits, while the server copy checked below
        // uses ASCII digits ("1951/3/9").
        assertEquals("١٩٥١/٣/٩", stored.getBirthDate());
        assertEquals(0, stored.getLocalID());
        // The creator is stored as the group's admin (IsAdmin 1).
        assertEquals(1, db().getGrandGroupMember(details.GrandID, me).getIsAdmin());
        assertEquals("Fatima", text(details, R.id.txtGrandName));
        JSONObject onServer = new RestAPI().GetUserGrands(me, 0).getJSONObject("Value").getJSONArray("DV").getJSONObject(0);
        assertEquals(details.GrandID, onServer.getInt("GD"));
        assertEquals("1951/3/9", onServer.getString("BD"));
    }

    @Test
    public void editElderlyPerson() throws Exception {
        grand(user("sara"), "Fatima");
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        press(details, R.id.txtEdit);
        // Pressing edit starts AddOldManActivity for a result, filled in from the group.
        AddOldManActivity edit = forResult(details, AddOldManActivity.class);
        assertEquals("Fatima", edit.OldName.getText().toString());
        edit.OldName.setText("Fatima Ali");
        edit.SPRelativeRelation.setSelection(4);
        edit.ShowDateDialog(edit.GorgenDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1948, 0, 20) is 20 January 1948, which the details
        // tag shows as 1948/1/20 in Arabic-Indic digits.
        picker.updateDate(1948, 0, 20);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(edit.getMainLooper()).idle();
        edit.AddGrand(null);
        waitFor(edit::isFinishing);
        // Only after the result is delivered does the details screen redraw with the edited
        // values.
        returnTo(details, edit);
        assertEquals("Fatima Ali", text(details, R.id.txtOldName));
        assertEquals("جدة", text(details, R.id.txtRelativeRelation));
        assertEquals("١٩٤٨/١/٢٠", details.findViewById(R.id.txtBirthDateGorgen).getTag());
        // The Hijri tag is derived from the Gregorian date picked above, not entered separately.
        assertEquals("١٣٦٧/٣/٨", details.findViewById(R.id.txtBirthDateHijri).getTag());
        assertEquals("Fatima Ali", db().getGrand(details.GrandID).getName());
    }

    @Test
    public void detailsScreenTabs() throws Exception {
        // Five tasks: three open (done 0), split over services 2 and 1, and two done in service 4,
        // one for sara and one for omar.
        int me = user("sara"), omar = user("omar");
        int gd = grand(me, "Fatima", omar);
        task(gd, me, me, 2, "Aspirin", 0);
        task(gd, me, omar, 2, "Insulin", 0);
        task(gd, me, me, 1, "Checkup", 0);
        task(gd, me, me, 4, "Bath", 1);
        task(gd, me, omar, 4, "Walk", 1);
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        assertEquals("Fatima", text(details, R.id.txtGrandName));
        assertEquals("مدير", text(details, R.id.txtAdminType));
        assertEquals("2", text(details, R.id.txtMemberCount));
        assertEquals("2", text(details, R.id.txtTasksClosedCount));
        assertEquals("3", text(details, R.id.txtTasksOpenedCount));

        tab(details, R.id.tabMembers);
        assertEquals(View.VISIBLE, details.findViewById(R.id.Members).getVisibility());
        ViewGroup members = details.findViewById(R.id.MembersRoot);
        // Members come in the order they were added, creator first.
        assertEquals(List.of("sara", "omar"), names(members, R.id.txtMemberName));
        ((EditText) details.findViewById(R.id.ETSearchMember)).setText("om");
        // Typing in the member search filters the same container at once; no wait is needed.
        assertEquals(List.of("omar"), names(members, R.id.txtMemberName));

        tab(details, R.id.tabTasks);
        ViewGroup services = details.findViewById(R.id.TasksRoot);
        // Tasks are grouped by service, with service 1's row first; the row at index 1 is service
        // 2 and holds Aspirin and Insulin.
        assertEquals(List.of("زيارة طبيب", "دواء"), names(services, R.id.txtServiceName));
        assertEquals("2 مهمة", text(services.getChildAt(1), R.id.txtTaskCount));
        assertEquals(List.of("Aspirin", "Insulin"), names(services.getChildAt(1).findViewById(R.id.Tasks_layout), R.id.txtGrandTaskName));
        ((EditText) details.findViewById(R.id.ETSearchTask)).setText("insu");
        // The task search keeps or drops whole service rows: only the service that holds a
        // matching task is left.
        assertEquals(List.of("دواء"), names(services, R.id.txtServiceName));

        tab(details, R.id.tabAchieves);
        ViewGroup done = details.findViewById(R.id.AchievesRoot);
        // Only done tasks are listed here.
        assertEquals(List.of("Bath", "Walk"), names(done, R.id.txtTaskName));
        ((Spinner) details.findViewById(R.id.SPAchieves)).setSelection(1);
        shadowOf(details.getMainLooper()).idle();
        // Position 1 keeps only Bath, the done task assigned to sara; Walk is omar's.
        assertEquals(List.of("Bath"), names(done, R.id.txtTaskName));

        tab(details, R.id.tabSettings);
        assertEquals(View.VISIBLE, details.findViewById(R.id.Settings).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.Achieves).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnDeleteGroup).getVisibility());
    }

    @Test
    public void addRemoveAndPromoteMember() throws Exception {
        // sara sent the request to omar, and khalid sent one to sara; both show up in the add list
        // (count 2), so friendships count in either direction.
        int me = user("sara"), omar = user("omar"), khalid = user("khalid");
        friends(me, omar, "omar");
        friends(khalid, me, "sara");
        int gd = grand(me, "Fatima");
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        tab(details, R.id.tabMembers);
        details.AddMember(null);
        AddMemberActivity add = forResult(details, AddMemberActivity.class);
        assertEquals(2, ((ListView) add.findViewById(R.id.lstView)).getAdapter().getCount());
        pick(add, "kha");
        // Picking a row opens a dialog; its member button confirms the addition.
        click(R.id.btnMember);
        waitFor(add::isFinishing);
        returnTo(details, add);
        ViewGroup members = details.findViewById(R.id.MembersRoot);
        assertEquals(List.of("sara", "khalid"), names(members, R.id.txtMemberName));
        assertEquals("2", text(details, R.id.txtMemberCount));

        // make khalid an admin through his row's spinner
        View row = members.getChildAt(1);
        // Clicking the name expands the row so its admin spinner and delete control can be used.
        row.findViewById(R.id.txtMemberName).performClick();
        ((Spinner) row.findViewById(R.id.SPAdmin)).setSelection(1);
        // The change is saved asynchronously; the test waits for the local member row, then
        // settles so the list redraws.
        waitFor(() -> db().getGrandGroupMember(gd, khalid).getIsAdmin() == 1);
        settle();
        // The row is looked up again because the list may be rebuilt after the change.
        assertEquals("مدير", text(members.getChildAt(1), R.id.txtAdmin));

        // and remove him
        row = members.getChildAt(1);
        row.findViewById(R.id.txtMemberName).performClick();
        row.findViewById(R.id.txtDelete).performClick();
        click(R.id.btnYes);
        // Removal deletes the member row from the local store, so the lookup returns null.
        waitFor(() -> db().getGrandGroupMember(gd, khalid) == null);
        settle();
        assertEquals(List.of("sara"), names(members, R.id.txtMemberName));
        assertEquals("1", text(details, R.id.txtMemberCount));
    }

    @Test
    public void alarmTone() throws Exception {
        int me = user("sara");
        int gd = grand(me, "Fatima");
        int td = task(gd, me, me, 2, "Aspirin", 0);
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        tab(details, R.id.tabSettings);
        press(details, R.id.EditAlarmTone);
        // Peeked rather than taken, so receiveResult below answers this same request.
        Intent picker = shadowOf(details).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(details, tone), new ShadowMediaPlayer.MediaInfo(1000, 0)); // a tone on the device
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The tone is saved on the member row for this group and this user.
        waitFor(() -> tone.toString().equals(db().getGrandGroupMember(gd, me).getAlarmTone()));
        settle();
        assertEquals(RingtoneManager.getRingtone(details, tone).getTitle(details), text(details, R.id.txtAlarmTone));
        Context app = RuntimeEnvironment.getApplication();
        // Fires the receiver directly with the id of the task's first alarm value as RequestCode,
        // as the scheduled alarm would.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("RequestCode", db().getAlarmValueByTaskID(td).get(0).getId()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification for the group's task plays the tone picked for that group.
        assertEquals(tone, shadowOf(notifications).getAllNotifications().get(0).sound);
    }

    @Test
    public void leaveGroup() throws Exception {
        int sara = user("sara"), omar = user("omar");
        // omar created the group and sara is a plain member, so leaving only needs a yes in the
        // confirmation dialog.
        int gd = grand(omar, "Fatima", sara);
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        tab(details, R.id.tabSettings);
        press(details, R.id.btnLeaveGroup);
        click(R.id.btnYes);
        waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.successful_leave_group), toast());
        assertTrue(db().getGrandsByUser(sara).isEmpty());
        assertNull(db().getGrandGroupMember(gd, sara));
        // The group is gone from sara's list on the server as well as locally.
        assertEquals(0, new RestAPI().GetUserGrands(sara, 0).getJSONObject("Value").getJSONArray("DV").length());
    }

    @Test
    public void adminLeavesHandingTheGroupToAnotherAdmin() throws Exception {
        int sara = user("sara"), omar = user("omar"), khalid = user("khalid");
        int gd = grand(sara, "Fatima");
        // omar and khalid are added with 1, so a leaving sara has admins to choose from.
        new RestAPI().AddMemberToGroup(gd, omar, 1, 0, sara, 0);
        new RestAPI().AddMemberToGroup(gd, khalid, 1, 0, sara, 0);
        int td = task(gd, sara, sara, 2, "Aspirin", 0);
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        tab(details, R.id.tabSettings);
        press(details, R.id.btnLeaveGroup);
        // An admin leaving a group with other admins is sent to pick a successor, started for a
        // result.
        AddMemberActivity admins = forResult(details, AddMemberActivity.class);
        pick(admins, "kha");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString().endsWith("khalid"));
        click(R.id.btnYes);
        waitFor(admins::isFinishing);
        returnTo(details, admins);
        // The details screen closes as soon as it gets the successor result.
        assertTrue(details.isFinishing());
        assertTrue(db().getGrandsByUser(sara).isEmpty());
        assertNull(db().getGrandGroupMember(gd, sara));
        JSONObject grand = new RestAPI().GetUserGrands(khalid, 0).getJSONObject("Value").getJSONArray("DV").getJSONObject(0);
        // The group's CB now holds khalid's id, and the AD field of sara's task holds it too.
        assertEquals(khalid, grand.getInt("CB"));
        JSONArray tasks = new RestAPI().GetUserGrandTasks(khalid, 0).getJSONObject("Value").getJSONArray("DV");
        assertEquals(td, tasks.getJSONObject(0).getInt("TD"));
        assertEquals(khalid, tasks.getJSONObject(0).getInt("AD"));
    }

    @Test
    public void deleteGroup() throws Exception {
        int sara = user("sara");
        int gd = grand(sara, "Fatima", user("omar"));
        int td = task(gd, sara, sara, 2, "Aspirin", 0);
        // A second group, so after the delete sara still has exactly one.
        grand(sara, "Ahmad");
        Activity tasks = signIn("sara");
        // FutureTasks is static and filled when the tasks screen loads, so it is rebuilt at the
        // end to see the deleted group's task gone.
        assertEquals("Aspirin", TasksActivity.FutureTasks.get(0).getTaskName());
        OldManDetailsActivity details = details(tasks, "Fatima");
        tab(details, R.id.tabSettings);
        press(details, R.id.btnDeleteGroup);
        click(R.id.btnYes);
        waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.successful_delete_group), toast());
        assertNull(db().getGrand(gd));
        assertTrue(db().getGrandGroupMemberByGrandID(gd).isEmpty());
        // The group, its member rows and its tasks are all removed locally.
        assertNull(db().getGrandTask(td));
        assertEquals(1, db().getGrandsByUser(sara).size());
        Robolectric.buildActivity(TasksActivity.class).setup();
        assertTrue(TasksActivity.FutureTasks.isEmpty());
    }

    /** Another admin deletes groups; the push makes the device sync. */
    @Test
    public void aGroupDeletedElsewhereClosesOnlyItsOwnScreen() throws Exception {
        int sara = user("sara"), omar = user("omar");
        int fatima = grand(omar, "Fatima", sara);
        int ahmad = grand(omar, "Ahmad", sara);
        ActivityController<OldManDetailsActivity> screen = openDetails(signIn("sara"), "Ahmad");
        screen.pause().resume(); // the storage permission asked for in onCreate comes over the screen
        // A group other than the open one is deleted first; its screen must stay open.
        new RestAPI().DeleteGrand(fatima, omar, 0);
        push();
        waitFor(() -> db().getGrand(fatima) == null);
        settle();
        assertFalse(screen.get().isFinishing());
        assertEquals(1, db().getGrandsByUser(sara).size());
        new RestAPI().DeleteGrand(ahmad, omar, 0);
        push();
        // Deleting the shown group closes its screen, with the delete-group toast.
        waitFor(screen.get()::isFinishing);
        assertEquals(screen.get().getString(R.string.delete_group), toast());
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sync's last broadcast
        assertTrue(db().getGrandsByUser(sara).isEmpty());
    }

    @Test
    public void fromAFriendAddToAGroupAndRemove() throws Exception {
        int sara = user("sara"), omar = user("omar");
        friends(sara, omar, "omar");
        // Fatima lacks omar and Ahmad has him, so the add screen lists only Fatima, and the remove
        // screen, after omar joins Fatima, lists both.
        int fatima = grand(sara, "Fatima");
        int ahmad = grand(sara, "Ahmad", omar);
        FriendsActivity friends = drawer(signIn("sara"), 1, FriendsActivity.class);
        ListView rows = null;
        // The friends list is inside the FriendsFragment, found among the fragments.
        for (Fragment f : friends.getSupportFragmentManager().getFragments())
            if (f instanceof FriendsFragment) rows = f.getView().findViewById(R.id.lstView);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.txtAddGroup).performClick();
        // Counted before the screen opens, so the check after it stops proves GrandActivity
        // unregisters its refresh receiver.
        long listening = uiReceivers();
        ActivityController<GrandActivity> screen = start(friends, GrandActivity.class);
        screen.pause().resume(); // a dialog over the screen
        GrandActivity add = screen.get();
        ListView groups = add.findViewById(R.id.lstView);
        shadowOf(groups).populateItems();
        assertEquals(List.of("Fatima"), names(groups, R.id.txtGrandName));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        click(R.id.btnMember);
        waitFor(add::isFinishing);
        // A member added from the friends screen is not an admin.
        assertEquals(0, db().getGrandGroupMember(fatima, omar).getIsAdmin());
        screen.pause().stop();
        assertEquals(listening, uiReceivers());

        rows.getChildAt(0).findViewById(R.id.txtDeleteGroup).performClick();
        GrandActivity remove = next(friends, GrandActivity.class);
        groups = remove.findViewById(R.id.lstView);
        shadowOf(groups).populateItems();
        assertEquals(List.of("Fatima", "Ahmad"), names(groups, R.id.txtGrandName));
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        click(R.id.btnYes);
        waitFor(remove::isFinishing);
        assertNull(db().getGrandGroupMember(ahmad, omar));
        // Removing omar leaves only sara in Ahmad.
        assertEquals(1, db().getGrandGroupMemberByGrandID(ahmad).size());
    }

    /** The server refuses: sara was removed from the group on another device, and hers has not synced. */
    @Test
    public void refusedRequestsCloseTheLoadingDialog() throws Exception {
        int sara = user("sara"), omar = user("omar");
        // khalid befriends sara so he appears in her add-member list.
        friends(user("khalid"), sara, "sara");
        int gd = grand(sara, "Fatima");
        new RestAPI().AddMemberToGroup(gd, omar, 1, 0, sara, 0);
        OldManDetailsActivity details = details(signIn("sara"), "Fatima");
        // omar removes sara after her screen is open; her device has not synced, so the server
        // refuses her next requests.
        new RestAPI().DeleteGrandMember(gd, sara, omar, 0);

        details.AddMember(null);
        AddMemberActivity add = forResult(details, AddMemberActivity.class);
        pick(add, "kha");
        click(R.id.btnMember);
        waitFor(() -> add.getString(R.string.invalid_request).equals(toast()));
        // The loading dialog must be dismissed when the server refuses.
        assertFalse(add.mloadingDialog.isShowing());

        // Without the reset the wait below would pass on the first toast, which has the same text.
        ShadowToast.reset();
        tab(details, R.id.tabSettings);
        press(details, R.id.btnDeleteGroup);
        click(R.id.btnYes);
        waitFor(() -> details.getString(R.string.invalid_request).equals(toast()));
        assertFalse(details.mloadingDialog.isShowing());
        // A refused delete leaves the screen open.
        assertFalse(details.isFinishing());
    }

    /** The receivers listening for the server's refresh broadcast. */
    static long uiReceivers() {
        // Counts registered receivers whose filter has the refresh action, so uiReceivers() before
        // and after a screen shows whether it left one behind.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED")).count();
    }

    /** Who may do what: a member, a sole admin, a sole member. */
    @Test
    public void rulesForMembersAndAdmins() throws Exception {
        int sara = user("sara"), omar = user("omar");
        // Three groups give three roles: a member of omar's Fatima, the only admin of Ahmad, and
        // the only member of Salma.
        grand(omar, "Fatima", sara);
        grand(sara, "Ahmad", omar);
        grand(sara, "Salma");
        Activity tasks = signIn("sara");

        OldManDetailsActivity asMember = details(tasks, "Fatima");
        assertEquals("عضو", text(asMember, R.id.txtAdminType));
        // The delete button is hidden for a member, yet pressing it directly still only gives a
        // no-permission toast.
        assertEquals(View.GONE, asMember.findViewById(R.id.btnDeleteGroup).getVisibility());
        press(asMember, R.id.btnDeleteGroup);
        assertEquals("ليس لديك الصلاحية لحذف هذه المجموعة", toast());
        asMember.AddMember(null);
        assertEquals("عفواً ليس لديك الصلاحية لإضافة أعضاء إلى المجموعة", toast());
        tab(asMember, R.id.tabMembers);
        View row = ((ViewGroup) asMember.findViewById(R.id.MembersRoot)).getChildAt(0);
        // A member's rows cannot be expanded and have no delete handler.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgCollapseMember).getVisibility());
        assertFalse(row.findViewById(R.id.txtDelete).hasOnClickListeners());

        OldManDetailsActivity soleAdmin = details(tasks, "Ahmad");
        // The only admin cannot leave while other members remain.
        press(soleAdmin, R.id.btnLeaveGroup);
        assertEquals(soleAdmin.getString(R.string.leave_group_administration), toast());
        tab(soleAdmin, R.id.tabMembers);
        row = ((ViewGroup) soleAdmin.findViewById(R.id.MembersRoot)).getChildAt(0);
        row.findViewById(R.id.txtMemberName).performClick();
        // A touch on the admin spinner of the only admin's own row is refused with a toast.
        row.findViewById(R.id.SPAdmin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(soleAdmin.getString(R.string.membership_update_administration), toast());

        OldManDetailsActivity alone = details(tasks, "Salma");
        press(alone, R.id.btnLeaveGroup);
        // The only member gets the plain leave confirmation, with no successor to pick.
        assertEquals("هل تود فعلا الخروج من هذه المجموعة؟", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtTitle));
    }
}
