/*
 * Holds one task for a grand: type and service IDs, assigned user, creator, dates, start time,
 * interval, dose count, name, description, done and deletion flags, last update and local ID, plus
 * a list of AlarmValue entries. The constructors store every value as given. setStartAt and
 * setIntervalValue instead pass their input through a TimeFormat before storing it. toJSON
 * flattens the fields into a map and puts the alarm list in whole.
 */
package com.garnozo.berwaledeen.SqliteManager;

import com.garnozo.berwaledeen.Tools.TimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrandTask {
    int _id;
    int _grandId;
    int _taskTypeId;
    int _taskServiceId;
    int _assignedUserId;
    int _createdBy;
    /**
     * Dates and text start as "", so their getters return "" on a task made by the no-argument
     * constructor, and the ints start at 0.
     */
    String _createdDate = "";
    String _startDate = "";
    String _endDate = "";
    String _startAt = "";
    String _intervalValue = "";
    int _dosesNumber;
    String _taskName = "";
    String _description = "";
    int _isDone;
    int _isDeleted;
    int _lastUpdate;
    int _localID;

    /**
     * Each GrandTask creates its own TimeFormat, and only the two time setters use it.
     */
    TimeFormat timeFormat = new TimeFormat();
    /**
     * Starts as an empty list, so a task from a constructor without alarms returns an empty list
     * rather than null. The alarm-list constructor and setAlarmValues replace it with the caller's
     * own list: a null argument leaves null here, and later changes to the caller's list show up
     * in this task.
     */
    public List<AlarmValue> AlarmValues = new ArrayList<>();

    /**
     * Leaves every int 0, every string "" and AlarmValues empty. Filling the task through the
     * setters also runs the time conversion on start time and interval.
     */
    public GrandTask() {}

    /**
     * Sets the row ID and every column, while AlarmValues stays the empty list.
     */
    public GrandTask(int id, int grandId, int taskTypeId, int taskServiceId, int assignedUserId, int createdBy,
                     String createdDate, String startDate, String endDate, String startAt,String intervalValue, int dosesNumber,
                     String taskName, String description, int isDone, int isDeleted, int lastUpdate,int localID) {
        this._id = id;
        this._grandId = grandId;
        this._taskTypeId = taskTypeId;
        this._taskServiceId = taskServiceId;
        this._assignedUserId = assignedUserId;
        this._createdBy = createdBy;
        this._createdDate = createdDate;
        this._startDate = startDate;
        this._endDate = endDate;
        this._startAt = startAt;
        this._intervalValue = intervalValue;
        this._dosesNumber = dosesNumber;
        this._taskName = taskName;
        this._description = description;
        this._isDone = isDone;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._localID = localID;
    }

    /**
     * Assigns the alarm list without copying it.
     */
    public GrandTask(int id, int grandId, int taskTypeId, int taskServiceId, int assignedUserId, int createdBy,
                     String createdDate, String startDate, String endDate, String startAt, String intervalValue, int dosesNumber,
                     String taskName, String description, int isDone, int isDeleted, int lastUpdate,int localID,List<AlarmValue> alarmValues) {
        this._id = id;
        this._grandId = grandId;
        this._taskTypeId = taskTypeId;
        this._taskServiceId = taskServiceId;
        this._assignedUserId = assignedUserId;
        this._createdBy = createdBy;
        this._createdDate = createdDate;
        this._startDate = startDate;
        this._endDate = endDate;
        this._startAt = startAt;
        this._intervalValue = intervalValue;
        this._dosesNumber = dosesNumber;
        this._taskName = taskName;
        this._description = description;
        this._isDone = isDone;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._localID = localID;
        this.AlarmValues = alarmValues;
    }

    /**
     * Same as the first form without the row ID, which stays 0.
     */
    public GrandTask(int grandId, int taskTypeId, int taskServiceId, int assignedUserId, int createdBy,
                     String createdDate, String startDate, String endDate, String startAt,String intervalValue, int dosesNumber,
                     String taskName, String description, int isDone, int isDeleted, int lastUpdate,int localID) {
        this._grandId = grandId;
        this._taskTypeId = taskTypeId;
        this._taskServiceId = taskServiceId;
        this._assignedUserId = assignedUserId;
        this._createdBy = createdBy;
        this._createdDate = createdDate;
        this._startDate = startDate;
        this._endDate = endDate;
        this._startAt = startAt;
        this._intervalValue = intervalValue;
        this._dosesNumber = dosesNumber;
        this._taskName = taskName;
        this._description = description;
        this._isDone = isDone;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._localID = localID;
    }

    public int getId() {
        return this._id;
    }
    public void setId(int id) {
        this._id = id;
    }

    public int getGrandId() {
        return this._grandId;
    }
    public void setGrandId(int grandid) {
        this._grandId = grandid;
    }

    public int getTaskTypeId() {
        return this._taskTypeId;
    }
    public void setTaskTypeId(int tasktypeid) {
        this._taskTypeId = tasktypeid;
    }

    public int getTaskServiceId() {
        return this._taskServiceId;
    }
    public void setTaskServiceId(int taskserviceid) {
        this._taskServiceId = taskserviceid;
    }

    public int getAssignedUserId() {
        return this._assignedUserId;
    }
    public void setAssignedUserId(int assigneduserid) {
        this._assignedUserId = assigneduserid;
    }

    public int getCreatedBy() {
        return this._createdBy;
    }
    public void setCreatedBy(int createdby) {
        this._createdBy = createdby;
    }

    public String getCreatedDate() {
        return this._createdDate;
    }
    public void setCreatedDate(String createddate) {
        this._createdDate = createddate;
    }

    public String getStartDate() {
        return this._startDate;
    }
    public void setStartDate(String startdate) {
        this._startDate = startdate;
    }

    public String getEndDate() {
        return this._endDate;
    }
    public void setEndDate(String enddate) {
        this._endDate = enddate;
    }

    public String getStartAt() {
        return this._startAt;
    }
    /**
     * Unlike the constructors, stores what timeFormat.getTimeFormat returns rather than the raw
     * string. The same input can therefore be kept differently depending on whether it came
     * through a constructor or this setter.
     */
    public void setStartAt(String startat) {this._startAt = timeFormat.getTimeFormat(startat); }

    public String getIntervalValue() {
        return this._intervalValue;
    }
    /**
     * Converted the same way as setStartAt, and the constructors bypass it in the same way.
     */
    public void setIntervalValue(String intervalvalue) {this._intervalValue = timeFormat.getTimeFormat(intervalvalue); }

    public int getDosesNumber() {
        return this._dosesNumber;
    }
    public void setDosesNumber(int dosesnumber) {
        this._dosesNumber = dosesnumber;
    }

    public String getTaskName() {
        return this._taskName;
    }
    public void setTaskName(String taskname) {
        this._taskName = taskname;
    }

    public String getDescription() {
        return this._description;
    }
    public void setDescription(String description) {
        this._description = description;
    }

    public int getIsDone() {
        return this._isDone;
    }
    public void setIsDone(int isdone) {
        this._isDone = isdone;
    }

    public int getIsDeleted(){return this._isDeleted;}
    public void setIsDeleted(int isDeleted){this._isDeleted=isDeleted;}

    public int getLastUpdate(){return this._lastUpdate;}
    public void setLastUpdate(int lastUpdate){this._lastUpdate=lastUpdate;}

    public int getLocalID(){return this._localID;}
    public void setLocalID(int localID){this._localID=localID;}

    /**
     * Returns the stored list itself, so a caller adding to it changes this task's alarms.
     */
    public List<AlarmValue> getAlarmValues() {
        return this.AlarmValues;
    }

    public void setAlarmValues(List<AlarmValue> alarmValues) {
        this.AlarmValues = alarmValues;
    }

    /**
     * Each key pairs with one getter, 19 entries in all. "DN" holds the dose count and "Dn" the
     * done flag, so these two keys differ only by case. "VD" receives the AlarmValue list object
     * itself, not the maps AlarmValue.toJSON builds, and a null list goes in as null. Start time
     * and interval appear as stored, whether they were converted or not.
     */
    public Map<String, Object> toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("TD",getId());
        map.put("GD",getGrandId());
        map.put("TT",getTaskTypeId());
        map.put("TS",getTaskServiceId());
        map.put("AD",getAssignedUserId());
        map.put("CB",getCreatedBy());
        map.put("CD",getCreatedDate());
        map.put("SD",getStartDate());
        map.put("ED",getEndDate());
        map.put("SA",getStartAt());
        map.put("IV",getIntervalValue());
        map.put("DN",getDosesNumber());
        map.put("TN",getTaskName());
        map.put("Dc",getDescription());
        map.put("Dn",getIsDone());
        map.put("Dt",getIsDeleted());
        map.put("up",getLastUpdate());
        map.put("LD",getLocalID());
        map.put("VD",getAlarmValues());
        return map;
    }
}
