/*
 * Holds one grand record: name, relative relation, birth date, creator and timestamps, plus an
 * admin flag, alarm tone and group-member local ID. The constructors form two groups: one fills
 * created date, deletion flag and last update, the other fills admin flag, alarm tone and both
 * local IDs. toJSON serializes the second group's view, and its "MLD" key is the same key
 * GrandGroupMember.toJSON uses for its own local ID.
 */
package com.garnozo.berwaledeen.SqliteManager;

import java.util.HashMap;
import java.util.Map;

public class Grand {
    int _id;
    /**
     * Strings start as "", so a Grand built without a created date returns "" from getCreatedDate
     * rather than null. AlarmTone has no initializer and stays null when it is not given.
     */
    String _name = "";
    String _relativeRelation = "";
    String _birthDate = "";
    String _createdDate = "";
    int _createdBy;
    String AlarmTone;
    int _LocalID;
    int _isDeleted;
    int _lastUpdate;
    int isAdmin;
    int GranGroupMemberLocalID;

    /**
     * Sets only the ID and the three descriptive strings. Every other int stays 0 and AlarmTone
     * stays null.
     */
    public Grand(int id, String name, String relativerelation, String birthdate) {
        this._id = id;
        this._name = name;
        this._relativeRelation = relativerelation;
        this._birthDate = birthdate;
    }

    /**
     * Sets the admin flag, alarm tone and both local IDs, but leaves _createdDate as "" and
     * _isDeleted and _lastUpdate at 0.
     */
    public Grand(int id, String name, String relativerelation, String birthdate,int createdby, int isAdmin, String AlarmTone,int _LocalID,int GranGroupMemberLocalID) {
        this._id = id;
        this._name = name;
        this._relativeRelation = relativerelation;
        this._birthDate = birthdate;
        this._createdBy = createdby;
        this.isAdmin = isAdmin;
        this.AlarmTone = AlarmTone;
        this._LocalID = _LocalID;
        this.GranGroupMemberLocalID = GranGroupMemberLocalID;
    }

    /**
     * Sets created date, deletion flag and last update, but leaves isAdmin and
     * GranGroupMemberLocalID at 0 and AlarmTone null.
     */
    public Grand(int id, String name, String relativerelation, String birthdate, String createddate, int createdby, int isDeleted, int lastUpdate,int localID) {
        this._id = id;
        this._name = name;
        this._relativeRelation = relativerelation;
        this._birthDate = birthdate;
        this._createdDate = createddate;
        this._createdBy = createdby;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._LocalID = localID;
    }

    /**
     * Same as the nine-argument form with admin flag and alarm tone, minus the ID, which stays 0
     * until setId is called.
     */
    public Grand(String name, String relativerelation, String birthdate,int createdby, int isAdmin, String AlarmTone,int _LocalID,int GranGroupMemberLocalID) {
        this._name = name;
        this._relativeRelation = relativerelation;
        this._birthDate = birthdate;
        this._createdBy = createdby;
        this.isAdmin = isAdmin;
        this.AlarmTone = AlarmTone;
        this._LocalID = _LocalID;
        this.GranGroupMemberLocalID = GranGroupMemberLocalID;

    }

    /**
     * Same as the nine-argument form with created date, minus the ID, which stays 0.
     */
    public Grand(String name, String relativerelation, String birthdate, String createddate, int createdby, int isDeleted, int lastUpdate, int localID) {
        this._name = name;
        this._relativeRelation = relativerelation;
        this._birthDate = birthdate;
        this._createdDate = createddate;
        this._createdBy = createdby;
        this._isDeleted = isDeleted;
        this._lastUpdate = lastUpdate;
        this._LocalID = localID;
    }

    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getRelativeRelation() {
        return this._relativeRelation;
    }

    public void setRelativeRelation(String relativerelation) {
        this._relativeRelation = relativerelation;
    }

    public String getBirthDate() {
        return this._birthDate;
    }

    public void setBirthDate(String birthdate) {
        this._birthDate = birthdate;
    }

    public String getCreatedDate() {
        return this._createdDate;
    }
    public void setCreatedDate(String createddate) {
        this._createdDate = createddate;
    }

    public int getCreatedBy() {
        return this._createdBy;
    }
    public void setCreatedBy(int createdby) {
        this._createdBy = createdby;
    }

    public int getIsDeleted(){return this._isDeleted;}
    public void setIsDeleted(int _isDeleted){this._isDeleted = _isDeleted;}

    public int getLastUpdate(){return this._lastUpdate;}
    public void setLastUpdate(int _lastUpdate) {this._lastUpdate = _lastUpdate; }

    public int getLocalID(){return this._LocalID;}
    public void setLocalID(int localID) {this._LocalID =  localID; }

    public int getIsAdmin() {
        return this.isAdmin;
    }
    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getAlarmTone() {
        return this.AlarmTone;
    }
    public void setAlarmTone(String alarmTone) {
        this.AlarmTone = alarmTone;
    }

    public int getGranGroupMemberLocalID() {
        return this.GranGroupMemberLocalID;
    }
    public void setGranGroupMemberLocalID(int granGroupMemberLocalID) {
        this.GranGroupMemberLocalID = granGroupMemberLocalID;
    }

    /**
     * The map holds ID, name, relation, birth date, creator, admin flag, alarm tone and both local
     * IDs; created date, deletion flag and last update are left out. A Grand from the
     * four-argument constructor yields 0 for "CB", "Ad", "GLD" and "MLD", and null for "AT".
     */
    public Map<String, Object> toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("GD",getId());
        map.put("Nm",getName());
        map.put("RR",getRelativeRelation());
        map.put("BD",getBirthDate());
        map.put("CB",getCreatedBy());
        map.put("Ad",getIsAdmin());
        map.put("AT",getAlarmTone());
        map.put("GLD",getLocalID());
        map.put("MLD",getGranGroupMemberLocalID());
        return map;
    }
}
