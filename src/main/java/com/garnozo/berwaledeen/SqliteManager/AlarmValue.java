/*
 * Holds one alarm entry: a time string and a day number tied to a task, plus the row ID, deletion
 * flag, last-update value and local ID that come with a stored row. The constructors get shorter
 * as they set fewer fields. toJSON turns an entry into a small map, and GrandTask keeps a list of
 * these entries.
 */
package com.garnozo.berwaledeen.SqliteManager;

import java.util.HashMap;
import java.util.Map;

public class AlarmValue {
    /**
     * Ints that the chosen constructor does not set stay 0. An entry from the two- or
     * three-argument constructor has AlarmValueID, IsDeleted, Lastupdate and LocalID of 0, and the
     * two-argument form also leaves GrandTaskID 0.
     */
    int AlarmValueID,DayID,GrandTaskID,IsDeleted,Lastupdate,LocalID;
    String Time;
    public AlarmValue(){}

    public AlarmValue(int AlarmValueID, String Time, int DayID, int GrandTaskID, int IsDeleted, int Lastupdate,int LocalID){
        this.AlarmValueID = AlarmValueID;
        this.Time = Time;
        this.DayID = DayID;
        this.GrandTaskID = GrandTaskID;
        this.IsDeleted = IsDeleted;
        this.Lastupdate = Lastupdate;
        this.LocalID = LocalID;
    }

    public AlarmValue(String Time,int DayID,int GrandTaskID,int IsDeleted,int Lastupdate,int LocalID){
        this.Time = Time;
        this.DayID = DayID;
        this.GrandTaskID = GrandTaskID;
        this.IsDeleted = IsDeleted;
        this.Lastupdate = Lastupdate;
        this.LocalID = LocalID;
    }

    public AlarmValue(String Time,int DayID,int GrandTaskID){
        this.Time = Time;
        this.DayID = DayID;
        this.GrandTaskID = GrandTaskID;
    }

    public AlarmValue(String Time, int dayid) {
        this.Time = Time;
        this.DayID = dayid;
    }

    public int getId(){
        return this.AlarmValueID;
    }
    public void setId(int id){
        this.AlarmValueID = id;
    }

    public String getTime(){
        return this.Time;
    }
    public void setTime(String time){
        this.Time = time;
    }

    public int getDayId(){
        return this.DayID;
    }
    public void setDayId(int dayid){
        this.DayID = dayid;
    }

    public int getGrandTaskId(){
        return this.GrandTaskID;
    }
    public void setGrandTaskId(int grandtaskid){
        this.GrandTaskID = grandtaskid;
    }

    public int getIsDeleted(){
        return this.IsDeleted;
    }
    public void setIsDeleted(int isDeleted){
        this.IsDeleted = isDeleted;
    }

    public int getLastUpdate(){
        return this.Lastupdate;
    }
    public void setLastUpdate(int lastUpdate){
        this.Lastupdate = lastUpdate;
    }

    public int getLocalID(){
        return this.LocalID;
    }
    public void setLocalID(int LocalID){
        this.LocalID = LocalID;
    }

    /**
     * Only the time (under "TM") and the day ID (under "DD") go into the map, and the IDs, task,
     * deletion and update fields are left out. A null Time goes in as a null value.
     */
    public Map<String, Object> toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("TM",getTime());
        map.put("DD",getDayId());
        return map;
    }
}
