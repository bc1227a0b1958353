/*
 * Manages care tasks and their alarms, both through server requests and in the local database when
 * offline. Request methods pack parameter types and values into position-matched arrays for
 * AsyncTaskHandler, which calls the named RestAPI method and reports back under a request key.
 * Response and offline methods write rows through DatabaseHandler and schedule or cancel device
 * alarms through AlarmService. The offline add and update paths, and computeIntervalTimes, read
 * and write the shared StaticValues.Task and StaticValues.AlarmValues, which must already hold the
 * edited task. Offline edits give a task created offline a positive local ID and any other edited
 * task a negative one, and syncOfflineTasksResponse relies on that sign.
 */
package com.garnozo.berwaledeen.Controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.AddTaskActivity;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.TimeFormat;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class GrandTaskController {

	/**
	 * Methods that finish, start or return results cast this to Activity, so they need an Activity
	 * context; syncOfflineTasksResponse and DeleteTaskAlarms need only a Context.
	 */
	Context context;
	DatabaseHandler DB;
	SharedPrefs Prefs;
	int UserID,UNID;
	
	public GrandTaskController(Context context)
	{
		this.context = context;
		this.DB = new DatabaseHandler(this.context);
		this.Prefs = new SharedPrefs(context);
		// Both ids are stored as strings and parsed here; a missing key gives -1. Both are
		// appended to each server request.
		this.UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
		this.UNID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "-1"));
	}
	
	public void addUpdateRequest(GrandTask task, List<AlarmValue> alarmValues,LoadingDialog loadingDialog)
	{
		// Classes and Params must stay matched by position, 19 entries each, as the handler
		// receives types and values separately for Insert_Update_Task; a new field goes into both
		// arrays at the same index.
		Class[] Classes = new Class[]{int.class,int.class,int.class,int.class,int.class,int.class,String.class,String.class,String.class,String.class,String.class,int.class,String.class,String.class,int.class,ArrayList.class,int.class,int.class,int.class};
		Object[] Params = new Object[]{task.getId(), task.getGrandId(), task.getTaskTypeId(),task.getTaskServiceId(), task.getAssignedUserId(), task.getCreatedBy(), task.getCreatedDate(), task.getStartDate(), task.getEndDate(),task.getStartAt(), task.getIntervalValue(), task.getDosesNumber(), task.getTaskName(),task.getDescription(),task.getIsDone(), alarmValues,0,UserID,UNID};
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "Insert_Update_Task", Classes, (Activity)context, loadingDialog, Keys.KEY_ADD_TASK).execute(Params);
	}
	
	public void addUpdateOfflineTasks(BroadcastReceiver receiver, List<GrandTask> taskList, int isNewTask, int requestKey)
	{
		Class[] Classes = new Class[]{ArrayList.class,int.class,int.class,int.class};
		Object[] Params = new Object[]{taskList,isNewTask,UserID,UNID};
		// With the receiver as callback and no loading dialog, this runs without an activity;
		// requestKey tells the receiver which reply it got.
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "Insert_Update_OfflineTasks", Classes, receiver, null, requestKey).execute(Params);
	}
	
	public void syncOfflineTasksResponse(List<GrandTask> tasksList, List<AlarmValue> alarmValueList, List<Integer> localIds)
	{
		// Local rows the server has now accepted are removed before the server copies are
		// inserted, so a task is not stored twice. A positive ID marks a task created offline and
		// is deleted by that local ID; a negative one marks an existing task edited offline, whose
		// row is looked up and deleted by its own id; zero is skipped.
		for(int localID : localIds)
		{
			
			if(localID > 0)
			{
				DB.deleteAlarmValueByTaskID(localID);
				DB.deleteGrandTaskByLocalId(localID);
			}
			else if(localID < 0)
			{
				GrandTask task = DB.getGrandTaskByLocalID(localID);
				DB.deleteAlarmValueByTaskID(task.getId());
				DB.deleteGrandTask(task);
			}
		}
		
		for(GrandTask gt : tasksList)
		{
			DB.addGrandTask(gt);
		}
		
		for(AlarmValue av : alarmValueList)
		{
			// an alarm of a task still offline may hold the server's id locally: it moves to a new local row
			AlarmValue localAlarm = DB.getAlarmValue(av.getId());
			if(localAlarm != null && localAlarm.getLocalID() != 0)
			{
				// The local row is removed before the server row is added and re-added after it,
				// so both alarms end up stored.
				DB.deleteAlarmValue(localAlarm);
				DB.addAlarmValue(av);
				DB.addAlarmValueLocally(localAlarm);
			}
			else
				DB.addAlarmValue(av);
		}
		// Sent only after every task and alarm row is written, so receivers of this action see the
		// complete sync.
		context.sendBroadcast(new Intent("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
	}

	/**
	 * Saves StaticValues.Task and StaticValues.AlarmValues as new local rows, schedules their
	 * alarms, and closes the calling activity with RESULT_FIRST_USER. GrandTaskID only picks the
	 * toast: 0 shows the added-task message.
	 */
	public void addGrandTaskOffline(int GrandTaskID)
	{
		
		// creating a reference to the AlarmService class.
		AlarmService alarmService = new AlarmService(context);
		
		// Add the Task here
		StaticValues.Task.setIsDeleted(0);
		StaticValues.Task.setLastUpdate(0);
		// The insert returns the row id, which becomes both id and localID; updateGrandTask writes
		// them back because the row was stored before they were known.
		int GrandTaskLocalID = DB.addGrandTaskLocally(StaticValues.Task);
		StaticValues.Task.setId(GrandTaskLocalID);
		StaticValues.Task.setLocalID(GrandTaskLocalID);
		DB.updateGrandTask(StaticValues.Task );
		// Insert Alarms for the specified Task.
		int alarmValueID;
		for(int i =0;  i < StaticValues.AlarmValues.size() ; ++i)
		{
			// Each alarm is stored first to obtain its row id; the shared AlarmValue then gets
			// that id, the task's local id and cleared flags, and is saved again so the row and
			// the shared list agree.
			alarmValueID = DB.addAlarmValueLocally(new AlarmValue(StaticValues.AlarmValues.get(i).getTime(), StaticValues.AlarmValues.get(i).getDayId(), GrandTaskLocalID, 0, 0, 1));
			StaticValues.AlarmValues.get(i).setIsDeleted(0);
			StaticValues.AlarmValues.get(i).setLastUpdate(0);
			StaticValues.AlarmValues.get(i).setId(alarmValueID);
			StaticValues.AlarmValues.get(i).setLocalID(alarmValueID);
			StaticValues.AlarmValues.get(i).setGrandTaskId(GrandTaskLocalID);
			DB.updateAlarmValue(StaticValues.AlarmValues.get(i));
		}
		//set alarms, when the task is the user's.
		if(StaticValues.Task.getAssignedUserId() == UserID)
			alarmService.setAlarms(StaticValues.Task.getTaskTypeId(), StaticValues.Task.getStartDate(), StaticValues.Task.getEndDate(),DB.getAlarmValueByTaskID(GrandTaskLocalID));		
		if(GrandTaskID == 0)
			Toast.makeText(context, context.getResources().getString(R.string.add_task), Toast.LENGTH_LONG).show();
		
		((Activity)context).setResult(Activity.RESULT_FIRST_USER);
		((Activity)context).finish();
	}
	/**
	 * Replaces stored task GrandTaskID with StaticValues.Task and its alarm rows with
	 * StaticValues.AlarmValues, then reschedules alarms. GrandTaskID must name an existing row,
	 * since its stored copy is read.
	 */
	public void updateGrandTaskOffline(int GrandTaskID)
	{
		// creating a reference to the AlarmService class.
		AlarmService alarmService = new AlarmService(context);
		
		// Update the Task here.
		StaticValues.Task.setIsDeleted(0);
		StaticValues.Task.setLastUpdate(0);
		// keep the sign of the stored task's local ID.
		GrandTask oldTask = DB.getGrandTask(GrandTaskID);
		// A task created offline keeps its positive local ID, so sync still treats it as new; any
		// other task, e.g. id 57 with local ID 0, gets -57, marking it as edited.
		if(oldTask.getLocalID() > 0)
			StaticValues.Task.setLocalID(GrandTaskID);
		else
			StaticValues.Task.setLocalID(GrandTaskID * -1);
		//removing old alarms of the task.
		alarmService.removeAlarms(oldTask.getTaskTypeId(), oldTask.getStartDate(), oldTask.getEndDate(), DB.getAlarmValueByTaskID(GrandTaskID));
		DB.updateGrandTask(StaticValues.Task);
		
		// Update Alarms for the specified Task.
		DB.deleteAlarmValueByTaskID(GrandTaskID);
		int alarmValueID;
		for(int i = 0; i < StaticValues.AlarmValues.size(); ++i)
		{
			
			alarmValueID = DB.addAlarmValueLocally(new AlarmValue(StaticValues.AlarmValues.get(i).getTime(), StaticValues.AlarmValues.get(i).getDayId(), GrandTaskID, 0,0, 1));
			StaticValues.AlarmValues.get(i).setIsDeleted(0);
			StaticValues.AlarmValues.get(i).setLastUpdate(0);
			StaticValues.AlarmValues.get(i).setId(alarmValueID);
			StaticValues.AlarmValues.get(i).setLocalID(alarmValueID);
			StaticValues.AlarmValues.get(i).setGrandTaskId(GrandTaskID);
			DB.updateAlarmValue(StaticValues.AlarmValues.get(i));
		}
		
		//set alarms, when the task is the user's.
		if(StaticValues.Task.getAssignedUserId() == UserID)
			alarmService.setAlarms(StaticValues.Task.getTaskTypeId(), StaticValues.Task.getStartDate(), StaticValues.Task.getEndDate(),DB.getAlarmValueByTaskID(GrandTaskID));
		
		((Activity)context).setResult(Activity.RESULT_FIRST_USER);
		((Activity)context).finish();
	}
	
	public void OpenGrandTask(int GrandID,int taskID,LoadingDialog loadingDialog)
	{
		// Opens AddTaskActivity with the grand's name and both ids; its result comes back under
		// KEY_ADD_TASK. DB.getGrand must find GrandID.
		Intent intent = new Intent(context, AddTaskActivity.class);
		intent.putExtra("Name", DB.getGrand(GrandID).getName());
		intent.putExtra("TaskID", taskID);
		intent.putExtra("GrandID", GrandID);
		loadingDialog.closeLoadingDialog();
		((Activity)context).startActivityForResult(intent, Keys.KEY_ADD_TASK);
	}
	
	public void AcceptTask(Activity activity,View view, LoadingDialog loadingDialog)
	{
		// Marking done is online only; with the connectivity flag off the spinner is closed and
		// nothing is sent. The flag defaults to true when not yet stored.
		if(!Prefs.getPreferences(R.string.InternetIsConnected, true))
		{
			loadingDialog.closeLoadingDialog();
			Toast.makeText(context, context.getResources().getString(R.string.invalid_operation), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The clicked view sits three levels below the table row: RelativeLayout, then cell
		// LinearLayout, then row LinearLayout; a change to the row layout breaks these casts.
		RelativeLayout childRightPart = (RelativeLayout) view.getParent();
		LinearLayout childTableCell = (LinearLayout) childRightPart.getParent();
		LinearLayout childTableRow = (LinearLayout) childTableCell.getParent();
		TextView txtTaskName = (TextView) childTableRow.findViewById(R.id.txtTaskName);

		// The task id is kept as the tag of the task-name TextView.
		Object taskIDTag = txtTaskName.getTag();
		int granTaskID = Integer.parseInt(taskIDTag.toString());
		int IsDone = 0;
		
		if(DB.getGrandTask(granTaskID) != null)
		{
			// Toggles the done state: a stored 1 sends 0, anything else sends 1; a task missing
			// from the database leaves IsDone at 0.
			IsDone = (DB.getGrandTask(granTaskID).getIsDone() == 1) ?  0 : 1;
		}
		
		Class[] Classes = {int.class,int.class,int.class,int.class};
		Object[] Params = {granTaskID,IsDone,UserID,UNID};
		TableLayout tableLayout = (TableLayout) childTableRow.getParent();	
		// The table is tagged with the task id and passed along, so the handler replying under
		// KEY_DONE_TASK can reach the row.
		tableLayout.setTag(granTaskID);
		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateGrandTask", Classes, activity, tableLayout, loadingDialog,Keys.KEY_DONE_TASK).execute(Params);
	
	}
	
	public void DeleteTask(final Activity activity,final View row,final int taskID,final int requestKey, final LoadingDialog loadingDialog)
	{
		// As in AcceptTask, deletion needs the connection flag; without it no dialog appears.
		if(!Prefs.getPreferences(R.string.InternetIsConnected, true))
		{
			loadingDialog.closeLoadingDialog();
			Toast.makeText(context, context.getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();
			return;
		}
		
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.confirmation_dialog);
		d.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
		// Not cancelable, so the dialog closes only through Yes or No.
		d.setCancelable(false);
		
		TextView txtTitle = (TextView) d.findViewById(R.id.txtTitle);
		txtTitle.setText(activity.getResources().getString(R.string.delete_task));
		
		View btnYes = d.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Class[] Classes = {int.class,int.class,int.class};
				Object[] Params = {taskID,UserID,UNID};
				// The request is sent only after confirmation, with row and requestKey handed to
				// the handler; No closes the spinner, while Yes leaves it open for the request.
				new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteTask", Classes,activity, row, loadingDialog,requestKey).execute(Params);
				d.dismiss();
			}
		});
		
		View btnNo = d.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.closeLoadingDialog();
				d.dismiss();
				
			}
		});
		
		d.show();	
	}
	
	/**
	 * Removes a task's scheduled alarms, then its alarm and task rows. Alarms and task are read
	 * before the deletes because removeAlarms needs them.
	 */
	public void DeleteTaskAlarms(int taskID)
	{
		AlarmService alarmService = new AlarmService(context);
		List<AlarmValue> alarms = DB.getAlarmValueByTaskID(taskID);
		GrandTask grandTask = DB.getGrandTask(taskID);
		// A task no longer here has no alarms left to remove; the deletes still run.
		if (grandTask != null)
			alarmService.removeAlarms(grandTask.getTaskTypeId(), grandTask.getStartDate(), grandTask.getEndDate(),alarms);
		DB.deleteAlarmValueByTaskID(taskID);
		DB.deleteGrandTask(taskID);
	}

	/**
	 * Rebuilds the shared schedule from StaticValues.Task: TimeAndDays maps each time to the
	 * single day list [0], and AlarmValues gets one entry per distinct time for all week days.
	 * Times start at the task's "H:M" start time and step by interval_in_minute.
	 */
	public void computeIntervalTimes(int interval_in_minute)
	{
		// Types 3 and 4 have no hand-entered times, so an edited task's old times are dropped too.
		StaticValues.TimeAndDays.clear();
		StaticValues.AlarmValues.clear();
		List<Integer> lst = new ArrayList<Integer>();
		lst.add(0);
		Calendar start = Calendar.getInstance();
		
		// set The start at time.
		start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(StaticValues.Task.getStartAt().split(":")[0]));
		start.set(Calendar.MINUTE, Integer.parseInt(StaticValues.Task.getStartAt().split(":")[1]));
		
		/*
		 * if task type id is 3 then the intervals will be until the end of this day,
		 * else the intervals will be the doses number.
		 * */
		if(StaticValues.Task.getTaskTypeId() == Values.TYPE_INTERVAL)
		{
			// Example, TYPE_INTERVAL from 22:50 every 30 minutes: 1370, 1400 and 1430 pass the <=
			// 1440 check, giving 22:50, 23:20 and 23:50; 1460 ends the loop, so times never pass
			// midnight.
			int startAtInMinute = Integer.parseInt(StaticValues.Task.getStartAt().split(":")[0]) * 60 + Integer.parseInt(StaticValues.Task.getStartAt().split(":")[1]);
			// used as we may start at 22:50. 
			for( ; startAtInMinute <= 24 * 60 ; startAtInMinute += interval_in_minute)
			{
				StaticValues.TimeAndDays.put(new TimeFormat().getTimeFormat(start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE)), lst);
				start.add(Calendar.MINUTE, interval_in_minute);
			}
		}
		else
		{
			// Other types give one time per dose and may pass midnight: 3 doses from 08:00 every
			// 480 minutes give 08:00, 16:00 and 00:00. Equal times share one map key, so fewer
			// alarms than doses can result.
			for(int i = 0;i < StaticValues.Task.getDosesNumber() ; ++i)
			{
				StaticValues.TimeAndDays.put(new TimeFormat().getTimeFormat(start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE)), lst);
				start.add(Calendar.MINUTE, interval_in_minute);
			}
		}
		
		// Built from the map's keys, so repeated times yield only one AlarmValue each.
		Iterator<String> KeyValueIterator = StaticValues.TimeAndDays.keySet().iterator(); 
		// Iterator for our TimeAndDays HashMap.
		String Time;
		while(KeyValueIterator.hasNext())
		{
			Time = KeyValueIterator.next();
			//  Add Time of that item as Key with its corresponding times.
			StaticValues.AlarmValues.add(new AlarmValue(Time, Values.ALL_WEEK_DAYS));
		}
	}
	
	/**
	 * Checks a start date given as "year/month/day", converted to a GregorianCalendar by Dates.
	 * Returns 1 when valid, otherwise the string resource id of the error message, so callers
	 * compare the result with 1.
	 */
	public int IsValidDate(String start_date)
	{
		boolean IsValidStart = true;
		int StartYear = 0;
		int StartMonth = 0;
		int StartDay = 0;
		Dates dates = new Dates();
		GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
		// Compared with this moment one day ago, so a start date of today still passes.
		today.add(Calendar.DATE, -1); // subtract 1 day
		GregorianCalendar start_gregon;
		StartYear = Integer.parseInt(start_date.split("/")[0]);
		StartMonth = Integer.parseInt(start_date.split("/")[1]);
		StartDay = Integer.parseInt(start_date.split("/")[2]);
		
		start_gregon = dates.getGregorianCalendar(StartYear, StartMonth, StartDay);
		
		IsValidStart = start_gregon.after(today);
		
		if(!IsValidStart)
			return R.string.invalid_long_start_date;
		return 1;
	}
	
	/**
	 * Same date format and return convention as the one-date check. A new task (GrandTaskID 0)
	 * needs both dates from about today on and an end not before the start; an existing task's
	 * start is not checked against today, so a task that began earlier stays editable while its
	 * end has not passed.
	 */
	public int IsValidDate(int GrandTaskID,String start_date,String end_date)
	{
		boolean IsValidStart = true,IsValidEnd = true; 
		Dates dates = new Dates();
		GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
		today.add(Calendar.DATE, -1); // subtract 1 day
		GregorianCalendar start_gregon;
		GregorianCalendar end_gregon;
		
		start_gregon = dates.getGregorianCalendar(Integer.parseInt(start_date.split("/")[0]), Integer.parseInt(start_date.split("/")[1]), Integer.parseInt(start_date.split("/")[2]));
		end_gregon = dates.getGregorianCalendar(Integer.parseInt(end_date.split("/")[0]), Integer.parseInt(end_date.split("/")[1]), Integer.parseInt(end_date.split("/")[2]));
		if(GrandTaskID == 0)
		{
			IsValidStart = start_gregon.after(today) && end_gregon.after(today);
			if(IsValidStart)
			{
				// Moving start back one day lets the end fall on the start day: an end on the same
				// day as the start passes, an end the day before fails.
				start_gregon.add(Calendar.DATE, -1);
				IsValidEnd = end_gregon.after(start_gregon);
				if(!IsValidEnd)
					return R.string.invalid_end_date;
			}
			else
				return R.string.invalid_EndAndStart_date;
		}
		else
		{
			start_gregon.add(Calendar.DATE, -1);
			IsValidEnd = end_gregon.after(start_gregon) && end_gregon.after(today);
			if(!IsValidEnd)
				return R.string.invalid_end_date;
		}
		return 1;
	}
}
