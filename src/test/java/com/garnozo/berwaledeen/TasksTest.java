/*
 * Robolectric tests that drive the app's task screens against a live backend. Each test first
 * builds a care group through RestAPI with group(), then adds tasks directly through the API with
 * task(), and signs in so the app loads them. It then works the activities, dialogs and broadcast
 * receivers, and checks the local DatabaseHandler, the alarms scheduled on the shadow
 * AlarmManager, toasts and notifications. group() must run before task(), newTask() or
 * editFromRow(), because they read its ids. The default time zone is shifted before each test so
 * the local clock reads 08:30, and put back after it, which is what makes 12:00 count as still to
 * come and 06:00 as past.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnozo.berwaledeen.Adapters.TasksAdapter;
import com.garnozo.berwaledeen.BerTools.CustomClasses.SpinnerItem;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BroadcastReceivers.AlarmReceiver;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The tasks screen, a task's row actions, adding and editing tasks, their alarms and notifications, and the settings. */
public class TasksTest extends BackendTest {
    /** The hour dialog's day views by Calendar's day of the week. */
    static final int[] DAY_VIEWS = {0, R.id.txtSunday, R.id.txtMonday, R.id.txtTuesDay, R.id.txtWednesday, R.id.txtThursday, R.id.txtFriday, R.id.txtSaturday};
    /**
     * The Robolectric application context, shared by the database, the system services and the
     * broadcasts sent below.
     */
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads what the app stored on the device, so assertions see local state rather than the
     * server's.
     */
    DatabaseHandler db = new DatabaseHandler(app);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The machine's default zone, saved by morning() and put back by restore(); without that,
     * later tests would run in the shifted zone.
     */
    TimeZone zone;
    /**
     * User ids of the two accounts and the grand's id, all set by group() and zero before it runs.
     */
    int me, omar, grand;

