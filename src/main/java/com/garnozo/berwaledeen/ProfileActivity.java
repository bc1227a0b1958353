/*
 * Shows the signed-in user's profile and lets them change their name, password and picture through
 * a web service, or sign out. onResume reads the user's ids, name, image and login kind from
 * shared preferences, and hides the email and password rows for accounts that did not sign in
 * directly. Edits start in onClick, which either opens a dialog or picks an image; a picked image
 * goes through onActivityResult and an upload, whose image-number callback then asks the server to
 * store the new URL. Server replies to the update requests arrive in BindInterfaces(Object,
 * LoadingDialog, int), which writes the change to the local database, preferences and views. The
 * kind of dialog that is open lives in dialogType, so it can be rebuilt after recreation.
 */
package com.garnozo.berwaledeen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.ImageCaching.ImageLoader;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.AlarmService;
import com.garnozo.berwaledeen.Tools.AppPermission;
import com.garnozo.berwaledeen.Tools.CircleDrawable;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;
import com.garnozo.berwaledeen.WebServiceHandler.UploadImageTask;

import java.io.File;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends Activity implements OnClickListener, InterfacesBindTasks {

    @InjectView(R.id.txt_name)
    TextView Name;
    @InjectView(R.id.txt_email)
    TextView Email;
    @InjectView(R.id.txt_password)
    TextView Password;
    @InjectView(R.id.LoadingBar)
    ProgressBar LoadingBar;
    @InjectView(R.id.IV_UserImage)
    ImageView Image;
    @InjectView(R.id.profile_password_layout)
    RelativeLayout passLayout;
    @InjectView(R.id.profile_email_layout)
    RelativeLayout emailLayout;
    @InjectView(R.id.name_line_below)
    View nameLine;
    @InjectView(R.id.email_line_below)
    View emailLine;
    private Images images = new Images();
    /**
     * File name chosen when the picture is tapped. It is saved across recreation, so the camera
     * result is still looked up under the same name.
     */
    private String img_name = "";
    private LoadingDialog mLoadingDialog;
    private AlarmService alarmService;
    private DatabaseHandler DB;
    /**
     * Set in onActivityResult and read again when the image update succeeds, to draw the new
     * picture from the local copy.
     */
    private Uri ImageURI = null;
    /**
     * Only one dialog is tracked at a time; each create method replaces this reference.
     */
    private Dialog dialog;
    private SharedPrefs Prefs;
    /**
     * UserID and UNID are read from preferences in onResume and sent with update requests.
     * dimenInPixel is the square size used to load and scale the user image.
     */
    private int UserID = 0, UNID, dimenInPixel;
    /**
     * NewName, NewPassword and NewImage hold what was sent to the server, so the reply handler can
     * apply it locally. OldPassword and ReplyPassword are only checked before sending.
     */
    private String NewName = "", NewPassword = "", OldPassword = "", ReplyPassword = "", NewImage = "", SocialPassword = "";
    /**
     * dialogType is 0 when no dialog is open, 1 for the name dialog, 2 for the password dialog and
     * 3 for sign-out. It decides what onSaveInstanceState stores and what onRestoreInstanceState
     * rebuilds.
     */
    int dialogType, socialMediaID;
    AppPermission appPermission;
    LogOutClass logOutClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must follow setContentView, so that the @InjectView ids can be found in the inflated
        // layout.
        ButterKnife.inject(this);
        Prefs = new SharedPrefs(this);
        DB = new DatabaseHandler(this);
        alarmService = new AlarmService(this);
        mLoadingDialog = new LoadingDialog(this);
        appPermission = new AppPermission(this);
        logOutClass=new LogOutClass(this);
        // getDimension returns a float pixel size, and the cast truncates it; for example, 96.6
        // becomes 96.
        dimenInPixel = (int) getResources().getDimension(R.dimen.user_img_dimension);
        new ActionBar(ProfileActivity.this, getResources().getString(R.string.profile_activity), "", true);
        // From Android 6.0 on, storage access is a runtime permission. The answer comes back to
        // onRequestPermissionsResult under PERMISSIONS_WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.

        if (requestCode == Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE) {

            // Once storage is granted, the user image is loaded into the view again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ImageLoader imageLoader = new ImageLoader(ProfileActivity.this, dimenInPixel, dimenInPixel, true, R.color.White);
                imageLoader.displayImage(new CustomClasses.PbAndImage(Image, LoadingBar));


            } else {

                // The refusal toast appears only while the first-time flag is still true. The flag
                // is cleared just below, whatever the answer was.
                if (Prefs.getPreferences(R.string.IsFirstToWriteMemory, true))
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.myProfiles_first_deny), Toast.LENGTH_LONG).show();
            }
            Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
        } else if (requestCode == Keys.ACTION_REQUEST_CAMERA) {
            if (grantResults.length > 0) {
                // A camera result with two entries, both granted, starts the capture into
                // img_name, the name chosen in onClick.
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    images.takePhotoByCamera(ProfileActivity.this, Keys.SELECT_IMAGE_CODE, img_name);

                } else if ((grantResults.length == 2) && (grantResults[0] != PackageManager.PERMISSION_GRANTED) && (grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                    // Both entries refused: one combined message is used, and both first-time
                    // flags are passed.
                    appPermission.handleRefusedPermission(new int[]{R.string.IsFirstToWriteMemory, R.string.IsFirstToUseCamera}, R.string.memory_and_camera_first_deny,
                            R.string.memory_and_camera_never_ask_deny, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                } else if ((grantResults[0] != PackageManager.PERMISSION_GRANTED) && (permissions[0].equals(Manifest.permission.CAMERA))) {

                    appPermission.handleRefusedPermission(new int[]{R.string.IsFirstToUseCamera}, R.string.camera_first_deny,
                            R.string.camera_never_ask_deny, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                } else if ((grantResults.length == 2) && (grantResults[1] != PackageManager.PERMISSION_GRANTED) && (permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    appPermission.handleRefusedPermission(new int[]{R.string.IsFirstToWriteMemory}, R.string.memory_first_deny,
                            R.string.memory_never_ask_deny, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_CAMERA);
                }
            }
            // After any camera result, both first-time flags are cleared, so later refusals are no
            // longer handled as first ones.
            Prefs.savePreferences(R.string.IsFirstToUseCamera, false);
            Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
        } else if (requestCode == Keys.ACTION_REQUEST_GALLERY) {
            // On a gallery grant the picker opens with the same SELECT_IMAGE_CODE, so its result
            // joins the camera path in onActivityResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                images.selectGalleryImage(ProfileActivity.this, Keys.SELECT_IMAGE_CODE);

            } else {
                // Any refusal, including an empty result array, goes to the shared
                // refused-permission handler.
                appPermission.handleRefusedPermission(new int[]{R.string.IsFirstToWriteMemory}, R.string.memoryGallery_first_deny,
                        R.string.memoryGallery_never_ask_deny, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Keys.ACTION_REQUEST_GALLERY);
            }
            Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            // Restored so that a photo taken before recreation is found under the same name in
            // onActivityResult.
            img_name = savedInstanceState.getString("fileName");
            // Rebuilds the dialog named by the saved dialogType, then puts the typed text back
            // over the defaults. A missing key reads as 0, so no dialog is reopened.
            if (savedInstanceState.getInt("dialogType") == 1) {
                createNameDialog();
                EditText ET_NewName = ((EditText) dialog.findViewById(R.id.ET_Name));
                ET_NewName.setText(savedInstanceState.getString("NewName"));
            } else if (savedInstanceState.getInt("dialogType") == 2) {
                createPasswordDialog();
                EditText ET_NewPassword = ((EditText) dialog.findViewById(R.id.ET_New_Password));
                EditText ET_OldPassword = ((EditText) dialog.findViewById(R.id.ET_Old_Password));
                EditText ET_ReplyPassword = ((EditText) dialog.findViewById(R.id.ET_Reply_Password));
                ET_OldPassword.setText(savedInstanceState.getString("OldPassword"));
                ET_NewPassword.setText(savedInstanceState.getString("NewPassword"));
                ET_ReplyPassword.setText(savedInstanceState.getString("ReplyPassword"));
            } else if (savedInstanceState.getInt("dialogType") == 3) {
                createSingOutDialog();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // parseInt needs each stored value to be numeric. When nothing is stored, the defaults
        // give user id 0 and notification id -1.
        socialMediaID = Integer.parseInt(Prefs.getPreferences(R.string.Key_SocialMediaID, ""));
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "0"));
        UNID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "-1"));
        Name.setText(Prefs.getPreferences(R.string.Key_Name, ""));
        // The image URL is kept as the view's tag rather than in a field. BindInterfaces updates
        // the tag the same way after an image change.
        Image.setTag(Prefs.getPreferences(R.string.Key_Image, ""));

        // Only users whose social media id equals KEY_SIGNIN see their email and password. For any
        // other id, those rows, their divider lines and the two views looked up by id are hidden.
        if (socialMediaID == Values.KEY_SIGNIN) {
            Password.setText(Prefs.getPreferences(R.string.Key_Password, ""));
            Email.setText(Prefs.getPreferences(R.string.Key_Email, ""));
        } else {
            TextView empty_name = (TextView) findViewById(R.id.name);
            TextView empty_edit = (TextView) findViewById(R.id.ic_edit_name);
            emailLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            nameLine.setVisibility(View.GONE);
            emailLine.setVisibility(View.GONE);
            empty_name.setVisibility(View.GONE);
            empty_edit.setVisibility(View.GONE);

        }
        // The picture is loaded again on every resume, with the view and its progress bar passed
        // together.
        ImageLoader imageLoader = new ImageLoader(ProfileActivity.this, dimenInPixel, dimenInPixel, true, R.color.White);
        imageLoader.displayImage(new CustomClasses.PbAndImage(Image, LoadingBar));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The log-out helper is told to dismiss its dialog whenever the screen stops.
        logOutClass.DismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left open (on rotation it is made again from the saved state) goes with the screen.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The image name is saved in every case, whether or not a dialog is open.
        bundle.putString("fileName", img_name);
        // Only an open dialog's kind is written. With dialogType 0 no key is stored, and restore
        // reopens nothing. The text is read from the live dialog, so dialog must be the one made
        // for that type.
        if (dialogType == 1) {
            bundle.putInt("dialogType", dialogType);
            bundle.putString("NewName", ((EditText) dialog.findViewById(R.id.ET_Name)).getText().toString());
        } else if (dialogType == 2) {
            bundle.putInt("dialogType", dialogType);
            bundle.putString("NewPassword", ((EditText) dialog.findViewById(R.id.ET_New_Password)).getText().toString());
            bundle.putString("OldPassword", ((EditText) dialog.findViewById(R.id.ET_Old_Password)).getText().toString());
            bundle.putString("ReplyPassword", ((EditText) dialog.findViewById(R.id.ET_Reply_Password)).getText().toString());
        } else if (dialogType == 3) {
            bundle.putInt("dialogType", dialogType);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the image request is handled; a cancelled pick changes
        // nothing.
        if (Keys.SELECT_IMAGE_CODE == requestCode && resultCode == RESULT_OK) {
            try {
                // The camera or gallery result becomes a URI and is kept in ImageURI, so it can be
                // drawn once the server confirms. It is then resolved to a file path for the
                // upload.
                ImageURI = images.closeImageIntent(ProfileActivity.this, data, img_name);
                String picPath = images.UriToPath(ProfileActivity.this, ImageURI, data);
                File file = new File(picPath);

                // The upload gets this activity and the shared loading dialog. BindInterfaces(int,
                // LoadingDialog) below takes an image number and continues with the server update.
                new UploadImageTask(ProfileActivity.this, file, mLoadingDialog).execute();
            } catch (Exception ex) {
                // Any failure along the way, such as a null URI or path, ends in a generic error
                // toast.
                ex.printStackTrace();
                Toast.makeText(ProfileActivity.this, "حدث خطأ ما برجاء المحاولة فى وقت لاحق", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveName:
                // The typed name is kept in NewName, so the reply handler can apply it once the
                // server confirms.
                NewName = ((EditText) dialog.findViewById(R.id.ET_Name)).getText().toString();

                // The handler gets RestAPI's class name, the method name and its parameter types.
                // Name_Params must line up with Name_Classes position by position: user id, name,
                // notification id.
                Class[] Name_Classes = {int.class, String.class, int.class};
                Object[] Name_Params = {UserID, NewName, UNID};
                new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateName", Name_Classes, this, mLoadingDialog, Keys.KEY_UPDATE_NAME).execute(Name_Params);
                // The dialog closes and dialogType resets before any reply comes, so a recreation
                // from here on does not reopen it.
                dialog.dismiss();
                dialogType = 0;
                break;
            case R.id.btnSavePassword:
                OldPassword = ((EditText) dialog.findViewById(R.id.ET_Old_Password)).getText().toString();
                NewPassword = ((EditText) dialog.findViewById(R.id.ET_New_Password)).getText().toString();
                ReplyPassword = ((EditText) dialog.findViewById(R.id.ET_Reply_Password)).getText().toString();
                // Checks run in order: every field filled, old password matching, new password at
                // least 8 characters, then new and repeat equal. The first failure shows a toast
                // and keeps the dialog open; a 7-character password that matches its repeat still
                // stops at the length check.
                if (!OldPassword.equals("") && !NewPassword.equals("") && !ReplyPassword.equals("")) {
                    // The typed old password is compared with the value saved under Key_Password,
                    // which holds the hashed form after a change.
                    if (!User.passwordMatches(OldPassword, Prefs.getPreferences(R.string.Key_Password, ""))) {
                        Toast.makeText(ProfileActivity.this, "كلمة المرور القديمة غير صحيحة", Toast.LENGTH_LONG).show();

                    } else if (NewPassword.length() < 8) {
                        Toast.makeText(ProfileActivity.this, "كلمة المرور اقل من 8 أحرف", Toast.LENGTH_LONG).show();
                    } else if (!NewPassword.equals(ReplyPassword)) {
                        Toast.makeText(ProfileActivity.this, "كلمة المرور غير متطابقة", Toast.LENGTH_LONG).show();
                    } else {
                        Class[] Pass_Classes = {int.class, String.class, String.class};
                        Object[] Pass_Params = {UserID, OldPassword, NewPassword};
                        // The old and new passwords go to the server as typed; the local copy is
                        // hashed only after success.
                        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdatePassword", Pass_Classes, this, mLoadingDialog, Keys.KEY_UPDATE_PASSWORD).execute(Pass_Params);
                        dialog.dismiss();
                        dialogType = 0;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "من فضلك املأ جميع البيانات", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btnCancel:
                dialog.dismiss();
                dialogType = 0;
                break;
            case R.id.ic_edit_name:
                // Editing opens only while the stored connectivity flag is true; it counts as true
                // when unset.
                if (Prefs.getPreferences(R.string.InternetIsConnected, true))
                    createNameDialog();
                else
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_edit_username), Toast.LENGTH_LONG).show();
                break;
            case R.id.ic_edit_password:
                if (Prefs.getPreferences(R.string.InternetIsConnected, true))
                    createPasswordDialog();
                else
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_edit_userpassword), Toast.LENGTH_LONG).show();
                break;
            case R.id.IV_UserImage:
                if (Prefs.getPreferences(R.string.InternetIsConnected, true)) {
                    // A fresh name, img_ plus the current milliseconds plus .jpg, so each pick
                    // writes to its own file.
                    img_name = "img_" + System.currentTimeMillis() + ".jpg";
                    // The result returns to onActivityResult under SELECT_IMAGE_CODE.
                    images.getImageSource(ProfileActivity.this, Keys.SELECT_IMAGE_CODE, img_name);
                } else
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_edit_userimagee), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void createNameDialog() {
        // dialogType is set first, so onSaveInstanceState knows what to store. The field starts
        // with the saved name, which a restore then overwrites with the typed text.
        dialogType = 1;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_name_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
        ((EditText) dialog.findViewById(R.id.ET_Name)).setText(Prefs.getPreferences(R.string.Key_Name, ""));
        // Both buttons go to this activity's onClick, which tells them apart by id.
        dialog.findViewById(R.id.btnSaveName).setOnClickListener(this);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        dialog.show();
    }

    private void createPasswordDialog() {
        dialogType = 2;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_password_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
        // Unlike the name dialog, the password dialog is stretched to the full width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.btnSavePassword).setOnClickListener(this);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        dialog.show();
    }

    private void createSingOutDialog() {
        dialogType = 3;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.panel2_normal));
        // The buttons here have their own anonymous listeners, so they do not go through onClick.
        dialog.show();
        TextView txtTitle = ((TextView) dialog.findViewById(R.id.txtTitle));
        txtTitle.setText("هل تود فعلا تسجيل الخروج من التطبيق؟");
        dialog.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogType = 0;
                // Yes resets dialogType and hands the sign-out to LogOutClass; this listener does
                // not dismiss the dialog.
                logOutClass.confirmLogOut();
            }
        });
        dialog.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogType = 0;
                dialog.dismiss();
            }
        });
    }

    /**
     * These interface variants have empty bodies and do nothing on this screen.
     */
    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int RequestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int RequestKey) {

    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int RequestKey) {

    }

    @Override
    public void BindInterfaces() {

    }

    /**
     * Receives the server's JSON reply for name, password and image updates, told apart by
     * RequestKey.
     */
    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int RequestKey) {
        try {
            // The loading dialog is closed first, whatever the reply holds.
            loadingDialog.closeLoadingDialog();
            if (null != Item && ((JSONObject) Item).getString("Successful").equals("true")) {

                // Value is the server's last-update stamp. 0 and -1 count as failure and only show
                // a toast, while any other value, for example 42, is stored on the user row with
                // the changed field.
                int lastupdate = ((JSONObject) Item).getInt("Value");
                if (lastupdate != 0 && lastupdate != -1) {
                    // The user row is read here and written back once by DB.updateUser after the
                    // switch, so all three cases share one save.
                    User u = DB.getUser(UserID);
                    u.setLastupdate(lastupdate);
                    switch (RequestKey) {
                        case Keys.KEY_UPDATE_NAME:
                            u.setName(NewName);
                            Prefs.savePreferences(R.string.Key_Name, NewName);
                            Name.setText(NewName);

                            break;
                        case Keys.KEY_UPDATE_PASSWORD:
                            // The password is stored hashed in the row, in preferences and in the
                            // view text, so later passwordMatches checks compare against the hash.
                            u.setPassword(User.hashPassword(NewPassword));
                            Prefs.savePreferences(R.string.Key_Password, u.getPassword());
                            Password.setText(u.getPassword());
                            break;
                        case Keys.KEY_UPDATE_IMAGE:
                            u.setImage(NewImage);
                            Prefs.savePreferences(R.string.Key_Image, NewImage);
                            Image.setTag(NewImage);
                            // The new picture is drawn from the local URI saved in
                            // onActivityResult, scaled to a dimenInPixel square, not fetched from
                            // NewImage.
                            Bitmap bitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), ImageURI), dimenInPixel, dimenInPixel, false);
                            Image.setBackground(new CircleDrawable(this, bitmap, true, R.color.White));
                            break;
                    }
                    DB.updateUser(u);

                } else
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            } else {
                // A null reply shows the no-internet toast only when the global flag says the
                // network is down; other failed replies pass silently.
                if (null == Item && !StaticValues.internetIsAvailable)
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A missing Successful or Value key, or an Item that is not a JSONObject, ends in the
            // invalid-request toast.
            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void BindInterfaces(int imgNum, LoadingDialog loadingDialog) {
        // A non-positive number means the upload failed. The loading dialog is closed here,
        // because no later request will close it.
        if (imgNum <= 0) {
            loadingDialog.closeLoadingDialog();
            Toast.makeText(ProfileActivity.this, "تعذر رفع الصورة حاول مرة أخرى ... ", Toast.LENGTH_LONG).show();
        } else {
            // The URL is built from the number; for example, 7 gives BaseUrl + Images/user_7.png.
            // It is kept in NewImage for the reply handler.
            NewImage = RestAPI.BaseUrl + "Images/user_" + imgNum + ".png";
            Class[] Img_Classes = {int.class, String.class, int.class};
            Object[] Img_Params = {UserID, NewImage, UNID};
            // The same loading dialog is passed on, so it stays up until the UpdateImage reply
            // closes it.
            new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "UpdateImage", Img_Classes, this, loadingDialog, Keys.KEY_UPDATE_IMAGE).execute(Img_Params);
        }
    }

    /**
     * Takes a View, as a click handler does, and only opens the sign-out confirmation.
     */
    public void SignOut(View view) {

        createSingOutDialog();
    }
}
