/*
 * Schedules or cancels a task's alarms through AlarmService, using shared state in StaticValues:
 * the map TimeAndDays of time keys to day lists, the list AlarmValues and, in updateAlarmManger,
 * the current Task. Each public method creates a new AlarmService and walks every TimeAndDays
 * entry. For each entry it builds start and end calendars from the task's slash-separated dates,
 * logs the entry, and passes the task type, the raw date strings and AlarmValues to AlarmService.
 * StaticValues must be filled before any call, and an empty TimeAndDays map means AlarmService is
 * never called.
 */
package com.garnozo.berwaledeen.Tools;

import android.content.Context;
import android.util.Log;

import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;
import com.garnozo.berwaledeen.Ummalqura.Dates;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class AlarmManger {

	/**
	 * The context.
	 */
	Context context;
	/**
	 * Each public method replaces this with a new instance, so no service is kept from one call to
	 * the next.
	 */
	AlarmService alarmService;
	Dates dates = new Dates();

	/**
	 * Instantiates a new alarm manager.
	 * 
	 * @param context
	 *            the context
	 */
	public AlarmManger(Context context) {
		this.context = context;
	}

	/**
	 * Sets or removes the alarms of the current task.
	 * 
	 * @param isNewAlarm
	 *            true to set the alarms, false to remove them
	 */
	public void updateAlarmManger(boolean isNewAlarm) {

		alarmService = new AlarmService(context);

		// Each key is a time string. AlarmService gets the same arguments on every pass, because
		// Time and Days are used only in the log line.
		Iterator<String> KeyIterator = StaticValues.TimeAndDays.keySet().iterator();

		while (KeyIterator.hasNext()){

			String Time =KeyIterator.next(); 
			List<Integer> Days = StaticValues.TimeAndDays.get(Time);

			// The date is split on "/" and its three parts are parsed as ints, in order. A part
			// that is not a number throws NumberFormatException, and fewer than three parts throws
			// ArrayIndexOutOfBoundsException, which stops the whole loop.
			GregorianCalendar start = dates.getGregorianCalendar(Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]) ,
					Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]) ,
					Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]) );

			GregorianCalendar end;
			// A long-term task takes its end from its start date plus seven days; every other type
			// uses its own end date.
			if(StaticValues.Task.getTaskTypeId() == Values.TYPE_LONGTERM)
			{
				end = dates.getGregorianCalendar(Integer.parseInt(StaticValues.Task.getStartDate().split("/")[0]),
						Integer.parseInt(StaticValues.Task.getStartDate().split("/")[1]) ,
						Integer.parseInt(StaticValues.Task.getStartDate().split("/")[2]));
				end.add(GregorianCalendar.DATE, 7);
			}
			else
			{
				end = dates.getGregorianCalendar(Integer.parseInt(StaticValues.Task.getEndDate().split("/")[0]),
						Integer.parseInt(StaticValues.Task.getEndDate().split("/")[1]) ,
						Integer.parseInt(StaticValues.Task.getEndDate().split("/")[2]));
			}
            // The end is moved one more day, so a long-term task starting on day d ends on day d +
            // 8.
            end.add(GregorianCalendar.DATE, 1);

			Log.i("TAG", "AlarmManger .. AddAlarmManger ..while..Time: " + Time +" Days: " + Days);

			// True schedules and false cancels; both branches pass the same task type, dates and
			// alarm list.
			if (isNewAlarm) {
				alarmService.setAlarms(StaticValues.Task.getTaskTypeId(), StaticValues.Task.getStartDate(), StaticValues.Task.getEndDate(), StaticValues.AlarmValues);
			}

			else 
			{
				alarmService.removeAlarms(StaticValues.Task.getTaskTypeId(), StaticValues.Task.getStartDate(), StaticValues.Task.getEndDate(), StaticValues.AlarmValues);
			}

		}

	}

	// Set Alarm
	public void setAlarmManger(GrandTask task)
	{

		// Follows the same steps as the set branch of updateAlarmManger, but the type and dates
		// come from the given task, while TimeAndDays and AlarmValues still come from
		// StaticValues.
		alarmService = new AlarmService(context);

		Iterator<String> KeyIterator = StaticValues.TimeAndDays.keySet().iterator();
		while (KeyIterator.hasNext()){

			String Time =KeyIterator.next(); 
			List<Integer> Days = StaticValues.TimeAndDays.get(Time);

			GregorianCalendar start = dates.getGregorianCalendar(Integer.parseInt(task.getStartDate().split("/")[0]) ,
					Integer.parseInt(task.getStartDate().split("/")[1]) ,
					Integer.parseInt(task.getStartDate().split("/")[2]) );

			GregorianCalendar end;
			if(task.getTaskTypeId() == Values.TYPE_LONGTERM)
			{
				end = dates.getGregorianCalendar(Integer.parseInt(task.getStartDate().split("/")[0]),
						Integer.parseInt(task.getStartDate().split("/")[1]) ,
						Integer.parseInt(task.getStartDate().split("/")[2]));
				end.add(GregorianCalendar.DATE, 7);
			}
			else
			{
				end = dates.getGregorianCalendar(Integer.parseInt(task.getEndDate().split("/")[0]),
						Integer.parseInt(task.getEndDate().split("/")[1]) ,
						Integer.parseInt(task.getEndDate().split("/")[2]));
			}
		end.add(GregorianCalendar.DATE, 1);

			Log.i("TAG", "AlarmManger .. AddAlarmManger ..while..Time: " + Time +" Days: " + Days);

			alarmService.setAlarms(task.getTaskTypeId(), task.getStartDate(), task.getEndDate(), StaticValues.AlarmValues);


		}

	}

	// Remove Alarm on Task Delete
	public void removeAlarmMangers(GrandTask task)
	{

		// Works like setAlarmManger for a task being deleted: the same loop and date parsing,
		// ending in removeAlarms with the task's own type and dates.
		alarmService = new AlarmService(context);

		Iterator<String> KeyIterator = StaticValues.TimeAndDays.keySet().iterator();
		while (KeyIterator.hasNext()){

			String Time =KeyIterator.next(); 
			List<Integer> Days = StaticValues.TimeAndDays.get(Time);

			GregorianCalendar start = dates.getGregorianCalendar(Integer.parseInt(task.getStartDate().split("/")[0]) ,
					Integer.parseInt(task.getStartDate().split("/")[1]) ,
					Integer.parseInt(task.getStartDate().split("/")[2]) );

			GregorianCalendar end;
			if(task.getTaskTypeId() == Values.TYPE_LONGTERM)
			{
				end = dates.getGregorianCalendar(Integer.parseInt(task.getStartDate().split("/")[0]),
						Integer.parseInt(task.getStartDate().split("/")[1]) ,
						Integer.parseInt(task.getStartDate().split("/")[2]));
				end.add(GregorianCalendar.DATE, 7);
			}
			else
			{
				end = dates.getGregorianCalendar(Integer.parseInt(task.getEndDate().split("/")[0]),
						Integer.parseInt(task.getEndDate().split("/")[1]) ,
						Integer.parseInt(task.getEndDate().split("/")[2]));
			}
		end.add(GregorianCalendar.DATE, 1);
			Log.i("TAG", "AlarmManger .. removeAlarms ..while..Time: " + Time +" Days: " + Days);

			alarmService.removeAlarms(task.getTaskTypeId(), task.getStartDate(), task.getEndDate(), StaticValues.AlarmValues);


		}

	}

}
