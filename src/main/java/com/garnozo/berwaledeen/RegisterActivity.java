/*
 * Runs the sign-up screen: it shows a circular profile picture taken by camera or picked from the
 * gallery, validates the name, email and password fields, and registers the account. SaveAccount
 * checks the form and the contacts permission, then uploadProfilePicture starts an UploadImageTask
 * with this activity. The int BindInterfaces overload turns a positive image number into a RestAPI
 * Register call through AsyncTaskHandler, and the Object overload handles the reply under
 * Keys.KEY_REGISTER. The image view's content description holds the chosen file path and is shared
 * by validation, upload and saved state. On success the user goes into the local database and
 * shared preferences, and data sync starts.
 */
package com.garnozo.berwaledeen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.AppPermission;
import com.garnozo.berwaledeen.Tools.CircleDrawable;
import com.garnozo.berwaledeen.Tools.Emails;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;
import com.garnozo.berwaledeen.WebServiceHandler.UploadImageTask;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements InterfacesBindTasks so the upload and web-service tasks can report back to it, and
 * OnClickListener for the buttons of the contact-permission confirmation dialog.
 */
public class RegisterActivity extends Activity implements InterfacesBindTasks,View.OnClickListener {

    //initializing vars
    @InjectView(R.id.ETName)
    public EditText ETName;
    @InjectView(R.id.ETEmail)
    public EditText ETEmail;
    @InjectView(R.id.ETPassword)
    public EditText ETPassword;
    @InjectView(R.id.ETPasswordReply)
    public EditText ETPasswordReply;
    @InjectView(R.id.IVUser)
    public ImageView IVUser;

    DatabaseHandler DB;
    LoadingDialog mLoadingDialog;
    SharedPrefs Prefs;
    Images images = new Images();
    Emails emails = new Emails();
    SyncData syncData;
    Dates dates = new Dates();
    AppPermission appPermission;
    /**
     * Built anew each time the contacts permission is refused; onClick reads its title to decide
     * what Yes does.
     */
    Dialog ConfirmationDialog;

    /**
     * Side length in pixels to which every profile bitmap is scaled before it is wrapped in a
     * CircleDrawable.
     */
    int imageDimension;
    /**
     * Stays 0 until a positive image number arrives, then keeps it so the register reply can
     * rebuild the same image URL.
     */
    public int ImageNum = 0;
    /**
     * img_name is the file name for a camera capture; imgContentDescription is the picture's file
     * path, restored from saved state or set after picking.
     */
    public String img_name = "", imgContentDescription = "";

