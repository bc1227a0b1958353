package com.garnozo.berwaledeen.SqliteManager;

/**
 * One task instance row for a user: which grand task, when, and whether it is done. isDone is an
 * int flag, not a boolean.
 */
public class GrandTaskInstance {

    // fields
    int _id;
    int _grandTaskId;
    int _userId;
    /**
     * Starts as "" rather than null, so the empty constructor never leaves a null date.
     */
    String _dateTime = "";
    int _isDone;

    // Empty constructor
    public GrandTaskInstance(){

    }
    // constructor
    public GrandTaskInstance(int id, int grandtaskid, int userid, String datetime , int isdone ){
        this._id = id;
        this._grandTaskId = grandtaskid;
        this._userId = userid;
        this._dateTime = datetime;
        this._isDone = isdone;
    }
    // constructor
    public GrandTaskInstance(int grandtaskid, int userid , String datetime , int isdone ){
        this._grandTaskId = grandtaskid;
        this._userId = userid;
        this._dateTime = datetime;
        this._isDone = isdone;
    }
    // getting ID
    public int getId(){
        return this._id;
    }
    // setting id
    public void setId(int id){
        this._id = id;
    }
    // getting grand task id
    public int getGrandTaskId(){
        return this._grandTaskId;
    }
    // setting grand task id
    public void setGrandTaskId(int grandtaskid){
        this._grandTaskId = grandtaskid;
    }
    // getting user id
    public int getUserId(){
        return this._userId;
    }
    // setting user id
    public void setUserId(int userid){
        this._userId = userid;
    }
    // getting date time
    public String getDateTime(){
        return this._dateTime;
    }
    // setting date time
    public void setDateTime(String datetime){
        this._dateTime = datetime;
    }
    // getting done flag
    public int getIsDone(){
        return this._isDone;
    }
    // setting done flag
    public void setIsDone(int isdone){
        this._isDone = isdone;
    }

}
