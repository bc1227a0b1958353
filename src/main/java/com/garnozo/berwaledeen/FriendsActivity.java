/*
 * Hosts a three-page friends screen and feeds web-service replies into the local database and its
 * pages. onCreate builds the pager adapter, opens on page 1, applies the app font to the tab
 * labels, starts a contact sync and, from Android M on, asks for storage write permission. Server
 * replies arrive through the BindInterfaces overloads, which check the Successful flag and the
 * request key, write friend requests or friendships through DatabaseHandler, show a toast, close
 * the loading dialog and refresh the affected page by calling its lifecycle method. Pages are
 * addressed by position: 0 invitations, 1 requests, 2 friends.
 */
package com.garnozo.berwaledeen;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.FriendsPagerAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.BroadcastReceivers.UpdateUIReceiver;
import com.garnozo.berwaledeen.Fragments.FriendInvitationsFragment;
import com.garnozo.berwaledeen.Fragments.FriendRequestsFragment;
import com.garnozo.berwaledeen.Fragments.FriendsFragment;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendRequest;
import com.garnozo.berwaledeen.SqliteManager.ServerLastupdate;
import com.garnozo.berwaledeen.SqliteManager.UserFriends;
import com.garnozo.berwaledeen.Tools.InterfaceUIUpdate;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.SyncData;
import com.garnozo.berwaledeen.Tools.UIHelper;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FriendsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, InterfacesBindTasks, InterfaceUIUpdate
{
    /**
     * Created in onCreate. Every page refresh below fetches the page from it by position and casts
     * it to that page's fragment type.
     */
    FriendsPagerAdapter friendsPagerAdapter;
    @InjectView(R.id.pager)
    public ViewPager Pager;
    @InjectView(R.id.pager_title_strip)
    public PagerTabStrip TabStrip;
    SharedPrefs Prefs;
    LoadingDialog mloadingDialog;
    SyncData syncData;
    DatabaseHandler DB;
    /**
     * Parsed from preferences, with -1 as the default when no id is stored. parseInt throws if the
     * stored text is not a number.
     */
    int UserID;
    /**
     * Index of the page last selected. It starts at 1, so the pager opens on the requests page,
     * and onPageSelected keeps it current for UpdateUI.
     */
    int SelectedTab = 1;
    /**
     * Null whenever no receiver is registered. onResume and onStop test it so that their register
     * and unregister calls stay paired.
     */
    UpdateUIReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        new ActionBar(this,getResources().getString(R.string.friends_activity),"",true);
        // Must run after setContentView so Pager and TabStrip can be found in the inflated layout,
        // and before either is used below.
        ButterKnife.inject(this);
        Prefs = new SharedPrefs(this);
        DB = new DatabaseHandler(this);
        mloadingDialog = new LoadingDialog(this);
        syncData = new SyncData(this);
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        Prefs.savePreferences(R.string.selected_tab_friends, "");
        friendsPagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager(), this);
        Pager.setAdapter(friendsPagerAdapter);
        Pager.setCurrentItem(SelectedTab);

        // Attached after setCurrentItem, so the initial page does not pass through onPageSelected;
        // SelectedTab already holds it.
        Pager.setOnPageChangeListener(this);
        // Only TextView children of the strip get the app font; any other child is left untouched.
        for (int i = 0; i < TabStrip.getChildCount(); i++)
        {
            View nextChild = TabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                UIHelper.setTextLabelFont(this,textViewToConvert);
            }
        }

        // The first BindInterfaces overload acts on replies that carry this key.
        syncData.syncContacts(Keys.KEY_SYNC_FRIENDCONTACT);

        // Runtime permission checks exist only from Android M. The user's answer comes back
        // through onRequestPermissionsResult with the same request code.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            }
        }

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // onStop unregisters; avoid registering a second receiver when resuming without a stop
        if (receiver == null)
        {
            receiver = new UpdateUIReceiver(this);
            // Listens for the app's new-data broadcast only while the activity is between onResume
            // and onStop.
            registerReceiver(receiver, new IntentFilter("com.garnozo.berwaledeen.action.NEW_DATA_RECEIVED"));
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Nulling the field after unregistering lets the next onResume register a fresh receiver.
        // Unregistering the same receiver twice would throw IllegalArgumentException.
        if (receiver != null )
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case Keys.PERMISSIONS_WRITE_EXTERNAL_STORAGE:
            {
                // An empty result array is treated as a denial. On a grant, the friends page (2)
                // and the requests page (1) have their lifecycle methods re-run.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    ((FriendsFragment) friendsPagerAdapter.getFragment(2)).onResume();
                    ((FriendRequestsFragment) friendsPagerAdapter.getFragment(1)).onStart();
                }
                else
                {
                    // The denial toast appears only while the flag still holds its default of
                    // true. The flag is cleared after any answer, granted or not, so later denials
                    // stay silent.
                    if(Prefs.getPreferences(R.string.IsFirstToWriteMemory, true)) {
                        Toast.makeText(this, getResources().getString(R.string.friendsProfiles_first_deny), Toast.LENGTH_LONG).show();
                    }
                }
                Prefs.savePreferences(R.string.IsFirstToWriteMemory, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position)
    {
        // Recorded so that UpdateUI can choose which pages to refresh.
        SelectedTab = position;
        TabStrip.setTabIndicatorColorResource(R.color.Black);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog, int requestKey)
    {
        try
        {
            // Acts only on a successful contact-sync reply; any other key or flag is ignored. A
            // non-JSONObject Item or a missing Successful field throws and ends up in the catch.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_SYNC_FRIENDCONTACT)
            {
                // Hands the reply to SyncData, then re-runs onStart on the invitations page (0).
                syncData.getContactsResponse(Item,null);
                ((FriendInvitationsFragment) friendsPagerAdapter.getFragment(0)).onStart();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (loadingDialog != null)
                loadingDialog.closeLoadingDialog();
        }
    }

    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {}

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey)
    {
        try
        {
            // Handles the reply to sending a friend request. Value carries the request row, and
            // its FRD field is the row id.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_SEND_FRIEND_REQUEST)
            {
                JSONObject friendRequest = ((JSONObject) Item).getJSONObject("Value");

                // Upserts by FRD: it inserts when no local row has that id and otherwise
                // overwrites the row with the server's copy, so repeated replies do not create
                // duplicates.
                FriendRequest FR = DB.getFriendRequest(friendRequest.getInt("FRD"));
                if(FR == null)
                {
                    DB.addFriendRequest(new FriendRequest(
                            friendRequest.getInt("FRD"),
                            friendRequest.getInt("UD"),
                            friendRequest.getInt("FD"),
                            friendRequest.getInt("RSD"),
                            friendRequest.getInt("up")));
                }
                else
                {
                    DB.updateFriendRequest(new FriendRequest(
                            friendRequest.getInt("FRD"),
                            friendRequest.getInt("UD"),
                            friendRequest.getInt("FD"),
                            friendRequest.getInt("RSD"),
                            friendRequest.getInt("up")));
                }
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();

                Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
                ((FriendInvitationsFragment) friendsPagerAdapter.getFragment(0)).onStart();
            }
            else
            {
                // A null Item, a false flag or any other request key all end here with the
                // invalid-request toast.
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // JSON errors, such as a missing Value object or field, end the same way as a refused
            // request.
            if (loadingDialog != null)
                loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey)
    {
        try
        {
            // Dispatches on the request key. Each branch needs a non-null Item whose Successful
            // flag is "true".
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ACCEPT_REQUEST)
            {
                JSONObject userFriend = ((JSONObject) Item).getJSONObject("Value");

                // Marks the stored request between these two users as accepted before the
                // friendship row is added.
                DB.updateFriendRequest(userFriend.getInt("UD"),userFriend.getInt("FD"),Values.REQUEST_STATUS_ACCEPTED);

                // Adds the friendship only if UFD is not stored yet. When it already exists,
                // nothing is written, no toast shows and the row stays, but the dialog is still
                // closed below.
                if(DB.getUserFriends(userFriend.getInt("UFD")) == null)
                {
                    DB.addUserFriends(new UserFriends(
                            userFriend.getInt("UFD"),
                            userFriend.getInt("UD"),
                            userFriend.getInt("FD"),
                            userFriend.getInt("Dt"),
                            userFriend.getInt("up")));

                    // Stores the reply's up value as the last server update for the friends table.
                    DB.updateServerLastupdate(new ServerLastupdate(
                            Values.USERFRIENDS_TABLE, userFriend.getInt("up")));

                    // Then clears the TableLayout of the row that triggered the request and
                    // re-runs onResume on the friends page (2).
                    Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
                    ((TableLayout) rowView).removeAllViews();
                    ((FriendsFragment) friendsPagerAdapter.getFragment(2)).onResume();
                }
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();
            }
            else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_REFUSE_REQUEST)
            {
                // Overwrites the stored request with the server's copy, which carries its new
                // status. Only an update is called here; there is no lookup or insert.
                JSONObject friendRequest = ((JSONObject) Item).getJSONObject("Value");
                DB.updateFriendRequest(new FriendRequest(
                        friendRequest.getInt("FRD"),
                        friendRequest.getInt("UD"),
                        friendRequest.getInt("FD"),
                        friendRequest.getInt("RSD"),
                        friendRequest.getInt("up")));

                Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
                ((TableLayout) rowView).removeAllViews();

                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();

                ((FriendInvitationsFragment) friendsPagerAdapter.getFragment(0)).onStart();
            }
            else if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_DELETE_FRIEND)
            {
                // Value is an array: index 0 holds the friend id, with -1 treated as failure;
                // index 1 holds the update time; index 2 holds the id of the related friend
                // request.
                JSONArray Value = ((JSONObject) Item).getJSONArray("Value");

                int friendID = Value.getInt(0);
                if(friendID == -1)
                {
                    Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                    if (loadingDialog != null)
                        loadingDialog.closeLoadingDialog();
                }
                else
                {
                    // Removes the friendship between the stored user id and friendID.
                    DB.deleteUserFriends(Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1")), friendID);

                    // A request not stored here is skipped; the next sync brings it.
                    FriendRequest FR = DB.getFriendRequest(Value.getInt(2));
                    if (FR != null)
                    {
                        // Marks the request as rejected and stamps it with the reply's update time
                        // from index 1.
                        FR.setRequestStatusId(Values.REQUEST_STATUS_REJECTED);
                        FR.setLastupdate(Value.getInt(1));
                        DB.updateFriendRequest(FR);
                    }

                    DB.updateServerLastupdate(new ServerLastupdate(
                            Values.USERFRIENDS_TABLE,Value.getInt(1)));

                    Toast.makeText(this, getResources().getString(R.string.valid_request), Toast.LENGTH_LONG).show();
                    ((TableLayout) rowView).removeAllViews();
                    ((FriendsFragment) friendsPagerAdapter.getFragment(2)).onResume();

                    if (loadingDialog != null)
                        loadingDialog.closeLoadingDialog();
                }
            }
            else if (Item == null && !StaticValues.internetIsAvailable)
            {
                Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
                if (loadingDialog != null)
                    loadingDialog.closeLoadingDialog();
            }
        }
        catch (Exception ex)
        {
            // Any JSON or cast failure, including a Value of the wrong shape for the key, closes
            // the dialog and shows the invalid-request toast.
            ex.printStackTrace();
            if (loadingDialog != null)
                loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {}

    @Override
    public void BindInterfaces() {}

    @Override
    public void UpdateUI(int itemID)
    {
        // Chooses which pages to refresh from the operation code; any other code does nothing.
        if (itemID ==Values.OP_SEND_FRIENDREQUEST)
        {
            ((FriendRequestsFragment) friendsPagerAdapter.getFragment(1)).onStart();
        }
        else if (itemID ==Values.OP_ACCEPT_FRIENDREQUEST || itemID == Values.OP_DELETE_FRIEND)
        {
            // After an accept or a delete, the friends page is refreshed whenever page 0 is not
            // selected, and the invitations page too when page 1 is. With page 0 selected, only
            // the invitations page is refreshed. For example, SelectedTab 2 refreshes just the
            // friends page, while SelectedTab 1 refreshes both.
            if (SelectedTab != 0)
            {
                ((FriendsFragment) friendsPagerAdapter.getFragment(2)).onResume();
                if (SelectedTab == 1)
                {
                    ((FriendInvitationsFragment) friendsPagerAdapter.getFragment(0)).onStart();
                }
            }
            else
            {
                ((FriendInvitationsFragment) friendsPagerAdapter.getFragment(0)).onStart();
            }
        }

    }
    @Override
    public void UpdateUI(int GrandID, boolean isDeleted, int localID) {}
}
