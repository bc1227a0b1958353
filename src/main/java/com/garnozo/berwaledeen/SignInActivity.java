/*
 * This sign-in screen validates the typed email and password. On Android 6 and later it makes sure
 * READ_CONTACTS is granted, then sends a SignIn request through AsyncTaskHandler. That handler
 * calls back into BindInterfaces with the response and a request key. A successful sign-in stores
 * the notification ID and asks SyncData to sync nine user tables. Password retrieval sends
 * GetPassword and emails the returned value. When the contacts permission is denied, a
 * confirmation dialog appears whose Yes button either asks again or opens the app's settings.
 */
package com.garnozo.berwaledeen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.AppPermission;
import com.garnozo.berwaledeen.Tools.Emails;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.Manifest.permission.READ_CONTACTS;

/**
 * Of the InterfacesBindTasks callbacks, only the (Object, LoadingDialog, int) overload does any
 * work here.
 */
public class SignInActivity extends Activity  implements InterfacesBindTasks,View.OnClickListener {
    @InjectView(R.id.ETEmail)
    public EditText ETEmail;
    @InjectView(R.id.ETPassword)
    public EditText ETPassword;

    DatabaseHandler DB;
    SharedPrefs Prefs;
    LoadingDialog mLoadingDialog;
    SyncData syncData;
    AppPermission appPermission;
    Dialog ConfirmationDialog;
    /**
     * The same Emails instance both validates addresses and sends the retrieval email.
     */
    Emails Email = new Emails();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        new ActionBar(this, this.getResources().getString(R.string.signin_activity), "", false);

        DB = new DatabaseHandler(this);
        Prefs = new SharedPrefs(this);
        mLoadingDialog = new LoadingDialog(this);
        syncData = new SyncData(this);
        appPermission=new AppPermission(this);

