/*
 * Handles the buttons on a task row. Each network action first checks connectivity and shows a
 * toast when offline. Otherwise it reads the task id stored as the tag of the row's txtTaskName
 * view and starts an AsyncTaskHandler that calls the named RestAPI method by reflection. The Class
 * array gives that method's parameter types and the Object array its arguments, so the two must
 * match in length and order. AcceptTask and DeleteTask also hand the row's TableLayout to the
 * handler, while DeleteTaskAlarms works only on the local database.
 */
package com.garnozo.berwaledeen.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.List;

public class TaskOperations {


	Activity context;
	AlarmService alarmService;
	DatabaseHandler DB;
	Networks networks = new Networks();


	public TaskOperations(Activity context){
		this.context = context ;
	}

	// Call GetTask
	public void OpenTask(View v){

		if(!networks.IsOnline(context)){
			Toast.makeText(context, context.getResources().getString(R.string.invalid_operation), Toast.LENGTH_LONG).show();
		}
		else 
		{	

			// Walks up from the clicked button to its RelativeLayout parent and then two more
			// levels. This depends on the nesting of the row layout; a different hierarchy throws
			// ClassCastException.
			LinearLayout linear2 = (LinearLayout) ((RelativeLayout) v.getParent()).getParent().getParent();
			TextView txtTaskName = (TextView) linear2.findViewById(R.id.txtTaskName);
			Object tag = txtTaskName.getTag();

			Class[] Classes = new Class[1];
			Classes[0] = int.class;

			Object[] Params = new Object[1];
			// The tag holds the id as text, so a tag that is not numeric throws
			// NumberFormatException before any request starts.
			Params[0] = Integer.parseInt(tag.toString());

			TableLayout row = (TableLayout) v.getParent().getParent().getParent().getParent();

			new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "GetTask",Classes, context,119).execute(Params);

		}

	}


	// Call UpdateGrandTask
	public void AcceptTask(View v)
	{

		if(!networks.IsOnline(context)){
			Toast.makeText(context, context.getResources().getString(R.string.invalid_operation), Toast.LENGTH_LONG).show();
		}
		else 
		{

		DatabaseHandler DB = new DatabaseHandler(context);

		LinearLayout linear2 = (LinearLayout) ((RelativeLayout) v.getParent()).getParent().getParent();
		TextView txtTaskName = (TextView) linear2.findViewById(R.id.txtTaskName);			
		Object tag = txtTaskName.getTag();

		int granTaskID = Integer.parseInt(tag.toString());

		Log.i("TAG", "TaskOperations ..AcceptTask ..granTaskID: " + granTaskID);
		// The flag sent is the opposite of the stored one: a stored 1 sends 0, any other stored
		// value sends 1, and a task missing from the local database sends 0.
		int isDone = 0;
		if(DB.getGrandTask(granTaskID) != null){
			if(DB.getGrandTask(granTaskID).getIsDone() == 1)
			{
				isDone = 0;
			}
			else
			{
				isDone = 1;
			}

			Log.i("TAG", "TaskOperations ..AcceptTask ..isDone: " + isDone);
		}

		Class[] Classes = new Class[2];
		Classes[0] = int.class;
		Classes[1] = int.class;


		Object[] Params = new Object[2];
		Params[0] = granTaskID;
		Params[1] = isDone;


		TableLayout row = (TableLayout) v.getParent().getParent().getParent().getParent();

		row.setTag(granTaskID);

		new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateGrandTask",Classes, context,row, 120).execute(Params);
		}

	}

	// Call DeleteTask after confirmation
	public void DeleteTask(final View view)
	{

		if(!networks.IsOnline(context)){
			Toast.makeText(context, context.getResources().getString(R.string.invalid_delete), Toast.LENGTH_LONG).show();
		}
		else 
		{

		// Deletion runs only after the user confirms in a custom dialog with no title; the No
		// button just closes it.
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.confirmation_dialog);
		d.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel2_normal));
		TextView txt = (TextView) d.findViewById(R.id.txtTitle);
		txt.setText("هل أنت متأكد من حذف المهمة؟");

		d.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LinearLayout linear2 = (LinearLayout) ((RelativeLayout) view.getParent()).getParent().getParent();

				// The id is found by searching the whole TableLayout that holds the row, so the
				// first txtTaskName found in that table supplies the id.
				TableLayout mainTableLayout = (TableLayout) linear2.getParent();
				TextView txtTaskName = (TextView) mainTableLayout.findViewById(R.id.txtTaskName);			
				Object tag = txtTaskName.getTag();

				Class[] Classes = new Class[1];
				Classes[0] = int.class;


				Object[] Params = new Object[1];
				Params[0] = Integer.parseInt(tag.toString());

				TableLayout row = (TableLayout) view.getParent().getParent().getParent().getParent();

				new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "DeleteTask",Classes, context,row, 121).execute(Params);

				// The dialog closes as soon as the request starts, without waiting for the server
				// reply.
				d.dismiss();			
			}
		});

		d.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();	
			}
		});
		d.show();
		}

	}

	// Delete Task Alarm
	public void DeleteTaskAlarms(int TaskID)
	{

		DB = new DatabaseHandler(context);
		alarmService = new AlarmService(context);


		// Alarm values are read before any delete, because removeAlarms needs them and
		// deleteAlarmValueByTaskID removes them.
		List<AlarmValue> alarms = DB.getAlarmValueByTaskID(TaskID);
		// A missing task returns null here: no alarms are removed, and the deletes still run.
		GrandTask grandTask = DB.getGrandTask(TaskID);

		if(grandTask != null)
			alarmService.removeAlarms(grandTask.getTaskTypeId(), grandTask.getStartDate(), grandTask.getEndDate(), alarms);

		// The task's alarm values are deleted before the task record itself.
		DB.deleteAlarmValueByTaskID(TaskID);
		DB.deleteGrandTask(TaskID);

	}

}
