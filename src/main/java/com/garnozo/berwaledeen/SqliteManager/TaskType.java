package com.garnozo.berwaledeen.SqliteManager;

/**
 * Task type lookup row, 1 to 4 (Values.TYPE_SIMPLE to TYPE_REGULAR).
 */
public class TaskType {
    int _id;
    String _name;

    public TaskType(int id, String name) {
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
