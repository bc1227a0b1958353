/*
 * Shows the user's open tasks on a three-page ViewPager, after sorting them into the static
 * TodayTasks, TomorrowTasks and FutureTasks lists. onResume and UpdateUI both load the opened
 * tasks for the stored user ID and run ManageData, then setTasksAdapter, so the lists are refilled
 * before a new pager adapter is built. IsTaskAtDay narrows the sorting by type and by the weekdays
 * stored for each alarm time. Server answers for marking a task done or deleting it arrive through
 * the BindInterfaces overload that takes a row view. That overload updates the local database and
 * alarms, then calls onResume to rebuild the pages. The broadcast receiver is registered in
 * onResume and unregistered in onStop.
 */
package com.garnozo.berwaledeen;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.TasksPagerAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.BroadcastReceivers.UpdateUIReceiver;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TasksActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, InterfacesBindTasks, InterfaceUIUpdate {

    /**
     * These lists are static, so every instance shares them; ManageData clears and refills all
     * three, and one task can land in more than one list.
     */
    public static List<GrandTask> TodayTasks = new ArrayList<>();
    public static List<GrandTask> TomorrowTasks = new ArrayList<>();
    public static List<GrandTask> FutureTasks = new ArrayList<>();
    Dates dates = new Dates();
    @InjectView(R.id.pager)
    public ViewPager Pager;
    @InjectView(R.id.pager_title_strip)
    public PagerTabStrip TabStrip;
    SharedPrefs Prefs;
    DatabaseHandler DB;
    LoadingDialog loadingDialog;
    AlarmService alarmService;
    UpdateUIReceiver receiver = null;
    /**
     * The pager starts on page 1; onPageSelected updates this value so each rebuild returns to the
     * page last shown.
     */
    int SelectedTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
        new ActionBar(this, getResources().getString(R.string.tasks_activity), "test", true);
        ButterKnife.inject(this);

        Prefs = new SharedPrefs(this);
        DB = new DatabaseHandler(this);
        loadingDialog = new LoadingDialog(this);
        // minus one (-1) to reset all last alarms
        alarmService = new AlarmService(this);
        // Stop runs before start with the same interval value, so the daily alarm is set up again
        // on each create.
        alarmService.stopAlarm(Values.ALARM_INTERVAL_DAY);
        alarmService.startDailyAlarm(Values.ALARM_INTERVAL_DAY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting receiver back to null lets the next onResume register a fresh receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user ID is read from preferences with "-1" as the default; parseInt throws if the
        // stored value is not a number.
        List<GrandTask> allTasks = DB.getOpenedTasks(Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1")));

        // The lists must be filled before setTasksAdapter builds the adapter that shows them.
        ManageData(allTasks);
        setTasksAdapter();

        // onResume is also called directly after a request, so register only once
        if (receiver == null) {
            receiver = new UpdateUIReceiver(this);
            registerReceiver(receiver, new IntentFilter("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
        }
    }

    private void setTasksAdapter() {
        ((ViewPager.LayoutParams) TabStrip.getLayoutParams()).isDecor = true;
        // A new adapter is built on each call, replacing the previous one, so the pages reflect
        // the lists that were just refilled.
        TasksPagerAdapter tasksPagerAdapter = new TasksPagerAdapter(getSupportFragmentManager(), this);
        Pager.setAdapter(tasksPagerAdapter);
        Pager.setOnPageChangeListener(this);
        Pager.setCurrentItem(SelectedTab);

        // Only TextView children of the strip get the label font; other children are skipped.
        for (int i = 0; i < TabStrip.getChildCount(); i++) {
            View nextChild = TabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                UIHelper.setTextLabelFont(this, (TextView) nextChild);
            }
        }
    }

    /**
     * check if tasks is for Today,Tomorrow,NeedToDo tabs
     */
    private void ManageData(List<GrandTask> tasks) {
        // Clearing first keeps repeated calls from onResume and UpdateUI from adding the same task
        // twice.
        TodayTasks.clear();
        TomorrowTasks.clear();
        FutureTasks.clear();
        for (int i = 0; i < tasks.size(); i++) {
            // Dates are stored as three numbers separated by "/". An empty string splits into a
            // single element, so the parse below runs only when the string is not empty.
            String Start[] = tasks.get(i).getStartDate().split("/");
            String End[] = tasks.get(i).getEndDate().split("/");
            // All three calendars start as the value dates gives for now, so an empty start date
            // counts as starting now.
            GregorianCalendar StartDate = dates.getGregorianCalendar();
            GregorianCalendar CurrentDate = dates.getGregorianCalendar();
            GregorianCalendar EndDate = dates.getGregorianCalendar();
            if (!tasks.get(i).getStartDate().equals(""))
                StartDate = dates.getGregorianCalendar(Integer.parseInt(Start[0]), Integer.parseInt(Start[1]), Integer.parseInt(Start[2]));
            if (!tasks.get(i).getEndDate().equals(""))
                EndDate = dates.getGregorianCalendar(Integer.parseInt(End[0]), Integer.parseInt(End[1]), Integer.parseInt(End[2]));
            // Widening the range on each side makes after() inclusive. A task starting today gets
            // StartDate just before today's midnight, so the check "today after StartDate" passes;
            // one starting tomorrow does not.
            StartDate.add(Calendar.MILLISECOND, -1);
            // Adding a day makes the end date cover its whole last day. For example, a task ending
            // on the 10th still passes on the 10th, because EndDate becomes the 11th.
            EndDate.add(Calendar.DAY_OF_MONTH, +1);

            //check if task is for today
            if (CurrentDate.after(StartDate) && (EndDate.after(CurrentDate) || tasks.get(i).getEndDate().equals(""))) {
                // Here 1 asks IsTaskAtDay about today.
                if (IsTaskAtDay(1, tasks.get(i)))
                    TodayTasks.add(tasks.get(i));
            }

            // CurrentDate now stands for tomorrow, and the same start and end test is repeated; 0
            // asks IsTaskAtDay about tomorrow.
            CurrentDate.add(Calendar.DAY_OF_MONTH, +1);
            //check if task is for tomorrow
            if (CurrentDate.after(StartDate) && (EndDate.after(CurrentDate) || tasks.get(i).getEndDate().equals(""))) {
                if (IsTaskAtDay(0, tasks.get(i)))
                    TomorrowTasks.add(tasks.get(i));
            }
            // Now two days ahead. The future test checks only the end, so a task that starts in 5
            // days and ends in 10 fails both earlier tests but can still land in FutureTasks.
            CurrentDate.add(Calendar.DAY_OF_MONTH, +1);
            //check if task is future task
            if ((EndDate.after(CurrentDate) || tasks.get(i).getEndDate().equals(""))) {
                if (IsTaskAtDay(2, tasks.get(i)))
                    FutureTasks.add(tasks.get(i));
            }

        }

    }

    /**
     * return true if the task is valid to show for day(Today,Tomorrow,NeedToDo)
     * taskDay: 1 is today, 0 is tomorrow, 2 is the day after tomorrow
     */
    private boolean IsTaskAtDay(int taskDay, GrandTask grandTask) {
        // Each distinct alarm time adds one vote, and the method returns true if any vote is true.
        List<Boolean> returns = new ArrayList<>();
        // Interval and regular tasks qualify for any day, without checking weekdays.
        if (grandTask.getTaskTypeId() == Values.TYPE_INTERVAL || grandTask.getTaskTypeId() == Values.TYPE_REGULAR)
            returns.add(true);
        else {
            // Other types need stored alarm values. With none, the list stays empty and the method
            // returns false.
            if (DB.getAlarmValueByTaskID(grandTask.getId()) != null && DB.getAlarmValueByTaskID(grandTask.getId()).size() > 0) {
                // time holds the last alarm time handled, so a value with the same time as the one
                // before it is skipped, because getAlarmValueDays already returned every day for
                // that time.
                String time = "";
                for (AlarmValue value : DB.getAlarmValueByTaskID(grandTask.getId())) {
                    if (!time.equals(value.getTime())) {
                        List<Integer> lstOfDays = DB.getAlarmValueDays(grandTask.getId(), value.getTime());
                        if (taskDay == 0)// if tomorrow
                        {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            // The task matches if its days include tomorrow's DAY_OF_WEEK (1 is
                            // Sunday, 7 is Saturday; on a Saturday, tomorrow is 1), or if the only
                            // entry is ALL_WEEK_DAYS.
                            if (lstOfDays.contains(calendar.get(Calendar.DAY_OF_WEEK))
                                    || (lstOfDays.size() == 1 && lstOfDays.get(0) == Values.ALL_WEEK_DAYS))
                                returns.add(true);
                            else
                                returns.add(false);
                            time = value.getTime();
                        } else if (taskDay == 2)// if other day
                        {
                            Calendar calendar = Calendar.getInstance();
                            // Two days ahead is the day the future tab checks against.
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            if (lstOfDays.contains(calendar.get(Calendar.DAY_OF_WEEK))
                                    || (lstOfDays.size() == 1 && lstOfDays.get(0) == Values.ALL_WEEK_DAYS))
                                returns.add(true);
                            else
                                returns.add(false);
                            time = value.getTime();
                        } else {
                            // Any taskDay other than 0 or 2 is checked against today's weekday.
                            if (lstOfDays.contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
                                    || (lstOfDays.size() == 1 && lstOfDays.get(0) == Values.ALL_WEEK_DAYS))
                                returns.add(true);
                            else
                                returns.add(false);
                            time = value.getTime();
                        }
                    }
                }
            }
        }
        return returns.contains(true);
    }


    @Override
    public void BindInterfaces() {
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {
        try {
            // Item is cast to a JSONObject; a failed cast or a missing key is handled by the catch
            // below.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")) {
                switch (requestKey) {
                    //111 request key is to update is done flag to false or true db GrandTask table
                    case Keys.KEY_DONE_TASK:
                        // A nonzero Value is the new last-update stamp; zero means the server
                        // refused the change.
                        int lastupdate = ((JSONObject) Item).getInt("Value");
                        if (lastupdate != 0) {
                            // The row view's tag holds the local task id as text.
                            GrandTask Task = DB.getGrandTask(Integer.parseInt(rowView.getTag().toString()));
                            if (Task != null) {
                                // The done flag is toggled between 1 and 0, not set to a fixed
                                // value.
                                Task.setIsDone(Task.getIsDone() == 1 ? 0 : 1);
                                Task.setLastUpdate(lastupdate);
                                DB.updateGrandTask(Task);
                                List<AlarmValue> alarms = DB.getAlarmValueByTaskID(Task.getId());
                                // Alarms are removed using the task's type, its date range and its
                                // stored alarm values.
                                alarmService.removeAlarms(Task.getTaskTypeId(), Task.getStartDate(), Task.getEndDate(), alarms);
                            }
                            Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
                            ((TableLayout) rowView).removeAllViews();
                            // Calling onResume reloads the lists and rebuilds the pager, so the
                            // changed task moves to its new tab.
                            onResume();
                        } else
                            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        loadingDialog.closeLoadingDialog();
                        break;
                    //112 request key is to delete spacfic task from GrandTask table with the alarm of the task
                    case Keys.KEY_DELETE_TASK:
                        // -1 means the server refused the delete; any other value is the id of the
                        // task to remove.
                        int taskID = ((JSONObject) Item).getInt("Value");
                        if (taskID == -1)
                            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        else {
                            //delete task alarms
                            new GrandTaskController(this).DeleteTaskAlarms(taskID);
                            // delete task alarm value
                            DB.deleteAlarmValueByTaskID(taskID);
                            // delete task
                            DB.deleteGrandTask(taskID);

                            Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();

                            ((TableLayout) rowView).removeAllViews();
                            onResume();
                        }
                        loadingDialog.closeLoadingDialog();
                        break;
                }
            } else if (Item == null && StaticValues.internetIsAvailable == false) {
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
            } else {
                // The server refused the request, or gave no answer.
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Parse, cast and database errors all end here, and the loading dialog passed in is
            // closed.
            e.printStackTrace();
            loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The indicator color is set again on each selection, and the position is kept for the
        // next setTasksAdapter.
        TabStrip.setTabIndicatorColorResource(R.color.Black);
        SelectedTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void UpdateUI(int itemID) {

    }

    @Override
    public void UpdateUI(int GrandID, boolean isDeleted, int localID) {
        // This takes the same reload path as onResume but does not touch the receiver. None of the
        // three parameters is used.
        List<GrandTask> allTasks = DB.getOpenedTasks(Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1")));
        ManageData(allTasks);
        setTasksAdapter();
    }
}
