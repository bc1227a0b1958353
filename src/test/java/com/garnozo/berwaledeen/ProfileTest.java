/*
 * Robolectric tests that drive the profile, about and tasks screens against the server used
 * through RestAPI. Each profile test starts from profile(), which registers a user with an
 * uploaded red picture, signs in and opens ProfileActivity once that picture has loaded. The tests
 * then tap icons, fill the dialog that ShadowDialog reports as latest, and check the result in
 * three places: the shared preferences, the local DatabaseHandler and the server. The last three
 * tests build AboutActivity and TasksActivity without signing in and check the intents that the
 * drawer rows and the action bar's popup menu start. Native graphics mode gives bitmaps real
 * pixels, so shownColor can read a colour back.
 */
package com.garnozo.berwaledeen;

import static com.garnozo.berwaledeen.AccountsTest.picked;
import static com.garnozo.berwaledeen.AccountsTest.picture;
import static com.garnozo.berwaledeen.AccountsTest.pref;
import static com.garnozo.berwaledeen.AccountsTest.source;
import static com.garnozo.berwaledeen.AccountsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.User;
import com.garnozo.berwaledeen.Tools.CircleDrawable;
import com.garnozo.berwaledeen.Tools.Images;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;
import com.garnozo.berwaledeen.WebServiceHandler.UploadImageTask;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/** The profile and its changes, about, the drawer and the action bar's menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends BackendTest {
    /**
     * Server id of the user that profile() registers. Each call sets it, and later checks look
     * that user up locally and on the server with it.
     */
    int id;

    /** Signs in a user whose picture (red) is on the server, and opens the profile once the picture shows. */
    ProfileActivity profile() throws Exception {
        File red = picture(Color.RED);
        // The upload's answer, trimmed, becomes the file part of the image URL, in the same
        // "Images/user_<n>.png" form that the picture test expects later.
        String image = RestAPI.BaseUrl + "Images/user_" + new UploadImageTask(null, red, null).SendFile(red).trim() + ".png";
        // Register answers with the new user's id as the first entry of its "Value" array.
        id = new RestAPI().Register("ليلى", "layla@example.com", image, "password1", 3, "").getJSONArray("Value").getInt(0);
        signIn("layla@example.com", "password1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AccountsTest.answer(profile, true); // the storage, asked for on opening
        waitFor(() -> profile.LoadingBar.getVisibility() == View.GONE);
        return profile;
    }

    static int shownColor(ProfileActivity profile) {
        // The shown picture is the bitmap inside the CircleDrawable set as the image view's
        // background. The cast fails if any other drawable is there.
        Bitmap shown = ((CircleDrawable) profile.Image.getBackground()).getBitmap();
        // Reads the centre pixel, for example (50, 50) of a 100×100 bitmap. A picture of one flat
        // colour gives that colour back.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    static Dialog tap(ProfileActivity profile, int icon) {
        // Clicks the view inside the activity and returns the most recent dialog. If the click
        // shows none, the result is whatever dialog was shown before it.
        profile.findViewById(icon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void setText(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void profileShowsTheUser() throws Exception {
        ProfileActivity profile = profile();
        assertEquals("ليلى", profile.Name.getText().toString());
        assertEquals("layla@example.com", profile.Email.getText().toString());
        assertEquals(pref(R.string.Key_Password), profile.Password.getText().toString()); // kept hashed
        // The shown and stored value is not the plain text, yet it must still verify against the
        // password used at registration.
        assertTrue(User.passwordMatches("password1", pref(R.string.Key_Password)));
        assertEquals(Color.RED, shownColor(profile));
    }

    @Test
    public void changeNameShowsAndStoresIt() throws Exception {
        ProfileActivity profile = profile();
        Dialog dialog = tap(profile, R.id.ic_edit_name);
        setText(dialog, R.id.ET_Name, "ليلى أحمد");
        dialog.findViewById(R.id.btnSaveName).performClick();
        // The new name shows only after the save has finished, so the test polls for it before
        // reading the preference and the server.
        waitFor(() -> profile.Name.getText().toString().equals("ليلى أحمد"));
        assertEquals("ليلى أحمد", pref(R.string.Key_Name));
        // GetUsers with only the id set returns this user as the first row of "Value".
        assertEquals("ليلى أحمد", new RestAPI().GetUsers(id, 0, 0, 0, 0).getJSONArray("Value").getJSONObject(0).getString("Name"));
    }

    @Test
    public void changePasswordStoresIt() throws Exception {
        ProfileActivity profile = profile();
        Dialog dialog = tap(profile, R.id.ic_edit_password);
        setText(dialog, R.id.ET_Old_Password, "password1");
        setText(dialog, R.id.ET_New_Password, "password2");
        setText(dialog, R.id.ET_Reply_Password, "password2");
        dialog.findViewById(R.id.btnSavePassword).performClick();
        // Polls until the stored hash verifies against the new password. Only then are the field,
        // the local user row and the server sign-in compared.
        waitFor(() -> User.passwordMatches("password2", pref(R.string.Key_Password)));
        assertEquals(pref(R.string.Key_Password), profile.Password.getText().toString());
        assertTrue(User.passwordMatches("password2", new DatabaseHandler(profile).getUser(id).getPassword()));
        // Signing in on the server with the new password must give back the same id, so the change
        // reached the server too.
        assertEquals(id, new RestAPI().SignIn("layla@example.com", "password2", 3, "").getJSONArray("Value").getInt(0));
    }

    @Test
    public void nameAndPasswordChecks() throws Exception {
        ProfileActivity profile = profile();
        // With the connection flag off, tapping the name icon only shows a toast. The flag is set
        // back on before the password dialog so that only the name check sees it.
        new SharedPrefs(profile).savePreferences(R.string.InternetIsConnected, false);
        profile.findViewById(R.id.ic_edit_name).performClick();
        assertEquals(text(R.string.invalid_edit_username), ShadowToast.getTextOfLatestToast());
        new SharedPrefs(profile).savePreferences(R.string.InternetIsConnected, true);

        Dialog dialog = tap(profile, R.id.ic_edit_password);
        // Each row holds the old password, the new one, its repeat and the expected toast. The
        // rows cover an empty field, a wrong old password, a 5-character new password and a repeat
        // that differs.
        String[][] cases = {
                {"", "password2", "password2", "من فضلك املأ جميع البيانات"},
                {"password0", "password2", "password2", "كلمة المرور القديمة غير صحيحة"},
                {"password1", "pass2", "pass2", "كلمة المرور اقل من 8 أحرف"},
                {"password1", "password2", "password3", "كلمة المرور غير متطابقة"}};
        // All cases reuse one dialog. Every field is overwritten before each click, so no case
        // sees leftovers from the previous one.
        for (String[] c : cases) {
            setText(dialog, R.id.ET_Old_Password, c[0]);
            setText(dialog, R.id.ET_New_Password, c[1]);
            setText(dialog, R.id.ET_Reply_Password, c[2]);
            dialog.findViewById(R.id.btnSavePassword).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After pending work settles, nothing the rejected attempts sent may have changed the
        // stored name or password.
        settle();
        assertEquals("ليلى", pref(R.string.Key_Name));
        assertTrue(User.passwordMatches("password1", pref(R.string.Key_Password)));
    }

    @Test
    public void changePictureUploadsAndShowsIt() throws Exception {
        ProfileActivity profile = profile();
        profile.Image.performClick();
        // Tapping the picture asks for a source. The gallery entry is chosen and a blue picture
        // file is handed back as the result.
        picked(profile, source(profile, 1, false), picture(Color.BLUE)); // from the gallery
        // The expected name is the second upload of the run, after profile()'s red picture.
        String image = RestAPI.BaseUrl + "Images/user_2.png";
        waitFor(() -> pref(R.string.Key_Image).equals(image));
        assertEquals(image, profile.Image.getTag());
        assertNotEquals(Color.RED, shownColor(profile)); // the picked picture replaced the old one
        // The picture fetched back from the server must be the blue one, so the upload itself, not
        // just the screen, changed.
        assertEquals(Color.BLUE, new Images().HTTP_Request_Image(image).getPixel(0, 0));
        assertEquals(image, new DatabaseHandler(profile).getUser(id).getImage());
    }

    @Test
    public void aFailedUploadChangesNothing() throws Exception {
        ProfileActivity profile = profile();
        String image = pref(R.string.Key_Image);
        // From here the server's requests fail, so the gallery upload below must end in the
        // failure toast.
        serverError("/");
        profile.Image.performClick();
        picked(profile, source(profile, 1, false), picture(Color.BLUE));
        // Waits for any toast, then settles so that later work cannot replace it before it is
        // read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        failing.stop(0);
        assertEquals("تعذر رفع الصورة حاول مرة أخرى ... ", ShadowToast.getTextOfLatestToast());
        // Clears the toast so that the wait below sees only the camera attempt's toast, not the
        // gallery one.
        ShadowToast.reset();

        profile.Image.performClick();
        Intent camera = source(profile, 0, true); // after the camera was refused once
        picked(profile, camera, picture(Color.BLUE));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        assertEquals("تعذر رفع الصورة حاول مرة أخرى ... ", ShadowToast.getTextOfLatestToast());
        // After two failed uploads, the stored preference, the view's tag and the shown pixel all
        // still describe the original red picture.
        assertEquals(image, pref(R.string.Key_Image));
        assertEquals(image, profile.Image.getTag());
        assertEquals(Color.RED, shownColor(profile));
    }

    @Test
    public void aboutShowsItsTextsAndLogos() {
        // Built without signing in. Only the four texts and the backgrounds of the seven logo
        // views are checked.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(text(R.string.txt1), ((TextView) about.findViewById(R.id.txt1)).getText().toString());
        assertEquals(text(R.string.txt2), ((TextView) about.findViewById(R.id.txt2)).getText().toString());
        assertEquals(text(R.string.txt3), ((TextView) about.findViewById(R.id.txt3)).getText().toString());
        assertEquals(text(R.string.txt4), ((TextView) about.findViewById(R.id.txt4)).getText().toString());
        for (int logo : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.imgDawa, R.id.imgqv})
            assertNotNull(about.findViewById(logo).getBackground());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The launcher icon sits in the action bar's custom view. Clicking it should slide the
        // drawer open from the right.
        about.getActionBar().getCustomView().findViewById(R.id.iconLauncher).performClick();
        DrawerLayout drawer = about.findViewById(R.id.drawer_layout);
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.RIGHT); }); // each frame drawn moves the slide on
        ListView rows = about.findViewById(R.id.list_slidermenu);
        String[] titles = {"الرئيسية", "الأصدقاء", "إضافة كبير سن", "كبار السن", "ملفي الشخصي", "الإعدادات", "عن التطبيق", "تسجيل الخروج"};
        // Eight rows, one per title. The last row, signing out, opens a dialog instead of a
        // screen.
        assertEquals(titles.length, rows.getAdapter().getCount());
        // Seven entries. Row 0 has null because it starts only TasksActivity. Row 7 needs no entry
        // because the loop breaks before indexing it.
        Class<?>[] screens = {null, FriendsActivity.class, AddOldManActivity.class, OldMenActivity.class, ProfileActivity.class,
                SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString());
            // Emptied before each click, so the intents read below come only from that row.
            shadowOf(about).clearNextStartedActivities();
            rows.performItemClick(null, i, i);
            // The sign-out row starts nothing. Its confirmation dialog is checked after the loop.
            if (i == 7)
                break;
            if (screens[i] != null) // the latest first
                assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
            // Every row except sign-out also starts TasksActivity, either alone or together with
            // its screen.
            assertEquals(TasksActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("هل تود فعلا تسجيل الخروج من التطبيق؟", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
    }

    static Intent chosen(Activity activity) {
        // Fails unless the next started intent is a chooser. The intent offered inside the chooser
        // is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void actionMenuOpensStoreSharesAndMails() {
        Activity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        tasks.getActionBar().getCustomView().findViewById(R.id.iconAction).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
        // Shared tail of the store's market URI and its web address.
        String store = "details?id=com.garnozo.berwaledeen";

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_ber_waledeek));
        assertEquals(Uri.parse("market://" + store), shadowOf(tasks).getNextStartedActivity().getData());
        // with no store app, the store's web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + store));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(web, ShadowResolveInfo.newResolveInfo("browser", "com.browser", "com.browser.Browser"));
        // With activity checks on, Robolectric refuses to start an intent that no registered
        // activity resolves. Only the web address has a resolver, so the app must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The app-values item, under these conditions, must start the store's web page rather than
        // the market URI.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_app_values));
        assertEquals(web.getData(), shadowOf(tasks).getNextStartedActivity().getData());
        // Turned off again so that the share and mail choosers below need no resolvers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_share));
        Intent share = chosen(tasks);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.Link), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_send_email));
        Intent mail = chosen(tasks);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{text(R.string.Company_Mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject is passed as the failure message. It must include both the Android release
        // and the app's version string.
        assertTrue(subject, subject.contains(Build.VERSION.RELEASE) && subject.contains(text(R.string.versionNumber)));
    }
}