        ButterKnife.inject(this);
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast: both fields empty,
     * email empty, email format (on trimmed text), password empty, then the connectivity flag. For
     * example, an empty email with a password typed gives invalid_empty_email.
     */
    public void SignIn(View v) {
        if (ETEmail.getText().toString().equals("") && ETPassword.getText().toString().equals("")) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_empty_fields), Toast.LENGTH_LONG).show();
        } else if (ETEmail.getText().toString().equals("")) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_empty_email), Toast.LENGTH_LONG).show();
        } else if (!Email.isValidEmail(ETEmail.getText().toString().trim())) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
        } else if (ETPassword.getText().toString().equals("")) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_empty_password), Toast.LENGTH_LONG).show();
        } else if (!Prefs.getPreferences(R.string.InternetIsConnected, true)) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        } else{
            // Below Android 6, permissions are granted at install, so the request goes straight
            // out.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult, which sends the request if
                    // the permission was granted.
                    requestPermissions(new String[]{READ_CONTACTS},Keys.PERMISSIONS_REQUEST_READ_CONTACTS);
                }else {
                    signInRequest();
                }
            }else{
                signInRequest();
            }
        }
    }
    private void signInRequest(){
        // Classes lists the parameter types of RestAPI.SignIn by position, matching Params. The
        // email is trimmed but the password is not, and the registration ID defaults to "".
        // Values.KEY_SIGNIN travels as a parameter, while Keys.KEY_SIGNIN tags the response for
        // BindInterfaces.
        Class[] Classes = new Class[]{String.class, String.class, int.class, String.class};
        Object[] Params = new Object[]{ETEmail.getText().toString().trim(), ETPassword.getText().toString(), Values.KEY_SIGNIN, Prefs.getPreferences(R.string.Key_RegistrationID, "")};
        (new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI",
                "SignIn", Classes, SignInActivity.this, mLoadingDialog, Keys.KEY_SIGNIN)).execute(Params);
    }
    /**
     * Only the email format and the connectivity flag are checked here. The response comes back
     * tagged Keys.KEY_SENDMAIL.
     */
    public void RetrievePassword(View v) {
        if (!Email.isValidEmail(ETEmail.getText().toString().trim())) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
        } else if (!Prefs.getPreferences(R.string.InternetIsConnected, true)) {
            Toast.makeText(this, this.getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        } else {
            Class[] Classes = new Class[]{String.class, int.class};
            Object[] Params = new Object[]{ETEmail.getText().toString().trim(), Values.KEY_SIGNIN};
            (new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI",
                    "GetPassword", Classes, SignInActivity.this, mLoadingDialog, Keys.KEY_SENDMAIL)).execute(Params);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == Keys.PERMISSIONS_REQUEST_READ_CONTACTS){
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                signInRequest();
            }else{
                // IsFirstToReadContact defaults to true, so the first denial shows the
                // contact_first_deny text and later denials show contact_never_ask_deny. onClick
                // tells the two apart by this title.
                if(Prefs.getPreferences(R.string.IsFirstToReadContact,true)) {
                    ConfirmationDialog = new Dialog(this);
                    ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                    ConfirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
                    ConfirmationDialog.show();

                    TextView txtTitle = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(getResources().getString(R.string.contact_first_deny));

                    ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                    ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
                }else{
                    ConfirmationDialog = new Dialog(this);
                    ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                    ConfirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
                    ConfirmationDialog.show();

                    TextView txtTitle = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(getResources().getString(R.string.contact_never_ask_deny));

                    ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                    ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
                }
            }
        }
        // Runs for any request code, so the flag is false after the first permission result.
        Prefs.savePreferences(R.string.IsFirstToReadContact,false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void BindInterfaces() {

    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, final int requestKey) {
        try {
            // Keys below 9 go to SyncData with the raw Item, before any success check.
            if(requestKey<9)
                syncData.getLoginDataResponse(Item,requestKey);
            else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")&&requestKey==Keys.KEY_SIGNIN) {
                SignInLocal((JSONObject) Item, loadingDialog);
            }else if(Item != null && ((JSONObject) Item).getString("Successful").equals("true")&&requestKey==Keys.KEY_SENDMAIL){
                loadingDialog.closeLoadingDialog();
                // The response's "Value" string is passed to Email.sendEmail along with the typed
                // address.
                Email.sendEmail(this,ETEmail.getText().toString(),
                        "", "جارى ارسال البريد الالكترونى...",
                        "إسترجاع كلمه المرور", ((JSONObject) Item).getString("Value"));
            }
            else if(Item==null&&!StaticValues.internetIsAvailable){
                loadingDialog.closeLoadingDialog();
                Toast.makeText(this,this.getResources().getString(R.string.invalid_internet_availabel),Toast.LENGTH_LONG).show();
            }
            else {
                loadingDialog.closeLoadingDialog();
                Toast.makeText(this, this.getResources().getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // A failed cast, a missing JSON key or any other exception shows the invalid_user
            // toast.
            e.printStackTrace();
            Toast.makeText(this,this.getResources().getString(R.string.invalid_user),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {
    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {
    }

    private void SignInLocal(JSONObject object,LoadingDialog loadingDialog) throws Exception{
        // "Value" holds the user ID at index 0 and the notification ID at index 1, and a user ID
        // of 0 means the sign-in was rejected. For example, [57, 3] stores "3" and syncs user 57.
        JSONArray IDs = object.getJSONArray("Value");
        int UserID=IDs.getInt(0);
        if(UserID==0){
            loadingDialog.closeLoadingDialog();
            Toast.makeText(this, this.getResources().getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
        }
        else{
            Prefs.savePreferences(R.string.Key_UserNotificationID, IDs.getInt(1) + "");
            // Nine tables are requested. The loading dialog is passed on to syncUserData rather
            // than closed here.
            int[] requestArr = new int[]{Values.ALARMVALUES_TABLE,Values.GRANDTASKS_TABLE,Values.GRANDS_TABLE,Values.GRANDGROUPMEMBERS_TABLE,Values.USERS_TABLE,Values.FRIENDREQUEST_TABLE,Values.USERFRIENDS_TABLE,Values.TASKSSERVICE_TABLE,Values.FRIENDCONTACTS_TABLE};
            syncData.syncUserData(SignInActivity.this, Values.CONTEXT_ACTIVITY, UserID,requestArr, Values.KEY_SIGNIN, loadingDialog);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The caller receives RESULT_CANCELED when sign-in is left with Back.
        setResult(RESULT_CANCELED);
        finish();
    }
    /**
     * TargetApi marks this for Android 6 or later, where requestPermissions exists. The dialogs
     * that call it are created only in the permission-result path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // ConfirmationDialog is set before its buttons get this listener, so it is non-null here.
        // No only dismisses the dialog.
        ConfirmationDialog.dismiss();
        if(v.getId()==R.id.btnYes) {
            // Yes on the first-denial dialog asks for the permission again; Yes on the later
            // dialog opens the app's settings screen.
            if (((TextView) ConfirmationDialog.findViewById(R.id.txtTitle)).getText().toString().equals(getResources().getString(R.string.contact_first_deny))) {
                requestPermissions(new String[]{READ_CONTACTS}, Keys.PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                appPermission.navigateToAppSetting();
            }
        }
    }
}
