/*
 * Holds one user account: name, email, image, login ID, password value, last login and join dates,
 * social media ID and last-update value. Static helpers derive and check stored password values:
 * hashPassword makes a salted PBKDF2 string, and passwordMatches re-derives it with the salt taken
 * from that string and compares. setPassword and the constructors store whatever string they are
 * given, hashed or not.
 */
package com.garnozo.berwaledeen.SqliteManager;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class User {
    int _id;
    /**
     * Strings start as "" and ints at 0. The constructor without lastupdate leaves it 0, and the
     * one without an ID leaves _id 0.
     */
    String _name = "";
    String _email = "";
    String _image = "";
    String _loginId = "";
    String _password = "";
    String _lastLoginDate = "";
    String _JoinDate = "";
    int lastupdate;

    int _SocialMediaId;

    public User() {}

    public User(int _id, String _name, String _email, String _image, String _loginId, String _password, String _lastLoginDate, String _JoinDate, int _SocialMediaId) {
        this._id = _id;
        this._name = _name;
        this._email = _email;
        this._image = _image;
        this._loginId = _loginId;
        this._password = _password;
        this._lastLoginDate = _lastLoginDate;
        this._JoinDate = _JoinDate;
        this._SocialMediaId = _SocialMediaId;
    }

    public User(int _id, String _name, String _email, String _image, String _loginId, String _password, String _lastLoginDate, String _JoinDate, int _SocialMediaId, int lastupdate) {
        this._id = _id;
        this._name = _name;
        this._email = _email;
        this._image = _image;
        this._loginId = _loginId;
        this._password = _password;
        this._lastLoginDate = _lastLoginDate;
        this._JoinDate = _JoinDate;
        this._SocialMediaId = _SocialMediaId;
        this.lastupdate = lastupdate;
    }

    public User(String _name, String _email, String _image, String _loginId, String _password, String _lastLoginDate, String _JoinDate, int _SocialMediaId,int lastupdate) {
        this._name = _name;
        this._email = _email;
        this._image = _image;
        this._loginId = _loginId;
        this._password = _password;
        this._lastLoginDate = _lastLoginDate;
        this._JoinDate = _JoinDate;
        this._SocialMediaId = _SocialMediaId;
        this.lastupdate = lastupdate;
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

    public String getEmail() {
        return this._email;
    }
    public void setEmail(String email) {
        this._email = email.toLowerCase();
    }

    public String getImage() {
        return this._image;
    }
    public void setImage(String image) {
        this._image = image;
    }

    public String getLoginId() {
        return this._loginId;
    }
    public void setLoginId(String loginid) {
        this._loginId = loginid;
    }

    public String getPassword() {
        return this._password;
    }
    public void setPassword(String password) {
        this._password = password;
    }

    /**
     * A password as the device keeps it: "salt:hash" in Base64, PBKDF2 (HMAC-SHA1) over a random
     * salt. An empty password (accounts of Facebook and Google) stays empty.
     */
    public static String hashPassword(String password) {
        // An empty input returns "" before any salt is made, and a null password throws
        // NullPointerException.
        if (password.isEmpty()) return "";
        // Makes 16 fresh random bytes per call, so hashing the same password twice gives two
        // different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    /** Whether password is the one that stored, made by hashPassword, was made from. */
    public static boolean passwordMatches(String password, String stored) {
        // Base64 output has no ':', so a value from hashPassword splits into exactly two parts. ""
        // splits into one part, so an empty stored value never matches, even for an empty
        // password.
        String[] parts = stored.split(":");
        // Re-derives the hash with the salt decoded from the first part and compares the whole
        // "salt:hash" string. A match therefore needs the same iteration count and key length that
        // hashPassword uses.
        return parts.length == 2 && hashPassword(password, Base64.decode(parts[0], Base64.NO_WRAP)).equals(stored);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // Uses 10000 iterations and a 160-bit (20-byte) key. The 16 salt bytes encode to 24
            // characters and the 20 hash bytes to 28, so a stored value is 53 characters long.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception, which arises if the platform lacks PBKDF2WithHmacSHA1,
            // so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getLastLoginDate() {
        return this._lastLoginDate;
    }
    public void setLastLoginDate(String lastlogindate) {
        this._lastLoginDate = lastlogindate;
    }

    public String getJoinDate() {
        return this._JoinDate;
    }
    public void setJoinDate(String joindate) {
        this._JoinDate = joindate;
    }

    public int getSocialMediaId() {
        return this._SocialMediaId;
    }
    public void setSocialMediaId(int socialmediaid) {
        this._SocialMediaId = socialmediaid;
    }

    public int getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(int lastupdate) {
        this.lastupdate = lastupdate;
    }
}
