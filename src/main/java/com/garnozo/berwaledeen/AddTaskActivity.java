/*
 * Shows a form for adding a task to a group, or for viewing and editing an existing one, with a
 * name, a description and three spinners for service, assigned user and type. Edits go into the
 * shared StaticValues.Task object rather than local state: onCreate fills the form from it, the
 * spinner listener writes choices back, and AddTask copies the text fields in before handing on to
 * AddTaskTypeActivity. onCreate decides whether the user may edit, and that decides whether the
 * spinners get selection listeners or touch listeners that block them. The result from the next
 * screen decides whether this one closes.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.SpinnerAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.SqliteManager.GrandGroupMember;
import com.garnozo.berwaledeen.BerTools.CustomClasses.SpinnerItem;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.TaskService;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddTaskActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    /**
     * Request code for AddTaskTypeActivity; onActivityResult acts only on results that carry it.
     */
    int ADD_TASK_TYPE_RQ = 1;
    @InjectView(R.id.ETTaskName) public EditText TaskName;
    @InjectView(R.id.ETDescription) public EditText Description;
    @InjectView(R.id.SPTaskService) public Spinner TaskService;
    @InjectView(R.id.SPAssignedUser) public Spinner AssignedUser;
    @InjectView(R.id.SPTaskType) public Spinner TaskType;
    @InjectView(R.id.btnSave) public Button btnSave;
    int UserID, GrandID, GrandTaskID;
    private SharedPrefs Prefs;
    private DatabaseHandler DB;
    boolean fromNotification;
    LoadingDialog loadingDialog;
    /**
     * Starts true so new tasks are editable; onCreate clears it only for a task the user neither
     * administers nor is assigned to.
     */
    boolean editable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtask);
        ButterKnife.inject(this);

        Prefs = new SharedPrefs(this);
        DB = new DatabaseHandler(this);
        loadingDialog = new LoadingDialog(this);
        // Falls back to -1 when no user ID is stored; parseInt throws if the stored value isn't
        // numeric.
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GrandID = bundle.getInt("GrandID", 0);
            // A TaskID of 0, including an absent extra, means add mode; any other value loads that
            // task and its alarm values into StaticValues.
            GrandTaskID = bundle.getInt("TaskID", 0);
            if (GrandTaskID == 0)
                new ActionBar(this, "أضف مهمة لـ "+bundle.getString("Name"), "", true);
            else {
                new ActionBar(this, "عرض مهمة لـ "+bundle.getString("Name"), "", true);
                StaticValues.Task = DB.getGrandTask(GrandTaskID);
                StaticValues.AlarmValues = DB.getAlarmValueByTaskID(GrandTaskID);
                //check if the current user is admin OR the user which this task is assigned to.
                GrandGroupMember groupMember = DB.getGrandGroupMember(GrandID, UserID);

                // Editing needs admin status (getIsAdmin() == 1) or being the task's assignee; for
                // example, a non-admin with UserID 7 viewing a task assigned to user 9 gets a
                // read-only form.
                if (groupMember.getIsAdmin() != 1 && UserID != StaticValues.Task.getAssignedUserId()){
                    editable = false;
                    // Disables only the two text fields; the spinners are blocked later by touch
                    // listeners because editable is false.
                    setEnabledViews(false);
                }else {
                    editable = true;
                    setEnabledViews(true);
                }

                // Opened from a notification, the form becomes read-only with no save button
                // whatever editable says, but editable keeps its value, so it still decides which
                // listeners the spinners get.
                fromNotification = bundle.getBoolean("fromNotification");
                if (fromNotification) {
                    setEnabledViews(false);
                    btnSave.setVisibility(View.GONE);
                }
            }

        } else
            new ActionBar(this, "أضف مهمة للمجموعة ", "", true);

        // In add mode StaticValues.Task is not assigned here, so it must already hold a task
        // object. After recreation the EditTexts restore their own text, so they are filled only
        // on first launch.
        if (savedInstanceState == null){
            TaskName.setText(StaticValues.Task.getTaskName());
            Description.setText(StaticValues.Task.getDescription());
        }

        // IDs 0 to 4 equal the list positions, which is why setSelection can take the task type ID
        // directly; ID 0 is a placeholder that AddTask rejects.
        List<SpinnerItem> tt = new ArrayList<SpinnerItem>();
        tt.add(new SpinnerItem(0, "نوع المهمة"));
        tt.add(new SpinnerItem(1, "مهمة عادية"));
        tt.add(new SpinnerItem(2, "مهمة طويلة المدى"));
        tt.add(new SpinnerItem(3, "مهمة محددة المدى"));
        tt.add(new SpinnerItem(4, "مهمة منتظمة"));
        TaskType.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item, tt));
        TaskType.setSelection(StaticValues.Task.getTaskTypeId(), false);

        // سيتم قراءة قائمة الأعضاء من قاعدة البيانات
        AssignedUser.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item, getAssignedUsers()));
        // Finds the position whose item ID matches the assigned user. There is no break, so if IDs
        // repeat the last match wins; with no match the placeholder at position 0 stays selected.
        for (int i = 0; i < AssignedUser.getCount(); i++){
            SpinnerItem item = (SpinnerItem) AssignedUser.getItemAtPosition(i);
            if (item.ID == StaticValues.Task.getAssignedUserId()){
                AssignedUser.setSelection(i, false);
            }
        }

        // سيتم قراءة قائمة التصنيفات من قاعدة البيانات
        TaskService.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item, getTaskServices()));
        for (int i = 0; i < TaskService.getCount(); i++){
            SpinnerItem item = (SpinnerItem) TaskService.getItemAtPosition(i);
            if (item.ID == StaticValues.Task.getTaskServiceId()){
                TaskService.setSelection(i, false);
            }
        }

        // Listeners are attached only after the initial selections and only in editable mode, so a
        // read-only form never writes spinner choices back to the task.
        if (editable){
            TaskType.setOnItemSelectedListener(this);
            AssignedUser.setOnItemSelectedListener(this);
            TaskService.setOnItemSelectedListener(this);
        }else{
            TaskType.setOnTouchListener(this);
            AssignedUser.setOnTouchListener(this);
            TaskService.setOnTouchListener(this);

            TaskName.setOnTouchListener(this);
            Description.setOnTouchListener(this);
        }

    }

    private List<SpinnerItem> getTaskServices() {
        List<SpinnerItem> spi = new ArrayList<SpinnerItem>();
        spi.add(new SpinnerItem(0, "تصنيف المهمة"));
        List<TaskService> ces = DB.getAllTaskServices();
        for (TaskService ce : ces) {
            spi.add(new SpinnerItem(ce.getId(), ce.getName()));
        }
        return spi;
    }

    private List<SpinnerItem> getAssignedUsers() {
        List<SpinnerItem> spi = new ArrayList<SpinnerItem>();
        spi.add(new SpinnerItem(0, "الشخص المسئول"));
        // Each group member is looked up again by UserID to get a name; the placeholder with ID 0
        // always comes first.
        List<CustomClasses.ClassGrandGroupMember> ces = DB.getGrandGroupMemberByGrandID(GrandID);
        for (CustomClasses.ClassGrandGroupMember ce : ces) {
            User u = DB.getUser(ce.UserID);
            spi.add(new SpinnerItem(u.getId(), u.getName()));
        }
        return spi;
    }

    public void setEnabledViews(boolean isEnabled){
        TaskName.setEnabled(isEnabled);
        Description.setEnabled(isEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-OK results close this screen: RESULT_CANCELED is passed on as canceled, and any
        // other non-OK code is reported as OK. RESULT_OK leaves this form open.
        if (requestCode == ADD_TASK_TYPE_RQ) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED)
                    setResult(RESULT_CANCELED);
                else
                    setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated here get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Spinner Items' selection listener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.SPTaskService:
                // The ID comes from the selected row view's tag, not from the position; parseInt
                // throws if the tag isn't a number.
                StaticValues.Task.setTaskServiceId(Integer.parseInt(view.getTag().toString()));
                break;
            case R.id.SPAssignedUser:
                StaticValues.Task.setAssignedUserId(Integer.parseInt(view.getTag().toString()));
                break;
            case R.id.SPTaskType:
                StaticValues.Task.setTaskTypeId(Integer.parseInt(view.getTag().toString()));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //save the Spinners' selected items
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves IDs, not positions, so that users and services can be found again by ID on
        // restore.
        savedInstanceState.putInt("TaskService", StaticValues.Task.getTaskServiceId());
        savedInstanceState.putInt("AssignedUserId", StaticValues.Task.getAssignedUserId());
        savedInstanceState.putInt("TaskTypeId", StaticValues.Task.getTaskTypeId());
    }
    //restor the Spinners' selected items
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Task type is restored by position, which works because its IDs equal its positions.
        TaskType.setSelection(savedInstanceState.getInt("TaskTypeId"));
        // Users and services are found by their saved IDs, as in onCreate.
        for (int i = 0; i < AssignedUser.getCount(); i++){
            if (((SpinnerItem) AssignedUser.getItemAtPosition(i)).ID == savedInstanceState.getInt("AssignedUserId"))
                AssignedUser.setSelection(i);
        }
        for (int i = 0; i < TaskService.getCount(); i++){
            if (((SpinnerItem) TaskService.getItemAtPosition(i)).ID == savedInstanceState.getInt("TaskService"))
                TaskService.setSelection(i);
        }
    }

    public void AddTask(View view) {
        // Checks run in this order and only the first failure is shown; a name made only of spaces
        // passes this check.
        if (TaskName.getText().toString().equals("")) {
            Toast.makeText(this, "من فضلك أدخل اسم المهمة", Toast.LENGTH_LONG).show();
        } else if (StaticValues.Task.getTaskServiceId() == 0) {
            Toast.makeText(this, "من فضلك اختار تصنيف للمهمة", Toast.LENGTH_LONG).show();
        } else if (StaticValues.Task.getAssignedUserId() == 0) {
            Toast.makeText(this, "من فضلك اختار الشخص المسئول عن تنفيذ المهمة", Toast.LENGTH_LONG).show();
        } else if (StaticValues.Task.getTaskTypeId() == 0) {
            Toast.makeText(this, "من فضلك اختار نوع المهمة", Toast.LENGTH_LONG).show();
        } else {
            StaticValues.Task.setTaskName(TaskName.getText().toString());
            StaticValues.Task.setDescription(Description.getText().toString());
            Bundle bundle = getIntent().getExtras();
            // Moves on only when the launching intent carried extras with a Name; otherwise the
            // task is updated and nothing else happens.
            if (bundle != null) {
                if (bundle.getString("Name") != null) {
                    Intent intent = new Intent(AddTaskActivity.this, AddTaskTypeActivity.class);
                    intent.putExtra("Name", bundle.getString("Name"));
                    intent.putExtra("TaskID", GrandTaskID);
                    intent.putExtra("GrandID", GrandID);
                    startActivityForResult(intent, ADD_TASK_TYPE_RQ);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the toast only on ACTION_DOWN, so one touch gesture shows it once.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            Toast.makeText(this, getResources().getString(R.string.edit_task_privilege), Toast.LENGTH_LONG).show();
        }
        return true;//consume the touch so the view can't be edited.
    }
}
