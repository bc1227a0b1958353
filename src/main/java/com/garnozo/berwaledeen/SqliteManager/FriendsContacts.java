/*
 * Holds one contact entry: name, email and social login ID, keyed by a contact ID and a user ID.
 * Three constructors set different subsets of these fields, and toJSON builds a map of all of them
 * except the name.
 */
package com.garnozo.berwaledeen.SqliteManager;

import java.util.HashMap;
import java.util.Map;

public class FriendsContacts {

    private int FriendContactID;
    private int UserID;
    private String name;
    private String email;
    private String socialLoginID;

    public FriendsContacts() {
    }

    public FriendsContacts(int FriendContactID, String name, String email, int UserID, String socialLoginID) {
        this.FriendContactID = FriendContactID;
        this.name = name;
        this.email = email;
        this.UserID = UserID;
        this.socialLoginID = socialLoginID;
    }

    /**
     * Leaves FriendContactID at 0 until setId is called.
     */
    public FriendsContacts(String name, String email, int UserID, String socialLoginID) {
        this.name = name;
        this.email = email;
        this.UserID = UserID;
        this.socialLoginID = socialLoginID;
    }

    /**
     * Has the same number of arguments as the name form, so the overload is picked by the type of
     * the first argument (int here, String there). This form leaves name null, and getName then
     * returns null.
     */
    public FriendsContacts(int FriendContactID, String email, int UserID, String socialLoginID) {
        this.FriendContactID = FriendContactID;
        this.email = email;
        this.UserID = UserID;
        this.socialLoginID = socialLoginID;
    }

    public int getId() {
        return this.FriendContactID;
    }

    public void setId(int FriendContactID) {
        this.FriendContactID = FriendContactID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSocialLoginID() {
        return this.socialLoginID;
    }

    public void setSocialLoginID(String socialLoginID) {
        this.socialLoginID = socialLoginID;
    }

    public int getUserID() {
        return this.UserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }

    /**
     * The keys carry the contact ID, email, user ID and social login ID. The name is not included,
     * so the map comes out the same whether or not a name was set.
     */
    public Map<String, Object> toJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("FCD", getId());
        map.put("Em", getEmail());
        map.put("UD", getUserID());
        map.put("SL", getSocialLoginID());
        return map;
    }
}
