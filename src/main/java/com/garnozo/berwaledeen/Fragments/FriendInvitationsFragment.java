/*
 * Shows the signed-in user's saved contacts as invitation candidates and sends invitation emails
 * from them. onCreate prepares the preferences, database and dialog helpers, onCreateView wires
 * the list and both buttons, and onStart loads the contacts into contactList and contactListSize.
 * Each button click starts an InviteWorker that reads that shared list in the background, so
 * onStart must have loaded it before a click.
 */
package com.garnozo.berwaledeen.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnozo.berwaledeen.Adapters.FriendInvitationsAdapter;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.SqliteManager.FriendsContacts;
import com.garnozo.berwaledeen.Tools.Emails;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;

import java.util.List;

public class FriendInvitationsFragment extends Fragment implements View.OnClickListener {
    public FriendInvitationsAdapter friendInvitationsAdapter;

    ListView lstView;
    SharedPrefs Prefs;
    DatabaseHandler DB;
    LoadingDialog loadingDialog;
    int contactListSize;
    List<FriendsContacts> contactList;
    Emails emails = new Emails();
    /**
     * Reused across invite-all runs; the worker clears it at the start of each run so that earlier
     * recipients do not pile up.
     */
    StringBuilder UnregisteredEmails = new StringBuilder();
    /**
     * Each InviteWorker's constructor sets this, so the newest worker's dialog replaces any
     * earlier one held here.
     */
    LoadingDialog sendLoadingDialog;


    public FriendInvitationsFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Prefs = new SharedPrefs(getActivity());
        DB = new DatabaseHandler(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_friends, container, false);
        // The invitation screen reuses the shared friends layout: the search bar is hidden and the
        // invitation block is shown instead.
        rootView.findViewById(R.id.layout_search).setVisibility(View.GONE);
        rootView.findViewById(R.id.Invitation).setVisibility(View.VISIBLE);
        lstView = (ListView) rootView.findViewById(R.id.lstView);
        rootView.findViewById(R.id.btnShare).setOnClickListener(this);
        rootView.findViewById(R.id.btnInviteAllFriends).setOnClickListener(this);
        EditText ET = (EditText) rootView.findViewById(R.id.ETSearch);
        ET.setHintTextColor(getActivity().getResources().getColor(R.color.White));
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        getAppUsers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // Argument 1 sends one email with no recipients filled in; 0 sends to every
                // unregistered contact, as doInBackground checks.
                new InviteWorker().execute(1);
                break;
            case R.id.btnInviteAllFriends:
                new InviteWorker().execute(0);
                break;
        }
    }


    public void getAppUsers() {
        setFriendContactList();
    }


    public void setFriendContactList() {
        contactList = DB.getAllFriendContact();

        // The size is held in a field because the worker loops up to this bound. The loop below
        // lowers it on each removal, so afterward it equals contactList.size().
        contactListSize = contactList.size();
        // Drop the signed-in user's own contact from the list
        for (int i = 0; i < contactListSize; i++) {
            if (Prefs.getPreferences(R.string.Key_Email, "").toLowerCase().equals(contactList.get(i).getEmail().toLowerCase())) {
                // The post-decrement steps i back so that the element sliding into slot i is
                // checked next. With [me, a, me], the first removal leaves [a, me] and i returns
                // to 0, so both copies go.
                contactList.remove(i--);
                contactListSize--;
            }
        }

        // The adapter is built over the filtered list, so the signed-in user's own contact never
        // appears as a row.
        friendInvitationsAdapter = new FriendInvitationsAdapter(getActivity(),
                R.layout.adapter_friend_invitations, contactList);

        lstView.setAdapter(friendInvitationsAdapter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the fragment's own dialog is closed here; onPostExecute closes the worker's send
        // dialog.
        if (loadingDialog.isShowing())
            loadingDialog.closeLoadingDialog();
    }

    private class InviteWorker extends AsyncTask<Integer, Void, Void> {
        public InviteWorker() {
            sendLoadingDialog = new LoadingDialog(getActivity());
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background send, so the dialog stays up for the
            // whole send.
            sendLoadingDialog.openLoadingDialog();
        }

        /**
         * 0 = all
         * 1=1 email
         */
        @Override
        protected Void doInBackground(Integer... params) {
            if (params[0] == 0) {
                UnregisteredEmails.setLength(0);
                // The registered emails are fetched once per run and checked with List.contains,
                // which compares with String.equals.
                List<String> registeredEmails = DB.getRegisteredUsersEmails();
                for (int i = 0; i < contactListSize; i++) {
                    // A contact counts as unregistered when its email is not a registered
                    // user's, as in its row. Recipients are joined with ';', leaving a trailing
                    // separator, e.g. "a@x;b@y;".
                    if (!registeredEmails.contains(contactList.get(i).getEmail())) {
                        UnregisteredEmails.append(contactList.get(i).getEmail() + ";");
                    }
                }
                // Send Email
                emails.sendByEmail(getActivity(), UnregisteredEmails.toString(), "",
                        "\u062c\u0627\u0631\u0649 \u0627\u0631\u0633\u0627\u0644 \u062f\u0639\u0648\u0629 ...",
                        "\u0623\u062f\u0639\u0648\u0643 \u0644\u062a\u062c\u0631\u0628\u0629 \u0647\u0630\u0627 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c",
                        getActivity().getResources().getString(R.string.Link));
            } else {
                // The single-email path passes an empty recipient with the same fixed text and
                // link, and it does not touch the contact list.
                emails.sendEmail(getActivity(), "", "",
                        "\u062c\u0627\u0631\u0649 \u0627\u0631\u0633\u0627\u0644 \u062f\u0639\u0648\u0629 ...",
                        "\u0623\u062f\u0639\u0648\u0643 \u0644\u062a\u062c\u0631\u0628\u0629 \u0647\u0630\u0627 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c",
                        getActivity().getResources().getString(R.string.Link));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns and closes the dialog that
            // onPreExecute opened.
            sendLoadingDialog.closeLoadingDialog();
        }

    }
}
