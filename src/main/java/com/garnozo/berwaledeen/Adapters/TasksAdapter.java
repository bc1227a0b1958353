/*
 * Binds each GrandTask in the list to an expandable tasks_layout row: getView inflates a row,
 * Initialize looks its views up into instance fields and makes this adapter their click listener,
 * and SetAdapter fills them from the task at that position. A row starts collapsed, and its header
 * toggles the action panel. The open, accept and delete actions show the loading dialog and hand
 * off to GrandTaskController. The view fields are shared by every row and hold only the last row
 * bound, so onClick climbs from the clicked view to its own row's views and to the task ID stored
 * as the name's tag.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.Controllers.GrandTaskController;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TasksAdapter extends ArrayAdapter<GrandTask> implements View.OnClickListener {

    /**
     * Views of the row bound most recently. Each getView call overwrites them, so after binding
     * they are not tied to any one row.
     */
    LinearLayout MainLayer;
    LinearLayout SecondLayer;
    RelativeLayout FirstLayer;

    /**
     * Picks the date that SetAdapter shows: 1 is today, 0 is tomorrow and 2 is two days ahead.
     */
    int taskDay;
    TextView imgCollapse;
    TextView txtTaskName;
    TextView txtDescription;
    TextView imgOpenTask;
    TextView txtOpenTask;
    TextView imgAcceptTask;
    TextView txtAcceptTask;
    TextView imgDeleteTask;
    TextView txtDeleteTask;
    TextView txtHijriStartDate;
    TextView txtGorgenStartDate;
    Dates dates = new Dates();
    private Activity context;
    List<GrandTask> lst;
    SharedPrefs Prefs;
    DatabaseHandler DB;
    GrandTaskController taskController;
    LoadingDialog loadingDialog;

    /**
     * taskDay is kept for SetAdapter. One controller and one loading dialog serve the actions of
     * all rows.
     */
    public TasksAdapter(Activity context, int resource, List<GrandTask> objects, int taskDay) {
        super(context, resource, objects);
        this.context = context;
        this.lst = objects;
        this.taskDay = taskDay;
        taskController = new GrandTaskController(context);
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.tasks_layout, null, true);
        // Prefs and DB are rebuilt on each getView call, and onClick uses DB to look up the task's
        // grand ID when a task is opened.
        Prefs = new SharedPrefs(context);
        DB = new DatabaseHandler(context);

        // A position past the end of the list gets an empty placeholder View instead of a bound
        // row. On an empty list, every position gets one.
        if (lst.size() > 0 && lst.size() > position) {
            Initialize(rowView);
            SetAdapter(position);
        } else
            rowView = new View(context);

        return rowView;
    }

    private void Initialize(View rowView) {
        imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
        txtTaskName = (TextView) rowView.findViewById(R.id.txtTaskName);
        txtDescription = (TextView) rowView.findViewById(R.id.txtDescription);
        imgOpenTask = (TextView) rowView.findViewById(R.id.imgOpenTask);
        txtOpenTask = (TextView) rowView.findViewById(R.id.txtOpenTask);
        imgAcceptTask = (TextView) rowView.findViewById(R.id.imgAcceptTask);
        txtAcceptTask = (TextView) rowView.findViewById(R.id.txtAcceptTask);
        imgDeleteTask = (TextView) rowView.findViewById(R.id.imgDeleteTask);
        txtDeleteTask = (TextView) rowView.findViewById(R.id.txtDeleteTask);
        txtHijriStartDate = (TextView) rowView.findViewById(R.id.txtHijriStartDate);
        txtGorgenStartDate = (TextView) rowView.findViewById(R.id.txtGorgenStartDate);
        MainLayer = (LinearLayout) rowView.findViewById(R.id.MainLayer);
        FirstLayer = (RelativeLayout) rowView.findViewById(R.id.FirstLayer);
        SecondLayer = (LinearLayout) rowView.findViewById(R.id.SecondLayer);

        // The header, action and layer views all report to onClick, which tells them apart by view
        // ID.
        imgCollapse.setOnClickListener(this);
        txtTaskName.setOnClickListener(this);
        txtDescription.setOnClickListener(this);
        imgOpenTask.setOnClickListener(this);
        txtOpenTask.setOnClickListener(this);
        imgAcceptTask.setOnClickListener(this);
        txtAcceptTask.setOnClickListener(this);
        imgDeleteTask.setOnClickListener(this);
        txtDeleteTask.setOnClickListener(this);
        MainLayer.setOnClickListener(this);
        FirstLayer.setOnClickListener(this);

        UIHelper.setTextLabelFont(context, txtTaskName);
        UIHelper.setTextLabelFont(context, txtDescription);
        UIHelper.setTextLabelFont(context, txtHijriStartDate);
        UIHelper.setTextLabelFont(context, txtGorgenStartDate);
        UIHelper.setTextLabelFont(context, txtOpenTask);
        UIHelper.setTextLabelFont(context, txtAcceptTask);
        UIHelper.setTextLabelFont(context, txtDeleteTask);

        UIHelper.setTextIconFont(context, imgCollapse);
        UIHelper.setTextIconFont(context, imgOpenTask);
        UIHelper.setTextIconFont(context, imgAcceptTask);
        UIHelper.setTextIconFont(context, imgDeleteTask);
    }

    /**
     * Each row is reset to collapsed, with the collapse icon shown, before it is filled.
     */
    private void SetAdapter(int position) {
        imgCollapse.setVisibility(View.VISIBLE);
        SecondLayer.setVisibility(View.GONE);

        txtTaskName.setText(lst.get(position).getTaskName());
        // The task ID goes into the name's tag. The open and delete branches of onClick read it
        // back as text and parse it to an int.
        txtTaskName.setTag(lst.get(position).getId());
        txtDescription.setText(lst.get(position).getDescription());

        // A done task (IsDone 1) gets the success background, a different label on the accept
        // action and a different icon glyph. The icon font is applied again after the glyph is
        // set.
        if (lst.get(position).getIsDone() == 1) {
            txtAcceptTask.setText("لم تتم");
            MainLayer.setBackgroundResource(R.drawable.panel2_success);
            imgCollapse.setText(Html.fromHtml("&#xf040;"));
            UIHelper.setTextIconFont(context, imgCollapse);
        }

        GregorianCalendar endDate = null;
        Calendar todayDate = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added before the month is passed. Adding days
        // rolls over the month and year: with taskDay 0 on 31 December, todayDate becomes 1
        // January of the next year and (year+1, 1, 1) is passed. Any taskDay other than 0, 1 or 2
        // leaves endDate null.
        if (taskDay == 0) {
            todayDate.add(Calendar.DATE, 1);
            endDate = dates.getGregorianCalendar(todayDate.get(Calendar.YEAR), todayDate.get(Calendar.MONTH) + 1, todayDate.get(Calendar.DAY_OF_MONTH));
        } else if (taskDay == 2) {
            todayDate.add(Calendar.DATE, 2);
            endDate = dates.getGregorianCalendar(todayDate.get(Calendar.YEAR), todayDate.get(Calendar.MONTH) + 1, todayDate.get(Calendar.DAY_OF_MONTH));
        } else if (taskDay == 1)
            endDate = dates.getGregorianCalendar(todayDate.get(Calendar.YEAR), todayDate.get(Calendar.MONTH) + 1, todayDate.get(Calendar.DAY_OF_MONTH));

        // The same end date is shown twice: once converted to the Umm al-Qura calendar and once in
        // Gregorian form, both formatted for Arabic.
        UmmalquraCalendar umCalenderEnd = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(endDate);
        txtHijriStartDate.setText(dates.getShortDate(umCalenderEnd, "ar"));
        txtGorgenStartDate.setText(dates.getShortDate(endDate, "ar"));
    }

    @Override
    public void onClick(View v) {
        // These three views sit inside a RelativeLayout whose parent holds SecondLayer, so the
        // panel is found two levels up from the clicked view.
        if (v.getId() == R.id.imgCollapse || v.getId() == R.id.txtTaskName || v.getId() == R.id.txtDescription) {
            SecondLayer = (LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.SecondLayer);
            imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);
            // SecondLayer is toggled first so that the next line reads its new state. The collapse
            // icon shows only while the panel is hidden, and INVISIBLE keeps its space while the
            // panel is open.
            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
        } else if (v.getId() == R.id.FirstLayer) {
            // FirstLayer itself was clicked, so its direct parent holds SecondLayer and the icon
            // is found inside FirstLayer.
            SecondLayer = (LinearLayout) ((LinearLayout) v.getParent()).findViewById(R.id.SecondLayer);
            imgCollapse = (TextView) v.findViewById(R.id.imgCollapse);

            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
        } else if (v.getId() == R.id.imgOpenTask || v.getId() == R.id.txtOpenTask) {
            loadingDialog.openLoadingDialog();
            // Three levels up from the clicked action is the layout holding txtTaskName, whose tag
            // is the task ID set in SetAdapter.
            int objID = Integer.parseInt(((TextView) ((LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).getParent()).findViewById(R.id.txtTaskName)).getTag().toString());
            taskController.OpenGrandTask(DB.getGrandTask(objID).getGrandId(), objID, loadingDialog);
        } else if (v.getId() == R.id.imgAcceptTask || v.getId() == R.id.txtAcceptTask) {
            loadingDialog.openLoadingDialog();
            // The controller gets the clicked view itself and finds the row from it.
            taskController.AcceptTask(context, v, loadingDialog);
        } else if (v.getId() == R.id.imgDeleteTask || v.getId() == R.id.txtDeleteTask) {
            loadingDialog.openLoadingDialog();
            // Four levels up is the row's TableLayout, which goes to the controller with the
            // parsed task ID and the delete-task key.
            View row = (TableLayout) ((LinearLayout) ((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).getParent()).getParent();
            Object objID = ((TextView) row.findViewById(R.id.txtTaskName)).getTag();
            taskController.DeleteTask(context, row, Integer.parseInt(objID.toString()), Keys.KEY_DELETE_TASK, loadingDialog);
        }
    }
}
