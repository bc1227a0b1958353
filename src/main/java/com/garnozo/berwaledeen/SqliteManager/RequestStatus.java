package com.garnozo.berwaledeen.SqliteManager;

/**
 * Friend request status lookup row: 1 accepted, 2 rejected, 3 pending (Values.REQUEST_STATUS_*).
 */
public class RequestStatus {
    int _id;
    String _name;

    public RequestStatus(int id, String name) {
        this._id = id;
        this._name = name;
    }

    public int getId() {
        return this._id;
    }

    public String getName() {
        return this._name;
    }
}
