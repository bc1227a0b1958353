/*
 * Builds one list row per phone contact in a friend-invitations list and handles taps on those
 * rows. getView inflates a new row, Initialize finds its views and registers the adapter itself as
 * their click listener, and SetAdapter fills in the name and picks one of four action codes from
 * the local database. The code is stored as the content description of the request icon and label.
 * onClick reads it back to email an invitation, send a friend request through AsyncTaskHandler, or
 * show a toast. The view fields are overwritten by each row built, so click handling finds the
 * clicked row's views by walking up its parents.
 */
package com.garnozo.berwaledeen.Adapters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendsContacts;
import com.garnozo.berwaledeen.Tools.Emails;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.WebServiceHandler.AsyncTaskHandler;

import java.util.List;

public class FriendInvitationsAdapter extends ArrayAdapter<FriendsContacts> implements View.OnClickListener {
    private final Activity context;

    /**
     * Row view references shared by all rows; each getView call points them at the newest row, so
     * they match a given row only while SetAdapter fills it.
     */
    LinearLayout MainLayer;
    RelativeLayout FirstLayer;
    RelativeLayout SecondLayer;
    TextView imgCollapse;
    ImageView imgFriend;
    ImageView imgApplication;
    TextView imgRequest;
    TextView txtRequest;
    TextView txtFriendName;
    /**
     * The same list the superclass holds; positions stored in row tags index into it.
     */
    List<FriendsContacts> lst;
    DatabaseHandler DB;
    SharedPrefs Prefs;
    /**
     * Current user's id, read once when the adapter is built, so a later change to the stored id
     * is not seen here.
     */
    int UserID;
    Emails emails = new Emails();
    public final int SendMail = 0;
    LoadingDialog loadingDialog;
    public FriendInvitationsAdapter(Activity context, int resource, List<FriendsContacts> objects) {
        super(context, resource, objects);
        this.context = context;
        DB = new DatabaseHandler(context);
        lst = objects;
        loadingDialog = new LoadingDialog(context);
        Prefs = new SharedPrefs(context);
        // The id is kept as a string preference, hence the parse; "-1" is passed as the fallback
        // value.
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // row gets its own views and listeners; with a null root the attach flag has no effect.
        View rowView = context.getLayoutInflater().inflate(R.layout.adapter_friend_invitations, null, true);
        // With an empty list the inflated row is returned unfilled.
        if (lst.size() > 0) {
            Initialize(rowView);
            SetAdapter(position);

        }

        return rowView;
    }

    private void Initialize(View rowView) {


        imgCollapse = (TextView) rowView.findViewById(R.id.imgCollapse);
        imgFriend= (ImageView) rowView.findViewById(R.id.imgFriend);
        imgApplication = (ImageView) rowView.findViewById(R.id.imgAppliction);
        imgRequest = (TextView) rowView.findViewById(R.id.imgRequest);
        txtRequest =(TextView) rowView.findViewById(R.id.txtRequest);
        txtFriendName = (TextView) rowView.findViewById(R.id.txtFriendName);
        MainLayer = (LinearLayout) rowView.findViewById(R.id.MainLayer);
        FirstLayer = (RelativeLayout) rowView.findViewById(R.id.FirstLayer);
        SecondLayer = (RelativeLayout) rowView.findViewById(R.id.SecondLayer);
        // One adapter-wide listener serves every row; onClick tells rows apart by the clicked
        // view's parents, not by these fields.
        imgCollapse.setOnClickListener(FriendInvitationsAdapter.this);
        imgFriend.setOnClickListener(FriendInvitationsAdapter.this);
        imgApplication.setOnClickListener(FriendInvitationsAdapter.this);
        imgRequest.setOnClickListener(FriendInvitationsAdapter.this);
        txtRequest.setOnClickListener(FriendInvitationsAdapter.this);
        txtFriendName.setOnClickListener(FriendInvitationsAdapter.this);
        FirstLayer.setOnClickListener(FriendInvitationsAdapter.this);

    }