    /** The local clock reads 08:30 whatever the machine's clock (the zone moves), so 12:00 is still to come today and 06:00 is past. */
    @Before
    public void morning() {
        // Saved before the default is overwritten below, so restore() can undo it.
        zone = TimeZone.getDefault();
        // Minutes since midnight UTC, since currentTimeMillis counts from the UTC epoch and a day
        // has 1440 minutes.
        int day = 24 * 60, now = (int) (System.currentTimeMillis() / 60000 % day);
        // Java's % keeps the sign, so adding a day and taking % again brings the offset into
        // 0..1439. For example, at 20:00 UTC now is 1200 and 510 - 1200 = -690, which becomes 750.
        int offset = ((8 * 60 + 30 - now) % day + day) % day;
        // Takes the smaller of the two equal offsets, so 750 becomes -690 (GMT-11:30), and 20:00
        // minus 11:30 gives 08:30.
        if (offset > day / 2) offset -= day;
        // Builds a custom "GMT±hh:mm" id, so -690 gives "GMT-11:30". The minute reached at test
        // start becomes 08:30, and the clock then runs on from there.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // Grants the permission on the shadow application, so any permission check the app makes
        // sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DIALOG_ID is static app state; it is set back to zero so every test starts from the same
        // value.
        StaticValues.DIALOG_ID = 0;
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** Sara's care group for her father, with Omar as a second member, made from another device. */
    void group() throws Exception {
        // Two accounts made through the backend; account() returns each user id.
        me = account("Sara", "sara@example.com", "secret1");
        omar = account("Omar", "omar@example.com", "secret2");
        // The grand's id is read from the "GD" field of the response's "Value" object.
        grand = new RestAPI().AddGrand("Father", "أب", "1950/1/1", me, "content://settings/system/notification_sound", 0, 0).getJSONObject("Value").getInt("GD");
        // Made through RestAPI rather than the screens, so the app sees the group only once it
        // loads data at sign-in.
        new RestAPI().AddMemberToGroup(grand, omar, 0, 0, me, 0);
    }

    /** A task of the group added from another device, running from day `from` to day `to` (99: no end) from today; returns its id. */
    int task(String name, int type, int assignee, int from, int to, String startAt, AlarmValue... alarms) throws Exception {
        // Arguments in order: today as creation day, day(from) as start, an empty end when `to` is
        // 99, then startAt. Type 3 also passes "02:00" and type 4 passes 2 in the following slots.
        // The new id is the first element of the response's "Value" array.
        return new RestAPI().Insert_Update_Task(0, grand, type, 1, assignee, me, day(0), day(from), to == 99 ? "" : day(to), startAt, type == 3 ? "02:00" : "",
                type == 4 ? 2 : 0, name, "", 0, new ArrayList<>(Arrays.asList(alarms)), 0, me, 0).getJSONArray("Value").getInt(0);
    }

    /**
     * The cast holds because this user's sign-in lands on the tasks screen.
     */
    TasksActivity signIn() throws Exception {
        return (TasksActivity) signIn("sara@example.com", "secret1");
    }

    /**
     * Local date `offset` days from today, formatted as year/month/day with no zero padding.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Calendar months start at 0, hence the +1.
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar's day of week, 1 for Sunday through 7 for Saturday. The tests pass it as an
     * AlarmValue's day and use 8, outside that range, for interval and regular tasks.
     */
    static int weekday(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The alarms the shadow AlarmManager holds as scheduled.
     */
    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The time of the alarm set for this request code, or null. */
    String alarmAt(int requestCode) {
        // Each alarm is matched by the "RequestCode" extra of its PendingIntent's saved intent; an
        // intent without it reads as 0. The first match wins.
        for (ScheduledAlarm a : alarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("RequestCode", 0) == requestCode) {
                // The trigger time is read in the shifted default zone, so it comes out as local
                // wall-clock time.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(a.getTriggerAtMs());
                return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            }
        return null;
    }

    /** The task's stored alarm times, each marked "set" when its alarm is set. */
    List<String> times(int taskId) {
        List<String> out = new ArrayList<>();
        // Each AlarmValue's id doubles as its alarm's request code. Times come in the order the
        // database returns them.
        for (AlarmValue v : db.getAlarmValueByTaskID(taskId)) out.add(v.getTime() + (alarmAt(v.getId()) == null ? "" : " set"));
        return out;
    }

    int firstAlarm(int taskId) {
        // Throws if the task has no stored alarm values, so callers that delete the task take the
        // id first.
        return db.getAlarmValueByTaskID(taskId).get(0).getId();
    }

    /**
     * Task names in list order, so assertions compare order as well as contents.
     */
    static List<String> names(List<GrandTask> tasks) {
        List<String> out = new ArrayList<>();
        for (GrandTask t : tasks) out.add(t.getTaskName());
        return out;
    }

    /** The first row of a tab (0 tomorrow, 1 today, 2 later), as its list shows it. */
    static View row(TasksActivity screen, int tab) {
        // Tabs are found by their "position" argument rather than by their order in the fragment
        // manager.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("position") == tab) {
                ListView list = f.getView().findViewById(R.id.lstView);
                // The row is built fresh from the adapter at position 0, so clicks on it run the
                // adapter's own listeners. An empty list fails here.
                return list.getAdapter().getView(0, null, list);
            }
        // Reached only when no fragment carries the requested position.
        throw new AssertionError("no tab " + tab);
    }

    /** An alarm going off, as AlarmService sets it. */
    void receive(int requestCode) {
        // Calls onReceive directly on this thread, without the AlarmManager, with only the request
        // code extra. The tests pass task alarm ids and also -1.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("RequestCode", requestCode));
    }

    /** Lets the alarm set for this request code go off. */
    void fire(int requestCode) throws Exception {
        // Unlike receive(), this needs the alarm to actually be scheduled, so it also checks that
        // it was set.
        for (ScheduledAlarm a : alarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("RequestCode", 0) == requestCode) {
                // Sends the stored PendingIntent; the idle that follows delivers the broadcast it
                // posts.
                a.operation.send();
                idle();
                return;
            }
        // Fails the test when nothing is scheduled under that code.
        throw new AssertionError("no alarm " + requestCode);
    }

    static void idle() {
        // Runs everything already posted to the main looper, such as broadcasts and spinner
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(int hour, int minute) {
        // Throws ClassCastException if the latest dialog is not a time picker.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        // Confirms, so the dialog's set-time listener runs with the new values.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void pickDate(int offset) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Both Calendar and DatePicker count months from 0, so the month passes through unchanged.
        d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirm click run before the caller checks the form.
        idle();
    }

    static void pickNumber(int picker, int value) {
        // setValue does not notify the picker's change listener; scroll() is the variant that
        // does.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(picker)).setValue(value);
        // button1 is the dialog's confirm button, which reads the picker's current value.
        d.findViewById(R.id.button1).performClick();
    }

    /** The group's tasks tab's add button, then the first task screen; returns the second, or null. */
    AddTaskTypeActivity newTask(String name, int assignee, int type) {
        // The group's details screen; AddTask(null) starts the first task screen, and the shadow
        // records that start for next().
        OldManDetailsActivity details = Robolectric.buildActivity(OldManDetailsActivity.class, new Intent().putExtra("GrandID", grand)).setup().get();
        // Passes null for the view argument.
        details.AddTask(null);
        return next(details, name, assignee, type);
    }

    /** The open button of the first row of today's tab, then the first task screen; returns the second. */
    AddTaskTypeActivity editFromRow(String name, int assignee, int type) {
        // A new tasks screen, so its lists reflect the data as it is now.
        TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
        row(screen, 1).findViewById(R.id.txtOpenTask).performClick();
        return next(screen, name, assignee, type);
    }

    /** Fills the first task screen, opened from `from`, and goes next. */
    static AddTaskTypeActivity next(Activity from, String name, int assignee, int type) {
        // Built from the intent `from` started, so its extras reach the first task screen.
        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        add.TaskName.setText(name);
        // The pickers take positions, not ids. In these tests assignee 1 selects the signed-in
        // user and 2 selects the second member.
        add.TaskService.setSelection(1);
        add.AssignedUser.setSelection(assignee);
        add.TaskType.setSelection(type);
        // Lets the Spinner selection callbacks delivered through the main looper run before
        // AddTask reads the choices.
        idle();
        add.AddTask(null);
        // Null when the first screen refused to go on, as with an empty name.
        Intent next = shadowOf(add).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(AddTaskTypeActivity.class, next).setup().get();
    }

    /**
     * Adds an hour at `hour`:00 on the given Calendar week days through the add-hour dialog.
     */
    static void addHour(AddTaskTypeActivity form, int hour, int... days) {
        form.findViewById(R.id.btnAddAnotherHour).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.timePicker1)).setCurrentHour(hour);
        ((TimePicker) d.findViewById(R.id.timePicker1)).setCurrentMinute(0);
        // Clicks each listed day's view; DAY_VIEWS is indexed by Calendar's day numbers, so index
        // 0 goes unused.
        for (int day : days) d.findViewById(DAY_VIEWS[day]).performClick();
        // Confirming stores the hour with the chosen days on the form.
        d.findViewById(R.id.btnYes).performClick();
    }

