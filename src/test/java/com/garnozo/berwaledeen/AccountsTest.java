/*
 * Robolectric tests drive the account screens by calling their click handlers directly and
 * checking the results. Activities started for a result are built by hand from the intent the
 * caller started, and their result is handed back with receiveResult. Permission screens, the
 * photo picker and the Facebook and Google login screens are answered the same way. Each test then
 * checks toasts, the SharedPrefs entries, the DatabaseHandler rows, the alarms, or the intents
 * that were started. Preferences, the database and the latest toast are shared state across the
 * steps of a test, so the steps run in a fixed order.
 */
package com.garnozo.berwaledeen;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register, sign in, retrieve the password, Facebook and Google login, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends BackendTest {

    /**
     * Resource strings are resolved through the test application, so the checks follow the app's
     * own texts.
     */
    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * An absent key reads as "", like a key saved as "". The logged-out checks rely on both
     * looking the same.
     */
    static String pref(int key) {
        return new SharedPrefs(RuntimeEnvironment.getApplication()).getPreferences(key, "");
    }

    /**
     * Server-backed answers arrive from background work, so this polls until the latest toast
     * shows that text.
     */
    static void waitToast(int res) {
        waitFor(() -> text(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    static LoginActivity login() {
        // setup() runs create, start and resume, so the activity is ready for its click handlers.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A real picture of one colour. */
    static File picture(int color) throws Exception {
        // The colour is part of the file name, so pictures of different colours do not overwrite
        // one another. Color.RED is -65536, which gives photo-65536.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the system's permission screen the app has just opened; permissions allowed before stay allowed. */
    static void answer(Activity activity, boolean allow) {
        // Robolectric records a permission request as a started activity; getNextStartedActivity
        // takes it off the queue.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        String[] names = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The results are read back from the current grants. Refusing a request for camera and
        // storage with storage already granted gives {DENIED, GRANTED}.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++)
            results[i] = activity.checkSelfPermission(names[i]);
        // Delivering this result runs the activity's onRequestPermissionsResult with the request
        // code it used.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** After a tap on the photo: camera (0) or gallery (1); the permissions asked for are allowed, or (refuse) refused once, then Yes and allowed. */
    static Intent source(Activity activity, int source, boolean refuse) {
        // The provider is registered before the click, so the camera intent's file scan finds it.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        // Item 0 is the camera and item 1 the gallery, in the order of Images.getImageSource's
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        if (refuse) {
            answer(activity, false);
            // Yes in the app's dialog makes it ask for the permissions again.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        }
        // peek leaves the queue untouched. When the permissions were already granted, no request
        // is pending and this step is skipped.
        if (shadowOf(activity).peekNextStartedActivity().hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
            answer(activity, true);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The picker intent must be the one the chosen source opens.
        assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
        return asked;
    }

    /** The picker's answer: the gallery hands the file back, the camera writes its photo where it was asked to. */
    static void picked(Activity activity, Intent asked, File file) throws Exception {
        // Only the camera intent carries EXTRA_OUTPUT, the Uri.fromFile that takePhotoByCamera put
        // there.
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null)
            Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A camera result has no data, so closeImageIntent falls back to the photo file. A gallery
        // result has a file Uri, which UriToPath returns as its path.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** The media store's file scan, which the framework asks for a camera intent naming a file (targetSdk 23). */
    public static class MediaScan extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            // The call answers with the scanned file's Uri under EXTRA_STREAM.
            Bundle out = new Bundle(); out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))); return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The query answers null, so the provider offers no rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static RegisterActivity openRegister(LoginActivity login) {
        // The view argument is not used, so null is passed. peek leaves the register intent
        // queued, so the caller can take it later to route the result back.
        login.loginByBerWaldek(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).peekNextStartedActivity()).setup().get();
        // Browse opens the camera or gallery choice that source then answers.
        register.Browse(null);
        return register;
    }

    static void fill(RegisterActivity register, String name, String email, String password, String reply) {
        register.ETName.setText(name);
        register.ETEmail.setText(email);
        register.ETPassword.setText(password);
        register.ETPasswordReply.setText(reply);
        // SaveAccount checks the fields and either shows a toast or goes to the server.
        register.SaveAccount(null);
    }

    /** Ends the Facebook or Google login that LoginActivity started; returns the TasksActivity opened. */
    static TasksActivity socialLogin(LoginActivity login, Class<? extends Activity> screen) {
        // getNext takes the social login intent off the queue, so the TasksActivity intent is next
        // at the end.
        Intent toSocial = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), toSocial.getComponent().getClassName());
        Activity social = Robolectric.buildActivity(screen, toSocial).setup().get();
        // The login screen finishes only after its background work, so the test waits for it.
        waitFor(social::isFinishing);
        // The screen's result goes back to LoginActivity as the answer to its
        // startActivityForResult.
        shadowOf(login).receiveResult(toSocial, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
        waitFor(login::isFinishing);
        // The TasksActivity is built from the exact intent LoginActivity started, so it gets the
        // same extras.
        return Robolectric.buildActivity(TasksActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    static TasksActivity facebookLogin() {
        LoginActivity login = login();
        login.loginByFaceBook(null);
        return socialLogin(login, FacebookLoginActivity.class);
    }

    @Test
    public void registerStoresTheUserSyncsAndOpensTasks() throws Exception {
        // The friend account and the matching phone contact let the contact sync find a registered
        // user.
        int friend = account("خالد", "khaled@example.com", "password9");
        TestContacts.add("خالد", "0500000001", "khaled@example.com");
        LoginActivity login = login();
        RegisterActivity register = openRegister(login);
        // This takes the register intent that openRegister only peeked at.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        picked(register, source(register, 0, false), picture(Color.RED)); // from the camera
        fill(register, "سارة", "sara@example.com", "password1", "password1");
        waitFor(register::isFinishing);
        // LoginActivity must receive the register screen's result before it finishes and opens
        // tasks.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());

        assertTrue(login.isFinishing());
        assertEquals(TasksActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The app's own accounts are stored as "3"; Facebook is "1" and Google "2" in the later
        // tests.
        assertEquals("3", pref(R.string.Key_SocialMediaID));
        DatabaseHandler db = new DatabaseHandler(login);
        User user = db.getUser(Integer.parseInt(pref(R.string.Key_UserID)));
        assertEquals("سارة", user.getName());
        // The uploaded photo is stored as a server address under BaseUrl.
        assertEquals(RestAPI.BaseUrl + "Images/user_1.png", user.getImage());
        // The password is not kept in plain text; only passwordMatches can tell it.
        assertTrue(User.passwordMatches("password1", user.getPassword())); // kept hashed
        assertTrue(User.passwordMatches("password1", pref(R.string.Key_Password)));
        assertEquals(5, db.getAllTaskServices().size()); // key 7
        assertEquals(friend, db.getAllFriendContact().get(0).getUserID()); // key 8
    }

    @Test
    public void registerAndSignInRefuseEachWrongField() throws Exception {
        RegisterActivity register = openRegister(login());
        fill(register, "س", "a@b.co", "password1", "password1");
        // The picture is checked before the other fields, so it is the first fault reported.
        assertEquals(text(R.string.invalid_empty_userimg), ShadowToast.getTextOfLatestToast());
        picked(register, source(register, 1, true), picture(Color.RED)); // the gallery, after its permission was refused once
        // Each case breaks one field and leaves the rest valid, in the order the checks run. Each
        // must give its own message.
        String[][] cases = {{"", "a@b.co", "password1", "password1"}, {"س", "", "password1", "password1"}, {"س", "a@", "password1", "password1"},
                {"س", "a@b.co", "", ""}, {"س", "a@b.co", "pass1", "pass1"}, {"س", "a@b.co", "password1", "password2"}};
        int[] messages = {R.string.invalid_empty_username, R.string.invalid_empty_email, R.string.invalid_email,
                R.string.invalid_empty_password, R.string.invalid_password_length, R.string.invalid_password_reply};
        for (int i = 0; i < cases.length; i++) {
            fill(register, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            assertEquals(text(messages[i]), ShadowToast.getTextOfLatestToast());
        }

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        cases = new String[][]{{"", ""}, {"", "password1"}, {"a@", "password1"}, {"a@b.co", ""}};
        messages = new int[]{R.string.invalid_empty_fields, R.string.invalid_empty_email, R.string.invalid_email, R.string.invalid_empty_password};
        for (int i = 0; i < cases.length; i++) {
            signIn.ETEmail.setText(cases[i][0]);
            signIn.ETPassword.setText(cases[i][1]);
            signIn.SignIn(null);
            assertEquals(text(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // settle lets any pending work run, so the activities are seen not to have finished.
        settle();
        assertFalse(register.isFinishing() || signIn.isFinishing());
    }

    @Test
    public void signInFillsTheLocalDataAndOpensTasks() throws Exception {
        int id = account("علي", "ali@example.com", "password1");
        // The grand is made on the server before sign-in, so its arrival in the local database
        // shows that sync ran.
        int grand = new RestAPI().AddGrand("فاطمة", "أم", "1950/1/1", id, "", 0, 0).getJSONObject("Value").getInt("GD");
        Activity tasks = signIn("ali@example.com", "password1");
        assertEquals(String.valueOf(id), pref(R.string.Key_UserID));
        assertEquals("علي", pref(R.string.Key_Name));
        DatabaseHandler db = new DatabaseHandler(tasks);
        assertEquals("فاطمة", db.getGrand(grand).getName());
        assertEquals(id, db.getGrandGroupMember(grand, id).getUserId());
    }

    @Test
    public void retrievePasswordMailsItToTheAddress() throws Exception {
        account("علي", "ali@example.com", "password1");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.ETEmail.setText("ali@example.com");
        signIn.RetrievePassword(null);
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // createChooser wraps the mail intent in EXTRA_INTENT, and the test takes it from there.
        Intent mail = shadowOf(signIn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"ali@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("password1", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theServerRefusesATakenEmailAWrongPasswordAndAnUnknownEmail() throws Exception {
        account("علي", "ali@example.com", "password1");
        RegisterActivity register = openRegister(login());
        picked(register, source(register, 0, true), picture(Color.RED)); // the camera, after its permissions were refused once
        // The address differs only in case, yet the server refuses it as taken.
        fill(register, "علي", "Ali@example.com", "password2", "password2");
        waitToast(R.string.invalid_registered_user);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.ETEmail.setText("ali@example.com");
        signIn.ETPassword.setText("password2");
        signIn.SignIn(null);
        waitToast(R.string.invalid_user);
        // Without the reset, the earlier invalid_user toast would pass the next wait before
        // RetrievePassword answers.
        ShadowToast.reset();
        signIn.ETEmail.setText("nobody@example.com");
        signIn.RetrievePassword(null);
        waitToast(R.string.invalid_user);
        assertFalse(register.isFinishing() || signIn.isFinishing());
        assertEquals("", pref(R.string.Key_UserID));

        // After serverError, the register call must end in invalid_request with the loading dialog
        // closed and nobody stored.
        serverError("/api/");
        fill(register, "علي", "ali2@example.com", "password2", "password2");
        waitToast(R.string.invalid_request);
        assertFalse(register.mLoadingDialog.isShowing());
        assertEquals("", pref(R.string.Key_UserID));
    }

    @Test
    public void firstFacebookLoginMakesTheUserAfterTheContactsPermission() {
        // READ_CONTACTS starts refused, so the Facebook login must ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CONTACTS);
        LoginActivity login = login();
        login.loginByFaceBook(null);
        // The contacts permission is asked before the Facebook screen opens.
        assertEquals(READ_CONTACTS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        answer(login, true);
        TasksActivity tasks = socialLogin(login, FacebookLoginActivity.class);

        assertEquals("1", pref(R.string.Key_SocialMediaID));
        assertEquals("facebook.user@example.com", pref(R.string.Key_Email));
        DatabaseHandler db = new DatabaseHandler(tasks);
        User user = db.getUser(Integer.parseInt(pref(R.string.Key_UserID)));
        assertEquals("مستخدم فيسبوك", user.getName());
        assertEquals(1, user.getSocialMediaId());
        assertEquals(5, db.getAllTaskServices().size());
    }

    @Test
    public void googleLoginFindsTheAccountAndSyncsAll() throws Exception {
        // The account is made with SocialMediaID 2, so the Google login finds it instead of making
        // a new one.
        int id = new RestAPI().Register("مستخدم جوجل", "google.user@example.com", "", "g-1001", 2, "").getJSONArray("Value").getInt(0);
        int grand = new RestAPI().AddGrand("فاطمة", "أم", "1950/1/1", id, "", 0, 0).getJSONObject("Value").getInt("GD");
        LoginActivity login = login();
        login.loginByGoogle(null);
        TasksActivity tasks = socialLogin(login, GoogleLoginActivity.class);

        assertEquals(String.valueOf(id), pref(R.string.Key_UserID));
        assertEquals("2", pref(R.string.Key_SocialMediaID));
        assertEquals("مستخدم جوجل", pref(R.string.Key_Name));
        assertEquals("google.user@example.com", pref(R.string.Key_Email));
        // The grand made on the server shows that the Google login also synced.
        assertEquals("فاطمة", new DatabaseHandler(tasks).getGrand(grand).getName());
    }

    @Test
    public void googleLoginGoesOnAfterContactsAreRefusedOnceThenAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CONTACTS);
        LoginActivity login = login();
        login.loginByGoogle(null);
        // After one refusal, the app shows its own contact_first_deny dialog instead of stopping.
        answer(login, false);
        assertEquals(text(R.string.contact_first_deny), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Yes leads to a second request, and allowing it continues to the Google screen.
        answer(login, true);
        assertEquals(GoogleLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAsksThenClearsEverything() {
        TasksActivity tasks = facebookLogin();
        AlarmManager alarms = (AlarmManager) tasks.getSystemService(Context.ALARM_SERVICE);
        // Login must leave alarms scheduled, so that logout can be seen to cancel them.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        String id = pref(R.string.Key_UserID);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("مستخدم فيسبوك", profile.Name.getText().toString()); // and no e-mail, password or name editing
        // A Facebook account has no e-mail or password here, so these views are hidden.
        for (int view : new int[]{R.id.profile_email_layout, R.id.profile_password_layout, R.id.ic_edit_name})
            assertEquals(View.GONE, profile.findViewById(view).getVisibility());
        profile.SignOut(null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the user id and the database.
        confirm.findViewById(R.id.btnNo).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(id, pref(R.string.Key_UserID));
        assertTrue(tasks.getDatabasePath("BerWaledeen").exists());

        ((ListView) tasks.findViewById(R.id.list_slidermenu)).performItemClick(null, 7, 7);
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("هل تود فعلا تسجيل الخروج من التطبيق؟", ((TextView) confirm.findViewById(R.id.txtTitle)).getText().toString());
        confirm.findViewById(R.id.btnYes).performClick();
        // Logout finishes in background work, so settle waits before the checks.
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tasks.isFinishing());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("", pref(R.string.Key_UserID));
        assertEquals("", pref(R.string.Key_SocialMediaID));
        // Logout deletes the local database file itself, not only its rows.
        assertFalse(tasks.getDatabasePath("BerWaledeen").exists());
        // The Facebook session is closed as part of logout.
        assertTrue(Session.getActiveSession().isClosed());
    }
}