    private void SetAdapter(int position) {
        imgCollapse.setVisibility(View.VISIBLE);
        SecondLayer.setVisibility(View.GONE);
        txtFriendName.setText(lst.get(position).getName());
        // The position is kept as the name label's tag so SendMail and SendFriendRequest can find
        // the contact again from a clicked row.
        txtFriendName.setTag(position);
        // The contact email is lowercased before the lookup, so it only matches addresses stored
        // in lowercase; a match means the contact is a registered user.
        if (DB.getRegisteredUsersEmails().contains(lst.get(position).getEmail().toLowerCase())) {

            imgApplication.setVisibility(View.VISIBLE);
            imgRequest.setText(Html.fromHtml("&#xf066;"));
            // Checks run in order and the first hit wins: already a friend gives code 1, a
            // rejected request gives 2 (can ask again), a pending sent or received request gives
            // 3, and no relation gives 2. Each check queries the database again for every row
            // built.
            if(DB.getUserFriendsOfAUser(UserID).contains(lst.get(position).getUserID())) {
                // The same code goes on both icon and label because either can be tapped, and
                // onClick reads the code from the clicked view.
                imgRequest.setContentDescription(String.valueOf(1));
                txtRequest.setText("صديقك بالفعل");
                txtRequest.setContentDescription(String.valueOf(1));
            }
            else if (DB.getFriendRequestRejected(UserID,Values.REQUEST_STATUS_REJECTED).contains(lst.get(position).getUserID())) {
                imgRequest.setContentDescription(String.valueOf(2));
                txtRequest.setText("طلب صداقة");
                txtRequest.setContentDescription(String.valueOf(2));

            }else if (DB.getFriendRequestSent(UserID, Values.REQUEST_STATUS_PENDY).contains(lst.get(position).getUserID())) {
                imgRequest.setContentDescription(String.valueOf(3));
                txtRequest.setText("تم إرسال طلب الصداقة");
                txtRequest.setContentDescription(String.valueOf(3));
            }else  if (DB.getFriendRequestReceived(UserID, Values.REQUEST_STATUS_PENDY).contains(lst.get(position).getUserID())) {
                imgRequest.setContentDescription(String.valueOf(3));
                txtRequest.setText("فى انتظار قبول او رفض طلب الصداقة");
                txtRequest.setContentDescription(String.valueOf(3));
            }
            else {
                imgRequest.setContentDescription(String.valueOf(2));
                txtRequest.setText("طلب صداقة");
                txtRequest.setContentDescription(String.valueOf(2));

            }
        } else {
            // Not a registered user: code 0 makes a tap send an email invitation instead of a
            // friend request.
            imgApplication.setVisibility(View.GONE);
            imgRequest.setText(Html.fromHtml("&#xf044;"));
            imgRequest.setContentDescription(String.valueOf(0));
            txtRequest.setText("إرسال دعوة");
            txtRequest.setContentDescription(String.valueOf(0));

        }
    }
    @Override
    public void onClick(View v) {
        // Icons and name sit in a RelativeLayout inside the row's LinearLayout, hence two parent
        // hops to reach SecondLayer.
        if (v.getId() == R.id.imgCollapse || v.getId() == R.id.imgFriend  || v.getId() == R.id.imgAppliction ||v.getId() == R.id.txtFriendName) {
            SecondLayer = (RelativeLayout) (((LinearLayout) ((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.SecondLayer));
            imgCollapse = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            // The collapse icon is hidden while details are open; INVISIBLE keeps its space so the
            // layout does not shift.
            imgCollapse.setVisibility(SecondLayer.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.FirstLayer) {
            // FirstLayer is itself the RelativeLayout, so one hop reaches the LinearLayout and
            // imgCollapse is found inside the tapped view.
            SecondLayer = (RelativeLayout) ((((LinearLayout) (v.getParent())).findViewById(R.id.SecondLayer)));
            imgCollapse = (TextView) v.findViewById(R.id.imgCollapse);
            SecondLayer.setVisibility(SecondLayer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            imgCollapse.setVisibility(SecondLayer.getVisibility() != View.GONE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() ==  R.id.imgRequest ||v.getId() == R.id.txtRequest ) {
            // For example, a registered contact with no friendship and no request got code 2 in
            // SetAdapter, so a tap sends a friend request if the connectivity flag allows.
            switch (Integer.parseInt(v.getContentDescription().toString())) {
                case 0:
                  SendMail(v);
                    break;
                case 1:
                    Toast.makeText(context, " صديقك بالفعل ", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // The connectivity flag defaults to true, so a missing value still lets the
                    // request go out.
                    if(Prefs.getPreferences(R.string.InternetIsConnected,true))
                    SendFriendRequest(v);
                    else
                        Toast.makeText(context,context.getResources().getString(R.string.invalid_network_access), Toast.LENGTH_LONG).show();

                    break;
                case 3:
                    Toast.makeText(context, " تم إرسال طلب الصداقة من قبل ", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    public void SendMail(View v){
        // Two parent hops from the request view reach the row's LinearLayout; the name label's tag
        // there gives the contact's list position.
        txtFriendName = (TextView) (((LinearLayout)((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.txtFriendName));
        emails.sendByEmail(context,lst.get(Integer.parseInt(txtFriendName.getTag().toString())).getEmail(),"","جارى ارسال دعوة ...","أدعوك لتجربة هذا البرنامج",context.getResources().getString(R.string.Link));
    }
    public void SendFriendRequest(View v) {
        // The open dialog is handed to AsyncTaskHandler below, so closing it is left to that
        // handler.
        loadingDialog.openLoadingDialog();

        txtFriendName = (TextView) (((LinearLayout)((RelativeLayout) v.getParent()).getParent()).findViewById(R.id.txtFriendName));
        // txtRequest is pointed at the clicked row's label before it is passed to the handler;
        // otherwise it would still refer to the last row built.
        txtRequest = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.txtRequest);
        // Types line up by position with Params: user id, target email, the pending status,
        // notification id.
        Class[] Classes = new Class[]{int.class, String.class,int.class,                                                   int.class};
        Object[] Params = new Object[]{UserID, lst.get(Integer.parseInt(txtFriendName.getTag().toString())).getEmail(), Values.REQUEST_STATUS_PENDY,
                Integer.parseInt(Prefs.getPreferences(R.string.Key_UserNotificationID, "0"))};
        // The service class and method are named as strings, so a rename or signature change in
        // that method must be matched here by hand; the compiler does not check them.
        new AsyncTaskHandler("com.garnozo.berwaledeen.WebServiceHandler.RestAPI", "SendFriendRequest", Classes, context,txtRequest,loadingDialog, Keys.KEY_SEND_FRIEND_REQUEST).execute(Params);



    }

}
