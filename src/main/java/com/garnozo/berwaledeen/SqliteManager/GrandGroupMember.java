/*
 * Holds one membership that links a grand ID to a user ID, with an admin flag, join date, alarm
 * tone, deletion flag, last-update value and local ID. The two constructors differ only in whether
 * they set the row ID. toJSON builds a map from a subset of these fields.
 */
package com.garnozo.berwaledeen.SqliteManager;

import java.util.HashMap;
import java.util.Map;

public class GrandGroupMember {
    int _id;
    int _grandId;
    int _userId;
    int _isAdmin;
    String _joinDate = "";
    String _alarmTone;
    int _isDeleted;
    int _lastUpdate;
    int _localID;

    public GrandGroupMember(int id, int grandid, int userid, int isadmin, String joindate, String alarmTone, int isDeleted, int lastUpdate,int localID) {
        this._id = id;
        this._grandId = grandid;
        this._userId = userid;
        this._isAdmin = isadmin;
        this._joinDate = joindate;
        this._alarmTone = alarmTone;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._localID = localID;
    }

    /**
     * Leaves _id at 0 until setId is called.
     */
    public GrandGroupMember(int grandid, int userid, int isadmin, String joindate, String alarmTone, int isDeleted, int lastUpdate,int localID) {
        this._grandId = grandid;
        this._userId = userid;
        this._isAdmin = isadmin;
        this._joinDate = joindate;
        this._alarmTone = alarmTone;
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

    public int getUserId() {
        return this._userId;
    }
    public void setUserId(int userid) {
        this._userId = userid;
    }

    public int getIsAdmin() {
        return this._isAdmin;
    }
    public void setIsAdmin(int isadmin) {
        this._isAdmin = isadmin;
    }

    public String getJoinDate() {
        return this._joinDate;
    }
    public void setJoinDate(String joindate) {
        this._joinDate = joindate;
    }

    public String getAlarmTone() {
        return this._alarmTone;
    }
    public void setAlarmTone(String alarmTone) {
        this._alarmTone = alarmTone;
    }

    public int getIsDeleted(){return this._isDeleted;}
    public void setIsDeleted(int isDeleted){this._isDeleted=isDeleted;}

    public int getLastUpdate(){return this._lastUpdate;}
    public void setLastUpdate(int lastUpdate){this._lastUpdate=lastUpdate;}

    public int getLocalID(){return this._localID;}
    public void setLocalID(int localID){this._localID=localID;}
    /**
     * The map carries the grand ID ("GD"), user ID ("UD"), admin flag, alarm tone and local ID
     * ("MLD"); row ID, join date, deletion flag and last update are left out. "GD" holds the grand
     * ID here, while Grand.toJSON uses "GD" for its own ID, so both maps name the same grand under
     * the same key. "MLD" likewise matches the key Grand uses for GranGroupMemberLocalID.
     */
    public Map<String, Object> toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("GD",getGrandId());
        map.put("UD",getUserId());
        map.put("Ad",getIsAdmin());
        map.put("AT",getAlarmTone());
        map.put("MLD",getLocalID());
        return map;
    }
}
