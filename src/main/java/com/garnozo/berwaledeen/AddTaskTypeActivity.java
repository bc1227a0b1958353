/*
 * Lets the user add a task of one of four types, or view and edit an existing one, working on the
 * shared StaticValues.Task and StaticValues.AlarmValues, which must already hold the task when the
 * screen starts. onCreate picks a type-specific layout, and its Show method fills dates and values
 * from the task. The user then edits them through pickers, a calendar screen and an hour dialog
 * that rewrites AlarmValues. Save copies the view values back into the task, validates them,
 * computes alarm times, and either sends the task to the server or stores it offline. The server
 * reply arrives in BindInterfaces, which writes the task and its alarms to the database, schedules
 * alarms and finishes; StaticValues.DIALOG_ID records the open dialog so that recreation can save
 * and reopen it.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.Calender.CalenderActivity;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.Pickers;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.TimeFormat;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click listener for every view and dialog button it wires, and as the
 * InterfacesBindTasks callback for server replies; only the overload taking Item, LoadingDialog
 * and requestKey does any work.
 */
public class AddTaskTypeActivity extends Activity implements InterfacesBindTasks, View.OnClickListener {
    @InjectView(R.id.Parent)
    public LinearLayout Parent;
    Dates dates = new Dates();
    TextView TxTStartDate;
    TextView TxTHijriStartDate;
    TextView TxTGorgenStartDate;
    /**
     * Set just before the calendar screen opens; it tells onActivityResult whether the returned
     * date fills the start views or the end views, since both launches use request code 1.
     */
    private boolean IsStartDate;
    LinearLayout LayoutStartDate;
    LinearLayout LayoutDosesNumber;
    TextView TxTDosesNumber;
    TextView TxTDosesNumberValue;
    LinearLayout LayoutInterval;
    TextView TxTInterval;
    TextView TxTIntervalValue;
    LinearLayout LayoutEndDate;
    TextView TxTEndDate;
    TextView TxTGorgenEndDate;
    TextView TxTHijriEndDate;
    LinearLayout LayoutStartAlarmAt;
    TextView TxTStartAlarmAt;
    TextView TxTStartAlarmAtValue;
    private DatabaseHandler DB;
    LoadingDialog mloadingDialog;
    private SharedPrefs Prefs;
    TextView TxTTime;
    LinearLayout TimesLayout;
    Pickers pickers;
    Button btnAddAnotherHour;
    Dialog dialog;
    TimePicker timePicker;
    TimeFormat timeFormat = new TimeFormat();
    /**
     * Time of the hour row being edited, as shown in its TxTTime, and empty while adding; SaveTime
     * first removes every AlarmValue with this time, so an edit replaces the whole row.
     */
    String OldTime = "";
    View UpdateDays;
    AlarmService alarmService;
    boolean isOnline;
    int UserID;
    GrandTaskController taskController;
    /**
     * The seven day views of the hour dialog and the hour row, Saturday first; lst_colors_ids and
     * the save and restore loops index by this order, and GetDay maps each id to a day value.
     */
    private Integer[] lst_id = new Integer[]{R.id.txtSaturday, R.id.txtSunday, R.id.txtMonday, R.id.txtTuesDay, R.id.txtWednesday, R.id.txtThursday, R.id.txtFriday};
    /**
     * Background color of each day view in the open hour dialog, in lst_id order;
     * onSaveInstanceState fills it and restoreTimeAndDays reads it back.
     */
    int[] lst_colors_ids = new int[7];
    /**
     * Task id from the intent; 0 means a new task, which selects the add title, skips the
     * edit-permission check and picks addGrandTaskOffline over updateGrandTaskOffline.
     */
    int GrandTaskID;
    /**
     * The bundle given to onRestoreInstanceState, kept because restoreTimeAndDays reads it later,
     * when the hour dialog is rebuilt.
     */
    Bundle savedBundle;
    /**
     * Stays true for new tasks, and for an existing one onCreate sets it from the permission
     * check; when false, Save only closes the screen and hour rows get no edit or delete
     * listeners.
     */
    boolean taskIsEditable = true;

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtasktype);
        // Must run before the Show methods below, since initLayoutComponents fills the injected
        // Parent.
        ButterKnife.inject(this);
        pickers = new Pickers(this);
        DB = new DatabaseHandler(this);
        Prefs = new SharedPrefs(this);
        mloadingDialog = new LoadingDialog(this);
        alarmService = new AlarmService(this);
        taskController = new GrandTaskController(this);
        // A missing user id is read as -1.
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        Bundle B = getIntent().getExtras();
        if (B != null) {
            GrandTaskID = B.getInt("TaskID");
            isOnline = B.getBoolean("isOnline");
            //--- check if the task is new or update
            if (GrandTaskID == 0) {
                new ActionBar(this, "أضف مهمة لـ " + B.getString("Name"), "", true);
            } else {
                new ActionBar(this, "عرض مهمة لـ " + B.getString("Name"), "", true);
                //--- Check if requested type is not the same as task type taken from DB so this is mean that requested type is updated needs to create new Template
                if (StaticValues.Task.getTaskTypeId() != DB.getGrandTask(GrandTaskID).getTaskTypeId()) {
                    // Clearing these makes the Show method below fall back to today's date, the
                    // default times and an empty hour list instead of values that belong to the
                    // old type.
                    StaticValues.Task.setStartDate("");
                    StaticValues.Task.setEndDate("");
                    StaticValues.Task.setStartAt("");
                    StaticValues.Task.setDosesNumber(0);
                    StaticValues.Task.setIntervalValue("");
                    StaticValues.AlarmValues.clear();
                }
            }
        } else {
            new ActionBar(this, "أضف مهمة للمجموعة ", "", true);
        }
        // Each type builds its own layout and assigns only the view fields it uses; the other
        // fields stay null, which the null checks in Save rely on.
        switch (StaticValues.Task.getTaskTypeId()) {
            case Values.TYPE_SIMPLE:
                ShowSimpleLayout();
                break;
            case Values.TYPE_LONGTERM:
                ShowLongTermLayout();
                break;
            case Values.TYPE_INTERVAL:
                ShowIntervalLayout();
                break;
            case Values.TYPE_REGULAR:
                ShowRegularLayout();
                break;
        }
        //--- If state is view(ID > 0) so If Current UserID NOT match assignedUserID and user is not admin so we need to disable the view
        if (GrandTaskID > 0) {
            // The admin check looks up membership in the group of the task as stored in the
            // database, not through StaticValues.Task.
            if (UserID == StaticValues.Task.getAssignedUserId() || DB.getGrandGroupMember(DB.getGrandTask(GrandTaskID).getGrandId(), UserID).getIsAdmin() == 1) {
                setEnabledViews(true, StaticValues.Task.getTaskTypeId());
                taskIsEditable = true;
            } else {
                setEnabledViews(false, StaticValues.Task.getTaskTypeId());
                taskIsEditable = false;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text and tag are saved separately: the text is the long display date, while the tag
        // holds the short date that Save copies into the task; the tags are set by the Show
        // methods.
        outState.putString("TxTGorgenStartDate", TxTGorgenStartDate.getText().toString());
        outState.putString("TxTHijriStartDate", TxTHijriStartDate.getText().toString());
        outState.putString("TagGorgenStartDate", TxTGorgenStartDate.getTag().toString());
        outState.putString("TagHijriStartDate", TxTHijriStartDate.getTag().toString());
        // Long-term layouts have no end-date, interval or doses views, so only their start date is
        // saved.
        if (StaticValues.Task.getTaskTypeId() != Values.TYPE_LONGTERM) {
            outState.putString("TxTGorgenEndDate", TxTGorgenEndDate.getText().toString());
            outState.putString("TxTHijriEndDate", TxTHijriEndDate.getText().toString());
            outState.putString("TagGorgenEndDate", TxTGorgenEndDate.getTag().toString());
            outState.putString("TagHijriEndDate", TxTHijriEndDate.getTag().toString());
            if (StaticValues.Task.getTaskTypeId() == Values.TYPE_INTERVAL) {
                outState.putString("TxTStartAlarmAtValue", TxTStartAlarmAtValue.getText().toString());
                outState.putString("TxTIntervalValue", TxTIntervalValue.getText().toString());
            } else if (StaticValues.Task.getTaskTypeId() == Values.TYPE_REGULAR) {
                outState.putString("TxTStartAlarmAtValue", TxTStartAlarmAtValue.getText().toString());
                outState.putString("TxTDosesNumberValue", TxTDosesNumberValue.getText().toString());
            }
        }
        //--- Store values of the open picker dialog
        if (StaticValues.DIALOG_ID == Values.DIALOG_ADDHOUR || StaticValues.DIALOG_ID == Values.DIALOG_UPDATEHOUR) {
            for (int i = 0; i < lst_id.length; i++) {
                lst_colors_ids[i] = ((ColorDrawable) ((TextView) dialog.findViewById(lst_id[i])).getBackground()).getColor();
            }
            outState.putIntArray("lst_colors_ids", lst_colors_ids);
            outState.putInt("timePickerHour", timePicker.getCurrentHour());
            outState.putInt("timePickerMin", timePicker.getCurrentMinute());
            outState.putString("OldTime", OldTime);
        } else if (StaticValues.DIALOG_ID == Values.DIALOG_GORGEN_ENDDATE || StaticValues.DIALOG_ID == Values.DIALOG_GORGEN_STARTDATE) {
            outState.putString("pickerDate", pickers.getPickerDate());
        } else if (StaticValues.DIALOG_ID == Values.DIALOG_TIME_PICKER) {
            outState.putBundle("TimePickerDialogValues", pickers.getTimePickerValues());
        } else if (StaticValues.DIALOG_ID == Values.DIALOG_INTERVAL) {
            // Falls back to the layout defaults when no tag is set, "02:00" for the interval and
            // "0" for the doses count, so restoreDialog always has a value to parse.
            outState.putString("TagIntervalValue", TxTIntervalValue.getTag() == null ? "02:00" : TxTIntervalValue.getTag().toString());
        } else if (StaticValues.DIALOG_ID == Values.DIALOG_DOSESNUMBER) {
            outState.putString("TagDosesNumberValue", TxTDosesNumberValue.getTag() == null ? "0" : TxTDosesNumberValue.getTag().toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //--- if dialog is opened so make sure to dismiss it to avoid window leaked
        if (dialog != null)
            dialog.dismiss();
        //--- dismiss calendar,number and time picker
        pickers.dismissDatePicker();
        pickers.dismissTimePicker();
        pickers.dismissNumberPicker();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared dialog id so that a value left by a closed dialog is not taken for an
        // open one the next time this screen restores state.
        if (StaticValues.DIALOG_ID > 0)
            StaticValues.DIALOG_ID = 0;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            //--- restore layout values and open dialog
            savedBundle = savedInstanceState;
            // By now the Show method called in onCreate has rebuilt the views for the same type,
            // so restoreLayout only overwrites their values; restoreDialog then reopens whatever
            // StaticValues.DIALOG_ID names.
            restoreLayout();
            restoreDialog();
        }
    }

    //--- Restore layout values to previous status
    private void restoreLayout() {
        //---- Restore startdate and enddate of all types
        TxTGorgenStartDate.setText(savedBundle.getString("TxTGorgenStartDate"));
        TxTHijriStartDate.setText(savedBundle.getString("TxTHijriStartDate"));
        TxTGorgenStartDate.setTag(savedBundle.getString("TagGorgenStartDate"));
        TxTHijriStartDate.setTag(savedBundle.getString("TagHijriStartDate"));
        // Keys mirror onSaveInstanceState branch for branch, so each getString here reads a value
        // saved for the same type.
        if (StaticValues.Task.getTaskTypeId() != Values.TYPE_LONGTERM) {
            TxTGorgenEndDate.setText(savedBundle.getString("TxTGorgenEndDate"));
            TxTHijriEndDate.setText(savedBundle.getString("TxTHijriEndDate"));
            TxTGorgenEndDate.setTag(savedBundle.getString("TagGorgenEndDate"));
            TxTHijriEndDate.setTag(savedBundle.getString("TagHijriEndDate"));
            //---- Restore StartAtValue and IntervalValue or DosesNumberValue of Interval and Regular Types
            //---Interval
            if (StaticValues.Task.getTaskTypeId() == Values.TYPE_INTERVAL) {
                TxTStartAlarmAtValue.setText(savedBundle.getString("TxTStartAlarmAtValue"));
                TxTIntervalValue.setText(savedBundle.getString("TxTIntervalValue"));
                //---Regular
            } else if (StaticValues.Task.getTaskTypeId() == Values.TYPE_REGULAR) {
                TxTStartAlarmAtValue.setText(savedBundle.getString("TxTStartAlarmAtValue"));
                TxTDosesNumberValue.setText(savedBundle.getString("TxTDosesNumberValue"));
            }
        }
    }

    //--- Restore dialog
    private void restoreDialog() {
        // Being static, DIALOG_ID keeps its value while the process lives, so it still names the
        // dialog that was open when state was saved.
        switch (StaticValues.DIALOG_ID) {
            case Values.DIALOG_GORGEN_STARTDATE:
                pickers.showDatePicker("تاريخ البداية", TxTGorgenStartDate, TxTHijriStartDate, savedBundle.getString("pickerDate"));
                break;
            case Values.DIALOG_GORGEN_ENDDATE:
                pickers.showDatePicker("تاريخ النهاية", TxTGorgenEndDate, TxTHijriEndDate, savedBundle.getString("pickerDate"));
                break;
            case Values.DIALOG_ADDHOUR:
                // true makes AddAnotherHour take the time and days from savedBundle instead of
                // starting fresh.
                AddAnotherHour(true);
                break;
            case Values.DIALOG_UPDATEHOUR:
                OldTime = savedBundle.getString("OldTime");
                // A null view tells UpdateOldHour to restore from savedBundle; OldTime is set
                // first so that SaveTime still removes the row being edited.
                UpdateOldHour(null);
                break;
            case Values.DIALOG_TIME_PICKER:
                // The saved start time is parsed as hours:minutes, so "07:45" gives hour 7 and
                // minute 45; the picker's own state comes from its saved bundle.
                pickers.showTimerPicker(this, "ميعاد التنبيه", Integer.parseInt(savedBundle.getString("TxTStartAlarmAtValue").split(":")[0]), Integer.parseInt(savedBundle.getString("TxTStartAlarmAtValue").split(":")[1]), TxTStartAlarmAtValue, savedBundle.getBundle("TimePickerDialogValues"));
                break;
            case Values.DIALOG_INTERVAL:
                // The interval tag is split the same way, so "02:30" gives 2 and 30.
                pickers.showDoubleNumberPicker("المدى الزمنى", Integer.parseInt(savedBundle.getString("TagIntervalValue").split(":")[0]), Integer.parseInt(savedBundle.getString("TagIntervalValue").split(":")[1]), TxTIntervalValue);
                break;
            case Values.DIALOG_DOSESNUMBER:
                pickers.showNumberPicker(getResources().getString(R.string.strRemindersNumber), Integer.parseInt(savedBundle.getString("TagDosesNumberValue")), TxTDosesNumberValue);
                break;
        }
    }

    /**
     * One click handler for the layout views, the hour dialog's buttons and day views, and the
     * edit and delete icons of each hour row; it dispatches on the view id.
     */
    public void onClick(View v) {
        //--- in add another hour and update old hour, when user pick any day we need to change the color back and forth
        for (Integer day : lst_id) {
            // Clicking a day view flips its background between the dialog's on and off colors, and
            // a background of any other color is left unchanged; day ids match no case in the
            // switch below, so nothing else runs for them.
            if (v.getId() == day)
                if (((ColorDrawable) v.getBackground()).getColor() == getResources().getColor(R.color.day_on_dialog))
                    v.setBackgroundColor(getResources().getColor(R.color.day_off_dialog));
                else if (((ColorDrawable) v.getBackground()).getColor() == getResources().getColor(R.color.day_off_dialog))
                    v.setBackgroundColor(getResources().getColor(R.color.day_on_dialog));
        }
        switch (v.getId()) {
            case R.id.btnSave:
                if(taskIsEditable) {
                    // A field is null when the current type's layout lacks that view, and the task
                    // then gets an empty string or 0; the dates come from the tags, which hold the
                    // short Gregorian date.
                    StaticValues.Task.setStartDate(TxTGorgenStartDate == null ? "" : TxTGorgenStartDate.getTag().toString());
                    StaticValues.Task.setEndDate(TxTGorgenEndDate == null ? "" : TxTGorgenEndDate.getTag().toString());
                    StaticValues.Task.setStartAt(TxTStartAlarmAtValue == null ? "" : TxTStartAlarmAtValue.getText().toString());
                    StaticValues.Task.setIntervalValue(TxTIntervalValue == null ? "" : TxTIntervalValue.getText().toString());
                    // Whenever the doses view exists, its text must parse as an integer.
                    StaticValues.Task.setDosesNumber(TxTDosesNumberValue == null ? 0 : Integer.parseInt(TxTDosesNumberValue.getText().toString()));
                    int MsgID;
                    // Long-term tasks have no end date, so only the start date is checked, while
                    // other types validate the range along with the task id; IsValidDate returns 1
                    // when valid, otherwise a string resource id that is shown as a toast.
                    if (StaticValues.Task.getTaskTypeId() == Values.TYPE_LONGTERM)
                        MsgID = taskController.IsValidDate(StaticValues.Task.getStartDate());
                    else {
                        MsgID = taskController.IsValidDate(GrandTaskID,
                                StaticValues.Task.getStartDate(), StaticValues.Task.getEndDate());
                    }
                    if (MsgID == 1) {
                        //--- compute the Interval Task alarm times from its interval
                        if (StaticValues.Task.getTaskTypeId() == Values.TYPE_INTERVAL) {
                            // The interval is turned into minutes, so "02:30" becomes 2*60+30 =
                            // 150, and computeIntervalTimes builds the alarm times from it.
                            taskController.computeIntervalTimes(Integer.parseInt(StaticValues.Task.getIntervalValue().split(":")[0]) * 60 + Integer.parseInt(StaticValues.Task.getIntervalValue().split(":")[1]));
                            //-- Check if task is online then request to server
                            if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                                taskController.addUpdateRequest(StaticValues.Task, StaticValues.AlarmValues, mloadingDialog);
                            }
                            //--- else ,for offline task ,check if task is new so add offline is correct(ID = 0)
                            else if (GrandTaskID == 0) {
                                taskController.addGrandTaskOffline(GrandTaskID);
                            }
                            //--- else ,for update offline task
                            else {
                                taskController.updateGrandTaskOffline(GrandTaskID);
                            }
                            //--- compute the Regular Task alarm times over the rest of the day (1440 = 60*24)
                        } else if (StaticValues.Task.getTaskTypeId() == Values.TYPE_REGULAR) {
                            //--- if user leaves the dosesNumber Zero
                            if (StaticValues.Task.getDosesNumber() == 0) {
                                Toast.makeText(this, "من فضلك حدد عدد التنبيهات", Toast.LENGTH_LONG).show();
                            } else {
                                // Example: a start of "08:00" is 480 minutes, and with 4 doses the
                                // step is (1440-480)/4 = 240 minutes; integer division drops any
                                // remainder, and the zero-doses check above keeps the division
                                // defined.
                                int StartAtInMinute = Integer.parseInt(StaticValues.Task.getStartAt().split(":")[0]) * 60 + Integer.parseInt(StaticValues.Task.getStartAt().split(":")[1]);
                                taskController.computeIntervalTimes((1440 - StartAtInMinute) / StaticValues.Task.getDosesNumber());
                                //-- Check if task is online then request to server
                                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                                    taskController.addUpdateRequest(StaticValues.Task, StaticValues.AlarmValues, mloadingDialog);
                                }
                                //--- else ,for offline task ,check if task is new so add offline is correct(ID = 0)
                                else if (GrandTaskID == 0) {
                                    taskController.addGrandTaskOffline(GrandTaskID);
                                }
                                //--- else ,for update offline task
                                else {
                                    taskController.updateGrandTaskOffline(GrandTaskID);
                                }
                            }
                            //--- here we validate [Simple Task and Long Term Task]
                        } else {
                            // Simple and long-term tasks need at least one hour row; the rows
                            // mirror the distinct times in AlarmValues as drawn by DisplayDays.
                            if (TimesLayout.getChildCount() == 0) {
                                Toast.makeText(this, "من فضلك أضف ساعة واحدة على الأقل", Toast.LENGTH_LONG).show();
                            } else {
                                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                                    taskController.addUpdateRequest(StaticValues.Task, StaticValues.AlarmValues, mloadingDialog);
                                }
                                //--- else ,for offline task ,check if task is new so add offline is correct(ID = 0)
                                else if (GrandTaskID == 0) {
                                    taskController.addGrandTaskOffline(GrandTaskID);
                                }
                                //--- else ,for update offline task
                                else {
                                    taskController.updateGrandTaskOffline(GrandTaskID);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(MsgID), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A read-only task cannot be saved, so Save just closes the screen as a
                    // cancel.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnLast:
                // Within this handler, btnLast is the only button that returns RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnNo:
                // Closing the hour dialog clears DIALOG_ID so that a later recreation does not
                // reopen it.
                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
                break;
            case R.id.btnYes:
                // clearFocus commits a value still being typed into the picker's fields, so
                // SaveTime reads the final hour and minute.
                timePicker.clearFocus();
                SaveTime();
                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
                break;
            case R.id.ivEdit:
                // The view passed is the edit icon, and its parent row supplies the old time and
                // days.
                StaticValues.DIALOG_ID = Values.DIALOG_UPDATEHOUR;
                UpdateOldHour(v);
                break;
            case R.id.ivDelete:
                // Deletion waits for confirmation in ShowAlertDialog, which then removes every
                // alarm with that row's time.
                ShowAlertDialog("هل انت متأكد من حذف التوقيت؟", v);
                break;
            case R.id.TxTGorgenStartDate:
                pickers.showDatePicker("تاريخ البداية", TxTGorgenStartDate, TxTHijriStartDate);
                break;
            case R.id.TxTHijriStartDate:
                // The calendar screen gets the current Hijri short date from the tag and returns
                // its pick to onActivityResult under request code 1.
                IsStartDate = true;
                Intent intent = new Intent(getApplicationContext(), CalenderActivity.class);
                intent.putExtra("TITLE", "تاريخ البداية");
                intent.putExtra("DATE", TxTHijriStartDate.getTag().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.TxTGorgenEndDate:
                pickers.showDatePicker("تاريخ النهاية", TxTGorgenEndDate, TxTHijriEndDate);
                break;
            case R.id.TxTHijriEndDate:
                IsStartDate = false;
                Intent intent1 = new Intent(getApplicationContext(), CalenderActivity.class);
                intent1.putExtra("TITLE", "تاريخ النهاية");
                intent1.putExtra("DATE", TxTHijriEndDate.getTag().toString());
                startActivityForResult(intent1, 1);
                break;
            case R.id.TxTIntervalValue:
                StaticValues.DIALOG_ID = Values.DIALOG_INTERVAL;
                // The interval text is expected as hours:minutes, and its two parts seed the
                // double number picker.
                String[] Intervals = TxTIntervalValue.getText().toString().split(":");
                pickers.showDoubleNumberPicker("المدى الزمنى", Integer.parseInt(Intervals[0]), Integer.parseInt(Intervals[1]), TxTIntervalValue);
                break;
            case R.id.TxTStartAlarmAtValue:
                // The start time is parsed the same way; null means there is no saved picker state
                // to restore.
                String[] Times = TxTStartAlarmAtValue.getText().toString().split(":");
                pickers.showTimerPicker(this, "ميعاد التنبيه", Integer.parseInt(Times[0]), Integer.parseInt(Times[1]), TxTStartAlarmAtValue, null);
                break;
            case R.id.btnAddAnotherHour:
                // false makes AddAnotherHour start the picker at 00:00 and attach listeners to the
                // day views.
                StaticValues.DIALOG_ID = Values.DIALOG_ADDHOUR;
                AddAnotherHour(false);
                break;
            case R.id.TxTDosesNumberValue:
                StaticValues.DIALOG_ID = Values.DIALOG_DOSESNUMBER;
                // The doses text is parsed as the picker's starting number.
                pickers.showNumberPicker(getResources().getString(R.string.strRemindersNumber), Integer.parseInt(TxTDosesNumberValue.getText().toString()), TxTDosesNumberValue);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. RESULT is split on '/' into three integers, passed in that
        // order to UmmalquraCalendar, then converted to Gregorian so that both views and the task
        // date stay in step.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String[] HijriDate = data.getStringExtra("RESULT").split("/");
            UmmalquraCalendar uCal = new UmmalquraCalendar(Integer.parseInt(HijriDate[0]), Integer.parseInt(HijriDate[1]), Integer.parseInt(HijriDate[2]));
            GregorianCalendar gCal = (GregorianCalendar) dates.FromUmmalquraToGregorian(uCal);
            if (IsStartDate) {
                TxTGorgenStartDate.setText(dates.getLongDate(gCal, "ar"));
                TxTGorgenStartDate.setTag(dates.getShortDate(gCal, "ar"));
                TxTHijriStartDate.setText(dates.getLongDate(uCal, "ar"));
                TxTHijriStartDate.setTag(dates.getShortDate(uCal, "ar"));
                // The task keeps the Gregorian short date, the same value Save later reads from
                // the Gregorian tag.
                StaticValues.Task.setStartDate(dates.getShortDate(gCal, "ar"));
            } else {
                TxTGorgenEndDate.setText(dates.getLongDate(gCal, "ar"));
                TxTGorgenEndDate.setTag(dates.getShortDate(gCal, "ar"));
                TxTHijriEndDate.setText(dates.getLongDate(uCal, "ar"));
                TxTHijriEndDate.setTag(dates.getShortDate(uCal, "ar"));
                StaticValues.Task.setEndDate(dates.getShortDate(gCal, "ar"));
            }
        }
    }

    /**
     * Handles the server reply to addUpdateRequest: a success with KEY_ADD_TASK stores the task
     * and its alarms locally, and each failure case shows a toast and sets a cancel result; the
     * loading dialog then closes and the activity finishes.
     */
    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
        //-- in this activity is adding or updating a task
        try {
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ADD_TASK) {
                // The Value array is laid out as taskId, localId, isDeleted, lastUpdate, then one
                // id per alarm; for example [12, 3, 0, 900, 40, 41] gives task 12 and alarm ids 40
                // and 41.
                JSONArray IDs = ((JSONObject) Item).getJSONArray("Value");
                int TaskID = IDs.getInt(0);
                int LocalID = IDs.getInt(1);
                int IsDeleted = IDs.getInt(2);
                int Lastupdate = IDs.getInt(3);
                //--- set task with ID
                StaticValues.Task.setId(TaskID);
                // Looking up the server id decides between inserting the task and updating it.
                GrandTask grandTask = DB.getGrandTask(TaskID);
                //--- if no task in database with ID from server so we insert it and AlarmValues below
                if (grandTask == null) {
                    DB.addGrandTask(StaticValues.Task);
                    grandTask = StaticValues.Task;
                }
                //--- if task exists in database so we remove its previous alarms from notification bar
                else {
                    // Old alarms are cancelled using the stored task's type and dates before that
                    // row is overwritten, while the values that scheduled them can still be read.
                    alarmService.removeAlarms(
                            grandTask.getTaskTypeId(),
                            grandTask.getStartDate(),
                            grandTask.getEndDate(),
                            DB.getAlarmValueByTaskID(TaskID));
                    //--- and update its new values below
                    DB.updateGrandTask(StaticValues.Task);
                    //--- and delete its previous values
                    DB.deleteAlarmValueByTaskID(TaskID);
                }
                //--- and reinsert them
                for (int i = 4; i < IDs.length(); i++) {
                    // Server alarm ids pair by position with StaticValues.AlarmValues, so entry i
                    // goes with AlarmValues[i-4]; AlarmValues must keep the order it was sent in
                    // and hold at least IDs.length()-4 entries, or get throws and the catch below
                    // runs.
                    DB.addAlarmValue(new AlarmValue(
                            IDs.getInt(i),
                            StaticValues.AlarmValues.get(i - 4).getTime(),
                            StaticValues.AlarmValues.get(i - 4).getDayId(),
                            TaskID,
                            IsDeleted,
                            Lastupdate,
                            LocalID));
                }
                //--- if assignedUserID matches current userID to set alarms
                if (UserID == StaticValues.Task.getAssignedUserId())
                    alarmService.setAlarms(
                            StaticValues.Task.getTaskTypeId(),
                            StaticValues.Task.getStartDate(),
                            StaticValues.Task.getEndDate(),
                            DB.getAlarmValueByTaskID(TaskID));
                if (GrandTaskID == 0)
                    Toast.makeText(this, "تم تسجيل مهمة جديدة بنجاح", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "تم تعديل المهمة  بنجاح", Toast.LENGTH_LONG).show();
                // The last-update markers of both tables take the value from this reply.
                DB.updateServerLastupdate(new ServerLastupdate(Values.ALARMVALUES_TABLE, Lastupdate));
                DB.updateServerLastupdate(new ServerLastupdate(Values.GRANDTASKS_TABLE, Lastupdate));
                // Set only on a stored success, so the caller can tell a saved task apart from the
                // OK and cancel results of the buttons.
                setResult(RESULT_FIRST_USER);
                //-- in case of no internet access or internet rejected.
            } else if (Item == null && !StaticValues.internetIsAvailable) {
                // A null reply while StaticValues.internetIsAvailable is false is reported as
                // missing connectivity; any other null reply falls to the generic error below.
                Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                //-- request returned but failed.
            } else if (Item != null && ((JSONObject) Item).getString("Successful").equals("false")) {
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                //-- no response returned.
            } else if (Item == null) {
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            // Reached after every branch, including a reply that matches none of them, so the
            // screen closes whenever a reply is handled without an exception.
            if (loadingDialog != null)
                if (loadingDialog.isShowing())
                    loadingDialog.closeLoadingDialog();
            finish();
        } catch (Exception e) {
            // On an exception the loading dialog closes and a cancel result is set, but finish is
            // not called, so the screen stays open.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) loadingDialog.closeLoadingDialog();
            }
            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            e.printStackTrace();
        }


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
    public void BindInterfaces() {

    }

    /**
     * Builds and shows the hour dialog for a new time; OldTime is cleared first so that SaveTime
     * removes nothing. With isRecreated, the day colors and the time come from savedBundle.
     */
    public void AddAnotherHour(boolean isRecreated) {
        OldTime = "";
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.hour_dialog);
        (((TextView) dialog.findViewById(android.R.id.title))).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ((TextView) dialog.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_font_size));
        dialog.show();
        dialog.setTitle("إضافة توقيت");
        // timePicker and dialog are fields so that SaveTime and onSaveInstanceState can read the
        // dialog that is currently open.
        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        // Yes and No are routed to onClick, which saves or just closes, and clears DIALOG_ID in
        // both cases.
        dialog.findViewById(R.id.btnYes).setOnClickListener(this);
        dialog.findViewById(R.id.btnNo).setOnClickListener(this);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StaticValues.DIALOG_ID = Values.DIALOG_ADDHOUR;
            }
        });
        if (!isRecreated) {
            for (Integer day : lst_id) {
                dialog.findViewById(day).setOnClickListener(this);
            }
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
        } else {
            restoreTimeAndDays();
        }
    }

    /**
     * Shows the hour dialog for an existing row. With a view, the row is that view's parent: its
     * TxTTime gives OldTime, and its day text colors seed the dialog, with day_on mapping to
     * day_on_dialog and any other color to day_off_dialog. With null, the dialog is rebuilt from
     * savedBundle after recreation.
     */
    private void UpdateOldHour(View v) {
        if (v != null) {
            UpdateDays = (View) v.getParent();
            OldTime = ((TextView) UpdateDays.findViewById(R.id.TxTTime)).getText().toString();
        }
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.hour_dialog);
        (((TextView) dialog.findViewById(android.R.id.title))).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_font_size));
        (((TextView) dialog.findViewById(android.R.id.title))).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dialog.show();
        dialog.setTitle("تعديل توقيت");
        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        dialog.findViewById(R.id.btnYes).setOnClickListener(this);
        dialog.findViewById(R.id.btnNo).setOnClickListener(this);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StaticValues.DIALOG_ID = Values.DIALOG_UPDATEHOUR;
            }
        });
        if (v != null) {
            for (Integer day : lst_id) {
                dialog.findViewById(day).setOnClickListener(this);
                dialog.findViewById(day).setBackgroundColor(((TextView) UpdateDays.findViewById(day)).getCurrentTextColor() == getResources().getColor(R.color.day_on) ? getResources().getColor(R.color.day_on_dialog) : getResources().getColor(R.color.day_off_dialog));
            }
            // OldTime is hours:minutes, so "08:15" sets the picker to 8 and 15.
            timePicker.setCurrentHour(Integer.parseInt(OldTime.split(":")[0]));
            timePicker.setCurrentMinute(Integer.parseInt(OldTime.split(":")[1]));
        } else {
            restoreTimeAndDays();
        }
    }

    //--- Restore time and days
    private void restoreTimeAndDays() {
        // Needs savedBundle to hold the keys that onSaveInstanceState writes while an hour dialog
        // is open; colors are applied by lst_id index, and click listeners are attached again
        // because the dialog is new.
        lst_colors_ids = savedBundle.getIntArray("lst_colors_ids");
        for (int i = 0; i < lst_id.length; i++) {
            dialog.findViewById(lst_id[i]).setOnClickListener(this);
            dialog.findViewById(lst_id[i]).setBackgroundColor(lst_colors_ids[i]);
        }
        timePicker.setCurrentHour(savedBundle.getInt("timePickerHour"));
        timePicker.setCurrentMinute(savedBundle.getInt("timePickerMin"));
    }

    /**
     * Asks for confirmation before deleting an hour row; v is the delete icon, and its grandparent
     * view holds the row's TxTTime.
     */
    private void ShowAlertDialog(String Title, final View v) {
        final Dialog D = new Dialog(this);
        D.requestWindowFeature(Window.FEATURE_NO_TITLE);
        D.setContentView(R.layout.confirmation_dialog);
        ((TextView) D.findViewById(R.id.txtTitle)).setText(Title);
        View.OnClickListener onclick = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnNo:
                        D.dismiss();
                        break;
                    case R.id.btnYes:
                        //--- Remove selected time from StaticValues.AlarmValues and display new changes
                        String Time = ((TextView) ((View) v.getParent().getParent()).findViewById(R.id.TxTTime)).getText().toString();
                        // Removes every alarm with that time, whatever its day, going through the
                        // iterator so the list can shrink during the loop; DisplayDays then
                        // redraws the rows.
                        for (Iterator<AlarmValue> i = StaticValues.AlarmValues.iterator(); i.hasNext(); ) {
                            AlarmValue alarmValue = i.next();
                            if (alarmValue.getTime().equals(Time)) {
                                i.remove();
                            }
                        }
                        DisplayDays();
                        D.dismiss();
                        break;
                }
            }
        };
        D.findViewById(R.id.btnYes).setOnClickListener(onclick);
        D.findViewById(R.id.btnNo).setOnClickListener(onclick);
        D.show();
        //--- Set dialog background
        D.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
    }

    /**
     * Rewrites AlarmValues from the open hour dialog: it drops all entries at OldTime, then adds
     * one entry per day whose background has the on color, skipping pairs already present.
     * Example: editing 08:00 (Sat, Mon) to 09:30 with only Sat lit leaves a single 09:30/Sat
     * entry. If the new time already exists, the days merge into that row.
     */
    private void SaveTime() {
        //--- Remove all the doses from AlarmValues for the same OldTime
        for (Iterator<AlarmValue> i = StaticValues.AlarmValues.iterator(); i.hasNext(); ) {
            AlarmValue alarmValue = i.next();
            if (alarmValue.getTime().equals(OldTime)) {
                i.remove();
            }
        }
        boolean IsActive = false;
        // Hour and minute go through getDoubledHourOrMin and are joined with ':' to form the time
        // key that is compared against existing entries.
        String Time = timeFormat.getDoubledHourOrMin(timePicker.getCurrentHour()) + ":" + timeFormat.getDoubledHourOrMin(timePicker.getCurrentMinute());
        for (Integer Day : lst_id) {
            IsActive = ((ColorDrawable) dialog.findViewById(Day).getBackground()).getColor() == getResources().getColor(R.color.day_on_dialog) ? true : false;
            if (IsActive) {
                if (!Is_AlarmList_HaveDay(Time, GetDay(dialog.findViewById(Day).getId()))) {
                    StaticValues.AlarmValues.add(new AlarmValue(
                            Time,
                            GetDay(dialog.findViewById(Day).getId())));
                }
            }
        }
        DisplayDays();
    }

    /**
     * Groups AlarmValues by time into a fresh StaticValues.TimeAndDays, then redraws one hour row
     * per time in TimesLayout. TimeAndDays is a HashMap, so row order follows its key iteration,
     * not the order in which times were added. Example: (08:00, Sat), (08:00, Mon) and (20:00, 0)
     * give an 08:00 row with Sat and Mon lit and a 20:00 row with every day lit.
     */
    private void DisplayDays() {
        StaticValues.TimeAndDays = new HashMap();
        // The containsKey check collects each time only once, even though the inner scan runs over
        // the whole list for each entry.
        for (AlarmValue alarmValue : StaticValues.AlarmValues) {
            String Time = alarmValue.getTime();
            if (!StaticValues.TimeAndDays.containsKey(Time)) {
                List<Integer> Days = new ArrayList();
                for (AlarmValue Value : StaticValues.AlarmValues) {
                    if (Value.getTime().equals(Time))
                        Days.add(Value.getDayId());
                }
                StaticValues.TimeAndDays.put(Time, Days);
            }
        }
        // All rows are rebuilt on each call, so TimesLayout always matches AlarmValues.
        TimesLayout.removeAllViews();
        Set<String> KeyValues = StaticValues.TimeAndDays.keySet();
        for (Iterator<String> KeyValueIterator = KeyValues.iterator(); KeyValueIterator.hasNext(); ) {
            String Time = KeyValueIterator.next();
            List<Integer> Days = StaticValues.TimeAndDays.get(Time);
            View V = getLayoutInflater().inflate(R.layout.hour, null);
            TimesLayout.addView(V);
            // After the loop, TxTTime points at the last row drawn.
            TxTTime = (TextView) V.findViewById(R.id.TxTTime);
            ImageView ivEdit = (ImageView) V.findViewById(R.id.ivEdit);
            ImageView ivDelete = (ImageView) V.findViewById(R.id.ivDelete);
            // Read-only tasks get rows without edit and delete listeners.
            if (taskIsEditable) {
                ivEdit.setOnClickListener(this);
                ivDelete.setOnClickListener(this);
            }
            ((TextView) V.findViewById(R.id.TxTTime)).setText(Time);
            // A time whose only day is 0 lights all seven days; otherwise a day view is lit when
            // GetDay of its id is in the list.
            if (Days.size() == 1 && Days.get(0) == 0) {
                for (Integer day : lst_id) {
                    ((TextView) V.findViewById(day)).setTextColor(getResources().getColor(R.color.day_on));
                }
            } else {
                for (Integer day : lst_id) {
                    ((TextView) V.findViewById(day)).setTextColor(Days.contains(GetDay(day)) ?
                            getResources().getColor(R.color.day_on) :
                            getResources().getColor(R.color.day_off));
                }
            }
        }
    }

    /**
     * True when AlarmValues already holds this exact time and day pair; SaveTime uses it to avoid
     * duplicates.
     */
    private boolean Is_AlarmList_HaveDay(String Time, int Day) {
        boolean B = false;
        for (AlarmValue alarmValue : StaticValues.AlarmValues) {
            if (alarmValue.getTime().equals(Time) && alarmValue.getDayId() == Day) {
                B = true;
                break;
            }
        }
        return B;
    }

    /**
     * Follows the same type branches as initLayoutComponents and touches only the views that the
     * type's layout assigned: simple and long-term toggle the add-hour button, while interval and
     * regular toggle the start time plus the interval or the doses count. It must run after the
     * Show method.
     */
    public void setEnabledViews(boolean isEnabled, int TaskType) {
        TxTStartDate.setEnabled(isEnabled);
        TxTGorgenStartDate.setEnabled(isEnabled);
        TxTHijriStartDate.setEnabled(isEnabled);
        if (TaskType != Values.TYPE_LONGTERM) {
            TxTEndDate.setEnabled(isEnabled);
            TxTGorgenEndDate.setEnabled(isEnabled);
            TxTHijriEndDate.setEnabled(isEnabled);
            if (TaskType == Values.TYPE_SIMPLE)
                btnAddAnotherHour.setEnabled(isEnabled);
            else {
                TxTStartAlarmAtValue.setEnabled(isEnabled);
                if (TaskType == Values.TYPE_INTERVAL)
                    TxTIntervalValue.setEnabled(isEnabled);
                else
                    TxTDosesNumberValue.setEnabled(isEnabled);
            }
        } else
            btnAddAnotherHour.setEnabled(isEnabled);
    }

    /**
     * Replaces Parent's content with the type's layout and binds the fields that layout has;
     * fields for views the type lacks are not touched, so they keep whatever they held.
     */
    private void initLayoutComponents(final int taskType, int layoutResourceID) {
        //--- for any Type, We need a layout without setting any values
        Parent.removeAllViews();
        View V = getLayoutInflater().inflate(layoutResourceID, null);
        V.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top));
        // V is added before TimesLayout is looked up below, because that lookup searches the
        // activity's view tree rather than V.
        Parent.addView(V);
        //--- start date components
        LayoutStartDate = (LinearLayout) V.findViewById(R.id.LayoutStartDate);
        TxTStartDate = (TextView) V.findViewById(R.id.TxTStartDate);
        TxTGorgenStartDate = (TextView) V.findViewById(R.id.TxTGorgenStartDate);
        TxTHijriStartDate = (TextView) V.findViewById(R.id.TxTHijriStartDate);
        // Label and container views get the listener too, but only the ids handled in onClick
        // react.
        TxTStartDate.setOnClickListener(this);
        TxTGorgenStartDate.setOnClickListener(this);
        TxTHijriStartDate.setOnClickListener(this);
        LayoutStartDate.setOnClickListener(this);
        //--- end date components
        if (taskType != Values.TYPE_LONGTERM) {
            LayoutEndDate = (LinearLayout) V.findViewById(R.id.LayoutEndDate);
            TxTEndDate = (TextView) V.findViewById(R.id.TxTEndDate);
            TxTGorgenEndDate = (TextView) V.findViewById(R.id.TxTGorgenEndDate);
            TxTHijriEndDate = (TextView) V.findViewById(R.id.TxTHijriEndDate);
            LayoutEndDate.setOnClickListener(this);
            TxTEndDate.setOnClickListener(this);
            TxTGorgenEndDate.setOnClickListener(this);
            TxTHijriEndDate.setOnClickListener(this);
        }
        //--- start alarm at
        if (taskType == Values.TYPE_INTERVAL || taskType == Values.TYPE_REGULAR) {
            LayoutStartAlarmAt = (LinearLayout) V.findViewById(R.id.LayoutStartAlarmAt);
            TxTStartAlarmAt = (TextView) V.findViewById(R.id.TxTStartAlarmAt);
            TxTStartAlarmAtValue = (TextView) V.findViewById(R.id.TxTStartAlarmAtValue);
            LayoutStartAlarmAt.setOnClickListener(this);
            TxTStartAlarmAt.setOnClickListener(this);
            TxTStartAlarmAtValue.setOnClickListener(this);
            if (taskType == Values.TYPE_INTERVAL) {
                LayoutInterval = (LinearLayout) V.findViewById(R.id.LayoutInterval);
                TxTInterval = (TextView) V.findViewById(R.id.TxTInterval);
                TxTIntervalValue = (TextView) V.findViewById(R.id.TxTIntervalValue);
                LayoutInterval.setOnClickListener(this);
                TxTInterval.setOnClickListener(this);
                TxTIntervalValue.setOnClickListener(this);
            } else {
                LayoutDosesNumber = (LinearLayout) V.findViewById(R.id.LayoutDosesNumber);
                TxTDosesNumber = (TextView) V.findViewById(R.id.TxTDosesNumber);
                TxTDosesNumberValue = (TextView) V.findViewById(R.id.TxTDosesNumberValue);
                LayoutDosesNumber.setOnClickListener(this);
                TxTDosesNumber.setOnClickListener(this);
                TxTDosesNumberValue.setOnClickListener(this);
            }
        } else {
            TimesLayout = (LinearLayout) findViewById(R.id.TimesLayout);
            btnAddAnotherHour = (Button) V.findViewById(R.id.btnAddAnotherHour);
            btnAddAnotherHour.setOnClickListener(this);
        }
    }

    /**
     * Fills the start and end dates from the task, or today when they are empty, showing each in
     * Gregorian and Hijri long form with the short form in the tag, then draws the hour rows from
     * AlarmValues.
     */
    public void ShowSimpleLayout() {
        initLayoutComponents(Values.TYPE_SIMPLE, R.layout.type_simple);
        //--- Set start date by Default
        GregorianCalendar Gregon;
        //--- get start date or today
        if (StaticValues.Task.getStartDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]));
        // Task dates are stored as three '/'-separated integers, passed in that order to
        // getGregorianCalendar, and the Hijri date is derived from the result.
        UmmalquraCalendar Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenStartDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenStartDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriStartDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriStartDate.setTag(dates.getShortDate(Ummalqura, "ar"));
        //--- get end date or today
        if (StaticValues.Task.getEndDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[2]));
        Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenEndDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenEndDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriEndDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriEndDate.setTag(dates.getShortDate(Ummalqura, "ar"));
        DisplayDays();
    }

    /**
     * Works like ShowSimpleLayout but with only a start date.
     */
    public void ShowLongTermLayout() {
        initLayoutComponents(Values.TYPE_LONGTERM, R.layout.type_longterm);
        GregorianCalendar gregorianCalendar;
        //--- get start date or today
        if (StaticValues.Task.getStartDate().equals("")) {
            gregorianCalendar = dates.getGregorianCalendar();
        } else
            gregorianCalendar = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]));
        UmmalquraCalendar Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(gregorianCalendar);
        TxTGorgenStartDate.setText(dates.getLongDate(gregorianCalendar, "ar"));
        TxTGorgenStartDate.setTag(dates.getShortDate(gregorianCalendar, "ar"));
        TxTHijriStartDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriStartDate.setTag(dates.getShortDate(Ummalqura, "ar"));
        DisplayDays();
    }

    /**
     * An empty interval or start time falls back to "02:00" or "00:00", which the hours:minutes
     * parsing in onClick and Save needs; no hour rows are drawn, because Save computes the alarm
     * times instead.
     */
    public void ShowIntervalLayout() {
        initLayoutComponents(Values.TYPE_INTERVAL, R.layout.type_interval);
        //--- set value for interval
        TxTIntervalValue.setText(StaticValues.Task.getIntervalValue().equals("") ? "02:00" : StaticValues.Task.getIntervalValue());
        //--- set values for start at alarm
        TxTStartAlarmAtValue.setText(StaticValues.Task.getStartAt().equals("") ? "00:00" : StaticValues.Task.getStartAt());
        GregorianCalendar Gregon;
        //--- get start date or today
        if (StaticValues.Task.getStartDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]));
        UmmalquraCalendar Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenStartDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenStartDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriStartDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriStartDate.setTag(dates.getShortDate(Ummalqura, "ar"));
        //--- get end date or today
        if (StaticValues.Task.getEndDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[2]));
        Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenEndDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenEndDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriEndDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriEndDate.setTag(dates.getShortDate(Ummalqura, "ar"));
    }

    /**
     * Shows the stored doses count, which is 0 after a type change and which Save rejects; the
     * start time defaults to "00:00", and the dates follow the same rules as the other types.
     */
    public void ShowRegularLayout() {
        initLayoutComponents(Values.TYPE_REGULAR, R.layout.type_regular);
        //--- set values for  doses number
        TxTDosesNumberValue.setText(String.valueOf(StaticValues.Task.getDosesNumber()));
        //--- set values for start at alarm
        TxTStartAlarmAtValue.setText(StaticValues.Task.getStartAt().equals("") ? "00:00" : StaticValues.Task.getStartAt());
        GregorianCalendar Gregon;
        //--- get start date or today
        if (StaticValues.Task.getStartDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]));
        UmmalquraCalendar Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenStartDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenStartDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriStartDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriStartDate.setTag(dates.getShortDate(Ummalqura, "ar"));
        //--- get end date or today
        if (StaticValues.Task.getEndDate().equals(""))
            Gregon = dates.getGregorianCalendar();
        else
            Gregon = dates.getGregorianCalendar(
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[0]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[1]),
                    Integer.parseInt(StaticValues.Task.getEndDate().split("/")[2]));
        Ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(Gregon);
        TxTGorgenEndDate.setText(dates.getLongDate(Gregon, "ar"));
        TxTGorgenEndDate.setTag(dates.getShortDate(Gregon, "ar"));
        TxTHijriEndDate.setText(dates.getLongDate(Ummalqura, "ar"));
        TxTHijriEndDate.setTag(dates.getShortDate(Ummalqura, "ar"));
    }

    /**
     * Maps a day view id to its Values.DAY_* constant; any other id gives -1.
     */
    private int GetDay(int ViewID) {
        int result = -1;
        switch (ViewID) {
            case R.id.txtSaturday:
                result = Values.DAY_SATURDAY;
                break;
            case R.id.txtFriday:
                result = Values.DAY_FRIDAY;
                break;
            case R.id.txtThursday:
                result = Values.DAY_THURSDAY;
                break;
            case R.id.txtWednesday:
                result = Values.DAY_WEDNESDAY;
                break;
            case R.id.txtTuesDay:
                result = Values.DAY_TUESDAY;
                break;
            case R.id.txtMonday:
                result = Values.DAY_MONDAY;
                break;
            case R.id.txtSunday:
                result = Values.DAY_SUNDAY;
                break;
        }
        return result;
    }
}
