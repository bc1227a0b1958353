/*
 * Login screen that sends the user through a Facebook, Google, registration or sign-in activity
 * and handles what comes back. Each button checks a stored connectivity flag, and the Facebook and
 * Google paths also need READ_CONTACTS on Android 6 and later; a denial shows a dialog whose Yes
 * button asks again or opens the app settings. A successful social login stores the returned
 * profile in shared preferences, adds a local user row for new accounts and starts a table sync
 * through SyncData. A registration or sign-in result goes straight to TasksActivity. The loading
 * dialog opened before each launch is closed when a result is not RESULT_OK or when a non-social
 * result arrives.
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
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.AppPermission;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements InterfacesBindTasks, View.OnClickListener {
    LoadingDialog mloadingDialog;
    SharedPrefs Prefs;
    Dates dates = new Dates();
    DatabaseHandler DB;
    SyncData syncData;
    AppPermission appPermission;
    /**
     * Last-update value and new-user flag copied from the social login result; both are 0 when the
     * extra is missing.
     */
    int UserLastupdate;
    int isNewUser;
    /**
     * Built anew on each denial; onClick reads its title text to tell which of the two messages
     * was shown.
     */
    Dialog ConfirmationDialog;
    String deviceIMEI;
    /**
     * Request code of the login being handled, reused as the permission request code when Yes is
     * pressed.
     */
    int SocialMediaID ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        mloadingDialog = new LoadingDialog(this);
        DB = new DatabaseHandler(this);
        Prefs = new SharedPrefs(this);
        syncData = new SyncData(this);
        appPermission= new AppPermission(this);


    }
    /**
     * Profile values filled from the social login result before UpdateSqlite reads them.
     */
    String loginId ="";
    String Name="";
    String Email="";
    String Image ="";
    int userID;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // The request code doubles as the social media ID saved with the user.
            SocialMediaID =requestCode ;
            if (requestCode ==Values.KEY_FACEBOOK || requestCode==Values.KEY_GOOGLE)
            {
                // A UserID of 0, which is also the default when the extra is absent, stops the
                // login here and leaves the screen as it is.
                userID = data.getIntExtra("UserID",0);
                if (userID != 0) {
                    // The empty layout replaces the login buttons while the data sync runs.
                    setContentView(R.layout.clear);
                    loginId = data.getStringExtra("id");
                    Name = data.getStringExtra("name");
                    Email = data.getStringExtra("email");
                    Image = data.getStringExtra("image");
                    UserLastupdate = data.getIntExtra("Lastupdate", 0);
                    isNewUser = data.getIntExtra("isNewUser", 0);
                    // The notification ID is stored as text, so a missing extra is saved as "0".
                    Prefs.savePreferences(R.string.Key_UserNotificationID, String.valueOf(data.getIntExtra("UNID", 0)));
                    UpdateSqlite(requestCode);

                }
            }else{
                // Registration, sign-in and any other OK result skip local saving and open
                // TasksActivity; finish takes the login screen off the back stack.
                setContentView(R.layout.clear);
                Intent MainAct = new Intent(getApplicationContext(), TasksActivity.class);
                startActivity(MainAct);
                mloadingDialog.closeLoadingDialog();
                finish();
            }

        }else{
            // A cancelled or failed login only closes the loading dialog, so the buttons can be
            // used again.
            mloadingDialog.closeLoadingDialog();
        }



    }

    public void loginByFaceBook(View v) {
        // The connectivity flag defaults to true, so a flag that was never written still allows
        // the attempt.
        if (Prefs.getPreferences(R.string.InternetIsConnected,true)==true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6 READ_CONTACTS is granted at run time; passing KEY_FACEBOOK as the
                // request code lets onRequestPermissionsResult start this same login once granted.
                if (this.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(
                            new String[]{android.Manifest.permission.READ_CONTACTS}, Values.KEY_FACEBOOK
                    );
                } else {
                    // The loading dialog opens only when the login activity is actually started,
                    // not while permission is being asked.
                    mloadingDialog.openLoadingDialog();
                    Intent intent = new Intent(this, FacebookLoginActivity.class);
                    startActivityForResult(intent, Values.KEY_FACEBOOK);

                }

            } else {
                // Before Android 6 permissions are granted at install time, so the login starts at
                // once.
                mloadingDialog.openLoadingDialog();
                Intent intent = new Intent(this, FacebookLoginActivity.class);
                startActivityForResult(intent, Values.KEY_FACEBOOK);
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as loginByFaceBook, with GoogleLoginActivity and KEY_GOOGLE as the request code.
     */
    public void loginByGoogle(View v) {
        if (Prefs.getPreferences(R.string.InternetIsConnected,true)==true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(
                            new String[]{android.Manifest.permission.READ_CONTACTS}, Values.KEY_GOOGLE
                    );
                } else {

                    mloadingDialog.openLoadingDialog();
                    Intent intent = new Intent(this, GoogleLoginActivity.class);
                    startActivityForResult(intent, Values.KEY_GOOGLE);

                }

            } else {
                mloadingDialog.openLoadingDialog();
                Intent intent = new Intent(this, GoogleLoginActivity.class);
                startActivityForResult(intent, Values.KEY_GOOGLE);
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registration needs no contacts permission; its result lands in the non-social branch of
     * onActivityResult.
     */
    public void loginByBerWaldek(View v) {
        if (Prefs.getPreferences(R.string.InternetIsConnected,true)==true) {
            mloadingDialog.openLoadingDialog();
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivityForResult(intent,Keys.KEY_REGISTER);
        }else{
            Toast.makeText(this, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sign-in works like registration, with KEY_SIGNIN as the request code.
     */
    public void NavigateToSignInPage(View v){
        if (Prefs.getPreferences(R.string.InternetIsConnected,true)==true) {
            mloadingDialog.openLoadingDialog();
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, Values.KEY_SIGNIN);
        }else{
            Toast.makeText(this, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, which Android delivers when the request is interrupted, counts as
        // a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mloadingDialog.openLoadingDialog();
            // Any request code other than KEY_GOOGLE starts the Facebook login.
            if (requestCode == Values.KEY_GOOGLE) {
                Intent intent = new Intent(this, GoogleLoginActivity.class);
                startActivityForResult(intent, Values.KEY_GOOGLE);
            }else{
                Intent intent = new Intent(this, FacebookLoginActivity.class);
                startActivityForResult(intent, Values.KEY_FACEBOOK);
            }
        } else {
            // Kept so that Yes asks again for the same login (1 Facebook, 2 Google). The first
            // denial and later denials show different dialog texts.
            SocialMediaID = requestCode;
            // The flag defaults to true and is cleared below after every result, grants included,
            // so only the very first result can pick the first-deny text. For example, a first
            // denial shows the first-deny text; a second denial shows the never-ask text.
            if (Prefs.getPreferences(R.string.IsFirstToReadContact, true)) {
                ConfirmationDialog = new Dialog(this);
                ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                ConfirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
                ConfirmationDialog.show();
                TextView Text = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
                Text.setText(getResources().getString(R.string.contact_first_deny));
                ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);

            } else {
                ConfirmationDialog = new Dialog(this);
                ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                ConfirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
                ConfirmationDialog.show();
                TextView Text = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
                Text.setText(getResources().getString(R.string.contact_never_ask_deny));
                ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);
            }
        }
        Prefs.savePreferences(R.string.IsFirstToReadContact,false);
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {
        // Only request keys below 9 are treated as login data and passed to SyncData; exceptions
        // there are printed and dropped.
        if (requestKey<9){
            try {
                syncData.getLoginDataResponse(Item, requestKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list, text, row, image and no-argument callbacks are not used by this screen and stay
     * empty.
     */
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


    private void UpdateSqlite(int SocialMediaID ){
        // The user goes to shared preferences first, with both date fields set to today's short
        // Gregorian date built with the "ar" argument and an empty string in the sixth slot; the
        // parameter hides the field of the same name but holds the same request code.
        syncData.saveUserInfoShared(String.valueOf(userID),Name,Email,Image,loginId,"",dates.getShortDate(dates.getGregorianCalendar(), "ar"),dates.getShortDate(dates.getGregorianCalendar(), "ar"),String.valueOf(SocialMediaID));

        // A returning user (isNewUser 0) gets all nine tables downloaded; a new user is added to
        // SQLite here and only the task service and friend contact tables are fetched, so
        // isNewUser 1 syncs 2 tables.
        if (isNewUser==0){
            int[] requestArr ={Values.ALARMVALUES_TABLE,Values.GRANDTASKS_TABLE,Values.GRANDS_TABLE,Values.GRANDGROUPMEMBERS_TABLE,Values.USERS_TABLE,Values.FRIENDREQUEST_TABLE,Values.USERFRIENDS_TABLE,Values.TASKSSERVICE_TABLE,Values.FRIENDCONTACTS_TABLE};
            // This activity and its loading dialog are handed to syncUserData together with the
            // user and social media IDs.
            syncData.syncUserData(this,Values.CONTEXT_ACTIVITY,userID,requestArr,SocialMediaID,mloadingDialog);
        }else{
            int[] requestArr ={Values.TASKSSERVICE_TABLE,Values.FRIENDCONTACTS_TABLE};
            DB.addUser(new User(userID, Name, Email, Image,loginId, "",
                    dates.getShortDate(dates.getGregorianCalendar(), "ar"),
                    dates.getShortDate(dates.getGregorianCalendar(), "ar"), SocialMediaID, UserLastupdate));
            syncData.syncUserData(this,Values.CONTEXT_ACTIVITY,userID,requestArr,SocialMediaID,mloadingDialog);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so Back does not return to an earlier screen.
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Reached only from the denial dialog, which exists only after a runtime request on Android 6
     * or later, so requestPermissions here targets that API level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog first, and No does nothing more; the title view can
        // still be read after dismissal to choose the Yes action.
        ConfirmationDialog.dismiss();
        if (v.getId()==R.id.btnYes){
            // Yes asks for the permission again from the first-deny dialog, for the login that was
            // denied; otherwise it opens the app's settings page.
            if (((TextView) ConfirmationDialog.findViewById(R.id.txtTitle)).getText().toString().equals(getResources().getString(R.string.contact_first_deny))) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, SocialMediaID);
            }else {
                appPermission.navigateToAppSetting();
            }
        }
    }
}
