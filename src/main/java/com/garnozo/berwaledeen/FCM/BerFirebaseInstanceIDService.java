/*
 * Handles a refreshed Firebase instance ID token by saving it in shared preferences and, when a
 * user ID is stored, sending it with that ID to the server's Insert_Update_RegistrationID call
 * through AsyncTaskHandler. Every BindInterfaces callback is empty, so the server's reply is
 * ignored.
 */
package com.garnozo.berwaledeen.FCM;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

public class BerFirebaseInstanceIDService extends FirebaseInstanceIdService implements InterfacesBindTasks{
    private SharedPrefs Prefs;
    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Prefs must be created before sendRegistrationToServer runs, because that method reads
        // and writes through this field.
        Prefs = new SharedPrefs(this);

        Log.i("TAG", "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The token is saved locally every time, even when no user is signed in, so it stays
        // stored for later.
        Prefs.savePreferences(R.string.Key_RegistrationID,token);
        // An empty user ID skips the server call; a stored ID that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        if(!Prefs.getPreferences(R.string.Key_UserID,"").equals("")) {
            // The parameter types line up by position with Params, an int user ID followed by the
            // String token.
            Class[] Classes = {int.class,String.class};
            Object[] Params = {Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "")),token};
            // The handler is given the class name and method name as strings, these types, this
            // object as callback, null, and the request key for the registration update.
            new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI","Insert_Update_RegistrationID",
                    Classes,this,null,Keys.KEY_UPDATE_FCMREGISTRATIONID).execute(Params);
        }
    }




    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {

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

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {

    }

    @Override
    public void BindInterfaces() {

    }

}
