package com.garnozo.berwaledeen.SqliteManager;

/**
 * Task category sent by the server ("SD", "Nm", "Dt", "up"). A category deleted on the server is
 * removed locally, so stored rows keep isDeleted 0.
 */
public class TaskService {
    int _id;
    String _name;
    int _isDeleted;
    int _lastupdate;

    public TaskService(int id, String name, int isDeleted, int lastupdate) {
        this._id = id;
        this._name = name;
        this._isDeleted = isDeleted;
        this._lastupdate = lastupdate;
    }

    public int getId() {
        return this._id;
    }

    public String getName() {
        return this._name;
    }

    public int getIsDeleted() {
        return this._isDeleted;
    }

    public int getLastupdate() {
        return this._lastupdate;
    }
}
