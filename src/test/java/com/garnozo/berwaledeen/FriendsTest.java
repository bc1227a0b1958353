/*
 * Drives the friends screen under Robolectric against the local backend set up by BackendTest. The
 * other users act by calling RestAPI directly, as other devices would, and the address book is
 * seeded through TestContacts. Helpers open the screen from the drawer, lay out a tab's list so
 * its rows exist, read row texts, tap views by contact name, confirm dialogs and wait for toasts.
 * Each test checks both what the screen shows and, where it matters, what the server and the local
 * database hold afterwards. The last test swaps in a contacts provider that serves photo files.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garnozo.berwaledeen.Adapters.FriendsPagerAdapter;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.Tools.Contacts;
import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The friends screen: contacts, invitations, requests and friendships, with other users acting through the backend. */
public class FriendsTest extends BackendTest {
    /**
     * These are compared with the txtRequest text of a contact row: SENT once a request has gone
     * out, REQUEST for a contact who has an account, INVITE for one who has none, and FRIEND for
     * someone who is already a friend.
     */
    static final String SENT = "تم إرسال طلب الصداقة", REQUEST = "طلب صداقة", INVITE = "إرسال دعوة", FRIEND = "صديقك بالفعل";

    /** Opens the friends screen from the drawer of the screen given and lets its contact sync finish. */
    static FriendsActivity openFriends(Activity from) {
        ((ListView) from.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        // Drawer position 1 opens the friends screen, but other activities may have been started
        // first, so the queue is drained until the friends intent comes up.
        Intent next;
        do
            next = shadowOf(from).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(FriendsActivity.class.getName()));
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, next).setup().get();
        // Waits for the contact sync's AsyncTasks, so the tabs are filled before any assertion
        // runs.
        settle();
        return friends;
    }

    /** The list of a tab (0 invitations, 1 requests, 2 friends), laid out so that its rows exist. */
    static ListView tab(FriendsActivity friends, int tab) {
        ListView list = ((FriendsPagerAdapter) friends.Pager.getAdapter()).getFragment(tab).getView().findViewById(R.id.lstView);
        // A ListView creates child rows only after it is measured and laid out; the 4000 px height
        // makes every row in these tests a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The rows shown: the name, and after ": " the text of the view given (0 for the name alone). */
    static List<String> rows(ListView list, int text) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtFriendName);
            // Rows without a name view are skipped, for example a row whose TableLayout has been
            // emptied after accepting, refusing or deleting.
            if (name != null)
                out.add(name.getText() + (text == 0 ? "" : ": " + ((TextView) list.getChildAt(i).findViewById(text)).getText()));
        }
        return out;
    }

    /** Taps the view given in the row of that name. */
    static View tap(ListView list, String name, int view) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the displayed name exactly, and the first matching row wins; the row is
            // returned so callers can check that it was emptied.
            if (((TextView) row.findViewById(R.id.txtFriendName)).getText().toString().equals(name)) {
                row.findViewById(view).performClick();
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void confirm() {
        // Needs the latest dialog to be open and to contain btnYes, as the refuse, delete and
        // logout confirmations do.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    static void waitForToast(String text) {
        // Polls while the main looper runs, so an earlier toast with the same text would satisfy
        // it at once unless toasts are reset.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The other user sends a friend request to the e-mail given, from their own device. */
    static void request(int from, String toEmail) throws Exception {
        // The 3 matches the account kind used by account(); the reply carries Successful as the
        // string "true".
        assertEquals("true", new RestAPI().SendFriendRequest(from, toEmail, 3, 0).getString("Successful"));
    }

    /** The user accepts every pending request to them, from another device. */
    static void acceptAll(int user) throws Exception {
        JSONArray requests = new RestAPI().GetUserFriendRequests(user, 0).getJSONArray("Value");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            // FD is the receiver and RSD 3 marks a pending request (a refused one reads 2 later
            // on), so only requests still waiting for this user are accepted.
            if (r.getInt("FD") == user && r.getInt("RSD") == 3)
                new RestAPI().AcceptRequest(r.getInt("FRD"), r.getInt("UD"), user, 1, 0);
        }
    }

    static List<Integer> friendsOf(int user) throws Exception {
        JSONArray rows = new RestAPI().GetUserFriends(user, 0).getJSONObject("Value").getJSONArray("DV");
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++)
            out.add(rows.getJSONObject(i).getInt(rows.getJSONObject(i).getInt("UD") == user ? "FD" : "UD"));
        return out;
    }

    @Test
    public void friendsScreenOpensOnRequestsAndListsContactsAsUsersOrInvitable() throws Exception {
        int mona = account("Mona", "mona@example.com", "secret");
        // The account's address differs in case from the contact's, yet the contact still shows as
        // a user, so addresses are matched without regard to case.
        account("Badr", "Badr@Example.com", "secret");
        TestContacts.add("Me", "0500000001", "Mona@example.com");
        TestContacts.add("Badr", "0500000002", "badr@example.com");
        TestContacts.add("Camel", "0500000003", "camel@example.com");
        Activity tasks = signIn("mona@example.com", "secret");
        // A request stored only in the local database, whose sender 99 has no user record, must
        // not appear in the requests tab checked below.
        new DatabaseHandler(tasks).addFriendRequest(new FriendRequest(9, 99, mona, 3, 0)); // its sender's record never came
        FriendsActivity friends = openFriends(tasks);

        assertEquals(3, friends.Pager.getAdapter().getCount());
        // The pager opens on the requests tab (1), not on the invitations tab (0).
        assertEquals(1, friends.Pager.getCurrentItem());
        assertEquals(str(R.string.tab_invitations), friends.Pager.getAdapter().getPageTitle(0));
        // The "Me" contact carries Mona's own address, so it is left out of the list.
        assertEquals(List.of("Badr: " + REQUEST, "Camel: " + INVITE), rows(tab(friends, 0), R.id.txtRequest));
        assertEquals(List.of(), rows(tab(friends, 1), 0));
    }

    @Test
    public void ownContactsAreLeftOutAndFriendsOrPendingRequestsShowAsSuch() throws Exception {
        int mona = account("Mona", "mona@example.com", "secret");
        int badr = account("Badr", "badr@example.com", "secret");
        int camel = account("Camel", "camel@example.com", "secret");
        request(badr, "mona@example.com");
        acceptAll(mona);
        request(camel, "mona@example.com");
        TestContacts.add("Me", "0500000001", "Mona@example.com");
        TestContacts.add("Me at work", "0500000009", "MONA@EXAMPLE.COM");
        TestContacts.add("Badr", "0500000002", "badr@example.com");
        TestContacts.add("Camel", "0500000003", "camel@example.com");
        TestContacts.add("No mail", "0500000006", "");
        FriendsActivity friends = openFriends(signIn("mona@example.com", "secret"));

        // Both contacts carrying Mona's address in any case, and the contact without an address,
        // are left out; the pending request from Camel gets its own waiting text.
        assertEquals(List.of("Badr: " + FRIEND, "Camel: فى انتظار قبول او رفض طلب الصداقة"), rows(tab(friends, 0), R.id.txtRequest));
    }

    @Test
    public void sentRequestShowsAsSentAndReachesTheOtherUserAtTheirNextSync() throws Exception {
        int mona = account("Mona", "mona@example.com", "secret");
        account("Badr", "badr@example.com", "secret");
        int camel = account("Camel", "camel@example.com", "secret");
        TestContacts.add("Badr", "0500000002", "badr@example.com");
        TestContacts.add("Camel", "0500000003", "camel@example.com");
        FriendsActivity friends = openFriends(signIn("mona@example.com", "secret"));

        tap(tab(friends, 0), "Badr", R.id.txtRequest);
        waitForToast(str(R.string.valid_request));
        // Only the tapped row changes to SENT; Camel still shows REQUEST.
        assertEquals(List.of("Badr: " + SENT, "Camel: " + REQUEST), rows(tab(friends, 0), R.id.txtRequest));

        // Camel and Mona became friends on other devices; the server refuses a request to him
        request(camel, "mona@example.com");
        acceptAll(mona);
        // The local list still offers a request to Camel, so the tap reaches the server, which
        // refuses it; no dialog may be left open afterwards.
        tap(tab(friends, 0), "Camel", R.id.txtRequest);
        waitForToast(str(R.string.invalid_request));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Badr signs in on this device in turn, after Mona logs out from the drawer
        ((ListView) friends.findViewById(R.id.list_slidermenu)).performItemClick(null, 7, 7);
        confirm();
        FriendsActivity badrs = openFriends(signIn("badr@example.com", "secret"));
        // The request sent from this device earlier reached Badr and shows in his requests tab.
        assertEquals(List.of("Mona"), rows(tab(badrs, 1), 0));
    }

    @Test
    public void invitationsGoByEmailWithTheLink() throws Exception {
        account("Mona", "mona@example.com", "secret");
        account("Badr", "badr@example.com", "secret");
        TestContacts.add("Badr", "0500000002", "badr@example.com");
        TestContacts.add("Camel", "0500000003", "camel@example.com");
        TestContacts.add("Dana", "0500000004", "dana@example.com");
        FriendsActivity friends = openFriends(signIn("mona@example.com", "secret"));
        String link = str(R.string.Link);

        tap(tab(friends, 0), "Camel", R.id.txtRequest);
        // The started intent is a chooser that carries the mail intent in EXTRA_INTENT; the
        // address goes in BCC and the link is the whole body.
        Intent mail = shadowOf(friends).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of("camel@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));

        View page = ((FriendsPagerAdapter) friends.Pager.getAdapter()).getFragment(0).getView();
        // Pressing twice must give the same list both times: only contacts without accounts
        // (Camel, Dana), never Badr.
        for (int press = 0; press < 2; press++) {
            page.findViewById(R.id.btnInviteAllFriends).performClick();
            settle();
            mail = shadowOf(friends).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(List.of("camel@example.com", "dana@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
            assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
        }

        // Sharing sends the link without any addresses.
        page.findViewById(R.id.btnShare).performClick();
        settle();
        mail = shadowOf(friends).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void acceptingMakesFriendsAndRefusingDropsTheRequest() throws Exception {
        int mona = account("Mona", "mona@example.com", "secret");
        int badr = account("Badr", "badr@example.com", "secret");
        int camel = account("Camel", "camel@example.com", "secret");
        request(badr, "mona@example.com");
        request(camel, "mona@example.com");
        FriendsActivity friends = openFriends(signIn("mona@example.com", "secret"));
        assertEquals(List.of("Badr", "Camel"), rows(tab(friends, 1), 0));

        // Accepting empties the row instead of removing it, adds Badr to the friends tab, and on
        // the server gives Badr Mona as a friend.
        View row = tap(tab(friends, 1), "Badr", R.id.txtAccept);
        waitForToast(str(R.string.valid_request));
        assertEquals(0, ((TableLayout) row).getChildCount());
        assertEquals(List.of("Badr"), rows(tab(friends, 2), 0));
        assertEquals(List.of(mona), friendsOf(badr));

        // Clears the earlier valid_request toast, so the next wait only passes on a new one.
        ShadowToast.reset();
        row = tap(tab(friends, 1), "Camel", R.id.txtRefuse);
        confirm();
        waitForToast(str(R.string.valid_request));
        assertEquals(0, ((TableLayout) row).getChildCount());
        assertEquals(List.of(), friendsOf(camel));
        // Refusing keeps the request on the server with RSD 2 and leaves no friendship; locally no
        // request to Mona with kind 3 remains.
        assertEquals(2, new RestAPI().GetUserFriendRequests(camel, 0).getJSONArray("Value").getJSONObject(0).getInt("RSD"));
        assertEquals(List.of(), new DatabaseHandler(friends).getFriendRequest(mona, 3));
    }

    @Test
    public void friendsTabListsFiltersDeletesAndOpensGroups() throws Exception {
        int mona = account("Mona", "mona@example.com", "secret");
        int badr = account("Badr", "badr@example.com", "secret");
        int camel = account("Camel", "camel@example.com", "secret");
        request(badr, "mona@example.com");
        request(camel, "mona@example.com");
        acceptAll(mona);
        FriendsActivity friends = openFriends(signIn("mona@example.com", "secret"));
        ListView list = tab(friends, 2);
        assertEquals(List.of("Badr", "Camel"), rows(list, 0));
        // The pictures load in the background, so the image view is checked only after settling.
        settle(); // their pictures load
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgFriend).getVisibility());

        View page = ((FriendsPagerAdapter) friends.Pager.getAdapter()).getFragment(2).getView();
        ((EditText) page.findViewById(R.id.ETSearch)).setText("CA");
        settle();
        assertEquals(List.of("Camel"), rows(tab(friends, 2), 0));

        View row = tap(tab(friends, 2), "Camel", R.id.txtDeleteFriend);
        confirm();
        waitForToast(str(R.string.valid_request));
        assertEquals(0, ((TableLayout) row).getChildCount());
        // Deletion is checked on both sides: the server and the local database each keep only
        // Badr.
        assertEquals(List.of(badr), friendsOf(mona));
        assertEquals(List.of(badr), new DatabaseHandler(friends).getUserFriendsOfAUser(mona));

        ((EditText) page.findViewById(R.id.ETSearch)).setText("ca");
        settle();
        // The deleted friend no longer matches the filter, so the filtered list is empty too.
        assertEquals(List.of(), rows(tab(friends, 2), 0));
        ((EditText) page.findViewById(R.id.ETSearch)).setText("");
        settle();
        // The add-group view starts GrandActivity with the friend's id in the FriendID extra.
        tap(tab(friends, 2), "Badr", R.id.txtAddGroup);
        Intent group = shadowOf(friends).getNextStartedActivity();
        assertEquals(GrandActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(badr, group.getIntExtra("FriendID", 0));
    }

    /** The address book with an (empty) display photo for every contact; notes when the photo's file is closed. */
    public static class PhotoContacts extends TestContacts {
        /**
         * Static, because the provider instance is created by Robolectric; the test resets it
         * before each use.
         */
        static boolean closed;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each call wraps a read-only descriptor of a new, empty temporary file, whatever
                // uri is asked for.
                return new ParcelFileDescriptor(ParcelFileDescriptor.open(File.createTempFile("photo", ".png"), ParcelFileDescriptor.MODE_READ_ONLY)) {
                    @Override
                    public void close() {
                        closed = true; // the real close needs java.io opened to Robolectric
                    }
                };
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a failure to create the
                // temporary file is passed on as one.
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    @Test
    public void contactPhotoIsReadAndItsFileClosed() {
        // Replaces the TestContacts provider registered in startBackend for the contacts
        // authority.
        Robolectric.setupContentProvider(PhotoContacts.class, ContactsContract.AUTHORITY);
        PhotoContacts.closed = false;
        new Contacts().contectImageToBitMap(RuntimeEnvironment.getApplication(), "1");
        // The flag is set only by the overridden close, so this passes only if
        // contectImageToBitMap closes the descriptor it opened for contact "1".
        assertTrue(PhotoContacts.closed);
    }
}
