package com.garnozo.berwaledeen.SqliteManager;

/**
 * Sign-in provider lookup row: 1 facebook, 2 google, 3 the app's own accounts (Values.KEY_*).
 */
public class SocialMedia {
    int _id;
    String _name;

    public SocialMedia(int id, String name) {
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
