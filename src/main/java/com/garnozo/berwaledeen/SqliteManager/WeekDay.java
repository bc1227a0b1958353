package com.garnozo.berwaledeen.SqliteManager;

/**
 * Week day lookup row: 1 Sunday to 7 Saturday, 8 every day (Values.DAY_* and ALL_WEEK_DAYS).
 */
public class WeekDay {
    int _id;
    String _name;

    public WeekDay(int id, String name) {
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
