package com.garnozo.berwaledeen.SqliteManager;

/**
 * Last server update stamp of one sync stream. The table key is the Values table id of the stream
 * (0 alarm values, 1 tasks, 2 grands, 3 group members, 6 user friends, 7 task services).
 */
public class ServerLastupdate {
    int _tableKey;
    int _lastupdate;

    public ServerLastupdate(int tableKey, int lastupdate) {
        this._tableKey = tableKey;
        this._lastupdate = lastupdate;
    }

    public int getTableKey() {
        return this._tableKey;
    }

    public int getLastupdate() {
        return this._lastupdate;
    }
}
