/*
 * Holds one user-to-friend link as plain int fields: its own id, the user id, the friend id, a
 * deleted flag and a last-update value, each read and written through a getter and setter pair.
 */
package com.garnozo.berwaledeen.SqliteManager;

public class UserFriends {

    //private variables
    int _id;
    int _userId;
    int _FriendId;
    /**
     * Held as an int, not a boolean, and the class puts no limit on the values it accepts.
     */
    int _isDeleted;
    int _lastupdate;

    // Empty constructor
    public UserFriends(){

    }
    // constructor
    public UserFriends(int userid, int friendid, int isDeleted, int lastupdate){
        // The id is not set here, so it keeps the int default of 0 until setId is called.
        this._userId = userid;
        this._FriendId = friendid;
        this._isDeleted = isDeleted;
        this._lastupdate = lastupdate;
    }

    // constructor
    public UserFriends(int id, int userid, int friendid, int isDeleted, int lastupdate){
        this._id = id;
        this._userId = userid;
        this._FriendId = friendid;
        this._isDeleted = isDeleted;
        this._lastupdate = lastupdate;
    }

    // getting ID
    public int getId(){
        return this._id;
    }

    // setting id
    public void setId(int id){
        this._id = id;
    }

    // getting user id
    public int getUserId(){
        return this._userId;
    }

    // setting user id
    public void setUserId(int userid){
        this._userId = userid;
    }

    // getting friend id
    public int getFriendId(){
        return this._FriendId;
    }

    // setting friend id
    public void setFriendId(int friendid){
        this._FriendId = friendid;
    }

    public int getIsDeleted() {
        return _isDeleted;
    }

    public void setIsDeleted(int _isDeleted) {
        this._isDeleted = _isDeleted;
    }

    public int getLastupdate() {
        return _lastupdate;
    }

    public void setLastupdate(int _lastupdate) {
        this._lastupdate = _lastupdate;
    }
}
