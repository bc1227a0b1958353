/*
 * Holds one friend request as a user ID, a friend ID, a status ID and a last-update value, with an
 * optional row ID. It only stores and returns these values and checks none of them.
 */
package com.garnozo.berwaledeen.SqliteManager;

public class FriendRequest {
    int _id;
    int _userId;
    int _friendId;
    int _requestStatusId;
    int _lastupdate;

    /**
     * All fields stay 0 until the setters fill them.
     */
    public FriendRequest() {}

    /**
     * Leaves _id at 0. Use the five-argument constructor or setId when the row ID is known.
     */
    public FriendRequest(int userid, int friendid, int requeststatusid, int lastupdate) {
        this._userId = userid;
        this._friendId = friendid;
        this._requestStatusId = requeststatusid;
        this._lastupdate = lastupdate;
    }

    public FriendRequest(int id, int userid, int friendid, int requeststatusid, int lastupdate) {
        this._id = id;
        this._userId = userid;
        this._friendId = friendid;
        this._requestStatusId = requeststatusid;
        this._lastupdate = lastupdate;
    }

    public int getId() {
        return this._id;
    }
    public void setId(int id) {
        this._id = id;
    }

    public int getUserId() {
        return this._userId;
    }
    public void setUserId(int userid) {
        this._userId = userid;
    }

    public int getFriendId() {
        return this._friendId;
    }
    public void setFriendId(int friendid) {
        this._friendId = friendid;
    }

    public int getRequestStatusId() {
        return this._requestStatusId;
    }
    public void setRequestStatusId(int requeststatusid) {
        this._requestStatusId = requeststatusid;
    }

    public int getLastupdate() {
        return this._lastupdate;
    }

    public void setLastupdate(int _lastupdate) {
        this._lastupdate = _lastupdate;
    }
}
