/*
 * Runs the server side of a social login once a subclass has filled loginId, Name, Email and Image
 * in onCreate and called signInRequest. Each request hands AsyncTaskHandler the RestAPI class
 * name, a method name and that method's parameter types. The answer comes back through
 * BindInterfaces(Object, LoadingDialog, int) with the request key. A SignIn that returns user id 0
 * leads to Register. Every outcome ends the activity through finishLogin or cancelLogin, and both
 * close the loading dialog first.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs the user in with a social account, then into the app's server: SignIn with the account id as the
 * secret, and Register when SignIn finds no user. Returns the extras LoginActivity.onActivityResult
 * reads, or RESULT_CANCELED on a cancel or any failure.
 */
public abstract class SocialLoginActivity extends Activity implements InterfacesBindTasks {
    /** 1 Facebook, 2 Google. */
    final int SocialMediaID;
    /**
     * Prefs and mLoadingDialog are made in onCreate, so a subclass must call super.onCreate before
     * signInRequest or cancelLogin, since both use them.
     */
    SharedPrefs Prefs;
    LoadingDialog mLoadingDialog;
    String loginId, Name, Email, Image;

    SocialLoginActivity(int SocialMediaID) {
        this.SocialMediaID = SocialMediaID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Prefs = new SharedPrefs(this);
        mLoadingDialog = new LoadingDialog(this);
    }

    void signInRequest() {
        // Classes lists the types of Params in the same order, with int.class for SocialMediaID.
        // The registration id falls back to an empty string when none is stored.
        Class[] Classes = new Class[]{String.class, String.class, int.class, String.class};
        Object[] Params = new Object[]{Email, loginId, SocialMediaID, Prefs.getPreferences(R.string.Key_RegistrationID, "")};
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "SignIn", Classes, this, mLoadingDialog, Keys.KEY_SIGNIN).execute(Params);
    }

    private void registerRequest() {
        Class[] Classes = new Class[]{String.class, String.class, String.class, String.class, int.class, String.class};
        Object[] Params = new Object[]{Name, Email, Image, loginId, SocialMediaID, Prefs.getPreferences(R.string.Key_RegistrationID, "")};
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "Register", Classes, this, mLoadingDialog, Keys.KEY_REGISTER).execute(Params);
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
        try {
            // Item is cast to JSONObject. A missing key, another type or a Value array that is too
            // short throws, and the catch turns that into an invalid request.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")) {
                JSONArray IDs = ((JSONObject) Item).getJSONArray("Value");
                // A user id of 0 from SignIn means there is no account for this social id, so the
                // same details are sent to Register.
                if (requestKey == Keys.KEY_SIGNIN && IDs.getInt(0) == 0)
                    registerRequest();
                else if (requestKey == Keys.KEY_SIGNIN)
                    // SignIn's Value is [UserID, UNID].
                    finishLogin(IDs.getInt(0), 0, 0, IDs.getInt(1));
                else if (IDs.getInt(0) != 0)
                    // Register's Value is [UserID, Lastupdate, UNID].
                    finishLogin(IDs.getInt(0), IDs.getInt(1), 1, IDs.getInt(2));
                else
                    cancelLogin(R.string.invalid_registered_user);
            } else if (Item == null && !StaticValues.internetIsAvailable)
                cancelLogin(R.string.invalid_internet_availabel);
            else
                cancelLogin(R.string.invalid_request);
        } catch (Exception e) {
            e.printStackTrace();
            // A null Item while the internet is up, or a reply whose Successful is not "true",
            // also ends here as invalid_request.
            cancelLogin(R.string.invalid_request);
        }
    }

    private void finishLogin(int UserID, int Lastupdate, int isNewUser, int UNID) {
        Intent data = new Intent();
        data.putExtra("UserID", UserID);
        data.putExtra("id", loginId);
        data.putExtra("name", Name);
        data.putExtra("email", Email);
        data.putExtra("image", Image);
        // After SignIn, Lastupdate and isNewUser are both 0. After Register they carry the
        // server's Lastupdate and 1.
        data.putExtra("Lastupdate", Lastupdate);
        data.putExtra("isNewUser", isNewUser);
        data.putExtra("UNID", UNID);
        mLoadingDialog.closeLoadingDialog();
        setResult(RESULT_OK, data);
        finish();
    }

    /** messageRes 0 shows no message (the user cancelled). */
    void cancelLogin(int messageRes) {
        mLoadingDialog.closeLoadingDialog();
        if (messageRes != 0)
            Toast.makeText(this, getResources().getString(messageRes), Toast.LENGTH_LONG).show();
        // There is no result Intent, so the caller gets no extras on a cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * These forms are required by InterfacesBindTasks and do nothing here.
     */
    @Override
    public void BindInterfaces() {
    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {
    }
}