    //When Creating the activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //ActionBar
        new ActionBar(this, getResources().getString(R.string.register_activity), "",false);
        //	Injecting ButterKnife
        ButterKnife.inject(this);
        //initializing vars
        DB = new DatabaseHandler(this);
        Prefs = new SharedPrefs(this);
        mLoadingDialog = new LoadingDialog(this);
        appPermission = new AppPermission(this);
        syncData = new SyncData(this);
        // getDimension returns a float in pixels and the cast truncates it, e.g. 120.6 becomes
        // 120.
        imageDimension = (int) getResources().getDimension(R.dimen.user_img_dimension);
        //check if the activity is being recreated from a saved state
        if (savedInstanceState != null) {
            //get saved state values
            img_name = savedInstanceState.getString("fileName");
            // Both keys are written by onSaveInstanceState; putting the path back on the view lets
            // SaveAccount's image check pass after the activity is recreated.
            imgContentDescription = savedInstanceState.getString("img_path");
            //change IVUser background
            if (!imgContentDescription.equals("")) {
                IVUser.setContentDescription(imgContentDescription);
                // The picture is reloaded from the saved file and squared to imageDimension; if
                // reading fails, only the stack trace is printed and no background is set here.
                Uri ImageURI = Uri.fromFile(new File(imgContentDescription));
                try {
                    IVUser.setBackground(new CircleDrawable(this, Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), ImageURI), imageDimension, imageDimension, false), true, R.color.White));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                IVUser.setBackground(new CircleDrawable(this, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.user), imageDimension, imageDimension, false), true, R.color.White));

        } else
            IVUser.setBackground(new CircleDrawable(this, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.user), imageDimension, imageDimension, false), true, R.color.White));
    }

    //When onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The path is read from the view's content description rather than the field, so a path
        // set by either onCreate or onActivityResult is kept.
        super.onSaveInstanceState(bundle);
        //save state values
        bundle.putString("img_path", IVUser.getContentDescription().toString());
        bundle.putString("fileName", img_name);
    }

    //When an options item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The action bar's home button cancels the screen the same way Back does; other items fall
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    //When Back_Pressed is appeared
    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED, so it can tell that no account was made.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    //Browse Image For Camera
    public void Browse(View view) {

        // A new name on each browse, e.g. img_<current millis>.jpg. It is kept in img_name because
        // the camera path may first pass through a permission request, and
        // onRequestPermissionsResult reuses it.
        img_name = "img_" + System.currentTimeMillis() + ".jpg";
        images.getImageSource(this, Keys.SELECT_IMAGE_CODE, img_name);
    }

    /**
     * Handles three request codes: camera with two results, gallery and contacts. Each branch runs
     * its refusal handling before it clears its first-time preference flags, so those calls still
     * see the values from before this request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if(requestCode==Keys.ACTION_REQUEST_CAMERA) {
            // An empty result array skips all handling, and only the flag clearing below runs.
            if (grantResults.length > 0) {
                // Case trace: [GRANTED, GRANTED] takes the photo; [DENIED, DENIED] uses the
                // combined message; a single denial picks the camera or storage message, checked
                // against the permission name at that index.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, take the photo
                    images.takePhotoByCamera(this, Keys.SELECT_IMAGE_CODE, img_name);
                } else {
                    if (grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED)
                        appPermission.handleRefusedPermission(
                                new int[]{R.string.IsFirstToWriteMemory, R.string.IsFirstToUseCamera},
                                R.string.memory_and_camera_first_deny,
                                R.string.memory_and_camera_never_ask_deny,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                    else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && permissions[0].equals(Manifest.permission.CAMERA))
                        appPermission.handleRefusedPermission(
                                new int[]{R.string.IsFirstToUseCamera},
                                R.string.camera_first_deny,
                                R.string.camera_never_ask_deny,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                    else if (grantResults.length == 2 && grantResults[1] != PackageManager.PERMISSION_GRANTED && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        appPermission.handleRefusedPermission(
                                new int[]{R.string.IsFirstToWriteMemory},
                                R.string.memory_first_deny,
                                R.string.memory_never_ask_deny,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);

                }
            }

            // Cleared for every camera result, including an empty one.
            Prefs.savePreferences(R.string.IsFirstToUseCamera, false);
            Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
        }
        else if(requestCode==Keys.ACTION_REQUEST_GALLERY){
            // Only the first result is checked; an empty array falls through to the refusal
            // handler.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, pick an image from the gallery
                images.selectGalleryImage(this, Keys.SELECT_IMAGE_CODE);
            } else
                appPermission.handleRefusedPermission(
                        new int[]{R.string.IsFirstToWriteMemory},
                        R.string.memoryGallery_first_deny,
                        R.string.memoryGallery_never_ask_deny,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_GALLERY);

            Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
        }
        else if(requestCode == Keys.PERMISSIONS_REQUEST_READ_CONTACTS){

            // A grant continues straight to the upload. A refusal opens the confirmation dialog,
            // titled with the first-deny text while IsFirstToReadContact is still true and with
            // the never-ask text otherwise.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, continue with the upload
                uploadProfilePicture();
            } else if(Prefs.getPreferences(R.string.IsFirstToReadContact,true)) {

                // The two dialog branches differ only in the title string, which onClick later
                // compares.
                ConfirmationDialog = new Dialog(this);
                ConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ConfirmationDialog.setContentView(R.layout.confirmation_dialog);
                ConfirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
                ConfirmationDialog.show();
                TextView txtTitle = (TextView) ConfirmationDialog.findViewById(R.id.txtTitle);
                txtTitle.setText(getResources().getString(R.string.contact_first_deny));
                // Both buttons are handled by onClick, which dismisses the dialog first.
                ConfirmationDialog.findViewById(R.id.btnYes).setOnClickListener(this);
                ConfirmationDialog.findViewById(R.id.btnNo).setOnClickListener(this);

            } else {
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

            // Cleared after it was read above, so the next refusal shows the never-ask title.
            Prefs.savePreferences(R.string.IsFirstToReadContact, false);
        }
    }

    //Sign Up
    public void SaveAccount(View view) {
        //checks
        if (!Prefs.getPreferences(R.string.InternetIsConnected,true))
            Toast.makeText(this, getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();
        else if (IVUser.getContentDescription().toString().equals(""))
            Toast.makeText(this, getResources().getString(R.string.invalid_empty_userimg), Toast.LENGTH_LONG).show();
        else if (ETName.getText().toString().equals(""))
            Toast.makeText(this, getResources().getString(R.string.invalid_empty_username), Toast.LENGTH_LONG).show();
        else if (ETEmail.getText().toString().equals(""))
            Toast.makeText(this, getResources().getString(R.string.invalid_empty_email), Toast.LENGTH_LONG).show();
        else if (!emails.isValidEmail(ETEmail.getText().toString().trim()))
            Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
        else if (ETPassword.getText().toString().equals(""))
            Toast.makeText(this, getResources().getString(R.string.invalid_empty_password), Toast.LENGTH_LONG).show();
        else if (ETPassword.getText().toString().length() < 8)
            Toast.makeText(this, getResources().getString(R.string.invalid_password_length), Toast.LENGTH_LONG).show();
        else if (!ETPassword.getText().toString().equals(ETPasswordReply.getText().toString()))
            Toast.makeText(this, getResources().getString(R.string.invalid_password_reply), Toast.LENGTH_LONG).show();
        else {

            // Check which version of Android we're running on
            // to see if we have permission to read contact
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Reached only when every form check has passed; checks stop at the first failure,
                // e.g. a 7-character password ends at the length toast. On Android 6.0 and later a
                // missing contacts permission is requested first and the upload resumes in
                // onRequestPermissionsResult; older versions upload at once.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission to read contacts
                    // we can request the permission by calling the
                    // requestPermissions method.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Keys.PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    uploadProfilePicture();
                }
            } else {
                uploadProfilePicture();
            }
        }
    }

    /**
     * Uploads the file whose path is in the image view's content description. UploadImageTask gets
     * this activity and the loading dialog, and any exception while creating or starting it is
     * only printed.
     */
    private void uploadProfilePicture(){

        try {
            File fileUri = new File(IVUser.getContentDescription().toString());
            new UploadImageTask(this, fileUri, mLoadingDialog).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get Activity Result
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the image-selection code is handled; a cancelled pick keeps the previous path and
        // picture.
        if (Keys.SELECT_IMAGE_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // closeImageIntent yields the URI of the picked or captured image, given the
                // camera file name; its path becomes the content description that SaveAccount
                // checks and uploads.
                Uri ImageURI = images.closeImageIntent(this, data, img_name);
                imgContentDescription = images.UriToPath(this, ImageURI, data);
                IVUser.setContentDescription(imgContentDescription);
                try {
                    // The bitmap is loaded by handleSamplingAndRotationBitmap and then squared to
                    // imageDimension; on IOException the path has already been stored, but the
                    // picture is not shown.
                    IVUser.setBackground(new CircleDrawable(this, Bitmap.createScaledBitmap(images.handleSamplingAndRotationBitmap(this, ImageURI), imageDimension, imageDimension, false), true, R.color.White));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //BindInterfaces
    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey) {

        // Keys below 9 go to syncData.getLoginDataResponse. A successful KEY_REGISTER reply
        // creates the local account, and a null reply while StaticValues.internetIsAvailable is
        // false closes the screen. Any exception, such as a missing JSON field or a reply that is
        // not a JSONObject, shows the request error and cancels.
        try {
            if(requestKey<9)
                syncData.getLoginDataResponse(Item,requestKey);
            else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true")) {

                // A successful reply with any other key of 9 or more does nothing here.
                if(requestKey==Keys.KEY_REGISTER) {

                    JSONObject jsonObject = (JSONObject) Item;
                    // Value holds three integers read by position: user ID, last-update number and
                    // notification ID. For example [42, 17, 5] stores user 42, last update 17 and
                    // notification ID "5".
                    JSONArray IDs = jsonObject.getJSONArray("Value");
                    int userId = IDs.getInt(0);

                    // An ID of 0 gets the registered-user error and leaves the screen open for
                    // another try.
                    if (userId == 0) {
                        loadingDialog.closeLoadingDialog();
                        Toast.makeText(this, getResources().getString(R.string.invalid_registered_user), Toast.LENGTH_LONG).show();
                    } else {

                        int lastupdate = IDs.getInt(1);
                        // Only the hash from User.hashPassword is kept locally, both in the
                        // database row and in shared preferences.
                        String password = User.hashPassword(ETPassword.getText().toString());

                        // The image URL is rebuilt from ImageNum, which the int callback set
                        // before Register was sent. For example ImageNum 12 gives BaseUrl +
                        // "Images/user_12.png", the same URL sent to the server. Both date fields
                        // get today's short date formatted with "ar".
                        DB.addUser(new User(userId, ETName.getText().toString(), ETEmail.getText().toString(), RestAPI.BaseUrl + "Images/user_" + ImageNum + ".png", "", password, dates.getShortDate(dates.getGregorianCalendar(), "ar"), dates.getShortDate(dates.getGregorianCalendar(), "ar"), Values.KEY_SIGNIN, lastupdate));
                        Prefs.savePreferences(R.string.Key_UserNotificationID, String.valueOf(IDs.getInt(2)));

                        syncData.saveUserInfoShared(String.valueOf(userId), ETName.getText().toString(), ETEmail.getText().toString(),
                                RestAPI.BaseUrl + "Images/user_" + ImageNum + ".png", "", password,
                                dates.getShortDate(dates.getGregorianCalendar(), "ar"), dates.getShortDate(dates.getGregorianCalendar(), "ar"),
                                String.valueOf(Values.KEY_SIGNIN));
                        // The tasks-service and friend-contacts tables are synced for the new
                        // user; the loading dialog is passed on rather than closed here.
                        int[] requestArr = {Values.TASKSSERVICE_TABLE, Values.FRIENDCONTACTS_TABLE};
                        syncData.syncUserData(this, Values.CONTEXT_ACTIVITY, userId, requestArr, Values.KEY_SIGNIN, loadingDialog);
                    }
                }
            } else if (Item == null && !StaticValues.internetIsAvailable) {
                // With no reply and no internet the screen closes as cancelled.
                Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
                loadingDialog.closeLoadingDialog();
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // Covers unsuccessful replies and null replies while internet is flagged as
                // available; the screen stays open.
                loadingDialog.closeLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void BindInterfaces() {
    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {

    }

    /**
     * Receives an image number: a negative one shows the internet error, zero shows a fixed
     * upload-failure message, and a positive number starts registration.
     */
    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {

        if (imageNum < 0) {
            loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
        } else if (imageNum == 0) {
            loadingDialog.closeLoadingDialog();
            Toast.makeText(this, "تعذر رفع الصورة حاول مرة أخرى ... ", Toast.LENGTH_LONG).show();
        } else {

            // Stored so the register reply builds the same image URL.
            ImageNum = imageNum;
            // Classes lists the Register parameter types in order and must stay aligned with
            // Params: four Strings, then the int Values.KEY_SIGNIN, then the registration ID
            // String.
            Class[] Classes = new Class[]{String.class, String.class, String.class, String.class, int.class, String.class};
            // Name and email are trimmed, the password is not; the registration ID defaults to an
            // empty string when none is stored.
            Object[] Params = new Object[]{ETName.getText().toString().trim(), ETEmail.getText().toString().trim(), RestAPI.BaseUrl + "Images/user_" + imageNum + ".png",
                    ETPassword.getText().toString(), Values.KEY_SIGNIN, Prefs.getPreferences(R.string.Key_RegistrationID,"")};

            // The reply comes back tagged with Keys.KEY_REGISTER, which the Object overload
            // checks.
            new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "Register", Classes, this, loadingDialog, Keys.KEY_REGISTER).execute(Params);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * TargetApi covers requestPermissions, which exists from Android 6.0 on; this listener is
     * attached only in the contacts-permission branch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Dismissed for either button, so No only closes the dialog.
        ConfirmationDialog.dismiss();
        if(v.getId()==R.id.btnYes) {
            // The title tells which dialog was shown: the first-deny title asks for the permission
            // again, and the never-ask title opens the app settings.
            if (((TextView) ConfirmationDialog.findViewById(R.id.txtTitle)).getText().toString().equals(getResources().getString(R.string.contact_first_deny))) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Keys.PERMISSIONS_REQUEST_READ_CONTACTS);
            } else
                appPermission.navigateToAppSetting();
        }
    }
}