    /** Scrolls a number picker of the latest dialog to value, as a finger does (its listener hears of it). */
    static void scroll(int picker, int value) {
        NumberPicker p = ShadowDialog.getLatestDialog().findViewById(picker);
        // Calls NumberPicker's private setValueInternal by reflection; its true argument notifies
        // the change listener, which setValue skips. This depends on the framework keeping that
        // private method.
        ReflectionHelpers.callInstanceMethod(p, "setValueInternal", ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** The form turned, as on a rotation: its state saved and a new form made from that state; returns the new form. */
    static AddTaskTypeActivity turn(AddTaskTypeActivity form) {
        Bundle state = new Bundle();
        // Fills the bundle as the system would before destroying the activity.
        form.onSaveInstanceState(state);
        // Same intent, and the bundle goes to setup so the new form restores from it. Dialogs it
        // reopens become the latest dialog.
        return Robolectric.buildActivity(AddTaskTypeActivity.class, form.getIntent()).setup(state).get();
    }

    static void save(AddTaskTypeActivity form) {
        // Saving may finish only after a server round trip, so waitFor polls until the form is
        // finishing.
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void tasksScreenListsOpenTasksOfTheUser() throws Exception {
        // The opening check is the pager's item 1, the today tab.
        group();
        task("Medicine", 1, me, -3, 3, "", new AlarmValue("12:00", weekday(0)));
        task("Omar's", 1, omar, -3, 3, "", new AlarmValue("12:00", weekday(0)));
        int done = task("Done", 1, me, -3, 3, "", new AlarmValue("12:00", weekday(0)));
        // Marked done on the server before sign-in, so the app loads it already done.
        new RestAPI().UpdateGrandTask(done, 1, me, 0);
        TasksActivity screen = signIn();
        assertEquals(1, screen.Pager.getCurrentItem());
        // Only the user's undone task is listed: the second member's task and the done one are
        // both left out.
        assertEquals(Arrays.asList("Medicine"), names(TasksActivity.TodayTasks));
        View row = row(screen, 1);
        assertEquals("Medicine", ((TextView) row.findViewById(R.id.txtTaskName)).getText().toString());
        // The start date column shows today's short date in the "ar" locale.
        assertEquals(new Dates().getShortDate(new Dates().getGregorianCalendar(), "ar"), ((TextView) row.findViewById(R.id.txtGorgenStartDate)).getText().toString());
        // A done task's row shows the pencil icon (U+F040), not its HTML escape.
        row = new TasksAdapter(screen, R.layout.tasks_layout, Arrays.asList(db.getGrandTask(done)), 1).getView(0, null, new ListView(screen));
        assertEquals("\uf040", ((TextView) row.findViewById(R.id.imgCollapse)).getText().toString());
    }

    /** Which tab a task falls on, by its type, its dates and its times' week days. */
    @Test
    public void eachTaskFallsOnItsDays() throws Exception {
        // Expected tabs follow from the ranges and days. "Simple" runs over today's weekday, so it
        // is on today. "Simple later" runs over the next two weekdays, so it is on tomorrow and
        // later. The type 2 task starts tomorrow with no end. The type 3 task runs today only. The
        // type 4 task starts in two days, so it is on later only.
        group();
        task("Simple", 1, me, -3, 3, "", new AlarmValue("12:00", weekday(0)));
        task("Simple later", 1, me, -3, 3, "", new AlarmValue("12:00", weekday(1)), new AlarmValue("12:00", weekday(2)));
        task("Long from tomorrow", 2, me, 1, 99, "", new AlarmValue("12:00", weekday(1)), new AlarmValue("12:00", weekday(2)));
        task("Interval today", 3, me, 0, 0, "18:00", new AlarmValue("18:00", 8));
        task("Regular in two days", 4, me, 2, 9, "09:00", new AlarmValue("09:00", 8), new AlarmValue("16:30", 8));
        signIn();
        assertEquals(Arrays.asList("Simple", "Interval today"), names(TasksActivity.TodayTasks));
        assertEquals(Arrays.asList("Simple later", "Long from tomorrow"), names(TasksActivity.TomorrowTasks));
        // Later repeats tomorrow's tasks and adds the one starting in two days.
        assertEquals(Arrays.asList("Simple later", "Long from tomorrow", "Regular in two days"), names(TasksActivity.FutureTasks));
    }

    @Test
    public void markDoneFromRow() throws Exception {
        // The task ends today, so today's tab holds exactly this row.
        group();
        int id = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        TasksActivity screen = signIn();
        // After the -1 code is received, the task's 12:00 alarm is scheduled, as the next line
        // checks.
        receive(-1);
        assertEquals(Arrays.asList("12:00 set"), times(id));
        String server = RestAPI.BaseUrl;
        RestAPI.BaseUrl += "api/"; // the server knows no method "api/UpdateGrandTask" and answers "Successful": "false"
        row(screen, 1).findViewById(R.id.txtAcceptTask).performClick();
        // A refused request shows invalid_request, closes the dialog and leaves the task undone on
        // the device.
        waitFor(() -> app.getString(R.string.invalid_request).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, db.getGrandTask(id).getIsDone());
        // The real base URL is restored for the second click.
        RestAPI.BaseUrl = server;
        row(screen, 1).findViewById(R.id.txtAcceptTask).performClick();
        waitFor(() -> db.getGrandTask(id).getIsDone() == 1);
        assertEquals(app.getString(R.string.valid_request), ShadowToast.getTextOfLatestToast());
        assertTrue(TasksActivity.TodayTasks.isEmpty());
        // Marking the task done cancels its alarm, so " set" is gone.
        assertEquals(Arrays.asList("12:00"), times(id));
    }

    @Test
    public void deleteFromRow() throws Exception {
        group();
        int id = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        TasksActivity screen = signIn();
        receive(-1);
        // Taken before the delete, because after it the task has no alarm values and firstAlarm
        // would throw.
        int alarm = firstAlarm(id);
        row(screen, 1).findViewById(R.id.txtDeleteTask).performClick();
        // The delete asks for confirmation first; btnYes accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> db.getGrandTask(id) == null);
        assertEquals(app.getString(R.string.valid_request), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAlarmValueByTaskID(id).isEmpty());
        // The scheduled alarm is cancelled along with the stored rows.
        assertNull(alarmAt(alarm));
        assertTrue(TasksActivity.TodayTasks.isEmpty());
    }

    @Test
    public void addTaskThenEditIt() throws Exception {
        group();
        signIn();
        AddTaskTypeActivity form = newTask("Medicine", 1, 1);
        // One hour on two days gives two stored 12:00 rows; the 06:00 hour on today adds a third.
        addHour(form, 12, weekday(0), weekday(1));
        addHour(form, 6, weekday(0));
        save(form);
        assertEquals("تم تسجيل مهمة جديدة بنجاح", ShadowToast.getTextOfLatestToast());
        GrandTask task = db.getAssignedTasks(me).get(0);
        assertEquals("Medicine", task.getTaskName());
        // At 08:30, 06:00 today is past, so it is not set. Today's 12:00 is set, and tomorrow's
        // 12:00 is stored but not yet scheduled.
        assertEquals(Arrays.asList("06:00", "12:00 set", "12:00"), times(task.getId()));

        // Renames the task and reassigns it through position 2, the second member.
        form = editFromRow("Medicine at noon", 2, 1);
        save(form);
        assertEquals("تم تعديل المهمة  بنجاح", ShadowToast.getTextOfLatestToast());
        task = db.getGrandTask(task.getId());
        assertEquals("Medicine at noon", task.getTaskName());
        assertEquals(omar, task.getAssignedUserId());
        // Once the task is the other member's, none of its alarms stay scheduled.
        assertEquals(Arrays.asList("06:00", "12:00", "12:00"), times(task.getId()));
    }

    /** The first task screen turned, as on a rotation, keeps the member chosen, whose id is not his row's number. */
    @Test
    public void firstTaskScreenTurnedKeepsItsChoices() throws Exception {
        // Made first, so the group's accounts get later ids; the last check can then tell a user
        // id apart from a spinner position.
        account("Ali", "ali@example.com", "secret3");
        group();
        signIn();
        OldManDetailsActivity details = Robolectric.buildActivity(OldManDetailsActivity.class, new Intent().putExtra("GrandID", grand)).setup().get();
        details.AddTask(null);
        ActivityController<AddTaskActivity> add = Robolectric.buildActivity(AddTaskActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        add.get().TaskService.setSelection(1);
        add.get().AssignedUser.setSelection(1);
        idle();
        // Destroys the screen and builds a new one from its saved state.
        add.recreate();
        idle();
        // Position 1 still selects the signed-in user after the rebuild.
        assertEquals("Sara", ((SpinnerItem) add.get().AssignedUser.getSelectedItem()).Name);
        // The task holds the user id, not the spinner position.
        assertEquals(me, StaticValues.Task.getAssignedUserId());
    }

    /** The second task screen turned with a dialog open: the hour being edited is replaced; an interval scrolled to 24 hours keeps no minutes. */
    @Test
    public void taskFormTurnedWithADialogOpen() throws Exception {
        group();
        signIn();
        AddTaskTypeActivity form = newTask("Medicine", 1, 1);
        addHour(form, 12, weekday(0));
        // Opens the edit dialog for the form's only hour.
        form.findViewById(R.id.ivEdit).performClick();
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1)).setCurrentHour(14);
        form = turn(form);
        // Confirms on the dialog the new form reopened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        save(form);
        // One row at 14:00, set because 14:00 is still to come, shows the edited hour was replaced
        // rather than added.
        assertEquals(Arrays.asList("14:00 set"), times(db.getAssignedTasks(me).get(0).getId()));

        form = newTask("Drops", 1, 3);
        form.findViewById(R.id.TxTIntervalValue).performClick();
        // Minutes are scrolled first, so setting 24 hours afterwards must clear them.
        scroll(R.id.minutesPicker, 30);
        scroll(R.id.hoursPicker, 24);
        form = turn(form);
        // Confirms on the interval dialog reopened after the turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("24:00", ((TextView) form.findViewById(R.id.TxTIntervalValue)).getText().toString());
    }

    /** An interval task's times run from its first time to the day's end; a regular one's doses share the rest of the day. */
    @Test
    public void intervalAndRegularTaskTimes() throws Exception {
        group();
        signIn();
        AddTaskTypeActivity form = newTask("Drops", 1, 3);
        form.findViewById(R.id.TxTStartAlarmAtValue).performClick();
        // The first time is 18:00 today.
        pickTime(18, 0);
        form.findViewById(R.id.TxTIntervalValue).performClick();
        pickNumber(R.id.hoursPicker, 4);
        save(form);
        int drops = db.getAssignedTasks(me).get(0).getId();
        // A 4-hour step from 18:00 gives 18:00 and 22:00; the next step, 02:00, falls past the
        // day's end. Both are later than 08:30, so both are set.
        assertEquals(Arrays.asList("18:00 set", "22:00 set"), times(drops));
        form = editFromRow("Drops", 1, 3);
        form.findViewById(R.id.TxTIntervalValue).performClick();
        pickNumber(R.id.hoursPicker, 2);
        save(form);
        // A 2-hour step gives 18:00, 20:00 and 22:00, plus the day's end stored as 00:00. That
        // time is past today, so it is not set, and it sorts first.
        assertEquals(Arrays.asList("00:00", "18:00 set", "20:00 set", "22:00 set"), times(drops));

        form = newTask("Pills", 1, 4);
        form.findViewById(R.id.TxTStartAlarmAtValue).performClick();
        // The regular task's first dose is at 06:00.
        pickTime(6, 0);
        form.findViewById(R.id.TxTDosesNumberValue).performClick();
        pickNumber(R.id.numberPicker1, 3);
        save(form);
        // The second of the user's tasks, after the interval task added above.
        int pills = db.getAssignedTasks(me).get(1).getId();
        // Three doses over the 18 hours from 06:00 are 6 hours apart. 06:00 is already past at
        // 08:30, so only 12:00 and 18:00 are set.
        assertEquals(Arrays.asList("06:00", "12:00 set", "18:00 set"), times(pills));
    }

    /** The first screen's missing name; the second's dates (Gregorian picker or Hijri calendar): from today on, the end not before the start. */
    @Test
    public void taskFormRefusesMissingNameAndWrongDates() throws Exception {
        group();
        signIn();
        // A null result means the second screen was never started.
        assertNull(newTask("", 1, 1));
        assertEquals("من فضلك أدخل اسم المهمة", ShadowToast.getTextOfLatestToast());
        AddTaskTypeActivity form = newTask("Medicine", 1, 1);
        addHour(form, 12, weekday(0));
        form.findViewById(R.id.TxTGorgenEndDate).performClick();
        // An end date of yesterday falls before the default start of today.
        pickDate(-1);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.invalid_EndAndStart_date), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.TxTGorgenStartDate).performClick();
        // A start in two days and an end in one reaches the end-before-start check instead.
        pickDate(2);
        form.findViewById(R.id.TxTGorgenEndDate).performClick();
        pickDate(1);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.invalid_end_date), ShadowToast.getTextOfLatestToast());

        form = newTask("Medicine", 1, 2);
        form.findViewById(R.id.TxTHijriStartDate).performClick();
        // Clicking the Hijri start date starts the calendar screen; its intent is captured so a
        // result can be returned to it.
        Intent calendar = shadowOf(form).getNextStartedActivity();
        UmmalquraCalendar yesterday = new UmmalquraCalendar();
        yesterday.add(Calendar.DATE, -1);
        // The result is "year/month/day", with UmmalquraCalendar's month used unchanged.
        shadowOf(form).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("RESULT",
                yesterday.get(Calendar.YEAR) + "/" + yesterday.get(Calendar.MONTH) + "/" + yesterday.get(Calendar.DAY_OF_MONTH)));
        // The Gregorian start field shows the Hijri pick converted to a Gregorian date.
        assertEquals(new Dates().getLongDate((GregorianCalendar) new Dates().FromUmmalquraToGregorian(yesterday), "ar"),
                ((TextView) form.findViewById(R.id.TxTGorgenStartDate)).getText().toString());
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.invalid_long_start_date), ShadowToast.getTextOfLatestToast());
        // No refused form saved anything.
        assertTrue(db.getAssignedTasks(me).isEmpty());
    }

    /** Offline, a task is kept on the phone; its alarms are set only when it is the user's. */
    @Test
    public void offlineTaskOfAnotherMemberSetsNoAlarm() throws Exception {
        group();
        int id = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        signIn();
        // Schedules the user's own task first, so the check at the end shows its alarm being
        // dropped.
        receive(-1);
        // The stored flag marks the app as offline.
        new SharedPrefs(app).savePreferences(R.string.InternetIsConnected, false);
        AddTaskTypeActivity form = newTask("Walk", 2, 1);
        addHour(form, 12, weekday(0));
        form.findViewById(R.id.btnSave).performClick();
        // Offline, the save finishes at once, so no waiting is needed.
        assertTrue(form.isFinishing());
        assertEquals(app.getString(R.string.add_task), ShadowToast.getTextOfLatestToast());
        // The new task is stored for the second member, with its alarm not scheduled.
        assertEquals(Arrays.asList("12:00"), times(db.getAssignedTasks(omar).get(0).getId()));
        form = editFromRow("Medicine", 2, 1);
        form.findViewById(R.id.btnSave).performClick();
        // The offline edit is stored on the device, and the reassigned task's alarm is no longer
        // set.
        assertEquals(omar, db.getGrandTask(id).getAssignedUserId());
        assertEquals(Arrays.asList("12:00"), times(id));
    }

    @Test
    public void alarmShowsNotificationThatOpensTheTask() throws Exception {
        group();
        int id = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        signIn();
        // After the boot broadcast, the -1 alarm is scheduled for the next midnight.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("00:00", alarmAt(-1));
        // Firing -2 schedules the task's own alarm at 12:00.
        fire(-2);
        assertEquals("12:00", alarmAt(firstAlarm(id)));
        fire(firstAlarm(id));
        // The notification's id is the alarm value's id.
        Notification n = shadowOf(notifications).getNotification(firstAlarm(id));
        assertEquals("Medicine", shadowOf(n).getContentTitle().toString());
        // The notification's content intent opens the task read-only: it has a title for the grand
        // and a hidden save button.
        AddTaskActivity open = Robolectric.buildActivity(AddTaskActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Medicine", open.TaskName.getText().toString());
        assertEquals("عرض مهمة لـ Father", ((TextView) open.getActionBar().getCustomView().findViewById(R.id.textLauncher)).getText().toString());
        assertEquals(View.GONE, open.btnSave.getVisibility());
    }

    /** Nothing rings for a task done, someone else's or not begun yet, nor inside the quiet hours (which may span midnight). */
    @Test
    public void alarmsRingOnlyForOpenOwnTasksOutsideQuietHours() throws Exception {
        group();
        int done = task("Done", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        // Marked done on the server before sign-in.
        new RestAPI().UpdateGrandTask(done, 1, me, 0);
        int omars = task("Omar's", 1, omar, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        int tomorrow = task("Tomorrow", 3, me, 1, 2, "12:00", new AlarmValue("12:00", 8));
        int mine = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        signIn();
        // Only the user's own undone task that has started gets its alarm set.
        receive(-1);
        assertEquals(Arrays.asList("12:00"), times(omars));
        assertEquals(Arrays.asList("12:00"), times(tomorrow));
        assertEquals(Arrays.asList("12:00 set"), times(mine));
        // Receiving a done task's code directly still posts nothing.
        receive(firstAlarm(done));
        assertEquals(0, shadowOf(notifications).size());
        SharedPrefs prefs = new SharedPrefs(app);
        prefs.savePreferences(R.string.Key_ActivateAlarms, true);
        // Quiet hours are on with a start but no end, which does not silence the alarm.
        prefs.savePreferences(R.string.Key_DeactivationStartTime, "08:00");
        receive(firstAlarm(mine));
        assertNotNull("no end, no quiet hours", shadowOf(notifications).getNotification(firstAlarm(mine)));
        String[][] windows = {{"08:00", "09:00"}, {"22:00", "09:00"}, {"09:00", "22:00"}, {"22:00", "08:00"}};
        // At 08:30, both 08:00-09:00 and the overnight 22:00-09:00 contain the current time, so
        // they stay quiet. 09:00-22:00 does not, and the overnight 22:00-08:00 ends before 08:30,
        // so both ring.
        boolean[] rings = {false, false, true, true};
        for (int i = 0; i < windows.length; i++) {
            prefs.savePreferences(R.string.Key_DeactivationStartTime, windows[i][0]);
            prefs.savePreferences(R.string.Key_DeactivationEndTime, windows[i][1]);
            // Clears the last round's notification so each round is judged alone.
            notifications.cancelAll();
            receive(firstAlarm(mine));
            assertEquals(windows[i][0] + "-" + windows[i][1], rings[i], shadowOf(notifications).getNotification(firstAlarm(mine)) != null);
        }
    }

    @Test
    public void settingsKeepQuietHoursAndNotifications() throws Exception {
        group();
        int id = task("Medicine", 1, me, 0, 0, "", new AlarmValue("12:00", weekday(0)));
        signIn();
        int alarm = firstAlarm(id);
        // The recreate checks that the screen comes back from saved state with quiet hours off and
        // their times hidden.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertFalse(settings.switchAlarms.isChecked());
        assertEquals(View.GONE, settings.stopAlarmTimeLayout.getVisibility());
        settings.switchAlarms.setChecked(true);
        assertEquals(View.VISIBLE, settings.stopAlarmTimeLayout.getVisibility());
        settings.TxTStartTimeValue.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        settings.TxTStartTimeValue.performClick();
        pickTime(8, 0);
        settings.TxTEndTimeValue.performClick();
        pickTime(9, 15);
        assertEquals("08:00", settings.TxTStartTimeValue.getText().toString());
        // Leaving the screen keeps the settings, so the 08:30 alarm falls inside 08:00-09:15 and
        // stays quiet.
        settings.onBackPressed();
        receive(alarm);
        assertNull(shadowOf(notifications).getNotification(alarm));

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new settings screen reads back the stored end time.
        assertEquals("09:15", settings.TxTEndTimeValue.getText().toString());
        // With quiet hours off, the alarm rings again.
        settings.switchAlarms.setChecked(false);
        receive(alarm);
        assertNotNull(shadowOf(notifications).getNotification(alarm));
        notifications.cancelAll();
        // Turning notifications off silences the alarm even with quiet hours off.
        settings.switchNotification.setChecked(false);
        receive(alarm);
        assertNull(shadowOf(notifications).getNotification(alarm));
    }
}
